/*
 * Builds the ink limits help text from four resource strings, appended in the order the calls list
 * them with a p tag between each pair, and gives a title from a separate key.
 */
package onyx.mediamanager.helptopics;

public class SettingInkLimitsTopic extends AbstractTopic {

    @Override
    public String getTopic() {
        StringBuilder topicText = new StringBuilder();
        topicText.append(getString("setting_ink_limits_topic1"));
        // Each p tag separates two strings, so the text neither starts nor ends with a tag.
        topicText.append("<p>");
        topicText.append(getString("setting_ink_limits_topic3"));
        topicText.append("<p>");
        topicText.append(getString("setting_ink_limits_topic4"));
        topicText.append("<p>");
        topicText.append(getString("setting_ink_limits_topic5"));

        return topicText.toString();
    }

    @Override
    public String getName() {
        return getString("setting_ink_limits");
    }

}
