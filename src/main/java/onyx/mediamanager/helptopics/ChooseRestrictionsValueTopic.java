package onyx.mediamanager.helptopics;

/**
 * Help text for the step it is shown beside, titled by its own name string.
 */
public class ChooseRestrictionsValueTopic extends AbstractTopic {

    @Override
    public String getTopic() {
        // The body key is the name key with "_topic" appended to it.
        return getString("choose_restrictions_value_topic");
    }

    @Override
    public String getName() {
        return getString("choose_restrictions_value");
    }

}
