/*
 * Polls the cutter driver for a roll job on each scheduled call and cuts the matching file. When
 * the list's flag and the cutter's roll-server setting are on, it enables the roll server on the
 * driver, reads the job, and searches the files returned by the app list manager's
 * getAllActiveFiles for the first name containing the job's barcode. That file is loaded, given
 * the job's rotate setting and cut. A load or cut failure disables the roll server on the driver,
 * logs the file and shows an error dialog. A successful cut leaves the file in the lists, unlike
 * AutoCut.
 */
package onyx.cutserver;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JOptionPane;

import onyx.core.cutfile.RollJobInfo;
import onyx.core.cutfile.xml.CutFileInfo;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;

class CutterFileList$RollServerRunnable implements Runnable {
	final CutterFileList cutterFileList;

	public void run() {
		if (cutterFileList.rollServerRunning && cutterFileList.cutter.isRollServerEnabled()) {
			if (cutterFileList.fileList == null) {
				ErrorLog.getInstance().logError(
						"The RollServer fileList is null.");
				return;
			}

			// A false result skips this run; the next scheduled run tries again.
			if (!cutterFileList.driver.enableRollServer()) {
				return;
			}

			RollJobInfo rollInfo = cutterFileList.driver.readRollServer();

			// Null means the driver had no job to report.
			if (rollInfo != null) {
				CutFileInfo nextFile = null;
				String barcodeString = rollInfo.barcode;
				ArrayList<String> barcode = new ArrayList<String>();

				Collection<CutFileInfo> activeFiles = CutServerApp
						.getInstance().getCutterFileListManager()
						.getAllActiveFiles();
				for (CutFileInfo info : activeFiles) {
				    String fileName = info.getFileName();
				    
					barcode.add(fileName);
				}

				String match = null;

				// Take the first active file whose name contains the barcode.
				for (CutFileInfo info : activeFiles) {
				    match = info.getFileName();
					// This is a substring match: barcode "123" matches both "job123.xml" and
					// "1234.xml", and whichever comes first in iteration order wins.
					if (match.contains(barcodeString)) {
						barcode = new ArrayList<String>();
						nextFile = info;
						break;
					}
				}

				if (nextFile == null) {
					return;
				}
				
				// Load the file.
				CutDocument doc = new CutDocument(nextFile.file, cutterFileList.cutter);
				if (!doc.load()) {
					cutterFileList.driver.disableRollServer();
					ErrorLog.getInstance().logError(
							"There was an error loading the document: "
									+ nextFile.file);
					JOptionPane.showMessageDialog(OnyxApp.getOwningFrame(),
							CutterFileList.getString("error_loading"), cutterFileList.cutter.getDescription()
									+ ": " + nextFile.jobName,
							JOptionPane.ERROR_MESSAGE);
					return;
				}

				// Set rotate
				doc.setRotate(rollInfo.rotate);

				// Cut the file.
				if (!doc.cut()) {
					ErrorLog.getInstance().logError(
							"There was an error cutting the document: "
									+ nextFile.file);
					// Stop the rollServer
					cutterFileList.driver.disableRollServer();
					// Display an error
					JOptionPane.showMessageDialog(OnyxApp.getOwningFrame(),
							CutterFileList.getString("error_cutting"), cutterFileList.cutter
									.getDescription()
									+ ": " + nextFile.jobName,
							JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
		}
	}

	CutterFileList$RollServerRunnable(CutterFileList cutterFileList) {
		super();
		this.cutterFileList = cutterFileList;
	}
}
