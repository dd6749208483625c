/*
 * Drives a Roland cutter by writing PJL and HPGL2-style byte commands to a port. Load the
 * settings, call open, then call the cut overloads, then call close. open resets the device and
 * switches language. When registration marks are used, it also sets the page size and builds the
 * translation that every cut path point goes through. cut walks layers, then paths, then segments
 * and writes pen-up, pen-down or Bezier commands with x and y swapped and scaled. close ends the
 * page, optionally cuts the sheet, and resets.
 */
package onyx.cutters.roland.cjsj;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JPanel;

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
import onyx.core.util.ByteString;
import onyx.cutters.languages.hpgl2.HPGL2CommandBuilder;
import onyx.cutters.roland.RolandManualCutterSetting;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.UnitConvert;

public class RolandCJSJCutterDriver implements ICutterDriver
{
	private static final byte ESCAPE = 0x1B; //ESC char
	private static final String PJL_START = "@PJL "; //This marks the beginning of a PJL command
	private static final byte PJL_END = 0x0A; //NL char
	private IPort port;
	
	Collection<ICutterSetting> jobSettingsList;
	Collection<ICutterSetting> layerSettingsList;
	
	private RolandCJSJCutterSetting cutterSettings;
	private RolandCJSJCutJobSetting jobSettings;
	private RolandCJSJCutLayerSetting layerSettings;
	
	/**
	 * Starts as the identity. open replaces it with a translation only when alignment is not NONE,
	 * and cut applies it to every point.
	 */
	private AffineTransform	pointTransformer;


	public RolandCJSJCutterDriver(IPort port, ICutterSetting cutterSettings, Collection<ICutterSetting> jobSettings,
			Collection<ICutterSetting> layerSettings)
	{
		this.port = port;
		this.cutterSettings = (RolandCJSJCutterSetting) cutterSettings;
		this.jobSettingsList = jobSettings;
		this.layerSettingsList = layerSettings;
		this.pointTransformer = new AffineTransform();
	}
	
	@Override
	public void loadCutterSettings(ICutterSetting cutterSettings)
	{
		// The three load methods are alike: a setting of the wrong type clears the slot to null
		// instead of keeping the previous one.
		if (cutterSettings instanceof RolandCJSJCutterSetting)
			this.cutterSettings = (RolandCJSJCutterSetting) cutterSettings;
		else
			this.cutterSettings = null;
	}

	@Override
	public void loadJobSettings(ICutterSetting jobSettings)
	{
		if (jobSettings instanceof RolandCJSJCutJobSetting)
			this.jobSettings = (RolandCJSJCutJobSetting) jobSettings;
		else
			this.jobSettings = null;
	}
	
	@Override
	public void loadLayerSettings(ICutterSetting layerSettings)
	{
		if (layerSettings instanceof RolandCJSJCutLayerSetting)
			this.layerSettings = (RolandCJSJCutLayerSetting) layerSettings;
		else
			this.layerSettings = null;
	}
	
	/**
	 * Rotation is accepted and ignored.
	 */
	public void setRotation(Rotate rotation){
		//Do nothing
	}
	
