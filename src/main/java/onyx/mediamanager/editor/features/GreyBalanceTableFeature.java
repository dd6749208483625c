package onyx.mediamanager.editor.features;

import onyx.mediamanager.steps.StepDefinition;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.Feature;
import onyx.mediamanager.workflow.StepInfo;

/**
 * The grey balance table feature of a workflow, saved as "GreyBalanceTable".
 */
public class GreyBalanceTableFeature extends Feature
{
	public GreyBalanceTableFeature (CustomWorkflow workflow)
	{
		// Workflows already saved are stored under this name, so it must stay; the feature runs
		// the grey balance table step.
		super (workflow, "GreyBalanceTable", "grey_balance_table_feature", new StepInfo (StepDefinition.GREY_BALANCE_TABLE_STEP.getID ()));
	}
}
