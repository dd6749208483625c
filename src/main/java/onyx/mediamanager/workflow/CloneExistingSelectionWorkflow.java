/*
 * Runs a three-step wizard that clones an existing printable mode into new media: a selection step
 * picks the source mode, a new-media step collects a media group and name, and a success step
 * generates the media. The steps sit in the inherited steps list in that order, and every
 * activation or state change goes through setupStep and enableButtons to lay out and enable the
 * back, next, finish and save buttons. displayUI shows the dialog and blocks its caller until the
 * dialog is hidden. backClicked, stopClicked and finishClicked decide when it closes, and the home
 * finish action hands the parent wizard a CreateProfilesStep.
 */
package onyx.mediamanager.workflow;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;

import javax.swing.JFrame;

import onyx.framework.ui.BasicDialog.WindowPosition;
import onyx.framework.ui.OnyxApp;
import onyx.mediamanager.clone.CloneNewMediaStep;
import onyx.mediamanager.clone.CloneSelectionStep;
import onyx.mediamanager.clone.CloneSuccessStep;
import onyx.mediamanager.clone.PrintableMode;
import onyx.mediamanager.steps.CreateProfilesStep;
import onyx.mediamanager.wizard.AbstractWizard;
import onyx.mediamanager.wizard.BasicWizardManager;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;
import onyx.printer.IMode;

public class CloneExistingSelectionWorkflow extends AbstractWizard 
{
    /**
     * Dialog manager created in displayUI; dispose tolerates it being null, while the click
     * handlers and setupStep expect displayUI to have run first.
     */
    private BasicWizardManager dlg;    
    /**
     * Parent wizard, used for its UNSAVED value when the window closes and, on the home finish
     * action, for its wizard manager.
     */
    private IWizard wizard;
    
    private CloneSelectionStep selectionStep;
    private CloneNewMediaStep newMediaStep;
    private CloneSuccessStep successStep;
    
    /**
     * The add order fixes each step's index, which the button layouts and backClicked depend on.
     */
    public CloneExistingSelectionWorkflow(IWizard parent, Collection<PrintableMode> workingModes) 
    {
    	wizard = parent;
    	
        selectionStep = new CloneSelectionStep(this, workingModes);
        steps.add(selectionStep);   
        
        newMediaStep = new CloneNewMediaStep(this);
        steps.add(newMediaStep);         
        
        successStep = new CloneSuccessStep(this);
        steps.add(successStep);  
    }
    
    public String getName()
    {
       return WorkflowUtils.getString("clone_existing");
    }
    
    public void displayUI() 
    {
   	    JFrame parentFrame = (JFrame)OnyxApp.getOwningFrame();
   	    dlg = new MediaManagerWizardManager(parentFrame, this);
   	    setWizardManager(dlg);
        
        dlg.setResizable(true);
        dlg.setTitle(getName());
                
        dlg.setWindowListener(new WindowAdapter() 
        {
            public void windowClosing(WindowEvent e)
            {
                // Closing the window runs the same stop prompt; the dialog stays open only when
                // the result equals the parent's UNSAVED value.
                if (stopClicked() != wizard.UNSAVED)
                    dispose();
            }
        
          	public void windowClosed(WindowEvent e)
          	{
          	}            
        });
        
        // With no steps nothing is shown and the method returns at once.
        if (steps.size() > 0)
        {
           dlg.setCurrentStep(steps.get(0));
           dlg.setPosition(WindowPosition.CENTERWINDOW);
           dlg.setVisible(true);
           
           //busywait for dialog to close...     
           while (dlg.isVisible())
           {
               try 
               { 
                   // Polls once a second, so the caller resumes up to a second after the dialog
                   // hides; an interrupt just moves on to the next poll.
                   Thread.sleep(1000); 
               }
               catch (InterruptedException e) {}
           }
        }
    }
    
    public void stepActivated(IStep step)
    {
    	super.stepActivated(step);
    	setupStep(step);
    }      
    
    public void setStepState(IStep step, StepState state)
    {
        super.setStepState(step, state);
        enableButtons(step);
    }    
    
    // Connect/disconnect the back & next buttons based on 
    // applicable rules
    private void enableButtons(IStep step)
    {
        // Back is enabled past the first step and next always; finish and save only once the step
        // is COMPLETED. For example, index 1 in a state other than COMPLETED gives true, true,
        // false, false.
        if (manager instanceof BasicWizardManager)
        {
	        BasicWizardManager managerUI = (BasicWizardManager)manager;
        	managerUI.updateManagerUI();
            
            // Enable? Back, Next, Finish, Save Media - see BasicWizardManager Interface
            managerUI.enableNavigationButtons(
        		    steps.indexOf(step) > 0, true, 
        		    step.getState() == StepState.COMPLETED,
        		    step.getState() == StepState.COMPLETED);
        }            
    }
    
