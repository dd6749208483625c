/*
 * Prints a job with a producer thread and a consumer thread that share a fixed pool of scanline
 * buffers. doService and cancelService first offer themselves to the active-object delegate as
 * messages, and do the work only when queueActiveMethod returns false. doService cuts one direct
 * memory block into NUM_SCANLINES slices and puts them all on the empty queue before starting both
 * threads, so lines cycle from empty to filled and back. The package-private fields are the state
 * that the producer, the consumer and the debug monitor read and write.
 */
package onyx.core.printer;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

import onyx.core.requests.PrintServiceRequest;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.monitoring.DebugMonitor;
import onyx.framework.ui.OnyxApp;
import onyx.printer.PrintUtils;

public class JNIPrintService implements IPrintService {
    
    /**
     * Pool size comes from the num_print_scanlines property, default 10; a non-numeric value makes
     * construction throw NumberFormatException.
     */
    final int NUM_SCANLINES = Integer.parseInt(OnyxApp.getProperty("num_print_scanlines", "10"));
    
    private final IActiveObjectDelegate activeDelegate = ActiveObjectDelegate.getActiveDelegate();

    PrintServiceRequest printServiceRequest = null;
    ConcurrentLinkedQueue<Scanline> filledScanlineQueue = null;
    ConcurrentLinkedQueue<Scanline> emptyScanlineQueue = null;

    ByteBuffer memoryBlock = null;

    private ScanlineProducer producer = null;
    private ScanlineConsumer consumer = null;

    boolean producerComplete = false;
    boolean consumerComplete = false;
    
    /**
     * Counters for the monitor: empty starts at NUM_SCANLINES and filled at 0, and each poll or
     * offer on a queue moves one of them by one.
     */
    int emptyCount, filledCount;
    PrintQueueMonitor  queueMonitor;

    public JNIPrintService() {
        if(DebugMonitor.debugMonitoringEnabled()) {
            queueMonitor = new PrintQueueMonitor(this);
            DebugMonitor.addMonitor(queueMonitor, "PrintQueue Monitor");
        }
    }

    /**
     * Do the print service
     * 
     * @param printServiceRequest the print request
     */
    public void doService(PrintServiceRequest printServiceRequest) {
        if(!activeDelegate.queueActiveMethod(new DoServiceActiveMessage(this, printServiceRequest))) {
            if (printServiceRequest != null && printServiceRequest.printable != null) {
                final int scanlineSize = printServiceRequest.printable.getScanlineSize();
                this.printServiceRequest = printServiceRequest;

                filledScanlineQueue = new ConcurrentLinkedQueue<Scanline>();
                emptyScanlineQueue = new ConcurrentLinkedQueue<Scanline>();
                // Example: a scanline size of 4800 with 10 lines gives a 48000-byte block, and
                // line i's slice starts at byte i*4800.
                memoryBlock = ByteBuffer.allocateDirect(scanlineSize * NUM_SCANLINES);

                producer = new ScanlineProducer(this);
                // The consumer reads printServiceRequest in its constructor, so the request must
                // already be assigned above.
                consumer = new ScanlineConsumer(this);

                producerComplete = false;
                consumerComplete = false;

                emptyCount = NUM_SCANLINES;
                filledCount = 0;

                for (int i = 0; i < NUM_SCANLINES; ++i) {
                    memoryBlock.position(i * scanlineSize);
                    // slice() shares the block's memory from the current position, so bytes
                    // written to a Scanline land in the block handed to the bridge; the limit
                    // trims the slice to one line.
                    ByteBuffer buffer = memoryBlock.slice();
                    buffer.limit(scanlineSize);

                    Scanline scanline = new Scanline(i, buffer);
                    emptyScanlineQueue.offer(scanline);
                }                


                int total = this.printServiceRequest.printable.getTotal();
                this.printServiceRequest.getTree().addNode("total_scanlines", Integer.toString(total));

                producer.start();
                consumer.start();
            }
        }
    }

    /**
     * Cancel the current doService
     */
    public void cancelService() {
        if(!activeDelegate.queueActiveMethod(new CancelServiceActiveMessage(this))) {
            try {
                if (consumer != null) {
                    consumer.cancel();
                    // Both threads are joined before the finally block nulls the fields they read;
                    // an interrupt skips the remaining joins, but the fields are still cleared.
                    consumer.join();
                }
    
                if (producer != null) {
                    producer.cancel();
                    producer.join();
                }
            } catch (InterruptedException e) {
            } finally {
                if(emptyScanlineQueue != null) {
                    emptyScanlineQueue.clear();
                }
                
                if(filledScanlineQueue != null) {
                    filledScanlineQueue.clear();
                }
                
                printServiceRequest = null;
                emptyScanlineQueue = null;
                filledScanlineQueue = null;
                memoryBlock = null;
                consumer = null;
                producer = null;
            }
        }
    }
    
    static String getString(String key) {
        return PrintUtils.getString(key);
    }
}
