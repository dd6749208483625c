package onyx.framework.controls.cache;

import java.awt.image.BufferedImage;
import java.util.Properties;
import java.util.Set;

/**
 * Stores and retrieves images by string key; init or setProperty must set the storage location
 * before use.
 */
public interface PersistenceEngine
{

    void init(Properties props);

    /**
     * Add something to the persistence engine.
     * 
     * @param key
     * @param in
     * @throws PersistenceException
     */
    void put(String key, BufferedImage in) throws PersistenceException;

    /**
     * Get something from the persistence engine.
     * 
     * @param key
     * @throws PersistenceException
     */
    BufferedImage get(String key);

    /**
     * Keys currently known to the engine, without extensions.
     */
    Set getKeys();

    /**
     * Remove a key and its contents from the persistence engine.
     * 
     * @param key
     * @throws PersistenceException
     */
    void remove(String key) throws PersistenceException;

    /**
     * Clear out all entries from the persistence engine.
     * 
     * @throws PersistenceException
     */
    void removeAll() throws PersistenceException;

    /**
     * Set specific properties
     * 
     * @param key
     * @param value
     */
    void setProperty(String key, String value);
}
