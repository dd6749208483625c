/*
 * Drives a cutter that speaks GSPGL over a buffered port, and shows operator prompts in Swing
 * panels. open() sets up the port and device, has the operator insert a bomb tool and then the job
 * tool, and, for aligned files on a two-way port, locates four registration marks to build a
 * perspective point transform. cut(CutFile) goes through each layer, cut(CutLayer) goes through
 * each path, and cut(CutPath) maps each segment end point through the optional transform and
 * rotationTransform before moving or cutting. close() sends end-of-job unless an interruption was
 * recorded, then closes the port. The interrupted flag, isPortOpen and pointTransformer carry
 * state between these calls, so open() must come first and close() last.
 */
package onyx.cutters.gerber;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.core.comm.BufferedPort;
import onyx.core.comm.IPort;
import onyx.core.comm.PortType;
import onyx.core.comm.RS232.RS232Port;
import onyx.core.cutfile.CutAlignmentMethod;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutFileUtils;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutPath;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutfile.IPathSegment;
import onyx.core.cutfile.PerspectivePointTransformer;
import onyx.core.cutfile.RollJobInfo;
import onyx.core.cutfile.TransformBuilder;
import onyx.core.cutter.ICutterDriver;
import onyx.core.cutter.ICutterSetting;
import onyx.core.cutter.exceptions.CutterException;
import onyx.core.cutter.exceptions.CutterSettingException;
import onyx.cutters.languages.gspgl.GSPGL;
import onyx.cutters.languages.gspgl.GSPGLTool;
import onyx.cutters.languages.gspgl.exceptions.DeviceTimeOutException;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;

/**
 * Cutter driver for the Gerber Odyssey, which utilizes the GSPGL language.
 */

public class OdysseyCutterDriver implements ICutterDriver
{
    /**
     * Defines the UI property for the Odyssey cutter driver
     */
    public static final UIProperty DRIVER_UI = new UIProperty("onyx.cutters.gerber.OdysseyCutterDriver.DRIVER_UI");
    
    /**
     * Cutter language used to talk to the device.
     */
    protected GSPGL language;
    
    /**
     * Keeps track of the current tool
     */
    protected GSPGLTool currentTool = null;
    
    /**
     * Registration mark information
     */
    protected Point originalTopLeft;
    protected Point originalTopRight;
    protected Point originalBottomLeft;
    protected Point actualTopLeft;
    protected Point actualTopRight;
    protected Point actualBottomLeft;
    
    
    /**
     * Set whenever a cut or open ends in an interruption or a device timeout; close() then skips
     * the end-of-job command.
     */
    private boolean interrupted;
    /**
     * Text read by every DriverProxy when it refreshes; close() sets it to null.
     */
    private String currentInstruction;
    private IPort port;
	private VisualProxyManager proxyManager;
	private GerberCutterSetting cutterSetting;
	private GerberCutJobSetting jobSetting;
    private GerberCutLayerSetting layerSetting;


	/**
	 * Maps cut-file points to positions relative to the located top-left mark; null unless open()
	 * located the marks.
	 */
	private PerspectivePointTransformer pointTransformer;
	/**
	 * Guards cleanup() so the port is closed at most once per successful open.
	 */
	private boolean isPortOpen;
	
	/**
	 * Private and never reassigned in this class, so it stays the identity transform and points
	 * pass through it unchanged.
	 */
	private AffineTransform rotationTransform = new AffineTransform();
	

    public OdysseyCutterDriver(IPort port, ICutterSetting cutterSettings)
    {
        super();
        this.language = new GSPGL();
        // The port is always wrapped here, which is what lets open() cast it back to BufferedPort
        // to reach the raw RS232 port.
        this.port = new BufferedPort(port);
        // The settings passed in must be a GerberCutJobSetting or the cast throws; loadJobSettings
        // can replace them later.
        this.jobSetting = (GerberCutJobSetting) cutterSettings;
        
    	this.proxyManager = new VisualProxyManager();

        interrupted = false;
        isPortOpen = false;

    }
    
    
    public void setRotation(Rotate rotate) {
    	// rotation is not applied by this driver
    }
    

