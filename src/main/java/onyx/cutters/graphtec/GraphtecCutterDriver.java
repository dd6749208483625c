/*
 * Sends a cutter job as GPGL commands from GPGLCommandBuilder through a buffered port. open reads
 * the cut file's mark options and optionally rotates the file half a turn. It then sends
 * registration-mark detection setup and computes the point transform and job height that later
 * calls reuse. cut walks file, layers and paths, picking per-layer speed and force settings,
 * optionally sorting paths, and writing move, cut and curve commands. close parks the head
 * according to the job settings and resets and closes the port.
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
import onyx.core.cutfile.CutOption;
import onyx.core.cutfile.CutPath;
import onyx.core.cutfile.CutPathSorter;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutfile.IPathSegment;
import onyx.core.cutfile.LineToSegment;
import onyx.core.cutfile.MoveToSegment;
import onyx.core.cutfile.RollJobInfo;
import onyx.core.cutter.ICutterDriver;
import onyx.core.cutter.ICutterSetting;
import onyx.core.cutter.exceptions.CutterException;
import onyx.core.cutter.exceptions.CutterSettingException;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.UnitConvert;

/**
 * Callers are expected to call loadJobSettings and setRotation, then open, cut and close in that
 * order: open fills pointTransformer and job_height, which cut(CutPath) and close read, and both
 * open and close dereference jobSettings.
 */
public class GraphtecCutterDriver implements ICutterDriver {
	/**
	 * Every write goes through the BufferedPort made in the constructors; the caller's port is not
	 * written to directly here.
	 */
	private final IPort port;
	Collection<ICutterSetting> jobSettingsList;
	Collection<ICutterSetting> layerSettingsList;
	/**
	 * Holds the last matched layer setting; when a layer's name matches nothing, cut(CutLayer)
	 * keeps it, so one layer's speed and force carry over to the next.
	 */
	private GraphtecCutLayerSetting layerSettings = null;
	private GraphtecCutJobSetting jobSettings;

	/**
	 * Identity until open replaces it with the rotation transform from CutFileUtils; cut(CutPath)
	 * applies it to every segment point.
	 */
	private AffineTransform pointTransformer;
	private Rotate rotation;
	/**
	 * Guards cleanup so ResetMarkCommands and port close happen once per open.
	 */
	boolean isPortOpen;
	/**
	 * Set when open or a cut method fails with an interrupt or I/O error; the exception is still
	 * rethrown.
	 */
	boolean interrupted;
	
	private double stepValue;
	private Point bottomFeedPoint;

	/**
	 * Cut file height in device units, computed in open and sent by close when afterCutAction is
	 * 1.
	 */
	int job_height;

	/**
	 * Starts unrotated with an identity transform and the port marked closed; the port is opened
	 * only in open.
	 */
	public GraphtecCutterDriver(IPort port) {
		this.port = new BufferedPort(port);
		this.pointTransformer = new AffineTransform();
		this.rotation = Rotate.ROTATE_0;
		isPortOpen=false;		
		interrupted=false;
	}

	public GraphtecCutterDriver(IPort port, ICutterSetting cutterSettings, Collection<ICutterSetting> jobSettingsList, Collection<ICutterSetting> layerSettingsList) {
		this.port = new BufferedPort(port);
		this.pointTransformer = new AffineTransform();
		this.rotation = Rotate.ROTATE_0;
		isPortOpen=false;		
		interrupted=false;

		this.jobSettingsList = jobSettingsList;
		this.layerSettingsList = layerSettingsList;
	}

