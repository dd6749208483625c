/*
 * Serialises a CutFile as cut-list XML and streams it to an IPort piece by piece: each piece is
 * built in a ByteString buffer, written, then cleared. One method writes the whole document and
 * closes the port. The other three split that job so a caller can write the header with
 * registration marks, then call the layer writer once per layer, then write the footer, which
 * closes the port. All writers format output the same way: coordinates rounded to whole numbers,
 * an optional X/Y swap, and tab indentation by nesting depth. I/O failures are logged and returned
 * as false, and readXML parses such a file back into a CutFile.
 */
package onyx.cutters.languages.xml;

import java.awt.Point;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Iterator;

import onyx.core.comm.IPort;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.xml.CutFileXMLParser;
import onyx.core.cutfile.xml.CutFileXMLUtils;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutPath;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutfile.IPathSegment;
import onyx.core.util.ByteString;
import onyx.framework.activeobject.Worker;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;

/**
 * CutFileElitronXMLUtils is responsible for writing Elitron xml cut files to a port
 * and reading xml cut files.
 */
public class CutFileElitronXMLUtils {

	/**
	 * Passed to every ByteString built here; each buffer is cleared after every port write, so it
	 * holds only the text produced since the last write.
	 */
	private static final int MAX_BUFFER_SIZE = 2048;
	
