package onyx.mediamanager.editor.features;

import onyx.mediamanager.steps.StepDefinition;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.Feature;
import onyx.mediamanager.workflow.StepInfo;

/**
 * The calibration (linearization) feature of a workflow, saved as "Calibration".
 */
public class CalibrationFeature extends Feature
{
	public CalibrationFeature (CustomWorkflow workflow)
	{
		// Workflows already saved are stored under this name, so it must stay;
		// RecalibrationFeature uses the same step.
		super (workflow, "Calibration", "calibration_feature", new StepInfo (StepDefinition.CALIBRATION_SWATCH_STEP.getID ()));
	}
}
