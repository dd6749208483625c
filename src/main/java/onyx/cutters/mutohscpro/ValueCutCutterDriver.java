/*
 * Turns a CutFile into cutter commands written to a port, partly through an MHGL2 language object
 * and partly as D command strings that start with the two-byte ESC_CHAR prefix. The public
 * constructor wraps every non-folder port in a BufferedPort. open() then opens the port and
 * initialises the language on it. Under automatic alignment it shifts the file so its top-left
 * registration mark sits at the origin and cuts the file once per frame, cropped to the box
 * spanned by a pair of marks; under any other alignment it cuts the file once without cropping.
 * Cutting goes file, then layer, then path: per layer it sends tool settings and up to eight named
 * user line patterns, and path coordinates are divided by 2.5 before they are sent. The pattern
 * slots, the last cut end point and an interrupted flag are kept across these calls, and close()
 * flushes the language and closes the port.
 */
package onyx.cutters.mutohscpro;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.comm.BufferedPort;
import onyx.core.comm.FolderPort;
import onyx.core.comm.IPort;
import onyx.core.comm.PortType;
import onyx.core.cutfile.CutAlignmentMethod;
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
import onyx.core.util.ByteString;
import onyx.cutters.languages.mhgl2.MHGL2;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.LineUtils;

/**
 * ValueCutCutterDriver
 * 
 * Cutter driver for the Mutoh SC-Pro cutter, which is driven
 * through the MHGL2 cutter language.
 * 
 * This driver utilizes the MHGL2 language class to actually do
 * the low level work.
 * 
 */

public class ValueCutCutterDriver implements ICutterDriver
{
	// ATTRIBUTES
	protected static final ByteString ESC_CHAR = new ByteString(2).add((byte)0x1b).add((byte)0x2e);
	/**
	 * Formats and sends the cutter-language commands; open() binds it to the port through init(),
	 * so every language call in the cut methods depends on open() having run first.
	 */
	private MHGL2 	language;
	private IPort	port;
	/**
	 * Passed to CutFileUtils when open() picks the top-left, top-right and bottom-left marks; it
	 * starts at ROTATE_0 and changes only through setRotation().
	 */
	private Rotate	rotation = Rotate.ROTATE_0;
	Collection<ICutterSetting> jobSettingsList;
	/**
	 * Named layer settings searched by cut(CutLayer, Rectangle); a layer whose setting name
	 * matches one of these, ignoring case, uses it instead of layerSettings.
	 */
	Collection<ICutterSetting> layerSettingsList;
	ValueCutCutterSetting cutterSettings;
	ValueCutCutJobSetting jobSettings;
	ValueCutCutLayerSetting layerSettings;
	/**
	 * Identity as constructed and not changed anywhere in this class, so each transform() call
	 * only copies coordinates into the target Point, rounding any fractional source value to the
	 * nearest int.
	 */
	private AffineTransform pointTransformer;
	private int LastRow;
	private int CurrentPattern = 1;
	/**
	 * Eight user line pattern slots, each holding the layer-setting name that claimed it or an
	 * empty string when free; slot q is pattern number q+1.
	 */
	private String[] LinePatternSettings;
	/**
	 * Set whenever an InterruptedException passes through open() or a cut method, just before it
	 * is rethrown.
	 */
	private boolean interrupted;
	private boolean isPortOpen;
	private boolean forwardJob = false;
	/**
	 * End point, in converted units, of the last cropped segment; it starts at (0,0) and carries
	 * over between paths, layers and frames, so a segment beginning exactly there is cut without a
	 * preceding move.
	 */
	private Point priorEnd = new Point();
	private boolean autoForward;
	/**
	 * Copied from the cut file in open(); AUTOMATIC selects the frame-by-frame, mark-aligned
	 * cutting.
	 */
	private CutAlignmentMethod alignment;


	// PRIVATE CONSTRUCTOR
	private ValueCutCutterDriver()
	{
		// Shared setup for the public constructor; the port stays closed until open().
		language = new MHGL2();
		interrupted = false;
		isPortOpen = false;
		pointTransformer = new AffineTransform();
	}
	
	// PUBLIC IMPLEMENTATION
	public ValueCutCutterDriver(IPort port, ICutterSetting cutterSettingsList, Collection<ICutterSetting> jobSettingsList, 
			Collection<ICutterSetting> layerSettingsList, boolean autoForward)
	{
		this();
		// Folder ports are kept as given; any other port is wrapped in a BufferedPort, and that
		// wrapper is what open(), the writes and close() use.
		if(port.type() == PortType.Folder)
			this.port = port;
		else
			this.port = new BufferedPort(port);
		// The setting passed here must be a ValueCutCutterSetting or the cast throws
		// ClassCastException; jobSettings and layerSettings stay null until loaded.
		this.cutterSettings = (ValueCutCutterSetting) cutterSettingsList;
		this.jobSettingsList = jobSettingsList;
		this.layerSettingsList = layerSettingsList;
		this.autoForward = autoForward;
	}

