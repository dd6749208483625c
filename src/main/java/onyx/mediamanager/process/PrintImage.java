/*
 * Tracks one printable image through three separate activities, preview preparation, print
 * preparation and printing, and reports each outcome to registered PrintImageListeners. Every
 * public entry point and completion callback first offers itself to the active-object delegate
 * through queueActiveMethod; when that returns true the call ends and the same method runs again
 * later from the queued Runnable, where the state change actually happens. Preparation is handed
 * to the IPrintableImage, whose ProcessListener moves the matching state to USEABLE only on
 * SUCCESS. print() needs a USEABLE print state, builds a PrintFrame and gives it to the inner
 * PrintManager, which submits a PrintServiceRequest to PrintProvider and routes finish, failure
 * and cancel back into printComplete, printFailed and cancelPrintComplete.
 */
package onyx.mediamanager.process;

import java.util.ArrayList;
import java.util.List;

import javax.media.jai.JAI;
import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.labels.SourceImageLabel;
import onyx.core.page.messages.PageStateChangedListener;
import onyx.core.printer.PrintMethod;
import onyx.core.printer.PrintProvider;
import onyx.core.process.RipStatus;
import onyx.core.requests.PrintServiceRequest;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.persistence.DataTree;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ErrorLog;
import onyx.printer.PrintSettings;

@LanguageResourceKey("mediamanager/process")
public class PrintImage
{
    /**
     * Key that PrintManager.createProxy compares by identity to decide whether to hand back its
     * progress panel.
     */
    public static final UIProperty UI_PROGRESS = new UIProperty("onyx.mediamanager.process.PrintImage.UI_PROGRESS");
    /**
     * Preview and print preparation are tracked separately; each goes UNPREPARED, then PREPARING,
     * then USEABLE on success, and cancel puts a PREPARING one back to UNPREPARED.
     */
    private PrepareState preparePreviewState;
    private PrepareState preparePrintState;
    /**
     * IDLE until startPrint sets PRINTING; COMPLETE after printComplete, IDLE again after
     * printFailed or cancelPrintComplete.
     */
    private PrintState printState;
    ListenerManager listeners;
    IPrintableImage printable;
    PrintOptions printOptions;
    private IActiveObjectDelegate activeDelegate;
    /**
     * Null until the first print starts, so getPrintSettings returns null before then; each print
     * replaces it with a new PrintManager.
     */
    private PrintManager printManager;
    public enum PrepareState
    {
        USEABLE, UNPREPARED, PREPARING;
    }
    public enum PrintState
    {
        IDLE, PRINTING, COMPLETE;
    }
    /**
     * The delegate current at construction is kept and used for every later queueActiveMethod call
     * on this object.
     */
    public PrintImage(IPrintableImage printable, PrintOptions options)
    {
        preparePreviewState = PrepareState.UNPREPARED;
        preparePrintState = PrepareState.UNPREPARED;
        printState = PrintState.IDLE;
        printManager = null;
        this.printable = printable;
        this.printOptions = options;
        listeners = new ListenerManager();
        activeDelegate = ActiveObjectDelegate.getActiveDelegate();
    }
    public void addListener(PrintImageListener listener)
    {
        listeners.addListener(listener);
    }

    public void removeListener(PrintImageListener listener)
    {
        listeners.removeListener(listener);
    }

    /**
     * When the delegate takes the Runnable this call returns at once and does nothing else; the
     * re-run does the real work.
     */
    public void preparePreview()
    {
        if (activeDelegate.queueActiveMethod(new Runnable()
        {
            public void run()
            {
                preparePreview();
            }
        }))
        {
            return;
        }
        preparePreviewState = PrepareState.PREPARING;
        printable.preparePreview(printOptions, new ProcessListener()
        {

            public void processResult(ProcessState state, String message)
            {
                // Only SUCCESS leads on; any other ProcessState is ignored here, so
                // preparePreviewState stays PREPARING until cancel.
                if (state.equals(ProcessState.SUCCESS))
                {
                    preparePreviewComplete();
                }
            }

        });
    }

