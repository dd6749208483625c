package onyx.mediamanager.workflow;

import java.awt.Color;
import java.awt.Window;
import java.util.ArrayList;

import onyx.mediamanager.updates.IMediaUpdateListener;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.IPrinterUpdateListener;
import onyx.mediamanager.updates.MediaUpdateManager;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.updates.PrinterUpdateManager;
import onyx.mediamanager.wizard.BasicWizardManager;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IPrinter;

/**
 * Customizations for the wizard manager specifically for the Media Manager
 * application.  In addition to regular wizard usage, this class also tracks
 * changes to printer, media, and mode settings via the update managers.
 */
public class MediaManagerWizardManager extends BasicWizardManager implements IMediaUpdateListener, IModeUpdateListener, IPrinterUpdateListener
{
	/**
	 * Registers with the printer, mode and media update managers on construction; cleanupListeners
	 * must be called to remove these registrations.
	 */
	public MediaManagerWizardManager (Window parent, IWizard wizard, Color backgroundColor, Color foregroundColor)
	{
		super (parent, wizard, backgroundColor, foregroundColor);

		PrinterUpdateManager.addListener (this);
		ModeUpdateManager.addListener (this);
		MediaUpdateManager.addListener (this);
	}

	public MediaManagerWizardManager (Window parent, IWizard wizard)
	{
		this (parent, wizard, false);
	}

	public MediaManagerWizardManager (Window parent, IWizard wizard, boolean modal)
	{
		super (parent, wizard, modal);

		PrinterUpdateManager.addListener (this);
		ModeUpdateManager.addListener (this);
		MediaUpdateManager.addListener (this);
	}

	@Override
	public void processPrinterChange (Object sender, IPrinter printer)
	{
		// The printer, mode and media fields are static in BasicWizardManager, so the latest
		// change is shared by every wizard manager instance.
		BasicWizardManager.printer = printer;
	}

	@Override
	public void processModeChange (Object sender, IMode mode)
	{
		BasicWizardManager.mode = mode;

		// If no mode has been set, mark all the steps as unvisited
		if (mode == null && wizard != null)
		{
			ArrayList<IStep> steps = wizard.getSteps ();

			if (steps != null)
			{
				for (IStep step : steps)
				{
					step.setVisited (false);
				}
			}

			// Refresh the workflow after resetting the steps
			updateWorkflow ();
		}

		updateManagerUI ();
	}

	/**
	 * Sets the media object for the current media now displayed
	 */
	@Override
	public void processMediaChange (Object sender, IMedia media)
	{
		BasicWizardManager.media = media;

		updateManagerUI ();
	}

	@Override
	public void cleanupListeners ()
	{
		PrinterUpdateManager.removeListener (this);
		ModeUpdateManager.removeListener (this);
		MediaUpdateManager.removeListener (this);
	}
}
