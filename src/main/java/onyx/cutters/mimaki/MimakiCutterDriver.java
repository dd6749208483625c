package onyx.cutters.mimaki;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;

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

/** Mimaki cutter driver (based off of HP-GL/2)
 * 
 */
public class MimakiCutterDriver implements ICutterDriver {
	/**
	 * Wrapped in a BufferedPort by the constructor, so every write and the final close go through
	 * the buffer.
	 */
	private IPort port;
	private MimakiCutterSetting cutterSettings;
	private MimakiCutJobSetting jobSettings;
	@SuppressWarnings("unused")
	private MimakiCutLayerSetting layerSettings;
	/**
	 * Largest plotted Y seen so far, in cutter units; close() parks the head 20 units past it.
	 */
	private long bottomPoint;
	/**
	 * Guards cleanup() so the port is closed at most once, even if close() fails and runs
	 * cleanup() again.
	 */
	private boolean isPortOpen;

	/**
	 * 0, 90, 180, 270 Clockwise Rotation Default is 0
	 */
	private Rotate rotation = Rotate.ROTATE_0;

	/**
	 * Pixels to cutter units: 100 pixels give 40 units, and fractions are truncated by the int
	 * cast.
	 */
	private static final double CONVERSION_FACTOR = 0.4;

	/**
	 * Built fresh in open(), so open() must run before any cut() call.
	 */
	private AffineTransform xform;

	/**
	 * Creates a new MimakiCutterDriver with the provided port to the cutter, and, optionally, a
	 * job setting.
	 * 
	 * @param newPort The port this driver is using
	 * @param newSetting The settings to use for this driver
	 */
	public MimakiCutterDriver(IPort newPort, ICutterSetting newSetting) {
		// A null setting, or one of another type, leaves jobSettings null, and open() then writes
		// only "IN;".
		port = new BufferedPort(newPort);
		bottomPoint = 0;
		if (newSetting != null && newSetting instanceof MimakiCutJobSetting)
			jobSettings = (MimakiCutJobSetting) newSetting;
		else jobSettings = null;

		isPortOpen = false;
	}

	// FOR NONGUI
	/**
	 * Set Basic Cutter Level Settings
	 * 
	 * @param newSetting
	 * @throws CutterSettingException
	 */
	@SuppressWarnings("unused")
	public void loadCutterSettings(ICutterSetting newSetting)
			throws CutterSettingException {
		// Throws ClassCastException when given a setting that is not a MimakiCutterSetting.
		cutterSettings = (MimakiCutterSetting) newSetting;
	}

	/**
	 * Set Cut Job Level Options
	 * 
	 * @param newSetting
	 * @throws CutterSettingException
	 */
	public void loadJobSettings(ICutterSetting newSetting)
			throws CutterSettingException {
		jobSettings = (MimakiCutJobSetting) newSetting;
	}

	/**
	 * Set Layer Based Settings
	 * 
	 * @param newSetting
	 * @throws CutterSettingException
	 */
	public void loadLayerSettings(ICutterSetting newSetting)
			throws CutterSettingException {
		layerSettings = (MimakiCutLayerSetting) newSetting;
	}

	/**
	 * Sets the rotation applied to the cut data.
	 * 
	 * @param toRotate
	 */
	public void setRotation(Rotate toRotate) {
		rotation = toRotate;
	}

