/*
 * Streams a cut job to a cutter over an IPort as PJL and HPGL-style text commands. The expected
 * order is load settings and setRotation, then open, then cut, then close. open resets the device,
 * picks the command language and, when the file is aligned by marks, sets crop-mark mode, an
 * origin offset, the rotate transform and widthOffset. The cut methods go from file to layers to
 * paths: each layer first writes its speed, force, offset and perforation settings, then each path
 * point is transformed, mirrored, shifted and scaled before being written.
 */
package onyx.cutters.roland.gr;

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
import onyx.cutters.roland.RolandCutJobSetting;
import onyx.cutters.roland.RolandCutterSetting;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ErrorLog;

public class RolandGRCutterDriver implements ICutterDriver{
	
	private IPort port;
	Collection<ICutterSetting> jobSettingsList;
	Collection<ICutterSetting> layerSettingsList;
	
	private RolandGRCutterSetting cutterSettings;
	private RolandGRCutJobSetting jobSettings;
	/**
	 * default_layerSettings holds the last setting passed to loadLayerSettings and names the
	 * setting used by layers that carry no setting name of their own.
	 */
	private RolandGRCutLayerSetting layerSettings, default_layerSettings;
	
	//used to transform cut coordinates into device coordinates
	private AffineTransform pointTransformer;

	private Rotate rotation = Rotate.ROTATE_180;

	private final int numMarks;

	/**
	 * Distance in cutfile coordinates from the top-left to the top-right registration mark, set by
	 * open; cut mirrors X across it only when it is positive.
	 */
	private int widthOffset = 0;

	public RolandGRCutterDriver(IPort port, ICutterSetting settings,
			Collection<ICutterSetting> cjs,	Collection<ICutterSetting> cls, int numMarks)
	{
		this.port = port;
		this.cutterSettings = (RolandGRCutterSetting) settings;
		jobSettingsList = cjs;
		layerSettingsList = cls;
		this.pointTransformer = new AffineTransform();
		this.numMarks = numMarks;
	}
	
	@Override
	public void loadCutterSettings(ICutterSetting cs)
	{
		if( cs instanceof RolandCutterSetting )
			cutterSettings = (RolandGRCutterSetting) cs;
		else
			jobSettings = null;
	}
	
	@Override
	public void loadJobSettings(ICutterSetting js)
	{
		if( js instanceof RolandCutJobSetting )
			jobSettings = (RolandGRCutJobSetting) js;
		else
			jobSettings = null;
	}
	
	@Override
	public void loadLayerSettings(ICutterSetting ls)
	{
		if( ls instanceof RolandGRCutLayerSetting )
		{
			layerSettings = (RolandGRCutLayerSetting) ls;
			default_layerSettings = layerSettings;
		}
		else
			layerSettings = null;
	}
	
	@Override
	public void setRotation(Rotate rotate)
	{
		// Each requested rotation is stored one quarter turn further on, e.g. ROTATE_90 becomes
		// ROTATE_180 and ROTATE_270 wraps round to ROTATE_0.
		switch(rotate)
		{
		case ROTATE_90: rotation = Rotate.ROTATE_180; break;
		case ROTATE_180: rotation = Rotate.ROTATE_270; break;
		case ROTATE_270: rotation = Rotate.ROTATE_0; break;
		case ROTATE_0:
		default: rotation = Rotate.ROTATE_90; break;
		}
	}
	
