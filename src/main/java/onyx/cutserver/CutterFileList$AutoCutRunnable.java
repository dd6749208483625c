/*
 * Runs one AutoCut step per scheduled call. When the owning list's running flag and the cutter's
 * AutoCut setting are both on, it takes the first file of the list, loads and cuts it, then
 * archives or deletes it according to the recycle property. A failure at any of these three steps
 * turns AutoCut off on the cutter, logs the file, shows an error dialog titled with the cutter
 * description and job name, and leaves the file in the list. On success the file moves from the
 * list into the marked-for-removal list and the list proxies are refreshed, so the next run picks
 * up the following file.
 */
package onyx.cutserver;

import java.util.Iterator;

import javax.swing.JOptionPane;

import onyx.core.cutfile.xml.CutFileInfo;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;

class CutterFileList$AutoCutRunnable implements Runnable {
    final CutterFileList cutterFileList;

    public void run() {
        // Checked at the start of every run, so stopAutoCut only pauses work; a run already past
        // this test finishes.
        if (cutterFileList.autoCutRunning && cutterFileList.cutter.isAutoCutEnabled()) {
            if (cutterFileList.fileList == null) {
                ErrorLog.getInstance().logError("The AutoCut fileList is null.");
                return;
            }

            Iterator<CutFileInfo> i = cutterFileList.fileList.iterator();
            CutFileInfo nextFile = null;
            if (i != null && i.hasNext()) {
                nextFile = i.next();
            }

            if (nextFile == null) {
                return;
            }

            // Just get the first file in the list.
            CutDocument doc = new CutDocument(nextFile.file, cutterFileList.cutter);

            if (!doc.load()) {
                cutterFileList.cutter.disableAutoCut();
                ErrorLog.getInstance().logError("There was an error loading the document: " + nextFile.file);
                JOptionPane.showMessageDialog(OnyxApp.getOwningFrame(),
                        CutterFileList.getString("error_loading"),
                        cutterFileList.cutter.getDescription() + ": " + nextFile.jobName,
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            if (!doc.cut()) {
                ErrorLog.getInstance().logError("There was an error cutting the document: " + nextFile.file);
                cutterFileList.cutter.disableAutoCut();
                JOptionPane.showMessageDialog(OnyxApp.getOwningFrame(),
                        CutterFileList.getString("error_cutting"),
                        cutterFileList.cutter.getDescription() + ": " + nextFile.jobName,
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            boolean result = true;
            String recycleType = OnyxApp.getProperty("recycle");
            int t = 0;
            if (recycleType != null) {
                // A non-numeric recycle value makes the Integer constructor throw
                // NumberFormatException out of run.
                t = new Integer(recycleType).intValue();
            }

            // A missing property gives 0 and archives, "2" deletes, and a value such as "5"
            // matches no branch, keeps result true and drops the file from the list without
            // touching it.
            if (t == 1) {
                result = doc.archive();
            } else if (t == 0) {
                result = doc.archive();
            } else if (t == 2) {
                result = doc.delete();
            }

            if (!result) {
                cutterFileList.cutter.disableAutoCut();
                ErrorLog.getInstance().logError("The CutFile: " + nextFile.file + " could not be archived or deleted.");
                JOptionPane.showMessageDialog(OnyxApp.getOwningFrame(),
                        CutterFileList.getString("error_archive_delete"),
                        cutterFileList.cutter.getDescription() + ": " + nextFile.jobName,
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Marking the file keeps updateFileList from adding it back while the hot folder still
            // reports it.
            cutterFileList.fileList.remove(nextFile);
            cutterFileList.filesMarkedForRemoval.add(nextFile);
            cutterFileList.proxyManager.updateProxies();
        }
    }

    CutterFileList$AutoCutRunnable(CutterFileList cutterFileList) {
        super();
        this.cutterFileList = cutterFileList;
    }
}
