/*
 * Fills empty scanline slots with successive rows from the printable's image and queues them for
 * the consumer. For each row it takes an empty slot and copies the row in. It then pads the rest
 * of the slot with the no-ink byte and offers the slot to the filled queue. When no slot is free
 * it sleeps 10 ms. producerComplete is set only after the last row, so an early termination leaves
 * it false.
 */
package onyx.core.printer;

import onyx.core.sourceimage.JAIPixelGrabber;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;

class JNIServicePlugin$ScanlineProducer implements IWorkMessage {
	final JNIServicePlugin plugin;

	JNIServicePlugin$ScanlineProducer(JNIServicePlugin parent) {
		super();
		plugin = parent;
	}

	public void performWork(Worker sourceWorker) {
		IPrintable printable = plugin.printServiceRequest.printable;
		JAIPixelGrabber grabber = new JAIPixelGrabber(printable.getPrintImage());

		int scanline = 0;
		int totalScanlines = printable.getTotal();
		// One row buffer is reused for every row, because write copies it into the slot.
		byte[] data = new byte[printable.getScanlineSize()];

		while (scanline < totalScanlines) {
			if (sourceWorker.checkTerminate())
				return;

			JNIServicePlugin$Scanline nextNode = plugin.emptyScanlineQueue.poll();
			if (nextNode != null) {
				plugin.emptyCount.decrementAndGet();

				grabber.getScanLine(scanline, data);
				nextNode.write(data, 0, data.length);
				nextNode.fillToEnd();
				scanline++;

				// The slot is queued before the counter is incremented, mirroring the consumer's
				// poll-then-decrement order.
				plugin.filledScanlineQueue.offer(nextNode);
				plugin.filledCount.incrementAndGet();
			} else {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {}
			} 
		} 

		// The consumer waits for this flag and an empty filled queue before finishing the job.
		plugin.producerComplete.set(true);
	} 
}
