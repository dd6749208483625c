package onyx.mediamanager.steps;

import onyx.core.colorprocess.CMSStatus;
import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.Profiler;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.printer.IModeData;

public class RecalibrationSwatchStep$BuildLinearizationDropdownButton extends RecalibrationSwatchStep$AbstractRecalibrationDropdownButton
{    
    final RecalibrationSwatchStep outer;
    
    public RecalibrationSwatchStep$BuildLinearizationDropdownButton(RecalibrationSwatchStep outer, RecalibrationSwatchStep$IRecalibrationProfileStep step)
    {
        super(outer, StepUtils.getString("linearization_build"), RecalibrationSwatchStep.stepType, step);
        this.outer = outer;
    }
    
    /**
     * Builds the relinearization from the given mode data and reports the result to the step.
     *
     * @param targetModeData The IModeData of the linearization for the mode.
     * @param calibrationModeData The IModeData of the calibration for the mode.
     * @param mediaModelModeData The IModeData of the densities for the mode.
     */
    @Override
    protected void doProcessWork(IModeData targetModeData, IModeData calibrationModeData, IModeData mediaModelModeData)
    {
        // The step is marked as started before any profile is opened, so the UI is locked for the
        // whole run.
        step.profileStarted();
        
        // The mode is taken from the calibration data, not the target, and stored on the button
        // for later use.
        mode = calibrationModeData.getMode();
        
        Profile linearization = new Profile(targetModeData, mode, true);
        Profile target = new Profile(calibrationModeData, mode, true);
        Profile source = new Profile(mediaModelModeData, mode, true);
        
        try
        {
            Profiler.processRelinearization(linearization, target, source);
            step.profileSucceeded();
        }
        catch(ColorProcessException e)
        {
            // A cancel is reported apart from a failure so the step returns to incomplete rather
            // than failed.
            if(e.getType().equals(CMSStatus.CANCEL))
            {
                step.profileCanceled();
            }
            else
            {
                step.profileFailed(e.getMessage());
            }
        }
        
        // The profiles are released after success or a caught ColorProcessException; any other
        // exception skips this.
        linearization.dispose();
        target.dispose();
        source.dispose();
    }
}
