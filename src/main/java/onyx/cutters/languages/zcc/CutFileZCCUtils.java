/*
 * Turns an in-memory cut file into two kinds of output: an XML cut-list written to a local file,
 * and an XML job description streamed in pieces over a communication port. Every writer emits the
 * registration marks first, then walks each layer's paths segment by segment, swapping X and Y and
 * turning moves, lines, cubic curves and closes into XML elements. The port writers send each
 * section, and then each path segment, as a separate message. On TCP/IP ports they read and
 * discard a reply after each message and end with a one-byte marker before closing the port.
 * writeZCC finds the media through a locale file, a static match table kept across calls and the
 * media description parser, and picks each outline's cut method from its layer name.
 * writeProCutZCC uses a fixed material and fixed method names instead.
 */
package onyx.cutters.languages.zcc;

import java.awt.Point;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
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

/**
 * This class abstracts away the details of writing CutFiles
 * as cut-list xml files or as ZCC job descriptions.
 */
public class CutFileZCCUtils {
    /**
     * Passed as the size of each ByteString buffer that the two port writers build. Each buffer is
     * cleared after every send, so at any time it holds only the piece that is about to go out.
     */
    private final static int MAX_BUFFER_SIZE = 2048;

    /**
     * Resolves to a Settings directory one level above the JVM working directory (user.dir).
     * Together with APP_DATA_STORE it locates ZCCLocale.txt.
     */
    private static final String ROOT_DATA_STORE =
        System.getProperty("user.dir") + File.separator + ".." +
        File.separator + "Settings";
    private final static String APP_DATA_STORE = "CutServerAppData";

    /**
     * Static, so a match table loaded by one writeZCC port call stays in place for later calls and
     * for getZCCMatchName. It is replaced only on a call that finds the locale file. While it is
     * still null, getZCCMatchName maps every media name to {undefined}.
     */
    private static ZCCMediaMatch match = null;
    private static MediaMatchZCCUtils MediaMatch = null;

