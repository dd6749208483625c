/*
 * Returns the help body for recalibrating an existing setup as one resource string, while getName
 * returns null.
 */
package onyx.mediamanager.helptopics;

public class RecalibrateExistingTopic extends AbstractTopic {

    @Override
    public String getTopic() {
        StringBuilder topicText = new StringBuilder();
        topicText.append(getString("recalibrate_existing_topic"));

        return topicText.toString();
    }

    @Override
    public String getName() {
        return null;
    }

}
