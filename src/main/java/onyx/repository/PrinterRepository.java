/*
 * Loads and saves one printer's settings from its repository folder, and tracks the media-group
 * folders under that printer's "Medias" folder. create resolves ".Settings.xml" and registers the
 * instance with RepositoryMonitor, and file events then come back through created, deleted and
 * modified. createPrinter builds an IPrinter through a factory, and updatePrinter applies each
 * settings section in a fixed order. savePrinter rebuilds a "Printer" node tree, writes it back to
 * ".Settings.xml" and bumps the folder's modified time. The static resolutionSet is shared by all
 * instances during a load, and the mediaGroups cache is shared by getMediaGroups, getMediaGroup,
 * modified and finalize.
 */
package onyx.repository;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;
import onyx.framework.repository.NamedNode;
import onyx.framework.repository.Repository;
import onyx.framework.repository.exceptions.InvalidSettingsException;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.Resolution;
import onyx.printer.ColorInfo;
import onyx.printer.DotPattern;
import onyx.printer.IDotPattern;
import onyx.printer.IMediaGroup;
import onyx.printer.IPrinter;
import onyx.printer.IPrinter.SupportedOperation;
import onyx.printer.InkConfig;
import onyx.printer.PageSize;
import onyx.printer.ResData;
import onyx.printer.ScreenSetup;

import org.apache.commons.vfs.Capability;
import org.apache.commons.vfs.FileContent;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;
import org.apache.commons.vfs.provider.UriParser;

public class PrinterRepository extends LockingRepository implements RepositoryListener {

	/**
	 * Settings file read by updatePrinter; create returns null rather than building an instance
	 * with a null value here.
	 */
	private FileObject settingsFile;

	/**
	 * The "Medias" child of the root, resolved once in the constructor; it stays null if that
	 * resolution threw, and getMediaGroups then yields an empty result.
	 */
	private FileObject mediaGroupFolder;

	/** The repository name for printers. */
	public static final String PRINTER_REPO_NAME = "Printers";

	/** The name for the repository defaults folder. */
	private static final String DEFAULTS_FOLDER_NAME = "Defaults";

	/* Node tags. */

	/** Enabled configuration. */
	private static final String TAG_ACTIVE = "Active";

	/** Default printer colorinfo settings. */
	private static final String TAG_DEFAULT_COLORINFO = "DefaultColorInfo";

	/** Default printer inkcfg settings. */
	private static final String TAG_DEFAULT_INKCFGS = "DefaultInkCfgs";

	/** Default printer pagesize settings. */
	private static final String TAG_DEFAULT_PAGESIZE = "DefaultPageSize";

	/** Default printer pattern settings. */
	private static final String TAG_DEFAULT_PATTERNS = "DefaultPatterns";

	/** Default printer resolution settings. */
	private static final String TAG_DEFAULT_RESOLUTIONS = "DefaultResolutions";

	/** Printer all resolution settings. */
	private static final String TAG_ALL_RESOLUTIONS = "AllResolutions";

	/** Default printer screen setup settings. */
	private static final String TAG_DEFAULT_SCREENSETUP = "DefaultScreenSetup";

	/** Dll printer device settings. */
	private static final String TAG_DLLDEVICE = "DllDevice";
	
	/** Printer inkcfg settings. */
	private static final String TAG_INKCFGS = "InkCfgs";
	
	/** Printer pagesize settings. */
	private static final String TAG_PAGESIZES = "PageSizes";

	/** Printer port list settings. */
	private static final String TAG_PORTLIST = "PortList";

	/** The printer tag. */
	private static final String TAG_PRINTER = "Printer";

	/** Printer resolution data. */
	private static final String TAG_RESDATA = "ResData";
	
	/* ColorInfo Attributes. */
	private static final String TAG_HIFI = "hifi";

	/**
	 * Attribute keys shared by updatePrinter (reading) and savePrinter (writing); changing one
	 * side alone breaks round-tripping of colour setups.
	 */
	private static final String TAG_PHOTO = "photo";

	private static final String TAG_SAMPLES = "samples";

	private static final String TAG_SPOTS = "spotsamples";

	/**
	 * Static, so one set serves every instance: it holds the resolution names seen in the current
	 * load and is emptied at the start of each createPrinter call.
	 */
	private static Set<String> resolutionSet = new HashSet<String>();

	/** The media groups in the printer. */
	private Set<MediaGroupRepository> mediaGroups = null;

	/**
	 * Base URI; getURI appends this printer's name to its path.
	 */
	private URI system;

	/**
	 * A FileSystemException while resolving "Medias" is swallowed and leaves mediaGroupFolder
	 * null.
	 */
	private PrinterRepository(final FileObject root, final FileObject settingsFile, final URI system) {
		super(root);

		try {
			this.settingsFile = settingsFile;
			this.mediaGroupFolder = getRoot().resolveFile("Medias");
		}
		catch (FileSystemException e) {
		}

		this.system = system;
	}