	/**
	 * Each loader only casts and stores, so a setting of another class fails with
	 * ClassCastException, not CutterSettingException.
	 */
	public void loadCutterSettings(ICutterSetting settings) throws CutterSettingException
	{
			cutterSettings = (ValueCutCutterSetting) settings;

	}
	
	public void loadJobSettings(ICutterSetting settings) throws CutterSettingException
	{
			jobSettings = (ValueCutCutJobSetting) settings;
	}
	
	public void loadLayerSettings(ICutterSetting settings) throws CutterSettingException
	{
			// The layer setting stored here is the fallback for layers whose setting name matches
			// nothing in layerSettingsList.
			layerSettings = (ValueCutCutLayerSetting) settings;
	}
	
	public void setRotation(Rotate rotation) {
		this.rotation  = rotation;
	}

	/**
	 * Opens the port, sends the alignment setup and cuts the whole file; the cut methods rely on
	 * the port being open, the language initialised and the pattern slots reset here.
	 */
	public void open(CutFile cutFile) throws IOException, CutterException, InterruptedException
	{
		LinkedList<CutPath> notcutpaths = new LinkedList<CutPath>();
		// h_count counts marks sharing the first mark's x, count those sharing its y, and
		// Xdistance keeps the x offset of the first mark found in another column.
		int count = 0, h_count = 0, Xdistance = 0, cutX = 1, cutY = 1;
		AffineTransform originalTransform = new AffineTransform();
		AffineTransform translateTransform = new AffineTransform();
		
		CutFile singleFrameFile;
		
		// Set the cut file rotation to 0.
		originalTransform.rotate(0.0);
		
		alignment = cutFile.alignment;
				
		// The slots are reset on every open(), so pattern numbering starts again from 1 for each
		// file.
		LinePatternSettings = new String[8];
		
		for (int q = 0; q < 8; q++)
		{
			LinePatternSettings[q] = new String();
		}
		
		Collection<CutRegMark> cutFileRegList = null;
		Collection<CutRegMark> singleFrameMarks = null;

			// The raw mark list is used only for counting below; frame corners come from the
			// shifted copy built later.
			cutFileRegList = cutFile.getRegistrationMarks();
		
		
		try
		{
			// An RS232 port is closed first so the open() below starts from a closed port.
			if(port.type() == PortType.RS232)
				port.close();
			else if (port.type() == PortType.Folder)
			{
				// The output name is jobName + "_MF" + fileName from its first underscore on +
				// ".plt": "abc_12" gives jobName_MF_12.plt, a name without an underscore is kept
				// whole, and an empty name gives jobName_MF.plt.
				String filename = cutFile.fileName;
				//Does filename contain an underscore?
				if (!filename.isEmpty())
				{
					if (filename.indexOf((int)'_') >= 0)
						filename = filename.substring(filename.indexOf((int)'_'));
				}
				((FolderPort)port).setFile(cutFile.jobName + "_MF" + filename + ".plt");
				//force forward job if it's going to a folder
				forwardJob = true;
			}
			else if(port.type() == PortType.FILE)
			{
				forwardJob = true;
			}
			
			port.open();
			// The flag is set only once open() has returned, so cleanup() won't close a non-RS232
			// port that failed to open.
			isPortOpen = true;
			language.init(port);
			 
			CutRegMark TopLeftMark = CutFileUtils.getTopLeftMark(cutFile, rotation);
			CutRegMark TopRightMark = CutFileUtils.getTopRightMark(cutFile, rotation);
			CutRegMark BottomLeftMark = CutFileUtils.getBottomLeftMark(cutFile, rotation);
			int max_width = TopRightMark.x - TopLeftMark.x;
			int max_height = BottomLeftMark.y - TopLeftMark.y;
			
			////convert from DPI to Units
			int width_units = this.convertToUnits(TopRightMark.x - TopLeftMark.x);
			// Example: marks 1000 apart give 400 after convertToUnits.
			int height_units = this.convertToUnits(BottomLeftMark.y - TopLeftMark.y);
			boolean first=true;
			CutRegMark FirstMark = null;
			
			//Collect count of CutRegs for count and even distribution
			for (CutRegMark cutreg : cutFileRegList)
			{
				if (first)
				{
					FirstMark = cutreg;
					first = false;
				}
				
				// Example: marks (0,0), (0,500), (0,1000), (800,0), (800,500), (800,1000) in that
				// order give h_count 3, count 2 and Xdistance 800.
				if (cutreg.x == FirstMark.x)
				{
					h_count++;
				}
				else
				{
					if (Xdistance == 0)
						Xdistance = cutreg.x - FirstMark.x;                       
				}
				
				if (cutreg.y == FirstMark.y)
					count++;
			}
			
			// cutX, the frame count, is one less than the number of marks in the first column: 3
			// marks there give 2 frames.
			cutX = h_count - 1;
			cutY = count-1;
			
			boolean multiframe = true;

			//Count the CutRegs of the Multi-Frame Picture
			int marks_total = 0;
			
			// marks_total is the plain size of the mark list; it fixes which indices
			// createSegmentList reads.
			for (CutRegMark cutreg : cutFileRegList)
			{
				marks_total++;
			}
		
			
			// Both branches build the same shifted copy: the identity rotation, then a translation
			// by minus the top-left mark so that mark lands at (0,0) and every frame coordinate is
			// relative to it.
			if (multiframe)
			{
				singleFrameFile = cutFile.createTransformedCutFile(originalTransform);
			
				// Find the top left regmark of the unrotated file.
				CutRegMark first_mark = CutFileUtils.getTopLeftMark(singleFrameFile);

				// Translate points relative to the origin mark.
				translateTransform.translate(-first_mark.x, -first_mark.y);

				//  Perform translation.
				singleFrameFile = singleFrameFile.createTransformedCutFile(translateTransform);
				
				CutFileUtils.getTopLeftMark(singleFrameFile);
				
				// This is the new list of reg marks for handling the multi-frame
				singleFrameMarks = singleFrameFile.getRegistrationMarks();
			}
			else
			{
				singleFrameFile = cutFile.createTransformedCutFile(originalTransform);
			
				// Find the top left regmark of the unrotated file.
				CutRegMark neg_first_mark = CutFileUtils.getTopLeftMark(singleFrameFile);

				// Translate points relative to the origin mark.
				translateTransform.translate(-neg_first_mark.x, -neg_first_mark.y);

				//  Perform translation.
				singleFrameFile = singleFrameFile.createTransformedCutFile(translateTransform);
				
				CutFileUtils.getTopLeftMark(singleFrameFile);
				
				singleFrameMarks = singleFrameFile.getRegistrationMarks();
			} 
			
			// Only automatic alignment sends the D commands and cuts per frame; any other method
			// cuts the unshifted file once, uncropped.
			if (alignment == CutAlignmentMethod.AUTOMATIC)
			{
				// With the example marks, createSegmentList(list, 6, 2, 2) returns list indices 0,
				// 3, 2, 4; entries 2f and 2f+1 are the two corners of frame f.
				CutRegMark[] segmentMarks = createSegmentList(singleFrameMarks, marks_total, cutX, count).toArray(new CutRegMark[0]);
				int h_frames = h_count - 1;
				int firstRow_units = convertToUnits(segmentMarks[1].y);
				int xdistance_units = convertToUnits(Xdistance);
				
				ErrorLog.getInstance().logInfo("About to write to port");
				
				// D2 is sent only for exactly two marks in the first column and more than two in
				// the first row; each command except D4 ends with CR LF (13, 10).
				if (h_count == 2 && count > 2)
				{
					port.write(new ByteString(ESC_CHAR + "D2;" + height_units + ";" + width_units + ";"
							+ firstRow_units + ";" + xdistance_units + ":").add(13).add(10));
				}
				
				// D4 carries the rotated top-left mark's coordinates as they are, without
				// conversion to units.
				port.write(new ByteString(ESC_CHAR + "D4;" + TopLeftMark.x + ";" + TopLeftMark.y + ";1000:"));
				
				// More than two marks in the first column selects D10 with the frame count;
				// otherwise D1 sends only height and width.
				if (h_count > 2)
				{
					port.write(new ByteString(ESC_CHAR + "D10;" + height_units + ";" + width_units + ";"
							+ firstRow_units + ";" + xdistance_units + ";" + h_frames + ";0;1;0:").add(13).add(10));
				}
				else
				{
					port.write(new ByteString(ESC_CHAR + "D1;" + height_units + ";" + width_units + ":").add(13).add(10));
				}
				
				language.sendAdjustBladeDirection();
				
				Rectangle boundingBox = new Rectangle();
				Point framePoint = new Point();
				Point originPoint = new Point();
				
				if (multiframe)
				{
					language.useAutomaticMultiframeAlignment(cutX);
					
					// Cut each frame, cropped to the rectangle spanned by its pair of marks
					for (int f = 0; f < cutX; f++)
					{
						int index = f * 2;
						
						// framePoint and originPoint send the frame's two marks to the cutter,
						// while the crop box below is built from the same marks; both end up in
						// converted units.
						pointTransformer.transform(segmentMarks[index + 1], framePoint);
						pointTransformer.transform(segmentMarks[index], originPoint);
						
						int frameX = convertToUnits(framePoint.x);
						int frameY = convertToUnits(framePoint.y);
						int originX = convertToUnits(originPoint.x);
						int originY = convertToUnits(originPoint.y);
						
						int lowerRightX = convertToUnits(segmentMarks[index + 1].x);
						int lowerRightY = convertToUnits(segmentMarks[index + 1].y);
						int upperLeftX = convertToUnits(segmentMarks[index].x);
						int upperLeftY = convertToUnits(segmentMarks[index].y);
						
						// The crop box uses the same converted units as the path points that
						// cut(CutPath, Rectangle) compares against it.
						boundingBox.x = upperLeftX;
						boundingBox.y = upperLeftY;
						boundingBox.width = lowerRightX - upperLeftX;
						boundingBox.height = lowerRightY - upperLeftY;
						
						// Checked before any command for this frame is sent, so an interrupt seen
						// here sends nothing for the next frame.
						if (Thread.currentThread().isInterrupted())
						{
							throw new InterruptedException("Cut interrupted");
						}
						
						// The last frame gets stopMultiFrameVC, the first startMultiFrameVC and
						// the others normalMultiFrameVC with the 1-based frame number; with a
						// single frame only stopMultiFrameVC is sent.
						if (f + 1 == cutX)
						{
							language.stopMultiFrameVC(cutX);
						}
						else if (f == 0)
						{
							language.startMultiFrameVC();
						}
						else
						{
							language.normalMultiFrameVC(f + 1);
						}
						
						language.addMultiFrameSegmentVC(originX, originY, frameX, frameY);
						
						// The whole shifted file is cut for every frame, and cropping keeps only
						// what lies inside this frame's box; pen up and endMultiFrameVC then close
						// the frame.
						this.cut(singleFrameFile, boundingBox);
						language.PenUp(true);
						language.endMultiFrameVC(f);
					}
				}
				
				language.endAutomaticMultiframeAlignmentVC();
			}
			else	
			{
				// The original file, not the shifted copy, is cut here.
				this.cut(cutFile, null); 
				language.PenUp(true);
			}
		}
		catch(InterruptedException e)
		{
			// Only interruption closes the port here; other exceptions leave that to close().
			cleanup();
			interrupted = true;
			throw e;
		}
	}

