/*
 * Prints an ink-restriction swatch off the UI thread. The image comes either from a generated
 * default swatch or from the image the user picked through the step's image producer. Each copy is
 * then sent to the print service in turn, with progress and the outcome shown on the step's
 * panels. The runnable reads and writes fields of the enclosing step: it replaces printOptions and
 * sets sourcePreviewImage, swatchPrinted and the sub-step states. cancel() may be called from
 * another thread and only cancels the print future in flight. Both the success and the failure
 * paths end with finishPrint and re-enable the sub-steps.
 */
package onyx.mediamanager.steps;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import onyx.core.printservice.PrintRequest;
import onyx.core.printservice.PrintService;
import onyx.core.process.RipStatus;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.color.swatch.ColorSpaceSwatch;
import onyx.framework.utils.ErrorLog;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.StatusDisplayPanel;
import onyx.mediamanager.process.ImageProducer;
import onyx.mediamanager.process.PrintOptions;
import onyx.mediamanager.process.PrintSettings;
import onyx.mediamanager.wizard.StepState;

class AdvancedInkRestrictionsStep$AdvancedInkRestrictionsRunnable implements Runnable {

    /**
     * 1-based index of the copy being printed. It is still 0 on a first run when the initial
     * "Printing" status is shown before the loop starts.
     */
    int currentJob;
    int copies;
    private Future<ISourceImage> previewImage;
    Future<ISourceImage> printImage;
    Future<Boolean> printFuture;
    private ISourceImage sourceImage;
    /**
     * Set before the user image is fetched and again before each copy, so the rip listener can
     * measure elapsed time.
     */
    long startTime;
    /**
     * Estimated milliseconds left. It is divided by 1000 and cast to int when passed to
     * setPrintStatus as seconds.
     */
    float timeRemaining;
    private PrintSettings printSettings;
    final AdvancedInkRestrictionsStep step;

    public AdvancedInkRestrictionsStep$AdvancedInkRestrictionsRunnable(final AdvancedInkRestrictionsStep ref, PrintSettings printSettings) {
        this.step = ref;
        this.printSettings = printSettings;
    }

    /**
     * Only the print future is cancelled. An image or preview fetch in progress is not touched
     * here.
     */
    public void cancel() {
        if (this.printFuture != null) {
            this.printFuture.cancel(true);
        }

    }

    /**
     * Shows the ripping progress and an estimate of the remaining time.
     */
    private class RipProgressListener implements RipStatus.Listener {

        @Override
        public void ripStatusUpdated(RipStatus status) {

            // The projected total time is elapsed / progress, and subtracting elapsed leaves the
            // time remaining. For example, 10000 ms elapsed at progress 0.25 projects 40000 ms,
            // leaving 30000 ms, which is shown as 30 seconds.
            timeRemaining = ((System.currentTimeMillis() - startTime) / status.progress);
            timeRemaining -= (System.currentTimeMillis() - startTime);

            // Only the interpreting and rendering states update the display, always as copy 1 of
            // 1. Other states change timeRemaining but show nothing.
            if (status.state == RipStatus.State.INTERPRETING) {
                step.chooseRestrictionsStep.setPrintStatus(1, 1, status.progress, StatusDisplayPanel.DisplayStatus.INTERPRETING,
                        "Processing", (int) (timeRemaining / 1000.0));
            } else if (status.state == RipStatus.State.RENDERING) {
                step.chooseRestrictionsStep.setPrintStatus(1, 1, status.progress, StatusDisplayPanel.DisplayStatus.RENDERING,
                        "Processing", (int) (timeRemaining / 1000.0));
            }
        }

        @Override
        public void ripComplete() {
        }
    }

