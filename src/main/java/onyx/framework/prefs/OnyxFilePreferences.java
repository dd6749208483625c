package onyx.framework.prefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;

/**
 * Preferences kept in a properties file instead of the platform's store. The root node reads
 * the file when made and writes the whole tree back on flush; keys of child nodes are stored
 * as "child/grandchild/key".
 */
public class OnyxFilePreferences extends AbstractPreferences
{
	/** Default file names, in the user's home folder and in the working folder. */
	private static final String USER_FILE = ".onyx" + File.separator + "user.properties";
	/**
	 * Relative to the working folder (user.dir).
	 */
	private static final String SYSTEM_FILE = "app.properties";

	/** Makes the two roots. */
	public static class Factory
	{
		/**
		 * @param file the user data file (a folder: user.properties in it); null for the
		 *        default in the user's home folder
		 */
		public static OnyxFilePreferences userRoot(File file)
		{
			if (file == null)
			{
				// Under .onyx in the home folder; store creates that folder when it is missing.
				file = new File(System.getProperty("user.home"), USER_FILE);
			}
			else if (file.isDirectory())
			{
				// isUserNode goes by the file name, so a user file not named user.properties
				// counts as a system node.
				file = new File(file, "user.properties");
			}
			return new OnyxFilePreferences(file);
		}

		/**
		 * @param file the system data file (a folder: app.properties in it); null for the
		 *        default in the working folder
		 */
		public static OnyxFilePreferences systemRoot(File file)
		{
			if (file == null)
			{
				file = new File(System.getProperty("user.dir"), SYSTEM_FILE);
			}
			else if (file.isDirectory())
			{
				file = new File(file, SYSTEM_FILE);
			}
			return new OnyxFilePreferences(file);
		}
	}

	private final File file;
	private final Map<String, String> values = new TreeMap<String, String>();
	private final Map<String, OnyxFilePreferences> children = new TreeMap<String, OnyxFilePreferences>();

	private OnyxFilePreferences(File file)
	{
		// A null parent and an empty name make this a root for AbstractPreferences.
		super(null, "");
		this.file = file;
		// load may create child nodes through node(), which needs the maps already made by the
		// field initialisers.
		load();
	}

	private OnyxFilePreferences(OnyxFilePreferences parent, String name)
	{
		super(parent, name);
		// Children have no file; flush and store act on the root.
		this.file = null;
	}

	private void load()
	{
		// A missing file gives an empty tree; so does one that cannot be read, since nothing of it
		// is kept.
		if (!file.isFile())
		{
			return;
		}
		Properties properties = new Properties();
		InputStream in = null;
		try
		{
			in = new FileInputStream(file);
			properties.load(in);
		}
		catch (IOException e)
		{
			return;
		}
		finally
		{
			close(in);
		}
		for (String key : properties.stringPropertyNames())
		{
			// The last slash splits node path from key: "a/b/k" puts k into node a/b; keys without
			// a slash stay in the root.
			int slash = key.lastIndexOf('/');
			if (slash < 0)
			{
				values.put(key, properties.getProperty(key));
			}
			else
			{
				((OnyxFilePreferences) node(key.substring(0, slash))).values.put(key.substring(slash + 1),
						properties.getProperty(key));
			}
		}
	}

	private void collect(String prefix, Properties properties)
	{
		for (Map.Entry<String, String> entry : values.entrySet())
		{
			properties.setProperty(prefix + entry.getKey(), entry.getValue());
		}
		for (OnyxFilePreferences child : children.values())
		{
			// Example: key k in child b of child a is written as "a/b/k", the form load splits
			// again.
			child.collect(prefix + child.name() + "/", properties);
		}
	}

	private void store() throws BackingStoreException
	{
		Properties properties = new Properties();
		// Collected under the root's lock; the file is written outside it.
		synchronized (lock)
		{
			collect("", properties);
		}
		OutputStream out = null;
		try
		{
			File dir = file.getAbsoluteFile().getParentFile();
			if (dir != null && !dir.exists())
			{
				// The mkdirs result is unchecked; if the folder cannot be made, opening the file
				// throws and becomes a BackingStoreException.
				dir.mkdirs();
			}
			out = new FileOutputStream(file);
			// The whole tree replaces the file's contents.
			properties.store(out, null);
		}
		catch (IOException e)
		{
			throw new BackingStoreException(e);
		}
		finally
		{
			close(out);
		}
	}

	private static void close(java.io.Closeable c)
	{
		if (c != null)
		{
			try
			{
				c.close();
			}
			catch (IOException e)
			{
				// nothing more to do
			}
		}
	}

	private OnyxFilePreferences root()
	{
		OnyxFilePreferences node = this;
		while (node.parent() != null)
		{
			node = (OnyxFilePreferences) node.parent();
		}
		return node;
	}

	@Override
	protected void putSpi(String key, String value)
	{
		values.put(key, value);
	}

	@Override
	protected String getSpi(String key)
	{
		return values.get(key);
	}

	@Override
	protected void removeSpi(String key)
	{
		values.remove(key);
	}

	@Override
	protected void removeNodeSpi() throws BackingStoreException
	{
		OnyxFilePreferences parent = (OnyxFilePreferences) parent();
		if (parent != null)
		{
			// Only the parent's entry goes; the node's values leave the file on the next flush.
			parent.children.remove(name());
		}
	}

	@Override
	protected String[] keysSpi() throws BackingStoreException
	{
		// An array copy, so the keys may change while the caller uses it.
		return values.keySet().toArray(new String[values.size()]);
	}

	@Override
	protected String[] childrenNamesSpi() throws BackingStoreException
	{
		return children.keySet().toArray(new String[children.size()]);
	}

	@Override
	protected AbstractPreferences childSpi(String name)
	{
		OnyxFilePreferences child = children.get(name);
		if (child == null)
		{
			child = new OnyxFilePreferences(this, name);
			// Kept, so asking for the same name again returns the same node and its values.
			children.put(name, child);
		}
		return child;
	}

	/** Nothing is re-read: the file belongs to this process while it runs. */
	@Override
	protected void syncSpi() throws BackingStoreException
	{
	}

	@Override
	protected void flushSpi() throws BackingStoreException
	{
		// Only the root has a file; children write nothing themselves.
		if (file != null)
		{
			store();
		}
	}

	/** Only the root has a file, and it writes the whole tree; a child flushes its root. */
	@Override
	public void flush() throws BackingStoreException
	{
		if (file == null)
		{
			root().flush();
		}
		else
		{
			// AbstractPreferences.flush calls flushSpi on this root and its cached children; only
			// the root writes.
			super.flush();
		}
	}

	@Override
	public boolean isUserNode()
	{
		// Goes by file name only: a system file named user.properties counts as user, any other
		// name as system.
		return root().file.getName().equals("user.properties");
	}
}
