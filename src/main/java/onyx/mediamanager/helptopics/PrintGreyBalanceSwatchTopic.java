package onyx.mediamanager.helptopics;

/**
 * Help text for the step it is shown beside, titled by its own name string.
 */
public class PrintGreyBalanceSwatchTopic extends AbstractTopic {

    @Override
    public String getTopic() {
        // The body key is the name key with "_topic" appended to it.
        return getString("print_grey_balance_swatch_topic");
    }

    @Override
    public String getName() {
        return getString("print_grey_balance_swatch");
    }

}
