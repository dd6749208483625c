/*
 * Shows a dialog for editing an ICCRevisedOptions object with two drop-downs (table size with two
 * entries, gamut mapping with four) and an interpolation checkbox. The constructor builds the
 * widgets, then setOptions copies the passed values into them and writes the options to the
 * profile. accept() copies the widget state back into that same options object, saves it to the
 * profile again, sets okPressed and disposes the dialog. cancel() only disposes, so callers read
 * okPressed() afterwards to tell the two apart.
 */
package onyx.mediamanager.controls;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.core.colorprocess.Profile;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.utils.ErrorLog;
import onyx.mediamanager.utils.ICCRevisedOptions;

@LanguageResourceKey("mediamanager/controls")
public class ICCRevisedOptionsDlg extends BasicDialog implements DialogListener {

	private Profile profile;
	private ICCRevisedOptions options;
	
	private JComboBox tableSizeCombo;	
	private JComboBox gamutCombo;
	private JCheckBox improveCB;
	
	/**
	 * Set to true only in accept(); it stays false after cancel or any other close.
	 */
	private boolean okPressed = false;	
	
	public ICCRevisedOptionsDlg(Component parent, Profile profile, ICCRevisedOptions options) {
		super(parent, true);
		
		this.profile = profile;
		
		setTitle(getString("build_options"));
		
		setIconsOnButtons(false);
		setAcceptVisible(true);
		enableAcceptButton(true);
		setCancelVisible(true);
		setDefaultButton(0);
		// Because automatic disposal is off, accept() and cancel() each call dispose() themselves.
		setDisposeOnAction(false);
		setListener(this);
		setResizable(true);
		
		tableSizeCombo = new JComboBox();
		tableSizeCombo.addItem(getString("33_grid_points"));
		tableSizeCombo.addItem(getString("41_grid_points"));
		
		gamutCombo = new JComboBox();
		gamutCombo.addItem(getString("classic"));
		gamutCombo.addItem(getString("more_lightness_preserving"));
		gamutCombo.addItem(getString("enhanced_color"));
		gamutCombo.addItem(getString("vivid_color"));
		
		improveCB = new JCheckBox(getString("improve_interpolation"));		
		
		JPanel main = new JPanel();
		main.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		main.setLayout(new StackedBorderLayout(5, 5));
		setView(main);
		
		JPanel optionsPanel = new JPanel();
		optionsPanel.setLayout(new StackedBorderLayout());
		optionsPanel.setBorder(
				BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(getString("options")),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));		
		optionsPanel.add(new JLabel(getString("table_size")), "North");
		optionsPanel.add(tableSizeCombo, "North");
		optionsPanel.add(Box.createVerticalStrut(10), "North");
		optionsPanel.add(new JLabel(getString("gamut_mapping")), "North");
		optionsPanel.add(gamutCombo, "North");
		optionsPanel.add(Box.createVerticalStrut(10), "North");
		optionsPanel.add(improveCB, "North");
		main.add(optionsPanel, "Center");
		
		// Must run after both combos are filled, since setCombo checks against getItemCount(); on
		// an empty combo every index would fall back to 0.
		setOptions(options);
	}
	
	private void setOptions(ICCRevisedOptions options) {
		this.options = options;
		
		// Table size and gamut mapping go through the range check, so an out-of-range value falls
		// back to the first entry.
		setCombo(tableSizeCombo, options.tableSize, "TableSize");
		setCombo(gamutCombo, options.gamutMapping, "GamutMapping");
		improveCB.setSelected(options.improvedInterpolation);		
		
		// Saves the options object as passed in, so an out-of-range value is written to the
		// profile even though its combo shows entry 0.
		this.options.saveToProfile(profile);
	}
	
	/**
	 * Valid indices are 0 to getItemCount()-1; for example a tableSize of 2 against the two grid
	 * entries logs a warning naming "TableSize" and selects index 0.
	 */
	private void setCombo(JComboBox combo, int index, String comboName) {
		if (index < 0 || index >= combo.getItemCount()) {
			ErrorLog.getInstance().logWarning("cannot find index specified for combo " + comboName);
			index = 0;
			combo.setSelectedIndex(index);
		} else {
			combo.setSelectedIndex(index);
		}		
	}
	
	public ICCRevisedOptions getOptions() {
		return options;
	}
	
	public boolean okPressed() {
		return okPressed;
	}
	
	@Override
	public void accept() {
		// Stores each combo position directly as the option value, for example 1 for the second
		// grid-size entry, on the same object the caller passed in.
		options.tableSize = tableSizeCombo.getSelectedIndex();
		options.gamutMapping = gamutCombo.getSelectedIndex();
		
		options.improvedInterpolation = improveCB.isSelected();
		
		options.saveToProfile(profile);
		
		okPressed = true;
		
		dispose();
	}

	@Override
	public void cancel() {		
		// Leaves options, the profile and okPressed as they were after setOptions.
		dispose();
	}

	@Override
	public void help() {
	}
	
	public static String getString(String ID) {
		return ResourceProvider.Factory.getInstance().getString(ICCRevisedOptionsDlg.class, ID);
	}
}