    /**
     * Writes a <code>CutFile</code> out to the indicated <code>File</code>
     * as a cut-list xml document.
     *
     * @param cf        <code>CutFile</code>.
     * @param f         <code>File</code>.
     * @return boolean false on failure and true on success.
     */
    public static boolean writeZCC (CutFile cf, File f, String MediaGroup, String Media, boolean storeColorProfile, int flipXAxis)
    {
		// toggles to swap axis
		boolean swapAxis = true;

       // setup the output stream
       try
       {
          // The streams are chained so that characters pass through the UTF-8 writer into the
          // buffer and then into f, replacing any existing content. If f cannot be opened, the
          // FileNotFoundException is caught below and the method returns false.
          FileOutputStream fos = new FileOutputStream (f);
          BufferedOutputStream bos = new BufferedOutputStream (fos);
          OutputStreamWriter osw = new OutputStreamWriter (bos, "UTF-8");

          // initialize anything needed during the process
          DecimalFormatSymbols dfs = new DecimalFormatSymbols();
          // Fixing the separator to '.' makes the numbers look the same under locales whose
          // default decimal separator is a comma.
          dfs.setDecimalSeparator ('.');
          // The pattern "0" prints each value as a whole number with no grouping, so 12345.0
          // becomes "12345". Point coordinates are ints, so no fractional part ever reaches this
          // formatter.
          DecimalFormat df = new DecimalFormat ("0", dfs);

          int index = 0;

		  // construct <cut-list> tag
		  osw.write ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		  // Every attribute below is appended to this one opening tag, and the '>' written
		  // afterwards closes it. Nothing may write child content until then.
		  osw.write ("<cut-list");

        osw.write (" units=\"hundredths_mm\"");
        osw.write (" source=\"Postershop\"");
        // i is negative only when the name is shorter than eight characters. For example, a
        // five-character name gives i = -3 and is written whole.
        int i = cf.fileName.length()-8;
        // The job attribute holds at most the first eight characters of the file name.
        osw.write (" job=\"" + sanitizeXMLString(i < 0 ? cf.fileName : cf.fileName.substring(0,8)) + '"');

		// Width and height are written in Java's default string form of their fields and are not
		// passed through sanitizeXMLString.
		osw.write (" width=\"" + cf.width_mm + '"');
		osw.write (" height=\"" + cf.height_mm + '"');

		osw.write (" device=\"" + sanitizeXMLString(cf.deviceName) + '"');
        osw.write (" media=\"" + sanitizeXMLString(cf.mediaName) + '"');

        // default job setting can be optional
        if (cf.defaultJobSetting != null) {
            osw.write (" defaultsetting=\"" + sanitizeXMLString(cf.defaultJobSetting) + '"');
        }

		// rotation
        osw.write (" rotation=\""
            + sanitizeXMLString(Integer.toString(cf.rotation.getRotationValue())) + '"');

        osw.write (" alignment=\""
            + sanitizeXMLString(cf.alignment.getStorageValue()) + '"');

        // filename is the name of the output file f, which can differ from cf.fileName used for
        // the job attribute.
        osw.write (" filename=\"" + sanitizeXMLString(f.getName()) + '"');

        osw.write (" settingssaved=\""
            + sanitizeXMLString(Boolean.toString(cf.settingsSaved)) + '"');

		// end CutList tag
		osw.write (">\n");

        // Children of <cut-list> are indented by one tab. Path contents are indented one tab
        // deeper while index is raised around each path.
        index = 1;

        // Write out the layer settings (if any)
        for (CutLayer layer: cf.getLayers()) {
            // A layer without a setting name gets no <layersetting> line, but its paths are still
            // written below.
            if (layer.getCutLayerSettingName() != null) {
                // write out individual layer settings
                osw.write (getIndentString (index));
                // Layer names and setting names are sanitized, so quotes or ampersands in them
                // keep the XML valid.
                osw.write ("<layersetting layer=\"" + sanitizeXMLString(layer.getName())
                    + "\" settingname=\"" + sanitizeXMLString(layer.getCutLayerSettingName()) + "\"/>\n");
            }
        }

        // write out all the registration marks.
        for (CutRegMark rm: cf.getRegistrationMarks()) {
            // With swapAxis fixed at true, the mark's Y goes into the x attribute and its X into
            // y. For example, a mark at (100, 250) is written x="250" y="100".
            osw.write (getIndentString (index));
			// swap X and Y
			if (swapAxis)
				osw.write ("<reg-mark type=\"" + rm.getType() + "\" x=\""
								+ df.format (rm.getY ()) + "\" y=\""
								+ df.format (rm.getX ()) + "\"/>\n");
			else
				osw.write ("<reg-mark type=\"" + rm.getType() + "\" x=\""
								+ df.format (rm.getX ()) + "\" y=\""
								+ df.format (rm.getY ()) + "\"/>\n");
        }

        // write out all the layers.
        for (CutLayer layer: cf.getLayers())
        {
            // The layer is recorded only as an attribute on each of its paths; no separate layer
            // element is written, and a layer with no paths leaves nothing in the file.
            String layerName = layer.getName();
            //
            // iterate through and write out each path individually.
            //
            for (CutPath path: layer.getPaths())
            {
                // write out the tags for the path.
                osw.write (getIndentString (index));
                // visible carries the path's own flag as the text "true" or "false".
                osw.write ("<cut-path layer=\"" + sanitizeXMLString(layerName) + "\" " + "visible=\"" + Boolean.toString (path.isVisible()) + "\">\n");

                //increment the tab level.
                index++;

                //
                // remember the last closed move.
                //
                Point lastCloseMove = new Point();

                // get an iterator over the segments of the path.
                for (IPathSegment ps: path.getPathSegments())
                {
                    // first get the type of segment we're dealing with.
                    switch (ps.getSegmentType())
                    {
                        // Handle writing out move type information.
                        case MOVE_TO:
                            // write out the number of tabs needed and the MOVE_TO operation.
                            osw.write (getIndentString (index));
							// swap X and Y
							if (swapAxis)
								osw.write ("<point x=\"" + df.format (ps.getEndPoint().getY()) + "\" y=\""
                                    + df.format (ps.getEndPoint().getX()) + "\"/>\n");
							else
								osw.write ("<point x=\"" + df.format (ps.getEndPoint().getX()) + "\" y=\""
                                    + df.format (ps.getEndPoint().getY()) + "\"/>\n");

                            // store the end point of the move.
                            lastCloseMove = ps.getEndPoint();
                        // lastCloseMove is set only here. A CLOSE that comes before any MOVE_TO in
                        // a path therefore writes (0, 0), taken from the new Point created for
                        // that path.
                        break;
                        // handles writing out line information.
                        case LINE_TO:
                            // perform the operation.
                            osw.write (getIndentString (index));
							// swap X and Y
							if (swapAxis)
								osw.write ("<point x=\"" + df.format (ps.getEndPoint().getY()) + "\" y=\""
                                    + df.format (ps.getEndPoint().getX()) + "\"/>\n");
							else
								osw.write ("<point x=\"" + df.format (ps.getEndPoint().getX()) + "\" y=\""
                                    + df.format (ps.getEndPoint().getY()) + "\"/>\n");
                        // LINE_TO writes exactly the same <point> element as MOVE_TO, so the
                        // cut-list does not record whether a point was reached by a move or by a
                        // line.
                        break;
                        // handle writing out bezier curve information.
                        case CUBIC_TO:

                            // write out the type.
                            osw.write (getIndentString (index));

                            // get all the points information.
                            Point start = ps.getStartPoint();
                            // A curve carries its own start point, so its spline element does not
                            // depend on where the previous element ended.
                            Point end = ps.getEndPoint();
                            Point cp1 = ps.getFirstControlPoint();
                            Point cp2 = ps.getSecondControlPoint();

                            // write out the data.
							// swap X and Y
							if (swapAxis) {
                                // Attributes run start (0), first control point (1), second
                                // control point (2), end (3). Each pair is swapped in the same way
                                // as the points.
                                osw.write ("<spline x0=\"" + df.format (start.getY ())
                                    + "\" y0=\"" + df.format (start.getX ())
                                    + "\" x1=\"" + df.format (cp1.getY ())
                                    + "\" y1=\"" + df.format (cp1.getX ())
                                    + "\" x2=\"" + df.format (cp2.getY ())
                                    + "\" y2=\"" + df.format (cp2.getX ())
                                    + "\" x3=\"" + df.format (end.getY ())
                                    + "\" y3=\"" + df.format (end.getX ())
                                    + "\"/>\n");
							}
							else {
                                osw.write ("<spline x0=\"" + df.format (start.getX ())
                                    + "\" y0=\"" + df.format (start.getY ())
                                    + "\" x1=\"" + df.format (cp1.getX ())
                                    + "\" y1=\"" + df.format (cp1.getY ())
                                    + "\" x2=\"" + df.format (cp2.getX ())
                                    + "\" y2=\"" + df.format (cp2.getY ())
                                    + "\" x3=\"" + df.format (end.getX ())
                                    + "\" y3=\"" + df.format (end.getY ())
                                    + "\"/>\n");
							}
                        break;
                        // handle writing out close point information.
                        case CLOSE:
                            // create tabs and write out the operation.
                            osw.write (getIndentString (index));
							// swap X and Y
							if (swapAxis)
								osw.write ("<point x=\"" + df.format (lastCloseMove.getY()) + "\" y=\""
										+ df.format (lastCloseMove.getX()) + "\"/>\n");
							else
								osw.write ("<point x=\"" + df.format (lastCloseMove.getX()) + "\" y=\""
										+ df.format (lastCloseMove.getY()) + "\"/>\n");
                        // CLOSE writes the last move target of the path again as an ordinary
                        // point, which brings the outline back to the start of its current
                        // subpath.
                        break;

                        // Any other segment type writes nothing.
                        default:
                        break;
                    }
                }
                // decrement the tab level.
                index--;
                // The closing tag is written at the outer level, after index has dropped back.
                osw.write (getIndentString (index));
                // write out the closing tag for the path.
                osw.write ("</cut-path>\n");
            }
        }

        // write out the closing tag for the file.
        index--;
        osw.write ("</cut-list>\n");

        // close the stream/writer.
        osw.close();
        // Closing osw already closes bos and fos, so these calls run on closed streams. true is
        // returned only after every write and close has finished without an IOException.
        bos.close();
        fos.close();
        return true;
       }
       catch (FileNotFoundException e) 
       {
           // Each failure is logged with the class name and a fixed message, and the caller only
           // gets false. The exception object itself is not logged.
           ErrorLog.getInstance().logError("" + CutFileZCCUtils.class + 
                    ": Could not find the file specified.");
           return false;
       }
       catch (UnsupportedEncodingException e)
       {
           ErrorLog.getInstance().logError("" + CutFileZCCUtils.class + 
                    ": Unsupported Encoding Error.");
           return false;
       }
       catch (IOException e) 
       {
           ErrorLog.getInstance().logError("" + CutFileZCCUtils.class + 
                   ": I/O Error.");
           return false;
       }
}

