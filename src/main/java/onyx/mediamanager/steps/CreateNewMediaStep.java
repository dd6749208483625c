/*
 * A single shared, modal step builds a new media profile when its UI is requested. getUI hands a
 * Worker a Caller that loads a CREATE_MEDIA workflow for the active printer and wraps it in an
 * EditModeStep. The Worker also receives an IResponse that reports completion to the parent and
 * removes the temporary workflow from the printer. Caller and response share the tempWorkflow
 * field, and getUI returns stepUI without waiting for either of them.
 */
package onyx.mediamanager.steps;

import javax.swing.Icon;
import javax.swing.JComponent;

import net.jcip.annotations.GuardedBy;

import onyx.framework.activeobject.Caller;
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
import onyx.mediamanager.workflow.WorkflowLoader;
import onyx.printer.IPrinter;

public class CreateNewMediaStep extends BasicStep
{
	@GuardedBy("CreateNewMediaStep.class")
	private static CreateNewMediaStep instance;
    
	/**
	 * The workflow is set by the Caller and then read and cleared by the response. It stays null
	 * when the active printer is not a WorkflowPrinter.
	 */
	CustomWorkflow tempWorkflow;
	
	public static synchronized CreateNewMediaStep getInstance(IWizard wizard, IStep parentStep)
	{
		if(instance==null)
		{
			instance = new CreateNewMediaStep(wizard, parentStep);
			instance.initUI();
		}
		else
		{
			instance.wizard = wizard;
		}

		return instance;
	}

	private CreateNewMediaStep(IWizard wizard, IStep parentStep)
	{
		super(wizard, parentStep);
	}

	
	private void initUI()
	{
		// This step has no help topics of its own.
		topics.clear();
	}
	
	@Override public JComponent getUI()
	{
		new Worker(new Caller()
		{
			@Override public Object call() throws Exception
			{
				IPrinter printer = MediaManagerApp.getActivePrinter();
				if (printer instanceof WorkflowPrinter)
					tempWorkflow = WorkflowLoader.load((WorkflowPrinter) printer, CustomWorkflow.WorkflowType.CREATE_MEDIA);
				// The edit step is built even when no workflow was loaded, in which case it
				// receives null.
				return new EditModeStep(wizard, CreateNewMediaStep.this, tempWorkflow, true);
			}
		},
		new IResponse()
		{
			@Override public void respond()
			{
				if(parentStep!=null)
				{
					// A workflow that asks to return home is reported as COMPLETED_HOME; every
					// other outcome, including a null workflow, is reported as COMPLETED.
					if(tempWorkflow!=null && tempWorkflow.returnToHomeStep())
						parentStep.setSubstepState(CreateNewMediaStep.this, StepState.COMPLETED_HOME);
					else
						parentStep.setSubstepState(CreateNewMediaStep.this, StepState.COMPLETED);
				}  

			    if(tempWorkflow!=null)
			    {
					// The workflow is removed from whichever printer is active at response time.
					// Clearing the field afterwards lets the next getUI start from nothing.
					IPrinter activePrinter = MediaManagerApp.getActivePrinter();
					if(activePrinter!=null)
						((WorkflowPrinter)activePrinter).removeWorkflow(tempWorkflow);
					tempWorkflow = null;
			    }
			}
		});
		
		return stepUI;
	}
	
	public String getName()
	{
		return StepUtils.getString("create_new_media");
	}
	
	public Icon getSmallIcon()
	{
		return ImageUtil.createImageIcon(this.getClass(), "images/quick_method_small.png");
	}
	
	public Icon getLargeIcon()
	{
		return ImageUtil.createImageIcon(this.getClass(), "images/quick_method_large.png");
	}

	@Override public boolean hasModalUI()
	{
		return true;
	}
}
