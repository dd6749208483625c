/*
 * Turns a cut file into ZCC output on the cutter's port. open rotates the file and shifts it so
 * the registration marks set the origin. It then adds trim lines to matching layers, gives the
 * file a barcode if it has none, and writes it with CutFileZCCUtils between port open and close.
 * It reads the device and job settings stored by loadCutterSettings and loadJobSettings, so both
 * must be called before open. The other cut methods and close do nothing, and the roll server
 * calls report no support.
 */
package onyx.cutters.icut;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.comm.FolderPort;
import onyx.core.comm.IPort;
import onyx.core.comm.PortType;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutFileUtils;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutPath;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutfile.IPathSegment;
import onyx.core.cutfile.RollJobInfo;
import onyx.core.cutter.ICutterDriver;
import onyx.core.cutter.ICutterSetting;
import onyx.core.cutter.exceptions.CutterException;
import onyx.core.cutter.exceptions.CutterSettingException;
import onyx.cutters.languages.zcc.CutFileZCCUtils;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.FileNameCreator;

public class ZCCCutterDriver implements ICutterDriver {

	private IPort port;
	ZCCCutJobSetting jobSettings;
	ZCCCutterSetting deviceSettings;
	private boolean autoForward;

	/**
	 * Only the port is kept from the arguments; deviceSettings and jobSettings stay null until the
	 * load methods run.
	 */
	public ZCCCutterDriver( IPort port, Collection<ICutterSetting> cutLayerSettings, boolean autoForward) {
		this.port = port;
	}

	public void loadCutterSettings(ICutterSetting cutterSettings)
			throws CutterSettingException {
		deviceSettings = (ZCCCutterSetting)cutterSettings;
	}

	public void loadJobSettings(ICutterSetting cutJobSettings)
			throws CutterSettingException {
		jobSettings = (ZCCCutJobSetting)cutJobSettings;
	}

	/**
	 * The cast throws ClassCastException for any other setting type.
	 */
	public void loadLayerSettings(ICutterSetting cutLayerSettings)
			throws CutterSettingException {
		ZCCCutLayerSetting layerSettings = (ZCCCutLayerSetting) cutLayerSettings;
	}

