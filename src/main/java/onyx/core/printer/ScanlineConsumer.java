/*
 * Thread that drives one print job through a PrintBridge. It starts the job, takes filled
 * scanlines from the service's queue, passes each line's index to the bridge and returns the line
 * to the empty queue. It stops when the producer is done and the queue is drained, when cancel is
 * set, or when a send fails. Afterwards it ends the job and, in RIP queue mode, moves or deletes
 * the spooled temp file. A 500 ms Swing timer publishes completion and a remaining-time estimate
 * into the print settings.
 */
package onyx.core.printer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Timer;

import onyx.core.printer.exception.FrameInitializationException;
import onyx.core.printer.exception.JobInitializationException;
import onyx.core.printer.exception.PrintAbortException;
import onyx.core.printer.exception.ScanlineWriteException;
import onyx.framework.activeobject.IResponse;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.TimeElapsed;
import onyx.printer.exception.InvalidMediaModeException;
import onyx.printer.exception.InvalidPrinterException;
import onyx.printer.exception.PrintException;

class ScanlineConsumer extends Thread {

    /**
     * Assigned in run after the progress timer has started, so the timer callback null-checks it.
     */
    PrintBridge bridge;
    private TimeElapsed timeElapsed;
    private long timeRemaining;
    private long timeChecked;
    /**
     * Set from another thread by cancel; read on each loop pass and again to choose bridge.cancel
     * over finish and the canceled message.
     */
    private boolean cancel = false;
    /**
     * Set by failService, which has already reported finishState(false); it suppresses a second
     * finish report after the loop.
     */
    private boolean failed = false;
    /**
     * Count of lines the bridge accepted; drives both the completion fraction and the time
     * estimate.
     */
    int currentScanline = 0;
    final int totalScanlines;
    final JNIPrintService service;
 
    /**
     * Constructor 
     * 
     * @param service the print service that owns the scanline queues
     */
    public ScanlineConsumer(JNIPrintService service) {
        super("ScanlineConsumer");
        this.service = service;
        totalScanlines = service.printServiceRequest.printable.getTotal();
    }

    /**
     * Run the consumer
     */
    public void run() {
        assert(service.printServiceRequest != null);
        
        if(service.queueMonitor != null) {
            service.queueMonitor.startTimer();
        }

        Timer timer = null;
        try {
            timeElapsed = new TimeElapsed(true);
            timeElapsed.formatToErrorLog("Starting print");
            timer = new Timer(500, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    //See if we are spooling
                    double completion = 0;
                    if (bridge != null && bridge.isSpooling()) {
                        // While spooling, completion is the mean of spool and print progress, e.g.
                        // 0.8 and 0.4 give 0.6.
                        completion = (bridge.getSpoolProgress() + bridge.getPrintProgress()) * 0.5;
                    } else if (totalScanlines > 0) {
                        // Otherwise it is the sent fraction, e.g. 250 of 1000 gives 0.25; a zero
                        // total leaves it at 0.
                        completion = (double)currentScanline/(double)totalScanlines;
                    }
                    if(service.printServiceRequest != null) {
                        service.printServiceRequest.printSettings.setCompletedPercent(completion);
                        service.printServiceRequest.printSettings.setRemainingMilliseconds(calculateRemainingMilliseconds());
                    }
                }
            });

            timer.start();

            // The printer node of the request tree selects which bridge is created.
            bridge = PrintBridge.createPrintObject(service.printServiceRequest.getTree().getNodeValue("printer"));

            // startJob has already reported the failure; returning runs only the finally block, so
            // endJob is not called.
            if (!startJob()) {
                return;
            }

            while (!cancel) {
                boolean producerDone = service.producerComplete;
                Scanline scanline = service.filledScanlineQueue.poll();

                if (scanline != null) {
                    // Counter updates mirror the queue moves for the monitor: filled drops on this
                    // poll and empty rises after the offer below.
                    service.filledCount--;
                    
                    boolean sent = sendScanline(scanline);
                    // The line goes back to the empty queue only after the send has returned,
                    // which keeps the buffer region from being overwritten during the send.
                    service.emptyScanlineQueue.offer(scanline);
                    service.emptyCount++;
                    // On a send failure the loop exits without endJob; the bridge is destroyed
                    // without being finished.
                    if (!sent) {
                        bridge.destroy();
                        return;
                    }
                    continue;
                }

                // The producer flag is read before the poll and acted on only after an empty poll,
                // so every filled line is sent before the loop ends.
                if (producerDone) {
                    break;
                }

                // The queue is empty but the producer is still running, so wait 10 ms and poll
                // again.
                Thread.sleep(10);
            }
            // Reached after a full drain or a cancel; endJob then finishes or cancels the job to
            // match.
            endJob();

