package onyx.mediamanager.helptopics;

/**
 * Help text for the step it is shown beside, titled by its own name string.
 */
public class SelectICCTopicAccuBoost extends AbstractTopic {

    @Override
    public String getTopic() {
        // Here "accuboost" comes before "_topic" in the keys, unlike the class name.
        return getString("select_icc_accuboost_topic");
    }

    @Override
    public String getName() {
        return getString("select_icc_accuboost");
    }

}
