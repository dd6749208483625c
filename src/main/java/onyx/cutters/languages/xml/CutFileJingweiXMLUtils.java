/*
 * Turns a CutFile's job header, layered paths and registration marks into a jingwei_cut_job XML
 * document and streams it through an IPort, with a second writer for iECHO output that produces
 * the same layout. Both writers build text in one reusable ByteString, writing it to the port and
 * clearing it at fixed points: after the header, at each contour opening tag, after each segment
 * and at the end. An integer indent level is raised before nested elements and lowered after them,
 * and getIndentString turns it into tabs. Coordinates are divided by 100.0 and printed with three
 * decimals, with X and Y optionally swapped. readXML goes the other way, handing parsing to
 * CutFileXMLParser.
 */
package onyx.cutters.languages.xml;

import java.awt.Point;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.Locale;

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
 * A static tool kit for writing Jingwei cut job *.xml files
 */
public class CutFileJingweiXMLUtils
{
	/**
	 * Initial size for the ByteString that each writer reuses for every chunk it sends to the
	 * port.
	 */
	private static final int MAX_BUFFER_SIZE = 2048;
	
	/**
	 * Writes without swapping axes; passes false for both rotate and swapscreen.
	 */
	public static boolean writeJingweiXML(CutFile cutFile, IPort outputPort)
	{
		return writeJingweiXML(cutFile, outputPort, false, false);
	}
	
