/*
 * Runs one profile table adjustment as background work for a TweakSwatchDropdownButton. It tells
 * the button's profile step that profiling has started and records the chosen mode on the button.
 * It then builds a Profile, flagged for recalibration when the step sits in a recalibrate custom
 * workflow, and passes it to Profiler.adjustTable. The outcome goes back to the same step as
 * success, cancel or failure, and the profile is disposed afterwards.
 */
package onyx.mediamanager.controls;

import onyx.core.colorprocess.CMSStatus;
import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.Profiler;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.printer.IModeData;

class ProfileAdjustWork implements IWorkMessage 
{
    /**
     * Shared with the button: this work reads its step and writes its mode field.
     */
    TweakSwatchDropdownButton button;
    final IModeData modeData;
    
    /**
     * Constructor for profile adjust work
     * @param button tweak swatches dropdown button
     * @param modeData - mode data
     */
    ProfileAdjustWork(TweakSwatchDropdownButton button, IModeData modeData)
    {
        this.button = button;
        this.modeData = modeData;
    }

    /**
     * Adjusts the profile table with the chosen mode data
     */
    public void performWork(Worker worker) 
    {
        this.button.step.profileStarted();
        // With no mode data the method returns right after profileStarted, without any success,
        // cancel or failure call.
        if (this.modeData == null)
        {
            return;
        }
        this.button.mode = modeData.getMode();

        boolean reCalibrate = false ;
        // The flag stays false unless the step is a BasicStep whose wizard is a CustomWorkflow of
        // type RECALIBRATE.
        if (this.button.step instanceof BasicStep)
        {
            IWizard wizard = ((BasicStep)this.button.step).getWizard() ;
            if (wizard instanceof CustomWorkflow) 
            {
                reCalibrate = ((CustomWorkflow)wizard).getType().equals(CustomWorkflow.WorkflowType.RECALIBRATE);
            }
        }

        Profile profile = new Profile(modeData, this.button.mode, reCalibrate);

        try
        {
            Profiler.adjustTable(profile);
            this.button.step.profileSucceeded();
        }
        catch (ColorProcessException e)
        {
            // A CANCEL status is reported as a cancel; every other ColorProcessException status
            // goes to profileFailed with the exception's message.
            if (e.getType().equals(CMSStatus.CANCEL))
            {
                this.button.step.profileCanceled();
            }
            else
            {
                this.button.step.profileFailed(e.getMessage());
            }
        }
        finally
        {
            // Runs after success, after either reported outcome and after any unchecked exception,
            // so once the profile is created it is disposed on every path.
            profile.dispose();
        }
    }
}