    public void open(CutFile file) throws IOException, CutterException,
    	InterruptedException
    {
        try
        {
        	// use a short read timeout on serial ports
        	if ( port.type() == PortType.RS232 ) {
        		// The raw serial port is taken from inside the BufferedPort wrapper, because the
        		// read timeout is set on the raw port.
        		RS232Port rawPort = (RS232Port) ((BufferedPort)port).getPort();
        		rawPort.setReadTimeout( 200 );
        	}
        	port.open();
        	// Set only after open() returns, so cleanup() never closes a port that failed to open.
        	isPortOpen = true;
        	
            // prompt to set up the cutter
        	setInstruction(OdysseyCutter.getString("gerber_cutter_press_f1"));

        	// initialize
            language.initialize(port);

            // start with the bomb tool
            currentTool = GSPGL.ToolFactory.BOMB();

            // tell the operator what we want
            setInstruction(OdysseyCutter.getString("gerber_cutter_please_insert")+' '+ currentTool.getName() );

            // The bomb tool is selected before alignment; the job tool replaces it further down.
            language.selectTool(currentTool);
            
            // For files with no alignment, pointTransformer is left untouched and points go to the
            // device as given.
            if ( file.alignment != CutAlignmentMethod.NONE ) 
            {
	            // findMark returns located positions, so the mark search runs only on a port that
	            // reports two-way traffic; otherwise the transform is cleared.
	            if ( port.isBiDirectional() ) {

	            	// vision alignment supported, lets align!
	            	Point cutfileTopLeft = CutFileUtils.getTopLeftMark(file);
	            	Point cutfileTopRight = CutFileUtils.getTopRightMark(file);
	            	Point cutfileBottomLeft = CutFileUtils.getBottomLeftMark(file);
	            	CutRegMark cutfileBottRight = CutFileUtils.getBottomRightMark(file);
	            	
	            	// Width and height come from the file's marks, e.g. top-left (100,100),
	            	// top-right (5100,100) and bottom-left (100,3100) give 5000 by 3000; these
	            	// shape the second argument of the findMark calls.
	            	int cutfileWidth = cutfileTopRight.x - cutfileTopLeft.x;
	            	int cutfileHeight = cutfileBottomLeft.y - cutfileTopLeft.y;
	            	
	            	Point cutActualTopLeft;
	            	Point cutActualTopRight;
	            	Point cutActualBottLeft;
	            	Point cutActualBottRight;
	            	
	            	
	            	// find the marks
	            	
	            	setInstruction(OdysseyCutter.getString("gerber_cutter_locate_top_left"));
	            	cutActualTopLeft = new Point();
	            	rotationTransform.transform( language.findMark(1, new Point(0, 0)), cutActualTopLeft ); // top left

	            	setInstruction(OdysseyCutter.getString("gerber_cutter_locate_top_right"));
	            	cutActualTopRight = new Point();
	            	rotationTransform.transform( language.findMark(2, new Point(cutfileWidth, 0)), cutActualTopRight );

	            	setInstruction(OdysseyCutter.getString("gerber_cutter_locate_bottom_right"));
	            	cutActualBottRight = new Point();

	            	rotationTransform.transform(language.findMark(3, new Point(0, cutfileHeight)), cutActualBottRight);
	            	
	            	setInstruction(OdysseyCutter.getString("gerber_cutter_locate_bottom_left"));
	            	cutActualBottLeft = new Point();
	            	// The hint for mark 4 comes from the located marks, e.g. bottom-right x 5020
	            	// and top-left x 15 give (-5005, 0).
	            	rotationTransform.transform( language.findMark(4, new Point(-(cutActualBottRight.x - cutActualTopLeft.x), 0)), cutActualBottLeft );
	            	

					// set origin will translate all points based on origin
	            	language.setOrigin( new Point(cutActualTopLeft.x-cutActualBottLeft.x, cutActualTopLeft.y-cutActualBottLeft.y) );
	            	
	            	// make the located marks relative to the located top-left mark
	            	cutActualTopRight.x -= cutActualTopLeft.x;
	            	cutActualTopRight.y -= cutActualTopLeft.y;
	            	
	            	cutActualBottRight.x -= cutActualTopLeft.x;
	            	cutActualBottRight.y -= cutActualTopLeft.y;
	            	
	            	cutActualBottLeft.x -= cutActualTopLeft.x;
	            	cutActualBottLeft.y -= cutActualTopLeft.y;

				
	            	// With the other located marks now relative to top-left, (0,0) stands for the
	            	// located top-left. For example, a located top-right of (5015,25) becomes
	            	// (5000,5), so file points map into that relative frame.
	            	pointTransformer = TransformBuilder.perspectiveQuad(cutfileTopLeft, cutfileTopRight, cutfileBottomLeft, cutfileBottRight,
	            			new Point(0, 0), cutActualTopRight, cutActualBottLeft, cutActualBottRight );
					
				}
	            else
	            {
	            	pointTransformer = null;
	            }
            }
            
            // load features and settings from the job settings
            language.loadFeatures(jobSetting.getFeatures());
            language.loadSettings(jobSetting.getSettings());

            // tell the operator what we want
            setInstruction(OdysseyCutter.getString("gerber_cutter_please_insert")+' '+ jobSetting.getTool().getName() );

            language.selectTool(jobSetting.getTool());
            
            
            setInstruction(OdysseyCutter.getString("gerber_cutter_wait_for_finish"));
        }
        catch (InterruptedException e)
        {
            interrupted = true;
            throw e;
        }
        catch (DeviceTimeOutException e)
        {
        	// A device timeout is reported to the caller as an interruption, and the flag makes
        	// close() skip end-of-job.
        	interrupted = true;
        	throw new InterruptedException();
        }
    }

