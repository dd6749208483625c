package onyx.core.printer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.Timer;

import onyx.core.printer.exception.FrameInitializationException;
import onyx.core.printer.exception.JobInitializationException;
import onyx.core.printer.exception.PrintAbortException;
import onyx.core.printer.exception.ScanlineWriteException;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.persistence.DataTree;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.TimeElapsed;
import onyx.printer.exception.InvalidMediaModeException;
import onyx.printer.exception.InvalidPrinterException;
import onyx.printer.exception.PrintException;

/**
 * a print consumer runnable handles blocks of data coming through the filledQueue
 * and sends them to the printer
 */
class RasterConsumer implements IWorkMessage
{
    /***************************
     ** Fields
     ***************************/
    // The print object printing
    PrintBridge bridge;
    // The amount of time spent to print
    private TimeElapsed timeElapsed;
    // Fields for time estimation
    private long timeChecked;
    private long timeRemaining;
    // Current Scanline being processed
    double currentScanline;
    // Total number of scanlines for the print process
    int totalScanlines;
    // Print progress notifier
    private Timer progressUpdateTimer;

    final RasterServicePlugin plugin;

    /***************************
     ** Constructors
     ***************************/
    RasterConsumer( RasterServicePlugin plugin )
    {
        this.plugin = plugin;
        // Captured once; progress and time estimates divide by it and treat zero as unknown.
        this.totalScanlines = plugin.printServiceRequest.printable.getTotal();
    }

    /***************************
     ** Methods
     ***************************/
    public void performWork( Worker manager )
    {
        synchronized(plugin.consumerWorkerLock)
        {
            // Published so cancel and the finishing producer can interrupt a blocking take.
            plugin.consumerWorker = Thread.currentThread();
        }

        boolean jobFailed = false;

        try
        {
            if(!startJob())
            {
                return;
            }
            // Loop ends when the producer stops, the worker is terminated, or take is interrupted.
            while( !plugin.producerStopped.get() && !manager.checkTerminate() )
            {
                RasterData data = null;
                try
                {
                    data = plugin.filledDataQueue.take();
                }
                catch ( java.lang.InterruptedException e)
                {
                    // An interrupt is the normal wakeup after the producer finishes; any blocks
                    // still queued are printed below.
                    break; // Just break;
                }
                if( !processData(data) )
                {
                    jobFailed = true;
                    break;
                }
            }

            // Process the data objects left in the queue
            ArrayList<RasterData> cleanupList = new ArrayList<>();
            // Blocks queued before the producer stopped are still printed so the job is not
            // truncated.
            plugin.filledDataQueue.drainTo(cleanupList);
            for ( RasterData data : cleanupList )
            {
                if( !processData(data) )
                {
                    jobFailed = true;
                    break;
                }
            }
            // Termination marks the job cancelled even if every block printed.
            if( manager.checkTerminate() )
            {
                jobFailed = true;
            }
            // A producer failure also cancels, since the image was not fully sent.
            endJob( jobFailed || plugin.printFailed.get() );
        }
        catch(Exception e)
        {
            ErrorLog.getInstance().logError(e.toString());
            endJob(true);
        }
        finally
        {
            // Tells the producer and monitor to stop even when the job threw.
            plugin.consumerStopped.set(true);
        }
    }