	public void cut(CutFile cutFile) throws IOException, CutterException, InterruptedException
	{
		try
		{
			for(CutLayer layer : cutFile.getLayers())
				this.cut(layer);
		}
		catch(InterruptedException e)
		{
			interrupted = true;
			throw e;
		}
	}
	
	/**
	 * @see onyx.core.cutter.ICutterDriver#cut(onyx.core.cutfile.CutLayer )
	 */
	public void cut(CutLayer layer) throws IOException, CutterException, InterruptedException
		{
		try{
			for (CutPath subpath : layer.getPaths())
			{
				this.cut(subpath);
			}
		}
		catch(InterruptedException e)
		{
			interrupted = true;
			throw e;
		}
		}
	
	public void cut(CutPath path) throws IOException, CutterException, InterruptedException
	{
		
	}
	
	/**
	 * Called by open() for each frame; passes the same box, or null for no cropping, to every
	 * layer.
	 */
	public void cut(CutFile cutFile, Rectangle boundingBox)  throws IOException, CutterException, InterruptedException
	{
		try
		{
			for(CutLayer layer : cutFile.getLayers())
				this.cut(layer, boundingBox);
		}
		catch(InterruptedException e)
		{
			interrupted = true;
			throw e;
		}
	}

	public void cut(CutLayer layer, Rectangle boundingBox) throws IOException, CutterException, InterruptedException
	{
		try
		{
				// Starts from the loaded layer setting; any list entry whose name matches the
				// layer's setting name, ignoring case, replaces it, and since the loop doesn't
				// stop, the last match wins.
				ValueCutCutLayerSetting layerSettings = this.layerSettings;
				
				String tempName = layer.getCutLayerSettingName();
				for (ICutterSetting tempSettings : layerSettingsList)
				{
					if(tempName != null && tempName.equalsIgnoreCase(tempSettings.getName()))
					
						layerSettings = (ValueCutCutLayerSetting)tempSettings;
				}
				
				// With no setting at all, no tool, speed or pattern commands go out, but the paths
				// are still cut.
				if(layerSettings != null)
				{
					if(layerSettings.UseCutterDefault == false)
					{
						// Tool values of 5 and up select cutting tool 1; lower values select tool
						// 0.
						if(layerSettings.Tool >= 5)
						{
							language.setCuttingTool(1);
						}
						else
						{
							language.setCuttingTool(0);
						}
						
						language.sendSpeedSetting(layerSettings.speed);
						language.sendAccelerationSetting(layerSettings.acceleration);
						language.sendForceFSSetting(layerSettings.force);
						language.sendToolOffset(layerSettings.offset);
					}
					else
					{
						// UseCutterDefault sends the no-argument forms of the same four settings
						// instead of the layer's values.
						language.sendSpeedSetting();
						language.sendAccelerationSetting();
						language.sendForceFSSetting();
						language.sendToolOffset();
					}
						
					if (layerSettings.Pattern)
					{
						int q, patno = 1; 
						int l;
						double templength = 0.0;
						LastRow = 0;
						
						// Slots fill in order, so a stored name is found before the first free
						// slot and a new name claims that slot: the third distinct name gets slot
						// 2 and pattern 3. An empty layer name matches the first free slot without
						// claiming it.
						patno = CurrentPattern;
						
						// Find or allocate one of the 8 user line pattern slots
						for (q = 0; q < 8; q++)
						{
							// Names are compared by value, so equal names match the same slot.
							if (LinePatternSettings[q].equals(layerSettings.getName()))
							{
								patno = q+1;
								break;
							}
							else
							{
								if (LinePatternSettings[q].isEmpty())
								{
									LinePatternSettings[q] = layerSettings.getName();
									patno = q+1;
									CurrentPattern++;
									break;
								}	
							}
						}	
						
						// q reaches 8 only when all eight slots hold other names; a warning dialog
						// is shown and the layer is abandoned with a CutterException.
						if (q == 8) 
						{
							OnyxApp.getOwningFrame();
							new MessageDialog(null,SCPROCutter.getString("message_too_many_custom_lines"),SCPROCutter.getString("message_error"),MessageDialog.WARNING_MESSAGE,false).showDialog(true);
							throw new CutterException("Max Lines Exceeded");
						}
							
						// PatternDef is read as ten pairs of values; LastRow becomes one past the
						// last pair with either value positive, so pairs (2,1), (0,0), (3,0) give
						// LastRow 3.
						for (l = 0; l < 10; l++)
						{
							if (layerSettings.PatternDef[(l * 2)] > 0.0)
								LastRow = l + 1;
							else if (layerSettings.PatternDef[(l * 2) + 1] > 0.0)
									LastRow = l + 1;
						}
						
						language.startUserLine(patno);

						// Every pair up to LastRow is sent, zero pairs in between included, and
						// templength sums them: 2+1+0+0+3+0 = 6 for the example.
						for (l = 0; l < LastRow; l++) 
						{
							language.addUserLineGaps(layerSettings.PatternDef[(l * 2)], layerSettings.PatternDef[(l * 2) + 1]);
							templength += layerSettings.PatternDef[(l * 2)] + layerSettings.PatternDef[(l * 2) + 1];
						}
						
						language.endUserLine(patno, templength, layerSettings.PatternSpreading);
					}
						
					// The settings are ended and flushed before any path of the layer is sent.
					language.sendCRLF();
					language.flush();
					
				}
				
			//cut the cuts in the layer (if there are any)
			for (CutPath path : layer.getPaths())
			{
				this.cut(path,boundingBox);
				// Flushing after each path pushes its commands out before the next path starts.
				language.flush();
			}
			
			// The pattern reset follows the job setting, not the layer's, and is skipped while no
			// job setting is loaded.
			if (jobSettings != null)
			{
				if (jobSettings.Pattern)
					language.resetUserLine();	
			}
		}
		catch(Exception e)
		{
			// InterruptedException and IOException are rethrown unchanged; anything else is cast
			// to CutterException, the remaining checked type this method declares.
			if(e instanceof InterruptedException)
			{
				interrupted = true;
				throw (InterruptedException)e;
			}
			else if(e instanceof IOException)
			{
				throw (IOException)e;
			}
			else
			{
				throw (CutterException)e;
			}
		}
	}
	
