/*
 * Runs a batch of PrintImage objects one at a time through preview preparation, print preparation
 * or printing, each with its own queue, and reports batch results to PrintImageManagerListeners.
 * Each step method (previewNext, processNext, printNext) takes the head of its queue, registers a
 * one-shot PrintImageListener on that image and a cancel hook on the StatusDisplayPanel, then
 * starts the image; the image's result callback removes the listener and calls the step again, so
 * the chain ends when the queue is empty. A one-second Swing Timer polls the current image's print
 * settings or rip status to update the panel. currentImage, currentIndex, numJobs and timer are
 * shared by all three chains and reset at each batch start.
 */
package onyx.mediamanager.process;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.Timer;

import onyx.core.process.RipStatus;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.mediamanager.controls.StatusDisplayPanel;
import onyx.mediamanager.controls.StatusDisplayPanel.DisplayStatus;
import onyx.mediamanager.controls.StatusDisplayPanel.StatusDisplayPanelListener;
import onyx.printer.PrintSettings;

@LanguageResourceKey("mediamanager/process")
public class PrintImageManager implements ActionListener,  IVisualProxyProvider
{
    public static final UIProperty UI_STATUS = new UIProperty("UI_STATUS");
    /**
     * Copied from the constructor's collection; its order is the order in which every queue is
     * built.
     */
    private ArrayList<PrintImage> images;
    PrintImage currentImage;
    /**
     * Jobs taken from the current queue so far, skipped ones included; numJobs is the queue length
     * when the batch started.
     */
    int currentIndex;
    int numJobs;
    StatusDisplayPanel statusPanel;
    private LinkedList<PrintImage> previewQueue;
    private LinkedList<PrintImage> processQueue;
    private LinkedList<PrintImage> printQueue;
    /**
     * Fires every 1000 ms into actionPerformed; started when a job starts and stopped when a
     * preview or print result arrives.
     */
    Timer timer;
    private ListenerManager listeners;
    PrintImageState currentState;

    /**
     * The listener may be null; ListenerManager.addListener drops null instead of storing it.
     */
    public PrintImageManager(Collection<PrintImage> images, PrintImageManagerListener listener)
    {
        this.currentIndex = 0;
        this.numJobs = 0;
        this.images = new ArrayList<PrintImage>();
        this.images.addAll(images);
        statusPanel = new StatusDisplayPanel(null);
        previewQueue = new LinkedList<PrintImage>();
        processQueue = new LinkedList<PrintImage>();
        printQueue = new LinkedList<PrintImage>();
        listeners = new ListenerManager();
        listeners.addListener(listener);
        timer = new Timer(1000, this);
        // The batch result begins as SUCCESS; a failed or cancelled job changes it, and it is
        // reset at the start of each print batch.
        currentState = PrintImageState.SUCCESS;
    }

    public void addListener(PrintImageManagerListener listener)
    {
        listeners.addListener(listener);
    }

    public void removeListener(PrintImageManagerListener listener)
    {
        listeners.removeListener(listener);
    }

    /**
     * Queues only images whose print preparation is not USEABLE, without duplicates. With none
     * queued, SUCCESS is reported at once and the panel is left alone. Example: three images, one
     * already USEABLE, gives numJobs 2.
     */
    public void preparePrint()
    {
        processQueue.clear();
        for (PrintImage image : images)
        {
            if (!image.getPreparePrintState().equals(PrintImage.PrepareState.USEABLE))
            {
                if (!processQueue.contains(image))
                {
                    processQueue.add(image);
                }
            }
        }

        if (processQueue.size() == 0)
        {
            listeners.processResult(PrintImageState.SUCCESS, getString("pi_manager_processing_sucess"));
        }
        else
        {
            numJobs = processQueue.size();
            currentIndex = 0;
            statusPanel.setNumberOfJobs(numJobs);
            // Print preparation shows determinate progress; preview preparation below uses
            // indeterminate progress.
            statusPanel.setIndeterminate(false);
            statusPanel.setStatus(DisplayStatus.PROCESSING);
            processNext();
        }
    }

