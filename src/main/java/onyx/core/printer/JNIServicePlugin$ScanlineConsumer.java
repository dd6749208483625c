/*
 * Drains filled scanline slots from the plugin's queue, passes each slot's index to a native
 * PrintBridge, and returns the slot to the empty queue for the producer. performWork first calls
 * startJob, which starts the progress timer and the bridge. It then loops until the worker is
 * terminated, a send fails, or the producer has finished and no filled slots remain. endJob then
 * finishes or cancels the bridge, and cleanup always follows. cleanup destroys the bridge, moves
 * the queued job file in RIP_QUEUE mode and reports to the state listener. It then stops both
 * timers and sets consumerComplete.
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
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.TimeElapsed;
import onyx.printer.exception.InvalidMediaModeException;
import onyx.printer.exception.InvalidPrinterException;
import onyx.printer.exception.PrintException;

class JNIServicePlugin$ScanlineConsumer implements IWorkMessage {

	/**
	 * Also read by the progress timer's listener to tell whether the bridge is spooling.
	 */
	PrintBridge bridge;
	private TimeElapsed timeElapsed;
	private long timeRemaining, timeChecked;
	/**
	 * Counts slots sent to the bridge. It drives both the percent-complete value and the time
	 * estimate.
	 */
	int currentScanline = 0;
	final int totalScanlines;
	private Timer progressUpdateTimer;
	final JNIServicePlugin plugin;

	JNIServicePlugin$ScanlineConsumer(JNIServicePlugin parent) {
		super();
		plugin = parent;
		// Read at construction, so initialize must already have set printServiceRequest.
		totalScanlines = plugin.printServiceRequest.printable.getTotal();
	}

	public void performWork(Worker sourceWorker) {
		if (!startJob()) {
			// When startJob fails, the listener first gets failService's message and then the
			// canceled message from cleanup.
			cleanup(true);
			return;
		}

		while(true) {
			if (sourceWorker.checkTerminate()) {
				endJob(true);
				return;
			} 

			// A non-blocking poll. filledCount is decremented with each poll so the monitor's
			// counter tracks the queue size.
			JNIServicePlugin$Scanline scanline = plugin.filledScanlineQueue.poll();
			if (scanline != null) {					
				plugin.filledCount.decrementAndGet();

				// sendScanline always resets the slot in its finally block, so a slot returned to
				// the empty queue is already rewound and marked EMPTY.
				if (!sendScanline(scanline)) {
					endJob(true);
					return;
				} else {
					plugin.emptyScanlineQueue.offer(scanline);
					plugin.emptyCount.incrementAndGet();
				}
			} else {
				// The producer sets producerComplete only after its last offer. Once the flag is
				// true and the queue is empty, every row has been sent.
				if (plugin.producerComplete.get() && plugin.filledScanlineQueue.isEmpty()) {
					endJob(false);
					return;
				}

				try {
					// A short sleep avoids busy spinning. Interrupts are ignored, so only
					// checkTerminate ends the loop.
					Thread.sleep(10);
				} catch (InterruptedException e) {}
			}
		}
	}

	/**
	 * Records the failure in the error log and reports an unsuccessful finish to the listener, if
	 * there is one.
	 */
	private void failService(String message) {
		ErrorLog.getInstance().logError("Print Failed: " + message);
		if (plugin.printServiceRequest.stateListener != null)
			plugin.printServiceRequest.stateListener.finishState(false, message);
	}

	private boolean startJob() {
		assert plugin.printServiceRequest != null;
		if(plugin.queueMonitor != null)
			plugin.queueMonitor.startTimer();

		//preparing the time elapsed
		timeElapsed = new TimeElapsed(true);//to calculate time remaining
		// timeElapsed is created before anything that can fail, so cleanup can always stop it.
		timeElapsed.formatToErrorLog("Starting print");

		//preparing the progress update
		progressUpdateTimer = new Timer(500, new ActionListener() {						
			public void actionPerformed(ActionEvent e) {
				double percent = 0.0;

				if(bridge != null && bridge.isSpooling()) {//currently spooling over driver bridge
					// While the bridge spools, this is the mean of spool and print progress. For
					// example, 0.8 and 0.4 give 0.6.
					percent = (bridge.getSpoolProgress() + bridge.getPrintProgress()) * 0.5;
				} else if(totalScanlines > 0) {//print over driver
					// Otherwise it is the fraction of rows sent. For example, 250 of 1000 gives
					// 0.25.
					percent = ((double)currentScanline/(double)totalScanlines);
				}

				// The plugin's cancel sets printServiceRequest to null while this timer may still
				// be ticking.
				if (plugin.printServiceRequest != null) {
					plugin.printServiceRequest.printSettings.setCompletedPercent(percent);
					plugin.printServiceRequest.printSettings.setRemainingMilliseconds(calculateRemainingMilliseconds());
				}
			} //  actionPerformed( ActionEvent e ) { ... }
		});
		progressUpdateTimer.start();

		//initializing the printer driver
		String printerName = plugin.printServiceRequest.getTree().getNodeValue("printer");
		bridge = PrintBridge.createPrintObject(printerName);

		try {
			// The bridge gets the same direct buffer and slot count, so a slot index passed later
			// identifies which slice of memoryBlock to print.
			bridge.start(plugin.printServiceRequest.getTree(), plugin.memoryBlock, plugin.NUM_SCANLINES);
			return true;
		} catch(PrintException exception) {
			// The bridge's own message takes priority. A localized message chosen by exception
			// type is the fallback.
			String errorMessage = bridge.getErrorMessage();
			if(errorMessage == null || errorMessage.length() == 0) {
				if(exception instanceof InvalidPrinterException) {
					errorMessage = JNIServicePlugin.getString("invalid_printer_error");
				} else if(exception instanceof InvalidMediaModeException) {
					errorMessage = JNIServicePlugin.getString("invalid_media_mode_error");
				} else if(exception instanceof JobInitializationException) {
					errorMessage = JNIServicePlugin.getString("job_initialization_error");
				} else if(exception instanceof FrameInitializationException) {
					errorMessage = JNIServicePlugin.getString("frame_initialization_error");
				} else if(exception instanceof PrintAbortException) {
					errorMessage = JNIServicePlugin.getString("print_abort_error");
				} else { 
					errorMessage = JNIServicePlugin.getString("unknown_print_error"); 
				}
			}
			failService(errorMessage);
			return false;
		} catch (onyx.framework.jni.exceptions.SecurityException exception) {
			failService(JNIServicePlugin.getString("key_error"));
			return false;
		} catch(Exception e) {
			failService(JNIServicePlugin.getString("unknown_print_error"));
			return false;
		} catch(UnsatisfiedLinkError e) {
			failService(JNIServicePlugin.getString("no_library_error"));
			return false;
		}
	}

	private boolean sendScanline(JNIServicePlugin$Scanline scanline) {
		try {
			// index() also marks the slot PRINTING before the bridge is told to print it.
			bridge.scanlineReady(scanline.index());
			currentScanline++;

			return true;
		} catch(PrintException exception) {
			if(exception instanceof ScanlineWriteException) {
				failService(JNIServicePlugin.getString("scanline_write_error"));
			} else if(exception instanceof PrintAbortException) {
				failService(JNIServicePlugin.getString("print_abort_error"));
			} else {
				failService(JNIServicePlugin.getString("unknown_print_error"));
			}
		} catch(NullPointerException e) {
			failService(JNIServicePlugin.getString("scanline_null_pointer_error"));
		} catch(UnsatisfiedLinkError e) {
			failService(JNIServicePlugin.getString("no_library_error"));
		} catch(OutOfMemoryError e) {
			failService(JNIServicePlugin.getString("no_memory"));
		} finally {
			// Runs on both success and failure, rewinding the slice and marking it EMPTY.
			scanline.reset();
		}

		// Reached only after one of the catch blocks has reported the failure.
		return false;
	}

	private void endJob(boolean canceling) {
		try {
			if(!canceling)
				bridge.finish();
			else {
				// On cancel, the listener hears cancelState before the bridge is cancelled.
				if (plugin.printServiceRequest.stateListener != null)
					plugin.printServiceRequest.stateListener.cancelState();
				bridge.cancel();
			}
		} catch(NullPointerException e) {
			failService(JNIServicePlugin.getString("end_job_null_pointer_error"));
		} catch(UnsatisfiedLinkError e) {
			failService(JNIServicePlugin.getString("no_library_error"));		
		} finally {
			// Cleanup runs whether or not finishing or cancelling threw.
			cleanup(canceling);
		}
	}

	private void cleanup(boolean canceling) {
		if(bridge != null)
			bridge.destroy();

		// In RIP_QUEUE mode the job is staged under input_dir/<printer>/temp.
		if(PrintMethod.getAppPrintMethod().equals(PrintMethod.RIP_QUEUE)) {
			File dir = null;
			String printerName = plugin.printServiceRequest.getTree().getNodeValue("printer");
			String queuedPath = OnyxApp.getProperty("input_dir") + File.separator + printerName + File.separator;
			String inPath = queuedPath + "temp" + File.separator;
			dir = new File(inPath);
			if(dir.isDirectory()) {
				String[] files = null;
				File jobFile = null;
				File outFile = null;
				// On success, the last name in the directory listing is moved up into the
				// printer's queue directory under a name that does not clash. On cancel nothing is
				// moved.
				if(!canceling) {
					files = dir.list();
					jobFile = new File(inPath + File.separator + files[files.length-1]);
					outFile = new File(queuedPath + File.separator + files[files.length-1]);
					outFile = checkUniqueName(outFile);
					jobFile.renameTo(outFile);
					jobFile.delete();
				}

				// Any remaining staged files are deleted before the temp directory itself is
				// removed.
				File tempFiles[] = dir.listFiles();
				for(File f: tempFiles){
					f.delete();
				}
				dir.delete();
			}					
		}

		if(plugin.printServiceRequest.stateListener != null) {
			if(!canceling) {
				plugin.printServiceRequest.stateListener.finishState(true, JNIServicePlugin.getString("print_successful_message"));
			} else {
				plugin.printServiceRequest.stateListener.finishState(false, JNIServicePlugin.getString("print_canceled_message"));
			}
		}

		if(progressUpdateTimer != null)
			progressUpdateTimer.stop();

		if(plugin.queueMonitor != null) {
			plugin.queueMonitor.stopTimer();
		}

		// The monitor checks this flag to decide whether to blank its bars.
		plugin.consumerComplete.set(!canceling);

		timeElapsed.stopTime();
		if(!canceling) {
			timeElapsed.formatToErrorLog("Finished printing");
		} else {
			timeElapsed.formatToErrorLog("Cancelled printing");
		}
	}

	/**
	 * Repeatedly rewrites the name until no file of that name exists. For example, Poster.Job
	 * becomes Poster~1.Job, then Poster~2.Job. The name must contain ".Job", because a -1 from
	 * indexOf makes substring throw.
	 */
	private File checkUniqueName(File outFile) {
		int dupIndex = -1;
		// while a file with the same name exists, add or increment
		// a "~N" suffix on the base name
		if (outFile.exists()) {
			while (outFile.exists()) {
				String uniqueName	= null; 
				String origName		= outFile.getName();
				String baseName		= origName.substring(0,outFile.getName().indexOf(".Job"));
				String suffix		= null;

				// Check if duplicate already exists
				if(baseName.contains("~")) {
					// Only the text after the first '~' is parsed as the counter.
					suffix = baseName.substring(baseName.indexOf('~') + 1);
					try{
						dupIndex = Integer.valueOf(suffix);

						dupIndex++;

						baseName = baseName.substring(0,baseName.indexOf('~') + 1) + dupIndex;
					} catch(NumberFormatException e) {
						// non-numeric text after '~': append a new suffix so the name changes
						baseName = baseName + "~" + 1;
					}
				} else {
					suffix = "~" + 1;
					baseName = baseName + suffix;
				}

				uniqueName = baseName.concat(".Job");

				outFile = new File(outFile.getParent() + File.separator + uniqueName);
			}
			return outFile;
		} else {
			return outFile;
		}
	}

	/**
	 * Returns -1 until a reliable estimate exists, and otherwise returns a cached estimate of the
	 * milliseconds left.
	 */
	final long calculateRemainingMilliseconds() {	
		if(timeElapsed == null)
			return -1;

		long currentTime = System.currentTimeMillis();
		long elapsed = currentTime - timeElapsed.getStartTime();

		if(totalScanlines == 0 || currentScanline == 0) {
			return -1;
		}

		// The estimate scales elapsed time by the fraction done. For example, 10000 ms elapsed
		// with 200 of 1000 rows sent gives a 50000 ms total, so 40000 ms remain.
		double estimatedTotalTime = (elapsed / ((double)currentScanline/(double)totalScanlines));
		double estimatedLeft = estimatedTotalTime - (double)elapsed;
		// No estimate is given until at least 7.5 s have passed and at least 100 rows have been
		// sent.
		if(((System.currentTimeMillis()-timeElapsed.getStartTime()) >= 7500) && (currentScanline >= 100) ) {
			// The cached value is refreshed at most every 2 s, unless it has dropped to zero or
			// below.
			if(timeChecked == 0 || (currentTime - timeChecked) > 2000 || timeRemaining <= 0) {
				timeChecked = currentTime;
				timeRemaining = (long)estimatedLeft;
			}
		} else {
			return -1;
		}

		return timeRemaining;
	}
}
