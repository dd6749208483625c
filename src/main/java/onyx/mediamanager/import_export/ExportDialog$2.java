/*
 * Runs on a Worker to export the captured media list to the given path through the owning dialog's
 * MediaArchiver, and logs a warning if the export reports failure.
 */
package onyx.mediamanager.import_export;

import java.util.ArrayList;

import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.utils.ErrorLog;

class ExportDialog$2 implements IWorkMessage {
	final ExportDialog owner;
	final String path;
	final ArrayList medias;
	ExportDialog$2(ExportDialog exportDialog, String string, ArrayList arrayList) {
		owner = exportDialog;
		path = string;
		medias = arrayList;
	}
	public void performWork(Worker worker) {
		// A false result only logs a warning naming the whole list. Nothing is thrown or shown to
		// the user from here.
		if(!owner.exporter.exportMedia(path, medias)) { //Failed
			ErrorLog.getInstance().logWarning(
			"Export Failed for " + medias.toString());
		}
	}
}
