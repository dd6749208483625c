package onyx.repository;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import lombok.SneakyThrows;

import onyx.framework.repository.Repository;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IPrinter;

import org.apache.commons.vfs.AllFileSelector;
import org.apache.commons.vfs.Capability;
import org.apache.commons.vfs.FileContent;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;
import org.apache.commons.vfs.provider.UriParser;

public class MediaGroupRepository  extends LockingRepository  implements RepositoryListener {
    public final static String MEDIAGROUP_REPO_NAME = "Medias";

    /**
     * printer: this must represent the root printer, not the
     * directory for this media group.  The URI of this media group is built
     * as printer path + "/" + repository name, so pointing this at the media
     * group itself would produce a wrong path.
     */
    private URI printer; // location of printer parent
    private Set<MediaRepository> medias;

    /**
     * Constructor
     */
    private MediaGroupRepository(FileObject root, URI printer) {
        super(root);

        this.printer = printer;
    }

    /**
     * Create the MediaGroup Repository and add to Repository Monitor.
     * @return the new MediaGroupRepository.
     */
    public static MediaGroupRepository create(FileObject root, URI printer) {
        MediaGroupRepository repo = new MediaGroupRepository(root, printer);
        RepositoryMonitor.getInstance().addListener(repo);
        return repo; 
    }

    /**
     * Obtain the Media under this MediaGroup.
     * @return
     */
    public Collection<MediaRepository> getMedia() {
        // Only refresh the list when necessary
        if (medias == null || medias.size() == 0 || !SystemRepository.isCaching()) {
            medias = new HashSet<MediaRepository>();

            try {
                FileObject[] children = getRoot().getChildren();

                if (children != null) {
                    for (FileObject child : children) {
                        if (child.getType() == FileType.FOLDER) {
                            MediaRepository medRepo = MediaRepository.create(child, getURI());
                            medias.add(medRepo);
                        }
                    }
                }
            }
            catch (FileSystemException e) {
                e.printStackTrace();
            }
        }
        // A copy is returned, so callers may change it without touching the cached set.
        return new HashSet<MediaRepository>(medias);
    }

    /**
     * Fetch the named medium. If the medium does not exist, a medium folder will 
     * be created.
     *      
     * @param name
     *        name of the medium to fetch
     *        
     * @return 
     *        the named medium
     */
    public MediaRepository getMedia(String name) {
        // This is the copy returned by getMedia(); a new medium is added to the cached medias set.
        Collection<MediaRepository> mediaRepos = getMedia();

        // Check for the desired media...
        for (MediaRepository mediaRepos1 : mediaRepos) {
            if (mediaRepos1.getName().equals(name)) {
                return mediaRepos1;
            }
        }

        // ... didn't find it, so create it...
        try {
            // The name is URI-encoded so that characters such as spaces or '#' resolve to one
            // child folder and not to a path or fragment.
            FileObject mediaFolder = getRoot().resolveFile(UriParser.encode(name));

            // Create the folder if it does not exist yet
            if (mediaFolder.getType() == FileType.IMAGINARY) {
                mediaFolder.createFolder();
            }

            // Create the new media and add following our repository rules
            if (mediaFolder.getType() == FileType.FOLDER) {
                MediaRepository medRepo = MediaRepository.create(mediaFolder, getURI());

                medias.add(medRepo);
                return medRepo;
            }
        }
        catch (FileSystemException e) {
        }
        // Reached when the name exists as something other than a folder, or when any file system
        // call fails.
        return null;
    }

    /**
     * Get the name of this MediaGroup in it's repository.
     * @return
     */
    public String getName() {
        return(getRoot().getName().getBaseName());
    }

    @Override
    public String toString() {
        return(getName());
    }

    /**
     * Create a MediaGroup object for this repository and the supplied printer.
     * @param printerFactory
     *        factory to create the new MediaGroup object.
     * @param printer
     *        printer to which the new MediaGroup will belong
     * @return
     *        the new MediaGroup, or null if the folder does not exist
     */
    public IMediaGroup createMediaGroup(IPrinterFactory printerFactory, IPrinter printer) {
        try {
            // Only create a group for a folder that exists on disk
            if (!(getRoot().exists())) {
                return null;
            }
        }
        catch (FileSystemException e) {
            return null;
        }

        IMediaGroup group = printerFactory.createMediaGroup(getName(), printer);
        group.setRepository(this);
        return group;
    }

