/*
 * Thread that fills the pool: it takes an empty scanline, copies image row i into it, pads it,
 * marks it ready and queues it as filled, for rows 0 to total-1 in order. When no empty line is
 * free it sleeps 10 ms and retries.
 */
package onyx.core.printer;

import onyx.core.sourceimage.JAIPixelGrabber;

class ScanlineProducer extends Thread {
    private boolean cancel = false;
    final JNIPrintService service;
    /**
     * Constructor 
     * 
     * @param service the print service that owns the scanline queues
     */
    public ScanlineProducer(JNIPrintService service) {
        super("ScanlineProducer");
        this.service = service;
    }

    /**
     * Run the producer
     */
    public void run() {
        try {
            IPrintable printable = service.printServiceRequest.printable;
            JAIPixelGrabber grabber = new JAIPixelGrabber(printable.getPrintImage());
            int i = 0;
            int total = printable.getTotal();
            // One row-sized array is reused, and getScanLine returns the array written for each
            // row.
            byte[] scanline = new byte[printable.getScanlineSize()];
            while (!cancel && i < total) {
                Scanline line = service.emptyScanlineQueue.poll();
                if (line != null) {
                    service.emptyCount--;
                    
                    scanline = grabber.getScanLine(i, scanline);
                    line.write(scanline, 0, scanline.length);
                    line.fillToEnd();
                    // The row number advances only when a line was taken, so no row is skipped
                    // while waiting.
                    i++;
                    service.filledScanlineQueue.offer(line);
                    service.filledCount++;

                    continue;
                }
                //No ready scanlines wait a little
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
             // Set on completion, cancel or error, so the consumer can stop once it has drained
             // the filled queue.
             service.producerComplete = true;
        }
    }

    public void cancel() {
        this.cancel = true;
    }
}
