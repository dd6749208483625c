/*
 * Drives a Colex cutter by reshaping a CutFile and either writing it out as Colex XML in one pass
 * or streaming it through an OXFWriter. Callers load cutter, job and layer settings first, and
 * open dereferences jobSettings for the rotate flag and output format, so a Colex job setting must
 * be loaded before open. open rotates and shifts the file, names the output on folder ports, and
 * then picks a branch. For XML it opens, writes and closes the port itself. For OXF it creates the
 * writer, and the later cut calls for layers and paths and the close call are forwarded to that
 * writer. The roll-server methods report no roll server.
 */
package onyx.cutters.colex;

import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;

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
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.FileNameCreator;

public class ColexCutterDriver implements ICutterDriver {
    /**
     * Shared by open and getFileName; a FolderPort also receives the output file name before it is
     * opened.
     */
    private IPort port;
    
    ColexCutterSetting settings;
    
    private ColexCutterSetting cutterSettings;
    private ColexCutJobSetting jobSettings;
    private ColexCutLayerSetting layerSettings;
    
    /**
     * Holds only the ColexCutLayerSetting entries passed to the constructor; cut(CutLayer) looks
     * up a layer's named setting here.
     */
    Collection<ICutterSetting> layerSettingsList;    
   

	private OXFWriter oxfWriter;
	/**
	 * Set to true only in open's OXF branch; while it is false, cut(CutLayer), cut(CutPath) and
	 * close do nothing, because the XML branch has already written and closed everything.
	 */
	private boolean usingOXF = false;


    /**
     * Settings of other types are dropped while copying, so the list never holds anything the cast
     * in cut(CutLayer) would reject.
     */
    public ColexCutterDriver(IPort port, Collection<ICutterSetting> layerSettings, boolean isRollFed) {
        this.port = port;
        layerSettingsList = new LinkedList<ICutterSetting>();
        for (ICutterSetting setting : layerSettings) {
            if (setting instanceof ColexCutLayerSetting) {
                layerSettingsList.add( setting );
            }
        }


    }


    /**
     * A setting of another type clears the field to null instead of throwing.
     */
    public void loadCutterSettings(ICutterSetting settings)
            throws CutterSettingException {
        if (settings instanceof ColexCutterSetting) {
            cutterSettings = (ColexCutterSetting) settings;
        }
        else {
            cutterSettings = null;
        }


    }


    public void loadJobSettings(ICutterSetting settings)
            throws CutterSettingException {
        if (settings instanceof ColexCutJobSetting) {
            jobSettings = (ColexCutJobSetting) settings;
        }
        else {
            jobSettings = null;
        }

    }


    /**
     * Sets the fallback layer setting that cut(CutLayer) keeps when a layer names no setting in
     * layerSettingsList.
     */
    public void loadLayerSettings(ICutterSetting settings)
            throws CutterSettingException {
        if (settings instanceof ColexCutLayerSetting) {
            layerSettings = (ColexCutLayerSetting) settings;
        }
        else {
            layerSettings = null;
        }

    }


    public void open(CutFile cutFile) throws IOException, CutterException,
            InterruptedException {    	//need to rotate the cutfile before sending.
    	
    	AffineTransform rotate180 = new AffineTransform();
    	AffineTransform translateXY = new AffineTransform();
    	// When rotate180 is set, the transform stays the identity; otherwise points are turned by
    	// π about the origin, so (x, y) becomes (-x, -y).
    	if(jobSettings.rotate180)
    		rotate180.rotate(0.0);
    	else
    		rotate180.rotate(Math.PI);

    	CutFile rotateCutFile = cutFile.createTransformedCutFile(rotate180);
        //Shift the cutFile back to upper-left coordinates.
        CutRegMark leftReg = CutFileUtils.getTopLeftMark(rotateCutFile);
        CutRegMark rightReg = CutFileUtils.getTopRightMark(rotateCutFile);

        // Shifts by the top-left mark's x and the top-right mark's y, so those marks land on x = 0
        // and y = 0; for example, marks at x = -500 and y = -20 give a shift of (500, 20).
        translateXY.translate(-leftReg.x, -rightReg.y);
    
        CutFile transformedFile = rotateCutFile.createTransformedCutFile(translateXY);
        // Metadata is copied from the input so that file naming and the writers see the original
        // media, job and file names.
        transformedFile.mediaName = cutFile.mediaName;
        transformedFile.jobName = cutFile.jobName;
        transformedFile.fileName = cutFile.fileName;
        transformedFile.applicationName = cutFile.applicationName;
        transformedFile.height_mm = cutFile.height_mm;
        transformedFile.width_mm = cutFile.width_mm;
        transformedFile.deviceName = cutFile.deviceName;
    
        
        // A null or empty barcode is replaced by a unique ID built from the job name; it is set on
        // the input cutFile, not on transformedFile.
        String str = cutFile.getBarcode();
        if (str == null || str.isEmpty()) {
            cutFile.setBarcode(FileNameCreator.getUniqueID(new File(
                    cutFile.jobName)));
        }

	    // The folder port must know its file name before port.open in either branch.
	    if (port instanceof FolderPort) {
            ((FolderPort) port).setFile(getFileName(transformedFile, this.jobSettings.getOutputFormat()));
            
        }

        if (jobSettings.getOutputFormat() == ColexCutter.OutputFormat.XML) {
        	
            port.open(); 

            CutFileColexXMLUtils.writeColexXML(transformedFile, port); 

            port.close(); 
        	
        }else{
        	usingOXF = true;
        	oxfWriter = new OXFWriter(this, port); 
        	oxfWriter.open(transformedFile);
        }
        	
        
    }