	@Override
	public void open(CutFile cutfile) throws IOException, CutterException, InterruptedException
	{
		port.open();
		
		CutAlignmentMethod alignMethod = cutfile.alignment;
		
		//Rotate the cutfile into device orientation and shift it
		if (alignMethod!=CutAlignmentMethod.NONE){
			// The rotation must be set before open, because the transform is built from it here
			// and is then used by every later cut(CutPath) call.
			pointTransformer = CutFileUtils.calculateRotateTransform(rotation, cutfile);
			pointTransformer.preConcatenate(AffineTransform.getTranslateInstance(-500, 500));
		}
		
		// The marks are looked up with the same rotation as the transform, so that left and right
		// refer to device orientation.
		CutRegMark topLeftRegMark = CutFileUtils.getTopLeftMark(cutfile,rotation);
		CutRegMark bottomLeftRegMark = CutFileUtils.getBottomLeftMark(cutfile,rotation);
		CutRegMark topRightRegMark = CutFileUtils.getTopRightMark(cutfile,rotation);
		this.widthOffset = topRightRegMark.x-topLeftRegMark.x;
		
		ByteString buf = new ByteString(256);
		
		//Reset the cutter
		buf.add(0x1b).add("E") 
		   //and leave PJL mode
		   .add(0x1b).add("%-12345X@PJL RESET").add(0x0A);
		port.write(buf);
		buf.clear();
		
		buf.add("@PJL SET CAMMGL3 = !FS,ON").add(0x0A);
		if (alignMethod!=CutAlignmentMethod.NONE){
			buf.add("@PJL SET CROPMARK = ON").add(0x0A);
			buf.add("@PJL SET SPACE = 40").add(0x0A);
			buf.add("@PJL ENTER LANGUAGE = RDGL3").add(0x0A);
			//Origin offset derived from the top right and bottom left registration marks
			buf.add("BP5,1;PS ")
				.add(""+(convertToUnits(topRightRegMark.x) - 1308))
				.add(",")
				.add(""+(convertToUnits(bottomLeftRegMark.y) + 508))
				.add(";").add(0x0A);
			// In the unaligned branch the CAMMGL3 lines added above stay in buf and are sent by
			// the final write.
			buf.add(0x1b).add("%0A").add(0x1b).add("%0A").add(0x1b).add("%0A").add(0x0A);
			buf.add(0x1b).add("*r").add("C").add(0x1b).add("%0B!ST1;;!PE0;!FS;");
			port.write(buf);
			buf.clear();
		}else{
			buf.add("@PJL ENTER LANGUAGE=CAMMGL3").add(0x0A);
		}
		
		port.write(buf);
	}

	@Override
	public void cut(CutPath path) throws IOException, CutterException 
	{
		//Reused for transformed points
		Point tmp = new Point(0,0);
		
		// driverSupports returns false for CURVES, so the flattened segment list is the one
		// iterated and the cubic branch below runs only if that list still holds cubic segments.
		for( IPathSegment segment : driverSupports(SupportedFeature.CURVES) ? path.getPathSegments() : path.getPathSegmentsFlattened() )
		{
			if( segment instanceof MoveToSegment )
			{
				ErrorLog.getInstance().logInfo("MoveTo");
				Point end = segment.getEndPoint();
				pointTransformer.transform(end, tmp);
				// Y is shifted by 150 and then scaled, e.g. tmp.y = 850 gives 1000 / 2.5 = 400.
				int yPos = convertToUnits(tmp.y + 150);
				
				//X is mirrored across the mark width when it is known
				int xPos = 0;
				// Example: widthOffset = 10000 and tmp.x = 3000 give (10000 - 3000) - 2150 = 4850,
				// which scales to 1940.
				if(widthOffset > 0){
					xPos = convertToUnits((widthOffset - tmp.x) - 2150);
				}else{
					xPos = convertToUnits(tmp.x - 2150);
				}
				// A MoveTo becomes a pen-up move, so no cut is made on the way to the new start
				// point.
				ByteString buf = HPGL2CommandBuilder.PenUp(xPos,yPos).add(HPGL2CommandBuilder.Terminator);
				
				buf.add(0x0D);
				buf.add(0x0A);
				port.write(buf.getBytes());
			}
			else if( segment instanceof LineToSegment )
			{
				ErrorLog.getInstance().logInfo("LineTo");
				Point end = segment.getEndPoint();
				pointTransformer.transform(end, tmp);

				int yPos = convertToUnits(tmp.y + 150);
				//X is mirrored across the mark width when it is known
				int xPos = 0;
				if(widthOffset > 0){
					xPos = convertToUnits((widthOffset - tmp.x) - 2150);
				}else{
					xPos = convertToUnits(tmp.x - 2150);
				}
				// A LineTo becomes a pen-down move, which cuts from the current position to this
				// point.
				ByteString buf = HPGL2CommandBuilder.PenDown(xPos,yPos).add(HPGL2CommandBuilder.Terminator);
				buf.add(0x0D);
				buf.add(0x0A);
				port.write(buf.getBytes());
			}
			else if( segment instanceof CubicToSegment )
			{
				ErrorLog.getInstance().logInfo("CurveTo");
				Point c1 = segment.getFirstControlPoint();
				Point c2 = segment.getSecondControlPoint();
				Point end = segment.getEndPoint();
				
				// The results are written back into c1, c2 and end, so each point is transformed
				// in place rather than through tmp.
				pointTransformer.transform(c1, c1);
				pointTransformer.transform(c2, c2);
				pointTransformer.transform(end, end);
				Point hpglPoints[] = new Point[3];

				if(widthOffset > 0){
					// These points already have the 2150 and 150 offsets applied, and
					// convertToUnits(Point) then applies those offsets again before scaling.
					hpglPoints[0] = convertToUnits(new Point(( widthOffset-c1.x) - 2150, c1.y + 150));
					hpglPoints[1] = convertToUnits(new Point(( widthOffset-c2.x) - 2150, c2.y + 150));
					hpglPoints[2] = convertToUnits(new Point(( widthOffset-end.x) - 2150, end.y + 150));
				}else{
					hpglPoints[0] = convertToUnits(new Point(c1.x - 2150, c1.y + 150));
					hpglPoints[1] = convertToUnits(new Point(c2.x - 2150, c2.y + 150));
					hpglPoints[2] = convertToUnits(new Point(end.x - 2150, end.y + 150));
				}

				ByteString buf = HPGL2CommandBuilder.BezierAbsolute(hpglPoints[0], hpglPoints[1], hpglPoints[2]).add(HPGL2CommandBuilder.Terminator);
				port.write(buf.getBytes());
			}
		}
	}

