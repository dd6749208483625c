/*
 * Drives a Graphtec table cutter by writing GPGL commands through a buffered port. open() opens
 * the port and builds a rotation transform from the cut file. Unless the file's alignment is NONE,
 * it also sets up registration mark detection from the distances between the top-left, top-right
 * and bottom-left marks, then sends scale factor and origin offset. cut(CutFile) walks each layer,
 * and each layer picks its settings by name and then cuts its paths, with every point mapped
 * through the transform and scaled to device units. The rotation must be set before open(), and
 * close() must follow cutting so the port gets reset and closed.
 */
package onyx.cutters.graphtec;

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
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.UnitConvert;

public class GraphtecTableCutterDriver implements ICutterDriver {
	/**
	 * Divides by 2.5 and truncates toward zero, e.g. 1000 becomes 400 and 7 becomes 2 (2.8
	 * truncated).
	 */
	protected static int convertToUnits(int value) {
		return (int) (value / 2.5F);
	}

	/**
	 * Returns the converted point with x and y swapped, matching the y-first order cut() uses for
	 * MoveTo and CutTo; e.g. (250, 500) becomes (200, 100).
	 */
	protected static Point convertToUnits(Point point) {
		return new Point(convertToUnits(point.y), convertToUnits(point.x));
	}

	/**
	 * Multiplies by 2.5 and truncates, so a round trip can lose precision: 7 becomes 2, then 5.
	 */
	protected static int convertFromUnits(int value) {
		return (int) (value * 2.5F);
	}

	/**
	 * Always a BufferedPort wrapping the port given to the constructor.
	 */
	private final IPort port;
	
	/**
	 * cut(CutLayer) searches layerSettingsList by name; only the four-argument constructor assigns
	 * it.
	 */
	Collection<ICutterSetting> jobSettingsList;
	Collection<ICutterSetting> layerSettingsList;
	/**
	 * Set by loadLayerSettings or by a name match in cut(CutLayer), and kept for later layers
	 * whose name matches nothing.
	 */
	private GraphtecCutLayerSetting layerSettings = null;
	private GraphtecCutterSetting cutterSettings;
	/**
	 * Identity until open() replaces it with the rotation transform for the file; every cut point
	 * passes through it.
	 */
	private AffineTransform pointTransformer;
	private Rotate rotation;
	/**
	 * Set once port.open() succeeds and cleared by cleanup(), so the reset and close happen only
	 * once.
	 */
	boolean isPortOpen;
	/**
	 * Set to true whenever open() or a cut method rethrows an interruption or I/O error.
	 */
	boolean interrupted;

	private double stepValue;
	

	public GraphtecTableCutterDriver(IPort port) {
		this.port = new BufferedPort(port);
		pointTransformer = new AffineTransform();
		rotation = Rotate.ROTATE_0;
		isPortOpen = false;
		interrupted = false;
	}
	
