/*
 * Builds and runs the cutter settings tab of the admin screen: an embedded device-management view
 * plus controls for path sorting, cut-to-cutserver and the cut path prefix string. The constructor
 * calls load() first, so the stored property values and a snapshot of the current cutters exist
 * before any control is built from them. save() compares each control with its stored value and
 * writes back only the ones that changed, then compares the live cutter collection with the
 * snapshot to report changes. revert() and reload() refresh that snapshot, and the gear button
 * hands prefix editing to EditCutPathPrefixesDialog.
 */
package onyx.preflight.admin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import onyx.core.admin.AdminTab;
import onyx.core.admin.TabState;
import onyx.core.cutter.CutProvider;
import onyx.core.cutter.ICutter;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ImageUtil;

@LanguageResourceKey("preflight/admin")
public class CuttersTab implements ActionListener, AdminTab {

	private JPanel mainPanel;
	private boolean initialized = false;
	private JPanel devicePanel;
	private JCheckBox cutToCutServerCheckBox;
	private JCheckBox sortCutPathsCheckBox;
	private JTextField cutPathPrefixField;
	private JButton editCutPathPrefixesBtn;

	/**
	 * Last loaded or saved values; save() and revert() treat them as the baseline the controls are
	 * compared against or restored from.
	 */
	private boolean cutToCutServer;
	private boolean sortCutPaths;
	private String cutPathPrefix;
	/**
	 * Snapshot of the cutters taken at load, revert or reload, used by save() to detect devices
	 * added or removed in the management view.
	 */
	Collection<ICutter> cutters;

