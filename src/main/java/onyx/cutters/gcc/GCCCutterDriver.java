package onyx.cutters.gcc;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.comm.BufferedPort;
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
import onyx.core.cutter.exceptions.CutterSettingException;
import onyx.core.util.ByteString;
import onyx.cutters.languages.hpgl2.HPGL2CommandBuilder;
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

/**
 * the GCCCutterDriver class is used to implement all of the communication
 * required to cut and manage GCC cutters, such as the Jaguar IV. The HPGL
 * commands themselves are built by HPGL2CommandBuilder; the resulting bytes
 * are sent out on the underlying port.
 */
public class GCCCutterDriver implements ICutterDriver {

	// GCC utils
	protected static final String STATUS_BUSY = "4096";

	/**
	 * Status replies are compared as whole strings after trimUnwanted, so these must match the
	 * cutter's reply text exactly.
	 */
	protected static final String STATUS_READY = "8";

	protected static final String STATUS_ERROR = "16";

	// static commands
	protected static final ByteString BUFFER_CLEAR = new ByteString(3).add(
			(byte) 27).add(".K");

	/**
	 * ESC followed by ".O" asks the cutter for its status; getStatus sends this and reads the
	 * reply.
	 */
	protected static final ByteString GET_STATUS = new ByteString(3).add(
			(byte) 27).add(".O");

	/**
	 * ESC followed by byte 46 ('.'), the prefix of the device control commands built in open.
	 */
	protected static final ByteString ESC_CHAR = new ByteString(2).add(
			(byte) 27).add((byte) 46);

	// various information kept throughout the processing of a file
	protected GCCCutterSetting cutterSettings;

	protected GCCCutJobSetting jobSettings;

	protected GCCCutLayerSetting layerSettings;

	protected IPort port;

	protected AffineTransform pointTransformer;

	boolean isPortOpen;

	boolean interrupted;

	protected Rotate rotation = Rotate.ROTATE_0;

	/**
	 * Constructor for the GCCCutterDriver object
	 * 
	 * @param port
	 *            the port to use
	 */
	public GCCCutterDriver(IPort port) {
		this.cutterSettings = null;
		// Every write goes through a BufferedPort wrapping the given port.
		this.port = new BufferedPort(port);
		this.isPortOpen = false;
		this.interrupted = false;
	}

	public void loadCutterSettings(ICutterSetting settingsObject)
			throws CutterSettingException {
		// The cast throws ClassCastException if a setting of another driver is passed in.
		cutterSettings = (GCCCutterSetting) settingsObject;
	}

	public void loadJobSettings(ICutterSetting settingsObject)
			throws CutterSettingException {
		jobSettings = (GCCCutJobSetting) settingsObject;
	}

	public void loadLayerSettings(ICutterSetting settingsObject)
			throws CutterSettingException {
		layerSettings = (GCCCutLayerSetting) settingsObject;
	}

	public void setRotation(ICutterDriver.Rotate rotation) {
		this.rotation = rotation;
	}

