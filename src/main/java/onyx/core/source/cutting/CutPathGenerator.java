/*
 * Turns a source page into a cut file through a chain of background jobs: load the image, detect
 * edges, trace contours, then build the cut file from the traced paths. Each stage creates a
 * Worker whose response calls the next stage. Every stage first moves itself onto the active
 * thread through the delegate, then stops if cancelled. The stages share image, paths and worker
 * on this object. generateCutFileWithUI shows status, failure and preview dialogs, while
 * generateCutFile runs without dialogs and reports through a response supplied by the caller.
 */
package onyx.core.source.cutting;

import java.util.LinkedList;

import javax.media.jai.PlanarImage;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutPath;
import onyx.core.cutpath.contourtrace.IContourTrace;
import onyx.core.cutpath.contourtrace.PavlidisContourTrace;
import onyx.core.cutpath.edgedetection.IEdgeDetector;
import onyx.core.source.ISourcePage;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.IStatusListener;
import onyx.framework.activeobject.IStatusMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.ImageDimension;

@LanguageResourceKey("core/sourcetool/cutting")
public class CutPathGenerator {
    PlanarImage image;
    ImageDimension size;
    /**
     * Holds the contour-trace output; it is set in processCutFile and passed to the cut-file job.
     */
    LinkedList<CutPath> paths;

    ISourcePage sourcePage;

    private CutPathGenerator$CutPathGeneratorDisplayCutDialog cutFileDialog;

    private CutPathGenerator$CutPathGeneratorStatusDialog statusDialog;

    /**
     * Holds the job currently running. It is replaced at each stage, so cancelWorker stops
     * whichever one is active.
     */
    Worker worker;
    private IResponse response;

    private final IActiveObjectDelegate activeDelegate;
    private LinkedList<IStatusListener> listeners;
    /**
     * Once set, this is never cleared, so a cancelled generator ignores every later process call
     * and stage.
     */
    private boolean cancelled = false;
    private boolean headless;

    CutFile acceptedCutFile;

    boolean removeInnerPaths;	// By default inner paths are not removed
    int smallestPathSize=500;	// Paths smaller than this are discarded
    /**
     * Smoothing amount; the preview slider offers 0 to 150.
     */
    int smoothingDrift=15;
    // Whether paths were generated through generateCutFile
    boolean generatedPath;

    private CutPathGenerator() {
        // Each stage uses this delegate to move itself onto the active thread.
        activeDelegate = ActiveObjectDelegate.getActiveDelegate();
        listeners = new LinkedList<>();
    }

    public boolean generatedPath() {
        return generatedPath;
    }

    public CutPathGenerator(ISourcePage page) {
        this();

        sourcePage = page;
    }

    /**
     * Runs the pipeline with no dialogs; the response is called on success and on failure, but not
     * after cancellation. On success getCutFile returns the built cut file.
     */
    public void generateCutFile(boolean removeInnerPaths, int smallestPathSize, int smoothingDrift, IResponse response) {
        // headless must be set before process so that finishCutFile and failed take the branches
        // without dialogs.
        headless = true;
        this.smoothingDrift = smoothingDrift;
        this.smallestPathSize = smallestPathSize;
        this.removeInnerPaths = removeInnerPaths;
        generatedPath = true;
        this.response = response;
        process();
    }

    public void generateCutFileWithUI() {
        headless = false;
        // The status dialog is added as a listener before process, so registerListeners attaches
        // it to every stage's worker.
        statusDialog = new CutPathGenerator$CutPathGeneratorStatusDialog(this);
        statusDialog.setVisible(true);
        addStatusListener(statusDialog);
        process();
    }

    public void addStatusListener(IStatusListener listener) {

        if (listener != null) {
            listeners.add(listener);
        }

    }

    public CutFile getCutFile() {
        return acceptedCutFile;
    }

    /**
     * Called for each new worker, so a listener added later reaches only the workers created after
     * that.
     */
    private void registerListeners(Worker worker) {
        for (IStatusListener listener : listeners) {
            worker.addStatusListener(listener);
        }
    }

    private void process() {
        if (cancelled) {
            return;
        }

        CutPathGenerator$LoadImageWorkerMessage message = new CutPathGenerator$LoadImageWorkerMessage(this,sourcePage);
        // The load job's response starts the edge stage, and detectEdges treats a null image as a
        // load failure.
        worker = new Worker(message, new IResponse() {

            @Override
            public void respond() {
                detectEdges();
            }

        });
        registerListeners(worker);
    }