    @Override
    public void run() {

        this.step.chooseRestrictionsStep.prePrint();

        // Registered on the status panel before any work starts, so that panel's events reach this
        // runnable during the whole run.
        AdvancedInkRestrictionsStep$AdvancedInkRestrictionsRunnable$1 statusListener = new AdvancedInkRestrictionsStep$AdvancedInkRestrictionsRunnable$1(this);

        this.step.statusPanel.addListener(statusListener);

        // Rip progress from the step's image producer drives the time estimate above.
        this.step.imageProducer.setStatusListener(new RipProgressListener());
        
        // Print job name for the default swatch. The user's file name replaces it when an image
        // file is used.
        String fileName = "Ink_Restriction_Swatch";

        // Default swatch path: builds the swatch, creates fresh PrintOptions for the mode with all
        // linearization disabled, rasterizes the swatch at the rip resolution, and processes it
        // through a temporary producer. Only an ExecutionException here clears sourceImage and so
        // leads to the failure branch below.
        if (this.step.useDefaultSwatch) {
            ColorSpaceSwatch globalSwatch = this.step.createSwatch();
            this.step.printOptions = new PrintOptions(this.step.mode);
            this.step.printOptions.disableAllLinearization();

            sourceImage = AdvancedInkRestrictionsStep.getImage(globalSwatch, this.step.printOptions.getRipResolution());

            ImageProducer tempImageProducer = new ImageProducer(sourceImage);
            tempImageProducer.setPrintOptions(this.step.printOptions, this.printSettings);

            try {
                sourceImage = tempImageProducer.getPrintImage().get();
            } catch (InterruptedException e) {
            } catch (ExecutionException e) {
                ErrorLog.getInstance().logError(e.getMessage());
                sourceImage = null;
            }
        } else {
            // get the source image from UI file
            try {
                startTime = System.currentTimeMillis();
                printImage = this.step.imageProducer.getPrintImage();
                sourceImage = printImage.get();
                // Rewraps the fetched image as a JAISourceImage built from its planar image and
                // size.
                sourceImage = new JAISourceImage(sourceImage.getPlanarImage(), sourceImage.getSize());
                fileName = this.step.imageProducer.getFile().getName();
            } catch (CancellationException e) {
                sourceImage = null;
                Thread.currentThread().interrupt();
                if (printImage != null) {
                    printImage.cancel(true);
                }
                this.step.chooseRestrictionsStep.setState(StepState.FAILED);
                ErrorLog.getInstance().logInfo("AdvancedInkRestrictionsStep: CancellationException while getting sourceImage.");
            } catch (ExecutionException e) {
                sourceImage = null;
                ErrorLog.getInstance().logInfo("AdvancedInkRestrictionsStep: ExecutionException while getting sourceImage.");
            } catch (InterruptedException e) {
                sourceImage = null;
                Thread.currentThread().interrupt();
                if (printImage != null) {
                    printImage.cancel(true);
                }
                ErrorLog.getInstance().logInfo("AdvancedInkRestrictionsStep: InterruptedException while getting sourceImage.");
            } finally {
                // Drops the finished or failed future on every path.
                this.printImage = null;
            }
        }

        // if sourceImage is not null, we can go ahead and send the print job.
        if (sourceImage != null) {
            AdvancedInkRestrictionsStep$AdvancedInkRestrictionsRunnable$3 printListener = new AdvancedInkRestrictionsStep$AdvancedInkRestrictionsRunnable$3(this);

            try {
                // The preview always comes from the step's image producer, even when the default
                // swatch is printed. A failed fetch is only logged and printing still proceeds,
                // with sourcePreviewImage keeping its earlier value.
                previewImage = step.imageProducer.getPreviewImage();
                this.step.sourcePreviewImage = previewImage.get();
            } catch (ExecutionException e) {
                ErrorLog.getInstance().logInfo("AdvancedInkRestrictionsStep: ExecutionException while preparing preview.");
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                if (previewImage != null) {
                    previewImage.cancel(true);
                }
                ErrorLog.getInstance().logInfo("AdvancedInkRestrictionsStep: InterruptedException while preparing preview.");
            } finally {
                previewImage = null;
            }

            // One request object is built once and resubmitted for every copy.
            PrintRequest job = new PrintRequest(fileName, sourceImage, this.step.sourcePreviewImage, MediaManagerApp.getActivePrinter(), 
                    this.step.printOptions.getMediaGroup(), this.step.printOptions.getMedia(), this.step.mode, this.step.pageSize);
            
            try {
                copies = this.step.chooseRestrictionsStep.printButton.getCopies();
                this.step.chooseRestrictionsStep.setPrintStatus(currentJob, copies, 0,
                        StatusDisplayPanel.DisplayStatus.PRINTING, "Printing", (int) (timeRemaining / 1000.0));
                // Each copy blocks on get() before the next is submitted, so copies print one
                // after another. The step state is set per copy, so the last copy's result is what
                // remains. A null future skips that copy without changing the state.
                for (currentJob = 1; currentJob <= copies; currentJob++) {
                    startTime = System.currentTimeMillis();
                    printFuture = PrintService.getInstance().submitRequest(job, printListener);

                    if (printFuture != null) {
                        this.step.statusPanel.setIndeterminate(false);
                        if (printFuture.get()) {
                            this.step.swatchPrinted = true;
                            this.step.chooseRestrictionsStep.setState(StepState.COMPLETED);
                            this.step.statusPanel.setStatus(StatusDisplayPanel.DisplayStatus.EMPTY);
                        } else {
                            this.step.chooseRestrictionsStep.setState(StepState.FAILED);
                        }
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                if (printFuture != null) {
                    printFuture.cancel(true);
                }
                this.step.chooseRestrictionsStep.setState(StepState.FAILED);
                this.step.statusPanel.setStatus(StatusDisplayPanel.DisplayStatus.EMPTY);
                this.step.statusArea.removeAll();
                ErrorLog.getInstance().logInfo("AdvancedInkRestrictionsStep: InterruptedException while printing.");
            } catch (CancellationException e) {
                Thread.currentThread().interrupt();
                // Cancel request to Print Service
                if (printFuture != null) {
                    printFuture.cancel(true);
                }
                this.step.chooseRestrictionsStep.setState(StepState.FAILED);
                this.step.statusPanel.setStatus(StatusDisplayPanel.DisplayStatus.EMPTY);
                this.step.statusArea.removeAll();
                ErrorLog.getInstance().logInfo("AdvancedInkRestrictionsStep: CancellationException while printing.");
            } catch (ExecutionException e) {
                this.step.chooseRestrictionsStep.setState(StepState.FAILED);
                this.step.statusPanel.setStatus(StatusDisplayPanel.DisplayStatus.EMPTY);
                this.step.statusArea.removeAll();
                ErrorLog.getInstance().logInfo("AdvancedInkRestrictionsStep: ExecutionException while printing.");
            } finally {
                // Runs on every exit from the print loop, so the sub-steps are re-enabled even
                // after a failure.
                this.step.chooseRestrictionsStep.finishPrint();
                this.step.chooseImageStep.enableComponents(true);
                this.step.chooseRestrictionsStep.enableComponents(true);
                printFuture = null;
            }
        } else {
            // No image to print: this mirrors the cleanup of the print path, but without any
            // request ever being submitted.
            this.step.chooseRestrictionsStep.setState(StepState.FAILED);
            ErrorLog.getInstance().logError("AdvancedInkRestrictionsStep: sourceImage is null, unable to print");
            this.step.chooseRestrictionsStep.finishPrint();
            this.step.chooseImageStep.enableComponents(true);
            this.step.chooseRestrictionsStep.enableComponents(true);
            this.step.statusPanel.setStatus(StatusDisplayPanel.DisplayStatus.EMPTY);
            printFuture = null;
        }
    }
}