    /**
     * Re-queued through the delegate like the public methods, so the printable's callback never
     * changes state or notifies listeners directly.
     */
    final void preparePreviewComplete()
    {
       if (activeDelegate.queueActiveMethod(new Runnable()
        {
            public void run()
            {
                preparePreviewComplete();
            }
        }))
        {
            return;
        }
        preparePreviewState = PrepareState.USEABLE;

        listeners.previewResult(this, PrintImageState.SUCCESS, getString("preview_complete"));
    }
    public void preparePrint()
    {
        if (activeDelegate.queueActiveMethod(new Runnable()
        {
            public void run()
            {
                preparePrint();
            }
        }))
        {
            return;
        }
        // As in preparePreview, the PREPARING state is set before the request is issued, so a
        // synchronous result is not overwritten.
        preparePrintState = PrepareState.PREPARING;
        printable.preparePrint(printOptions, new ProcessListener()
        {

            public void processResult(ProcessState state, String message)
            {
                if (state.equals(ProcessState.SUCCESS))
                {
                    preparePrintComplete();
                }
            }
        });
    }

    /**
     * Reports through processResult, not previewResult; PrintImageManager.processNext waits on
     * exactly this event to start its next job.
     */
    final void preparePrintComplete()
    {
       if (activeDelegate.queueActiveMethod(new Runnable()
        {
            public void run()
            {
                preparePrintComplete();
            }
        }))
        {
            return;
        }
        preparePrintState = PrepareState.USEABLE;
       
        listeners.processResult(this, PrintImageState.SUCCESS, getString("process_complete"));
    }

    public void print()
    {
        if (activeDelegate.queueActiveMethod(new Runnable()
        {
            public void run()
            {
                print();
            }
        }))
        {
            return;
        }
        startPrint();
    }

    /**
     * Acts on preparePrintState only: UNPREPARED and PREPARING just log an error and send no
     * listener event, so a caller waiting for printResult hears nothing in those cases.
     */
    private void startPrint()
    {
        if (preparePrintState == PrepareState.UNPREPARED)
        {
            ErrorLog.getInstance().logError("PrintImage is NOT prepared, cannot print without first preparing");
        }
        else if (preparePrintState == PrepareState.USEABLE)
        {
            // prePrintEvent fires before the print image is fetched and before printState changes.
            listeners.prePrintEvent(this);

            // Rendered at printOptions.getResolution(), the mode's own resolution, not the preview
            // resolution.
            ISourceImage print = getPrint();
            PrintFrame imagePrintFrame = new PrintFrame(printable.getName(), print, printOptions);
            printManager = new PrintManager();
            // Set before printFrame so that cancel, which checks printState, reaches
            // printManager.cancelPrint once printing is under way.
            printState = PrintState.PRINTING;
            printManager.printFrame(imagePrintFrame);
        }
        else if (preparePrintState == PrepareState.PREPARING)
        {
            ErrorLog.getInstance().logError("Already processing. Can't print now.");
        }
    }
    
    /**
     * PrintImageManager.actionPerformed uses a null result here to fall back to the rip status for
     * progress.
     */
    public PrintSettings getPrintSettings()
    {
        if (printManager != null)
        {
            return printManager.getPrintSettings();
        }
        
        return null;
    }
    
    public RipStatus getRipStatus()
    {
        if (printable != null)
        {
            return printable.getRipStatus();
        }
        
        return null;
    }

    /**
     * Reached from PrintManager.donePrinting after a successful finish. The JAI default tile cache
     * is flushed before listeners are told, dropping tiles cached during rendering.
     */
    final void printComplete()
    {
       if (activeDelegate.queueActiveMethod(new Runnable()
        {
            public void run()
            {
                printComplete();
            }
        }))
        {
            return;
        }
    
        printState = PrintState.COMPLETE;
       
        JAI.getDefaultInstance().getTileCache().flush();
        // On success and on failure alike, postPrintEvent is sent before printResult.
        listeners.postPrintEvent(this);
        listeners.printResult(this, PrintImageState.SUCCESS, getString("print_complete"));
    }

    /**
     * Reached from the PrintServiceRequest's finishState when in_success is false; the provider's
     * message is passed on unchanged.
     */
    private void printFailed(final String message)
    {
        if (activeDelegate.queueActiveMethod(new Runnable()
        {
            public void run()
            {
                printFailed(message);
            }
        }))
        {
            return;
        }
        printState = PrintState.IDLE;
        listeners.postPrintEvent(this);
        listeners.printResult(this, PrintImageState.FAIL, message);
    }

