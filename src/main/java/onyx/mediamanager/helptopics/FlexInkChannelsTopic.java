/*
 * Builds the flex ink channels help text as HTML-style markup: five sections in fixed order, each
 * a heading string and its body string joined by a br tag, with a p tag between sections. getTopic
 * does the assembly from resource keys through the inherited getString, and getName returns null.
 */
package onyx.mediamanager.helptopics;

public class FlexInkChannelsTopic extends AbstractTopic {

    @Override
    public String getTopic() {
        StringBuilder topicText = new StringBuilder();
        topicText.append(getString("flex_print_swatch"));
        topicText.append("<br>");
        topicText.append(getString("flex_print_swatch_topic"));

        // The p tag is added before each later section and never after the last, so the text ends
        // with the final body string and has no trailing tag.
        topicText.append("<p>");
        topicText.append(getString("flex_assign_output_channels"));
        topicText.append("<br>");
        topicText.append(getString("flex_assign_output_channels_topic"));

        topicText.append("<p>");
        topicText.append(getString("flex_spot_configuration"));
        topicText.append("<br>");
        topicText.append(getString("flex_spot_configuration_topic"));

        topicText.append("<p>");
        topicText.append(getString("flex_assign_process_channels"));
        topicText.append("<br>");
        topicText.append(getString("flex_assign_process_channels_topic"));

        topicText.append("<p>");
        topicText.append(getString("flex_variable_dot"));
        topicText.append("<br>");
        topicText.append(getString("flex_variable_dot_topic"));

        // Sections appear in append order, so reordering the blocks above reorders the help page.
        return topicText.toString();
    
}

    @Override
    public String getName() {
        return null;
    }

}
