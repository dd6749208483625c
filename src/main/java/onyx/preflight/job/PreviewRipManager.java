/*
 * Drives preview rendering for the page manager's sources. update scans every ripable, picks those
 * whose preview state calls for a rip, records them as pending and submits either a small stub rip
 * or a sized preview rip to the shared RipManager, keeping each Future in ripTrackerMap. When a
 * rip finishes, RipListener hands a RipCompletionTask to a two-thread pool. That task loads the
 * images, then starts a preview after a stub or drops the source from the map and the pending list
 * after a preview. StatusProxy panels created here read pendingRipables to show progress.
 */
package onyx.preflight.job;

import java.awt.Dimension;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.JComponent;

import onyx.core.printer.PrinterSettings;
import onyx.core.process.IRipable;
import onyx.core.process.ProcessState;
import onyx.core.process.RipCompleteCallback;
import onyx.core.process.RipManager;
import onyx.core.process.RipRequest;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.concurrency.NamedThreadFactory;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.OnyxAppHelper;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.preflight.job.messages.LicenseExpiredMessage;

/**
 * Manager of the RipManager. Used to queue up sources that should be previewed and updated the proxy GUI pane.
 * Tracks RIP requests submitted to the RipManager and updates IRipable sources as rips complete.
 * 
 * @see StatusProxy
 */
public class PreviewRipManager implements IVisualProxyProvider {
    /**
     * The lower pixel bound is read from a property (default 256) and then adjusted in the static
     * block.
     */
    private static int MIN_SIZE_PIXELS = OnyxAppHelper.getIntProperty(
            "min_preview_pixel_size", 256);
    private static int MAX_SIZE_PIXELS = OnyxAppHelper.getIntProperty(
            "max_preview_pixel_size", 46000);
    static {
        //Things don't work properly if the maximum size is smaller than the minimum size. 
        //So we fix the maximum size and the minimum size to be something sane.
        //There is a valid range for pixel sizes, so we limit it to that.
        MIN_SIZE_PIXELS = Math.max(MIN_SIZE_PIXELS, 128);
        // Keeps the range ordered; for example, properties of 100 and 50 become a minimum of 128
        // and then a maximum of 128.
        MAX_SIZE_PIXELS = Math.max(MAX_SIZE_PIXELS, MIN_SIZE_PIXELS);
        // Hard ceiling; a maximum property of 60000 becomes 46000.
        MAX_SIZE_PIXELS = Math.min(MAX_SIZE_PIXELS, 46000);
    }
    /**
     * Width and height of the square image requested for stub rips.
     */
    private static int STUB_SIZE = OnyxAppHelper.getIntProperty(
            "stub_image_size", 256);

    private PageManager pageManager;
    VisualProxyManager proxyManager;

    /**
     * Holds one tracker per source with a submitted rip. Its presence stops update from submitting
     * again, and the completion task removes it after a preview. It is concurrent because update
     * and the pool threads both read and write it.
     */
    final ConcurrentHashMap<IRipable, RipTracker> ripTrackerMap = new ConcurrentHashMap<IRipable, RipTracker>();
    /**
     * Sources still waiting for their preview. A finished stub does not remove an entry, only a
     * finished preview does, and StatusProxy copies this list to build its bars.
     */
    final Vector<IRipable> pendingRipables = new Vector<IRipable>();

    /**
     * Two worker threads, so at most two finished rips are loaded at the same time.
     */
    final        ExecutorService                             executor    = Executors.newFixedThreadPool(2, new NamedThreadFactory("PreviewRipManager Load Thread"));

    private PreviewRipManager() {
    }

    public PreviewRipManager(PageManager pageManager) {
        this();
        this.pageManager = pageManager;
        // Every proxy returned by createProxy is registered with this manager so that update can
        // refresh them.
        proxyManager = new VisualProxyManager();
    }

