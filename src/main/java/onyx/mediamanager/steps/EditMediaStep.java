/*
 * A modal wizard step for editing media that keeps one shared instance and builds no panel of its
 * own. Its getUI hands the work to a Worker whose response, EditMediaStep$2, sets the parent
 * step's substep state and removes tempWorkflow from the active printer.
 */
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

public class EditMediaStep extends BasicStep
{
    @GuardedBy("EditMediaStep.class")
	private static EditMediaStep	instance = null;
	
    /**
     * Package-private so EditMediaStep$2 can read it and reset it to null once the workflow is
     * removed.
     */
    CustomWorkflow tempWorkflow;

	/**
	 * parentStep is used only when the instance is first created; later calls replace just the
	 * wizard.
	 */
	public static synchronized EditMediaStep getInstance(IWizard wizard, IStep parentStep)
	{
		if(instance == null)
		{
			instance = new EditMediaStep(wizard, parentStep);
			instance.initUI();
		}
		else
		{
			instance.wizard = wizard;
		}

		return instance;
	}

	private EditMediaStep(IWizard wizard, IStep parentStep)
	{
		super(wizard, parentStep);
	}

	private void initUI()
	{
		topics.clear();
	}
	
	public JComponent getUI()
	{
		// EditMediaStep$2 updates the parent step and removes the temporary workflow afterwards
        new Worker(new EditMediaStep$1(this), new EditMediaStep$2(this));

        return stepUI;
	}

	public String getName()
	{
		return StepUtils.getString("edit_media");
	}
	
	public Icon getSmallIcon()
	{
		return ImageUtil.createImageIcon(getClass(), "images/edit_media_small.png");
	}

	public Icon getLargeIcon()
	{
		return ImageUtil.createImageIcon(getClass(), "images/edit_media_large.png");
	}
	
	public boolean hasModalUI()
	{
		return true;
	}
}
