/*
 * Maps one media folder on a Commons VFS file system to an IMedia object and writes it back. Each
 * instance holds the folder root, the hidden settings file and the Modes subfolder, and caches one
 * ModeRepository per mode folder; file events from RepositoryMonitor keep that cache in step.
 * createMedia builds a media from the printer factory, adds mode data from the Shared folder, then
 * fills it from the settings tree. The static helpers find a media's repository through its media
 * group, then save, rename, copy, delete or mark it. Most of them end by touching the folder's
 * modification time, and that change also reaches the media group.
 */
package onyx.repository;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import onyx.framework.repository.NamedNode;
import onyx.framework.repository.Repository;
import onyx.framework.repository.exceptions.InvalidSettingsException;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;
import onyx.printer.ColorInfo;
import onyx.printer.IMedia;
import onyx.printer.IMedia.SupportedOperation;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.InkConfig;
import onyx.printer.PageSize;
import onyx.printer.PassInfo;
import onyx.printer.ResScaleAdjust;
import onyx.printer.SwatchFile;
import onyx.printer.TableFile;
import onyx.printer.modedata.ModeDataFactory;

import org.apache.commons.vfs.AllFileSelector;
import org.apache.commons.vfs.Capability;
import org.apache.commons.vfs.FileContent;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;
import org.apache.commons.vfs.NameScope;
import org.apache.commons.vfs.Selectors;
import org.apache.commons.vfs.provider.UriParser;

/** This class is responsible for saving and retrieving Media objects to file.
 *
 */

public class MediaRepository extends LockingRepository implements RepositoryListener {

	/**
	 * Hidden ".Settings.xml" in the media root; it stays null if resolving failed in the
	 * constructor, and createMedia then returns the media without reading any settings.
	 */
	private FileObject settingsFile;
	/**
	 * The "Modes" subfolder; each direct subfolder is one mode. It stays null if resolving failed,
	 * and getModes and getMode then report no modes.
	 */
	private FileObject modeFolder;
	
	/**
	 * Cache of mode repositories. It is null until getModes or modified fills it, and getModes
	 * replaces it wholesale when caching is off or the set is empty.
	 */
	private Set<ModeRepository> modes;
	
	/**
	 * URI of the enclosing media group; getURI appends this media's name to it, and the
	 * no-argument createMedia looks the group repository up by it.
	 */
	private URI mediaGroup;

	public static final String MODE_REPO_NAME = "Modes";

	private static final String TAG_MEDIA = "Media";
	private static final String TAG_MODES = "Modes";
	private static final String TAG_PAGESIZES = "PageSizes";
	private static final String TAG_MEDIASETTINGS = "Media_Settings";
	
	/**
	 * Folder under the media root that holds mode data copied by createSharedModeData; createMedia
	 * loads each entry in it with the shared flag set.
	 */
	protected static final String SHARED_FOLDER_NAME = "Shared";
	
	/**
	 * Resolution errors are swallowed here and leave the fields null, so later code checks for
	 * null. Only create calls this, so each instance is registered with the monitor.
	 */
	private MediaRepository(FileObject root, URI mediaGroup) {
		super(root);
		try {
			settingsFile = getRoot().resolveFile(".Settings.xml");
			modeFolder = getRoot().resolveFile(MODE_REPO_NAME);
		} catch (FileSystemException e) {
		}
		this.mediaGroup = mediaGroup;
	}
	
	/**
	 * Registering the instance routes file events to created, deleted and modified; finalize
	 * removes it again.
	 */
	public static MediaRepository create(FileObject root, URI mediaGroup){
		MediaRepository ret = new MediaRepository(root,mediaGroup);
		RepositoryMonitor.getInstance().addListener(ret);
		return ret;
	}
	
	/**
	 * Rebuilds the cache from disk when it is empty or caching is off, making one ModeRepository
	 * per direct subfolder of Modes and skipping plain files. If a listing error occurs, the set
	 * filled so far is kept. The caller gets a copy, so later adds or removals in getMode or
	 * modified do not change it.
	 */
	public Collection<ModeRepository> getModes(){
		
		// get new modes if caching is off
		if (modes == null 
				|| modes.size() == 0
				|| !SystemRepository.isCaching()) {
			modes = new HashSet<ModeRepository>();
			
			FileObject[] children;
			try {
				if (modeFolder == null)
					return new LinkedList<ModeRepository>();
				children = modeFolder.getChildren();
				if (children != null){
					for (FileObject child:children){
						if (child.getType() == FileType.FOLDER){
							ModeRepository m = ModeRepository.create(child,getURI());
							modes.add(m);
						}
					}
				}
			} catch (FileSystemException e) {
				// no folder exists
			}
		}
		
		// make a copy (so any add/delete activities don't affect this return)
		return new HashSet<ModeRepository>(modes);
	}
	