	/**
	 * Cut a CutPath object, using the settings for its parent layer
	 * @param path: the CutPath to cut
	 * @param boundingBox: the frame to crop the path to, or null to cut it uncropped
	 */
	public void cut(CutPath path, Rectangle boundingBox) throws IOException, CutterException, InterruptedException
	{
		try
		{
			Point moveto;
			Point lineto;
			// p1 and p2 are replaced by fresh Points from convertToUnits on each line segment, so
			// these first objects only seed segment.
			Point p1 = new Point();
			Point p2 = new Point();
			Point point1 = new Point();
			Point point2 = new Point();
			Line2D segment = new Line2D.Double(p1,p2);
			Line2D segmentClipped = new Line2D.Double(p1,p2);

			int count = 0;
			
			Collection<IPathSegment> pathSegments;
			
			// if the driver supports the curve, get the curve segments, so curves can be retained
			// in the cut file, instead of being interpolated to a bunch of lines. 
			if(driverSupports(SupportedFeature.CURVES))
			{				
				// get all the path segments, including curves
				pathSegments = path.getPathSegments();
			}
			else
			{
				// get the flattened path segments, so curves are converted to lines.
				pathSegments = path.getPathSegmentsFlattened();
			}
			
			// iterate through the segments
			for (IPathSegment segment1 : pathSegments)
			{
				// Without a box each segment is sent unchanged: MOVE_TO becomes a move and every
				// other type a cut, both to the end point in units.
				if (boundingBox == null)
				{
					// Add the cut command or move command depending on segment type.
					if (segment1.getSegmentType() == IPathSegment.Type.MOVE_TO)
					{
						moveto = convertToUnits(segment1.getEndPoint());
						language.moveToCRLF(moveto, false);
					}
					else
					{
						lineto = convertToUnits(segment1.getEndPoint());
						language.cutToCRLF(lineto, false);
					}
					continue;
				}
				
				// With a box only LINE_TO segments are cut; each cut segment that doesn't continue
				// from priorEnd gets its own move to its clipped start.
				if(segment1.getSegmentType() != IPathSegment.Type.MOVE_TO && segment1.getSegmentType() == IPathSegment.Type.LINE_TO)  //Just cut if it's a line segment
				{
					p1 = convertToUnits(segment1.getStartPoint());
					p2 = convertToUnits(segment1.getEndPoint());
					
					segment.setLine(p1.x, p1.y, p2.x, p2.y);
					
					// Clip the segment to window 
					segmentClipped = cropToFrame(segment, boundingBox);
					
					if (segmentClipped != null)  //skip when no portion of the line crosses the frame
					{
						// The clipped doubles are truncated here, while transform() rounds into
						// point1, so a fractional clip start can differ by one between p1 and
						// point1.
						p1.x = (int)segmentClipped.getX1();
						p1.y = (int)segmentClipped.getY1();
						p2.x = (int)segmentClipped.getX2();
						p2.y = (int)segmentClipped.getY2();
						
						pointTransformer.transform(p2, point2);
						
						// A segment starting at the previous end is cut without a move; one that
						// also ends there has zero length, sends nothing and only increments
						// count.
						if (priorEnd.x == p1.x && priorEnd.y == p1.y)
						{
							// the segment continues from the previous end point
							if (priorEnd.x == p2.x && priorEnd.y == p2.y)
							{
								count++;
							}
							else
							{
								language.cutToCRLF(point2, false);
							}
						}
						else
						{
							pointTransformer.transform(segmentClipped.getP1(), point1);
							language.moveToCRLF(point1, false);
							language.cutToCRLF(point2, false);
						}
							
						// priorEnd takes the clipped end even when nothing was sent, so the next
						// segment is compared against it.
						priorEnd.x = p2.x;
						priorEnd.y = p2.y;
					}
				}
				
				//give the cutter a chance to stop when interrupt is requested
				if (Thread.currentThread().isInterrupted()) {
					// Checked after each segment so a stop request ends the path between commands.
					throw new InterruptedException("Cut interrupted");
					}
			}
		}
		catch(Exception e)
		{
			if(e instanceof InterruptedException)
			{
				interrupted = true;
				throw (InterruptedException)e;
			}
			else if(e instanceof IOException)
			{
				throw (IOException)e;
			}
			else
			{
				throw (CutterException)e;
			}
		}
	}


	
	/**
	 * @see onyx.core.cutter.ICutterDriver#close()
	 */
	public void close() throws IOException, CutterException, InterruptedException {
		// If flushing fails, the port is still closed before the IOException is passed on.
		try {
			language.flush();
			cleanup();
		} catch (IOException e) {
			cleanup();
			throw e;
		}
	}

