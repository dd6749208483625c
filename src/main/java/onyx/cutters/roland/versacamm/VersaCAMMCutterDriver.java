/*
 * Drives a Roland cutter over a buffered port by sending PJL job-control lines and HPGL2/RDGL3
 * plotting commands. Callers construct it, load settings, call open(file), then cut(file), which
 * cuts each layer and then each path, and finish with close(). open builds the point transform
 * that every cut call applies when the file uses registration alignment. cut(layer) replaces the
 * current layer settings by name before its paths are cut. convertToUnits divides by 2.5 and swaps
 * x and y before coordinates reach the command builder.
 */
package onyx.cutters.roland.versacamm;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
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
import onyx.core.util.ByteString;
import onyx.cutters.languages.hpgl2.HPGL2CommandBuilder;
import onyx.cutters.roland.RolandCutJobSetting;
import onyx.cutters.roland.RolandCutLayerSetting;
import onyx.cutters.roland.RolandCutterSetting;
import onyx.cutters.roland.RolandManualCutterSetting;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.UnitConvert;

public class VersaCAMMCutterDriver implements ICutterDriver
{

    /**
     * Escape byte that starts the printer reset "E" and the universal exit sequence "%-12345X"
     * sent in open and close.
     */
    private static final byte ESCAPE = (byte) 0x1b;
    /**
     * Each PJL command line is built as this prefix, a keyword, then PJL_END (a line feed).
     */
    private static final String PJL_START = "@PJL ";
    private static final byte PJL_END = (byte) 10;
    /**
     * Wraps the caller's port with a 1024-byte buffer; it is opened in open and closed in close.
     */
    private BufferedPort port ; // communications port for interfacing to the cutter
    /**
     * Kept as passed in; the shown methods never read it.
     */
    Collection<ICutterSetting> jobSettingsList;// list of jobSettings
    /**
     * Searched by name in cut(layer) to pick each layer's speed, force, offset and perforation
     * lengths.
     */
    Collection<ICutterSetting> layerSettingsList;// list of layerSettings
    private RolandCutterSetting cutterSettings;
    private RolandCutJobSetting jobSettings;
    private RolandCutLayerSetting layerSettings;
    /**
     * Last Roland layer setting given to loadLayerSettings; cut(layer) uses its name for layers
     * with no setting name, so it must be set before such a layer is cut.
     */
    private RolandCutLayerSetting default_layerSettings;
    /**
     * Stays the identity unless open finds an alignment method, in which case it becomes a
     * translation anchored on the top-left mark.
     */
    private AffineTransform pointTransformer; // transforms points to be cut in file coordinate system to cutter coordinate system
    
    
    public VersaCAMMCutterDriver(IPort cutPort, ICutterSetting cutterSetting, Collection<ICutterSetting> jobSettingsList, Collection<ICutterSetting> layerSettingsList)
    {
       // The cast below throws ClassCastException if the setting is not a RolandCutterSetting,
       // unlike loadCutterSettings, which stores null instead.
       this.port = new BufferedPort(cutPort,1024);
       this.cutterSettings = (RolandCutterSetting)cutterSetting;
       this.jobSettingsList = jobSettingsList;
       this.layerSettingsList = layerSettingsList;
      pointTransformer = new AffineTransform();
    }
    public void loadCutterSettings(ICutterSetting cutterSetting)
    {
         // A null here makes open fail when it reads the x and y offsets.
         if (cutterSetting instanceof RolandCutterSetting)
            cutterSettings = (RolandCutterSetting)cutterSetting;
         else
            cutterSettings = null;
        
    }
    public void loadJobSettings(ICutterSetting jobSettings)
    {
       // Any non-Roland argument, including null, clears the job setting instead of keeping the
       // old one.
       if (jobSettings instanceof RolandCutJobSetting)
            this.jobSettings = (RolandCutJobSetting)jobSettings;
         else
            this.jobSettings = null;
    }
    public void loadLayerSettings(ICutterSetting layerSettings)
    {
       // A non-Roland argument clears only the current setting; default_layerSettings keeps its
       // earlier value.
       if (layerSettings instanceof RolandCutLayerSetting)
       {
            this.layerSettings = (RolandCutLayerSetting)layerSettings;
            default_layerSettings = this.layerSettings;//save the file layer setting to reset before the execution of each layer
       }
         else
           this.layerSettings = null;
    }
    /**
     * Rotation is ignored; no command is sent for it.
     */
    public void setRotation(Rotate rotate)
    {
    }
    