    private void setupStep(IStep step)
    {
        if (manager instanceof BasicWizardManager)
        {
	        BasicWizardManager managerUI = (BasicWizardManager)manager;
        	managerUI.updateManagerUI();
            
            // Hide? Back, Next, Finish, Save Media - see BasicWizardManager Interface
            int index = steps.indexOf(step);
            // With the three steps here the layouts are: first (true, true, true, false), interim
            // (true, true, true, false), last (true, true, false, true); a single step would show
            // save instead of finish.
            boolean multipleSteps = (steps.size() > 1);
            if (index == 0)   // First step
            {
                managerUI.setNavigationButtons(
            		    true, true, multipleSteps, !multipleSteps);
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
        }

        // Enablement is driven by the dialog's current step, not by the step argument.
        enableButtons(dlg.getCurrentStep());
        
        if (step.equals(newMediaStep))
        {
        	// The group is prefilled only while the new-media step is not yet COMPLETED, so a
        	// value already entered there survives a return visit; a null mode or media skips the
        	// copy.
        	if (newMediaStep.getState() != StepState.COMPLETED)
        	{
        		// Copy media group from selected mode
        		if (selectionStep.getState() == StepState.COMPLETED)
                {
                    IMode selectedMode = selectionStep.getCloneMode();
                    if (selectedMode != null)
                    {
                        IMedia selectedMedia = selectedMode.getMedia();
                        if (selectedMedia != null)
                        {
                            newMediaStep.setMediaGroup(selectedMedia.getMediaGroup());
                        }
                    }                       
                }
        	}
        }
        else if (step.equals(successStep))
        {
        	// Media is generated only when both earlier steps are COMPLETED; otherwise the dialog
        	// is sent back to the first incomplete one, selection before new media.
        	if (selectionStep.getState() == StepState.COMPLETED)
        	{
        		if (newMediaStep.getState() ==  StepState.COMPLETED)
        		{
        			successStep.generateMedia(
        					selectionStep.getCloneMode(),
        					selectionStep.getDoAllModes(),
        					newMediaStep.getMediaGroup(),
        					newMediaStep.getMediaName());
        		}
        		else 
        		   dlg.setCurrentStep(newMediaStep);
        	}
        	else
        		dlg.setCurrentStep(selectionStep);
        }
    }    
    
    public void backClicked()
    {
       if (manager != null)
       {
           IStep currentStep = manager.getCurrentStep();
           // If the step does not consume back, the loop below moves to the nearest enabled
           // earlier step, skipping null or disabled ones. Example: steps [A, B, C] at C with B
           // disabled: index 2 rejects B, index 1 accepts A and breaks, so nothing is disposed.
           if (!currentStep.backClickHandled())  // dlg didn't handle back
           {
               int index = steps.indexOf(currentStep);
               for (; index > 0; --index) // don't do anything if at 1st step
               {
                  IStep prevStep = steps.get(index-1);
                  if (prevStep != null && prevStep.isEnabled())  // move back one enabled step
                  {
                       manager.setCurrentStep(prevStep);
                       break;
                  }
               }
               // Index 0 means the current step was first or no earlier step was enabled; a step
               // missing from the list gives -1 and nothing happens.
               if (index == 0) // back to home - exit workflow
                  dispose();
           }
       }
    }
    
    /**
     * Returns super.stopClicked's result on save, -1 on discard, and 0 on cancel or when
     * ShowSessionClosingMessage is false, in which case nothing else is done.
     */
    public int stopClicked()
    {
        int result = 0;
        boolean showClosingMessage = Boolean.parseBoolean(OnyxApp.getProperty("ShowSessionClosingMessage", "true"));
        if (showClosingMessage)
        {
	        // The local variable shadows the dlg field, so the field is reached as this.dlg to
	        // supply the owner window.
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
	           result = super.stopClicked();
	        }
	        else if (selection == StopSessionDialog.Selection.DISCARD)
	        {
	          dispose();
	          result = -1;
	        }
        }
        return result;
    }

    public void finishClicked()
    {
    	// Finish is ignored unless the success step is current.
    	if (dlg.getCurrentStep().equals(successStep))
    	{
    		int action = successStep.getFinishAction();
    		if (action == CloneSuccessStep.HOME_ACTION)
    		{
    			// The parent wizard's manager is switched to the CreateProfilesStep before this
    			// dialog is closed.
    			CreateProfilesStep nextStep = CreateProfilesStep.getInstance(wizard);
    			((AbstractWizard)wizard).getWizardManager().setCurrentStep(nextStep, true);
    			dlg.dispose();
    		}
    		else if (action == CloneSuccessStep.NEW_CLONE_ACTION)
    		{
    			// A new-clone request closes this dialog just as an unrecognised action does.
    			dispose();
    		}
    		else
    		{
    			dispose();
    		}
    	}
    }
    
    private String getString(String name)
    {
        return WorkflowUtils.getString(name);
    }
    
    // Cleanup the re-usable elements & objects
    private void dispose()
    {
    	// Listeners are detached before the dialog is disposed.
    	if (dlg != null)
       	{
       		dlg.cleanupListeners();
       		dlg.dispose();
       	} 
    }    
}