    public void cut(CutPath path) throws IOException, CutterException, InterruptedException
    {
        // One Point is reused for every segment as the output of the rotation transform.
        Point devicePoint = new Point();
    	try
        {
            // In this class driverSupports is true only for JOBOPTIONS, so the loop takes the
            // flattened segments.
            for (IPathSegment segment:
            	driverSupports(SupportedFeature.CURVES) ?
            	path.getPathSegments() : path.getPathSegmentsFlattened())
            {
                // Segment types other than MOVE_TO and LINE_TO send nothing to the device.
                if (segment.getSegmentType() == IPathSegment.Type.MOVE_TO)
                {
                	Point movePoint;

                	// Points are first warped by the mark-alignment transform when one was built,
                	// then rotated.
                	if ( this.pointTransformer != null ) 
                		movePoint = pointTransformer.transform(segment.getEndPoint());
                	else
                		movePoint = segment.getEndPoint();
                	
                	// first rotate if rotation is needed (rotation transform identity is rotate_0)
                	rotationTransform.transform( movePoint, devicePoint);
                	
                    language.moveTo(devicePoint);
                }
                else if (segment.getSegmentType() == IPathSegment.Type.LINE_TO)
                {
                	Point cutPoint;
                	
                	if ( this.pointTransformer != null ) 
                		cutPoint = pointTransformer.transform(segment.getEndPoint());
                	else
                		cutPoint = segment.getEndPoint();
                	
                	// first rotate if rotation is needed (rotation transform identity is rotate_0)
                	rotationTransform.transform( cutPoint, devicePoint );
                	
                    language.cutTo(devicePoint);
                }
            }
            
        }
        catch (InterruptedException e)
        {
            interrupted = true;
            throw e;
        }
        catch (DeviceTimeOutException e)
        {
            interrupted = true;
            throw new InterruptedException();
        }
    }