    @SuppressWarnings("unchecked")
    public void cut(CutFile cutFile) throws IOException, CutterException,
            InterruptedException {
        for (CutLayer layer : (Collection<CutLayer>) (Collection) cutFile.getLayers()) {
            cut(layer);
        }
    }


    public void cut(CutLayer layer) throws IOException, CutterException,
            InterruptedException {
    	
    	String setting = layer.getCutLayerSettingName();

        // Compares names case-insensitively, and the last matching entry wins. The two manual
        // names are then checked case-sensitively and set layerSettings to null, so the writer
        // gets no layer setting. If nothing matches, layerSettings keeps its value from
        // loadLayerSettings or from an earlier layer.
        for( ICutterSetting layerSetting : layerSettingsList ) {
        	if ( setting != null && setting.equalsIgnoreCase( layerSetting.getName() ) ) {
            	if ( setting.equals("Manual/Device Settings") ) {
    				layerSettings = null;
            	} else if (setting.equals(ColexCutter.getString("manual_setting_name"))) {
            		layerSettings = null;
            	} else {
            		layerSettings = (ColexCutLayerSetting) layerSetting;
            	}
            }
        }
        if (usingOXF) {
        	oxfWriter.cut(layer, layerSettings);
        }
    }


    public void cut(CutPath path) throws IOException, CutterException,
            InterruptedException {
        if (usingOXF) {
        	oxfWriter.cut(path);
        }
        
    }


    public void close() throws IOException, CutterException,
            InterruptedException {
        if (usingOXF) {
        	oxfWriter.close();
        }
    }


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
     * Reports support for exactly five features: job options, device options, multiple layer
     * settings, cut layers and layer options.
     */
    @Override
    public boolean driverSupports(SupportedFeature feature) {
        if (feature.equals(SupportedFeature.JOBOPTIONS)) {
            return true;
        }
        else if (feature.equals(SupportedFeature.DEVICEOPTIONS)) {
            return true;
        }
        else if (feature == SupportedFeature.MULTILAYERSETTINGS) {
            return true;
        }
        else if (feature == SupportedFeature.CUTLAYER) {
            return true;
        }
        else if (feature == SupportedFeature.LAYEROPTIONS) {
            return true;
        }
        return false;
    }


	@Override
	public void setRotation(Rotate rotation) {
		//Do Nothing
		
	}


	@Override
	public JComponent createProxy(UIProperty property, UIType type) {
		// Returns an empty panel, which matches hasUI returning false.
		return new JPanel();
	}

    /**
     * Only folder ports get a rewritten name; for any other port the CutFile's fileName is
     * returned unchanged. Example: "1234_Banner.v2.pdf" drops "1234_", then everything from the
     * first '.', giving "Banner", which becomes "Banner.OXF" for OXF. An empty name becomes ".xml"
     * or ".OXF", and a format that is neither adds no extension.
     */
    private String getFileName (CutFile cutFile, ColexCutter.OutputFormat format) {
        String fileName = cutFile.fileName;
        
        if (port.type() == PortType.Folder) {
        	if (!fileName.isEmpty()) {
                // Drop everything up to the first '_' and the extension from the first '.' on.
                int uidSeparator = fileName.indexOf('_');
                if (uidSeparator >= 0) {
                	fileName = fileName.substring(uidSeparator + 1);
                }
                int extensionSeparator = fileName.indexOf('.');
                if (extensionSeparator >= 0) {
                	fileName = fileName.substring(0, extensionSeparator);
                }
            }

            if (format == ColexCutter.OutputFormat.XML)
                fileName += ".xml";
            else if (format == ColexCutter.OutputFormat.OXF)
                fileName += ".OXF";
        }
        return(fileName);
    }
 

}
