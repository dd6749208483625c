/*
 * Runs one print-and-cut job for a set of print frames in the background and reports each stage
 * through the page manager's print/cut status. run drives three stages in order: rip every image
 * the frames need (only when printing or cutting), send each frame to the print service (when
 * print is set), and send each frame's cut data to the chosen cutter (when cut is set). A stage
 * that returns false sets that stage's error state and skips the later stages, and a thread
 * interrupt seen before a stage does the same. The inner listener classes write service progress
 * and errors into that same status, which run checks at the end before clearing it.
 */
package onyx.preflight.job;

import java.awt.Dimension;
import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import onyx.core.cutfile.CutFile;
import onyx.core.cutservice.CutRequest;
import onyx.core.cutservice.CutService;
import onyx.core.cutservice.ICutStatusListener;
import onyx.core.cutter.CutProvider;
import onyx.core.cutter.ICutter;
import onyx.core.cutter.ICutterType;
import onyx.core.page.IPageTile;
import onyx.core.printservice.IPrintStatusListener;
import onyx.core.printservice.PrintRequest;
import onyx.core.printservice.PrintService;
import onyx.core.process.IRipable;
import onyx.core.process.ProcessState;
import onyx.core.process.RipManager;
import onyx.core.process.RipRequest;
import onyx.core.process.RipStatus;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.printer.PageSize;
import onyx.printer.exception.PrintException;

/**
 * Task for preparing, printing, and cutting the print frames in the background.
 */
class RipPrintCutTask implements Runnable {
    /**
     * Frames to rip, print and cut, in the order the collection iterates them; the constructor
     * stores the caller's collection as given.
     */
    private final Collection<PrintFrame> frames;
    private final boolean print;
    private final boolean cut;
    /**
     * Shared with the inner callbacks and the rip listener, which all write progress into its
     * print/cut status.
     */
    final PageManager pageManager;

    public RipPrintCutTask(PageManager pageManager, Collection frames, boolean print, boolean cut) {
        this.pageManager = pageManager;
        this.frames = frames;
        this.print = print;
        this.cut = cut;
    }

    @Override
    public void run() {
        pageManager.setPrintCutStatus(new PrintCutStatus(PrintCutStatus.State.PROCESSING));
        // Grouped as interrupted || ((cut || print) && !prepare), so ripping is skipped entirely
        // when neither print nor cut is set, and an interrupt alone also counts as a preparation
        // error.
        if (Thread.currentThread().isInterrupted() || (cut || print) && !prepareFramesForPrint(frames)) {
            ErrorLog.getInstance().logError("There was an error preparing the PrintFrames to be printed.");
            pageManager.setPrintCutStatus(new PrintCutStatus(PrintCutStatus.State.PROCESSING_ERROR));
        } else {
            pageManager.setPrintCutStatus(new PrintCutStatus(PrintCutStatus.State.PRINTING));

            // With print false, printFrames is never called and the job moves straight on to
            // cutting.
            if (Thread.currentThread().isInterrupted() || print && !printFrames(frames)) {
                ErrorLog.getInstance().logError("There was an error printing the PrintFrames.");
                pageManager.setPrintCutStatus(new PrintCutStatus(PrintCutStatus.State.PRINTING_ERROR));
            } else {
                pageManager.setPrintCutStatus(new PrintCutStatus(PrintCutStatus.State.CUTTING));

                if (Thread.currentThread().isInterrupted() || cut && !cutFrames(frames)) {
                    ErrorLog.getInstance().logError("There was an error cutting the PrintFrames.");
                    pageManager.setPrintCutStatus(new PrintCutStatus(PrintCutStatus.State.CUTTING_ERROR));
                }

                else {
                    // Reached when cutting succeeded or was skipped, but a cut callback may
                    // already have set ERROR_WITH_MSG while cutting ran, so any error state is
                    // kept and only a clean run is reset to the default status.
                    switch (pageManager.printCutStatus.state) {
                        case PRINTING_ERROR:
                        case PROCESSING_ERROR:
                        case CUTTING_ERROR:
                        case ERROR_WITH_MSG:
                            //don't reset status if there was an error.
                            break;
                        default:
                            pageManager.setPrintCutStatus(new PrintCutStatus());
                    }
                }
            }
        }
    }

