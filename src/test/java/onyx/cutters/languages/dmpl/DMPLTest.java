package onyx.cutters.languages.dmpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import onyx.core.comm.BufferedPort;
import onyx.core.comm.FolderPort;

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
        folderPort.setFile("job.plt");
        BufferedPort port = new BufferedPort(folderPort, 16);

        DMPL dmpl = new DMPL();
        dmpl.setPort(port);
        port.open();
        dmpl.startCommandInterpreter();
        dmpl.setFlexValues(50, 10, 120, 80);
        dmpl.stopCommandInterpreter();
        dmpl.startCutData();
        dmpl.setCut(1);
        // 254 hundredths of a millimetre are 100 thousandths of an inch.
        dmpl.moveTo(254, 254, false);
        dmpl.cutTo(2540, 254);
        dmpl.moveTo(-254, 0, true);
        dmpl.bezierCurveCutTo(new Point(2540, 2540), new Point(0, 2540), new Point(0, 0));
        dmpl.stopCutData();
        port.close();

        String out = new String(Files.readAllBytes(new File(folder.toFile(), "job.plt").toPath()), "US-ASCII");
        assertTrue(out.startsWith(";@:SET FLEX_CUT=ON.SET CUT_LENGTH=50.SET FLEX_LENGTH=10."
            + "SET FULL_PRESSURE=120.SET FLEX_PRESSURE=80.END.;:HAEC1 P1 U100,100 D1000,100 U900,100 "), out);
        // the curve ends on its end point, then the tool is lifted and the plotter leaves DMPL
        assertTrue(out.endsWith("D0,0 U H @"), out);
        assertEquals(16, out.split(" D").length - 2, "a curve is cut in 16 lines after the straight one");
    }

    @Test
    void jobsLeftUnnamedGetAFileEach() throws Exception
    {
        FolderPort port = new FolderPort(false, true, null);
        port.setFolder(folder.toString());
        for (String job : new String[] {"first", "second"})
        {
            port.open();
            port.write(job.getBytes("US-ASCII"));
            port.close();
        }
        assertEquals(2, folder.toFile().list().length);
    }
}
