package onyx.mediamanager.printer;

import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.repository.IPrinterFactory;

/**
 * Makes the media manager's printer, media group, media and mode objects (the workflow kinds that
 * also serve as media tree nodes), for the repository to fill.
 */
public class WorkflowPrinterFactory implements IPrinterFactory
{
	public IPrinter createPrinter(String name)
	{
		// Every call returns a new object. Nothing is cached or looked up by name here.
		return new WorkflowPrinter(name);
	}

	public IMediaGroup createMediaGroup(String name, IPrinter printer)
	{
		// The parent passed in goes straight to the new object's constructor.
		return new WorkflowMediaGroup(name, printer);
	}

	public IMedia createMedia(String name, IMediaGroup mediaGroup)
	{
		return new WorkflowMedia(name, mediaGroup);
	}

	public IMode createMode(String name, IMedia media)
	{
		return new WorkflowMode(name, media);
	}
}
