package onyx.repository;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

import lombok.SneakyThrows;
import onyx.framework.repository.NamedNode;
import onyx.framework.repository.Repository;
import onyx.framework.repository.exceptions.InvalidSettingsException;
import onyx.framework.utils.FileUtils;
import onyx.repository.strategies.IStrategy;
import onyx.repository.strategies.StAXXMLStrategy;

import org.apache.commons.vfs.AllFileSelector;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemManager;
import org.apache.commons.vfs.FileType;
import org.apache.commons.vfs.provider.UriParser;

/**
 * Repository over a virtual file system root. Settings are loaded and saved through a pluggable
 * strategy, and a ".bak" file sits beside each settings file.
 */
public abstract class BasicRepository implements Repository {
	
	/** File object representing the root of this Repository */
	private FileObject root;
	IStrategy strategy;
	FileSystemManager manager;
    
    /** The strategy class used to load and save settings. */
	static Class strategyClass = StAXXMLStrategy.class; 
	
	/** Set when a debugdeletes.txt file exists in the db directory */
	protected static final boolean DEBUG_DELETES;
	
	static {
		// The flag is evaluated once, at class load, against a path relative to the working
		// directory. It does not change during the run.
		String dbPath = null;
    	if(dbPath == null || dbPath.length() == 0)
    		dbPath = "..\\db";
    	DEBUG_DELETES = new File(dbPath, "debugdeletes.txt").exists();
	}
		
	/**
	 * Creates a basic repository using the configured strategy class,
	 * falling back to the StAX strategy.
	 * @param root root of this repository
	 */
	protected BasicRepository(FileObject root) {
		this.root = root;
		try {
			// strategyClass needs a public no-argument constructor. Any failure to create it falls
			// back to the StAX strategy, so the constructor never throws here.
			this.strategy = (IStrategy) strategyClass.newInstance();
		} catch(Exception e) {
			this.strategy = new StAXXMLStrategy();
		}
	}

	/** {@inheritDoc} */
	@SneakyThrows
	public NamedNode getSettings(FileObject settings, boolean useBackup) {
		// A settings file that does not exist is an error before any parsing is attempted.
		if(settings.getType() == FileType.IMAGINARY)
			throw new InvalidSettingsException(settings.getURL().getPath());

		//use the parser to load/parse the file
		NamedNode root = strategy.load(settings);
		
		//If we couldn't load the file, then we look for a backup version
		if(root == null && useBackup) {
			FileObject parent = settings.getParent();
			if(parent == null)
				return null;
			
			//encode the backup name for use in a URI
			FileObject backup = parent.resolveFile(UriParser.encode(settings.getName().getBaseName() + ".bak"));
			if(backup.getType() == FileType.IMAGINARY)
				return null;
			// Copies between the settings file and its backup, then reparses the settings file. A
			// second failure throws rather than returning null.
			FileUtils.copyFiles(settings, backup, new AllFileSelector(), true);
			root = strategy.load(settings);
			if(root == null)
				throw new InvalidSettingsException(settings.getURL().getPath());
			
			return root;
		}
		else if(root == null) {
			throw new InvalidSettingsException(settings.getURL().getPath());
		}

		return root;
		
	} //end getSettings


	/** {@inheritDoc} */
	public boolean saveSettings(NamedNode root, FileObject settings) {
		// The backup step runs before the save, so a failed save still leaves the backup from just
		// before it.
		backupSettings(settings);
		
		return strategy.save(settings, root);
	} //end saveSettings(root, settings)

	
	/**
	 * Backup the settings in file to a backup file based on the name. The backup
	 * will be place in the same directory and named the same type with the extension
	 * '.bak'.
	 * Ex.:Settings.dur will be backed up to Settings.dur.bak
	 * 
	 * @param settings file object for backup
	 */
	public void backupSettings(FileObject settings) {
		
		if(settings == null)
			throw new InvalidSettingsException(".Settings.xml");
		
		try {
			// Nothing is backed up when the settings file does not exist yet.
			if(settings.getType() == FileType.IMAGINARY)
				return;
		
			FileObject parent = settings.getParent();
			if(parent == null)
				return;
			
			FileObject backup = parent.resolveFile(UriParser.encode(settings.getName().getBaseName() + ".bak"));
			backup.createFile();
			FileUtils.copyFiles(backup, settings, new AllFileSelector(), true);
						
		} catch (FileSystemException e) {
			// File system errors are only logged. The save continues without a backup.
			e.printStackTrace();
		}
		
	} //end backupSettings(settings)
	
	
	@SneakyThrows
	public Collection<FileObject> getContents() {
		
		// Only the direct children of the root are listed, not a recursive walk.
		FileObject[] children = root.getChildren();

		LinkedList<FileObject> ll = new LinkedList<FileObject>();
		for(FileObject directory : children)
			ll.add(directory);
		
		return ll;
		
	} //end getContents
	
	
	public FileObject getRoot() {
		return root;
	} //end getRoot
	
	
} //end BasicRepository