    /**
     * @return true if the process completed successfully.
     */
    private boolean prepareFramesForPrint(Collection<PrintFrame> frames) {
        // load rips into memory.
        //find all the unique ripable so we don't rip the same thing twice:
        LinkedList<IRipable> uniqueRipables = new LinkedList<IRipable>();


        for (PrintFrame frame : frames) {
            for (IPageTile tile : frame.getTiles()) {
                for (IRipable ripable : tile.getAllRipables()) {
                    // Duplicates are found by the ripable's equals, so a ripable used by several
                    // tiles or frames is ripped once, and one already PROCESSED_VALID is not
                    // ripped again.
                    if (!uniqueRipables.contains(ripable)) {
                        //not needed if already processed.
                        if (ripable.getPrintState() != ProcessState.PROCESSED_VALID) {
                            uniqueRipables.add(ripable);
                        }
                    }
                }
            }
        }

        // The minimum rip edge is never below 128 pixels; for example, a property of 100 gives
        // 128, and the default gives 256.
        final int MINPIXELSIZE = Math.max(DefaultParser.parseInt(OnyxApp.getProperty("min_print_pixel_size", "256")), 128);

        // The maximum is raised to at least the minimum and then capped at 46000; for example, 200
        // with a minimum of 256 gives 256, and 60000 gives 46000.
        final int MAXPIXELSIZE = Math.min(Math.max(DefaultParser.parseInt(OnyxApp.getProperty("max_print_pixel_size", "46000")), MINPIXELSIZE), 46000);

        final IRipable[] ripables = uniqueRipables.toArray(new IRipable[0]);

        //todo: a way to cancel an active rip.

        final ConcurrentHashMap<IRipable, RipStatus> statuses = new ConcurrentHashMap();
        // Every ripable gets a fresh RipStatus before any request is submitted, so the listener
        // handed to each request can find an entry for each ripable in the array.
        for (IRipable ripable : ripables) {
            statuses.put(ripable, new RipStatus());
        }

        //submit all rips to the ripmanager before waiting on any of them.
        LinkedList<LoadRipData> submittedRips = new LinkedList<LoadRipData>();

        for (final IRipable ripable : uniqueRipables) {
            Resolution resolution = pageManager.requestModifier.getRipResolution();

            final ImageDimension ripSize = ripable.getRipSize();

            // The pixel size from the rip resolution is raised to at least MINPIXELSIZE on each
            // axis independently.
            int rippedWidthPixels = Math.max(MINPIXELSIZE, resolution.mm2PixelsX(ripSize.getWidthmm()));

            int rippedHeightPixels = Math.max(MINPIXELSIZE, resolution.mm2PixelsY(ripSize.getHeightmm()));

            // For raster input the source pixel count wins over the minimum; for example, if the
            // resolution gives 100 pixels, the minimum lifts it to 256, and a 200-pixel-wide
            // source then brings it down to 200.
            if (!ripable.isVector()) {
                //if not vector, don't rip larger than the source pixels:
                rippedWidthPixels = Math.min(rippedWidthPixels, ripSize.getWidthPixels());
                rippedHeightPixels = Math.min(rippedHeightPixels, ripSize.getHeightPixels());
            }

            // The cap applies to vector and raster alike, so no rip edge ever exceeds
            // MAXPIXELSIZE.
            rippedWidthPixels = Math.min(rippedWidthPixels, MAXPIXELSIZE);
            rippedHeightPixels = Math.min(rippedHeightPixels, MAXPIXELSIZE);

            final Dimension ripPixelSize = new Dimension(rippedWidthPixels, rippedHeightPixels);

            // The same page array goes into the request and into LoadRipData, so the returned
            // images are loaded against the pages that were asked for.
            final int[] pages = ripable.getRipPageNums();

            RipRequest ripRequest = new RipRequest(RipRequest.Type.PRINT,
                    pageManager.printerSettings.getPrinter(),
                    pageManager.printerSettings.getMediaGroup(),
                    pageManager.printerSettings.getMedia(),
                    pageManager.printerSettings.getMode(),
                    ripable.getInputFile(),
                    ripPixelSize,
                    null,
                    OnyxApp.getProperty("cut_path_prefix", "CutContour"),
                    pages,
                    ripable.usesColorTable(),
                    ripable.getCCXData());

            Future<ISourceImage[]> future = RipManager.getInstance().submitRequest(ripRequest,
                    new PageManager$RipPrintCutTask$1(this, statuses, ripable, ripables));
            // The future is kept with its ripable and pages so the loop below can load the results
            // once all requests are queued.
            submittedRips.add(new LoadRipData(ripable, pages, future));
        }

        // Results are awaited in submission order; each finished rip is loaded into its ripable
        // before the next is awaited, so on failure the earlier ripables keep their new images.
        for (LoadRipData lrd : submittedRips) {
            ISourceImage[] newRips;
            try {
                newRips = lrd.future.get();
            } catch (InterruptedException e) {
                // Only the rip being awaited is cancelled; the interrupt flag is restored so run
                // and the caller still see the interruption.
                lrd.future.cancel(true);//cancels more ripping when preparing for print.
                Thread.currentThread().interrupt();
                return false;
            } catch (ExecutionException e) {
                // A failed rip ends preparation at once, and the rips after it in the list are not
                // loaded.
                return false;
            }
            lrd.ripable.loadRipImages(newRips, lrd.pageNums, RipRequest.Type.PRINT);
        }

        return true;
    }

