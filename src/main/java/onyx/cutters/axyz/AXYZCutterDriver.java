/*
 * Turns a cut file into numbered G-code lines and streams them to a port. open() sets the output
 * file name for folder ports, opens the port, builds the Y-flipping point transform, and writes
 * the header plus a retract, move and plunge group for each registration mark. cut(CutFile) then
 * walks the layers. Each layer may change tool, spindle and speeds, and its paths become rapid
 * moves, plunges and feed moves. close() writes the program end and closes the port. Every line
 * goes through commandBuilder, whose shared counter numbers the whole job, and cut relies on the
 * open port and transform that open() sets up.
 */
package onyx.cutters.axyz;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.comm.BufferedPort;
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
import onyx.core.cutter.exceptions.CutterSettingException;
import onyx.core.util.ByteString;
import onyx.cutters.languages.hpgl2.HPGL2CommandBuilder;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

public class AXYZCutterDriver implements ICutterDriver {

	private AXYZCutterSetting cutterSettings;
	private AXYZCutJobSetting jobSettings;
	private AXYZCutLayerSetting layerSettings;
	private IPort port;
	/**
	 * Stays the identity until open() concatenates the Y flip. The registration-mark loop and
	 * cut(CutPath) both map points through it.
	 */
	private AffineTransform pointTransformer;
	Collection<ICutterSetting> layerSettingsList;
	Collection<ICutterSetting> jobSettingsList;
	/**
	 * Copied from the active layer setting by cut(CutLayer) and read by open() and cut(CutPath).
	 * They start at 0 and keep the last layer's values when a layer sets none. A value of 0
	 * suppresses the F word in penDown and line.
	 */
	private double feedSpeedValue;
	private double plungeSpeedValue;
	private double depthAdjustValue;
	private Point lastPoint;
	/**
	 * Block number for the next line. commandBuilder prints it as N0, N10, N20 and never resets
	 * it, so numbering runs on through open, every layer and close.
	 */
	long lineNumber;
	String CRLF;
	boolean isPortOpen;
	boolean interrupted;

	public AXYZCutterDriver(IPort inport, ICutterSetting settings,
			Collection<ICutterSetting> jobSettingsList,
			Collection<ICutterSetting> layerSettingsList, boolean direct) {
		cutterSettings = (AXYZCutterSetting) settings;
		this.jobSettingsList = jobSettingsList;
		this.layerSettingsList = layerSettingsList;
		// Folder ports are kept unwrapped because open() casts the port to FolderPort to set the
		// output file name. Every other port is written through a BufferedPort.
		if (inport.type() == PortType.Folder) {
			this.port = inport;
		} else {
			this.port = new BufferedPort(inport);
		}
		this.pointTransformer = new AffineTransform();

		this.isPortOpen = false;
		this.interrupted = false;

		feedSpeedValue = 0D;
		plungeSpeedValue = 0D;
		depthAdjustValue = 0D;
		lastPoint = new Point(0, 0);
		lineNumber = 0;
		CRLF = "\r\n";
	}

	public void loadCutterSettings(ICutterSetting cutterSet)
			throws CutterSettingException {
		cutterSettings = (AXYZCutterSetting) cutterSet;
	}

	public void loadJobSettings(ICutterSetting jobSet)
			throws CutterSettingException {
		jobSettings = (AXYZCutJobSetting) jobSet;
	}

	public void loadLayerSettings(ICutterSetting layerSet)
			throws CutterSettingException {
		layerSettings = (AXYZCutLayerSetting) layerSet;
	}

	public void setRotation(Rotate rotation) {
	}

