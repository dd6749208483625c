package onyx.mediamanager.import_export;

import onyx.framework.activeobject.IResponse;

/**
 * Runs when the export worker is done: the status monitor fills the bar and closes the dialog.
 */
class ExportDialog$3 implements IResponse {
	/**
	 * The dialog whose status monitor is told. It is set once, when this response is made.
	 */
	final ExportDialog owner;
	ExportDialog$3(ExportDialog exportDialog) {
		owner = exportDialog;
	}
	public void respond() {
		owner.exportStatusMonitor.finishedExport();
	}
}