	private void cleanup() throws IOException {
		// An RS232 port is closed whatever isPortOpen says, other ports only while marked open;
		// clearing the flag after the first close keeps the second test from closing the port
		// again.
		if(port != null && port.type() == PortType.RS232){
			port.close();
			isPortOpen = false;
		}
        if (port != null && isPortOpen) {
            port.close();
            isPortOpen = false;
        }
	}

	/**
	 * Roll-server reading is not offered: enabling and disabling report false and reading returns
	 * null.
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

	public boolean hasUI()
	{
		return false;
	}
	
	/**
	 * Only MULTILAYERSETTINGS and LAYEROPTIONS are reported as supported; every other feature,
	 * CURVES included, gets false.
	 */
	public boolean driverSupports(SupportedFeature feature)
	{
		if(feature == SupportedFeature.MULTILAYERSETTINGS)
			return true;
		else if(feature.equals(SupportedFeature.LAYEROPTIONS))
            return true;
        else
			return false;			
	}
	
	/**
	 * Divides by 2.5 and truncates toward zero: 1000 gives 400, 7 gives 2 and -7 gives -2.
	 */
	protected static int convertToUnits(int value)
	{
		return (int)((double)value / 2.5);
	}
	protected static Point convertToUnits(Point point)
	{
		// Returns a new Point and leaves the argument unchanged.
		Point p = new Point();
		p.x = convertToUnits(point.x);
		p.y = convertToUnits(point.y);
		
		return p;

	}
	
