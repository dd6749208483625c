/*
 * Keeps a map from each cut file in the watched folders to the CutFileInfo parsed from it. The
 * constructor registers with a HotFolderManager, watches the input directory and the enabled user
 * folders, and subscribes to settings messages. The manager then calls filesCreated and
 * filesDeleted, which update the map and notify the listeners once per event with the set of
 * affected models. The map is guarded by its own lock and the user folder list by its own, so the
 * query methods can run on other threads. A hot-folder settings message makes updateUserFolders
 * reconcile the watched user folders with the property.
 */
package onyx.cutserver.hotfolder;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import onyx.core.cutfile.xml.CutFileInfo;
import onyx.core.cutfile.xml.CutFileInfoXMLParser;
import onyx.core.hotfolder.HotFolderChangeEvent;
import onyx.core.hotfolder.HotFolderManager;
import onyx.core.hotfolder.IHotFolderListener;
import onyx.cutserver.CutServerApp;
import onyx.cutserver.messages.CutServerSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.OnyxApp;

/**
 * Cut file info manager: watches the input folder and the enabled user hot folders
 * (property user_hotfolders, "path;enabled;path;enabled..."), reads the info of each cut file
 * (XML, named .xml or, as File > Open copies jobs, .job) that appears there and tells its
 * listeners which cutter models' files changed.
 */
public class CFIManager implements IHotFolderListener, ISubscriber
{
    /**
     * Owns the watched folders and reports file changes in them back to this object as
     * IHotFolderListener.
     */
    private final HotFolderManager hotFolderManager = new HotFolderManager();
    /** Cut file infos by file, in the order the files appeared. */
    private final Map<File, CutFileInfo> infos = new LinkedHashMap<File, CutFileInfo>();
    /**
     * A Vector, so listeners can be added or removed from other threads. fireInfoListChanged
     * copies it before notifying.
     */
    private final Collection<ICutFileInfoListener> listeners = new Vector<ICutFileInfoListener>();
    /**
     * The user folders currently watched, guarded by synchronizing on this list. The input
     * directory is never in it.
     */
    private final Collection<File> userFolders = new LinkedList<File>();

    /**
     * Accepts only regular files and matches the extension in any letter case, so "JOB.XML" and
     * "a.Job" pass while a folder named "x.xml" does not.
     */
    private static final FileFilter CUT_FILE_FILTER = new FileFilter()
    {
        public boolean accept(File f)
        {
            String name = f.getName().toLowerCase();
            return f.isFile() && (name.endsWith(".xml") || name.endsWith(".job"));
        }
    };

    public CFIManager()
    {
        // Registers before any folder is created so that this object is already a listener when
        // the folders below are set up.
        this.hotFolderManager.addListener(this);

        // With no input directory configured, only the user folders are watched.
        String inputDir = CutServerApp.getInputDir();
        if (inputDir != null)
            this.hotFolderManager.createHotFolder(new File(inputDir), CUT_FILE_FILTER, false);

        updateUserFolders();

        Messenger.subscribe(this, CutServerSettingsChangedMessage.MESSAGE_CUT_SERVER_SETTINGS_CHANGED);
    }

    /**
     * Watches the enabled user hot folders and stops watching the ones no longer listed.
     */
    private void updateUserFolders()
    {
        // Reads the property as alternating path and flag tokens. For example,
        // "/jobs/a;true;/jobs/b;false;/jobs/c" wants only /jobs/a. /jobs/b is disabled, and
        // /jobs/c has no flag token after it, so it counts as disabled. Empty tokens are skipped
        // by StringTokenizer.
        Collection<File> wanted = new LinkedList<File>();
        String value = OnyxApp.getProperty("user_hotfolders");
        if (value != null)
        {
            StringTokenizer st = new StringTokenizer(value, ";");
            while (st.hasMoreTokens())
            {
                String path = st.nextToken();
                boolean enabled = st.hasMoreTokens() && Boolean.parseBoolean(st.nextToken());
                if (enabled)
                    wanted.add(new File(path));
            }
        }

        // Unwatched folders are removed first, iterating over a copy because removing from the
        // list while iterating over it would throw ConcurrentModificationException. Folders are
        // matched with File.equals, which compares paths, so the same folder spelled differently
        // counts as a different folder.
        synchronized (this.userFolders)
        {
            for (File folder : new ArrayList<File>(this.userFolders))
            {
                if (!wanted.contains(folder))
                {
                    this.hotFolderManager.removeHotFolder(folder);
                    this.userFolders.remove(folder);
                }
            }
            for (File folder : wanted)
            {
                // A wanted folder that is not an existing directory is not recorded, so a later
                // update tries it again once it exists.
                if (!this.userFolders.contains(folder) && folder.isDirectory())
                {
                    this.hotFolderManager.createHotFolder(folder, CUT_FILE_FILTER, false);
                    this.userFolders.add(folder);
                }
            }
        }
    }

