package onyx.mediamanager.steps;

import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.controls.ICMSChooserStep;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.SelectGreyBalanceTableTopic;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.IModeData;

/**
 * Lets the user choose, create or rename the grey balance table of the mode.
 */
class ChooseProfileChooserStep extends BasicStep implements ICMSChooserStep {
	private StepProgressPanel choosePanel;
	private AddSelectModeDataPanel CMSPanel;
	
	final GreyBalanceTableStep greyBalanceStep;
	
	ChooseProfileChooserStep(GreyBalanceTableStep greyBalanceStep) {
		super(greyBalanceStep.wizard, greyBalanceStep);
		
		this.greyBalanceStep = greyBalanceStep;
		
		String instructionText = greyBalanceStep.getString("select_rename_greybalancetable");
		
		// The same text is used for instruction, success and failure because this substep has no
		// outcome of its own to report.
		choosePanel = new StepProgressPanel(1, instructionText, instructionText, instructionText);
		CMSPanel = new AddSelectModeDataPanel(this, null, CMSType.GREYBAL, greyBalanceStep.getString("greybalancetable_create"), greyBalanceStep.getString("greybalancetable_name_exists"));
		choosePanel.addTop(CMSPanel);
	
		stepUI = choosePanel;

		focusableComponents.addAll(CMSPanel.getFocusableComponents());
		
		topics.add(new SelectGreyBalanceTableTopic());
		
		// Starts as completed since choosing a table is optional for the workflow.
		choosePanel.setState(StepProgressPanel.State.COMPLETE);
		setState(StepState.COMPLETED);
	}
	
	public IModeData getDefault() {
		return getCMS();
	}
	
	@Override
	public String getName() {
		return greyBalanceStep.getString("choose_greybalancetable");
	}
	
	public void enableComponents(boolean enabled) {
		CMSPanel.enableComponents(enabled);
		choosePanel.setEnabled(enabled);
	}

	public void setMode(IMode mode) {
		CMSPanel.setMode(mode);
	}

	public IModeData getCMS() {
		return CMSPanel.getCMS();
	}

	// ICMSChooserStep
	public void CMSSelected(IModeData greyBalanceTable) {
		// Clearing the selection resets and disables both later substeps.
		if (greyBalanceTable == null) {
			choosePanel.setState(StepProgressPanel.State.INCOMPLETE);
			setState(StepState.INCOMPLETE);
			
			greyBalanceStep.printSwatchStep.setState(StepState.INCOMPLETE);
			greyBalanceStep.buildTableStep.setState(StepState.INCOMPLETE);
			
			greyBalanceStep.printSwatchStep.enableComponents(false);
			greyBalanceStep.buildTableStep.enableComponents(false);
			return;
		}

		setState(StepState.COMPLETED);
		choosePanel.setState(StepProgressPanel.State.COMPLETE);
		
		greyBalanceStep.printSwatchStep.enableComponents(true);
		greyBalanceStep.buildTableStep.enableComponents(true);
		// Enabled first, then turned off below if the swatch or table is not valid.
		greyBalanceStep.enableTestImageStep(true);
		
		// getSwatch and getTable are taken to be non-null here; a null result throws.
		if (greyBalanceTable.getSwatch().isValid()) {
			greyBalanceStep.printSwatchStep.setState(StepState.COMPLETED);
		} else {
			greyBalanceStep.printSwatchStep.setState(StepState.INCOMPLETE);
			// Building needs a printed swatch, so the read step stays disabled until the swatch is
			// valid.
			greyBalanceStep.buildTableStep.enableComponents(false);
			greyBalanceStep.enableTestImageStep(false);
		}
		
		if (greyBalanceTable.getTable().isValid()) {
			greyBalanceStep.buildTableStep.setState(StepState.COMPLETED);
		} else {
			greyBalanceStep.buildTableStep.setState(StepState.INCOMPLETE);
			greyBalanceStep.enableTestImageStep(false);
		}
	}
}