	public void open(CutFile file) throws IOException, CutterException,
			InterruptedException {
		try {
			String filename = file.fileName;
			if (port.type() == PortType.Folder) {

				// Everything from the first '.' is dropped and ".nc" is appended, so
				// "sign.final.pdf" becomes "sign.nc" and an empty name becomes ".nc".
				if (!filename.isEmpty()) {
					int index = filename.indexOf('.');
					if (index >= 0)
						filename = filename.substring(0, index);
				}
				filename += ".nc";
				FolderPort fport = (FolderPort) port;
				fport.setFile(filename);
			}

			port.open();
			// Marks the port for cleanup(), which close() calls so that the port is closed only
			// once.
			isPortOpen = true;

			// Translate is applied first and then the scale, so (x, y) maps to (x, height_mm - y).
			// With height 3000, the point (5080, 1000) becomes (5080, 2000) and is sent as X2.0000
			// Y0.7874.
			pointTransformer.scale(1, -1);
			pointTransformer.translate(0, -file.height_mm);

			Point current = new Point(0, 0);

			ByteString buffer = new ByteString(1024);
			// G90 selects absolute coordinates and G20 inch units, which matches convertToInches.
			// A parenthesised line is a G-code comment. This first line is numbered N0.
			buffer.add(commandBuilder("G90G20"));
			buffer.add(commandBuilder("(avs camera)"));
			buffer.add(commandBuilder(toolCommand(1000)));
			buffer.add(commandBuilder(spindleCommand(1000)));
			port.write(buffer);
			buffer.clear();

			// For each mark: retract to depthAdjustValue + 0.7, rapid G0 to the mark, then lower
			// to depthAdjustValue with no F word because penDown gets speed 0. Each mark's three
			// lines are written before the next mark.
			for (CutRegMark rm : file.getRegistrationMarks()) {
				pointTransformer.transform(rm, current);
				String txtpenup = penUp(depthAdjustValue);
				buffer.add(commandBuilder(txtpenup));
				String txtlinetc = line(convertToInches(current.x),convertToInches(current.y), true, true, 0D);
				buffer.add(commandBuilder(txtlinetc));
				String txtpenld = penDown(depthAdjustValue,0D);
				buffer.add(commandBuilder(txtpenld));
				port.write(buffer);
				buffer.clear();
			}
			

		} catch (IOException ex) {
			// If the port had already opened, isPortOpen stays true, so a later close() still
			// releases it.
			interrupted = true;
			throw ex;
		}
	}

	private void cleanup() throws IOException {
		// The flag ensures the port is closed at most once, and not at all if open() failed before
		// opening it.
		if (port != null && isPortOpen) {
			port.close();
			isPortOpen = false;
		}
	}

	public void cut(CutFile file) throws IOException, CutterException,
			InterruptedException {
		// Layers are cut in the order getLayers() returns them. layerSettings and the speeds carry
		// over from one layer to the next.
		for (CutLayer layer : file.getLayers()) {
			cut(layer);
		}
	}

	/**
	 * Picks the layer setting whose name matches the layer's setting name, ignoring case. With a
	 * null name, no match, or only the manual setting names, layerSettings keeps its earlier value
	 * or stays null; with none, no tool or spindle command is sent and the last speeds and depth
	 * are kept.
	 */
	public void cut(CutLayer layer) throws IOException, CutterException,
			InterruptedException {

		ByteString buffer = new ByteString(1024);
		String layerSettingUsed = layer.getCutLayerSettingName();

		// Every setting is scanned without stopping, so among several case-insensitive matches the
		// last one wins. The manual-name checks use exact equals and apply only after a
		// case-insensitive match; when one hits, layerSettings is cleared to null.
		for (ICutterSetting setting : layerSettingsList) {
			// find the layer setting referenced by the CutFile
			if (layerSettingUsed == null
					|| !layerSettingUsed.equalsIgnoreCase(setting.getName()))
				continue;
			if (layerSettingUsed.equals("Manual/Device Settings"))// Manual/Device Setting
			{
				layerSettings = null;
				continue;
			}
			if (layerSettingUsed.equals(AXYZCutter.getString("manual_setting_name"))) {
				// Manual/Device Setting
				layerSettings = null;
				continue;
			}
			
			layerSettings = (AXYZCutLayerSetting) setting;
		}
		// The layer name goes out as a G-code comment line ahead of any tool change.
		buffer.add(commandBuilder("(" + layer.getName() + ")"));

		// A layer whose name matches nothing still sees the previous layer's setting here, so it
		// re-sends that tool and spindle.
		if (layerSettings != null) {
			buffer.add(commandBuilder(toolCommand(layerSettings.toolSelected)));
			buffer.add(commandBuilder(spindleCommand(layerSettings.spindleSpeedValue)));
		}
		port.write(buffer);
		buffer.clear();
		
		// Copied before the paths are cut because cut(CutPath) reads these fields, not
		// layerSettings.
		if (layerSettings != null) {
			feedSpeedValue = layerSettings.feedSpeedValue;
			plungeSpeedValue = layerSettings.plungeSpeedValue;
			depthAdjustValue = layerSettings.depthAdjustValue;
		}
		
		for (CutPath path : layer.getPaths()) {
			cut(path);
		}

		return;
	}