    /**
     * Starts a print process.
     */
    private boolean startJob()
    {
        assert plugin.printServiceRequest != null;

        // Start monitoring the filled block queue if enabled
        if(plugin.queueMonitor != null)
        {
            plugin.queueMonitor.startTimer();
        }

        // Start the time counting for this print process
        timeElapsed = new TimeElapsed(true);
        timeElapsed.formatToErrorLog("Starting print");

        // Start the time estimation timer that submits every half-second
        // and display the result
        int NOTIFY_INTERVAL = 500;
        progressUpdateTimer = new Timer(NOTIFY_INTERVAL, new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                double progress = 0.0d;
                if(bridge != null && bridge.isSpooling())
                {
                    // While spooling, progress is the mean of spool and print progress, each
                    // weighted one half.
                    progress = ((bridge.getSpoolProgress()+bridge.getPrintProgress()) * 0.5d);
                }
                else if(totalScanlines > 0)
                {
                    // Example: 250 of 1000 scanlines gives 0.25.
                    progress = (currentScanline / (double)totalScanlines);
                }

                if(plugin.printServiceRequest != null)
                {
                    plugin.printServiceRequest.printSettings.setCompletedPercent(progress);
                    plugin.printServiceRequest.printSettings.setRemainingMilliseconds(calculateRemainingMilliseconds());
                }
            }
        });
        progressUpdateTimer.start();

        // Create the print object and start the job
        bridge = PrintBridge.createPrintObject(plugin.printServiceRequest.getTree().getNodeValue("printer"));
        try
        {
            DataTree printRequest = plugin.printServiceRequest.getTree();
            if(printRequest != null)
            {
                ErrorLog.getInstance().logDebug("Print Request: \n"+printRequest);
            }
            bridge.start(printRequest);
        }
        catch(PrintException e)
        {
            // A message from the print object takes precedence over the exception's.
            String errMsg = bridge.getErrorMessage();
            // If the print object didn't supply an error message,
            // use the one in this exception or a generic one
            if(errMsg == null || errMsg.length() == 0)
            {
                // Only these exception types carry messages worth showing; others get the generic
                // text.
                if(e instanceof InvalidPrinterException ||
                   e instanceof InvalidMediaModeException ||
                   e instanceof JobInitializationException ||
                   e instanceof FrameInitializationException ||
                   e instanceof PrintAbortException)
                {
                    errMsg = e.getLocalizedMessage();
                }
                else
                {
                    errMsg = RasterServicePlugin.getString("unknown_print_error");
                }
            }
            failService(errMsg);
            // Cleanup runs as cancelled so the listener and timers are released even though start
            // failed.
            cleanup(true);
            return false;
        }
        // A SecurityException signals a key error
        catch (onyx.framework.jni.exceptions.SecurityException e)
        {
            failService(RasterServicePlugin.getString("key_error"));
            cleanup(true);
            return false;
        }
        catch(Exception e)
        {
            failService(RasterServicePlugin.getString("unknown_print_error"));
            cleanup(true);
            return false;
        }
        catch(UnsatisfiedLinkError e)
        {
            failService(RasterServicePlugin.getString("no_library_error"));
            cleanup(true);
            return false;
        }
        return true;
    }

    /**
     * Sends a block of scanlines to the print object.
     * @return false if the block could not be printed
     */
    private boolean processData(RasterData data)
    {

        // Send the data to the print process
        try
        {
            bridge.processArray(data.getData(), data.getNumScanlines());
            // Counted only after a successful send, so progress reflects printed scanlines.
            currentScanline += data.getNumScanlines();
        }
        catch(PrintException e)
        {
            if (e instanceof ScanlineWriteException)
            {
                failService(RasterServicePlugin.getString("scanline_write_error"));
            }
            else if (e instanceof PrintAbortException)
            {
                failService(RasterServicePlugin.getString("print_abort_error"));
            }
            else
            {
                failService(RasterServicePlugin.getString("unknown_print_error"));
            }
            return false;
        }
        catch(NullPointerException e)
        {
            failService(RasterServicePlugin.getString("scanline_null_pointer_error"));
            return false;
        }
        catch(UnsatisfiedLinkError e)
        {
            failService(RasterServicePlugin.getString("no_library_error"));
            return false;
        }
        catch(java.lang.OutOfMemoryError e)
        {
            failService(RasterServicePlugin.getString("no_memory"));
            return false;
        }

        return true;
    }

    private void endJob(boolean cancel)
    {
        // A producer failure is reported before the job is cancelled.
        if(plugin.printFailed.get())
        {
            failService(RasterServicePlugin.getString("unknown_print_error"));
        }

        try
        {
            if( !cancel)
            {
                bridge.finish();
            }
            else
            {
                bridge.cancel();
                // Cancel state is signalled after the bridge is cancelled.
                plugin.printServiceRequest.stateListener.cancelState();
            }
        }
        catch(NullPointerException e)
        {
            failService(RasterServicePlugin.getString("end_job_null_pointer_error"));
        }
        catch(UnsatisfiedLinkError e)
        {
            failService(RasterServicePlugin.getString("no_library_error"));
        }
        finally
        {
            // Cleanup runs whatever finish or cancel threw.
            cleanup(cancel);
        }
    }

    private void cleanup(boolean cancel)
    {
        if(bridge!=null)
        {
            // Null when PrintBridge creation failed before start.
            bridge.destroy();
        }

        // If this was a RIPQueue print, move the last job file out of the
        // temp folder unless the job was cancelled, then empty the temp folder
        if(PrintMethod.getAppPrintMethod().equals(PrintMethod.RIP_QUEUE))
        {
            String printer = plugin.printServiceRequest.getTree().getNodeValue("printer");
            File printerDir = SPPrinter.getInputFolder( printer );
            File jobDir = new File( printerDir, "temp" );
            if( jobDir.isDirectory() )
            {
                if( !cancel )
                {
                    // Takes the last name in the directory listing as the job file; listing order
                    // is whatever File.list returns.
                    String jobFile = jobDir.list()[jobDir.list().length-1];
                    File FailedjobFile = new File(jobDir, jobFile);
                    FailedjobFile.renameTo(checkUniqueName(new File(printerDir, jobFile)));
                    // Attempt to delete a job file if necessary
                    if( FailedjobFile.exists() )
                    {
                        FailedjobFile.delete();
                    }
                }

                // Attempt to delete a job files if they exist
                for( File job : jobDir.listFiles() )
                {
                    job.delete();
                }

                // The directory is deleted only after its files, since a non-empty directory
                // cannot be deleted.
                jobDir.delete();
            }
        }

        // Notify the client of the print status if there is a listener
        if(plugin.printServiceRequest.stateListener != null)
        {
            // Sends a success or cancel message, which follows any failure message already given
            // by failService.
            if( !cancel )
            {
                plugin.printServiceRequest.stateListener.finishState( true, RasterServicePlugin.getString("print_successful_message") );
            }
            else
            {
                plugin.printServiceRequest.stateListener.finishState( false, RasterServicePlugin.getString("print_canceled_message") );
            }
        }

        // Stop the update timer
        if (progressUpdateTimer!=null)
        {
            progressUpdateTimer.stop();
        }

        // Stop monitoring the block queue if enabled
        if(plugin.queueMonitor != null)
        {
            plugin.queueMonitor.stopTimer();
        }

        // Stop the time estimation
        timeElapsed.stopTime();
        if( !cancel )
        {
            timeElapsed.formatToErrorLog("Finished printing");
        }
        else
        {
            timeElapsed.formatToErrorLog("Cancelled printing");
        }
    }

    private File checkUniqueName(File jobFile)
    {
        if(jobFile.exists())
        {
            File newFile = null;
            boolean find = false;
            String delim = ".Job";

            String newname;

            String pathname = jobFile.getParent();
            // Name must contain ".Job"; otherwise indexOf returns -1 and substring throws.
            newname = jobFile.getName().substring(0, jobFile.getName().indexOf(delim));
            do
            {
                if(newname.contains("~"))
                {
                    // Example: "A~3" becomes "A~4"; "A~x" is not a number and becomes "A~x~1".
                    String count = newname.substring(newname.indexOf('~')+1);
                    int index = -1;
                    try
                    {
                        index = Integer.valueOf(count);
                        newname = newname.substring(0, newname.indexOf('~')+1);
                        index++;
                        newname = newname + index;
                    }
                    catch (NumberFormatException e)
                    {
                        // Suffix is not a counter, start a new one
                        newname = newname + "~1";
                    }
                }
                else
                {
                    newname = newname + "~1";
                }
                String candidate = newname + delim;
                newFile = new File(pathname+File.separator+candidate);
                if(newFile.exists())
                {
                    // Taken names keep raising the counter until an unused one is found.
                    continue;
                }
                find = true;
            }
            while(find==false);

            return newFile;
        }
        return jobFile;
    }

    /**
     * A method to calculate the remaining print time. The calculation is
     * based on the amount of time passed and the scanlines completed and
     * the estimate is refreshed at most once every 2 seconds
     * @return The time estimated remaining in milliseconds
     */
    final long calculateRemainingMilliseconds()
    {
        if(timeElapsed == null)
            return -1;

        long nowTime = System.currentTimeMillis();
        long startTime = timeElapsed.getStartTime();
        long msElapsed = nowTime-startTime;

        if (totalScanlines!=0 && currentScanline!=0)
        {
            // Total time scales by the fraction done; e.g. 10 s for a quarter of the lines gives
            // 40 s total, 30 s left.
            double estimate = (msElapsed/(currentScanline/totalScanlines))-msElapsed;

            // Don't display the remaining time until 7.5 seconds have
            // elapsed and 100 scanlines have passed
            if ((nowTime - timeElapsed.getStartTime()) < 7500 ||
                (currentScanline < 100))
                return -1;

            // If there is no current estimate being displayed or
            // there is a request for one and at least 2 seconds
            // has passed since the last one then update
            if (timeChecked == 0 || (nowTime - timeChecked) > 2000 || timeRemaining <= 0)
            {
                timeChecked = nowTime;
                timeRemaining = (long)estimate;
            }
            return timeRemaining;
        }
        else
            return -1;
    }

    /**
     * This method is called when a print process failed due to a
     * printer problem rather than a client request
     * @param failureMsg The failure message to be displayed to the client
     */
    private void failService(String failureMsg)
    {
        ErrorLog.getInstance().logError("Print Failed: " + failureMsg);
        // Notify the client of the problem
        if(plugin.printServiceRequest.stateListener != null)
        {
            // The same listener may later also receive a finishState from cleanup.
            plugin.printServiceRequest.stateListener.finishState(false, failureMsg);
        }
    }

}
