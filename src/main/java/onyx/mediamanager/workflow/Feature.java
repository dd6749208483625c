package onyx.mediamanager.workflow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A feature of a workflow (ink limits, calibration, ICC profile, ...): the steps it adds, whether
 * it is enabled and whether its steps print a test image. Features are equal when their IDs are.
 */
public abstract class Feature
{
	protected final CustomWorkflow workflow;

	private final String id;

	private final String descriptionKey;

	private final List<StepInfo> steps;

	private boolean enabled = true;

	private boolean printPerformed = false;

	/**
	 * @param workflow the workflow the feature belongs to
	 * @param id the name the feature is saved under in Workflow.xml (see FeatureFactory)
	 * @param descriptionKey the workflow string key of the feature's description
	 * @param steps the steps the feature adds, in order
	 */
	protected Feature (CustomWorkflow workflow, String id, String descriptionKey, StepInfo... steps)
	{
		this.workflow = workflow;
		this.id = id;
		this.descriptionKey = descriptionKey;
		this.steps = new ArrayList<StepInfo> (Arrays.asList (steps));
	}

	/**
	 * @return the name the feature is saved under in Workflow.xml
	 */
	public String getID ()
	{
		return id;
	}

	/**
	 * @return the localized description shown in the workflow editor
	 */
	public String getDescription ()
	{
		return WorkflowUtils.getString (descriptionKey);
	}

	public List<StepInfo> getSteps ()
	{
		return new ArrayList<StepInfo> (steps);
	}

	public boolean isEnabled ()
	{
		return enabled;
	}

	public void setEnabled (boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isPrintPerformed ()
	{
		return printPerformed;
	}

	public void setPrintPerformed (boolean printPerformed)
	{
		this.printPerformed = printPerformed;
	}

	@Override
	public boolean equals (Object o)
	{
		return o instanceof Feature && id.equals (((Feature)o).id);
	}

	@Override
	public int hashCode ()
	{
		return id.hashCode ();
	}

	@Override
	public String toString ()
	{
		return id;
	}
}
