package onyx.dashboard.utils;

import java.io.File;
import java.io.IOException;

import onyx.dashboard.DashBoardServiceApp;
import onyx.framework.utils.ErrorLog;

import org.apache.commons.io.FileUtils;

/**
 * Caches a text file's contents and rereads it only when its modification time moves forward.
 */
public class CachedTextFile
{
    private File file;
    private String fileContents;
    private long lastActualChange;
    /**
     * A modification time whose reread gave identical text, kept so that time is not read again.
     */
    private long prevUpdateSameContent;
    private boolean readUTF8 = false;

    public CachedTextFile(String pathName)
    {
        this(new File(pathName));
    }
    public CachedTextFile(String pathName, boolean UTF8)
    {
        this(new File(pathName), UTF8);
    }
    public CachedTextFile(File f)
    {
        file = f;
        fileContents = null;
        lastActualChange = -1;
        prevUpdateSameContent = -1;

        checkUpdate();
    }

    public CachedTextFile(File f, boolean UTF8)
    {
        file = f;
        fileContents = null;
        lastActualChange = -1;
        prevUpdateSameContent = -1;
        readUTF8 = UTF8;

        checkUpdate();
    }

    public boolean exists(){ return file != null && file.exists(); }

    public synchronized String getFileContents()
    {
        checkUpdate();
        return fileContents;
    }

    public synchronized long getLastActualModified()
    {
        checkUpdate();
        return lastActualChange;
    }

    /**
     * Does nothing when the file is missing, so the previous contents stay cached.
     */
    private void checkUpdate()
    {
        if(file.exists())
        {
            long lastModified = file.lastModified();

            // Only try to update if the current modification date is different from
            // the last update attempt and is greater than the last actual update
            if (DashBoardServiceApp.disableCache || (lastModified != prevUpdateSameContent && lastModified > lastActualChange))
            {
                ErrorLog.getInstance().logVerbose("Cached File Modified Date Changed: (" + lastActualChange + "/" + lastModified + ") " + file.getPath());
                updateContents(lastModified);
            }
        }
    }

    private synchronized void updateContents(long lastModified)
    {
        String newFileContents = null;
        try
        {
            newFileContents = readUTF8 ? FileUtils.readFileToString(file, "UTF-8") : FileUtils.readFileToString(file);
        }
        catch (IOException e)
        {
        }

        // Failed or empty reads are ignored and the old contents are kept; a file emptied on
        // purpose is never reflected.
        if(newFileContents != null && !newFileContents.isEmpty())
        {
            // if the new and old contents are the same, record the fact that
            // this modification date doesn't need to be checked again
            if(fileContents != null && fileContents.equals(newFileContents))
            {
                prevUpdateSameContent = lastModified;
            }
            // otherwise, update the contents and the last actual modification date
            else
            {
                ErrorLog.getInstance().logVerbose("Updating cached file: " + file.getPath());
                fileContents = newFileContents;
                lastActualChange = lastModified;
                // Reset so the new time is not treated as already checked.
                prevUpdateSameContent = -1;
            }
        }
    }
}