	/**
	 * @see onyx.core.cutter.ICutterDriver#open(CutFile)
	 */
	public void open(CutFile cutFile) throws IOException, CutterException, InterruptedException {
		try {
			// The flag is set right after opening so that close's cleanup still closes the port if
			// a later write here fails.
			port.open();
			isPortOpen = true;
			
			int trappingMarksCount = 0;
			// Mark length and thickness are in inches; they pass through inches2mm and
			// convertToUnits before being sent.
			double markLength = .5;
			double markThickness = 0.02;
			int markPattern = 2;
			int intermediateMarkDirection = 1;
			
			Rotate jobRotation = Rotate.ROTATE_0;
			AffineTransform deviceRotateTransf = new AffineTransform();
			AffineTransform cutFileRotate2UpperLeftTransf = new AffineTransform();
			// Option names are matched exactly and case-sensitively; unknown options are ignored
			// and a repeated option's last value wins.
			for(CutOption option : cutFile.getCutOptions()) {
				if(option.getOptionName().equals("MarkLength")) {
					markLength = DefaultParser.parseDouble(option.getOptionValue());
				} else if(option.getOptionName().equals("MarkPattern")) {
					markPattern = DefaultParser.parseInt(option.getOptionValue());
				} else if(option.getOptionName().equals("IntermediateMarkDirection")) {
					intermediateMarkDirection = DefaultParser.parseInt(option.getOptionValue());
				}
			}

			//	rotate CutFile so that the lower left mark will be the upper left mark 
				if(rotation == Rotate.ROTATE_180) {
					deviceRotateTransf.rotate(Math.PI);
					CutRegMark rupRegMark = null;
					CutRegMark rbottomRegMark = null;
					CutRegMark lupRegMark = null;
					CutRegMark lbottomRegMark = null;
					CutFile rotatedCutFile = cutFile.createTransformedCutFile(deviceRotateTransf);
					lupRegMark = CutFileUtils.getTopLeftMark(rotatedCutFile);
					rbottomRegMark = CutFileUtils.getTopRightMark(rotatedCutFile);
					// Shifts the rotated file so the top-left mark lands at x 0 and the top-right
					// mark at y 0; for example, marks at x -200 and y -10 move every point by
					// (+200, +10).
					cutFileRotate2UpperLeftTransf.translate(-lupRegMark.x, -rbottomRegMark.y);
					CutFile cutFileRotatedTo4thQuadrant = rotatedCutFile.createTransformedCutFile(cutFileRotate2UpperLeftTransf);
					//now we must copy the cutFile attributes to the rotatedCutFile.
					cutFileRotatedTo4thQuadrant.mediaName = cutFile.mediaName;
					cutFileRotatedTo4thQuadrant.jobName = cutFile.jobName;
					cutFileRotatedTo4thQuadrant.fileName = cutFile.fileName;
					cutFileRotatedTo4thQuadrant.applicationName = cutFile.applicationName;
					cutFileRotatedTo4thQuadrant.height_mm = cutFile.height_mm;
					cutFileRotatedTo4thQuadrant.width_mm = cutFile.width_mm;
					cutFileRotatedTo4thQuadrant.deviceName= cutFile.deviceName;

					// From here the rotated copy replaces the caller's file, so the mark
					// positions, transform and job_height below all come from it.
					cutFile = cutFileRotatedTo4thQuadrant;
				}

				// Direction 2 turns the job a quarter turn; any other value keeps ROTATE_0.
				if(intermediateMarkDirection == 2) {
					jobRotation = Rotate.ROTATE_90;
				}
				
				Collection<CutRegMark> cutFileRegMarks = null;
				cutFileRegMarks = cutFile.getRegistrationMarks();
				pointTransformer = CutFileUtils.calculateRotateTransform(jobRotation, cutFile);

				// Corner marks are looked up with jobRotation applied, so they match the rotated
				// job that the mark distances below describe.
				Point topLeftCutFileMark = CutFileUtils.getTopLeftMark(cutFile, jobRotation);
				Point topRightCutFileMark = CutFileUtils.getTopRightMark(cutFile, jobRotation);
				Point bottomLeftCutFileMark = CutFileUtils.getBottomLeftMark(cutFile, jobRotation);
				this.bottomFeedPoint = bottomLeftCutFileMark;
				
				// Example: a height_mm of 250 gives 100 units.
				job_height = convertToUnits(cutFile.height_mm);
				
				LinkedList<Point> trappingMarks = new LinkedList<Point>();
				
				int mark1_y = 0;
				int mark1_x = 0;
				int mark2_y = 0;
				int mark2_x = 0;
                
				// Only the first three marks are sampled: the first gives mark1_x and mark1_y, the
				// second mark2_x, the third mark2_y, while the count covers every mark, so the
				// collection's iteration order decides which marks these are.
				for (CutRegMark mark : cutFileRegMarks) {
					trappingMarksCount++;
					if(trappingMarksCount == 1) {
						mark1_y = mark.y;
						mark1_x = mark.x;
					} else if(trappingMarksCount == 2) {
						mark2_x = mark.x;
					} else if(trappingMarksCount == 3) {
						mark2_y = mark.y;
					}
				}

				// marks beyond the four corner marks come in pairs
				int nOfPairsOfTrappingMarks = (trappingMarksCount-4)/2;
				// By integer division, 6 marks give one pair and 4 or 5 give none; mark setup is
				// sent only when the file asks for alignment, otherwise the job goes straight to
				// the scaling commands.
				if (cutFile.alignment != CutAlignmentMethod.NONE) {
					port.write(GPGLCommandBuilder.SetStep());
					
					port.write(GPGLCommandBuilder.BeginMarkCommands());
					port.write(GPGLCommandBuilder.Copies(1, 1));
					port.write(GPGLCommandBuilder.MarkArrays(101, 101));
					port.write(GPGLCommandBuilder.MediaLoadDirection(GPGLCommandBuilder.MediaDirection.NORMAL));
                    // The default half inch is converted to millimetres, then divided by 2.5 and
                    // truncated by convertToUnits.
                    port.write(GPGLCommandBuilder.MarkLength(convertToUnits(UnitConvert.inches2mm(markLength))));
                    // Pattern 1 selects TYPE1; every other value, including the default 2, selects
                    // TYPE2.
                    if (markPattern == 1) {
                        port.write(GPGLCommandBuilder.MarkShape(GPGLCommandBuilder.MarkShape.TYPE1));
                    } else {
                        port.write(GPGLCommandBuilder.MarkShape(GPGLCommandBuilder.MarkShape.TYPE2));
                    }
                    port.write(GPGLCommandBuilder.MarkThickness(convertToUnits(UnitConvert.inches2mm(markThickness))));
                    port.write(GPGLCommandBuilder.MarkOffset(0, 0));
                    port.write(GPGLCommandBuilder.DistanceCorrecton(true));
					
					// Both spans are absolute values in device units, taken between the two top
					// marks and between the two left-hand marks, so the order of the marks doesn't
					// change the sign.
					int markDistanceInMM_X = convertToUnits(Math.abs(topRightCutFileMark.x-topLeftCutFileMark.x));
					int markDistanceInMM_Y = convertToUnits(Math.abs(bottomLeftCutFileMark.y-topLeftCutFileMark.y));

					// Every detection command takes the y distance before the x distance, the same
					// y-first order used for MoveTo and CutTo.
					if(nOfPairsOfTrappingMarks == 0) {
						port.write(GPGLCommandBuilder.Perform4MarkDetection(markDistanceInMM_Y, markDistanceInMM_X));
					} else {
						// Step is the y gap between the first and third marks iterated; marks 500
						// apart give 200 units.
						int step = convertToUnits(Math.abs(mark2_y-mark1_y));
						// jobSettings must be loaded by now; alignment 0 falls back to four-mark
						// detection despite the extra marks, 1 uses multi-mark detection, and any
						// other value asks for segment area correction.
						if(jobSettings.alignment==0) {
							port.write(GPGLCommandBuilder.Perform4MarkDetection(markDistanceInMM_Y, markDistanceInMM_X));
						} else if(jobSettings.alignment==1){ 
							port.write(GPGLCommandBuilder.PerformMultiMarkDetection(markDistanceInMM_Y, markDistanceInMM_X, step));
						} else{
							port.write(GPGLCommandBuilder.PerformSegmentAreaCorrection(markDistanceInMM_Y, markDistanceInMM_X, step));
						}
					}
					port.write(GPGLCommandBuilder.EndMarkCommands());
					port.write(GPGLCommandBuilder.LineType(0));
				}
				
	
				// Sent whether or not marks were set up, so every job gets the same factor and a
				// zero offset.
				port.write(GPGLCommandBuilder.Factor(100, 100, 100));
				port.write(GPGLCommandBuilder.Offset(0,0));

		} catch (InterruptedException e) {
			interrupted = true;
			throw e;
		} catch (IOException e) {
			interrupted = true;
			throw e;
		}
		
	}

