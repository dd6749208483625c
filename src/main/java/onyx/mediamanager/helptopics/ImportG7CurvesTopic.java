/*
 * Returns one resource string as the help body for importing G7 curves, with a title from its own
 * key.
 */
package onyx.mediamanager.helptopics;

public class ImportG7CurvesTopic extends AbstractTopic {

    @Override
    public String getTopic() {
        StringBuilder topicText = new StringBuilder();
        topicText.append(getString("import_g7_curves_topic"));

        return topicText.toString();
    }

    @Override
    public String getName() {
        return getString("import_g7_curves");
    }

}
