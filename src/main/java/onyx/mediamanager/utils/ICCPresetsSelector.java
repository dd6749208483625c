/*
 * Picks an ICC preset for a print mode. With lookForSpecialIncrements set, the printer's info
 * string for the mode is returned when present. Otherwise the entry counts of the cyan, magenta,
 * yellow and black channels in the ink config choose one of three preset names, or null when none
 * fits.
 */
package onyx.mediamanager.utils;

import java.util.ArrayList;

import onyx.core.printer.SPPrinter;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.MLInfo;
import onyx.printer.MLInfo.Channel;

public class ICCPresetsSelector {
	public static String getICCPreset(IMode mode, boolean lookForSpecialIncrements) {
		if (mode == null) {
			return null;
		} else if (lookForSpecialIncrements) {
			IMedia media = mode.getMedia();
			// A non-null info string is returned as it is, in place of a preset name.
			String xmlFromPIS = SPPrinter.getInfoString(media.getMediaGroup().getPrinter().getName(), media.getNameWithMediaGroup(), mode.getName(), 10 /* IR Info */);
			if (xmlFromPIS != null)
				return xmlFromPIS;
		}

		if (mode.getInkConfig() == null) {
			return null;
		}
		MLInfo mlInfo = mode.getInkConfig().getMLInfo();
		if (mlInfo == null) {
			return null;
		}

		int cyanLoadSize = 0;
		int magentaLoadSize = 0;
		int yellowLoadSize = 0;
		int blackLoadSize = 0;

		ArrayList<Channel> ll = mlInfo.getChannelsPresent();
		for (Channel l : ll) {
			// A channel's load size is the number of entries in its channel data. Channels with
			// other names are ignored, and a named channel that is absent keeps size 0.
			ArrayList mll = mlInfo.getChannelData(l);
			if (l.getName().compareToIgnoreCase("cyan") == 0)
				cyanLoadSize = mll.size();
			else if (l.getName().compareToIgnoreCase("magenta") == 0)
				magentaLoadSize = mll.size();
			else if (l.getName().compareToIgnoreCase("yellow") == 0)
				yellowLoadSize = mll.size();
			else if (l.getName().compareToIgnoreCase("black") == 0)
				blackLoadSize = mll.size();
		}

		// Special cases

		if (blackLoadSize > 1)
			return "Inks with Light Black";

		// Black is checked first, so light black wins even when cyan and magenta also have several
		// entries.
		if ((cyanLoadSize > 1) && (magentaLoadSize > 1))
			return "Inks with Light Cyan and Magenta";

		// Only exactly one entry in each of the four channels counts as plain four-color. For
		// example, if yellow is absent, its size stays 0 and the method falls through to null.
		if (((cyanLoadSize == 1) && (magentaLoadSize == 1)) && ((yellowLoadSize == 1) && (blackLoadSize == 1))) // 4 Color
			return "No Light Inks";

		return null;
	}
}
