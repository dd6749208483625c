package onyx.mediamanager.updates;

import onyx.printer.IPrinter;

/**
 * Told by PrinterUpdateManager when the active printer changes.
 */
public interface IPrinterUpdateListener
{
	void processPrinterChange(Object source, IPrinter printer);
}
