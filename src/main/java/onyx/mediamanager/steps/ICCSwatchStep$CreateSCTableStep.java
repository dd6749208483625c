/*
 * Optional sub-step offering a choice of named-colour engines and a button that builds the SC
 * extension table. setMode rebuilds the engine list from the printer's named colour manager and
 * hides the panel when the printer has no engines. The button's listener fills scet, which the
 * swatch step reads through getSCT.
 */
package onyx.mediamanager.steps;

import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JButton;

import onyx.core.printer.OEMNamedColorManager;
import onyx.framework.controls.comboboxes.GenericComboBox;
import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.ITopic;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.IPrinter;

class ICCSwatchStep$CreateSCTableStep extends BasicStep {
	StepProgressPanel createTablePanel;
	/**
	 * Package-visible because the build listener reads its selected engine.
	 */
	GenericComboBox<String> engineCombo;
	private JButton buildButton;
	/**
	 * Recreated for the mode's printer on each non-null setMode; null before the first such call.
	 */
	OEMNamedColorManager namedColorManager;
	private static final String SCET_NAME = "HP Professional PANTONE Emulation";
	private static final String SCET_EXT = ".NmClr";
	/**
	 * Set by the build listener, and by ICCSwatchStep.processModeChange when the mode already has
	 * a default SCET.
	 */
	IModeData scet;
	final ICCSwatchStep swatchStep;
	
	public ICCSwatchStep$CreateSCTableStep(ICCSwatchStep wizardStep) {
		super(wizardStep.wizard, wizardStep);
		swatchStep = wizardStep;
		String header = wizardStep.getString("create_sc_table");
		String title = header;
		String subtitle = header;
		createTablePanel = new StepProgressPanel(-1, header, title, subtitle);
		// Optional, but with no symbol, unlike the options step's black diamond.
		createTablePanel.setOptional(true, null);
		createTablePanel.setOpaque(false);
		engineCombo = new GenericComboBox<String>();
		focusableComponents.add(engineCombo);
		buildButton = new JButton(wizardStep.getString("build_table"));
		buildButton.addActionListener(new ICCSwatchStep$CreateSCTableStep$1(this, wizardStep));
		
		createTablePanel.addTop(engineCombo);
		createTablePanel.addTop(buildButton);
		createTablePanel.addTop(Box.createHorizontalStrut(AddSelectModeDataPanel.BUTTON_WIDTH));
		
		stepUI = createTablePanel;
	}
	
	public IModeData getSCT() {
		return scet;
	}
	
	/**
	 * Returns the headline of the sub-step.
	 */
	@Override
	public String getHeadline() {
		return swatchStep.getString("sc_extension_table");
	}
	
	/**
	 * Returns the name of the sub-step.
	 */
	@Override
	public String getName() {
		return swatchStep.getString("sc_extension_table");
	}
	
	@Override
	public ArrayList<ITopic> getTopics() {
		return new ArrayList<ITopic>(topics);
	}
	
	@Override
	public boolean isEnabled() {
		// True exactly when the choose step has a mode data selected; CMSSelected copies this into
		// the enabled flag of this step.
		return swatchStep.chooseICCStep.getCMS() != null;
	}
	
	@Override
	public void enableComponents(boolean aEnabled) {
		engineCombo.setEnabled(aEnabled);
		buildButton.setEnabled(aEnabled);
		createTablePanel.setEnabled(aEnabled);
	}
	
	public void setMode(IMode mode) {
		// A null mode leaves the engine list and the panel's visibility unchanged.
		if (mode != null) {
			IPrinter printer = mode.getMedia().getMediaGroup().getPrinter();
			namedColorManager = new OEMNamedColorManager(printer);
			engineCombo.removeAllItems();
			// With no engines the whole panel is hidden rather than disabled.
			if (namedColorManager.hasNamedColorEngines()) {
				ArrayList<String> engines = namedColorManager.getNamedColorEngines();
				for (String engine : engines) {
					engineCombo.addItem(engine);	
				}
				getUI().setVisible(true);
			} else {
				getUI().setVisible(false);
			}
		}
	}
}
