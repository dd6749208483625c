/*
 * Turns a CutFile, made of layers of paths built from move, line, cubic and close segments plus
 * registration marks, into XML. There are two outputs. The File overload writes a cut-list in
 * whole numbers with X and Y swapped. The port overload builds a job description with header,
 * material, geometry, methods and copy options, and sends it block by block. That overload scales
 * coordinates by the multipliers, divides them by 100 and shifts some layers by an alternating
 * choke offset, reading a reply after each block on TCP/IP. Both writers pass text through
 * sanitizeXMLString, and getZCCMatchName reads the static match tree.
 */
package onyx.cutters.languages.zcc;

import java.awt.Point;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Random;

import onyx.core.comm.IPort;
import onyx.core.comm.PortType;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutFileUtils;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutPath;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutfile.IPathSegment;
import onyx.core.util.ByteString;
import onyx.framework.activeobject.Worker;
import onyx.framework.utils.ErrorLog;

/*
 * Utilities for writing cut files in the ZCC format.
 */
public class CutFileProCutZCCUtils
{
  // Buffer parameters
  private static final int MAX_BUFFER_SIZE = 2048;

  // ROOT_DATA_STORE is the path of the storage area, relative to the working directory.
  private static final String ROOT_DATA_STORE = System.getProperty("user.dir") + File.separator + ".." + File.separator + "Settings";
  private static final String APP_DATA_STORE = "CutServerAppData";
  /**
   * Tree of printer, media group and media nodes walked by getZCCMatchName; while it is null that
   * lookup always answers "{undefined}".
   */
  private static ZCCMediaMatch match = null;
  private static MediaMatchZCCUtils MediaMatch = null;


