package onyx.repository;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentLinkedQueue;

import lombok.SneakyThrows;

import net.jcip.annotations.GuardedBy;

import onyx.framework.repository.Repository;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;
import onyx.printer.impl.basic.BasicPrinterFactory;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;
import org.apache.commons.vfs.provider.UriParser;

/**
 * Represents the root of the printer repository.
 * <BR>
 * The repository root folder has the following structure:
 * <BR>- Printers (this folder holds all printer instances)
 * <BR>  - Printer X
 */
public class SystemRepository extends LockingRepository implements RepositoryListener
{
	public enum RepositoryType
	{
		/** Represents the default repo type. */
		DEFAULT,
		/** To get a PrinterRepository from the URI. */
		PRINTER,
		/** To get a MediaGroupRepository from the URI. */
		MEDIAGROUP,
		/** To get a MediaRepository from the URI. */
		MEDIA,
		/** To get a ModeRepository from the URI. */
		MODE,
	};

	/** The singleton <code>SystemRepository</code> instance. */
	@GuardedBy("SystemRepository.class")
	private static SystemRepository instance;

	private IPrinterFactory factory;

	private static RepositoryChangeListener changeListener;

	private URI host;

	/** The list of printers this system repository holds. */
	private ConcurrentLinkedQueue<PrinterRepository> printerRepositories;

	/**
	 * Gets the singleton instance.
	 * @return Returns the singleton instance of the repository.
	 */
	public static synchronized SystemRepository getInstance()
	{
		return instance;
	}

	/**
	 * Initializes the repository with the specified location.
	 * @param root
	 *            The physical location of the repository.
	 * @param id
	 *            The URI identifying the host of this repository.
	 * @param listener
	 * 			if null, caching is disabled, else caching is used.
	 */
	public static synchronized void initialize(File root, URI id,
	        RepositoryChangeListener listener)
	{
		try
		{
			// setup the repository listener
			changeListener = listener;

			// Resolving "." against the root gives the root folder itself as a file object.
			FileObject onyx = FileUtils.getFileSystemManager().resolveFile(root,
			        ".");
			// The instance is replaced on each call; the old instance stays registered with the
			// monitor.
			instance = new SystemRepository(onyx, id);

			// create the repository monitor
			RepositoryMonitor.getInstance().addListener(instance);

			// the file monitor only runs when caching is enabled
			if (changeListener == null)
				instance.enableFileMonitor(false);
			else
				instance.enableFileMonitor(true);

		}
		catch (FileSystemException ex)
		{
			ErrorLog.getInstance().logError(
			        "Unable to initialize file system manager: " + ex.getMessage());
			return;
		}
	}

	public static synchronized void initialize(File root)
	{
		String host = null;
		URI id = null;
		try
		{
			InetAddress address = InetAddress.getLocalHost();
			host = address.getHostName();
			// Any character outside letters, digits, '-' and '.' becomes '-', so "my_host" becomes
			// "my-host" and the URI host stays valid.
			host = host.replaceAll("[^a-zA-Z0-9-.]", "-");
			id = new URI("repo", host, null, null);
		}
		catch (UnknownHostException uhe)
		{
			// If the local host can't be found, the repository is set up with "unknown-host".
			uhe.printStackTrace();
			id = URI.create("repo://unknown-host");
		}
		catch (URISyntaxException use)
		{
			ErrorLog.getInstance().logError(
			        "Can not create a URI with the host name: " + host);
			ErrorLog.getInstance().logError(use.getMessage());
			try
			{
				host = "unknown-host";
				id = new URI("repo", host, null, null);
			}
			catch (URISyntaxException use2)
			{
				ErrorLog.getInstance().logError(
				        "Can not create a URI with the host name: " + host);
				ErrorLog.getInstance().logError(use.getMessage());
			}
		}

		// The null listener turns caching off and stops the file monitor.
		initialize(root, id, null);
	}

	SystemRepository(FileObject root, URI host)
	{
		super(root);
		this.host = host;

		printerRepositories = new ConcurrentLinkedQueue<PrinterRepository>();
		factory = new BasicPrinterFactory();
	}

	/**
	 * Caching depends only on whether a change listener was given to initialize.
	 */
	public static boolean isCaching()
	{
		return changeListener != null;
	}

	public void setPrinterFactory(IPrinterFactory impl)
	{
		factory = impl;
	}

	public IPrinterFactory getPrinterFactory()
	{
		return factory;
	}

	public String getName()
	{
		return getRoot().getName().getBaseName();
	}

