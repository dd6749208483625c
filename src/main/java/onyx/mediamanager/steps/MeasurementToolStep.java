package onyx.mediamanager.steps;

import javax.swing.Icon;
import javax.swing.JComponent;

import net.jcip.annotations.GuardedBy;

import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StepState;
import onyx.mediamanager.workflow.CustomWorkflow;

public class MeasurementToolStep extends BasicStep
{
	/**
	 * The single shared instance. getInstance creates it once and afterwards only swaps in the
	 * caller's wizard.
	 */
	@GuardedBy("MeasurementToolStep") private static MeasurementToolStep instance;
	
	CustomWorkflow tempWorkflow;
	boolean returnStep;
	/**
	 * Singleton creator
	 * @param wizard
	 * @param previousStep
	 * @return
	 */
	public static synchronized MeasurementToolStep getInstance(IWizard wizard, IStep previousStep)
	{ 
		if (instance == null)
		{
			instance = new MeasurementToolStep(wizard, previousStep);
			instance.initUI();
		}
		else
		{
			instance.wizard = wizard;
		}

		return instance;
	}

	/**
	 * Constructor
	 * @param wizard
	 */
	private MeasurementToolStep(IWizard wizard, IStep previousStep)
	{
		super(wizard, previousStep);
	}

	/**
	 * Initialize our UI
	 */
	private void initUI()
	{
		// This step has no topics and no UI content of its own. The measuring tool does the work.
		topics.clear();
	}

	public void setReturnStep(boolean returnStep)
	{
		this.returnStep = returnStep;
	}
	
	/**
	 * Get the UI for this wizard step.
	 * 
	 * @return JComponent object
	 */
	public JComponent getUI()
	{
		new Worker
		(
			new IWorkMessage()
			{
				public void performWork(Worker worker)
				{
					MediaManagerApp.getApp().getMeasureTool().boost();
				}
			},
			
			new IResponse()
			{
				public void respond()
				{
					//mark the step completed when a return step is wanted
					if ((wizard != null) && (returnStep))
					{
						wizard.setStepState(MeasurementToolStep.this, StepState.COMPLETED);
					}
					tempWorkflow = null;
				}
			}
		);

		return stepUI;
	}

	/**
	 * Get the name of this step.
	 * 
	 * @return the step name
	 */
	public String getName()
	{
		return StepUtils.getString("measurement_tool");
	}
	
	/**
	 * Get the small step icon.
	 * 
	 * @return the icon
	 */
	public Icon getSmallIcon()
	{
		return ImageUtil.createImageIcon(getClass(), "images/square.png");
	}

	/**
	 * Get the large step icon.
	 * 
	 * @return the icon
	 */
	public Icon getLargeIcon()
	{
		return ImageUtil.createImageIcon(getClass(), "images/square.png");
	}
	
	/**
	 * Get the step headline
	 * @return headline
	 */
	public String getHeadline()
	{
		return StepUtils.getString("measurement_tool_headline");
	}
	
	/**
	 * Does this step have a modal UI?
	 * @return true if it does, otherwise false
	 */
	public boolean hasModalUI()
	{
		return true;
	}
}
