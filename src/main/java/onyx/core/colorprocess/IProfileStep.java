package onyx.core.colorprocess;

import java.util.ArrayList;
import java.util.List;

import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.IPrinter;

/**
 * A media manager step that prints or reads swatches, or builds tables, for one mode: it names
 * the printer, media, mode and mode data to work on and is told how the profiling went.
 */
public interface IProfileStep
{
	IPrinter getPrinter();

	IMedia getMedia();

	IMode getMode();

	IModeData getModeData();

	/**
	 * @return the swatch tables (mode data) of the step's mode, to choose one from
	 */
	default List<IModeData> getSwatchTableList()
	{
		// A new list each call, so a caller may sort or trim it without touching the mode's own
		// list.
		return new ArrayList<IModeData>(getMode().getModeData());
	}

	void profileStarted();

	void profileSucceeded();

	void profileFailed(String message);

	void profileCanceled();
}