  /**
   * Write the CutFile as an ZCC.
   *
   * @param cutFile the CutFile that will be written as an ZCC file
   * @param file the File to write the data into
   * @param media the media name (not used)
   * @param job the job name (not used)
   * @param instrument not used
   * @param cutmode not used
   * @return true if the conversion and export operations were successful, false otherwise.
   */
  public static boolean writeZCC(CutFile cutFile, File file, String media, String job, boolean instrument, int cutmode)
  {
    // Fixed at 1, so every swapXY != 0 test below takes the swapped branch: x attributes receive
    // the Y value and y attributes the X value.
    int swapXY = 1;
    try
    {
      FileOutputStream fos = new FileOutputStream(file);
      BufferedOutputStream bos = new BufferedOutputStream(fos);
      // The writer encodes as UTF-8, which matches the encoding named in the XML declaration
      // written first.
      OutputStreamWriter osw = new OutputStreamWriter(bos, "UTF-8");

      // Set up so that the numbers are written as whole numbers with
      // a '.' separator, no matter what the java locale is.
      DecimalFormatSymbols decimalSymbols = new DecimalFormatSymbols();
      decimalSymbols.setDecimalSeparator('.');
      // Pattern "0" prints whole numbers with no grouping separator, and the symbols force '.' as
      // the decimal separator whatever the default locale is.
      DecimalFormat df2 = new DecimalFormat("0", decimalSymbols);
      int indentCount = 0;

      // Write out the file header...
      osw.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
      osw.write('\n');

      // Write out the header information for this cut-list.  Note that a double-quote is
      // added on either side of the portion to be written, and that key/value pairs are
      // separated by spaces...
      osw.write("<cut-list");
      osw.write(" units=\"hundredths_mm\"");
      osw.write(" source=\"Postershop\"");
      // chop name limit
      int chop = cutFile.fileName.length() - 8;
      // The job attribute keeps at most the first 8 characters of the file name, so
      // "poster_final.xml" becomes "poster_f" and "a.xml" stays whole through Math.min. A null
      // fileName throws a NullPointerException, which none of the catch clauses below handles.
      osw.write(" job=\"" + sanitizeXMLString(cutFile.fileName.substring(0, Math.min(8, cutFile.fileName.length()))) + '"');
      osw.write(" width=\"" + (cutFile.width_mm) + '"');
      osw.write(" height=\"" + (cutFile.height_mm) + '"');
      // sanitizeXMLString hands back null unchanged, so a null device or media name is written as
      // the text null; only defaultsetting is left out when null.
      osw.write(" device=\"" + sanitizeXMLString(cutFile.deviceName) + '"');
      osw.write(" media=\"" + sanitizeXMLString(cutFile.mediaName) + '"');
      if (cutFile.defaultJobSetting != null)
      {
        osw.write(" defaultsetting=\"" + sanitizeXMLString(cutFile.defaultJobSetting) + '"');
      }
      // The rotation is turned into digits before escaping, so the escape never alters it.
      osw.write(" rotation=\"" + sanitizeXMLString(Integer.toString(cutFile.rotation.getRotationValue())) + '"');
      osw.write(" alignment=\"" + sanitizeXMLString(cutFile.alignment.getStorageValue()) + '"');
      // This takes the name of the target File, not cutFile.fileName.
      osw.write(" filename=\"" + sanitizeXMLString(file.getName()) + '"');
      osw.write(" settingssaved=\"" + sanitizeXMLString(Boolean.toString(cutFile.settingsSaved)) + '"');
      osw.write(">\n");
      indentCount++;

      // Layers are walked twice. This first pass writes layersetting entries only for layers that
      // have a setting name, and the second pass writes the paths, so the output order is layer
      // settings, then registration marks, then cut-paths.
      for (CutLayer layer : cutFile.getLayers())
      {
        if (layer.getCutLayerSettingName() != null)
        {
          osw.write(getIndentString(indentCount));
          osw.write("<layersetting");
          osw.write(" layer=\"" + sanitizeXMLString(layer.getName()) + '"');
          osw.write(" settingname=\"" + sanitizeXMLString(layer.getCutLayerSettingName()) + '"');
          osw.write("/>\n");
        }
      }

      for (CutRegMark regMark : cutFile.getRegistrationMarks())
      {
        osw.write(getIndentString(indentCount));
        if (swapXY != 0)
        {
          osw.write("<reg-mark");
          osw.write(" type=\"" + regMark.getType() + '"');
          osw.write(" x=\"" + df2.format(regMark.getY()) + '"');
          osw.write(" y=\"" + df2.format(regMark.getX()) + '"');
          osw.write("/>\n");
        }
        else
        {
          osw.write("<reg-mark");
          osw.write(" type=\"" + regMark.getType() + '"');
          osw.write(" x=\"" + df2.format(regMark.getX()) + '"');
          osw.write(" y=\"" + df2.format(regMark.getY()) + '"');
          osw.write("/>\n");
        }
      }

      for (CutLayer layer : cutFile.getLayers())
      {
        String layerName = layer.getName();
        for (CutPath path : layer.getPaths())
        {
          osw.write(getIndentString(indentCount));
          osw.write("<cut-path");
          osw.write(" layer=\"" + sanitizeXMLString(layerName) + '"');
          osw.write(" visible=\"" + Boolean.toString(path.isVisible()) + '"');
          osw.write(">\n");
          indentCount++;

          // Holds the end point of the latest MOVE_TO so that a CLOSE can write a point back at
          // the start of the subpath; before any MOVE_TO it is (0,0).
          Point lastPathStartPoint = new Point();
          for (IPathSegment segment : path.getPathSegments())
          {
            switch (segment.getSegmentType())
            {
              case MOVE_TO:
                osw.write(getIndentString(indentCount));
                if (swapXY != 0)
                {
                  osw.write("<point");
                  osw.write(" x=\"" + df2.format(segment.getEndPoint().getY()) + '"');
                  osw.write(" y=\"" + df2.format(segment.getEndPoint().getX()) + '"');
                  osw.write("/>\n");
                }
                else
                {
                  osw.write("<point");
                  osw.write(" x=\"" + df2.format(segment.getEndPoint().getX()) + '"');
                  osw.write(" y=\"" + df2.format(segment.getEndPoint().getY()) + '"');
                  osw.write("/>\n");
                }
                lastPathStartPoint = segment.getEndPoint();
                break;

              case LINE_TO:
                osw.write(getIndentString(indentCount));
                if (swapXY != 0)
                {
                  osw.write("<point");
                  osw.write(" x=\"" + df2.format(segment.getEndPoint().getY()) + '"');
                  osw.write(" y=\"" + df2.format(segment.getEndPoint().getX()) + '"');
                  osw.write("/>\n");
                }
                else
                {
                  osw.write("<point");
                  osw.write(" x=\"" + df2.format(segment.getEndPoint().getX()) + '"');
                  osw.write(" y=\"" + df2.format(segment.getEndPoint().getY()) + '"');
                  osw.write("/>\n");
                }
                break;

              // A cubic is written as one spline element with the start point, the two control
              // points and the end point as pairs 0 to 3, each pair swapped.
              case CUBIC_TO:
                osw.write(getIndentString(indentCount));
                Point sp = segment.getStartPoint();
                Point ep = segment.getEndPoint();
                Point c1 = segment.getFirstControlPoint();
                Point c2 = segment.getSecondControlPoint();
                if (swapXY != 0)
                {
                  osw.write("<spline");
                  osw.write(" x0=\"" + df2.format(sp.getY()) + '"');
                  osw.write(" y0=\"" + df2.format(sp.getX()) + '"');
                  osw.write(" x1=\"" + df2.format(c1.getY()) + '"');
                  osw.write(" y1=\"" + df2.format(c1.getX()) + '"');
                  osw.write(" x2=\"" + df2.format(c2.getY()) + '"');
                  osw.write(" y2=\"" + df2.format(c2.getX()) + '"');
                  osw.write(" x3=\"" + df2.format(ep.getY()) + '"');
                  osw.write(" y3=\"" + df2.format(ep.getX()) + '"');
                  osw.write("/>\n");
                }
                else
                {
                  osw.write("<spline");
                  osw.write(" x0=\"" + df2.format(sp.getX()) + '"');
                  osw.write(" y0=\"" + df2.format(sp.getY()) + '"');
                  osw.write(" x1=\"" + df2.format(c1.getX()) + '"');
                  osw.write(" y1=\"" + df2.format(c1.getY()) + '"');
                  osw.write(" x2=\"" + df2.format(c2.getX()) + '"');
                  osw.write(" y2=\"" + df2.format(c2.getY()) + '"');
                  osw.write(" x3=\"" + df2.format(ep.getX()) + '"');
                  osw.write(" y3=\"" + df2.format(ep.getY()) + '"');
                  osw.write("/>\n");
                }
                break;

              // A CLOSE is written as an ordinary point at the subpath start, not as a separate
              // element.
              case CLOSE:
                osw.write(getIndentString(indentCount));
                if (swapXY != 0)
                {
                  osw.write("<point");
                  osw.write(" x=\"" + df2.format(lastPathStartPoint.getY()) + '"');
                  osw.write(" y=\"" + df2.format(lastPathStartPoint.getX()) + '"');
                  osw.write("/>\n");
                }
                else
                {
                  osw.write("<point");
                  osw.write(" x=\"" + df2.format(lastPathStartPoint.getX()) + '"');
                  osw.write(" y=\"" + df2.format(lastPathStartPoint.getY()) + '"');
                  osw.write("/>\n");
                }
                break;
              // Any other segment type writes nothing.
              default:

            }
          }

          indentCount--;
          osw.write(getIndentString(indentCount));
          osw.write("</cut-path>\n");
        }
      }

      // Finish off the file...
      indentCount--;
      osw.write("</cut-list>\n");
      // Closing the writer flushes the encoder and the buffer into the file; data written before
      // this may not yet be on disk.
      osw.close();
      bos.close();
      fos.close();
    }
    catch (FileNotFoundException fnf)
    {
      // FileNotFoundException and UnsupportedEncodingException both extend IOException, so they
      // must be caught before the general handler; each case logs a message and returns false.
      ErrorLog.getInstance().logError("" + CutFileZCCUtils.class + ": Could not find the file specified.");
      return false;
    }
    catch (UnsupportedEncodingException uee)
    {
      ErrorLog.getInstance().logError("" + CutFileZCCUtils.class + ": Unsupported Encoding Error.");
      return false;
    }
    catch (IOException ioe)
    {
      ErrorLog.getInstance().logError("" + CutFileZCCUtils.class + ": I/O Error.");
      return false;
    }
    return true;
  }