	public Collection<PrinterRepository> getPrinters()
	{
		// The folder is rescanned when nothing is held yet or caching is off, so without a change
		// listener every call reads the disk again.
		if (printerRepositories.size() == 0 || !isCaching())
		{
			printerRepositories.clear();

			FileObject printersNode;
			try
			{
				printersNode = getRoot().resolveFile("Printers");
				if (null == printersNode) return new ArrayList<PrinterRepository>();

				for (FileObject f : printersNode.getChildren())
				{
					if (f.getType() == FileType.FOLDER)
					{
						// Create printer repository
						PrinterRepository printer = PrinterRepository.create(f, getURI());
						printerRepositories.add(printer);
					}
				}
			}
			catch (FileSystemException e)
			{
				// no printers node
			}
		}
		// Callers get a copy, so changes they make to the returned list never reach the held
		// queue.
		return new ArrayList<PrinterRepository>(printerRepositories);
	}

	public PrinterRepository getPrinter(String name)
	{
		// Going through getPrinters() first means a cached printer is returned without touching
		// the disk.
		for (PrinterRepository printer : getPrinters())
		{
			if (printer.getName().equals(name)) return printer;
		}

		try
		{
			FileObject printersNode = getRoot().getChild("Printers");
			if (null == printersNode) return null;

			FileObject folder = null;

			// The name is URI-encoded so characters such as spaces or '#' resolve as one child
			// folder and not as URI syntax.
			folder = printersNode.resolveFile(UriParser.encode(name));
			// Only a direct child of the Printers folder is a printer.
			if (!printersNode.getName().equals(folder.getName().getParent())) return null;
			// A plain file with the printer's name blocks the lookup and no folder is created over
			// it.
			if (folder.getType() == FileType.FILE) return null;

			// An existing folder that was not found above is wrapped but not added to the held
			// list.
			if (folder.getType() == FileType.FOLDER) return PrinterRepository
			        .create(folder, getURI());

			// An unknown name creates a new printer folder on disk, so a lookup can add a printer
			// as a side effect.
			folder.createFolder();
			PrinterRepository printerFolder = PrinterRepository.create(folder,
			        getURI());
			printerRepositories.add(printerFolder);
			return printerFolder;

		}
		catch (FileSystemException ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Enables or disables the file system monitor for this repository instance.
	 * @param state
	 *            Specifies if file system events will be monitored.
	 */
	public void enableFileMonitor(boolean state)
	{
		if (state)
		{
			RepositoryMonitor.getInstance().start();
		}
		else
		{
			RepositoryMonitor.getInstance().stop();
		}

	}

	/**
	 * Returns the Printers folder and each printer folder in it, the set the monitor watches.
	 */
	@Override
	public Set<FileObject> getFiles()
	{
		Set<FileObject> folders = new HashSet<FileObject>();
		try
		{
			FileObject root = getRoot();
			if (root == null) return folders;
			if (!root.exists()) return folders;
		}
		catch (FileSystemException ex)
		{
			// can't resolve root file object..do nothing
		}

		FileObject foPrinters = null;
		try
		{
			foPrinters = getRoot().getChild("Printers");
			// A missing Printers folder gives an empty set, and the root is never in the set.
			if (null == foPrinters) return new HashSet<FileObject>();

			folders.add(foPrinters);
			for (FileObject child : foPrinters.getChildren())
			{
				if (!child.exists()) continue;

				if (child.getType().equals(FileType.FOLDER)) folders.add(child);
			}
		}
		catch (FileSystemException ex)
		{
			// can't resolve printers folder..do nothing
		}

		return folders;
	}

	/**
	 * Only a change to the Printers folder itself is handled; changes below it are ignored here.
	 */
	@Override
	public void modified(FileObject modified)
	{
		FileObject printers;
		try
		{
			printers = this.getRoot().resolveFile("Printers");
			if (null == printers) return;

			if (modified.equals(printers))
			{
				// changes in printers directory, get children
				// and add any that are not already in our list.
				for (FileObject printer : printers.getChildren())
				{
					// skip files
					if (printer.getType().equals(FileType.FILE)) continue;

					// skip imaginary folders
					if (printer.getType().equals(FileType.IMAGINARY)) continue;

					// see if it is in our list
					boolean found = false;
					for (PrinterRepository repo : printerRepositories)
					{
						// Printers are matched by their root folder, not by name.
						if (printer.equals(repo.getRoot()))
						{
							found = true;
							break;
						}
					}

					// skip printers with an invalid file on them.
					if (!found)
					{
						FileObject inval = printer.getChild(".invalid");
						if (inval != null && inval.exists())
						{
							found = true;
						}
					}

					// skip printers directories with no children
					if (!found && printer.getChildren().length <= 0) found = true;

					// not in list and is not invalid, add it
					if (!found)
					{
						PrinterRepository repo = PrinterRepository.create(printer,
						 getURI());
						if (repo != null)
						{
							// add the new printer to our list
							printerRepositories.add(repo);
							// notify the root that a new
							// printer has been created
							created(repo);

							System.out.println("Printer created: " + repo.getRoot());
						}

					}

				}

				// remove all printers that no longer exist.
				for (PrinterRepository repo : printerRepositories)
				{
					// if the root no longer exists, remove the printer
					if (!repo.getRoot().exists())
					{
						printerRepositories.remove(repo);
						try
						{
							// The printer is finalized before listeners are told it was deleted.
							repo.finalize();
						}
						catch (Throwable ex)
						{

						}
						deleted(repo);
						System.out.println("Printer removed: " + repo.getRoot());
					}
				}
			}
		}
		catch (FileSystemException e)
		{
			ErrorLog.getInstance().logError(e.getMessage());
			return;
		}
	}

	/**
	 * Creation and deletion events are all handled as a rescan of the Printers folder.
	 */
	@Override
	public void created(FileObject created)
	{
		modified(created);
	}

	@Override
	public void deleted(FileObject deleted)
	{
		modified(deleted);
	}

	// *** These relay the emitted changed/removed/created events to our
	// application listener ***
	public static void modified(Repository repository)
	{
		if (changeListener != null) changeListener.repositoryChanged(repository);
	}

	public static void deleted(Repository repository)
	{
		if (changeListener != null) changeListener.repositoryRemoved(repository);
	}

	public static void created(Repository repository)
	{
		if (changeListener != null) changeListener.repositoryCreated(repository);
	}

	@Override
	@SneakyThrows
	protected void finalize()
	{
		RepositoryMonitor.getInstance().removeListener(this);
		for (PrinterRepository printer : printerRepositories)
		{
			printer.finalize();
		}

		super.finalize();
	}

	@Override
	public URI getURI()
	{
		// Host characters are replaced as in initialize(File); if that fails "unknown-host" is
		// tried, and null is returned only when both fail.
		String host = "";
		try
		{
			// A null host makes this call throw a NullPointerException, which is not caught here.
			host = this.host.getHost();
			host = host.replaceAll("[^a-zA-Z0-9-.]", "-");
			return new URI("repo", host, "", "");
		}
		catch (URISyntaxException ex)
		{
			ErrorLog.getInstance().logError(
			        "Can not create a URI with the host name: " + host);
			ErrorLog.getInstance().logError(ex.getMessage());
		}

		try
		{
			host = "unknown-host";
			return new URI("repo", host, "", "");
		}
		catch (URISyntaxException ex)
		{
			ErrorLog.getInstance().logError(
			        "Can not create a URI with the host name: " + host);
			ErrorLog.getInstance().logError(ex.getMessage());
		}

		return null;
	}

	public static Repository getRepository(URI otherRoot)
	{
		return getRepository(otherRoot, RepositoryType.DEFAULT);
	}

	public static Repository getRepository(URI otherRoot, RepositoryType type)
	{
		if (otherRoot == null) return null;

		// A URI with no scheme gives a NullPointerException here.
		if (!otherRoot.getScheme().equals("repo")) return null;

		SystemRepository sys = getInstance();

		PrinterRepository printer = null;
		MediaGroupRepository mediaGroup = null;
		MediaRepository media = null;
		ModeRepository mode = null;

		// Decode all path which contains the URIs element separator
		// '/', a file or folder name cannot contain a '/' so it
		// is safe.
		String path = otherRoot.getPath();
		// Path segments map in order to printer, media group, media and mode; "/P1/G1" gives depth
		// 2 and a media group by default. Segments after the fourth are ignored.
		StringTokenizer tokens = new StringTokenizer(path, "/");
		int depth = 0;

		try
		{
			while (tokens.hasMoreTokens() && depth < 4)
			{
				// Each segment is URL-decoded, so "%20" becomes a space before the lookup.
				String name = URLDecoder.decode(tokens.nextToken(), "UTF-8");
				switch (depth)
				{
				case 0: // printer
					// A printer name that is not known creates that printer's folder, through
					// getPrinter.
					printer = sys.getPrinter(name);
					if (printer == null) return null;
					depth++;
					break;
				case 1: // media group
					mediaGroup = printer.getMediaGroup(name);
					if (mediaGroup == null) return null;
					depth++;
					break;
				case 2: // media
					media = mediaGroup.getMedia(name);
					if (media == null) return null;
					depth++;
					break;
				case 3: // mode
					mode = media.getMode(name);
					if (mode == null) return null;
					depth++;
					break;

				}
			}
		}
		catch (UnsupportedEncodingException e)
		{
		}

		switch (type)
		{
		case DEFAULT:
			if (depth == 0)
				return sys;
			else if (depth == 1)
				return printer;
			else if (depth == 2)
				return mediaGroup;
			else if (depth == 3)
				return media;
			else if (depth == 4)
				return mode;
			break;
		// A typed request returns the item at that level when the path reaches at least that deep,
		// so PRINTER with "/P1/G1" gives the printer.
		case PRINTER:
			if (depth >= 1) return printer;
			break;
		case MEDIAGROUP:
			if (depth >= 2) return mediaGroup;
			break;
		case MEDIA:
			if (depth >= 3) return media;
			break;
		case MODE:
			if (depth >= 4) return mode;
			break;
		}
		return null;
	}
}
