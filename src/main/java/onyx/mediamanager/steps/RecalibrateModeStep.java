/*
 * Provides the single shared recalibrate-mode wizard step, which does its work through a temporary
 * recalibrate workflow on the active printer. Each getUI call hands a Worker two parts. The
 * executable part marks the step ACTIVE and, unless the printer already carries a recalibrate
 * workflow, builds one from the active printer, media, page size and mode and adds it. The
 * response part can report completion to the parent, then removes the temporary workflow. The
 * casts require the active printer to be a WorkflowPrinter.
 */
package onyx.mediamanager.steps;

import javax.swing.Icon;
import javax.swing.JComponent;

import net.jcip.annotations.GuardedBy;

import onyx.framework.activeobject.IExecutable;
import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.Worker;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.printer.WorkflowPrinter;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StepState;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.printer.PageSize;

public class RecalibrateModeStep extends BasicStep {

    @GuardedBy("RecalibrateModeStep.class")
    private static RecalibrateModeStep instance;

    /**
     * Only the first call uses parent; later calls replace the wizard and keep the original
     * parent.
     */
    public synchronized static RecalibrateModeStep getInstance(IWizard wizard,
        IStep parent) {
        if (instance == null) {
            instance = new RecalibrateModeStep(wizard, parent);
            instance.initUI();
        } else {
            instance.wizard = wizard;
        }

        return instance;
    }

    private RecalibrateModeStep(IWizard wizard, IStep parent) {

        super(wizard, parent);
    }

    /**
     * Leaves the step with no help topics.
     */
    private void initUI() {

        topics.clear();
    }

    /**
     * @return true while a recalibrate workflow is among the printer's workflows
     */
    private static boolean isRecalibrateInProcess(IPrinter printer) {
        for (IWizard workflow : ((WorkflowPrinter)printer).getWorkflows())
            if (workflow instanceof CustomWorkflow
                    && ((CustomWorkflow)workflow).getType() == CustomWorkflow.WorkflowType.RECALIBRATE)
                return true;
        return false;
    }

    /**
     * When true, the Worker's response marks this step COMPLETED on its parent step.
     */
    public void setReturnStep(boolean returnStep) {
        this.returnStep = returnStep;
    }

    @Override
    public JComponent getUI() {

        // getUI returns stepUI at once; the recalibration itself is driven only through the Worker
        // built here.
        new Worker(new IExecutable() {

            @Override
            public void execute() {
                RecalibrateModeStep.this.setState(StepState.ACTIVE);

                IPrinter activePrinter = MediaManagerApp.getActivePrinter();
                IMedia activeMedia = MediaManagerApp.getActiveMedia();
                IMode activeMode = MediaManagerApp.getActiveMode();
                PageSize activePageSize = MediaManagerApp.getActivePageSize();
                // The check stops a second recalibrate workflow from being added while one is
                // already on the printer, and in that case tempWorkflow is not assigned here.
                if (!isRecalibrateInProcess(activePrinter)) {
                    tempWorkflow = CustomWorkflow.getRecalibrateModeWorkflow(
                        activePrinter, activeMedia, activePageSize, activeMode,
                        RecalibrateModeStep.this);
                    ((WorkflowPrinter)activePrinter).addWorkflow(tempWorkflow);
                }

            }
        }, new IResponse() {

            @Override
            public void respond() {

                if (parentStep != null && returnStep)
                    parentStep.setSubstepState(RecalibrateModeStep.this,
                        StepState.COMPLETED);

                if (tempWorkflow != null) {
                    // The active printer is read again, so the workflow is removed from whichever
                    // printer is active at response time, and the removal is skipped when there is
                    // none.
                    IPrinter currentPrinter = MediaManagerApp.getActivePrinter();
                    if (currentPrinter != null)
                        ((WorkflowPrinter)currentPrinter).removeWorkflow(tempWorkflow);

                    // Clearing the field lets the next getUI call start with no temporary
                    // workflow.
                    tempWorkflow = null;
                }
            }
        });

        return stepUI;
    }

    @Override
    public String getName() {
        return StepUtils.getString("recalibrate_mode");
    }

    @Override
    public Icon getSmallIcon() {

        return ImageUtil.createImageIcon(getClass(),
            "images/recalibrate_mode_small.png");
    }

    @Override
    public Icon getLargeIcon() {

        return ImageUtil.createImageIcon(getClass(),
            "images/recalibrate_mode_large.png");
    }

    @Override
    public String getHeadline() {

        return StepUtils.getString("recalibrate_mode_headline");
    }

    @Override
    public boolean hasModalUI() {

        return true;
    }

    /**
     * Shared between the executable part and the response part of the Worker built in getUI.
     */
    CustomWorkflow tempWorkflow;
    boolean returnStep;
}