    /**
     * Queries the IRipable needing a preview rip and submit rips for them.
     */
    public void update() {
        // Candidates are collected first and submitted in a second pass.
        Collection<IRipable> rips = new LinkedList<IRipable>();
        // When this property is false, only UNPROCESSED sources get rips; invalid or reload states
        // are left as they are.
        boolean allowReprocessing = OnyxAppHelper.getBoolProperty(
                "allow_source_reprocessing", true);
        PrinterSettings printerSettings = pageManager.getPrinterSettings();

        // Serializes concurrent update calls; the completion tasks do not take this lock.
        synchronized (this) {
            // Iterate the list of jobs and look for ones that need a preview
            // rip.
            for(IRipable source : pageManager.getAllRipables()) {
                boolean needsRip = false;
                switch(source.getPreviewState()) {
                case UNPROCESSED:
                    // A source that already has a tracker is skipped, so an unprocessed source is
                    // never submitted twice.
                    if(!ripTrackerMap.containsKey(source))
                        needsRip = true;
                    break;
                case PROCESSED_INVALID:
                    if(allowReprocessing) {
                        if(!ripTrackerMap.containsKey(source))
                            needsRip = true;
                    }
                    break;
                // A reload cancels any running rip with interruption, drops its tracker and resets
                // the state, so the source is ripped again even if it was being tracked. States
                // not listed here leave needsRip false.
                case PROCESSED_RELOAD:
                    if(allowReprocessing) {
                        RipTracker ripTracker = ripTrackerMap.remove(source);
                        if(ripTracker != null)
                            ripTracker.ripFuture.cancel(true);
                        source.setPreviewState(ProcessState.UNPROCESSED);
                        needsRip = true;
                    }
                    break;
                }
                if(needsRip)
                    rips.add(source);
            }

            // Start a rip for each path
            for(IRipable source : rips) {
                // The contains check keeps one entry per source even when it is submitted again
                // after a reload.
                if(!pendingRipables.contains(source))
                    pendingRipables.add(source);
                // Sources that need a thumbnail get a stub rip first; its completion task then
                // starts the preview rip with the same settings.
                if(source.needsThumbnailRip())
                    startStubRip(source, printerSettings);
                else
                    startPreviewRip(source, printerSettings);
            }
        }

        // Proxies are refreshed after the lock is released, whether or not anything was submitted.
        proxyManager.updateProxies();
    }

    /**
     * Remains true after a stub finishes, and becomes false only once every pending source's
     * preview has completed.
     */
    public boolean isPreviewRipPending() {
        return !pendingRipables.isEmpty();
    }

    private static final int MIN_DAYS_LEFT_TO_EXPIRE = 0;
    final void startPreviewRip(IRipable source, PrinterSettings printerSettings) {
        Integer daysLeftToExpire = OnyxApp.getInstance().getDaysLeftToExpire();
        // A null value skips the check. A value of 0 or less (for example 0) publishes the
        // message, and the preview rip is still submitted.
        if(daysLeftToExpire != null && daysLeftToExpire <= MIN_DAYS_LEFT_TO_EXPIRE) {
            // notify listeners that the license has expired
            Messenger.publish(this, new LicenseExpiredMessage());
        }
        
        
        // The same page numbers go to the request and to the tracker, so the loaded images are
        // assigned to the pages that were ripped.
        int[] pages = source.getRipPageNums();
        RipRequest request = new RipRequest(RipRequest.Type.PREVIEW,
                printerSettings.getPrinter(), printerSettings.getMediaGroup(),
                printerSettings.getMedia(), printerSettings.getMode(),
                source.getInputFile(), calculateRipDimension(source), null,
                OnyxApp.getProperty("cut_path_prefix",
                        "CutContour"),
                pages,
                source.usesColorTable(),
                source.getCCXData());
        Future<ISourceImage[]> future = RipManager.getInstance()
                .submitRequest(request,
                        new RipListener(source, printerSettings));
        // Replaces any previous tracker for the source, such as the stub tracker when this call
        // comes from a completion task.
        ripTrackerMap.put(source, new RipTracker(future, source, pages,
                RipRequest.Type.PREVIEW));
    }

