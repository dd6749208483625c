/*
 * Builds the new ink restrictions help text from thirteen resource strings in fixed order, joined
 * by twelve p tags with no headings or br tags, so each string becomes its own paragraph. getName
 * gives a title from a separate key.
 */
package onyx.mediamanager.helptopics;

public class NewInkRestrictionsValuesTopic extends AbstractTopic {

    @Override
    public String getTopic() {
        StringBuilder topicText = new StringBuilder();
        topicText.append(getString("new_ink_restrictions_values_topic"));
        // Each p tag sits between two strings, so the text neither starts nor ends with a tag; a
        // string added at the end needs a p tag before it.
        topicText.append("<p>");
        topicText.append(getString("new_ink_restrictions_gamut"));
        topicText.append("<p>");
        topicText.append(getString("new_ink_restrictions_max"));
        topicText.append("<p>");
        topicText.append(getString("new_ink_restrictions_ink_volume"));
        topicText.append("<p>");
        topicText.append(getString("new_ink_restrictions_reset"));
        topicText.append("<p>");
        topicText.append(getString("new_ink_restrictions_advanced"));
        topicText.append("<p>");
        topicText.append(getString("new_ink_restrictions_start"));
        topicText.append("<p>");
        topicText.append(getString("new_ink_restrictions_dark"));
        topicText.append("<p>");
        topicText.append(getString("new_ink_restrictions_dark_light"));
        topicText.append("<p>");
        topicText.append(getString("new_ink_restrictions_light"));
        topicText.append("<p>");
        topicText.append(getString("new_ink_restrictions_end"));
        topicText.append("<p>");
        topicText.append(getString("new_ink_restrictions_transition"));
        topicText.append("<p>");
        topicText.append(getString("new_ink_restrictions_note"));

        return topicText.toString();
    }

    @Override
    public String getName() {
        return getString("new_ink_restrictions_values");
    }

}
