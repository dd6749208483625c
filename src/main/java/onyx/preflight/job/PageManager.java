package onyx.preflight.job;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import onyx.core.color.ColorToMonitorConvert;
import onyx.core.controls.dialogs.ImageFileChooser;
import onyx.core.cutfile.CutFile;
import onyx.core.cutter.AddCustomMarkMessage;
import onyx.core.cutter.CustomCutMark;
import onyx.core.cutter.CutProvider;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.CutterConstraintsChangeListener;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.core.cutter.ICutter;
import onyx.core.cutter.ICutterMark;
import onyx.core.cutter.ICutterType;
import onyx.core.page.CustomMargin;
import onyx.core.page.IPageTile;
import onyx.core.page.PreviewMode;
import onyx.core.page.SelectionEventMessage;
import onyx.core.placement.IPlacementTarget;
import onyx.core.placement.PlacementLocation;
import onyx.core.printer.PrinterSettings;
import onyx.core.process.IRipable;
import onyx.core.process.ProcessState;
import onyx.core.process.RipPerformance;
import onyx.core.requests.IServiceRequestModifier;
import onyx.core.source.ISource;
import onyx.core.source.ISourcePage;
import onyx.core.source.ISourceTile;
import onyx.core.source.ImageInfo;
import onyx.core.source.PassThroughSourcePageImage;
import onyx.core.source.RefreshRequestedMessage;
import onyx.core.source.RefreshRequestedMessage.RefreshType;
import onyx.core.source.Source;
import onyx.core.source.SourceChangeListener;
import onyx.core.source.SourcePageChangeListener;
import onyx.core.source.SourceState;
import onyx.core.source.SourceTileChangeListener;
import onyx.core.source.SourceToolManager;
import onyx.core.source.VDSourcePageImage;
import onyx.core.source.Watermark;
import onyx.core.source.messages.CustomCutMarkAddedMessage;
import onyx.core.source.messages.SourcesAddedMessage;
import onyx.core.source.messages.SourcesRemovedMessage;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.ISourcePageImage;
import onyx.core.util.ITool;
import onyx.framework.color.IColorToMonitorConvert;
import onyx.framework.controls.dialogs.ConfirmDialog;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.dialogs.SetImageSizeDialog;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messages.AdminDialogUpdateMessage;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.security.Definitions;
import onyx.framework.security.Definitions.LayoutFeature;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.ui.Zoom;
import onyx.framework.undomanager.UndoManager;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileNameCreator;
import onyx.framework.utils.ImageDimension;
import onyx.preflight.job.messages.LicenseExpiredMessage;
import onyx.preflight.job.presets.PresetUI;
import onyx.preflight.nest.LayoutSettings;
import onyx.preflight.nest.NestToolManager;
import onyx.preflight.xstreamconverters.CCXDataConverter;
import onyx.preflight.xstreamconverters.ColorConverter;
import onyx.preflight.xstreamconverters.PrinterSettingsConverter;
import onyx.printer.PageSize;
import onyx.printer.PageType;

/**
 * Controls the state of edits and tiling for a Sources collection. Also
 * controls the display of the results, including PreviewPanel.
 *
 */
