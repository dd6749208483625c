package onyx.cutters.mutoh.sc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import onyx.core.comm.FilePort;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutRegMark;

/**
 * The Mutoh SC driver writes a job in MHGL2 through a file port, relative to the top left mark
 * and in the cutter's 0.025 mm units.
 */
class SCSeriesCutterDriverTest
{
    @TempDir
    Path folder;

    @Test
    void jobIsWrittenInMHGL2FromTheTopLeftMark() throws Exception
    {
        File out = new File(folder.toFile(), "job.plt");
        FilePort port = new FilePort(false, true);
        port.setFileName(out.getPath());

        CutFile file = new CutFile();
        file.addRegistrationMark(new CutRegMark(1000, 1000, "onyx"));
        file.addRegistrationMark(new CutRegMark(11000, 1000, "onyx"));
        file.addRegistrationMark(new CutRegMark(1000, 11000, "onyx"));
        CutLayer layer = new CutLayer("cut");
        // The rectangle is 1000 by 500 hundredths of a millimetre, which is 400 by 200 units: x
        // runs 400 to 800 and y runs 800 to 1000.
        layer.addPath(new Rectangle(2000, 3000, 1000, 500));
        file.addLayer(layer);

        SCSeriesCutterDriver driver = new SCSeriesCutterDriver(port);
        // The arguments go out as VS, ZF and AS in turn: 30, 60, 3.
        driver.loadJobSettings(new SCSeriesCutJobSetting(30, 60, 3));
        driver.open(file);
        driver.cut(file);
        driver.close();

        // (2000, 3000) is (1000, 2000) from the mark: 400, 800 units; the closing segment comes
        // back to the start once more
        assertEquals("IN;AS 3;ZF 60;VS 30;PU400,800;PD800,800;PD800,1000;PD400,1000;PD400,800;PD400,800;PU;PU0,0;SP0;",
                     new String(Files.readAllBytes(out.toPath()), "US-ASCII"));
    }
}
