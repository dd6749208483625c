/*
 * Builds and drives the wizard workflow for creating a new printer mode. The constructor assembles
 * the step list in order: a media step, the basic mode settings step, steps for the enabled
 * features, then a success step. Which features are added depends on feature type, licence checks
 * and whether the workflow stays in ICC mode. It registers with ModeUpdateManager so
 * processModeChange keeps the latest mode, which stopClicked saves; clearListener unregisters it
 * when the workflow closes. setupStep sets the wizard's navigation buttons from a step's position,
 * and finishClicked acts on the action chosen in the success step.
 */
package onyx.mediamanager.workflow;

import java.util.Collection;
import java.util.Iterator;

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
import onyx.mediamanager.steps.EditMediaAddModeSuccessStep;
import onyx.mediamanager.steps.MediaForModeStep;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.wizard.BasicWizardManager;
import onyx.mediamanager.wizard.IStep;
import onyx.printer.IMode;

import org.w3c.dom.NodeList;

public class CustomNewModeWorkflow extends CustomWorkflow
        implements IModeUpdateListener
{
    /**
     * Latest mode passed to processModeChange; null until the first notification, so stopClicked
     * checks it before saving.
     */
    private IMode mode;

    public CustomNewModeWorkflow(String resourcesPath, NodeList xmlSteps)
    {
        super(resourcesPath, WorkflowType.CREATE_MODE, xmlSteps);

        // previousStep is set once, to the media step, and never moved forward, so every later
        // addFeature and linkSteps call gets the media step as its predecessor.
        IStep previousStep = null;

        // Select Media step
        IStep step = MediaForModeStep.getInstance(this);
        steps.add(step);
        previousStep = step;

        // Basic Mode Settings...
        step = DefineBasicModeSettingsStep.getInstance(this);
        linkSteps(previousStep, step, true);
        steps.add(step);

        // Enabled features by type
        Feature varDotTransitionsFeature = null;
        Feature inkRestrictionsFeature = null;
        // Never assigned below; still passed to addFeature.
        Feature unassignedFeature = null;
        Feature inkLimitsFeature = null;
        Feature g7CalibrationFeature = null;
        Feature g7VerificationFeature = null;
        Feature iccFeature = null;
        Feature iccRevisedFeature = null;
        Feature greyBalanceProfileFeature = null;
        Feature greyBalanceTableFeature = null;
        Feature blackGenerationFeature = null;
        Feature calibrationFeature = null;

        Feature feature;
        // Sorts the enabled features into the slots. The first matching instanceof branch wins, so
        // if one feature class extended another, the order of these checks would decide its slot.
        // If two enabled features share a type, the later one overwrites the earlier.
        for (Iterator iter = features.iterator(); iter.hasNext();)
        {
            feature = (Feature) iter.next();
            if (!feature.isEnabled())
                continue;
            if (feature instanceof VarDotTransitionsFeature)
            {
                varDotTransitionsFeature = feature;
            }
            else if (feature instanceof InkRestrictionsFeature)
            {
                inkRestrictionsFeature = feature;
            }
            else if (feature instanceof CalibrationFeature)
            {
                calibrationFeature = feature;
            }
            else if (feature instanceof InkLimitsFeature)
            {
                inkLimitsFeature = feature;
            }
            else if (feature instanceof G7CalibrationSwatchFeature)
            {
                g7CalibrationFeature = feature;
            }
            else if (feature instanceof G7ValidationFeature)
            {
                g7VerificationFeature = feature;
            }
            else if (feature instanceof ICCFeature)
            {
                iccFeature = feature;
            }
            else if (feature instanceof ICCRevisedFeature)
            {
                iccRevisedFeature = feature;
            }
            else if (feature instanceof GreyBalanceProfileFeature)
            {
                // Any enabled grey balance profile, grey balance table or black generation feature
                // takes the workflow out of ICC mode. That choice decides which group of features
                // is added below.
                setICCWorkflow(false);
                greyBalanceProfileFeature = feature;
            }
            else if (feature instanceof GreyBalanceTableFeature)
            {
                setICCWorkflow(false);
                greyBalanceTableFeature = feature;
            }
            else if (feature instanceof BlackGenerationFeature)
            {
                setICCWorkflow(false);
                blackGenerationFeature = feature;
            }
        }

        // Add the Modes Feature StepChooserSteps to the workflow.
        addFeature(varDotTransitionsFeature, previousStep, step);
        addFeature(inkRestrictionsFeature, previousStep, step);
        addFeature(unassignedFeature, previousStep, step);
        addFeature(calibrationFeature, previousStep, step);
        addFeature(inkLimitsFeature, previousStep, step);
        addFeature(g7CalibrationFeature, previousStep, step);
        // G7 verification is added only when the security provider supports G7 curve verification.
        if (OnyxSecurityManager.getProvider().isProfilerFeatureSupported(
                ProfilerFeature.PROFILERFEATURE_VERIFYG7CURVE))
        {
            addFeature(g7VerificationFeature, previousStep,
                    step);
        }

        if (isICCWorkflow())
        {
            addFeature(iccFeature, previousStep, step);
            Boolean.parseBoolean(OnyxApp.getProperty(
                    "accuboost_workflow_show", "true"));
            // The revised ICC feature needs AccuBoost to be supported and its licence to report
            // more than zero remaining days. With 0 days left it is left out even when enabled.
            if (OnyxSecurityManager.getProvider().isApplicationSupported(
                            Application.APPLICATION_ACCUBOOST)
                    && OnyxSecurityManager.getProvider()
                            .getRemainingDaysForFeature(
                                    Application.APPLICATION_ACCUBOOST, true) > 0)
            {
                addFeature(iccRevisedFeature, previousStep, step);
            }
        }
        else
        {
            // Non-ICC branch: the grey balance and black generation features take the place of
            // both ICC features.
            addFeature(greyBalanceProfileFeature, previousStep,
                    step);
            addFeature(greyBalanceTableFeature, previousStep,
                    step);
            addFeature(blackGenerationFeature, previousStep,
                    step);
        }

        // Media Edit + add successs...
        step = EditMediaAddModeSuccessStep.getInstance(this);
        // The success step is linked from the media step, because previousStep was never advanced.
        linkSteps(previousStep, step, true);
        steps.add(step);

        /*
         * Setup the Calibration Swatch step to know it IS NOT a recalibration
         * workflow.
         */
        for (Iterator iter = features.iterator(); iter.hasNext();)
        {
            feature = (Feature) iter.next();
            if (!feature.isEnabled())
                continue;
            if (feature instanceof CalibrationFeature)
            {
                // Get the CalibrationSwatch Step and configure it to NOT be a
                // recalibration workflow.
                Collection steps = feature.getSteps();
                for (Iterator iter2 = steps.iterator(); iter2.hasNext();)
                {
                    StepInfo info = (StepInfo) iter2.next();
                    IStep step2 = getStepFromName(info.getStepName(), this);
                    if (step2 == null)
                    {
                        ErrorLog.getInstance().logError(
                                "Couldn't load step '" + info.getStepName()
                                        + "'");
                    }
                    else if (step2 instanceof CalibrationSwatchStep)
                    {
                        ((CalibrationSwatchStep) step2)
                                .setRecalibrationWorkflow(false);
                    }
                }
            }
        }

        // Registration comes after the steps are built. The closing paths in finishClicked and
        // stopClicked call clearListener to remove it.
        ModeUpdateManager.addListener(this);
    }

    /**
     * Refreshes the wizard UI and picks the four navigation flags from the step's index; nothing
     * happens unless manager is a BasicWizardManager. With three steps, index 0 takes the first
     * branch, index 2 the last and index 1 the middle. A one-step list takes the first branch with
     * multipleSteps false. A step not in the list has index -1 and lands in the middle branch.
     */
    @Override
    protected void setupStep(IStep step)
    {
        if (manager instanceof BasicWizardManager)
        {
            BasicWizardManager wizardManager = (BasicWizardManager) manager;
            wizardManager.updateManagerUI();

            int stepIndex = steps.indexOf(step);
            boolean multipleSteps = steps.size() > 1;
            if (stepIndex == 0)
            {
                // First Step in the workflow.
                wizardManager.setNavigationButtons(false, true, multipleSteps,
                        !multipleSteps);
            }
            else if (stepIndex == steps.size() - 1)
            {
                // Last Step in the workflow.
                wizardManager.setNavigationButtons(multipleSteps, true, false,
                        true);
            }
            else
            {
                // A step in the middle of the workflow.
                wizardManager.setNavigationButtons(multipleSteps, true,
                        multipleSteps, false);
            }

            // Whatever buttons were chosen, all four are then enabled.
            wizardManager.enableNavigationButtons(true, true, true, true);
        }
    }

    /**
     * Acts only when the current step is the success step; on any other step the click does
     * nothing. The success step's finish action chooses between going home, starting another mode,
     * or closing.
     */
    @Override
    public void finishClicked()
    {
        IStep step = dlg.getCurrentStep();
        if (step instanceof EditMediaAddModeSuccessStep)
        {
            int action = ((EditMediaAddModeSuccessStep) step).getFinishAction();
            if (action == EditMediaAddModeSuccessStep.HOME_ACTION)
            {
                // Records the home choice in the inherited homeStep flag before disposing and
                // unregistering.
                homeStep = true;
                dispose();
                clearListener();
            }
            else if (action == EditMediaAddModeSuccessStep.NEW_MODE_ACTION)
            {
                // Go to the basic mode settings step to create another
                // new mode.
                for (Iterator iter = steps.iterator(); iter.hasNext();)
                {
                    step = (IStep) iter.next();
                    if (step instanceof DefineBasicModeSettingsStep)
                    {
                        dlg.setCurrentStep(step);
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
     * Returns 0 on cancel, -1 on discard, and otherwise the value of super.stopClicked(true). The
     * closing dialog is shown unless the ShowSessionClosingMessage property holds something other
     * than true (compared case-insensitively); a missing property counts as true.
     */
    @Override
    public int stopClicked()
    {
        int result = 0;

        if (Boolean.parseBoolean(OnyxApp.getProperty("ShowSessionClosingMessage", "true")))
        {
            StopSessionDialog dlgStopSession = new StopSessionDialog(dlg.getDialog(),
                    getString("stop_session"), getString("save_before_stop"),
                    getString("yes"), getString("no"), getString("cancel"));

            dlgStopSession.setVisible(true);
            StopSessionDialog.Selection dialogResult = dlgStopSession.getSelection();

            if (dialogResult == StopSessionDialog.Selection.SAVE)
            {
                // Saving needs a mode already reported through processModeChange. With no mode
                // yet, nothing is saved but the stop still goes ahead.
                if (mode != null)
                {
                    if (mode instanceof WorkflowMode)
                    {
                        WorkflowMode wm = (WorkflowMode) mode;
                        wm.saveModeWorkflow(this);
                    }
                    else
                    {
                        ErrorLog.getInstance().logError("");
                    }
                }
                result = super.stopClicked(true);
                // The working set and listener are cleared only when the superclass returns a
                // nonzero result; with 0 both are kept.
                if (result != 0)
                {
                    clearWorkingSet();
                    clearListener();
                }
            }
            else if (dialogResult == StopSessionDialog.Selection.DISCARD)
            {
                dispose();
                result = -1;
                clearWorkingSet();
                clearListener();
            }
            else
            {
                // Cancel returns 0 at once, skipping step cleanup and leaving the listener
                // registered.
                return result;
            }
        }
        else
        {
            // Without the dialog, the mode is saved whenever it is a WorkflowMode, and clearing
            // happens whatever the superclass returns.
            if (mode instanceof WorkflowMode)
            {
                WorkflowMode wm = (WorkflowMode) mode;
                wm.saveModeWorkflow(this);
            }
            result = super.stopClicked(true);
            clearWorkingSet();
            clearListener();
        }
        // The current step is cleaned up on every outcome except cancel.
        IStep step = manager.getCurrentStep();
        if (step != null) step.cleanup();
        return result;
    }

    /**
     * Resolves a string ID through WorkflowUtils; supplies the stop dialog's title, message and
     * button labels.
     */
    public String getString(String stringID)
    {
        return WorkflowUtils.getString(stringID);
    }

    /**
     * Keeps only the most recent mode and ignores source.
     */
    @Override
    public void processModeChange(Object source, IMode mode)
    {
        this.mode = mode;
    }

    private void clearListener()
    {
        ModeUpdateManager.removeListener(this);
    }
}
