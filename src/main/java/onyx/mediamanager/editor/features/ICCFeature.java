package onyx.mediamanager.editor.features;

import onyx.mediamanager.steps.StepDefinition;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.Feature;
import onyx.mediamanager.workflow.StepInfo;

/**
 * The ICC profile feature of a workflow, saved as "ICC".
 */
public class ICCFeature extends Feature
{
	public ICCFeature (CustomWorkflow workflow)
	{
		// Workflows already saved are stored under this name, so it must stay; the feature runs
		// the ICC swatch step.
		super (workflow, "ICC", "icc_feature", new StepInfo (StepDefinition.ICC_SWATCH_STEP.getID ()));
	}
}
