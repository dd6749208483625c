package onyx.cutserver;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * The recycle dialog of the cut server; its strings label the archived cut files shown by
 * CutFileInfoTreeCellRenderer.
 */
@LanguageResourceKey("cutserver")
class RecycleDialog
{
    /**
     * Uses this class, not the caller, as the resource owner, so its annotation decides where key
     * is looked up.
     */
    static String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(RecycleDialog.class, key);
    }
}
