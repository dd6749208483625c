package onyx.mediamanager.editor.features;

import onyx.mediamanager.steps.StepDefinition;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.Feature;
import onyx.mediamanager.workflow.StepInfo;

/**
 * The grey balance profile feature of a workflow, saved as "GreyBalanceProfile".
 */
public class GreyBalanceProfileFeature extends Feature
{
	public GreyBalanceProfileFeature (CustomWorkflow workflow)
	{
		// Workflows already saved are stored under this name, so it must stay; the feature runs
		// the grey balance profile step.
		super (workflow, "GreyBalanceProfile", "grey_balance_profile_feature", new StepInfo (StepDefinition.GREY_BALANCE_PROFILE_STEP.getID ()));
	}
}