    public void addListener(ICutFileInfoListener listener)
    {
        this.listeners.add(listener);
    }

    public void removeListener(ICutFileInfoListener listener)
    {
        this.listeners.remove(listener);
    }

    /**
     * The infos of the files meant for the given cutter instance.
     */
    public Collection<CutFileInfo> getInfoByInstance(String instance)
    {
        // Returns a new list in the order the files appeared. A null instance matches nothing,
        // since equals(null) is false.
        Collection<CutFileInfo> found = new LinkedList<CutFileInfo>();
        synchronized (this.infos)
        {
            for (CutFileInfo info : this.infos.values())
            {
                if (info.deviceInstance != null && info.deviceInstance.equals(instance))
                    found.add(info);
            }
        }
        return found;
    }

    /**
     * The infos of the files meant for the given cutter model (PShop ID).
     */
    public Collection<CutFileInfo> getInfoByModel(String model)
    {
        // Same as getInfoByInstance but matches deviceModel. Infos with no model are never
        // returned.
        Collection<CutFileInfo> found = new LinkedList<CutFileInfo>();
        synchronized (this.infos)
        {
            for (CutFileInfo info : this.infos.values())
            {
                if (info.deviceModel != null && info.deviceModel.equals(model))
                    found.add(info);
            }
        }
        return found;
    }

    public boolean isManagingFile(File file)
    {
        return this.hotFolderManager.isManagingFile(file);
    }

    /**
     * Compares canonical files so that, for example, "hot/../hot" and "hot" count as the same
     * folder.
     */
    public boolean isMonitoringFolder(File folder)
    {
        try
        {
            File wanted = folder.getCanonicalFile();
            for (File watched : this.hotFolderManager.getFolders())
            {
                if (watched.getCanonicalFile().equals(wanted))
                    return true;
            }
        }
        catch (IOException e)
        {
            // a folder that cannot be resolved is not one of ours
        }
        return false;
    }

    public void filesCreated(HotFolderChangeEvent event)
    {
        Set<String> models = new HashSet<String>();
        // A file the parser cannot read (null result) is neither stored nor reported. Parsing a
        // file again under the same key replaces its info, and the LinkedHashMap keeps the file's
        // original position.
        CutFileInfoXMLParser parser = new CutFileInfoXMLParser(null);
        for (File file : event.getFiles())
        {
            CutFileInfo info = parser.parse(file);
            if (info == null)
                continue;
            synchronized (this.infos)
            {
                this.infos.put(file, info);
            }
            models.add(info.deviceModel);
        }
        // All files of one event lead to a single notification, and duplicate models collapse in
        // the set. A null deviceModel can be part of the set.
        fireInfoListChanged(models);
    }

    public void filesDeleted(HotFolderChangeEvent event)
    {
        Set<String> models = new HashSet<String>();
        for (File file : event.getFiles())
        {
            CutFileInfo info;
            synchronized (this.infos)
            {
                // Files that were never parsed have no entry, so they add no model.
                info = this.infos.remove(file);
            }
            if (info != null)
                models.add(info.deviceModel);
        }
        fireInfoListChanged(models);
    }

    private void fireInfoListChanged(Collection<String> models)
    {
        // An event that changed no stored info, such as deleting only unparsable files, notifies
        // nobody.
        if (models.isEmpty())
            return;
        // Iterates over an array copy so a listener may add or remove listeners during the
        // notification.
        for (ICutFileInfoListener l : this.listeners.toArray(new ICutFileInfoListener[0]))
            l.infoListChanged(models);
    }

    public void receiveMessage(Object sender, Message message)
    {
        // Only the HOT_FOLDERS setting triggers a rescan; every other settings message is ignored.
        if (message instanceof CutServerSettingsChangedMessage
                && ((CutServerSettingsChangedMessage) message).setting == CutServerSettingsChangedMessage.HOT_FOLDERS)
            updateUserFolders();
    }
}