    /**
     * @return true if all frames were printed successfully.
     */
    private boolean printFrames(Collection<PrintFrame> frames) {
        try {
            // One callback serves every frame, so progress reports restart for each frame in turn.
            PrintCallback callback = new PrintCallback();
            // Frames are printed one at a time: each request is waited on before the next is
            // built, and the printer settings are read again for every frame.
            for (PrintFrame frame : frames) {
                String pn = pageManager.getPrintName();
                ISourceImage printSource = frame.getPrintSourceImage();
                ISourceImage PreviewSource = frame.getPreviewSourceImage();
                IPrinter printer = pageManager.printerSettings.getPrinter();
                IMediaGroup mediaGroup = pageManager.printerSettings.getMediaGroup();
                IMedia media = pageManager.printerSettings.getMedia();
                IMode mode = pageManager.printerSettings.getMode();
                PageSize pageSize = pageManager.printerSettings.getPageSize();

                PrintRequest pr = new PrintRequest(pn,
                        printSource,
                        PreviewSource,
                        printer,
                        mediaGroup,
                        media,
                        mode,
                        pageSize);
                Future f = null;
                try {
                    f = PrintService.getInstance().submitRequest(pr, callback);
                    // A null future is taken as success and the loop moves on; a result of false
                    // stops printing and leaves later frames unprinted.
                    if (f != null && !((Boolean) f.get()).booleanValue()) {
                        return false;
                    }
                } catch (InterruptedException e) {
                    // The interrupt flag is restored before the pending print is cancelled, so the
                    // interruption is not lost.
                    Thread.currentThread().interrupt();
                    if (f != null) {
                        f.cancel(true);
                    }
                    return false;
                } catch (ExecutionException e) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            ErrorLog.getInstance().logError("An unexpected error occurred during printing: " + e.getMessage());
            return false;
        }
    }

    /**
     * @return true if cutting completed successfully.
     */
    private boolean cutFrames(Collection<PrintFrame> frames) {
        CutCallback callback = new CutCallback();

        // Get the cutter type
        ICutterType cutterType = CutProvider.getInstance().getCutterType(pageManager.cutterTypeModelID);

        // Each of the three lookup failures below sets CUTTING_ERROR with a message naming what
        // was missing and returns false.
        if (cutterType == null) {
            pageManager.setPrintCutStatus(new PrintCutStatus(PrintCutStatus.State.CUTTING_ERROR, 0, (JobUtil.getString("cutter_type_not_found") + ' ' + pageManager.cutterTypeModelID)));
            return false;
        }

        // Make sure there are cutters available and get one
        Collection<? extends ICutter> cutters = cutterType.getCutterInstances();
        if ((cutters == null) || (cutters.isEmpty())) {
            pageManager.setPrintCutStatus(new PrintCutStatus(PrintCutStatus.State.CUTTING_ERROR, 0, (JobUtil.getString("no_cutters_found") + ' ' + cutterType.getModelName())));
            return false;
        } else {
            // Look for the user's selected cutter
            ICutter cutter = null;
            // The first cutter whose description equals the stored description is used.
            for (ICutter cut : cutterType.getCutterInstances()) {
                if (cut.getDescription().equals(pageManager.cutterDescription)) {
                    // Found
                    cutter = cut;
                    break;
                }
            }

            if (cutter == null) {
                // User's selected cutter not found
                pageManager.setPrintCutStatus(new PrintCutStatus(PrintCutStatus.State.CUTTING_ERROR, 0, (JobUtil.getString("cutter_not_found") + ' ' + pageManager.cutterDescription)));
                return false;
            }

            boolean foundCuts = false;
            for (PrintFrame frame : frames) {
                // Frames without cut data are skipped, and foundCuts records whether any frame had
                // some.
                CutFile cutFile = frame.getCutData();
                if (cutFile == null) {
                    continue;
                }

                foundCuts = true;

                cutFile.setJobName(pageManager.getPrintName());
                // Each cut file takes the current barcode and the counter then advances, so two
                // frames with cut data get consecutive barcode IDs.
                cutFile.setBarcode(pageManager.cutterConstraints.getBarcodeID());
                // increment barcodeID for next round
                pageManager.cutterConstraints.incrementBarcodeID();

                // duplicate barcode in filename
                cutFile.setFileName(cutFile.getBarcode());

                // device name taken from the cutter type
                cutFile.deviceName = (cutter.getCutterType()).getPShopID();
                CutRequest cr = new CutRequest(pageManager.getPrintName(), cutFile, cutter);

                Future f = null;
                try {
                    // The future's value is ignored, so only an exception or an interrupt counts
                    // as a failed cut; a null future is treated as done.
                    f = CutService.getInstance().submitRequest(cr, callback);
                    if (f != null) {
                        f.get();
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    if (f != null) {
                        f.cancel(true);
                    }
                    return false;
                } catch (ExecutionException e) {
                    return false;
                }
            }
            // A job with no cut paths at all still counts as a successful cut; the user only gets
            // a warning dialog.
            if (!foundCuts) {
                MessageDialog md = new MessageDialog(JobUtil.getString("no_cut_paths_message"), JobUtil.getString("no_cut_paths_title"), MessageDialog.WARNING_MESSAGE);
                md.showDialog(true);
            }
            // Returning true lets run keep any ERROR_WITH_MSG that CutCallback set while cutting
            // ran.
            return true;
        }
    }

    /**
     * A submitted rip with the page numbers it was asked for.
     */
    private static class LoadRipData {
        /**
         * The ripable whose loadRipImages receives the future's result.
         */
        final IRipable ripable;
        final int[] pageNums;
        final Future<ISourceImage[]> future;

        LoadRipData(IRipable ripable, int[] pageNums, Future<ISourceImage[]> future) {
            this.ripable = ripable;
            this.pageNums = pageNums;
            this.future = future;
        }
    }

    /**
     * Passes the progress and errors of a print on to the page's print/cut status.
     */
    private class PrintCallback implements IPrintStatusListener {
        /**
         * Each update rebuilds the status as PRINTING with the new percentage and an empty
         * message.
         */
        public void printStatusUpdated(float percentComplete) {
            pageManager.setPrintCutStatus(new PrintCutStatus(PrintCutStatus.State.PRINTING, percentComplete, ""));
        }

        public void handlePrintException(PrintException ex) {
            // A print error is reported as ERROR_WITH_MSG carrying the exception message,
            // separately from the boolean result printFrames checks.
            pageManager.setPrintCutStatus(new PrintCutStatus(PrintCutStatus.State.ERROR_WITH_MSG, 0, ex.getMessage()));
        }
    }

    /**
     * Passes the progress and errors of a cut on to the page's print/cut status.
     */
    private class CutCallback implements ICutStatusListener {
        public void cutStatusUpdated(float percent) {
            // Each update rebuilds the status as CUTTING with the new percentage and an empty
            // message.
            pageManager.setPrintCutStatus(new PrintCutStatus(PrintCutStatus.State.CUTTING, percent, ""));
        }

        public void handleCutException(Exception e) {
            // A cut error is reported as ERROR_WITH_MSG carrying the exception message, and run's
            // final switch keeps it when cutFrames still returns true.
            pageManager.setPrintCutStatus(new PrintCutStatus(PrintCutStatus.State.ERROR_WITH_MSG, 0, e.getMessage()));
        }
    }
}
