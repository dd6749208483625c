/*
 * Maps a mode folder on a Commons VFS file system to IMode objects and back. populateMode builds a
 * mode from the folder's table and swatch files and from .Settings.xml. saveMode rebuilds that
 * settings tree from the mode's fields, writes it, and then touches the folder's modified time.
 * Static helpers find a mode's repository through its media repository, then delete, rename, copy,
 * reload, validate or load ratings for it. Each instance made by create also listens to
 * RepositoryMonitor and reports changes to its folder, or to that folder's direct children, to
 * SystemRepository.
 */
package onyx.repository;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import onyx.framework.repository.NamedNode;
import onyx.framework.repository.Repository;
import onyx.framework.repository.exceptions.InvalidSettingsException;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;
import onyx.framework.utils.NameValuePair;
import onyx.framework.utils.Resolution;
import onyx.printer.CMSType;
import onyx.printer.DropAdjust;
import onyx.printer.ICMSFile;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IMode.SupportedOperation;
import onyx.printer.IModeData;
import onyx.printer.InkConfig;
import onyx.printer.InkRestriction;
import onyx.printer.LevelCurve;
import onyx.printer.ResScaleAdjust;
import onyx.printer.ScreenSetup;
import onyx.printer.SwatchFile;
import onyx.printer.TableFile;
import onyx.printer.Transition;
import onyx.printer.modedata.ModeDataFactory;

import org.apache.commons.vfs.AllFileSelector;
import org.apache.commons.vfs.Capability;
import org.apache.commons.vfs.FileChangeEvent;
import org.apache.commons.vfs.FileContent;
import org.apache.commons.vfs.FileListener;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;
import org.apache.commons.vfs.impl.DefaultFileMonitor;
import org.apache.commons.vfs.provider.UriParser;

public class ModeRepository extends LockingRepository implements RepositoryListener {
	/**
	 * Handle to the .Settings.xml child of the root. It is null when the constructor's lookup
	 * failed, and populateMode retries the lookup before reading settings.
	 */
	private FileObject settingsFile = null;
	/**
	 * URI of the owning media. getURI appends the folder name to its path, and createMode() uses
	 * it to find the media repository.
	 */
	private URI media = null;

	/**
	 * Suffix of link files that point at shared table or swatch files. createSharedModeData writes
	 * these, and parseModeData strips them.
	 */
	private static final String LINK_FILE_SPECIFIER = ".Link";
	private static final String SWATCH_FILE_SPECIFIER = "Swa";
	/**
	 * The lowercase forms are compared against lowercased base names, and the original-case
	 * lengths are used to trim them, which works because lowercasing these ASCII strings keeps
	 * their length.
	 */
	private static final String LINK_FILE_SPECIFIER_LOWER = LINK_FILE_SPECIFIER.toLowerCase();
	private static final String SWATCH_FILE_SPECIFIER_LOWER = SWATCH_FILE_SPECIFIER.toLowerCase();

	public static final String MODE_REPO_NAME = "Modes";

	public static final String WORKFLOW_STATE_FILE = "State.xml";
	public static final String TAG_STATES = "States";

	/**
	 * Matches the Pattern value that saveMode writes for a ScreenSetup. For example,
	 * "Custom(Fine)" captures "Fine" as group 1.
	 */
	private static final Pattern ADVANCED_SCREEN_PATTERN = Pattern.compile("Custom\\((.+)\\)");
	
	private static final String TAG_CUSTOM_VARDOT = "CustomVardot";
	private static final String TAG_CUSTOM_VARDOT_FILE = "CustomVardotFile";
	private static final String TAG_RES = "Res";
	private static final String TAG_RES_ALIAS = "ResAlias";
	private static final String TAG_PRINTMODE_NAME = "PrintMode";
	private static final String TAG_SCREEN_SETUP = "ScreenSetup";
	private static final String TAG_PATTERN = "Pattern";
	private static final String TAG_INK_RESTRICTIONS = "InkRestrictions";
	private static final String TAG_DROP_ADJUST = "DropAdjust";
	private static final String TAG_DROP_ADJUSTS = "DropAdjusts";
	private static final String TAG_TRANSITION_CONTROL = "TransitionControl";
	private static final String TAG_TABLE_DEFAULTS = "TableDefaults";
	private static final String TAG_PRINTER_SETTINGS = "PrinterSettings";
	
	public static final String RATINGS_FILE = "ProfileRatings.xml";
	
	/**
	 * Instances built directly are not registered with RepositoryMonitor. Only create registers
	 * them, so saveMode and loadRatings use such unregistered instances only for file access.
	 */
	private ModeRepository(FileObject root, URI media) {
		super(root);
		try {
			settingsFile = getRoot().getChild(".Settings.xml");
		} catch (FileSystemException e) {
			ErrorLog.getInstance().logError("Unable to create settings file for mode: " + getURI());
		}
		this.media = media;
	}
	
	/**
	 * Registers the new repository as a listener so that file changes under its folder reach
	 * created, deleted and modified.
	 */
	public static ModeRepository create(FileObject root, URI media) {
		ModeRepository mode = new ModeRepository(root, media);
		RepositoryMonitor.getInstance().addListener(mode);
		return mode;
	}

	public String getName() {
		return getRoot().getName().getBaseName();
	}

	public String toString() {
		return getName();
	}
	
	public String getPath() {
		String path = getRoot().getName().getURI();
		String fileDirective = "file:///";
		if (path.startsWith(fileDirective)) {
			path = path.substring(fileDirective.length());
		}
		
		return path;
	}
	
	/**
	 * Builds a fresh media from the media repository registered under the media URI, then creates
	 * a mode for it.
	 */
	public IMode createMode() {
		return createMode(((MediaRepository)SystemRepository.getRepository(media)).createMedia());
	}
	
	public IMode createMode(IMedia media) {
		return createMode(SystemRepository.getInstance().getPrinterFactory(),
				media);
	}

	protected IMode populateMode(IMode mode) {
		return populateMode(SystemRepository.getInstance().getPrinterFactory(),
				mode);
	}

	/**
	 * The factory makes a mode named after the folder, and populateMode then fills it. The result
	 * is null whenever population fails.
	 */
	public IMode createMode(IPrinterFactory printerFactory, IMedia media) {
		IMode mode = printerFactory.createMode(getName(), media);
		
		return populateMode(printerFactory, mode);
	}