	/**
	 * Opens the port, and initializes the cutter with job opening commands.
	 * 
	 * @param file CutFile that is to be cut.
	 * @throws IOException If the Port connection failed.
	 */
	public void open(CutFile file) throws IOException, CutterException,
			InterruptedException {
		try {
			ByteString headerCommand;
			// Recomputed on every open(), so a rotation set afterwards has no effect until the
			// next job.
			xform = CutFileUtils.calculateRotateTransform(rotation, file);

			if (xform == null) {
				xform = new AffineTransform();
			}

			CutAlignmentMethod method = file.alignment;

			// All three marks are taken in the rotated frame, so width and height follow the
			// chosen rotation.
			CutRegMark TL = CutFileUtils.getTopLeftMark(file, rotation);
			CutRegMark TR = CutFileUtils.getTopRightMark(file, rotation);
			CutRegMark BL = CutFileUtils.getBottomLeftMark(file, rotation);

			// Both sizes are in pixels and are converted to units only when written into the JS
			// command.
			int width = TR.x - TL.x;
			int height = BL.y - TL.y;

			// Shift the data so the top left mark sits at a fixed offset
			AffineTransform offsetXForm = AffineTransform.getTranslateInstance(
					-TL.x + 14, -TL.y + 14);
			// Applied after the rotation, so the offset is measured in plot space; a top left mark
			// at (100, 50) moves to (14, 14).
			xform.preConcatenate(offsetXForm);

			port.open();
			// Set right after open() succeeds, so a failed header write still lets close() shut
			// the port.
			isPortOpen = true;
			headerCommand = new ByteString("IN;");

			// Manual alignment, or no job settings, sends the bare "IN;" with no job setup.
			if (method == CutAlignmentMethod.AUTOMATIC && jobSettings != null) {
				if (jobSettings.doSoftwareMarkDetect()) {
					// Mark Detect with Software Options

					// Add the user specified options for the cutter
					for (HPGLSetting curSetting : jobSettings.getSettings()) {
						headerCommand.add(curSetting.toByteString());
					}

					// Job Setup for CutterBoard
					headerCommand.add("JS " + convertToUnits(height) + ','
							+ convertToUnits(width) + ';');

					// Job Detection Setting
					headerCommand.add("JD 5, 1;");
				} else {
					// Mark Detect with Machine Options

					// Coordinate System Setup
					headerCommand.add("IP0, 0, 1, 1;");

					// Add the user specified options for the cutter
					for (HPGLSetting curSetting : jobSettings.getSettings()) {
						headerCommand.add(curSetting.toByteString());
					}

					// Job Conform
					headerCommand.add("JO;");

					// Job Setup for CutterBoard
					headerCommand.add("JS " + convertToUnits(height + 25) + ' '
							+ convertToUnits(width + 25) + ';');

				}
			}

			// The header is written only after every command has been added.
			port.write(headerCommand);

		} catch (InterruptedException e) {
			handleInterrupt();
			throw e;
		}
	}

	private void handleInterrupt() throws IOException, CutterException,
			InterruptedException {

	}

	/**
	 * Translates the Cut Data into cutter commands, layer by layer.
	 * 
	 * @param file Cut File that is to be sent to the cutter.
	 * @throws IOException If the Port connection failed.
	 */
	public void cut(CutFile file) throws IOException, CutterException,
			InterruptedException {
		try {
			for (CutLayer curLayer : file.getLayers()) {
				cut(curLayer);
			}
		} catch (InterruptedException e) {
			handleInterrupt();
			throw e;
		}
	}

	/**
	 * Convert Individual Layer to cutter commands
	 * 
	 * @param layer CutLayer that is to be sent to the cutter.
	 * @throws IOException If the Port connection failed.
	 */
	public void cut(CutLayer layer) throws IOException, CutterException,
			InterruptedException {
		// Iterate through each CutPath in the layer, and cut it
		try {
			for (CutPath curPath : layer.getPaths()) {
				cut(curPath);
			}
		} catch (InterruptedException e) {
			handleInterrupt();
			throw e;
		}
	}