	/**
	 * Writes the full document with tool id 0, a null description and no axis swap.
	 */
	public static boolean writeElitronXML( CutFile cutFile, IPort port ) {
		return writeElitronXML(cutFile, port, 0, null, false);
	}
	
	
	// Writes the whole cut file to the port and closes the port.
	public static boolean writeElitronXML( CutFile cutFile, IPort port, int toolid, String description, boolean swapXYCoords) {
		
		// Any exception other than an IOException, such as a NullPointerException from a null
		// field, is not caught here and reaches the caller.
		try {
			
			DecimalFormat pointFormat = new DecimalFormat();			
			// Pattern "0" prints whole numbers with no grouping or decimals, using DecimalFormat's
			// default half-even rounding: 12.5 becomes "12", 13.5 becomes "14" and 1234.0 becomes
			// "1234".
			pointFormat.applyPattern("0");
			
			// cutFile.fileName must not be null, or this throws a NullPointerException that no
			// catch clause below handles.
			String fileName = cutFile.fileName;
			// Cuts at the last ".xml" wherever it occurs, not only at the end: "job.xml" becomes
			// "job" and "a.xml.bak" becomes "a".
			int index = fileName.lastIndexOf(".xml");
			if (index >= 0) {
				fileName = fileName.substring(0, index);
			}

			// Nesting depth of the next element: 0 for cut-list, 1 for its children and 2 inside a
			// cut-path; getIndentString turns it into that many tabs.
			int tabCounter = 0;
			ByteString segmentByteString = new ByteString(MAX_BUFFER_SIZE);
	
			segmentByteString.add("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			
			segmentByteString.add("<info society=\"Cutter Vendor - Italy\" website=\"www.cutter-vendor.example\" email=\"support@cutter-vendor.example\"/>\n");
			
			//Emit Element - CutList.	
			segmentByteString.add("<cut-list");
			segmentByteString.add(" units=\"hundredths_mm\"");
			segmentByteString.add(" source=\"Onyx CUT-Server\"");
			// Free-text fields are passed through sanitizeXMLString so they cannot break the
			// attribute quoting.
			segmentByteString.add(" job=\"" + XMLUtil.sanitizeXMLString(cutFile.jobName) + '\"');
			segmentByteString.add(" width=\"" + cutFile.width_mm + '\"');
			segmentByteString.add(" height=\"" + cutFile.height_mm + '\"');
			segmentByteString.add(" device=\"" + XMLUtil.sanitizeXMLString(cutFile.deviceName) + '\"');
			segmentByteString.add(" media=\"" + XMLUtil.sanitizeXMLString(cutFile.mediaName) + '\"');
			// The defaultsetting attribute is left out entirely when there is no default job
			// setting.
			if (cutFile.defaultJobSetting != null) {
				segmentByteString.add(" defaultsetting=\"" + XMLUtil.sanitizeXMLString(cutFile.defaultJobSetting) + '\"');		
			}
			segmentByteString.add(" filename=\"" + XMLUtil.sanitizeXMLString(fileName) + '\"');		
			segmentByteString.add(" settingssaved=\"" + XMLUtil.sanitizeXMLString(Boolean.toString(cutFile.settingsSaved)) + '\"');		
			// The cut-list start tag stays open here; it is closed by the "</cut-list>" written at
			// the end.
			segmentByteString.add(">\n");

			//Write this segment to the port before continuing.
			port.write(segmentByteString);
			// Clearing after each write keeps the same buffer reusable, so no text is sent twice.
			segmentByteString.clear();
			
			// Everything from here until the matching decrement is a child of cut-list, one tab
			// deep.
			++tabCounter;

			//For each layer...
			//Emit elements - CutLayers.  
			for (CutLayer cutLayer : cutFile.getLayers()) {				
				// Layers with no setting name produce no layersetting element.
				if (cutLayer.getCutLayerSettingName() != null) {
					segmentByteString.add(getIndentString(tabCounter));
					segmentByteString.add("<layersetting layer=\"" + XMLUtil.sanitizeXMLString(cutLayer.getName()) + "\" settingname=\"" + XMLUtil.sanitizeXMLString(cutLayer.getCutLayerSettingName()) + "\"/>\n");
					segmentByteString.add(getIndentString(tabCounter));
				}
			}

			//Write this segment to the port before continuing.
			port.write(segmentByteString);
			segmentByteString.clear();		
			
			
			//Emit Elements - CutRegMark
			Iterator<CutRegMark> regMarks = cutFile.getRegistrationMarks().iterator();
			// Registration marks are written in the order the collection's iterator returns them,
			// all at depth 1.
			while (regMarks.hasNext()) {
				segmentByteString.add( getIndentString(tabCounter) );
				CutRegMark regMark = regMarks.next();
				String type = regMark.getType();

				// With the swap on, a mark at (100, 250) is written as x="250" y="100".
				if (swapXYCoords) {
					segmentByteString.add("<reg-mark type=\"" + type + 
							 "\" x=\"" + pointFormat.format(regMark.getY()) + 
				             "\" y=\"" + pointFormat.format(regMark.getX()) + 
				             "\"/>\n");					
				}
				else {
					segmentByteString.add("<reg-mark type=\"" + type + 
										 "\" x=\"" + pointFormat.format(regMark.getX()) + 
							             "\" y=\"" + pointFormat.format(regMark.getY()) + 
							             "\"/>\n");
				}
			}
 
			//Write this segment to the port before continuing
			port.write(segmentByteString);
			segmentByteString.clear();
			
			//For each layer...
			//Emit Elements - CutLayers.
			for (CutLayer cutLayer : cutFile.getLayers()) {
				// The layer name is repeated on every cut-path, so each path in the output
				// identifies its layer on its own.
				String layerName = cutLayer.getName();
			
				//For each path..
				//Emit Elements - CutPaths.
				for (CutPath cutPath : cutLayer.getPaths()) {

					// A cut-path carries the layer name sanitized, so a quote, "<" or "&" in the
					// name stays well-formed XML.
					segmentByteString.add( getIndentString(tabCounter));
					segmentByteString.add("<cut-path layer=\"" + XMLUtil.sanitizeXMLString(layerName) + "\" visible=\"" + Boolean.toString(cutPath.isVisible()) + "\">\n");
					
					//Write the tool ID, one level inside the cut-path.
					segmentByteString.add(getIndentString(tabCounter + 1));
					// With the two-argument overload, toolid is 0 and description is null, which
					// string concatenation writes as description="null".
					segmentByteString.add("<tool id=\"" + toolid + "\" description=\"" + description + "\"/>\n");
					
					//Write this segment to the port before continuing
					port.write(segmentByteString);
					segmentByteString.clear();
					
					// Raises the depth to 2 for the path's point and spline elements; the
					// decrement after the segment loop restores it for the closing tag.
					++tabCounter;
				
					//For each seg
					//Emit Seg elements - CutPathSegments.
					//Write a point or a bezier curve segment (4 -points).
					
					Point lastPoint = new Point();
					// Each segment is written to the port on its own, so a path's output is sent
					// incrementally rather than buffered whole.
					for (IPathSegment pathSegment : cutPath.getPathSegments()) {						
						
						// Only the four listed segment types produce output; another value writes
						// nothing, and the empty buffer is still passed to port.write.
						switch (pathSegment.getSegmentType()) {
							case LINE_TO:
								segmentByteString.add(getIndentString(tabCounter));

								if (swapXYCoords) {
									segmentByteString.add("<point x=\"" + pointFormat.format(pathSegment.getEndPoint().getY()) + 
											             "\" y=\"" + pointFormat.format(pathSegment.getEndPoint().getX()) + 
											             "\"/>\n");
								}
								else {
									segmentByteString.add("<point x=\"" + pointFormat.format(pathSegment.getEndPoint().getX()) + 
											             "\" y=\"" + pointFormat.format(pathSegment.getEndPoint().getY()) + 
											             "\"/>\n");
								}
								break;								
								
							// A MOVE_TO is written as a plain point, just like LINE_TO; only the
							// stored start point differs.
							case MOVE_TO:
								segmentByteString.add( getIndentString(tabCounter));
								if (swapXYCoords) {
									segmentByteString.add("<point x=\"" + pointFormat.format(pathSegment.getEndPoint().getY()) + 
						                     "\" y=\"" + pointFormat.format(pathSegment.getEndPoint().getX()) + 
						                     "\"/>\n");
								}
								else {
									segmentByteString.add("<point x=\"" + pointFormat.format(pathSegment.getEndPoint().getX()) + 
										                 "\" y=\"" + pointFormat.format(pathSegment.getEndPoint().getY()) + 
										                 "\"/>\n");
								}
	
								//Remember the subpath start point - needed when handling a "close" case.
								lastPoint = pathSegment.getEndPoint();
								// If a CLOSE comes before any MOVE_TO in this path, lastPoint is
								// still the new Point() made above, so the point written is (0,
								// 0).
								break;								
								
							case CUBIC_TO:
								segmentByteString.add( getIndentString(tabCounter));

								// p0 is the start, p1 and p2 the control points and p3 the end;
								// they are written in that order as x0/y0 through x3/y3.
								Point p0 = pathSegment.getStartPoint();
								Point p3 = pathSegment.getEndPoint();
								Point p1 = pathSegment.getFirstControlPoint();
								Point p2 = pathSegment.getSecondControlPoint();
								
								// The swap applies to all four points, so every xN attribute gets
								// that point's Y value.
								if (swapXYCoords) {
									segmentByteString.add("<spline x0=\"" + pointFormat.format(p0.getY()) +
											             "\" y0=\"" + pointFormat.format(p0.getX()) + 
											             "\" x1=\"" + pointFormat.format(p1.getY()) + 
											             "\" y1=\"" + pointFormat.format(p1.getX()) + 
											             "\" x2=\"" + pointFormat.format(p2.getY()) + 
											             "\" y2=\"" + pointFormat.format(p2.getX()) + 
											             "\" x3=\"" + pointFormat.format(p3.getY()) +  
							                             "\" y3=\"" + pointFormat.format(p3.getX()) + 
							                             "\"/>\n");
								}
								else {
									segmentByteString.add("<spline x0=\"" + pointFormat.format(p0.getX()) +
											             "\" y0=\"" + pointFormat.format(p0.getY()) +
											             "\" x1=\"" + pointFormat.format(p1.getX()) + 
							                             "\" y1=\"" + pointFormat.format(p1.getY()) +
							                             "\" x2=\"" + pointFormat.format(p2.getX()) + 
							                             "\" y2=\"" + pointFormat.format(p2.getY()) +
							                             "\" x3=\"" + pointFormat.format(p3.getX()) + 
							                             "\" y3=\"" + pointFormat.format(p3.getY()) + 
							                             "\"/>\n");
								}
								break;								
							
							// CLOSE emits an explicit point back at the last MOVE_TO end point, so
							// the closing edge appears in the output as one more point.
							case CLOSE:
								// Return to the start point of the current subpath.
								segmentByteString.add(getIndentString(tabCounter));

								if (swapXYCoords) {
									segmentByteString.add("<point x=\"" + pointFormat.format(lastPoint.getY()) +
											             "\" y=\"" + pointFormat.format(lastPoint.getX()) + 
											             "\"/>\n");
								}
								else {
									segmentByteString.add("<point x=\"" + pointFormat.format(lastPoint.getX()) +
											             "\" y=\"" + pointFormat.format(lastPoint.getY()) + 
									                     "\"/>\n");
								}
								break;								
						}
						
						//Write this segment to the port before continuing
						port.write(segmentByteString);
						segmentByteString.clear();	
					}

					//Close out tabCounter. 
					--tabCounter;
					
					//Write close out statement for this path.
					segmentByteString.add(getIndentString(tabCounter));
					// This closing tag is not written yet; it stays in the buffer and goes out
					// with the next path's first write, or with the final write of "</cut-list>".
					segmentByteString.add("</cut-path>\n");
				}			
			}

			// Close out tabCounter. 
			--tabCounter;
			
			//close xml segment.
			segmentByteString.add("</cut-list>\n");

			//Write closeout tag to the port before continuing
			port.write(segmentByteString);
			// The buffer is not used again after this final write.
			segmentByteString.clear();

			//Close the port.
			port.close();			
			// The port is closed only on this success path; when an exception is thrown, control
			// skips the close and the method returns false.
			return true;
			
		} catch( FileNotFoundException e ) {
			// FileNotFoundException and UnsupportedEncodingException are subclasses of
			// IOException, so they must be caught before it; the more general clause cannot come
			// first.
			ErrorLog.getInstance().logError("" + CutFileXMLUtils.class + ": Could not find the file specified." );
			return false;
		} catch( UnsupportedEncodingException e ) {
			ErrorLog.getInstance().logError("" + CutFileXMLUtils.class + ": Unsupported Encoding Error." );
			return false;
		} catch( IOException e ) {
			ErrorLog.getInstance().logError("" + CutFileXMLUtils.class + ": I/O Error." );
			return false;
		}		
	}

	
	/**
	 * Opens the document and writes the cut-list start tag and registration marks, leaving the
	 * port open and the cut-list unclosed. Callers must follow it with writeElitronXMLLayer for
	 * each layer and then writeElitronXMLFooter. Layer setting elements are written only by the
	 * full-document writer.
	 */
	public static boolean writeElitronXMLHeader( CutFile cutFile, IPort port, boolean swapXYCoords ) {
		
		try {
			
			DecimalFormat pointFormat = new DecimalFormat();			
			pointFormat.applyPattern("0");
			
			String fileName = cutFile.fileName;
			// Same name trimming as the full writer: the text from the last ".xml" onward is
			// dropped.
			int index = fileName.lastIndexOf(".xml");
			if (index >= 0) {
				fileName = fileName.substring(0, index);
			}

			int tabCounter = 0;
			ByteString segmentByteString = new ByteString(MAX_BUFFER_SIZE);
	
			segmentByteString.add("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			
			segmentByteString.add("<info society=\"Cutter Vendor - Italy\" website=\"www.cutter-vendor.example\" email=\"support@cutter-vendor.example\"/>\n");
			
			//Emit Element - CutList. 	
			segmentByteString.add("<cut-list");
			segmentByteString.add(" units=\"hundredths_mm\"");
			segmentByteString.add(" source=\"Onyx CUT-Server\"");
			segmentByteString.add(" job=\"" + XMLUtil.sanitizeXMLString(cutFile.jobName) + '\"');
			segmentByteString.add(" width=\"" + cutFile.width_mm + '\"');
			segmentByteString.add(" height=\"" + cutFile.height_mm + '\"');
			segmentByteString.add(" device=\"" + XMLUtil.sanitizeXMLString(cutFile.deviceName) + '\"');
			segmentByteString.add(" media=\"" + XMLUtil.sanitizeXMLString(cutFile.mediaName) + '\"');						
			if (cutFile.defaultJobSetting != null) {
				segmentByteString.add(" defaultsetting=\"" + XMLUtil.sanitizeXMLString(cutFile.defaultJobSetting) + '\"');		
			}
			segmentByteString.add(" filename=\"" + XMLUtil.sanitizeXMLString(fileName) + '\"');	
			segmentByteString.add(" settingssaved=\"" + XMLUtil.sanitizeXMLString(Boolean.toString(cutFile.settingsSaved)) + '\"');					
			segmentByteString.add(">\n");

			//Write this segment to the port before continuing.
			port.write(segmentByteString);
			segmentByteString.clear();
			
			// Raised so the registration marks sit one tab inside cut-list; the value is not used
			// after this method returns.
			++tabCounter;

			//Emit Elements - CutRegMark
			Iterator<CutRegMark> regMarks = cutFile.getRegistrationMarks().iterator();
			while (regMarks.hasNext()) {
				segmentByteString.add( getIndentString(tabCounter) );
				CutRegMark regMark = regMarks.next();
				String type = regMark.getType();

				if (swapXYCoords) {
					segmentByteString.add("<reg-mark type=\"" + type + 
							 "\" x=\"" + pointFormat.format(regMark.getY()) + 
				             "\" y=\"" + pointFormat.format(regMark.getX()) + 
				             "\"/>\n");					
				}
				else {
					segmentByteString.add("<reg-mark type=\"" + type + 
										 "\" x=\"" + pointFormat.format(regMark.getX()) + 
							             "\" y=\"" + pointFormat.format(regMark.getY()) + 
							             "\"/>\n");
				}
			}
 
			//Write this segment to the port before continuing
			port.write(segmentByteString);
			segmentByteString.clear();
			// The port is deliberately left open for the layer and footer calls that follow.
			return true;

		} catch( FileNotFoundException e ) {
			ErrorLog.getInstance().logError("" + CutFileXMLUtils.class + ": Could not find the file specified." );
			return false;
		} catch( UnsupportedEncodingException e ) {
			ErrorLog.getInstance().logError("" + CutFileXMLUtils.class + ": Unsupported Encoding Error." );
			return false;
		} catch( IOException e ) {
			ErrorLog.getInstance().logError("" + CutFileXMLUtils.class + ": I/O Error." );
			return false;
		}		
	}			
	
	
	/**
	 * Writes every cut-path of one layer, using the same segment rules as the full writer. It
	 * neither opens nor closes the document or the port, so it is only valid between a header call
	 * and the footer call.
	 */
	public static boolean writeElitronXMLLayer( CutLayer cutLayer, IPort port, int toolid, String description, boolean swapXYCoords ) {
		
		try {
			
			DecimalFormat pointFormat = new DecimalFormat();			
			pointFormat.applyPattern("0");
			
			// Starts at depth 1 because the cut-paths sit directly inside the cut-list that
			// writeElitronXMLHeader opened.
			int tabCounter = 1;
			ByteString segmentByteString = new ByteString(MAX_BUFFER_SIZE);
		
			String layerName = cutLayer.getName();
			
			//For each path..
			//Emit Elements - CutPaths.
			for (CutPath cutPath : cutLayer.getPaths()) {

				segmentByteString.add(getIndentString(tabCounter));
				segmentByteString.add("<cut-path layer=\"" + XMLUtil.sanitizeXMLString(layerName) + "\" visible=\"" + Boolean.toString(cutPath.isVisible()) + "\">\n");
				// The tool element and the segments inside this path are written at depth 2; the
				// decrement after the segment loop returns to 1 for the closing tag.
				++tabCounter;
				
				//Write the tool ID.
				segmentByteString.add(getIndentString(tabCounter));
				segmentByteString.add("<tool id=\"" + toolid + "\" description=\"" + description + "\"/>\n");
				
				//Write this segment to the port before continuing
				port.write(segmentByteString);
				segmentByteString.clear();
				
				//For each segment
				//Emit Seg elements - CutPathSegments.
				//Write a point or a bezier curve segment (4 -points).
				
				Point lastPoint = new Point();
				// A new lastPoint is created for each path, so a CLOSE never returns to a start
				// point from an earlier path.
				for (IPathSegment pathSegment : cutPath.getPathSegments()) {						
					
					switch (pathSegment.getSegmentType()) {
						case LINE_TO:
							segmentByteString.add(getIndentString(tabCounter));

							if (swapXYCoords) {
								segmentByteString.add("<point x=\"" + pointFormat.format(pathSegment.getEndPoint().getY()) + 
										             "\" y=\"" + pointFormat.format(pathSegment.getEndPoint().getX()) + 
										             "\"/>\n");
							}
							else {
								segmentByteString.add("<point x=\"" + pointFormat.format(pathSegment.getEndPoint().getX()) + 
										             "\" y=\"" + pointFormat.format(pathSegment.getEndPoint().getY()) + 
										             "\"/>\n");
							}
							break;								
							
						case MOVE_TO:
							segmentByteString.add( getIndentString(tabCounter));
							if (swapXYCoords) {
								segmentByteString.add("<point x=\"" + pointFormat.format(pathSegment.getEndPoint().getY()) + 
					                     "\" y=\"" + pointFormat.format(pathSegment.getEndPoint().getX()) + 
					                     "\"/>\n");
							}
							else {
								segmentByteString.add("<point x=\"" + pointFormat.format(pathSegment.getEndPoint().getX()) + 
									                 "\" y=\"" + pointFormat.format(pathSegment.getEndPoint().getY()) + 
									                 "\"/>\n");
							}

							//Remember the subpath start point - needed when handling a "close" case.
							lastPoint = pathSegment.getEndPoint();
							break;								
							
						case CUBIC_TO:
							segmentByteString.add( getIndentString(tabCounter));

							Point p0 = pathSegment.getStartPoint();
							Point p3 = pathSegment.getEndPoint();
							Point p1 = pathSegment.getFirstControlPoint();
							Point p2 = pathSegment.getSecondControlPoint();
							
							if (swapXYCoords) {
								segmentByteString.add("<spline x0=\"" + pointFormat.format(p0.getY()) +
										             "\" y0=\"" + pointFormat.format(p0.getX()) + 
										             "\" x1=\"" + pointFormat.format(p1.getY()) + 
										             "\" y1=\"" + pointFormat.format(p1.getX()) + 
										             "\" x2=\"" + pointFormat.format(p2.getY()) + 
										             "\" y2=\"" + pointFormat.format(p2.getX()) + 
										             "\" x3=\"" + pointFormat.format(p3.getY()) +  
						                             "\" y3=\"" + pointFormat.format(p3.getX()) + 
						                             "\"/>\n");
							}
							else {
								segmentByteString.add("<spline x0=\"" + pointFormat.format(p0.getX()) +
										             "\" y0=\"" + pointFormat.format(p0.getY()) +
										             "\" x1=\"" + pointFormat.format(p1.getX()) + 
						                             "\" y1=\"" + pointFormat.format(p1.getY()) +
						                             "\" x2=\"" + pointFormat.format(p2.getX()) + 
						                             "\" y2=\"" + pointFormat.format(p2.getY()) +
						                             "\" x3=\"" + pointFormat.format(p3.getX()) + 
						                             "\" y3=\"" + pointFormat.format(p3.getY()) + 
						                             "\"/>\n");
							}
							break;								
						
						// Writes a point back at the last MOVE_TO end point, or at (0, 0) if this
						// path has had no MOVE_TO yet.
						case CLOSE:
							// Return to the start point of the current subpath.
							segmentByteString.add(getIndentString(tabCounter));

							if (swapXYCoords) {
								segmentByteString.add("<point x=\"" + pointFormat.format(lastPoint.getY()) +
										             "\" y=\"" + pointFormat.format(lastPoint.getX()) + 
										             "\"/>\n");
							}
							else {
								segmentByteString.add("<point x=\"" + pointFormat.format(lastPoint.getX()) +
										             "\" y=\"" + pointFormat.format(lastPoint.getY()) + 
								                     "\"/>\n");
							}
							break;								
					}
					
					//Write this segment to the port before continuing
					port.write(segmentByteString);
					segmentByteString.clear();	
				}

				//Close out tabCounter. 
				--tabCounter;
				
				//Write close out statement for this path.
				segmentByteString.add(getIndentString(tabCounter));
				// Unlike the full writer, the closing tag is flushed right away, so each call
				// leaves no unsent text behind.
				segmentByteString.add("</cut-path>\n");

				//Write closeout tag to the port before continuing
				port.write(segmentByteString);
				segmentByteString.clear();
			}			

			return true;
		} catch( FileNotFoundException e ) {
			ErrorLog.getInstance().logError("" + CutFileXMLUtils.class + ": Could not find the file specified." );
			return false;
		} catch( UnsupportedEncodingException e ) {
			ErrorLog.getInstance().logError("" + CutFileXMLUtils.class + ": Unsupported Encoding Error." );
			return false;
		} catch( IOException e ) {
			ErrorLog.getInstance().logError("" + CutFileXMLUtils.class + ": I/O Error." );
			return false;
		}		
	}		
	
	

	/**
	 * Ends a document begun by writeElitronXMLHeader: writes "</cut-list>" and closes the port,
	 * which the header and layer calls leave open.
	 */
	public static boolean writeElitronXMLFooter( IPort port ) {
		
		try {
			
			//close xml segment.
			ByteString segmentByteString = new ByteString(MAX_BUFFER_SIZE);
			segmentByteString.add("</cut-list>\n");

			//Write closeout tag to the port before continuing
			port.write(segmentByteString);
			// The buffer is local to this call and not used again after this clear.
			segmentByteString.clear();

			//Close the port.
			port.close();			
			return true;
			
		} catch( FileNotFoundException e ) {
			ErrorLog.getInstance().logError("" + CutFileXMLUtils.class + ": Could not find the file specified." );
			return false;
		} catch( UnsupportedEncodingException e ) {
			ErrorLog.getInstance().logError("" + CutFileXMLUtils.class + ": Unsupported Encoding Error." );
			return false;
		} catch( IOException e ) {
			ErrorLog.getInstance().logError("" + CutFileXMLUtils.class + ": I/O Error." );
			return false;
		}		
	}			
	

	
	
	/**
	 * Builds one tab per level: depth 2 gives "\t\t", and zero or a negative depth gives "".
	 */
	private static String getIndentString(int indentDepth) {
		StringBuffer indentString = new StringBuffer("");
		for (int i=0; i<indentDepth; ++i) {
			indentString.append('\t');
		}
		return indentString.toString();
	}
	
	
	/**
	 * Hands the whole parse to CutFileXMLParser with the given worker and returns whatever CutFile
	 * it produces.
	 */
	public static CutFile readXML( String absolutePath, Worker worker ){
		return new CutFileXMLParser(worker).parse(absolutePath);
	}	
	
	
	
	/**
	 * Prints a completion line and then ends the whole JVM with exit status 0, so nothing after
	 * the call runs.
	 */
	public static void done(){
            System.out.println( "CutComplete!" );
		System.exit( 0 );
	}

}
