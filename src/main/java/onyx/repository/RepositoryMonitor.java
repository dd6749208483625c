package onyx.repository;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.vfs.FileChangeEvent;
import org.apache.commons.vfs.FileListener;
import org.apache.commons.vfs.FileObject;

/** Monitor a set of files and folders and notify listeners on change
 * This is a Facaded adaptor for Commons VFS FileMonitor.
 * Listeners are held by weak reference; files are reference counted.
 *
 */
public class RepositoryMonitor implements FileListener {

    private static RepositoryMonitor monitorInstance = null;

    private RepositoryFileMonitor fileMonitor;
    private Set<WeakReference<RepositoryListener>> listeners = new
        HashSet<WeakReference<RepositoryListener>>();

    /**
     * Per-file count of live registrations; a file is handed to the monitor only when its count
     * goes from zero to one and taken off when it drops back to zero.
     */
    private Map<FileObject, Integer> countMap = new HashMap<FileObject, Integer>();

    private RepositoryMonitor() {
    }

    /**
     * Lazily creates the single shared monitor; synchronized so two first callers cannot each
     * build one.
     */
    public synchronized static RepositoryMonitor getInstance() {
        if (monitorInstance == null) {
            monitorInstance = new RepositoryMonitor();
        }

        return monitorInstance;
    }

    /**
     * Add a FileChangeListener to the list of Listeners
     *
     * @param listener
     */
    public void addListener(RepositoryListener listener) {

        // Held weakly, so a listener nobody else references can be collected and is then skipped
        // when events are dispatched.
        listeners.add(new WeakReference<RepositoryListener>(listener));
        // Before start() there is no monitor, so only the listener is recorded; start() registers
        // its files later.
        if (fileMonitor != null) {
            Iterator<FileObject> fileIterator = listener.getFiles().iterator();
            while (fileIterator.hasNext()) {
                addFile(fileIterator.next());
            }
        }
    }

    /**
     * Remove a Listener which implements FileChangeListener from the list of listeners.
     * @param listener
     */
    public void removeListener(RepositoryListener listener) {
        // WeakReference equality is identity of the reference object, so the stored reference is
        // found by comparing the listener it holds.
        Iterator<WeakReference<RepositoryListener>> referenceIterator = listeners.iterator();
        while (referenceIterator.hasNext()) {
            if (referenceIterator.next().get() == listener) {
                referenceIterator.remove();
            }
        }
        // Counts are decremented from the files the listener reports now, so they must match the
        // files it reported when it was added.
        if (fileMonitor != null) {
            Iterator<FileObject> fileIterator = listener.getFiles().iterator();
            while (fileIterator.hasNext()) {
                removeFile(fileIterator.next());
            }
        }

    }

    public synchronized void fileChanged(FileChangeEvent event) {
        // we aren't going to pass .lock to any registered listeners

        FileObject file = event.getFile();
        // Lock files are dropped here so listeners never see them change.
        if (file.getName().getBaseName().equals(".lock")) {
            return;
        }

        // Dispatch goes over a copy so a listener that adds or removes listeners from its callback
        // does not disturb the iteration.
        Iterator<WeakReference<RepositoryListener>> listenerIterator = new
            HashSet<WeakReference<RepositoryListener>>(listeners).iterator();

        while (listenerIterator.hasNext()) {
            RepositoryListener listener = listenerIterator.next().get();
            if (listener != null) {
                if (listener.getFiles().contains(file)) {
                    listener.modified(file);
                }
            }
        }

    }

    public synchronized void fileCreated(FileChangeEvent event) throws Exception {
        // we aren't going to pass .lock to any registered listeners

        FileObject file = event.getFile();
        if (file.getName().getBaseName().equals(".lock")) {
            return;
        }

        Iterator<WeakReference<RepositoryListener>> listenerIterator = new
            HashSet<WeakReference<RepositoryListener>>(listeners).iterator();

        while (listenerIterator.hasNext()) {
            RepositoryListener listener = listenerIterator.next().get();
            if (listener != null) {
                Set<FileObject> files = listener.getFiles();
                // A creation is reported only to listeners watching the parent folder, since a new
                // file cannot already be in anyone's file set.
                if (files.contains(file.getParent())) {
                    listener.created(file);
                }
            }

        }

    }

