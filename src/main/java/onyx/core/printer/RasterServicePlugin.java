package onyx.core.printer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.PixelInterleavedSampleModel;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.media.jai.PlanarImage;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

import onyx.core.requests.PrintServiceRequest;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.monitoring.DebugMonitor;
import onyx.framework.ui.OnyxApp;

/**
 * Implementation plugin for the PluggablePrintService.  Defines the
 * IWorkMessage's for this plugin as well as the Consumer and Producer
 * data queue.
 *
 **/
@LanguageResourceKey("core/printer")
final class RasterServicePlugin implements PluggablePrintService.IServicePlugin
{
    AtomicBoolean consumerStopped = new AtomicBoolean();
    AtomicBoolean producerStopped = new AtomicBoolean();
    AtomicBoolean printFailed = new AtomicBoolean(false);

    /**
     * Queue capacity read once per plugin; defaults to 2 blocks and bounds how far the producer
     * may run ahead of the printer.
     */
    final int num_queued_blocks = Integer.parseInt(OnyxApp.getProperty("num_print_raster_chunks", "2"));

    /**
     * block propagation queue.  The Producer thread fills the queue
     * with data to print.  The Consumer thread empties the queue
     * submitting the data to the printer.
     */
    BlockingQueue<RasterData> filledDataQueue;
    // Package-Private Fields
    /**
     * Print Request
     */
    PrintServiceRequest printServiceRequest;

    PrintQueueMonitor queueMonitor;

    /**
     * Set by the consumer thread and read by cancel and the producer, so every access goes through
     * consumerWorkerLock.
     */
    Thread consumerWorker = null;
    Object consumerWorkerLock = new Object();

    /**
     * Constructor
     */
    RasterServicePlugin()
    {
        if( DebugMonitor.debugMonitoringEnabled() )
        {
            queueMonitor = new PrintQueueMonitor(this);
            DebugMonitor.addMonitor(queueMonitor, "PrintQueue Monitor");
        }
        // Bounded queue, so put blocks once num_queued_blocks blocks wait for the consumer.
        filledDataQueue = new ArrayBlockingQueue<>(num_queued_blocks);
    }

    /**
     * Prepares the plugin for a new print request.
     * @param request The request to print
     */
    @Override
    public void initialize(PrintServiceRequest request)
    {
        this.printServiceRequest = request;
        // Clears blocks left from an earlier request and rearms both stop flags; printFailed is
        // not reset here.
        filledDataQueue.clear();
        producerStopped.set( false );
        consumerStopped.set( false );

        PlanarImage image = printServiceRequest.printable.getPrintImage();
        // The producer casts tile buffers to DataBufferByte, so only pixel-interleaved byte images
        // are expected.
        assert( image.getSampleModel() instanceof PixelInterleavedSampleModel );
        printServiceRequest.getTree().addNode("total_scanlines", Integer.toString(image.getHeight()));
        // Scanline size is width times samples per pixel, e.g. 1000 pixels with 4 elements gives
        // 4000.
        printServiceRequest.getTree().addNode("scanline_size", Integer.toString(image.getWidth() * image.getSampleModel().getNumDataElements()));
    }

    /**
     * Interrupts the consumer thread if it has started.
     */
    @Override
    public void cancel()
    {
        synchronized(consumerWorkerLock)
        {
            // Null until the consumer has started, in which case there is nothing to interrupt.
            if( consumerWorker != null )
            {
                consumerWorker.interrupt();
            }
        }
    }

    /**
     * @return The work message that sends the queued blocks to the printer
     */
    @Override
    public IWorkMessage getConsumer()
    {
        return new RasterConsumer(this);
    }

    /**
     * Creates the work message that queues the blocks to print.
     * @return The producer work message
     */
    @Override
    public IWorkMessage getProducer()
    {
        return new RasterProducer(this);
    }

    /**
     * Utility method to get language localized strings for this class
     * @param id_string The string to look up
     * @return The localized string.
     */
    static String getString( String id_string )
    {
        // Strings are looked up under JNIPrintService, not this class.
        return ResourceProvider.Factory.getInstance().getString( JNIPrintService.class, id_string );
    }

    /**
     * Panel used to monitor the print queue while printing is in the process
     */
    static class PrintQueueMonitor extends JPanel implements ActionListener
    {
        /** Progressbar for showing the filled blocks in queue */
        private JProgressBar filledBar;
        private Timer timer;
        /**
         * Running sum of sampled queue sizes; with sampleCount it gives an average fill.
         */
        private double totalFilled;
        private long sampleCount = 0;	
        final RasterServicePlugin plugin;

        /**
         * Constructor
         */
        public PrintQueueMonitor(RasterServicePlugin plugin)
        {
            super();
            this.plugin = plugin;
            filledBar = new JProgressBar(0, plugin.num_queued_blocks);
            filledBar.setString("Filled Blocks");
            filledBar.setStringPainted(true);	
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            add(filledBar);
            add(Box.createVerticalStrut(5));
            add(Box.createVerticalGlue());

            // A zero delay fires as often as the Swing event queue allows.
            timer = new Timer(0, this);
        }

        /**
         * Turn on the timer
         */
        public void startTimer()
        {
            timer.start();
            // Totals are reset on every start so each job is sampled separately.
            totalFilled = 0;
            sampleCount = 0;
        }

        /**
         * Stop the timer
         */
        public void stopTimer()
        {
            timer.stop();
        }

        /**
         * Listens to the timer and updates the progressbars
         * @param e The timer event
         */
        @Override
        public void actionPerformed(ActionEvent e)
        {
            if (e.getSource() == timer) 
            {
                // Once the consumer has stopped the bar is pinned to zero instead of showing stale
                // leftovers.
                if( !plugin.consumerStopped.get() )
                {
                    filledBar.setValue(plugin.filledDataQueue.size());
                    totalFilled += plugin.filledDataQueue.size();		
                    sampleCount++;
                    updateUI();
                }
                else
                {
                    filledBar.setValue(0);
                }
            }
        }
    }
}