	/**
	 * Initializes the cutter for a cut
	 */
	@Override
	public void open(CutFile file) throws IOException, CutterException, InterruptedException
	{
		port.open();
		
		// Choosing the manual setting for the job drops the job settings, so no speed or force
		// commands are sent.
		String manualSettingName = ResourceProvider.Factory.getInstance().getString(
				RolandManualCutterSetting.class, "manual_setting_name");
		if(file.defaultJobSetting != null && file.defaultJobSetting.equals(manualSettingName))
			this.jobSettings = null;
		
		ByteString command = new ByteString(256);
		// Resets the device and sends the PJL universal exit sequence before the PJL RESET
		// command.
		command.add(ESCAPE).add("E");
		command.add(ESCAPE).add("%-12345X");
		command.add(PJL_START).add("RESET").add(PJL_END);
		
		CutRegMark topLeft = CutFileUtils.getTopLeftMark(file);
		CutRegMark topRight = CutFileUtils.getTopRightMark(file);
		CutRegMark bottomLeft = CutFileUtils.getBottomLeftMark(file);
		// The existing comment gives this as a quarter inch, halving the half-inch conversion.
		int margin = UnitConvert.inches2mm(0.5D) >> 1; // .25"
		// Width spans the top marks plus a margin on each side. For example, marks at x 1000 and
		// 9000 give 8000 + 2·margin; the height also trims 1000 at each end.
		int pageWidth = (topRight.x + margin) - (topLeft.x - margin);
		int pageHeight = (bottomLeft.y - margin - 1000) - (topLeft.y + margin + 1000);
		/*
		 * Width and height are inverted because our coordinate system is rotated.
		 */
		
		CutAlignmentMethod alignment = file.alignment;
		/*
		 * Turn on crop marks when the job uses registration marks.
		 */
		if (alignment != CutAlignmentMethod.NONE)
		{
			// The reset and crop-mark lines are flushed here and the buffer is cleared, so they
			// are sent before the language switch that follows.
			command.add(PJL_START).add("SET CROPMARK=ON").add(PJL_END);
			port.write(command);
			command.clear();
		}
		command.add(PJL_START).add("ENTER LANGUAGE=RDGL3").add(PJL_END);
		if (alignment != CutAlignmentMethod.NONE)
		{
			// Height goes in the first argument and width in the second because the axes are
			// swapped, and both are scaled by convertToUnits.
			command.add(HPGL2CommandBuilder.PageSize(convertToUnits(pageHeight), convertToUnits(pageWidth), true));
		}
		command.add(HPGL2CommandBuilder.BeginPlot(5, 1, true));
		
		// Make sure speed command comes after PlotCmd
		int xoffset = this.cutterSettings.xOffsetValue;
		int yoffset = this.cutterSettings.yOffsetValue;
		// The speed and force commands must follow BeginPlot; for example, force 120 is written as
		// "!FS120".
		if(this.jobSettings != null)
		{
			//Add the velocity select with the current job settings
			command.add("!ST1;");
			command.add(HPGL2CommandBuilder.VelocitySelect(jobSettings.speedValue, true));
			command.add("!FS" + this.jobSettings.forceValue);
			command.add(HPGL2CommandBuilder.Terminator);
		}
		
		if (alignment != CutAlignmentMethod.NONE)
		{
			// Maps the top-left mark to x = 1275 + xoffset − margin and y = −(1000 + yoffset +
			// margin), so the cut origin sits relative to the marks plus the configured offsets.
			pointTransformer = AffineTransform.getTranslateInstance(
					-(topLeft.x + margin - (1275 + xoffset)),
					-(topLeft.y + margin + (1000 + yoffset)));
		}
		port.write(command.getBytes());
	}

	
	@Override
	public void cut(CutPath path) throws IOException, CutterException
	{
		// One Point is reused as the output of every transform in the loop.
		Point pt = new Point(0, 0);
		// driverSupports reports CURVES as unsupported, so the flattened segment list is used.
		Collection<IPathSegment> segments = driverSupports(SupportedFeature.CURVES) ? path.getPathSegments() : path
				.getPathSegmentsFlattened();
		for (IPathSegment segment : segments)
		{
			if (segment instanceof MoveToSegment)
			{
				pointTransformer.transform(segment.getEndPoint(), pt);
				// The cutter takes y first, so each transformed point is written as (y, x) after
				// dividing both by 2.5.
				ByteString command = HPGL2CommandBuilder.PenUp(convertToUnits(pt.y), convertToUnits(pt.x))
						.add(HPGL2CommandBuilder.Terminator);
				port.write(command.getBytes());
			} else if (segment instanceof LineToSegment)
			{
				pointTransformer.transform(segment.getEndPoint(), pt);
				ByteString command = HPGL2CommandBuilder.PenDown(convertToUnits(pt.y), convertToUnits(pt.x))
						.add(HPGL2CommandBuilder.Terminator);
				port.write(command.getBytes());
			} else if (segment instanceof CubicToSegment)
			{
				Point pt1 = segment.getFirstControlPoint();
				Point pt2 = segment.getSecondControlPoint();
				Point pt3 = segment.getEndPoint();
				// The transform writes back into the same Point objects returned by the segment.
				pointTransformer.transform(pt1, pt1);
				pointTransformer.transform(pt2, pt2);
				pointTransformer.transform(pt3, pt3);
				ByteString command = HPGL2CommandBuilder.BezierAbsolute(convertToUnits(pt1), convertToUnits(pt2),
						convertToUnits(pt3)).add(HPGL2CommandBuilder.Terminator);
				port.write(command.getBytes());
			}

		}
	}