    /**
     * Same queue building as preparePrint, but it checks the preview state and drives previewNext.
     */
    public void preparePreview()
    {
        previewQueue.clear();
        for (PrintImage image : images)
        {
            if (!image.getPreparePreviewState().equals(PrintImage.PrepareState.USEABLE))
            {
                if (!previewQueue.contains(image))
                {
                    previewQueue.add(image);
                }
            }
        }

        if (previewQueue.size() == 0)
        {
            listeners.previewResult(PrintImageState.SUCCESS, getString("pi_manager_processing_sucess"));
        }
        else
        {
            numJobs = previewQueue.size();
            currentIndex = 0;
            statusPanel.setNumberOfJobs(numJobs);
            statusPanel.setIndeterminate(true);
            statusPanel.setStatus(DisplayStatus.PROCESSING);
            previewNext();
        }
    }

    public void print()
    {
        print(true);
    }

    /**
     * Queues every image whatever its state. With showPreview true, printing waits for a SUCCESS
     * preview result for the whole batch through a temporary listener; with false it starts at
     * once.
     */
    public void print(boolean showPreview)
    {
        printQueue.clear();
        for (PrintImage image : images)
        {
            printQueue.add(image);
        }
        if (showPreview)
        {
            // This listener is added on every print(true) call and removes itself when the
            // preview result arrives.
            addListener(new PrintImageManagerListener()
            {

                public void processResult(PrintImageState state, String message)
                {
                }

                public void previewResult(PrintImageState state, String message)
                {
                    PrintImageManager.this.removeListener(this);
                    if (state.equals(PrintImageState.SUCCESS))
                    {
                        printImages();
                    }
                }

                public void printResult(PrintImageState state, String message)
                {
                }

            });
            preparePreview();
        }
        else
        {
            printImages();
        }

    }

    /**
     * Skipped images still raise currentIndex but not the panel's job number. A job's cancel hook
     * on the panel stays registered until its SUCCESS result arrives.
     */
    final void previewNext()
    {
        if (previewQueue.size() == 0)
        {
            listeners.previewResult(PrintImageState.SUCCESS, getString("pi_manager_processing_sucess"));
        }
        else
        {
            final PrintImage image = previewQueue.remove(0);
            currentImage = image;
            currentIndex++;

            // An image that became USEABLE in the meantime is skipped and the next one starts.
            if (image.getPreparePreviewState().equals(PrintImage.PrepareState.USEABLE))
            {
                previewNext();
                return;
            }
            // Started per job so actionPerformed polls this image while it is being prepared.
            timer.start();

            final StatusDisplayPanelListener previewListener = new StatusDisplayPanelListener()
            {
                public void cancel()
                {
                    image.cancel();
                }

            };
            statusPanel.addListener(previewListener);
            // The first job keeps the panel's starting job number; every later one advances it.
            // Example: numJobs 3 gives increments at index 2 and 3.
            if (currentIndex > 1)
                statusPanel.incrementCurrentJobNumber();
            image.addListener(new PrintImageListener()
            {

                public void previewResult(PrintImage printImage, PrintImageState state, String message)
                {
                    // Only SUCCESS advances the chain; any other result leaves this listener
                    // attached and the batch waiting.
                    if (state.equals(PrintImageState.SUCCESS))
                    {
                        if(timer != null)
                            timer.stop();
                        statusPanel.removeListener(previewListener);
                        // Preview completion fills the total bar; print preparation below fills
                        // the job bar instead.
                        statusPanel.setTotalPercentageCompleted(1.0);
                        image.removeListener(this);
                        previewNext();
                    }
                }

                public void processResult(PrintImage image, PrintImageState state, String message)
                {
                }

                public void printResult(PrintImage printImage, PrintImageState state, String message)
                {
                }

                public void prePrintEvent(PrintImage printImage)
                {
                }

                public void postPrintEvent(PrintImage printImage)
                {
                }


            });

            image.preparePreview();
        }
    }