	@Override
	public void loadCutterSettings(ICutterSetting cutterSetting) throws CutterSettingException {
	}

	@Override
	public void loadJobSettings(ICutterSetting cutterSetting) throws CutterSettingException {
		// A setting of any other ICutterSetting class fails here with ClassCastException; open
		// reads alignment and close reads afterCutAction from it.
		jobSettings = (GraphtecCutJobSetting)cutterSetting;
	}

	@Override
	public void loadLayerSettings(ICutterSetting cutterSetting) throws CutterSettingException {
		// cut(CutLayer) may replace this per layer when the layer names a setting.
		layerSettings = (GraphtecCutLayerSetting)cutterSetting;
	}

	@Override
	public void setRotation(Rotate newRotation) {
		// Only open and cut(CutFile) read this, so it must be set before them to take effect.
		rotation = newRotation;
	}
	
	private void cleanup() throws IOException {
		// ResetMarkCommands is written before close so it goes out while the port is still open;
		// clearing the flag makes a second call do nothing.
		if (port != null && isPortOpen) {
		    port.write(GPGLCommandBuilder.ResetMarkCommands());
			port.close();
			isPortOpen = false;
		}		
	}

	/**
	 * @see onyx.core.cutter.ICutterDriver#cut(CutFile)
	 */
	public void cut(CutFile cutFile) throws IOException, CutterException, InterruptedException {
		//Modify CutFile to maintain consistency with devices coordinate system

		AffineTransform deviceRotateTransf = new AffineTransform();
		AffineTransform cutFileRotate2UpperLeftTransf = new AffineTransform();

		//	rotate CutFile so that the lower left mark will be the upper left mark 
		if(rotation == Rotate.ROTATE_180) {
			// Repeats the half-turn rotation from open on the caller's file, because open's
			// rotated copy was local to that call.
			deviceRotateTransf.rotate(Math.PI);
			CutFile rotatedCutFile;
			CutRegMark rupRegMark = null;
			CutRegMark rbottomRegMark = null;
			CutRegMark lupRegMark = null;
			CutRegMark lbottomRegMark = null;
			rotatedCutFile = cutFile.createTransformedCutFile(deviceRotateTransf);
			lupRegMark = CutFileUtils.getTopLeftMark(rotatedCutFile);
			rbottomRegMark = CutFileUtils.getTopRightMark(rotatedCutFile);
			cutFileRotate2UpperLeftTransf.translate(-lupRegMark.x, -rbottomRegMark.y);
			CutFile cutFileRotatedTo4thQuadrant = rotatedCutFile.createTransformedCutFile(cutFileRotate2UpperLeftTransf);
			//now we must copy the cutFile attributes to the rotatedCutFile.
			cutFileRotatedTo4thQuadrant.mediaName = cutFile.mediaName;
			cutFileRotatedTo4thQuadrant.jobName = cutFile.jobName;
			cutFileRotatedTo4thQuadrant.fileName = cutFile.fileName;
			cutFileRotatedTo4thQuadrant.applicationName = cutFile.applicationName;
			cutFileRotatedTo4thQuadrant.height_mm = cutFile.height_mm;
			cutFileRotatedTo4thQuadrant.width_mm = cutFile.width_mm;
			cutFileRotatedTo4thQuadrant.deviceName= cutFile.deviceName;

			cutFile = cutFileRotatedTo4thQuadrant;
		}
		// Layers are cut in the order getLayers returns them, each through cut(CutLayer).
		for(CutLayer layer : cutFile.getLayers()) {
			cut(layer);
		}
	}

