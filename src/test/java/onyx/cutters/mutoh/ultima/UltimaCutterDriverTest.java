/*
 * Runs the Ultima driver in two ways and checks the plot text it writes through a folder port into
 * job_sign.plt, a name made from the job name and the file name. The first test calls open, cut
 * and close on the driver directly, with a layer that names a dashed setting. The second test goes
 * through DriverCutServicePlugin with a proxy cutter that hands back the same driver and layer
 * setting. Both tests place three marks 50000 by 25000 apart, so coordinates scale by 0.4 from the
 * top left mark.
 */
package onyx.cutters.mutoh.ultima;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import onyx.core.comm.FolderPort;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutservice.CutRequest;
import onyx.core.cutservice.DriverCutServicePlugin;
import onyx.core.cutservice.ICutStatusListener;
import onyx.core.cutter.ICutter;
import onyx.core.cutter.ICutterDriver;
import onyx.core.cutter.ICutterSetting;

/**
 * The Ultima driver starts an aligned job with the targeting command over the frame between the
 * corner marks and cuts a layer with its own setting and user line pattern.
 */
class UltimaCutterDriverTest
{
    /**
     * JUnit supplies a fresh temporary folder, and the port writes its output file into it.
     */
    @TempDir
    Path folder;

    @Test
    void alignedJobTargetsTheMarkFrameAndDashesThePatternLayer() throws Exception
    {
        FolderPort port = new FolderPort(false, true, null);
        port.setFolder(folder.toString());

        // The 20, 80 and 1.5 given here appear in the output as VS 20, FS 80 and AS 1.5.
        UltimaCutLayerSetting dashed = new UltimaCutLayerSetting(false, false, 20, 80, 1.5);
        dashed.setName("dashed");
        dashed.Pattern = true;
        // The two pattern entries 5.0 and 2.5 are written as UL1,5.0,2.5. Their sum, 7.5, is the
        // pattern length in LT1,7.5,1.
        dashed.PatternDef[0] = 5.0;
        dashed.PatternDef[1] = 2.5;
        // The cutter's own 100, 60 and 2.5 appear at the start of the job as VS 100, AS 2.5 and FS
        // 60.
        UltimaCutterSetting cutter = new UltimaCutterSetting(false, false, 100, 60, 2.5);
        UltimaCutterDriver driver = new UltimaCutterDriver(port, cutter, Arrays.<ICutterSetting>asList(),
                Arrays.<ICutterSetting>asList(dashed), false);
        driver.loadJobSettings(new UltimaCutJobSetting(false, true, 100, 60, 2.5));

        CutFile file = new CutFile();
        file.jobName = "job";
        file.fileName = "sign";
        file.addRegistrationMark(new CutRegMark(1000, 1000, "onyx"));
        file.addRegistrationMark(new CutRegMark(51000, 1000, "onyx"));
        file.addRegistrationMark(new CutRegMark(1000, 26000, "onyx"));
        CutLayer layer = new CutLayer("cut");
        // The name is in upper case while the setting is named "dashed", yet the dashed output is
        // expected, so this lookup does not depend on case.
        layer.setCutLayerSettingName("DASHED");
        // The corner (2000, 2000) lies 1000 from the mark in each direction, which is 400 units.
        // The far edge at 3000 lies 2000 from the mark, which is 800 units. This gives PU400,400
        // then PD800,400.
        layer.addPath(new Rectangle(2000, 2000, 1000, 1000));
        file.addLayer(layer);

        driver.open(file);
        driver.cut(file);
        driver.close();

        String out = new String(Files.readAllBytes(new File(folder.toFile(), "job_sign.plt").toPath()), "US-ASCII");
        // the marks are 50000 by 25000 hundredths of a millimetre apart: 20000 by 10000 units
        assertTrue(out.startsWith("IN;LS1;AL3,20000,10000,0,0;SP0;VS 100;AS 2.5;FS 60;"), out);
        assertTrue(out.contains("SP0;VS 20;AS 1.5;FS 80;UL1,5.0,2.5;LT1,7.5,1;"), out);
        assertTrue(out.contains("PU400,400;\r\nPD800,400;\r\n"), out);
        // The line type and user pattern are cleared after the pattern layer, before the pen goes
        // back to 0,0.
        assertTrue(out.endsWith("LT;UL;PU;\r\nPU;PU0,0;SP0;"), out);
    }

    @Test
    void layersSharingOneSettingAreAllCut() throws Exception
    {
        FolderPort port = new FolderPort(false, true, null);
        port.setFolder(folder.toString());

        final UltimaCutLayerSetting cut = new UltimaCutLayerSetting(false, false, 20, 80, 1.5);
        cut.setName("cut");
        UltimaCutterSetting cutterSetting = new UltimaCutterSetting(false, false, 100, 60, 2.5);
        final UltimaCutterDriver driver = new UltimaCutterDriver(port, cutterSetting, Arrays.<ICutterSetting>asList(),
                Arrays.<ICutterSetting>asList(cut), false);
        // The proxy returns the driver for createDriver and the one shared layer setting for
        // getCutLayerSetting. Every other ICutter method returns null.
        ICutter cutter = (ICutter) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ICutter.class },
                (proxy, method, args) -> method.getName().equals("createDriver") ? driver
                        : method.getName().equals("getCutLayerSetting") ? cut : null);
        // The listener ignores every status call.
        ICutStatusListener listener = (ICutStatusListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ICutStatusListener.class }, (proxy, method, args) -> null);

        CutFile file = new CutFile();
        file.jobName = "job";
        file.fileName = "sign";
        file.addRegistrationMark(new CutRegMark(1000, 1000, "onyx"));
        file.addRegistrationMark(new CutRegMark(51000, 1000, "onyx"));
        file.addRegistrationMark(new CutRegMark(1000, 26000, "onyx"));
        CutLayer outline = new CutLayer("outline");
        outline.setCutLayerSettingName("cut");
        outline.addPath(new Rectangle(2000, 2000, 1000, 1000));
        file.addLayer(outline);
        CutLayer holes = new CutLayer("holes");
        holes.setCutLayerSettingName("cut");
        // This path starts 9000 from the mark in each direction, so it is expected at 3600,3600.
        holes.addPath(new Rectangle(10000, 10000, 1000, 1000));
        file.addLayer(holes);

        new DriverCutServicePlugin().doCut(new CutRequest("job", file, cutter, cutterSetting,
                new UltimaCutJobSetting(false, true, 100, 60, 2.5), null, ICutterDriver.Rotate.ROTATE_0), listener);

        String out = new String(Files.readAllBytes(new File(folder.toFile(), "job_sign.plt").toPath()), "US-ASCII");
        // both layers resolve to the same setting, and the paths of each reach the cutter
        assertTrue(out.contains("PU400,400;"), out);
        assertTrue(out.contains("PU3600,3600;"), out);
    }
}
