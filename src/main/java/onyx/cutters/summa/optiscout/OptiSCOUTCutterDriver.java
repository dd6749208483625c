package onyx.cutters.summa.optiscout;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.comm.FolderPort;
import onyx.core.comm.IPort;
import onyx.core.comm.PortType;
import onyx.core.cutfile.CubicToSegment;
import onyx.core.cutfile.CutFile;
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
import onyx.core.util.ByteString;
import onyx.cutters.languages.hpgl2.HPGL2CommandBuilder;
import onyx.cutters.summa.summa.SummaCutter;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

/**
 * This class programs a OptiSCOUT cutter driver with cut path information.
 */
public class OptiSCOUTCutterDriver implements ICutterDriver
{

    /** The cutter settings. */
    OptiSCOUTCutterSetting cutterSettings;
    
    OptiSCOUTCutJobSetting jobSettings;
    
    OptiSCOUTCutLayerSetting layerSettings;
    
    /** The list of cut job settings. */
    Collection<ICutterSetting> jobSettingsList;
    
    /** The list of cut layer settings. */
    Collection<ICutterSetting> layerSettingsList;

    /** The point transformer.  This describes how coordinates are shifted for output. */
    private AffineTransform pointTransformer;

    /** The cutter port */
    private IPort port;

    /**
     * Constructs a OptiSCOUTCutterDriver writing to the given port.
     *
     * @param port          The port to write to.
     * @param settings      The settings with which to update the cutter.
     * @param cutJobs       The list of cut job settings
     * @param cutLayers     The list of cut layer settings
     * @param ignoreColor   Not used by this driver
     */
    public OptiSCOUTCutterDriver(IPort port, ICutterSetting settings, Collection<ICutterSetting> cutJobs, Collection<ICutterSetting> cutLayers, boolean ignoreColor) 
    {
        this.port = port;
        cutterSettings = (OptiSCOUTCutterSetting)settings;
        jobSettingsList = cutJobs;
        layerSettingsList = cutLayers;
        this.pointTransformer = new AffineTransform();
    }

    /**
     * Loads the cutter settings for the driver.
     *
     * @param settings  The settings to load.
     */
    public void loadCutterSettings(ICutterSetting settings)
    {
        if (settings instanceof OptiSCOUTCutterSetting)
            cutterSettings = (OptiSCOUTCutterSetting)settings;
        else 
            cutterSettings = null;
    }

    /** {@inheritDoc} */
    public void loadJobSettings(ICutterSetting settings)
    {
        if (settings instanceof OptiSCOUTCutJobSetting)
            jobSettings = (OptiSCOUTCutJobSetting)settings;
        else 
            jobSettings = null;
    }

    /** {@inheritDoc} */
    public void loadLayerSettings(ICutterSetting settings)
    {
        if (settings instanceof OptiSCOUTCutLayerSetting)
            layerSettings = (OptiSCOUTCutLayerSetting)settings;
        else 
            layerSettings = null;
    }

    /* (non-Javadoc)
     * @see onyx.core.cutter.ICutterDriver#setRotation(onyx.core.cutter.ICutterDriver.Rotate)
     */
    public void setRotation(Rotate rotation)
    {
    }

