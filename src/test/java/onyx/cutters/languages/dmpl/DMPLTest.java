package onyx.cutters.languages.dmpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import onyx.core.comm.BufferedPort;
import onyx.core.comm.FolderPort;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.ICutterSetting;
import onyx.cutters.summa.SummaCutterDriver;
import onyx.cutters.summa.SummaCutterSetting;
import onyx.cutters.summa.SummaManualCutterSetting;

/**
 * A Summa job in DMPL written through a buffered folder port, as the Summa drivers write it; a
 * folder port that no driver names gives each job a file of its own.
 */
class DMPLTest
{
    @TempDir
    Path folder;

    @Test
    void jobIsWrittenToTheNamedFileInTheFolder() throws Exception
    {
        FolderPort folderPort = new FolderPort(false, true, null);
        folderPort.setFolder(folder.toString());
        // Naming the file makes every job go to job.plt instead of a file of its own.
        folderPort.setFile("job.plt");
        BufferedPort port = new BufferedPort(folderPort, 16);

        DMPL dmpl = new DMPL();
        dmpl.setPort(port);
        // The port is opened before the first command, so the interpreter start reaches the file.
        port.open();
        dmpl.startCommandInterpreter();
        // The arguments go out in this order: cut length, flex length, full pressure, flex
        // pressure.
        dmpl.setFlexValues(50, 10, 120, 80);
        dmpl.stopCommandInterpreter();
        dmpl.startCutData();
        dmpl.setCut(1);
        // 254 hundredths of a millimetre are 100 thousandths of an inch.
        dmpl.moveTo(254, 254, false);
        dmpl.cutTo(2540, 254);
        // true makes the move relative: (2540 - 254, 254) is (2286, 254), which is U900,100 in
        // thousandths of an inch.
        dmpl.moveTo(-254, 0, true);
        dmpl.bezierCurveCutTo(new Point(2540, 2540), new Point(0, 2540), new Point(0, 0));
        dmpl.stopCutData();
        port.close();

        String out = new String(Files.readAllBytes(new File(folder.toFile(), "job.plt").toPath()), "US-ASCII");
        assertTrue(out.startsWith(";@:SET FLEX_CUT=ON.SET CUT_LENGTH=50.SET FLEX_LENGTH=10."
            + "SET FULL_PRESSURE=120.SET FLEX_PRESSURE=80.END.;:HAEC1 P1 U100,100 D1000,100 U900,100 "), out);
        // the curve ends on its end point, then the tool is lifted and the plotter leaves DMPL
        assertTrue(out.endsWith("D0,0 U H @"), out);
        // split gives one more piece than there are " D" separators, so subtracting 2 also drops
        // the straight cut.
        assertEquals(16, out.split(" D").length - 2, "a curve is cut in 16 lines after the straight one");
    }

    /** The Summa driver cuts a job with the built-in Manual/Device setting as job and layer setting. */
    @Test
    void summaJobWithTheManualSettingIsWritten() throws Exception
    {
        FolderPort port = new FolderPort(false, true, null);
        port.setFolder(folder.toString());
        ICutterSetting manual = new SummaManualCutterSetting();
        // The manual setting is offered both as the only job setting and as the only layer
        // setting.
        SummaCutterDriver driver = new SummaCutterDriver(port, new SummaCutterSetting(), Arrays.asList(manual),
            Arrays.asList(manual), false);
        driver.loadJobSettings(manual);
        driver.loadLayerSettings(manual);

        CutFile file = new CutFile();
        file.fileName = "12_sign.pdf";
        for (int[] xy : new int[][] {{1000, 1000}, {21000, 1000}, {1000, 21000}, {21000, 21000}})
            file.addRegistrationMark(new CutRegMark(xy[0], xy[1], "onyx"));
        CutLayer layer = new CutLayer("cut");
        layer.addPath(new Rectangle(5000, 5000, 2000, 2000));
        file.addLayer(layer);

        driver.open(file);
        driver.cut(file);
        driver.close();

        // the cutter's own settings are kept: no flex cut is set, and the paths are cut
        String out = new String(Files.readAllBytes(new File(folder.toFile(), "6ign.plt").toPath()), "US-ASCII");
        assertTrue(out.contains(" D") && !out.contains("FLEX_CUT"), out);
    }

    @Test
    void jobsLeftUnnamedGetAFileEach() throws Exception
    {
        // No setFile call here, unlike the first test.
        FolderPort port = new FolderPort(false, true, null);
        port.setFolder(folder.toString());
        for (String job : new String[] {"first", "second"})
        {
            port.open();
            port.write(job.getBytes("US-ASCII"));
            port.close();
        }
        // Each open and close on an unnamed port writes a new file, so two jobs leave two files.
        assertEquals(2, folder.toFile().list().length);
    }
}
