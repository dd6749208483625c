/*
 * Serializes a CutFile into a cut-list XML document streamed to an IPort, using the same header,
 * layer-setting, reg-mark and cut-path layout as writeMultiCamXML; it also offers a parse entry
 * point and a process-exit helper. Besides an optional x/y swap, writeProCutXML can shift the
 * points of selected layers by a scaled offset whose signs step through a six-entry cycle, one
 * step per segment. That cycle counter is shared across every path and layer of one call. The
 * ByteString is flushed after each section and segment, the port is closed at the end, and I/O
 * failures are logged and reported as false.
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

public class CutFileProCutXMLUtils {
	private static final int MAX_BUFFER_SIZE = 2048;
	
	/**
	 * Overload with no swap and a zero offset, so every point is written exactly as the CutFile
	 * holds it.
	 */
	public static boolean writeProCutXML(CutFile cutFile, IPort outputPort) {
		return writeProCutXML(cutFile, outputPort, false, 0.);
	}
	
	/**
	 * Returns true only when all writes and the close succeed; an IOException is logged, skips the
	 * remaining output, and yields false. swapXY swaps x and y in every coordinate written; a
	 * non-zero offsetBy turns on the per-segment shift for the layers chosen below.
	 */
	public static boolean writeProCutXML(CutFile cutFile, IPort outputPort, boolean swapXY, double offsetBy) {
		boolean fileWritten = true;
		
		// Position in the six-step cycle. It is declared outside the loops, so the cycle carries
		// on across paths and layers instead of restarting; 0 means no step has been taken yet.
		int indexDxDy = 0;
		double dx = 0.;
		double dy = 0.;
		double mmPerInch = 25.4;
		// offsetBy times 25.4; for example, offsetBy 2 gives an offset of 50.8, added to or
		// subtracted from point coordinates.
		double offset = offsetBy * mmPerInch;
		
		// Per-layer switch and current shift. The adjust values keep the last cycle step until a
		// layer that is not selected resets them to zero.
		boolean offsetFlag = false;
		double xAdjust = 0;
		double yAdjust = 0;
		
		
		try {
			
			DecimalFormat decimalFormat = new DecimalFormat();
			// Pattern "0" prints whole numbers half-even rounded with no separators, so an
			// adjusted 949.2 is written as "949".
			decimalFormat.applyPattern("0");
			
			String fileName = cutFile.fileName;
			// Drops everything from the last ".xml" onward, so "job.xml" becomes "job" and a name
			// without ".xml" is kept.
			int index = fileName.lastIndexOf(".xml");
			if (index >= 0) {
				fileName = fileName.substring(0,index);
			}
			

			int indentLevel = 0;
			ByteString byteString = new ByteString(MAX_BUFFER_SIZE);
			
			//-----Output the XML header information
			byteString.add("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			byteString.add("<cut-list");
			byteString.add(" units=\"hundredths_mm\"");
			byteString.add(" source=\"Creekside\"");
			byteString.add(" job=\"" + XMLUtil.sanitizeXMLString(cutFile.jobName) + '"');
			byteString.add(" width=\"" + cutFile.width_mm + '"');
			byteString.add(" height=\"" + cutFile.height_mm + '"');
			byteString.add(" device=\"" + XMLUtil.sanitizeXMLString(cutFile.deviceName) + '"');
			byteString.add(" media=\"" +  XMLUtil.sanitizeXMLString(cutFile.mediaName) + '"');
			// defaultsetting is the only optional header attribute and appears only when a default
			// job setting exists.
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
			for(CutLayer cutLayer: cutFile.getLayers()) {
				// Only layers with a setting name produce a layersetting element; all layers are
				// still written as cut-paths below.
				if (cutLayer.getCutLayerSettingName() != null) {
					byteString.add(getIndentString(indentLevel));
					byteString.add("<layersetting layer=\"" + XMLUtil.sanitizeXMLString(cutLayer.getName()) + "\" settingname=\"" + XMLUtil.sanitizeXMLString(cutLayer.getCutLayerSettingName()) + "\"/>\n");
				}
			}
			
			outputPort.write(byteString);
			byteString.clear();
			
			//-----Output reg marks
			for (CutRegMark cutRegMark: cutFile.getRegistrationMarks()) {
				byteString.add(getIndentString(indentLevel));
				String regMarkType;
				String kindOfMark = cutRegMark.getType();
				// Every mark is labelled "regmark" here, whatever its type.
				regMarkType = "regmark";
				
				if (swapXY) {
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
				
				// Shifting is turned on only when offsetBy is non-zero and the layer is exactly
				// "CLayer" or its name contains "WEED_BORDER_LAYER_NAME" or "TileOutline". Any
				// other layer clears the flag and zeroes both adjustments, so an earlier layer's
				// shift does not carry into it.
				if (offsetBy != 0. && layerName.equals("CLayer")) {
					offsetFlag = true;
				}
				else if (offsetBy != 0. && layerName.contains("WEED_BORDER_LAYER_NAME")) {
					offsetFlag = true;
				}
				else if (offsetBy != 0. && layerName.contains("TileOutline")) {
					offsetFlag = true;
				}
				else
				{
					offsetFlag = false;
					xAdjust=0;
					yAdjust=0;
				}

				LinkedList<CutPath> paths = cutLayer.getPaths();
				for (CutPath cutPath: paths) {
					byteString.add(getIndentString(indentLevel));
					byteString.add("<cut-path layer=\"" + XMLUtil.sanitizeXMLString(layerName) + "\" visible=\"" + Boolean.toString(cutPath.isVisible()) + "\">\n");
					// This write also sends the previous path's closing tag, which was left
					// buffered when that path ended.
					outputPort.write(byteString);
					byteString.clear();
					
					indentLevel++;
					
					Point endPoint = new Point();
					Collection<IPathSegment> pathSegments = cutPath.getPathSegments();
					for (IPathSegment pathSegment: pathSegments) {
						
						// The counter is advanced before the switch, so the first segment uses
						// step 1, and it wraps from 6 back to 1. Steps 1, 5 and 6 give
						// (+offset,+offset), step 2 (-offset,+offset), step 3 (-offset,-offset)
						// and step 4 (+offset,-offset). For example, with offset 50.8 at step 2,
						// point (1000, 2000) is written as x=949, y=2051. Splines and CLOSE also
						// advance the counter but do not use the shift.
						if (offsetFlag) {
							// Cycle through a fixed sequence of six offsets, one step per segment
							if (++indexDxDy > 6) indexDxDy = 1;
							switch(indexDxDy) {
							case 1:
								xAdjust = offset;
								yAdjust = offset;
								break;
							case 2:
								xAdjust = -offset;
								yAdjust = offset;
								break;
							case 3:
								xAdjust = -offset;
								yAdjust = -offset;
								break;
							case 4:
								xAdjust = offset;
								yAdjust = -offset;
								break;
							case 5 :
								xAdjust = offset;
								yAdjust = offset;
								break;
							case 6:
								xAdjust = offset;
								yAdjust = offset;
								break;
							default:
								xAdjust = 0;
								yAdjust = 0;
							}
						}
						
						switch (pathSegment.getSegmentType()) {
						case MOVE_TO: {
							byteString.add(getIndentString(indentLevel));
							// With swapXY, y plus yAdjust goes into x and x plus xAdjust into y,
							// so each adjustment stays with the axis it came from.
							if (swapXY) {
								byteString.add("<point x=\"" + decimalFormat.format(pathSegment.getEndPoint().getY() + yAdjust) + "\" y=\"" + decimalFormat.format(pathSegment.getEndPoint().getX() + xAdjust) + "\"/>\n");
							} else {
								byteString.add("<point x=\"" + decimalFormat.format(pathSegment.getEndPoint().getX() + xAdjust) + "\" y=\"" + decimalFormat.format(pathSegment.getEndPoint().getY() + yAdjust) + "\"/>\n");
							}
							// The stored point is the raw end point, without any adjustment; CLOSE
							// writes it back later.
							endPoint = pathSegment.getEndPoint();
							break;
						}
						case LINE_TO: {
							byteString.add(getIndentString(indentLevel));
							if (swapXY) {
								byteString.add("<point x=\"" + decimalFormat.format(pathSegment.getEndPoint().getY() + yAdjust) + "\" y=\"" + decimalFormat.format(pathSegment.getEndPoint().getX() + xAdjust) + "\"/>\n");
							} else {
								byteString.add("<point x=\"" + decimalFormat.format(pathSegment.getEndPoint().getX() + xAdjust) + "\" y=\"" + decimalFormat.format(pathSegment.getEndPoint().getY() + yAdjust) + "\"/>\n");
							}
							break;
						}
						// Spline coordinates are never shifted by xAdjust or yAdjust; they are
						// only swapped when swapXY is set.
						case CUBIC_TO: {
							byteString.add(getIndentString(indentLevel));

							Point startPoint = pathSegment.getStartPoint();
							Point endPoint2 = pathSegment.getEndPoint();
							Point cp1 = pathSegment.getFirstControlPoint();
							Point cp2 = pathSegment.getSecondControlPoint();
							
							if (swapXY) {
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
						// Repeats the remembered unshifted MOVE_TO point. endPoint starts at (0,0)
						// for each path, so a CLOSE with no earlier MOVE_TO writes the origin.
						case CLOSE: {
							byteString.add(getIndentString(indentLevel));
							if (swapXY) {
								byteString.add("<point x=\"" + decimalFormat.format(endPoint.getY()) + "\" y=\"" + decimalFormat.format(endPoint.getX()) + "\"/>\n");
							} else {
								byteString.add("<point x=\"" + decimalFormat.format(endPoint.getX()) + "\" y=\"" + decimalFormat.format(endPoint.getY()) + "\"/>\n");
							}
							break;
						}
						}
						
						// Flushing after every segment keeps the buffer down to one element.
						outputPort.write(byteString);
						byteString.clear();
					}
					
					indentLevel--;
					// The closing tag stays in the buffer until the next path's opening write or
					// the final write of the root end tag.
					byteString.add(getIndentString(indentLevel));
					byteString.add("</cut-path>\n");
				}
			}
			
			indentLevel--;
			byteString.add("</cut-list>\n");
			
			// Sends the last cut-path closing tag and the root end tag; the close below is reached
			// only if every earlier write succeeded.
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
	 * Returns indentLevel tabs; zero or a negative level gives an empty string.
	 */
	private static String getIndentString(int indentLevel) {
		StringBuffer indentString = new StringBuffer("");
		for (int i = 0; i < indentLevel; i++) {
			indentString.append('\t');
		}
		
		return indentString.toString();
	}
	
	/**
	 * Creates a parser tied to the given worker and returns its parse of the text.
	 */
	public static CutFile readXML(String inputText, Worker worker) {
		CutFileXMLParser xmlParser = new CutFileXMLParser(worker);
		return xmlParser.parse(inputText);
	}

	/**
	 * Prints a completion message and terminates the JVM with status 0, so callers never get
	 * control back.
	 */
	public static void done() {
		System.out.println("CutComplete!");
		System.exit(0);
	}
	

}