	@Override
	public void cut(CutLayer layer) throws IOException, CutterException
	{
		// A layer is cut path by path in list order; cut(CutFile) below does the same with layers.
		for (CutPath path : layer.getPaths())
		{
			cut(path);
		}
	}

	@Override
	public void cut(CutFile file) throws IOException, CutterException
	{
		for (CutLayer layer : file.getLayers())
		{
			cut(layer);
		}
	}

	/**
	 * Finishes the job, cuts off the sheet if requested, and closes the port
	 */
	@Override
	public void close() throws IOException, CutterException, InterruptedException
	{
		// Both branches end the pen, page and language the same way; the cut-off branch inserts
		// the PJL sheet-cut command before RESET.
		if(jobSettings != null && jobSettings.cutOffPage == true)
		{
			ByteString command = new ByteString(256);
			command.add(HPGL2CommandBuilder.PenUp());
			command.add(HPGL2CommandBuilder.Terminator);
			command.add("PG;");
			command.add(ESCAPE);
			command.add("%-12345X");
			command.add(PJL_START).add("DO SHEETCUT").add(PJL_END);
			command.add(PJL_START).add("RESET").add(PJL_END);
			command.add(PJL_START).add("ENTER LANGUAGE=RESET").add(PJL_END);
			port.write(command);
		}
		else
		{
			ByteString command = new ByteString(256);
			command.add(HPGL2CommandBuilder.PenUp());
			command.add(HPGL2CommandBuilder.Terminator);
			command.add("PG;");
			command.add(ESCAPE);
			command.add("%-12345X");
			command.add(PJL_START).add("RESET").add(PJL_END);
			command.add(PJL_START).add("ENTER LANGUAGE=RESET").add(PJL_END);
			port.write(command);
		}
		// The port is closed only after the final commands have been written.
		if (port != null)
			port.close();
	}

	@Override
	public boolean enableRollServer()
	{
		return false;
	}

	@Override
	public RollJobInfo readRollServer()
	{
		return null;
	}

	@Override
	public boolean disableRollServer()
	{
		return false;
	}

	@Override
	public boolean hasUI()
	{
		return false;
	}

	@Override
	public boolean driverSupports(SupportedFeature feature)
	{
		// Only job and device options are reported as supported; every other feature, curves
		// included, gets false.
		if (feature.equals(SupportedFeature.JOBOPTIONS))
			return true;
		if (feature.equals(SupportedFeature.DEVICEOPTIONS))
			return true;
		else
			return false;
	}

	@Override
	public JComponent createProxy(UIProperty property, UIType type)
	{
		return new JPanel();
	}

	/**
	 * Converts from user/exact units to cutter units
	 * 
	 * @param value
	 *            value in user/exact units
	 * @return the value in cutter units
	 */
	private int convertToUnits(int value)
	{
		// Divides and truncates toward zero: 1000 becomes 400 and 7 becomes 2.
		return (int) (value / 2.5D);
	}

	private Point convertToUnits(Point pt)
	{
		// Swaps the axes while scaling: (x 100, y 250) becomes (100, 40).
		return new Point(convertToUnits(pt.y), convertToUnits(pt.x));
	}
}
