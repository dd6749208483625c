/*
 * Turns a cut file into HPGL-style command bytes and writes them to a buffered port. open builds
 * the transform that rotates the file and shifts its top-left registration mark to 14,14, opens
 * the port and sends the initialisation, plus job settings and job size when alignment is
 * automatic. cut then walks layers, paths and segments, scaling each point by 0.4 and writing
 * pen-up or pen-down moves with y before x. close lifts the pen below the lowest point written,
 * ends the job and closes the port. setRotation and loadJobSettings must come before open, and
 * open before any cut, since cut uses the transform open builds.
 */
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

public class MimakiCJVDriver implements ICutterDriver {

	private IPort port;
	private MimakiCJVCutterSetting cutterSettings;
	private MimakiCJVCutJobSetting jobSettings;
	private MimakiCJVCutLayerSetting layerSettings;
	/**
	 * Largest converted y written by cut since this driver was created; close moves the pen 20
	 * units past it.
	 */
	private long bottomPoint;
	private boolean isPortOpen;
	private Rotate rotation = Rotate.ROTATE_0;
	/**
	 * Device units per file unit, applied by convertToUnits.
	 */
	private static final double CONVERSION_FACTOR = 0.4;
	/**
	 * Rotation plus shift to the top-left mark, set by open and applied to every point in cut.
	 */
	private AffineTransform xform;

	
	public MimakiCJVDriver( IPort port, ICutterSetting defaultSetting ) {
		// All output goes through a BufferedPort wrapped around the given port.
		this.port = new BufferedPort(port);
		bottomPoint = 0;
		// Only a MimakiCJVCutJobSetting default is kept as the job setting; anything else,
		// including null, leaves none, so open sends no job options until loadJobSettings supplies
		// one.
		if ( defaultSetting != null && defaultSetting instanceof MimakiCJVCutJobSetting )
			jobSettings = (MimakiCJVCutJobSetting)defaultSetting;
		else
			jobSettings = null;
		isPortOpen = false;
	}
	
	@Override
	public void loadCutterSettings(ICutterSetting settings)
			throws CutterSettingException {
		// The cast throws ClassCastException for any other setting type; null is stored as is.
		cutterSettings = (MimakiCJVCutterSetting)settings;
	}

	@Override
	public void loadJobSettings(ICutterSetting settings)
			throws CutterSettingException {
		jobSettings = (MimakiCJVCutJobSetting)settings;
	}

	@Override
	public void loadLayerSettings(ICutterSetting settings)
			throws CutterSettingException {
		layerSettings = (MimakiCJVCutLayerSetting)settings;
	}

	@Override
	public void setRotation(Rotate rotation) {
		this.rotation = rotation;
	}

	@Override
	public void open(CutFile file) throws IOException, CutterException,InterruptedException {
		try {
		AffineTransform xform2;
		xform = CutFileUtils.calculateRotateTransform(rotation, file);
		// A null rotation transform is treated as no rotation.
		if ( xform == null )
			xform = new AffineTransform();
		
		CutAlignmentMethod alignment = file.alignment;
		
		CutRegMark topLeft = CutFileUtils.getTopLeftMark(file, rotation);
		CutRegMark topRight = CutFileUtils.getTopRightMark(file, rotation);
		CutRegMark bottomLeft = CutFileUtils.getBottomLeftMark(file, rotation);
		
		// Mark distances in file units; with marks at top-left (100,200), top-right (1100,200) and
		// bottom-left (100,700), width is 1000 and height 500.
		int widthCal = topRight.x - topLeft.x;
		int heightCal = bottomLeft.y - topLeft.y;
		
		// preConcatenate applies this shift after the rotation, so the rotated top-left mark lands
		// at 14,14; with the marks above and no rotation, (100,200) becomes (14,14).
		xform2 = AffineTransform.getTranslateInstance(-topLeft.x + 14, -topLeft.y + 14);
		xform.preConcatenate(xform2);
		
		port.open();
		isPortOpen = true;
		
		ByteString cmd = new ByteString("IN;");
		
		// Only automatic alignment with job settings adds job options; otherwise just "IN;" is
		// sent.
		if ( alignment == CutAlignmentMethod.AUTOMATIC && jobSettings != null ) {
			for ( HPGLSetting s : jobSettings.getSettings() ) {
				cmd.add(s.toByteString());
			}
			
			// Height goes first, as y does in segment commands; for the example marks this sends
			// "JS 200,400;".
			cmd.add("JS " + convertToUnits(heightCal) + ',' + convertToUnits(widthCal) + ';');
			cmd.add("JD 5, 1;");
		}

		port.write( cmd );
		
		}
		catch ( InterruptedException e ) {
			handleInterrupt();
			throw e;
		}
	}
	
	private void handleInterrupt() throws IOException, CutterException, InterruptedException {
	}

	@Override
	public void cut(CutFile file) throws IOException, CutterException,
			InterruptedException {
		try {
			for ( CutLayer l : file.getLayers() )
				cut(l);
		}
		catch ( InterruptedException e ) {
			handleInterrupt();
			throw e;
		}
	}