	public javax.swing.JComponent createProxy(UIProperty prop, UIType type) {
		
		// No settings UI: every property gets an empty JPanel.
		return new javax.swing.JPanel();		
	}

	/**
	 * Picks two marks per frame by index: count is the total, h_count the number of frames and
	 * h_index the marks in the first row. For count 6, h_count 2 and h_index 2 it returns indices
	 * 0, 3, 2, 4; for one frame only 0 and count - h_index. No index is range-checked, so the
	 * arguments must match the list.
	 */
	public LinkedList<CutRegMark>createSegmentList(Collection<CutRegMark>collist,int count, int h_count, int h_index)  throws IOException
	{
		CutRegMark[] regmarklist;
		CutRegMark CurrentRegMark = new CutRegMark(0,0,"onyx");
		LinkedList<CutRegMark> seglist = new LinkedList<CutRegMark>();
		
		// toArray keeps the collection's iteration order, and that order is what the indices refer
		// to.
		regmarklist = collist.toArray(new CutRegMark[collist.size()]);
		
		seglist.add(regmarklist[0]);
		if (h_count > 1)
		{
			seglist.add(regmarklist[h_index + 1]);
			
			for (int c = 1;c < (h_count - 1);c++)
			{
				seglist.add(regmarklist[h_index + 2 * c - 2]);
				seglist.add(regmarklist[h_index + 2 * c + 1]);
			}
			
			seglist.add(regmarklist[count - (h_index + 2)]);
		}
		seglist.add(regmarklist[count - (h_index)]);
		
		return seglist;
	}
			
