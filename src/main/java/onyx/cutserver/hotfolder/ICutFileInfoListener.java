package onyx.cutserver.hotfolder;

import java.util.Collection;

/**
 * Told when the cut files of some cutter models appear in or leave the watched folders.
 */
public interface ICutFileInfoListener
{
    /**
     * @param pShopIDs the models (PShop IDs) whose files changed.
     */
    public void infoListChanged(Collection<String> pShopIDs);
}
