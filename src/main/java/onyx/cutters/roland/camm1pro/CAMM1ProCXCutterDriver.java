package onyx.cutters.roland.camm1pro;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.comm.IPort;
import onyx.core.cutfile.CubicToSegment;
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
import onyx.core.util.ByteString;
import onyx.cutters.languages.hpgl2.HPGL2CommandBuilder;
import onyx.cutters.roland.RolandCutJobSetting;
import onyx.cutters.roland.RolandCutLayerSetting;
import onyx.cutters.roland.RolandCutterSetting;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

/**
 * An implementation of ICutterDriver for the CAMM1 Series printers.
 */
public class CAMM1ProCXCutterDriver implements ICutterDriver
{
	/**
	 * Port Used For Sending Data To Cutter
	 */
	private IPort port;
	
	/**
	 * This holds the candidate job settings as given. The active one is chosen through
	 * loadJobSettings.
	 */
	Collection<ICutterSetting> jobSettingsList;
	
	Collection<ICutterSetting> layerSettingsList;
	
	/**
	 * Cutter Settings On the Cutter
	 */
	private RolandCutterSetting cutterSettings;
	
	/**
	 * Cutter Job Settings On the Cutter
	 */
	private RolandCutJobSetting jobSettings;
	
	/**
	 * Cutter Layer Settings On the Cutter
	 */
	private RolandCutLayerSetting layerSettings;
	
	/**
	 * Stores the current transform based on the rotation. 
	 */
	private AffineTransform pointTransformer;

	/**
	 * The default is no rotation. Call setRotation before open, because open reads this value to
	 * build the transform.
	 */
	private ICutterDriver.Rotate rotation = ICutterDriver.Rotate.ROTATE_0;
	
	/**
	 * Offset on the x axis, the distance between the top left and top right reg marks.
	 */
	private int widthOffset = 0;
		
	/** 
	 * Standard Constructor for Driver
	 * @param p The port used for sending data to the cutter.
	 */
	public CAMM1ProCXCutterDriver(
			IPort p,
			ICutterSetting gs,
			Collection<ICutterSetting> jobSettingsList,
			Collection<ICutterSetting> layerSettingsList)
	{
		this.port = p;
		// This cast throws ClassCastException if the setting is not a RolandCutterSetting, unlike
		// loadCutterSettings, which stores null instead.
		this.cutterSettings = (RolandCutterSetting) gs;
		this.jobSettingsList = jobSettingsList;
		this.layerSettingsList = layerSettingsList;
		this.pointTransformer = new AffineTransform();
	}

	public void loadCutterSettings(ICutterSetting setting)
	{
		// Any other setting type clears the field to null rather than keeping the previous value.
		if(setting instanceof RolandCutterSetting)
		{
			cutterSettings = (RolandCutterSetting)setting;
		}
		else
		{
			cutterSettings = null;
		}
	}
	
	public void loadJobSettings(ICutterSetting setting)
	{
		// A job setting of the wrong type leaves jobSettings null, and then open sends no speed or
		// force command.
		if(setting instanceof RolandCutJobSetting)
		{
			jobSettings = (RolandCutJobSetting)setting;
		}
		else
		{
			jobSettings = null;
		}
	}

	public void loadLayerSettings(ICutterSetting setting)
	{
		if(setting instanceof RolandCutLayerSetting)
		{
			layerSettings = (RolandCutLayerSetting)setting;
		}
		else
		{
			layerSettings = null;
		}
	}

	/**
	 * @see onyx.core.cutter.ICutterDriver#setRotation(onyx.core.cutter.ICutterDriver.Rotate)
	 */
	public void setRotation(Rotate rotation)
	{
		this.rotation = rotation;
	}

	/**
	 * @param file The cutfile to cut. Gets the rotation transformer and sends initial commands.
	 * @throws CutterException 
	 * @throws InterruptedException 
	 * @see onyx.core.cutter.ICutterDriver#open(onyx.core.cutfile.CutFile)
	 */
	public void open(CutFile file) throws IOException, CutterException, InterruptedException
	{
		// Order matters here. The port must be open before Initialize is written, and the speed
		// and force command is sent only after initialization.
		this.port.open();

		//initialize the cutter
		this.port.write(HPGL2CommandBuilder.Initialize());
		
		// The transform and the offset both depend on the current rotation, so rotating after open
		// does not affect this job.
		this.pointTransformer = CutFileUtils.calculateRotateTransform(this.rotation, file);
		
		CutRegMark topLeft = CutFileUtils.getTopLeftMark(file,this.rotation);
		// The width between the top-left and top-right marks, in file units, is used by cut to
		// mirror the x axis.
		this.widthOffset = CutFileUtils.getTopRightMark(file,this.rotation).x - topLeft.x;
		
		// If no job setting is loaded, the cutter keeps whatever speed and force it already has.
		if(jobSettings != null)
		{
			ByteString settingsCommand = new ByteString(256);
			
			settingsCommand.add("!ST1;");
			settingsCommand.add(HPGL2CommandBuilder.VelocitySelect(jobSettings.speedValue,true));
			settingsCommand.add("!FS"+jobSettings.forceValue);
			settingsCommand.add(HPGL2CommandBuilder.Terminator);
			
			this.port.write(settingsCommand);
		}
	}