    /* (non-Javadoc)
     * @see onyx.core.cutter.ICutterDriver#open(onyx.core.cutfile.CutFile)
     */
    public void open(CutFile cutFile) throws IOException, CutterException, InterruptedException
    {
        // Only a folder port takes a file name, and it must be set before open() so the write goes
        // to that file.
        if (port.type() == PortType.Folder)
        {
            String fileName = cutFile.fileName;
            if (!fileName.isEmpty())
            {
                // The output name keeps only the text after the first underscore and before the
                // first dot. For example "12_logo.svg" becomes "logo", then "logo.OXF".
                int us = fileName.indexOf('_');
                if (us >= 0)
                    fileName = fileName.substring(us+1);
                int dot = fileName.indexOf('.');
                if (dot >= 0)
                    fileName = fileName.substring(0, dot);
            }
            // The extension is appended even when the name is empty, which gives just ".OXF".
            fileName += ".OXF";
            ((FolderPort)port).setFile(fileName);
        }
        // The port must be open before the bounding box is used for the header and marks written
        // below.
        port.open();
        // Shift coordinates so the bounding box starts 500 units in from the origin.

        Rectangle bb = cutFile.calculateBoundingBox(true);
        // With a bounding box at x=1200, the translation is -700, so that edge lands at 500; the
        // same applies on y, so output coordinates stay clear of the origin.
        pointTransformer = AffineTransform.getTranslateInstance(-(bb.x - 500), -(bb.y - 500));
        
        // Initialize cutter 
        ByteString command = new ByteString(1024);
        // Header sent once per file. Every registration mark then follows under the "regmark"
        // layer and pen 99.
        command.add(";OptiSCOUT;");
        command.add(HPGL2CommandBuilder.SelectPen(99));
        command.add(HPGL2CommandBuilder.Terminator); 
        
        //Set Displayed color and layer name
        String layerName = "regmark";
        String layerColor = "0,0,0";
        command.add("LN"+layerName); //Layer Name
        command.add(HPGL2CommandBuilder.Terminator);
        command.add("LC"+layerColor); //Layer Color
        command.add(HPGL2CommandBuilder.Terminator);
        // The whole header buffer goes out in one write. Later commands are written per segment.
        port.write(command);
       
        //draw reg marks
        Point tempPoint = new Point(0 , 0);
        for (CutRegMark cut : cutFile.getRegistrationMarks()) 
        {
            pointTransformer.transform(cut, tempPoint);
            // Moves the start point 250 units up from the mark's centre, so the arcs below circle
            // it with a radius of 250.
            tempPoint.y += 250;
            //pen up and arc
            command = HPGL2CommandBuilder.PenUp(convertToUnits(tempPoint.y), convertToUnits(tempPoint.x)).add(HPGL2CommandBuilder.Terminator);
            port.write(command.getBytes());
            //pen down
            command = HPGL2CommandBuilder.PenDown().add(HPGL2CommandBuilder.Terminator);
            port.write(command.getBytes());
            //arc absolute
            command = HPGL2CommandBuilder.ArcAbsolute(convertToUnits(tempPoint.y)-250, convertToUnits(tempPoint.x), -90);
            port.write(command.getBytes());
            command = HPGL2CommandBuilder.ArcAbsolute(convertToUnits(tempPoint.y)-250, convertToUnits(tempPoint.x), -90);
            port.write(command.getBytes());
            command = HPGL2CommandBuilder.ArcAbsolute(convertToUnits(tempPoint.y)-250, convertToUnits(tempPoint.x), -90);
            port.write(command.getBytes());
            command = HPGL2CommandBuilder.ArcAbsolute(convertToUnits(tempPoint.y)-250, convertToUnits(tempPoint.x), -90);
            port.write(command.getBytes());
            
        }
    }

