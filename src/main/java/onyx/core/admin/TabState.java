package onyx.core.admin;

/**
 * What saving an admin tab did: whether a setting changed and whether the program must restart
 * for it to take effect.
 */
public class TabState
{
    private final boolean itemChanged;
    private final boolean needsRestart;

    /**
     * The two flags are set on their own: a tab may report a change that needs no restart.
     */
    public TabState(boolean itemChanged, boolean needsRestart)
    {
        this.itemChanged = itemChanged;
        this.needsRestart = needsRestart;
    }

    public boolean itemChanged()
    {
        return itemChanged;
    }

    public boolean needsRestart()
    {
        return needsRestart;
    }
}