	/**
	 * @see onyx.core.cutter.ICutterDriver#cut(onyx.core.cutfile.CutPath)
	 */
	public void cut(CutPath path) throws IOException, CutterException
	{
		// A single Point is reused for every move and line. Transforming into a Point rounds each
		// coordinate to an integer.
		Point p = new Point();
		p.setLocation(0, 0);
		
		// driverSupports reports only JOBOPTIONS, so CURVES is never supported and paths are
		// always read flattened.
		Iterable<IPathSegment> segments = this.driverSupports(SupportedFeature.CURVES) ?
									  path.getPathSegments():
									  path.getPathSegmentsFlattened();
									  
		for (IPathSegment segment : segments)
		{	
			if (segment instanceof MoveToSegment)
			{
				Point l = segment.getEndPoint();
				this.pointTransformer.transform(
						l,
						p);
					
				int y = convertToUnits(p.y);
				// X is mirrored against the mark width, then scaled. For example, with widthOffset
				// 10000 and p.x 2500, the result is 7500, which converts to 3000 units.
				int x = convertToUnits(this.widthOffset - p.x);
				
				// A move lifts the pen and goes to the point. The Terminator is appended before
				// the command is written.
				ByteString command = HPGL2CommandBuilder.PenUp(x,y);
				command.add(HPGL2CommandBuilder.Terminator);
					
				this.port.write(command.getBytes());
			}
			else if (segment instanceof LineToSegment)
			{
				Point l = segment.getEndPoint();
				this.pointTransformer.transform(
						l,
						p);
				
				int y = convertToUnits(p.y);
				int x = convertToUnits(this.widthOffset - p.x);
				
				// A line segment lowers the pen and cuts to the end point.
				ByteString command = HPGL2CommandBuilder.PenDown(x,y);
				command.add(HPGL2CommandBuilder.Terminator);
					
				this.port.write(command.getBytes());
			}
			else if(segment instanceof CubicToSegment)
			{
				Point c1 = segment.getFirstControlPoint();
				Point c2 = segment.getSecondControlPoint();
				Point s = segment.getEndPoint();
				
				this.pointTransformer.transform(c1, c1);
				this.pointTransformer.transform(c2, c2);
				this.pointTransformer.transform(s, s);
				
				// The control points and the end point are mirrored and scaled the same way as
				// moves and lines.
				ByteString command = HPGL2CommandBuilder.BezierAbsolute(
									convertToUnits(new Point(this.widthOffset - c1.x,c1.y)),
									convertToUnits(new Point(this.widthOffset - c2.x,c2.y)),
									convertToUnits(new Point(this.widthOffset - s.x,s.y)));
				command.add(HPGL2CommandBuilder.Terminator);
					
				this.port.write(command.getBytes());
			}
		}
	}

	/**
	 * @see onyx.core.cutter.ICutterDriver#cut(onyx.core.cutfile.CutLayer)
	 */
	public void cut(CutLayer layer) throws IOException, CutterException
	{
		// Paths are cut in the order the layer returns them, with no pen-up between paths except
		// the moves inside each path.
		for(CutPath cp : layer.getPaths())
			this.cut(cp);
	}

	/**
	 * @see onyx.core.cutter.ICutterDriver#cut(onyx.core.cutfile.CutFile)
	 */
	public void cut(CutFile file) throws IOException, CutterException
	{
		 for(CutLayer cl : file.getLayers())
			this.cut(cl);
	}
	
		
	/**
	 * @throws CutterException 
	 * @throws InterruptedException 
	 * @see onyx.core.cutter.ICutterDriver#close()
	 */
	public void close() throws IOException,CutterException, InterruptedException
	{
		if(this.port != null)
		{
			// The pen is lifted and sent to the origin before the port closes. If there is no
			// port, nothing is written.
			this.port.write(HPGL2CommandBuilder.PenUp(0,0).add(HPGL2CommandBuilder.Terminator));

			this.port.close();
		}
	}

	/**
	 * @see onyx.core.cutter.ICutterDriver#enableRollServer()
	 */
	public boolean enableRollServer()
	{
		// Roll server features are not offered. Enabling always fails, and reading gives null.
		return false;
	}
	
	/**
	 * @see onyx.core.cutter.ICutterDriver#readRollServer()
	 */
	public RollJobInfo readRollServer() 
	{
		return null;
	}

	/**
	 * @see onyx.core.cutter.ICutterDriver#disableRollServer()
	 */
	public boolean disableRollServer()
	{
		return false;
	}

	/**
	 * @see onyx.core.cutter.ICutterDriver#hasUI()
	 */
	public boolean hasUI()
	{
		return false;
	}

	/**
	 * @see onyx.core.cutter.ICutterDriver#driverSupports(onyx.core.cutter.ICutterDriver.SupportedFeature)
	 */
	public boolean driverSupports(SupportedFeature feature)
	{
		if(feature.equals(SupportedFeature.JOBOPTIONS))
			return true;
		return false;
	}

	/**
	 * @see onyx.core.cutter.ICutterDriver#createProxy(onyx.framework.ui.UIProperty, onyx.framework.ui.UIType)
	 */
	public JComponent createProxy(UIProperty property,UIType type)
	{
		// An empty panel is returned for any property, consistent with hasUI returning false.
		return new JPanel();
	}
	
	/**
	 * Converts from thousandths of an inch to CAMM-1 Printer units (400 units per inch). 
	 * @param i The value in thousandths of an inch
	 * @return The value in units.
	 */
	private static int convertToUnits(int i)
	{
		// 1000 thousandths make 400 units, so the value is divided by 2.5. The cast truncates
		// toward zero, so 3 becomes 1 and -3 becomes -1.
		return (int) (i/2.5);
	}
	
	/**
	 * Converts a point from thousandths of an inch to CAMM-1 Printer units (400 units per inch).
	 * @param p The point in thousandths of an inch
	 * @return The point in units
	 */
	private Point convertToUnits(Point p)
	{
		// Both axes use the same truncating conversion.
		return new Point(convertToUnits(p.x),convertToUnits(p.y));
	}
}
