/*
 * Runs DYSSCutterDriver against a FolderPort that writes into a temporary folder, then reads back
 * the sign.hgl file it leaves there. Both tests build the driver with a list of layer settings,
 * open, cut and close the job, and search the HPGL text for commands. The first loads force and
 * velocity job settings and expects pen 3 for the layer named "kiss". The second gives the layer
 * the manual setting and expects no pen to be selected after the opening SP100.
 */
package onyx.cutters.dyss;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import onyx.core.comm.FolderPort;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.ICutterSetting;
import onyx.core.cutter.ManualCutterSetting;
import onyx.cutters.languages.hpgl2.HPGLSetting;

/**
 * The DYSS driver writes a job in HPGL into a folder port: the marks drawn as circles, the job's
 * force and velocity, then each layer with the pen of its layer setting.
 */
class DYSSCutterDriverTest
{
    @TempDir
    Path folder;

    @Test
    void jobIsWrittenInHPGLWithTheLayersPen() throws Exception
    {
        FolderPort port = new FolderPort(false, true, null);
        // The output file takes the cut file's name with its extension changed, so sign.pdf
        // becomes sign.hgl.
        port.setFolder(folder.toString());

        DYSSCutLayerSetting pen3 = new DYSSCutLayerSetting();
        pen3.setName("kiss");
        // The setting's name matches the layer's setting name below, and its tool number is what
        // the SP3 check looks for.
        pen3.toolSelected = 3;
        LinkedList<HPGLSetting> job = new LinkedList<HPGLSetting>();
        // The assertions look for FS20 and VS30, the third argument of each of these settings.
        job.add(new DYSSForceSetting(1, 30, 20, 1));
        job.add(new DYSSVelocitySetting(1, 60, 30, 1));

        DYSSCutterDriver driver = new DYSSCutterDriver(port, new DYSSCutterSetting(),
                new LinkedList<ICutterSetting>(), Arrays.<ICutterSetting>asList(pen3), false);
        // Job settings are loaded before open, so force and velocity are written into this job's
        // output.
        driver.loadJobSettings(new DYSSCutJobSetting(job));

        CutFile file = new CutFile();
        file.fileName = "sign.pdf";
        // The single mark is drawn at the start of the output, which explains the leading SP100
        // and the AA arc command checked below.
        file.addRegistrationMark(new CutRegMark(1000, 1000, "onyx"));
        CutLayer layer = new CutLayer("cut");
        layer.setCutLayerSettingName("kiss");
        layer.addPath(new Rectangle(5000, 5000, 2000, 2000));
        file.addLayer(layer);

        driver.open(file);
        driver.cut(file);
        driver.close();

        String out = new String(Files.readAllBytes(new File(folder.toFile(), "sign.hgl").toPath()), "US-ASCII");
        assertTrue(out.startsWith("SP100;"), out);
        assertTrue(out.contains("AA"), out);
        assertTrue(out.contains("FS20") && out.contains("VS30"), out);
        assertTrue(out.contains("SP3;"), out);
        // PD shows that the layer's rectangle was cut with the pen down.
        assertTrue(out.contains("PD"), out);
    }

    @Test
    void layerOnTheManualDeviceSettingIsCutWithoutAPen() throws Exception
    {
        FolderPort port = new FolderPort(false, true, null);
        port.setFolder(folder.toString());

        ManualCutterSetting manual = new ManualCutterSetting();
        // Unlike the first test, no job settings are loaded here.
        DYSSCutterDriver driver = new DYSSCutterDriver(port, new DYSSCutterSetting(),
                new LinkedList<ICutterSetting>(), Arrays.<ICutterSetting>asList(manual), false);

        CutFile file = new CutFile();
        file.fileName = "sign.pdf";
        file.addRegistrationMark(new CutRegMark(1000, 1000, "onyx"));
        CutLayer layer = new CutLayer("cut");
        // The layer names the manual setting by that setting's own name, which is how the driver
        // finds it in the list.
        layer.setCutLayerSettingName(manual.getName());
        layer.addPath(new Rectangle(5000, 5000, 2000, 2000));
        file.addLayer(layer);

        driver.open(file);
        driver.cut(file);
        driver.close();

        String out = new String(Files.readAllBytes(new File(folder.toFile(), "sign.hgl").toPath()), "US-ASCII");
        // the path is cut, and no pen is selected after the marks' SP100
        assertTrue(out.contains("PD 2000,2800;"), out);
        // Starting the search at index 1 skips the SP100 at position 0, so any later "SP" would
        // mean a pen was selected.
        assertTrue(out.indexOf("SP", 1) < 0, out);
    }
}