	/**
	 * Returns null when ".Settings.xml" cannot be resolved; resolving does not require the file to
	 * exist.
	 */
	public static PrinterRepository create(final FileObject root, final URI system) {
		try {
			FileObject file = root.resolveFile(".Settings.xml");
			return create(root, file, system);
		}
		catch (FileSystemException e) {
		}

		return null;
	}

	/**
	 * Null is returned only for a null settings file; any other case registers the new instance as
	 * a RepositoryMonitor listener before returning it.
	 */
	public static PrinterRepository create(final FileObject root, final FileObject settingsFile, final URI system) {
		if (settingsFile == null) { return null; }

		PrinterRepository repo = new PrinterRepository(root, settingsFile, system);
		RepositoryMonitor.getInstance().addListener(repo);

		return repo;
	}

	/**
	 * The root folder's base name serves as the printer name, the first port name and the last
	 * segment of getURI.
	 */
	public String getName() {
		return getRoot().getName().getBaseName();
	}

	/**
	 * The cache is rebuilt when it is null or empty, or when SystemRepository is not caching. A
	 * copy is returned, so callers cannot change the cache.
	 */
	public Collection<MediaGroupRepository> getMediaGroups() {
		if (mediaGroups == null || mediaGroups.size() == 0 || !SystemRepository.isCaching()) {
			mediaGroups = new HashSet<MediaGroupRepository>();

			try {

				// At this point mediaGroups has already been replaced with an empty set, so the
				// next call rebuilds it again.
				if (mediaGroupFolder == null) { return new LinkedList<MediaGroupRepository>(); }
				FileObject[] groups = mediaGroupFolder.getChildren();

				if (groups != null) {
					for (FileObject folder : groups) {
						// Only sub-folders become media groups; plain files under "Medias" are
						// ignored.
						if (folder.getType() == FileType.FOLDER) {
							MediaGroupRepository mediaGroup = MediaGroupRepository.create(folder, getURI());
							mediaGroups.add(mediaGroup);
						}
					}
				}
			}
			catch (FileSystemException e) {
				ErrorLog.getInstance().logError("Error creating media groups for : " + e.getMessage());
			}
		}

		return new HashSet<MediaGroupRepository>(mediaGroups);
	}

	/**
	 * Returns the named group, creating its folder under "Medias" when no cached group matches.
	 * The name is URI-encoded, so reserved characters stay inside a single path segment.
	 */
	public MediaGroupRepository getMediaGroup(final String groupName) {
		Collection<MediaGroupRepository> mediaGroups = getMediaGroups();

		for (MediaGroupRepository mediaGroupRepository : mediaGroups) {
			if (mediaGroupRepository.getName().equals(groupName)) {
				return mediaGroupRepository;
			}
		}

		MediaGroupRepository repo = null;

		try {
			// "Medias" is resolved afresh here rather than read from mediaGroupFolder.
			FileObject mediaGroup = getRoot().resolveFile("Medias");
			if (mediaGroup == null) { return null; }
			mediaGroup = mediaGroup.resolveFile(UriParser.encode(groupName));

			// IMAGINARY means the folder does not exist yet, so it is created before the FOLDER
			// check below.
			if (mediaGroup.getType() == FileType.IMAGINARY) {
				mediaGroup.createFolder();
			}

			if (mediaGroup.getType() == FileType.FOLDER) {
				repo = MediaGroupRepository.create(mediaGroup, getURI());
				// getMediaGroups above has just assigned mediaGroups, so the field is non-null
				// here; the new group joins the cache.
				this.mediaGroups.add(repo);
			}

		}
		catch (FileSystemException e) {
			e.printStackTrace();
		}

		return repo;
	}

	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Returns null in three cases: the root folder is missing, a ".invalid" entry exists in it, or
	 * the settings file raises InvalidSettingsException.
	 */
	public IPrinter createPrinter(final IPrinterFactory factory) {
		try {
			if (!getRoot().exists()) { return null; }
		}
		catch (FileSystemException e) {
			return null;
		}

		// Clearing first stops resolution names from a previously loaded printer from suppressing
		// this printer's custom resolutions.
		resolutionSet.clear();
		IPrinter printer = factory.createPrinter(getName());
		// The repository link is set before loading, so the printer already points back here while
		// its settings are applied.
		printer.setRepository(this);

		try {
			FileObject invalidmarker = getRoot().getChild(".invalid");

			// Any existing ".invalid" entry, file or folder, rejects the printer; only IMAGINARY,
			// meaning absent, lets loading continue.
			if (invalidmarker != null && invalidmarker.getType() != FileType.IMAGINARY) { return null; }
		}
		catch (FileSystemException e) {
		}

		// Finally load the settings file.
		try {
			updatePrinter(printer);
		}
		catch (InvalidSettingsException e) {
			printer = null;
		}

		return printer;
	}

	public IPrinter createPrinter() {
		return createPrinter(SystemRepository.getInstance().getPrinterFactory());
	}

