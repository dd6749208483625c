/*
 * Binds the var-dot transition step to a workflow feature, so a custom workflow can include or
 * save that step under the feature's name.
 */
package onyx.mediamanager.editor.features;

import onyx.mediamanager.steps.StepDefinition;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.Feature;
import onyx.mediamanager.workflow.StepInfo;

/**
 * The var-dot transitions feature of a workflow, saved as "VarDotTransitions".
 */
public class VarDotTransitionsFeature extends Feature
{
	public VarDotTransitionsFeature (CustomWorkflow workflow)
	{
		// The StepInfo takes the var-dot transition step definition's ID, tying this feature to
		// exactly that step.
		super (workflow, "VarDotTransitions", "var_dot_transitions_feature", new StepInfo (StepDefinition.VAR_DOT_TRANSITION_STEP.getID ()));
	}
}
