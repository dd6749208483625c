/*
 * Builds and drives a wizard workflow for recalibrating a mode. The constructor starts with a
 * media-mode selection step and replaces the inherited feature list with one recalibration feature
 * that prints. It then appends that feature's steps, marking calibration swatch steps as
 * recalibration. It listens to ModeUpdateManager for the current mode, which stopClicked saves,
 * and unregisters when closing. Every step activation reruns setupStep, and returning to the first
 * step calls modeSelected on the selection step again.
 */
package onyx.mediamanager.workflow;

import java.util.Collection;
import java.util.Iterator;

import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.mediamanager.editor.features.RecalibrationFeature;
import onyx.mediamanager.printer.WorkflowMode;
import onyx.mediamanager.steps.CalibrationSwatchStep;
import onyx.mediamanager.steps.SelectMediaModeStep;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.wizard.BasicWizardManager;
import onyx.mediamanager.wizard.IStep;
import onyx.printer.IMode;

import org.w3c.dom.NodeList;

public class CustomRecalibrationWorkflow extends CustomWorkflow
        implements IModeUpdateListener
{
    private IMode mode;

    public CustomRecalibrationWorkflow(String path, NodeList xmlSteps)
    {
        super(path, WorkflowType.RECALIBRATE, xmlSteps);

        // Select Media Mode step
        IStep step, previousStep = null;
        // setupStep fetches this step again through getInstance with the same true argument, in
        // order to call modeSelected.
        step = SelectMediaModeStep.getInstance(this, true);
        steps.add(step);

        previousStep = step;

        // The workflow's only feature is a recalibration feature that
        // performs printing.
        RecalibrationFeature feature = new RecalibrationFeature(this);
        feature.setPrintPerformed(true);

        // Whatever the superclass put in features is discarded, so only the new recalibration
        // feature contributes steps.
        features.clear();
        features.add(feature);

        // Add the features steps
        for (Iterator iter = features.iterator(); iter.hasNext();)
        {
            Feature workflowFeature = (Feature) iter.next();
            if (!workflowFeature.isEnabled())
                continue;

            // Step names are resolved in the feature's order. An unresolved name is logged and
            // left out of steps.
            if (workflowFeature instanceof RecalibrationFeature)
            {
                Collection featureSteps = workflowFeature.getSteps();
                for (Iterator iter2 = featureSteps.iterator(); iter2.hasNext();)
                {
                    StepInfo info = (StepInfo) iter2.next();

                    step = getStepFromName(info.getStepName(), this);
                    if (step == null)
                    {
                        ErrorLog.getInstance().logError(
                                "Couldn't load step '" + info.getStepName()
                                        + "'");
                    }
                    else if (step instanceof CalibrationSwatchStep)
                    {
                        // This is a Recalibration workflow.
                        CalibrationSwatchStep calibrationSwatchStep = (CalibrationSwatchStep) step;
                        // Swatch steps are marked as recalibration and as printing performed, the
                        // same as the feature's own print flag.
                        calibrationSwatchStep.setRecalibrationWorkflow(true);
                        calibrationSwatchStep.setPrintPerformed(true);
                    }

                    if (step != null)
                    {
                        // Each step is linked from the selection step, because previousStep is not
                        // advanced inside the loop.
                        linkSteps(previousStep, step, true);
                        steps.add(step);
                    }
                }
            }
        }
        ModeUpdateManager.addListener(this);
    }

    /**
     * Runs setupStep after the superclass handling, so the buttons match this step each time it
     * becomes active.
     */
    @Override
    public void stepActivated(IStep step)
    {
        super.stepActivated(step);
        setupStep(step);
    }

    /**
     * Sets the navigation flags from the step's position. For example, with three steps index 0 is
     * first, index 2 last and index 1 the middle. When the first step is shown, modeSelected is
     * also called on the selection step.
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

            wizardManager.enableNavigationButtons(true, true, true, true);

            if (stepIndex == 0)
            {
                SelectMediaModeStep.getInstance(this, true).modeSelected(); // Mode
                                                                            // is
                                                                            // in
                                                                            // Recalibration.
            }
        }
    }

    /**
     * Finishing disposes and unregisters from any step; there is no follow-up action to choose.
     */
    @Override
    public void finishClicked()
    {
        dispose();
        clearListener();
    }

    /**
     * Returns 0 on cancel, skipping cleanup; -1 on discard; otherwise the superclass result. After
     * a save, the working set and listener are cleared whatever that result is.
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
                // A null mode, or one that is not a WorkflowMode, is not saved, but the stop still
                // goes ahead.
                if (mode instanceof WorkflowMode)
                {
                    WorkflowMode wm = (WorkflowMode) mode;
                    wm.saveModeWorkflow(this);
                }
                result = super.stopClicked(true);
                clearWorkingSet();
                clearListener();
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
                return result;
            }
        }
        else
        {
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

    public String getString(String stringID)
    {
        return WorkflowUtils.getString(stringID);
    }

    /**
     * Keeps the most recent mode from ModeUpdateManager so stopClicked can save it.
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
