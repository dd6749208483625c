package onyx.preflight.printer;

import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.impl.basic.BasicMode;
import onyx.printer.impl.basic.BasicPrinterFactory;

/**
 * Printer factory of the layout program. Printers, media groups and media are the basic ones;
 * modes are stubs that carry only their name: the repository reads no settings or mode data into
 * them, and callers that need a mode's settings recreate it with a BasicPrinterFactory.
 */
public class StubPrinterFactory extends BasicPrinterFactory
{
	@Override
	public IMode createMode(String name, IMedia media)
	{
		// Every mode this factory makes is a stub, whatever the media.
		return new StubMode(name, media);
	}

	/**
	 * A mode that supports none of the settings, edit or mode data operations.
	 */
	static class StubMode extends BasicMode
	{
		StubMode(String name, IMedia media)
		{
			super(name, media);
		}

		@Override
		public boolean isSupported(SupportedOperation op)
		{
			// SETTINGS, EDIT and MODE_DATA all report unsupported, so callers must check before
			// using them.
			return false;
		}
	}
}
