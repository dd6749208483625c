package onyx.mediamanager.import_export;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Defines a timer that checks on the status of the export process.
 */
class ExportDialog$ExportStatusMonitor
{
	private Timer statusTimer;
	private int exportsDone;
	private int numMedia;
	/**
	 * Cleared by finishedExport, which stops polling of the exporter.
	 */
	private boolean exporting;
	final ExportDialog owner;

	/**
	 * Constructor
	 */
	public ExportDialog$ExportStatusMonitor(ExportDialog exportDialog, int mediaToExport)
	{
		owner = exportDialog;
		exporting = true;
		numMedia = mediaToExport;

		// Set the progress bar to indeterminate until we hear otherwise
		owner.exportProgressBar.setIndeterminate(true);
		exportsDone = 0;
		owner.exportProgressBar.setValue(exportsDone);
		owner.exportProgressBar.setMaximum(numMedia);

		// Create the update timer
		statusTimer = new Timer("ExportStatusTimer", false);
	}

	/**
	 * Starts the timer
	 */
	public void start()
	{
		// Update every 50 ms after an initial delay of one second
		statusTimer.schedule(new TimerTask()
		{
			public void run()
			{
				// Runs on the timer thread after one second and then every 50 ms.
				updateStatus();
			}
		}, 1000, 50);

		// Set export string
		owner.exportProgressBar.setString(owner.getString("exporting_media"));
		owner.exportProgressBar.setValue(0);
		owner.exportProgressBar.setIndeterminate(false);
	}

	/**
	 * Increment the number of exports done by one
	 */
	public void incrementExportsDone()
	{
		// The count is capped at numMedia so the bar never goes past full.
		exportsDone++;

		// should never happen
		if (exportsDone > numMedia)
			exportsDone = numMedia;
	}

	/**
	 * Updates the status
	 */
	public void updateStatus()
	{
		// Check to see if the export is complete
		if (exportsDone < numMedia && exporting) {
			// The exporter is polled only while the count is below the total and the export has
			// not finished.
			exportsDone = owner.exporter.getExportStatus();
		}

		if (exportsDone != owner.exportProgressBar.getValue())
		{
			// see how many are left
			// -1 means indeterminate!
			if (exportsDone < 0)
			{
				// A negative status from the exporter switches the bar to indeterminate mode.
				owner.exportProgressBar.setValue(0);
				owner.exportProgressBar.setIndeterminate(true);
			}
			else {
				// our first one done - set progress bar to determinate
				owner.exportProgressBar.setValue(exportsDone);
				if (owner.exportProgressBar.isIndeterminate() == true)
				{
					// The maximum is restored on leaving indeterminate mode, before the bar is
					// shown as determinate again.
					owner.exportProgressBar.setMaximum(numMedia);
					owner.exportProgressBar.setIndeterminate(false);
				}
			}
		}
	}

	/**
	 * Finishes the export and closes the dialog
	 */
	public void finishedExport()
	{
		// This must run, or the non-daemon timer thread keeps polling after the export.
		exporting = false;
		owner.exportProgressBar.setValue(numMedia);

		// keep the full progress bar visible for a moment
		try {
			// The full bar stays visible for one second before the dialog closes.
			Thread.sleep(1000);
		}
		catch (InterruptedException ie) { }

		// Stop the timer
		statusTimer.cancel();
		owner.dispose();
	}
}
