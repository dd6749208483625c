package onyx.mediamanager.workflow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A step that a feature contributes to a workflow, named by its StepDefinition ID, with the steps
 * of the same feature it depends on.
 */
public class StepInfo
{
	private String stepName;

	private List<Dependency> dependencies;

	public StepInfo (String stepName, Dependency... dependencies)
	{
		this.stepName = stepName;
		this.dependencies = new ArrayList<Dependency> (Arrays.asList (dependencies));
	}

	public String getStepName ()
	{
		return stepName;
	}

	public List<Dependency> getDependencies ()
	{
		return new ArrayList<Dependency> (dependencies);
	}

	@Override
	public String toString ()
	{
		return stepName;
	}
}