  /**
   * Write the CutFile as an ZCC over a port.
   *
   * @param cutFile the CutFile that will be written as an ZCC over a port
   * @param _port the port the job is written to
   * @param headless not used
   * @param thruAndKiss fallback cutting mode: 1 = Thru-cut, 2 = Kiss-cut, else none
   * @param intraChokeInches choke offset in inches, alternately applied to the segments of selected layers
   * @param widthMultiplier scale factor applied to the Y coordinates of the cut file
   * @param heightMultiplier scale factor applied to the X coordinates of the cut file
   * @return true if the job was written successfully, false otherwise.
   */
  public static boolean writeZCC(CutFile cutFile, IPort _port, boolean headless, int thruAndKiss, double intraChokeInches, double widthMultiplier, double heightMultiplier) throws InterruptedException
  {
    // Counts segments over the whole job, across paths and layers, and cycles 1 to 6 to pick the
    // sign of the choke offset; it is never reset between layers.
    int dualHead = 0; // position in the alternating choke pattern
    int alternate = 0;
    double xChoke = 0.0;
    double yChoke = 0.0;
    // Inches to millimetres: 0.01 inch gives 0.254. Zero turns off the choke for every layer.
    double intraChoke = intraChokeInches * 25.4;
    byte[] buffer = new byte[1024];
    int nBytes = 0;
    // Set to 1 once any path falls back to the thruAndKiss method; the Methods section then also
    // lists the Thru-cut or Kiss-cut definition.
    int usedCuttingMode = 0; // used to know if a quotemode is relevant
    String jname = "";
    int swapXY = 1;
    // On TCP/IP the device is read once after each block sent, and the single 255 byte in eos ends
    // the job.
    boolean isTcpIp = _port.type() == PortType.TCPIP;
    byte[] eos = {(byte) 255}; // terminator byte sent after the job over TCP/IP
    int linefeed = 10; // linefeed
    Process process = null;
    // Prints up to three decimals with no trailing zeros: 12.3456 gives "12.346" and 5.0 gives
    // "5". It uses the default locale's separator, which is why each block has ',' replaced by '.'
    // before sending.
    DecimalFormat df3dp = new DecimalFormat("#.###");
    String layerInuse = "";

    CutFileUtils.getBottomLeftMark(cutFile);
    CutFileUtils.getTopLeftMark(cutFile);

    try
    {
      int indentCount = 0;

      ZCCMedia zccMedia = new ZCCMedia();
      // A fresh ZCCMedia without a GUID gets a default list of cutting methods.
      if (zccMedia.GUID == null)
      {
        // Set defaults for cutting...
        zccMedia.Type = "unknown";
        zccMedia.GUID = "{559f334a-9147-4734-8f0e-67bded3d0bc9}";
        zccMedia.Description = "";
        zccMedia.Name = "{undefined}";
        zccMedia.Thickness = "";
        zccMedia.Version = "1021";

        // Each new node is put at the head of the list, so the final order is reversed: Draw,
        // Crease, Kiss-cut, Punch, Drill, Engrave, V-cut, Bevel-cut, Thru-cut, Route. Layer
        // matching below takes the first name found, so this order decides ties.
        MethodInfo methodInfo;
        methodInfo = new MethodInfo();
        methodInfo.methodName = "Route";
        methodInfo.methodColor = "00007f";
        methodInfo.used = true;
        methodInfo.next = null;

        zccMedia.methodInfo = methodInfo;

        methodInfo = new MethodInfo();
        methodInfo.methodName = "Thru-cut";
        methodInfo.methodColor = "0000ff";
        methodInfo.used = true;
        methodInfo.next = zccMedia.methodInfo;

        zccMedia.methodInfo = methodInfo;

        methodInfo = new MethodInfo();
        methodInfo.methodName = "Bevel-cut";
        methodInfo.methodColor = "005500";
        methodInfo.used = true;
        methodInfo.next = zccMedia.methodInfo;

        zccMedia.methodInfo = methodInfo;

        methodInfo = new MethodInfo();
        methodInfo.methodName = "V-cut";
        methodInfo.methodColor = "6c6c00";
        methodInfo.used = true;
        methodInfo.next = zccMedia.methodInfo;

        zccMedia.methodInfo = methodInfo;

        methodInfo = new MethodInfo();
        methodInfo.methodName = "Engrave";
        methodInfo.methodColor = "d7d700";
        methodInfo.used = true;
        methodInfo.next = zccMedia.methodInfo;

        zccMedia.methodInfo = methodInfo;

        methodInfo = new MethodInfo();
        methodInfo.methodName = "Drill";
        methodInfo.methodColor = "00557f";
        methodInfo.used = true;
        methodInfo.next = zccMedia.methodInfo;

        zccMedia.methodInfo = methodInfo;

        methodInfo = new MethodInfo();
        methodInfo.methodName = "Punch";
        methodInfo.methodColor = "55aaff";
        methodInfo.used = true;
        methodInfo.next = zccMedia.methodInfo;

        zccMedia.methodInfo = methodInfo;

        methodInfo = new MethodInfo();
        methodInfo.methodName = "Kiss-cut";
        methodInfo.methodColor = "ff0000";
        methodInfo.used = true;
        methodInfo.next = zccMedia.methodInfo;

        zccMedia.methodInfo = methodInfo;

        methodInfo = new MethodInfo();
        methodInfo.methodName = "Crease";
        methodInfo.methodColor = "00aa00";
        methodInfo.used = true;
        methodInfo.next = zccMedia.methodInfo;

        zccMedia.methodInfo = methodInfo;

        methodInfo = new MethodInfo();
        methodInfo.methodName = "Draw";
        methodInfo.methodColor = "ffaa00";
        methodInfo.used = true;
        methodInfo.next = zccMedia.methodInfo;

        zccMedia.methodInfo = methodInfo;

        // currentMethod is the one shared cursor that every later walk of the list resets and
        // advances.
        zccMedia.currentMethod = zccMedia.methodInfo;
      }

      DateFormat dateForm = new SimpleDateFormat("yyyy-MM-dd");
      DateFormat timeForm = new SimpleDateFormat("HH:mm:ss");
      Date date = new Date();


      Random randomGenerator = new Random();
      // A random message id from 0 to 9999 goes into the command header.
      int messageID = randomGenerator.nextInt(10000);

      // Collects one block of text, which is turned into a string, has its commas made dots, is
      // written to the port and is then cleared, in that order each time.
      ByteString outbitstream = new ByteString(2048);


      outbitstream.add(
              "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + (char) linefeed);
      outbitstream.add("<ZCC_cmd "
              + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
              + "xmlns:zcc=\"www.zund.com/ZCC\" "
              + "CommandID=\"jobdescription\" MessageID=\"" + messageID + "\" Version=\""
              + zccMedia.Version + "\">" + (char) linefeed);

      String wholeBlock = outbitstream.toString();
      // The replacement covers the whole block, names included, so a job called "a,b" is sent as
      // "a.b".
      wholeBlock = wholeBlock.replace(',', '.');
      _port.write(new ByteString(wholeBlock));
      if (isTcpIp)
      {
        // read back the device's reply to this block
        ByteString batchInString = new ByteString(_port.read());
        if (true)
        {
          String msg = batchInString.toString();
        }

      }
      outbitstream.clear();

      // Job name plus "_" plus file name, cut at the last ".xml": job "Job1" and file "sign.xml"
      // give "Job1_sign".
      jname = cutFile.jobName + "_" + cutFile.fileName;
      int ext = jname.lastIndexOf(".xml");
      if (ext >= 0)
      {
        jname = jname.substring(0, ext);
      }
      int chop = jname.length() - 8;
      outbitstream.add(" <Job Name=\"" + sanitizeXMLString(jname) + "\" >" + (char) linefeed);
      outbitstream.add("  <Meta>" + (char) linefeed);
      // The choke is printed in millimetres as Java's double text, for example "choke=0.254".
      outbitstream.add("   <Description>Onyx cut job; choke=" + intraChoke + "</Description>" + (char) linefeed);
      outbitstream.add("   <Priority>High</Priority>" + (char) linefeed);
      // Gives the current date and time as date, then 'T', then time, in the default time zone.
      outbitstream.add(
              "   <Creation Name=\"Postershop\" Date=\"" + dateForm.format(date)
              + "T" + timeForm.format(date) + "\" Version=\"" + zccMedia.Version
              + "\"/>" + (char) linefeed);
      outbitstream.add("   <OrderID>UserDefined</OrderID>" + (char) linefeed);
      outbitstream.add("  </Meta>" + (char) linefeed);
      wholeBlock = outbitstream.toString();
      wholeBlock = wholeBlock.replace(',', '.');
      _port.write(new ByteString(wholeBlock));
      if (isTcpIp)
      {
        ByteString batchInString = new ByteString(_port.read());
        if (true)
        {
          String msg = batchInString.toString();
        }

      }
      outbitstream.clear();

      int clayerLen = -1;
      // **********************************************************************************************************
      // ********************************   Material ****************************************************************
      // **********************************************************************************************************
      String description = "";
      if (zccMedia.Description != null)
      {
        description = sanitizeXMLString(zccMedia.Description);
        ext = zccMedia.Description.indexOf('&');
        if (ext >= 0)
        {
          description = zccMedia.Description.substring(0, ext) + "&amp;" + zccMedia.Description.substring(ext + 1);
        }
      }
      String name = "";
      if (zccMedia.Description != null)
      {
        name = zccMedia.Name;
        ext = zccMedia.Name.indexOf('&');
        if (ext >= 0)
        {
          name = zccMedia.Name.substring(0, ext) + "&amp;" + zccMedia.Name.substring(ext + 1);
        }
      }

      // GUID and Thickness go in as they are, without escaping.
      outbitstream.add("  <Material GUID=\"" + zccMedia.GUID + "\" Description=\""
              + description + "\" Name=\"" + name + "\">" + (char) linefeed);
      outbitstream.add(
              "   <MaterialSettings Thickness=\"" + zccMedia.Thickness
              + "\"/>" + (char) linefeed);
      outbitstream.add("  </Material>" + (char) linefeed);
      wholeBlock = outbitstream.toString();
      wholeBlock = wholeBlock.replace(',', '.');
      _port.write(new ByteString(wholeBlock));
      if (isTcpIp)
      {
        ByteString batchInString = new ByteString(_port.read());
        if (true)
        {
          String msg = batchInString.toString();
        }

      }
      outbitstream.clear();

      // Start geometry
      outbitstream.add("  <Geometry>" + (char) linefeed);


      // **********************************************************************************************************
      // ********************************   Layer Registration Marks **********************************************
      // **********************************************************************************************************

      for (CutRegMark regMark : cutFile.getRegistrationMarks())
      {
        outbitstream.add(getIndentString(indentCount));
        // A mark's X is scaled by heightMultiplier and its Y by widthMultiplier, then both are
        // divided by 100. Mark (5000, 2000) with both multipliers 1 gives 50 and 20, and after the
        // swap it is written as X="20" Y="50".
        double xRegMark = regMark.getX();
        double yRegMark = regMark.getY();
        xRegMark = xRegMark * heightMultiplier;
        yRegMark = yRegMark * widthMultiplier;
        xRegMark = xRegMark / 100.0;
        yRegMark = yRegMark / 100.0;

        if (swapXY != 0)
        {
          outbitstream.add(
                  "   <Point X=\"" + df3dp.format(yRegMark) + "\" Y=\""
                  + df3dp.format(xRegMark) + "\">" + (char) linefeed);
        }
        else
        {
          outbitstream.add(
                  "   <Point X=\"" + df3dp.format(xRegMark) + "\" Y=\"" + df3dp.format(yRegMark) + "\">" + (char) linefeed);
        }
        // Each mark is written as a point carrying the Register method.
        outbitstream.add("    <Method Type=\"Register\"/>" + (char) linefeed);
        outbitstream.add("   </Point>" + (char) linefeed);
      }

      wholeBlock = outbitstream.toString();
      wholeBlock = wholeBlock.replace(',', '.');
      _port.write(new ByteString(wholeBlock));
      if (isTcpIp)
      {
        ByteString batchInString = new ByteString(_port.read());
        if (true)
        {
          String msg = batchInString.toString();
        }

      }
      outbitstream.clear();


      // **********************************************************************************************************
      // ********************************   Layers and Outlines ***************************************************
      // **********************************************************************************************************

      // All used flags are cleared once, so each method matched by any path stays marked used.
      zccMedia.currentMethod = zccMedia.methodInfo;
      // Clearing every used flag here means only methods matched by a path in this job are listed
      // in the Methods section.
      while (zccMedia.currentMethod != null)
      {
        zccMedia.currentMethod.used = false;
        zccMedia.currentMethod = zccMedia.currentMethod.next;
      }

      for (CutLayer layer : cutFile.getLayers())
      {
        String layerName = layer.getName();

        // The choke applies only when intraChoke is nonzero and the layer is named exactly
        // "CLayer" or its name contains one of the two substrings below.
        if ((intraChoke != 0) && layerName.equals("CLayer"))
        {
          alternate = 1;
        }
        else if ((intraChoke != 0) && layerName.contains("WEED_BORDER_LAYER_NAME"))
        {
          alternate = 1;
        }
        else if ((intraChoke != 0) && layerName.contains("TileOutline"))
        {
          alternate = 1;
        }
        else
        {
          // Every other layer has the offset zeroed, so a choke from the previous layer does not
          // carry over.
          alternate = 0;
          xChoke = 0;
          yChoke = 0;
        }
        String methodTypeUsed = "";

        // send whatever is still buffered from the previous layer
        wholeBlock = outbitstream.toString();
        wholeBlock = wholeBlock.replace(',', '.');
        _port.write(new ByteString(wholeBlock));
        if (isTcpIp)
        {
          ByteString batchInString = new ByteString(_port.read());
          if (true)
          {
            String msg = batchInString.toString();
          }

        }
        outbitstream.clear();

        LinkedList<CutPath> paths = layer.getPaths();
        for (CutPath path : paths)
        {
          outbitstream.add("   <Outline>" + (char) linefeed);
          indentCount++;
          indentCount++;
          indentCount++;

          // Start of the current subpath for CLOSE, reset for each path; it stays (0,0) if a path
          // closes before any MOVE_TO.
          Point pathStartPoint = new Point();


          for (IPathSegment segment : path.getPathSegments())
          {
            if (alternate != 0)
            {
              // With intraChoke 0.254, segment counts 1 to 6 give offsets (+,+), (+,-), (-,-),
              // (-,+), (+,+), (+,+), and count 7 wraps back to 1.
              dualHead++;

              if (dualHead > 6)
              {
                dualHead = 1;
              }
              switch (dualHead)
              {
                case 1:
                  xChoke = intraChoke;
                  yChoke = intraChoke;
                  break;
                case 2:
                  xChoke = intraChoke;
                  yChoke = -intraChoke;
                  break;
                case 3:
                  xChoke = -intraChoke;
                  yChoke = -intraChoke;
                  break;

                case 4:
                  xChoke = -intraChoke;
                  yChoke = intraChoke;
                  break;
                case 5:
                case 6:
                  xChoke = intraChoke;
                  yChoke = intraChoke;
                  break;
                default:
                  xChoke = 0;
                  yChoke = 0;
                  break;
              }

            }
            else
            {
              xChoke = 0;
              yChoke = 0;
              alternate = 0;
            }


            switch (segment.getSegmentType())
            {
              case MOVE_TO:
                {
                  // X comes from the Y coordinate times widthMultiplier over 100 plus xChoke. End
                  // point (1000, 3000) with multipliers 1 and choke case 1 at 0.254 gives
                  // X="30.254" and Y="10.254".
                  if (swapXY != 0)
                  {
                    // swap x , y
                    outbitstream.add(
                            "    <MoveTo X=\"" + df3dp.format(
                                    (segment.getEndPoint().getY() * widthMultiplier / 100.0) + xChoke) + "\" Y=\""
                            + df3dp.format(
                                    (segment.getEndPoint().getX() * heightMultiplier / 100.0) + yChoke) + "\"/>" + (char) linefeed);
                  }
                  else
                  {
                    // Without the swap, X comes from the X coordinate and takes yChoke, and Y
                    // takes xChoke.
                    outbitstream.add(
                            "    <MoveTo X=\"" + df3dp.format(
                                    (segment.getEndPoint().getX() * heightMultiplier / 100.0) + yChoke) + "\" Y=\""
                            + df3dp.format(
                                    (segment.getEndPoint().getY() * widthMultiplier / 100.0) + xChoke) + "\"/>" + (char) linefeed);
                  }
                  pathStartPoint = segment.getEndPoint();
                }
                break;

              // LINE_TO uses the same scaling and choke as MOVE_TO but does not move the subpath
              // start.
              case LINE_TO:
                {
                  if (swapXY != 0)
                  {
                    // swap x , y
                    outbitstream.add(
                            "    <LineTo X=\"" + df3dp.format(
                                    (segment.getEndPoint().getY() * widthMultiplier / 100.0) + xChoke) + "\" Y=\""
                            + df3dp.format(
                                    (segment.getEndPoint().getX() * heightMultiplier / 100.0) + yChoke) + "\"/>" + (char) linefeed);
                  }
                  else
                  {
                    outbitstream.add(
                            "    <LineTo X=\"" + df3dp.format(
                                    (segment.getEndPoint().getX() * heightMultiplier / 100.0) + yChoke) + "\" Y=\""
                            + df3dp.format(
                                    (segment.getEndPoint().getY() * widthMultiplier / 100.0) + xChoke) + "\"/>" + (char) linefeed);
                  }
                }
                break;

              case CUBIC_TO:
                {
                  // A cubic is sent as a MoveTo to its start point followed by a BezierTo through
                  // both control points to its end point. No choke offset is added to any of these
                  // coordinates.
                  Point startPointC = segment.getStartPoint();
                  Point endPointC = segment.getEndPoint();
                  Point ctrlPointD = segment.getFirstControlPoint();
                  Point ctrlPointE = segment.getSecondControlPoint();

                  if (swapXY != 0)
                  {
                    // swap x , y
                    outbitstream.add(
                            "    <MoveTo X=\"" + df3dp.format(startPointC.getY() * widthMultiplier / 100.0)
                            + "\" Y=\"" + df3dp.format(startPointC.getX() * heightMultiplier / 100.0) + "\"/>" + (char) linefeed);
                    outbitstream.add("    <BezierTo X1=\"" + df3dp.format(ctrlPointD.getY() * widthMultiplier / 100.0) + "\" Y1=\"" + df3dp.format(ctrlPointD.getX() * heightMultiplier / 100.0)
                            + "\" X2=\"" + df3dp.format(ctrlPointE.getY() * widthMultiplier / 100.0) + "\" Y2=\"" + df3dp.format(ctrlPointE.getX() * heightMultiplier / 100.0)
                            + "\" X3=\"" + df3dp.format(endPointC.getY() * widthMultiplier / 100.0) + "\" Y3=\"" + df3dp.format(endPointC.getX() * heightMultiplier / 100.0) + "\"/>" + (char) linefeed);
                  }
                  else
                  {
                    outbitstream.add("    <MoveTo X=\"" + df3dp.format(startPointC.getX() * heightMultiplier / 100.0)
                            + "\" Y=\"" + df3dp.format(startPointC.getY() * widthMultiplier / 100.0) + "\"/>" + (char) linefeed);
                    outbitstream.add("    <BezierTo X1=\"" + df3dp.format(ctrlPointD.getX() * heightMultiplier / 100.0) + "\" Y1=\"" + df3dp.format(ctrlPointD.getY() * widthMultiplier / 100.0)
                            + "\" X2=\"" + df3dp.format(ctrlPointE.getX() * heightMultiplier / 100.0) + "\" Y2=\"" + df3dp.format(ctrlPointE.getY() * widthMultiplier / 100.0)
                            + "\" X3=\"" + df3dp.format(endPointC.getX() * heightMultiplier / 100.0) + "\" Y3=\"" + df3dp.format(endPointC.getY() * widthMultiplier / 100.0) + "\"/>" + (char) linefeed);
                  }
                }
                break;

              // CLOSE sends a Point at the scaled subpath start, without a choke offset.
              case CLOSE:
                if (swapXY != 0)
                {
                  {
                    outbitstream.add(
                            "    <Point X=\"" + df3dp.format(pathStartPoint.getY() * widthMultiplier / 100.0)
                            + "\" Y=\"" + df3dp.format(pathStartPoint.getX() * heightMultiplier / 100.0) + "\"/>" + (char) linefeed);
                  }
                }
                else
                {
                  outbitstream.add(
                          "    <Point X=\"" + df3dp.format(pathStartPoint.getX() * heightMultiplier / 100.0)
                          + "\" Y=\"" + df3dp.format(pathStartPoint.getY() * widthMultiplier / 100.0) + "\"/>" + (char) linefeed);
                }
                break;
              default:

            }
            // The buffer is flushed after every segment, so each segment costs one write and, on
            // TCP/IP, one read.
            wholeBlock = outbitstream.toString();
            wholeBlock = wholeBlock.replace(',', '.');
            _port.write(new ByteString(wholeBlock));
            if (isTcpIp)
            {
              ByteString batchInString = new ByteString(_port.read());
              if (true)
              {
                String msg = batchInString.toString();
              }

            }
            outbitstream.clear();


          } // End of the segment extraction loop.


          indentCount--;

          if (zccMedia.methodInfo != null)
          {
            // **********************************************************************************************************
            // ********************************   Select layer according to key ****************************************
            // **********************************************************************************************************

            String lname = layerName;
            // Matching ignores case: a layer "Kiss-Cut 1" becomes "kiss-cut 1" and is compared
            // with each lowercased method name.
            lname = lname.toLowerCase();

            zccMedia.currentMethod = zccMedia.methodInfo;
            while (zccMedia.currentMethod != null)
            {
              // The first method whose name occurs in the layer name wins and is marked used. For
              // "kiss-cut 1" the walk misses Draw and Crease, which sets usedCuttingMode and a
              // fallback, then matches Kiss-cut and overrides that fallback.
              if (lname.contains(zccMedia.currentMethod.methodName.toLowerCase()))
              {
                methodTypeUsed = zccMedia.currentMethod.methodName;
                zccMedia.currentMethod.used = true;
                break;
              }
              else
              {
                // This test uses the original, case-sensitive layer name, so "register" does not
                // match. It runs on the first node that misses, so a layer containing "Register"
                // stops there unless its name contains "Draw".
                if (layerName.contains("Register"))
                {
                  methodTypeUsed = "Register";
                  break;
                }
                // Set on any miss, even when a later node matches, so almost every layer whose
                // name doesn't contain "Draw" sets this flag.
                usedCuttingMode = 1;
                // When no node matches, the last fallback stands: 1 gives Thru-cut, 2 gives
                // Kiss-cut, and any other value gives "{none}".
                if (thruAndKiss == 1)
                {
                  methodTypeUsed = "Thru-cut";
                }
                else if (thruAndKiss == 2)
                {
                  methodTypeUsed = "Kiss-cut";
                }
                else
                {
                  methodTypeUsed = "{none}";
                }
              }

              zccMedia.currentMethod = zccMedia.currentMethod.next;
            }
          }
          else
          {
            // "Null" is written when the method list is empty.
            methodTypeUsed = "Null";
          }

          // The path's method goes after its segments, inside the Outline; these lines stay
          // buffered until the next segment or layer flush.
          outbitstream.add("    <Method Type=\"" + methodTypeUsed + "\"/>" + (char) linefeed);
          outbitstream.add("   </Outline>" + (char) linefeed);

        } // End of the path loop

      } // End of layer loop
      outbitstream.add("  </Geometry>" + (char) linefeed);


      // Register is always defined. Other methods are listed if a path matched them, or if they
      // are the Thru-cut or Kiss-cut fallback chosen by thruAndKiss and some path fell back.
      outbitstream.add("  <Methods>" + (char) linefeed);
      outbitstream.add("   <Method RegistrationType=\"bestFit\" Type=\"Register\" Color=\"000000\"/>" + (char) linefeed);
      if (zccMedia.methodInfo != null)
      {
        zccMedia.currentMethod = zccMedia.methodInfo;
        while (zccMedia.currentMethod != null)
        {
          if (zccMedia.currentMethod.used ||
                  (zccMedia.currentMethod.methodName.matches("Thru-cut") && (thruAndKiss == 1) && (usedCuttingMode != 0)) ||
                  (zccMedia.currentMethod.methodName.matches("Kiss-cut") && (thruAndKiss == 2) && (usedCuttingMode != 0)))
          {
            // Each listed method is given CuttingMode 1.
            outbitstream.add(
                    "   <Method Type=\"" + zccMedia.currentMethod.methodName
                    + "\" Color=\"" + zccMedia.currentMethod.methodColor
                    + "\" CuttingMode=\"" + 1
                    + "\"/>" + (char) linefeed);
          }
          zccMedia.currentMethod = zccMedia.currentMethod.next;
        }
      }
      outbitstream.add("  </Methods>" + (char) linefeed);

      // **********************************************************************************************************
      // ********************************   CopyOptions ****************************************
      // **********************************************************************************************************

      indentCount--;
      // Fixed copy options: one copy, one repetition on each axis and zero spacing.
      outbitstream.add(" <Copies>" + (char) linefeed);
      outbitstream.add("  <NCopies>1</NCopies>" + (char) linefeed);
      outbitstream.add("  <NRepetitionX>1</NRepetitionX>" + (char) linefeed);
      outbitstream.add("  <NRepetitionY>1</NRepetitionY>" + (char) linefeed);
      outbitstream.add("  <MinDistanceX>0</MinDistanceX>" + (char) linefeed);
      outbitstream.add("  <MinDistanceY>0</MinDistanceY>" + (char) linefeed);
      outbitstream.add(
              "  <PageDistance>0</PageDistance>" + (char) linefeed);
      outbitstream.add(" </Copies>" + (char) linefeed);
      outbitstream.add(" <Orientation>1</Orientation>" + (char) linefeed);

      wholeBlock = outbitstream.toString();
      wholeBlock = wholeBlock.replace(',', '.');
      _port.write(new ByteString(wholeBlock));
      if (isTcpIp)
      {
        ByteString batchInString = new ByteString(_port.read());
        if (true)
        {
          String msg = batchInString.toString();
        }

      }
      outbitstream.clear();





      // Finish off the file...

      outbitstream.add(" </Job>" + (char) linefeed);
      outbitstream.add("</ZCC_cmd>" + (char) linefeed);

      wholeBlock = outbitstream.toString();
      wholeBlock = wholeBlock.replace(',', '.');
      _port.write(new ByteString(wholeBlock));
      // The terminator byte follows the final block, and a reply is read only after it is sent.
      if (isTcpIp)
      {
        _port.write(eos);
      }

      if (isTcpIp)
      {
        ByteString batchInString = new ByteString(_port.read());
        if (true)
        {
          String msg = batchInString.toString();
        }

      }
      outbitstream.clear();
      // The port is closed after the last reply is read.
      _port.close();

    }
    catch (FileNotFoundException fnf)
    {
      // Catch order matters here for the same reason as in the file writer: both specific
      // exceptions extend IOException. Any failure logs a message and returns false.
      ErrorLog.getInstance().logError("" + CutFileZCCUtils.class + ": Could not find the file specified.");
      return false;
    }
    catch (UnsupportedEncodingException uee)
    {
      ErrorLog.getInstance().logError("" + CutFileZCCUtils.class + ": Unsupported Encoding Error.");
      return false;
    }
    catch (IOException ioe)
    {
      ErrorLog.getInstance().logError("" + CutFileZCCUtils.class + ": I/O Error.");
      return false;
    }
    return true;
  }

  /**
   * Construct a number of tabs depending on the input parameter.
   *
   * @param count the number of tabs to generate
   * @return a white space string of white space levels
   */
  private static String getIndentString(int count)
  {
    // Returns count tab characters, so 2 gives "\t\t" and 0 or less gives an empty string.
    StringBuffer sb = new StringBuffer("");
    for (int i = 0; i < count; i++)
    {
      sb.append('\t');
    }
    return sb.toString();
  }

  /**
   * Read a stream which was assumed to be XML and if valid
   * convert it to a ZCCMedia data structure on return.
   *
   * @param xml input a string containing a readible XML file
   * @param worker the worker handed to the parser
   * @return a ZCCMedia data structure
   */
  public static ZCCMedia readZCC(String xml, Worker worker)
  {
    // A new CutFileZCCParser is built on each call with the given worker, and its parse result is
    // returned as it is.
    return new CutFileZCCParser(worker).parse(xml);
  }

  /**
   * @param args the command line arguments
   */
  public static void main(String[] args)
  {

  }

  /**
   * Prints a completion line and ends the JVM with status 0, so no code after a call runs.
   */
  public static void done()
  {
    System.out.println("CutComplete!");
    System.exit(0);

  }

  /**
   * Look up the ZCC mode name that is mapped to a media name.
   *
   * @param layer the media name to look up
   * @return the matching ZCC mode name, or "{undefined}" if there is none
   */
  private static String getZCCMatchName(String layer)
  {
    // Walks printer, then media group, then media lists, and returns the ZCCModeName of the first
    // media whose name equals layer exactly. The inner break leaves mediainfo non-null to signal a
    // hit. A null layer throws once any media node is reached.
    if (match != null)
    {
      ZCCPrinterInfo pinfo = match.printer;
      while (pinfo != null)
      {
        ZCCMediaGroupInfo groupinfo = pinfo.MediaGroup;
        while (groupinfo != null)
        {
          //check if we have a match
          ZCCMediaInfo mediainfo = groupinfo.Media;
          while (mediainfo != null)
          {
            if (layer.equals(mediainfo.mediaName))
            {
              break;
            }

            mediainfo = mediainfo.next;
          }
          if (mediainfo != null)
          {
            return mediainfo.ZCCModeName;
          }

          groupinfo = groupinfo.next;
        }
        pinfo = pinfo.next;
      }
    }
    return "{undefined}";
  }

  /**
   * Check the cutFile data has no potentially visable xml
   * symbols in it and if it does replace them with html style
   * symbols instead.
   *
   * @param inString the name to check
   * @return a string with no xml indicator symbols in it
   */
  public static String sanitizeXMLString(String inString)
  {
    // Null input comes back as null, not as an empty string.
    if (inString == null)
    {
      return inString;
    }

    // The '&' replacement must run first; otherwise the '&' inside "&apos;", "&quot;", "&gt;" and
    // "&lt;" would be escaped a second time.
    if (inString.contains("&") || inString.contains("'") || inString.contains("\"") || inString.contains(">") || inString.contains("<"))
    {
      inString = inString.replace("&", "&amp;");
      inString = inString.replace("'", "&apos;");
      inString = inString.replace("\"", "&quot;");
      inString = inString.replace(">", "&gt;");
      inString = inString.replace("<", "&lt;");
    }
    // check for accented characters
    for (int i = 161; i < 256; i++)
    {
      String test = "" + (char) i;
      if (inString.contains(test))
      {
        inString = inString.replace(test, "&#" + i + ";");
      }
    }


    return inString;
  }

}
