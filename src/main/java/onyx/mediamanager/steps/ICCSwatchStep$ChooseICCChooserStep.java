/*
 * Wizard sub-step whose selection panel supplies the ICC mode data the whole swatch step works on.
 * When a mode data is chosen, CMSSelected replaces the shared Profile and sets the state and
 * enabled flag of every sibling sub-step from what that mode data already holds: a valid swatch,
 * readings and a valid table. Other code calls CMSSelected again to refresh these states, and
 * getDefault is what ICCSwatchStep.defaultModeData returns.
 */
package onyx.mediamanager.steps;

import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.utils.ErrorLog;
import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.controls.ICMSChooserStep;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.controls.StepProgressPanel.State;
import onyx.mediamanager.helptopics.SelectICCTopic;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.CMMType;
import onyx.printer.CMSType;
import onyx.printer.ColorInfo;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.TableFile;
import onyx.printer.modedata.ICCModeData;

/**
 * Sub-step that allows the user to select an existing ICC or create a
 * new ICC ModeData
 */
class ICCSwatchStep$ChooseICCChooserStep extends BasicStep implements ICMSChooserStep {	
	private StepProgressPanel choosePanel;
	private AddSelectModeDataPanel CMSPanel;
	final ICCSwatchStep swatchStep;
		
	ICCSwatchStep$ChooseICCChooserStep(ICCSwatchStep wizardStep) {
		super(wizardStep.wizard, wizardStep);
		swatchStep = wizardStep;
		
		String header = wizardStep.getString("select_rename_icc");
		// Step number 1; the options and SC table sub-steps pass -1.
		choosePanel = new StepProgressPanel(1, header, header, header);
		choosePanel.setOpaque(false);
		CMSPanel = new AddSelectModeDataPanel(this, null, CMSType.ICC, wizardStep.getString("icc_create"), wizardStep.getString("icc_name_exists"));
		choosePanel.addTop(CMSPanel);
		stepUI = choosePanel;
		focusableComponents.addAll(CMSPanel.getFocusableComponents());
		
		// Stays INCOMPLETE until CMSSelected receives a mode data.
		choosePanel.setState(StepProgressPanel.State.INCOMPLETE);			
		setState(StepState.INCOMPLETE);
		topics.add(new SelectICCTopic());
	}
	
	/**
	 * Backs ICCSwatchStep.defaultModeData, so the panel's current selection is the mode data that
	 * profiles and tables across the step are built for.
	 */
	public IModeData getDefault() {
		return getCMS();
	}

	@Override
	public IModeData getCMS() {
		return CMSPanel.getCMS();
	}
	