    /* (non-Javadoc)
     * @see onyx.core.cutter.ICutterDriver#cut(onyx.core.cutfile.CutPath)
     */
    public void cut(CutPath path) throws IOException, CutterException
    {

        Point tempPoint = new Point(0 , 0);

        // driverSupports never reports CURVES, so paths are always flattened here and the cubic
        // branch below is not reached through this call.
        for (IPathSegment segment : this.driverSupports(ICutterDriver.SupportedFeature.CURVES) ? path.getPathSegments() : path.getPathSegmentsFlattened())
        {
            if (segment instanceof MoveToSegment)
            {
                Point endPoint = segment.getEndPoint();
                pointTransformer.transform(endPoint, tempPoint);
                ByteString command = HPGL2CommandBuilder.PenUp(convertToUnits(tempPoint.y), convertToUnits(tempPoint.x)).add(HPGL2CommandBuilder.Terminator);
                port.write(command.getBytes());
            }
            else if (segment instanceof LineToSegment)
            {
                    Point endPoint = segment.getEndPoint();
                    pointTransformer.transform(endPoint, tempPoint);
                    ByteString command = HPGL2CommandBuilder.PenDown(convertToUnits(tempPoint.y), convertToUnits(tempPoint.x)).add(HPGL2CommandBuilder.Terminator);
                    port.write(command.getBytes());
                    
            }
            else if (segment instanceof CubicToSegment)
            {
                // Transform all of the points
                Point cp1 = segment.getFirstControlPoint();
                Point cp2 = segment.getSecondControlPoint();
                Point end = segment.getEndPoint();
                // Transforms the segment's own points in place instead of using a scratch point,
                // so the segment's stored points may be changed.
                pointTransformer.transform(cp1, cp1);
                pointTransformer.transform(cp2, cp2);
                pointTransformer.transform(end, end);
                
                // convertToUnits(Point) swaps x and y to match the (y, x) order used for moves and
                // lines.
                ByteString command = HPGL2CommandBuilder.BezierAbsolute(convertToUnits(cp1), convertToUnits(cp2), convertToUnits(end)).add(HPGL2CommandBuilder.Terminator);
                
                port.write(command.getBytes());
            }
            
        }
    }

    /* (non-Javadoc)
     * @see onyx.core.cutter.ICutterDriver#cut(onyx.core.cutfile.CutLayer)
     */
    public void cut(CutLayer layer) throws IOException, CutterException
    {
        // Cut a single layer, selecting the layer settings whose name matches
        // the layer's settings name.
        String name = layer.getCutLayerSettingName();
        
        for(ICutterSetting cls : layerSettingsList)
        {
            // Every matching entry overwrites layerSettings, so the last match in the list wins.
            // With no match, or a null name, the previous layer's settings stay in effect.
            if ((name != null && name.equalsIgnoreCase(cls.getName())))
            {
                // manual settings use no layer setting
                if (name.equals("Manual/Device Settings"))
                    layerSettings = null;
                else if (name.equals(SummaCutter.getString("manual_setting_name")))
                    layerSettings = null;
                else
                    layerSettings = (OptiSCOUTCutLayerSetting)cls;
            }
        }
        
        // If layer settings were found, send them to the cutter
        if (layerSettings != null)
        {
            ByteString command = new ByteString(1024);
            String layerName;
            String layerColor;
            int pen;
            // The tool index is the position in the settings combo box, so the two lists must stay
            // in the same order. An unknown index falls back to the pen.
            switch(layerSettings.toolSelected)
            {
                case 0: layerName = "Pen";              
                        pen = 0;
                        layerColor = "231,71,24"; break;
                case 1: layerName = "Drag Knife";
                        layerColor = "0,255,0";
                        pen = 1; break;
                case 2: layerName = "Cut Out Knife";
                        pen = 19;
                        layerColor = "255,0,0"; break;
                case 3: layerName = "Kiss Cutting Knife";
                        pen = 20;
                        layerColor = "0,0,255"; break;
                case 4: layerName = "Creasing Wheel";
                        pen = 21;
                        layerColor = "191,191,64"; break;
                case 5: layerName = "Oscillating knife";
                        pen = 22;
                        layerColor = "39,126,54"; break;
                case 6: layerName = "V-Cut 45";
                        pen = 32;
                        layerColor = "184,170,50"; break;
                case 7: layerName = "V-Cut 30";
                        pen = 33;
                        layerColor = "167,167,167"; break;
                case 8: layerName = "V-cut 22.5";
                        pen = 34;
                        layerColor = "121,33,150"; break;
                case 9: layerName = "V-Cut 15";
                        pen = 35;
                        layerColor = "196,60,11"; break;
                case 10: layerName = "V-Cut 0";
                        pen = 36;
                        layerColor = "17,4,130"; break;
                case 11: layerName = "Router";
                        pen = 37;
                        layerColor = "255,209,128"; break;
                default: layerName = "Pen";
                        layerColor = "231,71,24"; 
                        pen = 0; break;
            }
            // Change Layer Properties
            command.add(HPGL2CommandBuilder.SelectPen(pen));
            command.add(HPGL2CommandBuilder.Terminator);
            command.add("LN"+ layerName);
            command.add(HPGL2CommandBuilder.Terminator);
            command.add("LC"+ layerColor);
            command.add(HPGL2CommandBuilder.Terminator);
            port.write(command);
        }
        // Paths are cut even when no layer header was sent. They then use whatever tool was last
        // selected.
        for (CutPath path : layer.getPaths())
        {
            cut(path);
        }

    }