	/**
	 * Returns a mode already on disk with this name. Otherwise it creates the Modes folder and a
	 * subfolder named after the mode, and wraps that subfolder. The result is null when Modes is a
	 * plain file, the child exists but is not a folder, or a file-system error occurs.
	 */
	public ModeRepository getMode(String name) {
		for (ModeRepository mode:getModes()){
			if (mode.getName().equals(name))
				return mode;
		}
		FileObject modeFolderChild = null;
		try {
			if (modeFolder == null)
				return null;
			// Before we make a folder, check if it is a file. If the file exists
			// we don't want to make the file into a folder.
			if (modeFolder != null && modeFolder.getType() != FileType.FILE) {
				if (modeFolder.getType() == FileType.IMAGINARY)
					modeFolder.createFolder();
				// The name is encoded with UriParser so that it resolves as a single path segment.
				modeFolderChild = modeFolder.resolveFile(UriParser.encode(name));
				if (modeFolderChild == null)
					return null;
				if (modeFolderChild.getType() == FileType.IMAGINARY)
					modeFolderChild.createFolder();
				// Now check if this is a folder.  If not, we still return null so that no eggs will be broken
				if (modeFolderChild.getType() != FileType.FOLDER)
					return null;
				ModeRepository m = ModeRepository.create(modeFolderChild,getURI());
				// getModes above always leaves the cache non-null, so the new mode can be added
				// straight away.
				modes.add(m);
				return m;
			} else
				return null;
		} catch (FileSystemException e) {
		}
		return null;
	}

	/**
	 * The folder's base name is the media name; getURI and the rename lookup in getRepository both
	 * depend on this.
	 */
	public String getName(){
		return getRoot().getName().getBaseName();
	}
	
	public String toString(){
		return getName();
	}
	
	/**
	 * Goes through the group repository to create a new group object, so the media is attached to
	 * that new group and not to one held by a caller.
	 */
	public IMedia createMedia(){
		MediaGroupRepository mg = (MediaGroupRepository) SystemRepository.getRepository(mediaGroup);
		return createMedia(mg.createMediaGroup());
	}
	
	/**
	 * Uses the printer factory held by the SystemRepository singleton.
	 */
	public IMedia createMedia(IMediaGroup group){
		SystemRepository sr = SystemRepository.getInstance();
		return createMedia(sr.getPrinterFactory(),group);
	}
	