	/**
	 * Returns the part of the segment inside the box, the segment itself when both ends are
	 * inside, or null when no inside part is found.
	 */
	public static Line2D cropToFrame(Line2D seg, Rectangle bbox)
	{
		Point2D ul, ur, lr, ll, A, B;
		
		ul = new Point(bbox.x,bbox.y);    // UL corner
		ur = new Point(bbox.x + bbox.width, bbox.y);  // UR corner
		lr = new Point(bbox.x + bbox.width, bbox.y + bbox.height);  // LR corner
		ll = new Point(bbox.x, bbox.y + bbox.height);   // LL corner
		
		A = seg.getP1();
		B = seg.getP2();

		boolean Astatus, Bstatus;
		
		// Rectangle.contains counts the left and top edges as inside but the right and bottom
		// edges as outside: in box (0,0,100,50), (0,10) is inside and (100,10) is not.
		Astatus = bbox.contains(A);
		Bstatus = bbox.contains(B);
		
        //Case1: When both endpoints of line are inside the rectangle.
		if (Astatus && Bstatus)
		{
			return seg;
		}
		
		//Case2: Line starts or ends within the rectangle, but not both
		if ((Astatus && !Bstatus) || (!Astatus && Bstatus)) 
		{
			// An inside end on the upper-left corner is not where the line leaves the box
			boolean fromUl = ul.equals(Astatus ? A : B);
			//Figure out which corner(s) the line overlaps
			if (seg.ptSegDist(ul) == 0.0 && !fromUl)
			{
				//keep the endpoint that is inside the box
				if (Astatus)
				{
					return new Line2D.Double(A, ul);
				}
				else
				{
					return new Line2D.Double(ul, B);
				}
			}
			else if (seg.ptSegDist(ur) == 0.0)
			{
				if (Astatus)
				{
					return new Line2D.Double(A, ur);
				}
				else
				{
					return new Line2D.Double(ur, B);
				}
			}
			
			else if (seg.ptSegDist(lr) == 0.0)
			{
				// A segment through a corner is clipped at that corner, keeping the inside end:
				// A=(50,50) inside box (0,0,100,100) and B=(150,150) outside pass through
				// (100,100), giving (50,50)-(100,100).
				if (Astatus)
				{
					return new Line2D.Double(A, lr);
				}
				else
				{
					return new Line2D.Double(lr, B);
				}
			}
			
			else if (seg.ptSegDist(ll) == 0.0)
			{
				if (Astatus)
				{
					return new Line2D.Double(A, ll);
				}
				else
				{
					return new Line2D.Double(ll, B);
				}
			}

			 // Figure out which side the line crosses and calculate the intersection point. 
			Point ip = null;
			// Sides are tried top, right, bottom, left and the first crossing wins; top and left
			// are skipped when the inside end sits on the upper-left corner, since both sides pass
			// through it.
			if (!fromUl && seg.intersectsLine(ul.getX(), ul.getY(), ur.getX(), ur.getY()))
			{
				ip = LineUtils.findSegIntersectionPoint(A, B, ul, ur);
			}
			else if (seg.intersectsLine(ur.getX(), ur.getY(), lr.getX(), lr.getY()))
			{
				ip = LineUtils.findSegIntersectionPoint(A, B, ur, lr);
			}
			else if (seg.intersectsLine(ll.getX(), ll.getY(), lr.getX(), lr.getY()))
			{
				ip = LineUtils.findSegIntersectionPoint(A, B, ll, lr);
			}
			else if (!fromUl && seg.intersectsLine(ul.getX(), ul.getY(), ll.getX(), ll.getY()))
			{
				ip = LineUtils.findSegIntersectionPoint(A, B, ul, ll);
			}

			// When no side reports a crossing, null is returned even though one end is inside.
			if (ip != null)
			{
				// Generate the new line segment based on which one was inside.
				if (Astatus)
				{
					return new Line2D.Double(A,ip);
				}
				else
				{
					return new Line2D.Double(ip,B);
				}
			}
			else
			{
				return null;
				
			}
		}
		
		//Case3: When both endpoints of line are outside the rectangle.
		//The line may then cross 0, 1, or 2 sides of the bounding rectangle
		if ((!Astatus && !Bstatus)) 
		{	
			//set of intersection points.
			Point ip1 = null;
			// ip1 takes the first point found and ip2 each later one, corners first and then the
			// sides in the same order as above.
			Point ip2 = null;
			SortedSet<Point> intersectingPoints = new TreeSet<Point>();
			
			//each corner is checked to see if it lies on the segment
			if (seg.ptSegDist(ul) == 0.0)
			{
				if (ip1 == null)
					ip1 = (Point)ul;
				else
					ip2 = (Point)ul;
			}
			if (seg.ptSegDist(ur) == 0.0)
			{
				if (ip1 == null)
					ip1 = (Point)ur;
				else
					ip2 = (Point)ur;
			}
			if (seg.ptSegDist(lr) == 0.0)
			{
				if (ip1 == null)
					ip1 = (Point)lr;
				else
					ip2 = (Point)lr;
			}
			if (seg.ptSegDist(ll) == 0.0)
			{
				if (ip1 == null)
					ip1 = (Point)ll;
				else
					ip2 = (Point)ll;
			}

						
			//returns null if there is no intersection
			Point ip = null;
			
			//next, check if the line crosses through any of the four sides
			if (seg.intersectsLine(ul.getX(), ul.getY(), ur.getX(), ur.getY()))
			{
				ip = LineUtils.findSegIntersectionPoint(A, B, ul, ur);
				if (ip != null) 
				{
					if (ip1 == null)
						ip1 = ip;
					else
						ip2 = ip;
				}
			}
			if (seg.intersectsLine(ur.getX(), ur.getY(), lr.getX(), lr.getY()))
			{
				ip = LineUtils.findSegIntersectionPoint(A, B, ur, lr);
				if (ip != null) 
				{
					if (ip1 == null)
						ip1 = ip;
					else
						ip2 = ip;
				}
			}
			if (seg.intersectsLine(ll.getX(), ll.getY(), lr.getX(), lr.getY()))
			{
				ip = LineUtils.findSegIntersectionPoint(A, B, ll, lr);
				if (ip != null) 
				{
					if (ip1 == null)
						ip1 = ip;
					else
						ip2 = ip;
				}
			}
			if (seg.intersectsLine(ul.getX(), ul.getY(), ll.getX(), ll.getY()))
			{
				ip = LineUtils.findSegIntersectionPoint(A, B, ul, ll);
				if (ip != null) 
				{
					if (ip1 == null)
						ip1 = ip;
					else
						ip2 = ip;
				}
			}
			
			//if there are two intersection points:
			
			if ((ip1 != null) && (ip2 != null))
			{
				// The pair is ordered by distance from the segment's first end so the clipped
				// piece keeps the original direction; a segment meeting the box at only one point
				// yields null.
				if (seg.getP1().distance(ip1) < seg.getP1().distance(ip2))
					return new Line2D.Double(ip1,ip2);   
				else   
					return new Line2D.Double(ip2,ip1);   
			}
			return null;
		}
		
		// The three cases cover every combination of the two inside flags, so control does not
		// reach this point.
		assert false;

		return seg;
	}
}