	@Override
	public void cut(CutLayer layer) throws IOException, CutterException,InterruptedException {
		try {
			for ( CutPath p : layer.getPaths() )
				cut(p);
		}
		catch ( InterruptedException e ) {
			handleInterrupt();
			throw e;
		}
	}

	@Override
	public void cut(CutPath path) throws IOException, CutterException,InterruptedException {
		try {
			ByteString s = new ByteString("");
			Point pt;
			// driverSupports reports no curve support, so the flattened segments are always used
			// here.
			boolean curvesSupported = driverSupports(SupportedFeature.CURVES);
			Collection<IPathSegment> segments;
			if ( curvesSupported )
				segments = path.getPathSegments();
			else
				segments = path.getPathSegmentsFlattened();
			for ( IPathSegment seg : segments) {
				pt = seg.getEndPoint();
				// The end point is transformed in place before scaling, so each coordinate is
				// rotated, shifted, then multiplied by 0.4.
				xform.transform(pt, pt);
				int y = convertToUnits(pt.y);
				int x = convertToUnits(pt.x);
				if (y > bottomPoint)
					bottomPoint = y;
				// Y is written before x; a move to transformed point (500,250) becomes "PU
				// 100,200;".
				if ( seg instanceof MoveToSegment )
					s = new ByteString("PU " + y + "," + x + ";" );
				else if ( seg instanceof LineToSegment )
					s = new ByteString("PD " + y + "," + x + ";");
				else if ( seg instanceof CubicToSegment ) {
					Point a,b,c;
					a = seg.getStartPoint();
					b = seg.getFirstControlPoint();
					c = seg.getSecondControlPoint();
					xform.transform(a, a);
					xform.transform(b, b);
					xform.transform(c, c);
					// Builds "ZS sx,sy,ex,ey;" from the scaled start and end points, x before y,
					// unlike the pen commands.
					s = new ByteString("ZS "
						+ PointEntry(convertToUnits(a), true)
						+ PointEntry(convertToUnits(pt), false)
						+ ";");
				}
				port.write( s.getBytes() );
			}
		}
		catch ( Exception e ) {
			// Interrupts and I/O errors are rethrown with their own types; any other exception is
			// cast to CutterException.
			if ( e instanceof InterruptedException ) {
				handleInterrupt();
				throw ((InterruptedException) e);
			}
			else if ( e instanceof IOException ) {
				throw (IOException) e;
			}
			throw (CutterException) e;
		}
	}

	@Override
	public void close() throws IOException, CutterException,InterruptedException {
		try {
			// Lifts the pen 20 units past the deepest point reached, then ends the job. Y comes
			// first here, as in segment commands.
			port.write( new ByteString ("PU " + (bottomPoint + 20) + ",0;JR1,1,0;JE;" ).getBytes());
			// The port is closed both after a successful write and, in the catch below, after a
			// write error.
			cleanup();
		}
		catch ( IOException e ) {
			cleanup();
			throw e;
		}
	}

	private void cleanup() throws IOException {
		// isPortOpen keeps a second call from closing the port again.
		if ( port != null && isPortOpen ) {
			port.close();
			isPortOpen = false;
		}
	}
	
	@Override
	public boolean enableRollServer() {
		// Does Nothing
		return false;
	}

	@Override
	public RollJobInfo readRollServer() {
		// Does Nothing
		return null;
	}

	@Override
	public boolean disableRollServer() {
		// Does Nothing
		return false;
	}

	@Override
	public boolean hasUI() {
		return false;
	}
	
	@Override
	public boolean driverSupports(SupportedFeature feature) {
		// Curves are reported unsupported and job options supported; every other feature gets
		// false.
		if ( feature.equals(SupportedFeature.CURVES))
			return false;
		if ( feature.equals(SupportedFeature.JOBOPTIONS))
			return true;
		return false;
	}


	@Override
	public JComponent createProxy(UIProperty id, UIType type) {
		return new JPanel(); 
	}
	
	private int convertToUnits(int distance) {
		// Multiplies by 0.4 and truncates toward zero: 1000 gives 400, 7 gives 2 and -7 gives -2.
		return (int)((double)distance * CONVERSION_FACTOR);
	}

	private Point convertToUnits(Point pt) {
		// Returns a new point, leaving the argument unchanged.
		Point cPt = new Point(convertToUnits(pt.x), convertToUnits(pt.y));
		return cPt;
	}
	
	private static ByteString PointEntry(Point pt, boolean initial) {
		// Writes x then y, with a leading comma unless initial; (3,4) gives "3,4" when initial and
		// ",3,4" otherwise.
		ByteString s = new ByteString(10);
		if ( !initial )
			s.add(",");
		s.add(Integer.valueOf(pt.x).toString());
		s.add(",");
		s.add(Integer.valueOf(pt.y).toString());
		return s;
	}
}
