package onyx.cutters.mutoh.sc;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.comm.BufferedPort;
import onyx.core.comm.IPort;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutFileUtils;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutPath;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutfile.IPathSegment;
import onyx.core.cutfile.RollJobInfo;
import onyx.core.cutter.ICutterDriver;
import onyx.core.cutter.ICutterSetting;
import onyx.core.cutter.exceptions.CutterException;
import onyx.core.cutter.exceptions.CutterSettingException;
import onyx.cutters.languages.mhgl2.MHGL2;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

/**
 * 
 * SCSeriesCutterDriver is the concrete implementation of the
 * ICutterDriver interface for the Mutoh series of Cutting Machines.
 * It uses the MHGL language to communicate commands to the Cutting Machine.
 * 
 *
 */
public class SCSeriesCutterDriver implements ICutterDriver {
	
	//	 Reference to the Language implementation to use. 
	private MHGL2 language = new MHGL2();
		
	// The port instance.
	private IPort port;
	
	// Collection of jobsettings.
	Collection<ICutterSetting> jobSettingsList;
	
	// Collection of layersettings.
	Collection<ICutterSetting> layerSettingsList;
		
	// The current cutter setting of this cutter.
	SCSeriesCutterSetting cutterSettings;
	
	// The current job settings of this cutter.
	SCSeriesCutJobSetting jobSettings;
	
	// The current layering settings of this cutter.
	SCSeriesCutLayerSetting layerSettings;
	
	// Point transformer for translating points relative to the top-left registration mark.
	private AffineTransform pointTransformer;

    // Set when a cut operation was interrupted.
    private boolean interrupted = false;

    
    // Status of the comport.
    private boolean isPortOpen = false;
    
	/**
	 * Default constructor.
	 */
	private SCSeriesCutterDriver() {
		// Starts as the identity transform, so points pass through unchanged until open installs
		// the registration-mark offset.
		pointTransformer = new AffineTransform();
	}
	
	/**
	 * Creates a new SCSeriesCutterDriver and associates it with a port
	 */
	public SCSeriesCutterDriver(IPort port) {
		this();
		// Every command goes through a BufferedPort, so output may not reach the device until
		// language.flush is called.
		this.port = new BufferedPort(port);
	}
	
	public void loadCutterSettings(ICutterSetting cutterSettings) throws CutterSettingException {
		this.cutterSettings = (SCSeriesCutterSetting) cutterSettings;
	}
	
	public void loadJobSettings(ICutterSetting jobSettings) throws CutterSettingException {
		this.jobSettings = (SCSeriesCutJobSetting) jobSettings;
	}
	
	public void loadLayerSettings(ICutterSetting layerSettings) throws CutterSettingException {
		this.layerSettings = (SCSeriesCutLayerSetting) layerSettings;
	}
	
	/**
	 * Rotation is ignored by this driver.
	 */
	public void setRotation(Rotate rotation) {
	}
	
	/**
	 * Notifies the cutter that there is a job to be done
	 */
	public void open(CutFile cutFile) throws IOException, CutterException, InterruptedException
    {
        try
        { 
        	// open the port
        	port.open();        	
        	// Set as soon as the port opens, so cleanup closes it even if a later step in open
        	// fails.
        	isPortOpen = true;

    		// init the language
    	    language.init(port); 

    	    // Moves the origin to the top-left registration mark. For example, with the mark at
    	    // (50, 80), the point (150, 100) is sent as (100, 20).
    	    CutRegMark mark = CutFileUtils.getTopLeftMark(cutFile);
    	    // determine point transformers
    	    pointTransformer = AffineTransform.getTranslateInstance(-mark.x,-mark.y);
        	        	
    		// send cutter job settings
			if (jobSettings != null) {
				language.sendAccelerationSetting(jobSettings.acceleration);
				language.sendForceSetting(jobSettings.force);				
				language.sendSpeedSetting(jobSettings.speed);
				language.flush();
			}

        } 
        catch (InterruptedException ex)
        {
            interrupted = true;
            throw ex;
        }
    }

    public void cut(CutFile cutFile) throws IOException, CutterException, InterruptedException
    {
        try
        {
            // Layers are cut in the order the cut file returns them, and an interrupt stops the
            // job at the current layer.
            for (CutLayer layer : cutFile.getLayers()) {
            	cut(layer);
            }
        } catch (InterruptedException ex)
        {
            interrupted = true;
            throw ex;
        }
    }

    public void cut(CutLayer layer) throws IOException, CutterException, InterruptedException
    {
        try
        {
            for (CutPath path : layer.getPaths()) {
            	cut(path);
            }
        } catch (InterruptedException ex)
        {
            interrupted = true;
            throw ex;
        }
    }

    public void cut(CutPath path) throws IOException, CutterException, InterruptedException {
    	try {
    				
			Point onyxPoint = new Point();
			    
    		// cut to each segment in the path
			for (IPathSegment segment : driverSupports(SupportedFeature.CURVES) ? path.getPathSegments() : path.getPathSegmentsFlattened()) {           	
				
				// One Point is reused for every segment. Only MOVE_TO and LINE_TO segments produce
				// commands; any other segment type is skipped.
				if (segment.getSegmentType() == IPathSegment.Type.MOVE_TO) {
					// send move to
					pointTransformer.transform(segment.getEndPoint(), onyxPoint);
					language.moveTo(onyxPoint, false);					
				}
				else if (segment.getSegmentType() == IPathSegment.Type.LINE_TO) {
					// send cut to
					pointTransformer.transform(segment.getEndPoint(), onyxPoint);
					language.cutTo(onyxPoint, false);
				}
						
			}
						
        } catch (Exception ex) {
        	// Unwraps the checked exceptions this method declares. Any other exception is cast to
        	// CutterException, so an unexpected runtime exception surfaces as a
        	// ClassCastException.
        	if (ex instanceof InterruptedException) {
        		interrupted = true;
        		throw (InterruptedException) ex;
        	}
        	else if (ex instanceof IOException) {
        		throw (IOException) ex;
        	}
        	else {
        		throw (CutterException) ex;
        	}        	
        }
    }
    
	/**
	 * Ends the job and closes the port.
	 */
	public void close() throws IOException, CutterException, InterruptedException {
		try {
			
			// The port is closed whether ending the job succeeds or throws.
			language.endJob();
			language.flush();
						
		} finally {
			cleanup();
		}
	}

    /**
     * Cleanup any resource connections we need to terminate
     */
    private void cleanup() throws IOException {
        // close the printer port
    	if (port != null && isPortOpen) {
            // isPortOpen keeps a second cleanup from closing the port again.
            port.close();
            isPortOpen = false;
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
	
	public boolean driverSupports(SupportedFeature feature) {
		// JOBOPTIONS is the only feature this driver supports.
		if (feature.equals(SupportedFeature.JOBOPTIONS))
			return true;
		else
			return false;
	}
	
	public JComponent createProxy(UIProperty uiProperty, UIType uiType) {
		return new JPanel();
	}
}
