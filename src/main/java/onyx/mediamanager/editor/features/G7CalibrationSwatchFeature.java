/*
 * Binds the G7 calibration step to a workflow feature, so a custom workflow can include or save
 * that step under the feature's name.
 */
package onyx.mediamanager.editor.features;

import onyx.mediamanager.steps.StepDefinition;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.Feature;
import onyx.mediamanager.workflow.StepInfo;

/**
 * The G7 calibration feature of a workflow, saved as "G7Calibration".
 */
public class G7CalibrationSwatchFeature extends Feature
{
	public G7CalibrationSwatchFeature (CustomWorkflow workflow)
	{
		// The StepInfo takes the G7 calibration step definition's ID, tying this feature to
		// exactly that step.
		super (workflow, "G7Calibration", "g7_calibration_feature", new StepInfo (StepDefinition.G7_CALIBRATION_STEP.getID ()));
	}
}
