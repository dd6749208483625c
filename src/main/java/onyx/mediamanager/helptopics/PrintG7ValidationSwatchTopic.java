/*
 * Returns the G7 validation swatch help body as one resource string, titled by the print_swatch
 * key shared with other topics.
 */
package onyx.mediamanager.helptopics;

public class PrintG7ValidationSwatchTopic extends AbstractTopic {

    @Override
    public String getTopic() {
        StringBuilder topicText = new StringBuilder();
        topicText.append(getString("print_g7_validation_swatch_topic"));

        return topicText.toString();
    }

    @Override
    public String getName() {
        return getString("print_swatch");
    }

}
