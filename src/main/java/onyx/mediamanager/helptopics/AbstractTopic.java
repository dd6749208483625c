package onyx.mediamanager.helptopics;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.mediamanager.wizard.ITopic;

/**
 * Base of the help topics shown beside the wizard steps; the texts come from the help topics'
 * string resources.
 */
@LanguageResourceKey("mediamanager/helptopics")
public abstract class AbstractTopic implements ITopic
{
    /**
     * @return the string of the help topics' resources with the given key
     */
    protected String getString(String key)
    {
        // Every subclass reads the keys from AbstractTopic's resources, not from a bundle of its
        // own.
        return ResourceProvider.Factory.getInstance().getString(AbstractTopic.class, key);
    }

    @Override
    public String toString()
    {
        // Lists of topics show the localized name.
        return getName();
    }
}
