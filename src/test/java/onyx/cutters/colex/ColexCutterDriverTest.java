package onyx.cutters.colex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import onyx.core.comm.FolderPort;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.ICutterSetting;

/**
 * The Colex driver writes a job as OXF (its default output format) into a folder port, with the
 * layer's tool taken from the layer setting of the same name.
 */
class ColexCutterDriverTest
{
    @TempDir
    Path folder;

    @Test
    void jobIsWrittenAsOXFWithTheLayersTool() throws Exception
    {
        FolderPort port = new FolderPort(false, true, null);
        port.setFolder(folder.toString());

        ColexCutLayerSetting creasing = new ColexCutLayerSetting();
        // The layer asks for "Crease" and finds the setting named "crease", so the name match
        // ignores case.
        creasing.setName("crease");
        creasing.toolSelected = 4;
        ColexCutterDriver driver = new ColexCutterDriver(port, Arrays.<ICutterSetting>asList(creasing), true);
        // Job settings are loaded before open.
        driver.loadJobSettings(new ColexCutJobSetting());

        CutFile file = new CutFile();
        file.jobName = "job";
        // Gives the output name sign.OXF: the "123_" prefix and the ".pdf" extension are dropped.
        file.fileName = "123_sign.pdf";
        file.addRegistrationMark(new CutRegMark(1000, 1000, "onyx"));
        file.addRegistrationMark(new CutRegMark(21000, 1000, "onyx"));
        file.addRegistrationMark(new CutRegMark(1000, 21000, "onyx"));
        CutLayer layer = new CutLayer("cut");
        layer.setCutLayerSettingName("Crease");
        layer.addPath(new Rectangle(5000, 5000, 2000, 2000));
        file.addLayer(layer);

        driver.open(file);
        driver.cut(file);
        driver.close();

        // the uid and the extension of the file name are dropped
        String out = new String(Files.readAllBytes(new File(folder.toFile(), "sign.OXF").toPath()), "US-ASCII");
        // The output opens with the registration-mark section before any cut layer.
        assertTrue(out.startsWith(";OptiSCOUT;SP99;LNregmark;LC0,0,0;"), out);
        // This layer's section follows from toolSelected 4 on the setting matched by name.
        assertTrue(out.contains("SP21;LNCreasing Wheel;LC191,191,64;"), out);
    }
}