	public GraphtecTableCutterDriver(IPort port, ICutterSetting jobSettings,
			Collection<ICutterSetting> jobSettingsList, Collection<ICutterSetting> layerSettingsList) {
		this.port = new BufferedPort(port);
		pointTransformer = new AffineTransform();
		rotation = Rotate.ROTATE_0;
		isPortOpen = false;
		interrupted = false;
		this.jobSettingsList = jobSettingsList;
		this.layerSettingsList = layerSettingsList;
		cutterSettings = null;
	}


	

	
	public void open(CutFile cutFile) throws IOException, CutterException, InterruptedException {
		try {
			port.open();	
			isPortOpen = true;
			int markCount = 0;
			Point topLeft = null;
			Collection<CutRegMark> regMarks = cutFile.getRegistrationMarks();
			pointTransformer = CutFileUtils.calculateRotateTransform(rotation, cutFile);
	
			Point ULMark = CutFileUtils.getTopLeftMark(cutFile, rotation);
			Point URMark = CutFileUtils.getTopRightMark(cutFile, rotation);
			Point LLMark = CutFileUtils.getBottomLeftMark(cutFile, rotation);
			
			Collection<Point> arrayNarrowLines = new LinkedList<Point>();
	
			int offsetX = 0;
			int offsetY = 0;
			int wideLineX = 0;
			
			for (CutRegMark regMark : regMarks) {
				markCount++;
				if (markCount == 1) {
					int firstMarkY = regMark.y;
					int firstMarkX = regMark.x;
				} else if (markCount == 3) {
					int thirdMarkY = regMark.y;
				}
			}
			
			int count = (markCount - 4) / 2;
	
			int y = 0;
			int yy = 0;
	
			if (this.rotation == Rotate.ROTATE_180) {
				y = 0;
				yy = 0;
			} else {
				y = 0;
				yy = 0;
			}
			
			// With alignment NONE, no mark commands are sent, only the factor and offset below.
			if(cutFile.alignment != CutAlignmentMethod.NONE) {
	
				port.write(GPGLCommandBuilder.SetStep());
				port.write(GPGLCommandBuilder.BeginMarkCommands());
				port.write(GPGLCommandBuilder.Copies(1, 1));
				
				port.write(GPGLCommandBuilder.MarkArrays(101, 101));
				port.write(GPGLCommandBuilder.MediaLoadDirection(GPGLCommandBuilder.MediaDirection.NORMAL));
				double markLength = 0.5;
				double markLineThickness = 0.03;
				int markXOffset = 0;       //don't support XY offset
				int markYOffset = 0;
				
				// Mark length and thickness are given in inches, converted to millimetres, then
				// scaled with convertToUnits.
				port.write(GPGLCommandBuilder.MarkLength(convertToUnits(UnitConvert.inches2mm(markLength))));
				port.write(GPGLCommandBuilder.MarkShape(GPGLCommandBuilder.MarkShape.TYPE2));
				port.write(GPGLCommandBuilder.MarkThickness(convertToUnits(UnitConvert.inches2mm(markLineThickness))));
				port.write(GPGLCommandBuilder.MarkOffset(markXOffset, markYOffset));
				
				port.write(GPGLCommandBuilder.DistanceCorrecton(true));
		
				// Absolute differences, so the mark order after rotation does not change the sign;
				// e.g. marks 2500 apart give 1000 units. The vertical distance is passed first.
				int narrowLineX = convertToUnits(Math.abs(URMark.x - ULMark.x));
				int narrowLineY = convertToUnits(Math.abs(LLMark.y - ULMark.y));
				port.write(GPGLCommandBuilder.Perform4MarkDetection(narrowLineY, narrowLineX));
		
				port.write(GPGLCommandBuilder.EndMarkCommands());
				port.write(GPGLCommandBuilder.LineType(0));
			}
			port.write(GPGLCommandBuilder.Factor(100, 100, 100));
			port.write(GPGLCommandBuilder.Offset(0, 0));
		} catch (InterruptedException e) {
			interrupted = true;
			throw e;
		} catch (IOException e) {
			interrupted = true;
			throw e;
		}
	}
	
	public void loadCutterSettings(ICutterSetting settings)
			throws CutterSettingException {
		// Casts directly, so a setting of another type throws ClassCastException.
		cutterSettings = (GraphtecCutterSetting) settings;

	}
	
	/**
	 * Job settings are ignored by this driver.
	 */
	public void loadJobSettings(ICutterSetting settings)
			throws CutterSettingException {
	}
	
	public void loadLayerSettings(ICutterSetting settings)
			throws CutterSettingException {
		layerSettings = (GraphtecCutLayerSetting) settings;				
	}
	
	public void setRotation(Rotate rotation) {
		this.rotation = rotation;
	}

	private void cleanup() throws IOException {		
		// The isPortOpen guard makes repeated calls harmless; mark commands are reset before the
		// port closes.
		if (port != null && isPortOpen) {
			port.write(GPGLCommandBuilder.ResetMarkCommands());			
			port.close();
			isPortOpen = false;
		}
	} 
	
	public void cut(CutFile cutfile) throws IOException, CutterException,
			InterruptedException {
		for (CutLayer cutlayer : cutfile.getLayers()) {
			cut(cutlayer);
        }
	}

