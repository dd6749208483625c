/*
 * Work message, run on a worker, that opens the edit-mode workflow for one mode and starts it at
 * the step that fits the mode data type. The CMS type selects a step class. The printer's
 * edit-mode workflow is loaded, by the mode's last workflow name when it has one, and is given the
 * mode. It is then displayed starting at the first step whose class equals that step class. The UI
 * is locked only while the workflow loads and shows, and afterwards the media tree reloads the
 * mode.
 */
package onyx.mediamanager.steps;

import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.utils.ErrorLog;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.printer.WorkflowMode;
import onyx.mediamanager.printer.WorkflowPrinter;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.workflow.CustomEditModeWorkflow;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.WorkflowLoader;
import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.IPrinter;

class ViewMediaLibraryStep$14 implements IWorkMessage
{
   final IMode mode;

   final CMSType type;

   final IPrinter printer;

   final ViewMediaLibraryStep step;

    ViewMediaLibraryStep$14(ViewMediaLibraryStep step, IMode imode, CMSType cmstype, IPrinter iprinter)
    {
        super();
        this.step = step;
        mode = imode;
        type = cmstype;
        printer = iprinter;
    }


    public void performWork(Worker worker)
    {
        // A null mode is only logged, so the UI is never locked and the tree is not reloaded.
        if (mode == null)
        {
            ErrorLog.getInstance().logError("Unable to get mode");
            return;
        }
        
        // Stays null for any type without a case below, such as CCBASELINE, so displayUI then
        // receives a null step.
        Class targetStepClass = null;
        switch (type)
        {
        // LINEAR, LNMODEL and LNCALB all open the same calibration swatch step, and ICC and SCET
        // share the ICC swatch step.
        case LINEAR: 
            targetStepClass = CalibrationSwatchStep.class;
            break;

        case INKLIMIT:
            targetStepClass = InkLimitsSwatchStep.class;
            break;

        case GREYBAL:
            targetStepClass = GreyBalanceTableStep.class;
            break;

        case LNMODEL:
            targetStepClass = CalibrationSwatchStep.class;
            break;

        case ICC:
            targetStepClass = ICCSwatchStep.class;
            break;

        case GCR:
            targetStepClass = BlackGenerationStep.class;
            break;
            
        case GBPROFILE:
            targetStepClass = GreyBalanceProfileStep.class;
            break;
            
        case SCET:
            targetStepClass = ICCSwatchStep.class;
            break;
            
        case LNCALB:
            targetStepClass = CalibrationSwatchStep.class;
            break;
            
        case INKRESTRICTION:
            targetStepClass = InkRestrictionsWrapperStep.class;
            break;
            
        case ICC2STEP:
            targetStepClass = ICCRevisedSwatchStep.class;
            break;
            
        case G7:
            targetStepClass = G7CalibrationSwatchStep.class;
            break;
            
        case G7_UPDATE:
            targetStepClass = G7ValidationStep.class;
            break;
        }
        
        CustomWorkflow workflow = null;
        // The UI is locked before the workflow is shown and unlocked afterwards, even when loading
        // or displaying throws.
        MediaManagerApp.setUILocked(true);
        step.enableUI(false);
        try
        {
        // Only a WorkflowPrinter gets a workflow loaded. For any other printer the workflow stays
        // null and nothing is shown, though the UI is still locked and unlocked.
        if (printer != null && (printer instanceof WorkflowPrinter))
        {
           String workflowName = null;
           if(mode instanceof WorkflowMode){
              workflowName = ((WorkflowMode)mode).getLastWorkflowName();
           }
           
           // With a remembered workflow name, that named edit-mode workflow is loaded; otherwise
           // the loader chooses one by type alone.
           if(workflowName!=null){
              workflow = WorkflowLoader.load((WorkflowPrinter)printer, CustomWorkflow.WorkflowType.EDIT_MODE, workflowName);
           }else{
           workflow = WorkflowLoader.load((WorkflowPrinter)printer, CustomWorkflow.WorkflowType.EDIT_MODE);
           }
        }
        
        if (workflow != null && (workflow instanceof CustomEditModeWorkflow))
        {
            ((CustomEditModeWorkflow)workflow).setMode(mode);
            
            IStep uiStep = null;
            if (targetStepClass != null)
            {
                for (Object candidate : workflow.getSteps())
                {
                    // Classes must match exactly, so a subclass of the target step is not chosen,
                    // and the first match wins.
                    if (candidate.getClass().equals(targetStepClass))
                    {
                        uiStep = (IStep)candidate;
                        break;
                    }
                }
            }
            workflow.displayUI(uiStep, StepUtils.getString("edit_mode"));
        }
        }
        finally
        {
            MediaManagerApp.setUILocked(false);
            step.enableUI(true);
        }
        // Runs after the finally block, so the tree is refreshed only when loading and display
        // return normally. The cast throws if the mode is not a WorkflowMode.
        step.mediaTreeModel.reload((WorkflowMode)mode);
    }
}
