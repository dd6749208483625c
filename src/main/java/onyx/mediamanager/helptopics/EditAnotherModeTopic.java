package onyx.mediamanager.helptopics;

/**
 * Help text for the step it is shown beside, titled by its own name string.
 */
public class EditAnotherModeTopic extends AbstractTopic {

    @Override
    public String getTopic() {
        // The body key is the name key with "_topic" appended to it.
        return getString("edit_another_mode_topic");
    }

    @Override
    public String getName() {
        return getString("edit_another_mode");
    }

}
