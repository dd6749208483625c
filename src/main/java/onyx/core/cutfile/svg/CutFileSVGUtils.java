package onyx.core.cutfile.svg;

import java.awt.Dimension;
import java.awt.Point;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.LinkedList;

import onyx.core.cutfile.CutAlignmentMethod;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutPath;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutfile.IPathSegment;
import onyx.core.cutter.ICutter;
import onyx.framework.activeobject.Worker;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;

/**
 * A set of utilities for reading SVG (Scaleable Vector Graphics) files into cut files
 * and writing cut files out as XML cut lists.
 */
public class CutFileSVGUtils {

	/** 
	 * Writes a CutFile to an XML file using the specified <code>filePath</code>.
	 * 
	 * @param cutFile the cut file to write to the XML file.
	 * @param filePath the absolute path of the file to save to.
	 * 
	 * @return <code>true</code> if writing the file was successful; <code>false</code> otherwise.
	 */
	public static boolean writeXML( CutFile cutFile, String filePath ) {
		ErrorLog.getInstance().logInfo("In public static boolean writeXML(CutFile cutFile, String filePath).");
		ErrorLog.getInstance().logInfo("cutFile.fileName = " + cutFile.fileName + ".");
		ErrorLog.getInstance().logInfo("filepath = " + filePath + ".");
		
		return writeXML(cutFile, new File(filePath));
	}
	
	/** 
	 * Writes a cut file to an XML file using the specified <code>file</code>.
	 * 
	 * @param cutFile the cut file to write to the XML file.
	 * @param file the file to save to.
	 * 
	 * @return <code>true</code> if writing the file was successful; <code>false</code> otherwise.
	 */
	public static boolean writeXML( CutFile cutFile, File file ) {
		ErrorLog.getInstance().logInfo("In public static boolean writeXML(CutFile cutFile, File file).");
		ErrorLog.getInstance().logInfo("cutFile.fileName = " + cutFile.fileName + ".");
		ErrorLog.getInstance().logInfo("file.path = " + file.getPath() + ".");
		return writeXML(cutFile, file, false);
	}
	