	/**
	 * Opens the port and sends the registration mark, plot and job setting
	 * commands for the given cut file.
	 * 
	 * @param cutfile
	 *            the file to be cut
	 */
	public void open(CutFile cutfile) throws IOException, CutterException,
			InterruptedException {
		int xpos = 0;
		int ypos = 0;
		int markXDistance = 0;
		int markYDistance = 0;

		AffineTransform rotateTransform = new AffineTransform();

		AffineTransform shiftTransform = new AffineTransform();
		// A quarter turn; cut applies the same rotation so the marks and the paths line up.
		rotateTransform.rotate(Math.PI / 2);

		try {
			// open port
			port.open();
			// Set right after open succeeds so cleanup only closes a port that was really opened.
			isPortOpen = true;

			Collection<CutRegMark> regMarks = cutfile.getRegistrationMarks();

			pointTransformer = CutFileUtils.calculateRotateTransform(rotation,
					cutfile);
			// A null transform from CutFileUtils means no rotation is applied, so the identity is
			// used.
			if (pointTransformer == null)
				pointTransformer = new AffineTransform();

			CutRegMark topLeftMark = CutFileUtils.getTopLeftMark(cutfile,
					rotation);
			CutRegMark topRightMark = CutFileUtils.getTopRightMark(cutfile,
					rotation);
			CutRegMark bottomLeftMark = CutFileUtils.getBottomLeftMark(cutfile,
					rotation);
			// The top left, top right and bottom left marks must exist; a null mark throws
			// NullPointerException here.
			int width = topRightMark.x - topLeftMark.x;
			int height = bottomLeftMark.y - topLeftMark.y;

			// Moves the top left mark to the origin, 100 units above it in y.
			pointTransformer.preConcatenate(AffineTransform
					.getTranslateInstance(-topLeftMark.x, -topLeftMark.y - 100));

			CutFile transCutFile = cutfile
					.createTransformedCutFile(rotateTransform);
			CutRegMark rotatedTopLeftMark = CutFileUtils.getTopLeftMark(
					transCutFile);
			shiftTransform.translate(-rotatedTopLeftMark.x, -rotatedTopLeftMark.y);
			transCutFile = transCutFile.createTransformedCutFile(shiftTransform);

			// Mark spacing in GCC units, e.g. 1000 apart gives 400.
			int movewidth = convertToUnits(topRightMark.x - topLeftMark.x);

			int moveheight = convertToUnits(bottomLeftMark.y - topLeftMark.y);

			int markColCount = 0;
			int markRowCount = 0;
			int permGlide = 1;
			int permDrag = 1;

			CutRegMark firstMark = null;
			boolean isFirst = true;

			// count the marks sharing a column and a row with the first mark
			for (Iterator iter = regMarks.iterator(); iter.hasNext();) {
				CutRegMark regMark = (CutRegMark) iter.next();
				if (isFirst) {
					firstMark = regMark;
					isFirst = false;
				}
				// Marks with the same x as the first lie in its column and those with the same y
				// in its row; the first mark counts in both.
				if (regMark.x == firstMark.x)
					markColCount++;
				if (regMark.y == firstMark.y)
					markRowCount++;
			}

			int markXTotal = Math.max(1, markRowCount - 1);

			int markYTotal = Math.max(1, markColCount - 1);

			// With a single mark in the row markXTotal is kept at 1, so the quotient equals the
			// full width; the same holds for markYTotal below.
			int permGlideTot = movewidth / markXTotal;
			// With exactly two marks in the row the quotient equals the full width, so no step is
			// sent.
			if (permGlideTot == movewidth)
				permGlideTot = 0;
			int permDragTot = moveheight / markYTotal;
			if (permDragTot == moveheight)
				permDragTot = 0;

			// 1. Register first set of marks
			// 2. If more than one set, then macrocode them in
			// 3. Plot
			if (permGlideTot > 0 || permDragTot > 0) {
				// The D2 step command is only sent when the marks form more than one step in
				// either direction.
				port.write(new ByteString(ESC_CHAR + "D2;" + moveheight + ";"
						+ movewidth + ";" + permDragTot + ";" + permGlideTot
						+ ":"));
			}

			// send mark command
			port.write(new ByteString(ESC_CHAR + "D4;" + topLeftMark.x + ";"
					+ topLeftMark.y + ";1000:"));

			// 3. plot
			port
					.write(new ByteString(ESC_CHAR + "D1;" + moveheight + ";"
							+ movewidth + ":"));

			// initialize
			port.write(HPGL2CommandBuilder.Initialize());

			// send job option settings
			if (jobSettings != null) {
				for (HPGLSetting setting : jobSettings.getSettings()) {
					port.write(setting.toByteString());
				}
			}

			// move to 0,0, pen up
			port.write(HPGL2CommandBuilder.PenUp(0, 0).add(
					HPGL2CommandBuilder.Terminator));
		} catch (InterruptedException ie) {
			// Failures are recorded in interrupted before being rethrown to the caller.
			interrupted = true;
			throw ie;
		} catch (IOException ioe) {
			interrupted = true;
			throw ioe;
		}
	}