    /**
     * Paths are sent in the order the layer returns them; cut(CutPath) already turns timeouts into
     * InterruptedException.
     */
    public void cut(CutLayer layer) throws IOException, CutterException, InterruptedException
    {
        try
        {
            for (CutPath path : layer.getPaths())
            {
                cut(path);
            }
        }
        catch (InterruptedException e)
        {
            interrupted = true;
            throw e;
        }
    }

    /**
     * Layers are cut in file order, and the first interruption stops the remaining layers.
     */
    public void cut(CutFile file) throws IOException, CutterException, InterruptedException
    {
        try
        {
        	for (CutLayer layer : file.getLayers() )
	            cut(layer);
        }
        catch (InterruptedException e)
        {
            interrupted = true;
            throw e;
        }
    }

    public void close() throws IOException, CutterException, InterruptedException
    {
        // Clears the prompt in every proxy before the job is finished.
        setInstruction(null);
        try
        {
            if (!interrupted)
            {
            	try {
            		language.endOfJob();
            	}
            	catch (DeviceTimeOutException e) {
            		// a timeout at the end of the job is ignored
            	}
            }
            cleanup();
        }
        catch (IOException e)
        {
        	// On an IOException the port is still closed before the exception is rethrown.
        	cleanup();
            throw e;
        }
    }

    private void cleanup() throws IOException
    {
        // The isPortOpen check makes a second call do nothing.
        if ( port != null  &&  isPortOpen )
        {
			port.close();
			isPortOpen = false;
        }
    }

    public void loadCutterSettings(ICutterSetting settings)
        throws CutterSettingException
    {
    	this.cutterSetting = (GerberCutterSetting) settings;
    }

    /**
     * Replaces the job settings from the constructor; open() reads the tool, features and settings
     * from whichever object is current.
     */
    public void loadJobSettings(ICutterSetting settings)
    	throws CutterSettingException
    {
    	this.jobSetting = (GerberCutJobSetting) settings;
    }

    public void loadLayerSettings(ICutterSetting settings)
        throws CutterSettingException
    {
    	this.layerSetting = (GerberCutLayerSetting) settings;
    }


    /**
     * This driver reports no roll-server support: enabling and disabling return false, and reading
     * returns null.
     */
    public boolean enableRollServer()
    {
        return false;
    }

    public RollJobInfo readRollServer()
    {
        return null;
    }

    public boolean disableRollServer()
    {
        return false;
    }


    public boolean hasUI()
    {
        return true;
    }

    /**
     * Only JOBOPTIONS is reported as supported; the false answer for CURVES is what makes
     * cut(CutPath) use flattened segments.
     */
    public boolean driverSupports(SupportedFeature feature)
    {
        if ( feature.equals( SupportedFeature.JOBOPTIONS ) ) {
        	return true;
        }
        else {
	        return false;
        }
    }
    
    
    
    /**
     * Stores the text first, because each proxy reads currentInstruction during updateProxies.
     */
    public void setInstruction(String instruction)
    {
        currentInstruction = instruction;
        proxyManager.updateProxies();
    }

    /**
     * Both arguments are ignored; each call registers a new DriverProxy with the manager and
     * returns it.
     */
    public JComponent createProxy(UIProperty dataToDisplay, UIType intendedUIFormat)
    {
        return proxyManager.addProxy(new DriverProxy());
    }
    
    /**
     * Builds its centred label on the first updateProxy call, so the panel stays empty and label
     * stays null until then.
     */
    private class DriverProxy extends JPanel implements IVisualProxy
    {
        JLabel label;
        boolean constructed = false;

        public JComponent getComponent()
        {
            return this;
        }

        public void updateProxy(Object source)
        {
            if (!constructed)
            {
                setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
                label = new JLabel();
                add(Box.createHorizontalGlue());
                add(label);
                add(Box.createHorizontalGlue());
                constructed = true;
            }
            label.setText(currentInstruction);
        }
    }


}