	public void cut(CutPath path) throws IOException, CutterException {

		// penup starts true in every path, so the first LineTo after a MoveTo plunges before
		// moving.
		Point current = new Point(0, 0);

		boolean penup = true;
		boolean draw = true;
		double curFeedSpeed = feedSpeedValue;

		// driverSupports returns false for CURVES, so the path is cut from flattened segments.
		Collection<IPathSegment> segments;
		if (driverSupports(SupportedFeature.CURVES))
			segments = path.getPathSegments();
		else
			segments = path.getPathSegmentsFlattened();

		ByteString buffer = new ByteString(1024);
		for (IPathSegment seg : segments) {
			if (seg instanceof MoveToSegment) {

				// Retracts, then rapids G0 to the transformed end point. The G0 line carries F
				// only while curFeedSpeed is still above 0.
				Point point = seg.getEndPoint();
				pointTransformer.transform(point, current);
				penup = true;
				buffer.add(commandBuilder(penUp(depthAdjustValue)));
				
				buffer.add(commandBuilder(line(convertToInches(current.x),convertToInches(current.y), penup, true, curFeedSpeed)));
				port.write(buffer);
				buffer.clear();

			} else if (seg instanceof LineToSegment) {
				
				// Both flags reach line() as false in each branch, so the XY line has no G word
				// and relies on the modal G1 from the plunge. For example, depth 0.25, plunge 30
				// and feed 100 give "G1 Z0.2500 F30.0000" then "X2.0000 Y0.7874 F100.0". Once
				// zeroed, curFeedSpeed stays 0 for the rest of the path.
				draw = false;
				Point point = seg.getEndPoint();
				pointTransformer.transform(point, current);
				String line;
				if (penup) {					
					buffer.add(commandBuilder(penDown(depthAdjustValue, plungeSpeedValue)));
					penup = false;
					line = line(convertToInches(current.x),convertToInches(current.y), penup, draw, curFeedSpeed);
					draw = true;
				} else {
					// only the first move after plunging carries the feed rate
					curFeedSpeed = 0D;
					line = line(convertToInches(current.x),convertToInches(current.y), penup, draw, curFeedSpeed);
				}

				buffer.add(commandBuilder(line));
				port.write(buffer);
				buffer.clear();

			} else if (seg instanceof CubicToSegment) {

				Point currentc1 = seg.getFirstControlPoint();
				Point currentc2 = seg.getSecondControlPoint();
				Point end = seg.getEndPoint();

				pointTransformer.transform(currentc1, currentc1);
				pointTransformer.transform(currentc2, currentc2);
				pointTransformer.transform(end, end);

				ByteString bufferB = HPGL2CommandBuilder
						.BezierAbsolute(convertToUnits(currentc1),
								convertToUnits(currentc2),
								convertToUnits(end)).add(
								HPGL2CommandBuilder.Terminator);
				port.write(bufferB.getBytes());
			}

		}

	}

	/**
	 * M30 (program end) is the last numbered line. If the write fails, the port is still closed
	 * before the exception is rethrown.
	 */
	public void close() throws IOException, CutterException, InterruptedException {

		try {
			ByteString buffer = new ByteString(1024);
			buffer.add(commandBuilder(endCommand()));
			port.write(buffer);
			buffer.clear();
			cleanup();
		} catch (IOException ex) {
			cleanup();
			throw ex;
		}
	}

