package onyx.cutters.mimaki;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.comm.BufferedPort;
import onyx.core.comm.IPort;
import onyx.core.cutfile.CubicToSegment;
import onyx.core.cutfile.CutAlignmentMethod;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutFileUtils;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutPath;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutfile.IPathSegment;
import onyx.core.cutfile.LineToSegment;
import onyx.core.cutfile.MoveToSegment;
import onyx.core.cutfile.RollJobInfo;
import onyx.core.cutter.ICutterDriver;
import onyx.core.cutter.ICutterSetting;
import onyx.core.cutter.exceptions.CutterException;
import onyx.core.cutter.exceptions.CutterSettingException;
import onyx.core.util.ByteString;
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

public class MimakiCFCutterDriver implements ICutterDriver {

    private IPort port;
    private MimakiCFCutterSetting cutterSettings;
    private MimakiCFCutJobSetting jobSettings;
    private MimakiCFCutLayerSetting layerSettings;
    private boolean isPortOpen;
    private ICutterDriver.Rotate rotation = ICutterDriver.Rotate.ROTATE_0;
    /**
     * Cut file coordinates are multiplied by this and truncated toward zero to get HPGL units, so
     * 100 cut file units become 40.
     */
    private static final double CONVERSION_FACTOR = .4;
    private AffineTransform xform;

    public MimakiCFCutterDriver(IPort port, ICutterSetting jobSettings) {
        this.port = new BufferedPort(port);
        // Settings of any other type leave jobSettings null, which skips every startup command in
        // open() except "IN;" and makes close() use the plain return to origin.
        if ((jobSettings != null) && (jobSettings instanceof MimakiCutJobSetting)) {
            this.jobSettings = (MimakiCFCutJobSetting) jobSettings;
        } else {
            this.jobSettings = null;
        }
        isPortOpen = false;
    }

    public void loadCutterSettings(ICutterSetting settings) throws CutterSettingException {
        this.cutterSettings = (MimakiCFCutterSetting) settings;
    }

    public void loadJobSettings(ICutterSetting settings) throws CutterSettingException {
        jobSettings = (MimakiCFCutJobSetting) settings;
    }

    public void loadLayerSettings(ICutterSetting settings) throws CutterSettingException {
        layerSettings = (MimakiCFCutLayerSetting) settings;
    }
    
    public void setRotation(Rotate rotation) {
    	this.rotation = rotation;
    }

    public void open(CutFile file) throws IOException, CutterException, InterruptedException {
    	try {

    		// store the transform from cutfile to cutter coordinates
    		xform = CutFileUtils.calculateRotateTransform(this.rotation, file);
    		// A null rotate transform falls back to identity, so cut() can always apply xform
    		// without a null check.
    		xform = (xform != null) ? xform : new AffineTransform();

    		// Some setting locals
    		CutAlignmentMethod alignment = file.alignment;

    		CutRegMark topLeftMark = CutFileUtils.getTopLeftMark(file, rotation);
    		CutRegMark topRightMark = CutFileUtils.getTopRightMark(file, rotation);
    		CutRegMark bottomLeftMark = CutFileUtils.getBottomLeftMark(file, rotation);

    		// Mark width and height are measured from the top left mark, so the three corner marks
    		// must exist for the file's rotation before the port is opened.
    		int markWidth = topRightMark.x - topLeftMark.x; // in cutfile units
    		int markHeight = bottomLeftMark.y - topLeftMark.y; // in cutfile units

    		// shift the origin so the top left mark lands at [14, 14]
			xform.preConcatenate(AffineTransform.getTranslateInstance( 
				-topLeftMark.x + (14), 
				-topLeftMark.y + (14)));

			// Open port for output
    		port.open();
    		// Set straight after opening so that cleanup() closes the port even if a later write
    		// fails.
    		isPortOpen = true;

    		// Write out initialization commands
    		ByteString toWrite = new ByteString("IN;");

    		// Determine if we need any other startup commands
    		// If using AUTOMATIC alignment, and jobSettings are defined...
    		if (alignment == CutAlignmentMethod.AUTOMATIC && jobSettings != null) {

    			// Check to see if we are using SW (auto) mark detect
    			if (jobSettings.doSoftwareMarkDetect()) {

    				// Get the HPGLSettings from the job settings
    				for (HPGLSetting setting : jobSettings.getSettings()) {

    					// Append each command to startup command
    					toWrite.add(setting.toByteString());
    				}

    				// Set up the job size for the mark detect
    				toWrite.add("JS " + 
    						convertToUnits(markHeight) + ',' + 
    						convertToUnits(markWidth) + ';');

    				// Start mark detection
    				toWrite.add("JD 5, 1;");

    			} else {
    				// Set the scaling points
    				toWrite.add("IP0, 0, 1, 1;");

    				// Get the HPGLSettings from the jobSetting collection
    				for (HPGLSetting setting : jobSettings.getSettings()) {

    					// Append each to the startup command
    					toWrite.add(setting.toByteString());
    				}

    				// The manual path pads each dimension by 25 cut file units, so width 1000
    				// becomes convertToUnits(1025) = 410.
    				toWrite.add("JO;");

    				// Set job dimensions
    				toWrite.add("JS " + 
                        convertToUnits(markHeight + 25)  + ' ' + 
                        convertToUnits(markWidth + 25)  + ';');
    			}
    		} 

    		// Write out all initialization commands to cutter 
    		port.write(toWrite);
    	} catch (InterruptedException e) {
    		handleInterrupt();
    		throw e;
    	}
	}
    
