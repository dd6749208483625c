package onyx.mediamanager.editor.features;

import onyx.mediamanager.steps.StepDefinition;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.Feature;
import onyx.mediamanager.workflow.StepInfo;

/**
 * The recalibration (the calibration swatch step in its recalibration role) feature of a workflow, saved as "Recalibration".
 */
public class RecalibrationFeature extends Feature
{
	public RecalibrationFeature (CustomWorkflow workflow)
	{
		// Same calibration swatch step as CalibrationFeature; only the saved name and the second
		// key tell the two apart.
		super (workflow, "Recalibration", "recalibration_feature", new StepInfo (StepDefinition.CALIBRATION_SWATCH_STEP.getID ()));
	}
}
