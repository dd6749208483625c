package onyx.repository;

import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;

/**
 * Makes the printer, media group, media and mode objects that the repositories fill.
 */
public interface IPrinterFactory
{
	/**
	 * Every method but this one takes the parent the new object belongs to.
	 */
	public IPrinter createPrinter(String name);

	public IMediaGroup createMediaGroup(String name, IPrinter printer);

	public IMedia createMedia(String name, IMediaGroup mediaGroup);

	public IMode createMode(String name, IMedia media);
}
