package onyx.cutters.jingwei;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import onyx.core.comm.FolderPort;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutRegMark;

/**
 * The Jingwei driver writes a job as Jingwei XML into a folder port, turned half a turn (the
 * default) and moved to the top left mark.
 */
class JingweiCutterDriverTest
{
    @TempDir
    Path folder;

    @Test
    void jobIsWrittenAsJingweiXML() throws Exception
    {
        // No file name is set on the port, so the driver names the file after the job and the
        // file.
        FolderPort port = new FolderPort(false, true, null);
        port.setFolder(folder.toString());
        JingweiCutterDriver driver = new JingweiCutterDriver(port);
        // The default setting gives the half turn.
        driver.loadCutterSettings(new JingweiCutterSetting());

        CutFile file = new CutFile();
        file.jobName = "job";
        file.fileName = "sign";
        file.addRegistrationMark(new CutRegMark(0, 0, "onyx"));
        file.addRegistrationMark(new CutRegMark(20000, 0, "onyx"));
        file.addRegistrationMark(new CutRegMark(0, 20000, "onyx"));
        CutLayer layer = new CutLayer("cut");
        layer.setCutLayerSettingName("knife");
        layer.addPath(new Rectangle(5000, 5000, 2000, 2000));
        file.addLayer(layer);

        driver.open(file);
        driver.cut(file);
        driver.close();

        // The job name and file name are joined with an underscore: "job" and "sign" give
        // job_sign.xml.
        String out = new String(Files.readAllBytes(new File(folder.toFile(), "job_sign.xml").toPath()), "UTF-8");
        assertTrue(out.contains("<job id=\"job\" unit=\"mm\">"), out);
        // The layer name becomes the contour name, and the layer's setting name becomes the tool.
        assertTrue(out.contains("<contour name=\"cut\" tool=\"knife\">"), out);
        // after the half turn the rectangle spans 130 to 150 mm from the mark
        assertTrue(out.contains("150.000"), out);
        assertTrue(out.trim().endsWith("</jingwei_cut_job>"), out);
    }
}