	/**
	 * Returns null when the root is missing or unreadable, when the settings file is invalid, or
	 * when checking the .invalid marker fails. Mode data is parsed before settings so that
	 * TableDefaults can mark entries of it as defaults.
	 */
	protected IMode populateMode(IPrinterFactory printerFactory, IMode mode) {
		try {
			if (!getRoot().exists()) {
				return null;
			}
		} catch (FileSystemException e) {
			return null;
		}

		mode.setRepository(this);
		
		// Existing mode data is replaced. Each parsed entry starts as non-default, and only
		// TableDefaults further down restores default flags.
		if (mode.isSupported(SupportedOperation.MODE_DATA)) {
			Collection<IModeData> modeData = parseModeData(getRoot(), mode);
			mode.clearModeData();
			for (IModeData modeDatum : modeData) {
				modeDatum.setDefault(false);
				mode.addModeData(modeDatum);
			}
		}
		
		// Retries the lookup that may have failed in the constructor. Without a settings handle,
		// the mode is returned with mode data only.
		if (settingsFile == null) {
			try {
				settingsFile = getRoot().getChild(".Settings.xml");
			} catch (FileSystemException e) {
				ErrorLog.getInstance().logError("Unable to create settings file for mode: " + getURI());
			}
			if (settingsFile == null) {
				return mode;
			}
		}

		// Exceptions other than InvalidSettingsException are swallowed here, which leaves modeRoot
		// null and skips the whole settings block.
		if (mode.isSupported(SupportedOperation.SETTINGS)) {
			NamedNode modeRoot = null;
			try {
				modeRoot = getSettings(settingsFile, true);
			} catch (InvalidSettingsException e) {
				ErrorLog.getInstance().logError("Invalid Settings file: " + settingsFile.getName().getURI());
				return null;
			} catch (Exception e) {
			}
			if (modeRoot != null) {
				NamedNode node = modeRoot.getChild(TAG_RES);
				if (node != null) {
					String value = node.getAttribute("value");
					if (value != null && value.length() > 0) {
						mode.setResolution(new Resolution(value));
					}
				}
				// The alias is applied to whatever resolution the mode currently holds, so Res has
				// to be read first.
				node = modeRoot.getChild(TAG_RES_ALIAS);
				if (node != null) {
					String value = node.getAttribute("value");
					if (value != null && value.length() > 0) {
						mode.getResolution().setAlias(value);
					}
				}
				node = modeRoot.getChild(TAG_PRINTMODE_NAME);
				if (node != null) {
					String value = node.getAttribute("value");
					if (value != null && value.length() > 0) {
						mode.setPrintModeName(value);
					}
				}
				
				// advanced screening
				node = modeRoot.getChild(TAG_SCREEN_SETUP);
				if (node != null) {
					// Only the first child that ScreenSetupParser turns into a non-null setup is
					// kept. This must come before Pattern, which may refer to that setup by name.
					Collection<NamedNode> screens = node.getChildren();
					
					if (screens != null) {
						for (NamedNode n : screens) {
							ScreenSetup screen = ScreenSetupParser.load(n);
							if (screen != null) {
								mode.setScreenSetup(screen);
								break;
							}
						}
					}
				}
				
				node = modeRoot.getChild(TAG_CUSTOM_VARDOT);
				if (node != null) {
					String value = node.getAttribute("value");
					if (value != null && value.length() > 0) {
						mode.setCustomVardot(Boolean.parseBoolean(value));
					}
				}
				
				node = modeRoot.getChild(TAG_CUSTOM_VARDOT_FILE);
				if (node != null) {
					String value = node.getAttribute("value");
					if (value != null && value.length() > 0) {
						mode.setCustomVardotFile(value);
					}
				}
				
				// When a screen setup is present, a value such as "Custom(Fine)" makes that setup
				// the dot pattern only if its name is "Fine". "Custom(Coarse)" then changes
				// nothing, and a plain name is set directly. Without a screen setup, even a
				// Custom(...) value is stored as a plain name.
				node = modeRoot.getChild(TAG_PATTERN);
				if (node != null) {
					String value = node.getAttribute("value");
					if (value != null && value.length() > 0) {
						ScreenSetup currentScreen = mode.getScreenSetup();
						if (currentScreen != null) {
							// this could be an advanced screen pattern
							Matcher m = ADVANCED_SCREEN_PATTERN.matcher(value);
							if (m.matches()) {
								String name = m.group(1);
								
								if (currentScreen.getName().equals(name)) {
									mode.setDotPattern(currentScreen);
								}
							} else {
								mode.setDotPattern(value);
							}
						} else {
							mode.setDotPattern(value);
						}
					}
				}
				
				// Each restriction is inserted at its index in the parsed vector.
				node = modeRoot.getChild(TAG_INK_RESTRICTIONS);
				if (node != null) {
					Vector<InkRestriction> inkRestrictions = InkRestrictionParser.load(node);
					for (int i =0; i < inkRestrictions.size(); i++) {
						mode.addInkRestriction(i, inkRestrictions.get(i));
					}
				}
				
				// The single-value form becomes one adjust with an empty channel. saveMode writes
				// this form when there is exactly one adjust or when all adjusts are equal.
				node = modeRoot.getChild(TAG_DROP_ADJUST);
				if (node != null) {
					String value = node.getAttribute("value");
					if (value != null && value.length() > 0) {
						Vector<DropAdjust> adjusts = new Vector<DropAdjust>();
						adjusts.add(new DropAdjust("", DefaultParser.parseInt(value)));
						mode.setDropAdjusts(adjusts);
					}
				}
				
				// The per-channel form is inserted by index, in the order DropAdjustParser returns
				// it.
				node = modeRoot.getChild(TAG_DROP_ADJUSTS);
				if (node != null) {
					Vector<DropAdjust> adjusts = DropAdjustParser.load(node);
					for (int i =0; i < adjusts.size(); i++) {
						mode.addDropAdjust(i, adjusts.get(i));
					}
				}
				
				node = modeRoot.getChild("LvlCurves");
				if (node != null) {
					Collection<LevelCurve> curves = LevelCurveParser.load(node);
					for (LevelCurve curve : curves) {
						mode.addLevelCurve(curve);
					}
				}
				
				node = modeRoot.getChild("ResScaleAdjust");
				if (node != null) {
					Collection<ResScaleAdjust> adjusts = ResScaleAdjustParser.load(node);
					for (ResScaleAdjust adjust : adjusts) {
						mode.addResScaleAdjust(adjust);
					}
				}
				
				node = modeRoot.getChild(TAG_TRANSITION_CONTROL);
				if (node != null) {
					Vector<Transition> transitions = TransitionParser.load(node);
					for (int i =0; i < transitions.size(); i++) {
						mode.addTransition(i, transitions.get(i));
					}
				}
				
				node = modeRoot.getChild("InkCfg");
				if (node != null) {
					InkConfig config = InkConfigParser.load(node);
					mode.setInkConfig(config);
				}
				
				// Each child's element name is a CMS type key and its value is a mode data name.
				// saveMode writes one such child for every valid default entry, named by the
				// type's first extension.
				node = modeRoot.getChild(TAG_TABLE_DEFAULTS);
				Collection<NameValuePair> defaults = new ArrayList<NameValuePair>();
				if (node != null) {
					Collection<NamedNode> children = node.getChildren();
					if (children != null) {
						Iterator<NamedNode> it = children.iterator();
						while (it.hasNext()) {
							NamedNode n = it.next();
							String default_ = n.getAttribute("value");
							if (default_ != null && default_.length() > 0) {
								defaults.add(new NameValuePair(n.getName(),
										default_));
							}
						}
					}
				}
				
				// A default marks every mode data entry with that name whose type matches. ICC and
				// ICC2STEP count as the same type in both directions, so a default saved under
				// either one marks a matching entry of either type.
				if (defaults != null && defaults.size() > 0) {
					Iterator<NameValuePair> it = defaults.iterator();
					while (it.hasNext()) {
						NameValuePair pair = it.next();
						CMSType type = CMSType.getType(pair.getName());
						String name = (String)pair.getValue();
						
						for (IModeData modeDatum : mode.getModeData()) {
							if (modeDatum.getName().equals(name)) {
								if (type.equals(CMSType.ICC) || type.equals(CMSType.ICC2STEP)) {
									if (modeDatum.getType().equals(CMSType.ICC) || modeDatum.getType().equals(CMSType.ICC2STEP))
										modeDatum.setDefault(true);
								} else {
									if (modeDatum.getType().equals(type)) 
										modeDatum.setDefault(true);
								}
							}
						}
					}
				}
				
				// The node is detached so that the mode owns it apart from the parsed settings
				// tree, and saveMode later reattaches it to a new tree.
				node = modeRoot.getChild(TAG_PRINTER_SETTINGS);
				if (node != null) {
					node.detach(); // take the node off of the mode....
					mode.setPrinterSettings(node);
				}
			}
		}

		// The mode is complete when no .invalid marker exists: either getChild finds no child, or
		// the child reports that it does not exist. markValid and saveMode create and delete this
		// marker.
		FileObject invalid = null;
		try {
			invalid = getRoot().getChild(".invalid");
			if (invalid != null) {
				mode.setComplete(!invalid.exists());
			} else {
				mode.setComplete(true);
			}
		} catch (FileSystemException e) {
			// A file system error here discards the mode that has already been populated.
			return null;
		}

		return mode;
	}

