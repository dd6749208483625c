package onyx.mediamanager.helptopics;

/**
 * Help text for the step it is shown beside, titled by its own name string.
 */
public class MeasurementToolTopic extends AbstractTopic {

    @Override
    public String getTopic() {
        // The body key is the name key with "_topic" appended.
        return getString("measurement_tool_topic");
    }

    @Override
    public String getName() {
        return getString("measurement_tool");
    }

}
