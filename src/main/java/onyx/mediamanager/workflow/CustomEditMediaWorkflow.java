/*
 * Builds and drives a configurable wizard for editing an existing media. Its fixed steps pick the
 * media, set basic settings, choose to add or edit a mode and define mode settings; the enabled
 * features' steps follow, then an edit-mode success step. It registers with ModeUpdateManager so
 * processModeChange keeps the latest mode, which stopClicked saves the workflow into, and
 * clearListener unregisters it on the finish and stop paths that end the session. setupStep turns
 * an add or edit choice into a workflow rebuild and a jump to the mode-settings step.
 * finishClicked maps each success step's chosen action to closing or to an earlier step.
 */
package onyx.mediamanager.workflow;

import java.util.List;

import onyx.framework.security.Definitions;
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
import onyx.mediamanager.steps.EditExistingMediaStep;
import onyx.mediamanager.steps.EditMediaAddModeSuccessStep;
import onyx.mediamanager.steps.EditMediaEditModeSuccessStep;
import onyx.mediamanager.steps.ModeCreationSuccessStep;
import onyx.mediamanager.steps.NewMediaStep;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.wizard.BasicWizardManager;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;
import onyx.printer.IMode;

import org.w3c.dom.NodeList;

public class CustomEditMediaWorkflow extends CustomWorkflow implements IModeUpdateListener
{
	/**
	 * Latest mode passed to processModeChange; null until that method is called.
	 */
	private IMode mode = null;
	
