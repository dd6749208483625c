/*
 * Renders a print image for each mode in the step's sortedMedias and stores the labeled result on
 * that PrintableMode, where the print runnable, which runs next on the same executor, picks it up.
 * It uses the step's ImageProducer with settings taken from the test file and the page size. It
 * sets processingSuccess to true at the start and back to false on cancellation or on any failed
 * job; either one stops the loop and makes printing skip. Rip progress is turned into status
 * updates with an estimate of the time remaining.
 */
package onyx.mediamanager.steps;

import java.awt.Dimension;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.media.jai.PlanarImage;

import onyx.core.process.RipStatus;
import onyx.core.process.RipStatus.State;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageDimension;
import onyx.mediamanager.clone.PrintableMode;
import onyx.mediamanager.controls.StatusDisplayPanel.DisplayStatus;
import onyx.mediamanager.controls.StatusDisplayPanel.StatusEvent;
import onyx.mediamanager.process.BasicPrintSettings;
import onyx.mediamanager.process.PrintOptions;
import onyx.mediamanager.controls.StatusDisplayPanel;

class CloneExistingStep$ImageProcessorRunnable implements Runnable
{
	Future<ISourceImage> future;
	int currentJob;
	long startTime;
	float timeRemaining;
	final CloneExistingStep step;

	public CloneExistingStep$ImageProcessorRunnable(CloneExistingStep step)
	{
		this.step = step;
		this.future = null;
		this.currentJob = 0;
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
    		// processingSuccess is cleared before canceling, so that when the blocked get() then
    		// throws, the loop below breaks.
    		step.statusPanel.addListener(new StatusDisplayPanel.Listener()
    		{
    			@Override
    			public void statusUpdated(StatusDisplayPanel.StatusEvent se)
    			{
    				if(se.getStatus().equals(StatusDisplayPanel.DisplayStatus.CANCELED))
    				{
    					step.processingSuccess = false;
    					cancel();
    					step.statusPanel.setVisible(false);
    				}
    			}
    		});
    		step.statusPanel.grabFocus();
			// Built once from the test file's rotation, size, profile and color-table choices and
			// reused for every mode; only the PrintOptions change from mode to mode.
			BasicPrintSettings printSettings = new BasicPrintSettings(step.pageSize, step.testFile.getRotate90(),
					false , false, step.testFile.getSizePercentage(), step.testFile.getProfileData(),
					step.testFile.getUseColorTable(), null, null);
			step.processingSuccess = true;
			// Process images
			RipStatus.Listener listener = new RipStatus.Listener()
			{
				@Override
				public void ripStatusUpdated(RipStatus ripStatus)
				{
					// Elapsed time divided by progress estimates the total, and subtracting the
					// elapsed time leaves what remains: progress 0.25 after 3000 ms gives
					// 3000/0.25 − 3000 = 9000 ms, reported as 9 seconds. Zero progress after some
					// elapsed time gives infinity, which the int cast clamps to Integer.MAX_VALUE.
					timeRemaining = ((System.currentTimeMillis() - startTime) / ripStatus.progress) -
							(System.currentTimeMillis() - startTime);
					if (ripStatus.state == RipStatus.State.INTERPRETING)
					{
						step.setPrintStatus(currentJob, ripStatus.progress, StatusDisplayPanel.DisplayStatus.INTERPRETING, "Processing", (int) (timeRemaining / 1000.0));
					}
					else if (ripStatus.state == RipStatus.State.RENDERING)
					{
						step.setPrintStatus(currentJob, ripStatus.progress, StatusDisplayPanel.DisplayStatus.RENDERING, "Processing", (int) (timeRemaining / 1000.0));
					}
				}

				@Override
				public void ripComplete()
				{
					// Don't have to do anything
				}
			};
			// step.ip is the ImageProducer that the step's getPreviewImage created for the test
			// file, so a preview must have been built before processing starts.
			step.ip.setStatusListener(listener);
			step.statusPanel.setNumberOfJobs(step.sortedMedias.size());
			step.statusPanel.setVisible(true);
			for (PrintableMode pm : step.sortedMedias)
			{
				step.setPrintStatus(++this.currentJob, 0, StatusDisplayPanel.DisplayStatus.PROCESSING, "Processing", -1);
				PrintOptions po = new PrintOptions(pm.getMode());
				step.ip.setPrintOptions(po, printSettings);
				try
				{
					this.startTime = System.currentTimeMillis();
					// Kept in the field so that cancel() can reach it while get() blocks.
					this.future = step.ip.getPrintImage();
					ISourceImage image = this.future.get();

					// A null result leaves this item's earlier printImage and previewImage as they
					// were.
					if(image != null)
					{
						// labelImage crops to the page width and adds the print number, media and
						// mode names below the image, using the image's own resolution so the
						// labels match the print's scale.
						PlanarImage labeledImage = step.labelImage(image.getPlanarImage(), pm.printNum,
								pm.getMode().getMedia().getName(), pm.getMode().getName(),
								image.getResolution());

						// The size comes from the labeled image, because the labels make it taller
						// than the rendered one.
						pm.printImage = new JAISourceImage(labeledImage,
								new ImageDimension(image.getResolution(),
								new Dimension(labeledImage.getWidth(), labeledImage.getHeight())));
						pm.previewImage = step.sourcePreviewImage;
					}
				}
				catch (InterruptedException ex)
				{
					step.processingSuccess = false;
					if (future != null)
					{
						future.cancel(true);
					}
					Thread.currentThread().interrupt();
					ErrorLog.getInstance().logInfo("CloneExistingStep: InterruptedException while processing.");
				}
				catch (CancellationException ex)
				{
					step.processingSuccess = false;
					if (future != null)
					{
						future.cancel(true);
					}
					Thread.currentThread().interrupt();
					ErrorLog.getInstance().logInfo("CloneExistingStep: CancellationException while processing.");
				}
				catch (ExecutionException ex)
				{
					step.processingSuccess = false;
					ErrorLog.getInstance().logInfo("CloneExistingStep: ExecutionException while processing.");
				}
				finally
				{
					this.future = null;
				}
                		// A failure above has cleared processingSuccess, so the remaining modes
                		// are skipped.
                		if (!step.processingSuccess)
				{
					break;  // Exit if processing failed
				}
			}
		}
}