    public IMediaGroup createMediaGroup(IPrinter printer) {
        return createMediaGroup(SystemRepository.getInstance().getPrinterFactory(), printer);
    }

    public IMediaGroup createMediaGroup() {
        // The printer URI must name a PrinterRepository that SystemRepository knows; any other
        // repository type throws ClassCastException.
        return createMediaGroup(((PrinterRepository)SystemRepository.getRepository(printer)).createPrinter());
    }

    /**
     * Store the state of the media group within repository for
     * persistence.
     * @param mediaGroup
     */
    public static void saveMediaGroup(IMediaGroup mediaGroup) {
        MediaGroupRepository repository = getRepository(mediaGroup, false);

        if (repository == null) {
            return;
        }

        try {
            FileObject file = repository.getRoot();

            // A group whose folder is gone is recreated as an empty folder before its time stamp
            // is bumped.
            if (file.getType().equals(FileType.IMAGINARY)) {
                file.createFolder();
            }
        }
        catch (FileSystemException e) {
            e.printStackTrace();
        }
        updateModifiedTime(mediaGroup);
    }

    /**
     * Change the modified time of the media group folder and then of
     * its printer.
     * @param group
     */
    public static void updateModifiedTime(IMediaGroup group) {
        if (group == null) {
            return;
        }

        Repository repository = group.getRepository();

        if (repository == null) {
            return;
        }

        FileContent content;

        try {
            // Where folder times can be set directly this is tried first. If the time does not
            // move, for example on coarse clocks, a temporary file is created and deleted to
            // change the folder.
            if (repository.getRoot().getFileSystem().hasCapability(Capability.SET_LAST_MODIFIED_FOLDER)) {
                content = repository.getRoot().getContent();

                long oldTime = content.getLastModifiedTime();

                content.setLastModifiedTime(System.currentTimeMillis());

                // If the time did not change, touch the folder by creating and deleting a file
                if (oldTime == content.getLastModifiedTime()) {
                    FileObject updateFile = repository.getRoot().resolveFile(".updating");
                    updateFile.createFile();
                    if (MediaGroupRepository.DEBUG_DELETES) {
                        ErrorLog.getInstance().logInfo("MediaGroup " + group.getName() + 
                                " deleting .updating file: " + updateFile.getName().getPath());
                    }
                    updateFile.delete();
                }
            }
            else {
                FileObject updateFile = repository.getRoot().resolveFile(".updating");
                updateFile.createFile();
                if (MediaGroupRepository.DEBUG_DELETES) {
                    ErrorLog.getInstance().logInfo("MediaGroup " + group.getName() + 
                            " deleting .updating file: " + updateFile.getName().getPath());
                }
                updateFile.delete();
            }
        }
        catch (FileSystemException e) {
            e.printStackTrace();
        }
        // The printer is always touched, even when the folder update failed.
        PrinterRepository.updateModifiedTime(group.getPrinter());
    }


    /**
     * Remove the group from disk.
     * @param group
     */
    public static void deleteMediaGroup(IMediaGroup group) {
        MediaGroupRepository repository = getRepository(group, false);

        if (repository == null) {
            return;
        }

        // The lock is released before deleting because the held lock file would otherwise stop the
        // folder from being removed. A failure is only logged and the delete still goes ahead.
        if (!repository.releaseLock()) {
            ErrorLog.getInstance().logError("Unable to release lock: " + repository.getName());
        }

        FileObject groupFolder = null;
        boolean successfulDelete = false;
        try {
            groupFolder = repository.getRoot();
            if (groupFolder == null) {
                return;
            }
            if (groupFolder.getType().equals(FileType.IMAGINARY)) {
                return;
            }
            // Open handles are closed before the recursive delete.
            groupFolder.close();
            if (MediaGroupRepository.DEBUG_DELETES) {
                ErrorLog.getInstance().logInfo("Deleting MediaGroup " + group.getName() + 
                        ": " + groupFolder.getName().getPath());
            }
            groupFolder.delete(new AllFileSelector());
            successfulDelete = true;
        }
        catch (FileSystemException ex) {
            ErrorLog.getInstance().logError(ex.getMessage());
        }

        // If the delete failed, try again through java.io.File for local files
        if (!successfulDelete) {
            try {
                URL url = groupFolder.getURL();
                if (url.getProtocol().equalsIgnoreCase("file")) {
                    String fileName = url.getPath().replaceFirst("^/+(?=[A-Za-z]:)", "");
                    File groupDir = new File(fileName);
                    if (groupDir.exists()) {
                        if (MediaGroupRepository.DEBUG_DELETES) {
                            ErrorLog.getInstance().logInfo("Deleting MediaGroup " + group.getName() + 
                                    " (File method): " + fileName);
                        }
                        FileUtils.deleteDir(groupDir);
                    }
                }
            }
            catch (FileSystemException ex) {
            }
        }
        PrinterRepository.updateModifiedTime(group.getPrinter());
    }


