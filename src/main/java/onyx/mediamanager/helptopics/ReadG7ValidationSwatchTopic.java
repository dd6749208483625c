/*
 * Returns the G7 validation swatch reading help body as one string; its read_swatch title key is
 * shared with the G7 calibration topic.
 */
package onyx.mediamanager.helptopics;

public class ReadG7ValidationSwatchTopic extends AbstractTopic {

    @Override
    public String getTopic() {
        StringBuilder topicText = new StringBuilder();
        topicText.append(getString("read_g7_validation_swatch_topic"));

        return topicText.toString();
    }

    @Override
    public String getName() {
        return getString("read_swatch");
    }

}
