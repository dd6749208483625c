/*
 * Streams a cut job to a port as HPGL-2 style commands, headed by an OptiSCOUT marker and grouped
 * under named, coloured lines. open must run first: it opens the port, builds the translation that
 * places the job's bounding box one mark size inside the origin, and writes the header and a
 * circle for each registration mark. Each layer cut may select a tool's pen, name and colour, then
 * writes its paths through the same translation, with x and y swapped on output. close lifts the
 * pen at the origin and closes the port.
 */
package onyx.cutters.colex;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.io.IOException;

import onyx.core.comm.IPort;
import onyx.core.cutfile.CubicToSegment;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutOption;
import onyx.core.cutfile.CutPath;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutfile.IPathSegment;
import onyx.core.cutfile.LineToSegment;
import onyx.core.cutfile.MoveToSegment;
import onyx.core.cutter.ICutterDriver;
import onyx.core.cutter.ICutterSetting;
import onyx.core.cutter.exceptions.CutterException;
import onyx.core.util.ByteString;
import onyx.cutters.languages.hpgl2.HPGL2CommandBuilder;
import onyx.framework.utils.DefaultParser;

/**
 * Writes cut data to a port in the OXF format.
 *
 */
public class OXFWriter
{
	private CutFile cutFile;
	private ICutterDriver driver;
	private IPort port;
	/**
	 * Set only by open, so cut calls need open to have run first; it shifts every point by the
	 * same offset.
	 */
	private AffineTransform pointTransformer;
	
	/**
	 * Only stores the collaborators; nothing is sent until open.
	 */
	public OXFWriter(ICutterDriver driver, IPort port)
	{
		this.driver = driver;
		this.port = port;
	}
	
	public boolean open(CutFile cutFile) throws IOException, InterruptedException
	{
		// Default registration mark size in inches, used when no MarkSize option is present; if
		// several are present the last one wins.
		double markSize = 0.197;
		
		port.open();

		Rectangle boundingBox = cutFile.calculateBoundingBox(true);
		
		for(CutOption op : cutFile.getCutOptions())
		{
			if(op.getOptionName().equals("MarkSize"))
				markSize = DefaultParser.parseDouble(op.getOptionValue());
		}
		
		// Convert from inches to plotter units (inches * 2540)
		int translatePoint = (int)(markSize * 2540);
		
		// Worked example: bounding box x = 1000 and mark size 0.197 give translatePoint =
		// (int)500.38 = 500, so x moves by -(1000 - 500) and 1000 maps to 500, leaving a one-mark
		// margin before the artwork.
		pointTransformer = AffineTransform.getTranslateInstance(
			-(boundingBox.x - translatePoint), 
			-(boundingBox.y - translatePoint));
		
		ByteString buffer = new ByteString(1024);
		
		// Initialize
		buffer.add(";OptiSCOUT;");
		// Pen 99 together with the regmark line name and black colour tags the registration marks
		// that follow.
		buffer.add(HPGL2CommandBuilder.SelectPen(99));
		buffer.add(HPGL2CommandBuilder.Terminator);
		
		// Write reg mark color
		String line = "regmark";
		String clr = "0,0,0";
		
		// LN names the line group and LC gives its colour as an RGB triple.
		buffer.add("LN" + line);
		buffer.add(HPGL2CommandBuilder.Terminator);
		buffer.add("LC" + clr);
		buffer.add(HPGL2CommandBuilder.Terminator);
		
		// The header goes out before any mark geometry so the marks fall under the regmark line.
		port.write(buffer);

			
		Point pt = new Point(0, 0);
		
		for(CutRegMark cutRegMark : cutFile.getRegistrationMarks())
		{	
			// Writes into the reused pt; a Point destination stores the transformed coordinates
			// rounded to integers.
			pointTransformer.transform(cutRegMark, pt);
	
			// Offset of the reg mark line
			pt.y += translatePoint / 2;
			
			ByteString buf = HPGL2CommandBuilder.PenUp(
					convertToUnits(pt.y),
					convertToUnits(pt.x)).add(
					HPGL2CommandBuilder.Terminator);
			
			port.write(buf.getBytes());
			
			// With the pen down, each arc is centred back on the mark itself (the half-mark offset
			// subtracted again) with radius translatePoint / 2, and four -90 degree sweeps from
			// the start point close the circle.
			buf = HPGL2CommandBuilder.PenDown().add(HPGL2CommandBuilder.Terminator);
			port.write(buf.getBytes());
			
			// Draw the reg mark circle as four quarter arcs
			buf = HPGL2CommandBuilder.ArcAbsolute(
				convertToUnits(pt.y) - translatePoint / 2,
				convertToUnits(pt.x),
				-90);
			port.write(buf.getBytes());

			buf = HPGL2CommandBuilder.ArcAbsolute(
					convertToUnits(pt.y) - translatePoint / 2,
					convertToUnits(pt.x),
					-90);
			port.write(buf.getBytes());

			buf = HPGL2CommandBuilder.ArcAbsolute(
					convertToUnits(pt.y) - translatePoint / 2,
					convertToUnits(pt.x),
					-90);
			port.write(buf.getBytes());

			buf = HPGL2CommandBuilder.ArcAbsolute(
					convertToUnits(pt.y) - translatePoint / 2,
					convertToUnits(pt.x),
					-90);
			port.write(buf.getBytes());
		}

		// Always true; failures surface only as exceptions.
		return true;
	}
	