    /**
     * Only the first match is cancelled, checked in the order preview preparation, print
     * preparation, printing. In the printing case printState is left alone here;
     * PrintManager.cancelPrint calls cancelPrintComplete, which resets it.
     */
    public void cancel()
    {
        if (activeDelegate.queueActiveMethod(new Runnable()
        {
            public void run()
            {
                cancel();
            }
        }))
        {
            return;
        }
    
        if (preparePreviewState == PrepareState.PREPARING)
        {
            printable.cancel();
            preparePreviewState = PrepareState.UNPREPARED;
        }
        else if (preparePrintState == PrepareState.PREPARING)
        {
            printable.cancel();
            preparePrintState = PrepareState.UNPREPARED;
        }
        else if (printState == PrintState.PRINTING)
        {
            // printManager is set in startPrint before printState becomes PRINTING, so it is
            // non-null on this branch.
            printManager.cancelPrint();
        }
    }

    /**
     * Listeners are told before printState goes back to IDLE, so a listener reading getPrintState
     * during printResult still sees PRINTING.
     */
    final void cancelPrintComplete()
    {
       if (activeDelegate.queueActiveMethod(new Runnable()
        {
            public void run()
            {
                cancelPrintComplete();
            }
        }))
        {
            return;
        }
    
        listeners.postPrintEvent(this);
        listeners.printResult(this, PrintImageState.CANCEL, getString("print_cancelled"));
        printState = PrintState.IDLE;
    }

    public ISourceImage getPreview()
    {
        return printable.getPreview(printOptions.getPreviewResolution());
    }

    public ISourceImage getPrint()
    {
        return printable.getPrint(printOptions.getResolution());
    }

    /**
     * The label comes from the printable and has the options' mode set on it before it is
     * returned.
     */
    public SourceImageLabel getImageLabel()
    {
        SourceImageLabel imageLabel = printable.getImageLabel();
        imageLabel.setMode(printOptions.getMode());
        return imageLabel;
    }

    public PrepareState getPreparePreviewState()
    {
        return preparePreviewState;
    }

    public PrepareState getPreparePrintState()
    {
        return preparePrintState;
    }

    public PrintState getPrintState()
    {
        return printState;
    }

