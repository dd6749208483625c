package onyx.mediamanager.steps;

import onyx.printer.IModeData;

/**
 * A recalibration substep that a recalibration dropdown button works for: it hands over the mode
 * data to work on and is told how the work went.
 */
interface RecalibrationSwatchStep$IRecalibrationProfileStep
{
    void profileFailed(String message);

    void profileSucceeded();

    void profileStarted();

    void profileCanceled();

    /**
     * Besides the mode data worked on, the step hands over separate calibration and media model
     * mode data.
     */
    IModeData getModeData();

    IModeData getCalibrationModeData();

    IModeData getMediaModelModeData();
}