	/** 
	 * Writes a cut file to an XML file using the specified <code>file</code>.
	 * 
	 * @param cutFile the cut file to write to the XML file.
	 * @param file the file to save to.
	 * @param flipXY whether the x and y coordinates are swapped when written.
	 * 
	 * @return <code>true</code> if writing the file was successful; <code>false</code> otherwise.
	 */
	public static boolean writeXML( CutFile cutFile, File file, boolean flipXY ) {
		
		try {
		
			ErrorLog.getInstance().logInfo("writeXML(CutFile cutFile, File file, boolean flipXY).");
			ErrorLog.getInstance().logInfo("cutFile.fileName = " + cutFile.fileName + ".");
			ErrorLog.getInstance().logInfo("file.path = " + file.getPath() + ".");
			
			// The streams are closed only on the success path. If a write throws, the method
			// returns false with the file left open and possibly partly written.
			FileOutputStream fileStream = new FileOutputStream(file);
			BufferedOutputStream bufferedStream = new BufferedOutputStream(fileStream);
			OutputStreamWriter writer = new OutputStreamWriter(bufferedStream, "UTF-8");
			DecimalFormat numberFormatter = new DecimalFormat();
			// The "0" pattern rounds every coordinate to a whole number, which matches the
			// hundredths_mm units declared on the root element; for example 1234.6 is written as
			// 1235.
			numberFormatter.applyPattern("0");
			
			// running value that keeps track of the indention depth
			int indentLevel = 0;
			
			// write the header
			writer.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			
			// cut-list
			writer.write("<cut-list");
			writer.write(" units=\"hundredths_mm\"");
			writer.write(" source=\"Creekside\"");
			writer.write(" job=\"" + XMLUtil.sanitizeXMLString(cutFile.jobName) + '\"');
			writer.write(" width=\"" + cutFile.width_mm + '\"');
			writer.write(" height=\"" + cutFile.height_mm + '\"');
			writer.write(" device=\"" + XMLUtil.sanitizeXMLString(cutFile.deviceName) + '\"');
			writer.write(" media=\"" + XMLUtil.sanitizeXMLString(cutFile.mediaName) + '\"');
			// The defaultsetting attribute is left out entirely when the cut file has no default
			// job setting.
			if ( cutFile.defaultJobSetting != null )
				writer.write(" defaultsetting=\"" + XMLUtil.sanitizeXMLString(cutFile.defaultJobSetting)
						+ '\"');
			// The rotation and alignment values are dereferenced without a null check, so both
			// must be set on the cut file before this method is called.
			writer.write(" rotation=\"" + XMLUtil.sanitizeXMLString(Integer.toString(cutFile.rotation.getRotationValue()))
					+ '\"');
			writer.write(" alignment=\"" + XMLUtil.sanitizeXMLString(cutFile.alignment.getStorageValue()) + '\"');
			writer.write(" filename=\"" + XMLUtil.sanitizeXMLString(file.getName()) + '\"');
			writer.write(" badname2=\"core\"");
			writer.write(" settingssaved=\"" + XMLUtil.sanitizeXMLString(Boolean.toString(cutFile.settingsSaved))
					+ '\"');
			writer.write(">\n");
			indentLevel++;
			
			// write the layer settings
			for ( CutLayer layer : cutFile.getLayers() ) {
			
				// if there's a setting name, write it out
				String settingName = layer.getCutLayerSettingName();
				if ( settingName != null ) {
					writer.write(getIndentString(indentLevel));
					// Layer and setting names are sanitized here, like the root attributes.
					writer.write("<layersetting layer=\"" + XMLUtil.sanitizeXMLString(layer.getName()) + "\" "
						+ "settingname=\"" + XMLUtil.sanitizeXMLString(settingName) + "\"" + "/>\n");
				}
				
			}
			
			//  write the registration marks
			for ( CutRegMark regMark : cutFile.getRegistrationMarks() ) {
				
				writer.write(getIndentString(indentLevel));
				// Reg marks go out at the root indent level, as siblings of layersetting and
				// cut-path.
				if ( flipXY )
					writer.write("<reg-mark type=\"" + regMark.getType() + "\" "
								+ "x=\"" + numberFormatter.format(regMark.getY()) + "\" "
								+ "y=\"" + numberFormatter.format(regMark.getX()) + "\"" + "/>\n");
				else
					writer.write("<reg-mark type=\"" + regMark.getType() + "\" "
								+ "x=\"" + numberFormatter.format(regMark.getX()) + "\" "
								+ "y=\"" + numberFormatter.format(regMark.getY()) + "\"" + "/>\n");
				
			}
			
			// write the layers, paths, and segments
			for ( CutLayer layer : cutFile.getLayers() ) {

				String layerName = layer.getName();
	
				for ( CutPath cutPath : layer.getPaths() ) {
					writer.write(getIndentString(indentLevel));
					writer.write("<cut-path layer=\"" + XMLUtil.sanitizeXMLString(layerName) + "\" "
								+ "visible=\"" + Boolean.toString(cutPath.isVisible()) + "\">\n");
					indentLevel++;
					
					// start in the original corner
					Point endPoint = new Point();
					// write the segments and write the closing point
					for ( IPathSegment segment : cutPath.getPathSegments() ) {
						
						// write out the actual segment data
						switch ( segment.getSegmentType() ) {
						case MOVE_TO: {
							
							writer.write(getIndentString(indentLevel));
							// When flipXY is set, every coordinate pair is written swapped (y into
							// the x attribute and x into the y attribute). Reg marks, points and
							// all four spline points are swapped the same way, and any new element
							// must follow this rule too.
							if ( flipXY )
								writer.write("<point x=\"" + numberFormatter.format(segment.getEndPoint().getY()) + "\" "
										+ "y=\"" + numberFormatter.format(segment.getEndPoint().getX()) + "\"" + "/>\n");
							else
								writer.write("<point x=\"" + numberFormatter.format(segment.getEndPoint().getX()) + "\" "
										+ "y=\"" + numberFormatter.format(segment.getEndPoint().getY()) + "\"" + "/>\n");
							// remember the end point of the MOVE_TO; a CLOSE
							// segment writes it again to close the path.
							endPoint = segment.getEndPoint();
							break;
						}
						case LINE_TO: {
						
							writer.write(getIndentString(indentLevel));
							if ( flipXY )
								writer.write("<point x=\"" + numberFormatter.format(segment.getEndPoint().getY()) + "\" "
										+ "y=\"" + numberFormatter.format(segment.getEndPoint().getX()) + "\"" + "/>\n");
							else
								writer.write("<point x=\"" + numberFormatter.format(segment.getEndPoint().getX()) + "\" "
										+ "y=\"" + numberFormatter.format(segment.getEndPoint().getY()) + "\"" + "/>\n");
							break;
						}
						case CUBIC_TO: {
	
							writer.write(getIndentString(indentLevel));
	
							// A spline is written as one element holding its start point, both
							// control points and its end point, so a reader does not need the
							// previous point to rebuild it.
							Point startPoint = segment.getStartPoint();
							Point pt3 = segment.getEndPoint();
							Point pt1 = segment.getFirstControlPoint();
							Point pt2 = segment.getSecondControlPoint();
							
							if ( flipXY )
								writer.write("<spline x0=\"" + numberFormatter.format(startPoint.getY()) + "\" "
										+ "y0=\"" + numberFormatter.format(startPoint.getX()) + "\" "
										+ "x1=\"" + numberFormatter.format(pt1.getY()) + "\" "
										+ "y1=\"" + numberFormatter.format(pt1.getX()) + "\" "
										+ "x2=\"" + numberFormatter.format(pt2.getY()) + "\" "
										+ "y2=\"" + numberFormatter.format(pt2.getX()) + "\" "
										+ "x3=\"" + numberFormatter.format(pt3.getY()) + "\" "
										+ "y3=\"" + numberFormatter.format(pt3.getX()) + "\"" + "/>\n");
							else
								writer.write("<spline x0=\"" + numberFormatter.format(startPoint.getX()) + "\" "
										+ "y0=\"" + numberFormatter.format(startPoint.getY()) + "\" "
										+ "x1=\"" + numberFormatter.format(pt1.getX()) + "\" "
										+ "y1=\"" + numberFormatter.format(pt1.getY()) + "\" "
										+ "x2=\"" + numberFormatter.format(pt2.getX()) + "\" "
										+ "y2=\"" + numberFormatter.format(pt2.getY()) + "\" "
										+ "x3=\"" + numberFormatter.format(pt3.getX()) + "\" "
										+ "y3=\"" + numberFormatter.format(pt3.getY()) + "\"" + "/>\n");
							
							break;
	
						}
						case CLOSE:
	
							writer.write(getIndentString(indentLevel));
	
							// CLOSE writes the point saved by the most recent MOVE_TO. If a path
							// closes before any MOVE_TO, the saved point is still the new Point(),
							// so (0,0) is written.
							if ( flipXY )
								writer.write("<point x=\"" + numberFormatter.format(endPoint.getY()) + "\" "
										+ "y=\"" + numberFormatter.format(endPoint.getX()) + "\"" + "/>\n");
							else
								writer.write("<point x=\"" + numberFormatter.format(endPoint.getX()) + "\" "
										+ "y=\"" + numberFormatter.format(endPoint.getY()) + "\"" + "/>\n");
							break;
	
						}
	
					}
					indentLevel--;
					writer.write(getIndentString(indentLevel));
					writer.write("</cut-path>\n");
					
				}
				
			}
			
			indentLevel--;
			// The closing tag is written with no indent because the level is back to zero at this
			// point.
			writer.write("</cut-list>\n");
			
			// close the file once done
			writer.close();
	
			// close the stream
			bufferedStream.close();
			
			// close the file
			fileStream.close();
						
			
		} catch( FileNotFoundException e ) {
			ErrorLog.getInstance().logError(CutFileSVGUtils.class + ": Could not find the file specified.");
			return false;
		} catch( UnsupportedEncodingException e ) {
			ErrorLog.getInstance().logError(CutFileSVGUtils.class + ": Unsupported Encoding Error.");
			return false;
		} catch( IOException e ) {
			ErrorLog.getInstance().logError(CutFileSVGUtils.class + ": I/O Error.");
			return false;
		}

		return true;


	}