    public CustomEditMediaWorkflow(String name, NodeList stepNodes)
    {
        // The superclass takes the step nodes and provides the features and steps lists and the
        // linkSteps, addFeature and getStepFromName helpers used below.
        super(name, WorkflowType.EDIT_MEDIA, stepNodes);     
        
        EditExistingMediaStep editExistingMediaStep = EditExistingMediaStep.getInstance(this);
        steps.add(editExistingMediaStep);
        
        BasicSettingsStep svcParamsStep = BasicSettingsStep.getInstance(this);
        // The add order fixes the indices that setupStep uses to choose first, interim and last
        // button layouts, and the order finishClicked's searches meet steps in.
        linkSteps(editExistingMediaStep, svcParamsStep, true);
        steps.add(svcParamsStep);
        
        AddEditModeStep addEditModeStep = AddEditModeStep.getInstance(this);
        linkSteps(editExistingMediaStep, addEditModeStep, true);
        linkSteps(svcParamsStep, addEditModeStep, true);
        steps.add(addEditModeStep);
        
        DefineBasicModeSettingsStep modeSettingsStep = DefineBasicModeSettingsStep.getInstance(this);
        linkSteps(editExistingMediaStep, modeSettingsStep, true);
        linkSteps(svcParamsStep, modeSettingsStep, true);
        steps.add(modeSettingsStep);         
                        
        // One slot per feature kind, filled by the loop below so that addFeature can be called in
        // a fixed order whatever order the features list has.
        Feature varDotTransitionFeature = null;
        Feature inkLimitFeature = null;
        Feature greyRepFeature = null;
        Feature targetCalibrationFeature = null;
        Feature g7CalibrationFeature = null;
        Feature g7ValidationFeature = null;
        Feature solidComputeFeature = null;
        Feature iccFeature = null;
        Feature iccRevisedFeature = null;
        Feature greyBalanceProfileFeature = null;
        Feature greyBalanceTableFeature = null;
        Feature blackGenerationFeature = null;
        
        // Must be proper workflow order
        for (Feature feature : features)
    	{
    		// Disabled features are skipped; if two enabled features match the same kind, the
    		// later one overwrites the slot.
    		if (!feature.isEnabled())
    			continue;
    		
    		if (feature instanceof VarDotTransitionsFeature)
    			varDotTransitionFeature = feature;
    		else if (feature instanceof InkRestrictionsFeature)
    			inkLimitFeature = feature;
    		else if (feature instanceof CalibrationFeature)
    			targetCalibrationFeature = feature;
    		else if (feature instanceof InkLimitsFeature)
    			solidComputeFeature = feature;
    		else if (feature instanceof G7CalibrationSwatchFeature)
    			g7CalibrationFeature = feature;
    		else if (feature instanceof G7ValidationFeature)
    			g7ValidationFeature = feature;
            else if (feature instanceof ICCFeature)
                iccFeature = feature;
            else if (feature instanceof ICCRevisedFeature)
                iccRevisedFeature = feature;
    		else if (feature instanceof GreyBalanceProfileFeature) {
    			// Any enabled grey balance or black generation feature turns the ICC workflow off,
    			// so the else branch below adds those features and the ICC ones are left out.
    			setICCWorkflow(false);
    			greyBalanceProfileFeature = feature;
    		}	
    		else if (feature instanceof GreyBalanceTableFeature) {
    			setICCWorkflow(false);
    			greyBalanceTableFeature = feature;	
    		}
    		else if (feature instanceof BlackGenerationFeature) {
    			setICCWorkflow(false);
    			blackGenerationFeature = feature;
    		}
    	}       		
        
        addFeature(varDotTransitionFeature, editExistingMediaStep, svcParamsStep, modeSettingsStep);
        addFeature(inkLimitFeature, editExistingMediaStep, svcParamsStep, modeSettingsStep);
        addFeature(greyRepFeature, editExistingMediaStep, svcParamsStep, modeSettingsStep);
        addFeature(targetCalibrationFeature, editExistingMediaStep, svcParamsStep, modeSettingsStep);
        addFeature(solidComputeFeature, editExistingMediaStep, svcParamsStep, modeSettingsStep);
        addFeature(g7CalibrationFeature, editExistingMediaStep, svcParamsStep, modeSettingsStep);

        // G7 validation is added only when the security provider reports the verify-G7-curve
        // profiler feature.
        if (OnyxSecurityManager.getProvider().isProfilerFeatureSupported(Definitions.ProfilerFeature.PROFILERFEATURE_VERIFYG7CURVE))
            addFeature(g7ValidationFeature, editExistingMediaStep, svcParamsStep, modeSettingsStep);

        if (isICCWorkflow()) 
        {
            addFeature(iccFeature, editExistingMediaStep, svcParamsStep, modeSettingsStep);

            // The revised ICC feature also needs the accuboost_workflow_show property (default
            // true) and Accuboost supported by the security provider with more than zero remaining
            // days; at 0 days it is left out.
            boolean showAccuboost = Boolean.parseBoolean(OnyxApp.getProperty("accuboost_workflow_show", "true"));
            boolean accuboostEnabled = OnyxSecurityManager.getProvider().isApplicationSupported(Definitions.Application.APPLICATION_ACCUBOOST)
                    && OnyxSecurityManager.getProvider().getRemainingDaysForFeature(Definitions.Application.APPLICATION_ACCUBOOST, true) > 0;
            if (showAccuboost && accuboostEnabled)
                addFeature(iccRevisedFeature, editExistingMediaStep, svcParamsStep, modeSettingsStep);
        }
        else {
            addFeature(greyBalanceProfileFeature, editExistingMediaStep, svcParamsStep, modeSettingsStep);
            addFeature(greyBalanceTableFeature, editExistingMediaStep, svcParamsStep, modeSettingsStep);
            addFeature(blackGenerationFeature, editExistingMediaStep, svcParamsStep, modeSettingsStep);
        }

        EditMediaEditModeSuccessStep editModeSuccessStep = EditMediaEditModeSuccessStep.getInstance(this);
        linkSteps(editExistingMediaStep, editModeSuccessStep, true);
        linkSteps(svcParamsStep, editModeSuccessStep, true);
        steps.add(editModeSuccessStep);
                
        // Calibration swatch steps in this workflow are not recalibrations
        for (Feature feature : features)
    	{
    		// Steps of enabled calibration features are looked up by name, and each
    		// CalibrationSwatchStep among them is marked as not a recalibration; a name that
    		// resolves to no step is logged and skipped.
    		if (feature.isEnabled() && feature instanceof CalibrationFeature)
    		{
    			List<StepInfo> stepInfos = feature.getSteps();
    			for (StepInfo info : stepInfos)
    			{
    				IStep step = getStepFromName(info.getStepName(), this);
    				if (step != null)
    				{
    					if (step instanceof CalibrationSwatchStep)
    					{
    						CalibrationSwatchStep swatchStep = (CalibrationSwatchStep)step;
    						swatchStep.setRecalibrationWorkflow(false);
    					}    						
    				}
    				else
    					ErrorLog.getInstance().logError("Couldn't load step '" + info.getStepName() + "'");
    			}
    		}
    	}    	
        // After this, mode changes reach processModeChange until clearListener removes the
        // registration.
        ModeUpdateManager.addListener(this);        
    }

