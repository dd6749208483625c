/*
 * Drives a cutter through a buffered port. open builds a file-to-device transform from the
 * rotation and the corner registration marks, sends setup commands, refines the transform from
 * scanned mark positions when the link is two-way, and sends the job settings. The cut overloads
 * then walk layers, paths and segments, writing pen moves through that shared transform, and close
 * returns to the origin and closes the port. setRotation must come before open, and open before
 * any cut, because xform stays null until open sets it.
 */
package onyx.cutters.ioline;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.comm.BufferedPort;
import onyx.core.comm.IPort;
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
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.UnitConvert;

public class IolineCutterDriver implements ICutterDriver
{
  /**
   * Always a BufferedPort wrapping the port given to the constructor, so every command in this
   * class goes through the buffer.
   */
  private IPort port;
  private ICutterSetting cutterSettings;
  private ICutterSetting jobSettings;
  private ICutterSetting layerSettings;
  /**
   * Set to true once an InterruptedException passes through open or a cut method, just before it
   * is rethrown.
   */
  private boolean interrupted;
  /**
   * True only between a successful port.open and the matching close, so cleanup closes the port at
   * most once.
   */
  private boolean isPortOpen;
  /**
   * Read only by open, to pick the corner marks and build the base transform, so changing it after
   * open has no effect on the job.
   */
  private Rotate rotation = Rotate.ROTATE_0;

  /**
   * Built in open and read by cut(CutPath) for every move and line end point.
   */
  private AffineTransform xform;

  public IolineCutterDriver(IPort port, ICutterSetting jobSettings )
  {
    this.port = new BufferedPort(port);
    this.jobSettings = jobSettings;
    interrupted = false;
    isPortOpen = false;
  }

  public void loadCutterSettings(ICutterSetting settings) throws CutterSettingException
  {
    cutterSettings = settings;
  }

  public void loadJobSettings(ICutterSetting settings) throws CutterSettingException
  {
    jobSettings = settings;
  }

  public void loadLayerSettings(ICutterSetting settings) throws CutterSettingException
  {
    layerSettings = settings;
  }

  /*!
    Sets the rotation that will be applied to the job sent to the cutter.
  */
  public void setRotation(Rotate rotation)
  {
    this.rotation = rotation;
  }