	/** Returns a string that indents as deep as <code>indentLevel</code> specifies. */
	private static String getIndentString( int indentLevel ) {
		
		// a string buffer to hold all the tabs
		StringBuffer indentStringBuffer = new StringBuffer("");
		
		// append all the needed tabs
		for ( int i = 0; i < indentLevel; i++ )
			indentStringBuffer.append('\t');
		
		return indentStringBuffer.toString();
		
	}
	
	/** Read an SVG file into a CutFile. */
	public static CutFile readSVG( String filename, Worker worker ) {
		//The current CutFile
		CutFile tempCutFile = new CutFile();
		
		// Job information we want to pass between parsers
		CutFileInfo jobInfo = new CutFileInfo();
		// The size is preset to an empty Dimension so width and height read as 0 if the parser
		// does not set a job size.
		jobInfo.jobSize = new Dimension();
		
		//Store the filename the user sees
		String baseName = filename.substring(filename.lastIndexOf("\\") + 1);
		tempCutFile.fileName = sanitizeXMLString(baseName);
		//Store the job name from the filename
		int extIndex = baseName.toLowerCase().indexOf(".svg");
		tempCutFile.jobName = sanitizeXMLString(extIndex < 0 ? baseName : baseName.substring(0, extIndex));	
		//Set the Device Name
		tempCutFile.deviceName = "Graphtec Cutter";
		
		//Alignment
		tempCutFile.alignment = CutAlignmentMethod.NONE;
		
		// Create the SVG parser
		SVGParser svgParser = new SVGParser();
		
		// Parse the SVG file as path data and populate the CutFile with information
		LinkedList<CutPath> paths = svgParser.parse(filename, jobInfo);
		
		//Set the units for the job
		tempCutFile.width_mm = jobInfo.jobSize.width;
		tempCutFile.height_mm = jobInfo.jobSize.height;
		
		CutPath tempCutPath;
		Iterator<CutPath> iPaths = paths.iterator();
		
		// Every parsed path goes into one layer named "NewLayer", so the SVG's own grouping is not
		// kept.
		CutLayer tempLayer = new CutLayer("NewLayer");
		
		//Push all the paths in to CutPaths
		while(iPaths.hasNext())
		{
			tempCutPath = iPaths.next();
			tempLayer.addPath(tempCutPath);
		}
		
		tempCutFile.addLayer(tempLayer);
		
		return tempCutFile;

	}

