package onyx.mediamanager.helptopics;

/**
 * Help text for the step it is shown beside, titled by its own name string.
 */
public class SetAllTo100Topic extends AbstractTopic {

    /**
     * The help text's key is the name's key with "_topic" added.
     */
    @Override
    public String getTopic() {
        return getString("set_all_to_100_topic");
    }

    @Override
    public String getName() {
        return getString("set_all_to_100");
    }

}