	/**
	 * Returns false for a null mode, for a mode whose media has no repository, or on any file
	 * system or save failure. A mode without a repository gets one looked up by name and attached
	 * before saving.
	 */
	public static boolean saveMode(IMode mode) {
		if (mode == null)
			return false;

		ModeRepository modeRepository = mode.getRepository();
		
		if (modeRepository == null) {
			MediaRepository mediaRepository = mode.getMedia().getRepository();
			if (mediaRepository == null) {
				return false;
			}
			modeRepository = mediaRepository.getMode(mode.getName());
			mode.setRepository(modeRepository);
		}

		ErrorLog.getInstance().logDebug("Saving Mode [" + mode.getName() + "], [" + modeRepository.getURI() + "]");
		
		try {
			FileObject modeRoot = modeRepository.getRoot();
			// An IMAGINARY root does not exist yet, so the folder is created before anything is
			// written into it.
			if (modeRoot.getType().equals(FileType.IMAGINARY)) {
				modeRoot.createFolder();
			}
			
			ModeRepository newModeRepository = new ModeRepository(modeRoot, modeRepository.getURI());

			NamedNode modeNode = new BasicNamedNode("Mode");

			//-----------------------------------------------------------------
			// Resolution
			//-----------------------------------------------------------------
			Resolution res = mode.getResolution();
			// PrintMode is written only when a resolution exists, although populateMode reads it
			// independently of Res.
			if (res != null) {
				NamedNode resNode = modeNode.createNamedNode(TAG_RES);
				resNode.setAttribute("value", res.getName());
				resNode.addTo(modeNode);
				
				String alias = res.getAlias();
				if (alias != null && !alias.isEmpty()) {
					resNode = modeNode.createNamedNode(TAG_RES_ALIAS);
					resNode.setAttribute("value", res.getAlias());
					resNode.addTo(modeNode);
				}
				
				alias = mode.getPrintModeName();
				if (alias != null && !alias.isEmpty()) {
					NamedNode nPrintMode = modeNode.createNamedNode(TAG_PRINTMODE_NAME);
					nPrintMode.setAttribute("value", alias);
					nPrintMode.addTo(modeNode);
				}
			}
			
			//-----------------------------------------------------------------
			// Custom vardot
			//-----------------------------------------------------------------
			NamedNode node = modeNode.createNamedNode(TAG_CUSTOM_VARDOT);
			// CustomVardot is always written, even as "false". The file name is written only when
			// it is non-empty.
			node.setAttribute("value", String.valueOf(mode.hasCustomVardot()));
			node.addTo(modeNode);
			
			String customFile = mode.getCustomVardotFile();
			if (customFile != null && customFile.length() > 0) {
				node = modeNode.createNamedNode(TAG_CUSTOM_VARDOT_FILE);
				node.setAttribute("value", mode.getCustomVardotFile());
				node.addTo(modeNode);
			}
			
			//-----------------------------------------------------------------
			// Screen pattern
			//-----------------------------------------------------------------
			String screenPattern = mode.getDotPattern().getName();
			if (screenPattern != null) {
				if (mode.getDotPattern() instanceof ScreenSetup) {
					// Custom screen
					screenPattern = "Custom(" + screenPattern + ")";
				}
				node = modeNode.createNamedNode(TAG_PATTERN);
				node.setAttribute("value", screenPattern);
				node.addTo(modeNode);
			}

			// The .invalid marker is synchronised with isComplete before the settings are written.
			// The handle is closed before deleting so the file is not held open, and the marker is
			// only created when it is absent.
			FileObject invalid = newModeRepository.getRoot().resolveFile(".invalid");
			if (mode.isComplete()) {
				if (invalid != null && invalid.exists()) {
					invalid.close();
					if (DEBUG_DELETES) {
						ErrorLog.getInstance().logInfo("Mode " + mode.getName() + " deleting .invalid file: " + invalid.getName().getPath());
					}
					invalid.delete();
				}
			} else {
				if (invalid != null && invalid.getType() == FileType.IMAGINARY) {
					invalid.createFile();	
				}
			}

			//-----------------------------------------------------------------
			// Ink restrictions
			//-----------------------------------------------------------------
			NamedNode restNode = modeNode.createNamedNode(TAG_INK_RESTRICTIONS);
			// Positions are the vector index, and null entries are skipped without renumbering.
			// For example, [K, null, C] writes K at position 0 and C at position 2.
			Vector<InkRestriction> inkRestrictions = mode.getInkRestrictions();

			for (int i = 0; i < inkRestrictions.size(); i++) {
				InkRestriction restriction = inkRestrictions.get(i);
				if (restriction != null) {
					NamedNode channelNode = restNode.createNamedNode(restriction.getChannel());
					channelNode.setAttribute("value", String.valueOf(restriction.getRestriction()));
					channelNode.setAttribute("position", String.valueOf(i));
					channelNode.addTo(restNode);
				}
			}
			restNode.addTo(modeNode);

			// Zero transitions are skipped, and positions count only the written entries. For
			// example, [K=5, C=0, M=3] writes K at position 0 and M at position 1.
			NamedNode transControlNode = modeNode.createNamedNode(TAG_TRANSITION_CONTROL);
			Vector<Transition> trans = mode.getTransitions();
			int count = 0;
			for (int i = 0; i < trans.size(); i++) {
			Transition t = trans.get(i);
			if (t != null) {
				int transition = t.getTransition();
				if (transition != 0) {
					NamedNode channelNode = transControlNode.createNamedNode(t.getChannel());
					channelNode.setAttribute("value", String.valueOf(transition));
					channelNode.setAttribute("position", String.valueOf(count++));
					channelNode.addTo(transControlNode);
					}
				}
			}

			transControlNode.addTo(modeNode);
			
			//-----------------------------------------------------------------
			// Ink config
			//-----------------------------------------------------------------
			InkConfig inkConfig = mode.getInkConfig();
			if (inkConfig != null) {
				InkConfigParser.save(inkConfig,
						modeNode, true, false);
			}
			
			//-----------------------------------------------------------------
			// Screen setup
			//-----------------------------------------------------------------
			ScreenSetup screenSetup = mode.getScreenSetup();
			if (screenSetup != null) {
				node = modeNode.createNamedNode(TAG_SCREEN_SETUP);
				ScreenSetupParser.save(screenSetup, node);
				node.addTo(modeNode);
			}
			
			//-----------------------------------------------------------------
			// Drop adjusts
			//-----------------------------------------------------------------
			Vector<DropAdjust> dropAdjusts = mode.getDropAdjusts();
			// Equal adjusts collapse into one DropAdjust value: [3, 3, 3] writes value 3, while
			// [3, 4] writes DropAdjusts with one child per channel and position. An empty vector
			// writes nothing. After a reload, the collapsed form comes back as a single adjust
			// with an empty channel.
			if (dropAdjusts != null) {
				if (dropAdjusts.size() > 1) {
					boolean dropAdjustsIdentical = true;
					int identicalDropAdjust = dropAdjusts.get(0).getDropAdjust();
					for (DropAdjust adjust : dropAdjusts) {
						dropAdjustsIdentical &= (adjust.getDropAdjust() == identicalDropAdjust);
						if (!dropAdjustsIdentical) {
							break;
						}
					}
					
					if (dropAdjustsIdentical) {
						NamedNode adjustNode = modeNode.createNamedNode(TAG_DROP_ADJUST);
						adjustNode.setAttribute("value", String.valueOf(identicalDropAdjust));
						adjustNode.addTo(modeNode);
					} else {
						NamedNode adjustsNode = modeNode.createNamedNode(TAG_DROP_ADJUSTS);
						for (int i = 0; i < dropAdjusts.size(); i++) {
							DropAdjust adjust = dropAdjusts.get(i);
							NamedNode channelNode = adjustsNode.createNamedNode(adjust.getChannel());
							channelNode.setAttribute("value", String.valueOf(adjust.getDropAdjust()));
							channelNode.setAttribute("position", String.valueOf(i));
							channelNode.addTo(adjustsNode);
						}
						adjustsNode.addTo(modeNode);
					}
				} else if (dropAdjusts.size() == 1) {
					NamedNode adjustNode = modeNode.createNamedNode(TAG_DROP_ADJUST);
					adjustNode.setAttribute("value", String.valueOf(dropAdjusts.get(0).getDropAdjust()));
					adjustNode.addTo(modeNode);
				}
			}
			
			//-----------------------------------------------------------------
			// Level curves
			//-----------------------------------------------------------------
			Collection<LevelCurve> levelCurves = mode.getLevelCurves();
			// LevelCurveParser and ResScaleAdjustParser add their own child nodes under modeNode.
			if (levelCurves != null) {
				LevelCurveParser.save(levelCurves, modeNode);
			}
			
			Collection<ResScaleAdjust> adjusts = mode.getResScaleAdjusts();
			if (adjusts != null && adjusts.size() > 0) {
				ResScaleAdjustParser.save(adjusts, modeNode);
			}

			NamedNode qualityNode = modeNode.createNamedNode("UserQualityAssessment");
			// The float is passed through standardizeFloat before being stored as text.
			qualityNode.setAttribute("value", DefaultParser.standardizeFloat(String.valueOf(mode.getUserQualityAssessment())));
			qualityNode.addTo(modeNode);

			//-----------------------------------------------------------------
			// Table defaults
			//-----------------------------------------------------------------
			NamedNode defaultNode = modeNode.createNamedNode(TAG_TABLE_DEFAULTS);
			Collection<IModeData> modeData = mode.getModeData();
			
			// Only entries that are both default and valid are recorded, each keyed by its type's
			// first extension so that CMSType.getType can resolve the key on load.
			for (IModeData modeDatum : modeData) {
				if (modeDatum.isDefault() && modeDatum.isValid()) {
					node = defaultNode.createNamedNode(modeDatum.getType().getExtension()[0]);
					node.setAttribute("value", modeDatum.getName());
					node.addTo(defaultNode);
				}
			}
			
			defaultNode.addTo(modeNode);
			
			// These are the printer settings detached in populateMode or updatePrinterSettings,
			// put back under the new tree.
			NamedNode printerSettings = mode.getPrinterSettings();
			if (printerSettings != null) {
				printerSettings.addTo(modeNode);
			}
			
			// A failure while resolving or writing the settings returns false, and the modified
			// time is then not updated.
			try {
				newModeRepository.settingsFile = newModeRepository.getRoot().resolveFile(".Settings.xml");
				newModeRepository.saveSettings(modeNode, newModeRepository.settingsFile);
			} catch (Exception e) {
				return false;
			}

		} catch (FileSystemException e) {
			return false;
		}

		// Runs only after a successful write, so watchers of the folder and of its media see the
		// change.
		updateModifiedTime(mode);
		
		return true;
	}

