/*
 * Returns the calibration swatch reading help body as one string; its title key is shared with the
 * recalibration reading topic.
 */
package onyx.mediamanager.helptopics;

public class ReadCalibrationSwatchTopic extends AbstractTopic {

    @Override
    public String getTopic() {
        StringBuilder topicText = new StringBuilder();
        topicText.append(getString("read_calibration_swatch_topic"));

        return topicText.toString();
    }

    @Override
    public String getName() {
        return getString("read_calibration_swatch");
    }

}