public class PageManager
implements CutterConstraintsChangeListener, IPlacementTarget,
SourceChangeListener, SourcePageChangeListener, SourceTileChangeListener,
ISubscriber, IVisualProxyProvider {
	/**
	 * This is the file under storeRoot that save and newInstance use for this manager's settings.
	 */
	private static final String DATA_OBJECT_NAME = "nest_settings.xml";

	/** Name of nest settings. **/
	String name;

	/** Settings for setting the page name for the job print. **/
	PrintName printName;

	/** The printer settings. **/
	PrinterSettings printerSettings;

	/** Model name of the cutter type. **/
	String cutterTypeModelID;

	/** The cutter description. **/
	String cutterDescription;

	/** Source image or ICut preview mode **/
	PreviewMode previewMode;

	/** Zoom setting for page tiles **/
	Zoom zoom;

	/** Settings for the nesting layout **/
	LayoutSettings layoutSettings;

	/** Watermark settings **/
	Watermark watermark;

	/** The controlling JobManager **/
	private transient JobManager jobManager;

	/** Modifier applied to RIP service requests **/
	transient IServiceRequestModifier requestModifier;

	/** The cutter constraints current in effect for this tree. **/
	CutterConstraints cutterConstraints;

	/** Constraints of where tiles can be placed (and affects page size). **/
	Rectangle tileArea;

	/** The list of sources and their tiles. **/
	JobList jobList;

	/** Collection of tiles for cutter marks **/
	private transient LinkedList<ICutterMarkTile> cutterMarkTiles;

	/** Collection of user-supplied custom cut marks **/
	private transient LinkedList<CustomCutMarkTile> customCutMarkTiles;

	/** Are tiles allowed to overlap? **/
	boolean allowTileOverlapping;

	/** Should soft proofing be enabled? **/
	boolean softProofingEnabled;

	/** Should white be viewed as a mask? **/
	private boolean whiteSpaceEnabled;

	/** The performance setting for rips. **/
	RipPerformance ripPerformance;

	/** The color correct object. **/
	transient IColorToMonitorConvert monitorConvert;

	/**
	 * Manages the preview rips of the tiles.
	 */
	private transient PreviewRipManager previewRipManager;

	/**
	 * Implements the mechanism for laying out tiles automatically or manually.
	 */
	private transient PageLayoutManager pageLayoutManager;

	/**
	 * Maintains the tools for manipulating Sources and SourcePages.
	 */
	private transient SourceToolManager sourceToolManager;

	/**
	 * A collection of methods for generating the current set of tools for
	 * manipulating the nest layout options.
	 */
	private transient NestToolManager nestToolManager;

	/**
	 * This handles connecting proxy UI objects to this object
	 */
	private transient VisualProxyManager proxyManager;


	/**
	 * View panel for previewing tiled layout.
	 */
	private transient PagePreviewPanel pagePreviewPanel;

	/**
	 * Container for tool UI's
	 */
	private transient ToolsUI toolsUI;

	/** The preview UI where the page preview lives. **/
	private transient PagePreviewUI pagePreviewUI;

	/** The preset UI. **/
	private transient PresetUI presetUI;

	/** The store root. **/
	private transient File storeRoot;

	/** The executor to print cut. **/
	private transient ExecutorService printExecutor = Executors.newSingleThreadExecutor();

	/** The current print cut future. **/
	private transient Future<?> printCutFuture;

	/** The print cut status object. **/
	transient PrintCutStatus printCutStatus;

	///////////// UI Properties //////////////////////////////////////////
	public static final UIProperty PREVIEW_UI = new UIProperty("Preview UI");
	public static final UIProperty PAGE_PREVIEW = new UIProperty("Page Preview");
	public static final UIProperty TREE_VIEW = new UIProperty("Tree View");
	protected static final UIProperty UI_TOOLS = new UIProperty("TOOLS");
	protected static final UIProperty UI_PRINT_PREVIEW = new UIProperty(
	"PRINT_PREVIEW");
	protected static final UIProperty UI_RIPSTATUS = new UIProperty("RIP_STATUS");
	public static final UIProperty UI_WORK_JOB = new UIProperty("WORK_JOB");
	public static final UIProperty UI_SELECTION_SUMMARY = new UIProperty(
	"SELECTION_SUMMARY");
	public static final UIProperty UI_PRINTER_MANAGER = new UIProperty(
	"PRINTER_MANAGER");
	public static final UIProperty UI_PRESET_TOOL = new UIProperty("PRESET_TOOL");

	//////////// System Property Strings ////////////////////////////////
	public static final String PRINT_PAGE_TEST_TYPE = "onyx.job.core.PrintPageTestType";

	/**
	 * Create an empty PageManager.
	 */
	PageManager() {
		this.proxyManager = new VisualProxyManager();

		cutterConstraints = null;

		// Initialize the job list
		this.jobList = new JobList(this);
		cutterMarkTiles = new LinkedList<ICutterMarkTile>();
		customCutMarkTiles = new LinkedList<CustomCutMarkTile>();

		// Default values
		zoom = new Zoom();
		previewMode = PreviewMode.CUT_IMAGE_PREVIEW;



		// printerSettings comes first because the no-printer exit and adjustTileArea both read it.
		printerSettings = new PrinterSettings();

		// If the first printer is null, Onyx has detected no printers.
		if (printerSettings.getPrinter() == null) {
			// Post an error, then exit Onyx.
			final MessageDialog dialog = new MessageDialog(
					null, JobUtil.getString("no_printers"), null,
					MessageDialog.ERROR_MESSAGE);
			dialog.showDialog(true);
			// If we got here, the user pressed OK or press the close button,
			// exit Onyx with error code.
			System.exit(3);
		}



		// newInstance assigns requestModifier and printName again on every path, so these values
		// last only for managers that never go through it.
		this.requestModifier = new PageManager$RIPRequestModifier(this);
		printName = new PrintName(this);

		layoutSettings = new LayoutSettings();
		watermark = new Watermark(false,JobUtil.getString("proof"));

		previewRipManager = new PreviewRipManager(this);

		pageLayoutManager = new PageLayoutManager(this);

		sourceToolManager = new SourceToolManager(new SourceToolUtilities(this));
		nestToolManager = new NestToolManager(this);

		printCutStatus = new PrintCutStatus();

		// Set whether or not overlapping is allowed. 
		if (!OnyxApp.runJavaOnly()) {
			// Overlapping enabled only from the flatbed.
			if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(
					LayoutFeature.LAYOUTFEATURE_FLATBED)) {
				// Boolean.parseBoolean gives true only for "true", ignoring case. Anything else,
				// including a missing property, is false.
				final String defaultPref = "false";
				allowTileOverlapping = Boolean.parseBoolean(OnyxApp.getProperty(
						"allow_source_tile_overlap", defaultPref));
			} else {
				allowTileOverlapping = false;
			}
		}

		//		Set whether soft proofing is enabled
		final String softProofDefaultVal = "true";
		softProofingEnabled = Boolean.parseBoolean(OnyxApp.getProperty(
				"enable_soft_proof", softProofDefaultVal));

		//		Set whether white is a mask
		final String whiteSpaceDefaultVal = "true";
		whiteSpaceEnabled = Boolean.parseBoolean(OnyxApp.getProperty(
				"allow_mask_whitespace", whiteSpaceDefaultVal));

		// Set the default rip performance.
		final String ripDefaultVal = "2";
		// A non-numeric "performance" property makes parseInt throw NumberFormatException and
		// aborts construction.
		ripPerformance = RipPerformance.find(Integer.parseInt(OnyxApp
				.getProperty("performance", ripDefaultVal)));

		// cutterConstraints is still null here, so the tile area uses the printer margins only.
		adjustTileArea();

		// Listen for changes in admin settings.
		Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
	}

	/**
	 * Create a new instance of a PageManager.
	 *
	 * @param jobManager
	 *            The job manager.
	 * @param incomingName
	 *            The name for this nest settings.
	 * @param rootDir
	 *            The directory, can be null.
	 * @param isOldFile
	 *            If this an old file.
	 *
 	 * @return the new instance, or the persisted instance if found and loaded
	 *         successfully.
	 */
	public static PageManager newInstance(JobManager jobManager,
			String incomingName, File rootDir, boolean isOldFile) {

		PageManager p = null;

		if (rootDir != null) {
			File f = new File(rootDir, DATA_OBJECT_NAME);
			if (f.exists()) {
				// PageManager is the in-memory representation of a nesting
				// settings and tiling
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(f);
					p = newInstance(jobManager, incomingName, fis, isOldFile);
				} catch (FileNotFoundException fnf) {
					// The finally block still runs. fis is null at this point because the stream
					// never opened.
					return null;
				} finally {

					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
							// Ignore.
						}
					}

				}
			} else {
				// A manager created here keeps its constructor helpers and gets no cutter lookup,
				// preview proxy or initial layout, unlike the stream path.
				p = new PageManager();
				p.jobManager = jobManager;
				p.name = incomingName;
				p.printName = new PrintName(p);
				// Load the newly created settings into the file.
				p.save(f);
			}

		}
		// Later setters save to new File(storeRoot, DATA_OBJECT_NAME). With storeRoot null, that
		// is just the bare relative name, so the root is set before the instance is handed out.
		if (p != null){
			//set the store root so we can now easily save the data.
			p.storeRoot = rootDir;
		}

		return p;
	}

	/**
	 * Create a new instance of a NestSettings.
	 *
	 * @param jobManager
	 *            The job manager.
	 * @param incomingName
	 *            The name for this nest settings.
	 * @param source
	 *            An inputStream from the data object.
	 * @param isOldFile
	 *            If this an old file.
	 *
	 * @return the new instance, or the persisted instance if found and loaded
	 *         successfully.
	 */
	public static PageManager newInstance(JobManager jobManager, String incomingName,
			InputStream source, boolean isOldFile) {
		// A null stream or unreadable XML leaves p null, and a default manager is built in its
		// place.
		PageManager p = null;
		if (source != null) {
			p = load(source, isOldFile);
		}

		if (p == null) {
			p = new PageManager();
			p.name = incomingName;
			p.printName = new PrintName(p);
		}

		// These fields are rebuilt for every instance returned, loaded or new, so each helper is
		// bound to this instance.
		p.jobManager = jobManager;
		p.requestModifier = new PageManager$RIPRequestModifier(p);
		p.previewRipManager = new PreviewRipManager(p);
		p.pageLayoutManager = new PageLayoutManager(p);

		// Load the cutter information.
		if (p.cutterTypeModelID == null) {
			p.cutterConstraints = null;
		} else {
			ICutterType cutterType = CutProvider.getInstance().getCutterType(
					p.cutterTypeModelID);
			// A cutter is restored only if its type is still registered and has at least one
			// instance. Otherwise the constraints stay null while cutterTypeModelID is kept.
			if (cutterType != null
					&& !cutterType.getCutterInstances().isEmpty()) {
				p.cutterConstraints = cutterType.createCutterConstraints(p
						.toString());
				// The listener routes constraint changes back into setDeviceConstraints.
				p.cutterConstraints
				.addCutterConstraintsChangeListener(p);
			} else {
				p.cutterConstraints = null;
			}
		}
		p.monitorConvert = ColorToMonitorConvert.create(p
				.printerSettings.getPrinterName(), p
				.printerSettings.getMediaGroupName(), p
				.printerSettings.getMediaName(), p.printerSettings
				.getModeName(), null, false);
		p.nestToolManager = new NestToolManager(p);

		// The tile area is computed after the cutter constraints are known, because cutter margins
		// and gutters change it.
		p.adjustTileArea(); // Update the tile constraints area.
		p.setInfiniteRoll(p.printerSettings.getPageSize()); // Set the infinite roll or normal roll based on settings
		p.nestToolManager.updateTools();
		if (p.cutterConstraints != null)
			p.cutterConstraints.setZoom(p.zoom.getValue()); // Set the cutter constraints based on current zoom setting

		// This also assigns pagePreviewUI. Without it, getPlacementAreaForPage returns null, so it
		// is created before the layout below.
		if (p.pagePreviewUI == null)
			p.createProxy(PAGE_PREVIEW, UIType.UI_NORMAL);

		// Perform an initial layout.
		p.pageLayoutManager
		.setAutoArrange(p.layoutSettings.autoArrange(), p.layoutSettings.getStrategy(), true);

		return p;
	}

	/**
	 * Convenience method to allow dynamic building of strings.
	 *
	 * @param stringName
	 *            name of the string to get
	 * @return appropriate string
	 */
	final String getDialogString(String stringName) {
		// Strings come from ImageFileChooser's resources, not this class's.
		return ResourceProvider.Factory.getInstance().getString(
				ImageFileChooser.class, stringName);
	}

	/**
	 * Copy printer and cutter settings from one page manager to this one.
	 *
	 * @param pm
	 *            The PageManager to get settings from.
	 */
	public void copySettingsFromPm(PageManager pm) {
		// Copying from itself is skipped.
		if (pm == this) {
			return;
		}

		// These are shared references, not copies. A later zoom.setValue on either manager changes
		// both. Cutter constraints, the tile area and listeners are not rebuilt here.
		zoom = pm.zoom;
		cutterTypeModelID = pm.cutterTypeModelID;
		cutterDescription = pm.cutterDescription;
		previewMode = pm.previewMode;
		layoutSettings = pm.layoutSettings;
		watermark = pm.watermark;
		printerSettings = pm.printerSettings;
	}

	/**
	 * Show the dialog for importing new Sources.
	 */
	public void showOpenFileDialog() {
		// The default browser is opened later on the event thread. The job manager path runs at
		// once.
		if(Boolean.parseBoolean(OnyxApp.getProperty("use_default_browser", "false"))){
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					OnyxApp.getInstance().showOpenFileDialog();
				}
			});
		}else{
			jobManager.showOpenFileDialog();
		}
	}

	/**
	 * Open a document, and set initial SourcePage selections and tiling.
	 *
	 * @param fileToOpen
	 *            Default is null
	 */
	public void openDocument(JobManager jobManager, File fileToOpen) {
		// Begin Interpreting and Tiling Each Source
		for (ISource src : getAllSources()) {
			// Only sources that already own a tile reach here, since getAllSources collects them
			// from the tiles.
			src.setSourceState(SourceState.UNINTERPRETED);
			src.setPreviewState(ProcessState.UNPROCESSED);
			src.addSourceChangeListener(this);
			ArrayList<ISourcePage> srcPages = src.getSourcePageList();

			for (ISourcePage page : srcPages) {
				page.addSourcePageChangeListener(this);

				// if page is a pass through images or VD source page image,
				// setup is ready
				// to be tiled
				for (ISourcePageImage img : page.getSourcePageImages()) {

					// Pass-through and VD images listen to their page themselves, so they are
					// wired before tiling.
					if (img instanceof PassThroughSourcePageImage) {
						page.addSourcePageChangeListener(
								(PassThroughSourcePageImage) img);
					} else if (img instanceof VDSourcePageImage) {
						page.addSourcePageChangeListener(
								(VDSourcePageImage) img);
						((VDSourcePageImage) img).setImageFactoryListeners();
					}
				}

				for (ISourcePageImage img : page.getSourcePageImages()) {
					jobList.setTiles(img, pageLayoutManager
							.tileSourcePage(img));
				}
				// Layout the tiles automatically by giving all source page
				// tiles a location
				jobList.sourcePageChanged(page);

			}

		}

		previewRipManager.update();

		// Collect previously selected tiles, if any
		final Collection<IPageTile> selectedTiles = new ArrayList<IPageTile>();
		for (IPageTile t : getAllPageTiles()) {
			if (t.isSelected()) {
				selectedTiles.add(t);
			}
		}

		if (!selectedTiles.isEmpty()) {
		}


	}

	/**
	 * Create a source from specified file (sets up the Source and SourcePage
	 * objects and interprets tiles for them).
	 *
	 * @param sourceFile The file to use.
	 * @param askUserForSize true if the user should be asked for size, else false.
	 */
	public void createNewSource(File sourceFile, boolean askUserForSize) {
		// Get the new source from the created file and set it to generate tiles
		final File[] sourceFiles = { sourceFile };
		Collection<ISource> addedSources = createSourcesImpl(sourceFiles, askUserForSize);
		if (addedSources != null) {
			Messenger.publish(this, new SourcesAddedMessage(addedSources));
			// Notify the job list of each page of the added sources
			for (ISource source: addedSources) {
				for (ISourcePage page: source.getSourcePageList()) {
					jobList.sourcePageChanged(page);
				}
			}
		} // End if
	}

	/**
	 * Create a group of sources from specified files (sets up the Source and
	 * SourcePage objects and interprets tiles for them).
	 */
	public void createNewSources(File[] sourceFiles) {
		// This may display the image size dialog.
		createNewSources(sourceFiles, true);
	}

	/**
	 * Create a group of sources from specified files (sets up the Source and
	 * SourcePage objects and interprets tiles for them).
	 *
	 * @param sourceFiles The files to use.
	 * @param askUserForSize true if the user should be asked for size, else false.
	 */
	public void createNewSources(File[] sourceFiles, boolean askUserForSize) {
		Collection<ISource> addedSources = createSourcesImpl(sourceFiles, askUserForSize);
		if (addedSources != null) {
			Messenger.publish(this, new SourcesAddedMessage(addedSources));
			// Notify the job list of each page of the added sources
			for (ISource source: addedSources) {
				for (ISourcePage page: source.getSourcePageList()) {
					jobList.sourcePageChanged(page);
				}
			}
		} // End if
	}

	/**
	 * Set the zoom setting.
	 *
	 * @param value
	 *            setting to apply
	 */
	public void setZoom(double value) {
		// Do nothing if value is the same as current
		if (value == zoom.getValue()) {
			// This is an exact double comparison. An equal value also skips the save.
			return;
		}

		// Change zoom setting
		zoom.setValue(value);

		// Reset cutter constraints starting from zoom if necessary
		if (cutterConstraints != null) {
			cutterConstraints.setZoom(zoom.getValue());
		}

		// Update all source tiles based on new zoom

		for (ISourceTile tile : jobList.getAllSourceTiles()) {
			tile.zoomChanged();
		}

		// Custom mark tiles track zoom themselves. Cutter-generated marks are left at their size.
		for (CustomCutMarkTile customCutMarkTile : customCutMarkTiles)
			customCutMarkTile.setCurrentZoom(zoom.getValue());

		// Update all non-source tiles based on new zoom (currently, only user
		// generated
		// custom cutter marks can be zoomed). There are also cutter marks
		// generated
		// by the cutter constraints - no zoom for those
		for (ICutterMarkTile cutterMarkTile : cutterMarkTiles) {
			ICutterMark cutterMark = cutterMarkTile.getMark();

			if (cutterMark instanceof CustomCutMark)
				((CustomCutMark) cutterMark).zoomChanged(zoom.getValue());
		}

		proxyManager.updateProxies();

		// Persist the changes.
		save(new File(storeRoot, DATA_OBJECT_NAME));
	}

	@Override
	public double getZoom() {
		return zoom.getValue();
	}

	/**
	 * @return the minimum zoom value
	 */
	public double getMinimumZoom() {
		return zoom.getMin();
	}

	/**
	 * @return the maximum zoom value
	 */
	public double getMaximumZoom() {
		return zoom.getMax();
	}

	/**
	 * Set the displayed image in all tiles to source or ICut image.
	 *
	 * @param selector
	 *            the preview mode to use
	 */
	public void setPreviewMode(PreviewMode selector) {
		previewMode = selector;
		// Tell previews to replace bitmaps
		previewRipManager.update();
		proxyManager.updateProxies();
		// Persist the changes.
		save(new File(storeRoot, DATA_OBJECT_NAME));
	}

	/**
	 * Gets the current selected PreviewMode for the tiles.
	 * 
	 * @return the current preview mode.
	 */
	public PreviewMode getPreviewMode() {
		return previewMode;
	}

	/**
	 * Returns the PagePreviewUI or null if none.
	 *
	 * @return the PagePreviewUI or null.
	 */
	public PagePreviewUI getPagePreviewUI() {
		return pagePreviewUI;
	}

	/**
	 * Set the watermark properties. If the text or the enabled properties
	 * change, new bitmaps will be created.
	 *
	 * @param newWatermark
	 *            the watermark to set.
	 */
	public void setWatermark(Watermark newWatermark) {
		boolean repaint = false;

		// Only a changed watermark triggers page updates and a full refresh. The save below
		// happens either way when storeRoot is set.
		if (!watermark.equals(newWatermark)) {
			repaint = true;
		}

		watermark = newWatermark;

		if (storeRoot != null) {
			save(new File(storeRoot, DATA_OBJECT_NAME));
		}
		if (repaint) {
			// Update the watermarks on every source page
			ArrayList<ISourcePage> pages = new ArrayList<ISourcePage>();
			for (ISource source : jobList.getSources()) {
				pages.addAll(source.getSourcePageList());
			}
			for (ISourcePage page : pages) {
				page.setWatermark(watermark);
			}
			// This is handled in place rather than published, and invalidates every source.
			receiveMessage(this, new RefreshRequestedMessage(RefreshType.ALL));
		}
	}

	/**
	 * Returns if the watermark enabled.
	 *
	 * @return true if the watermark is enabled, else false.
	 */
	public boolean isWatermarkEnabled() {
		return watermark.isEnabled();
	}

	/**
	 * Returns the watermark text.
	 *
	 * @return the watermark text.
	 */
	public String getWatermarkText() {
		return watermark.getText();
	}

	/**
	 * If no tiles are selected, select the first one in the list.
	 *
	 * @param tilesToSearch The tiles to search.
	 */
	private void selectFirstTile(Collection<? extends IPageTile> tilesToSearch) {
		if (getActiveTiles().isEmpty() && !tilesToSearch.isEmpty()) {
			final IPageTile selectTile = tilesToSearch.iterator().next();
			selectTile(selectTile);
			pagePreviewPanel.repaint();
		}
	}

	/**
	 * Ensure a page tile is selected (and deselect anything else currently
	 * selected.
	 *
	 * @param toSelect
	 *            PageTile to display as selected
	 */
	public void selectTile(IPageTile toSelect) {
		// If the tile is already the only selection, nothing is refreshed.
		if (toSelect.isSelected() && getActiveTiles().size() == 1) {
			return;
		}

		// getAllPageTiles returns a new list, so removing from it leaves the tile collections
		// untouched.
		Collection<IPageTile> otherTiles = getAllPageTiles();
		otherTiles.remove(toSelect);

		setTileSelectionsImpl(otherTiles, false);

		toSelect.setSelected(true);

		updateSelections();
		pagePreviewPanel.repaint();
	}

	/**
	 * Ensure that a set of page tiles is selected (and deselect anything else
	 * currently selected).
	 *
	 * @param toSelect
	 *            PageTiles to display as selected
	 */
	public void selectTiles(Collection<IPageTile> toSelect) {
		Collection<IPageTile> otherTiles = getAllPageTiles();
		otherTiles.removeAll(toSelect);

		setTileSelectionsImpl(otherTiles, false);
		setTileSelectionsImpl(toSelect, true);

		updateSelections();

		if (pagePreviewPanel != null) {
			pagePreviewPanel.repaint();
		}

		// Update the view of the selected Tiles
		Collection<ISourceTile> selectedTiles = getActiveSourceTiles();

		// if only one tile selected, display it in preview
		if (selectedTiles.size() == 1) {
			showTile(selectedTiles.iterator().next());
		} else {
			// if all tiles come from same source, display first one selected
			boolean isSameSource = true;
			// With several tiles selected, the first is shown only if every one shares its source.
			// With no selection, nothing is shown.
			ISource first = null;
			ISourceTile selTile = null;
			for (ISourceTile tile: selectedTiles) {
				if (selTile == null) {
					selTile = tile;
					first = tile.getSource();
				}
				if ((first != null) && (!first.equals(tile.getSource()))) {
					isSameSource = false;
				}
			}
			if (isSameSource && (selTile != null)) {
				showTile(selTile);
			}
		}


	}

	/**
	 * Select all tiles.
	 */
	public void selectAllTiles() {
		Collection<IPageTile> allTiles = getAllPageTiles();
		setTileSelectionsImpl(allTiles, true);

		updateSelections();
		pagePreviewPanel.repaint();
	}

	/**
	 * Toggle a tile selection (make it selected if it wasn't, deselect if it
	 * was).
	 *
	 * @param toToggle
	 *            PageTile to toggle
	 */
	public void toggleTileSelection(IPageTile toToggle) {
		toToggle.setSelected(!toToggle.isSelected());
		updateSelections();
		pagePreviewPanel.repaint();
	}

	/**
	 * Toggle a set of tile selections (make selected if they weren't, deselect
	 * if they were).
	 *
	 * @param toToggle
	 *            PageTiles to toggle
	 */
	public void toggleTileSelections(Collection<IPageTile> toToggle) {
		for (IPageTile toggleTile : toToggle) {
			toggleTile.setSelected(!toggleTile.isSelected());
		}
		updateSelections();
		pagePreviewPanel.repaint();

		// Update the view of the selected Tile(s)
		Collection<ISourceTile> selectedTiles = getActiveSourceTiles();

		// if only one tile selected, display it in preview
		if (selectedTiles.size() == 1) {
			showTile(selectedTiles.iterator().next());
		} else {
			// if all tiles come from same source, display first one selected
			boolean isSameSource = true;
			ISource first = null;
			ISourceTile selTile = null;
			for (ISourceTile tile: selectedTiles) {
				if (selTile == null) {
					selTile = tile;
					first = tile.getSource();
				}
				if ((first != null) && (!first.equals(tile.getSource()))) {
					isSameSource = false;
				}
			}
			if (isSameSource && (selTile != null)) {
				showTile(selTile);
			}
		}
	}

	/**
	 * Deselect all tiles.
	 */
	public void deselectAllTiles() {
		if (!getActiveTiles().isEmpty()) {
			Collection<IPageTile> allTiles = getAllPageTiles();
			setTileSelectionsImpl(allTiles, false);
			updateSelections();
			pagePreviewPanel.repaint();
		}
	}

	/**
	 * Sets all the tiles moveable or unmoveable.
	 *
	 * @param moveable If moveable, true, else false.
	 */
	public void setTilesMoveable(boolean moveable) {
		for(IPageTile tile : getAllPageTiles()){
			tile.setMoveable(moveable);
		}
	}

	/**
	 * Update all proxies displaying a tile and request that the Proxy makes the
	 * tile visible.
	 *
	 * @param tile
	 *            Tile to display
	 */
	private void showTile(IPageTile tile) {
		proxyManager.updateProxies(tile);
	}

	/**
	 * Delete all selected Sources from the NestSettings.
	 *
	 * @param selectedSources
	 *            Collection of selected Sources.
	 */
	public void deleteSources(Collection<ISource> selectedSources) {


		// An empty collection does nothing, and no removal message is published.
		if (!selectedSources.isEmpty()) {
			// Delete the selected sources
			deleteSourcesImpl(selectedSources);
			Messenger.publish(this, new SourcesRemovedMessage(selectedSources));

			updateSelections();
			updateLayout();
			proxyManager.updateProxies();
		}

	}

	/**
	 * Reset all active (selected) sources.
	 */
	public void resetActiveSources() {
		Collection<IPageTile> activeTiles = getActiveTiles();
		Collection<ISource> activeSources = getActiveSources();

		// Display the reset warning.
		if(Boolean.parseBoolean(OnyxApp.getProperty("display_reset_warning", "true"))){
			String removeText = "";

			// Only a single selected tile that belongs to a source gets the singular wording. A
			// lone mark tile gets the plural one.
			if (activeTiles.size() == 1 &&
					activeSources.size() >= 1) {
				removeText = JobUtil.getString("confirm_reset_question");
			} else {
				removeText = JobUtil.getString("confirm_reset_multiple_question");
			}
			ConfirmDialog removeConfirm = new ConfirmDialog(
					true,
					JobUtil.getString("confirm_reset_image"),
					removeText, true);

			removeConfirm.showDialog(true);

			// The "don't show" choice is stored even when the user then declines.
			if (removeConfirm.dontShowSelected()) {
				OnyxApp.setProperty("display_reset_warning", "false");
				// Tell the Admin UI to update this.
				Messenger.publish(this, new AdminDialogUpdateMessage());
			}

			// Were they ok with getting rid of this?
			if (!removeConfirm.yesPressed()) {
				return;
			}    			
		}

		// Reset each selected source.
		for (ISource toDelete : activeSources) {
			toDelete.revertToOriginalSettings();
		}

		updateLayout();
		proxyManager.updateProxies();

	}

	/**
	 * Print cut notification from a print cut initiator.
	 *
	 * @param newPrintCutStatus The print cut status.
	 */
	final void setPrintCutStatus(final PrintCutStatus newPrintCutStatus) {
		// See if we should update the ui.
		boolean updateUI = false;
		// A null status never triggers a UI update.
		if ((newPrintCutStatus != null) && (newPrintCutStatus.state != printCutStatus.state)) {
			updateUI = true;
		}

		// A null future means the print/cut was cancelled, so any late report from the task is
		// replaced by a fresh status. The UI flag above is computed against the old status, before
		// it is replaced.
		if (printCutFuture != null) {
			printCutStatus = newPrintCutStatus;
		} else {
			printCutStatus = new PrintCutStatus();  // Print/cut canceled, initiator unaware yet.
		}

		if (updateUI) {
			proxyManager.updateProxies();
		}
	}

	/**
	 * Returns the print cut status.
	 * 
	 * @return the rip print cut status.
	 */
	public PrintCutStatus getPrintCutStatus() {
		return printCutStatus;
	}

	/**
	 * Remove all active (selected) sources.
	 */
	public void deleteActiveSources() {
		Collection<IPageTile> activeTiles = getActiveTiles();
		Collection<ISource> activeSources = getActiveSources();

		// Display the removal warning.
		if(Boolean.parseBoolean(OnyxApp.getProperty("display_remove_warning", "true"))){
			String removeText = "";

			if (activeTiles.size() == 1 && activeSources.size() >= 1) {
				removeText = JobUtil.getString("confirm_delete_question");
			} else {
				removeText = JobUtil.getString("confirm_delete_multiple_question");
			}
			// Display the remove warning.
			ConfirmDialog removeConfirm = new ConfirmDialog(
					true, JobUtil.getString("confirm_delete_image"),
					removeText, true);

			removeConfirm.showDialog(true);

			if (removeConfirm.dontShowSelected()) {
				OnyxApp.setProperty("display_remove_warning", "false");
				// Tell the Admin UI to update this.
				Messenger.publish(this, new AdminDialogUpdateMessage());
			}

			// Were they ok with getting rid of this?
			if (!removeConfirm.yesPressed()) {
				return;
			}

		}

		// Clear the tiles.
		deleteTilesImpl(activeTiles);
		// Clear the sources.
		deleteSourcesImpl(activeSources);

		Messenger.publish(this, new SourcesRemovedMessage(activeSources));

		// Update the selections.
		updateSelections();
		updateLayout();
		proxyManager.updateProxies();

	}

	/**
	 * Delete all Sources in the NestSettings.
	 */
	public void deleteAllSources() {
		Collection<IPageTile> tiles = getAllPageTiles();
		Collection<ISource> selectedSources = jobList.getSources();

		// Display the remove all warning.
		if(Boolean.parseBoolean(OnyxApp.getProperty("display_remove_all_warning"))){
			ConfirmDialog removeConfirm = new ConfirmDialog(
					true, JobUtil.getString("confirm_remove_images"),
					JobUtil.getString("confirm_remove_question"), true);

			removeConfirm.showDialog(true);

			if (removeConfirm.dontShowSelected()) {
				OnyxApp.setProperty("display_remove_all_warning", "false");
				// Tell the Admin UI to update this.
				Messenger.publish(this, new AdminDialogUpdateMessage());
			}

			// Were they ok with getting rid of this?
			if (!removeConfirm.yesPressed()) {
				return;
			}	    			
		}
		// Clear the tiles.
		deleteTilesImpl(tiles);

		// A job with no sources skips removal and the removal message.
		if (selectedSources != null && !selectedSources.isEmpty()) {
			deleteSourcesImpl(selectedSources);
			Messenger.publish(this, new SourcesRemovedMessage(selectedSources));
		}

		// Update the selections.
		updateSelections();

		updateLayout();
		proxyManager.updateProxies();
	}


	/**
	 * Source interpreted/loaded from the original file, tile and display the
	 * job.
	 */
	public void sourcePagesLoaded(ISource source) {
		// If no tiles are selected, select the new tile(s)

		// Get the sourceTile added
		final Collection<ISourceTile> tiles = jobList.getSourceTiles(source);

		selectFirstTile(tiles);
		// Apply the current watermark settings
		if(watermark.isEnabled()) {
			final ArrayList<ISourcePage> pages = source.getSourcePageList();
			for (ISourcePage page : pages){
				page.setWatermark(watermark);
			}
		}
	}


	/**
	 * This is synchronized on the same monitor as updateLayout and updateCutterMarks. Only ICut
	 * cutters need marks rebuilt when a tile's cut changes.
	 */
	private synchronized void updateICutMarks() {
		//		 If a new tile, or specially, if an active tile changed cut state
		//		re-calculate the cut marks (there are none without a cutter)
		if (cutterConstraints != null && cutterConstraints.isICut()) {
			// Update the view of the selected Tile(s)
			updateLayout();
			proxyManager.updateProxies();
		}
	}



	/**
	 * Layout methods and properties.
	 */

	/**
	 * @return the list of all of the sources managed by this page manager.
	 */
	public JobList getJobList() {
		return jobList;
	}

	/**
	 * Returns the pageLayoutManager.
	 *
	 * @return the pageLayoutManager.
	 */
	public PageLayoutManager getPageLayoutManager() {
		return pageLayoutManager;
	}

	/**
	 * @return all of the ITools that provide basic editing for Sources
	 */
	public Collection<ITool> getSourceTools() {
		return sourceToolManager.getSourceTools();
	}

	/**
	 * @return true if layout is to be determined by automatic direction, false
	 *         if based on manual placement
	 */
	public boolean isAutoArrange() {
		return pageLayoutManager.isAutoArrange();
	}

	/**
	 * @return the horizontal space between tiles as input by the Nest admin
	 *         (will be converted to points using DPI)
	 */
	public int getHorizontalSpaceBetweenTiles() {
		return layoutSettings.getTileSpacingX();
	}

	/**
	 * @return the vertical space between tiles as input by the Nest admin (will
	 *         be converted to points using DPI)
	 */
	public int getVerticalSpaceBetweenTiles() {
		return layoutSettings.getTileSpacingY();
	}

	/**
	 * @return whether to allow source tiles to overlap as configured
	 */
	public boolean getAllowTileOverlap() {
		return allowTileOverlapping;
	}

	/**
	 * @param device
	 *            the device which provides a set of constraints on where sources
	 *            can be placed. If this is not the current cutter, reset
	 *            placements and layout for new cutter.
	 */
	public void setDeviceConstraints(ICutter device) {
		// Only reset tiling if device has changed
		if (device != null) {
			// Constraints are rebuilt only when the description or the model ID differs. The save
			// and toolbar update below run either way.
			if (!device.getDescription().equals(cutterDescription)
					|| !device.getCutterType().getModelID()
							.equals(cutterTypeModelID)) {
				cutterDescription = device.getDescription();
				cutterTypeModelID = device.getCutterType().getModelID();
				// Update cutterConstraints and active tiles
				CutterConstraints newConstraints = device.getCutterType()
				.createCutterConstraints(toString());
				// New constraints start at the current zoom so their marks match the tiles.
				newConstraints.setZoom(getZoom());
				// The current constraints are passed as the old ones, so the change is detected by
				// comparing the new object with them.
				setDeviceConstraints(printerSettings, newConstraints,
						cutterConstraints);
			}
		} else {
			// No device stores an empty description but a null model ID. newInstance treats a null
			// ID as no cutter.
			cutterDescription = "";
			cutterTypeModelID = null;
			setDeviceConstraints(printerSettings, null, null);
		}

		// Persist the changes.
		save(new File(storeRoot, DATA_OBJECT_NAME));
		// Tell the jobManager to update its toolbar.
		jobManager.updateToolbar();
	}

	/**
	 * @param newSettings
	 *            the new printer settings.
	 */
	public void setDeviceConstraints(PrinterSettings newSettings) {
		// The current constraints are passed as both new and old, so only the printer comparison
		// decides whether anything is redone.
		setDeviceConstraints(newSettings, cutterConstraints, cutterConstraints);
	}

	/**
	 * @param newSettings
	 *            the new settings for the printer.
	 * @param newConstraints
	 *            the new constraints for the device.
	 * @param oldConstraints
	 *            the constraints to compare against.
	 */
	public void setDeviceConstraints(PrinterSettings newSettings,
			CutterConstraints newConstraints, CutterConstraints oldConstraints) {
		boolean printerSame = false;
		boolean cutterSame = false;

		if (newSettings == null && printerSettings == null) {
			printerSame = true;
		} else if (newSettings != null && printerSettings != null
				&& newSettings.equals(printerSettings)) {
			printerSame = true;
		}

		// When the caller names the old constraints, the new ones are compared with those.
		// Otherwise they are compared with the current field. Both null counts as the same.
		if (oldConstraints != null) {
			if (newConstraints != null && newConstraints.equals(oldConstraints)) {
				cutterSame = true;
			}

		} else {
			if (newConstraints == null && cutterConstraints == null) {
				cutterSame = true;
			} else if (newConstraints != null && cutterConstraints != null
					&& newConstraints.equals(cutterConstraints)) {
				cutterSame = true;
			}
		}

		// With printer and cutter both unchanged, nothing is rebuilt and nothing is saved.
		if (printerSame && cutterSame) {
			return;
		}

		// Check if infinite roll is being turned on/off
		if (newSettings != null) {
			if (printerSettings != null
					&& (printerSettings.getPageSize().getType().equals(
							PageType.SHEET) || printerSettings.getPageSize()
							.getType().equals(PageType.ROLL))) {
				// setInfiniteRoll changes the type of the new settings' PageSize in place,
				// following layoutSettings.
				setInfiniteRoll(newSettings.getPageSize());

				if (newSettings.getPageSize().getType().equals(
						PageType.INFINITE_ROLL)
						|| newSettings.getPageSize().getType().equals(
								PageType.ROLL)) {
					for (ISourceTile tile : jobList.getAllSourceTiles()) {
						final PlacementLocation place = tile.getPlacement();
						// Move every tile that is not hidden to the first page.
						if (place.getPage() != -2) {
							tile.setPlacement(new PlacementLocation(0, place.getLocation()));
						}
					}
				}
			} else {
				// With no current settings or a current infinite roll, only the roll type is set
				// and tiles keep their pages.
				setInfiniteRoll(newSettings.getPageSize());
			}

			// Compare the settings to see if the printer changed.
			if (!newSettings.equals(printerSettings)) {
				// Only a change of printer, media group, media or mode rebuilds the colour
				// conversion and forces new previews. A page size change alone does not.
				if (!newSettings.getPrinter().equals(printerSettings.getPrinter())
						|| !newSettings.getMediaGroup().equals(
								printerSettings.getMediaGroup())
								|| !newSettings.getMedia().equals(printerSettings.getMedia())
								|| !newSettings.getMode().equals(printerSettings.getMode())) {
					monitorConvert = ColorToMonitorConvert.create(newSettings
							.getPrinterName(), newSettings.getMediaGroupName(),
							newSettings.getMediaName(), newSettings.getModeName(),
							null, false);
					// Reset the preview for each image in this source setting the force and includemasks flag.
					for (IRipable r : getAllRipables()) {
						r.invalidateImages(true, true);
					}
				}
			}
		}

		// Set the current printer settings to the new settings.
		this.printerSettings = newSettings;

		// Set the new cutter constraints.
		if (cutterConstraints != null) {
			// Detach from the old constraints before swapping so they no longer call back into
			// this manager, then attach to the new ones.
			cutterConstraints.removeCutterConstraintsChangeListener(this);
		}

		cutterConstraints = newConstraints;

		if (cutterConstraints != null) {
			cutterConstraints.addCutterConstraintsChangeListener(this);
		}

		// Recalculate the page size and placement area area for the page.
		adjustTileArea();

		// Recalculate the placement
		ArrayList<ISourcePage> pages = new ArrayList<ISourcePage>();
		// Each source page is collected once, so it is notified and retiled once even when it owns
		// several tiles.
		for (ISourceTile tile : jobList.getAllSourceTiles()) {
			if (!pages.contains(tile.getSourcePage()))
				pages.add(tile.getSourcePage());
		}

		// For each page with autotiled, automatically perform a retile of the source.
		for (ISourcePage page : pages) {
			jobList.sourcePageChanged(page);

			// Only auto-tiled pages ask their source to retile for the new page area.
			if (page.isAutoTiled()) {
				page.getSource().retileRequested();
			}
		}

		// Update the layout.
		updateLayout();

		// Update the previews.
		previewRipManager.update();

		proxyManager.updateProxies(null);

		nestToolManager.updateTools();

		// Persist the changes.
		save(new File(storeRoot, DATA_OBJECT_NAME));
	}

	/**
	 * Cancel the printing and cutting operation.
	 */
	public void cancelPrintCut() {
		// The field is cleared before cancelling. A running task that then reports through
		// setPrintCutStatus sees no future and resets the status, instead of keeping the cancelled
		// one.
		final Future<?> future = printCutFuture;
		printCutFuture = null;
		if (future != null) {
			future.cancel(true);
		}
	}

	/**
	 * Start the print and/or cut operation.  Note that this performs a RIP.
	 */
	public void startPrintCut(boolean doPrint, boolean doCut) {
		// A null day count means no expiry check. Zero or fewer stops here.
		Integer daysToExpiration = OnyxApp.getInstance().getDaysLeftToExpire();

		if (daysToExpiration != null && daysToExpiration <= 0) {
			Messenger.publish(this, new LicenseExpiredMessage());
			// Reset the print cut status.
			setPrintCutStatus(new PrintCutStatus());
			return;
		}

		final LinkedList<PrintFrame> printFrames = new LinkedList<PrintFrame>();

		// Cutting is dropped when no cutter is configured. The frames get cutNow, but the task
		// below still receives the caller's doCut.
		final boolean cutNow = doCut && cutterConstraints != null;
		if (!doPrint && !cutNow) {
			// Reset the print cut status.
			setPrintCutStatus(new PrintCutStatus());
			return;
		}

		// One frame is made per page index from 0 to maxPage inclusive, including empty pages. For
		// example, maxPage 2 gives three frames.
		int maxPage = jobList.getMaxPage();

		// For each page create a print frame.
		for (int i = 0; i <= maxPage; i++) {
			// Get the size of this frame/page.
			final Dimension pageSize = getPrintBoundingBox(i).getSize();
			// Get a list of the tiles sorted further.
			Collection<IPageTile> tiles = getOrderedTiles(i);

			final PrintFrame pf = new PrintFrame(tiles, pageSize, printerSettings, requestModifier, doPrint, cutNow);
			printFrames.add(pf);
		}

		// Submit the task to the executor.
		printCutFuture = printExecutor.submit(new RipPrintCutTask(this, printFrames, doPrint, doCut));
	}

	/**
	 * Creates a list of IPageTile ordered by actual page and z-order.
	 * 
	 * @param pageNum The page number to get the tiles from.
	 * @return A new list every time it is requested.
	 */
	private Collection<IPageTile> getOrderedTiles(int pageNum) {
		final Collection<IPageTile> tiles = new LinkedList<IPageTile>();
		if (allowTileOverlapping) {
			// If we are allowing overlapping tiles then sort them by z order.
			final ArrayList<IPageTile> pageTiles = new ArrayList<IPageTile>(getAllPageTiles(pageNum));
			final ArrayList<Integer> orderList = new ArrayList<Integer>();
			final HashMap<Integer, ISourceTile> tileMap = new HashMap<Integer, ISourceTile>();
			for (IPageTile ptile : pageTiles) {
				if (ptile instanceof ISourceTile) {
					final Integer zOrder = jobList.getSourceZOrder((ISourceTile) ptile);
					orderList.add(zOrder);
					// The z-order is the key for the later lookup. Sorting the keys ascending
					// orders the source tiles by their job-list z-order.
					tileMap.put(zOrder, (ISourceTile) ptile);
				}
			}

			// Now sort this list.
			Collections.sort(orderList);

			// Add the source tiles first.
			for (Integer i : orderList) {
				tiles.add(tileMap.get(i));
			}

			// Add the cut marks/cut paths last.
			for (IPageTile ptile : pageTiles) {
				// Marks and any tile not already placed are appended after the sorted source
				// tiles. For example, source tiles at z 3 and z 1 plus one mark give [z1, z3,
				// mark].
				if (!tiles.contains(ptile))
					tiles.add(ptile);
			}
		} else {
			// Add everything in the order it was added.
			tiles.addAll(getAllPageTiles(pageNum));
		}

		return tiles;
	}

	/**
	 * @return the databook cutter object for the current cutter configuration if
	 *         during RIP or Preview, else null
	 */
	public ICutterType getCutterType() {
		return CutProvider.getInstance().getCutterType(cutterTypeModelID);
	}

	/**
	 * @return the databook cutter object for the current cutter configuration if
	 *         during RIP or Preview, else null
	 */
	public ICutter getCutter() {
		ICutterType cutterType = CutProvider.getInstance().getCutterType(
				cutterTypeModelID);

		if (cutterType == null)
			return null;

		// Find the matching cutter instance
		for (ICutter cutter : cutterType.getCutterInstances()) {

			if (cutter.getDescription().equals(cutterDescription))
				return cutter;

		}
		return null;

	}

	/**
	 * @return the cutter constraints for the device that corresponds to the
	 *         target, if there is a RIP or Preview going on and there is a
	 *         specific device profile for the device
	 */
	public CutterConstraints getCutterConstraints() {
		return cutterConstraints;
	}

	/**
	 * Sets the placement location for the tile.
	 *
	 * @param tile
	 *            The tile to set.
	 * @param newPlace
	 *            The new placement location.
	 * @param publish
	 *            true if the placement is manual (turns auto arrange off).
	 */
	public void setTilePlacement(IPageTile tile, PlacementLocation newPlace,
			boolean publish) {
		// A null placement parks the tile on page -1 at (0,0).
		if (newPlace != null)
			tile.setPlacement(newPlace);
		else
			tile.setPlacement(new PlacementLocation(
					-1, new Point(0, 0)));

		// A manual placement (publish true) turns auto-arrange off in both the stored settings and
		// the layout manager. false turns it on. Nothing is saved here.
		layoutSettings.setAutoArrange(!publish, layoutSettings.getStrategy());
		pageLayoutManager.setAutoArrange(!publish, layoutSettings.getStrategy(), true);
		updateLayout();
		updateSelections();

		nestToolManager.updateTools();

		// Update the view of the selected Tile(s)
		proxyManager.updateProxies();
	}


	/**
	 * Sets the placement locations for the tiles.
	 *
	 * @param tiles
	 *            The tiles and their new placement locations.
	 * @param publish
	 *            true if the placement is manual (turns auto arrange off).
	 */
	public void setTilePlacement(HashMap<IPageTile, PlacementLocation> tiles,
			boolean publish) {
		Iterator<IPageTile> tilesIterator = tiles.keySet().iterator();

		while (tilesIterator.hasNext()) {
			IPageTile tile = tilesIterator.next();
			PlacementLocation newPlace = tiles.get(tile);
			if (newPlace != null)
				tile.setPlacement(newPlace);
			else
				tile.setPlacement(new PlacementLocation(
						-1, new Point(0, 0)));
		}
		layoutSettings.setAutoArrange(!publish, layoutSettings.getStrategy());
		pageLayoutManager.setAutoArrange(!publish, layoutSettings.getStrategy(), true);
		updateLayout();
		updateSelections();

		nestToolManager.updateTools();

		// Update the view of the selected Tile(s)
		proxyManager.updateProxies();
	}

	/**
	 * Get the Collection of Tiles for a SourcePage.
	 *
	 * @param page
	 *            Page to get Tiles for
	 * @return Collection of Tiles for the SourcePage
	 */
	public Collection<ISourceTile> getTiles(ISourcePage page) {
		return jobList.getSourceTiles(page);
	}

	/**
	 * Get the SourceTiles (must be placed somewhere) generated by an image.
	 *
	 * @param image
	 *            source image to get tiles for
	 * @return tiles generated by that source image.
	 */
	public Collection<ISourceTile> getTiles(ISourcePageImage image) {
		return jobList.getSourceTiles(image);
	}

	/**
	 * @return collection of page tiles (ie. source or cutter-generated)
	 */
	public Collection<IPageTile> getAllPageTiles() {
		// A new list is built each call, in the order source tiles, custom marks, cutter marks.
		// Callers may change it freely.
		LinkedList<IPageTile> tiles = new LinkedList<IPageTile>();
		tiles.addAll(jobList.getAllSourceTiles());
		tiles.addAll(customCutMarkTiles);
		tiles.addAll(cutterMarkTiles);
		return tiles;
	}

	/**
	 * @return the page tiles located on a specific page.
	 *
	 * @param page
	 *            page of desired tile collection.
	 */
	public Collection<IPageTile> getAllPageTiles(int page) {
		LinkedList<IPageTile> tiles = new LinkedList<IPageTile>();

		for (IPageTile tile : getAllPageTiles()) {
			if (tile.getPlacement().getPage() == page) {
				tiles.add(tile);
			}
		}
		return tiles;
	}

	/**
	 * @return number of tiles placed in the preview area
	 */
	public int getTileCount() {
		return jobList.getTileCount();
	}

	/** Get group of selected Tiles. **/
	public ArrayList<IPageTile> getActiveTiles() {
		ArrayList<IPageTile> selectedTiles = new ArrayList<IPageTile>();

		for (IPageTile tile : getAllPageTiles()) {
			if (tile.isSelected()) {
				selectedTiles.add(tile);
			}
		}
		return selectedTiles;

	}

	/**
	 * @param pageIndex
	 *            The page index to get the preview bounds for.
	 * @return The placement area for this page.
	 */
	@Override
	public Rectangle getPlacementAreaForPage(int pageIndex) {
		// This is null until a page preview proxy exists.
		if (pagePreviewUI != null)
			return pagePreviewUI.getPlacementAreaForPage(pageIndex);
		else
			return null;
	}

	/**
	 * @return Bounding box to send to cutter when starting RIP operation.
	 * @param page
	 *            to get the box for
	 *
	 */
	public synchronized Rectangle getPrintBoundingBox(Integer page) {
		Rectangle mediaBounds = getTileBoundingBox(page);

		int xStart = printerSettings.getPageSize().getLeftInkBoundary();

		int yStart = printerSettings.getPageSize().getTopInkBoundary();

		int width = 0;

		int height = 0;

		if (cutterConstraints != null) {

			// The print box starts at the ink boundaries, not at the tile box. Width runs to the
			// right edge of the tiles plus the right mark gutter. Example: left ink 10, tiles at x
			// 100 with width 500, gutter 20 gives width 610.
			width = mediaBounds.x + mediaBounds.width
			+ cutterConstraints.rightMarkGutter - xStart;

			// Height also adds the bottom physical margin, while width adds no right physical
			// margin.
			height = mediaBounds.y + mediaBounds.height
			+ cutterConstraints.bottomPhysicalMargin
			+ cutterConstraints.bottomMarkGutter - yStart;
		} else {
			width = mediaBounds.x + mediaBounds.width - xStart;

			height = mediaBounds.y + mediaBounds.height - yStart;
		}

		// Marks on this page that stick out past the box grow it to their right or bottom edge.
		// They never move the origin.
		for (IPageTile mark : cutterMarkTiles) {
			// page is unboxed here, so this method needs a non-null page, unlike
			// getTileBoundingBox.
			if (mark.getPlacement().getPage() != page.intValue())
				continue;

			if (xStart + width < mark.getPlacement().getLocation().x
					+ mark.getSize().width)
				width = mark.getPlacement().getLocation().x
				+ mark.getSize().width - xStart;

			if (yStart + height < mark.getPlacement().getLocation().y
					+ mark.getSize().height)
				height = mark.getPlacement().getLocation().y
				+ mark.getSize().height - yStart;
		}

		for (IPageTile mark : customCutMarkTiles) {
			if (mark.getPlacement().getPage() != page.intValue())
				continue;

			if (xStart + width < mark.getPlacement().getLocation().x
					+ mark.getSize().width)
				width = mark.getPlacement().getLocation().x
				+ mark.getSize().width - xStart;

			if (yStart + height < mark.getPlacement().getLocation().y
					+ mark.getSize().height)
				height = mark.getPlacement().getLocation().y
				+ mark.getSize().height - yStart;
		}

		Rectangle printBounds = new Rectangle(xStart, yStart, width, height);

		return printBounds;
	}

	/**
	 * @return the smallest rectangle within which all tiles except the cutter
	 *         mark tiles fit.
	 */
	public Rectangle getTileBoundingBox(Integer page) {
		// Check for zero block
		if (getTileCount() == 0)
			return new Rectangle();

		LinkedList<IPageTile> tiles = null;

		if (page == null)
			tiles = new LinkedList<IPageTile>(getAllPageTiles());
		else
			tiles = new LinkedList<IPageTile>(getAllPageTiles(page));

		int minX = 0;

		int minY = 0;

		int maxX = 0;

		int maxY = 0;

		if (!tiles.isEmpty()) {
			boolean initialized = false;

			for (IPageTile tile : tiles) {
				// Every ICutterMarkTile is skipped, custom cut mark tiles included, so the box
				// covers source tiles only. A page that holds nothing but marks gives an empty
				// rectangle.
				if (tile instanceof ICutterMarkTile) {
					continue;
				}

				// The first non-mark tile seeds min and max, so the box is not pinned to the
				// origin. Example: tiles at (50,40) sized 100x60 and at (200,40) sized 30x30 give
				// (50,40,180,60).
				if (!initialized) {
					initialized = true;

					minX = tile.getPlacement().getLocation().x;

					minY = tile.getPlacement().getLocation().y;

					maxX = minX + tile.getSize().width;

					maxY = minY + tile.getSize().height;
				}

				Point loc = tile.getPlacement().getLocation();

				Dimension size = tile.getSize();

				if (loc.x < minX)
					minX = loc.x;

				if (loc.y < minY)
					minY = loc.y;

				if (loc.x + size.width > maxX)
					maxX = loc.x + size.width;

				if (loc.y + size.height > maxY)
					maxY = loc.y + size.height;
			}
		}

		return new Rectangle(minX, minY, maxX - minX, maxY - minY);
	}

	/**
	 * Mark the image file for the Sources as needing a new rip performed.
	 *
	 * @param sourcesToReprocess
	 *            Collection of Sources to reprocess.
	 */
	public void reprocessSources(Collection<ISource> sourcesToReprocess) {

		for (ISource source : sourcesToReprocess) {
			for (IRipable toReprocess : source.getAllRipables()) {
				// This is the milder invalidation, with both flags false. A printer change uses
				// true, true.
				toReprocess.invalidateImages(false, false);
			}
		}

		previewRipManager.update();
	}

	/**
	 * Methods for IVisualProxyProvider interface
	 */

	/**
	 * Determine the proxy type for a UIType.
	 */
	public JComponent createProxy(UIProperty property, UIType type) {
		// Each call makes a new proxy. Page preview, tools and preset UI also replace the stored
		// reference, so the latest proxy of each is the one used. Unhandled properties return
		// null.
		if (property.equals(PREVIEW_UI)) {
			return proxyManager.addProxy(new BasicPreview(this));
		}
		if (property.equals(PAGE_PREVIEW)) {
			pagePreviewUI = new PagePreviewUI(this);
			return proxyManager.addProxy(pagePreviewUI);
		}
		if (property.equals(UI_TOOLS)) {
			toolsUI = new ToolsUI(this);
			return proxyManager.addProxy(toolsUI);
		}
		if (property.equals(UI_WORK_JOB)) {
			return proxyManager.addProxy(new WorkJobUI(this));
		}
		if (property.equals(UI_PRINTER_MANAGER)) {
			return proxyManager.addProxy(new NestConfigurationPanel(this));
		}
		// The rip status proxy belongs to previewRipManager and is not registered with
		// proxyManager.
		if (property.equals(UI_RIPSTATUS)) {
			return previewRipManager.createProxy(null, null);
		}
		if (property.equals(UI_PRESET_TOOL)) {
			presetUI = new PresetUI();
			return proxyManager.addProxy(presetUI);
		}
		return null;
	}

	/**
	 * Shows the progress of the preview rips in a dialog.
	 */
	public void showProgressDialog() {
		// Each call builds a new status proxy and dialog.
		javax.swing.JDialog dialog = new javax.swing.JDialog(OnyxApp.getOwningFrame(), JobUtil.getString("show_job_progress"));
		dialog.getContentPane().add(createProxy(UI_RIPSTATUS, UIType.UI_NORMAL));
		dialog.pack();
		dialog.setLocationRelativeTo(pagePreviewPanel);
		dialog.setVisible(true);
	}

	/**
	 * Sets the preview panel for this page manager.
	 * 
	 * @param panel
	 *            The panel to set.
	 */
	public void setPagePreviewPanel(PagePreviewPanel panel) {
		pagePreviewPanel = panel;
	}

	/**
	 * Handles refresh requests, custom cut marks and admin settings changes.
	 */
	public void receiveMessage(Object sender, Message message) {
		// The constructor subscribes only to admin settings changes. setWatermark calls this
		// directly with a refresh request.
		if (message instanceof RefreshRequestedMessage) {

			Collection<ISource> sourcesToReprocess = null;

			// Get the type of refresh requested.
			RefreshType refreshType = ((RefreshRequestedMessage) message).refreshType;

			// Depending on the request choose what to reprocess.
			switch (refreshType) {
			case SOURCE:
				sourcesToReprocess = new LinkedList<ISource>();
				// Get the Source that the refresh is requested for.
				ISource src = ((RefreshRequestedMessage) message)
				.getSourceToRefresh();
				// A refresh naming no source reprocesses nothing, but the preview manager is still
				// updated.
				if (src != null)
					sourcesToReprocess.add(src);
				break;
			case ALL:
				sourcesToReprocess = getAllSources();
				break;
			case SELECTED:
				sourcesToReprocess = getActiveSources();
				break;
			default:
				sourcesToReprocess = new LinkedList<ISource>();
			}

			reprocessSources(sourcesToReprocess);
		} else if (message instanceof AddCustomMarkMessage) {

			// The mark starts on page 0 at the top-left corner of tileArea. updateCutterMarks
			// empties customCutMarkTiles on every pass when the cutter is not a flatbed, and
			// always when there is no cutter. So a mark added here lasts only until the next
			// layout in those cases.
			CustomCutMarkTile customCutTile = new CustomCutMarkTile(this, ((AddCustomMarkMessage) message).ccm);

			//	         Set its default placement to the top corner of the tile area.
			customCutTile.setPlacement(new PlacementLocation(0, new Point(
					tileArea.x, tileArea.y)));

			customCutTile.setSelectable(true);

			// Make sure that the calculated area reflects the new zoom
			customCutTile.setCurrentZoom(zoom.getValue());

			// Store the custom cut mark tile
			customCutMarkTiles.add(customCutTile);

			//	         Tell the ui to update the nest.
			proxyManager.updateProxies();

			Messenger.publish(this, new CustomCutMarkAddedMessage());

		} else if (message instanceof AdminSettingsChangedMessage) {

			// See if we should reprocess the sources.
			boolean reprocessSources = false;
			// Overlapping settings only for flatbed.
			if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(
					LayoutFeature.LAYOUTFEATURE_FLATBED)) {
				final String property = OnyxApp.getProperty(
						"allow_source_tile_overlap", "false");
				// Overlap is re-read only with the flatbed layout feature. Turning it on needs no
				// relayout; turning it off relays out and reprocesses.
				final boolean newAllowTileOverlapping = Boolean
				.parseBoolean(property);
				if (newAllowTileOverlapping != allowTileOverlapping) {
					allowTileOverlapping = newAllowTileOverlapping;
					if (!allowTileOverlapping) {
						reprocessSources = true;
						pageLayoutManager.performLayout();
					}
				}
			}

			// Check for rip speed change.
			final RipPerformance newRipPerformance = RipPerformance.find(Integer
					.parseInt(OnyxApp.getProperty("performance", "2")));
			if (newRipPerformance != ripPerformance) {
				ripPerformance = newRipPerformance;
				reprocessSources = true;
			}

			// Check for soft proofing change
			final boolean newSoftProofing = Boolean.parseBoolean(OnyxApp
					.getProperty("enable_soft_proof", "true"));
			if (newSoftProofing != softProofingEnabled) {
				softProofingEnabled = newSoftProofing;
				reprocessSources = true;
			}

			final boolean newWhiteSpaceVal = Boolean.parseBoolean(OnyxApp
					.getProperty("allow_mask_whitespace", "false"));
			if (newWhiteSpaceVal != whiteSpaceEnabled) {
				whiteSpaceEnabled = newWhiteSpaceVal;
				reprocessSources = true;
			}

			// All sources are reprocessed at most once, however many settings changed.
			if (reprocessSources) {
				reprocessSources(getAllSources());
			}

			// Update the proxies.
			proxyManager.updateProxies();
		}
	}

	/** Causes the Tools not to update while activated. */
	public void setActiveToolsUI(boolean active) {
		if (toolsUI != null)
			toolsUI.setActiveToolUI(active);
	}

	/**
	 * Gets the print settings.
	 * 
	 * @return A copy of the printer settings. Not null.
	 */
	public PrinterSettings getPrinterSettings() {
		// Callers get a copy. Changes take effect only when passed back to setDeviceConstraints.
		return new PrinterSettings(printerSettings);
	}

	/**
	 * Returns the monitor convert.
	 * 
	 * @return the monitor convert. Can be null if no printer is selected.
	 */
	public IColorToMonitorConvert getMonitorConvert() {
		return monitorConvert;
	}

	/**
	 * Set the properties for parameters affecting tile locations/automatic
	 * layout.
	 *
	 * @param settings
	 *            The settings for affecting the tile locations/layout
	 */
	public void setLayoutSettings(LayoutSettings settings) {
		// 	See if we have a strategy change
		boolean isStrategyChange = layoutSettings.getStrategy() != settings.getStrategy();

		// The settings are copied, so the caller's object is not shared.
		layoutSettings = new LayoutSettings(settings);
		pageLayoutManager.setAutoArrange(layoutSettings.autoArrange(), layoutSettings.getStrategy(), isStrategyChange);

		// The moveable flag applies to all current tiles, not only new ones.
		setTilesMoveable(settings.areTilesMoveable());

		// The tile area is recomputed because custom margins come from the layout settings.
		adjustTileArea();
		updateLayout();

		nestToolManager.updateTools();

		// Update the view of the selected Tile(s)
		proxyManager.updateProxies();

		// Persist the changes.
		save(new File(storeRoot, DATA_OBJECT_NAME));

	}

	/**
	 * @return the settings affecting automatic/manual tile placement.
	 */
	public LayoutSettings getLayoutSettings() {
		return layoutSettings;
	}

	/** Get group of selected Sources. **/
	protected Collection<ISource> getActiveSources() {
		// A set collapses tiles of one source into one entry. Mark tiles add nothing.
		HashSet<ISource> selectedSources = new HashSet<ISource>();
		for (ISourceTile tile : getActiveSourceTiles()) {
			selectedSources.add(tile.getSource());
		}
		return selectedSources;
	}

	/** Get group of all Sources. **/
	protected Collection<ISource> getAllSources() {
		// Sources are found through their tiles, so a source without tiles is not included.
		HashSet<ISource> allSources = new HashSet<ISource>();
		for (ISourceTile tile : getAllSourceTiles()) {
			allSources.add(tile.getSource());
		}
		return allSources;
	}

	/**
	 * Get all of the ripables for this page manager.
	 *
	 * @return The sources to rip.
	 */
	protected Collection<IRipable> getAllRipables() {
		LinkedList<IRipable> allRipables = new LinkedList<IRipable>();
		for (ISource source : jobList.getSources()) {
			// Sources whose interpretation failed contribute no ripables. The cutter's ripables
			// are appended after them.
			if (source.getSourceState() != SourceState.INTERPRETING_FAILED) {
				allRipables.addAll(source.getAllRipables());
			}
		}

		// Add the cutter constraints as well.
		if (cutterConstraints != null) {
			allRipables.addAll(cutterConstraints.getRipables());
		}

		return allRipables;
	}

	protected Collection<ISourceTile> getAllSourceTiles() {
		return jobList.getAllSourceTiles();
	}

	/**
	 * @return all source tiles for a page.
	 *
	 * @param page
	 *            to get source tiles for
	 * @return collection of source tiles for the page.
	 */
	protected Collection<ISourceTile> getAllSourceTiles(int page) {
		return jobList.getAllSourceTiles(page);
	}

	/**
	 * @return all printable (in the preview area) Source Tiles.
	 *
	 */
	protected Collection<ISourceTile> getAllPrintableSourceTiles() {
		Collection<ISourceTile> result = new ArrayList<ISourceTile>();

		for (ISourceTile tile : getAllSourceTiles()) {
			// Pages -1 and -2 are off the printable pages and are excluded.
			if (tile.getPlacement().getPage() >= 0)
				result.add(tile);
		}

		return result;
	}

	protected Collection<IPageTile> getAllTiles() {
		// Unlike getAllPageTiles, this leaves out cutter mark tiles.
		LinkedList<IPageTile> allTiles = new LinkedList<IPageTile>();

		allTiles.addAll(jobList.getAllSourceTiles());

		allTiles.addAll(customCutMarkTiles);

		return allTiles;
	}

	protected int getMaxPage() {
		return jobList.getMaxPage();
	}

	protected Rectangle getTileArea() {
		// This returns a copy, so the area cannot be changed from outside.
		return new Rectangle(tileArea);
	}

	/**
	 * Create an array of sources using the specified files.
	 *
	 * @param sourceArray The source array.
	 * @param askUserForSize true if the user should be asked for size, else false.
	 *
	 * @return The list of sources that were added, or null if none were added.
	 */
	private Collection<ISource> createSourcesImpl(File[] sourceArray, boolean askUserForSize) {

		if (sourceArray == null)
			return null;

		// Create a collection of sources.
		Collection<ISource> sources = new LinkedList<ISource>();
		final ArrayList<IPageTile> newTiles = new ArrayList<IPageTile>();

		SetImageSizeDialog maximumSizeDialog = null;
		HashMap<File, ImageDimension> pageSizes = null;

		// If ask for size then get the size for each image.
		final boolean showDialog = Boolean.parseBoolean(OnyxApp.getProperty("show_maximum_image_dialog", "true"));
		// The dialog appears only when allowed by the property, requested by the caller, and at
		// least one file yields an image size.
		if (sourceArray.length > 0 && askUserForSize && showDialog) {
			// We must go through each file to get it's dialog.
			boolean foundImage = false;
			// Create the dialog.
			pageSizes = new HashMap<File, ImageDimension>();
			for (File source : sourceArray) {
				ImageDimension size = ImageInfo.getSize(source);

				// If the file is an image place it in a hashmap.
				if (size != null) {
					// Add the image sizes.
					foundImage = true;
					pageSizes.put(source, size);
				}
			}

			// See if showing the dialog is necessary.
			if (foundImage) {
				// Create the dialog, and show it.
				maximumSizeDialog = new SetImageSizeDialog(jobManager.getDataStore());
				maximumSizeDialog.showDialog(true);

				// If the box was checked, don't show it again.
				if (maximumSizeDialog.dontShowSelected()) {
					OnyxApp.setProperty("show_maximum_image_dialog", "false");

					// Tell the Admin UI to update this.
					Messenger.publish(this, new AdminDialogUpdateMessage());
				}
			}
		}

		// For each file in the array create a source.
		for (File sourceFile : sourceArray) {
			if (sourceFile == null) {
				continue;
			}

			// .plt files are matched case-insensitively and converted first. They are not in the
			// returned collection; each arrives later as its own source through the converter
			// listener.
			if (sourceFile.getName().toLowerCase().endsWith(".plt")) {
				// Add this to the queue of files to convert.
				queueGerberPlotFile(sourceFile);
			} else {
				Source source = null;

				// If the dialog is null, then we don't need to ask for size.
				if (maximumSizeDialog == null) {
					source = new Source(sourceFile, this);
				} else if (pageSizes != null) {
					// Get the pagesize for this image (if there is one).
					ImageDimension pageSize = pageSizes.get(sourceFile);
					// pageSize is null for files in the batch that ImageInfo could not size.
					source = new Source(sourceFile, this, pageSize, maximumSizeDialog.getSelectedSize());
				} else {
					source = new Source(sourceFile, this, maximumSizeDialog.getSelectedSize());
				}


				source.addSourceChangeListener(this);

				// Get the source page(s) of the new source.
				ArrayList<ISourcePage> sourcePages = source.getSourcePageList();

				// For each source page create its tiles and collect them.
				for (ISourcePage sp : sourcePages) {
					sp.addSourcePageChangeListener(this);
					// The watermark is set before tiling so the new tiles carry it.
					if(watermark.isEnabled())
						sp.setWatermark(watermark);
					for(ISourcePageImage img : sp.getSourcePageImages()){
						jobList.setTiles(img, pageLayoutManager.tileSourcePage(img));
					}
					jobList.sourcePageChanged(sp);
					newTiles.addAll(getTiles(sp));
				}
				sources.add(source);
			}
		}
		// An empty batch returns null, which callers take as nothing added and publish no message.
		if(!sources.isEmpty()) {
			getJobList().addSources(sources);
		} else {
			sources = null;    		
		}

		// If no tiles are selected, select the new tile
		selectFirstTile(newTiles);

		// Set the moveable status of the tiles.
		if (!layoutSettings.areTilesMoveable())
			for(IPageTile newTile: newTiles) {
				newTile.setMoveable(layoutSettings.areTilesMoveable());
			}

		// Add correct ripables to the ripmanager.
		previewRipManager.update();
		updateLayout();
		proxyManager.updateProxies();
		return sources;
	}

	/**
	 * Queue a plot file into the system to be converted into an EPS file and
	 * added to the source files.
	 *
	 * @param sourceFile
	 *            The plot file.
	 */
	private void queueGerberPlotFile(File sourceFile) {
		// The EPS file is created in the temp directory.
		final File epsFile = new File(OnyxApp.getProperty("temp_dir"), FileNameCreator.getUniqueID(sourceFile) + ".eps");

		final PLTConverter.Listener listener = new PLTConverter.Listener() {

			@Override
			public void foundPlt(File plt) {

			}

			@Override
			public void convertedPltToEps(File eps, boolean problem) {
				// The converted file is added by its precomputed path, without asking for a size.
				createNewSource(epsFile, false);
			}

			@Override
			public void convertingPltToPS(File eps) {
			}
			
			@Override
			public void convertedPsToEps(File eps) {
			}

			@Override
			public void convertingPsToEps(File eps) {
			}

			@Override
			public void convertingEpsToJobFiles(File eps, int totalLayers) {
			}

			@Override
			public void convertedEpsToJobFiles(File eps, boolean problem, File message) {
			}
		};

		// Perform the convert.
		new PLTConverter(sourceFile, epsFile, listener);
	}

	/**
	 * Get all selected SourceTiles in NestSettings.
	 *
	 * @return Collection of selected SourceTiles
	 */
	private Collection<ISourceTile> getActiveSourceTiles() {
		// Hidden tiles on page -2 are never treated as selected.
		Collection<ISourceTile> selectedSourceTiles = new ArrayList<ISourceTile>();

		for (ISourceTile tile : jobList.getAllSourceTiles()) {
			// Skip hidden tiles.
			if (tile.isSelected()
					&& tile.getPlacement().getPage() != -2)
				selectedSourceTiles.add(tile);
		}

		return selectedSourceTiles;
	}

	/**
	 * Delete the Sources and call the methods to remove their listeners.
	 *
	 * @param sourceToDelete Collection of Sources to delete from the tree.
	 */
	private void deleteSourcesImpl(Collection<ISource> sourceToDelete) {
		// Listening stops before removal so the source's teardown does not call back here.
		for (ISource srcToRemove : sourceToDelete) {
			// Dont listen for changes anymore.
			srcToRemove.removeSourceChangeListener(this);

			// Get rid of the source, and it's sourcepages.
			jobList.removeSource(srcToRemove);

			// Each removed page's undo commands are dropped so undo cannot bring the page back.
			ArrayList<ISourcePage> pagesToRemove = srcToRemove
			.getSourcePageList();

			if (pagesToRemove != null && pagesToRemove.size() > 0) {
				for (ISourcePage sp : pagesToRemove) {
					// Get rid of the undo commands from this.
					UndoManager.getInstance().removeOwnerCommands(sp);

				}
			}
		}

	}
	/**
	 * Select / deselect a Set of Tiles.
	 *
	 * @param toSetTiles
	 *            Collection of Tiles to set
	 * @param value
	 *            true to select, false to deselect
	 */
	private void setTileSelectionsImpl(Collection<IPageTile> toSetTiles,
			boolean value) {
		for (IPageTile tile : toSetTiles) {
			tile.setSelected(value);
		}
	}

	/**
	 * Delete all of the cut mark tiles in the collection.
	 *
	 * @param activeTiles
	 *            The collection of tiles to delete.
	 */
	private void deleteTilesImpl(Collection<IPageTile> activeTiles) {
		// Remove the selected tiles.
		for (IPageTile tile : activeTiles) {
			// CustomCutMarkTile is tested before ICutterMarkTile because a custom tile is also an
			// ICutterMarkTile (updateCutterMarks assigns one to that type). Reversing the order
			// would look for custom tiles in the wrong list. Source tiles are not removed here.
			if (tile instanceof CustomCutMarkTile) {
				customCutMarkTiles.remove((CustomCutMarkTile) tile);
			} else if (tile instanceof ICutterMarkTile) {
				cutterMarkTiles.remove((ICutterMarkTile) tile);
			} else if (tile instanceof ISourceTile) {
			}
		}
	}


	/**
	 * Update the tool manager and the job manager to indicate changes in
	 * selection state or number of selected tiles and affect legitimate edits.
	 */
	private void updateSelections() {
		HashSet<ISource> selectedSources = new HashSet<ISource>();
		HashSet<ISourcePage> selectedSourcePages = new HashSet<ISourcePage>();

		Collection<ISourceTile> activeTiles = getActiveSourceTiles();
		for (ISourceTile tile : activeTiles) {
			selectedSources.add(tile.getSource());
			selectedSourcePages.add(tile.getSourcePage());
		}

		// Scaling is enabled only when exactly one source tile is selected.
		boolean enableScale = activeTiles.size() == 1;
		for (ISourceTile tile : activeTiles) {
			tile.setScalable(enableScale);
		}

		// If there is only one source page selected, set it as the most current
		// entity.
		if (selectedSourcePages.size() == 1) {
			// Undo targets a page only when the selection spans exactly one page. Otherwise undo
			// has no target.
			UndoManager.getInstance().setActiveObject(
					selectedSourcePages.iterator().next());
		} else {
			// Set as null, and swallow all undo operations until something is clicked again.
			UndoManager.getInstance().setActiveObject(null);
		}

		sourceToolManager.setActiveEntities(selectedSources,
				selectedSourcePages, activeTiles);

		// Update the preset UI with the selection.
		if (presetUI != null) {
			presetUI.setActiveEntities(selectedSources, selectedSourcePages);
		}

		// Set the status of the job manager tools.
		jobManager.updateToolbar();

		// Update the list of selected tiles.
		jobList.updateSelection();

		// Tell the panel to update its change bars.
		if (pagePreviewPanel != null) {
			pagePreviewPanel.updateSelections();
		}

		// Publish the selection.
		Messenger.publish(this, new SelectionEventMessage(selectedSources));
	}

	/**
	 * This calculates the placement of sources or cut lines when using auto
	 * layout. This calculation affects the size of the visible gridded area in
	 * the page preview if auto is not controlled by the customer.
	 *
	 * This is called when the tiled area is changed.
	 *
	 */
	private synchronized void updateLayout() {
		// Marks depend on tile positions, so the layout must run first.
		pageLayoutManager.performLayout();

		updateCutterMarks();
	}

	/**
	 * The tile area is the window where the customer is allowed to place tiles.
	 * This is determined by a number of constraints.
	 */
	private void adjustTileArea() {

		// This assert is checked only when assertions are enabled. Otherwise a missing page size
		// fails on the next line.
		assert (printerSettings != null && printerSettings.getPageSize() != null);

		final Rectangle printableArea = printerSettings.getPageSize().getPrintableArea();

		int leftMargin = 0;
		int topMargin = 0;

		int rightMargin = 0;
		int bottomMargin = 0;

		if (cutterConstraints == null) {

			// Without a cutter, the margins are just the unprintable strips between the paper edge
			// and the printable area.
			leftMargin = printableArea.x;
			topMargin = printableArea.y;

			rightMargin = printerSettings.getPageSize().getPaperSize().width
			- (printableArea.x + printableArea.width);

			bottomMargin = printerSettings.getPageSize().getPaperSize().height
			- (printableArea.y + printableArea.height);

		} else {

			// With a cutter, each side takes the larger of the cutter's physical margin and the
			// printer's unprintable margin, then adds the mark gutter. Example: printable x 12,
			// physical 20, gutter 15 gives a left margin of 35.
			leftMargin = Math.max(cutterConstraints.leftPhysicalMargin,
					printableArea.x)
					+ cutterConstraints.leftMarkGutter;

			rightMargin = Math.max(
					cutterConstraints.rightPhysicalMargin,
					printerSettings.getPageSize().getPaperSize().width
					- (printableArea.x + printableArea.width))
					+ cutterConstraints.rightMarkGutter;

			topMargin = Math.max(cutterConstraints.topPhysicalMargin,
					printableArea.y)
					+ cutterConstraints.topMarkGutter;

			bottomMargin = Math.max(
					cutterConstraints.bottomPhysicalMargin,
					printerSettings.getPageSize().getPaperSize().height
					- (printableArea.y + printableArea.height))
					+ cutterConstraints.bottomMarkGutter;
		}

		// The custom margin setting computes the final margins from these values, so
		// layoutSettings must be set before this runs.
		CustomMargin marginType = layoutSettings.getCustomMargin();

		int absLeft = marginType.calculateLeftMargin(leftMargin);
		int absTop = marginType.calculateTopMargin(topMargin);
		int absRight = marginType.calculateRightMargin(rightMargin);
		int absBottom = marginType.calculateBottomMargin(bottomMargin);

		Rectangle visibleArea = new Rectangle(absLeft, absTop, printerSettings
				.getPageSize().getPaperSize().width
				- (absRight + absLeft), printerSettings.getPageSize()
				.getPaperSize().height
				- (absBottom + absTop));

		// visibleArea.x equals absLeft, so this is the visible width. Example: paper 1000, absLeft
		// 35, absRight 40 gives 925.
		int finalWidth = visibleArea.x + visibleArea.width - absLeft;

		int finalHeight = visibleArea.y + visibleArea.height - absTop;

		tileArea = new Rectangle(absLeft, absTop, finalWidth, finalHeight);

	}

	/**
	 * Set the pageSize type to using infinite roll or not.
	 *
	 * @param pageSize
	 */
	private void setInfiniteRoll(PageSize pageSize) {
		// Sheet sizes are left alone. The passed PageSize is changed in place.
		if (pageSize.getType().equals(PageType.ROLL)
				|| pageSize.getType().equals(PageType.INFINITE_ROLL)) {
			if (layoutSettings.useInfiniteRoll())
				pageSize.setType(PageType.INFINITE_ROLL);
			else
				pageSize.setType(PageType.ROLL);
		}
	}

	/**
	 * Update the cutter marks that are required for the current arrangement of
	 * source tiles. This determines where to locate each mark tile.
	 */
	private synchronized void updateCutterMarks() {

		// If we have just been created then theses lists will be null.
		if (cutterMarkTiles == null)
			cutterMarkTiles = new LinkedList<ICutterMarkTile>();

		LinkedList<ICutterMarkTile> newLocations = new LinkedList<ICutterMarkTile>();

			if (this.cutterConstraints != null) {
				int maxPage = jobList.getMaxPage();

				// If we have tiles on any page
				for (int page = 0; page <= maxPage; page++) {

					// Determine if this page has any source tiles
					Rectangle tileBounds = getTileBoundingBox(page);

					// if flatbed then move marks according to source tiles
					// otherwise, let custom cut user place marks
					if (!cutterConstraints.isFlatbed())
						customCutMarkTiles.clear();

						// if we have source tiles on this page, we can calculate the
						// placement of the cut marks relative to them.
						if (tileBounds.width > 0
								&& tileBounds.height > 0) {

							CutFile newMarkMap = new CutFile();

							//  For ICut printer accumulate all ICut line segments from all placed tiles
							if (this.cutterConstraints.isICut()) {

								// For ICut cutters, the cut paths of every source tile on the page
								// are merged in z-order, each offset by its tile's placement,
								// before the marks are computed.
								for (IPageTile tile : getOrderedTiles(page)) {
									if (tile instanceof ISourceTile) {

										ISourceImage previewImage = ((ISourceTile) tile)
										.getPreviewSourceImage();

										if (previewImage != null) {
											CutFile tileMarks = previewImage
											.getCutFile();

											if (tileMarks != null
													&& tileMarks.hasCutPaths())
												newMarkMap
												.append(
														tileMarks,
														tile.getPlacement().getLocation().x,
														tile.getPlacement().getLocation().y);

										}

									}

								}

							}

							Collection<CutterConstraints.CutterMarkToPlace> placeMarks = this.cutterConstraints
							.getMarks(tileBounds, tileArea, newMarkMap);

							// If we have cut marks to place
							if (placeMarks != null) {
								ICutterMarkTile oldMark = null;

								ICutterMarkTile newMark = null;

								// A mark already placed on this page keeps its tile object and
								// only moves. It is taken out of cutterMarkTiles so the cleanup
								// below does not dispose it.
								for (CutterConstraints.CutterMarkToPlace markInfo : placeMarks) {
									boolean found = false;

									// see if we already have this mark
									for (ICutterMarkTile tile : cutterMarkTiles) {

										if (tile != null
												&& tile.getMark().equals(
														markInfo.mark)
														&& tile.getPlacement().getPage() == page) {

											oldMark = tile;

											// update location for new arrangement
											tile.setPlacement(new PlacementLocation(
													page,
													markInfo.location));

											newLocations.add(tile);
											found = true;
											break;
										}

									}

									// remove old tile
									if (found)
										cutterMarkTiles.remove(oldMark);

									if (!found) {
										// Did not find a previous tile, create a new one
										if (markInfo.mark instanceof CutterRegistrationMark) {

											newMark = new RegistrationMarkTile(
													this,
													(CutterRegistrationMark) markInfo.mark);

										} else if (markInfo.mark instanceof CustomCutMark) {

											newMark = new CustomCutMarkTile(this,
													(CustomCutMark) markInfo.mark);

										}

										if (newMark != null) {

											newMark
											.setPlacement(new PlacementLocation(
													page, markInfo.location));

											newLocations.add(newMark);

										}
									}
								}

							}
						}

						// Custom marks are pushed back inside tileArea only on the left and top
						// edges. Their right and bottom positions are not clamped.
						for (CustomCutMarkTile customCutTile : customCutMarkTiles) {

							// If a custom cut mark tile is outside the tile area move it.
							if ((customCutTile.getPlacement().getLocation().x < tileArea.x)
									&& (customCutTile.getPlacement().getLocation().y < tileArea.y)) {

								customCutTile.setPlacement(new PlacementLocation(customCutTile.getPlacement().getPage(),
										new Point(tileArea.x, tileArea.y)));

							} else if (customCutTile.getPlacement().getLocation().x < tileArea.x) {

								customCutTile.setPlacement(new PlacementLocation(customCutTile.getPlacement().getPage(),
										new Point(tileArea.x, customCutTile.getPlacement().getLocation().y)));

							} else if ((customCutTile.getPlacement().getLocation().y < tileArea.y)) {

								customCutTile.setPlacement(new PlacementLocation(customCutTile.getPlacement().getPage(),
										new Point(customCutTile.getPlacement().getLocation().x, tileArea.y)));

							}

						}
			}

			// Dispose old cutter marks
			Object[] oldMarks = cutterMarkTiles.toArray();

			// Marks still in the old list were not matched to a new position, so they are disposed
			// before the list is replaced.
			for (Object oldMark: oldMarks) {
				((ICutterMarkTile) oldMark).cleanup();
			}

			// The list is emptied and refilled rather than reassigned, so the list object held by
			// this field stays the same.
			cutterMarkTiles.clear();

			cutterMarkTiles.addAll(newLocations);

		} else {
			cutterMarkTiles.clear();
			customCutMarkTiles.clear();
		}

	}

	/**
	 * @return all of the ITools for the nest layout options
	 */
	public Collection<ITool> getNestTools() {
		return nestToolManager.getTools();
	}


	/**
	 * The methods involved with implementing the SourceChangeListener
	 * interface.
	 */

	@Override
	public void sourceChanged(ISource changedSource, boolean newPages,
			boolean newLayout) {
		if (changedSource == null) {
			return;
		}

		if (newPages || newLayout) {
			jobList.updateSourcePages(changedSource);

			for (ISourcePage page : changedSource.getSourcePageList()) {
				// Listeners are added only for pages the source reports as new.
				if (newPages) {
					page.addSourcePageChangeListener(this);
				}


				for (ISourcePageImage img : page.getSourcePageImages()) {
					jobList.setTiles(img, pageLayoutManager
							.tileSourcePage(img));
				}

				jobList.sourcePageChanged(page);
			}
			updateLayout();
		}


		previewRipManager.update();
		proxyManager.updateProxies();
	}


	/**
	 * The methods involved with implementing the SourcePageChangeListener
	 * interface.
	 */

	@Override
	public void sourcePageChanged(ISourcePage changedPage, boolean doTileLayout,
			boolean tileOnly) {

		previewRipManager.update();

		// doTileLayout regenerates the tiles. tileOnly just relays out the existing ones.
		if (doTileLayout) {

			// Get rid of the old tiles.
			jobList.updateSourcePageImages(changedPage);

			// Regenerate the tiles for the pages
			for(ISourcePageImage img : changedPage.getSourcePageImages()){
				jobList.setTiles(img, pageLayoutManager
						.tileSourcePage(img));
			}

			jobList.sourcePageChanged(changedPage);
		}

		if (tileOnly || doTileLayout) {

			updateLayout();

			//            Tell the ui to draw.
			proxyManager.updateProxies();

		}
	}

	@Override
	public void sourceTileChanged(ISourceTile changedTile, boolean isCutChanged) {
		if(isCutChanged){
			// Recalculate the cut marks.
			updateICutMarks();
		}
	}

	public int getSourceZOrder(ISourceTile tile) {
		return jobList.getSourceZOrder(tile);
	}

	public void moveSourceToFront(ISourceTile tile) {
		jobList.moveSourceToFront(tile);

		proxyManager.updateProxies();
	}

	public void moveSourceToBack(ISourceTile tile) {
		jobList.moveSourceToBack(tile);
		proxyManager.updateProxies();
	}

	public void moveSourceForward(ISourceTile tile) {
		jobList.moveSourceForward(tile);
		proxyManager.updateProxies();
	}

	public void moveSourceBackward(ISourceTile tile) {
		jobList.moveSourceBackward(tile);
		proxyManager.updateProxies();
	}

	public void toggleCutImageBorder() {
		// Toggle the cut image border of each selected Source.
		for (ISource src : getActiveSources()) {
			src.setCutImageBorder(!src.hasCutImageBorder());
		}
	}

	public void deleteActiveSource() {
		// Deletion by key happens only when focus is inside the preview panel or on a button. With
		// no focus owner, nothing happens.
		if (!getActiveTiles().isEmpty()) {
			// If the selection is from the page preview, delete the image.
			final Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();

			if (owner instanceof JComponent) {
				final JComponent comp = (JComponent) owner;

				// If the owner is the page preview panel, or a button on the
				// page preview, allow
				// a key event to remove it.
				if (SwingUtilities.isDescendingFrom(comp, pagePreviewPanel)) {
					deleteActiveSources();
				} else if (comp instanceof JButton) {
					// We need to check for buttons because they happen to be in
					// an inner tool box.
					deleteActiveSources();
				}
			}
		}

	}

	public boolean hasCutter() {
		return cutterConstraints != null;
	}

	public String getPrinterName() {
		return printerSettings.getPrinterName();
	}

	public String getMediaFullName() {
		return printerSettings.getMediaName();
	}

	public String getModeName() {
		return printerSettings.getModeName();
	}

	public String getPageSizeName() {
		return printerSettings.getPageSize().getName();
	}

	public PageSize getPageSize() {
		return printerSettings.getPageSize();
	}

	public String getCutterTypeModelID() {
		return cutterTypeModelID;
	}

	public String getCutterDescription() {
		return cutterDescription;
	}

	public String getName() {
		return name;
	}

	public boolean rename(String newName) {
		// Let the job manager rename this page manager.
		return jobManager.renamePageManager(newName, this);
	}

	public void setName(String newName) {
		this.name = newName;
		save(new File(storeRoot, DATA_OBJECT_NAME));
		nestToolManager.updateTools();
	}


	/**
	 * Returns the print name for this page.
	 *
	 * @return the print name. Cannot be null.
	 */
	public String getPrintName() {
		return printName.getPrintName();
	}

	/**
	 * Returns the print name type.
	 * 
	 * @return the print name type. Cannot be null.
	 */
	public PrintName.PrintNameType getPrintNameType() {
		return printName.type;
	}

	/**
	 * Returns the print name for this page. If the print name has not been set
	 * then null will be return.
	 *
	 * @return the print name. Can be null.
	 */
	public String getPrintNameCustom() {
		return printName.getCustomName();
	}

	/**
	 * Sets the print name.
	 *
	 * @param printNameType The print name type.
	 * @param customName The custom name if needed.
	 * @return True if the name was set, else false.
	 */
	public boolean setPrintName(PrintName.PrintNameType printNameType, String customName) {
		// A rejected custom name returns false and leaves the type unchanged. An accepted one is
		// saved even if unchanged.
		if (printNameType == PrintName.PrintNameType.CUSTOM) {
			if (!printName.setCustomName(customName))
				return false;
			printName.type = PrintName.PrintNameType.CUSTOM;
			// Save the print name.
			save(new File(storeRoot, DATA_OBJECT_NAME));
			nestToolManager.updateTools();
		} else if (printName.type != printNameType) {
			printName.type = printNameType;
			// Save the print name.
			save(new File(storeRoot, DATA_OBJECT_NAME));
			nestToolManager.updateTools();
		}
		return true;
	}
	
	/**
	 * 	Sets the print name.
	 * 	
	 * @param printNameType The print name type.
	 * @return True if the name was set, else false.
	 */
	public boolean setPrintName(PrintName.PrintNameType printNameType) {
		// This always returns true and saves only when the type changes.
		if (printName.type != printNameType) {
			printName.type = printNameType;
			// Save the print name.
			save(new File(storeRoot, DATA_OBJECT_NAME));
			nestToolManager.updateTools();
		}
		return true;
	}


	/**
	 * Sets the print name.
	 *
	 * @param printName The print name.
	 * @return True if the name was set, else false.
	 */
	public boolean setPrintName(String printName) {
		if(!this.printName.setCustomName(printName))
			return false;
		this.printName.type = PrintName.PrintNameType.CUSTOM;
		// Save the print name.
		save(new File(storeRoot, DATA_OBJECT_NAME));
		nestToolManager.updateTools();
		return true;
	}

	/**
	 * Returns the Jobmanager. 
	 * 
	 * @return JobManager The JobManager that owns this instance.
	 */
	public JobManager getJobManager() {
		return jobManager;
	}

	@Override
	public void cutterConstraintsChanged(CutterConstraints source) {
		setDeviceConstraints(printerSettings, cutterConstraints, source);
	}

	/**
	 * Saves the nest settings to an XML data object.
	 * 
	 * @param f The file to write.
	 */
	private void save(File f) {
		if (f == null) {
			return;
		}

		XStream xs = getXStream(false);

		// Attempt to dump this object in an XML doc.
		PrintWriter pw = null;
		try {
			// Opening the writer truncates any existing settings file before the XML is written.
			pw = new PrintWriter(f, "UTF-8");
			xs.toXML(this, pw);
		} catch (FileNotFoundException fnf) {
			// Couldn't save it.
		} catch (IOException | XStreamException ioe) {
			ErrorLog.getInstance().logError("Error saving settings file");
		} finally {
			if (pw != null)
				pw.close();
		}
	}

	private static PageManager load(InputStream in, boolean isOldFile) {
		//		 Possibilities:
		//		 settings info is from this or previous version
		//		 current printer or a different printer
		//		 current cutter or a different cutter or no cutter

		
		PageManager p = null;
		
		if (in != null) {
			try {
				XStream xs = getXStream(isOldFile);
				// A root element that is not a PageManager throws ClassCastException, which is not
				// caught here and reaches the caller.
				p = (PageManager) xs.fromXML(in);
			}
			catch (XStreamException e) {
				// On a corrupt file, the error is logged and null is returned, so newInstance
				// falls back to defaults.
				ErrorLog.getInstance().logError("Incompatible/corrupt saved job");
			}
		}

		return p;
	}

	/**
	 * @param isOldFile If this is an old file version
	 *
	 * @return a default XStream object for writing XML from PageManager objects
	 */
	private static XStream getXStream(boolean isOldFile) {
		// A new XStream is built per call. isOldFile affects only the PageManager converter, and
		// the aliases are shared with JobManager.
		XStream result = new XStream();

		JobManager.buildAliasList(result);

		result.registerConverter(new PageManager$PageManagerConverter(isOldFile));

		// General converters.
		result.registerConverter(new PrinterSettingsConverter());
		result.registerConverter(new ColorConverter());
		result.registerConverter(new CCXDataConverter());

		return result;
	}
}