	@Override
	public void cut(CutLayer layer) throws IOException, CutterException
	{
		String name = layer.getCutLayerSettingName();

		ByteString buf = new ByteString(256);
		// IN; leads the layer so that the settings that follow start from the device's initial
		// state.
		buf.add("IN;");
		
		// A layer without a setting name relies on loadLayerSettings having been called with a GR
		// layer setting first, since default_layerSettings supplies the name.
		if (name == null)
			name = default_layerSettings.getName();
		
		// The match ignores case and the last matching entry wins; if nothing matches,
		// layerSettings keeps its previous value.
		for( ICutterSetting ls : layerSettingsList )
		{
			if( name.equalsIgnoreCase(ls.getName()) )
			{
				layerSettings = (RolandGRCutLayerSetting) ls;
			}
		}

		if( layerSettings != null )
		{
			// Speed, force and blade offset are sent only when the layer overrides the device's
			// own settings; for example an offsetValue of 0.25 is sent as !ST1,250 because the
			// product is cast to int.
			if( !layerSettings.deviceSettingsCut )
			{
				buf.add("VS" + layerSettings.speedValue + ";");
				buf.add("!FS" + layerSettings.forceValue + ";");
				buf.add("!ST1," + (int)(layerSettings.offsetValue*1000.0) + ";");
				buf.add(0x0D);
				buf.add(0x0A);
			}
			if( layerSettings.perfLayer )
			{
				String options = ";";
				
				// With device perforation settings the command is just !PE1;, otherwise half
				// length, half force and deep length follow as parameters.
				if( !layerSettings.deviceSettingsPerf )
					options = "," +
							layerSettings.halfLengthValue + "," +
							layerSettings.halfForceValue + "," +
							layerSettings.deepLengthValue + ";";
				
				buf.add("PU;!PE1" + options);
				buf.add(0x0D);
				buf.add(0x0A);
			}
			else
			{
				buf.add("PU;!PE0;");
				buf.add(0x0D);
				buf.add(0x0A);
			}
		}

		// The settings are written before any path, so they apply to every path in this layer.
		port.write(buf);

		//cut the vector objects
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
		ByteString buf = new ByteString(256);
		// Lifts the pen and moves it to the origin before the reset, so the carriage is parked
		// once the job ends.
		port.write(HPGL2CommandBuilder.PenUp(0,0).add(HPGL2CommandBuilder.Terminator));
		buf.add(0x1b).add("%-12345X@PJL RESET").add(0x0A);
		buf.add("@PJL ENTER LANGUAGE=RESET").add(0x0A);
		port.write(buf);
		
		if( port != null )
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
	public boolean hasUI() {
		return false;
	}
	
	@Override
	public boolean driverSupports(SupportedFeature feature)
	{
		// Only MULTILAYERSETTINGS, CUTFILE and LAYEROPTIONS are reported as supported; every other
		// feature returns false.
		if (feature == SupportedFeature.MULTILAYERSETTINGS)
			return true;
		if (feature == SupportedFeature.CUTFILE)
			return true;
		if (feature.equals(SupportedFeature.LAYEROPTIONS))
			return true;
		return false;
	}
	
	@Override
	public JComponent createProxy(UIProperty property, UIType type) {
		return new JPanel();
	}
	
	//scales cutfile coordinates to cutter units
	private static int convertToUnits(int pixels){
		// Divides by 2.5 and truncates toward zero, e.g. 1000 gives 400, 7 gives 2 and -7 gives
		// -2.
		return (int) (pixels/2.5);
	}

	private Point convertToUnits(Point p){
		// Applies the same 2150 and 150 shifts used for lines before scaling, e.g. (3000, 850)
		// gives (340, 400).
		return new Point(convertToUnits(p.x-2150), convertToUnits(p.y+150));
	}

}