	/**
	 * Returns true once every chunk has been written and the port closed. Returns false after
	 * logging if an IOException or one of its subclasses is thrown, and then the port is not
	 * closed. Output order is fixed: XML declaration and job header, then one contour per CutPath
	 * grouped by layer, then the marks, then the closing root tag.
	 */
	public static boolean writeJingweiXML(CutFile cutFile, IPort outputPort, boolean rotate, boolean swapscreen)
	{
		try
		{
			// Locale.US makes the decimal separator a period whatever the default locale is, and
			// "0.000" always gives three decimals: 123.45 prints as "123.450" and 0.5 as "0.500".
			DecimalFormat coorformatter = (DecimalFormat)DecimalFormat.getInstance(Locale.US);
			coorformatter.applyPattern("0.000");
			
			String cutFilename = cutFile.fileName;
			double currentX = 0;
			double currentY = 0;
			double contour_startX = 0;
			double contour_startY = 0;
			double contour_currX = 0;
			double contour_currY = 0;
			double contour_endX = 0;
			double contour_endY = 0;
			
			int periodIndex, printingIndex;
			if ((periodIndex = cutFilename.lastIndexOf(".xml")) >= 0)
			{
				cutFilename = cutFilename.substring(0, periodIndex);
			}
			if ((printingIndex = cutFilename.lastIndexOf(".Printing")) >= 0)
			{
				cutFilename = cutFilename.substring(0, printingIndex);
			}
			
			// Indent level used throughout the code
			int fstack = 0;
			
			ByteString dataBuf = new ByteString(MAX_BUFFER_SIZE);
			dataBuf.add("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			dataBuf.add("<jingwei_cut_job>\n");
			fstack++;
			// Job and media names go through sanitizeXMLString before they are placed in attribute
			// values; the job element opens at indent 1 and its children sit at indent 2.
			dataBuf.add(getIndentString(fstack)+"<job id=\""+XMLUtil.sanitizeXMLString(cutFile.jobName)+"\" unit=\"mm\">\n");
			fstack++;
			dataBuf.add(getIndentString(fstack)+"<software name=\"Jingwei\" version=\"1.0\"/>\n");
			dataBuf.add(getIndentString(fstack)+"<media name=\""+XMLUtil.sanitizeXMLString(cutFile.mediaName)+"\"/>\n");
			// Dimensions skip the formatter, so width_mm 21000 is written as "210.0" by plain
			// double-to-string conversion.
			dataBuf.add(getIndentString(fstack)+"<dimensions unit=\"mm\" width=\""+((double)cutFile.width_mm)/100.0+"\" height=\""+((double)cutFile.height_mm/100.0)+"\"/>\n");
			fstack--;
			dataBuf.add(getIndentString(fstack)+"</job>");
			dataBuf.add("\n");
			// The header is flushed and the buffer cleared here, so the paths opening tag starts a
			// new chunk.
			outputPort.write(dataBuf);
			dataBuf.clear();
			
			dataBuf.add(getIndentString(fstack)+"<paths>\n");
			fstack++;
			for (CutLayer cutLayer : cutFile.getLayers())
			{
				String layerName = cutLayer.getName();
				// The tool attribute is the layer's setting name after sanitizing, or "Default"
				// when the layer has none.
				String toolName = cutLayer.getCutLayerSettingName();
				if (toolName != null) {
					toolName = XMLUtil.sanitizeXMLString(toolName);
				} else {
					toolName = "Default";
				}
				
				LinkedList<CutPath> paths = cutLayer.getPaths();
				
				for (CutPath path : paths)
				{
					// A closing contour tag still in the buffer from the previous path goes out in
					// the same write as this opening tag.
					dataBuf.add(getIndentString(fstack)+"<contour name=\""+XMLUtil.sanitizeXMLString(layerName)+"\" tool=\""+toolName+"\">\n");
					outputPort.write(dataBuf);
					dataBuf.clear();
					fstack++;
					
					Point currPoint = new Point();
					for (IPathSegment pathSegment : path.getPathSegments())
					{
						// Every point is divided by 100.0 on each axis; with swapscreen set, the
						// axes trade places, so the point (300, 500) is written as x 5.000, y
						// 3.000.
						switch (pathSegment.getSegmentType())
						{
						// MOVE_TO writes no element; it only moves the tracked pen position that
						// the next line starts from.
						case MOVE_TO:
							if (swapscreen) {
								currentX = pathSegment.getEndPoint().getY() / 100.0;
								currentY = pathSegment.getEndPoint().getX() / 100.0;
							} else {
								currentX = pathSegment.getEndPoint().getX() / 100.0;
								currentY = pathSegment.getEndPoint().getY() / 100.0;
							}
							currPoint = pathSegment.getEndPoint();
							break;
						// CLOSE falls through to LINE_TO, so closing a path is written as an
						// ordinary line from the tracked position to the segment's end point.
						case CLOSE:
						case LINE_TO:
							dataBuf.add(getIndentString(fstack));
							
							double dx, dy;
							if (swapscreen) {
								dx = pathSegment.getEndPoint().getY() / 100.0;
								dy = pathSegment.getEndPoint().getX() / 100.0;
							} else {
								dx = pathSegment.getEndPoint().getX() / 100.0;
								dy = pathSegment.getEndPoint().getY() / 100.0;
							}
							dataBuf.add("<shape type=\"line\" x1=\""+coorformatter.format(currentX)+"\" y1=\""+coorformatter.format(currentY)+"\" x2=\""+coorformatter.format(dx)+"\" y2=\""+coorformatter.format(dy)+"\"/>\n");
							// The tracked position moves forward so that lines chain end to start.
							// It is not reset between paths or layers, so a path that does not
							// begin with MOVE_TO starts from the last point of the previous path.
							currentX = dx;
							currentY = dy;
							break;
						case CUBIC_TO:
							dataBuf.add(getIndentString(fstack));
							
							// A curve takes its start point from the segment itself, not from the
							// tracked position, and writes its start, its end and both control
							// points.
							Point oldPoint = pathSegment.getStartPoint();
							Point endPoint = pathSegment.getEndPoint();
							Point cntrlPoint1 = pathSegment.getFirstControlPoint();
							Point cntrlPoint2 = pathSegment.getSecondControlPoint();
							
							double newOldX, newOldY, newEndX, newEndY, newCntrlX1, newCntrlY1, newCntrlX2, newCntrlY2; 
							
							if (swapscreen) {
								newOldX = oldPoint.getY() / 100.0;
								newOldY = oldPoint.getX() / 100.0;
								newEndX = endPoint.getY() / 100.0;
								newEndY = endPoint.getX() / 100.0;
								newCntrlX1 = cntrlPoint1.getY() / 100.0;
								newCntrlY1 = cntrlPoint1.getX() / 100.0;
								newCntrlX2 = cntrlPoint2.getY() / 100.0;
								newCntrlY2 = cntrlPoint2.getX() / 100.0;
							} else {
								newOldX = oldPoint.getX() / 100.0;
								newOldY = oldPoint.getY() / 100.0;
								newEndX = endPoint.getX() / 100.0;
								newEndY = endPoint.getY() / 100.0;
								newCntrlX1 = cntrlPoint1.getX() / 100.0;
								newCntrlY1 = cntrlPoint1.getY() / 100.0;
								newCntrlX2 = cntrlPoint2.getX() / 100.0;
								newCntrlY2 = cntrlPoint2.getY() / 100.0;
							}
							dataBuf.add("<shape type=\"curve\" x1=\""+coorformatter.format(newOldX)+"\" y1=\""+coorformatter.format(newOldY)+"\" x2=\""+coorformatter.format(newEndX)+"\" y2=\""+coorformatter.format(newEndY)+"\" cx1=\""+coorformatter.format(newCntrlX1)+"\" cy1=\""+coorformatter.format(newCntrlY1)+"\" cx2=\""+coorformatter.format(newCntrlX2)+"\" cy2=\""+coorformatter.format(newCntrlY2)+"\"/>\n");
							currentX = newEndX;
							currentY = newEndY;
							
							break;
						default:
							break;
						};
						
						// Runs once per segment, so each shape line reaches the port on its own;
						// after a MOVE_TO the buffer is empty when it is written.
						outputPort.write(dataBuf);
						dataBuf.clear();
					}
					
					fstack--;
					
					// This closing tag stays in the buffer and is written either with the next
					// contour's opening tag or with the marks block.
					dataBuf.add(getIndentString(fstack)+"</contour>\n");
				}
				
			}
			fstack--;
			
			// The paths closing tag, the marks opening tag and every position element build up in
			// the buffer and reach the port in a single write.
			dataBuf.add(getIndentString(fstack)+"</paths>\n");
			
			int numMarks = cutFile.getRegistrationMarks().size();
			// Size and type are fixed strings, and count comes from the size of the list, so it
			// matches the number of position elements that follow.
			dataBuf.add(getIndentString(fstack)+"<marks unit=\"mm\" size=\"6.35\" type=\"dot\" count=\""+numMarks+"\">\n");
			fstack++;
			// Each mark becomes one position element, with X and Y divided by 100.0 and swapped
			// when swapscreen is set.
			for (CutRegMark regMark : cutFile.getRegistrationMarks())
			{
				dataBuf.add(getIndentString(fstack));
				String shape = regMark.getType();
				double x,y;
				if (swapscreen) {
					x = regMark.getY() / 100.0;
					y = regMark.getX() / 100.0;
					dataBuf.add("<position x=\""+coorformatter.format(x)+"\" y=\""+coorformatter.format(y)+"\"/>\n");
				} else {
					x = regMark.getX() / 100.0;
					y = regMark.getY() / 100.0;
					dataBuf.add("<position x=\""+coorformatter.format(x)+"\" y=\""+coorformatter.format(y)+"\"/>\n");
				}
			}
			fstack--;
			
			dataBuf.add(getIndentString(fstack)+"</marks>\n");
			
			outputPort.write(dataBuf);
			dataBuf.clear();
			
			fstack--;
			dataBuf.add("</jingwei_cut_job>\n");
			
			outputPort.write(dataBuf);
			dataBuf.clear();
			
			outputPort.close();
		}
		catch (FileNotFoundException fnfe) 
		{
			// FileNotFoundException and UnsupportedEncodingException are subclasses of
			// IOException, so their handlers must come before the IOException handler for the code
			// to compile; each handler logs a message and returns false.
			ErrorLog.getInstance().logError(""+CutFileXMLUtils.class+": Could not find the file specified.");
			return false;
		}
		catch (UnsupportedEncodingException ueee) 
		{
			ErrorLog.getInstance().logError(""+CutFileXMLUtils.class+": Unsupported Encoding Error.");
			return false;
		}
		catch (IOException ioe) 
		{
			ErrorLog.getInstance().logError(""+CutFileXMLUtils.class+": I/O Error.");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Writes without swapping axes; passes false for both rotate and swapscreen.
	 */
	public static boolean writeiECHOXML(CutFile cutFile, IPort outputPort)
	{
		return writeiECHOXML(cutFile, outputPort, false, false);
	}
	
	/**
	 * Writes the same root element, header, marks and error handling as writeJingweiXML. It
	 * differs only in taking the tool name from the layer name and in walking the path's flattened
	 * segment list.
	 */
	public static boolean writeiECHOXML(CutFile cutFile, IPort outputPort, boolean rotate, boolean swapscreen)
	{
		try
		{
			DecimalFormat coorformatter = (DecimalFormat)DecimalFormat.getInstance(Locale.US);
			coorformatter.applyPattern("0.000");
			
			String cutFilename = cutFile.fileName;
			double currentX = 0;
			double currentY = 0;
			double contour_startX = 0;
			double contour_startY = 0;
			double contour_currX = 0;
			double contour_currY = 0;
			double contour_endX = 0;
			double contour_endY = 0;
			
			int periodIndex, printingIndex;
			if ((periodIndex = cutFilename.lastIndexOf(".xml")) >= 0)
			{
				cutFilename = cutFilename.substring(0, periodIndex);
			}
			if ((printingIndex = cutFilename.lastIndexOf(".Printing")) >= 0)
			{
				cutFilename = cutFilename.substring(0, printingIndex);
			}
			
			// Indent level used throughout the code
			int fstack = 0;
			
			ByteString dataBuf = new ByteString(MAX_BUFFER_SIZE);
			dataBuf.add("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			// This header is the same as the one writeJingweiXML writes, including the root
			// element name and the software element.
			dataBuf.add("<jingwei_cut_job>\n");
			fstack++;
			dataBuf.add(getIndentString(fstack)+"<job id=\""+XMLUtil.sanitizeXMLString(cutFile.jobName)+"\" unit=\"mm\">\n");
			fstack++;
			dataBuf.add(getIndentString(fstack)+"<software name=\"Jingwei\" version=\"1.0\"/>\n");
			dataBuf.add(getIndentString(fstack)+"<media name=\""+XMLUtil.sanitizeXMLString(cutFile.mediaName)+"\"/>\n");
			dataBuf.add(getIndentString(fstack)+"<dimensions unit=\"mm\" width=\""+((double)cutFile.width_mm)/100.0+"\" height=\""+((double)cutFile.height_mm/100.0)+"\"/>\n");
			fstack--;
			dataBuf.add(getIndentString(fstack)+"</job>");
			dataBuf.add("\n");
			outputPort.write(dataBuf);
			dataBuf.clear();
			
			dataBuf.add(getIndentString(fstack)+"<paths>\n");
			fstack++;
			for (CutLayer cutLayer : cutFile.getLayers())
			{
				String layerName = cutLayer.getName();
				// The tool is the text after the first underscore, so "Cut_Knife" gives "Knife". A
				// name with no underscore gives indexOf -1, which makes the start index 0, so the
				// whole name is used.
				String toolName = layerName.substring(layerName.indexOf("_")+1, layerName.length());
				if (toolName != null) {
					toolName = XMLUtil.sanitizeXMLString(toolName);
				} else {
					toolName = "Default";
				}
				
				LinkedList<CutPath> paths = cutLayer.getPaths();
				
				for (CutPath path : paths)
				{
					dataBuf.add(getIndentString(fstack)+"<contour name=\""+XMLUtil.sanitizeXMLString(layerName)+"\" tool=\""+toolName+"\">\n");
					outputPort.write(dataBuf);
					dataBuf.clear();
					fstack++;
					
					Point currPoint = new Point();
					// Walks getPathSegmentsFlattened instead of getPathSegments; any CUBIC_TO
					// segments that appear here are still handled by the same case below.
					for (IPathSegment pathSegment : path.getPathSegmentsFlattened())
					{
						switch (pathSegment.getSegmentType())
						{
						case MOVE_TO:
							if (swapscreen) {
								currentX = pathSegment.getEndPoint().getY() / 100.0;
								currentY = pathSegment.getEndPoint().getX() / 100.0;
							} else {
								currentX = pathSegment.getEndPoint().getX() / 100.0;
								currentY = pathSegment.getEndPoint().getY() / 100.0;
							}
							currPoint = pathSegment.getEndPoint();
							break;
						case CLOSE:
						case LINE_TO:
							dataBuf.add(getIndentString(fstack));
							
							double dx, dy;
							if (swapscreen) {
								dx = pathSegment.getEndPoint().getY() / 100.0;
								dy = pathSegment.getEndPoint().getX() / 100.0;
							} else {
								dx = pathSegment.getEndPoint().getX() / 100.0;
								dy = pathSegment.getEndPoint().getY() / 100.0;
							}
							dataBuf.add("<shape type=\"line\" x1=\""+coorformatter.format(currentX)+"\" y1=\""+coorformatter.format(currentY)+"\" x2=\""+coorformatter.format(dx)+"\" y2=\""+coorformatter.format(dy)+"\"/>\n");
							currentX = dx;
							currentY = dy;
							break;
						case CUBIC_TO:
							dataBuf.add(getIndentString(fstack));
							
							Point oldPoint = pathSegment.getStartPoint();
							Point endPoint = pathSegment.getEndPoint();
							Point cntrlPoint1 = pathSegment.getFirstControlPoint();
							Point cntrlPoint2 = pathSegment.getSecondControlPoint();
							
							double newOldX, newOldY, newEndX, newEndY, newCntrlX1, newCntrlY1, newCntrlX2, newCntrlY2; 
							
							if (swapscreen) {
								newOldX = oldPoint.getY() / 100.0;
								newOldY = oldPoint.getX() / 100.0;
								newEndX = endPoint.getY() / 100.0;
								newEndY = endPoint.getX() / 100.0;
								newCntrlX1 = cntrlPoint1.getY() / 100.0;
								newCntrlY1 = cntrlPoint1.getX() / 100.0;
								newCntrlX2 = cntrlPoint2.getY() / 100.0;
								newCntrlY2 = cntrlPoint2.getX() / 100.0;
							} else {
								newOldX = oldPoint.getX() / 100.0;
								newOldY = oldPoint.getY() / 100.0;
								newEndX = endPoint.getX() / 100.0;
								newEndY = endPoint.getY() / 100.0;
								newCntrlX1 = cntrlPoint1.getX() / 100.0;
								newCntrlY1 = cntrlPoint1.getY() / 100.0;
								newCntrlX2 = cntrlPoint2.getX() / 100.0;
								newCntrlY2 = cntrlPoint2.getY() / 100.0;
							}
							dataBuf.add("<shape type=\"curve\" x1=\""+coorformatter.format(newOldX)+"\" y1=\""+coorformatter.format(newOldY)+"\" x2=\""+coorformatter.format(newEndX)+"\" y2=\""+coorformatter.format(newEndY)+"\" cx1=\""+coorformatter.format(newCntrlX1)+"\" cy1=\""+coorformatter.format(newCntrlY1)+"\" cx2=\""+coorformatter.format(newCntrlX2)+"\" cy2=\""+coorformatter.format(newCntrlY2)+"\"/>\n");
							currentX = newEndX;
							currentY = newEndY;
							
							break;
						default:
							break;
						};
						
						outputPort.write(dataBuf);
						dataBuf.clear();
					}
					
					fstack--;
					
					dataBuf.add(getIndentString(fstack)+"</contour>\n");
				}
				
			}
			fstack--;
			
			dataBuf.add(getIndentString(fstack)+"</paths>\n");
			
			int numMarks = cutFile.getRegistrationMarks().size();
			dataBuf.add(getIndentString(fstack)+"<marks unit=\"mm\" size=\"6.35\" type=\"dot\" count=\""+numMarks+"\">\n");
			fstack++;
			for (CutRegMark regMark : cutFile.getRegistrationMarks())
			{
				dataBuf.add(getIndentString(fstack));
				String shape = regMark.getType();
				double x,y;
				if (swapscreen) {
					x = regMark.getY() / 100.0;
					y = regMark.getX() / 100.0;
					dataBuf.add("<position x=\""+coorformatter.format(x)+"\" y=\""+coorformatter.format(y)+"\"/>\n");
				} else {
					x = regMark.getX() / 100.0;
					y = regMark.getY() / 100.0;
					dataBuf.add("<position x=\""+coorformatter.format(x)+"\" y=\""+coorformatter.format(y)+"\"/>\n");
				}
			}
			fstack--;
			
			dataBuf.add(getIndentString(fstack)+"</marks>\n");
			
			outputPort.write(dataBuf);
			dataBuf.clear();
			
			fstack--;
			dataBuf.add("</jingwei_cut_job>\n");
			
			outputPort.write(dataBuf);
			dataBuf.clear();
			
			outputPort.close();
		}
		catch (FileNotFoundException fnfe) 
		{
			ErrorLog.getInstance().logError(""+CutFileXMLUtils.class+": Could not find the file specified.");
			return false;
		}
		catch (UnsupportedEncodingException ueee) 
		{
			ErrorLog.getInstance().logError(""+CutFileXMLUtils.class+": Unsupported Encoding Error.");
			return false;
		}
		catch (IOException ioe) 
		{
			ErrorLog.getInstance().logError(""+CutFileXMLUtils.class+": I/O Error.");
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * Builds the indent string for a nesting level within the xml for pretty reading:<br>
	 * @param level how deep the node is nested
	 * @return a string of tabs, one per level
	 */
	private static String getIndentString(int level)
	{
		StringBuffer indentString = new StringBuffer("");
		int groupCount = level;
		
		// Level 3 gives three tabs; for zero or a negative level the loop does not run and the
		// result is an empty string.
		for (int i = 0; i< groupCount; i++)
		{
			indentString.append('\t');
		}
		
		return indentString.toString();
	}
	
	
	/**
	 * Builds a new CutFileXMLParser tied to the given worker on each call and returns whatever its
	 * parse gives for the file name.
	 */
	public static CutFile readXML(String filename, Worker parseTask)
	{
		CutFileXMLParser parser = new CutFileXMLParser(parseTask);
		CutFile cutFile = parser.parse(filename);
		return cutFile;
	}

	/**
	 * Prints a completion message and then ends the JVM with status 0, so no code after a call to
	 * this method runs.
	 */
	public static void done()
	{
		System.out.println("CutComplete!");
		System.exit(0);
	}
}
