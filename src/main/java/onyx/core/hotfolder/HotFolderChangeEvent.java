package onyx.core.hotfolder;

import java.io.File;
import java.util.Collection;

/**
 * The files that a hot folder change is about.
 */
public class HotFolderChangeEvent
{
    private final Collection<File> files;

    public HotFolderChangeEvent(final Collection<File> files)
    {
        // The collection is kept as given, not copied, so later changes to it by the caller show
        // through.
        this.files = files;
    }

    public Collection<File> getFiles()
    {
        return this.files;
    }
}
