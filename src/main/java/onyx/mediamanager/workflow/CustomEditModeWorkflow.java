/*
 * Builds and drives a wizard for editing an existing print mode. The constructor lays out a
 * mode-selection step and a basic-settings step, passes the matching enabled features to
 * addFeature, and ends with a success step. Features are chosen by type, by licensing, and by
 * whether a grey-balance or black-generation feature moved the workflow off the ICC path. As a
 * mode-update listener it keeps the mode field current through processModeChange, and stopClicked
 * saves that mode. Every dispose in finishClicked, and each path in stopClicked that clears the
 * working set, also unregisters the listener.
 */
package onyx.mediamanager.workflow;

import onyx.framework.security.Definitions.Application;
import onyx.framework.security.Definitions.ProfilerFeature;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.mediamanager.editor.features.BlackGenerationFeature;
import onyx.mediamanager.editor.features.CalibrationFeature;
import onyx.mediamanager.editor.features.G7CalibrationSwatchFeature;
import onyx.mediamanager.editor.features.G7ValidationFeature;
import onyx.mediamanager.editor.features.GreyBalanceProfileFeature;
import onyx.mediamanager.editor.features.GreyBalanceTableFeature;
import onyx.mediamanager.editor.features.ICCFeature;
import onyx.mediamanager.editor.features.ICCRevisedFeature;
import onyx.mediamanager.editor.features.InkLimitsFeature;
import onyx.mediamanager.editor.features.InkRestrictionsFeature;
import onyx.mediamanager.editor.features.VarDotTransitionsFeature;
import onyx.mediamanager.printer.WorkflowMode;
import onyx.mediamanager.steps.CalibrationSwatchStep;
import onyx.mediamanager.steps.DefineBasicModeSettingsStep;
import onyx.mediamanager.steps.ModeEditedSuccessStep;
import onyx.mediamanager.steps.SelectMediaModeStep;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.wizard.BasicWizardManager;
import onyx.mediamanager.wizard.IStep;
import onyx.printer.IMode;

import org.w3c.dom.NodeList;

public class CustomEditModeWorkflow extends CustomWorkflow implements IModeUpdateListener {

	/**
	 * Last mode delivered through processModeChange, null until the first update; stopClicked
	 * saves it only when it is a WorkflowMode.
	 */
	private IMode mode;

