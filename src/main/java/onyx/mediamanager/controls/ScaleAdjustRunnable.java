/*
 * Prints one solid test strip for ScaleAdjustDialog on the dialog's worker thread and records the
 * outcome back in the dialog. run() builds a constant image of printWidth × printHeight pixels in
 * the dialog's color space. It puts a temporary 1.0/1.0 ResScaleAdjust on the mode and saves it,
 * then submits the job and blocks on its Future. A true result marks whichever axis the dialog
 * flagged as printing, and a false result clears both axes. The finally block restores the
 * dialog's original scale, re-enables the print buttons and refreshes the measured fields.
 */
package onyx.mediamanager.controls;

import java.awt.Dimension;
import java.awt.RenderingHints;
import java.awt.image.ComponentColorModel;
import java.awt.image.SampleModel;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;

import onyx.core.printservice.PrintRequest;
import onyx.core.printservice.PrintService;
import onyx.core.printservice.IPrintStatusListener;
import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.color.colorspace.RGBColorSpace;
import onyx.framework.controls.BoxedBoldJTextArea;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;
import onyx.mediamanager.MediaManagerApp;
import onyx.printer.ResScaleAdjust;
import onyx.printer.exception.PrintException;

class ScaleAdjustRunnable implements Runnable {
    private double printWidth;
    private double printHeight;
    /**
     * Set while a job is pending and cleared in run()'s finally block; cancel() does nothing
     * outside that window.
     */
    private Future<Boolean> future;
    
    /**
     * Time the job was submitted or reported zero progress; used for the remaining-time estimate.
     */
    long startTime;
    float timeRemaining;
    final ScaleAdjustDialog dialog;

    public ScaleAdjustRunnable(ScaleAdjustDialog dialog, double printWidth, double printHeight) {
        this.dialog = dialog;
        this.printWidth = printWidth;
        this.printHeight = printHeight;
    }

    /**
     * Cancels the pending print, interrupting it if it has started; does nothing when no job is
     * pending.
     */
    public void cancel() {
        if (future != null) {
            future.cancel(true);
        }
    }

    @Override
    public void run() {
        // Background pixel: black converted into the dialog's color space
        float[] hsv = new float[]{0,0,0};
        float[] bgPixel = ((OnxColorSpace) dialog.colorSpace).fromHSV(new RGBColorSpace().toHSV(hsv));
        Byte[] pixel = new Byte[bgPixel.length];
        // Each float component is narrowed to a byte, because the constant image is built from
        // Byte values.
        for (int i = 0; i < bgPixel.length; i++) {
            pixel[i] = new Byte((byte) bgPixel[i]);
        }
        
		// The color model has no alpha, is not premultiplied, is opaque and uses byte samples. The
		// 64 × 64 sample model sets the tile layout that the rendering hint passes to the constant
		// operation.
		ComponentColorModel colorModel = new ComponentColorModel(dialog.colorSpace, false, false,1, 0);
		SampleModel sampleModel = colorModel.createCompatibleSampleModel(64, 64);
		ImageLayout imageLayout = new ImageLayout();
		imageLayout.setColorModel(colorModel);
		imageLayout.setSampleModel(sampleModel);
		RenderingHints renderingHints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, imageLayout);
    		

        // The image spans the strip size in printer pixels; at 600 pixels per inch, a 36 × 1 inch
        // width strip is 21600 × 600 pixels.
        RenderedOp background = JAICreator.createConstantOp(((float)printWidth), ((float)printHeight), pixel, renderingHints);
        JAISourceImage jsi = new JAISourceImage(
                background,
                new ImageDimension(dialog.mode.getResolution(), new Dimension((int) printWidth, (int) printHeight)));
        IPrintStatusListener psl = new IPrintStatusListener() {
            @Override
            public void printStatusUpdated(float percentComplete) {
                // Progress is multiplied by 100 and truncated, so a value of 0.25 reports as 25;
                // pagePrinting receives it as copiesPrinted.
                pagePrinting(1, (int) (percentComplete * 100));
            }

            @Override
            public void handlePrintException(PrintException ex) {
                printErrorOccurred(true, ex.getLocalizedMessage());
            }

            // The estimate is elapsed milliseconds divided by 1000 × the progress value, and a
            // progress of 0 restarts the clock. For example, 90,000 ms at 10 gives 9 s, shown as
            // "9 seconds". 900,000 ms at 10 gives 90 s, shown as "1m 30s". Values of an hour or
            // more add an "h" part.
            public void pagePrinting(int jobID, int copiesPrinted) {
                String time;
                dialog.statusDisplayPanel.setCurrentJobNumber(jobID);
                if (copiesPrinted == 0) {
                    startTime = System.currentTimeMillis();
                    time = "estimating...";
                } else {
                    long diffMillis = System.currentTimeMillis() - startTime;
                    float estTime = (diffMillis / (1000f * copiesPrinted)) * 1;
                    long seconds = (long) estTime;
                    if (seconds >= 60) {
                        int minutes = (int) (seconds / 60);
                        int secondsOnly = (int) (seconds % 60);
                        if (minutes >= 60) {
                            int hours = minutes / 60;
                            time = hours + "h ";
                            minutes = minutes % 60;
                            time += minutes + "m ";
                            time += secondsOnly + "s";
                        } else {
                            time = minutes + "m " + secondsOnly + "s";
                        }
                    } else {
                        time = (int) estTime + " seconds";
                    }
                }
                
                dialog.statusDisplayPanel.setJobPercentageCompleted(copiesPrinted);
                dialog.statusDisplayPanel.setEtr(time);
            }

            // Reports cancellation as the interrupt status of whichever thread calls it.
            public boolean isCanceled() {
                return Thread.currentThread().isInterrupted();
            }

            public void jobComplete(int jobid) {
            }

            public void jobCanceled(int jobid) {
            }

            // Shows the error text in a wrapped, read-only text area inside a MessageDialog.
            public void printErrorOccurred(boolean fatalError, String message) {
				MessageDialog md = new MessageDialog(message, "", MessageDialog.INFORMATION_MESSAGE);
				TransPanel tp = new TransPanel();
				tp.setLayout(new StackedBorderLayout());
				BoxedBoldJTextArea msgpane = new BoxedBoldJTextArea(message);
				msgpane.setBackground(tp.getBackground());
				msgpane.setEditable(false);
				msgpane.setLineWrap(true);
				msgpane.setWrapStyleWord(true);
				tp.add(msgpane, StackedBorderLayout.NORTH);
				md.setView(tp);
				// The message dialog shows only its OK button (setAcceptVisible is fixed).
				md.setAcceptText(ResourceProvider.Factory.getInstance().getString(ScaleAdjustDialog.class, "ok"));
				md.showDialog(true);
            }
        };

