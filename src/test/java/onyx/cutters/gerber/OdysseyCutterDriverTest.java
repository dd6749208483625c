/*
 * Sends a job through OdysseyCutterDriver into a file in a fresh temporary folder, then reads the
 * file back and decodes it one frame after another. The assertions check the order of the commands
 * and their data bytes. Other tests check that the tool picked in the job setting's UI is the one
 * selected in the output, and that job and layer settings take a new name.
 */
package onyx.cutters.gerber;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static onyx.framework.ui.ComponentFinder.all;

import java.awt.Container;
import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import onyx.core.comm.FilePort;
import onyx.core.cutfile.CutAlignmentMethod;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutter.ICutterSetting;
import onyx.framework.ui.UIType;
import onyx.cutters.languages.gspgl.GSPGL;
import onyx.cutters.languages.gspgl.GSPGLFeature;
import onyx.cutters.languages.gspgl.GSPGLSetting;
import onyx.cutters.languages.gspgl.GSPGLTool;
import onyx.cutters.languages.gspgl.GSPGLUtils;
import onyx.cutters.languages.gspgl.ProtocolCommand;

/**
 * The Odyssey driver writes a job in GSPGL frames through a file port (one that can't answer).
 */
class OdysseyCutterDriverTest
{
    @TempDir
    Path folder;

    @Test
    void jobGoesOutAsCheckedGSPGLFrames() throws Exception
    {
        File out = new File(folder.toFile(), "job.gspgl");
        FilePort port = new FilePort(false, true);
        port.setFileName(out.getPath());

        List<GSPGLFeature> features = Arrays.asList(GSPGL.FeatureFactory.SKEW_CONTROL(true, true),
                                                    GSPGL.FeatureFactory.JOB_SCALING(false, true));
        List<GSPGLSetting> settings = Arrays.asList(GSPGL.SettingFactory.SPEED(20, 1, 36, 1, true));
        List<GSPGLTool> tools = Arrays.asList(GSPGL.ToolFactory.KNIFE());
        OdysseyCutterDriver driver = new OdysseyCutterDriver(port,
                new GerberCutJobSetting(features, settings, tools, GSPGL.ToolFactory.KNIFE()));

        CutFile file = new CutFile();
        file.alignment = CutAlignmentMethod.NONE;
        CutLayer layer = new CutLayer("cut");
        // 2540 hundredths of a millimetre are 1000 device units (0.001 inch)
        layer.addPath(new Rectangle(0, 0, 2540, 5080));
        file.addLayer(layer);

        // The file is read only after close, once the whole job has gone through the port.
        driver.open(file);
        driver.cut(file);
        driver.close();

        // every frame must decode (start byte, length, checksum) and frames follow each other
        List<ProtocolCommand> frames = frames(out);

        // reset, bomb site, the enabled feature only, the setting, the knife, the path, end
        assertEquals(ProtocolCommand.INITIALIZE, frames.get(0).command);
        assertArrayEquals(new byte[] {0}, frames.get(1).data);
        assertEquals(ProtocolCommand.FEATURE_ENABLE, frames.get(2).command);
        // Only one feature frame is sent, so the feature that is not enabled gets no frame at all.
        assertArrayEquals(new byte[] {3}, frames.get(2).data);
        assertEquals(ProtocolCommand.SETTING, frames.get(3).command);
        assertEquals(ProtocolCommand.TOOL_SELECT, frames.get(4).command);
        assertArrayEquals(new byte[] {1}, frames.get(4).data);
        // The path starts with a move to its first corner; the cut after it runs along the top
        // edge.
        assertEquals(ProtocolCommand.MOVE, frames.get(5).command);
        assertEquals(ProtocolCommand.CUT, frames.get(6).command);
        // The CUT data holds x and y as ints at offsets 0 and 4: x 2540 hundredths of a millimetre
        // is 1000 units, and y stays 0.
        assertEquals(1000, GSPGLUtils.bytesToInt(frames.get(6).data, 0));
        assertEquals(0, GSPGLUtils.bytesToInt(frames.get(6).data, 4));
        assertEquals(ProtocolCommand.END_OF_JOB, frames.get(frames.size() - 1).command);
        // the sequence numbers count up in the link control byte
        assertEquals(4, frames.get(4).linkControlByte.getSequence());
    }