  public void open(CutFile info) throws IOException, CutterException, InterruptedException
  {
    try
    {
      // The transform and the four corner marks are computed before the port is opened, so a
      // failure here leaves no port open.
      xform = CutFileUtils.calculateRotateTransform(rotation, info);

      CutRegMark regTopLeft = CutFileUtils.getTopLeftMark(info, rotation);
      CutRegMark regTopRight = CutFileUtils.getTopRightMark(info, rotation);
      CutRegMark regBottomLeft = CutFileUtils.getBottomLeftMark(info, rotation);
      CutRegMark regBottomRight = CutFileUtils.getBottomRightMark(info, rotation);

      port.open();
      isPortOpen = true;

      //clear remaining data in the buffer
      port.write(new ByteString("!DC@"));

      // do file to cutter mapping
      int xLen = convertToIolineUnits((int)(regBottomLeft.getY()-regTopLeft.getY()));
      int yLen = convertToIolineUnits((int)(regTopRight.getX()-regTopLeft.getX()));
      port.write( new ByteString("!RB"+xLen+','+yLen+'@') );

      //if the comm link is two-way it may be possible to scan a more accurate registration mark
      if ( port.isBiDirectional() )
      {
        //scan the registration marks
        String str = new ByteString(port.read()).toString();
        // The reply must match this string exactly, including the trailing CR LF. Any other reply
        // aborts the job, closes the port and throws.
        if ( !str.equals("RS4\r\n") )
        {
          //scanning error. abort the file.
          port.write(new ByteString("!AB@"));
          port.close();
          isPortOpen = false;
          throw new CutterException(IolineCutter.getString("registration_mark_error"));
        }
        else
        {
          //registration marks were scanned successfully.
          //create a cutter-to-file mapping that is more accurate than the one from the rip
          port.write(new ByteString("!RO@"));
          String coordStr = new ByteString(port.read()).toString();
          coordStr = coordStr.substring(0,coordStr.length()-2); // trim \r\n
          StringTokenizer st = new StringTokenizer(coordStr,",");

          int xMark1,xMark2,xMark4;
          int yMark1,yMark2,yMark4;
          Point deviceMark1,deviceMark2,deviceMark4;
          try
          {
            // The reply is read as x,y pairs in device units. Pairs two, three and four become
            // deviceMark1, deviceMark2 and deviceMark4, each stored as Point(y, x) so the device
            // axes line up with the file axes.
            xMark1 = convertFromIolineUnits(Integer.valueOf(st.nextToken()).intValue());
            yMark1 = convertFromIolineUnits(Integer.valueOf(st.nextToken()).intValue());
            xMark2 = convertFromIolineUnits(Integer.valueOf(st.nextToken()).intValue());
            yMark2 = convertFromIolineUnits(Integer.valueOf(st.nextToken()).intValue());
            deviceMark1 = new Point( yMark2, xMark2 );
            xMark4 = convertFromIolineUnits(Integer.valueOf(st.nextToken()).intValue());
            yMark4 = convertFromIolineUnits(Integer.valueOf(st.nextToken()).intValue());
            deviceMark2 = new Point( yMark4, xMark4 );
            int xMark5 = convertFromIolineUnits(Integer.valueOf(st.nextToken()).intValue());
            int yMark5 = convertFromIolineUnits(Integer.valueOf(st.nextToken()).intValue());
            deviceMark4 = new Point( yMark5, xMark5 );
          }
          catch( NumberFormatException nfe )
          {
            // A token that is not a number is reported as a CutterException with an empty message.
            throw new CutterException( "" );
          }

          // calculate the linear transform
          xform.preConcatenate(threePoint(regBottomRight,regTopRight,regBottomLeft,deviceMark2,deviceMark4,deviceMark1));

          // translate to the device mark 1
          Point deviceTopLeft = new Point(deviceMark2.x - deviceMark4.x,deviceMark2.y - deviceMark4.y);
          int regTopLeftX = deviceMark1.x - deviceTopLeft.x;
          int regTopLeftY = deviceMark1.y - deviceTopLeft.y;
          xform.preConcatenate(AffineTransform.getTranslateInstance(regTopLeftX - regTopLeft.x, regTopLeftY - regTopLeft.y));
        }
      }

      // enable crop marker scanning
      port.write(new ByteString("!SS100,100@"));

      //get the settings from the client and pass them to the cutter
      Collection settings = ((IolineCutJobSetting)jobSettings).getSettings();
      if( settings.size() > 0 )
      {
        ByteString bytes = new ByteString("!");
        Iterator iter = settings.iterator();
        while( iter.hasNext() )
        {
          IolineBoundedRangeSetting setting = (IolineBoundedRangeSetting)iter.next();
          bytes.add(setting.toByteString().add(" "));
        }
        bytes.add( "@" );
        port.write(bytes);
      }

    }
    catch( InterruptedException ie )
    {
      // The interrupt is recorded and then rethrown unchanged, so the caller still sees the
      // interruption.
      handleInterrupt();
      throw ie;
    }
  }

  /**
   * Builds a linear map with no translation from three file points to three device points.
   * Example: sources (0,0), (100,0), (0,200) give xScale 100 and yScale 200. Dests00 (500,400), 01
   * (300,400) and 10 (500,300) give xLenVec (200,0)/200 and yLenVec (0,100)/100, which is the
   * identity.
   */
  public static AffineTransform threePoint( Point source00, Point source10, Point source01, Point dest00, Point dest10, Point dest01 )
  {
    double xScale = Point2D.distance(source10.x,source10.y,source00.x,source00.y);
    double yScale = Point2D.distance(source01.x,source01.y,source00.x,source00.y);

    Point xLenVec = new Point(dest00.x - dest01.x,dest00.y - dest01.y);
    Point yLenVec = new Point(dest00.x - dest10.x,dest00.y - dest10.y);

    // device axes are swapped relative to the file axes
    double xDiv = yScale;
    double yDiv = xScale;

    double m00 = xLenVec.x/xDiv;
    double m10 = xLenVec.y/xDiv;

    double m01 = yLenVec.x/yDiv;
    double m11 = yLenVec.y/yDiv;

    return new AffineTransform(m00,m10,m01,m11,0,0);
  }

  private void handleInterrupt() throws IOException,CutterException,InterruptedException
  {
    interrupted = true;
  }

  /**
   * Layers are sent in iteration order. An interruption partway through leaves the earlier layers
   * already written to the port.
   */
  public void cut(CutFile info) throws IOException, CutterException, InterruptedException
  {
    try
    {
      Iterator layerIter = info.getLayers().iterator();
      while( layerIter.hasNext() )
      {
        cut((CutLayer)layerIter.next());
      }
    }
    catch( InterruptedException ie )
    {
      handleInterrupt();
      throw ie;
    }
  }

