package onyx.cutserver;

/**
 * Periodic task: when the cutter's instance filter was changed (marked dirty), the file list is
 * rebuilt with the new filter and the proxies are refreshed.
 */
class CutterFileList$InstanceFilterRunnable implements Runnable {
    final CutterFileList cutterFileList;

    CutterFileList$InstanceFilterRunnable(CutterFileList cutterFileList) {
        super();
        this.cutterFileList = cutterFileList;
    }

    public void run() {
        if (cutterFileList.cutter.isInstanceFilterDirty()) {
            // The flag is cleared before rebuilding, so a filter change made during the rebuild
            // leaves it set and is picked up on the next run.
            cutterFileList.cutter.setInstanceFilterDirty(false);
            cutterFileList.updateFileList();
            cutterFileList.proxyManager.updateProxies();
        }
    }
}