	/**
	 * Re-reads .Settings.xml and replaces only the mode's printer settings. An invalid file is
	 * logged and leaves the mode unchanged, and other read errors are ignored.
	 */
	public void updatePrinterSettings(IMode mode) {
		try {
			settingsFile = getRoot().getChild(".Settings.xml");
		} catch (FileSystemException e) {
			ErrorLog.getInstance().logError("Unable to create settings file for mode: " + getURI());
		}

		NamedNode modeRoot = null;
		try {
			modeRoot = getSettings(settingsFile, true);
		} catch (InvalidSettingsException e) {
			ErrorLog.getInstance().logError("Invalid Settings file: " + settingsFile.getName().getURI());
			return;
		} catch (Exception e) {
		}
		if (modeRoot != null) {
			NamedNode node = modeRoot.getChild(TAG_PRINTER_SETTINGS);
			if (node != null) {
				node.detach(); // take the node off of the mode....
				mode.setPrinterSettings(node);
			}
		}
	}
	
	/**
	 * Marks the mode folder as changed, then does the same for its media. Errors are printed, and
	 * the media update still runs.
	 */
	public static void updateModifiedTime(IMode mode) {
		if (mode == null)
			return;

		Repository modeRepository = mode.getRepository();
		if (modeRepository == null)
			return;
		
		try {
			// When the file system can set folder times, the folder time is set to now. If the
			// stored time did not actually change, a .updating child is created and deleted to
			// force a change. Without that capability, the create-and-delete is always used.
			if (modeRepository.getRoot().getFileSystem().hasCapability(
					Capability.SET_LAST_MODIFIED_FOLDER)) {
				FileContent content = modeRepository.getRoot().getContent();

				long time = content.getLastModifiedTime();
				content.setLastModifiedTime(System.currentTimeMillis());

				if (time == content.getLastModifiedTime()) {
					FileObject update = modeRepository.getRoot().resolveFile(".updating");
					update.createFile();
					if (DEBUG_DELETES) {
						ErrorLog.getInstance().logInfo("Mode " + mode.getName() + " deleting .updating file: " + update.getName().getPath());
					}
					update.delete();
				}
			} else {
				FileObject update = modeRepository.getRoot().resolveFile(".updating");
				update.createFile();
				if (DEBUG_DELETES) {
					ErrorLog.getInstance().logInfo("Mode " + mode.getName() + " deleting .updating file: " + update.getName().getPath());
				}
				update.delete();
			}
		} catch (FileSystemException e) {
			e.printStackTrace();
		}

		MediaRepository.updateModifiedTime(mode.getMedia());
	}
		
