/*
 * Binds the ink restrictions step to a workflow feature, so a custom workflow can include or save
 * that step under the feature's name.
 */
package onyx.mediamanager.editor.features;

import onyx.mediamanager.steps.StepDefinition;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.Feature;
import onyx.mediamanager.workflow.StepInfo;

/**
 * The ink restrictions feature of a workflow, saved as "InkRestrictions".
 */
public class InkRestrictionsFeature extends Feature
{
	public InkRestrictionsFeature (CustomWorkflow workflow)
	{
		// The StepInfo takes the ink restrictions step definition's ID, tying this feature to
		// exactly that step.
		super (workflow, "InkRestrictions", "ink_restrictions_feature", new StepInfo (StepDefinition.INK_RESTRICTIONS_STEP.getID ()));
	}
}
