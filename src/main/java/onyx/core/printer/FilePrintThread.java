/*
 * Writes a printable's image to a file the user picks (or one given in the request), and shows
 * progress and an estimated time left in Swing proxies. doService and cancelService first offer
 * themselves to the active-object delegate, and their bodies run only when that queueing reports
 * false. doService wraps the image in an "Annotator" JAI operation with a CMYK byte layout and a
 * 128 MiB cache, then hands it to an ImageStore. The inner status listener turns the store's
 * percent, finished and failed messages into updates of the shared progress and display_string
 * fields, proxy refreshes, and calls to the request's response and state listener.
 */
package onyx.core.printer;

import java.awt.Dimension;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.SampleModel;
import java.io.File;
import java.util.Formatter;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.filechooser.FileFilter;

import onyx.core.requests.FilePrintServiceRequest;
import onyx.core.requests.PrintServiceRequest;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.IStatusListener;
import onyx.framework.activeobject.IStatusMessage;
import onyx.framework.color.colorspace.CMYKColorSpace;
import onyx.framework.controls.dialogs.ConfirmDialog;
import onyx.framework.media.ImageStore;
import onyx.framework.media.ImageStore.PercentDoneMessage;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.TimeElapsed;
import onyx.printer.PrintUtils;

public class FilePrintThread implements IPrintService, IVisualProxyProvider {
    private final IActiveObjectDelegate activeDelegate;
    VisualProxyManager proxyManager;
    /**
     * Percent done, from 0 to 100 (the store's fraction times 100). It is reset to 0 when a job
     * starts, finishes or fails, and is read by every proxy and both time estimates.
     */
    float progress = 0;
    TimeElapsed timeElapsed;
    /**
     * This estimate and the time it was computed let calculateRemainingMilliseconds reuse one
     * value for up to two seconds.
     */
    private long timeRemaining;
    private long timeChecked;
    private ImageStore imageStore;
    FilePrintServiceRequest request;

    private final String printing_to_disc = getString("printing_to_disc_message");
    final String write_failed = getString("write_failed");
    String display_string;

    public FilePrintThread() {
        activeDelegate = ActiveObjectDelegate.getActiveDelegate();
        proxyManager = new VisualProxyManager();
    }
    
    public void doService(final PrintServiceRequest devRequest) {
        // A true result means the call was queued for later and this invocation stops here; the
        // body below runs only when queueing returns false.
        if (activeDelegate.queueActiveMethod(new IActiveMessage() {
            public void performAction() {
                doService(devRequest);
            }
        })) {
            return;
        }

        if (devRequest instanceof FilePrintServiceRequest) {
            request = (FilePrintServiceRequest) devRequest;
        }
        else {
            // A null path means the dialog was cancelled or the user declined to overwrite. The
            // state listener is cancelled only when the request also carries a response.
            String outputPath = getOutputPath();
            if (outputPath == null) {
                IResponse response = devRequest.getResponse();
                if(response != null) {
                    if (devRequest.stateListener != null)
                        devRequest.stateListener.cancelState();
                    response.respond();
                }
                return;
            }
            request = new FilePrintServiceRequest(devRequest, outputPath);
        }
        
        display_string = printing_to_disc;
        timeElapsed = new TimeElapsed(false);
        progress = 0;
        // Refreshing here makes the proxies show the printing message and zero progress before the
        // store begins.
        proxyManager.updateProxies();
        
        PlanarImage image = request.printable.getPrintImage();
        // Pairs the printable's resolution with the image's pixel size, and is passed to the
        // ImageStore with the image.
        ImageDimension ischeme = new ImageDimension(request.printable.getPrintResolution(), new Dimension(
                image.getWidth(), image.getHeight()));
        
        ImageLayout layout = new ImageLayout();
        CMYKColorSpace printSpace = new CMYKColorSpace();
        // The layout forces the Annotator output into an opaque CMYK colour model with no alpha
        // and one byte per component; the sample model is created from it at 64x64.
        ComponentColorModel cm = new ComponentColorModel(printSpace, false, true, Transparency.OPAQUE,
                DataBuffer.TYPE_BYTE);
        layout.setColorModel(cm);
        SampleModel sm = cm.createCompatibleSampleModel(64, 64);
        layout.setSampleModel(sm);

        RenderingHints hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout);
        
