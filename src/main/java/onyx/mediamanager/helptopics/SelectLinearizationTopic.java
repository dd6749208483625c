package onyx.mediamanager.helptopics;

/**
 * Help text for the step it is shown beside, titled by its own name string.
 */
public class SelectLinearizationTopic extends AbstractTopic {

    /**
     * The help text's key is the name's key with "_topic" added, as elsewhere.
     */
    @Override
    public String getTopic() {
        return getString("select_linearization_topic");
    }

    @Override
    public String getName() {
        return getString("select_linearization");
    }

}
