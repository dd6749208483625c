package onyx.mediamanager.editor.features;

import onyx.mediamanager.steps.StepDefinition;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.Feature;
import onyx.mediamanager.workflow.StepInfo;

/**
 * The ink limits feature of a workflow, saved as "InkLimits".
 */
public class InkLimitsFeature extends Feature
{
	public InkLimitsFeature (CustomWorkflow workflow)
	{
		// Workflows already saved are stored under this name, so it must stay; the feature runs
		// the ink limits swatch step.
		super (workflow, "InkLimits", "ink_limits_feature", new StepInfo (StepDefinition.INK_LIMITS_SWATCH_STEP.getID ()));
	}
}
