package onyx.cutserver.admin;

/**
 * A folder the user added to the watched folders, and whether it is watched.
 */
public class UserHotFolder
{
    public String path;
    /**
     * Boxed, so it can be null as well as true or false.
     */
    public Boolean enabled;

    public UserHotFolder(String path, Boolean enabled)
    {
        this.path = path;
        this.enabled = enabled;
    }
}
