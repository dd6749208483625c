package onyx.mediamanager.helptopics;

/**
 * Help text for the step it is shown beside, titled by its own name string.
 */
public class SelectBlackGenerationProfileTopic extends AbstractTopic {

    @Override
    public String getTopic() {
        // The body key is the name key with "_topic" appended; both are read from AbstractTopic.
        return getString("select_black_generation_profile_topic");
    }

    @Override
    public String getName() {
        return getString("select_black_generation_profile");
    }

}
