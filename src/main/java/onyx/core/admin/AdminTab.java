package onyx.core.admin;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * One tab of the preferences dialog (AdminDialog).
 */
public interface AdminTab
{
    /** The tab's title. */
    String getName();

    ImageIcon getImageIcon();

    JComponent getUI();

    /** Stores the edited settings and tells whether anything changed and a restart is needed. */
    TabState save();

    /** Reads the settings into the tab's controls. */
    void load();

    /** Drops the edits, going back to the stored settings. */
    void revert();

    /** Reads the stored settings again, e.g. after another tab changed them. */
    void reload();

    /**
     * Called with the current unit system and decimal precision so the tab can show its values in
     * them.
     */
    void updateUnitsAndPrecision(boolean metric, int precision);
}