	/**
	 * @see onyx.core.cutter.ICutterDriver#cut(CutLayer)
	 */
	public void cut(CutLayer cutLayer) throws IOException, CutterException, InterruptedException {
		try {

		String layerSettingName = cutLayer.getCutLayerSettingName();
		// Every setting is checked and the last case-insensitive name match wins; a null name or
		// no match leaves layerSettings as it was.
		for (ICutterSetting cutterSetting : layerSettingsList){
			if (layerSettingName!=null && layerSettingName.equalsIgnoreCase(cutterSetting.getName())){
				// The manual setting name is compared case-sensitively, and a match clears
				// layerSettings so no condition, speed or force commands go out for this layer.
				if (layerSettingName.equals(GraphtecCutter.getString("manual_setting_name"))){
					this.layerSettings = null;
				}
				else
					this.layerSettings = ((GraphtecCutLayerSetting)cutterSetting);
			}
		}
		if (layerSettings!=null){
			// Mode 1 sends the stored condition; mode 2 sends speed, then acceleration multiplied
			// by ten before the int cast together with force; other values send nothing.
			if (layerSettings.useCuttorOrCondition==1)
				port.write(GPGLCommandBuilder.Condition(layerSettings.getCondition()));
			else if (layerSettings.useCuttorOrCondition==2) {
				port.write(GPGLCommandBuilder.Speed(layerSettings.getSpeed()));
				port.write(GPGLCommandBuilder.AccelerationAndForce((int)(layerSettings.getAcceleration()*10),layerSettings.getForce()));
			}
			
		}
		Collection<CutPath> cutPathList = new LinkedList<CutPath>();
		cutPathList.addAll(cutLayer.getVisiblePaths());
		cutLayer = new CutLayer();

		//sort paths
		if (OnyxApp.getProperty("sort_cut_paths", "true").equals("true")) {
			Collection<Integer> color = new LinkedList<Integer>();
			cutPathList = CutPathSorter.sortPaths(CutPathSorter.SortType.TOP_TO_BOTTOM, cutPathList);
		}
		for (CutPath path : cutPathList){
			cut(path);
		}
		
		
		} catch (InterruptedException e) {
			// Only interrupts are flagged here; I/O errors from these writes propagate unflagged,
			// though cut(CutPath) flags its own.
			interrupted = true;
			throw e;
		}
	}