    @Override
    public void setStepState(IStep step, StepState state)
    {
        // For the media step, back is disabled, next enabled, finish enabled only once the given
        // state is COMPLETED, and save disabled; the manager UI is then refreshed for any step.
        if (step instanceof EditExistingMediaStep)
        {
            if (manager != null && manager instanceof BasicWizardManager)
            {
                BasicWizardManager managerUI = (BasicWizardManager)manager;
                managerUI.enableNavigationButtons(false, true,state == StepState.COMPLETED, false);
            }
        }

        if (manager != null)
            manager.updateManagerUI();
    }

   protected void setupStep(IStep step)
   {
       if (manager instanceof BasicWizardManager)
        {
	        BasicWizardManager managerUI = (BasicWizardManager)manager;
        	managerUI.updateManagerUI();

            if (step instanceof AddEditModeStep)
            {
                boolean addClicked = ((AddEditModeStep)step).addClicked();
                boolean editClicked 	= ((AddEditModeStep)step).editClicked();
                // reset consumes the add or edit choice, so the jump happens once per click; add
                // first clears the current mode through ModeUpdateManager, and both rebuild the
                // workflow.
                if (addClicked || editClicked)
                {
                	((AddEditModeStep)step).reset();
                	if (addClicked)
                		ModeUpdateManager.setMode(this, null);
                	managerUI.updateWorkflow();
                	// The first DefineBasicModeSettingsStep in the list becomes current; the
                	// layout below still uses the index of the step passed in.
                	for (IStep iStep : steps)
                	{
                		if (iStep instanceof DefineBasicModeSettingsStep)
                		{
                			IStep defineStep = (DefineBasicModeSettingsStep)iStep;
                			dlg.setCurrentStep(defineStep, true);	
                			break;
                		}                			
                	}                	
                }                	
                else
                {
                	managerUI.updateWorkflow();
                }
            }            

            // Hide? Back, Next, Finish, Save Media - see BasicWizardManager Interface
            int index = steps.indexOf(step);
            boolean multipleSteps = (steps.size() > 1);
            // Back is hidden on the first step; with several steps the layouts are first (false,
            // true, true, false), interim (true, true, true, false) and last (true, true, false,
            // true).
            if (index == 0) // First step
            {
                managerUI.setNavigationButtons(
            		   false, true, multipleSteps, !multipleSteps);
            }
            else if (index == (steps.size()-1))   // Last step
            {
                managerUI.setNavigationButtons(
                       multipleSteps, true, false, true);
            }
            else // Some (maybe not) Interim Step
            {
                managerUI.setNavigationButtons(
                        multipleSteps, true, multipleSteps, false);
            }
            // All four buttons are enabled whatever the step state; the layout above decides which
            // are shown.
            managerUI.enableNavigationButtons(true, true, true, true);
        }
    }

    /**
     * Only the three success-step types act on finish. For each, home sets homeStep, closes and
     * unregisters; the named follow-up action moves to an earlier step; any other action closes
     * and unregisters.
     */
    public void finishClicked()
    {
        if(dlg.getCurrentStep() instanceof ModeCreationSuccessStep)
        {
            int action = ((ModeCreationSuccessStep)dlg.getCurrentStep()).getFinishAction();
            if (action == ModeCreationSuccessStep.HOME_ACTION)
            {
            	homeStep = true;
                dispose();
                clearListener();
            }
            else if (action == ModeCreationSuccessStep.NEW_MEDIA_ACTION)
            {
            	// If the list holds no NewMediaStep, the loop finds nothing and the current step
            	// is unchanged.
            	for (IStep iStep : steps)
            	{
            		if (iStep instanceof NewMediaStep)
            		{
            			dlg.setCurrentStep(iStep);
            			break;
            		}
            	}
            }
            else if (action == ModeCreationSuccessStep.NEW_MODE_ACTION)
            {
            	for (IStep iStep : steps)
            	{
            		if (iStep instanceof DefineBasicModeSettingsStep)
            		{
            			dlg.setCurrentStep(iStep);
            			break;
            		}
            	}
            }
            else
            {
                dispose();
                clearListener();
            }
        }
        else if (dlg.getCurrentStep() instanceof EditMediaAddModeSuccessStep)
        {
            int action = ((EditMediaAddModeSuccessStep)dlg.getCurrentStep()).getFinishAction();
            if (action == EditMediaAddModeSuccessStep.HOME_ACTION)
            {
            	homeStep = true;
                dispose();
                clearListener();
            }
            else if (action == EditMediaAddModeSuccessStep.NEW_MODE_ACTION)
            {
            	for (IStep iStep : steps)
            	{
            		// The constructor adds AddEditModeStep before DefineBasicModeSettingsStep, so
            		// with that order the add/edit step is chosen and the mode-settings step is
            		// the fallback.
            		if (iStep instanceof AddEditModeStep || iStep instanceof DefineBasicModeSettingsStep)
            		{
            			dlg.setCurrentStep(iStep);
            			break;
            		}
            	}
            }
            else
            {
                dispose();
                clearListener();
            }
        }
        else if (dlg.getCurrentStep() instanceof EditMediaEditModeSuccessStep)
        {
            int action = ((EditMediaEditModeSuccessStep)dlg.getCurrentStep()).getFinishAction();
            if (action == EditMediaEditModeSuccessStep.HOME_ACTION)
            {
            	homeStep = true;
                dispose();
                clearListener();
            }
            else if (action == EditMediaEditModeSuccessStep.ADD_EDIT_ACTION)
            {
            	for (IStep iStep : steps)
            	{
            		if (iStep instanceof AddEditModeStep || iStep instanceof DefineBasicModeSettingsStep)
            		{
            			dlg.setCurrentStep(iStep);
            			break;
            		}
            	}
            }
            else
            {
                dispose();
                clearListener();
            }
        }
    }