	/**
	 * Closes the port during cleanup
	 */
	private void cleanup() throws IOException {
		// Guards against closing twice or closing a port that never opened.
		if (port != null && isPortOpen == true) {
			port.close();
			isPortOpen = false;
		}
	}

	/**
	 * Rotates the cut file by 90 degrees, shifts it to its top left mark and
	 * cuts each of its layers.
	 * 
	 * @param cutfile
	 *            the file to be cut
	 */
	public void cut(CutFile cutfile) throws IOException, CutterException,
			InterruptedException {
		AffineTransform rotateTransform = new AffineTransform();
		AffineTransform shiftTransform = new AffineTransform();
		// Must match the rotation in open, or the paths would not line up with the registered
		// marks.
		rotateTransform.rotate(Math.PI / 2);

		Collection<CutLayer> layers;
		CutFile transCutFile = cutfile
				.createTransformedCutFile(rotateTransform);
		CutRegMark rotatedTopLeftMark = CutFileUtils.getTopLeftMark(transCutFile);
		shiftTransform.translate(-rotatedTopLeftMark.x, -rotatedTopLeftMark.y);
		transCutFile = transCutFile.createTransformedCutFile(shiftTransform);
		layers = transCutFile.getLayers();

		for (CutLayer layer : layers) {
			cut(layer);
		}
	}

	/**
	 * Cuts all paths of a CutLayer.
	 * 
	 * @param layer
	 *            the layer to be cut
	 */
	public void cut(CutLayer layer) throws IOException, CutterException,
			InterruptedException {
		Collection<CutPath> paths = layer.getPaths();

		// write out paths
		for (Iterator iter = paths.iterator(); iter.hasNext();) {
			cut((CutPath) iter.next());
		}
	}

	/**
	 * Cuts a CutPath using the Cutter Language Commands for curves and lines.
	 * 
	 * @param path
	 *            the path to be cut
	 */
	public void cut(CutPath path) throws IOException, CutterException,
			InterruptedException {
		try {
			ByteString output = new ByteString("");

			// curves are not supported by this driver, so the flattened
			// segments are used
			for (IPathSegment segment : (driverSupports(ICutterDriver.SupportedFeature.CURVES) ? path
					.getPathSegments()
					: path.getPathSegmentsFlattened())) {
				// get end point
				Point endPoint = segment.getEndPoint();
				// Transforms the end point in place, so the segment's point object is changed as
				// well.
				pointTransformer.transform(endPoint, endPoint);
				// y and x are swapped on purpose: ptA takes y and ptB takes x.
				int ptA = convertToUnits(endPoint.y);
				int ptB = convertToUnits(endPoint.x);

				// if move
				if (segment instanceof MoveToSegment) {
					output = HPGL2CommandBuilder.PenUp(ptA, ptB).add(
							HPGL2CommandBuilder.Terminator);
				}
				// else if line
				else if (segment instanceof LineToSegment) {
					output = HPGL2CommandBuilder.PenDown(ptA, ptB).add(
							HPGL2CommandBuilder.Terminator);
				}
				// else if bezier to, write bezier command
				else if (segment instanceof CubicToSegment) {
					// get control points
					Point ctrl1 = segment.getFirstControlPoint();
					Point ctrl2 = segment.getSecondControlPoint();

					// Control points are transformed the same way as the end point so the curve
					// keeps its shape.
					pointTransformer.transform(ctrl1, ctrl1);
					pointTransformer.transform(ctrl2, ctrl2);

					output = HPGL2CommandBuilder.BezierAbsolute(
							convertToUnits(ctrl1), convertToUnits(ctrl2),
							convertToUnits(endPoint)).add(
							HPGL2CommandBuilder.Terminator);
				}

				// flush output
				port.write(output.getBytes());
			}
		} catch (IOException ioe) {
			interrupted = true;
			throw ioe;
		}
	}

