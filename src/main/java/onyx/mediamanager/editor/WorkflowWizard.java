/*
 * Runs a three-step wizard for adding or editing workflows: an add/edit step, a workflow type step
 * and a feature selection step, with dependencies registered between them. displayUI builds the
 * dialog manager, shows the first step and then blocks the calling thread until the dialog is
 * hidden. Each time a step is activated, setupStep refreshes the navigation buttons, and an add or
 * rename click on the first step jumps straight to the type step. Finish on the last step saves
 * and returns to the first step instead of closing, and Stop asks for confirmation first.
 */
package onyx.mediamanager.editor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog.WindowPosition;
import onyx.framework.ui.OnyxApp;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.updates.WorkflowUpdateManager;
import onyx.mediamanager.wizard.AbstractWizard;
import onyx.mediamanager.wizard.BasicWizardManager;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.workflow.MediaManagerWizardManager;

@LanguageResourceKey("mediamanager/editor")
public class WorkflowWizard extends AbstractWizard
{	
    /**
     * Dialog manager created in displayUI; it stays null until then, which is why dispose checks
     * it.
     */
    private BasicWizardManager dlg;
	
	public WorkflowWizard()
	{
		super();
		
		AddEditWorkflowStep addEditStep = AddEditWorkflowStep.getInstance(this);
		WorkflowTypeStep workflowTypeStep = WorkflowTypeStep.getInstance(this);
		// Each link is registered on both sides: the type step depends on the add/edit step, and
		// the feature step depends on both of the others.
		workflowTypeStep.addDependency(this, addEditStep, true);
		addEditStep.addDependentStep(this, workflowTypeStep);
		
		ChooseFeaturesStep chooseFeaturesStep = ChooseFeaturesStep.getInstance(this);
		
		chooseFeaturesStep.addDependency(this, addEditStep, true);
		addEditStep.addDependentStep(this, chooseFeaturesStep);
		
		chooseFeaturesStep.addDependency(this, workflowTypeStep, true);
		workflowTypeStep.addDependentStep(this, chooseFeaturesStep);
		
		// The order of insertion fixes the indexes used in setupStep and finishClicked: index 0 is
		// the add/edit step (Back disabled) and index 2 is the last step.
		steps.add(addEditStep);
		steps.add(workflowTypeStep);
		steps.add(chooseFeaturesStep);
	}

	public void displayUI()
	{
		// The owning frame becomes the dialog's parent only while it is showing; otherwise the
		// dialog is created without an owner.
		JFrame frame = (JFrame)OnyxApp.getOwningFrame();		
		if(frame != null && frame.isShowing())
			dlg = new MediaManagerWizardManager(frame, this);
		else
			dlg = new MediaManagerWizardManager(null, this);
		setWizardManager(dlg);
		dlg.setResizable(true);
		dlg.setTitle(getName());
        dlg.setWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
            	// Closing the window releases the listeners, the dialog and the mouse gestures
            	// through dispose.
            	dispose();
            }

            public void windowOpened(WindowEvent e)
            {
            }
        });
		dlg.setDisposeOnAction(true);
		if(steps.size() > 0)
		{
			dlg.setCurrentStep(steps.get(0));		
			dlg.setPosition(WindowPosition.CENTERWINDOW);
			dlg.setVisible(true);			
		}
		// Polls once a second until the dialog is hidden, so displayUI returns only after the
		// wizard closes; an interrupt is ignored and polling simply continues.
		while(dlg.isVisible())
		{
			try
			{
				Thread.sleep(1000);
			}
			catch(InterruptedException e)
			{
				
			}
		}
	}
	
	@Override
	public String getName()
	{
		return getString("workflow_editor");		
	}
		
	@Override
	public void stepActivated(IStep step)
	{
		super.stepActivated(step);
		
		setupStep(step);
	}
	
	/**
	 * Runs only under a BasicWizardManager, and refreshes the manager UI before any step-specific
	 * handling.
	 */
	private void setupStep(IStep step)
	{
		if(manager instanceof BasicWizardManager)
		{
			BasicWizardManager basicManager = (BasicWizardManager)manager;
			basicManager.updateManagerUI();
			
			if(step instanceof AddEditWorkflowStep)
			{
				AddEditWorkflowStep addstep = (AddEditWorkflowStep)step;
				boolean bAdd = addstep.addClicked();
				boolean bRename = addstep.editClicked();
				
				//create new workflow or load up the current one and then display the first step
				if(bAdd || bRename)
				{
					// Only the add path clears the current workflow before updateWorkflow; rename
					// keeps the loaded one. Both paths then jump to the first WorkflowTypeStep and
					// return early, skipping the button setup below.
					addstep.reset();
					
					if(bAdd)
					{
						WorkflowUpdateManager.setWorkflow(this, null);
					}
					
					basicManager.updateWorkflow();
					for(IStep checkStep : steps){
						if(checkStep instanceof WorkflowTypeStep){
							dlg.setCurrentStep(checkStep, true);
							return;
						}
					}						
				}
				else
				{
					basicManager.updateWorkflow();
				}
			}
			
			// With three steps, index 0 gives Back disabled and setNavigationButtons(true, true,
			// true, false), while index 2 gives (true, true, false, true); showNextAndFinish is
			// false only for a single-step wizard.
			int index = steps.indexOf(step);
			
			
			boolean backEnabled = index != 0;
			boolean nextEnabled = true;
			boolean finishEnabled = true;
			boolean stopEnabled = true;
			
			boolean showNextAndFinish = steps.size() > 1;
	
			if(index == steps.size() - 1)
			{
				basicManager.setNavigationButtons(showNextAndFinish, true, false, true);				
			}
			else
			{
				basicManager.setNavigationButtons(showNextAndFinish, true, showNextAndFinish, false);				
			}
			
			basicManager.enableNavigationButtons(backEnabled, nextEnabled, finishEnabled, stopEnabled);
		}
    }
	
	@Override
    public String toString() {return this.getName();}	

	public static void main(String[] args)
	{
		MediaManagerApp.initApp(args);
		new WorkflowWizard().displayUI();
	}
	
	@Override
	public void finishClicked()
	{
		// Finish on the last step saves it and goes back to step 0 on success, staying put on
		// failure; from any other step the superclass finish runs and the wizard is disposed.
		IStep step = dlg.getCurrentStep();
		if(step == null)	//shouldn't ever happen
			return;
		
		int index = steps.indexOf(step);
		if(index == steps.size() - 1)
		{
			boolean success = step.saveChanges();
			if(success)
			{
				dlg.setCurrentStep(steps.get(0));
			}
		}
		else
		{
			super.finishClicked();
			dispose();
		}
	}
	
	@Override
	public int stopClicked()
	{
		// These keys are global UIManager defaults, so the localized Yes/No texts also apply to
		// later option panes in the process.
		UIManager.put("OptionPane.yesButtonText", getString("yes"));
		UIManager.put("OptionPane.noButtonText", getString("no"));
		int result = JOptionPane.showConfirmDialog(dlg.getDialog(), getString("exit_editor"), null, JOptionPane.YES_NO_OPTION);			
		if(result == JOptionPane.YES_OPTION){
			return super.stopClicked();
		}
		// -1 is returned when the user declines, and the superclass stop runs only on Yes.
		return -1;
	}
	
	private String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(getClass(), key);
	}
	
	/**
	 * The dialog and gesture cleanup happen only once the dialog exists, but super.cleanup runs in
	 * every case.
	 */
	private void dispose(){
		if(dlg != null){
			dlg.cleanupListeners();
			dlg.dispose();
			mouseGestures.stop();
		}
		super.cleanup();
	}	
}
