package onyx.mediamanager.steps;

import javax.swing.Icon;
import javax.swing.JComponent;

import net.jcip.annotations.GuardedBy;

import onyx.framework.activeobject.Worker;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.workflow.CustomWorkflow;

/**
 * Modal step that runs its work on a Worker and reports completion back to the parent step.
 */
public class EditModeStep extends BasicStep
{
    @GuardedBy("EditModeStep.class")
	private static EditModeStep	instance = null;
	
    CustomWorkflow tempWorkflow;

	/**
	 * Singleton: parentStep is taken only on the first call; later calls only rebind the wizard.
	 */
	public static synchronized EditModeStep getInstance(IWizard wizard, IStep parentStep)
	{
		if(instance == null)
		{
			instance = new EditModeStep(wizard, parentStep);
			instance.initUI();
		}
		else
		{
			instance.wizard = wizard;
		}

		return instance;
	}

	private EditModeStep(IWizard wizard, IStep parentStep)
	{
		super(wizard, parentStep);
	}

	/**
	 * A step for a workflow that the parent step has loaded (new media, new mode). When show is
	 * true the workflow's wizard is shown, titled by the parent step, and this returns once it
	 * closes; the parent step removes the workflow afterwards.
	 */
	EditModeStep(IWizard wizard, IStep parentStep, CustomWorkflow workflow, boolean show)
	{
		this(wizard, parentStep);
		tempWorkflow = workflow;
		if (show && workflow != null)
			workflow.displayUI(null, parentStep.getName());
	}

	private void initUI()
	{
		topics.clear();
	}
	
	/**
	 * Starts the background work on every call and returns the current panel right away, without
	 * waiting for the work to finish.
	 */
	public JComponent getUI()
	{
		// EditModeStep$2 updates the parent step and removes the temporary workflow afterwards
        new Worker(new EditModeStep$1(this), new EditModeStep$2(this));

        return stepUI;
	}

	public String getName()
	{
		return StepUtils.getString("edit_mode");
	}
	
	public Icon getSmallIcon()
	{
		return ImageUtil.createImageIcon(getClass(), "images/edit_mode_small.png");
	}
	
	public Icon getLargeIcon()
	{
		return ImageUtil.createImageIcon(getClass(), "images/edit_mode_large.png");
	}

	/**
	 * Modal, so the parent step's state is set by the response when the work ends.
	 */
	public boolean hasModalUI()
	{
		return true;
	}
}
