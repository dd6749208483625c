package onyx.mediamanager.controls;

import onyx.printer.IMode;
import onyx.printer.IModeData;

/**
 * A wizard step that lets the user choose a mode data (profile, table, calibration) through an
 * AddSelectModeDataPanel, which tells the step what was selected.
 */
public interface ICMSChooserStep {

    String getName();

    void setMode(IMode mode);

    IModeData getCMS();

    /**
     * Called by the AddSelectModeDataPanel with the mode data the user selected.
     */
    void CMSSelected(IModeData data);
}