	/**
	 * Builds the media in a fixed order: the backing-store check, shared mode data, then the
	 * settings sections. It returns null when the root folder is missing or cannot be checked, or
	 * when the settings file cannot be parsed. An absent settings file reference still yields a
	 * media, with no settings applied.
	 */
	public IMedia createMedia(IPrinterFactory pf, IMediaGroup group){
		try {
			if (!getRoot().exists()) {
				// Don't create a media with no backing store
				return null;
			}
		} catch (FileSystemException ex) {
			return null;
		}
		
		// The repository is attached at once, so later steps that look it up through the media
		// find this instance.
		IMedia m = pf.createMedia(getName(), group);
		m.setRepository(this);
		
		if (settingsFile == null)
			return m;
		
		// Mode Data
		if (m.isSupported(SupportedOperation.MODE_DATA)){
			// Every mode data parsed from Shared is flagged shared before it is added. A missing
			// Shared folder or a read error simply adds nothing.
			Collection<IModeData> modeData = null;
			try {
				FileObject shared = getRoot().resolveFile(SHARED_FOLDER_NAME);
				if (shared != null && shared.getType().equals(FileType.FOLDER)){
					modeData = ModeRepository.parseModeData(shared,null);
					for (IModeData md:modeData){
						md.setShared(true);
						m.addModeData(md);
					}
				}
			} catch (FileSystemException e2) {
			}
		}
		
		if (m.isSupported(SupportedOperation.SETTINGS)){
			NamedNode root = null;
			try {
				// Any exception while parsing, not only InvalidSettingsException, is logged and
				// makes the whole media unavailable (null).
				root = getSettings(settingsFile, true);
			} catch (InvalidSettingsException e){
				ErrorLog.getInstance().logError("Invalid Settings file: " + settingsFile.getName().getURI());
				return null;
			} catch (Exception e){
				ErrorLog.getInstance().logError("Invalid Settings file: " + settingsFile.getName().getURI());
				return null;
			}
			
			// If the root is null, then we assume the settings file was empty and this is a valid media
			if (root != null){
			
				// PageSizes
				NamedNode pageSizesNN = root.getChild(TAG_PAGESIZES);
				if(pageSizesNN!=null){
					Collection<NamedNode> pageSizes =pageSizesNN.getChildren();
					if(pageSizes!=null){
						for(NamedNode size:pageSizes){
							// Each child node's name is looked up among the page sizes of the
							// printer behind the media's group, and the result is added as
							// returned.
							m.addPageSize(m.getMediaGroup().getPrinter().getPageSize(size.getName()));
						}
					}
				}
																
				// Color Info
				NamedNode cinfoNN = root.getChild("ColorInfo");
				if (cinfoNN != null){
					ColorInfo cinfo = ColorInfoParser.load(cinfoNN);
					if(cinfo!=null){
						m.setColorInfo(cinfo);
					}
				}
				
				// Stamper Label Channel (Color)
				NamedNode lc = root.getChild("LabelChannel");
				if (lc != null){
					// load the object from xml and set the media's label channel color
					m.setLabelColor(LabelChannelParser.load(lc));
				}
				
				// ResScaleAdjusts
				NamedNode rsaNN = root.getChild("ResScaleAdjust");
				if(rsaNN!=null){
					Collection<ResScaleAdjust> rsas=ResScaleAdjustParser.load(rsaNN);
					if (rsas!=null) {
						for (ResScaleAdjust rsa:rsas) {
							m.addResScaleAdjust(rsa);
						}
					}
				}
									
				// InkCfg
				NamedNode icfgNN = root.getChild("InkCfg");
				if (icfgNN != null){
					InkConfig icfg = InkConfigParser.load(icfgNN);
					if (icfg != null){
						m.setInkConfig(icfg);
					}
				}
				
				// PassInfo
				NamedNode passInfoNN = root.getChild("PassInfo");
				if(passInfoNN!=null){
					Collection<PassInfo> passInfo=PassInfoParser.load(passInfoNN);
					if (passInfo!=null) {
						for (PassInfo pinfo:passInfo) {
							m.addPassInfo(pinfo);
						}
					}
				}
			}
		}
		
		return m;
	}
	
	/**
	 * Copies the swatch and table files of a mode data into Shared under the name "mode~data" plus
	 * each file's extension, and returns a new mode data that points at the copies. It does not
	 * add that object to the media. The result is null when the media has no repository or the
	 * data has no mode, is already shared or is linked.
	 */
	public static IModeData createSharedModeData(IMedia media, IModeData data){
		
		MediaRepository mr = getRepository(media, false);
		IMode mode = data.getMode();
		if (mr == null || mode == null || data.isShared() || data.isLinked()){
			return null;
		}
		
		FileObject source = null;
		FileObject shared = null;
		try { 
			shared = mr.getRoot().resolveFile(SHARED_FOLDER_NAME);
			// Create the shared folder if it does not exist already
			if (shared.getType().equals(FileType.IMAGINARY)){
				shared.createFolder();
			}
		} catch (FileSystemException ex){
			ErrorLog.getInstance().logError("Unable to get shared folder for media: " + media);
			return null;
		}
		
		// Get the actual swatch and table files
		SwatchFile sf = data.getSwatch();
		if (sf != null)
			source = sf.getFile();
		
		FileObject sourceTable = null;
		TableFile tf = data.getTable();
		if (tf != null){
			sourceTable = tf.getFile();
		}

		// Copy the files into the shared repository
		FileObject targetFile = null;
		FileObject targetTable = null;
		// For example, mode "Glossy" with data "Curve1" and a swatch extension "cal" gives
		// "Glossy~Curve1.cal" inside Shared.
		String baseName = mode.getName() + "~" + data.getName();
		try {
			if (sf != null)
				targetFile = shared.resolveFile(UriParser.encode(baseName + "." + data.getSwatch().getExtension()));
		} catch (FileSystemException ex){
		}
		try {
			if (tf != null)
				targetTable = shared.resolveFile(UriParser.encode(baseName + "." + data.getTable().getExtension()));
		} catch (FileSystemException ex){
		}
		
		try { 
			// As in copyMedia, the destination is passed to copyFiles first and the source second.
			// A copy error is logged and the remaining steps still run.
			if (source != null && source.exists() && targetFile != null)
				FileUtils.copyFiles(targetFile, source, new AllFileSelector(), true);
		} catch (FileSystemException ex){
			ErrorLog.getInstance().logError("Unable to copy contents of: " + source);
		}
		
		try { 
			if (sourceTable != null && sourceTable.exists() && targetTable != null)
				FileUtils.copyFiles(targetTable, sourceTable, new AllFileSelector(), true);
		} catch (FileSystemException ex){
			ErrorLog.getInstance().logError("Unable to copy contents of: " + sourceTable);
		}
		
		// Create the new ModeData object and return
		SwatchFile newSf = new SwatchFile(data.getType(), targetFile);
		TableFile newTf = new TableFile(data.getType(), targetTable);
		

		// The new object takes the same type as the original, is named after baseName, and has
		// null as its last argument.
		IModeData newModeData = ModeDataFactory.build(data.getType(), baseName, newTf, newSf, null);
		
		MediaRepository.updateModifiedTime(media);
		
		return newModeData;
	}
	
