/*
 * Runs one batch of swatch prints on the owner's executor thread. For each entry of newValues it
 * writes those drop adjusts into the mode and saves it, submits a print request built from the
 * matching print and preview images, and waits for the result. The first failure ends the batch.
 * Progress and the final result go back to the owner through setPrintStatus and printCompleted.
 * The finally block restores the original drop adjusts, calls finishPrint and clears the owner's
 * printFuture on every exit.
 */
package onyx.mediamanager.steps;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import onyx.core.printservice.PrintRequest;
import onyx.core.printservice.PrintService;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.utils.ErrorLog;
import onyx.mediamanager.controls.StatusDisplayPanel.DisplayStatus;
import onyx.mediamanager.process.PrintOptions;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.DropAdjust;
import onyx.printer.IMode;

// prints the generated swatches in the background
class PrintGeneratedTask implements Callable<Boolean>
{
    /**
     * 1 for the swatch step and 2 for the value step; passed back unchanged to printCompleted.
     */
    private final int stepPrinting;
    private final Vector<DropAdjust> origValue;
    private final Vector<Vector<DropAdjust>> newValues;
    private final Vector<ISourceImage> previewImages;
    private final Vector<ISourceImage> printImages;
    private final PrintOptions options;
    /**
     * 1-based number of the job being printed, advanced after each success; after a full batch of
     * 3 jobs it is 4 when the final status is sent.
     */
    int currJobNum;
    int numJobs;
    AtomicBoolean finished;
    long currJobStartTime;
    final ManualTransitionsStep owner;

    /**
     * The three vectors must have the same length and matching order: entry i of newValues is
     * printed with print image i and preview image i. The asserts check the lengths only when
     * assertions are enabled.
     */
    public PrintGeneratedTask(ManualTransitionsStep owner,
    						  int stepPrinting,
                              PrintOptions options,
                              Vector origVal,
                              Vector newValues,
                              Vector prevImages,
                              Vector printImages)
    {
        this.owner = owner;
        this.stepPrinting = stepPrinting;
        this.options = options;
        this.origValue = origVal;
        this.newValues = newValues;
        this.previewImages = prevImages;
        this.printImages = printImages;
        this.finished = new AtomicBoolean(false);
        this.currJobNum = 1;
        this.numJobs = newValues.size();

        assert(this.previewImages.size() == newValues.size());
        assert(this.printImages.size() == newValues.size());
    }

    @Override
    public Boolean call() // background thread
    {
        // Forwards the print service's progress for the current job to the owner; the job's result
        // is read from its future instead.
        final IPrintJobListener jobListener = new IPrintJobListener()
        {
            @Override
            public void printCompleted()
            {
                // completion is handled in call()
            }

            @Override
            public void printStopped()
            {
                // Nothing to do here
            }

            @Override
            public void updateStatus(float percentCompleted, int totalTimeRemaining)
            {
                owner.setPrintStatus(currJobNum, numJobs, percentCompleted, DisplayStatus.PRINTING, "", totalTimeRemaining);
            }
        };

        // The status shows job 1 at progress 0 before the first request, with -1 for no time
        // estimate.
        owner.setPrintStatus(currJobNum, numJobs, 0, DisplayStatus.PRINTING, "", -1);

        Future<Boolean> task = null;

        try
        {
            Iterator<ISourceImage> piter = previewImages.iterator();
            Iterator<ISourceImage> diter = printImages.iterator();

            for(Vector<DropAdjust> adjust: newValues)
            {
                assert(piter.hasNext());
                assert(diter.hasNext());

                PrintRequest pr = new PrintRequest(owner.getString("transition_image_name"),
                                                   diter.next(),
                                                   piter.next(),
                                                   options.getPrinter(),
                                                   options.getMediaGroup(),
                                                   options.getMedia(),
                                                   options.getMode(),
                                                   owner.pageSize,
                                                   options.linearizationEnabled(),
                                                   options.inkLimitEnabled(),
                                                   options.greyBalanceEnabled());

                ErrorLog.getInstance().logVerbose("Changing DropAdjusts for Print to: " + Arrays.toString(adjust.toArray()));

                currJobStartTime = System.currentTimeMillis();

                // The mode is changed and saved before the request is submitted, with one set of
                // values per job.
                setDropAdjusts(adjust);

                task = PrintService.getInstance().submitRequest(pr, jobListener);

                // Blocks until the job ends. A false result marks the step FAILED and stops the
                // batch; the finally block still restores the mode.
                if(!task.get())
                {
                    owner.printCompleted(this.stepPrinting, StepState.FAILED);
                    return false;
                }

                currJobNum++;
            }

            owner.printCompleted(this.stepPrinting, StepState.COMPLETED);

            owner.setPrintStatus(currJobNum, numJobs, 1, DisplayStatus.EMPTY, "", -1);

            return true;
        }
        catch(InterruptedException e)
        {
            // Raised through cancelPrint's cancel(true): the running job is cancelled, the
            // interrupt flag is set again for the executor thread, and the step is left
            // INCOMPLETE.
            if(task != null)
            {
                task.cancel(true);
            }

            Thread.currentThread().interrupt();
            owner.printCompleted(this.stepPrinting, StepState.INCOMPLETE);
            return true;
        }
        catch(ExecutionException e)
        {
            owner.printCompleted(this.stepPrinting, StepState.FAILED);
            return false;
        }
        finally
        {
            // Runs after success, failure or cancel, including the early returns, so the mode gets
            // origValue back each time.
            ErrorLog.getInstance().logVerbose("Restoring DropAdjusts to Original Values: " + Arrays.toString(origValue.toArray()));
            setDropAdjusts(origValue);

            this.currJobStartTime = -1;
            this.finished.set(true);
            owner.finishPrint();
            owner.printFuture = null;
        }
    }

    /**
     * Sets and saves the drop adjusts of the mode held by the print options.
     */
    private void setDropAdjusts(Vector<DropAdjust> toSet)
    {
        IMode mode = options.getMode();
        mode.setDropAdjusts(toSet);
        mode.save();
    }
}
