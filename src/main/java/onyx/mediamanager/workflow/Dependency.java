/*
 * Names a step that another step depends on and says whether that link is required.
 * CustomWorkflow.addFeature looks the name up among the feature's earlier steps and passes the
 * required flag on.
 */
package onyx.mediamanager.workflow;

/**
 * A dependency for a particular step
 *
 */
public class Dependency
{
	private String stepName;

	private boolean required;

	public Dependency (String stepName, boolean required)
	{
		this.stepName = stepName;
		this.required = required;
	}

	public String getStepName ()
	{
		return stepName;
	}

	public void setStepName (String stepName)
	{
		this.stepName = stepName;
	}

	public void setRequired (boolean required)
	{
		this.required = required;
	}

	public boolean isRequired ()
	{
		return required;
	}

	@Override
	public String toString ()
	{
		// Example: "Calibrate (not required)".
		return stepName + " (" + (required ? "" : "not ") + "required)";
	}
}
