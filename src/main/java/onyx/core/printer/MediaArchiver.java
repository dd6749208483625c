/*
 * Runs media import and export for one printer through static SPPrinter calls, keeping busy and
 * done flags so that status polls can tell progress from completion. Fetching either media list
 * clears that direction's flags. importMedia and exportMedia mark the direction busy for the
 * length of the call and done afterwards. A status call returns SPPrinter's status while busy,
 * Integer.MAX_VALUE once done, and -1 before any run.
 */
package onyx.core.printer;

import java.util.ArrayList;

import onyx.printer.IMediaGroup;
import onyx.printer.IPrinter;
import onyx.printer.PrintUtils;

public class MediaArchiver {

	public static final String IMPORT_ERROR = PrintUtils.getString("no_importable_media_found");
	public static final String EXPORT_ERROR = PrintUtils.getString("no_exportable_media_found");

	private IPrinter printer;
	/**
	 * Used only by clean. Every other operation calls SPPrinter statically.
	 */
	private SPPrinter ptr;
	
	private boolean importing_busy = false;
	private boolean importing_done = false;
	private boolean exporting_busy = false;
	private boolean exporting_done = false;
	
	public MediaArchiver(IPrinter printer) {
		this.ptr = SPPrinter.getInstance();
		this.printer = printer;
	}
	
	public boolean isMediaArchiveCompatible(final String version, final String archivePath) {
		return SPPrinter.isMediaArchiveCompatible(version, archivePath);
	}

	public ArrayList<String> getImportMediaList(final String archivePath) {
		importing_busy = false;
		importing_done = false;
		return SPPrinter.getImportMediaList(printer.getName(), archivePath);
	}

	public boolean importMedia(final ArrayList<String> selectedMedia) {
		importing_busy = true;
		importing_done = false;
		boolean ret = SPPrinter.importMedia(printer.getName(), selectedMedia.toArray(new String[selectedMedia.size()]));
		importing_busy = false;
		importing_done = true;
		return ret;
	}

	public int getImportStatus() {
		if (importing_busy) {
			return SPPrinter.getImportStatus();
		} else if (importing_done) {
			// Integer.MAX_VALUE is the marker for a finished operation, not a progress value.
			return Integer.MAX_VALUE;
		} else {
			return -1;
		}
	}
	
	public ArrayList<String> getExportMediaList() {
		exporting_busy = false;
		exporting_done = false;
		return SPPrinter.getExportMediaList(printer.getName());
	}

	public boolean exportMedia(final String archivePath, final ArrayList<String> selectedMedia) {
		exporting_busy = true;
		exporting_done = false;
		// The caller's list is rewritten in place before being converted to the array passed to
		// the exporter.
		processUngroupedMedia(selectedMedia);
		boolean ret = SPPrinter.exportMedia(printer.getName(), archivePath, selectedMedia.toArray(new String[selectedMedia.size()]));
		exporting_busy = false;
		exporting_done = true;
		return ret;
	}
	
	public int getExportStatus() {
		if (exporting_busy) {
			return SPPrinter.getExportStatus();
		} else if (exporting_done) {
			return Integer.MAX_VALUE;
		} else {
			return -1;
		}
	}
	
	public void clean() {
		ptr.clean();
	}
	
	/**
	 * Replaces every occurrence of the default group display name with "_Ungrouped_" in each
	 * selected entry, mutating the given list.
	 */
	private void processUngroupedMedia(ArrayList<String> selectedMedia) {
		for (int i = 0; i < selectedMedia.size(); ++i) {
			String medium = selectedMedia.get(i);
			if (medium.contains(IMediaGroup.DEFAULT_GROUP_DISPLAYNAME))
				selectedMedia.set(i, medium.replace(IMediaGroup.DEFAULT_GROUP_DISPLAYNAME, "_Ungrouped_"));
		}
	}
}