        // 134217728 bytes is 128 * 1024 * 1024, so 128 MiB. Adding the named cache's hint makes
        // the Annotator operation use that cache.
        long cacheSize = 134217728L;
        CacheManager.createCache("PrintCache", cacheSize);
        hints.add(CacheManager.getCacheHint("PrintCache"));
        
        ParameterBlockJAI pb = new ParameterBlockJAI("Annotator");
        pb.setSource(image, 0);
        RenderedOp annotated = JAI.create("Annotator", pb, hints);

        // Both remaining-time estimates measure from this start, which is set just before the
        // store is constructed.
        timeElapsed.startTime();
        imageStore = new ImageStore(annotated, ischeme, new File(request.path),
                new IStatusListener[] { new FilePrintStatusListener(this) });
    }

    public void cancelService() {
        if (activeDelegate.queueActiveMethod(new IActiveMessage() {
            public void performAction() {
                cancelService();
            }
        })) {
            return;
        }
        
        // Each step is null-checked because a cancel can arrive before any doService has set these
        // fields.
        if (imageStore != null)
            imageStore.cancel();
        if (timeElapsed != null) 
            timeElapsed.stopTime();
        if(request != null && request.stateListener != null) 
            request.stateListener.cancelState();
    }
    
    public JComponent createProxy(UIProperty property, UIType type) {
        // Each call registers a new proxy, so a later updateProxies refreshes all of them. The
        // property and type arguments are not used.
        return proxyManager.addProxy(new FilePrintProxy(this));
    }

    private String getOutputPath() {
        String outputPath;
        // The start location is the last saved print path; failing that, the "browse_dir"
        // property; failing that, the absolute current directory.
        String defaultPath = onyx.framework.ui.OnyxApp.getProperty("print_method_path", onyx.framework.ui.OnyxApp
                .getProperty("browse_dir", new File(".").getAbsolutePath()));
        
        JFileChooser chooser = new JFileChooser(new File(defaultPath));
        chooser.setSelectedFile(new File("output.tif"));
        // The filter lists .tif/.tiff files (any letter case) and directories. It does not add an
        // extension to a typed name.
        chooser.setFileFilter(new FileFilter() {
            public boolean accept(File f) {
                return (f.getName().toLowerCase().endsWith(".tiff") || f.getName().toLowerCase().endsWith(".tif")
                        || f.isDirectory());
            }

            public String getDescription() {
                return "TIFF Image";
            }
        });
        int returnVal = chooser.showSaveDialog(OnyxApp.getOwningFrame());

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // Choosing an existing file needs confirmation, and answering no returns null, which
            // doService treats as a cancel.
            if (chooser.getSelectedFile().exists()) {
                ConfirmDialog confirm = new ConfirmDialog(true, PrintUtils.getString("overwrite_title"),
                        PrintUtils.getString("overwrite_message"), false);
                confirm.showDialog(true);
                if (!confirm.yesPressed())
                    return null;
            }
        }
        else
            return null;
        outputPath = chooser.getSelectedFile().getPath();
        // Stored so the next dialog opens at the path chosen this time.
        OnyxApp.setProperty("print_method_path", outputPath);
        return outputPath;
    }

    /**
     * Calculates the time remaining until the printing job is done
     * Is recalculated at most every two seconds
     * @return the time remaining in milliseconds
     */
    final long calculateRemainingMilliseconds() {
        // A result of -1 means no estimate: there is no timer, less than 7.5 s has passed, or
        // progress is below 5 percent.
        if (timeElapsed == null)
            return -1;
        // Figure out Print Time Remaining here
        long now = System.currentTimeMillis();
        if (((now - timeElapsed.getStartTime())) < 7500 || progress < 5)
            return -1;
        // Linear extrapolation: elapsed time / percent done * percent left. For example, 30000 ms
        // at 20% gives 30000 / 20 * 80 = 120000 ms.
        double ms = (now - timeElapsed.getStartTime()) / progress * (100.0f - progress);
        // The value is recomputed when never checked, when more than 2 s old, or when not
        // positive. Otherwise the cached value is returned without counting down.
        if (timeChecked == 0 || ((now - timeChecked) > 2000) || timeRemaining <= 0) {
            timeChecked = now;
            timeRemaining = (long) ms;
        }
        return timeRemaining;
    }

    /**
     * A panel holding a status label, a 400-pixel progress bar and a remaining-time line, all
     * filled from the outer instance's fields in updateProxy.
     */
    class FilePrintProxy extends JPanel implements IVisualProxy {
        private final FilePrintThread printThread;
        private JProgressBar progressBar;
        private JLabel statusMessage;
        private JLabel remainingMessage;
        private JLabel timeMessage;
        /**
         * These shadow the outer fields of the same names; the proxy keeps its own cache,
         * refreshed every three seconds.
         */
        private long timeRemaining;
        private long timeChecked;
        private StringBuffer stringBuffer;
        /**
         * The formatter writes into stringBuffer, which getTime clears and reuses on each call.
         */
        private Formatter formatter;
        private final String calculating = getString("calculating");
        private final String remaining = getString("time_remaining");
        private final String time_format = getString("time_format");
        private final String seconds_format = getString("seconds_format");
        
        public FilePrintProxy(FilePrintThread printThread) {
            super();
            this.printThread = printThread;
            setOpaque(false);
            
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            
            progressBar = new JProgressBar();
            progressBar.setMinimum(0);
            progressBar.setMaximum(100);
            progressBar.setStringPainted(true);
            // Starts from the current progress, so a proxy created mid-job begins at the right
            // position.
            progressBar.setValue((int) printThread.progress);
            progressBar.setAlignmentX(0.5f);

            Dimension dim = progressBar.getPreferredSize();
            // Setting the same size as preferred, minimum and maximum fixes the width at 400 while
            // keeping the preferred height.
            dim.width = 400;
            progressBar.setPreferredSize(dim);
            progressBar.setMaximumSize(dim);
            progressBar.setMinimumSize(dim);

            statusMessage = new JLabel();
            statusMessage.setAlignmentX(0.5f);

            remainingMessage = new JLabel();
            remainingMessage.setAlignmentY(0.5f);
            
            timeMessage = new JLabel();
            timeMessage.setAlignmentY(0.5f);
            
            JPanel timeMessageContainer = new JPanel();
            timeMessageContainer.setOpaque(false);
            timeMessageContainer.setLayout(new BoxLayout(timeMessageContainer, BoxLayout.X_AXIS));
            timeMessageContainer.setAlignmentX(0.5f);
            timeMessageContainer.add(remainingMessage);
            timeMessageContainer.add(timeMessage);
            
            JPanel container = new JPanel();
            container.setOpaque(false);
            container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
            container.setAlignmentY(0.5f);
            container.add(Box.createVerticalStrut(10));
            container.add(statusMessage);
            container.add(Box.createVerticalStrut(7));
            container.add(progressBar);
            container.add(Box.createVerticalStrut(7));
            container.add(timeMessageContainer);
            container.add(Box.createVerticalGlue());
            add(container);
            
            stringBuffer = new StringBuffer();
            formatter = new Formatter(stringBuffer);
        }

        public String getTime() {
            stringBuffer.setLength(0);
            // Figure out Print Time Remaining here
            long now = System.currentTimeMillis();
            
            // Wait for a minimum ms and progress before calculating
            if (printThread.timeElapsed == null || ((now - printThread.timeElapsed.getStartTime())) < 2000
                    || printThread.progress < 5)
                return calculating;
            
            // Between recomputations the display counts down from the cached value. For example,
            // 90000 ms cached and checked 1500 ms ago gives ms = 88500.
            if (timeChecked == 0 || ((now - timeChecked) > 3000) || timeRemaining <= 0) {
                timeChecked = now;
                timeRemaining = calculateRemainingTime(now);
            }

            long ms = timeRemaining - (now - timeChecked);
            // Continuing the example: 88500 ms is 88 s, so minutes = 1 and seconds = 28. Minutes
            // never go below zero.
            long minutes = (ms / 1000 / 60) > 0 ? (ms / 1000 / 60) : 0;
            long seconds = ((ms / 1000) % 60);

            // time_format takes minutes and seconds, while seconds_format takes seconds alone;
            // both are resource strings.
            if(minutes > 0)
                formatter.format(time_format, minutes, seconds);
            else
                formatter.format(seconds_format, seconds);
            return stringBuffer.toString();
        }
        
        public long calculateRemainingTime(long now) {
            // The same extrapolation as the outer method. getTime only calls this once progress is
            // at least 5, so there is no division by zero.
            return (long) ((now - printThread.timeElapsed.getStartTime()) / printThread.progress
                    * (100.0f - printThread.progress));
        }

        public JComponent getComponent() {
            return this;
        }

        /**
         * The argument is ignored; every value is read from the outer instance each time.
         */
        public void updateProxy(Object changedObject) {
            progressBar.setValue(Math.round(printThread.progress));
            statusMessage.setText(printThread.display_string);
            remainingMessage.setText(remaining);
            timeMessage.setText(getTime());
        }
    }

    class FilePrintStatusListener implements IStatusListener {
        
        FilePrintThread printThread;
        
        FilePrintStatusListener(FilePrintThread printThread) {
            this.printThread = printThread;
        }
        
        public void receiveStatus(IStatusMessage message) {
            if (message instanceof PercentDoneMessage) {
                // The message's percentage is a fraction: 0.25 becomes progress 25 here but is
                // passed to setCompletedPercent unscaled.
                printThread.progress = ((ImageStore.PercentDoneMessage) message).getPercentage() * 100;
                proxyManager.updateProxies();
                if(printThread.request != null && printThread.request.printSettings != null) {
                    printThread.request.printSettings.setCompletedPercent(((ImageStore.PercentDoneMessage) message).getPercentage());
                    // This is -1 until the outer method's 7.5 s and 5 percent thresholds are met.
                    printThread.request.printSettings.setRemainingMilliseconds(calculateRemainingMilliseconds());
                }
            }
            else if (message instanceof ImageStore.StoreFinishedMessage) {
                // On success, progress is reset and proxies are refreshed, then the response is
                // answered before finishState(true, ...). String.valueOf passes "null" when there
                // is no response.
                printThread.progress = 0;
                proxyManager.updateProxies();
                IResponse response = printThread.request.getResponse();
                if (response != null)
                    response.respond();
                if(printThread.request != null && printThread.request.stateListener != null)
                    printThread.request.stateListener.finishState(true, String.valueOf(response));
            }
            else if (message instanceof ImageStore.StoreFailedMessage) {
                printThread.progress = 0;
                // The write-failed text replaces the status before the refresh so proxies show it,
                // and the state listener then gets finishState(false, ...).
                printThread.display_string = write_failed;
                proxyManager.updateProxies();
                IResponse response = printThread.request.getResponse();
                if (response != null)
                    response.respond();
                if(printThread.request != null && printThread.request.stateListener != null)
                    printThread.request.stateListener.finishState(false, String.valueOf(response));
            }
        }
        
    }

    /**
     * The message fields of the outer class and of each proxy are looked up through this when
     * their instance is created.
     */
    static String getString(String key) {
        return PrintUtils.getString(key);
    }
}