    /**
     * Same pattern as previewNext for print preparation, waiting on processResult. Its success
     * path sets the job bar to full, removes its image listener and moves on to the next job.
     */
    final void processNext()
    {
        if (processQueue.size() == 0)
        {
            listeners.processResult(PrintImageState.SUCCESS, getString("pi_manager_processing_sucess"));
        }
        else
        {
            final PrintImage image = processQueue.remove(0);
            currentImage = image;
            currentIndex++;

            // Same as in previewNext: a USEABLE image is skipped and the next job starts.
            if (image.getPreparePrintState().equals(PrintImage.PrepareState.USEABLE))
            {
                processNext();
                return;
            }
            timer.start();

            final StatusDisplayPanelListener processListener = new StatusDisplayPanelListener()
            {
                public void cancel()
                {
                    image.cancel();
                }

            };
            statusPanel.addListener(processListener);
            if (currentIndex > 1)
                statusPanel.incrementCurrentJobNumber();
            image.addListener(new PrintImageListener()
            {

                public void processResult(PrintImage printImage, PrintImageState state, String message)
                {
                    if (state.equals(PrintImageState.SUCCESS))
                    {
                        statusPanel.setJobPercentageCompleted(1.0);
                        image.removeListener(this);
                        processNext();
                    }
                }

                public void previewResult(PrintImage printImage, PrintImageState state, String message)
                {
                }

                public void printResult(PrintImage printImage, PrintImageState state, String message)
                {
                }

                public void prePrintEvent(PrintImage printImage)
                {
                }

                public void postPrintEvent(PrintImage printImage)
                {
                }


            });

            image.preparePrint();
        }

    }

    /**
     * Resets the counters, the batch result and the panel before the first printNext; reached
     * either directly from print or after a successful preview batch.
     */
    final void printImages()
    {
        numJobs = printQueue.size();
        currentIndex = 0;
        currentState = PrintImageState.SUCCESS;
        statusPanel.setNumberOfJobs(numJobs);
        statusPanel.setStatus(DisplayStatus.PRINTING);
        statusPanel.setIndeterminate(false);
        statusPanel.setJobPercentageCompleted(0.0);
        printNext();
    }

    /**
     * When the queue is empty, the batch result is taken from currentState, which keeps the last
     * FAIL or CANCEL seen. Example: job 1 fails and job 2 is cancelled gives CANCEL; job 1 is
     * cancelled and job 2 succeeds still gives CANCEL, since success never resets it.
     */
    final void printNext()
    {
        if (printQueue.size() == 0)
        {
            switch (currentState)
            {
                case SUCCESS:
                    listeners.printResult(currentState, getString("pi_manager_print_sucess"));
                    break;
                case CANCEL:
                    listeners.printResult(currentState, getString("pi_manager_print_cancelled"));
                    break;
                case FAIL:
                    listeners.printResult(currentState, getString("pi_manager_print_failed"));
                    break;
                default:
                    break;
            }
            return;
        }
        final PrintImage image = printQueue.remove(0);
        currentImage = image;
        currentIndex++;
        timer.start();
        final StatusDisplayPanelListener printListener = new StatusDisplayPanelListener()
        {
            public void cancel()
            {
                image.cancel();
            }

        };
        statusPanel.addListener(printListener);
        if (currentIndex > 1)
            statusPanel.incrementCurrentJobNumber();
        image.addListener(new PrintImageListener()
        {

            // Every result state advances to the next job, unlike the preparation chains, so one
            // failed or cancelled image does not stop the batch.
            public void printResult(PrintImage printImage, PrintImageState state, String message)
            {
                if (state.equals(PrintImageState.SUCCESS))
                {
                    // FINISHED is shown only when the last job of the batch succeeds; earlier
                    // successes leave the panel's status as it was.
                    if (currentIndex == numJobs)
                    {
                        statusPanel.setStatus(DisplayStatus.FINISHED);
                        statusPanel.setMessage(message);
                    }
                }
                else if (state.equals(PrintImageState.FAIL))
                {
                    statusPanel.setStatus(DisplayStatus.ERROR);
                    statusPanel.setMessage(message);
                    currentState = PrintImageState.FAIL;
                }
                else if (state.equals(PrintImageState.CANCEL))
                {
                    statusPanel.setStatus(DisplayStatus.CANCELED);
                    statusPanel.setMessage(getString("print_swatch_canceled"));
                    currentState = PrintImageState.CANCEL;
                }

                // Cleanup happens before printNext so the next job starts with a stopped timer and
                // only its own panel hook.
                timer.stop();
                statusPanel.removeListener(printListener);
                statusPanel.setJobPercentageCompleted(1.0);
                image.removeListener(this);
                printNext();

            }

            public void previewResult(PrintImage printImage, PrintImageState state, String message)
            {
            }

            public void processResult(PrintImage printImage, PrintImageState state, String message)
            {
            }

            public void prePrintEvent(PrintImage printImage)
            {
            }

            public void postPrintEvent(PrintImage printImage)
            {
            }


        });

        image.print();
    }


