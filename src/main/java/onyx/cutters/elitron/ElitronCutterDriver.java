/*
 * Writes a cut file to the cutter's port as Elitron XML. open rotates the file by an angle taken
 * from the job setting's rotate180 flag and shifts it so that the registration marks set the
 * origin. It then writes a header, one block per layer with a tool number and name, and a footer
 * before it closes the port. Tool names come from ElitronTools.xml, and each layer's tool comes
 * from the layer setting whose name matches the layer's setting name. loadJobSettings and
 * loadLayerSettings must be called before open, which reads both fields; the cut, close and
 * roll-server methods do nothing.
 */
package onyx.cutters.elitron;

import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.IOException;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.comm.FolderPort;
import onyx.core.comm.IPort;
import onyx.core.comm.PortType;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutFileUtils;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutPath;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutfile.RollJobInfo;
import onyx.core.cutter.ICutterDriver;
import onyx.core.cutter.ICutterSetting;
import onyx.core.cutter.exceptions.CutterException;
import onyx.core.cutter.exceptions.CutterSettingException;
import onyx.cutters.languages.xml.CutFileElitronXMLUtils;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.FileNameCreator;

public class ElitronCutterDriver implements ICutterDriver {

    private IPort port;
    Collection<ICutterSetting> layerSettingsList;
    Collection<ICutterSetting> jobSettingsList;
    private boolean autoForward;
    private ElitronCutterSetting cutterSettings;
    private ElitronCutJobSetting jobSettings;
    private ElitronCutLayerSetting layerSettings;
    private final static String ROOT_DATA_STORE = System.getProperty("user.dir")+File.separator+".."+File.separator+"Settings";
    private static final String APP_DATA_STORE = "CutServerAppData";
    public String[] ToolList;

    /**
     * Keeps the port, the cutter setting and the job and layer setting lists. The single job and
     * layer settings that open reads stay null until loadJobSettings and loadLayerSettings set
     * them.
     */
    public ElitronCutterDriver(IPort port, ICutterSetting cutterSettings,Collection<ICutterSetting> jobSettings, Collection<ICutterSetting> layerSettings, boolean autoForward) {
        this.port = port;
        this.cutterSettings = (ElitronCutterSetting)cutterSettings;
        this.jobSettingsList = jobSettings;
        this.layerSettingsList = layerSettings;
    }

    public void loadCutterSettings(ICutterSetting cutterSettings) throws CutterSettingException {
        this.cutterSettings = (ElitronCutterSetting)cutterSettings;

    }

    public void loadJobSettings(ICutterSetting jobSettings) throws CutterSettingException {
        this.jobSettings = (ElitronCutJobSetting) jobSettings;

    }

    public void loadLayerSettings(ICutterSetting layerSetting) throws CutterSettingException {
        this.layerSettings = (ElitronCutLayerSetting)layerSetting;
    }

