package onyx.core.cutter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedList;

import onyx.core.comm.FilePort;
import onyx.core.cutfile.CutAlignmentMethod;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutRegMark;
import onyx.cutters.generichpgl.GenericHPGLCutterDriver;
import onyx.cutters.generichpgl.GenericHPGLCutterType;
import onyx.cutters.roland.RolandCutterSetting;
import onyx.cutters.roland.camm1.CAMM1CutterDriver;
import onyx.cutters.roland.versacamm.VersaCAMMCutterDriver;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A cutter added to a cutter type is still there when the type reads its settings again
 * (the next start of the cut server), read back through XStream from the type's settings file.
 * The added cutter's settings put a job into plotter units once, from the top left mark.
 */
class CutterTypeSettingsTest
{
    @Test
    void addedCutterIsKnownAfterTheSettingsAreReadAgain(@TempDir Path dir)
    {
        File store = dir.toFile();
        GenericHPGLCutterType type = new GenericHPGLCutterType();
        // The created cutter is stored in the settings kept in this folder.
        type.useSettings(store);
        type.createCutterInstance("Plotter left");

        // A fresh type over the same folder stands for the next start: it has only the settings
        // file to go by.
        GenericHPGLCutterType again = new GenericHPGLCutterType();
        again.useSettings(store);
        assertEquals(1, again.getCutterInstances().size());
        assertEquals("Plotter left", again.getCutterInstances().iterator().next().getDescription());
    }

    @Test
    void rectangleIsCutAtItsSizeInPlotterUnits(@TempDir Path dir) throws Exception
    {
        GenericHPGLCutterType type = new GenericHPGLCutterType();
        type.useSettings(dir.toFile());
        ICutter cutter = type.createCutterInstance("Plotter");
        File out = new File(dir.toFile(), "job.plt");
        FilePort port = new FilePort(false, true);
        port.setFileName(out.getPath());
        GenericHPGLCutterDriver driver = new GenericHPGLCutterDriver(port);
        // The driver takes its settings from the cutter just added, as a job sent to that cutter
        // would.
        driver.loadCutterSettings(cutter.getCutterSetting());

        CutFile file = new CutFile();
        file.addRegistrationMark(new CutRegMark(1000, 1000, "onyx"));
        CutLayer layer = new CutLayer("cut");
        layer.addPath(new Rectangle(2000, 3000, 10000, 5000));
        file.addLayer(layer);
        driver.open(file);
        driver.cut(file);
        driver.close();

        // File units are hundredths of a millimetre: 10000 x 5000 is 100 x 50 mm, or 4000 x 2000
        // plotter units (40 to the mm). The offset of 1000, 2000 from the mark gives 400, 800.
        String hpgl = new String(Files.readAllBytes(out.toPath()), "US-ASCII");
        // 100 by 50 mm at 1016 units to the inch, 10 by 20 mm from the mark; the default feed
        // along y swaps the axes
        assertTrue(hpgl.contains("PU 800,400;PD 0,4000;PD 2000,0;PD 0,-4000;PD -2000,0;"), hpgl);
    }

    @Test
    void camm1AlignedJobSendsTheMarkCountAndCutsFromTheMarks(@TempDir Path dir) throws Exception
    {
        File out = new File(dir.toFile(), "job.plt");
        FilePort port = new FilePort(false, true);
        port.setFileName(out.getPath());
        CAMM1CutterDriver driver = new CAMM1CutterDriver(port, new RolandCutterSetting(), null, null, 3);

        CutFile file = new CutFile();
        file.addRegistrationMark(new CutRegMark(1000, 1000, "onyx"));
        file.addRegistrationMark(new CutRegMark(11000, 1000, "onyx"));
        file.addRegistrationMark(new CutRegMark(1000, 11000, "onyx"));
        CutLayer layer = new CutLayer("cut");
        layer.addPath(new Rectangle(2000, 3000, 1000, 500));
        file.addLayer(layer);
        driver.open(file);
        driver.cut(file);
        driver.close();

        String pjl = new String(Files.readAllBytes(out.toPath()), "US-ASCII");
        // 100 mm between the marks is 4000 units; three marks
        assertTrue(pjl.contains("@PJL DO CROPMARK 200,200,4000,4000,3\n"), pjl);
        // the aligned point keeps its place on the sheet, moved -500 in x and +500 in y, axes swapped
        assertTrue(pjl.contains("PU 1400,600;"), pjl);
    }

    @Test
    void versaCammCutsALayerWhoseSettingIsNotFound(@TempDir Path dir) throws Exception
    {
        File out = new File(dir.toFile(), "job.plt");
        FilePort port = new FilePort(false, true);
        port.setFileName(out.getPath());
        VersaCAMMCutterDriver driver = new VersaCAMMCutterDriver(port, new RolandCutterSetting(),
                new LinkedList<ICutterSetting>(), new LinkedList<ICutterSetting>());
        // With null here and empty setting lists, the Kiss cut setting named below is not found.
        // The layer must still be cut.
        driver.loadLayerSettings(null);

        CutFile file = new CutFile();
        file.alignment = CutAlignmentMethod.NONE;
        file.addRegistrationMark(new CutRegMark(1000, 1000, "onyx"));
        file.addRegistrationMark(new CutRegMark(11000, 1000, "onyx"));
        file.addRegistrationMark(new CutRegMark(1000, 11000, "onyx"));
        CutLayer layer = new CutLayer("cut");
        layer.setCutLayerSettingName("Kiss cut");
        layer.addPath(new Rectangle(2000, 3000, 1000, 500));
        file.addLayer(layer);
        driver.open(file);
        driver.cut(file);
        driver.close();

        // With no alignment the path is placed from the file origin, not the first mark. (2000,
        // 3000) is 800, 1200 units, swapped to 1200,800. The 1000 x 500 size runs 400 along y and
        // 200 along x.
        String hpgl = new String(Files.readAllBytes(out.toPath()), "US-ASCII");
        // the cutter keeps its own speed and force; axes swapped
        assertTrue(hpgl.contains("IN;PU 1200,800;PD 1200,1200;PD 1400,1200;PD 1400,800;PD 1200,800;"), hpgl);
    }
}