    /* (non-Javadoc)
     * @see onyx.core.cutter.ICutterDriver#cut(onyx.core.cutfile.CutFile)
     */
    public void cut(CutFile cutFile) throws IOException, CutterException
    {
        // Layers are cut in the order the cut file returns them, and each may switch the tool
        // before its paths.
        for (CutLayer layer : cutFile.getLayers())
        {
            cut(layer);
        }

    }

    /* (non-Javadoc)
     * @see onyx.core.cutter.ICutterDriver#close()
     */
    public void close() throws IOException, CutterException, InterruptedException
    {
    	// Make sure cutter is in pen up state
        port.write(HPGL2CommandBuilder.PenUp(0,0).add(HPGL2CommandBuilder.Terminator));
		// This null check comes after port has already been used on the line above.
		if (port != null) {
			port.close();
		}

    }

    /* (non-Javadoc)
     * @see onyx.core.cutter.ICutterDriver#enableRollServer()
     */
    public boolean enableRollServer()
    {
        return false;
    }

    /* (non-Javadoc)
     * @see onyx.core.cutter.ICutterDriver#readRollServer()
     */
    public RollJobInfo readRollServer()
    {
        return null;
    }

    /* (non-Javadoc)
     * @see onyx.core.cutter.ICutterDriver#disableRollServer()
     */
    public boolean disableRollServer()
    {
        return false;
    }

    /* (non-Javadoc)
     * @see onyx.core.cutter.ICutterDriver#hasUI()
     */
    public boolean hasUI()
    {
        return false;
    }

    /* (non-Javadoc)
     * @see onyx.core.cutter.ICutterDriver#driverSupports(onyx.core.cutter.ICutterDriver.SupportedFeature)
     */
    public boolean driverSupports(SupportedFeature feature)
    {
        // Only these three features are reported, so CURVES is false and cut(CutPath) always
        // flattens curves.
        if (feature == ICutterDriver.SupportedFeature.MULTILAYERSETTINGS)
            return true;
        else if (feature == ICutterDriver.SupportedFeature.CUTLAYER)
            return true;
        else if (feature == ICutterDriver.SupportedFeature.LAYEROPTIONS)
            return true;
        else 
            return false;
    }

    /* (non-Javadoc)
     * @see onyx.core.cutter.ICutterDriver#createProxy(onyx.framework.ui.UIProperty, onyx.framework.ui.UIType)
     */
    public JComponent createProxy(UIProperty property, UIType type)
    {
        return new JPanel();
    }

      /**
	* Converts an Onyx-native unit to a plotter unit.
	*
	* @param input the input measured in Onyx-native units.
	* @return the output converted to the cutter's internal units.
	*/
    private int convertToUnits(int input)
    {
        // Identity conversion: native units are written as-is as plotter units.
        return input;
    }

    /**
	 * Converts a Point to the cutter's coordinate system and internal unit system.
	 *
	 * @param input  the point to convert.
	 * @return the point converted to the cutter's coordinate system and re-dimensioned as plotter units.
	 */
	private Point convertToUnits(Point input)
	{
	    // Returns (y, x): the axes are swapped, and no scaling is applied.
	    return new Point(convertToUnits(input.y), convertToUnits(input.x));
	}

}