    /**
     * Writes a <code>CutFile</code> as a ZCC job description to the indicated <code>IPort</code>.
     *
     * @param cf        <code>CutFile</code>.
     * @param gear        <code>IPort</code>.
     * @param cuttingMode        int 0=speed 1=standard 2=quality
     * @param thrucutMode        int 1=Thru-cut 2=Kiss-cut for layers without a matching method
     * @param scaleY        factor applied to y coordinates
     * @param scaleX        factor applied to x coordinates
     * @return boolean false on failure and true on success.
     */
    public static boolean writeZCC (CutFile cf, IPort gear, int cuttingMode, int thrucutMode, double scaleY, double scaleX) throws InterruptedException	{

		// set when a layer falls back to the default cut method
		int thrucutUsed = 0;

		// dash step counter, cycles through 1..6
		int dash = 0;
		double dashx = 0.0, dashy = 0.0;
		// offset applied to dashed layers, zero disables dashing
		double dashSize = 0;

		// RxBuf holds at most 1024 bytes of the locale file; any bytes beyond that are never read.
		byte[] RxBuf = new byte[1024];

		int RxByte = 0;
		String printSettingsDir = "";

		// Gear defaults to swap axis
		boolean swapAxis = true;

		// determine if tcp transfer
		boolean tcpTransfer = false;
		// Only TCP/IP ports get a reply read after each message and the end marker at the close.
		// Other port types are only written to.
		if (gear.type() == PortType.TCPIP) tcpTransfer = true;

		// sent after the last message on tcp connections
		byte[] eofMarker = {-1};
		// Lines end with a bare line feed (character 10) on every platform.
		char linefeed = (char)10;

		// "#.###" prints at most three decimals with no grouping, so 123.4567 becomes "123.457".
		// Its decimal separator follows the default locale, which is why every message has its
		// commas changed to periods before it is sent.
		DecimalFormat df = new DecimalFormat ("#.###");
		String sendStr = "";

		CutFileUtils.getBottomLeftMark (cf);
		CutFileUtils.getTopLeftMark (cf);

		try
		{
			String recMediaGroup = "";
			String cuttingModeName;
			// Only 0 and 2 are singled out. 1, and any other value such as 5 or -1, selects
			// standard.
			switch (cuttingMode)
			{
				case 0:
					cuttingModeName = "speed";
					break;
				case 2:
					cuttingModeName = "quality";
					break;
				default:
					cuttingModeName = "standard";
					break;
			}

			// the locale file names the directory holding the ZCC media descriptions
			File localeFile = new File (new File (ROOT_DATA_STORE, APP_DATA_STORE), "ZCCLocale.txt");
			// Without the locale file, printSettingsDir stays empty, so the lookups below use
			// paths that begin with a backslash. match also keeps whatever an earlier call loaded.
			if (localeFile.exists())
			{
				FileInputStream fis = new FileInputStream (localeFile);
				try
				{
					// A single read fills RxBuf from its start, and bytes past the end of the file
					// stay zero. Those zeros decode to characters below a space, so the trim()
					// that follows removes them along with any whitespace.
					fis.read (RxBuf);
				}
				finally
				{
					fis.close();
				}
				// The bytes are decoded as UTF-8, the charset the media dialogs write the file in.
				printSettingsDir = new String (RxBuf, "UTF-8").trim();
				// The match table is reloaded on every call that finds the locale file, and it is
				// kept in the static fields for getZCCMatchName.
				MediaMatch = new MediaMatchZCCUtils();
				match = MediaMatch.readMediaMatch();
			}

			// cut the bracketed suffix off the media name
			String mediaName = cf.mediaName;
			// For "Vinyl [gloss]", '[' is at index 6, so substring(0, 5) gives "Vinyl". This drops
			// the character just before the bracket as well, here the space.
			int bracketPos = mediaName.indexOf ('[');
			String baseMediaName = mediaName;
			if (bracketPos >= 0)
			{
				baseMediaName = mediaName.substring (0, bracketPos - 1);
			}
			// The base name is mapped to a mode name through the loaded match table. Names that
			// are not in the table come back as {undefined}.
			String zccMatchName = getZCCMatchName (baseMediaName);
			int index = 0;
			// The description is parsed from <dir>\<modeName>.xml. A null GUID is taken to mean it
			// was not found: the {undefined} description is tried next, and only then is a media
			// built in code.
			ZCCMedia media = readZCC (printSettingsDir + "\\" + zccMatchName + ".xml", null);
			if (media.GUID == null)
			{
				media = readZCC (printSettingsDir + "\\{undefined}.xml", null);
			}

			// fall back to a built-in media with the standard methods
			if (media.GUID == null)
			{
				// In the built-in media, each method is pushed onto the front of the list. The
				// final order therefore runs Draw, Crease, Kiss-cut, Punch, Drill, Engrave, V-cut,
				// Bevel-cut, Thru-cut, Route. That order decides which method wins when a layer
				// name contains several method names.
				media.Type = "unknown";
				media.GUID = "{559f334a-9147-4734-8f0e-67bded3d0bc9}";
				media.Description = "";
				media.Name = "{undefined}";
				media.Thickness = "";
				media.Version = "1021";

				MethodInfo route = new MethodInfo();
				route.methodName = "Route";
				route.methodColor = "00007f";
				route.used = true;
				route.next = null;
				media.methodInfo = route;

				MethodInfo thruCut = new MethodInfo();
				thruCut.methodName = "Thru-cut";
				thruCut.methodColor = "0000ff";
				thruCut.used = true;
				thruCut.next = media.methodInfo;
				media.methodInfo = thruCut;

				MethodInfo bevelCut = new MethodInfo();
				bevelCut.methodName = "Bevel-cut";
				bevelCut.methodColor = "005500";
				bevelCut.used = true;
				bevelCut.next = media.methodInfo;
				media.methodInfo = bevelCut;

				MethodInfo vCut = new MethodInfo();
				vCut.methodName = "V-cut";
				vCut.methodColor = "6c6c00";
				vCut.used = true;
				vCut.next = media.methodInfo;
				media.methodInfo = vCut;

				MethodInfo engrave = new MethodInfo();
				engrave.methodName = "Engrave";
				engrave.methodColor = "d7d700";
				engrave.used = true;
				engrave.next = media.methodInfo;
				media.methodInfo = engrave;

				MethodInfo drill = new MethodInfo();
				drill.methodName = "Drill";
				drill.methodColor = "00557f";
				drill.used = true;
				drill.next = media.methodInfo;
				media.methodInfo = drill;

				MethodInfo punch = new MethodInfo();
				punch.methodName = "Punch";
				punch.methodColor = "55aaff";
				punch.used = true;
				punch.next = media.methodInfo;
				media.methodInfo = punch;

				MethodInfo kissCut = new MethodInfo();
				kissCut.methodName = "Kiss-cut";
				kissCut.methodColor = "ff0000";
				kissCut.used = true;
				kissCut.next = media.methodInfo;
				media.methodInfo = kissCut;

				MethodInfo crease = new MethodInfo();
				crease.methodName = "Crease";
				crease.methodColor = "00aa00";
				crease.used = true;
				crease.next = media.methodInfo;
				media.methodInfo = crease;

				MethodInfo draw = new MethodInfo();
				draw.methodName = "Draw";
				draw.methodColor = "ffaa00";
				draw.used = true;
				draw.next = media.methodInfo;
				media.methodInfo = draw;
				// currentMethod is a shared cursor into the list. The later loops move it and
				// reset it to the head before each walk.
				media.currentMethod = draw;
			}

			DateFormat dateFormat = new SimpleDateFormat ("yyyy-MM-dd");
			DateFormat timeFormat = new SimpleDateFormat ("HH:mm:ss");
			Date date = new Date();
			// MessageID is a fresh random number from 0 to 9999 for each job.
			int messageId = new Random().nextInt (10000);
			ByteString bs = new ByteString (MAX_BUFFER_SIZE);

			// command header
			bs.add ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + linefeed);
			bs.add ("<ZCC_cmd xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:zcc=\"www.zund.com/ZCC\" ");
			bs.add ("CommandID=\"jobdescription\" MessageID=\"" + messageId + "\" Version=\"" + media.Version + "\">"
					+ linefeed);
			sendStr = bs.toString();
			// Every comma in the message becomes a period, in names and descriptions as well as in
			// numbers. On TCP, the read that follows each write has its result discarded.
			gear.write (new ByteString (sendStr.replace (',', '.')));
			if (tcpTransfer)
			{
				new ByteString (gear.read()).toString();
			}
			// Clearing after each send keeps every message limited to the section just built.
			bs.clear();

			// job meta data
			String jobName = cf.jobName + "_" + cf.fileName;
			// With jobName "Order7" and fileName "sheet.xml", this gives "Order7_sheet". The cut
			// is made at the last ".xml", and everything after it is dropped as well.
			int xmlPos = jobName.lastIndexOf (".xml");
			if (xmlPos >= 0)
			{
				jobName = jobName.substring (0, xmlPos);
			}
			int nameTrim = jobName.length() - 8;
			bs.add (" <Job Name=\"" + sanitizeXMLString (jobName) + "\" >" + linefeed);
			bs.add ("  <Meta>" + linefeed);
			bs.add ("   <Description>Onyx cut job</Description>" + linefeed);
			bs.add ("   <Priority>High</Priority>" + linefeed);
			// Date and time come from one Date object and are joined with a 'T'.
			bs.add ("   <Creation Name=\"Postershop\" Date=\"" + dateFormat.format (date) + "T" + timeFormat.format (date)
					+ "\" Version=\"" + media.Version + "\"/>" + linefeed);
			bs.add ("   <OrderID>UserDefined</OrderID>" + linefeed);
			bs.add ("  </Meta>" + linefeed);
			sendStr = bs.toString();
			gear.write (new ByteString (sendStr.replace (',', '.')));
			if (tcpTransfer)
			{
				new ByteString (gear.read()).toString();
			}
			bs.clear();

			// material
			String description = "";
			if (media.Description != null)
			{
				description = sanitizeXMLString (media.Description);
				int ampPos = media.Description.indexOf ('&');
				if (ampPos >= 0)
				{
					description = media.Description.substring (0, ampPos) + "&amp;" + media.Description.substring (ampPos + 1);
				}
			}
			String name = "";
			if (media.Name != null)
			{
				name = media.Name;
				int ampPos = media.Name.indexOf ('&');
				if (ampPos >= 0)
				{
					name = media.Name.substring (0, ampPos) + "&amp;" + media.Name.substring (ampPos + 1);
				}
			}
			// GUID, description and name come from the parsed or built-in media. GUID and
			// Thickness are written without escaping.
			bs.add ("  <Material GUID=\"" + media.GUID + "\" Description=\"" + description + "\" Name=\"" + name + "\">"
					+ linefeed);
			bs.add ("   <MaterialSettings Thickness=\"" + media.Thickness + "\"/>" + linefeed);
			bs.add ("  </Material>" + linefeed);
			sendStr = bs.toString();
			gear.write (new ByteString (sendStr.replace (',', '.')));
			if (tcpTransfer)
			{
				new ByteString (gear.read()).toString();
			}
			bs.clear();

			// registration marks
			bs.add ("  <Geometry>" + linefeed);
			// <Geometry> opens with the marks and stays open across all the outline messages. It
			// is closed only after the last layer.
			for (CutRegMark rm: cf.getRegistrationMarks())
			{
				// index is still 0 here, so getIndentString adds nothing.
				bs.add (getIndentString (index));
				// Raw coordinates are scaled and then divided by 100. For example, X = 12345 with
				// scaleX = 1.0 becomes 123.45.
				double x = rm.getX() * scaleX / 100.0;
				double y = rm.getY() * scaleY / 100.0;
				if (swapAxis)
				{
					bs.add ("   <Point X=\"" + df.format (y) + "\" Y=\"" + df.format (x) + "\">" + linefeed);
				}
				else
				{
					bs.add ("   <Point X=\"" + df.format (x) + "\" Y=\"" + df.format (y) + "\">" + linefeed);
				}
				bs.add ("    <Method Type=\"Register\"/>" + linefeed);
				bs.add ("   </Point>" + linefeed);
			}
			sendStr = bs.toString();
			gear.write (new ByteString (sendStr.replace (',', '.')));
			if (tcpTransfer)
			{
				new ByteString (gear.read()).toString();
			}
			bs.clear();

			// mark every method unused before the layers are matched
			media.currentMethod = media.methodInfo;
			while (media.currentMethod != null)
			{
				media.currentMethod.used = false;
				media.currentMethod = media.currentMethod.next;
			}

			// outlines
			for (CutLayer layer: cf.getLayers())
			{
				String layerName = layer.getName();
				boolean dashed;
				if (dashSize != 0.0 && layerName.equals ("CLayer"))
				{
					dashed = true;
				}
				else if (dashSize != 0.0 && layerName.contains ("WEED_BORDER_LAYER_NAME"))
				{
					dashed = true;
				}
				else if (dashSize != 0.0 && layerName.contains ("TileOutline"))
				{
					dashed = true;
				}
				else if (dashSize > 0.0 && layerName.contains ("TileOutline"))
				{
					dashed = true;
				}
				else
				{
					dashed = false;
				}
				String cutTool = "";
				// Sends what is left in bs. For the first layer this is empty; for later layers it
				// is the method and closing tag of the previous layer's last outline.
				sendStr = bs.toString();
				gear.write (new ByteString (sendStr.replace (',', '.')));
				if (tcpTransfer)
				{
					new ByteString (gear.read()).toString();
				}
				bs.clear();

				for (CutPath path: layer.getPaths())
				{
					// <Outline> is not sent on its own. It goes out together with the first
					// segment of the path, or with the next send if the path has no segments.
					bs.add ("   <Outline>" + linefeed);
					index++;
					index++;
					index++;
					// The per-path start point for CLOSE. It stays (0, 0) if no MOVE_TO comes
					// first.
					Point lastCloseMove = new Point();
					for (IPathSegment ps: path.getPathSegments())
					{
						double offsetY;
						double offsetX;
						if (dashed)
						{
							if (++dash > 6)
							{
								dash = 1;
							}
							switch (dash)
							{
								case 1:
									offsetY = dashSize;
									offsetX = dashSize;
									break;
								case 2:
									offsetY = dashSize;
									offsetX = -dashSize;
									break;
								case 3:
									offsetY = -dashSize;
									offsetX = -dashSize;
									break;
								case 4:
									offsetY = -dashSize;
									offsetX = dashSize;
									break;
								case 5:
								case 6:
									offsetY = dashSize;
									offsetX = dashSize;
									break;
								default:
									offsetY = 0.0;
									offsetX = 0.0;
									break;
							}
						}
						else
						{
							offsetY = 0.0;
							offsetX = 0.0;
							dashed = false;
						}

						switch (ps.getSegmentType())
						{
							case MOVE_TO:
								if (swapAxis)
								{
									// With swapAxis true, X carries the scaled Y and Y carries the
									// scaled X. An end point of (2000, 500) with both scales at
									// 1.0 is written X="5" Y="20".
									bs.add ("    <MoveTo X=\""
											+ df.format (ps.getEndPoint().getY() * scaleY / 100.0 + offsetY) + "\" Y=\""
											+ df.format (ps.getEndPoint().getX() * scaleX / 100.0 + offsetX) + "\"/>"
											+ linefeed);
								}
								else
								{
									bs.add ("    <MoveTo X=\""
											+ df.format (ps.getEndPoint().getX() * scaleX / 100.0 + offsetX) + "\" Y=\""
											+ df.format (ps.getEndPoint().getY() * scaleY / 100.0 + offsetY) + "\"/>"
											+ linefeed);
								}
								lastCloseMove = ps.getEndPoint();
								break;
							case LINE_TO:
								if (swapAxis)
								{
									bs.add ("    <LineTo X=\""
											+ df.format (ps.getEndPoint().getY() * scaleY / 100.0 + offsetY) + "\" Y=\""
											+ df.format (ps.getEndPoint().getX() * scaleX / 100.0 + offsetX) + "\"/>"
											+ linefeed);
								}
								else
								{
									bs.add ("    <LineTo X=\""
											+ df.format (ps.getEndPoint().getX() * scaleX / 100.0 + offsetX) + "\" Y=\""
											+ df.format (ps.getEndPoint().getY() * scaleY / 100.0 + offsetY) + "\"/>"
											+ linefeed);
								}
								break;
							case CUBIC_TO:
							{
								// Each curve is sent as a MoveTo to its start, followed by a
								// BezierTo with both control points and the end. The curve
								// therefore does not rely on where the previous segment ended.
								Point start = ps.getStartPoint();
								Point end = ps.getEndPoint();
								Point cp1 = ps.getFirstControlPoint();
								Point cp2 = ps.getSecondControlPoint();
								if (swapAxis)
								{
									bs.add ("    <MoveTo X=\"" + df.format (start.getY() * scaleY / 100.0)
											+ "\" Y=\"" + df.format (start.getX() * scaleX / 100.0) + "\"/>"
											+ linefeed);
									bs.add ("    <BezierTo X1=\""
											+ df.format (cp1.getY() * scaleY / 100.0) + "\" Y1=\""
											+ df.format (cp1.getX() * scaleX / 100.0) + "\" X2=\""
											+ df.format (cp2.getY() * scaleY / 100.0) + "\" Y2=\""
											+ df.format (cp2.getX() * scaleX / 100.0) + "\" X3=\""
											+ df.format (end.getY() * scaleY / 100.0) + "\" Y3=\""
											+ df.format (end.getX() * scaleX / 100.0) + "\"/>" + linefeed);
								}
								else
								{
									bs.add ("    <MoveTo X=\"" + df.format (start.getX() * scaleX / 100.0)
											+ "\" Y=\"" + df.format (start.getY() * scaleY / 100.0) + "\"/>"
											+ linefeed);
									bs.add ("    <BezierTo X1=\""
											+ df.format (cp1.getX() * scaleX / 100.0) + "\" Y1=\""
											+ df.format (cp1.getY() * scaleY / 100.0) + "\" X2=\""
											+ df.format (cp2.getX() * scaleX / 100.0) + "\" Y2=\""
											+ df.format (cp2.getY() * scaleY / 100.0) + "\" X3=\""
											+ df.format (end.getX() * scaleX / 100.0) + "\" Y3=\""
											+ df.format (end.getY() * scaleY / 100.0) + "\"/>" + linefeed);
								}
								break;
							}
							case CLOSE:
								if (swapAxis)
								{
									// CLOSE sends the path's last move target as a Point, using
									// the same scaling and swap as the other elements.
									bs.add ("    <Point X=\"" + df.format (lastCloseMove.getY() * scaleY / 100.0)
											+ "\" Y=\"" + df.format (lastCloseMove.getX() * scaleX / 100.0) + "\"/>"
											+ linefeed);
								}
								else
								{
									bs.add ("    <Point X=\"" + df.format (lastCloseMove.getX() * scaleX / 100.0)
											+ "\" Y=\"" + df.format (lastCloseMove.getY() * scaleY / 100.0) + "\"/>"
											+ linefeed);
								}
								break;
							default:
								break;
						}
						// Every segment is sent as its own message, so on TCP one reply is read
						// for each segment.
						sendStr = bs.toString();
						gear.write (new ByteString (sendStr.replace (',', '.')));
						if (tcpTransfer)
						{
							new ByteString (gear.read()).toString();
						}
						bs.clear();
					}
					index--;

					// pick the method whose name appears in the layer name
					if (media.methodInfo != null)
					{
						media.currentMethod = media.methodInfo;
						while (media.currentMethod != null)
						{
							if (layerName.toLowerCase().contains (media.currentMethod.methodName.toLowerCase()))
							{
								cutTool = media.currentMethod.methodName;
								media.currentMethod.used = true;
								break;
							}
							// This check is reached only after the current method has failed to
							// match. A name containing Register therefore resolves to Register
							// unless it also contains the first listed method's name.
							if (layerName.contains ("Register"))
							{
								cutTool = "Register";
								break;
							}
							// Reached for each method that does not match. The fallback set by
							// thrucutMode (1 Thru-cut, 2 Kiss-cut, otherwise {none}) stays chosen
							// unless a later method matches. thrucutUsed is set as soon as the
							// first listed method fails to match.
							thrucutUsed = 1;
							if (thrucutMode == 1)
							{
								cutTool = "Thru-cut";
							}
							else if (thrucutMode == 2)
							{
								cutTool = "Kiss-cut";
							}
							else
							{
								cutTool = "{none}";
							}
							media.currentMethod = media.currentMethod.next;
						}
					}
					else
					{
						// With no method list at all, every outline gets the literal type Null.
						cutTool = "Null";
					}
					bs.add ("    <Method Type=\"" + cutTool + "\"/>" + linefeed);
					bs.add ("   </Outline>" + linefeed);
				}
			}
			bs.add ("  </Geometry>" + linefeed);

			// methods
			bs.add ("  <Methods>" + linefeed);
			// The Register method is always declared, whatever layers were sent.
			bs.add ("   <Method RegistrationType=\"bestFit\" Type=\"Register\" Color=\"000000\"/>" + linefeed);
			if (media.methodInfo != null)
			{
				media.currentMethod = media.methodInfo;
				while (media.currentMethod != null)
				{
					// && binds tighter than ||, so a method is listed in three cases: a layer
					// chose it; it is Thru-cut with mode 1 and the fallback was reached; or it is
					// Kiss-cut with mode 2 and the fallback was reached. matches() works like
					// equals here, because these names hold only letters and '-'.
					if (media.currentMethod.used
							|| media.currentMethod.methodName.matches ("Thru-cut") && thrucutMode == 1 && thrucutUsed != 0
							|| media.currentMethod.methodName.matches ("Kiss-cut") && thrucutMode == 2 && thrucutUsed != 0)
					{
						// Each declared method carries the cutting mode name chosen at the top of
						// the method.
						bs.add ("   <Method Type=\"" + media.currentMethod.methodName + "\" Color=\""
								+ media.currentMethod.methodColor + "\" CuttingMode=\"" + cuttingModeName + "\"/>"
								+ linefeed);
					}
					media.currentMethod = media.currentMethod.next;
				}
			}
			bs.add ("  </Methods>" + linefeed);
			index--;

			// copies
			bs.add (" <Copies>" + linefeed);
			// Copy and repetition values are fixed: one copy, no repetition and zero distances.
			bs.add ("  <NCopies>1</NCopies>" + linefeed);
			bs.add ("  <NRepetitionX>1</NRepetitionX>" + linefeed);
			bs.add ("  <NRepetitionY>1</NRepetitionY>" + linefeed);
			bs.add ("  <MinDistanceX>0</MinDistanceX>" + linefeed);
			bs.add ("  <MinDistanceY>0</MinDistanceY>" + linefeed);
			bs.add ("  <PageDistance>0</PageDistance>" + linefeed);
			bs.add (" </Copies>" + linefeed);
			bs.add (" <Orientation>1</Orientation>" + linefeed);
			// This one message carries the last outline's closing tags, </Geometry>, the whole
			// <Methods> section and the copies block.
			sendStr = bs.toString();
			gear.write (new ByteString (sendStr.replace (',', '.')));
			if (tcpTransfer)
			{
				new ByteString (gear.read()).toString();
			}
			bs.clear();

			// closing tags
			bs.add (" </Job>" + linefeed);
			bs.add ("</ZCC_cmd>" + linefeed);
			sendStr = bs.toString();
			gear.write (new ByteString (sendStr.replace (',', '.')));
			if (tcpTransfer)
			{
				// On TCP, a single byte of value -1 follows the final message, and one more reply
				// is read before the port is closed.
				gear.write (eofMarker);
			}
			if (tcpTransfer)
			{
				new ByteString (gear.read()).toString();
			}
			bs.clear();
			// The method closes the port it was given, so callers cannot reuse it after a
			// successful call. InterruptedException is not caught and reaches the caller.
			gear.close();
			return true;
		}
		catch (FileNotFoundException e)
		{
			ErrorLog.getInstance().logError("" + CutFileZCCUtils.class +
					": Could not find the file specified.");
			return false;
		}
		catch (UnsupportedEncodingException e)
		{
			ErrorLog.getInstance().logError("" + CutFileZCCUtils.class +
					": Unsupported Encoding Error.");
			return false;
		}
		catch (IOException e)
		{
			ErrorLog.getInstance().logError("" + CutFileZCCUtils.class +
					": I/O Error.");
			return false;
		}
	}

    /**
     * Writes a <code>CutFile</code> as a ZCC job description with the default
     * material and through cut outlines to the indicated <code>IPort</code>.
     *
     * @param cf        <code>CutFile</code>.
     * @param gear        <code>IPort</code>.
     * @param swapAxis        swap the X and Y coordinates
     * @return boolean false on failure and true on success.
     */
    public static boolean writeProCutZCC (CutFile cf, IPort gear, boolean swapAxis, double scale) throws InterruptedException
    {
		// dash step counter, cycles through 1..6
		int dash = 0;
		double dashx = 0.0, dashy = 0.0;
		// Scales are fixed at 1.0 here, so coordinates are only divided by 100. For example, 12345
		// becomes 123.45.
		double scaleY = 1.0;
		double scaleX = 1.0;
		// offset applied to dashed layers, zero disables dashing
		double dashSize = 0.0;

		byte[] RxBuf = new byte[1024];
		int RxByte = 0;
		String printSettingsDir = "";

		// determine if tcp transfer
		boolean tcpTransfer = false;
		// As in writeZCC, replies are read only on TCP/IP ports.
		if (gear.type() == PortType.TCPIP) tcpTransfer = true;

		// sent after the last message on tcp connections
		byte[] eofMarker = {-1};
		char linefeed = (char)10;

		// Same number format as writeZCC, which is why commas are also changed to periods in every
		// message here.
		DecimalFormat df = new DecimalFormat ("#.###");
		String sendStr = "";

		CutFileUtils.getBottomLeftMark (cf);
		CutFileUtils.getTopLeftMark (cf);

		try
		{
			int index = 0;
			DateFormat dateFormat = new SimpleDateFormat ("yyyy-MM-dd");
			DateFormat timeFormat = new SimpleDateFormat ("HH:mm:ss");
			Date date = new Date();
			int messageId = new Random().nextInt (10000);
			ByteString bs = new ByteString (MAX_BUFFER_SIZE);

			// command header
			bs.add ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + linefeed);
			bs.add ("<ZCC_cmd xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:zcc=\"www.zund.com/ZCC\" ");
			// Version is the constant 1021 here, where writeZCC uses the media's own Version.
			bs.add ("CommandID=\"jobdescription\" MessageID=\"" + messageId + "\" Version=\"1021\">" + linefeed);
			sendStr = bs.toString();
			gear.write (new ByteString (sendStr.replace (',', '.')));
			if (tcpTransfer)
			{
				new ByteString (gear.read()).toString();
			}
			bs.clear();

			// job meta data
			String jobName = cf.jobName + "_" + cf.fileName;
			int xmlPos = jobName.lastIndexOf (".xml");
			if (xmlPos >= 0)
			{
				jobName = jobName.substring (0, xmlPos);
			}
			int nameTrim = jobName.length() - 8;
			bs.add (" <Job Name=\"" + sanitizeXMLString (jobName) + "\" >" + linefeed);
			bs.add ("  <Meta>" + linefeed);
			bs.add ("   <Description>Onyx cut job</Description>" + linefeed);
			bs.add ("   <Priority>High</Priority>" + linefeed);
			bs.add ("   <Creation Name=\"Postershop\" Date=\"" + dateFormat.format (date) + "T" + timeFormat.format (date)
					+ "\" Version=\"1021\"/>" + linefeed);
			bs.add ("   <OrderID>UserDefined</OrderID>" + linefeed);
			bs.add ("  </Meta>" + linefeed);
			sendStr = bs.toString();
			gear.write (new ByteString (sendStr.replace (',', '.')));
			if (tcpTransfer)
			{
				new ByteString (gear.read()).toString();
			}
			bs.clear();

			// material
			bs.add ("  <Material GUID=\"{559f334a-9147-4734-8f0e-67bded3d0bc9}\" Description=\"\" Name=\"{undefined}\">"
					+ linefeed);
			// The material block is fixed: the same GUID and {undefined} name as writeZCC's
			// built-in media, with an empty description and thickness.
			bs.add ("   <MaterialSettings Thickness=\"\"/>" + linefeed);
			bs.add ("  </Material>" + linefeed);
			sendStr = bs.toString();
			gear.write (new ByteString (sendStr.replace (',', '.')));
			if (tcpTransfer)
			{
				new ByteString (gear.read()).toString();
			}
			bs.clear();

			// registration marks
			bs.add ("  <Geometry>" + linefeed);
			// Marks here are tagged with the Regmarks method instead of Register, and no <Methods>
			// section declares it.
			for (CutRegMark rm: cf.getRegistrationMarks())
			{
				// index is 0 at this point, so no tabs are added.
				bs.add (getIndentString (index));
				double x = rm.getX() * scaleX / 100.0;
				double y = rm.getY() * scaleY / 100.0;
				if (swapAxis)
				{
					bs.add ("   <Point X=\"" + df.format (y) + "\" Y=\"" + df.format (x) + "\">" + linefeed);
				}
				else
				{
					bs.add ("   <Point X=\"" + df.format (x) + "\" Y=\"" + df.format (y) + "\">" + linefeed);
				}
				bs.add ("    <Method Type=\"Regmarks\"/>" + linefeed);
				bs.add ("   </Point>" + linefeed);
			}
			sendStr = bs.toString();
			gear.write (new ByteString (sendStr.replace (',', '.')));
			if (tcpTransfer)
			{
				new ByteString (gear.read()).toString();
			}
			bs.clear();

			// outlines
			for (CutLayer layer: cf.getLayers())
			{
				String layerName = layer.getName();
				boolean dashed;
				if (dashSize != 0.0 && layerName.equals ("CLayer"))
				{
					dashed = true;
				}
				else if (dashSize != 0.0 && layerName.contains ("WEED_BORDER_LAYER_NAME"))
				{
					dashed = true;
				}
				else if (dashSize != 0.0 && layerName.contains ("TileOutline"))
				{
					dashed = true;
				}
				else if (dashSize > 0.0 && layerName.contains ("TileOutline"))
				{
					dashed = true;
				}
				else
				{
					dashed = false;
				}
				String cutTool = "";
				// As in writeZCC, this sends the previous layer's trailing method and closing tag,
				// or nothing for the first layer.
				sendStr = bs.toString();
				gear.write (new ByteString (sendStr.replace (',', '.')));
				if (tcpTransfer)
				{
					new ByteString (gear.read()).toString();
				}
				bs.clear();

				for (CutPath path: layer.getPaths())
				{
					// Sent together with the path's first segment rather than on its own.
					bs.add ("   <Outline>" + linefeed);
					index++;
					index++;
					index++;
					Point lastCloseMove = new Point();
					for (IPathSegment ps: path.getPathSegments())
					{
						double offsetY;
						double offsetX;
						if (dashed)
						{
							if (++dash > 6)
							{
								dash = 1;
							}
							switch (dash)
							{
								case 1:
									offsetY = dashSize;
									offsetX = dashSize;
									break;
								case 2:
									offsetY = dashSize;
									offsetX = -dashSize;
									break;
								case 3:
									offsetY = -dashSize;
									offsetX = -dashSize;
									break;
								case 4:
									offsetY = -dashSize;
									offsetX = dashSize;
									break;
								case 5:
								case 6:
									offsetY = dashSize;
									offsetX = dashSize;
									break;
								default:
									offsetY = 0.0;
									offsetX = 0.0;
									break;
							}
						}
						else
						{
							offsetY = 0.0;
							offsetX = 0.0;
							dashed = false;
						}

						switch (ps.getSegmentType())
						{
							case MOVE_TO:
								if (swapAxis)
								{
									// With swapAxis false, the X and Y attributes keep their own
									// axes. With swapAxis true, (2000, 500) is written X="5"
									// Y="20".
									bs.add ("    <MoveTo X=\""
											+ df.format (ps.getEndPoint().getY() * scaleY / 100.0 + offsetY) + "\" Y=\""
											+ df.format (ps.getEndPoint().getX() * scaleX / 100.0 + offsetX) + "\"/>"
											+ linefeed);
								}
								else
								{
									bs.add ("    <MoveTo X=\""
											+ df.format (ps.getEndPoint().getX() * scaleX / 100.0 + offsetX) + "\" Y=\""
											+ df.format (ps.getEndPoint().getY() * scaleY / 100.0 + offsetY) + "\"/>"
											+ linefeed);
								}
								lastCloseMove = ps.getEndPoint();
								break;
							case LINE_TO:
								if (swapAxis)
								{
									bs.add ("    <LineTo X=\""
											+ df.format (ps.getEndPoint().getY() * scaleY / 100.0 + offsetY) + "\" Y=\""
											+ df.format (ps.getEndPoint().getX() * scaleX / 100.0 + offsetX) + "\"/>"
											+ linefeed);
								}
								else
								{
									bs.add ("    <LineTo X=\""
											+ df.format (ps.getEndPoint().getX() * scaleX / 100.0 + offsetX) + "\" Y=\""
											+ df.format (ps.getEndPoint().getY() * scaleY / 100.0 + offsetY) + "\"/>"
											+ linefeed);
								}
								break;
							case CUBIC_TO:
							{
								Point start = ps.getStartPoint();
								Point end = ps.getEndPoint();
								Point cp1 = ps.getFirstControlPoint();
								Point cp2 = ps.getSecondControlPoint();
								if (swapAxis)
								{
									// Curves are sent as a MoveTo to the start plus a BezierTo,
									// exactly as in writeZCC.
									bs.add ("    <MoveTo X=\"" + df.format (start.getY() * scaleY / 100.0)
											+ "\" Y=\"" + df.format (start.getX() * scaleX / 100.0) + "\"/>"
											+ linefeed);
									bs.add ("    <BezierTo X1=\""
											+ df.format (cp1.getY() * scaleY / 100.0) + "\" Y1=\""
											+ df.format (cp1.getX() * scaleX / 100.0) + "\" X2=\""
											+ df.format (cp2.getY() * scaleY / 100.0) + "\" Y2=\""
											+ df.format (cp2.getX() * scaleX / 100.0) + "\" X3=\""
											+ df.format (end.getY() * scaleY / 100.0) + "\" Y3=\""
											+ df.format (end.getX() * scaleX / 100.0) + "\"/>" + linefeed);
								}
								else
								{
									bs.add ("    <MoveTo X=\"" + df.format (start.getX() * scaleX / 100.0)
											+ "\" Y=\"" + df.format (start.getY() * scaleY / 100.0) + "\"/>"
											+ linefeed);
									bs.add ("    <BezierTo X1=\""
											+ df.format (cp1.getX() * scaleX / 100.0) + "\" Y1=\""
											+ df.format (cp1.getY() * scaleY / 100.0) + "\" X2=\""
											+ df.format (cp2.getX() * scaleX / 100.0) + "\" Y2=\""
											+ df.format (cp2.getY() * scaleY / 100.0) + "\" X3=\""
											+ df.format (end.getX() * scaleX / 100.0) + "\" Y3=\""
											+ df.format (end.getY() * scaleY / 100.0) + "\"/>" + linefeed);
								}
								break;
							}
							case CLOSE:
								if (swapAxis)
								{
									// CLOSE repeats the last move target of the path, which is (0,
									// 0) if the path had none.
									bs.add ("    <Point X=\"" + df.format (lastCloseMove.getY() * scaleY / 100.0)
											+ "\" Y=\"" + df.format (lastCloseMove.getX() * scaleX / 100.0) + "\"/>"
											+ linefeed);
								}
								else
								{
									bs.add ("    <Point X=\"" + df.format (lastCloseMove.getX() * scaleX / 100.0)
											+ "\" Y=\"" + df.format (lastCloseMove.getY() * scaleY / 100.0) + "\"/>"
											+ linefeed);
								}
								break;
							default:
								break;
						}
						// Each segment is sent and, on TCP, answered separately.
						sendStr = bs.toString();
						gear.write (new ByteString (sendStr.replace (',', '.')));
						if (tcpTransfer)
						{
							new ByteString (gear.read()).toString();
						}
						bs.clear();
					}
					index--;
					// Outlines of a register layer are tagged with the Regmarks method, every other
					// outline "Through Cut"; this differs from the "Thru-cut" method name used in writeZCC.
					cutTool = layerName.contains ("Register") ? "Regmarks" : "Through Cut";
					bs.add ("    <Method Type=\"" + cutTool + "\"/>" + linefeed);
					bs.add ("   </Outline>" + linefeed);
				}
			}
			// No <Methods> section is written in this variant; each outline names its method
			// directly.
			bs.add ("  </Geometry>" + linefeed);
			index--;

			// copies
			bs.add (" <Copies>" + linefeed);
			bs.add ("  <NCopies>1</NCopies>" + linefeed);
			bs.add ("  <NRepetitionX>1</NRepetitionX>" + linefeed);
			bs.add ("  <NRepetitionY>1</NRepetitionY>" + linefeed);
			bs.add ("  <MinDistanceX>0</MinDistanceX>" + linefeed);
			bs.add ("  <MinDistanceY>0</MinDistanceY>" + linefeed);
			bs.add ("  <PageDistance>0</PageDistance>" + linefeed);
			bs.add (" </Copies>" + linefeed);
			bs.add (" <Orientation>1</Orientation>" + linefeed);
			// This message carries the last outline's closing tags, </Geometry> and the copies
			// block.
			sendStr = bs.toString();
			gear.write (new ByteString (sendStr.replace (',', '.')));
			if (tcpTransfer)
			{
				new ByteString (gear.read()).toString();
			}
			bs.clear();

			// closing tags
			bs.add (" </Job>" + linefeed);
			bs.add ("</ZCC_cmd>" + linefeed);
			sendStr = bs.toString();
			gear.write (new ByteString (sendStr.replace (',', '.')));
			if (tcpTransfer)
			{
				// On TCP, the one-byte marker follows the closing tags, and one last reply is
				// read.
				gear.write (eofMarker);
			}
			if (tcpTransfer)
			{
				new ByteString (gear.read()).toString();
			}
			bs.clear();
			// The given port is closed on success, and InterruptedException passes through to the
			// caller.
			gear.close();
			return true;
		}
		catch (FileNotFoundException e)
		{
			ErrorLog.getInstance().logError("" + CutFileZCCUtils.class +
					": Could not find the file specified.");
			return false;
		}
		catch (UnsupportedEncodingException e)
		{
			ErrorLog.getInstance().logError("" + CutFileZCCUtils.class +
					": Unsupported Encoding Error.");
			return false;
		}
		catch (IOException e)
		{
			ErrorLog.getInstance().logError("" + CutFileZCCUtils.class +
					": I/O Error.");
			return false;
		}
	}

	/**
	 * Returns depth tab characters, so depth 2 gives two tabs. Zero or a negative depth gives an
	 * empty string.
	 */
	private static String getIndentString (int depth)
	{
		StringBuffer indent = new StringBuffer ("");
		for (int i = 0; i < depth; i++)
		{
			indent.append ('\t');
		}
		return indent.toString();
	}

	/**
	 * A new parser is created for each call, and worker is passed to it; this class's callers pass
	 * null. The callers here treat a null GUID on the result as a missing description.
	 */
	public static ZCCMedia readZCC(String fname, Worker worker)
	{
		CutFileZCCParser cfzcc = new CutFileZCCParser(worker);		
		ZCCMedia zm = cfzcc.parse(fname);
		return zm;
	}

	public static void main (String[] v)
	{
	}

	// ----------------------------------------------------------------
	public static void done()
	{
		// Ends the whole JVM with status 0 right after printing, so nothing after the call runs.
		System.out.println("CutComplete!");
		System.exit(0);
	}

	private static String getZCCMatchName(String name)
	{
		ZCCPrinterInfo zccpi;
		// Returned when no match table is loaded or when no entry matches.
		String mediaName = "{undefined}";
		
		if (match != null) {
			zccpi = match.printer;
			// Walks three levels of linked lists: printers, then their media groups, then their
			// media. It returns the mode name of the first entry whose media name equals name
			// exactly and case-sensitively, so an entry for "Vinyl" does not match "vinyl".
			while(zccpi != null)
			{
				ZCCMediaGroupInfo zcci = zccpi.MediaGroup;
				while(zcci != null)
				{
					ZCCMediaInfo zgi = zcci.Media;
					while(zgi != null)
					{					
						if(name.equals(zgi.mediaName))
						{
							mediaName = zgi.ZCCModeName;
							return mediaName;
						}
						zgi = zgi.next;
					}
					zcci = zcci.next;
				}
				zccpi = zccpi.next;
			}
		}
		return mediaName;
	}

	public static String sanitizeXMLString(String text) {
		// Null comes back unchanged.
		if (text == null) {
			return text;
		}
		
		// The ampersand is replaced first so that the '&' of the entities added afterwards is not
		// escaped again. For example, "a<b & c" becomes "a&lt;b &amp; c". The contains test only
		// skips the replace calls when none of the five characters occurs.
		if (text.contains("&")  || text.contains("'") ||
			text.contains("\"") || text.contains(">") || 
			text.contains("<")) {
			text = text.replace("&", "&amp;");
			text = text.replace("'", "&apos;");
			text = text.replace("\"", "&quot;");
			text = text.replace(">", "&gt;");
			text = text.replace("<", "&lt;");
		}
	
		// Every character from 161 to 255 becomes a numeric reference, e.g. code 233 is written as
		// "&#233;", so the text stays plain ASCII above that range; 160 and anything past 255 pass
		// through unchanged.
		for (int j = 161; j < 256; j++) {
			// Builds a one-character string for code j, and replace then swaps every occurrence of
			// that character in text.
			String textStr = (char) (j) + "";
			if (text.contains(textStr)) {
				text = text.replace(textStr, "&#" + j + ";");
			}
		}
		
		return text;
	}
}