	public void open(CutFile cutFile) throws IOException, CutterException,
			InterruptedException {

		CutFile workingFile;

		AffineTransform at = new AffineTransform();
		AffineTransform at2 = new AffineTransform();

		// With rotate180 set, the angle is 0 radians and the geometry keeps its orientation;
		// otherwise the file is turned half a turn (π radians) about the origin.
		if (deviceSettings.rotate180) {
			at.rotate(Math.PI * 0);
		} else {
			at.rotate(Math.PI * 1);
		}

		CutRegMark topLeftMark = null;
		CutRegMark topRightMark = null;
		CutRegMark bottomLeftMark = null;
		CutRegMark bottomRightMark = null;

		CutFile xformedTempCF = cutFile.createTransformedCutFile(at);
		topLeftMark = CutFileUtils.getTopLeftMark(xformedTempCF);
		topRightMark = CutFileUtils.getTopRightMark(xformedTempCF);

		// Moves the origin to the top-left mark's x and the top-right mark's y; for example, marks
		// at (-500, -20) and (-10, -30) shift every point by (500, 30).
		at2.translate(-topLeftMark.x, -topRightMark.y);

		workingFile = xformedTempCF.createTransformedCutFile(at2);
		// Copies the source's names and size onto the transformed file so writeZCC sees them; the
		// size comes from the unrotated source.
		workingFile.mediaName = cutFile.mediaName;
		workingFile.jobName = cutFile.jobName;
		workingFile.fileName = cutFile.fileName;
		workingFile.applicationName = cutFile.applicationName;
		workingFile.height_mm = cutFile.height_mm;
		workingFile.width_mm  = cutFile.width_mm;
		xformedTempCF = null;
		// The marks are read again because the translation moved them; they bound the trim
		// distances computed below.
		topLeftMark = CutFileUtils.getTopLeftMark(workingFile);
		bottomRightMark = CutFileUtils.getBottomRightMark(workingFile);

		// rectangle spanned by one trim outline
		Rectangle r;
		int lineCount = 0;
		int rectWidth = 0;
		double trimStartY = 0.0;
		double trimEndY = 0.0;
		double topTrimDistance = 0.0;
		double bottomTrimDistance = 0.0;

		// current segment of a 6 segment trim outline
		IPathSegment cutPathSegment;

		// corners of the current trim outline
		Point ul;
		Point bl;
		Point ur;


		// the list of rectangles created by the trim lines
		LinkedList<Rectangle> rectList = new LinkedList<Rectangle>();
		// Counts segments from 1 to 6 and then wraps; it is declared outside the layer loop, so
		// the count runs on across paths and layers rather than restarting.
		int pathSegmentCounter = 0;

		for (CutLayer l : workingFile.getLayers()) {

			String layerName = l.getName();
			boolean foundValidCutLayer = false;

			// Trim lines apply to a layer named exactly CLayer, or to one whose name contains
			// either of the other two strings, and only when the job's trimLabel is set.
			if (layerName.equals("CLayer")
					|| layerName.contains("WEED_BORDER_LAYER_NAME")
					|| layerName.contains("TileOutline")) {
				// trim label is defined on
				// CutLines or WeedBorder or TileOutline
				foundValidCutLayer = true;
			} else {
				foundValidCutLayer = false;
			}

			if (foundValidCutLayer && jobSettings.trimLabel) {
				rectList.clear();
				ul = new Point();
				bl = new Point();
				ur = new Point();

				Collection<CutPath> cpc = l.getPaths();

				for (CutPath cp : cpc) {
					Collection<IPathSegment> pc = cp.getPathSegments();
					for (IPathSegment pathSegment : pc) {
						pathSegmentCounter++;
						// Segments are taken six at a time as one trim outline: segment 2 gives
						// the top-left corner and the top edge y, segment 4 gives the top-right
						// and bottom-left corners, and the other four are skipped.
						if (pathSegmentCounter > 6) {
							pathSegmentCounter = 1;
						}
						cutPathSegment = pathSegment;
						switch (pathSegmentCounter) {
						case 1:
							break;
						case 2:
							ul = cutPathSegment.getStartPoint();
							// The first outline of a layer sets trimStartY, and later ones keep
							// the smallest end y; trimEndY only ever grows, keeping the largest
							// bottom y seen.
							if (rectList.size() == 0) {
								trimStartY = cutPathSegment.getEndPoint().getY();
							} else {
								if (cutPathSegment.getEndPoint().getY() < trimStartY) {
									trimStartY = cutPathSegment.getEndPoint().getY();
								}
							}
							break;
						case 3:
							break;
						case 4:
							ur = cutPathSegment.getStartPoint();
							bl = cutPathSegment.getEndPoint();
							if (cutPathSegment.getEndPoint().getY() > trimEndY) {
								trimEndY = cutPathSegment.getEndPoint().getY();
							}
							// The rectangle starts at ul and spans to ur; for example, ul (100,
							// 200) and ur (150, 240) give x 100, y 200, width 50 and height 40.
							int blx = ul.x;
							int bly = ul.y;
							int width = ur.x - ul.x;
							int height = ur.y - ul.y;
							r = new Rectangle(blx, bly, width, height);
							rectList.add(r);
							break;
						case 5:
							break;
						case 6:
							break;
						default:
							break;
						} 

					} // " for pathSegment in Path Segments"
				} // "for cp in Paths"

				// Gap between the top mark and the highest trim edge, and between the lowest trim
				// edge and the bottom mark; marks at y 0 and 500 with trims from 20 to 450 give 20
				// and 50.
				topTrimDistance = trimStartY - topLeftMark.getY();
				bottomTrimDistance = bottomRightMark.getY()
						- trimEndY;

				// draw a trim line
				if (Math.abs(bottomTrimDistance - topTrimDistance) > 10) {

					Point p;
					GeneralPath path;
					p = null;
					// Reached only when the gaps differ by more than 10 units. Each rectangle gets
					// an open path that starts at its bottom-right corner, drops by the
					// difference, runs across to below the bottom-left corner and climbs back.
					// With gaps 20 and 50 and the rectangle above, it runs (150,240), (150,270),
					// (100,270), (100,240); a negative difference draws it upward.
					for (Rectangle rect : rectList) {
						// create trim line for path cutting
						path = new GeneralPath();

						// setLocation with double arguments rounds to the nearest int, and it
						// reuses the ur and bl points left over from the scan.
						ur.setLocation(rect.getX() + rect.getWidth(), rect
								.getY()
								+ rect.getHeight());
						bl.setLocation(rect.getX(), rect.getY()
								+ rect.getHeight());

						path.moveTo(ur.getX(), ur.getY());
						path.lineTo(ur.getX(), ur.getY()
								+ (bottomTrimDistance - topTrimDistance));
						path.lineTo(bl.getX(), bl.getY()
								+ (bottomTrimDistance - topTrimDistance));
						path.lineTo(bl.getX(), bl.getY());
						l.addPath(CutPath.createPath(path));

					} // "create trim line for path cutting"

				} // "we have > 10 unit distance between bottom and top trims"

			} // end trim label if

		} // end trim label for loop

		// Both values are passed unchanged to writeZCC, together with the job mode and the
		// device's default cut method.
		double repeatH = 1;
		double repeatV = 1;

		// An empty barcode is replaced by a unique ID built from the job name; the barcode goes on
		// the source file and on workingFile.
		if ("".equals(cutFile.getBarcode())) {
			cutFile.setBarcode(FileNameCreator.getUniqueID(new File(cutFile.jobName)));
			workingFile.setBarcode(cutFile.getBarcode());
		}

		// A folder port is given its file name before the port is opened; for example, job A and
		// file b give A_b.zcc.
		if (port.type() == PortType.Folder) {
			String fileName = cutFile.fileName;
			((FolderPort) port).setFile(cutFile.jobName + "_" + fileName + ".zcc");
		}
		
		// open port
		port.open();
		// let's write ZCC data to this port
		CutFileZCCUtils.writeZCC(workingFile, port, jobSettings.mode, deviceSettings.defaultCutMethod, repeatH, repeatV);
		// close port
		port.close();

	}

	/**
	 * Empty; output is written only by open.
	 */
	public void cut(CutFile cutFile) throws IOException, CutterException,
			InterruptedException {

	}

	public void cut(CutPath cutPath) throws IOException, CutterException,
			InterruptedException {
	}

	public void cut(CutLayer cutLayer) throws IOException, CutterException,
			InterruptedException {
	}

	public void close() throws IOException, CutterException,
			InterruptedException {
	}

	/**
	 * The roll server is not supported: enable and disable report false, and reading yields null.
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
	 * Curves, job options and device options are the only features reported as supported; any
	 * other feature gives false.
	 */
	public boolean driverSupports(SupportedFeature feature) {
		if (feature.equals(SupportedFeature.CURVES)) {
			return true;
		}
		if (feature.equals(SupportedFeature.JOBOPTIONS)) {
			return true;
		}
		if (feature.equals(SupportedFeature.DEVICEOPTIONS)) {
			return true;
		}
		return false;
	}

	public void setRotation(Rotate rot) {

	}

	/**
	 * Returns a new empty panel on each call, whatever prop and type are.
	 */
	public JComponent createProxy(UIProperty prop, UIType type) {
		return new JPanel();
	
	}
}