	/**
	 * Serialises the media into a NamedNode tree and writes it to .Settings.xml. It also keeps the
	 * .invalid marker in step with isValid and creates a .SPSettings.dat placeholder once. A media
	 * without a repository is not saved.
	 */
	public static void saveMedia(IMedia m){
		MediaRepository r = getRepository(m,false);
		if (r == null)
			return;

		ErrorLog.getInstance().logDebug("Saving Media [" + m.getName() + "], [" + r.getURI() + "]");
		try {
			
			NamedNode root = new BasicNamedNode(TAG_MEDIA);
			
			// Check if the media is valid before continuing
			FileObject invalidFile = r.getRoot().resolveFile(".invalid");
			// The marker's presence mirrors m.isValid(). The handle is closed before deletion so
			// that the file is not held open.
			if (m.isValid()){
				if (invalidFile != null && invalidFile.exists()){
					invalidFile.close();
					if (DEBUG_DELETES)
						ErrorLog.getInstance().logInfo("Media " + m.getName() + " deleting .invalid file: " + invalidFile.getName().getPath());
					invalidFile.delete();
				}
			} else {
				if (invalidFile != null && invalidFile.getType() == FileType.IMAGINARY){
					invalidFile.createFile();
				}
			}			
			
			// Save InkCfg
			InkConfig icfg = m.getInkConfig();
			// Ink config is written before color info because missing color info is derived from
			// it below. The derived value is also stored back on the media.
			if (icfg != null)
				InkConfigParser.save(icfg, root, true, false);
			
			ColorInfo cinfo = m.getColorInfo();
			// If it doesn't have color info, derive it from the ink config
			if (cinfo==null && icfg!=null){
				cinfo = new ColorInfo(
						icfg.getNumColors(), 
						icfg.getNumSpotColors(), 
						icfg.getHiFiMode(), 
						icfg.getPhotometric());
				m.setColorInfo(cinfo);
			}
			
			if (cinfo!=null){
				ColorInfoParser.save(cinfo,root);
			}
			
			LabelChannelParser.save(m.getLabelColor(), root);
			
			Collection<ResScaleAdjust> resScaleAdjusts = m.getResScaleAdjusts();
			if (resScaleAdjusts!=null && resScaleAdjusts.size()>0){
				ResScaleAdjustParser.save(resScaleAdjusts, root);
			}
			
			Collection<PageSize> pageSizes = m.getPageSizes();
			// Page sizes are written only when their count differs from the printer's enabled
			// count. For example, with 5 enabled sizes, a media holding 5 writes no PageSizes
			// node, while one holding 3 writes three children named after the sizes. Only the
			// counts are compared, not the names.
			if (pageSizes!=null && pageSizes.size()>0 && pageSizes.size()!=m.getMediaGroup().getPrinter().getEnabledPageSizes().size()){
				NamedNode pageSizesNN = root.createNamedNode(TAG_PAGESIZES);
				for(PageSize size:pageSizes){
					NamedNode pageSizeNN = pageSizesNN.createNamedNode(size.getName());
					pageSizeNN.addTo(pageSizesNN);
				}
				pageSizesNN.addTo(root);
			}
			
			
			Collection<PassInfo> passInfo = m.getPassInfo();
			if (passInfo != null && passInfo.size() > 0){
				PassInfoParser.save(passInfo, root);
			}
			
			// The path is resolved again from the root, not taken from the settingsFile field, and
			// a write failure is only logged.
			FileObject settingsfile = r.getRoot().resolveFile(".Settings.xml");
			
			try {
				r.saveSettings(root, settingsfile);
			} catch (Exception e){
				ErrorLog.getInstance().logError("Error saving " + settingsfile.getName().getPath());
			}
			
			// The placeholder is written only when the file does not exist, so an existing one is
			// never overwritten; write errors are ignored.
			FileObject spSettingsFile = r.getRoot().resolveFile(".SPSettings.dat");
			// see if the settings data file is imaginary
			if (spSettingsFile != null && spSettingsFile.getType() == FileType.IMAGINARY){
				// create it
				FileContent architectureContent = spSettingsFile.getContent();
				try{
					OutputStreamWriter writer = new OutputStreamWriter(architectureContent.getOutputStream());
					writer.write("Media_Settings { }");
					writer.close();
				} catch (IOException ioe){
					// IGNORE
				}
			}
			
		} catch (FileSystemException ex) {
			// A file-system error stops the remaining steps, but the modification time below is
			// still updated.
			ex.printStackTrace();
		}
		
		updateModifiedTime(m);		
	}
	