	/**
	 * Uses the mode's current repository without refreshing it. Returns false when the folder does
	 * not exist or when a file system error occurs.
	 */
	public static boolean deleteMode(IMode mode) {
		ModeRepository modeRepo = getRepository(mode, false);
		if (modeRepo == null) {
			return false;
		}

		boolean done = false;
		FileObject modeRoot = null;
		try {
			modeRoot = modeRepo.getRoot();
			if (modeRoot == null || modeRoot.getType().equals(FileType.IMAGINARY))
				return false;
			// The handle is closed before deleting, and AllFileSelector deletes the folder
			// together with everything below it.
			modeRoot.close();
			if (DEBUG_DELETES) {
				ErrorLog.getInstance().logInfo("Deleting Mode " + mode.getName() + ": " + modeRoot.getName().getPath());
			}
			modeRoot.delete(new AllFileSelector());
			done = true;
		} catch (FileSystemException e) {
			ErrorLog.getInstance().logError(e.getMessage());
			return false;
		}
		// call was unsuccessful by apache try the file method
		if (!done) {
			try {
				URL url = modeRoot.getURL();
				if (url.getProtocol().equalsIgnoreCase("file")) {
					String path = url.getPath();
					// Leading slashes are removed from the URL path, so "/C:/modes/A" becomes
					// "C:/modes/A".
					String cleanPath = path.replaceFirst("^/+", "");
					File modeFile = new File(cleanPath);
					if (modeFile.exists()) {
						if (DEBUG_DELETES) {
							ErrorLog.getInstance().logInfo("Deleting Mode " + mode.getName() + " (File method): " + cleanPath);
						}
						FileUtils.deleteDir(modeFile);
					}
				}
			} catch (FileSystemException e) {
				ErrorLog.getInstance().logError(e.getMessage());
				return false;
			}
		}
		
		MediaRepository.updateModifiedTime(mode.getMedia());

		return true;
	}