	public CuttersTab() {
		 // Must run before the controls below are built, because they are seeded from the fields
		 // load() fills.
		 load();

		Border devicePanelBorder;
		Border settingsPanelBorder;
		Border basePanelBorder;
		TitledBorder deviceTitle;
		TitledBorder settingTitle;

		// borders
		basePanelBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
		deviceTitle = BorderFactory.createTitledBorder(getString("device_management"));
		settingTitle = BorderFactory.createTitledBorder(getString("settings"));
		devicePanelBorder = BorderFactory.createCompoundBorder(deviceTitle, basePanelBorder);
		settingsPanelBorder = BorderFactory.createCompoundBorder(settingTitle, basePanelBorder);

		mainPanel = new JPanel(new StackedBorderLayout());
		mainPanel.setBorder(basePanelBorder);

		devicePanel = new JPanel();
		devicePanel.setBorder(devicePanelBorder);
		devicePanel.setLayout(new BoxLayout(devicePanel, BoxLayout.Y_AXIS));
		// Fills the device area with the management proxy; reload() reuses the same method to
		// rebuild it.
		updateDevicePanel();

		JPanel otherPanel = new JPanel(new StackedBorderLayout());
		otherPanel.setBorder(settingsPanelBorder);

		if (!initialized) {
			sortCutPathsCheckBox = new JCheckBox(getString("sort_cut_paths"));
			sortCutPathsCheckBox.setFocusable(false);
			sortCutPathsCheckBox.setSelected(sortCutPaths);

			cutToCutServerCheckBox = new JCheckBox(getString("cut_to_cutserver"));
			cutToCutServerCheckBox.setFocusable(false);
			cutToCutServerCheckBox.setSelected(cutToCutServer);
		}

		JPanel prefixPanel = new JPanel();
		StackedBorderLayout simpleBorderLayout = new StackedBorderLayout(5, 5);
		prefixPanel.setLayout(simpleBorderLayout);

		JLabel cutPathPrefixLabel = new JLabel(getString("cut_path_prefix"));

		if (!initialized) {
			cutPathPrefixField = new JTextField(30);
			cutPathPrefixField.setText(cutPathPrefix);

			// Keeps the width the 30 column field prefers but uses its minimum height, and pins
			// every size so the layout cannot stretch the field vertically.
			Dimension dims = cutPathPrefixField.getPreferredSize();
			dims.height = cutPathPrefixField.getMinimumSize().height;
			cutPathPrefixField.setSize(dims);
			cutPathPrefixField.setPreferredSize(dims);
			cutPathPrefixField.setMaximumSize(dims);
			cutPathPrefixField.setMinimumSize(dims);

			editCutPathPrefixesBtn = new JButton();
			editCutPathPrefixesBtn.setIcon(ImageUtil.createImageIcon(this.getClass(), "images/Gear.png"));
			editCutPathPrefixesBtn.setFocusable(false);
			dims = editCutPathPrefixesBtn.getPreferredSize();
			// Makes the gear button two pixels taller than the field so the two line up in the
			// row.
			dims.height = cutPathPrefixField.getPreferredSize().height + 2;
			editCutPathPrefixesBtn.setPreferredSize(dims);
			editCutPathPrefixesBtn.addActionListener(this);
		}

		prefixPanel.add(cutPathPrefixLabel, BorderLayout.WEST);
		prefixPanel.add(cutPathPrefixField, BorderLayout.WEST);
		prefixPanel.add(editCutPathPrefixesBtn, BorderLayout.WEST);

		// The cutserver box is always created and compared in save(), but only shown when the
		// security provider supports that layout feature, so a hidden box keeps its loaded value.
		otherPanel.add(sortCutPathsCheckBox, "NorthLeft");
		if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_CUT_TO_CUTSERVER)) {
			otherPanel.add(cutToCutServerCheckBox, "NorthLeft");
		}

		otherPanel.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
		otherPanel.add(prefixPanel, BorderLayout.NORTH);

		mainPanel.add(devicePanel, BorderLayout.NORTH);
		mainPanel.add(otherPanel, BorderLayout.NORTH);
	}

	private void updateDevicePanel() {
		devicePanel.removeAll();

		devicePanel.add(CutProvider.getInstance().createProxy(CutProvider.MANAGEMENT_UI, UIType.UI_NORMAL));
		devicePanel.validate();
		devicePanel.repaint();
	}

	private String getString(String name) {
		return ResourceProvider.Factory.getInstance().getString(this.getClass(), name);
	}

	@Override
	public String getName() {
		return (getString("cutter_options"));
	}
	
	@Override
	public ImageIcon getImageIcon() {
		return (ImageUtil.createImageIcon(this.getClass(), "images/Cutter.png"));
	}
	
	@Override
	public JComponent getUI() {
		return(mainPanel);
	}
	
	@Override
	public TabState save() {
		// Changes on this tab never ask for a restart.
		boolean restart = false;
		boolean modified = false;

		// look for any changes
		if (sortCutPaths != sortCutPathsCheckBox.isSelected()) {
			sortCutPaths = sortCutPathsCheckBox.isSelected();
			OnyxApp.setProperty("sort_cut_paths", Boolean.toString(sortCutPaths));
			modified = true;
		}

		if (!cutPathPrefix.equals(cutPathPrefixField.getText())) {
			cutPathPrefix = cutPathPrefixField.getText();
			OnyxApp.setProperty("cut_path_prefix", cutPathPrefix);
			modified = true;
		}

		if (cutToCutServer != cutToCutServerCheckBox.isSelected()) {
			cutToCutServer = cutToCutServerCheckBox.isSelected();
			OnyxApp.setProperty("cut_to_cutserver", Boolean.toString(cutToCutServer));
			modified = true;
		}

		// A count mismatch is enough; otherwise each live cutter must have an equal in the
		// snapshot, e.g. snapshot {A,B} and live {A,C} have equal sizes but C finds no match, so
		// the tab reports a change.
		Collection<ICutter> allCutters = CutProvider.getInstance().getAllCutters();

		if (allCutters.size() != cutters.size()) {
			// cutter count is different
			modified = true;
		} else {
			// look for an entry that is in this list but not there before
			for (ICutter ck : allCutters) {
				boolean equals = false;
				for (ICutter cko : cutters) {
					if (ck.equals(cko)) {
						equals = true;
					}
				}

				if (!equals) {
					modified = true;
					break;
				}
			}
		}

		return (new TabState(modified, restart));
	}

	@Override
	public void load() {
		// Defaults apply when a property is absent; the flags are true only for the text "true" in
		// any case, so any other stored value reads as false.
		cutPathPrefix = OnyxApp.getProperty("cut_path_prefix", "CutContour");
		sortCutPaths = OnyxApp.getProperty("sort_cut_paths", "true").equalsIgnoreCase("true");
		cutToCutServer = OnyxApp.getProperty("cut_to_cutserver", "false").equalsIgnoreCase("true");
		cutters = CutProvider.getInstance().getAllCutters();
	}
	
	@Override
	public void revert() {
		// Puts the controls back to the last loaded or saved values and retakes the cutter
		// snapshot so later saves compare against the current devices.
		cutToCutServerCheckBox.setSelected(cutToCutServer);
		sortCutPathsCheckBox.setSelected(sortCutPaths);
		cutPathPrefixField.setText(cutPathPrefix);
		cutters = CutProvider.getInstance().getAllCutters();
	}
	
	@Override
	public void reload() {
		updateDevicePanel();
		cutters = CutProvider.getInstance().getAllCutters();
	}

	@Override
	public void updateUnitsAndPrecision(boolean metric, int precision) {
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getSource().equals(editCutPathPrefixesBtn)) {
			// launch edit prefix list box
			EditCutPathPrefixesDialog dlg = new EditCutPathPrefixesDialog(editCutPathPrefixesBtn, cutPathPrefixField.getText());
			dlg.setSize(new Dimension(400, 400));

			dlg.showDialog(true);

			if (dlg.okPressed()) {
				// update the string
				String list = dlg.getPrefixString();
				// Only the text field changes here; the property is written when save() later sees
				// the field differ from cutPathPrefix.
				cutPathPrefixField.setText(list);
			}
		}
	}

}