    /**
     * Differs from a preview rip in three ways: it requests a fixed STUB_SIZE square, it skips the
     * license check and it is tracked as type STUB.
     */
    private void startStubRip(IRipable source, PrinterSettings printerSettings) {
        int[] pages = source.getRipPageNums();
        RipRequest request = new RipRequest(RipRequest.Type.STUB,
                printerSettings.getPrinter(), printerSettings.getMediaGroup(),
                printerSettings.getMedia(), printerSettings.getMode(),
                source.getInputFile(), new Dimension(STUB_SIZE, STUB_SIZE),
                null,
                OnyxApp.getProperty("cut_path_prefix",
                        "CutContour"), pages,
                source.usesColorTable(),
                source.getCCXData());
        Future<ISourceImage[]> future = RipManager.getInstance()
                .submitRequest(request,
                        new RipListener(source, printerSettings));
        ripTrackerMap.put(source, new RipTracker(future, source, pages,
                RipRequest.Type.STUB));

    }

    /**
     * Callback given to RipManager with each request; it remembers the source and settings so that
     * completion can chain or finish the right rip.
     */
    class RipListener implements RipCompleteCallback {
        final IRipable ripable;
        final PrinterSettings settings;

        public RipListener(IRipable ripable, PrinterSettings settings) {
            this.ripable = ripable;
            this.settings = settings;
        }

        public void onRipComplete() {
            // Loading is handed to the pool, so the thread that reports completion does not do the
            // image loading itself.
            executor.submit(new RipCompletionTask(PreviewRipManager.this,
                    ripable, settings));
            
        }
    }

    @Override
    public JComponent createProxy(UIProperty name, UIType type) {
        // Ignores name and type. Each call creates a new StatusProxy and registers it with the
        // proxy manager.
        return proxyManager.addProxy(new StatusProxy(this));
    }

    /**
     * Converts the source's size in millimetres to pixels at the screen resolution scaled by zoom,
     * then clamps the result. For example, if the scaled resolution gives 2000 by 100 pixels for a
     * raster source of 1500 by 1000 pixels, the height rises to the 256 minimum and the width is
     * capped at 1500, which gives 1500 by 256.
     */
    private Dimension calculateRipDimension(IRipable source) {
        ImageDimension ripSize = source.getRipSize();
        double zoom = pageManager.getZoom();

        // With this property on (the default), a zoom of 0.5 becomes 1 and a zoom of 2 stays 2, so
        // previews are never rendered below screen scale.
        if(OnyxAppHelper.getBoolProperty(
                "previewripmanager_fullres_preview_rip", true))
            zoom = Math.max(1, zoom);
        // Get the desired screen resolution, which is based on the current app-resolution and the zoom. We do not
        // support non-uniform scale, so all scaled resolutions should be the same in X or Y.
        Resolution res = Resolution.getScreenResolution().getScaledInstance(
                zoom, zoom);
        int width = Math.max(MIN_SIZE_PIXELS,
                res.mm2PixelsX(ripSize.getWidthmm()));
        int height = Math.max(MIN_SIZE_PIXELS,
                res.mm2PixelsY(ripSize.getHeightmm()));
        // Raster sources are never requested above their own pixel size, even when that falls
        // below the minimum; a 100-pixel-wide image gives a width of 100, not 256.
        if (!source.isVector()) {
            width = Math.min(width, ripSize.getWidthPixels());
            height = Math.min(height, ripSize.getHeightPixels());
        }

        // The final cap applies to vector and raster sources alike.
        width = Math.min(width, MAX_SIZE_PIXELS);
        height = Math.min(height, MAX_SIZE_PIXELS);

        return new Dimension(width, height);
    }
}
