package onyx.preflight.job;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * Static helpers shared by the job classes: the localized strings of the layout job screens.
 */
@LanguageResourceKey("preflight/job")
public class JobUtil {

    /**
     * No instances; the class only holds static helpers.
     */
    private JobUtil() {
    }

    /**
     * Pull a resource string from the job resource bundle.
     *
     * @param key resource key
     * @return resource string
     */
    public static String getString(String key) {
        // The lookup always uses JobUtil's class, whichever class asks for the string.
        return ResourceProvider.Factory.getInstance().getString(JobUtil.class, key);
    }
}