    final void detectEdges() {

        // Ensure all active methods run on the active thread
        if (activeDelegate.queueActiveMethod(new IActiveMessage() {

            @Override
            public void performAction() {
                detectEdges();
            }

        })) {
            return;
        }

        // This is checked after the thread hop because cancellation can arrive while the call
        // waits in the queue.
        if (cancelled) {
            return;
        }

        if (image == null) {
            failed("failed_loading_image");
        } else {
            final IEdgeDetector edgeDetector = IEdgeDetector.Factory.getEdgeDetector(IEdgeDetector.BACKGROUND);

            edgeDetector.setImage(image);

            worker = new Worker(edgeDetector, new IResponse() {

                @Override
                public void respond() {
                    detectContours(edgeDetector);
                }

            });
            registerListeners(worker);
            worker.sendStatus(new IStatusMessage() {

                @Override
                public String getStatusMessage() {
                    return getString("detect_image_edges");
                }

            });

        }
    }

    final void detectContours(final IEdgeDetector detector) {

        // Ensure all active methods run on the active thread
        if (activeDelegate.queueActiveMethod(new IActiveMessage() {

            @Override
            public void performAction() {
                detectContours(detector);
            }

        })) {
            return;
        }

        if (cancelled) {
            return;
        }

        // The detector's output image replaces the source image for the contour stage.
        image = detector.getImage();

        if (image == null) {
            failed(getString("failed_detecting_edges"));
        } else {
            final IContourTrace trace = new PavlidisContourTrace();
            trace.setImage(image, size.getResolution());
            worker = new Worker(trace, new IResponse() {

                @Override
                public void respond() {
                    processCutFile(trace);
                }

            });
            registerListeners(worker);
            worker.sendStatus(new IStatusMessage() {

                @Override
                public String getStatusMessage() {
                    return getString("detect_contours");
                }

            });
        }
    }

    final void processCutFile(final IContourTrace trace) {

        // Ensure all active methods run on the active thread
        if (activeDelegate.queueActiveMethod(new IActiveMessage() {

            @Override
            public void performAction() {
                processCutFile(trace);
            }

        })) {
            return;
        }

        if (cancelled) {
            return;
        }

        paths = trace.getPaths();
        // The image is dropped once paths exist, so it is not held through the later stages.
        image = null;	// Don't need it anymore

        // Both null and an empty list end the run as a failure before any cut-file job starts.
        if ((paths == null) || (paths.size() == 0)) {
            failed(getString("failed_generating_paths"));
        } else {

            // Create the cut file message
            final CutFile file = new CutFile();
            final CutPathGenerator$ProcessCutFileWorkerMessage message = new CutPathGenerator$ProcessCutFileWorkerMessage(this, file, paths, removeInnerPaths);
            worker = new Worker(message,new IResponse() {

                @Override
                public void respond() {
                    finishCutFile(file);
                }

            });
            registerListeners(worker);

        }
    }

    final void finishCutFile(final CutFile file) {

        // Ensure all active methods run on the active thread
        if (activeDelegate.queueActiveMethod(new IActiveMessage() {
            @Override
            public void performAction() {
                finishCutFile(file);
            }
        })) {
            return;
        }

        if (cancelled) {
            return;
        }
        // An empty result fails in both modes, so a headless caller waiting on response is told.
        if ((file == null) || (file.getShapes().isEmpty())) {
            failed(getString("failed_generating_paths"));
        } else {
            // In UI mode the cut file goes to the preview dialog instead of acceptedCutFile, and
            // response is not called here.
            if (!headless) {
                // close status dialog and show display dialog
                statusDialog.dispose();
                statusDialog = null;
                cutFileDialog = new CutPathGenerator$CutPathGeneratorDisplayCutDialog(this, file);
                cutFileDialog.setVisible(true);
            }
            else if (response != null){
                // This is set before respond so a getCutFile call inside the callback sees the
                // result.
                acceptedCutFile = file;
                response.respond();
            }
        }
    }

    private void failed(final String msg) {
        // In UI mode the status dialog is replaced by a failure dialog that shows msg.
        if (!headless) {
            statusDialog.dispose();
            statusDialog = null;
            CutPathGenerator$CutPathGeneratorFailedDialog faileddlg = new CutPathGenerator$CutPathGeneratorFailedDialog(msg);
            faileddlg.setVisible(true);
        }
        // Called in both modes so a headless caller learns of the failure; acceptedCutFile is left
        // unchanged.
        if (response != null) {
            response.respond();
        }
    }

    final void cancelWorker() {
        // Setting cancelled after cancelling the worker makes any stage already queued on the
        // active thread stop at its cancelled check.
        worker.cancel();
        cancelled = true;
        image = null;
    }

    final String getString(final String key) {
        return ResourceProvider.Factory.getInstance().getString(getClass(), key);
    }
}
