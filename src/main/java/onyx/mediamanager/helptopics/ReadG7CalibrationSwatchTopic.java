/*
 * Returns the G7 calibration swatch reading help body as one string; its read_swatch title key is
 * shared with the G7 validation topic.
 */
package onyx.mediamanager.helptopics;

public class ReadG7CalibrationSwatchTopic extends AbstractTopic {

    @Override
    public String getTopic() {
        StringBuilder topicText = new StringBuilder();
        topicText.append(getString("read_g7_calibration_swatch_topic"));

        return topicText.toString();
    }

    @Override
    public String getName() {
        return getString("read_swatch");
    }

}