    /**
     * Open the device, send initialization commands and setup the page
     */
    public void open(CutFile file) throws IOException, CutterException, InterruptedException
    {
        // The port must be open before any write; every later step writes to it.
        port.open();
        String manualNameString = ResourceProvider.Factory.getInstance().getString(RolandManualCutterSetting.class, "manual_setting_name");
        // A file whose default job setting matches the localized manual setting name runs with no
        // job setting.
        if (file.defaultJobSetting !=null && file.defaultJobSetting.equals(manualNameString))
        {
           jobSettings = null;
        }
         ByteString com = new ByteString(256);
         // clear the emulation
         com.add(ESCAPE).add("E");
         // Universal exit into PJL, followed by a PJL RESET line.
         com.add(ESCAPE).add("%-12345X"); // enter PJL
         com.add(PJL_START).add("RESET").add(PJL_END);  
         // calculate the size of the area we need to cut
         CutRegMark ul_mark = CutFileUtils.getTopLeftMark(file);
         CutRegMark ur_mark = CutFileUtils.getTopRightMark(file);
         CutRegMark bl_mark = CutFileUtils.getBottomLeftMark(file);
         // add 0.5" to the sizes to account of mark and partially cutoff polygons
         int delta = UnitConvert.inches2mm(0.5)>>1;
         // Width is the mark span plus delta on both sides; for example ul.x=1000, ur.x=5000 gives
         // 4000 + 2*delta.
         int width = (ur_mark.x + delta) - (ul_mark.x - delta);
         // Height shrinks the mark span by delta and a further 1000 on each side; with ul.y=0,
         // bl.y=10000 and delta=100, it is (10000-100-1000) - (0+100+1000) = 7800.
         int height = (bl_mark.y- delta-1000) - (ul_mark.y + delta+1000);
         CutAlignmentMethod alignment = file.alignment;
         if (alignment != CutAlignmentMethod.NONE) // need to crop
         {
        	 // Crop mode is sent, and the buffer is flushed and cleared, before the language
        	 // switch, so the reset lines are not written twice.
        	 com.add (PJL_START).add("SET CROPMARK=ON").add(PJL_END);
             port.write(com);
             com.clear();
         }
        com.add(PJL_START).add("ENTER LANGUAGE=RDGL3").add(PJL_END);  // enter HPGL2
         if (alignment != CutAlignmentMethod.NONE) // need to crop
  	       com.add(HPGL2CommandBuilder.PageSize(convertToUnits(height), convertToUnits(width), true));
      	 com.add(HPGL2CommandBuilder.BeginPlot(5, 1, true));
	       // These print-and-cut offsets shift the translation built below; cutterSettings must
	       // not be null here.
	       int xOffsetValue = cutterSettings.xOffsetValue; // offset of print and cut
         int yOffsetValue = cutterSettings.yOffsetValue; // offset of print and cut
         if (alignment != CutAlignmentMethod.NONE)
         {
            // Moves the point (ul.x+delta, ul.y+delta) to (1275+xOffset, -(1000+yOffset)); with
            // ul.x=2000, delta=100 and xOffset=0 the x shift is -(2100-1275) = -825.
            pointTransformer  = AffineTransform.getTranslateInstance(-((ul_mark.x + delta) - (1275+xOffsetValue)), -((ul_mark.y + delta)+(1000+yOffsetValue)));
         }
         // Sends whatever is left in the buffer: the language switch, page size and begin-plot
         // commands.
         port.write(com.getBytes());
    }
    /**
     * This method cuts the a series of path segments 
     * @param path CutPath list of path segments
     */
    public void cut(CutPath path) throws IOException, CutterException
    {
         // Reused as the destination of every transform so each command reads freshly mapped
         // coordinates.
         Point pt = new Point(0, 0);
         //initially, assume the layer is partially cut
         boolean partialCut = true;
         // Length of the current piece still to cut when a line ended mid-piece; it is carried
         // into the next LineTo and cleared at each MoveTo.
         double lastOddPartLength = 0;   // for broken perf layers
         // With no layer setting every length and force is zero.
         double defaultPartLength = (layerSettings != null) ? layerSettings.deepLengthValue : 0;
         double otherPartLength = (layerSettings != null) ? layerSettings.halfLengthValue : 0;
         double partLength = defaultPartLength;
         double currentPartLength = partLength;
         int otherForceValue = (layerSettings != null) ? layerSettings.halfForceValue : 0;
         int defaultForceValue = (layerSettings != null) ? layerSettings.forceValue : 0;
         int currentForceValue = (partialCut) ? defaultForceValue : otherForceValue;
         // driverSupports returns false for CURVES, so the flattened segment list is the one used.
         Collection<IPathSegment> segs = driverSupports(SupportedFeature.CURVES) ? path.getPathSegments() : path.getPathSegmentsFlattened();
         
         // segment list contains an array of MoveTo, LineTo, CubicTo Path segments 
         // CubicTo curves have start, first control, second control and end points
         // all other segments have only a start and end points ; control points need to be ignored for these
         if (layerSettings != null && layerSettings.perfLayer)
         {
	        for (IPathSegment seg :segs)
	        {
	           if ( seg instanceof MoveToSegment)
	           {
	             // Pen up to the mapped point; the builder takes y before x, as in every move
	             // below.
	             pointTransformer.transform(seg.getEndPoint(),pt);
	             ByteString com = HPGL2CommandBuilder.PenUp(convertToUnits(pt.y),convertToUnits(pt.x)).add(HPGL2CommandBuilder.Terminator);
	             // Clearing the leftover restarts the piece length, but partialCut is not reset,
	             // so the deep/half alternation continues from the previous subpath.
	             lastOddPartLength = 0;
	             port.write(com.getBytes());
	           }
	          else
	          if (seg instanceof LineToSegment)
	          {
	       	  ByteString perfLengthCommands = new ByteString(1024);
	          Point p1 = seg.getStartPoint();
	          Point p2 = seg.getEndPoint();
	          double ptPerfLength;
	          int xdiff, ydiff,segLengthSquared;
	          int xSign, ySign;
	          xSign = 1;
	          // Deltas are kept positive and their signs stored separately, because the increments
	          // are computed from squares and the sign is applied afterwards.
	          if ((xdiff = p2.x-p1.x) < 0)
	              {
	          	  xSign = -1;
	          	  xdiff = -xdiff;
	              }
	              ySign = 1;
	              if ((ydiff = p2.y-p1.y) < 0)
	              {
	          	  ySign = -1;
	          	  ydiff = -ydiff;
	              }
	              segLengthSquared = xdiff*xdiff + ydiff*ydiff;
	              // A zero-length line sends nothing and keeps any leftover for the next line.
	              if (segLengthSquared > 0)
	              {
	          	     double segLength = Math.sqrt(segLengthSquared);
	          	 	 Point pt1, pt2;
	          	 	 pt1 = p1;
	          	     // pt2 walks from the start point along the line, one piece end at a time.
	          	     pt2 = new Point(Math.round(pt1.x),Math.round(pt1.y));
	  	             if (lastOddPartLength > 0) // if odd perf partial was left, finish it first
	  	             {
		            	       ptPerfLength = (lastOddPartLength > segLength) ? segLength : lastOddPartLength;
		            	       // Splits a length along the line in proportion to the deltas; for
		            	       // (0,0)-(30,40), segLength 50 and length 10 give xinc 6 and yinc 8.
		            	       // Casting to int truncates each step.
		            	       double xinc = xSign*Math.sqrt((xdiff*xdiff) * (ptPerfLength*ptPerfLength) / segLengthSquared);
		            	       double yinc = ySign*Math.sqrt((ydiff*ydiff) * (ptPerfLength*ptPerfLength) / segLengthSquared);
		            	       pt2.x = (int)(pt2.x+xinc);
		            	       pt2.y = (int)(pt2.y+yinc);
		            	       pointTransformer.transform(pt2,pt);
			               perfLengthCommands = HPGL2CommandBuilder.PenDown(convertToUnits(pt.y),convertToUnits(pt.x)).add(HPGL2CommandBuilder.Terminator);
			               segLength = segLength - ptPerfLength;
			               lastOddPartLength -= ptPerfLength;
			               // The piece toggles only if it ended inside this line or exactly at its
			               // end; with leftover 30 on a 20-long line, 10 stays left and no toggle
			               // happens.
			               if (segLength > 0 || segLength == 0 && lastOddPartLength == 0)
			               {
			            	   	 partialCut = !partialCut;
					               partLength = (partialCut) ? defaultPartLength : otherPartLength;
					               int forceValue = (partialCut) ? defaultForceValue : otherForceValue;
					               // Lifts the blade at the piece end and sets the force for the
					               // next piece.
					               perfLengthCommands.add("PU;");
					               // send code for next cut length
					               perfLengthCommands.add("!FS"+forceValue);
					               perfLengthCommands.add(HPGL2CommandBuilder.Terminator);
			               }
			               port.write(perfLengthCommands.getBytes());
	  	              }
    	         // Cuts whole pieces while more than one remains; with deep 30, half 10 and a
    	         // 100-long line, pieces end at 30, 40, 70 and 80, leaving 20 with 10 carried
    	         // forward.
    	         while (segLength > partLength)
	  	            {
	  	              	double len = partLength;
	  	              	double xinc = xSign*Math.sqrt((xdiff*xdiff) * (len*len) / segLengthSquared);
	  	              	double yinc = ySign*Math.sqrt((ydiff*ydiff) * (len*len) / segLengthSquared);
	  	              	pt2.x = (int)(pt2.x+xinc);
	  	              	pt2.y = (int)(pt2.y+yinc);
	  	              	pointTransformer.transform(pt2,pt);
		               perfLengthCommands = HPGL2CommandBuilder.PenDown(convertToUnits(pt.y),convertToUnits(pt.x)).add(HPGL2CommandBuilder.Terminator);
	  	                segLength = segLength - len;
		  	               partialCut = !partialCut;
		  	               partLength = (partialCut) ? defaultPartLength : otherPartLength;
		  	               int forceValue = (partialCut) ? defaultForceValue : otherForceValue;
		  	               perfLengthCommands.add("PU;");
		  	               // send code for next cut length
		  	               perfLengthCommands.add("!FS"+forceValue);
		  	               perfLengthCommands.add(HPGL2CommandBuilder.Terminator);
		  	               // Each piece is a pen-down to its end, a pen-up, then the next piece's
		  	               // force.
		  	               port.write(perfLengthCommands.getBytes());
	  	            } //while
	
	  	            // now, pick up end of line
	     		             double remainingSegLength = segLength;
		 	                  // When the line ends exactly on a piece boundary, the leftover set
		 	                  // by the earlier step is kept unchanged.
		 	                  if (remainingSegLength > 0)
		 	                  lastOddPartLength = partLength - remainingSegLength; // push it forward
		            	       double xinc = xSign*Math.sqrt((xdiff*xdiff) * (remainingSegLength*remainingSegLength) / segLengthSquared);
		            	       double yinc = ySign*Math.sqrt((ydiff*ydiff) * (remainingSegLength*remainingSegLength) / segLengthSquared);
		            	       pt2.x = (int)(pt2.x+xinc);
		            	       pt2.y = (int)(pt2.y+yinc);
		            	       // The final pen-down goes to the exact end point p2, not the
		            	       // truncated pt2, so rounding in the steps does not shift where the
		            	       // line ends.
		            	       pointTransformer.transform(p2,pt);
			               perfLengthCommands = HPGL2CommandBuilder.PenDown(convertToUnits(pt.y),convertToUnits(pt.x)).add(HPGL2CommandBuilder.Terminator);
			               port.write(perfLengthCommands.getBytes());
	              } //if segLengthSquared > 0 
	          } //if lineto
	          else
	          	if (seg instanceof CubicToSegment)  // handle curves last
	          	{
		            Point firstControlPoint = ((CubicToSegment)seg).getFirstControlPoint();
		            Point secondControlPoint = ((CubicToSegment)seg).getSecondControlPoint();
		            Point endPoint =  seg.getEndPoint();
		            // transform all points to be mapped to cutter coordinate system 
		            pointTransformer.transform(firstControlPoint,firstControlPoint);
		            pointTransformer.transform(secondControlPoint, secondControlPoint);
		            pointTransformer.transform(endPoint, endPoint);
		            // convertToUnits(Point) swaps x and y, matching the y-first order of the pen
		            // moves.
		            ByteString commands  = HPGL2CommandBuilder.BezierAbsolute(convertToUnits(firstControlPoint),
		    	    convertToUnits(secondControlPoint),convertToUnits(endPoint)).add(HPGL2CommandBuilder.Terminator);
	          		port.write(commands.getBytes());
	          	} // end else
	          } // end for
         }  // end perforation layer
         else 
         {
	        // Solid layers send one command per segment: pen up for MoveTo, pen down for LineTo,
	        // and a Bezier for CubicTo.
	        for (IPathSegment seg :segs)
	        {
	           if ( seg instanceof MoveToSegment)
	           {
	             pointTransformer.transform(seg.getEndPoint(),pt);
	             ByteString com = HPGL2CommandBuilder.PenUp(convertToUnits(pt.y),convertToUnits(pt.x)).add(HPGL2CommandBuilder.Terminator);
	             port.write(com.getBytes());
	           }
	          else
	          if (seg instanceof LineToSegment)
	          {
	            pointTransformer.transform(seg.getEndPoint(),pt);
	            ByteString com = HPGL2CommandBuilder.PenDown(convertToUnits(pt.y),convertToUnits(pt.x)).add(HPGL2CommandBuilder.Terminator);
	            port.write(com.getBytes());
	          }
	          else
	          	if (seg instanceof CubicToSegment)  // handle curves last
	          	{
		            Point firstControlPoint = ((CubicToSegment)seg).getFirstControlPoint();
		            Point secondControlPoint = ((CubicToSegment)seg).getSecondControlPoint();
		            Point endPoint =  seg.getEndPoint();
		            // transform all points to be mapped to cutter coordinate system 
		            pointTransformer.transform(firstControlPoint,firstControlPoint);
		            pointTransformer.transform(secondControlPoint, secondControlPoint);
		            pointTransformer.transform(endPoint, endPoint);
		            ByteString commands  = HPGL2CommandBuilder.BezierAbsolute(convertToUnits(firstControlPoint),
		    	    convertToUnits(secondControlPoint),convertToUnits(endPoint)).add(HPGL2CommandBuilder.Terminator);
	          		port.write(commands.getBytes());
	          	} // end else
	          } // end for
         }  // end solid layer
    } // end cut method
    /**
     * Sends the layer's settings and cuts all paths of the layer
     * @param layer 
     */
    public void cut(CutLayer layer) throws IOException, CutterException
    {
        String layerSettingName = layer.getCutLayerSettingName();
        ByteString com = new ByteString(256);
        // Each layer's command block starts with IN; and the block is written even when no layer
        // setting applies.
        com.add("IN;");
        if (layerSettingName == null)
        	layerSettingName = default_layerSettings.getName();
        
        Iterator<ICutterSetting> it = layerSettingsList.iterator();
        // The loop does not stop at the first match, so the last case-insensitive match wins; with
        // no match the previous layer's settings stay in effect.
        while (it.hasNext())
        {
        	ICutterSetting curSetting = it.next();
        	if (layerSettingName.equalsIgnoreCase(curSetting.getName()))
        		this.layerSettings = (RolandCutLayerSetting)curSetting;	//update current layerSetting class
        }
        if (layerSettings !=null)
        {
	        int currentLayerSpeed = this.layerSettings.speedValue;
	        int currentLayerForce = this.layerSettings.forceValue;
	        com.add("VS"+ currentLayerSpeed+ ";");
	        com.add("!FS"+ currentLayerForce + ";");
	        // The blade offset is multiplied by 1000 and truncated; 0.25 becomes !ST1,250;.
	        com.add("!ST1,"+(int)(this.layerSettings.offsetValue*1000)+";");
	        com.add(13);//CR
	        com.add(10);//LF
	     }
        port.write(com);
        LinkedList<CutPath> paths = layer.getPaths();
        Iterator<CutPath> it2 = paths.iterator();
        // Every path in the layer is cut in list order with the settings chosen above.
        while(it2.hasNext())
        {
            cut(it2.next());
        }
    }
    /**
     * Cuts every layer of the file
     * @param file
     */
    public void cut(CutFile file) throws IOException, CutterException
    {
        // Layers are cut in the order the file returns them; open must have run first so the port
        // and transform are ready.
        Iterator<CutLayer> it = file.getLayers().iterator();
        while (it.hasNext())
        {
           cut(it.next());
        }
    }
    /**
     * This method closes the connection to the device
     */
    public void close() throws IOException, CutterException, InterruptedException
    {
      // do any cleanup required here
       ByteString com = new ByteString(256);
       // Lifts the pen, sends PG;, then leaves the plot language through the universal exit and
       // PJL reset lines.
       com.add(HPGL2CommandBuilder.PenUp());
       com.add(HPGL2CommandBuilder.Terminator);
       com.add("PG;");
       com.add(ESCAPE).add("%-12345X");
       com.add(PJL_START).add("RESET").add(PJL_END);  
   	   com.add(PJL_START).add("ENTER LANGUAGE=RESET").add(PJL_END);

       // The closing commands are written before the port is closed.
       port.write(com);
       if (port !=null)
          port.close();
      
    }

