package onyx.mediamanager.editor.features;

import onyx.mediamanager.steps.StepDefinition;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.Feature;
import onyx.mediamanager.workflow.StepInfo;

/**
 * The G7 validation feature of a workflow, saved as "G7Validation".
 */
public class G7ValidationFeature extends Feature
{
	public G7ValidationFeature (CustomWorkflow workflow)
	{
		// Workflows already saved are stored under this name, so it must stay; the feature runs
		// the G7 validation step.
		super (workflow, "G7Validation", "g7_validation_feature", new StepInfo (StepDefinition.G7_VALIDATION_STEP.getID ()));
	}
}
