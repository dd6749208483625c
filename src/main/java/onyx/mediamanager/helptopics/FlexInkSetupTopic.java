/*
 * Builds the flex ink setup help text from four sections in fixed order, each a heading and its
 * body joined by a br tag, with a p tag between sections. getName returns null.
 */
package onyx.mediamanager.helptopics;

public class FlexInkSetupTopic extends AbstractTopic {

    @Override
    public String getTopic() {
        StringBuilder topicText = new StringBuilder();
        topicText.append(getString("flex_ink_config_name"));
        topicText.append("<br>");
        topicText.append(getString("flex_ink_config_name_topic"));

        // The separator comes before each section after the first, so no tag leads or trails the
        // text.
        topicText.append("<p>");
        topicText.append(getString("flex_process_colors"));
        topicText.append("<br>");
        topicText.append(getString("flex_process_colors_topic"));

        topicText.append("<p>");
        topicText.append(getString("flex_spot_colors"));
        topicText.append("<br>");
        topicText.append(getString("flex_spot_colors_topic"));

        topicText.append("<p>");
        topicText.append(getString("flex_max_ink_levels"));
        topicText.append("<br>");
        topicText.append(getString("flex_max_ink_levels_topic"));

        return topicText.toString();
    }

    @Override
    public String getName() {
        return null;
    }

}
