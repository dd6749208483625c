package onyx.framework.controls.cache;

import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Image cache of at most a given number of entries, kept in memory and persisted on disk by the
 * engine the description names ("cache.persistence.engine.PNG", ".JPEG" or ".TIFF"). The least
 * recently used entry is dropped, from memory and disk, when the cache is full.
 */
public class Cache
{
    private final PersistenceEngine engine;
    private final int maxSize;
    private final LinkedHashMap<String, BufferedImage> memory;

    /**
     * @param description names the persistence engine
     * @param props engine properties ("cache-dir": the folder of the persisted entries)
     * @param maxSize the maximum number of entries
     * @throws PersistenceException if the description names no engine
     */
    public Cache(String description, Properties props, int maxSize)
    {
        this.engine = createEngine(description);
        this.engine.init(props);
        this.maxSize = maxSize;
        // Access order (third argument true): get moves an entry to the end, so iteration starts
        // at the least recently used entry.
        this.memory = new LinkedHashMap<String, BufferedImage>(16, 0.75f, true);
    }

    private static PersistenceEngine createEngine(String description)
    {
        // Only the text after the last dot counts, ignoring case, so "png" also works. A null
        // description fails like an unknown one.
        String kind = description == null ? "" : description.substring(description.lastIndexOf('.') + 1);
        if (kind.equalsIgnoreCase("PNG"))
            return new PNGPersistenceEngine();
        if (kind.equalsIgnoreCase("JPEG"))
            return new JPEGPersistenceEngine();
        if (kind.equalsIgnoreCase("TIFF"))
            return new TIFFPersistenceEngine();
        throw new PersistenceException("Unknown cache persistence engine: " + description);
    }

    /** The image stored under key, from memory or disk, or null. */
    public synchronized BufferedImage get(String key)
    {
        BufferedImage image = memory.get(key);
        if (image == null)
        {
            // An image found on disk is kept in memory, which can evict other entries.
            image = engine.get(key);
            if (image != null)
                remember(key, image);
        }
        return image;
    }

    public synchronized void put(String key, BufferedImage image) throws PersistenceException
    {
        // Stored on disk first; if that throws, memory is left unchanged.
        engine.put(key, image);
        remember(key, image);
    }

    public synchronized void remove(String key) throws PersistenceException
    {
        memory.remove(key);
        engine.remove(key);
    }

    public synchronized void removeAll() throws PersistenceException
    {
        memory.clear();
        engine.removeAll();
    }

    private void remember(String key, BufferedImage image)
    {
        memory.put(key, image);
        Iterator<Map.Entry<String, BufferedImage>> it = memory.entrySet().iterator();
        // Drops entries from the least recently used end, in memory and on disk, until at most
        // maxSize remain. With maxSize 0 or less, even the entry just added is dropped at once.
        while (memory.size() > maxSize && it.hasNext())
        {
            String eldest = it.next().getKey();
            it.remove();
            engine.remove(eldest);
        }
    }
}