    /**
     * Called before each InterruptedException is rethrown, so any cleanup added here runs on every
     * interrupt path.
     */
    private void handleInterrupt() throws IOException, CutterException, InterruptedException {
		// TODO: do something to cleanup / exit 
	}

	public void cut(CutFile file) throws IOException, CutterException, InterruptedException {
		try {

    		// cut() each layer
    		for (CutLayer layer : file.getLayers()) {
    			cut(layer);
    		}
    	} catch (InterruptedException e) {
    		handleInterrupt();
    		throw e;
    	}
	}

	public void cut(CutLayer layer) throws IOException, CutterException,
			InterruptedException {
		
	    	try {

	    		for (CutPath path : layer.getPaths()) {
	    			cut(path);
	    		}
	    		
	    	} catch (InterruptedException e) {
	    		handleInterrupt();
	    		throw e;
	    	}
	}

	/**
	 * Each segment is sent as its own write; a path writes nothing when it has no segments.
	 */
	public void cut(CutPath path) throws IOException, CutterException, InterruptedException {
		try {

	    		ByteString hpglPathCommand = new ByteString("");

	    		// This driver always reports CURVES support, so the flattened path is never used
	    		// here.
	    		boolean curveSupport = driverSupports(SupportedFeature.CURVES);

	    		int x;
	    		int y;
	    		
			//iterate through path segments, transforming to HPGL commands
	    			for (IPathSegment segment : (curveSupport ? path.getPathSegments() : path.getPathSegmentsFlattened())) {

	    				// find the end point in the cut file coordinate system
	    				Point endPoint = segment.getEndPoint();

	    				// apply the transform which takes the cutFile into the hpgl coordinate system
					xform.transform(endPoint, endPoint);

	    				// find the hpgl coordinates of the end point (y, x is correct for the Mimakis)
	    				y = convertToUnits(endPoint.y);
	    				// Truncation toward zero means negative coordinates round up, so -3
	    				// becomes -1.
	    				x = convertToUnits(endPoint.x);

	    				// handle each type of path segment
	    				if (segment instanceof MoveToSegment) {
	    					// MoveToSegment: just issue move command to end point
	    					hpglPathCommand = new ByteString("PU " + y + "," + x + ";");
	    				} else if (segment instanceof LineToSegment) {
	    					// Line segment: essentially a move with the tool down
	    					hpglPathCommand = new ByteString("PD " + y + "," + x + ";");
	    				} else if (segment instanceof CubicToSegment) {

	    					// get start point
	    					Point startPoint = segment.getStartPoint();

	    					// get control points
	    					Point p1 = segment.getFirstControlPoint();
	    					Point p2 = segment.getSecondControlPoint();

	    					//transform points to cutter coordinates
	    					xform.transform(startPoint, startPoint);
	    					xform.transform(p1, p1);
	    					xform.transform(p2, p2);

	    					// Start, control and end points are sent in the same y, x order used
	    					// for PU and PD.
	    					hpglPathCommand = new ByteString("ZS " + 
	    							PointEntry(convertToUnits(startPoint), true)	+ 
	    							PointEntry(convertToUnits(p1), false)	+ 
	    							PointEntry(convertToUnits(p2), false)	+ 
	    							PointEntry(convertToUnits(endPoint), false)	+ ";");

	    				} 

	    				// Write the command and the specified bytes over the port
	    				port.write(hpglPathCommand.getBytes());
	    			}

	    	} catch (Exception e) {
	    		// Only InterruptedException, IOException and CutterException are checked by the
	    		// signature, so any other exception reaches the final cast.
	    		if (e instanceof InterruptedException) {
	    			handleInterrupt();
	    			throw (InterruptedException) e;
	    		} else if (e instanceof IOException) {
	    			throw (IOException) e;
	    		} else {
	    			throw (CutterException) e;
	    		}
	    	}
	}