    /**
     * Rename the group's folder on disk to the new name.
     * @param group
     * @param newName
     */
    public static void renameMediaGroup(IMediaGroup group, String newName) {
        MediaGroupRepository repository = getRepository(group, false);

        if (repository == null) {
            return;
        }

        try {
            FileObject oldObject = repository.getRoot();

            if (oldObject.getType().equals(FileType.IMAGINARY)) {
                return;
            }

            // The name is set before the move so that the lookup below, by process name, finds the
            // renamed folder.
            String oldName = group.getProcessName();
            group.setName(newName);
            try {
                oldObject.moveTo(oldObject.getParent().resolveFile(UriParser.encode(newName)));
            }
            catch (FileSystemException ex) {
                group.setName(oldName);
                throw ex;
            }

            // Assign this new MediaGroupRepository to the MediaGroup
            group.setRepository(getRepository(group, true));
        }
        catch (FileSystemException ex) {
            ex.printStackTrace();
        }

        // It is necessary to update the Media information
        group.clearMedias();
        loadMedias(group);

        updateModifiedTime(group);
    }


    /**
     * Copy the current media group to a new directory location presumably
     * using the different name.
     * @param source
     * @param target
     */
    public static void copyMediaGroup(IMediaGroup source, IMediaGroup target) {
        MediaGroupRepository repository = getRepository(source, false);

        if (repository == null) {
            return;
        }

        // These null checks come after getRepository, which returns null for a null source, so a
        // null source never reaches the log.
        if ((source == null) || (target == null)) {
            ErrorLog.getInstance().logError("Invalid media group: Tried to copy " + source + " to " +
                    target);
            return;
        }

        try {
            FileObject oldObject = repository.getRoot();
            if (oldObject.getType().equals(FileType.IMAGINARY)) {
                ErrorLog.getInstance().logError("Copy from " + oldObject.getName().getPath() + 
                        " failed: Folder does not exist");
                return;
            }
            // The copy goes to a sibling folder named by the target's process name.
            FileObject newObject = oldObject.getParent().resolveFile(
                    UriParser.encode(target.getProcessName()));

            FileUtils.copyFiles(newObject, oldObject, new AllFileSelector(), true);

            target.setRepository(getRepository(target, true));
        }
        catch (FileSystemException ex) {
            ex.printStackTrace();
        }

        updateModifiedTime(target);
    }

    /**
     * Copy the current media objects from disk to this group object.
     */
    public static boolean loadMedias(IMediaGroup mediaGroup) {
        MediaGroupRepository repository = getRepository(mediaGroup, false);
        if (repository == null) {
            return false;
        }
        try {
            if (!repository.getRoot().exists()) {
                return false;
            }
        } 
        catch (FileSystemException e1) {
            ErrorLog.getInstance().logError("MediaGroup folder has been removed: " + mediaGroup.getName());
            return false;
        }

        Collection<MediaRepository> mediaReps = repository.getMedia();

        // Recreate the medias from the repository
        mediaGroup.clearMedias();

        for (MediaRepository mediaRep : mediaReps) {
            // Media whose repository yields no object are skipped.
            IMedia media = mediaRep.createMedia(mediaGroup);

            if (media != null) {
                mediaGroup.addMedia(media);
            }
        }
        return true;
    }