	/**
	 * Convert Individual CutPath to cutter commands
	 * 
	 * @param path CutPath that is to be sent to the cutter.
	 * @throws IOException If the Port connection failed.
	 */
	public void cut(CutPath path) throws IOException, CutterException,
			InterruptedException {
		try {
			ByteString pathCommands = new ByteString("");
			// CURVES is never supported, so paths always arrive flattened and the ZS branch does
			// not run today.
			Iterable<IPathSegment> pathSegments = this
					.driverSupports(SupportedFeature.CURVES) ? path
							.getPathSegments() : path.getPathSegmentsFlattened();
			for (IPathSegment element : pathSegments) {
				// The point is transformed in place, so the segment's own data is altered by this
				// call.
				Point curToPoint = element.getEndPoint(); // to point

				// xForm each point to get to the plot
				xform.transform(curToPoint, curToPoint);

				// Calculate new coordinate locations in HPGL units; the cutter's axes are swapped.
				int plotY = convertToUnits(curToPoint.y);
				int plotX = convertToUnits(curToPoint.x);

				// Tracks the furthest Y of every point, pen-up moves included.
				if (plotY > bottomPoint) {
					bottomPoint = plotY;
				}

				if (element instanceof MoveToSegment) {
					// Each segment replaces pathCommands rather than appending, so exactly one
					// command is written per segment.
					pathCommands = new ByteString("PU " + plotY + ","
							+ plotX + ";");
				} else if (element instanceof LineToSegment) {
					pathCommands = new ByteString("PD " + plotY + ","
							+ plotX + ";");
				} else if (element instanceof CubicToSegment) {
					Point startPoint = element.getStartPoint();
					Point controlPoint1 = element.getFirstControlPoint();
					Point controlPoint2 = element.getSecondControlPoint();

					// xForm each point to get to the plot
					xform.transform(startPoint, startPoint);
					xform.transform(controlPoint1, controlPoint1);
					xform.transform(controlPoint2, controlPoint2);

					pathCommands = new ByteString("ZS " + PointEntry(convertToUnits(startPoint), true)
							+ PointEntry(convertToUnits(curToPoint), false) + ";");
				}
				// A segment of any other type writes the previous command again, or an empty one
				// for the first segment.
				port.write(pathCommands.getBytes());
			}

		} catch (Exception e) {
			// Handle cleanup
			if (e instanceof InterruptedException) {
				handleInterrupt();
				throw (InterruptedException) e;
			} else if (e instanceof IOException) {
				throw (IOException) e;
			} else {
				// Any other exception that is not a CutterException becomes a ClassCastException
				// here.
				throw (CutterException) e;
			}
		}
	}

	/**
	 * Cleans up the driver, including closing the port connection.
	 * 
	 * @throws IOException If the Port connection failed.
	 */
	public void close() throws IOException, CutterException,
			InterruptedException {

		try {
			ByteString endCommand;
			// Software detection ends with a JR job command; every other case lifts the pen with
			// PG and returns to PA0,0 first.
			if (jobSettings != null && jobSettings.doSoftwareMarkDetect()) {
				// The pen parks 20 units below the lowest plotted point, e.g. bottomPoint 900
				// gives "PU 920,0".
				endCommand = new ByteString("PU "
						+ (bottomPoint + 20) + ",0;JR1,1,0;JE;");
			} else {
				endCommand = new ByteString("PG;PU "
						+ (bottomPoint + 20) + ",0;PA0,0;JE;");
			}

			port.write(endCommand.getBytes());

			// A CutterException or InterruptedException skips cleanup(), and the port stays open.
			cleanup();
		} catch (IOException e) {
			// handle exception during close
			cleanup();
			throw e;
		}
	}

	private void cleanup() throws IOException {
		// The null check and the flag make repeated calls harmless.
		if (port != null && isPortOpen) {
			port.close();
			isPortOpen = false;
		}
	}

	public boolean enableRollServer() {
		return false;
	}

	// =========================================================================
	// Methods from Interface
	// =========================================================================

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
		if (feature.equals(SupportedFeature.CURVES)) {
			return false;
		} else if (feature.equals(SupportedFeature.JOBOPTIONS)) {
			return true;
		}

		return false;
	}

	public JComponent createProxy(UIProperty property, UIType type) {
		return new JPanel();
	}

	// =========================================================================
	// Private helper functions.
	// =========================================================================

	private int convertToUnits(int valueInPxls) {
		// Truncates toward zero, so negative coordinates round up: -3 pixels give -1 unit.
		return (int) (valueInPxls * CONVERSION_FACTOR);
	}

	private Point convertToUnits(Point valueInPxls) {
		return new Point(convertToUnits(valueInPxls.x), convertToUnits(valueInPxls.y));
	}

	private static ByteString PointEntry(Point p, boolean first) {
		// The capacity is only a starting size; longer coordinate text still fits.
		ByteString out = new ByteString(10);
		// Every entry but the first gets a leading comma, giving "x1,y1,x2,y2".
		if (!first) {
			out.add(",");
		}
		out.add(Integer.valueOf(p.x).toString());
		out.add(",");
		out.add(Integer.valueOf(p.y).toString());
		return out;
	}

}
