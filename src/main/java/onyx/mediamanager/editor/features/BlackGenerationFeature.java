/*
 * Binds the black generation step to a workflow feature, so a custom workflow can include or save
 * that step under the feature's name.
 */
package onyx.mediamanager.editor.features;

import onyx.mediamanager.steps.StepDefinition;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.Feature;
import onyx.mediamanager.workflow.StepInfo;

/**
 * The black generation feature of a workflow, saved as "BlackGeneration".
 */
public class BlackGenerationFeature extends Feature
{
	public BlackGenerationFeature (CustomWorkflow workflow)
	{
		// The StepInfo is built from the step definition's ID, so the feature always follows
		// whichever step that definition names.
		super (workflow, "BlackGeneration", "black_generation_feature", new StepInfo (StepDefinition.BLACK_GENERATION_STEP.getID ()));
	}
}