  public void cut(CutLayer layer) throws IOException, CutterException, InterruptedException
  {
    try
    {
      Iterator pathIter = layer.getPaths().iterator();
      while( pathIter.hasNext() )
      {
        cut((CutPath)pathIter.next());
      }

    }
    catch( InterruptedException ie )
    {
      handleInterrupt();
      throw ie;
    }
  }

  public void cut(CutPath path) throws IOException,CutterException,InterruptedException
  {
    try
    {
      // Reused as the destination of every transform call, so each segment overwrites it.
      Point point = new Point(0,0);
      Iterator segIter = null;
      // driverSupports is true only for JOBOPTIONS, so this always takes the flattened segments.
      if( driverSupports(ICutterDriver.SupportedFeature.CURVES) )
      {
        segIter = path.getPathSegments().iterator();
      }
      else
      {
        segIter = path.getPathSegmentsFlattened().iterator();
      }

      while( segIter.hasNext() )
      {
        IPathSegment seg = (IPathSegment)segIter.next();
        if( seg.getSegmentType() == IPathSegment.Type.MOVE_TO )
        {
          Point pt = seg.getEndPoint();
          xform.transform(pt,point);
          // The HPGL coordinates are written y first, then x, matching the swapped device axes.
          // Segment types other than MOVE_TO and LINE_TO are skipped.
          port.write(new ByteString("PU"+convertToHPGLUnits(point.y)+','+convertToHPGLUnits(point.x)+';') );
        }
        else if( seg.getSegmentType() == IPathSegment.Type.LINE_TO )
        {
          Point pt = seg.getEndPoint();
          xform.transform(pt,point);
          ByteString bytes = new ByteString("");
          bytes = bytes.add("PD"+convertToHPGLUnits(point.y)+','+convertToHPGLUnits(point.x)+';');
          port.write(bytes);
        }
      }
    }
    catch( Exception e )
    {
      // The caught exception is rethrown as its declared type, and an interruption is recorded
      // before it is rethrown.
      if( e instanceof InterruptedException )
      {
        handleInterrupt();
        throw (InterruptedException)e;
      }
      else if( e instanceof IOException )
      {
        throw (IOException)e;
      }
      throw (CutterException)e;
    }
  }

  public void close() throws IOException,CutterException,InterruptedException
  {
    //go to zero to be safe
    try
    {
      port.write(new ByteString("PU0,0"));

      // cleanup runs both on success and when the write fails, so an IOException still closes the
      // port before it propagates.
      cleanup();
    }
    catch( IOException ioe )
    {
      cleanup();

      throw ioe;
    }
  }

  private void cleanup() throws IOException
  {
    // Guarded by isPortOpen, so calling close again after the port is closed does nothing.
    if( port != null && isPortOpen )
    {
      port.close();
      isPortOpen = false;
    }
  }

  /**
   * The roll server is not supported: enable and disable return false, and read returns null.
   */
  public boolean enableRollServer()
  {
    return false;
  }

  public RollJobInfo readRollServer()
  {
    return null;
  }

  public boolean disableRollServer()
  {
    return false;
  }

  public boolean hasUI()
  {
    return false;
  }

  /**
   * JOBOPTIONS is the only feature reported, so CURVES is always false.
   */
  public boolean driverSupports(SupportedFeature feature)
  {
    if( feature.equals(ICutterDriver.SupportedFeature.JOBOPTIONS) )
      return true;
    else
      return false;
  }


  /**
   * Every property and UI type gets an empty panel.
   */
  public JComponent createProxy(UIProperty property, UIType uiType)
  {
    return new JPanel();
  }

  // conversions from millimeters to thousandths of an inch
  private int convertToIolineUnits(int units)
  {
    // Example: 25.4 mm is 1 inch, which gives 1000.
    return Double.valueOf(UnitConvert.mm2inches(units)*1000).intValue();
  }

  private int convertFromIolineUnits(int units)
  {
    // Truncates toward zero: 1000 thousandths is 25.4 mm, which gives 25.
    return Double.valueOf(UnitConvert.inches2mm((double)units/1000.0)).intValue();
  }

  // conversion to hpgl units
  private int convertToHPGLUnits(int units)
  {
    // Uses 1016 units per inch, so 254 mm is 10 inches, which gives 10160.
    return Double.valueOf(UnitConvert.mm2inches(units)*1016.0).intValue();
  }

}
