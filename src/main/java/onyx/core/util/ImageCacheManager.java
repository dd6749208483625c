package onyx.core.util;

import java.awt.Dimension;
import java.awt.RenderingHints;
import java.io.File;
import java.util.Properties;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import onyx.core.sourceimage.ISourceImage;
import onyx.framework.controls.cache.Cache;
import onyx.framework.controls.cache.PersistenceException;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileNameCreator;
import onyx.printer.IMode;

/**
 * Manages retrieval and storage of thumbnail images.
 * Uses the Cache package to hold thumbnails used throughout the app for viewing files.
 */
public class ImageCacheManager {

    /**
     * Shared by every instance. While null, the RIP stage in GenerateImage is skipped and
     * thumbnails come from the Java readers only.
     */
    static IMode mode = null;

    private static final int DEFAULT_SIZE;

    static {
        // Read once when the class loads. A non-positive setting falls back to 500 entries.
        int size = DefaultParser.parseIntDefault(OnyxApp.getProperty("thumbnailmanager_cache_size", "500"), 500);
        if (size <= 0) {
            size = 500;
        }
        DEFAULT_SIZE = size;
        ErrorLog.getInstance().logConfig("ThumbnailManager setting cache size to " + DEFAULT_SIZE);
    }

    /** Do not thumbnail files larger than this. */
    static final long MAX_FILE_SIZE;

    static {
        // 52428800 bytes is 50 MB, as the log line below reports (52428800 / 1048576 = 50). A
        // non-positive setting falls back to that value.
        long maxSize = DefaultParser.parseLongDefault(OnyxApp.getProperty("thumbnailmanager_max_file_size", "52428800"),
                52428800L);
        if (maxSize <= 0L) {
            maxSize = 52428800L;
        }
        MAX_FILE_SIZE = maxSize;
        ErrorLog.getInstance().logConfig("ThumbnailManager setting maximum file size to " + (MAX_FILE_SIZE / (1024 * 1024L)) + "MB");
    }

    /** Default thumbnail type is PNG */
    private static final ImageCacheManager$ThumbnailType DEFAULT_TYPE = ImageCacheManager$ThumbnailType.PNG;

    /** Cache to store resized images that have been created for the thumbnails */
    private Cache cache;

    /** Directory in which cached thumbnails are stored. */
    private File cacheDirectory;

    /** Correlates to TIFF, JPEG, PNG choice */
    private ImageCacheManager$ThumbnailType type;
    private int cacheSize;

    /**
     * When true, files larger than MAX_FILE_SIZE finish with no images instead of being rendered.
     */
    boolean useMaximumSize;

    /**
     * The same hints are passed to every read and scale operation, across all instances.
     */
    static RenderingHints hints = CacheManager.getCacheHint("DEFAULT_CACHE");

    static LinkedBlockingQueue<Runnable> threadQueue;
    private static ThreadPoolExecutor pool;
    static {
        // One CPU gives 2 threads. Otherwise there are 1.5 per CPU, truncated, so 4 CPUs give 6
        // and 3 give 4. The property below can override either value.
        int processorCount = Runtime.getRuntime().availableProcessors();
        int threadCount;
        if (processorCount < 2) {
            threadCount = 2;
        } else {
            threadCount = (int)(1.5 * processorCount);
        }
        threadCount = DefaultParser.parseIntDefault
        (OnyxApp.getProperty("num_thumbnail_render_threads", Integer.toString(threadCount)), threadCount);

        threadQueue = new LinkedBlockingQueue<Runnable>();
        // Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
        // past threadCount. Extra requests wait in threadQueue, which cancel() relies on to drop
        // tasks that have not started.
        pool = new ThreadPoolExecutor(threadCount, threadCount, 1, TimeUnit.SECONDS, threadQueue);
        pool.setThreadFactory(new ImageCacheManager$ThreadCreator());
    }

    /**
     * Instantiate the ImageCacheManager using the default values.
     */
    public ImageCacheManager() {
        this(DEFAULT_TYPE, null, DEFAULT_SIZE);
    }

    /**
     * Instantiate the ImageCacheManager with a particular ThumbnailType
     * @param type
     *            The ThumbnailType, either TIFF, JPEG, or PNG.
     */
    public ImageCacheManager(ImageCacheManager$ThumbnailType type) {
        this(type, null, DEFAULT_SIZE);
    }

    /**
     * Instantiate the ImageCacheManager using a particular directory to store the thumbnails.
     * @param cacheDirectory
     *            Directory which will store the newly created thumbnails.
     */
    public ImageCacheManager(File cacheDirectory) {
        this(DEFAULT_TYPE, cacheDirectory, DEFAULT_SIZE);
    }

    /**
     * Instantiate the ImageCacheManager using a particular ThumbnailType and cache size.
     * @param type
     *            The ThumbnailType, either TIFF, JPEG, or PNG.
     * @param cacheSize
     *            The maximum number of thumbnails contained in the cache.
     */
    public ImageCacheManager(ImageCacheManager$ThumbnailType type, int cacheSize) {
        this(type, null, cacheSize);
    }