	@Override
	public void CMSSelected(IModeData cms) {
		// The cast runs before the null check: null passes, but any non-null value must be an
		// ICCModeData.
		ICCModeData iccModeData = (ICCModeData)cms;
		
		// Clearing the selection resets every sibling to INCOMPLETE and disables them; the SC
		// table step ends enabled, and COMPLETED only if it already holds a table.
		if (iccModeData == null) {
			choosePanel.setState(StepProgressPanel.State.INCOMPLETE);
			swatchStep.chooseICCStep.setState(StepState.INCOMPLETE);
			swatchStep.printSwatchStep.setState(StepState.INCOMPLETE);
			swatchStep.readSwatchStep.setState(StepState.INCOMPLETE);
			swatchStep.buildOptionsStep.setState(StepState.INCOMPLETE);
			swatchStep.buildICCStep.setState(StepState.INCOMPLETE);
			swatchStep.createSCTableStep.setState(StepState.INCOMPLETE);
			
			swatchStep.printSwatchStep.enableComponents(false);
			swatchStep.readSwatchStep.enableComponents(false);
			swatchStep.buildOptionsStep.enableComponents(false);
			swatchStep.buildICCStep.enableComponents(false);
			swatchStep.createSCTableStep.enableComponents(false);
			swatchStep.createSCTableStep.enableComponents(true);
			swatchStep.createSCTableStep.setState((swatchStep.createSCTableStep.getSCT() == null) ? StepState.INCOMPLETE : StepState.COMPLETED);
		} else {
			choosePanel.setState(StepProgressPanel.State.COMPLETE);
			// The previous Profile is disposed and a new one is built for the default mode data,
			// so later getProfile calls return a profile for the new selection.
			swatchStep.chooseICCStep.setState(StepState.COMPLETED);
			swatchStep.createSCTableStep.setVisited(true);
			// The table panel is synced with the SC table step's own state, which this branch does
			// not change.
			swatchStep.createSCTableStep.createTablePanel.setState(swatchStep.createSCTableStep.getState());
			if (swatchStep.profile != null) {
				swatchStep.profile.dispose();
			}
			IModeData defaultModeData = swatchStep.defaultModeData();
			swatchStep.profile = new Profile(defaultModeData, swatchStep.mode, false);
			// Stays false when the mode has no media or colour info; otherwise it takes the SC
			// table step's isEnabled, which is true when a mode data is selected.
			boolean sctStepEnabled = false;
			IMedia media = swatchStep.mode.getMedia();
			if (media != null) {
				ColorInfo info = media.getColorInfo();
				if (info != null) {
					sctStepEnabled = swatchStep.createSCTableStep.isEnabled();
				}
			}
			CMMType type = iccModeData.getCMM();
			
			// ONYX, LOGO and UNKNOWN CMMs get the full swatch workflow, with UNKNOWN falling back
			// to the step's cmmType; any other CMM marks print and read as done, disables print,
			// read and build, and enables the test image only if the default mode data has a valid
			// table.
			if (type == CMMType.ONYX || type == CMMType.LOGO || type == CMMType.UNKNOWN) {
				if (type.equals(CMMType.UNKNOWN))
					type = swatchStep.cmmType;
				// Check if the profile has a swatch
				boolean hasSwatch = false;
				// A valid swatch is loaded into the new profile and its options decide the step's
				// cmmType: text containing ONYX selects CMMType.ONYX, anything else CMMType.LOGO,
				// and the print button's check marks follow.
				if (iccModeData.getSwatch() != null && iccModeData.getSwatch().isValid()) {
					hasSwatch = true;

					try {
						swatchStep.profile.setCMM(type);
						swatchStep.profile.loadSwatch();
						String options = swatchStep.profile.getSwatchOptions();
						if (options != null) {
							if (options.indexOf("ONYX") != -1)
								swatchStep.cmmType = CMMType.ONYX;
							else
								swatchStep.cmmType = CMMType.LOGO;
							
							swatchStep.printSwatchStep.setCMM(swatchStep.cmmType);
							
						}
					} catch (ColorProcessException cpe) {
						ErrorLog.getInstance().logError("Couldn't get the ICC Swatch options: " + cpe.getMessage());
					}
					// Marked COMPLETED even when loading the options failed, because hasSwatch is
					// based only on the swatch being valid.
					swatchStep.printSwatchStep.setState(StepState.COMPLETED);	
					swatchStep.printSwatchStep.enableComponents(true);			
					swatchStep.readSwatchStep.enableComponents(true);
				} else {
					// Without a swatch only printing is available; reading stays disabled.
					swatchStep.printSwatchStep.setState(StepState.INCOMPLETE);
					swatchStep.printSwatchStep.enableComponents(true);
					swatchStep.readSwatchStep.enableComponents(false);
				}

				boolean hasReadings = false;
				// Readings unlock the options and build sub-steps.
				if (iccModeData.hasReadings()) {
					hasReadings = true;
					swatchStep.readSwatchStep.setState(StepState.COMPLETED);
					swatchStep.buildOptionsStep.enableComponents(true);
					swatchStep.buildICCStep.enableComponents(true);
				} else {
					swatchStep.readSwatchStep.setState(StepState.INCOMPLETE);
					swatchStep.buildOptionsStep.enableComponents(false);
					swatchStep.buildICCStep.enableComponents(false);
				}
				
				// Get the table
				TableFile tableFile = cms.getTable();
				boolean hasTable = (tableFile != null) ? tableFile.isValid() : false;
				
				// Check what is missing for the ICC
				if (hasTable && hasReadings && hasSwatch) {
					swatchStep.printSwatchStep.setState(StepState.COMPLETED);
					swatchStep.readSwatchStep.setState(StepState.COMPLETED);

					swatchStep.buildOptionsStep.setState(StepState.COMPLETED);
					swatchStep.buildICCStep.setState(StepState.COMPLETED);
					
					// All steps are enabled in this configuration
					swatchStep.printSwatchStep.enableComponents(true);			
					swatchStep.readSwatchStep.enableComponents(true);
					swatchStep.buildOptionsStep.enableComponents(true);
					swatchStep.buildICCStep.enableComponents(true);
					swatchStep.createSCTableStep.enableComponents(sctStepEnabled);
					swatchStep.enableTestImageStep(true);
				} else if (hasTable && !hasReadings && !hasSwatch) {
					swatchStep.printSwatchStep.setState(StepState.INCOMPLETE);
					swatchStep.readSwatchStep.setState(StepState.INCOMPLETE);
					swatchStep.buildOptionsStep.setState(StepState.INCOMPLETE);
					swatchStep.buildICCStep.setState(StepState.INCOMPLETE);
					
					swatchStep.printSwatchStep.enableComponents(false);			
					swatchStep.readSwatchStep.enableComponents(false);
					swatchStep.buildOptionsStep.enableComponents(false);
					swatchStep.buildICCStep.enableComponents(false);
					swatchStep.createSCTableStep.enableComponents(sctStepEnabled);
					swatchStep.enableTestImageStep(true);
				} else {
					swatchStep.buildOptionsStep.setState(StepState.INCOMPLETE);
					swatchStep.buildICCStep.setState(StepState.INCOMPLETE);
					swatchStep.createSCTableStep.enableComponents(false);
					swatchStep.enableTestImageStep(false);
				}
				
				// The options combo is filled only when there are readings or a table; it reads
				// the new profile's swatch options.
				if (hasReadings || hasTable) {
					swatchStep.buildOptionsStep.loadIccOptionsCombo();
				} 
			} else {
				swatchStep.printSwatchStep.setState(StepState.COMPLETED);
				swatchStep.readSwatchStep.setState(StepState.COMPLETED);
				// SC table step shows COMPLETED whenever a mode data is selected and the media has
				// colour info.
				swatchStep.createSCTableStep.setState(sctStepEnabled ? StepState.COMPLETED : StepState.INCOMPLETE);
				swatchStep.printSwatchStep.enableComponents(false);
				swatchStep.readSwatchStep.enableComponents(false);
				swatchStep.buildOptionsStep.enableComponents(false);
				swatchStep.buildICCStep.enableComponents(false);
				TableFile tableFile = defaultModeData.getTable();
				boolean hasTable = (tableFile != null) ? tableFile.isValid() : false;
				swatchStep.enableTestImageStep(hasTable);
			}
		}
	}

	@Override
	public String getName() {
		return swatchStep.getString("choose_icc");
	}
	
	@Override
	public void enableComponents(boolean aEnabled) {
		CMSPanel.enableComponents(aEnabled);
		choosePanel.setEnabled(aEnabled);
	}

	@Override
	public void setMode(IMode mode) {
		// forward to AddSelectModeDataPanel
		CMSPanel.setMode(mode);
	}
}