	public CustomEditModeWorkflow(String name, NodeList templates) {
		super(name, WorkflowType.EDIT_MODE, templates);

		SelectMediaModeStep select = SelectMediaModeStep.getInstance(this, false);
		steps.add(select);

		DefineBasicModeSettingsStep basic = DefineBasicModeSettingsStep.getInstance(this);
		linkSteps(select, basic, true);
		steps.add(basic);

		Feature varDotTransition = null;
		Feature inkRestrictions = null;
		Feature calibrationCheck = null;
		Feature varDotCalibration = null; // never assigned
		Feature inkLimits = null;
		Feature g7Info = null;
		Feature g7Validation = null;
		Feature icc = null;
		Feature iccR = null;
		Feature greyBalanceProfile = null;
		Feature greyBalanceTable = null;
		Feature blackGen = null;
		// Only enabled features are kept, one slot per type, and a later enabled feature of the
		// same type overwrites an earlier one. Any grey-balance or black-generation feature turns
		// the ICC path off before isICCWorkflow is read below.
		for(Feature feature: features) {
			if(!feature.isEnabled()) {
				continue;
			}

			if(feature instanceof VarDotTransitionsFeature) {
				varDotTransition = feature;
			} else if(feature instanceof InkRestrictionsFeature) {
				inkRestrictions = feature;
			} else if(feature instanceof CalibrationFeature) {
				calibrationCheck = feature;
			} else if(feature instanceof InkLimitsFeature) {
				inkLimits = feature;
			} else if(feature instanceof G7CalibrationSwatchFeature) {
				g7Info = feature;
			} else if(feature instanceof G7ValidationFeature) {
				g7Validation = feature;
			} else if(feature instanceof ICCFeature) {
				icc = feature;
			} else if(feature instanceof ICCRevisedFeature) {
				iccR = feature;
			} else if(feature instanceof GreyBalanceProfileFeature) {
				setICCWorkflow(false);
				greyBalanceProfile = feature;
			} else if(feature instanceof GreyBalanceTableFeature) {
				setICCWorkflow(false);
				greyBalanceTable = feature;
			} else if(feature instanceof BlackGenerationFeature) {
				setICCWorkflow(false);
				blackGen = feature;
			}
		}

		// Features go to addFeature in this fixed order, all before the success step is created
		// and appended.
		addFeature(varDotTransition, select, basic);
		addFeature(inkRestrictions, select, basic);
		addFeature(varDotCalibration, select, basic);
		addFeature(calibrationCheck, select, basic);
		addFeature(inkLimits, select, basic);
		addFeature(g7Info, select, basic);
		// G7 validation is offered only when the provider reports the G7 curve verification
		// profiler feature.
		if(OnyxSecurityManager.getProvider().isProfilerFeatureSupported(ProfilerFeature.PROFILERFEATURE_VERIFYG7CURVE)) {
			addFeature(g7Validation, select, basic);
		}
		
		if(isICCWorkflow()) {
			addFeature(icc, select, basic);
			// The revised ICC feature needs AccuBoost to be supported and to have more than 0
			// remaining days; a supported AccuBoost with 0 days still hides it.
			boolean accuboostRegistered = OnyxSecurityManager.getProvider().isApplicationSupported(Application.APPLICATION_ACCUBOOST) && OnyxSecurityManager.getProvider().getRemainingDaysForFeature(Application.APPLICATION_ACCUBOOST, true) > 0;
			if (accuboostRegistered) {
				addFeature(iccR, select, basic);
			}
		} else {
			// Off the ICC path, the grey-balance and black-generation features take the place of
			// both ICC features.
			addFeature(greyBalanceProfile, select, basic);
			addFeature(greyBalanceTable, select, basic);
			addFeature(blackGen, select, basic);
		}

		ModeEditedSuccessStep success = ModeEditedSuccessStep.getInstance(this);
		linkSteps(select, success, true);
		steps.add(success);
		
		// Second pass over the enabled calibration features: each named step is resolved, names
		// that fail to load are logged and skipped, and calibration swatch steps are marked as not
		// belonging to a recalibration workflow.
		for(Feature feature: features) {
			if(!feature.isEnabled()) {
				continue;
			}
			
			if(feature instanceof CalibrationFeature) {
				for(StepInfo stepInfo: feature.getSteps()) {
					IStep step = getStepFromName(stepInfo.getStepName(), this);
					if(step == null) {
						ErrorLog.getInstance().logError("Couldn't load step '" + stepInfo.getStepName() + "'");
						continue;
					}
					
					if(step instanceof CalibrationSwatchStep) {
						((CalibrationSwatchStep)step).setRecalibrationWorkflow(false);
					}
				}
			}
		}
		
		// Registration happens once every step exists; clearListener undoes it.
		ModeUpdateManager.addListener(this);
	}

	@Override
	protected void setupStep(IStep step) {
		// Buttons are set only for a BasicWizardManager. Position picks the flags. With the three
		// steps the constructor appends, index 0 gives (false, true, true, false) and index 2
		// gives (true, true, false, true). A step missing from a non-empty list has index -1 and
		// is treated as a middle step.
		if(manager instanceof BasicWizardManager) {
			BasicWizardManager wizManager = (BasicWizardManager)manager;
			wizManager.updateManagerUI();
			int currentIndex = steps.indexOf(step);
			boolean fullWizard = steps.size() > 1;
			if (currentIndex == 0) {
				wizManager.setNavigationButtons(false, true, fullWizard, !fullWizard);
			} else if (currentIndex == steps.size() - 1) {
				wizManager.setNavigationButtons(fullWizard, true, false, true);
			} else {
				wizManager.setNavigationButtons(fullWizard, true, fullWizard, false);
			}
			wizManager.enableNavigationButtons(true, true, true, true);
		}
	}
	