	/**
	 * @see onyx.core.cutter.ICutterDriver#cut(CutPath)
	 */
	public void cut(CutPath cutPath) throws IOException, CutterException, InterruptedException {
		try {
			// Reused as the destination for every move and line point, so the transformed
			// coordinates are stored as integers.
			Point p = new Point();
			
		Iterable<IPathSegment> pathSegments;
		// driverSupports has no case for CURVES and returns false, so paths are always taken
		// flattened.
		if(driverSupports(SupportedFeature.CURVES)) {
			pathSegments = cutPath.getPathSegments();
		} else {
			pathSegments = cutPath.getPathSegmentsFlattened();
		}
		
		for(IPathSegment seg : pathSegments) {
			if(seg instanceof MoveToSegment){
				Point endPoint = seg.getEndPoint();
				pointTransformer.transform(endPoint, p);
				// Each converted point is sent y first, then x.
				port.write(GPGLCommandBuilder.MoveTo(convertToUnits(p.y), convertToUnits(p.x)));
			}else if(seg instanceof LineToSegment){
				Point endPoint = seg.getEndPoint();
				pointTransformer.transform(endPoint, p);
				port.write(GPGLCommandBuilder.CutTo(convertToUnits(p.y), convertToUnits(p.x)));
			}else if (seg instanceof CubicToSegment) {
					Point startPoint = seg.getStartPoint();
					Point controlPoint1 = seg.getFirstControlPoint();
					Point controlPoint2 = seg.getSecondControlPoint();
					Point endPoint = seg.getEndPoint();
					
					// These transforms write back into the Points the segment returned rather than
					// into p.
					pointTransformer.transform(startPoint, startPoint);
					pointTransformer.transform(controlPoint1, controlPoint1);
					pointTransformer.transform(controlPoint2, controlPoint2);
					pointTransformer.transform(endPoint, endPoint);
					port.write(GPGLCommandBuilder.BezierCurve(convertToUnits(startPoint), convertToUnits(controlPoint1), convertToUnits(controlPoint2), 
							convertToUnits(endPoint), true));
				}
		}
		} catch (IOException e) {
			interrupted = true;
			throw e;
		}
	}

