package onyx.cutters.summa.summa_f;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.comm.FolderPort;
import onyx.core.comm.IPort;
import onyx.core.comm.PortType;
import onyx.core.cutfile.CubicToSegment;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutOption;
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
import onyx.framework.utils.DefaultParser;

/**
 * The driver for Summa F Series machines
 */
public class SummaFCutterDriver implements ICutterDriver
{
	// port low-level connection for this driver
	private IPort port;

	// the cutter settings
	private SummaFCutterSetting settings;

	// the transform between the points
	private AffineTransform pointTransformer;

	// the active cutter setting
	SummaFCutterSetting cutterSettings;

	// the active job setting
	SummaFCutJobSetting jobSettings;

	// the active layer setting
	SummaFCutLayerSetting layerSettings;

	// the available job and layer settings
	Collection<ICutterSetting> jobSettingsList;
	Collection<ICutterSetting> layerSettingsList;

	/**
	 * constructor
	 * @param port the port used for communications
	 * @param settings the cutter settings that configured
	 * @param settingsList reference to the list of job settings
	 * @param layerSettingsList reference to the list of choices for layer
	 * settings
	 */
	public SummaFCutterDriver(IPort port, ICutterSetting settings,
		Collection<ICutterSetting> settingsList,
		Collection<ICutterSetting> layerSettingsList, boolean strictColors)
	{
		this.port = port;

		cutterSettings = (SummaFCutterSetting) settings;
		this.jobSettingsList = settingsList;
		this.layerSettingsList = layerSettingsList;
		pointTransformer = new AffineTransform();
	}

	@Override
	public void loadCutterSettings(ICutterSetting settings)
	{
		if (settings instanceof SummaFCutterSetting)
			cutterSettings = (SummaFCutterSetting) settings;
		else
			cutterSettings = null;
	}

	@Override
	public void loadJobSettings(ICutterSetting setting)
	{
		if (setting instanceof SummaFCutJobSetting)
			jobSettings = (SummaFCutJobSetting) setting;
		else
			jobSettings = null;
	}

	@Override
	public void loadLayerSettings(ICutterSetting setting)
	{
		if (setting instanceof SummaFCutLayerSetting)
			layerSettings = (SummaFCutLayerSetting) setting;
		else
			layerSettings = null;
	}

	@Override
	public void setRotation(ICutterDriver.Rotate rotate)
	{ }

	@Override
	public void open(CutFile file) throws IOException, CutterException,
		InterruptedException
	{
		String filename;
		// Default mark size in inches when the file has no MarkSize option; it is replaced by the
		// last MarkSize option found.
		double markSize = .197;

		if (port.type() == PortType.Folder)
		{
			filename = file.fileName;
			if (!filename.isEmpty())
			{
				// Keeps up to ten characters after the first underscore.
				int index = filename.indexOf('_');
				if (index >= 0)
					filename = filename.substring(index + 1,
						Math.min(filename.length(), index + 11));

				// Drops the extension and anything after the first dot, so only the base name gets
				// the OXF extension.
				index = filename.indexOf('.');
				if (index >= 0)
					filename = filename.substring(0, index);
			}

			// An empty file name still gets the extension, giving a file named only ".OXF".
			filename += ".OXF";
			((FolderPort) port).setFile(filename);
		}

		// The folder port must know its file name before it is opened, so this open comes after
		// the file name is set.
		port.open();

		Rectangle boundingBox = file.calculateBoundingBox(true);
		for (CutOption option : file.getCutOptions())
		{
			if (option.getOptionName().equals("MarkSize"))
				markSize = DefaultParser.parseDouble(option.getOptionValue());
		}

		// Converts the mark size from inches to hundredths of a millimetre, as 2540 is 25.4 mm
		// times 100; the default .197 gives 500.
		int offset = (int) (markSize * 2540);
		// Shifts the bounding box corner to (offset, offset) so every point, including the marks
		// around the artwork, stays positive; a box at x = 1000 with offset 500 maps x to 500.
		pointTransformer = AffineTransform.getTranslateInstance(
				-(boundingBox.x - offset), -(boundingBox.y - offset));

		ByteString id = new ByteString(1024);
		id.add(";OptiSCOUT;");

		/*
		 * The body of the OXF file
		 */

		// select the pen to use, any pen number is technically valid
		id.add(HPGL2CommandBuilder.SelectPen(99));
		id.add(HPGL2CommandBuilder.Terminator);

		// add the label that OptiSCOUT expects for the reg marks
		String markName = "regmark";
		String markColor = "0,0,0";
		id.add("LN" + markName);
		id.add(HPGL2CommandBuilder.Terminator);
		id.add("LC" + markColor);
		id.add(HPGL2CommandBuilder.Terminator);

		port.write(id);

		// now for each of the reg marks draw a circle with diameter equal to
		// the mark size option

		Point p1 = new Point(0,0);
		// Each mark is drawn as four -90 degree arcs about a centre offset/2 below the start
		// point, making one full circle whose diameter equals offset.
		for (CutRegMark mark : file.getRegistrationMarks())
		{
			// Transforms into the reused point, so p1 holds only the current mark.
			pointTransformer.transform(mark, p1);
			// adjust for the starting x/y offset that is normally set
			p1.y += offset / 2;

			// select pen up to move to the first point on the circle, the
			// beginning of the arc
			ByteString command = HPGL2CommandBuilder.PenUp(convertToUnits(p1.y),
				convertToUnits(p1.x));
			command.add(HPGL2CommandBuilder.Terminator);
			port.write(command.getBytes());

			// select pen down etc - draw the arc
			command = HPGL2CommandBuilder.PenDown();
			command.add(HPGL2CommandBuilder.Terminator);
			port.write(command.getBytes());

			// arc down by 90 degrees
			command = HPGL2CommandBuilder.ArcAbsolute(
				convertToUnits(p1.y) - offset/2, convertToUnits(p1.x), -90);
			port.write(command.getBytes());

			// arc down by 90 degrees
			command = HPGL2CommandBuilder.ArcAbsolute(
				convertToUnits(p1.y) - offset/2, convertToUnits(p1.x), -90);
			port.write(command.getBytes());

			// arc down by 90 degrees
			command = HPGL2CommandBuilder.ArcAbsolute(
				convertToUnits(p1.y) - offset/2, convertToUnits(p1.x), -90);
			port.write(command.getBytes());

			// arc down by 90 degrees
			command = HPGL2CommandBuilder.ArcAbsolute(
				convertToUnits(p1.y) - offset/2, convertToUnits(p1.x), -90);
			port.write(command.getBytes());
		}
	}