    /**
     * Instantiate the ImageCacheManager using a particular ThumbnailType and directory to store the thumbnails.
     * @param type
     *            The ThumbnailType, either TIFF, JPEG, or PNG.
     * @param cacheDirectory
     *            Directory which will store the newly created thumbnails.
     */
    public ImageCacheManager(ImageCacheManager$ThumbnailType type, File cacheDirectory) {
        this(type, cacheDirectory, DEFAULT_SIZE);
    }

    /**
     * Instantiate the ImageCacheManager using a particular directory to store the thumbnails and cache size.
     * @param cacheDirectory
     *            Directory which will store the newly created thumbnails.
     * @param cacheSize
     *            The maximum number of thumbnails contained in the cache.
     */
    public ImageCacheManager(File cacheDirectory, int cacheSize) {
        this(DEFAULT_TYPE, cacheDirectory, cacheSize);
    }

    /**
     * Instantiate the ImageCacheManager using a particular ThumbnailType, directory and cache size.
     * @param type
     *            The ThumbnailType, either TIFF, JPEG, or PNG.
     * @param cacheDirectory
     *            The directory containing the cached thumbnails.
     * @param cacheSize
     *            The maximum number of thumbnails contained in the cache.
     */
    public ImageCacheManager(ImageCacheManager$ThumbnailType type, File cacheDirectory, int cacheSize) {

        // verify that a valid type was passed in.
        if (type == null) {
            throw new IllegalArgumentException("A ThumbnailType must be supplied.");
        }

        // verify that cacheSize is greater than zero.
        if (cacheSize <= 0) {
            throw new IllegalArgumentException("Cache size must be greater than zero.");
        }

        // set instance variables.
        this.type = type;
        this.cacheSize = cacheSize;

        // validate the cacheDirectory exists.
        this.cacheDirectory = validateDirectory(cacheDirectory);
        // Size checking stays off until useMaximumSize(true) is called.
        useMaximumSize = false;

        // Create the cache
        try {
            Properties p = new Properties();
            // The cache learns where to persist its entries through the "cache-dir" property.
            p.setProperty("cache-dir", this.cacheDirectory.getAbsolutePath());
            this.cache = new Cache(type.getCacheDescription(), p, cacheSize);

        } catch (PersistenceException pe) {
            // PersistenceException is unchecked, since the constructor declares no throws clause.
            // Construction therefore fails for the caller after the error is logged.
            ErrorLog.getInstance().logError("Thumbnail cache could not be initialized.");
            this.cache = null;
            // rethrow the PersistenceException
            throw pe;
        }

    }

    /**
     * This is static, so changing the mode affects every instance and every request still queued.
     */
    public static void setMode(IMode m) {
        mode = m;
    }

    public void useMaximumSize(boolean useMax) {
        useMaximumSize = useMax;
    }

    /**
     * A null directory resolves to settings_dir/ThumbCache. mkdir creates only the last level, and
     * its result is not checked.
     */
    private File validateDirectory(File cacheDirectory){

        if(cacheDirectory == null){
            cacheDirectory = new File(
                    OnyxApp.getProperty("settings_dir")
                            + File.separator + "ThumbCache"
                            + File.separator);
        }

        if(!cacheDirectory.exists()){
            cacheDirectory.mkdir();
        }

        return cacheDirectory;
    }

    /**
     * This gives suffixes such as "-120x90". They are appended to the file ID so each size of the
     * same file has its own cache entry.
     */
    final String getImageSizeKey(Dimension size){
        return "-" + size.width + "x" + size.height;
    }
    /**
     * Returns the ThumbnailType
     * @return The ThumbnailType, either TIFF, JPEG, or PNG.
     */
    public ImageCacheManager$ThumbnailType getCacheType() {
        return this.type;
    }

    /**
     * Returns the size of the cache.
     * @return The maximum number of thumbnails contained in the cache.
     */
    public int getCacheSize() {
        return this.cacheSize;
    }

    /**
     * Returns the cache directory.
     * @return The directory containing the cached thumbnails.
     */
    public File getCacheDirectory() {
        return this.cacheDirectory;
    }

    /**
     * The returned Future is the task itself. Rendering runs on the shared pool, and get() on the
     * result blocks until the task finishes or is cancelled.
     */
    public Future<ISourceImage[]> get(File file, Dimension size, ImageCacheManager$ImageProgressListener listener) {
        ImageCacheManager$GenerateImage image = new ImageCacheManager$GenerateImage(this, file, size, listener);
        pool.execute(image);
        return image;
    }

    /**
     * Request that the thumbnail be removed from the cache.
     * @param f
     *            The file to remove from the cache.
     * @param size
     *            Custom size of the thumbnail to be removed.
     */
    public void remove(File f, Dimension size) {
        // This must build the key the same way entries are stored, file ID plus size suffix, or
        // the entry is not found.
        String key = FileNameCreator.getID(f) + getImageSizeKey(size);
        try {
            cache.remove(key);
        } catch (PersistenceException e) {
            // The cache entry could not be removed; delete the file instead.
            f.delete();
        }
    }
}