	/**
	 * @see onyx.core.cutter.ICutterDriver#close()
	 */
	public void close() throws IOException, CutterException, InterruptedException {
		try {
			// Action 0 moves to the origin, 1 moves job_height along the first device coordinate,
			// and other values leave the head where cutting ended; a null jobSettings throws here,
			// but finally still runs cleanup.
			if(jobSettings.afterCutAction == 0) {
				port.write(GPGLCommandBuilder.MoveTo(0,0));
			} else if(jobSettings.afterCutAction == 1) {
				port.write(GPGLCommandBuilder.MoveTo(job_height, 0));
			}
		} finally {	
			// Runs even when the move fails, so the port is released on error paths too.
			cleanup();
		}
	}

	/**
	 * @see onyx.core.cutter.ICutterDriver#enableRollServer()
	 */
	public boolean enableRollServer() {
		// No roll server support: enable and disable report false and the read returns null.
		return false;
	}

	/**
	 * @see onyx.core.cutter.ICutterDriver#readRollServer()
	 */
	public RollJobInfo readRollServer() {
		return null;
	}
	
	/**
	 * @see onyx.core.cutter.ICutterDriver#disableRollServer()
	 */
	public boolean disableRollServer() {
		return false;
	}

	/**
	 * @see onyx.core.cutter.ICutterDriver#hasUI()
	 */
	public boolean hasUI() {
		return false;
	}
	
	/**
	 * @see onyx.core.cutter.ICutterDriver#driverSupports(SupportedFeature)
	 */
	public boolean driverSupports(SupportedFeature feature) {
		// Any feature not named below, including CURVES, returns false; DEVICEOPTIONS is named
		// explicitly as unsupported.
		if(feature == SupportedFeature.MULTILAYERSETTINGS) {
			return true;
		} else if(feature == SupportedFeature.CUTFILE) {
			return true;
		} else if(feature.equals(SupportedFeature.DEVICEOPTIONS)){
			return false;
		} else if (feature.equals(SupportedFeature.LAYEROPTIONS)){
			return true;
		} else if (feature.equals(SupportedFeature.JOBOPTIONS)){
			return true;
		}else
			return false;

	}
	
	/**
	 * @see onyx.core.cutter.ICutterDriver#createProxy(UIProperty, UIType)
	 */
	public JComponent createProxy(UIProperty property, UIType uiType) {
		return new JPanel();
	}

	protected static int convertToUnits(int millimeters) {
		// Divides by 2.5 and truncates toward zero: 10 becomes 4, 7 becomes 2 and -7 becomes -2.
		return (int)((float)millimeters / (float)2.5);
	}

	// x and y are swapped to match the device axes
	protected static Point convertToUnits(Point millimeters) {
		// Example: (10, 25) becomes (10, 4), since the new x is taken from the old y.
		return new Point(convertToUnits(millimeters.y), convertToUnits(millimeters.x));
	}

	protected static int convertFromUnits(int units) {
		// Multiplies by 2.5 and truncates, so 3 becomes 7; a round trip loses precision, 7 to 2
		// and back to 5.
		return (int)((float)units*(float)2.5);
	}

}
