/*
 * Streams a CutFile to an already open port as a cut-list XML document. It writes, in order, the
 * root element with the job attributes, one layersetting line for each layer that names a setting,
 * the registration marks, and then one cut-path element per path holding its points and splines. A
 * single ByteString is filled and flushed to the port after each group or segment, so the port
 * receives the document in pieces. Coordinates are rounded to whole numbers, and I/O failures are
 * logged and turned into a false result.
 */
package onyx.cutters.colex;

import java.awt.Point;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.comm.IPort;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.xml.CutFileXMLUtils;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutPath;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutfile.IPathSegment;
import onyx.core.util.ByteString;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;

/**
 * Writes a cut file in the cut-list XML format for the Colex cutters (the XML output format of
 * ColexCutter). The driver opens and closes the port around it.
 */
public class CutFileColexXMLUtils{

	/**
	 * Size given to the one ByteString that is reused for every chunk; it is cleared after each
	 * port write, so it holds only the text added since the last flush.
	 */
	private static final int MAX_BUFFER_SIZE = 2048;

	/**
	 * The public entry always passes false, so marks and points keep x and y as stored.
	 */
	public static boolean writeColexXML(CutFile cutFile, IPort port){
		return writeColexXML(cutFile, port, false);
	}
	
	/**
	 * Returns true once the closing cut-list tag is written, and false after logging if the port
	 * throws an IOException or one of its subclasses; any other exception leaves the method.
	 */
	private static boolean writeColexXML(CutFile cutFile, IPort port, boolean swapXAndY){
		try{
			DecimalFormat formatter = new DecimalFormat();
			// Pattern "0" prints each coordinate as a whole number with no decimals or grouping,
			// so 1234.6 is written as 1235.
			formatter.applyPattern("0");
			String fileName = cutFile.fileName;
			// Cuts the name at its last ".xml" for the filename attribute, so "banner.xml" becomes
			// "banner"; a name without ".xml" is kept whole, and a null fileName throws here.
			int index = fileName.lastIndexOf(".xml");
			if (index >= 0){
				fileName = fileName.substring(0, index);
			}

			int indent = 0;
			ByteString buffer = new ByteString(MAX_BUFFER_SIZE);

			buffer.add("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			buffer.add("<cut-list");
			buffer.add(" units=\"hundredths_mm\"");
			buffer.add(" source=\"Onyx CUT-Server\"");
			buffer.add(" job=\"" + XMLUtil.sanitizeXMLString(cutFile.jobName) + '\"');
			buffer.add(" width=\"" + cutFile.width_mm + '\"');
			buffer.add(" height=\"" + cutFile.height_mm + '\"');
			buffer.add(" device=\"" + XMLUtil.sanitizeXMLString(cutFile.deviceName) + '\"');
			buffer.add(" media=\"" + XMLUtil.sanitizeXMLString(cutFile.mediaName) + '\"');
			// defaultsetting is written only when a default job setting exists, so a reader must
			// treat it as optional.
			if (cutFile.defaultJobSetting != null){
				buffer.add(" defaultsetting=\"" + XMLUtil.sanitizeXMLString(cutFile.defaultJobSetting) + '\"');
			}
			buffer.add(" filename=\"" + XMLUtil.sanitizeXMLString(fileName) + '\"');
			buffer.add(" settingssaved=\"" + XMLUtil.sanitizeXMLString(Boolean.toString(cutFile.settingsSaved)) + '\"');
			buffer.add(">\n");
			port.write(buffer);
			buffer.clear();
			indent ++;
			for (CutLayer layer : cutFile.getLayers()){
				// A layer with no setting name gets no layersetting line, but its paths are still
				// written in the second pass below.
				if (layer.getCutLayerSettingName() != null){
					buffer.add(getIndentString(indent));
					buffer.add("<layersetting layer=\"" + XMLUtil.sanitizeXMLString(layer.getName()) + "\" settingname=\"" + XMLUtil.sanitizeXMLString(layer.getCutLayerSettingName()) + "\"/>\n");
				}
			}

			port.write(buffer);
			buffer.clear();
			for (CutRegMark mark : cutFile.getRegistrationMarks()){
				buffer.add(getIndentString(indent));
				String type = mark.getType();
				if(swapXAndY){
					buffer.add("<reg-mark type=\"" + type + "\" x=\"" + formatter.format(mark.getY()) + "\" y=\"" + formatter.format(mark.getX()) + "\"/>\n");
				} 
				else{
					buffer.add("<reg-mark type=\"" + type + "\" x=\"" + formatter.format(mark.getX()) + "\" y=\"" + formatter.format(mark.getY()) + "\"/>\n");
				}
			}

			port.write(buffer);
			buffer.clear();


			for (CutLayer layer : cutFile.getLayers()){
				String layerName = layer.getName();
				for (CutPath path : layer.getPaths()){
					buffer.add(getIndentString(indent));
					buffer.add("<cut-path layer=\"" + XMLUtil.sanitizeXMLString(layerName) + "\" visible=\"" + Boolean.toString(path.isVisible()) + "\">\n");
					port.write(buffer);
					buffer.clear();
					indent ++;

					// Holds the end of the last MOVE_TO, which a CLOSE repeats as a point to
					// return to the subpath start; before any MOVE_TO it is the origin, so a CLOSE
					// that comes first writes a point at 0,0.
					Point curPoint = new Point();
					for (IPathSegment segment : path.getPathSegments()){
						switch(segment.getSegmentType()){
						case LINE_TO:
							buffer.add(getIndentString(indent));
							if(swapXAndY){
								buffer.add("<point x=\"" + formatter.format(segment.getEndPoint().getY()) + "\" y=\"" + formatter.format(segment.getEndPoint().getX()) + "\"/>\n");
							} 
							else{
								buffer.add("<point x=\"" + formatter.format(segment.getEndPoint().getX()) + "\" y=\"" + formatter.format(segment.getEndPoint().getY()) + "\"/>\n");
							}
							break;
						case MOVE_TO:
							buffer.add(getIndentString(indent));
							if(swapXAndY){
								buffer.add("<point x=\"" + formatter.format(segment.getEndPoint().getY()) + "\" y=\"" + formatter.format(segment.getEndPoint().getX()) + "\"/>\n");
							} 
							else{
								buffer.add("<point x=\"" + formatter.format(segment.getEndPoint().getX()) + "\" y=\"" + formatter.format(segment.getEndPoint().getY()) + "\"/>\n");
							}
							curPoint = segment.getEndPoint();
							break;
						// A cubic becomes one spline element, with the start point as x0,y0, the
						// two control points as x1,y1 and x2,y2, and the end point as x3,y3.
						case CUBIC_TO:
							buffer.add(getIndentString(indent));
							Point p1 = segment.getStartPoint();
							Point p2 = segment.getEndPoint();
							Point c1 = segment.getFirstControlPoint();
							Point c2 = segment.getSecondControlPoint();
							if(swapXAndY){
								buffer.add("<spline x0=\"" + formatter.format(p1.getY()) 
										+ "\" y0=\"" + formatter.format(p1.getX()) 
										+ "\" x1=\"" + formatter.format(c1.getY()) 
										+ "\" y1=\"" + formatter.format(c1.getX()) 
										+ "\" x2=\"" + formatter.format(c2.getY()) 
										+ "\" y2=\"" + formatter.format(c2.getX()) 
										+ "\" x3=\"" + formatter.format(p2.getY()) 
										+ "\" y3=\"" + formatter.format(p2.getX()) 
										+ "\"/>\n");
							}
							else{
								buffer.add("<spline x0=\"" + formatter.format(p1.getX()) 
										+ "\" y0=\"" + formatter.format(p1.getY()) 
										+ "\" x1=\"" + formatter.format(c1.getX()) 
										+ "\" y1=\"" + formatter.format(c1.getY()) 
										+ "\" x2=\"" + formatter.format(c2.getX()) 
										+ "\" y2=\"" + formatter.format(c2.getY()) 
										+ "\" x3=\"" + formatter.format(p2.getX()) 
										+ "\" y3=\"" + formatter.format(p2.getY()) 
										+ "\"/>\n");
							}
							break;
						case CLOSE:
							buffer.add(getIndentString(indent));
							if(swapXAndY){
								buffer.add("<point x=\"" + formatter.format(curPoint.getY()) + "\" y=\"" + formatter.format(curPoint.getX()) + "\"/>\n");
							}
							else{
								buffer.add("<point x=\"" + formatter.format(curPoint.getX()) + "\" y=\"" + formatter.format(curPoint.getY()) + "\"/>\n");
							}
							break;
						} // switch(segment.getSegmentType)
						// Each segment goes to the port as soon as it is built, so a long path
						// never accumulates in the buffer.
						port.write(buffer);
						buffer.clear();
					} // for (IPathSegment segment : path.getPathSegments())

					// The closing cut-path tag stays in the buffer and is sent with the next
					// cut-path start or with the closing cut-list tag.
					indent--;
					buffer.add(getIndentString(indent));
					buffer.add("</cut-path>\n");

				} // for (CutPath path : layer.getPaths())
			} // for (CutLayer layer : cutFile.getLayers())

			indent--;
			buffer.add("</cut-list>\n");
			port.write(buffer);
			buffer.clear();
			return true;
		}
		catch (FileNotFoundException fnfe){
			ErrorLog.getInstance().logError(""+CutFileXMLUtils.class+": Could not find the file specified.");
			return false;
		}
		catch (UnsupportedEncodingException uee){
			ErrorLog.getInstance().logError(""+CutFileXMLUtils.class+": Unsupported Encoding Error.");
			return false;
		}
		catch (IOException ioe){
			ErrorLog.getInstance().logError(""+CutFileXMLUtils.class+": I/O Error.");
			return false;
		}
	}
	
	/**
	 * Returns numIndents tab characters, so 2 gives two tabs, and zero or a negative count gives
	 * an empty string.
	 */
	private static String getIndentString(int numIndents){
		StringBuffer buffer = new StringBuffer("");
		for (int i = 0; i < numIndents; i++){
			buffer.append('\t');
		}
		return buffer.toString();
	}
}