    public void open(CutFile cutfile) throws IOException, CutterException, InterruptedException {
        AffineTransform rotate180 = new AffineTransform();
        AffineTransform translate = new AffineTransform();
        if (jobSettings.rotate180==true) {
            rotate180.rotate(0);
        }
        else {
            rotate180.rotate(Math.PI);
        }
        CutRegMark regMark1 = null, regMark2 = null, regMark3 = null, regMark4 = null;
        // The marks are looked up on the rotated copy, so the translation below is measured in
        // rotated coordinates.
        CutFile transformedFile = cutfile.createTransformedCutFile(rotate180);

        CutRegMark upperLeft = CutFileUtils.getTopLeftMark(transformedFile);
        CutRegMark upperRight = CutFileUtils.getTopRightMark(transformedFile);
        // Shifts by the top-left mark's x and the top-right mark's y, so those two coordinates
        // become 0; for example, marks at (10,20) and (300,15) give a shift of (-10,-15).
        translate.translate(-upperLeft.x, -upperRight.y);
        transformedFile = transformedFile.createTransformedCutFile(translate);

        // carry the job details over to the transformed file
        transformedFile.mediaName = cutfile.mediaName;
        transformedFile.jobName = cutfile.jobName;
        transformedFile.fileName = cutfile.fileName;
        
        transformedFile.applicationName = cutfile.applicationName;
        transformedFile.height_mm = cutfile.height_mm;
        transformedFile.width_mm = cutfile.width_mm;
        transformedFile.deviceName = cutfile.deviceName;


        // An empty barcode on the original cutfile is replaced by a unique ID derived from the job
        // name; a null barcode is left as it is, because "".equals(null) is false.
        if ("".equals(cutfile.getBarcode()))
            cutfile.setBarcode(FileNameCreator.getUniqueID(new File(cutfile.jobName)));
        // For a folder port the output is named jobName_fileName.xml, so job "A" with file "B"
        // gives "A_B.xml". The name has to be set before port.open.
        if (port.type() == PortType.Folder) {
            String name = cutfile.fileName;
            String fileName = cutfile.jobName+"_"+name+".xml";
            ((FolderPort)port).setFile(fileName);
        }

        port.open();

        // Starts from the loaded layer setting's tool, which stays in effect for layers that match
        // no setting.
        int toolSelected = layerSettings.toolSelected;

        // collect a list of tools from the ElitronTools.xml
        ToolFileElitronXMLParser ToolParser = new ToolFileElitronXMLParser(null);

        ToolList = ToolParser.parse(new String(ROOT_DATA_STORE+File.separator+APP_DATA_STORE+File.separator+"ElitronTools.xml"));
        String currentTool ="";

        // Without a parsed tool list the tool name is "Generic"; otherwise toolSelected indexes
        // ToolList directly, so it has to lie within the list's length.
        if((ToolList!=null))
        {
            currentTool = ToolList[toolSelected];
        } else{
            currentTool="Generic";
        }

        CutFileElitronXMLUtils.writeElitronXMLHeader(transformedFile, port, true);

        String layerSettingName = "";

        // layerSettings is kept between iterations, so a layer whose setting name matches nothing
        // reuses the previous layer's setting.
        for (CutLayer layer : transformedFile.getLayers()) {
            layerSettingName =layer.getCutLayerSettingName();
            for (ICutterSetting setting : layerSettingsList)             {
                if(layerSettingName!=null)
                {
                    if(layerSettingName.equalsIgnoreCase(setting.getName()))
                    {
                        // A manual setting name clears layerSettings, so the tool number and name
                        // from the previous layer, or from the start, are written again.
                        if (layerSettingName.equals(("Manual/Device Settings"))) {
                            layerSettings = null;
                        } else if(layerSettingName.equals(ElitronCutter.getString("manual_setting_name"))){
                            layerSettings=null;
                        } else {
                        layerSettings = (ElitronCutLayerSetting) setting;
                        }
                    }
                }
            }
            if (layerSettings != null)
            {
                toolSelected = layerSettings.toolSelected;
                if ((ToolList != null))  {
                    currentTool = ToolList[toolSelected];
                }
                else
                    currentTool="Generic";

            }
            // The tool number written is the index plus one, so index 0 is written as tool 1.
            CutFileElitronXMLUtils.writeElitronXMLLayer(layer, port, toolSelected+1, currentTool, true);
        }
        CutFileElitronXMLUtils.writeElitronXMLFooter(port);
        port.close();
    }

    /**
     * No output happens here; open writes the whole job.
     */
    public void cut(CutFile cutfile) throws IOException, CutterException, InterruptedException {

    }

    public void cut(CutLayer layer) throws IOException, CutterException, InterruptedException {

    }

    public void cut(CutPath cutpath) throws IOException, CutterException, InterruptedException {
    }

    public void close() throws IOException, CutterException, InterruptedException {

    }

    /**
     * Roll-server use is not supported here: enable and disable return false, and read returns
     * null.
     */
    public boolean enableRollServer() {

        return false;
    }

    public RollJobInfo readRollServer() {

        return null;
    }

    public boolean disableRollServer() {

        return false;
    }

    public boolean hasUI() {
        return false;
    }

    /**
     * JOBOPTIONS, DEVICEOPTIONS, LAYEROPTIONS and MULTILAYERSETTINGS return true, and every other
     * feature returns false.
     */
    public boolean driverSupports(ICutterDriver.SupportedFeature s) {
        if (s.equals(ICutterDriver.SupportedFeature.JOBOPTIONS)) {
            return true;
        }
        else if (s.equals(ICutterDriver.SupportedFeature.DEVICEOPTIONS)) {
            return true;
        }
        else if (s.equals(ICutterDriver.SupportedFeature.LAYEROPTIONS)) {
            return true;
        }
        else if (s == ICutterDriver.SupportedFeature.MULTILAYERSETTINGS) {
            return true;
        }
        return false;
    }

    public void setRotation(Rotate r) {
    }
    /**
     * The driver has no settings UI of its own, matching hasUI, so an empty panel is returned.
     */
    public JComponent createProxy(UIProperty property, UIType type) {
        return new JPanel();
    }
}
