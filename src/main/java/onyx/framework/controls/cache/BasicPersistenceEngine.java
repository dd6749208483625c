package onyx.framework.controls.cache;

import java.awt.Graphics;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import onyx.framework.media.ImageRead;
import onyx.framework.utils.ErrorLog;

/**
 * Provides basic functionality needed for all persistence engines, including
 * storage, retrieval and directory/cache deletion.
 * 
 */
public abstract class BasicPersistenceEngine implements PersistenceEngine
{
    /**
     * Directory that holds one file per key, named key plus "." plus the engine's extension; null
     * until init or setProperty sets it.
     */
    protected File cacheDir;
    /**
     * Filled lazily by getKeys only on its first non-empty scan; put and remove never update it,
     * so it can go stale.
     */
    protected Set<String> keys = new TreeSet<String>();

    public BasicPersistenceEngine()
    {
    }

    /**
     * Add something to the persistence engine.
     * 
     * @param key
     * @param in
     * @throws PersistenceException
     */
    public void put(String key, BufferedImage in) throws PersistenceException
    {
        try
        {
            File writeFile = null;            

            // The file name is built from the key directly, so a key containing separators lands
            // outside the flat cache layout.
            writeFile = new File (cacheDir, key + "." + getExtension());

            // if the directory does not exist, then create it first.
            if (!cacheDir.exists())
            {
                cacheDir.mkdirs();
            }

            // ensure that color model is supported
            BufferedImage out;
            // Only three-band RGB images are written as-is; anything else, such as grey, indexed
            // or RGB with alpha, is redrawn into a byte-packed copy.
            if (in.getColorModel().getColorSpace().getType() == ColorSpace.TYPE_RGB && 
                in.getSampleModel().getNumBands() == 3)
            {
                out = in;
            }
            else
            {
                // create new image in device RGB space
                if (in.getColorModel().hasAlpha())
                {
                    // Alpha is kept via a four-byte ABGR copy so transparency survives formats
                    // that store it.
                    out = new BufferedImage(in.getWidth(null), in.getHeight(null), BufferedImage.TYPE_4BYTE_ABGR);
                }
                else
                {
                    out = new BufferedImage(in.getWidth(null), in.getHeight(null), BufferedImage.TYPE_3BYTE_BGR);
                }

                // Drawing the source onto the new image performs the colour conversion; the
                // Graphics is not disposed here.
                Graphics g = out.getGraphics();
                g.drawImage(in, 0, 0, null);
            }

            writeImageIO(out, writeFile, null);
        }
        catch (Exception ex)
        {
            // Logs a fixed message only; the cause travels inside the PersistenceException.
            ErrorLog.getInstance().logError("Thumbnail persistence failed.");
            throw new PersistenceException(ex);
        }
    }

    /**
     * Subclasses encode out into writeFile; they may throw unchecked or sneaky exceptions, which
     * put wraps.
     */
    protected abstract void writeImageIO(RenderedImage out, File writeFile, RenderingHints hints);

    /**
     * Extension without the dot, e.g. "jpg", giving files like "abc.jpg".
     */
    protected abstract String getExtension();

    /**
     * Get something from the persistence engine.
     * 
     * @param key
     * @throws PersistenceException
     */
    public BufferedImage get(String key)
    {
        try
        {
            // A missing or unreadable file surfaces as a PersistenceException thrown undeclared,
            // so callers see it even though the signature lists none.
            File readFile = new File(cacheDir + File.separator + key + "." + getExtension());
            javax.media.jai.RenderedOp imageRead = ImageRead.read(readFile, null, null);

            return imageRead.getAsBufferedImage();
        }
        catch (Exception ex)
        {
            throw sneakyThrow(new PersistenceException(ex));
        }
    }

    public Set getKeys()
    {
        // Scans the directory only while the set is empty; once populated later files are not
        // picked up.
        if (keys.size() == 0 && (cacheDir != null && cacheDir.exists() && cacheDir.isDirectory()))
        {
            String[] allKeys = cacheDir.list();
            for (int i = 0; i < allKeys.length; i++)
            {
                // lastIndexOf matches the extension anywhere, e.g. "photo.jpg" gives pos 6 and key
                // "photo" after dropping the dot at pos-1.
                int pos = allKeys[i].lastIndexOf(getExtension());
                // pos 0 would mean a file named just the extension with no key, so it is skipped.
                if (pos > 0)
                {
                    String key = allKeys[i].substring(0, pos - 1);
                    keys.add(key);
                }
            }
        }
        return keys;
    }

    /**
     * Remove a key and its contents from the persistence engine.
     * 
     * @param key
     * @throws PersistenceException
     */
    public void remove(String key) throws PersistenceException
    {
        try
        {
            File readFile = new File(cacheDir + File.separator + key + "." + getExtension());
            // deleteOnExit retries at JVM exit in case the immediate delete failed, e.g. while the
            // file is open.
            if (!readFile.delete())
            {
                readFile.deleteOnExit();
            }
        }
        catch (Exception ex)
        {
            throw new PersistenceException(ex);
        }
    }

    /**
     * Clear out all entries from the persistence engine.
     * 
     * @throws PersistenceException
     */

    public void removeAll() throws PersistenceException
    {
        try
        {
            // Fails with a wrapped exception if cacheDir is null or not a directory, since
            // listFiles then yields null.
            File[] files = cacheDir.listFiles();
            for (int i = 0; i < files.length; i++)
            {
                if (!files[i].delete())
                {
                    files[i].deleteOnExit();
                }
            }
        }
        catch (Exception ex)
        {
            throw new PersistenceException(ex);
        }
    }

    /**
     * Set specific properties for the class.
     * 
     * @param name
     * @param value
     */
    public void setProperty(String name, String value)
    {
        // Only "cache-dir" is recognised here; other names are ignored so subclasses can add their
        // own.
        if (name.equalsIgnoreCase("cache-dir"))
        {
            cacheDir = new File(value);
            if (!cacheDir.exists())
            {
                cacheDir.mkdirs();
            }
        }
    }

    /**
     * Initialize persistence engine.
     * 
     * @param props
     */
    public void init(Properties props)
    {
        // Requires the "cache-dir" property; a missing one makes new File(null) throw.
        cacheDir = new File(props.getProperty("cache-dir"));
        if (!cacheDir.exists())
        {
            cacheDir.mkdirs();
        }
    }

    // Throws the given exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast is erased, so any checked exception escapes unchanged through methods that do
        // not declare it.
        throw (T) thrown;
    }
}
