package onyx.cutters.valiani;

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
import onyx.cutters.languages.svg.CutFileSVGUtils;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.FileNameCreator;

/**
 * Driver for Cutters
 */
public class ValianiCutterDriver implements ICutterDriver{

	/** The port on which the cutter connects to the host */
	private IPort port;
	
	/** Cut layer settings and cut job settings */
	Collection<ICutterSetting> layerSettingsList;
	/**
	 * Stored but never read by the shown methods; loadJobSettings keeps a single setting instead.
	 */
	Collection<ICutterSetting> jobSettingsList;
	
	/** cut the file instantly ? */
    private boolean autoForward;
    
    /** Settings for the different levels */
    private ValianiCutterSetting cutterSettings;
    private ValianiCutJobSetting jobSettings;
    /**
     * Stays null until loadLayerSettings is called; open reads toolSelected from it at once and
     * fails if it is not set.
     */
    private ValianiCutLayerSetting layerSettings;
    
    private static final String ROOT_DATA_STORE = System.getProperty("user.dir") + File.separator+ ".." + File.separator + "Settings";
	private static final String APP_DATA_STORE = "CutServerAppData";
	/**
	 * Reloaded from the tool file on each open; null when the file could not be parsed.
	 */
	public String[] ToolList; 
    
    /**
     * Constructor for ValianiCutterDriver
     */
    public ValianiCutterDriver(IPort port, 
    			    		   ICutterSetting cutterSettings,
    			    		   Collection<ICutterSetting> jobSettings,
    			    		   Collection<ICutterSetting> layerSettings,
    			    		   boolean autoCutEnabled
    					) {
    	
    	this.port = port;
        this.cutterSettings = (ValianiCutterSetting)cutterSettings;
        this.jobSettingsList = jobSettings;
        this.layerSettingsList = layerSettings;
    }
    
    /* Methods provided by the ICutterSetting*/
	public void loadCutterSettings(ICutterSetting settings)
			throws CutterSettingException {
		this.cutterSettings = (ValianiCutterSetting)settings;	
	}
	
	public void loadJobSettings(ICutterSetting settings)
			throws CutterSettingException {
		this.jobSettings = (ValianiCutJobSetting)settings;	
	}

	public void loadLayerSettings(ICutterSetting settings)
			throws CutterSettingException {
		this.layerSettings = (ValianiCutLayerSetting)settings;	
	}

