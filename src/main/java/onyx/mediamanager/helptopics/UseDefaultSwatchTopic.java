package onyx.mediamanager.helptopics;

/**
 * Help text for the step it is shown beside, titled by its own name string.
 */
public class UseDefaultSwatchTopic extends AbstractTopic {

    /**
     * The help text's key is the name's key with "_topic" added, as elsewhere.
     */
    @Override
    public String getTopic() {
        return getString("use_default_swatch_topic");
    }

    @Override
    public String getName() {
        return getString("use_default_swatch");
    }

}