        // The job combines the image source with the dialog's mode, media, media group and page
        // size, and goes to the application's active printer.
        PrintRequest jsps = new PrintRequest("Scale Adjust Image", jsi, null, MediaManagerApp.getActivePrinter(), dialog.mode.getMedia().getMediaGroup(), dialog.mode.getMedia(), dialog.mode, dialog.pageSize);
        boolean result = false;
        try {
            dialog.statusDisplayPanel.setCurrentJobNumber(1);
            dialog.statusDisplayPanel.setStatus(StatusDisplayPanel.DisplayStatus.PRINTING);
            dialog.statusDisplayPanel.setJobPercentageCompleted(0);
            // Set here as well as in pagePrinting, so the estimate starts at submission even if no
            // zero-progress update arrives.
            startTime = System.currentTimeMillis();
			ErrorLog.getInstance().logConfig("Pre-print: Adding temporary ResScaleAdjust (1.0/1.0)");
			// A scale of 1.0/1.0 prints the strip at its nominal size; the dialog's
			// origScaleAdjust replaces it in the finally block.
			ResScaleAdjust temp = new ResScaleAdjust(dialog.mode.getResolution().getName(), 1.0, 1.0);
			dialog.mode.addResScaleAdjust(temp);
			dialog.mode.save();  // Write it down

            future = PrintService.getInstance().submitRequest(jsps, psl);

            if (future != null) {
                // Blocks this worker thread until the print service finishes the job.
                result = future.get();
                if (result) {
                    // Width is checked first, and the dialog sets only the flag of the button
                    // pressed. The recorded text lets setMeasuredFields keep the measured field
                    // editable while the desired value stays the same.
                    if (dialog.isPrintingWidth) {
                        dialog.isPrintingWidth = false;
                        dialog.hasPrintedWidth = true;
                        dialog.currentScaleAdjust.setWidthPrinted(true);
						dialog.lastPrintedWidth = dialog.widthEdit.getValue().toString();
                    } else if (dialog.isPrintingHeight) {
                        dialog.isPrintingHeight = false;
                        dialog.hasPrintedHeight = true;
                        dialog.currentScaleAdjust.setHeightPrinted(true);
						dialog.lastPrintedHeight = dialog.heightEdit.getValue().toString();
                    }
                } else {
                    // A false result clears both axes, including one printed earlier.
                    dialog.isPrintingWidth = false;
                    dialog.isPrintingHeight = false;
                    dialog.hasPrintedWidth = false;
                    dialog.hasPrintedHeight = false;
                    dialog.currentScaleAdjust.setWidthPrinted(false);
                    dialog.currentScaleAdjust.setHeightPrinted(false);
                }
            }
        } catch (InterruptedException ie) {
            // Restores the interrupt flag, which get() cleared when it threw, then cancels the
            // job.
            Thread.currentThread().interrupt();
            if (future != null) {
                future.cancel(true);
            }
        } catch (ExecutionException ee) {
        } catch (CancellationException ce) {
        } finally {
			// Runs after success, failure and each caught exception: it restores the original
			// scale, saves the mode, re-enables printing, resets the status panel and recomputes
			// which measured fields are editable.
			ErrorLog.getInstance().logConfig("Post-print:  Changing back to old ResScaleAdjust (" + dialog.origScaleAdjust.getScaleX() + "/" + dialog.origScaleAdjust.getScaleY() + ")");
			dialog.mode.addResScaleAdjust(dialog.origScaleAdjust);
			dialog.mode.save();
            dialog.printHeightButton.setEnabled(true);
            dialog.printWidthButton.setEnabled(true);
            dialog.statusDisplayPanel.setStatus(StatusDisplayPanel.DisplayStatus.EMPTY);
            dialog.setMeasuredFields();
			// Cleared so that a later cancel() has nothing to act on.
			future = null;
        }
	}
}