	/** Main function for testing */
	public static void main(String[] args) {
		writeXML(readSVG("E:\\temp\\input.xml", null), "E:\\temp\\output.xml");
	}

	public static boolean SVGConvert(String filename, ICutter myCutter) {
		CutFile tempCutFile = readSVG(filename, null);
		tempCutFile.deviceName = myCutter.getCutterType().getPShopID();
		
		// Output goes under the onyx_home_dir property in a folder named for the cutter, and the
		// folder is created when it does not yet exist.
		String dir = OnyxApp.getProperty("onyx_home_dir") + "\\cutter\\" + tempCutFile.deviceName;
		File tempDir = new File(dir);
		
		if(!tempDir.exists())
			tempDir.mkdirs();
		
		String baseName = filename.substring(filename.lastIndexOf("\\") + 1);
		String FileName = dir +
		 "\\" + baseName.substring(0, baseName.toLowerCase().lastIndexOf("svg")) + "xml";
		
		return writeXML(tempCutFile, FileName);
	}
	
	public static void done() {
		System.out.println("CutComplete!");
		// This ends the whole JVM, not only the current job.
		System.exit(0);
		
	}

	public static String sanitizeXMLString(String val) {	
		if ( val == null ) {
			return val;
		}
		
		if ( val.contains("&") || val.contains("\'") || val.contains("\"") || val.contains(">") || val.contains("<") ) {
			// The ampersand is replaced first so the entities produced by the later replacements
			// are not escaped a second time; for example "<" becomes "&lt;" and never "&amp;lt;".
			val = val.replace("&", "&amp;").replace("\'", "&apos;").replace("\"", "&quot;").replace(">", "&gt;").replace("<", "&lt;");
		}
		
		// Each character from 161 through 255 is written as a decimal character reference, so "é"
		// (code 233) becomes "&#233;". Values 128 through 160 are left as they are, and a null
		// input is returned unchanged.
		for ( int i=161; i<256; i++ ) {
			char ch = (char)i;
			String sVal = ch+"";
			if ( val.contains(sVal) ) {
				val = val.replace(sVal, "&#" + i + ";");
			}
		}
	
		return val;
	}

}