    /**
     * Strings are looked up against PrintImage.class under the mediamanager/process resource key.
     */
    private static String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(PrintImage.class, key);
    }
    
    /**
     * A plain list with no null or duplicate check: a listener added twice is notified twice, and
     * removeListener removes only its first occurrence.
     */
    class ListenerManager
    {
        private List<PrintImageListener> listenerList = new ArrayList<PrintImageListener>();

    	public void addListener( PrintImageListener listener )
    	{
    		listenerList.add(listener);
    	}

    	public void removeListener( PrintImageListener listener )
    	{
    		listenerList.remove(listener);
    	}
    	
    	public void prePrintEvent( PrintImage image )
    	{
    		for (PrintImageListener listener : snapshot())
    		{
    			listener.prePrintEvent(image);
    		}
    	}
    	
    	public void postPrintEvent( PrintImage image )
    	{
    		for (PrintImageListener listener : snapshot())
    		{
    			listener.postPrintEvent(image);
    		}
    	}
    	
    	public void printResult( PrintImage image, PrintImageState state, String message )
    	{
    		for (PrintImageListener listener : snapshot())
    		{
    			listener.printResult(image, state, message);
    		}
    	}
    	
    	public void processResult( PrintImage image, PrintImageState state, String message )
    	{
    		for (PrintImageListener listener : snapshot())
    		{
    			listener.processResult(image, state, message);
    		}
    	}
    	
    	public void previewResult( PrintImage image, PrintImageState state, String message )
    	{
    		for (PrintImageListener listener : snapshot())
    		{
    			listener.previewResult(image, state, message);
    		}
    	}

    	// Copy, so listeners may remove themselves while being notified
    	private List<PrintImageListener> snapshot()
    	{
    		return new ArrayList<PrintImageListener>(listenerList);
    	}
    }


    /**
     * Inner class, so its request callbacks can call the outer printComplete, printFailed and
     * cancelPrintComplete directly. One instance serves one print.
     */
    class PrintManager
    {
        private PrintServiceRequest printServiceRequest;
        private IActiveObjectDelegate activeDelegate;
        /**
         * Holds the printer control UI that printFrame fetches from PrintProvider; returned by
         * createProxy for UI_PROGRESS.
         */
        private JPanel proxyPanelPM;
        /**
         * Passed into the PrintServiceRequest and read back through getPrintSettings to show
         * progress and remaining time.
         */
        private PrintSettings printSettings;

        public PrintManager()
        {
            printServiceRequest = null;
            activeDelegate = ActiveObjectDelegate.getActiveDelegate();
            proxyPanelPM = new TransPanel(new StackedBorderLayout());
            printSettings = new PrintSettings();
        }

        /**
         * Returns the panel only for UI_PROGRESS, null for any other property.
         */
        public JComponent createProxy(UIProperty child, UIType type)
        {
            if (child == UI_PROGRESS)
            {
                return proxyPanelPM;
            }
            return null;
        }

        /**
         * Submits the request first and then swaps the printer control proxy into the panel;
         * removeAll keeps only one proxy in it when the method runs again.
         */
        public void printFrame(final PrintFrame frame)
        {
    
            if (activeDelegate.queueActiveMethod(new Runnable()
            {
                public void run()
                {
                    printFrame(frame);
                }
            }))
            {
                return;
            }
    
            submitFrameForPrinting(frame);
            proxyPanelPM.removeAll();
            PrintProvider provider = PrintProvider.getInstance();
            JComponent proxy = provider.createProxy(PrintProvider.PRINTER_CONTROL_UI, UIType.UI_NORMAL);

            proxyPanelPM.add(proxy, "Center");

            // updateUI refreshes the panel after its child was replaced.
            proxyPanelPM.updateUI();

        }

        /**
         * Builds the request with this frame and printSettings, fills its data tree from the print
         * options, the job name, the frame and the print method, and only then calls requestPrint.
         */
        private void submitFrameForPrinting(PrintFrame imagePrintFrame)
        {
            printServiceRequest = new PrintServiceRequest("PrintFrame", null, imagePrintFrame, new PageStateChangedListener()
            {
                // A cancel coming from the page side goes through cancelPrint, which both tells
                // the provider and reports CANCEL to the outer listeners.
                public void cancelState()
                {
                    cancelPrint();
                }

                public void finishState(boolean in_success, String done_message)
                {
                    // A failure returns printState to IDLE and is reported to listeners as FAIL.
                    if(in_success)
                        donePrinting();
                    else
                        printFailed(done_message);
                }
            }, printSettings);

            DataTree tree = printServiceRequest.getTree();
            // Options write printer, media, mode and the three *_disable flags; job_name is added
            // after them and the frame's own changes last.
            printOptions.modifyServiceRequest(printServiceRequest);
            tree.addNode("job_name", printable.getName());
            imagePrintFrame.modifyServiceRequest(printServiceRequest);
            // The app-wide print method decides whether the job goes to the rip queue.
            PrintMethod method = PrintMethod.getAppPrintMethod();
            boolean isRipQueue = method.equals(PrintMethod.RIP_QUEUE);
            // The boxed Boolean is written as the string "true" or "false".
            tree.addNode("print_to_ripqueue", ((Boolean)isRipQueue).toString());
            if (isRipQueue)
            {
                // The job file name is the frame name plus ".Job", e.g. a frame named "photo"
                // gives "photo.Job".
                tree.addNode("ripqueue_job_file", imagePrintFrame.getName() + ".Job");
            }

            PrintProvider provider = PrintProvider.getInstance();
            provider.requestPrint(printServiceRequest);
        }
        
        public PrintSettings getPrintSettings()
        {
            return printSettings;
        }

        /**
         * printComplete runs before the request is cleared, so listeners see the finish while the
         * request is still held.
         */
        final void donePrinting()
        {
            if (activeDelegate.queueActiveMethod(new Runnable()
            {
                public void run()
                {
                    donePrinting();
                }
            }))
            {
                return;
            }
    
            printComplete();
            printServiceRequest = null;
        }

        /**
         * Asks the provider to cancel and then reports CANCEL right away through
         * cancelPrintComplete, without waiting for a reply from the provider.
         */
        public void cancelPrint()
        {
            if (activeDelegate.queueActiveMethod(new Runnable()
            {
                public void run()
                {
                    cancelPrint();
                }
            }))
            {
                return;
            }
    
            PrintProvider provider = PrintProvider.getInstance();
            provider.cancelPrint(printServiceRequest);
            cancelPrintComplete();
        }
    }
}
