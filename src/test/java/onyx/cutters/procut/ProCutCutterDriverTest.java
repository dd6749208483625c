/*
 * Drives a cutter driver through open, cut and close on a one-layer job with three registration
 * marks, after loading default cutter and job settings into it. It then reads the file that
 * appears in the temporary folder, named from the job name and file name joined by an underscore,
 * and checks that it contains a job description command.
 */
package onyx.cutters.procut;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import onyx.core.comm.FolderPort;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.ICutterSetting;

/**
 * The ProCut driver writes a job as ZCC into a folder port, named after the job name root and the
 * file name.
 */
class ProCutCutterDriverTest
{
    @TempDir
    Path folder;

    @Test
    void jobWithoutPrintMarkerIsWrittenAsZCC() throws Exception
    {
        FolderPort port = new FolderPort(false, true, null);
        port.setFolder(folder.toString());
        // No extra settings are passed at construction; the cutter and job settings are loaded
        // separately before any job is opened.
        ProCutCutterDriver driver = new ProCutCutterDriver(port, Collections.<ICutterSetting>emptyList(), true);
        driver.loadCutterSettings(new ProCutCutterSetting());
        driver.loadJobSettings(new ProCutCutJobSetting());

        CutFile file = new CutFile();
        file.jobName = "job";
        file.fileName = "sign";
        // The three marks sit at the origin and 20000 units along each axis.
        file.addRegistrationMark(new CutRegMark(0, 0, "onyx"));
        file.addRegistrationMark(new CutRegMark(20000, 0, "onyx"));
        file.addRegistrationMark(new CutRegMark(0, 20000, "onyx"));
        CutLayer layer = new CutLayer("cut");
        layer.addPath(new Rectangle(5000, 5000, 2000, 2000));
        file.addLayer(layer);

        driver.open(file);
        driver.cut(file);
        driver.close();

        // The file is read only after close(), once the whole driver sequence has run; the
        // expected name is "job" + "_" + "sign" + ".zcc".
        String out = new String(Files.readAllBytes(new File(folder.toFile(), "job_sign.zcc").toPath()), "UTF-8");
        assertTrue(out.contains("CommandID=\"jobdescription\""), out);
    }
}