	/**
	 * Close the port.
	 */
	public void close() throws IOException, CutterException,
			InterruptedException {
		try {

			// lift pen
			port.write(HPGL2CommandBuilder.PenUp().add(
					HPGL2CommandBuilder.Terminator));

			// move back to the origin
			port.write(HPGL2CommandBuilder.PlotAbsolute(0, 0).add(
					HPGL2CommandBuilder.Terminator));

			// The port is closed whether or not the final moves could be written.
			cleanup();
			return;
		} catch (IOException ioe) {
			cleanup();
			throw ioe;
		}
	}

	public boolean enableRollServer() {
		return false;
	}

	public RollJobInfo readRollServer() {
		return null;
	}

	/**
	 * Disables the roll server.
	 * 
	 * @return The disableRollServer value
	 */
	public boolean disableRollServer() {
		return false;
	}

	public boolean hasUI() {
		return false;
	}

	public boolean driverSupports(ICutterDriver.SupportedFeature feature) {
		// Only JOBOPTIONS is reported, so cut always uses the flattened segments.
		if (feature.equals(ICutterDriver.SupportedFeature.JOBOPTIONS)) {
			return true;
		}
		return false;
	}

	public JComponent createProxy(UIProperty location, UIType contentType) {
		return new JPanel();
	}

	/**
	 * Convert to GCC units.
	 * 
	 * @param input
	 *            The value to convert
	 * @return The convertToUnits value
	 */
	protected static int convertToUnits(int input) {
		// Divides by 2.5 and truncates toward zero, e.g. 1001 becomes 400 and -3 becomes -1.
		return (int) (((double) input) / 2.5);
	}

	private Point convertToUnits(Point point) {
		return new Point(convertToUnits(point.x), convertToUnits(point.y));
	}

	/**
	 * Convert from GCC units.
	 * 
	 * @param input
	 *            The value to convert
	 * @return The convertFromUnits value
	 */
	protected static int convertFromUnits(int input) {
		// The inverse of convertToUnits, but truncation is not undone: 400 gives back 1000, not
		// 1001.
		return (int) (((double) input) * 2.5);
	}

	/**
	 * wait for the cutter to become ready.
	 */
	protected void waitForReady() throws IOException, InterruptedException,
			CutterException {
		String lastStatus = null;
		String curStatus = null;

		curStatus = getStatus();

		// A reply with a comma is read again until a reply without one arrives.
		while (curStatus != null && curStatus.indexOf(",") != -1) {
			curStatus = getStatus();
		}
		lastStatus = curStatus;

		// Polls once a second while the cutter is busy or no reply came; a one-way port returns ""
		// and leaves this loop at once.
		while (curStatus == null || curStatus.equals(STATUS_BUSY)) {
			curStatus = getStatus();
			Thread.sleep(1000);
		}

		// Only the exact error code throws; any other reply counts as ready.
		if (curStatus.equals(STATUS_ERROR))
			throw new CutterException();
	}

	/**
	 * Requests the cutter status.
	 * 
	 * @return the status reply, or an empty string if the port cannot be read
	 */
	private String getStatus() throws IOException, InterruptedException {
		String retval = "";

		// Without a two-way port no status can be read and an empty string is returned.
		if (port != null && port.isBiDirectional()) {
			port.write(GET_STATUS);
			// Gives the cutter half a second to answer before reading.
			Thread.sleep(500);
			retval = trimUnwanted(port.read());
		}

		return retval;
	}

	/**
	 * Removes control characters from a cutter reply.
	 * 
	 * @param input
	 *            the raw reply
	 * @return the reply without the unwanted characters
	 */
	protected static String trimUnwanted(byte[] input) {
		StringBuffer sb = new StringBuffer();
		for (byte b : input) {
			// skip LF, CR, ETX and NUL
			if (b != (byte) 10 && b != (byte) 13 && b != (byte) 3
					&& b != (byte) 0) {
				// Bytes are widened to chars one by one, so the reply is taken as single-byte
				// text.
				sb.append((char) b);
			}
		}
		return sb.toString();
	}

}