	/**
	 * Renames the mode folder to a sibling with the new URI-encoded name. Returns false when the
	 * folder does not exist or when the move fails.
	 */
	public static boolean renameMode(IMode mode, String newName) {
		ModeRepository modeRepo = getRepository(mode, false);
		if (modeRepo == null) {
			return false;
		}

		try {
			FileObject oldDir = modeRepo.getRoot();
			FileObject newDir = oldDir.getParent().resolveFile(UriParser.encode(newName));

			if (oldDir.getType().equals(FileType.IMAGINARY))
				return false;

			String oldName = mode.getName();
			// The name is set before the move and restored if the move throws, so the mode keeps
			// its old name on failure.
			mode.setName(newName);
			try {
				oldDir.moveTo(newDir);
			} catch (FileSystemException e) {
				mode.setName(oldName);
				throw e;
			}

			// The repository is looked up again by the new name, because the old one still points
			// at the old folder.
			mode.setRepository(getRepository(mode, true));
		} catch (FileSystemException e) {
			ErrorLog.getInstance().logError(e.getMessage());
			return false;
		}
		// Mode data is re-parsed so its file objects point into the renamed folder.
		refreshModeData(mode);

		updateModifiedTime(mode);

		return true;
	}

	/**
	 * Re-reads mode data from the folder. Each new entry that equals an old one takes over that
	 * entry's default flag, and entries with no match keep the flag ModeDataFactory gave them.
	 */
	private static void refreshModeData(IMode mode) {
		Collection<IModeData> oldModeData = mode.getModeData();
		Collection<IModeData> newModeData = parseModeData(mode.getRepository().getRoot(), mode);
		
		for (IModeData newMD : newModeData) {
			for (IModeData oldMD : oldModeData) {
				if (oldMD.equals(newMD)) {
					newMD.setDefault(oldMD.isDefault());
					break;
				}
			}
		}
		mode.clearModeData();
		mode.setModeData(newModeData);
	}
	
	public static IMode copyMode(IMode mode, String name) {
		return copyMode(mode, name, mode.getMedia());
	}

	public static IMode copyMode(IMode mode, IMedia media) {
		return copyMode(mode, mode.getName(), media);
	}
	
	/**
	 * The clone is renamed, detached from the original repository and added to the media first, so
	 * that getRepository with refresh can resolve a folder for it under the new name. All files
	 * are then copied from the original folder.
	 */
	public static IMode copyMode(IMode mode, String name, IMedia media) {
		if (mode == null || media == null) {
			return null;
		}
		
		MediaRepository mediaRepository = media.getRepository();
		if (mediaRepository == null) {
			return null;
		}

		IMode copy = mode.clone();
		copy.setName(name);
		copy.setRepository(null);
		media.addMode(copy);

		ModeRepository originalModeRepository = mode.getRepository();
		ModeRepository copyModeRepository = getRepository(copy, true);

		if (originalModeRepository == null || copyModeRepository == null) {
			return null;
		}

		copy.setRepository(copyModeRepository);

		FileObject root = copyModeRepository.getRoot();
		try {
			FileUtils.copyFiles(root, originalModeRepository.getRoot(), new AllFileSelector(), true);
		} catch (FileSystemException e) {
			ErrorLog.getInstance().logError("Error copying mode " + mode.getName());
			return null;
		}
		
		// Copy mode data over
		copy.clearModeData();
		Collection<IModeData> oldModeData= mode.getModeData();
		Collection<IModeData> newModeData = parseModeData(copyModeRepository.getRoot(), copy);

		for (IModeData newMD : newModeData) {
			for (IModeData oldMD : oldModeData) {
				if (oldMD.equals(newMD)) {
					newMD.setDefault(oldMD.isDefault());
					break;
				}
			}
		}
		
		copy.setModeData(newModeData);
		
		updateModifiedTime(copy);
		
		return copy;
	}

	/**
	 * Refills the mode from its current folder. A mode without a resolvable repository is left
	 * unchanged.
	 */
	public static void reloadMode(IMode mode) {
		ModeRepository modeRepo = getRepository(mode, false);
		if (modeRepo == null)
			return;

		modeRepo.populateMode(mode);
	}

	public static FileObject getRoot(IMode mode) {
		ModeRepository modeRepo = getRepository(mode, false);

		if (modeRepo == null)
			return null;

		return modeRepo.getRoot();
	}

	/**
	 * Creates the mode folder if needed. For valid, it removes the .invalid marker, which getChild
	 * returns only when it exists. For invalid, it creates the marker when it is absent. Failures
	 * are logged and never thrown.
	 */
	public static void markValid(IMode mode, boolean valid) {
		ModeRepository modeRepo = getRepository(mode, false);
		if (modeRepo == null)
			return;

		try {
			FileObject modeRoot = modeRepo.getRoot();
			if (modeRoot.getType().equals(FileType.IMAGINARY)) {
				modeRoot.createFolder();
			}

			FileObject invalid = modeRepo.getRoot().getChild(".invalid");

			if (valid) {
				if (invalid != null) {
					invalid.close();
					if (DEBUG_DELETES) {
						ErrorLog.getInstance().logInfo("Mode " + mode.getName() + " deleting .invalid file: " + invalid.getName().getPath());
					}
					invalid.delete();
				}
			} else {
				if (invalid != null && invalid.getType() == FileType.IMAGINARY) {
					invalid.createFile();
				}
			}
		} catch (FileSystemException e) {
			if (valid)
				ErrorLog.getInstance().logError("Unable to mark mode valid: " + mode.getRepository().getURI());
			else
				ErrorLog.getInstance().logError("Unable to mark mode invalid: " + mode.getRepository().getURI());
		}
	}
	