	@Override
	public void finishClicked() {
		// Acts only while the success step is shown. HOME and the fallback exit both dispose and
		// unregister, and HOME also sets homeStep. EDIT returns to the first entry of steps and
		// keeps the listener registered.
		if(dlg.getCurrentStep() instanceof ModeEditedSuccessStep) {
			ModeEditedSuccessStep current = (ModeEditedSuccessStep)dlg.getCurrentStep();
			int nextAction = current.getFinishAction();
			if (nextAction == ModeEditedSuccessStep.HOME_ACTION) {
				homeStep = true;
				dispose();
				clearListener();
			} else if (nextAction == ModeEditedSuccessStep.EDIT_ACTION) {
				dlg.setCurrentStep(steps.get(0));
			// Exit
			} else {
				dispose();
				clearListener();
			}
		}
	}
	
	@Override
	public int stopClicked() {
		int nextAction = 0;
		// Boolean.parseBoolean treats anything other than a case-insensitive "true" as false. An
		// unset property therefore prompts, and any other value saves without asking.
		if(Boolean.parseBoolean(OnyxApp.getProperty("ShowSessionClosingMessage", "true"))) {
			StopSessionDialog session = new StopSessionDialog(dlg.getDialog(), getString("stop_session"), getString("save_before_stop"), getString("yes"), getString("no"), getString("cancel"));
			session.setVisible(true);
			StopSessionDialog.Selection selection = session.getSelection();
	
			// Saving
			if(selection == StopSessionDialog.Selection.SAVE) {
				// The mode is saved before the superclass stop runs; a 0 result from
				// super.stopClicked(true) leaves the working set and listener in place.
				if(mode != null && mode instanceof WorkflowMode) {
					((WorkflowMode)mode).saveModeWorkflow(this);
				}
				nextAction = super.stopClicked(true);
				if(nextAction != 0) {
					clearWorkingSet();
					clearListener();
				}
			// Discarding changes
			} else if(selection == StopSessionDialog.Selection.DISCARD) {
				// Discard cancels through the superclass, disposes and returns -1 whatever the
				// superclass did.
				super.cancelClicked();
				dispose();
				nextAction = -1;
				clearWorkingSet();
				clearListener();
			} else {
				// Cancelling or closing the prompt returns 0 at once and skips the step cleanup
				// below.
				return nextAction;
			}
		} else {
			// Always save changes
			if(mode instanceof WorkflowMode) {
				((WorkflowMode)mode).saveModeWorkflow(this);
			}
			// Without a prompt the mode is always saved; then the same nonzero check as the save
			// path decides what is cleared.
			nextAction = super.stopClicked(true);
			if(nextAction != 0) {
				clearWorkingSet();
				clearListener();
			}
		}
		
		// Runs on every path except a cancelled prompt.
		IStep currentStep = manager.getCurrentStep();
		if (currentStep != null) {
			currentStep.cleanup();
		}
		
		return nextAction;
	}

	public void setMode(IMode mode) {
		// Does not assign the field. The mode goes to ModeUpdateManager with this workflow as
		// source, and the field is written only in processModeChange.
		ModeUpdateManager.setMode(this, mode);
	}
	
	public String getString(String key) {
		return WorkflowUtils.getString(key);
	}

	@Override
	public void processModeChange(Object source, IMode mode) {
		this.mode = mode;
	}
	
	private void clearListener() {
		// Called after each dispose in finishClicked and on the clearing paths of stopClicked, so
		// a closed workflow stops receiving mode updates.
		ModeUpdateManager.removeListener(this);
	}
}