	/**
	 * No roll server: enabling and disabling both report false, and reading returns null.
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

	/**
	 * Only multi-layer settings, cut layers and layer options report true; every other feature,
	 * CURVES included, reports false.
	 */
	public boolean driverSupports(SupportedFeature feature) {
		if (feature == ICutterDriver.SupportedFeature.MULTILAYERSETTINGS)
			return true;
		if (feature == ICutterDriver.SupportedFeature.CUTLAYER)
			return true;
		if (feature.equals(ICutterDriver.SupportedFeature.LAYEROPTIONS))
			return true;
		if (feature.equals(ICutterDriver.SupportedFeature.CURVES))
			return false;
		return false;
	}

	public JComponent createProxy(UIProperty property, UIType style) {
		return new JPanel();
	}

	private static int convertToUnits(int mils) {
		return (int) ((mils) / 2.5);
	}

	private Point convertToUnits(Point mils) {
		int x = convertToUnits(mils.y);
		int y = convertToUnits(mils.x);
		return new Point(x, y);
	}

	/**
	 * Divides by 2540, so 2540 becomes 1.0 and 1270 becomes 0.5, printed later with four decimals.
	 */
	private static double convertToInches(int x) {
		return x / 2540.0;
	}
	////////////////////////////////////////////////////////////////////////////

	private ByteString commandBuilder(String command) {
		// Puts the block number directly before the command with no space and appends CRLF, e.g.
		// "N0G90G20". Every call advances the counter by 10.
		ByteString cmode = new ByteString("N" + lineNumber).add(command).add(
				CRLF);
		lineNumber = lineNumber + 10;
		return cmode;
	}

	/**
	 * M6 is the G-code tool change, so tool 3 gives "M6T3". M3 starts the spindle, so speed 12000
	 * gives "M3 S12000".
	 */
	private String toolCommand(int toolNumber) {
		return new String("M6" + "T" + Integer.toString(toolNumber));
	}

	private String spindleCommand(int spindleSpeed) {
		return new String("M3" + " S" + Integer.toString(spindleSpeed));
	}

	/**
	 * Retract height is always 0.7 above the depth, so depth 0.25 gives "G0 Z0.9500".
	 */
	private String penUp(double depth) {
		return new String("G0 Z" + String.format(Locale.US, "%.4f", depth + 0.7));
	}

	/**
	 * The F word is added only for a positive speed, so 0 leaves the modal feed rate in force.
	 * Depth 0.25 with speed 30 gives "G1 Z0.2500 F30.0000".
	 */
	private String penDown(double depth, double speed) {
		String s = new String("");
		if (speed > 0)
			s = " F" + String.format(Locale.US, "%.4f", speed);
		return new String("G1 Z" + String.format(Locale.US, "%.4f", -0.0 + depth) + s);
	}

	/**
	 * pen_up takes priority: G0 when pen_up is set, G1 when only pen_down is set, and no G word
	 * when both are false. The F value here uses the plain double text, unlike the four-decimal
	 * coordinates.
	 */
	private String line(double x, double y, boolean pen_up, boolean pen_down,
			double speed) {
		String command = "";
		String s = "";
		
		if (pen_up)
			command = "G0";
		else if (pen_down)
			command = "G1";
		
		if (speed > 0)
			s = " F" + speed;
		return new String(command + " X" + String.format(Locale.US, "%.4f", x) + " Y"
				+ String.format(Locale.US, "%.4f", y) + s);
	}

	private String arc(double x, double y, double i, double j) {
		return new String("G2" + " X" + String.format(Locale.US, "%.4f", x) + " Y"
				+ String.format(Locale.US, "%.4f", y) + " I" + String.format(Locale.US, "%.4f", i)
				+ " J" + String.format(Locale.US, "%.4f", j));
	}

	private String endCommand() {
		return new String("M30");
	}
}