    public synchronized void fileDeleted(FileChangeEvent event) throws Exception {
        // we aren't going to pass .lock to any registered listeners

        FileObject file = event.getFile();

        if (file.getName().getBaseName().equals(".lock")) {
            return;
        }

        Iterator<WeakReference<RepositoryListener>> listenerIterator = new
            HashSet<WeakReference<RepositoryListener>>(listeners).iterator();

        while (listenerIterator.hasNext()) {
            RepositoryListener listener = listenerIterator.next().get();
            if (listener != null) {
                Set<FileObject> files = listener.getFiles();

                // check if the file matches, if so, callback,
                if (files.contains(file)) {
                    listener.deleted(file);
                }

                // a child of a watched folder was deleted -- notify that the folder changed
                else if (files.contains(file.getParent())) {
                    listener.modified(file.getParent());
                }

            }

        }
    }

    /**
     * Start the FileMonitor
     */
    public void start() {
        // Reuses an existing monitor, so calling start() twice registers every file again and
        // raises each count.
        if (fileMonitor == null) {
            fileMonitor = new RepositoryFileMonitor(this);
        }

        // prevent the FileMonitor from monitoring these files child folders
        fileMonitor.setRecursive(false);

        // register the files of every live listener
               Iterator<WeakReference<RepositoryListener>> listenerIterator = new
                    HashSet<WeakReference<RepositoryListener>>(listeners).iterator();

                WeakReference wReference;
                while (listenerIterator.hasNext()) {
                    wReference = (WeakReference)listenerIterator.next();
                    if (wReference.get() != null) {
                    Iterator<FileObject> fileIterator = ((RepositoryListener)wReference.get())
                        .getFiles().iterator();
                        while (fileIterator.hasNext()) {
                            addFile(fileIterator.next());
                        }
                    }
                }

        // Files are registered before the monitor starts so its first pass already sees them.
        fileMonitor.start();
    }

    /**
     * Stop the FileMonitor
     */
    public void stop() {
        // Counts are released before stopping; listeners already collected cannot be walked, so
        // any counts left over are cleared once the monitor is gone.
        if (fileMonitor != null) {
            Iterator<WeakReference<RepositoryListener>> listenerIterator = new
             HashSet<WeakReference<RepositoryListener>>(listeners).iterator();

             WeakReference wReference;
             while (listenerIterator.hasNext()) {
                 wReference = (WeakReference)listenerIterator.next();
                 if (wReference.get() != null) {
                 Iterator<FileObject> fileIterator = ((RepositoryListener)wReference.get())
                     .getFiles().iterator();
                     while (fileIterator.hasNext()) {
                         removeFile(fileIterator.next());
                     }
                 }
             }

            fileMonitor.stop();
        }
        // Cleared even if it was already null, so a later start() builds a new monitor.
        fileMonitor = null;
        countMap.clear();
    }

    private void addFile(FileObject file) {
        // add
        if (!countMap.containsKey(file)) {
            countMap.put(file, new Integer(1));
            fileMonitor.addFile(file);
        }
        else {
            // in table
            Integer val = countMap.get(file);
            countMap.put(file, new Integer(val.intValue()+1));

       }
    }

    private void removeFile(FileObject file) {
        // remove
        if (!countMap.containsKey(file)) {
            // not counted -- remove from the monitor anyway
            fileMonitor.removeFile(file);
        }
        else {
            Integer val = countMap.get(file);
            if (val.intValue() == 1) {
                // we're going to delete it
                countMap.remove(file);
                fileMonitor.removeFile(file);
            }
            else {
                countMap.put(file, new Integer(val.intValue()-1));
            }

       }


    }

    @Override
    protected void finalize() throws Throwable {
        // Stops the monitor when this instance is collected; the static instance keeps it
        // reachable, so this runs only if that reference goes.
        stop();
        super.finalize();
    }

}