	/**
	 * Parses ProfileRatings.xml from the mode folder into the mode's profile information. Returns
	 * false when the folder or file is missing, or on any error. It returns true once parsing
	 * raised no exception, even if getSettings gave no root.
	 */
	public static boolean loadRatings(IMode mode, boolean createFile) {
		ModeRepository modeRepo = getRepository(mode, false);
		if (modeRepo == null)
			return false;

		try {
			FileObject modeRoot = modeRepo.getRoot();
			if (modeRoot.getType().equals(FileType.IMAGINARY)) {
				return false;
			}

			
			DefaultFileMonitor monitor = null;
			// With createFile, a DefaultFileMonitor with an empty listener watches the folder
			// recursively while the code waits for the ratings file.
			if (createFile) {
				monitor = new DefaultFileMonitor(new FileListener() {
					public void fileCreated(FileChangeEvent event) {
				}

				public void fileDeleted(FileChangeEvent event) {
				}

				public void fileChanged(FileChangeEvent event) {
				}
			});
				
				monitor.setRecursive(true);
				monitor.addFile(modeRoot);
				monitor.start();
			}
			
			ModeRepository mr = new ModeRepository(modeRoot, modeRepo.getURI());
			FileObject ratings = mr.getRoot().resolveFile(RATINGS_FILE);
			
			// Polls at most ten times, one second apart, resolving the file again each time.
			// Without createFile, the file is checked only once.
			if (createFile) {
				int sleepTimer = 10;
				
				// wait up to ten seconds for the ratings file to appear
				while (sleepTimer > 0 && (ratings == null || !ratings.exists())) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {}
					ratings = mr.getRoot().resolveFile(RATINGS_FILE);
					sleepTimer--;
				}
				
				monitor.stop();
			}
			
			if (ratings == null || !ratings.exists()) {
				if (createFile) {
					ErrorLog.getInstance().logError("Error loading " + ratings.getName().getPathDecoded());
				}
					
				return false;
			}

			// The settings are read through the mode's own repository, while mr was used only to
			// resolve the ratings file.
			NamedNode root = modeRepo.getSettings(ratings, true);
			
			if (root != null) {
				mode.setProfileInformation(ProfileInformationParser.load(root));
			}
			
		} catch (FileSystemException e1) {
			e1.printStackTrace();
			return false;
		} catch (InvalidSettingsException e2) {
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	/**
	 * Returns the mode's cached repository. When none is cached, or when refresh is true, it looks
	 * up a repository by the mode's current name in its media repository and stores the result on
	 * the mode. Callers pass true after the name or media changes.
	 */
	public static ModeRepository getRepository(IMode mode, boolean refresh) {
		if (mode == null)
			return null;
		
		ModeRepository modeRepo = mode.getRepository();
		if (modeRepo == null || refresh) {
			MediaRepository mediaRepo = mode.getMedia().getRepository();
			if (mediaRepo == null)
				return null;
			modeRepo = mediaRepo.getMode(mode.getName());
			mode.setRepository(modeRepo);
		}
		return modeRepo;
	}

	/**
	 * Builds mode data for every CMS type except ICC2STEP and for each of the type's extensions.
	 * Files in the folder are classified by suffix, then table and swatch files with equal names
	 * are paired. If the folder's children cannot be listed, the result is empty.
	 */
	public static Collection<IModeData> parseModeData(FileObject modeRoot, IMode mode) {
		ArrayList<IModeData> mode_data = new ArrayList<IModeData>();
		
		FileObject[] files = null;
		try {
			files = modeRoot.getChildren();
		} catch (FileSystemException e) {
			ErrorLog.getInstance().logInfo("Unable to get children for root: " + modeRoot.getName().getURI());
			return mode_data;
		}

		for (CMSType type : CMSType.values()) {
			if (!type.equals(CMSType.ICC2STEP)) {
				for (String ext : type.getExtension()) {
					ArrayList<ICMSFile> cmsFiles = new ArrayList<ICMSFile>();
					
					if (files != null) {	
						for (FileObject f : files) {
							boolean isSwatch = false;
							// Suffixes are stripped in order: ".link" first, then "swa", which
							// marks a swatch. With an extension "abc", the name
							// "Gloss.abcSwa.Link" becomes "gloss.abcswa", then "gloss.abc", and is
							// taken as a swatch. "Gloss.abc" is taken as a table.
							String fileName = f.getName().getBaseName().toLowerCase();
							
							if (fileName.endsWith(LINK_FILE_SPECIFIER_LOWER)) {
								fileName = fileName.substring(0, fileName.length() - LINK_FILE_SPECIFIER.length());
							}
							if (fileName.endsWith(SWATCH_FILE_SPECIFIER_LOWER)) {
								fileName = fileName.substring(0, fileName.length() - SWATCH_FILE_SPECIFIER.length());
								isSwatch = true;
							}
							if (fileName.endsWith(ext.toLowerCase())) {
								fileName = fileName.substring(0, fileName.length() - 1 - ext.length());
								if (isSwatch) {
									cmsFiles.add(new SwatchFile(type, f));
								} else {
									cmsFiles.add(new TableFile(type, f));
								}
							}
						}
					}
					
					// pair up the swatch files and table files which match
					while (cmsFiles.size() > 0) {
						// Each file pairs with at most one other file of the same name. Removing
						// the match and then breaking keeps the for-each loop from continuing over
						// a modified list.
						ICMSFile file = cmsFiles.remove(0);
						ICMSFile matchingFile = null;
						
						for (ICMSFile f : cmsFiles) {
							if (file.getName().equals(f.getName())) {
								matchingFile = f;
								cmsFiles.remove(f);
								break;
							}
						}

						// determine which is the swatch and table file
						SwatchFile swatch = null;
						TableFile table = null;
						
						if (file instanceof SwatchFile) {
							swatch = (SwatchFile)file;
						} else {
							table = (TableFile)file;
						}
						
						if (matchingFile != null) {
							if (matchingFile instanceof SwatchFile) {
								swatch = (SwatchFile)matchingFile;
							} else {
								table = (TableFile)matchingFile;
							}
						}
						
						// if no swatch or table file exist, create a bogus placeholder
						try {
							if (swatch == null) {
								// Placeholders use the type's first extension. For example, a
								// table named Gloss with first extension "abc" gets the swatch
								// "Gloss.abcSwa", and a lone swatch gets the table "Gloss.abc".
								// The resolved files need not exist.
								FileObject swatchFile = modeRoot.resolveFile(UriParser.encode(file.getName() + "." + file.getType().getExtension()[0] + SWATCH_FILE_SPECIFIER));
								swatch = new SwatchFile(file.getType(), swatchFile);
							}
							
							if (table == null) {
								FileObject tableFile = modeRoot.resolveFile(UriParser.encode(file.getName() + "." + file.getType().getExtension()[0]));
								table = new TableFile(file.getType(), tableFile);
							}
						} catch (FileSystemException e) {
							ErrorLog.getInstance().logInfo("Unable to get children for root: " + modeRoot.getName().getURI());
						}
						
						// The base name is passed as the entry's name. An entry is built even when
						// resolving a placeholder failed, in which case one side stays null.
						IModeData md = ModeDataFactory.build(file.getType(), file.getBaseName(), table, swatch, mode);
						mode_data.add(md);
					}
				}
			}
		}

		return mode_data;
	}

	/**
	 * Has the media create a shared copy of the data, then replaces the mode's own entry with one
	 * that links to the shared files. The default flag is carried over, the old entry is removed
	 * and the mode is saved. The shared data is returned even when the link entry could not be
	 * built.
	 */
	public static IModeData shareModeData(IModeData modeData) {
		if (modeData == null)
			return null;
		
		IMode mode = modeData.getMode();
		if (mode == null)
			return null;

		IMedia media = mode.getMedia();
		if (media == null)
			return null;
		
		IModeData sharedData = media.createSharedModeData(modeData);
		
		IModeData modeDatum = createSharedModeData(mode, sharedData);
		if (modeDatum != null) {
			boolean default_ = modeData.isDefault();
			mode.removeModeData(modeData);
			modeData.remove();
			mode.addModeData(modeDatum);
			if (default_) {
				mode.setDefaultModeData(modeDatum);
			}
			mode.save();
		}
		
		return sharedData;
	}

	// should be passed the shared mode data file
	public static IModeData createSharedModeData(IMode mode, IModeData sharedData) {
		// Writes link files named after the table and swatch extensions plus ".Link" into the mode
		// folder. Each holds the relative path to the shared file, and each is written only when
		// that shared file exists. parseModeData strips the ".link" suffix when it reads them
		// back.
		CMSType type = sharedData.getType();
		String name = sharedData.getName();

		FileObject modeRoot = mode.getRepository().getRoot();

		FileObject tableFile = null;
		FileObject swatchFile = null;
		try {
			tableFile = modeRoot.resolveFile(UriParser.encode(name + "." + sharedData.getTable().getExtension() + LINK_FILE_SPECIFIER));
			swatchFile = modeRoot.resolveFile(UriParser.encode(name + "." + sharedData.getSwatch().getExtension() + LINK_FILE_SPECIFIER));
		} catch (FileSystemException e) {
			ErrorLog.getInstance().logError(e.getMessage());
			return null;
		}
		
		SwatchFile swatch = sharedData.getSwatch();
		if (swatch != null) {
			FileObject file = swatch.getFile();
			try {
				if (swatchFile != null && file != null && file.exists()) {
					FileUtils.writeString(swatchFile, getRelative(modeRoot, file));
					swatchFile.close();
				}
			} catch (FileSystemException e) {
				ErrorLog.getInstance().logError(e.getMessage());
			}
		}
		
		TableFile table = sharedData.getTable();
		if (table != null) {
			FileObject file = table.getFile();
			try {
				if (tableFile != null && file != null && file.exists()) {
					FileUtils.writeString(tableFile, UriParser.decode(getRelative(modeRoot, file)));
					tableFile.close();
				}
			} catch (FileSystemException e) {
				ErrorLog.getInstance().logError(e.getMessage());
			}
		}

		// The returned entry refers to the link files, not to the shared files themselves.
		return ModeDataFactory.build(type, name, new TableFile(type, tableFile), new SwatchFile(type, swatchFile), mode);
	}

	/**
	 * Gives the path of targetFile relative to root, with backslash separators. For example, root
	 * /m/Modes/A and target /m/Shared/X.abc give "..\..\Shared\X.abc". On error the result is an
	 * empty string.
	 */
	private static String getRelative(FileObject root, FileObject targetFile) {
		String relative = "";

		try {
			relative = root.getName().getRelativeName(targetFile.getName());
		} catch (FileSystemException e) {
			ErrorLog.getInstance().logError(e.getMessage());
		}

		return relative.replace('/', '\\');
	}

	
	/**
	 * Resolves, without creating, the table and swatch files for fileName under the type's first
	 * extension. It adds the new entry under the URI-encoded name and returns null on a file
	 * system error.
	 */
	public IModeData createModeData(IMode mode, CMSType type, String fileName) {
		try {
			FileObject tableFileObj = getRoot().resolveFile(UriParser.encode(fileName + "." + type.getExtension()[0]));
			FileObject swatchFileObj = getRoot().resolveFile(UriParser.encode(fileName + "." + type.getExtension()[0] + SWATCH_FILE_SPECIFIER));
			
			TableFile tf = new TableFile(type, tableFileObj);
			SwatchFile sf = new SwatchFile(type, swatchFileObj);
			
			IModeData md = ModeDataFactory.build(type, UriParser.encode(fileName), tf, sf, mode);
			mode.addModeData(md);
			return md;
		} catch (FileSystemException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Removes the listener that create registered, so the monitor stops calling this repository.
	 */
	protected void finalize() throws Throwable {
		RepositoryMonitor.getInstance().removeListener(this);
		super.finalize();
	}

	@Override
	public Set<FileObject> getFiles() {
		Set<FileObject> files = new HashSet<FileObject>();
		
		try {
			FileObject fileObj = getRoot();
			if (fileObj == null || !fileObj.exists())
				return files;
		} catch (FileSystemException e) {
		}
		
		files.add(getRoot());
		
		try {
			for (FileObject fileObj : getRoot().getChildren()) {
				files.add(fileObj);
			}
		} catch (FileSystemException e) {
			e.printStackTrace();
		}
		
		return files;
	}

	@Override
	public void created(FileObject file) {
		try {
			if (file.equals(getRoot()) || !file.getParent().equals(getRoot())) {
				return;
			}
			modified(getRoot());
		} catch (FileSystemException e) {
			ErrorLog.getInstance().logError(e.getMessage());
		}
	}

	@Override
	public void deleted(FileObject file) {
		try {
			if (file.equals(getRoot()) || !file.getParent().equals(getRoot())) {
				return;
			}
			modified(getRoot());
		} catch (FileSystemException e) {
			ErrorLog.getInstance().logError(e.getMessage());
		}
	}

	@Override
	public void modified(FileObject file) {
		// A change to the root, or to any direct child except .lock, is reported to
		// SystemRepository.
		try {
			if (file.equals(getRoot()) ||
				(file.getParent().equals(getRoot()) && !file.getName().getBaseName().equals(".lock"))) {
				
				SystemRepository.modified(this);
				System.out.println("Mode modified: " + getRoot());
			}
		} catch (FileSystemException e) {
			ErrorLog.getInstance().logError(e.getMessage());
		}
	}

	@Override
	public URI getURI() {
		try {
			return new URI(media.getScheme(), media.getHost(), media.getPath() + "/" + getName(), null);
		} catch (URISyntaxException e) {
			ErrorLog.getInstance().logError(e.getMessage());
			return null;
		}
	}
}
