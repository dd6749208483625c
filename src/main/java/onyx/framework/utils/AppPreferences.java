package onyx.framework.utils;

import java.io.File;
import java.util.prefs.BackingStoreException;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import onyx.framework.prefs.OnyxFilePreferences;

/**
 * System wide Preferences. Two separate branches of preferences are stored.
 * They are the <em>User</em> and <em>System</em> preferences. The User branch
 * should be used to store preferences that can be specific to this user of the
 * computer. They would include things like color preferences, last selected
 * document or default save location. System preferences are for settings that
 * should be attached to the computer. Floppy drive, printer settings, Com port
 * are examples where preferences should be stored once for a particular
 * computer and not copied for each user.
 * <p>
 * Preferences are stored in a write to disk or flushed mechanism. That is, you
 * need to call {@link #commit()} to have the application write the data to
 * disk. On the other hand, you can assume a key has been set once you set it.
 * You won't need to flush the value for future set or get calls. The flush is
 * only to force the preferences to the disk and never needs to be called to
 * read or write data.
 * <p>
 * Feel free to check the Java Docs for the Preferences class for more details
 * on the interaction with the implementation of Java preferences. This is just
 * a fairly basic wrapper.
 */
public class AppPreferences
 {
   /**
    * The user preference "node".
    */

   private Preferences userPrefs;
   /**
    * The system preference "node".
    */

   private Preferences systemPrefs;
   /**
    * The single instance of the application preferences.
    */

   private static AppPreferences prefs;

   /**
    * Creates a preferences store with the specified user and system objects.
    *
    * @param user The user preferences object. This object will be used to store
    *        and retrieve settings that are specific to the user of this
    *        computer.
    * @param system The system preferences object. This object will be used to
    *        store and retrieve system settings that are specific to the
    *        computer of this install and are useful across all users of this
    *        computer.
    */

   private AppPreferences(Preferences user, Preferences system)
    {
      userPrefs = user;
      systemPrefs = system;
   }
   
   /**
    * Returns an instance of this class. Use the returned instance object to
    * call the get and set methods of this class to read or write the
    * preferences. This will be created as a file dependent instance of
    * OnyxFilePreferences.
    *
    * @return The AppPreferences object.
    */

   public static synchronized AppPreferences getAppPreferences()
    {
      // Both paths are null, so the default locations apply when this is the first call; otherwise
      // the existing instance is returned unchanged.
      return getAppPreferences(null, null);
   }

   /**
    * Returns an instance of this class. This will be created as a file
    * dependent instance of OnyxFilePreferences, with the user data file at
    * its default location.
    *
    * @param systemPath the path of the system data file. This file will be
    *        used to store or retrieve preference data that is appropriate
    *        for this computer and possibly for all users. If passing null,
    *        the default location will be used. Will not be used if the
    *        preferences have already been created.
    * @return AppPreferences object.
    * @see #getAppPreferences(String, String)
    */

   public static synchronized AppPreferences getAppPreferences(String systemPath)
    {
      // The user path stays null, so only the system location can be chosen here, and only on the
      // first call.
      return getAppPreferences(null, systemPath);
   }

   /**
    * Returns an instance of this class. This will be created as a file
    * dependent instance of OnyxFilePreferences.
    *
    * @param userPath the path of the user data file. This file will be used to
    *        store or retrieve preference data that are specific to the user of
    *        this computer. If passing null, the default location will be used.
    * @param systemPath the path of the system data file. This file will be 
    *        used to store or retrieve preference data that is appropriate
    *        for this computer and possibly for all users. If passing null,
    *        the default location will be used. Will not be used if the
    *        preferences have already been created.
    * @return AppPreferences object.
    */

   public static synchronized AppPreferences getAppPreferences(String userPath, String systemPath)
    {
      // The instance is created once; paths passed on later calls are ignored, so the first caller
      // decides both file locations.
      if (prefs == null)
       {
         // A null path is passed through as null so the factory picks its default location rather
         // than a File built from null.
         Preferences user_prefs = OnyxFilePreferences.Factory.userRoot(userPath == null ? null : new File(userPath)); 
         Preferences system_prefs = OnyxFilePreferences.Factory.systemRoot(systemPath == null ? null : new File(systemPath));
         // Both roots are created before the field is set, so a failure in either leaves prefs
         // null and a later call tries again.
         prefs = new AppPreferences(user_prefs, system_prefs);
      }
      return prefs;
   }

   /**
    * Commits the modifications that have been made to the user and system 
    * preference objects represented by this instance of preferences.
    */

   public void commit()
    {
      // Each branch is flushed in its own try so a failure saving user data doesn't stop system
      // data from being saved.
      try
       {
         // The null checks guard the flush only; every other method here uses the nodes without
         // checking.
         if (userPrefs != null)
            userPrefs.flush();
      }
      catch (BackingStoreException bse)
       {
         // The exception is logged by message only and not rethrown, so callers can't tell that
         // the write failed.
         ErrorLog.getInstance().logError("Error saving user preferences");
      }
      try
       {
         if (systemPrefs != null)
            systemPrefs.flush();
      }
      catch (BackingStoreException bse)
       {
         ErrorLog.getInstance().logError("Error saving system preferences");
      }
   }

   /**
    * Returns all of the keys that have a value associated with them in the user
    * Preferences node. An empty array is returned if this node has no keys.
    *
    * @return The array of String keys in this user node, or null on error.
    */

   public String[] getUserKeys()
   {
      String[] keys = null;
      try
       {
         // The Preferences contract returns an empty array, not null, for a node with no keys;
         // null here means only a backing store error.
         keys = userPrefs.keys();
      }
      catch (BackingStoreException bse)
       {
         ErrorLog.getInstance().logError(bse.getMessage());
         // Null is returned on error, so callers must tell it apart from the empty array.
         keys = null;
      }
      return keys;
   }

   /**
    * Returns the keys that have values associated with them in the system
    * Preferences node. An empty array is returned if this node has no keys.
    *
    * @return The array of String keys in this system node, or null on error.
    */

   public String[] getSystemKeys()
   {
      String[] keys = null;
      try
       {
         // Same contract as the user branch: empty array for no keys, null only when the store
         // fails.
         keys = systemPrefs.keys();
      }
      catch (BackingStoreException bse)
       {
         ErrorLog.getInstance().logError(bse.getMessage());
         keys = null;
      }
      return keys;
   }

   /**
    * Adds a preference change listener to this AppPreferences object for
    * user preferences. A previous registration of the same listener is
    * removed first.
    *
    * @param pcl The preference change listener.
    */

   public void addUserPreferenceChangeListener(PreferenceChangeListener pcl)
    {
      // Removing first keeps one registration per listener, so adding the same listener twice
      // won't deliver each event twice.
      try
       {
         // Preferences throws IllegalArgumentException when the listener isn't registered, which
         // is the normal case on a first add.
         userPrefs.removePreferenceChangeListener(pcl);
      }
      catch (IllegalArgumentException e)
       {
      }
      // The add runs after the try, so it happens whether or not a prior registration existed.
      userPrefs.addPreferenceChangeListener(pcl);
   }


   /**
    * Removes the specified key change listener from the user key to listen for.
    *
    * @param pcl The preference change listener.
    */

   public void removeUserKeyListener(PreferenceChangeListener pcl)
   {
      try
       {
         // Removing a listener that was never added throws IllegalArgumentException; it is
         // swallowed so the call is a no-op.
         userPrefs.removePreferenceChangeListener(pcl);
      }
      catch (IllegalArgumentException e)
       {
      }
   }

   /**
    * Adds a preference change listener to this AppPreferences object for
    * system preferences. A previous registration of the same listener is
    * removed first.
    *
    * @param pcl The preference change listener.
    */

   public void addSystemPreferenceChangeListener(PreferenceChangeListener pcl)
    {
      try
       {
         // As with the user branch, this drops any earlier registration so each listener is
         // notified once per change.
         systemPrefs.removePreferenceChangeListener(pcl);
      }
      catch (IllegalArgumentException e)
       {
      }
      systemPrefs.addPreferenceChangeListener(pcl);
   }

   /**
    * Removes the specified key change listener from the system key to listen
    * for.
    *
    * @param pcl The preference change listener.
    */

   public void removeSystemKeyListener(PreferenceChangeListener pcl)
   {
      try
       {
         // An unregistered listener makes the library throw IllegalArgumentException, swallowed
         // here to make removal idempotent.
         systemPrefs.removePreferenceChangeListener(pcl);
      }
      catch (IllegalArgumentException e)
       {
      }
   }

   /**
    * Reads a user setting.
    *
    * @param key String key value pair to read from.
    * @param defaultValue the default value to return if the key doesn't exist.
    * @return The String value read or supplied default value.
    */

   public String getUserKey(String key, String defaultValue)
   {
      // The default comes back when the key is absent or the store can't be read; the value may
      // still be unflushed to disk.
      return userPrefs.get(key, defaultValue);
   }

   /**
    * Reads a user setting.
    *
    * @param key String key value pair to read from.
    * @param defaultValue the default value to return if the key doesn't exist.
    * @return The boolean value read or supplied default value.
    */

   public boolean getUserKey(String key, boolean defaultValue)
   {
      // Preferences returns the default for a stored value that isn't "true" or "false", ignoring
      // case.
      return userPrefs.getBoolean(key, defaultValue);
   }

   /**
    * Reads a user setting.
    *
    * @param key String key value pair to read from.
    * @param defaultValue the default value to return if the key doesn't exist.
    * @return The byte array value read or supplied default value.
    */

   public byte[] getUserKey(String key, byte[] defaultValue)
   {
      // A stored value that isn't valid Base64 yields the default rather than an exception.
      return userPrefs.getByteArray(key, defaultValue);
   }

   /**
    * Reads a user setting.
    *
    * @param key String key value pair to read from.
    * @param defaultValue the default value to return if the key doesn't exist.
    * @return The double value read or supplied default value.
    */

   public double getUserKey(String key, double defaultValue)
   {
      // A stored string that doesn't parse as a double yields the default.
      return userPrefs.getDouble(key, defaultValue);
   }

   /**
    * Reads a user setting.
    *
    * @param key String key value pair to read from.
    * @param defaultValue the default value to return if the key doesn't exist.
    * @return The float value read or supplied default value.
    */

   public float getUserKey(String key, float defaultValue)
   {
      return userPrefs.getFloat(key, defaultValue);
   }

    /**
    * Reads a user setting associated with a key in the preferences file.
    *
    * @param key String key value pair to read from.
    * @param defaultValue the default value to return if the key doesn't exist.
    * @return The integer value read or supplied default value.
    */

   public int getUserKey(String key, int defaultValue)
   {
      // A stored string that doesn't parse as an int yields the default rather than throwing.
      return userPrefs.getInt(key, defaultValue);
   }

   /**
    * Reads a user setting.
    *
    * @param key String key value pair to read from.
    * @param defaultValue the default value to return if the key doesn't exist.
    * @return The long value read or supplied default value.
    */

   public long getUserKey(String key, long defaultValue)
   {
      return userPrefs.getLong(key, defaultValue);
   }

   /**
    * Writes a user setting.
    *
    * @param key String key to write to.
    * @param value the value to write under the key.
    */

   public void setUserKey(String key, String value)
   {
      // The value is visible to later gets at once; it reaches disk only when commit() flushes.
      userPrefs.put(key, value);
   }

   /**
    * Writes a user setting.
    *
    * @param key String key to write to.
    * @param value the value to write under the key.
    */

   public void setUserKey(String key, boolean value)
   {
      userPrefs.putBoolean(key, value);
   }

   /**
    * Writes a user setting.
    *
    * @param key String key to write to.
    * @param value the value to write under the key.
    */

   public void setUserKey(String key, byte[] value)
   {
      // The bytes are stored Base64-encoded under the key; Preferences limits the encoded length,
      // so large arrays can be rejected.
      userPrefs.putByteArray(key, value);
   }

   /**
    * Writes a user setting.
    *
    * @param key String key to write to.
    * @param value the value to write under the key.
    */

   public void setUserKey(String key, double value)
   {
      userPrefs.putDouble(key, value);
   }

   /**
    * Writes a user setting.
    *
    * @param key String key to write to.
    * @param value the value to write under the key.
    */

   public void setUserKey(String key, float value)
   {
      userPrefs.putFloat(key, value);
   }

   /**
    * Writes a user setting.
    *
    * @param key String key to write to.
    * @param value the value to write under the key.
    */

   public void setUserKey(String key, int value)
   {
      userPrefs.putInt(key, value);
   }

   /**
    * Writes a user setting.
    *
    * @param key String key to write to.
    * @param value the value to write under the key.
    */

   public void setUserKey(String key, long value)
   {
      userPrefs.putLong(key, value);
   }

   /**
    * Reads a system setting associated with a key in the preferences file.
    *
    * @param key String key value pair to read from.
    * @param defaultValue the default value to return if the key doesn't exist.
    * @return The String value read or supplied default value.
    */

   public String getSystemKey(String key, String defaultValue)
   {
      // Reads from the system node, shared by all users of the computer, not the per-user node.
      return systemPrefs.get(key, defaultValue);
   }

   /**
    * Reads a system setting associated with a key in the preferences file.
    *
    * @param key String key value pair to read from.
    * @param defaultValue the default value to return if the key doesn't exist.
    * @return The boolean value read or supplied default value.
    */

   public boolean getSystemKey(String key, boolean defaultValue)
   {
      return systemPrefs.getBoolean(key, defaultValue);
   }

   /**
    * Reads a system setting associated with a key in the preferences file.
    *
    * @param key String key value pair to read from.
    * @param defaultValue the default value to return if the key doesn't exist.
    * @return The byte array value read or supplied default value.
    */

   public byte[] getSystemKey(String key, byte[] defaultValue)
   {
      return systemPrefs.getByteArray(key, defaultValue);
   }

   /**
    * Reads a system setting associated with a key in the preferences file.
    *
    * @param key String key value pair to read from.
    * @param defaultValue the default value to return if the key doesn't exist.
    * @return The double value read or supplied default value.
    */

   public double getSystemKey(String key, double defaultValue)
   {
      return systemPrefs.getDouble(key, defaultValue);
   }

   /**
    * Reads a system setting associated with a key in the preferences file.
    *
    * @param key String key value pair to read from.
    * @param defaultValue the default value to return if the key doesn't exist.
    * @return The float value read or supplied default value.
    */

   public float getSystemKey(String key, float defaultValue)
   {
      return systemPrefs.getFloat(key, defaultValue);
   }

   /**
    * Reads a system setting associated with a key in the preferences file.
    *
    * @param key String key value pair to read from.
    * @param defaultValue the default value to return if the key doesn't exist.
    * @return The integer value read or supplied default value.
    */

   public int getSystemKey(String key, int defaultValue)
   {
      return systemPrefs.getInt(key, defaultValue);
   }

   /**
    * Reads a system setting associated with a key in the preferences file.
    *
    * @param key String key value pair to read from.
    * @param defaultValue the default value to return if the key doesn't exist.
    * @return The long value read or supplied default value.
    */

   public long getSystemKey(String key, long defaultValue)
   {
      return systemPrefs.getLong(key, defaultValue);
   }

   /**
    * Writes a system setting associated with a key in the preferences file.
    *
    * @param key String key to write to.
    * @param value the value to write under the key.
    */

   public void setSystemKey(String key, String value)
   {
      // Visible to later reads at once but written to the system file only on commit().
      systemPrefs.put(key, value);
   }

   /**
    * Writes a system setting associated with a key in the preferences file.
    *
    * @param key String key to write to.
    * @param value the value to write under the key.
    */

   public void setSystemKey(String key, boolean value)
   {
      systemPrefs.putBoolean(key, value);
   }

   /**
    * Writes a system setting associated with a key in the preferences file.
    *
    * @param key String key to write to.
    * @param value the value to write under the key.
    */

   public void setSystemKey(String key, byte[] value)
   {
      // Stored Base64-encoded; the Preferences size limit on values applies to the encoded form.
      systemPrefs.putByteArray(key, value);
   }

   /**
    * Writes a system setting associated with a key in the preferences file.
    *
    * @param key String key to write to.
    * @param value the value to write under the key.
    */

   public void setSystemKey(String key, double value)
   {
      systemPrefs.putDouble(key, value);
   }

   /**
    * Writes a system setting associated with a key in the preferences file.
    *
    * @param key String key to write to.
    * @param value the value to write under the key.
    */

   public void setSystemKey(String key, float value)
   {
      systemPrefs.putFloat(key, value);
   }

   /**
    * Writes a system setting associated with a key in the preferences file.
    *
    * @param key String key to write to.
    * @param value the value to write under the key.
    */

   public void setSystemKey(String key, int value)
   {
      systemPrefs.putInt(key, value);
   }

   /**
    * Writes a system setting associated with a key in the preferences file.
    *
    * @param key String key to write to.
    * @param value the value to write under the key.
    */

   public void setSystemKey(String key, long value)
   {
      systemPrefs.putLong(key, value);
   }
}
