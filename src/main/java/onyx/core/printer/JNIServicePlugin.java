/*
 * Runs a producer/consumer print pipeline over a fixed pool of scanline slots carved from one
 * direct buffer. initialize must be called before getConsumer or getProducer. It allocates the
 * buffer, gives each slot its own slice, queues every slot as empty, and resets the flags and
 * counters. The producer moves slots from the empty queue to the filled queue, and the consumer
 * moves them back. The atomic counters mirror the queue sizes for the debug monitor. cancel drops
 * both queues along with the request and the buffer.
 */
package onyx.core.printer;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import onyx.core.requests.PrintServiceRequest;
import onyx.framework.monitoring.DebugMonitor;
import onyx.framework.ui.OnyxApp;
import onyx.printer.PrintUtils;

final class JNIServicePlugin implements PluggablePrintService.IServicePlugin {

	/**
	 * The pool size comes from num_print_scanlines and defaults to 10. A non-numeric value throws
	 * when the plugin is constructed.
	 */
	final int NUM_SCANLINES = Integer.parseInt(OnyxApp.getProperty("num_print_scanlines", "10"));
	ConcurrentLinkedQueue<JNIServicePlugin$Scanline> emptyScanlineQueue = new ConcurrentLinkedQueue<JNIServicePlugin$Scanline>();
	ConcurrentLinkedQueue<JNIServicePlugin$Scanline> filledScanlineQueue = new ConcurrentLinkedQueue<JNIServicePlugin$Scanline>();
	AtomicBoolean consumerComplete = new AtomicBoolean(), producerComplete = new AtomicBoolean();
	final AtomicInteger filledCount = new AtomicInteger(), emptyCount = new AtomicInteger();
	JNIServicePlugin$PrintQueueMonitor queueMonitor;

	ByteBuffer memoryBlock;
	PrintServiceRequest printServiceRequest;

	public JNIServicePlugin() {
		if(DebugMonitor.debugMonitoringEnabled()) {
			queueMonitor = new JNIServicePlugin$PrintQueueMonitor(this);
			DebugMonitor.addMonitor(queueMonitor, "PrintQueue Monitor");
		}
	}

	public void initialize(PrintServiceRequest request) {
		int scanSize = request.printable.getScanlineSize();
		printServiceRequest = request;
		// For example, 4000-byte scanlines with 10 slots allocate 40000 bytes.
		memoryBlock = ByteBuffer.allocateDirect(scanSize * NUM_SCANLINES);//allocate the direct buffer to hold the scanline data

		filledScanlineQueue.clear();
		emptyScanlineQueue.clear();
		producerComplete.set(false);
		consumerComplete.set(false);

		emptyCount.set(NUM_SCANLINES);
		filledCount.set(0);

		for (int i = 0; i < NUM_SCANLINES; i++) {
			memoryBlock.position(i * scanSize);//move the position to the start of this scanline
			// The slice starts at the current position, so slot 3 covers bytes 12000 to 15999 in
			// the example above. Its limit confines writes to that range.
			ByteBuffer memorySlice = memoryBlock.slice();//slice the original buffer so future puts will only affect this slice
			memorySlice.limit(scanSize);//set the limit of this slice

			JNIServicePlugin$Scanline scanline = new JNIServicePlugin$Scanline(i, memorySlice);
			emptyScanlineQueue.offer(scanline);
		}

		int total = printServiceRequest.printable.getTotal();
		// Stored in the request tree, which is later passed to the bridge's start call.
		printServiceRequest.getTree().addNode("total_scanlines", Integer.toString(total));
	}

	public void cancel() {
		if(emptyScanlineQueue != null)
			emptyScanlineQueue.clear();
		if(filledScanlineQueue != null)
			filledScanlineQueue.clear();

		printServiceRequest = null;
		memoryBlock = null;
	}

	public JNIServicePlugin$ScanlineConsumer getConsumer() {
		return new JNIServicePlugin$ScanlineConsumer(this);
	}

	public JNIServicePlugin$ScanlineProducer getProducer() {
		return new JNIServicePlugin$ScanlineProducer(this);
	}

	static String getString(String key) {
		return PrintUtils.getString(key);
	}
}