    /**
     * Hands the media to the first EditExistingMediaStep in the list; with none present the media
     * is not passed on.
     */
    public void setMedia(IMedia media)
    {
    	for (IStep iStep : steps)
    	{
    		if (iStep instanceof EditExistingMediaStep)
    		{
    			IStep editExistingMediaStep = (EditExistingMediaStep)iStep;
    			((EditExistingMediaStep)editExistingMediaStep).setMedia(media);
    			break;
    		}    			
    	}    	
    }
    
    /**
     * Asks whether to save when ShowSessionClosingMessage is true (the default), and otherwise
     * saves without asking. Returns super.stopClicked(true)'s result on save, -1 on discard and 0
     * on cancel; cancel returns at once and skips the current step's cleanup at the end.
     */
    public int stopClicked()
    {
        int result = 0;
        boolean showClosingMessage = Boolean.parseBoolean(OnyxApp.getProperty("ShowSessionClosingMessage", "true"));
        if (showClosingMessage)
        {
	        StopSessionDialog dlg = new StopSessionDialog(this.dlg.getDialog(),
	                                                      getString("stop_session"),
	                                                      getString("save_before_stop"),
	                                                      getString("yes"),
	                                                      getString("no"),
	                                                      getString("cancel"));
	        dlg.setVisible(true);
	        StopSessionDialog.Selection selection = dlg.getSelection();
	        if (selection == StopSessionDialog.Selection.SAVE)
	        {
	        	// The workflow is stored into the reported mode before super.stopClicked(true)
	        	// runs, and only if that mode is a WorkflowMode.
	        	if (mode != null && (mode instanceof WorkflowMode))
	        		((WorkflowMode)mode).saveModeWorkflow(this);
	        	
	          	result = super.stopClicked(true);
	          	// The working set and listener are cleared only when the save returns nonzero; a 0
	          	// result leaves the session registered.
	          	if (result != 0)
	          	{
	          		clearWorkingSet();
	          		clearListener();
	          	}
	        }
	        else if (selection == StopSessionDialog.Selection.DISCARD)
	        {
	        	// Discard cancels through the superclass, closes the dialog and reports -1 before
	        	// the working set and listener are cleared.
	        	super.cancelClicked();
	          	dispose();
	          	result = -1;
	          	clearWorkingSet();
	          	clearListener();
	        }
	        else
	        	return result;
        }
        else // perform the Save for this special Workflow...
        {
        	// Without the prompt the save always runs, and state is cleared whatever it returns;
        	// instanceof is false for a null mode, so no mode skips the workflow save.
        	if (mode instanceof WorkflowMode)
        		((WorkflowMode)mode).saveModeWorkflow(this);
        	
        	result = super.stopClicked(true);
        	clearWorkingSet();
        	clearListener();
        }
        // Clean up the current step
        IStep currentStep = manager.getCurrentStep();
        if (currentStep != null)
        	currentStep.cleanup();
        
        return result;
    }
    
    public String getString(String name)
    {
        return WorkflowUtils.getString(name);
    }
    
	/**
	 * ModeUpdateManager callback; keeps only the latest mode and ignores the source.
	 */
	public void processModeChange(Object source, IMode mode)
	{
		this.mode = mode;
	}  
	
	private void clearListener()
	{
		ModeUpdateManager.removeListener(this);
	}
}