	/**
	 * Later sections depend on earlier ones, so the order matters: ResData before AllResolutions
	 * and DefaultResolutions, PageSizes before DefaultPageSize, screen setups before patterns, and
	 * InkCfgs before DefaultInkCfgs. Handled sections are removed from printerSettings. What
	 * remains is kept on the printer for savePrinter to write back: ResData, DllDevice, InkCfgs,
	 * DefaultPageSize, PortList and unknown tags.
	 */
	private void updatePrinter(final IPrinter printer) {
		if (!printer.isSupported(SupportedOperation.SETTINGS)) { return; }

		NamedNode settingsNode = null;

		if (settingsFile == null) { return; }

		try {
			// InvalidSettingsException is logged and rethrown so createPrinter returns null. Any
			// other failure leaves settingsNode null, and loading ends at the check below.
			settingsNode = getSettings(settingsFile, true);
		}
		catch (InvalidSettingsException e) {
			ErrorLog.getInstance().logError("Invalid Settings file: " + settingsFile.getName().getURI());
			throw e;
		}
		catch (Exception e) {
			// No Settings file so we can assume everything is set by
			// default.
		}

		// With no settings node, setActive is never called, so the printer keeps whatever active
		// state the factory gave it.
		if (settingsNode == null) { return; }

		// Load the printer settings.
		Collection<NamedNode> printerSettings = settingsNode.getChildren();

		// Update The Printer with the Printer Specific Resolution.
		NamedNode rdNode = settingsNode.getChild(TAG_RESDATA);

		// Each parsed ResData is added, and its resolution name is recorded so that AllResolutions
		// does not duplicate it.
		if (rdNode != null) {
			Collection<NamedNode> rdList = rdNode.getChildren();
			if (rdList != null) {
				for (NamedNode child : rdList) {
					ResData resData = ResDataParser.load(child);
					if (resData != null) {
						printer.addResData(resData);

						Resolution res = resData.getResolution();
						if (res != null) {
							resolutionSet.add(res.getName());
						}
					}
				}
			}
		}

		// Printer's Resolution.
		NamedNode resolutions = settingsNode.getChild(TAG_ALL_RESOLUTIONS);

		// Entries take the form "label#base". For example, "Fine#720" finds the ResData named
		// "720", clones it, gives the clone Resolution("Fine#720") and marks it custom. Names with
		// no '#', or names already in resolutionSet, are skipped.
		if (resolutions != null) {
			// mark for removal.
			printerSettings.remove(resolutions);

			Collection<NamedNode> resData = resolutions.getChildren();

			if (resData != null) {
				for (NamedNode resolution : resData) {
					String name = resolution.getName();

					if (name == null) {
						continue;
					}
					if (resolutionSet.contains(name)) {
						continue;
					}

					int idx = name.indexOf('#');
					if (idx == -1) {
						continue;
					}

					Resolution res = new Resolution(name);
					String resName = name.substring(idx + 1);

					Collection<ResData> dfltResData = printer.getAllResData();
					if (dfltResData != null) {
						for (ResData resolutionData : dfltResData) {

							// Connect the resolution to
							// the custom dataset.
							if (resName.equals(resolutionData.getName())) {
								// Only the first ResData with a matching name is cloned; the break
								// stops the loop right after the collection being iterated has
								// been added to.
								ResData printerSpecificData = resolutionData.clone();
								printerSpecificData.setResolution(res);
								printerSpecificData.setCustom(true);

								// Store the new
								// resolution data.
								printer.addResData(printerSpecificData);
								// Recording the name means a repeated entry in AllResolutions
								// produces no second clone.
								resolutionSet.add(name);
								break;
							}
						}
					}
				}
			}
		}

		// Determine whether the printer is active.
		NamedNode portname = settingsNode.getChild(TAG_ACTIVE);

		if (portname != null) {
			// mark for removal.
			printerSettings.remove(portname);

			// Boolean.parseBoolean gives true only for "true" in any letter case, so any other
			// non-empty value deactivates the printer; an empty or missing value keeps it active.
			String portName = portname.getAttribute("value");
			if (portName != null && portName.length() > 0) {
				printer.setActive(Boolean.parseBoolean(portName));
			} else {
				printer.setActive(true);
			}
		}
		else {
			printer.setActive(true);
		}

		
		// Get The DllDevice Name if Any!!!
		portname = settingsNode.getChild(TAG_DLLDEVICE);

		if (portname != null) {
			String dllDeviceName = portname.getAttribute("value");
			if (dllDeviceName != null) {

				// SPECIAL CASE: Printer is inactive if DllDevice == SimPrinter.
				if (dllDeviceName.equals("SimPrinter")) {
					printer.setActive(false);
				}

				printer.setDeviceName(dllDeviceName);
			}
		}

		// Update the inkcfgs
		NamedNode inkCfgs = settingsNode.getChild(TAG_INKCFGS);

		if (inkCfgs != null) {

			Collection<NamedNode> inkCfgList = inkCfgs.getChildren();
			if (inkCfgList != null) {
				for (NamedNode child : inkCfgList) {
					InkConfig ink = InkConfigParser.load(child);

					if (ink == null) {
						continue;
					}

					printer.addInkConfiguration(ink);
				}
			}
		}

		// Load The Printer's Paper Sizes.
		NamedNode papers = settingsNode.getChild(TAG_PAGESIZES);

		// mark for removal.
		printerSettings.remove(papers);

		// Each child that parses to a non-null PageSize is added; PageSizes is removed from
		// printerSettings because savePrinter rebuilds it from getAllPageSizes.
		if (papers != null) {

			Collection<NamedNode> papersList = papers.getChildren();
			if (papersList != null) {
				for (NamedNode child : papersList) {
					PageSize newpageSize = PageSizeParser.load(child);
					if (newpageSize != null) {
						printer.addPageSize(newpageSize);
					}
				}
			}
		}

		// Get The Default Page Size.
		NamedNode defaultPaperSizes = settingsNode.getChild(TAG_DEFAULT_PAGESIZE);

		if (defaultPaperSizes != null) {
			// The default is looked up by name among the sizes just added, so it can only match a
			// size from PageSizes or one the printer already had.
			String defaultPageSizeName = PageSizeParser.loadDefaultName(defaultPaperSizes);
			PageSize defaultSize = printer.getPageSize(defaultPageSizeName);
			printer.setDefaultPageSize(defaultSize);
		}

		// The repository name is always the first port. Each PortList child adds another, e.g.
		// repository "P1" with child "USB" gives "P1(USB)".
		String portName = getName();
		printer.addPortName(portName);

		// Get The Port List Setting.
		NamedNode ports = settingsNode.getChild(TAG_PORTLIST);

		if (ports != null) {

			Collection<NamedNode> portlist = ports.getChildren();
			if (portlist != null) {
				for (NamedNode child : portlist) {
					portName = child.getName();
					if (portName != null && portName.length() > 0) {
						portName = getName() + "(" + portName + ")";
						printer.addPortName(portName);
					}
				}
			}
		}

		// Check For Screen Defs.
		NamedNode screenSetups = settingsNode.getChild(TAG_DEFAULT_SCREENSETUP);

		// Screen setups are loaded before DefaultPatterns, because "Custom(...)" entries there are
		// matched against printer.getScreens().
		if (screenSetups != null) {
			// mark for removal.
			printerSettings.remove(screenSetups);

			Collection<NamedNode> screenList = screenSetups.getChildren();
			if (screenList != null) {
				for (NamedNode child : screenList) {
					ScreenSetup ss = ScreenSetupParser.load(child);
					if (ss != null) {
						printer.addScreenSetup(ss);
					}
				}
			}
		}

		// Get Default Pattern Lists.
		NamedNode dotPatterns = settingsNode.getChild(TAG_DEFAULT_PATTERNS);

		if (dotPatterns != null) {
			// mark for removal.
			printerSettings.remove(dotPatterns);

			// Now Get The pattern nodes.
			Collection<NamedNode> patternsList = dotPatterns.getChildren();

			if (patternsList != null) {
				Collection<IDotPattern> allPatterns = printer.getAllDotPatterns();
				// For each name, an exact match with an existing pattern makes it available.
				// Otherwise "Custom(X)" makes every screen named X available and editable, and any
				// other name becomes a new editable DotPattern. Nothing happens when
				// getAllDotPatterns returns null.
				Pattern screenPattern = Pattern.compile("Custom\\((.+)\\)");

				for (NamedNode child : patternsList) {
					String PatName = child.getName();
					if (PatName == null) {
						continue;
					}

					boolean patEnabled = false;

					if (allPatterns != null) {
						for (IDotPattern pattern : allPatterns) {
							if (PatName.equals(pattern.getName())) {
								pattern.setAvailable(true);
								patEnabled = true;
								break;
							}
						}

						if (!patEnabled) {
							Matcher match = screenPattern.matcher(PatName);

							if (match.matches() && match.groupCount() == 1) {
								// Group 1 is the text between the parentheses, e.g.
								// "Custom(Coarse)" gives "Coarse". The loop below has no break, so
								// every screen with that name is enabled.
								String screenName = match.group(1);
								Collection<IDotPattern> screens = printer.getScreens();

								if (screens != null) {
									for (IDotPattern screen : screens) {
										if (screenName.equals(screen.getName())) {
											screen.setAvailable(true);
											screen.setEditable(true);
										}
									}
								}
							}
							else {
								IDotPattern pattern = new DotPattern(PatName);
								pattern.setAvailable(true);
								pattern.setEditable(true);
								printer.addDotPattern(pattern);
							}
						}
					}

				}
			}
		}
		
		
		// GET Default Resolution List.
		NamedNode defaultResolutionSetup = settingsNode.getChild(TAG_DEFAULT_RESOLUTIONS);

		if (defaultResolutionSetup != null) {
			// mark for removal.
			printerSettings.remove(defaultResolutionSetup);

			// Now Get The resolution nodes.
			Collection<NamedNode> resList = defaultResolutionSetup.getChildren();

			if (resList != null) {
				Collection<ResData> dfltResDataList = printer.getAllResData();

				// Names are compared with ResData.getName(), and the first match is made visible.
				// Names with no match are ignored.
				for (NamedNode child : resList) {
					String resName = child.getName();
					if (resName == null || dfltResDataList == null) {
						continue;
					}

					for (ResData dfltResData : dfltResDataList) {
						// Make the matching resolution visible.
						if (resName.equals(dfltResData.getName())) {
							dfltResData.setVisible(true);
							break;
						}
					}
				}
			}
		}
		

		// Now Go Get The Default ColorInfo setup.
		NamedNode defaultSetup = settingsNode.getChild(TAG_DEFAULT_COLORINFO);

		if (defaultSetup != null) {
			// mark for removal.
			printerSettings.remove(defaultSetup);

			Collection<ColorInfo> allColorInfos = printer.getAllColorSetups();
			// Without existing colour setups there is nothing for the saved entries to enable, so
			// the section is dropped.
			if (allColorInfos == null || allColorInfos.size() <= 0) {
				// We CANNOT do the match if we don't have
				// any color Infos.
			}
			else {
				Collection<NamedNode> defaultList = defaultSetup.getChildren();
				if (defaultList != null) {
					for (NamedNode child : defaultList) {
						int photometric;
						int hifi;
						int samples;
						int spots;

						// All four attributes must be present and non-empty; missing any one skips
						// the entry. The values go to the constructor as samples, spots, hifi,
						// photometric, e.g. photo="2" hifi="0" samples="4" spots="0" gives
						// ColorInfo(name, 4, 0, 0, 2).
						String name = child.getAttribute(TAG_PHOTO);
						if (name == null || name.length() == 0) {
							continue;
						}
						photometric = DefaultParser.parseInt(name);

						name = child.getAttribute(TAG_HIFI);
						if (name == null || name.length() == 0) {
							continue;
						}
						hifi = DefaultParser.parseInt(name);

						name = child.getAttribute(TAG_SAMPLES);
						if (name == null || name.length() == 0) {
							continue;
						}
						samples = DefaultParser.parseInt(name);

						name = child.getAttribute(TAG_SPOTS);
						if (name == null || name.length() == 0) {
							continue;
						}
						spots = DefaultParser.parseInt(name);

						// ColorInfo Node has been
						// located,
						// we must now determine the
						// color
						// format INFORMATION,
						// to properly query its
						// information.
						name = child.getName();

						ColorInfo info;
						if (name == null || name.length() <= 0) {
							info = new ColorInfo(samples, spots, hifi, photometric);
						}
						else {
							info = new ColorInfo(name, samples, spots, hifi, photometric);
						}

						// Every existing setup equal to the rebuilt one is enabled, so entries
						// that match nothing are silently ignored.
						for (ColorInfo colorInfo : allColorInfos) {
							if (colorInfo.equals(info)) {
								colorInfo.enable(true);
							}
						}
					}
				}
			}
		}

		// Get The InkCfgList.
		NamedNode defaultInkCfgs = settingsNode.getChild(TAG_DEFAULT_INKCFGS);

		if (defaultInkCfgs != null) {
			// mark for removal.
			printerSettings.remove(defaultInkCfgs);

			// Now Get The ink configuration nodes.
			Collection<NamedNode> inkCfgList = defaultInkCfgs.getChildren();

			if (inkCfgList != null) {
				Collection<InkConfig> allCfgs = printer.getAllInkConfigurations();

				for (NamedNode child : inkCfgList) {
					String name = child.getName();
					// Only names of configurations already on the printer are enabled. Those come
					// from InkCfgs above or from what the printer already had.
					if (name == null || allCfgs == null) {
						continue;
					}

					for (InkConfig config : allCfgs) {
						if (name.equals(config.getName())) {
							printer.enableInkConfiguration(name, true);
						}
					}

				}

			}
		}

		// Enable every ink configuration when none is enabled.
		Collection<String> cfgList = printer.getEnabledInkConfigurations();

		// If DefaultInkCfgs enabled nothing, or was absent, every known ink configuration is
		// enabled, so a printer never ends up with none enabled while any exist.
		if (cfgList == null || cfgList.size() == 0) {
			Collection<InkConfig> allCfgs = printer.getAllInkConfigurations();

			if (allCfgs != null && allCfgs.size() > 0) {
				for (InkConfig config : allCfgs) {
					printer.enableInkConfiguration(config.getName(), true);
				}
			}
		}

		// Now Start removing the nodes that have been
		// created.
		for (NamedNode child : printerSettings) {
			// Detaching takes the kept nodes out of the parsed tree, so savePrinter can attach
			// them to a new parent.
			child.detach();
		}

		printer.setPrinterSettings(printerSettings);
	}