	/**
	 * Sets the folder's modification time to now when the file system supports it. If the
	 * read-back time equals the old one (say 1000 before and 1000 after), it creates and deletes a
	 * ".updating" file so that the folder still changes. Without that capability, it always
	 * creates and deletes the file. It then propagates to the media group.
	 */
	public static void updateModifiedTime(IMedia m) {
		if (m == null)
			return;
		Repository repo = m.getRepository();
		if (repo == null)
			return;
		
		try {
			// A null media or repository returns earlier, so in that case the group is not
			// touched.
			if (repo.getRoot().getFileSystem().hasCapability(Capability.SET_LAST_MODIFIED_FOLDER)){
				FileContent fc = repo.getRoot().getContent();
				long t = fc.getLastModifiedTime();
				fc.setLastModifiedTime(System.currentTimeMillis());
				
				if (t == fc.getLastModifiedTime()){
					FileObject updateFile = repo.getRoot().resolveFile(".updating");
					updateFile.createFile();
					if (DEBUG_DELETES)
						ErrorLog.getInstance().logInfo("Media " + m.getName() + " deleting .updating file: " + updateFile.getName().getPath());
					updateFile.delete();
				}
			} else {
				FileObject updateFile = repo.getRoot().resolveFile(".updating");
				updateFile.createFile();
				if (DEBUG_DELETES)
					ErrorLog.getInstance().logInfo("Media " + m.getName() + " deleting .updating file: " + updateFile.getName().getPath());
				updateFile.delete();
			}
		} catch (FileSystemException fse){
			fse.printStackTrace();
		}
		MediaGroupRepository.updateModifiedTime(m.getMediaGroup());
	}
	
