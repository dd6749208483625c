/*
 * Runs a swatch print on the parent step's executor thread. It installs the user's edited
 * restrictions and renders the swatch into a print image with linearization disabled. It then
 * prepares a preview and submits one print request per copy, waiting for each before the next.
 * Each result sets the states of both substeps, and both the print loop's finally clause and the
 * failed-render branch call finishPrint to restore the original restrictions and re-enable the
 * controls. currentJob and copies are shared with the progress listeners, and cancel reaches the
 * request in flight from another thread.
 */
package onyx.mediamanager.steps;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import onyx.core.printservice.PrintRequest;
import onyx.core.printservice.PrintRequestListener;
import onyx.core.printservice.PrintService;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.color.swatch.ColorSpaceSwatch;
import onyx.framework.utils.ErrorLog;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.StatusDisplayPanel;
import onyx.mediamanager.process.ImageProducer;
import onyx.mediamanager.process.PrintOptions;
import onyx.mediamanager.process.PrintSettings;
import onyx.mediamanager.wizard.StepState;

/**
 * Prints the ink restriction swatch on a background thread.
 */

  class InkRestrictionsRunnable implements Runnable
  {
    /**
     * Preview future, held only while waiting so it can be cancelled on interruption.
     */
    private Future<ISourceImage> previewImage;
    Future<ISourceImage>    printImage;
    /**
     * Request currently printing; cancel acts on it, and it is cleared once the loop ends.
     */
    Future<Boolean>         printFuture;
    private ISourceImage    sourceImage;
    private PrintSettings   printSettings;
    /**
     * Copy number in progress (1-based); the progress listeners read it together with copies.
     */
    int currentJob;
    int copies;
    long startTime;
    float timeRemaining;
    final InkRestrictionsStep inkRestrictionsStep;

    public InkRestrictionsRunnable(InkRestrictionsStep inkRestrictionsStep, PrintSettings printSettings)
    {
      this.inkRestrictionsStep = inkRestrictionsStep;
      this.printSettings = printSettings;
    }

    /**
     * Cancelling with interruption makes the worker's pending get throw CancellationException,
     * which the loop handles by failing both substeps.
     */
    public void cancel(){
      if(printFuture != null){
        printFuture.cancel(true);
      }
    }

    @Override
    public void run()
    {
      //--apply the selected restrictions while the swatch is printed
      inkRestrictionsStep.chooseRestrictionsStep.prePrint();
      //--prepare a listener for status updates
      PrintRequestListener listener = new PrintRequestListener()
      {
        public void printRequestProgressUpdate(PrintRequest request)
        {
          inkRestrictionsStep.chooseRestrictionsStep.setPrintStatus(currentJob, copies, 0.0F,
              StatusDisplayPanel.DisplayStatus.PRINTING, "Printing", (int) (timeRemaining / 1000.0));
        }
      };
      inkRestrictionsStep.statusPanel.addListener(listener);
      // A fresh swatch and fresh print options replace any options created when the print was
      // prepared.
      ColorSpaceSwatch swatch = inkRestrictionsStep.createSwatch();
      inkRestrictionsStep.printOptions = new PrintOptions(inkRestrictionsStep.mode);
      inkRestrictionsStep.printOptions.disableAllLinearization();
      sourceImage = inkRestrictionsStep.getImage(swatch, inkRestrictionsStep.printOptions.getRipResolution());
      ImageProducer ip = new ImageProducer(sourceImage);
      ip.setPrintOptions(inkRestrictionsStep.printOptions, printSettings);
      try {
        // Blocks until the print image is rendered; a rendering failure is logged and leads to the
        // failed branch below.
        sourceImage = ip.getPrintImage().get();
      } catch (InterruptedException ex) {
        // --ignore
      } catch (ExecutionException ex) {
        ErrorLog.getInstance().logError(ex.getMessage());
        sourceImage = null;
      }
      if (sourceImage != null) {
        //--have image, ready to print
        //--prepare a listener for status updates
        PrintRequestListener requestListener = new PrintRequestListener()
        {
          public void printRequestProgressUpdate(PrintRequest request)
          {
            inkRestrictionsStep.chooseRestrictionsStep.setPrintStatus(currentJob, copies, 0.0F,
                StatusDisplayPanel.DisplayStatus.PRINTING, "Printing", (int) (timeRemaining / 1000.0));
          }
        };
        try { //--prepare the preview image
          // The preview comes from the step's own imageProducer, set up in prepareImages, and is
          // stored on the step for the request. If this fails, it is only logged and printing
          // continues with whatever preview the step already held.
          previewImage = inkRestrictionsStep.imageProducer.getPreviewImage();
          inkRestrictionsStep.sourcePreviewImage = previewImage.get();
        } catch (ExecutionException e) {
          ErrorLog.getInstance().logInfo("InkRestrictionsStep: ExecutionException while preparing preview.");
        } catch (InterruptedException e) {
          // Restores the interrupt flag so later blocking calls still see it.
          Thread.currentThread().interrupt();
          if (previewImage != null) {
            previewImage.cancel(true);
          }
          ErrorLog.getInstance().logInfo("InkRestrictionsStep: InterruptedException while preparing preview.");
        } finally {
          previewImage = null;
        }
        // A single request is built once and submitted again for every copy.
        final PrintRequest request = new PrintRequest("Ink Restrictions Image", sourceImage, inkRestrictionsStep.sourcePreviewImage,
            MediaManagerApp.getActivePrinter(), inkRestrictionsStep.printOptions.getMediaGroup(),
            inkRestrictionsStep.printOptions.getMedia(), inkRestrictionsStep.mode,inkRestrictionsStep.pageSize);
        // The do-while(false) gives the interrupt handler a block to break out of; break and
        // return both still run the finally clause.
        do {
          try { //--submit one request per copy
            // The copy count is read from the print button once per print.
            copies = inkRestrictionsStep.printSwatchStep.printButton.getCopies();
            inkRestrictionsStep.chooseRestrictionsStep.setPrintStatus(currentJob, copies, 0.0F,
              StatusDisplayPanel.DisplayStatus.PRINTING, "Printing", (int) (timeRemaining / 1000.0));
            for (currentJob = 1; currentJob <= copies; ++currentJob) {
              startTime = System.currentTimeMillis();
              printFuture = PrintService.getInstance().submitRequest(request, requestListener);
              // A null future skips that copy without changing any state.
              if (printFuture != null) {
                inkRestrictionsStep.statusPanel.setIndeterminate(false);
                // Waits for this copy to finish. Each result overwrites the states, so the last
                // copy decides. Success also sets swatchPrinted, which validateComplete needs
                // before the grid may complete.
                if (printFuture.get().booleanValue()) {
                  inkRestrictionsStep.swatchPrinted = true;
                  inkRestrictionsStep.printSwatchStep.setState(StepState.COMPLETED);
                  inkRestrictionsStep.chooseRestrictionsStep.setState(StepState.COMPLETED);
                  inkRestrictionsStep.statusPanel.setStatus(StatusDisplayPanel.DisplayStatus.EMPTY);
                } else {
                  inkRestrictionsStep.printSwatchStep.setState(StepState.FAILED);
                  inkRestrictionsStep.chooseRestrictionsStep.setState(StepState.FAILED);
                }
              }
            }
          } catch (InterruptedException e) {
              // Interruption cancels the copy in flight, fails both substeps and clears the status
              // area.
              Thread.currentThread().interrupt();
              if (printFuture != null) {
                printFuture.cancel(true);
              }
              inkRestrictionsStep.printSwatchStep.setState(StepState.FAILED);
              inkRestrictionsStep.chooseRestrictionsStep.setState(StepState.FAILED);
              inkRestrictionsStep.statusPanel.setStatus(StatusDisplayPanel.DisplayStatus.EMPTY);
              inkRestrictionsStep.statusArea.removeAll();
              ErrorLog.getInstance().logInfo("InkRestrictionsStep: InterruptedException while printing.");
              break;
          } catch (CancellationException e) {
            // Reached when cancel() has cancelled the future that get is waiting on.
            Thread.currentThread().interrupt();
            if (printFuture != null) {
              printFuture.cancel(true);
            }
            inkRestrictionsStep.printSwatchStep.setState(StepState.FAILED);
            inkRestrictionsStep.chooseRestrictionsStep.setState(StepState.FAILED);
            inkRestrictionsStep.statusPanel.setStatus(StatusDisplayPanel.DisplayStatus.EMPTY);
            inkRestrictionsStep.statusArea.removeAll();
            ErrorLog.getInstance().logInfo("InkRestrictionsStep: CancellationException while printing.");
            return;
          } catch (ExecutionException e) {
              inkRestrictionsStep.printSwatchStep.setState(StepState.FAILED);
              inkRestrictionsStep.chooseRestrictionsStep.setState(StepState.FAILED);
              inkRestrictionsStep.statusPanel.setStatus(StatusDisplayPanel.DisplayStatus.EMPTY);
              inkRestrictionsStep.statusArea.removeAll();
              ErrorLog.getInstance().logInfo("InkRestrictionsStep: ExecutionException while printing.");
              return;
          } finally {
              //--restore the original restrictions
              inkRestrictionsStep.chooseRestrictionsStep.finishPrint();
              // Cleared so that cancel has nothing to act on once the loop is over.
              printFuture = null;
          }
        } while (false);
      } else {
        // Rendering failed, so nothing printed; finishPrint still restores the restrictions and
        // re-enables the controls.
        inkRestrictionsStep.printSwatchStep.setState(StepState.FAILED);
        inkRestrictionsStep.chooseRestrictionsStep.setState(StepState.FAILED);
        ErrorLog.getInstance().logError("InkRestrictionsStep: sourceImage is null, unable to print");
        inkRestrictionsStep.chooseRestrictionsStep.finishPrint();
        inkRestrictionsStep.statusPanel.setStatus(StatusDisplayPanel.DisplayStatus.EMPTY);
        printFuture = null;
      }
    }
  }