	public void cut(CutLayer layer, ICutterSetting setting) throws IOException, CutterException
	{
		// A null or non-Colex setting writes no pen, line or colour, so the paths go out under
		// whatever pen is already selected.
		if(setting != null && setting instanceof ColexCutLayerSetting)
		{
			ByteString buffer = new ByteString(1024);

			// These defaults apply when toolSelected is outside 1 to 11.
			int pen = 0;
			String line = "Pen";
			String clr = "231,71,24";

			switch(((ColexCutLayerSetting)setting).toolSelected)
			{
			case 1:
				pen = 1;
				line = "Drag Knife";
				clr = "0,255,0";
				break;
			case 2:
				pen = 19;
				line = "Cut Out Knife";
				clr = "255,0,0";
				break;
			case 3:
				pen = 20;
				line = "Kiss Cutting Knife";
				clr = "0,0,255";
				break;
			case 4:
				pen = 21;
				line = "Creasing Wheel";
				clr = "191,191,64";
				break;
			case 5:
				pen = 22;
				line = "Oscillating knife";
				clr = "39,126,54";
				break;
			case 6:
				pen = 32;
				line = "V-Cut 45";
				clr = "184,170,50";
				break;
			case 7:
				pen = 33;
				line = "V-Cut 30";
				clr = "167,167,167";
				break;
			case 8:
				pen = 34;
				line = "V-cut 22.5";
				clr = "121,33,150";
				break;
			case 9:
				pen = 35;
				line = "V-Cut 15";
				clr = "196,60,11";
				break;
			case 10:
				pen = 36;
				line = "V-Cut 0";
				clr = "17,4,130";
				break;
			case 11:
				pen = 37;
				line = "Router";
				clr = "255,209,128";
				break;
			}

			// Each layer gets its own pen select, line name and colour before its paths.
			buffer.add(HPGL2CommandBuilder.SelectPen(pen));
			buffer.add(HPGL2CommandBuilder.Terminator);

			buffer.add("LN" + line);
			buffer.add(HPGL2CommandBuilder.Terminator);
			buffer.add("LC" + clr);
			buffer.add(HPGL2CommandBuilder.Terminator);

			port.write(buffer);
		}

		// Paths are written in layer order, each through the single-path cut.
		for(CutPath cutPath : layer.getPaths())
		{
			cut(cutPath);
		}
	}
	
	public void cut(CutPath cutPath) throws IOException, CutterException
	{
		Iterable<IPathSegment> segments = null;
		ByteString bufferString;
		
		Point pt = new Point(0, 0);
		
		// Drivers with curve support get the stored segments, so cubics can go out as Bezier
		// commands; others get the flattened segments.
		if(driver.driverSupports(ICutterDriver.SupportedFeature.CURVES))
		{
			segments = cutPath.getPathSegments();
		} else
		{
			segments = cutPath.getPathSegmentsFlattened();
		}
		
		// Iterate path data
		for(IPathSegment segment : segments)
		{
			// Segments of any other type produce no output.
			if(segment instanceof MoveToSegment)
			{	
				Point endPt = segment.getEndPoint();
				pointTransformer.transform(endPt, pt);

				bufferString = HPGL2CommandBuilder.PenUp(
					convertToUnits(pt.y),
					convertToUnits(pt.x)).add(
					HPGL2CommandBuilder.Terminator);
				
				port.write(bufferString.getBytes());
			}
			else if(segment instanceof LineToSegment)
			{
				Point endPt = segment.getEndPoint();
				pointTransformer.transform(endPt, pt);

				bufferString = HPGL2CommandBuilder.PenDown(
					convertToUnits(pt.y),
					convertToUnits(pt.x)).add(
					HPGL2CommandBuilder.Terminator);

				port.write(bufferString.getBytes());
			}
			else if(segment instanceof CubicToSegment)
			{
				Point pt1 = segment.getFirstControlPoint();
				Point pt2 = segment.getSecondControlPoint();
				Point endPt = segment.getEndPoint();
				
				// Unlike the other branches, results go back into the points returned by the
				// segment, and the x/y swap happens in convertToUnits(Point).
				pointTransformer.transform(pt1, pt1);	// Control Pt. 1
				pointTransformer.transform(pt2, pt2); 	// Control Pt. 2
				pointTransformer.transform(endPt, endPt);	// End Pt.
				
				bufferString = HPGL2CommandBuilder.BezierAbsolute(
						convertToUnits(pt1), convertToUnits(pt2), convertToUnits(endPt))
					.add(HPGL2CommandBuilder.Terminator);
				
				port.write(bufferString.getBytes());
			}
		}
		
		
	}
	
	public void close() throws IOException, CutterException, InterruptedException
	{
		// Raises the pen at the origin so the tool ends lifted.
		port.write(HPGL2CommandBuilder.PenUp(0, 0).add(HPGL2CommandBuilder.Terminator));
		
		if(port != null)
			port.close();
	}
	
	/**
	 * Identity mapping, since coordinates are already in plotter units.
	 */
	private static int convertToUnits(int x)
	{
		return x; // HPGL2 uses plotter units
	}
	
	// Swaps x and y
	private Point convertToUnits(Point point)
	{
		// Returns a new point with the axes exchanged, e.g. (3, 7) becomes (7, 3), matching the
		// y-first order used for pen moves.
		return new Point(convertToUnits(point.y), convertToUnits(point.x));
	}
	
	
}
