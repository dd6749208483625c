package onyx.mediamanager.editor.features;

import onyx.mediamanager.steps.StepDefinition;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.Feature;
import onyx.mediamanager.workflow.StepInfo;

/**
 * The revised ICC profile feature of a workflow, saved as "ICCRevised".
 */
public class ICCRevisedFeature extends Feature
{
	public ICCRevisedFeature (CustomWorkflow workflow)
	{
		// Workflows already saved are stored under this name, so it must stay; distinct from the
		// ICC feature's step.
		super (workflow, "ICCRevised", "icc_revised_feature", new StepInfo (StepDefinition.ICC_REVISED_SWATCH_STEP.getID ()));
	}
}
