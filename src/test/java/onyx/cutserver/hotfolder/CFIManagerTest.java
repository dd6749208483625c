/*
 * Drives CFIManager through a real HotFolderManager and temporary folders, writing cut files with
 * CutFileXMLUtils and polling the index until it reacts. One test checks lookups by model and by
 * instance, the model names passed to the listener, and removal after the file is deleted. The
 * other stores input_dir as a path that runs through "..", then checks that the plain path counts
 * as monitored and that a .job file written there is indexed without any hot folder being created.
 */
package onyx.cutserver.hotfolder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Path;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.xml.CutFileXMLUtils;
import onyx.core.hotfolder.HotFolderManager;
import onyx.framework.ui.OnyxApp;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A cut file dropped into a watched folder shows up in the per-cutter index (by model and
 * by instance) and leaves it when the file goes; the input folder, however its path is written,
 * is known as watched, and a job that File > Open copied there as .job is indexed too.
 */
class CFIManagerTest
{
    /**
     * Writes a one-layer cut file whose device model and instance are the keys the index is later
     * searched by.
     */
    private static File cutFile(File dir, String name, String model, String instance)
    {
        CutFile file = new CutFile();
        file.deviceName = model;
        file.deviceInstance = instance;
        CutLayer layer = new CutLayer("cut");
        layer.addPath(new Rectangle(0, 0, 100, 100));
        file.addLayer(layer);
        File f = new File(dir, name);
        CutFileXMLUtils.writeXML(file, f);
        return f;
    }

    private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException
    {
        // Polls every 100 ms for up to 15 seconds because the folder is watched in the background;
        // the final check after the deadline catches a condition that became true during the last
        // sleep.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
        while (System.nanoTime() < end)
        {
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    @Test
    void droppedCutFileIsIndexedByCutterAndDropsOutWhenRemoved(@TempDir Path tmp) throws Exception
    {
        File watched = tmp.toFile();
        CFIManager index = new CFIManager();
        Collection<String> changedModels = new CopyOnWriteArrayList<String>();
        // The listener is handed collections of changed model names; CopyOnWriteArrayList lets
        // adds from it go on while the test reads the list.
        index.addListener(changedModels::addAll);

        HotFolderManager folders = new HotFolderManager();
        folders.addListener(index);
        // The index is added as a listener before the folder is created and the file dropped, so
        // it receives the event for that file.
        folders.createHotFolder(watched, null, false);

        File dropped = cutFile(watched, "job1.xml", "GCC_TEST", "left");

        assertTrue(waitFor(() -> !index.getInfoByModel("GCC_TEST").isEmpty()), "the dropped file is picked up");
        // filePath holds the absolute path of the file that was dropped.
        assertEquals(dropped.getAbsolutePath(), index.getInfoByModel("GCC_TEST").iterator().next().filePath);
        assertEquals(1, index.getInfoByInstance("left").size());
        // Nothing is filed under "right", so an instance lookup returns only the files written for
        // that exact instance.
        assertTrue(index.getInfoByInstance("right").isEmpty());
        assertTrue(changedModels.contains("GCC_TEST"));

        assertTrue(dropped.delete());
        assertTrue(waitFor(() -> index.getInfoByModel("GCC_TEST").isEmpty()), "the removed file leaves the index");
    }

    @Test
    void inputFolderIsKnownUnderAnotherPathAndIndexesOpenedJobs(@TempDir Path tmp) throws Exception
    {
        // Gives OnyxApp user and system folders inside tmp, so the property set below lands in
        // this test's own preferences.
        OnyxApp.getInstance().initialize(tmp.resolve("user").toString(), tmp.resolve("system").toString());
        // as CutServerApp registers it from its working folder: <root>/app/../CutFiles
        File app = tmp.resolve("app").toFile();
        assertTrue(app.mkdir());
        // The stored path keeps "app/.." unresolved; it names the same folder as tmp/CutFiles.
        OnyxApp.setProperty("input_dir", new File(app, "../CutFiles").getPath());
        CFIManager index = new CFIManager();

        File input = tmp.resolve("CutFiles").toFile();
        // The folder is asked about under its plain path, so the check has to match it to the ".."
        // form stored above.
        assertTrue(index.isMonitoringFolder(input), "the input folder is refused as a hot folder");

        cutFile(input, "opened.job", "GCC_TEST", "left");
        // No hot folder was created in this test, so the job can only be picked up through the
        // input folder the index watches itself.
        assertTrue(waitFor(() -> index.getInfoByInstance("left").size() == 1), "the opened job is indexed");
    }
}
