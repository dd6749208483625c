/*
 * Runs on a Worker to print a swatch for the button's profile step, and reports the outcome back
 * to that step. performWork calls profileStarted first, fails at once on null mode data, and
 * otherwise stores the mode on the button. It builds a Profile, with recalibration only when the
 * step is a BasicStep in a CustomWorkflow of type RECALIBRATE, and reports success, cancellation
 * or failure.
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

class PrintSwatchWork implements IWorkMessage
{
	final IModeData modeData;
	final PrintSwatchDropdownButton button;
	
	PrintSwatchWork(PrintSwatchDropdownButton button, IModeData modeData)
	{
		this.button    = button;
		this.modeData  = modeData;
	}
	
    @Override
    public void performWork(Worker worker) 
    {                                         	
        button.step.profileStarted();

        if (modeData != null) button.mode = modeData.getMode();
        else
        {
        	button.step.profileFailed("Invalid mode data");
        	
        	return;
        }
        
        boolean recalibrate = false;
        
        if (button.step instanceof BasicStep)
        {                        	
        	BasicStep basicStep = (BasicStep) button.step;
        	
        	IWizard iWizard = basicStep.getWizard();
        	
        	if (iWizard instanceof CustomWorkflow)
        	{
        		recalibrate = ((CustomWorkflow)iWizard).getType().equals(CustomWorkflow.WorkflowType.RECALIBRATE);
        	}    
        }
        
        Profile profile = new Profile(modeData, button.mode, recalibrate);
        
        try
        {
            Profiler.printSwatch(profile);
            
            button.step.profileSucceeded();   
            
        }
        catch (ColorProcessException e)
        {
            // A cancel status is reported as a cancellation, not as a failure.
            if (e.getType().equals(CMSStatus.CANCEL))
            {
                button.step.profileCanceled();
                
                return;
            }
            else
            {
                button.step.profileFailed(e.getMessage());
            }
        }
        finally
        {
            // Releases the profile after success, cancellation or failure alike.
            profile.dispose();
        }     
    }
}
