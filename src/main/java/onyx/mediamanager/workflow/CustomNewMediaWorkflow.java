/*
 * Builds and drives a wizard for creating a new media together with a mode. A new-media step, a
 * basic media-settings step and a basic mode-settings step come first. Then the constructor passes
 * the matching enabled features to addFeature and appends a mode-creation success step. Features
 * are chosen by type, by licensing, by a display property, and by whether a grey-balance or
 * black-generation feature moved the workflow off the ICC path. As a mode-update listener it
 * tracks the current mode through processModeChange for stopClicked to save. finishClicked reads
 * the action chosen on whichever success step is showing and either jumps back to an earlier step
 * or disposes and unregisters.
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
import onyx.mediamanager.steps.AddEditModeStep;
import onyx.mediamanager.steps.BasicSettingsStep;
import onyx.mediamanager.steps.CalibrationSwatchStep;
import onyx.mediamanager.steps.DefineBasicModeSettingsStep;
import onyx.mediamanager.steps.EditMediaAddModeSuccessStep;
import onyx.mediamanager.steps.EditMediaEditModeSuccessStep;
import onyx.mediamanager.steps.ModeCreationSuccessStep;
import onyx.mediamanager.steps.NewMediaStep;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.wizard.BasicWizardManager;
import onyx.mediamanager.wizard.IStep;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;

import org.w3c.dom.NodeList;

public class CustomNewMediaWorkflow extends CustomWorkflow implements IModeUpdateListener {

	/**
	 * Last mode passed to processModeChange, null before any update; only a WorkflowMode instance
	 * is saved on stop.
	 */
	private IMode mode;
	
	public CustomNewMediaWorkflow(String name, NodeList templates) {
		super(name, WorkflowType.CREATE_MEDIA, templates);

		NewMediaStep newMedia = NewMediaStep.getInstance(this);
		steps.add(newMedia);

		BasicSettingsStep basic = BasicSettingsStep.getInstance(this);
		// linkSteps is called once per predecessor, so the mode-settings step is linked from both
		// earlier steps, and the success step is linked the same way below.
		linkSteps(newMedia, basic, true);
		steps.add(basic);

		DefineBasicModeSettingsStep basicSettings = DefineBasicModeSettingsStep.getInstance(this);
		linkSteps(newMedia, basicSettings, true);
		linkSteps(basic, basicSettings, true);
		steps.add(basicSettings);

		Feature varDotTransition = null;
		Feature inkRestrictions = null;
		// calibrationFuncResource is never assigned and stays null.
		Feature calibrationFuncResource = null;
		Feature calibration = null;
		Feature inkLimits = null;
		Feature g7Info = null;
		Feature g7Validation = null;
		Feature icc = null;
		Feature iccR = null;
		Feature greyBalanceProfile = null;
		Feature greyBalanceTable = null;
		Feature blackGen = null;
		// Only enabled features are kept, one slot per type, and a later enabled feature of the
		// same type overwrites an earlier one. Grey-balance and black-generation features switch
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
				calibration = feature;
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

		// Each feature is passed with all three leading steps, in this fixed order, before the
		// success step is created.
		addFeature(varDotTransition, newMedia, basic, basicSettings);
		addFeature(inkRestrictions, newMedia, basic, basicSettings);
		addFeature(calibrationFuncResource, newMedia, basic, basicSettings);
		addFeature(calibration, newMedia, basic, basicSettings);
		addFeature(inkLimits, newMedia, basic, basicSettings);
		addFeature(g7Info, newMedia, basic, basicSettings);
		// G7 validation is added only when the provider reports the G7 curve verification profiler
		// feature.
		if(OnyxSecurityManager.getProvider().isProfilerFeatureSupported(ProfilerFeature.PROFILERFEATURE_VERIFYG7CURVE)) {
			addFeature(g7Validation, newMedia, basic, basicSettings);
		}

		if(isICCWorkflow()) {
			addFeature(icc, newMedia, basic, basicSettings);
			// The revised ICC feature needs two things: accuboost_workflow_show must parse as true
			// (it defaults to "true" when unset), and AccuBoost must be supported with more than 0
			// remaining days.
			boolean accuboostShow = Boolean.parseBoolean(OnyxApp.getProperty("accuboost_workflow_show", "true"));
			boolean accuboostRegistered = OnyxSecurityManager.getProvider().isApplicationSupported(Application.APPLICATION_ACCUBOOST) && OnyxSecurityManager.getProvider().getRemainingDaysForFeature(Application.APPLICATION_ACCUBOOST, true) > 0;
			if (accuboostShow && accuboostRegistered) {
				addFeature(iccR, newMedia, basic, basicSettings);
			}
		} else {
			// Off the ICC path, the grey-balance and black-generation features take the place of
			// both ICC features.
			addFeature(greyBalanceProfile, newMedia, basic, basicSettings);
			addFeature(greyBalanceTable, newMedia, basic, basicSettings);
			addFeature(blackGen, newMedia, basic, basicSettings);
		}

		ModeCreationSuccessStep success = ModeCreationSuccessStep.getInstance(this);
		linkSteps(newMedia, success, true);
		linkSteps(basic, success, true);
		steps.add(success);

		// Second pass over the enabled calibration features: each named step is resolved,
		// unloadable names are logged and skipped, and calibration swatch steps are marked as not
		// part of a recalibration workflow.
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

		// Registration comes after all steps exist; clearListener removes it again.
		ModeUpdateManager.addListener(this);
	}

	public void setMediaGroup(IMediaGroup group) {
		// Hands the group to every NewMediaStep in steps; if steps holds none, nothing changes.
		for(IStep step: steps) {
			if(step instanceof NewMediaStep) {
				((NewMediaStep)step).setMediaGroup(group);
			}
		}
	}
	
	@Override
	protected void setupStep(IStep step) {
		// Buttons are set only for a BasicWizardManager, and the flags depend on the step's
		// position. With just the four steps the constructor appends, index 0 gives (false, true,
		// true, false), indexes 1 and 2 give (true, true, true, false) and index 3 gives (true,
		// true, false, true). A step missing from a non-empty list counts as a middle step.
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
		// Three success step types are handled; with any other current step the Finish click does
		// nothing here. In each branch HOME sets homeStep before disposing, and the fallback exit
		// disposes without it; both unregister the listener.
		if(dlg.getCurrentStep() instanceof ModeCreationSuccessStep) {
			ModeCreationSuccessStep current = (ModeCreationSuccessStep)dlg.getCurrentStep();
			int nextAction = current.getFinishAction();
			if (nextAction == ModeCreationSuccessStep.HOME_ACTION) {
				homeStep = true;
				dispose();
				clearListener();
			// Edit Media Info
			} else if (nextAction == ModeCreationSuccessStep.NEW_MEDIA_ACTION) {
				// Jump targets are found by scanning steps in order and taking the first match. If
				// nothing matches, the current step stays and the workflow remains open and
				// registered.
				for (IStep step: steps) {
					if (step instanceof NewMediaStep) {
						dlg.setCurrentStep(step);
						break;
					}
				}
			// Edit Mode
			} else if (nextAction == ModeCreationSuccessStep.NEW_MODE_ACTION) {
				for (IStep step: steps) {
					if (step instanceof DefineBasicModeSettingsStep) {
						dlg.setCurrentStep(step);
						break;
					}
				}
			// Exit
			} else {
				dispose();
				clearListener();
			}
		} else if(dlg.getCurrentStep() instanceof EditMediaAddModeSuccessStep) {
			EditMediaAddModeSuccessStep current = (EditMediaAddModeSuccessStep)dlg.getCurrentStep();
			int nextAction = current.getFinishAction();
			if (nextAction == EditMediaAddModeSuccessStep.HOME_ACTION) {
				homeStep = true;
				dispose();
				clearListener();
			} else if (nextAction == EditMediaAddModeSuccessStep.NEW_MODE_ACTION) {
				for (IStep step: steps) {
					// Either an add/edit-mode step or a mode-settings step is accepted, whichever
					// comes first in steps.
					if (step instanceof AddEditModeStep || step instanceof DefineBasicModeSettingsStep) {
						dlg.setCurrentStep(step);
						break;
					}
				}
			} else {
				dispose();
				clearListener();
			}
		} else if(dlg.getCurrentStep() instanceof EditMediaEditModeSuccessStep) {
			EditMediaEditModeSuccessStep current = (EditMediaEditModeSuccessStep)dlg.getCurrentStep();
			int nextAction = current.getFinishAction();
			if (nextAction == EditMediaEditModeSuccessStep.HOME_ACTION) {
				homeStep = true;
				dispose();
				clearListener();
			} else if (nextAction == EditMediaEditModeSuccessStep.ADD_EDIT_ACTION) {
				for (IStep step: steps) {
					if (step instanceof AddEditModeStep || step instanceof DefineBasicModeSettingsStep) {
						dlg.setCurrentStep(step);
						break;
					}
				}
			} else {
				dispose();
				clearListener();
			}
		}
	}
	
	@Override
	public int stopClicked() {
		int nextAction = 0;
		// Boolean.parseBoolean reads anything other than a case-insensitive "true" as false. An
		// unset property therefore prompts, and any other value saves without asking.
		if(Boolean.parseBoolean(OnyxApp.getProperty("ShowSessionClosingMessage", "true"))) {
			StopSessionDialog session = new StopSessionDialog(dlg.getDialog(), getString("stop_session"), getString("save_before_stop"), getString("yes"), getString("no"), getString("cancel"));
			session.setVisible(true);
			StopSessionDialog.Selection selection = session.getSelection();
	
			// Saving
			if(selection == StopSessionDialog.Selection.SAVE) {
				// The mode is saved before the superclass stop; a 0 result from
				// super.stopClicked(true) keeps the working set and listener.
				if(mode instanceof WorkflowMode) {
					((WorkflowMode)mode).saveModeWorkflow(this);
				}
				nextAction = super.stopClicked(true);
				if(nextAction != 0) {
					clearWorkingSet();
					clearListener();
				}
			// Discarding changes
			} else if(selection == StopSessionDialog.Selection.DISCARD) {
				// Discard disposes directly and returns -1.
				dispose();
				nextAction = -1;
				clearWorkingSet();
				clearListener();
			}
		} else {
			// Always save changes
			if(mode instanceof WorkflowMode) {
				((WorkflowMode)mode).saveModeWorkflow(this);
			}
			// Without a prompt the mode is saved, and the working set and listener are cleared
			// whatever the superclass returns.
			nextAction = super.stopClicked(true);
			clearWorkingSet();
			clearListener();
		}
		
		// A cancelled or closed prompt reaches here with nextAction still 0 and nothing disposed
		// or cleared.
		return nextAction;
	}

	private String getString(String key) {
		return WorkflowUtils.getString(key);
	}

	@Override
	public void processModeChange(Object source, IMode mode) {
		this.mode = mode;
	}
	
	private void clearListener() {
		// Called wherever the workflow is disposed or its working set cleared, so it no longer
		// receives mode updates.
		ModeUpdateManager.removeListener(this);
	}
}
