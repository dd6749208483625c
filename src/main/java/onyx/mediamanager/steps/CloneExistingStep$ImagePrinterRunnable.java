/*
 * Runs on the step's single-thread executor after image processing and sends each prepared
 * PrintableMode to the print service, one job at a time. It blocks on each job's Future before
 * submitting the next one. Printing happens only while the step's processingSuccess flag is true.
 * A status-panel listener lets a CANCELED status cancel the job in flight. Items that print
 * successfully are collected in the step's printedMedias. The method ends by clearing the status
 * and putting the print button back.
 */
package onyx.mediamanager.steps;

import java.util.Collection;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.swing.SwingUtilities;

import onyx.core.printservice.IJobEventListener;
import onyx.core.printservice.PrintRequest;
import onyx.core.printservice.PrintService;
import onyx.framework.utils.ErrorLog;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.clone.PrintableMode;
import onyx.mediamanager.controls.StatusDisplayPanel.DisplayStatus;
import onyx.mediamanager.controls.StatusDisplayPanel.Listener;
import onyx.mediamanager.controls.StatusDisplayPanel.StatusEvent;
import onyx.mediamanager.process.PrintOptions;
import onyx.printer.IMode;
import onyx.mediamanager.controls.StatusDisplayPanel;

class CloneExistingStep$ImagePrinterRunnable implements Runnable
{
	/**
	 * The print job that run() is waiting on; cancel() acts on it, and the finally block resets it
	 * to null after each job, so a cancel between jobs has no effect.
	 */
	Future<Boolean> future;
	private final Collection<PrintableMode> printImages;
	private PrintOptions printOptions;
	private IMode mode;
	/**
	 * Counts the images submitted so far; it is incremented before each submission, so the status
	 * shows 1-based numbers, for example job 3 of 5 for the third image.
	 */
	private int currentJob;
	long startTime;
	float timeRemaining;
	final CloneExistingStep step;

	public CloneExistingStep$ImagePrinterRunnable(CloneExistingStep step, Collection printImages)
	{
		this.step = step;
		this.currentJob = 0;
		this.printImages = printImages;
	}

	public void setMode(IMode mode)
	{
		this.mode = mode;
	}


	public void cancel()
	{
		if(this.future != null)
		{
			this.future.cancel(true);
		}
	}

	@Override
	public void run()
	{
			// Set by the processing runnable, which runs earlier on the same executor; if
			// processing failed or was canceled, nothing is printed, but the status reset and the
			// print button restore at the end still happen.
			if (this.step.processingSuccess)
			{
				// Add listener to status display to handle cancellation during printing
				StatusDisplayPanel.Listener spl = new StatusDisplayPanel.Listener()
				{
					@Override
					public void statusUpdated(StatusDisplayPanel.StatusEvent se)
					{
						if (se.getStatus().equals(StatusDisplayPanel.DisplayStatus.CANCELED))
						{
							cancel();
							// The status display is hidden on the AWT Thread
							Runnable updateUI = new Runnable()
							{
								@Override
								public void run()
								{
									step.statusPanel.setVisible(false);
								}
							};
							SwingUtilities.invokeLater(updateUI);
						}
					}
				};
				step.statusPanel.addListener(spl);
				//Print images
				if (this.printImages != null)
				{
					IJobEventListener jel = new IJobEventListener()
					{
						@Override
						public void jobProgressUpdated(float fractionCompleted)
						{
							float completed = currentJob + fractionCompleted;
							timeRemaining = ((System.currentTimeMillis() - startTime) / completed) -
									(System.currentTimeMillis() - startTime);

							step.setPrintStatus(currentJob, fractionCompleted, StatusDisplayPanel.DisplayStatus.PRINTING, "Printing", -1);
						}
					};
					// Cleared first, so that it ends up holding only the items printed
					// successfully in this run.
					step.printedMedias.clear();
					step.statusPanel.setNumberOfJobs(this.printImages.size());
					step.statusPanel.setVisible(true);
					for (PrintableMode pm : this.printImages)
					{
						step.setPrintStatus(++this.currentJob, 0, StatusDisplayPanel.DisplayStatus.PRINTING, "Printing", -1);
						this.setMode(pm.getMode());
						this.printOptions = new PrintOptions(pm.getMode());
						PrintRequest pRequest = new PrintRequest("Clone Tool Job", pm.printImage, pm.previewImage,
								MediaManagerApp.getActivePrinter(), this.printOptions.getMediaGroup(),
								this.printOptions.getMedia(), this.mode, step.pageSize);
						try
						{
							this.startTime = System.currentTimeMillis();
							this.future = PrintService.getInstance().submitRequest(pRequest, jel);
							if (future != null)
							{
								step.statusPanel.setIndeterminate(false);
								// get() blocks this executor thread until the job finishes; only a
								// true result records the item as printed.
								if (future.get())
								{
									step.printedMedias.add(pm);
								}
							}

						}
						catch (InterruptedException ex)
						{
							// The job is canceled and the interrupt flag restored; the loop does
							// not break here, so any remaining images are still submitted.
							if (future != null)
							{
								future.cancel(true);
							}
							Thread.currentThread().interrupt();
							ErrorLog.getInstance().logInfo("CloneExistingStep: InterruptedException while printing.");
						}
						catch (CancellationException ex)
						{
							if (future != null)
							{
								future.cancel(true);
							}
							Thread.currentThread().interrupt();
							ErrorLog.getInstance().logInfo("CloneExistingStep: CancellationException while printing.");
						}
						catch (ExecutionException ex)
						{
							// A failed job is only logged; the item is not recorded and the loop
							// moves on to the next image.
							ErrorLog.getInstance().logInfo("CloneExistingStep: ExecutionException while printing.");
						}
						finally
						{
							this.future = null;
						}
					}
				}
				else
				{
					ErrorLog.getInstance().logDebug("CloneExistingStep: printImages is null, unable to print");
					this.future = null;
				}
			}
		// Reached whether or not anything printed: it clears the status and swaps the status panel
		// back out for the print button.
		step.statusPanel.setStatus(StatusDisplayPanel.DisplayStatus.EMPTY);
		step.previewPanel.enablePrintButton(true);
	}
}