	public static void deleteMedia(IMedia media){
		MediaRepository r = getRepository(media,false);
		if (r == null)
			return;
		
		FileObject rootFolder = null;
		boolean deleted = false;
		try {
			rootFolder = r.getRoot();
			
			if(rootFolder==null)
				return;
			
			if (rootFolder.getType().equals(FileType.IMAGINARY))
				return;
	
			// The folder is closed to release handles before the recursive delete.
			rootFolder.close();
			if (DEBUG_DELETES)
				ErrorLog.getInstance().logInfo("Deleting Media "+media.getName()+": " + rootFolder.getName().getPath());
			rootFolder.delete(new AllFileSelector());
			deleted = true;
			
		} catch (FileSystemException e) {
			ErrorLog.getInstance().logError(e.getMessage());
		}
		// Only reached when the VFS delete threw. It then deletes the folder through java.io, and
		// only for file: URLs.
		if (!deleted){
			try {
				// try the old way
				URL url = rootFolder.getURL();
				if (url.getProtocol().equalsIgnoreCase("file")){
					String path = url.getPath();
					// Leading slashes before a drive letter are stripped from the URL path, so
					// "/C:/x" becomes "C:/x"; a Unix-style path stays absolute.
					path = path.replaceFirst("^/+(?=[A-Za-z]:)", "");
					File mediaFolder = new File(path);
					if(mediaFolder!=null && mediaFolder.exists()){
						if (DEBUG_DELETES)
							ErrorLog.getInstance().logInfo("Deleting Media " + media.getName() + " (File method): " + path);
						FileUtils.deleteDir(mediaFolder);
					}
				}
			} catch (FileSystemException e1) {
			}
		}
		
		MediaGroupRepository.updateModifiedTime(media.getMediaGroup());

	}
	
	public static boolean renameMedia(IMedia m,String newName){
		MediaRepository r = getRepository(m,false);
		String oldName = m.getName();
		String oldPath = m.getName(); // replaced by the folder's URL below so we know where the error came from
		if (r == null)
			return false;
		
		try {
			FileObject rootFolder = r.getRoot();
			if (rootFolder.getType().equals(FileType.IMAGINARY)){
				return false;
			}
			oldPath = ""+rootFolder.getURL();
			// The new name is set before the move, so that the refreshing lookup in getRepository
			// finds the moved folder under that name. On failure the old name and repository are
			// restored.
			m.setName(newName);
			String encodedName = UriParser.encode(newName);
			FileObject targetFolder = r.getRoot().getParent().resolveFile(encodedName);
			if (targetFolder != null){
				// The target is a sibling of the current folder, under the encoded new name.
				rootFolder.moveTo(targetFolder);
				// refresh the root folder object
				m.setRepository(getRepository(m, true));
			}
		} catch (FileSystemException e) {
			m.setName(oldName);
			m.setRepository(r);
			ErrorLog.getInstance().logError("Unable to rename media, are there other programs accessing the directory? [" +  oldPath + "]");
			return false;
		}
		// Modes are rebuilt from the new location, because the mode repositories cached before the
		// move point at the old path.
		m.clearModes();
		loadModes(m);
		
		updateModifiedTime(m);
		
		return true;
	}
	
	/**
	 * The variable names run against the data flow: targetfolder is the existing media's folder,
	 * which is read from, and sourceFolder is the folder at sourcePath, which is written to. The
	 * media built from the new folder becomes the result, and an existing group entry with the
	 * same name takes its place.
	 */
	public static IMedia copyMedia(IMedia media, IMediaGroup mediaGroup, String sourcePath){
		MediaRepository targetfolder = getRepository(media, false);
		MediaRepository sourceFolder = MediaGroupRepository.getRepository(mediaGroup,false).getMedia(sourcePath);
		if (targetfolder == null || sourceFolder == null){
			ErrorLog.getInstance().logError("Invalid media: " + "Tried to copy " + media + " to " + sourcePath);
			return null;
		}
		
		IMedia t;
		try {
			FileObject targetFO = targetfolder.getRoot();
			if (targetFO.getType().equals(FileType.IMAGINARY)){
				ErrorLog.getInstance().logError("Copy from " + targetFO.getName().getPath() + " failed: Folder does not exist");
				return null;
			}
			
			FileObject busy = null;
			// A ".busy" marker exists in the new folder while the copy runs and is removed once it
			// finishes. The DESCENDENT_OR_SELF scope keeps the resolved name inside that folder.
			busy = sourceFolder.getRoot().resolveFile(".busy", NameScope.DESCENDENT_OR_SELF);
			if (busy != null)
				busy.createFile();
			FileUtils.copyFiles(sourceFolder.getRoot(), targetFO, new AllFileSelector(), true);
			if (busy != null)
				busy.delete(Selectors.SELECT_SELF);
				
			// create new media
			t = sourceFolder.createMedia(mediaGroup);
			
			// get the medias version already in the group (this one could have changed based
			// on swatch and table management in createMedia()
			IMedia existingMedia = mediaGroup.getMedia(t.getName());
			// The group's existing entry with this name wins; a new media is added to the group
			// only when none exists.
			if (existingMedia != null) {
				t = existingMedia;
			} else 
				mediaGroup.addMedia(t);
			
			// set the repository
			t.setRepository(getRepository(t,true));
		} catch (FileSystemException e) {
			e.printStackTrace();
			return null;
		}
		
		updateModifiedTime(t);

		return t;
	}
	