    @Test
    void toolPickedInTheJobSettingIsTheToolCutWith() throws Exception
    {
        File out = new File(folder.toFile(), "pen.gspgl");
        FilePort port = new FilePort(false, true);
        port.setFileName(out.getPath());

        List<GSPGLFeature> features = Arrays.asList(GSPGL.FeatureFactory.SKEW_CONTROL(false, true));
        List<GSPGLSetting> settings = Arrays.asList(GSPGL.SettingFactory.SPEED(20, 1, 36, 1, true));
        List<GSPGLTool> tools = Arrays.asList(GSPGL.ToolFactory.KNIFE(), GSPGL.ToolFactory.PEN());
        GerberCutJobSetting setting = new GerberCutJobSetting(features, settings, tools, GSPGL.ToolFactory.KNIFE());

        // the user picks the pen in the job setting's tool box
        Container panel = setting.createProxy(ICutterSetting.CONFIGURATION_UI, UIType.UI_NORMAL);
        // The first combo box in the configuration UI is taken as the tool box.
        JComboBox toolBox = all(panel, JComboBox.class).get(0);
        // Index 1 is the pen, the second entry in the tools list.
        toolBox.setSelectedIndex(1);
        // The pick reaches the setting straight away, with no confirm step.
        assertEquals(GSPGL.ToolFactory.PEN(), setting.getTool());

        OdysseyCutterDriver driver = new OdysseyCutterDriver(port, setting);
        CutFile file = new CutFile();
        file.alignment = CutAlignmentMethod.NONE;
        CutLayer layer = new CutLayer("cut");
        layer.addPath(new Rectangle(0, 0, 2540, 5080));
        file.addLayer(layer);
        driver.open(file);
        driver.cut(file);
        driver.close();

        List<ProtocolCommand> frames = frames(out);
        ProtocolCommand toolSelect = null;
        // The loop keeps the last TOOL_SELECT frame; in the first test the knife went out as tool
        // 1.
        for (ProtocolCommand frame : frames)
        {
            if (frame.command == ProtocolCommand.TOOL_SELECT)
            {
                toolSelect = frame;
            }
        }
        // the pen is tool 0
        assertArrayEquals(new byte[] {0}, toolSelect.data);
    }

    @Test
    void jobSettingTakesANewName()
    {
        // A job setting with no features and no settings still takes a name.
        GerberCutJobSetting setting = new GerberCutJobSetting(new ArrayList<GSPGLFeature>(),
                new ArrayList<GSPGLSetting>(), Arrays.asList(GSPGL.ToolFactory.KNIFE()), GSPGL.ToolFactory.KNIFE());
        setting.setName("Vinyl");
        assertEquals("Vinyl", setting.getName());
    }

    @Test
    void layerSettingTakesANewName()
    {
        GerberCutLayerSetting setting = new GerberCutLayerSetting(new ArrayList<GSPGLFeature>(),
                new ArrayList<GSPGLSetting>(), Arrays.asList(GSPGL.ToolFactory.KNIFE()), GSPGL.ToolFactory.KNIFE());
        setting.setName("Vinyl");
        assertEquals("Vinyl", setting.getName());
    }

    /** The frames of a written job, each decoded (start byte, length, checksum) in turn. */
    private static List<ProtocolCommand> frames(File out) throws Exception
    {
        // Each frame starts where the last one ended, so the decode also checks that the frames
        // follow each other with nothing between them.
        byte[] bytes = Files.readAllBytes(out.toPath());
        List<ProtocolCommand> frames = new ArrayList<ProtocolCommand>();
        for (int i = 0; i < bytes.length; )
        {
            // frameLength is given only the bytes left from i, and its result both bounds the copy
            // and advances i.
            int length = ProtocolCommand.frameLength(bytes, i, bytes.length - i);
            frames.add(ProtocolCommand.fromBytes(Arrays.copyOfRange(bytes, i, i + length)));
            i += length;
        }
        return frames;
    }
}