	public void cut(CutLayer layer) throws IOException, CutterException, InterruptedException {
		try {
			// Names match case-insensitively and a later match overrides an earlier one. A match
			// on the manual setting name, compared case-sensitively, clears layerSettings so no
			// speed or condition commands are sent. With no match, the previous layer's settings
			// remain.
			String layerSetting = layer.getCutLayerSettingName();
			for (ICutterSetting setting : layerSettingsList ) {
				if (layerSetting != null && layerSetting.equalsIgnoreCase(setting.getName())) {
					if (layerSetting.equals(GraphtecCutter.getString("manual_setting_name"))) {
						layerSettings = null;
					} else {
						layerSettings = (GraphtecCutLayerSetting) setting;
					}
				}
			}
			if (layerSettings != null) {
				// 1: use a stored condition number, 2: send speed, acceleration and force
				if(layerSettings.useCuttorOrCondition == 1) {
					port.write(GPGLCommandBuilder.Condition(layerSettings.getCondition()));
				} else if (layerSettings.useCuttorOrCondition == 2) {
					port.write(GPGLCommandBuilder.Speed(layerSettings.getSpeed()));
					// Acceleration is scaled by ten and truncated, e.g. 1.5 becomes 15.
					port.write(GPGLCommandBuilder.AccelerationAndForce((int)(layerSettings.getAcceleration() * 10.0), layerSettings.getForce()));
				}
			}
			
			for (CutPath path : layer.getPaths()) {
				cut(path);
			}
		} catch (InterruptedException e) {
			interrupted = true;
			throw e;
		}
	}
	
	public void cut(CutPath cutpath) throws IOException, CutterException,
			InterruptedException {

		try {
			// Reused as the output point for every move and line segment.
			Point dest = new Point();
			// driverSupports returns false for CURVES, so the flattened segments are taken.
			Collection<IPathSegment> pathSegments = this.driverSupports(SupportedFeature.CURVES)
					? cutpath.getPathSegments() : cutpath.getPathSegmentsFlattened();
			for (IPathSegment obj : pathSegments) {
				
				if (obj instanceof MoveToSegment) {
					Point end = ((MoveToSegment) obj).getEndPoint();
	
					pointTransformer.transform(end, dest);

					// Sent y first, then x, each divided by 2.5 after the transform.
					port.write(GPGLCommandBuilder.MoveTo(convertToUnits(dest.y), convertToUnits(dest.x)));
	
				} else if (obj instanceof LineToSegment) {
					Point end = ((LineToSegment) obj).getEndPoint();
	
					pointTransformer.transform(end, dest);
					
	
					port.write(GPGLCommandBuilder.CutTo(convertToUnits(dest.y), convertToUnits(dest.x)));
	
				} else if (obj instanceof CubicToSegment) {
					Point start = ((CubicToSegment) obj).getStartPoint();
					Point cntrl1 = ((CubicToSegment) obj).getFirstControlPoint();
					Point cntrl2 = ((CubicToSegment) obj).getSecondControlPoint();
					Point end = ((CubicToSegment) obj).getEndPoint();
	
					pointTransformer.transform(start, start);
					pointTransformer.transform(cntrl1, cntrl1);
					pointTransformer.transform(cntrl2, cntrl2);
					pointTransformer.transform(end, end);
					port.write(GPGLCommandBuilder.BezierCurve(convertToUnits(start), convertToUnits(cntrl1), convertToUnits(cntrl2), convertToUnits(end), true));
				}
	
			}
		} catch (IOException e) {
			interrupted = true;
			throw e;
		}
	}

	
	public void close() throws IOException, CutterException, InterruptedException {
		try {
			/*
			 * Move the blade to the origin.
			 */

			port.write(GPGLCommandBuilder.MoveTo(0, 0));
		} finally {
			// Runs even if the move to origin fails, so the port is still reset and closed.
			cleanup();
		}
	}
	
	
	
	/**
	 * The roll server is not supported; the three roll methods report failure or no job.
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
	 * No settings UI, so an empty panel is returned.
	 */
	public JComponent createProxy(UIProperty property, UIType type) {
		JPanel panel = new JPanel();

		return panel;
	}
	
	/**
	 * True only for multi-layer settings, cut layer and layer options; every other feature,
	 * including job options, gives false.
	 */
	public boolean driverSupports(SupportedFeature f) {
		if(f == SupportedFeature.MULTILAYERSETTINGS)
			return true;
		else if (f == SupportedFeature.CUTLAYER)
			return true;
		else if (f.equals(SupportedFeature.LAYEROPTIONS))
			return true;
		else if (f.equals(SupportedFeature.JOBOPTIONS))
			return false;
		return false;
	}
}