	/**
	 * Creates the media folder if needed, then deletes or creates the .invalid marker. Marking
	 * valid updates the time whenever the marker resolves, even if no marker was there. Marking
	 * invalid updates it only when the marker is newly created.
	 */
	public static void markValid(IMedia m, boolean valid){
		MediaRepository r = getRepository(m,false);
		if (r == null)
			return;

		try {
			// Make sure the parent folder exists first!
			FileObject mediaFolder = r.getRoot();
			if (mediaFolder.getType().equals(FileType.IMAGINARY)){
				mediaFolder.createFolder();
			}
			
			FileObject invalidFile = r.getRoot().resolveFile(".invalid");
			if (valid){
				if (invalidFile != null){
					invalidFile.close();
					if (DEBUG_DELETES)
						ErrorLog.getInstance().logInfo("Media " + m.getName() + " deleting .invalid file: " + invalidFile.getName().getPath());
					invalidFile.delete();
					updateModifiedTime(m);

				}
			} else {
				if (invalidFile != null && invalidFile.getType() == FileType.IMAGINARY){
					invalidFile.createFile();
					updateModifiedTime(m);
				}
			}	
			
		} catch (FileSystemException ex) {
			ex.printStackTrace();
		}
		
	}
	
	public static boolean loadModes(IMedia m){
		MediaRepository mr = getRepository(m,false);
		if (mr == null)
			return false;
	  	// Modes are read before the media's list is cleared, so the list is refilled straight from
	  	// the repository's set.
	  	Collection<ModeRepository> modes = mr.getModes();
		
		m.clearModes();
		for (ModeRepository model:modes){
			// A mode whose creation returns null is left out; the method still returns true.
			IMode n = model.createMode(m);
			if (n != null)
				m.addMode(n);
		}
		return true;
	}
	
	/**
	 * Returns the cached repository unless it is null or a refresh is asked for. A refresh looks
	 * the folder up by the media's current name in the group repository, and it also refreshes the
	 * repository of every mode, so that modes resolve under the new folder.
	 */
	public static MediaRepository getRepository(IMedia m, boolean refresh){
		if (m == null)
			return null;
		
		MediaRepository r = m.getRepository();
		if (r == null || refresh) {
			MediaGroupRepository mgr = m.getMediaGroup().getRepository();
			if (mgr == null)
				return null;
			// The result is stored on the media even when the lookup returns null.
			r = mgr.getMedia(m.getName());
			m.setRepository(r);
			
			// for modes to be able to load a repository, we need to tell the
			// enclosed modes where to find the their repository also
			Collection<IMode> modes = m.getAllModes();
			if (modes != null){
				for (IMode mode:modes){
					mode.setRepository(ModeRepository.getRepository(mode, true));
				}
			}
		}
		return r;
	}
	