            // A cancel reports finishState(false) with the canceled message; a full run reports
            // true with the success message.
            if (!failed && service.printServiceRequest.stateListener != null) {
                service.printServiceRequest.stateListener.finishState(!cancel,
                                   JNIPrintService.getString(cancel ? "print_canceled_message" : "print_successful_message"));
            }
        } catch (InterruptedException e) {
            if (service.printServiceRequest.stateListener != null) {
                service.printServiceRequest.stateListener.finishState(false,
                                   JNIPrintService.getString("print_canceled_message"));
            }
        } finally {
            if (timer != null) {
                timer.stop();
            }
            if(service.queueMonitor != null) {
                service.queueMonitor.stopTimer();
            }
            
            // The queue monitor reads this to stop sampling; it is set on every exit path.
            service.consumerComplete = true;

            timeElapsed.stopTime();
            timeElapsed.formatToErrorLog("Finished printing");

            // The response goes out after success, cancel or failure alike.
            if (service.printServiceRequest!= null) {
                IResponse response = service.printServiceRequest.getResponse();
                if(response != null) {
                    response.respond();
                }
            }
        }
    }

    /**
     * Tell the consumer to cancel its work
     */
    public void cancel() {
        // The loop sees the flag on its next pass; printServiceRequest must still be set, and
        // cancelService calls this before clearing it.
        this.cancel = true;
        if(service.printServiceRequest.stateListener != null)
            service.printServiceRequest.stateListener.cancelState();
    }
    
    private void failService(String message) {
        // Marks the failure, logs it, and reports finishState(false) with the message if a
        // listener is set.
        failed = true;
        ErrorLog.getInstance().logError("Print Failed: " + message);
        if (service.printServiceRequest.stateListener != null) {
            service.printServiceRequest.stateListener.finishState(false, message);
        }
    }

    private boolean startJob() {
        try {
            // The bridge receives the shared memory block and the line count, so it can locate any
            // line's bytes from its index alone.
            bridge.start(service.printServiceRequest.getTree(), service.memoryBlock, service.NUM_SCANLINES);
            return true;
        } catch (PrintException e) {
            // A message from the bridge takes priority; only a null or empty one falls back to a
            // string chosen by exception type, e.g. InvalidMediaModeException gives
            // invalid_media_mode_error.
            String message = bridge.getErrorMessage();

            if (message == null || message.length() == 0) {
                if (e instanceof InvalidPrinterException) {
                    message = JNIPrintService.getString("invalid_printer_error");
                } else if (e instanceof InvalidMediaModeException) {
                    message = JNIPrintService.getString("invalid_media_mode_error");
                } else if (e instanceof JobInitializationException) {
                    message = JNIPrintService.getString("job_initialization_error");
                } else if (e instanceof FrameInitializationException) {
                    message = JNIPrintService.getString("frame_initialization_error");
                } else if (e instanceof PrintAbortException) {
                    message = JNIPrintService.getString("print_abort_error");
                } else {    //null or unknown
                    message = JNIPrintService.getString("unknown_print_error");
                }
            }
            failService(message);
        } catch (onyx.framework.jni.exceptions.SecurityException e) {
            failService(JNIPrintService.getString("key_error"));
        } catch (Exception e) {
            failService(JNIPrintService.getString("unknown_print_error"));
        } catch (UnsatisfiedLinkError e) {
            // UnsatisfiedLinkError is an Error, not an Exception, so the catch above misses it and
            // it needs its own branch.
            failService(JNIPrintService.getString("no_library_error"));
        }

        return false;
    }

    private boolean sendScanline(Scanline scanline) {
        try {
            // index() also marks the line PRINTING; the bridge reads the line from the shared
            // block by that index.
            bridge.scanlineReady(scanline.index());
            currentScanline++;
            return true;
        } catch (PrintException e) {
            if (e instanceof ScanlineWriteException) {
                failService(JNIPrintService.getString("scanline_write_error"));
            } else if (e instanceof PrintAbortException) {
                failService(JNIPrintService.getString("print_abort_error"));
            } else {    //null or unknown
                failService(JNIPrintService.getString("unknown_print_error"));
            }
        } catch (NullPointerException e) {
            failService(JNIPrintService.getString("scanline_null_pointer_error"));
        } catch (UnsatisfiedLinkError e) {
            failService(JNIPrintService.getString("no_library_error"));
        } catch (OutOfMemoryError e) {
        	failService(JNIPrintService.getString("no_memory"));
        } finally {
            // Reset rewinds the slice and marks it EMPTY whether the send succeeded or failed, so
            // the line is ready for its next write when it is offered back.
            scanline.reset();
        }

        return false;
    }

    private void endJob() {
        try {
            if (cancel) {
                bridge.cancel();
            } else {
                bridge.finish();
            }
        } catch (NullPointerException e) {
            failService(JNIPrintService.getString("end_job_null_pointer_error"));
        } catch (UnsatisfiedLinkError e) {
            failService(JNIPrintService.getString("no_library_error"));
        } finally {
            bridge.destroy();
        }

        // If we are using a RIP queue we need to delete the temp file that we created.
        if(PrintMethod.getAppPrintMethod().equals(PrintMethod.RIP_QUEUE)) {
            // Should contain a temp folder holding our job
            String ripDir = OnyxApp.getProperty("input_dir") + File.separator +
                            service.printServiceRequest.getTree().getNodeValue("printer") + File.separator;
            // Example: input_dir /in and printer P1 give ripDir /in/P1/ and tempDir /in/P1/temp/.
            String tempDir = ripDir + "temp" + File.separator;

            File dir = new File(tempDir);

            if(dir.isDirectory()) {
                String[] names = dir.list();
                //Assume that there is only one file for now.
                if (names.length > 0) {
                    String filename = names[names.length-1];

                    File file = new File(tempDir + File.separator + filename);

                    // A finished job moves from temp into the printer folder under a free name; a
                    // canceled one is deleted.
                    if (!cancel) {
                        File newFile = checkUniqueName(new File(ripDir + File.separator + filename));
                        // A failed rename reports an error and returns, leaving the temp directory
                        // in place.
                        if (!file.renameTo(newFile)) {
                            failService(JNIPrintService.getString("unknown_print_error"));
                            return;
                        }
                    }
                    else {
                        file.delete();
                    }
                }

                // File.delete removes only empty directories, so the remaining entries are deleted
                // first.
                File[] files = dir.listFiles();

                //Clean up any stray files that may be floating in the temp directory
                for(File tmp : files) {
                    tmp.delete();
                }
                dir.delete();
            }
        }
    }
			
    /**
     * Checks to make sure the destination filename is unique
     *
     * @param   file    The file to check for uniqueness
     *
     * @return  The unique filename
     */
    private File checkUniqueName(File file) {

        // A name that is not taken is returned unchanged.
        if(file.exists()) {

            String basename = null;
            String path = file.getParent();
            // The name must contain .Job; the text before its first occurrence is the base that
            // takes the ~N counter.
            String tempName = file.getName().substring(0, file.getName().indexOf(".Job"));
            File current;

            // Example: if report.Job is taken the next try is report~1.Job, and if that is taken
            // too the numeric suffix climbs to report~2.Job; a non-numeric suffix, as in a~b, gets
            // ~1 appended, giving a~b~1.
            do {
                if (tempName.contains("~")) {
                    basename = tempName.substring(tempName.lastIndexOf('~')+1);
                    int  tempCount = -1;

                    //If the text after the ~ is a number, increment it;
                    //otherwise start a new counter
                    try {
                        tempCount = Integer.valueOf(basename);
                        //Make a new tempname
                        tempCount++;
                        tempName = tempName.substring(0, tempName.lastIndexOf('~')+1)+tempCount;
                    } catch(NumberFormatException e) {
                        tempName = tempName + "~1";
                    }
                } else {
                    tempName = tempName + "~1";
                }
                String jobName = tempName.concat(".Job");
                current = new File(path + File.separator + jobName);
            } while( current.exists() );
            return current;
        } else {
            return file;
        }
    }
    
    final long calculateRemainingMilliseconds() {
        // -1 means no estimate; timeElapsed stays null until run starts it.
        if(timeElapsed == null) {
            return -1;
        }

        long currentTime = System.currentTimeMillis();

        // Elapsed time
        long elapsedTime =  currentTime  - timeElapsed.getStartTime();

        if (totalScanlines == 0 || currentScanline == 0) {
            return -1;
        }
        double completed = (double)currentScanline/totalScanlines;
        // Example: 10000 ms elapsed with 250 of 1000 lines sent gives completed 0.25 and
        // 10000/0.25 - 10000 = 30000 ms left.
        double remainingTotal = (double)elapsedTime/completed - elapsedTime;

        // Only estimate after enough time and scanlines, and refresh at most every two seconds
        if (currentTime-timeElapsed.getStartTime() >= 7500 && currentScanline>=100) {
            // A first call, a cached value more than two seconds old, or a non-positive cached
            // value triggers a recompute; otherwise the cached estimate is returned.
            if (timeChecked == 0 || currentTime - timeChecked > 2000 || timeRemaining <= 0) {
                timeChecked = currentTime;
                timeRemaining = (long)remainingTotal;
            }
            return timeRemaining;
        } else {
            return -1;
        }
    }    

}