	/**
	 * Writes the kept nodes first, then regenerates each section that updatePrinter removed, so
	 * every tag appears once in the written file. Save failures are only logged, and
	 * updateModifiedTime runs even after a failure.
	 */
	public static void savePrinter(final IPrinter printer) {
		PrinterRepository printerRepo = getRepository(printer);

		ErrorLog.getInstance().logDebug("Saving Printer [" + printer.getName() + "], [" + printerRepo.getURI() + "]");

		NamedNode printerNode = new BasicNamedNode(TAG_PRINTER);

		// Save the printer profile.
		Collection<NamedNode> printerSettings = printer.getPrinterSettings();
		if (printerSettings != null) {
			for (NamedNode setting : printerSettings) {
				setting.addTo(printerNode);
			}
		}

		Collection<String> cfgList = printer.getEnabledInkConfigurations();

		// Now Set The ConfigSettings.
		if (cfgList != null) {
			// Written whenever the list is non-null, even when it is empty. An empty section leads
			// updatePrinter to enable every configuration on the next load.
			NamedNode defaultNode = printerNode.createNamedNode(TAG_DEFAULT_INKCFGS);

			for (String name : cfgList) {
				NamedNode cfgnode = defaultNode.createNamedNode(name);
				cfgnode.addTo(defaultNode);
			}

			defaultNode.addTo(printerNode);
		}
		
		// The kept InkCfgs node is refilled from the printer's current ink configurations. Each
		// entry is renamed "InkCfgs" plus its list index, e.g. the third becomes "InkCfgs2".
		for(NamedNode child : printerNode.getChildren()) {
			if(child.getName().equals(TAG_INKCFGS)) {
				//For Refresh
				child.clearChildren();
				
				ArrayList<InkConfig> list = new ArrayList<InkConfig>(printer.getAllInkConfigurations());
				if(list.size() > 0) {
					for(InkConfig config : list) {
						String name = TAG_INKCFGS + list.indexOf(config);
						
						NamedNode cfgNode = InkConfigParser.save(config, child, true, false);
						cfgNode.setName(name);						
					}
				}
			}
		}


		// Save Enable/Disable Status.
		NamedNode enabledNode = printerNode.createNamedNode(TAG_ACTIVE);
		// Written as "true" or "false", the values updatePrinter reads back with
		// Boolean.parseBoolean.
		enabledNode.setAttribute("value", String.valueOf(printer.isActive()));
		enabledNode.addTo(printerNode);

		Collection<ColorInfo> colorInfos = printer.getEnabledColorSetups();
		// ColorInfo Settings.
		if (colorInfos != null) {
			NamedNode setupNode = printerNode.createNamedNode(TAG_DEFAULT_COLORINFO);

			for (ColorInfo info : colorInfos) {
				// One node per color setup, its values stored as attributes.
				NamedNode node = setupNode.createNamedNode(info.getName());
				// These four attributes, plus the node name, are what updatePrinter turns back
				// into a ColorInfo and compares with equals to decide what to re-enable.
				node.setAttribute(TAG_PHOTO, String.valueOf(info.getPhotometric()));
				node.setAttribute(TAG_HIFI, String.valueOf(info.getHiFiMode()));
				node.setAttribute(TAG_SAMPLES, String.valueOf(info.getNumColors()));
				node.setAttribute(TAG_SPOTS, String.valueOf(info.getNumSpotColors()));
				node.addTo(setupNode);
			}

			setupNode.addTo(printerNode);
		}

		Collection<PageSize> sizes = printer.getAllPageSizes();

		if (sizes != null) {
			NamedNode sizesNode = printerNode.createNamedNode(TAG_PAGESIZES);
			for (PageSize currSize : sizes) {
				PageSizeParser.save(currSize, sizesNode);
			}
			sizesNode.addTo(printerNode);
		}

		Collection<ResData> resDataList = printer.getEnabledResData();

		if (resDataList != null) {
			// Stores the resolution names of the enabled ResData entries; on load, updatePrinter
			// compares these names with ResData.getName().
			NamedNode resDataListNode = printerNode.createNamedNode(TAG_DEFAULT_RESOLUTIONS);
			for (ResData res : resDataList) {
				NamedNode resDataNode = resDataListNode.createNamedNode(res.getResolution().getName());
				resDataNode.addTo(resDataListNode);
			}
			resDataListNode.addTo(printerNode);
		}

		resDataList = printer.getAllResData();
		if (resDataList != null) {
			// Lists every ResData's resolution name, so custom "label#base" resolutions can be
			// rebuilt on the next load.
			NamedNode resolutionListNode = printerNode.createNamedNode(TAG_ALL_RESOLUTIONS);

			for (ResData res : resDataList) {
				NamedNode resDataNode = resolutionListNode.createNamedNode(res.getResolution().getName());
				resDataNode.addTo(resolutionListNode);
			}
			resolutionListNode.addTo(printerNode);
		}

		ArrayList<IDotPattern> patternList = printer.getEnabledDotPatterns();
		Collection<IDotPattern> screenList = printer.getEnabledScreens();

		if (patternList != null || screenList != null) {
			NamedNode patternListNode = printerNode.createNamedNode(TAG_DEFAULT_PATTERNS);

			if (patternList != null) {
				for (IDotPattern pattern : patternList) {
					NamedNode patternNode = patternListNode.createNamedNode(pattern.getName());
					patternNode.addTo(patternListNode);
				}
			}
			if (screenList != null) {
				for (IDotPattern pattern : screenList) {
					// Screens are wrapped in "Custom(...)" so that updatePrinter's pattern regex
					// can tell them apart from plain dot patterns.
					NamedNode patternNode = patternListNode.createNamedNode("Custom(" + pattern.getName() + ")");
					patternNode.addTo(patternListNode);
				}
			}
			patternListNode.addTo(printerNode);
		}

		screenList = printer.getScreens();

		if (screenList != null) {
			NamedNode screenListNode = printerNode.createNamedNode(TAG_DEFAULT_SCREENSETUP);
			for (IDotPattern screen : screenList) {
				// Only screens that are ScreenSetup instances are saved; other IDotPattern screens
				// are left out of DefaultScreenSetup.
				if (screen instanceof ScreenSetup) {
					ScreenSetupParser.save((ScreenSetup) screen, screenListNode);
				}
			}
			screenListNode.addTo(printerNode);
		}

		try {
			// ".Settings.xml" is resolved from the root again rather than taken from the
			// settingsFile field.
			printerRepo.saveSettings(printerNode, printerRepo.getRoot().resolveFile(".Settings.xml"));
		}
		catch (Exception e) {
			ErrorLog.getInstance().logError("Error saving settings for " + printer.getName());
		}

		updateModifiedTime(printer);
	}