	// overridden from Object
	protected void finalize() {
		// Unregisters from the monitor and finalizes each cached mode repository before the
		// superclass. Any Throwable is rethrown unchanged through sneakyThrow.
		try {
			RepositoryMonitor.getInstance().removeListener(this);
			for (ModeRepository mr:modes){
				mr.finalize();
			}
			super.finalize();
		} catch (Throwable e){
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * Collects the root, the settings file, and Shared and Modes with their direct children, one
	 * level deep only. It returns an empty set when the root does not exist.
	 */
	public Set<FileObject> getFiles() {
		Set<FileObject> objects = new HashSet<FileObject>();
		try {
			FileObject root = getRoot();
			// An error while checking the root is swallowed, and collection goes ahead.
			if (root == null || !root.exists())
				return objects;
		} catch (FileSystemException e) {
		}

		objects.add(getRoot());
		objects.add(settingsFile);
		try {
			// Shared folder
			FileObject shared = getRoot().getChild(SHARED_FOLDER_NAME);
			if (shared != null && shared.exists() && shared.getType().equals(FileType.FOLDER)){
				objects.add(shared);
				for (FileObject f:getRoot().getChild(SHARED_FOLDER_NAME).getChildren()){
					objects.add(f);
				}
			}
			
			// Mode Folder
			FileObject folder = getRoot().resolveFile(MODE_REPO_NAME);
			if (folder != null && folder.exists() && folder.getType().equals(FileType.FOLDER)){
				objects.add(folder);
				for (FileObject f:getRoot().getChild(MODE_REPO_NAME).getChildren()){
					objects.add(f);
				}
			}
		} catch (FileSystemException e) {
			e.printStackTrace();
		}
		return objects;
	}
	
	/**
	 * Creation is handled the same way as a modification: modified rescans the affected folder.
	 */
	public void created(FileObject file) {
		modified(file);
	}
	
	/**
	 * Deletion is also routed to modified, which notices the missing mode folders by their roots
	 * no longer existing.
	 */
	public void deleted(FileObject file) {
		modified(file);
	}
	
	/**
	 * Handles events only on Modes or its direct children, and on the media root or its direct
	 * children. Deeper changes are ignored.
	 */
	public void modified(FileObject file) {
		try {
			// Modes is tested first because it is itself a child of the root; a change inside it
			// would otherwise be reported only as a media modification.
			if (file.equals(modeFolder) || file.getParent().equals(modeFolder)){
				// Something changed inside the mode repo.
				// Make sure to check for any modes which have been added
				if (modes == null)
					modes = new HashSet<ModeRepository>();
				// New mode folders are those whose root matches no cached repository. Each new one
				// is created, cached and announced to the SystemRepository.
				FileObject[] children = modeFolder.getChildren();
				for (FileObject child:children){
					// filter out files
					if (child.getType().equals(FileType.FILE) || child.getType().equals(FileType.IMAGINARY))
						continue;
					
					boolean foundModeRepo = false;
					// modes was created above if getModes has never populated it.
					for (ModeRepository repo:modes){
						if (child.equals(repo.getRoot())){
							foundModeRepo = true;
							break;
						}
					}
					if (!foundModeRepo){
						// A folder still holding ".busy" is skipped; a later event, after the
						// marker is removed, picks it up.
						FileObject busy = child.getChild(".busy");
						if (busy != null && busy.exists()){
							continue;
						}
						ModeRepository repo = ModeRepository.create(child, getURI());
						if (repo != null){
							modes.add(repo);
							SystemRepository.created(repo);
							System.out.println("Mode created: " + repo.getRoot());
						}
					}
				}
				
				// Make sure to check for any modes which have deleted
				// Save the removed so we don't get concurrent list change error
				LinkedList<ModeRepository> purgeList = new LinkedList<ModeRepository>();
				// A cached mode is removed once its root no longer exists. It is finalized, with
				// errors ignored, and its deletion is announced.
				for (ModeRepository repo:modes){
					if (!repo.getRoot().exists()){
						purgeList.add(repo);
					}
				}
				// Then purge the list
				for (ModeRepository repo:purgeList){
					modes.remove(repo);
					try {repo.finalize();} catch (Throwable t){	}
					SystemRepository.deleted(repo);
					System.out.println("Mode removed: " + repo.getRoot());
				}
				
			} else if (file.equals(getRoot()) || file.getParent().equals(getRoot())){
				// Something in the media folder itself changed
				SystemRepository.modified(this);
				// This point is reached only for events on the media folder or its direct children
				// outside Modes.
				System.out.println("Media modified: " + getRoot());
			}
		} catch (FileSystemException e) {
			ErrorLog.getInstance().logError(e.getMessage());
		}
	}

	/**
	 * Builds the group's scheme, host and path plus "/" and the folder name, with no fragment. For
	 * example, a group path "/p/groups/g" and media "Matte" give "/p/groups/g/Matte". It returns
	 * null on a syntax error; getModes passes this URI to each ModeRepository it creates.
	 */
	public URI getURI(){
		URI ret = null;
		try {
			ret = new URI(mediaGroup.getScheme(),mediaGroup.getHost(),mediaGroup.getPath()+"/"+getName(),null);
		} catch (URISyntaxException e) {
			ErrorLog.getInstance().logError(e.getMessage());
			ret = null;
		}
		return ret;
	}
	
	// rethrows a checked throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so a checked Throwable leaves without being
		// declared. The RuntimeException return type lets callers write "throw sneakyThrow(e)".
		throw (T) thrown;
	}
	
}
