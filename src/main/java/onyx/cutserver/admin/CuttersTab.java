/*
 * Builds the cutters tab from the management proxy of CutProvider and the sort_cut_paths property.
 * load() reads the property and takes a snapshot of all cutters. Cutters are added or removed
 * directly through the embedded management panel, so save() does not write them. Instead it
 * compares the current cutter collection with the snapshot to tell whether the tab changed, then
 * replaces the snapshot. revert and reload also take a fresh snapshot, so the next save only
 * compares against the state they left.
 */
package onyx.cutserver.admin;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.admin.AdminTab;
import onyx.core.admin.TabState;
import onyx.core.cutter.CutProvider;
import onyx.core.cutter.ICutter;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ImageUtil;

/**
 * Cut server admin tab: the cutter management panel of CutProvider (add, configure, delete
 * cutters) and the path sorting option of the cut service.
 */
@LanguageResourceKey("cutserver/admin")
public class CuttersTab implements AdminTab
{
    private JPanel mainPanel;
    private JPanel devicePanel;
    private JCheckBox sortCutPathsCheckBox;

    /**
     * The last loaded or saved sorting flag, compared with the checkbox in save().
     */
    private boolean sortCutPaths;
    /**
     * Snapshot of CutProvider's cutters taken at the last load, save, revert or reload. save()
     * compares against it to detect additions and removals made in the management panel.
     */
    Collection<ICutter> cutters;

    public CuttersTab()
    {
        // Runs first so the checkbox built below can start from the loaded sortCutPaths value.
        load();

        mainPanel = new JPanel(new StackedBorderLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        devicePanel = new JPanel();
        devicePanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(getString("device_management")),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        devicePanel.setLayout(new BoxLayout(devicePanel, BoxLayout.Y_AXIS));
        // The panel must already exist with its border before it is filled with the management
        // proxy.
        updateDevicePanel();

        sortCutPathsCheckBox = new JCheckBox(getString("sort_cut_paths"));
        sortCutPathsCheckBox.setFocusable(false);
        sortCutPathsCheckBox.setSelected(sortCutPaths);

        JPanel otherPanel = new JPanel(new StackedBorderLayout());
        otherPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(getString("settings")),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        otherPanel.add(sortCutPathsCheckBox, "NorthLeft");

        mainPanel.add(devicePanel, BorderLayout.NORTH);
        mainPanel.add(otherPanel, BorderLayout.NORTH);
    }

    /**
     * Replaces the panel's content with a fresh management proxy. validate and repaint are needed
     * because the children change after the panel may already be on screen.
     */
    private void updateDevicePanel()
    {
        devicePanel.removeAll();
        devicePanel.add(CutProvider.getInstance().createProxy(CutProvider.MANAGEMENT_UI, UIType.UI_NORMAL));
        devicePanel.validate();
        devicePanel.repaint();
    }

    private String getString(String name)
    {
        return ResourceProvider.Factory.getInstance().getString(getClass(), name);
    }

    public String getName()
    {
        return getString("cutter_options");
    }

    public ImageIcon getImageIcon()
    {
        return ImageUtil.createImageIcon(getClass(), "images/Cutter.png");
    }

    public JComponent getUI()
    {
        return mainPanel;
    }

    /**
     * The tab counts as modified when the sorting option changed or cutters were added or
     * removed through the management panel.
     */
    public TabState save()
    {
        boolean modified = false;
        if (sortCutPaths != sortCutPathsCheckBox.isSelected())
        {
            sortCutPaths = sortCutPathsCheckBox.isSelected();
            OnyxApp.setProperty("sort_cut_paths", Boolean.toString(sortCutPaths));
            modified = true;
        }

        Collection<ICutter> allCutters = CutProvider.getInstance().getAllCutters();
        // The size check catches cutters that were added, and containsAll catches swaps. For
        // example, a snapshot of {A, B} against a current {A, C} has equal sizes, but C is not in
        // the snapshot, so the tab counts as modified.
        if (allCutters.size() != cutters.size() || !cutters.containsAll(allCutters))
            modified = true;
        // The snapshot moves to the current cutters, so a second save with no further change
        // reports nothing.
        cutters = allCutters;

        return new TabState(modified, false);
    }

    public void load()
    {
        // Defaults to true. Any stored value other than "true", in any letter case, turns sorting
        // off.
        sortCutPaths = OnyxApp.getProperty("sort_cut_paths", "true").equalsIgnoreCase("true");
        cutters = CutProvider.getInstance().getAllCutters();
    }

    /**
     * Also takes a new snapshot, so cutter additions or removals made before the revert are no
     * longer reported by the next save.
     */
    public void revert()
    {
        sortCutPathsCheckBox.setSelected(sortCutPaths);
        cutters = CutProvider.getInstance().getAllCutters();
    }

    /**
     * Rebuilds the management panel with a new proxy and takes a new snapshot.
     */
    public void reload()
    {
        updateDevicePanel();
        cutters = CutProvider.getInstance().getAllCutters();
    }

    /**
     * Intentionally empty: nothing on this tab depends on units or precision.
     */
    public void updateUnitsAndPrecision(boolean metric, int precision)
    {
    }
}
