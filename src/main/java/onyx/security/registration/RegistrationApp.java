package onyx.security.registration;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * Registration and activation of the licence. Its resources hold the strings of every
 * registration dialog and of the activation status messages.
 */
@LanguageResourceKey("security/registration")
public class RegistrationApp {

    /**
     * The string is looked up for this class, which carries the security/registration resource
     * key.
     */
    public static String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(RegistrationApp.class, key);
    }
}