	@Override
	public void cut(CutPath path) throws IOException, CutterException
	{
		Point p1 = new Point(0, 0);

		// Curves are only sent when CURVES is supported; driverSupports never reports it, so paths
		// always arrive flattened here.
		for (IPathSegment seg : driverSupports(SupportedFeature.CURVES)
				? path.getPathSegments() : path.getPathSegmentsFlattened())
		{
			if (seg instanceof MoveToSegment)
			{
				pointTransformer.transform(seg.getEndPoint(), p1);

				ByteString command = HPGL2CommandBuilder.PenUp(
						convertToUnits(p1.y), convertToUnits(p1.x));

				command.add(HPGL2CommandBuilder.Terminator);
				port.write(command.getBytes());
			}
			else if (seg instanceof LineToSegment)
			{
				pointTransformer.transform(seg.getEndPoint(), p1);

				ByteString command = HPGL2CommandBuilder.PenDown(
						convertToUnits(p1.y), convertToUnits(p1.x));

				command.add(HPGL2CommandBuilder.Terminator);
				port.write(command.getBytes());
			}
			else if (seg instanceof CubicToSegment)
			{
				Point p2 = seg.getFirstControlPoint();
				Point p3 = seg.getSecondControlPoint();
				Point p4 = seg.getEndPoint();

				// These transforms write back into the points from the segment, changing the
				// segment's own coordinates, so the same segment must not be sent twice.
				pointTransformer.transform(p2, p2);
				pointTransformer.transform(p3, p3);
				pointTransformer.transform(p4, p4);
				ByteString command = HPGL2CommandBuilder.BezierAbsolute(
						convertToUnits(p2),
						convertToUnits(p3), convertToUnits(p4));

				command.add(HPGL2CommandBuilder.Terminator);
				port.write(command.getBytes());
			}
		}
	}

