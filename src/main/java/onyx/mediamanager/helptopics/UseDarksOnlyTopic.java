package onyx.mediamanager.helptopics;

/**
 * Help text for the step it is shown beside, titled by its own name string.
 */
public class UseDarksOnlyTopic extends AbstractTopic {

    /**
     * The help text's key is the name's key with "_topic" added.
     */
    @Override
    public String getTopic() {
        return getString("use_darks_only_topic");
    }

    @Override
    public String getName() {
        return getString("use_darks_only");
    }

}
