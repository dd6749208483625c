/*
 * Each method returns a new basic object of its kind, built from the given name and owner, so code
 * that uses this factory gets BasicPrinter, BasicMediaGroup, BasicMedia and BasicMode objects.
 */
package onyx.printer.impl.basic;

import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.repository.IPrinterFactory;

/**
 * Makes the basic printer, media group, media and mode objects.
 */
public class BasicPrinterFactory implements IPrinterFactory
{
	public IPrinter createPrinter(String name)
	{
		return new BasicPrinter(name);
	}

	public IMediaGroup createMediaGroup(String name, IPrinter printer)
	{
		return new BasicMediaGroup(name, printer);
	}

	public IMedia createMedia(String name, IMediaGroup mediaGroup)
	{
		return new BasicMedia(name, mediaGroup);
	}

	public IMode createMode(String name, IMedia media)
	{
		return new BasicMode(name, media);
	}
}
