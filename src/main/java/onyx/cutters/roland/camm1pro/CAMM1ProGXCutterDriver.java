/*
 * Sends a cut job to the cutter over a port. open resets the device, optionally sends a crop-mark
 * command built from the file's registration marks, switches to CAMMGL3 and sends speed and force.
 * cut walks a file's layers and paths and sends each segment as a pen-up, pen-down or Bézier
 * command. close lifts the pen to the origin and resets the device. open must run first, because
 * it opens the port and sets the transform and width offset that every cut reads; the load and
 * setRotation methods set the state that open and cut then use.
 */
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
import onyx.cutters.roland.RolandCutJobSetting;
import onyx.cutters.roland.RolandCutLayerSetting;
import onyx.cutters.roland.RolandCutterSetting;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ErrorLog;

/*
 * Driver for the CAMM1 ProGX plotter.
 */

public class CAMM1ProGXCutterDriver implements ICutterDriver
{
	private IPort port;
	Collection<ICutterSetting> jobSettingsList;
	Collection<ICutterSetting> layerSettingsList;
	private RolandCutterSetting cutterSettings;
	private RolandCutJobSetting jobSettings;
	private RolandCutLayerSetting layerSettings;
	/**
	 * Maps file coordinates to cutter coordinates before unit conversion. It starts as the
	 * identity and is replaced in open only when the file uses alignment marks.
	 */
	private AffineTransform pointTransformer;
	/**
	 * open reads this when picking marks and building the transform, so setRotation has to be
	 * called before open to take effect.
	 */
	private Rotate rotation = Rotate.ROTATE_0;
	/**
	 * Sent as the last field of the crop-mark command.
	 */
	private final int numMarks;
	/**
	 * Horizontal distance from the top-left mark to the top-right mark, set in open. When it is
	 * positive, cut mirrors x as widthOffset minus x.
	 */
	private int widthOffset = 0;

	public CAMM1ProGXCutterDriver(IPort port, ICutterSetting cutterSettings, Collection<ICutterSetting> jobSettingsList,
			Collection<ICutterSetting> layerSettingsList, int numMarks)
	{
		this.port = port;
		this.cutterSettings = (RolandCutterSetting) cutterSettings;
		this.jobSettingsList = jobSettingsList;
		this.layerSettingsList = layerSettingsList;
		pointTransformer = new AffineTransform();
		this.numMarks = numMarks;
	}

	@Override
	public void loadCutterSettings(ICutterSetting cutterSetting)
	{
		if (cutterSetting instanceof RolandCutterSetting)
		{
			this.cutterSettings = (RolandCutterSetting) cutterSetting;
		}
		else
		{
			jobSettings = null;
		}
	}

	@Override
	public void loadJobSettings(ICutterSetting jobSetting)
	{
		if (jobSetting instanceof RolandCutJobSetting)
		{
			jobSettings = (RolandCutJobSetting) jobSetting;
		}
		else
		{
			jobSettings = null;
		}
	}

	@Override
	public void loadLayerSettings(ICutterSetting layerSetting)
	{
		if (layerSetting instanceof RolandCutLayerSetting)
		{
			layerSettings = (RolandCutLayerSetting) layerSetting;
		}
		else
		{
			layerSettings = null;
		}
	}

	@Override
	public void setRotation(Rotate r)
	{
		rotation = r;
	}

	@Override
	public void open(CutFile file) throws IOException, CutterException, InterruptedException
	{
		port.open();

		CutAlignmentMethod alignment = file.alignment;
		// the following if statement pre-concatenates a fixed translation
		// to the rotation transform calculated for the file
		if (alignment != CutAlignmentMethod.NONE)
		{
			pointTransformer = CutFileUtils.calculateRotateTransform(rotation, file);
			// preConcatenate applies the translation after the rotation, so a point the rotation
			// maps to (600, 100) ends at (100, 600).
			pointTransformer.preConcatenate(AffineTransform.getTranslateInstance(-500.0, 500.0));
		}

		// The marks are looked up even when there is no alignment, since widthOffset is taken from
		// them in every case.
		CutRegMark topLeft = CutFileUtils.getTopLeftMark(file, rotation);
		CutRegMark bottomLeft = CutFileUtils.getBottomLeftMark(file, rotation);
		CutRegMark topRight = CutFileUtils.getTopRightMark(file, rotation);
		widthOffset = topRight.x - topLeft.x;

		ByteString buffer = new ByteString(256);
		// ESC E followed by the exit sequence and PJL RESET puts the device in a known state
		// before any job commands.
		buffer.add(0x1b).add("E");
		buffer.add(0x1b).add("%-12345X@PJL RESET").add(0x0a);

		port.write(buffer);
		buffer.clear();

		// only try to send registration marks if they are enabled
		if (alignment != CutAlignmentMethod.NONE)
		{
			// Width and height are the mark spacing in cutter units, so marks 5000 apart give
			// 2000.
			buffer.add("@PJL DO CROPMARK 200,200,");
			buffer.add("" + convertToUnits(topRight.x - topLeft.x)).add(",");
			buffer.add("" + convertToUnits(bottomLeft.y - topLeft.y)).add(",");
			buffer.add("" + numMarks);// Cropmarker setting 
			buffer.add(0x0a);
			port.write(buffer);
			buffer.clear();
		}

		buffer.add("@PJL ENTER LANGUAGE=CAMMGL3").add(0x0a);

		port.write(buffer);

		// Speed and force are sent only when a RolandCutJobSetting was loaded; speed 30 with force
		// 80 gives !ST1;VS30;!FS80;.
		if (jobSettings != null)
		{
			ByteString speedForce = new ByteString(256);
			speedForce.add("!ST1;");
			speedForce.add("VS" + jobSettings.speedValue + ";");
			speedForce.add("!FS" + jobSettings.forceValue + ";");
			port.write(speedForce);
		}
	}