	/**
	 * Marks the printer folder as changed. It sets the folder's modified time where the file
	 * system allows it. If that is not allowed, or the time read back equals the old value, it
	 * creates and then deletes an ".updating" file inside the folder instead.
	 */
	public static void updateModifiedTime(final IPrinter printer) {

		if (printer == null) { return; }

		Repository repo = printer.getRepository();

		if (repo == null) { return; }

		try {
			if (repo.getRoot().getFileSystem().hasCapability(Capability.SET_LAST_MODIFIED_FOLDER)) {
				FileContent fileContent = repo.getRoot().getContent();
				long time = fileContent.getLastModifiedTime();
				fileContent.setLastModifiedTime(System.currentTimeMillis());

				// The modified time is read back after setting it, so a set that had no visible
				// effect still leads to a folder change through the marker file.
				if (time == fileContent.getLastModifiedTime()) {
					// The modified time did not change, so touch a
					// marker file inside the printer directory instead.
					FileObject marker = repo.getRoot().resolveFile(".updating");
					marker.createFile();
					if (DEBUG_DELETES) {
						ErrorLog.getInstance().logInfo("Printer " + printer.getName()
								+ " deleting .updating file: " + marker.getName().getPath());
					}
					marker.delete();
				}
			}
			else {
				// The modified time cannot be set, so touch a marker
				// file inside the printer directory instead.
				FileObject marker = repo.getRoot().resolveFile(".updating");
				marker.createFile();
				if (DEBUG_DELETES) {
					ErrorLog.getInstance().logInfo(
							"Printer " + printer.getName() + " deleting .updating file: "
									+ marker.getName().getPath());
				}
				marker.delete();
			}
		}
		catch (FileSystemException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the printer's media groups with those found in the repository, skipping any for
	 * which createMediaGroup returns null. Returns false only when no repository can be found.
	 */
	public static boolean loadMediaGroups(final IPrinter printer) {
		PrinterRepository printerRepo = getRepository(printer);

		if (printerRepo == null) { return false; }

		Collection<MediaGroupRepository> groups = printerRepo.getMediaGroups();
		printer.clearMediaGroups();

		for (MediaGroupRepository group : groups) {
			IMediaGroup mediaGroup = group.createMediaGroup(printer);

			if (mediaGroup != null) {
				printer.addMediaGroup(mediaGroup);
			}
		}

		return true;
	}

	/**
	 * When the printer has no repository, SystemRepository is searched by printer name and the
	 * result, possibly null, is stored on the printer.
	 */
	private static PrinterRepository getRepository(final IPrinter printer) {
		if (printer == null) { return null; }

		PrinterRepository repo = printer.getRepository();
		if (repo == null) {
			repo = SystemRepository.getInstance().getPrinter(printer.getName());
			printer.setRepository(repo);
		}

		return repo;
	}

	/**
	 * Resolves Defaults, then subFolder, then fileName. A null subFolder means Defaults itself,
	 * and a null fileName returns the folder. Returns null if the sub-folder is absent or
	 * resolution fails.
	 */
	public FileObject getDefaultFile(String fileName, String subFolder) {
		FileObject fileObject;

		try {
			FileObject defaults = getRoot().resolveFile(DEFAULTS_FOLDER_NAME);
			if (subFolder == null) {
				fileObject = defaults;
			}
			else {
				// getChild, unlike resolveFile, gives null for an absent entry, so a missing
				// sub-folder returns null here.
				fileObject = defaults.getChild(subFolder);
				if (fileObject == null) return null;
			}

			if (fileName == null) return fileObject;
			return fileObject.resolveFile(UriParser.encode(fileName));
		}
		catch (FileSystemException e) {
			e.printStackTrace();
		}
		return null;
	}

	@SneakyThrows
	@Override
	public void finalize() {
		RepositoryMonitor.getInstance().removeListener(this);
		for (MediaGroupRepository mediaGroup : mediaGroups) {
			mediaGroup.finalize();
		}

		super.finalize();
	}

	/**
	 * Gives the entries watched for this printer: the root, "Medias" and ".Settings.xml". The set
	 * is empty when the root is null or missing; if the existence check throws, all three are
	 * still added.
	 */
	@Override
	public Set<FileObject> getFiles() {
		Set<FileObject> files = new HashSet<FileObject>();

		try {
			FileObject root = getRoot();

			if (root == null) { return files; }

			if (!root.exists()) { return files; }

		}
		catch (FileSystemException e) {
		}
		try {
			files.add(getRoot().resolveFile("Medias"));
			files.add(getRoot().resolveFile(".Settings.xml"));
		}
		catch (FileSystemException e) {
			e.printStackTrace();
		}

		files.add(getRoot());

		return files;
	}

	/**
	 * Creation is handled the same way as a modification.
	 */
	@Override
	public void created(FileObject file) {
		modified(file);
	}

	/**
	 * Deletion is handled the same way as a modification, so removed media-group folders are
	 * pruned there.
	 */
	@Override
	public void deleted(FileObject file) {
		modified(file);
	}

	/**
	 * Covers three cases. A change to the root is reported to SystemRepository. A change to
	 * "Medias" or to one of its direct children reconciles the media-group cache. Any other direct
	 * child of the root, such as ".Settings.xml", is handled as a change to the root.
	 */
	@Override
	public void modified(FileObject file) {
		try {
			if (file.equals(getRoot())) {
				SystemRepository.modified(this);
				System.out.println("Printer modified: " + file);
			}
			else if (file.equals(mediaGroupFolder) || file.getParent().equals(mediaGroupFolder)) {
				// Possible change to media group list of files.
				if (mediaGroups == null) { return; }
				Collection<FileObject> newMediaGroups = new LinkedList<FileObject>();

				for (FileObject folder : mediaGroupFolder.getChildren()) {
					// Anything that is neither a file nor IMAGINARY is a folder and counts as a
					// media group.
					if (!folder.getType().equals(FileType.FILE) && !folder.getType().equals(FileType.IMAGINARY)) {
						// Media group folder.
						boolean found = false;

						for (MediaGroupRepository repo : mediaGroups) {
							if (folder.equals(repo.getRoot())) {
								found = true;
								break;
							}
						}

						if (!found) {
							// Media Group created.
							MediaGroupRepository repo = MediaGroupRepository.create(folder, getURI());
							if (repo != null) {
								mediaGroups.add(repo);
								SystemRepository.created(repo);
								System.out.println("MediaGroup created: " + repo.getRoot());
							}
						}
					}
				}

				// Removed media groups or not found.
				LinkedList<MediaGroupRepository> deletedGroups = new LinkedList<MediaGroupRepository>();
				// Groups are collected first and removed afterwards, because removing from the
				// HashSet while iterating it would throw ConcurrentModificationException.
				for (MediaGroupRepository newGroup : mediaGroups) {
					if (!newGroup.getRoot().exists()) {
						deletedGroups.add(newGroup);
					}
				}

				for (MediaGroupRepository oldGroup : deletedGroups) {
					mediaGroups.remove(oldGroup);
					try {
						// Errors while finalizing are ignored, so the group is still reported as
						// deleted and the loop goes on.
						oldGroup.finalize();
					}
					catch (Throwable e) {
					}

					SystemRepository.deleted(oldGroup);
					System.out.println("MediaGroup removed: " + oldGroup.getRoot());
				}
			}
			else if (file.getParent().equals(getRoot())) {
				// The recursive call passes the root itself, so it takes the first branch.
				modified(file.getParent());
			}
		}
		catch (FileSystemException e) {
			ErrorLog.getInstance().logError(e.getMessage());
		}
	}

	@Override
	public URI getURI() {
		try {
			URI uri = new URI(system.getScheme(), system.getHost(), system.getPath() + "/" + getName(), null);
			return uri;
		}
		catch (URISyntaxException e) {
			ErrorLog.getInstance().logError(e.getMessage());
		}

		return null;
	}
}
