/*
 * Serializes a CutFile into a cut-list XML document and streams it to an IPort; it also offers a
 * parse entry point and a process-exit helper. writeMultiCamXML fills one reusable ByteString in a
 * fixed order: root header attributes, layer setting names, registration marks, then one cut-path
 * element per path holding point and spline children. The buffer is written and cleared after each
 * section and each segment. Coordinates are printed as whole numbers and can have x and y swapped,
 * and Onyx-type marks can be labelled as rails. The port is closed at the end, and an I/O failure
 * is logged and reported as false.
 */
package onyx.cutters.languages.xml;

import java.awt.Point;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.LinkedList;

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

public class CutFileMultiCamXMLUtils {
	/**
	 * Initial capacity handed to the ByteString, which is reused and cleared after every flush to
	 * the port.
	 */
	private static final int MAX_BUFFER_SIZE = 2048;
	
	/**
	 * Overload with both options off: every mark is written as "regmark" and x and y keep their
	 * own attributes.
	 */
	public static boolean writeMultiCamXML(CutFile cutFile, IPort outputPort) {
		return writeMultiCamXML(cutFile, outputPort, false, false);
	}
	
	/**
	 * Returns true only when every write and the final close succeed; an IOException skips the
	 * rest of the output, is logged, and yields false. transposeXAndY swaps x and y in reg marks,
	 * points and all four spline points.
	 */
	public static boolean writeMultiCamXML(CutFile cutFile, IPort outputPort, boolean useRailForOnyxRegMarks, boolean transposeXAndY) {
		boolean fileWritten = true;
		
		try {
			
			// Pattern "0" prints whole numbers with no grouping separators or fraction digits and
			// rounds half-even, so 1234.5 becomes "1234" and 1235.5 becomes "1236".
			DecimalFormat decimalFormat = new DecimalFormat();
			decimalFormat.applyPattern("0");
			
			String fileName = cutFile.fileName;
			// Everything from the last ".xml" onward is cut off, so "job.xml" becomes "job" and
			// "a.xml.bak" becomes "a"; a name without ".xml" passes unchanged.
			int index = fileName.lastIndexOf(".xml");
			if (index >= 0) {
				fileName = fileName.substring(0,index);
			}
			

			// Tabs before each line: none for the root, one for its children, two for the elements
			// inside a cut-path.
			int indentLevel = 0;
			ByteString byteString = new ByteString(MAX_BUFFER_SIZE);
			
			//-----Output the XML header information
			byteString.add("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			byteString.add("<cut-list");
			byteString.add(" units=\"hundredths_mm\"");
			byteString.add(" source=\"Creekside\"");
			// Text attributes go through XMLUtil.sanitizeXMLString before being quoted; width and
			// height use their default string form.
			byteString.add(" job=\"" + XMLUtil.sanitizeXMLString(cutFile.jobName) + '"');
			byteString.add(" width=\"" + cutFile.width_mm + '"');
			byteString.add(" height=\"" + cutFile.height_mm + '"');
			byteString.add(" device=\"" + XMLUtil.sanitizeXMLString(cutFile.deviceName) + '"');
			byteString.add(" media=\"" +  XMLUtil.sanitizeXMLString(cutFile.mediaName) + '"');
			// defaultsetting is the only optional header attribute, written only when a default
			// job setting is present.
			if (cutFile.defaultJobSetting != null) {
				byteString.add(" defaultsetting=\"" + XMLUtil.sanitizeXMLString(cutFile.defaultJobSetting) + '"');
			}
			byteString.add(" rotation=\"" + XMLUtil.sanitizeXMLString(Integer.toString(cutFile.rotation.getRotationValue())) + '"');
			byteString.add(" alignment=\"" + XMLUtil.sanitizeXMLString(cutFile.alignment.getStorageValue()) + '"');
			byteString.add(" filename=\"" + XMLUtil.sanitizeXMLString(fileName) + '"');
			byteString.add(" settingssaved=\"" + XMLUtil.sanitizeXMLString(Boolean.toString(cutFile.settingsSaved)) + '"');
			byteString.add(">\n");

			outputPort.write(byteString);
			byteString.clear();
			
			//-----Output layer setting info
			indentLevel++;
			// Only layers that have a setting name get a layersetting element; every layer's paths
			// are still written further down.
			for(CutLayer cutLayer: cutFile.getLayers()) {
				if (cutLayer.getCutLayerSettingName() != null) {
					byteString.add(getIndentString(indentLevel));
					// Layer and setting names are sanitized here, like the header attributes.
					byteString.add("<layersetting layer=\"" + XMLUtil.sanitizeXMLString(cutLayer.getName()) + "\" settingname=\"" + XMLUtil.sanitizeXMLString(cutLayer.getCutLayerSettingName()) + "\"/>\n");
				}
			}
			
			outputPort.write(byteString);
			byteString.clear();
			
			//-----Output reg marks
			for (CutRegMark cutRegMark: cutFile.getRegistrationMarks()) {
				byteString.add(getIndentString(indentLevel));
				String regMarkType;
				// A mark becomes "rail" only when its type is exactly "onyx" and the flag is set;
				// all other marks stay "regmark".
				if (cutRegMark.getType().equals("onyx") && useRailForOnyxRegMarks) {
					regMarkType = "rail";
				} else {
					regMarkType = "regmark";
				}
				if (transposeXAndY) {
					byteString.add("<reg-mark type=\"" + regMarkType + "\" x=\"" + decimalFormat.format(cutRegMark.getY()) + "\" y=\"" + decimalFormat.format(cutRegMark.getX()) + "\"/>\n");
				} else {
					byteString.add("<reg-mark type=\"" + regMarkType + "\" x=\"" + decimalFormat.format(cutRegMark.getX()) + "\" y=\"" + decimalFormat.format(cutRegMark.getY()) + "\"/>\n");
				}
				
			}
			
			outputPort.write(byteString);
			byteString.clear();
			
			//-----Output the layers
			for (CutLayer cutLayer: cutFile.getLayers()) {
				String layerName = cutLayer.getName();

				LinkedList<CutPath> paths = cutLayer.getPaths();
				for (CutPath cutPath: paths) {
					byteString.add(getIndentString(indentLevel));
					byteString.add("<cut-path layer=\"" + XMLUtil.sanitizeXMLString(layerName) + "\" visible=\"" + Boolean.toString(cutPath.isVisible()) + "\">\n");
					// This write also sends the previous path's closing tag, which was left in the
					// buffer when that path ended.
					outputPort.write(byteString);
					byteString.clear();
					
					indentLevel++;
					
					// Holds the last MOVE_TO point so CLOSE can repeat it; it starts at (0,0) for
					// each path, so a CLOSE before any MOVE_TO writes the origin.
					Point endPoint = new Point();
					Collection<IPathSegment> pathSegments = cutPath.getPathSegments();
					for (IPathSegment pathSegment: pathSegments) {
						switch (pathSegment.getSegmentType()) {
						// MOVE_TO and LINE_TO both become a plain point element, so the output
						// does not tell them apart; only MOVE_TO updates the remembered point.
						case MOVE_TO: {
							byteString.add(getIndentString(indentLevel));
							if (transposeXAndY) {
								byteString.add("<point x=\"" + decimalFormat.format(pathSegment.getEndPoint().getY()) + "\" y=\"" + decimalFormat.format(pathSegment.getEndPoint().getX()) + "\"/>\n");
							} else {
								byteString.add("<point x=\"" + decimalFormat.format(pathSegment.getEndPoint().getX()) + "\" y=\"" + decimalFormat.format(pathSegment.getEndPoint().getY()) + "\"/>\n");
							}
							endPoint = pathSegment.getEndPoint();
							break;
						}
						case LINE_TO: {
							byteString.add(getIndentString(indentLevel));
							if (transposeXAndY) {
								byteString.add("<point x=\"" + decimalFormat.format(pathSegment.getEndPoint().getY()) + "\" y=\"" + decimalFormat.format(pathSegment.getEndPoint().getX()) + "\"/>\n");
							} else {
								byteString.add("<point x=\"" + decimalFormat.format(pathSegment.getEndPoint().getX()) + "\" y=\"" + decimalFormat.format(pathSegment.getEndPoint().getY()) + "\"/>\n");
							}
							break;
						}
						// A cubic segment becomes one spline element: start point as x0/y0, the
						// two control points as x1..y2, and the end point as x3/y3.
						case CUBIC_TO: {
							byteString.add(getIndentString(indentLevel));

							Point startPoint = pathSegment.getStartPoint();
							Point endPoint2 = pathSegment.getEndPoint();
							Point cp1 = pathSegment.getFirstControlPoint();
							Point cp2 = pathSegment.getSecondControlPoint();
							
							if (transposeXAndY) {
								byteString.add("<spline x0=\"" + decimalFormat.format(startPoint.getY()) 
										+ "\" y0=\"" + decimalFormat.format(startPoint.getX()) 
										+ "\" x1=\"" + decimalFormat.format(cp1.getY()) 
										+ "\" y1=\"" + decimalFormat.format(cp1.getX()) 
										+ "\" x2=\"" + decimalFormat.format(cp2.getY()) 
										+ "\" y2=\"" + decimalFormat.format(cp2.getX()) 
										+ "\" x3=\"" + decimalFormat.format(endPoint2.getY()) 
										+ "\" y3=\"" + decimalFormat.format(endPoint2.getX()) 
										+ "\"/>\n");
							} else {
								byteString.add("<spline x0=\"" + decimalFormat.format(startPoint.getX()) 
										+ "\" y0=\"" + decimalFormat.format(startPoint.getY()) 
										+ "\" x1=\"" + decimalFormat.format(cp1.getX()) 
										+ "\" y1=\"" + decimalFormat.format(cp1.getY()) 
										+ "\" x2=\"" + decimalFormat.format(cp2.getX()) 
										+ "\" y2=\"" + decimalFormat.format(cp2.getY()) 
										+ "\" x3=\"" + decimalFormat.format(endPoint2.getX()) 
										+ "\" y3=\"" + decimalFormat.format(endPoint2.getY()) 
										+ "\"/>\n");
							}
							break;
						}
						// Writes the remembered MOVE_TO point again, which returns the outline to
						// where its subpath began.
						case CLOSE: {
							byteString.add(getIndentString(indentLevel));
							if (transposeXAndY) {
								byteString.add("<point x=\"" + decimalFormat.format(endPoint.getY()) + "\" y=\"" + decimalFormat.format(endPoint.getX()) + "\"/>\n");
							} else {
								byteString.add("<point x=\"" + decimalFormat.format(endPoint.getX()) + "\" y=\"" + decimalFormat.format(endPoint.getY()) + "\"/>\n");
							}
							break;
						}
						}
						
						// Flushing after every segment keeps the buffer down to a single element.
						outputPort.write(byteString);
						byteString.clear();
					}
					
					indentLevel--;
					// The closing tag is only buffered here; it reaches the port with the next
					// path's opening write or with the final write of the root end tag.
					byteString.add(getIndentString(indentLevel));
					byteString.add("</cut-path>\n");
				}
			}
			
			indentLevel--;
			byteString.add("</cut-list>\n");
			
			// Sends the last cut-path closing tag together with the root end tag. The port is
			// closed only if every earlier write succeeded.
			outputPort.write(byteString);
			byteString.clear();
			
			outputPort.close();
			
		} catch(FileNotFoundException exc) {
			fileWritten = false;
			ErrorLog.getInstance().logError("" + CutFileXMLUtils.class + ": Could not find the file specified.");
		} catch(UnsupportedEncodingException exc) {
			fileWritten = false;
			ErrorLog.getInstance().logError("" + CutFileXMLUtils.class + ": Unsupported Encoding Error.");
		} catch(IOException exc) {
			fileWritten = false;
			ErrorLog.getInstance().logError("" + CutFileXMLUtils.class + ": I/O Error.");
		} 
		
		return fileWritten;		
	}
	
	/**
	 * Returns indentLevel tab characters; zero or a negative level gives an empty string.
	 */
	private static String getIndentString(int indentLevel) {
		StringBuffer indentString = new StringBuffer("");
		for (int i = 0; i < indentLevel; i++) {
			indentString.append('\t');
		}
		
		return indentString.toString();
	}
	
	/**
	 * Builds a parser bound to the given worker and returns whatever it parses from the text.
	 */
	public static CutFile readXML(String inputText, Worker worker) {
		CutFileXMLParser xmlParser = new CutFileXMLParser(worker);
		return xmlParser.parse(inputText);
	}

	/**
	 * Prints a completion message and ends the whole JVM with status 0, so no code after this call
	 * runs.
	 */
	public static void done() {
		System.out.println("CutComplete!");
		System.exit(0);
	}
	

}