	@Override
	public void cut(CutPath path) throws IOException, CutterException
	{
		// Reused as the transform destination for every move and line segment.
		Point p = new Point(0, 0);
		ByteString hpglBuffer;

		Collection<IPathSegment> segments;
		// driverSupports answers true only for JOBOPTIONS, so the flattened segments are the ones
		// sent.
		if (driverSupports(ICutterDriver.SupportedFeature.CURVES))
		{
			segments = path.getPathSegments();
		}
		else
		{
			segments = path.getPathSegmentsFlattened();
		}

		// Render the path
		for (IPathSegment segment : segments)
		{
			if (segment instanceof MoveToSegment)
			{
				ErrorLog.getInstance().logInfo("MoveTo");
				Point endpoint = segment.getEndPoint();
				pointTransformer.transform(endpoint, p);

				int vOffset = convertToUnits(p.y);
				int hOffset;

				// Mirrors x across the mark spacing: with widthOffset 1000 and a transformed x of
				// 250, hOffset is (1000 - 250) / 2.5 = 300.
				if (widthOffset > 0)
				{
					hOffset = convertToUnits(widthOffset - p.x);
				}
				else
				{
					hOffset = convertToUnits(p.x);
				}

				hpglBuffer = HPGL2CommandBuilder.PenUp(hOffset, vOffset).add(HPGL2CommandBuilder.Terminator);
				port.write(hpglBuffer.getBytes());
			}
			else if (segment instanceof LineToSegment)
			{
				ErrorLog.getInstance().logInfo("LineTo");
				Point endpoint = segment.getEndPoint();
				pointTransformer.transform(endpoint, p);

				int vOffset = convertToUnits(p.y);
				int hOffset;

				if (widthOffset > 0)
				{
					hOffset = convertToUnits(widthOffset - p.x);
				}
				else
				{
					hOffset = convertToUnits(p.x);
				}
				hpglBuffer = HPGL2CommandBuilder.PenDown(hOffset, vOffset).add(HPGL2CommandBuilder.Terminator);
				port.write(hpglBuffer.getBytes());
			}
			else if (segment instanceof CubicToSegment)
			{
				ErrorLog.getInstance().logInfo("CurveTo");
				Point control1 = segment.getFirstControlPoint();
				Point control2 = segment.getSecondControlPoint();
				Point endpoint = segment.getEndPoint();
				// The three points are transformed into the same Point objects the segment
				// returned, then mirrored and converted in the same way as move and line ends.
				pointTransformer.transform(control1, control1);
				pointTransformer.transform(control2, control2);
				pointTransformer.transform(endpoint, endpoint);

				Point c1, c2, ep;

				if (widthOffset > 0)
				{
					c1 = convertToUnits(new Point((widthOffset - control1.x), control1.y));
					c2 = convertToUnits(new Point((widthOffset - control2.x), control2.y));
					ep = convertToUnits(new Point((widthOffset - endpoint.x), endpoint.y));
				}
				else
				{
					c1 = convertToUnits(new Point((control1.x), control1.y));
					c2 = convertToUnits(new Point((control2.x), control2.y));
					ep = convertToUnits(new Point((endpoint.x), endpoint.y));
				}

				hpglBuffer = HPGL2CommandBuilder.BezierAbsolute(c1, c2, ep).add(HPGL2CommandBuilder.Terminator);
				port.write(hpglBuffer.getBytes());
			}
		}
	}

	@Override
	public void cut(CutLayer layer) throws IOException, CutterException
	{
		// Paths are sent in collection order through cut(CutPath); the CutFile overload below does
		// the same for each layer.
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

	@Override
	public void close() throws IOException, CutterException, InterruptedException
	{
		// The pen-up to the origin, then the reset and language exit are sent before the port
		// closes.
		ByteString buffer = new ByteString(256);
		// Lifts the pen and moves it to the cutter origin before the reset sequence ends the job.
		port.write(HPGL2CommandBuilder.PenUp(0, 0).add(HPGL2CommandBuilder.Terminator));

		buffer.add(0x1b).add("%-12345X@PJL RESET").add(0x0a);
		buffer.add("@PJL ENTER LANGUAGE=RESET").add(0x0a);
		port.write(buffer);

		if (port != null)
		{
			port.close();
		}
	}

	/**
	 * There is no roll server: enable and disable report false, and read returns null.
	 */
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
		if (feature.equals(ICutterDriver.SupportedFeature.JOBOPTIONS))
		{
			return true;
		}
		return false;
	}

	@Override
	public JComponent createProxy(UIProperty property, UIType type)
	{
		// The driver has no settings UI of its own, so an empty panel is returned.
		return new JPanel();
	}

	// converts a coordinate into plotter units
	private static int convertToUnits(int rpu)
	{
		// Divides by 2.5 and truncates toward zero, so 1001 gives 400 and -3 gives -1.
		return ((int) ((double) rpu / 2.5));
	}

	private Point convertToUnits(Point famSquared)
	{
		// Each axis is converted separately with the same truncation.
		return new Point(convertToUnits(famSquared.x), convertToUnits(famSquared.y));
	}

}