    /**
     * Get the repository for the supplied IMediaGroup, looking it up again
     * through the printer when it is missing or a reset is requested.
     * @param mediaGroup
     * @param resetMedias
     * @return the repository, or null if none can be found
     */
    public static MediaGroupRepository getRepository(IMediaGroup mediaGroup, boolean resetMedias) {
        if (mediaGroup == null) {
            return null;
        }
        MediaGroupRepository mediaGroupRepository = mediaGroup.getRepository();

        if ((mediaGroupRepository == null) || resetMedias) {
            // A group without a printer throws NullPointerException here.
            PrinterRepository printerRepository = mediaGroup.getPrinter().getRepository();

            if (printerRepository == null) {
                return null;
            }

            mediaGroupRepository = printerRepository.getMediaGroup(mediaGroup.getProcessName());
            // May store null when the printer has no such group. The media are still rebound after
            // that.
            mediaGroup.setRepository(mediaGroupRepository);


            Collection<IMedia> allMedias = mediaGroup.getAllMedias();
            if (allMedias != null) {
                for (IMedia media : allMedias) {
                    MediaRepository mediaRepository = MediaRepository.getRepository(media, true);
                    media.setRepository(mediaRepository);
                }
            }
        }
        return mediaGroupRepository;
    }

    /**
     * Clean up resources
     */
    @Override
    @SneakyThrows
    protected void finalize() {
        RepositoryMonitor.getInstance().removeListener(this);

        // This throws NullPointerException if getMedia() was never called, because medias is still
        // null.
        for (MediaRepository mediaRepository : medias) {
            mediaRepository.finalize();
        }
        super.finalize();
    }

    @Override
    public Set<FileObject> getFiles() {
        Set<FileObject> files = new HashSet<FileObject>();
        try {
            FileObject printer = getRoot();
            if (printer == null) {
                return files;
            }
            if (!printer.exists()) {
                return files;
            }
        }
        catch (FileSystemException ex) {
        }
        files.add(getRoot());
        try {
            for(FileObject child : getRoot().getChildren()) {
                files.add(child);
            }
        }
        catch (FileSystemException ex) {
            ErrorLog.getInstance().logError(ex.getMessage());
        }
        return files;
    }

    @Override
    public void created(FileObject file) {
        modified(file);
    }

    @Override
    public void deleted(FileObject file) {
        modified(file);
    }

    @Override
    public void modified(FileObject file) {
        try {
            // Only events for the group folder itself or a direct child of it are handled;
            // anything deeper or elsewhere is ignored.
            if (!file.equals(getRoot()) && !file.getParent().equals(getRoot())) {
                return;
            }
            if (medias == null) {
                getMedia();
            }
            for(FileObject child : getRoot().getChildren()) {
                if (!child.getType().equals(FileType.FILE) && !child.getType().equals(FileType.IMAGINARY)) {
                    boolean isNew = true;
                    // Only folders not already tracked in medias are new; medias is filled from
                    // disk above if it was never loaded.
                    for (MediaRepository media : medias) {
                        if (media.getRoot().equals(child)) {
                            isNew = false;
                            break;
                        }
                    }
                    if (isNew) {
                        // Skip folders that are still being written
                        FileObject busyFlag = child.getChild(".busy");
                        if (busyFlag != null && busyFlag.exists()) {
                            return;
                        }
                        MediaRepository mediaRepository = MediaRepository.create(child, getURI());
                        if (mediaRepository != null) {
                            medias.add(mediaRepository);
                            SystemRepository.created(mediaRepository);
                            System.out.println("Media created: " + mediaRepository.getRoot());
                        }
                    }
                }
            }
            
            // Removals are collected first and applied afterwards, so the set is not changed while
            // it is being iterated.
            LinkedList<MediaRepository> removeRepTemp = new LinkedList<MediaRepository>();
            for (MediaRepository repository : medias) {
                if (!repository.getRoot().exists()) {
                    removeRepTemp.add(repository);
                }
            }
            for (MediaRepository repository : removeRepTemp) {
                medias.remove(repository);
                try {
                    // Errors while finalizing a removed media are swallowed so the remaining
                    // removals and the delete notification still run.
                    repository.finalize();
                }
                catch (Throwable ex) {}
                SystemRepository.deleted(repository);
                System.out.println("Media removed: " + repository.getRoot());
            }
        }
        catch (FileSystemException ex) {
            ErrorLog.getInstance().logError(ex.getMessage());
        }
    }

    @Override
    public URI getURI() {
        // Built from the printer URI's scheme, host and path plus "/" plus this folder's base
        // name; the printer URI's query and fragment are dropped. For a printer path "/p1" and a
        // folder named "Glossy" the result path is "/p1/Glossy". Returns null if the parts do not
        // form a valid URI.
        try {
            return new URI(printer.getScheme(), printer.getHost(), printer.getPath() + "/" + getName(), null);
        }
        catch (URISyntaxException ex) {
            ErrorLog.getInstance().logError(ex.getMessage());
            return null;
        }
    }
}