    public boolean enableRollServer() {
        // Roll server use is not supported: enabling and disabling report false, and reading
        // returns null.
        return false;
    }
    public RollJobInfo readRollServer() {
        return null;
    }
    public boolean disableRollServer() {
        return false;
    }

    public boolean hasUI() {
        // No settings UI is offered; createProxy below returns an empty panel.
        return false;
    }

    public boolean driverSupports(SupportedFeature feature)
    {
      // Only these four features return true; any other feature, including CURVES, returns false.
      if (feature == SupportedFeature.MULTILAYERSETTINGS)
                return true;
          else
          if (feature.equals(SupportedFeature.LAYEROPTIONS))
              return true;
          else
          if (feature.equals(SupportedFeature.CUTLAYER))
              return true;
          else
          if (feature.equals(SupportedFeature.DEVICEOPTIONS))
              return true;
          else
             return false;      
    }
    public JComponent createProxy(UIProperty uiproperty, UIType uitype){
        return new JPanel();
    }
     /**
     * Converts a value from file units to Roland coordinates.
     * @param v value in file units
     * @return Roland coordinate value
     */
    private int convertToUnits(int v)
    {
        // Divides file units by 2.5 and truncates toward zero; 1001 becomes 400 and -3 becomes -1.
        return (int)(v/2.5);
    }
    /**
     * Converts a point to Roland X & Y coordinate values.
     * @param pt point to convert
     * @return transformed point
     */
    private Point convertToUnits(Point pt)
    {
        // Swaps axes while converting: (10, 25) becomes (10, 4), because the new x is 25/2.5 and
        // the new y is 10/2.5.
        return new Point(convertToUnits(pt.y),convertToUnits(pt.x));
    }
}
