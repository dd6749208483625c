package onyx.mediamanager.helptopics;

/**
 * Help text for the step it is shown beside, titled by its own name string.
 */
public class G7CalibrationTopic extends AbstractTopic {

    @Override
    public String getTopic() {
        // The body key is the name key with "_topic" appended.
        return getString("g7_calibration_topic");
    }

    @Override
    public String getName() {
        return getString("g7_calibration");
    }

}
