/*
 * Returns the recalibration swatch reading help body as one string, using the same title key as
 * the calibration swatch reading topic.
 */
package onyx.mediamanager.helptopics;

public class ReadRecalibrationSwatchTopic extends AbstractTopic {

    @Override
    public String getTopic() {
        StringBuilder topicText = new StringBuilder();
        topicText.append(getString("read_recalibration_swatch_topic"));

        return topicText.toString();
    }

    @Override
    public String getName() {
        return getString("read_calibration_swatch");
    }

}
