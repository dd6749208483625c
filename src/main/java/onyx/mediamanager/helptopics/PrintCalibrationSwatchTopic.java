/*
 * Returns one resource string as the help body; the title key print_swatch is also used by both G7
 * print swatch topics.
 */
package onyx.mediamanager.helptopics;

public class PrintCalibrationSwatchTopic extends AbstractTopic {

    @Override
    public String getTopic() {
        StringBuilder topicText = new StringBuilder();
        topicText.append(getString("print_calibration_swatch_topic"));

        return topicText.toString();
    }

    @Override
    public String getName() {
        return getString("print_swatch");
    }

}