	public void close() 
    throws IOException, CutterException, InterruptedException {

    	ByteString hpglString;

    	try {

    		// If using SW (auto) mark detection, use the JR close
    		if ((jobSettings != null) && jobSettings.doSoftwareMarkDetect()) {

    			// With software mark detection the job is closed with JR instead of returning the
    			// tool to the origin.
    			hpglString = new ByteString("PU;JR1,1,0;");
    		} else {

    			// raise the tool and return to the origin
    			hpglString = new ByteString("PU;PA0,0;");
    		}

    		// Actually Write the specified string to the port of cutter
    		port.write(hpglString.getBytes());

    		// Cleanup
    		cleanup();
    	} catch (IOException e) {
    		// The port is closed before the IOException is rethrown, so a failed write does not
    		// leave it open.
    		cleanup();
    		throw e;
    	}
	}

	/**
    * Cleans up resources that may not otherwise be cleaned up.
    */
    private void cleanup() throws IOException {
    	// The isPortOpen guard makes repeated calls harmless and skips close when open() failed
    	// before the port opened.
    	if ((port != null) && isPortOpen) {
    		port.close();
    		isPortOpen = false;
    	}
	}

	/* 
	 * Unused in the Mimaki drivers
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

	public boolean driverSupports(SupportedFeature feature) {
		
		// CURVES makes cut() send cubic segments as ZS commands instead of flattening them.
		if (feature.equals(SupportedFeature.CURVES)) return true;
		if (feature.equals(SupportedFeature.JOBOPTIONS)) return true;
		return false;
	}

	public JComponent createProxy(UIProperty property, UIType type) {
		JPanel toReturn = new JPanel();
		return toReturn;
	}
	
	/**
	 * Converts the number to hpgl units based on the conversion factor<br>
	 * defined in CONVERSION_FACTOR
	 */
	private int convertToUnits(int number) {
		// The result is truncated, not rounded, so 3 becomes 1 (1.2) and 4 becomes 1 (1.6).
		int toReturn = (int)(number * CONVERSION_FACTOR);
		return toReturn;
	}
	
	private Point convertToUnits(Point point) {
		Point toReturn = new Point(this.convertToUnits(point.x),
				this.convertToUnits(point.y));
		return toReturn;		
	}
	
	/**
	 * converts the x and y point into an hpgl coordinate entry, y first as the Mimakis expect
	 */
	private static ByteString PointEntry(Point point, boolean begin) {

		// The first entry of a command gets no leading comma and later entries do, so entries can
		// be joined directly into a coordinate list.
		ByteString toReturn = new ByteString(10);

		if (!begin)	{
			toReturn.add(",");
		}

		toReturn.add(Integer.valueOf(point.y).toString());
		toReturn.add(",");
		toReturn.add(Integer.valueOf(point.x).toString());

		return toReturn;
	}
}