    /**
     * getClass() is the runtime class, so a subclass would look its strings up under its own
     * class.
     */
    final String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(getClass(), key);
    }

    /**
     * The status panel is returned for every property and type; the arguments are not checked.
     */
    public JComponent createProxy(UIProperty child, UIType type)
    {
        return statusPanel;
    }
    
    /**
     * Prefers the current image's print settings; before printing has a PrintManager they are null
     * and the rip status is used. Rip progress is 0 to 100 and scaled: 45 becomes 0.45.
     * INTERPRETING updates the total bar, RENDERING the job bar, and other rip states change
     * nothing.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == timer)
        {
            statusPanel.setIndeterminate(false);
            if (currentImage == null)
                statusPanel.setTotalPercentageCompleted(0.0);
            else 
            {
                PrintSettings printSettings = currentImage.getPrintSettings();
                if (printSettings == null)
                {
                    RipStatus ripStatus = currentImage.getRipStatus();

                    if (ripStatus != null)
                    {
                        if (ripStatus.state.equals(RipStatus.State.INTERPRETING))
                        {
                            statusPanel.setStatus(DisplayStatus.INTERPRETING);
                            statusPanel.setTotalPercentageCompleted(ripStatus.progress/100.0);
                        }
                        else if (ripStatus.state.equals(RipStatus.State.RENDERING))
                        {
                            statusPanel.setStatus(DisplayStatus.RENDERING);
                            statusPanel.setJobPercentageCompleted(ripStatus.progress/100.0);
                        }
                    }
                }
                else
                {
                    statusPanel.setJobPercentageCompleted(printSettings.getCompletedPercent());
                    // The cast binds before the division, so the value is made an int and then
                    // divided by 1000 with truncation: 125400 ms shows as 125 seconds.
                    statusPanel.setTotalTimeRemaining((int)printSettings.getRemainingMilliseconds()/1000);
                }
            }
        }
    }

    /**
     * Unlike PrintImage's ListenerManager, null listeners are dropped on add.
     */
    class ListenerManager
    {
        private ArrayList<PrintImageManagerListener> listenerList = new ArrayList<PrintImageManagerListener>();

        public void addListener(PrintImageManagerListener listener)
        {
            if (listener != null)
            {
                listenerList.add(listener);
            }
        }

        public void removeListener(PrintImageManagerListener listener)
        {
            listenerList.remove(listener);
        }

        public void processResult(PrintImageState state, String message)
        {
            for (PrintImageManagerListener listener : snapshot())
            {
                listener.processResult(state, message);
            }
        }

        public void previewResult(PrintImageState state, String message)
        {
            for (PrintImageManagerListener listener : snapshot())
            {
                listener.previewResult(state, message);
            }
        }

        public void printResult(PrintImageState state, String message)
        {
            for (PrintImageManagerListener listener : snapshot())
            {
                listener.printResult(state, message);
            }
        }

        // Copy, so listeners may be added or removed while being notified
        private ArrayList<PrintImageManagerListener> snapshot()
        {
            return new ArrayList<PrintImageManagerListener>(listenerList);
        }
    }

}