	/**
     * Opens a new media on the cutter
     * 
     * @param file
     */
	public void open(CutFile file) 
				throws IOException, CutterException, InterruptedException {
		
		// at1 rotates and at2 translates; they are applied one after another so that a 180 degree
		// turn ends in positive coordinates.
		AffineTransform at1 = new AffineTransform();
		AffineTransform at2 = new AffineTransform();
		
		//creates a rotation transformation about the origin
		if(cutterSettings.rotate180)
			at1.rotate(Math.PI);
		else 
			at1.rotate(0);
		
		// These references are found but not used for the output.
		CutPath leftReference = null, rightReference = null, bottomRef = null;
		CutRegMark leftRef = null, rightRef = null;
		
		//re-creates the CutFile
		CutFile newCutFile = file.createTransformedCutFile(at1);
		// Find the reference marks on the trasformed cut file
		leftRef = CutFileUtils.getTopLeftMark(newCutFile);
		rightRef = CutFileUtils.getTopRightMark(newCutFile);
		
		// creates a second transformation matrix
		if(cutterSettings.rotate180)
			at2.translate(file.width_mm, file.height_mm);
		
		//creates the final Cut file
		CutFile finalCutFile = newCutFile.createTransformedCutFile(at2);
		// Metadata is copied by hand; the copies are taken to be needed because the transformed
		// file does not carry them.
		finalCutFile.mediaName = file.mediaName;
		finalCutFile.jobName = file.jobName;
    	finalCutFile.fileName = file.fileName;
    	finalCutFile.applicationName = file.applicationName;
    	finalCutFile.height_mm = file.height_mm;
    	finalCutFile.width_mm = file.width_mm;
    	finalCutFile.deviceName = file.deviceName;
        // Only an empty barcode is replaced; a null barcode is left as it is.
        if("".equals(file.getBarcode())){
		    file.setBarcode(FileNameCreator.getUniqueID(new File(file.jobName)));
        }

        // Folder output names the file after the job and the file name, for example job.Printing7
        // with file name A gives job_A.svg.
        if (port.type() == PortType.Folder) {
   			String cutFileName = file.fileName;
           	String fn = file.jobName;
			// strip the .Printing suffix from the job name.
           	if (fn.indexOf(".Printing") > 0) {
           		fn = fn.substring(0, fn.indexOf(".Printing"));
           	}
  		((FolderPort)port).setFile(fn + "_" + cutFileName + ".svg");
        }
		// open the output port.
		port.open();
		
		int toolno;
		String toolname;
		// Read before the layer loop, so layerSettings must already be loaded when open is called.
		toolno = layerSettings.toolSelected;
		
		String rootDataStore = ROOT_DATA_STORE + File.separator + APP_DATA_STORE ;
		String fileName = rootDataStore + File.separator + "ValianiTools.xml";
		ToolFileValianiXMLParser tfvxmlp = new ToolFileValianiXMLParser(null);
		ToolList = tfvxmlp.parse(new String(fileName));
		// A tool number past the end of the list ends open with an exception after the port has
		// been opened.
		if (ToolList != null)
			toolname =  ToolList[toolno];
		else 
			toolname = "Generic";
		
		//Creates the Full Cut File in a Single .svg file
		CutFileSVGUtils.writeSVG(finalCutFile, port, false);
		
		 for (CutLayer layer : finalCutFile.getLayers()) {
             // layer from layersetting manager.
             // first search the settings for the layer..
             String settingName = layer.getCutLayerSettingName();
             // The last matching setting wins, and a layer that matches none keeps the setting
             // from the previous layer.
             for (ICutterSetting setting : layerSettingsList) {
                 if (settingName != null && settingName.equalsIgnoreCase(setting.getName())) {
                     // This is to try to handle older files with Manual/Device Settings.
                     if (settingName.equals("Manual/Device Settings")) {
                         this.layerSettings = null;
                         continue;
                     }
                     // ok.. layer setting is available.  possible default layer...
                     if (settingName.equals(ValianiCutter.getString("manual_setting_name"))) {
                         // this is a manual setting.
                         this.layerSettings = null;
                     } else {
                         this.layerSettings = (ValianiCutLayerSetting) setting;
                     }
                 }
             }
             
             // The tool chosen here is not passed to the output, since the SVG has already been
             // written.
             if (this.layerSettings != null) {
            	 toolno = layerSettings.toolSelected;
            	 
            	 if (ToolList != null){
            		 toolname =  ToolList[toolno];
            	 }
             }
             
		 }
        // close the output port.
        port.close();
	}
	/**
     * Send the cutfile to the cutter.
     */
	public void cut(CutFile file) throws IOException, CutterException,
										 InterruptedException {
	}
	/**
	 * Prints a CutLayer
	 * No CutLayer for now
	 */
	public void cut(CutLayer layer) throws IOException, CutterException,
										   InterruptedException {

	}	
	/**
     * Prints a CutObject
     * no CutPath for now
     */
	public void cut(CutPath obj) throws IOException, CutterException,
										   InterruptedException {

	}

	
	/**
     * Closes the cutter
     */	
	public void close() throws IOException, CutterException, InterruptedException {
			  
	}
	/**
	 * returns True if the Roll Server is supported, false otherwise
	 */
	public boolean enableRollServer() {
		// Roll server is never offered, so readRollServer and disableRollServer are not expected
		// to be used.
		return false; //RollServer is not supported
	}

	/**
	 * returns the Roll informations for the current roll read from roll-server
	 */
	public RollJobInfo readRollServer() {
		return null; //RollServer is not supported
	}

	/**
	 * Disables a connection with Roll-Server 
	 * returns true if control was taken, false otherwise
	 */
	public boolean disableRollServer() {
		return false; //RollServer is not supported
	}
	
	
	/**
     * Does this Cutter Driver provide a UI ?
     * 
     * @return
     */
	public boolean hasUI() {
		return false;
	}
	
	public boolean driverSupports(SupportedFeature t) {
        // Only device options are reported as supported; every other feature, including unknown
        // ones, gives false.
        if (t.equals(SupportedFeature.JOBOPTIONS)) {
            return false;
        } else if (t.equals(SupportedFeature.DEVICEOPTIONS)) {
            return true;
        } else if (t.equals(SupportedFeature.LAYEROPTIONS)) {
            return false;
        } else if (t == SupportedFeature.MULTILAYERSETTINGS) {
            return false;
        }
        return false;
    }

	/**
     * Rotation is handled by CutFile transformation.   no not implement
     * 
     * @param rotate
     */
    public void setRotation(Rotate rotate) {}
    
    public JComponent createProxy(UIProperty field, UIType type) {
        // An empty panel, matching hasUI returning false.
        return new JPanel();
    }
 
}