	@Override
	public void cut(CutLayer layer) throws IOException, CutterException
	{
		String layerName = layer.getCutLayerSettingName();
		// The last setting whose name matches, ignoring case, wins; if none matches, layerSettings
		// keeps the value from the previous layer or load call.
		for (ICutterSetting setting : layerSettingsList)
		{
			if (layerName != null &&
					layerName.equalsIgnoreCase(setting.getName()))
			{
				// The manual names clear the layer setting, so no pen select or label is written
				// and the paths use the device's own settings.
				if (layerName.equals("Manual/Device Settings"))
					layerSettings = null;
				else if (layerName.equals(
						SummaCutter.getString("manual_setting_name")))
					layerSettings = null;
				else
					layerSettings = (SummaFCutLayerSetting) setting;

			}
		}

		if (layerSettings != null)
		{
			/*
			 * The body of the OXF file
			 */
			String name = "";
			String color = "";
			int number = 0;
			ByteString id = new ByteString(1024);
			//select pen to use, any pen number is technically valid
			switch (layerSettings.toolSelected)
			{
				default:
					name = "Pen";
					color = "231,71,24";
					number = 0;
					break;
				case 1:
					name = "Drag Knife";
					color = "0,255,0";
					number = 1;
					break;
				case 2:
					name = "Cut Out Knife";
					color = "255,0,0";
					number = 19;
					break;
				case 3:
					name = "Kiss Cutting Knife";
					color = "0,0,255";
					number = 20;
					break;
				case 4:
					name = "Creasing Wheel";
					color = "191,191,64";
					number = 21;
					break;
				case 5:
					name = "Oscillating knife";
					color = "39,126,54";
					number = 22;
					break;
				case 6:
					name = "POT";
					color = "153,153,102";
					number = 23;
					break;
				case 7:
					name = "Rotary Knife";
					color = "44,131,79";
					number = 24;
					break;
				case 8:
					name = "V-Cut 45";
					color = "184,170,50";
					number = 32;
					break;
				case 9:
					name = "V-Cut 30";
					color = "167,167,167";
					number = 33;
					break;
				case 10:
					name = "V-cut 22.5";
					color = "121,33,150";
					number = 34;
					break;
				case 11:
					name = "V-Cut 15";
					color = "196,60,11";
					number = 35;
					break;
				case 12:
					name = "V-Cut 0";
					color = "17,4,130";
					number = 36;
					break;
				case 13:
					name = "Router";
					color = "255,209,128";
					number = 37;
					break;
			}
			id.add(HPGL2CommandBuilder.SelectPen(number));
			id.add(HPGL2CommandBuilder.Terminator);

			// add the label that OptiSCOUT expects
			id.add("LN" + name);
			id.add(HPGL2CommandBuilder.Terminator);
			id.add("LC" + color);
			id.add(HPGL2CommandBuilder.Terminator);
			// The pen and label header must come before the layer's paths so that they are cut
			// with this tool.
			port.write(id);
		}

		for (CutPath path : layer.getPaths())
			cut(path);
	}

	@Override
	public void cut(CutFile file) throws IOException, CutterException
	{
		for (CutLayer layer : file.getLayers())
			cut(layer);
	}

	@Override
	public void close() throws IOException, CutterException,
		InterruptedException
	{
		// Parks the pen at the origin before closing; this write runs before the null check on
		// port below.
		port.write(HPGL2CommandBuilder.PenUp(0, 0).add(
				HPGL2CommandBuilder.Terminator));

		if (port != null)
			port.close();
	}

	// device specific void methods
	@Override
	public boolean enableRollServer()
	{return false;}
	@Override
	public RollJobInfo readRollServer()
	{return null;}
	@Override
	public boolean disableRollServer()
	{return false;}
	@Override
	public boolean hasUI()
	{return false;}

	@Override
	public boolean driverSupports(SupportedFeature feature)
	{
		// Only multi-layer settings, layer cutting and layer options are reported, so curves are
		// always flattened before cutting.
		if (feature == SupportedFeature.MULTILAYERSETTINGS)
			return true;
		if (feature == SupportedFeature.CUTLAYER)
			return true;
		if (feature == SupportedFeature.LAYEROPTIONS)
			return true;
		return false;
	}

	@Override
	public JComponent createProxy(UIProperty propType, UIType hints)
	{return new JPanel();}

	// ------------------------------------------------------------------------
	// Private Utility Functions
	// ------------------------------------------------------------------------

	/**
	 * Convert the internal units into device units
	 *
	 * @param in
	 *            the coordinate in internal units
	 * @return the input coordinate in device units
	 */
	private int convertToUnits(int in)
	{
		// no scaling is applied
		return in;
	}

	/**
	 * Convert a point in internal units to device units, swapping the axes
	 *
	 * @param p
	 *            the point in internal units
	 * @return the point in device units
	 */
	private Point convertToUnits(Point p)
	{
		// Swaps x and y to match the (y, x) order used for every other coordinate sent to the
		// device.
		return new Point(convertToUnits(p.y), convertToUnits(p.x));
	}
}
