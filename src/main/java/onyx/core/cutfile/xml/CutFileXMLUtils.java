package onyx.core.cutfile.xml;

import java.awt.Point;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutOption;
import onyx.core.cutfile.CutPath;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutfile.IPathSegment;
import onyx.framework.activeobject.Worker;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;

/**
 * Static helpers that save a CutFile as a "cut-list" XML document and load one back through
 * CutFileXMLParser.
 */
public class CutFileXMLUtils
{
	/**
	 * Builds a File from the path and writes with no axis flip.
	 */
	public static boolean writeXML(CutFile cutFile, String path)
	{
		return writeXML(cutFile, new File(path));
	}
	
	
	public static boolean writeXML(CutFile cutFile, File file)
	{
		return writeXML(cutFile, file, false);
	}

	
	
	
	/**
	 * Write a cut file to a file system using the XML format.
	 * 
	 * @param cutFile The cut file to write to the file system.
	 * @param file The file location in the file system.
	 * @param axisFlip If true, X and Y will be swapped when writing.
	 * @return True if file is successfully written, otherwise false.
	 */
	public static boolean writeXML(CutFile cutFile, File file, boolean axisFlip)
	{
		try
		{
			// Get file output streams
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			OutputStreamWriter oswriter = new OutputStreamWriter(bufferedOutputStream, "UTF-8");
			DecimalFormat formatter = new DecimalFormat();
			// Pattern "0" writes each coordinate as a whole number with no fraction digits, so
			// 1234.6 is written as "1235".
			formatter.applyPattern("0");
			int indentLevel = 0;
			
			// Write XML Declaration
			oswriter.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			// The root tag declares hundredths of a millimetre as the unit, so a coordinate of
			// 2500 means 25 mm.
			oswriter.write("<cut-list");
			oswriter.write(" units=\"hundredths_mm\"");
			oswriter.write(" source=\"Creekside\"");
			oswriter.write(" job=\""+XMLUtil.sanitizeXMLString(cutFile.jobName)+"\"");
			oswriter.write(" width=\""+cutFile.width_mm+"\"");
			oswriter.write(" height=\""+cutFile.height_mm+"\"");
			oswriter.write(" device=\""+XMLUtil.sanitizeXMLString(cutFile.deviceName)+"\"");
			oswriter.write(" instance=\""+XMLUtil.sanitizeXMLString(cutFile.deviceInstance)+"\"");
			oswriter.write(" media=\""+XMLUtil.sanitizeXMLString( cutFile.mediaName)+"\"");
			// The defaultsetting attribute is left out entirely when there is no default job
			// setting, rather than written empty.
			if (cutFile.defaultJobSetting != null)
				oswriter.write(" defaultsetting=\""+ XMLUtil.sanitizeXMLString(cutFile.defaultJobSetting)+"\"");
			oswriter.write(" rotation=\""+XMLUtil.sanitizeXMLString(Integer.toString(cutFile.rotation.getRotationValue()))+"\"");
			oswriter.write(" alignment=\""+XMLUtil.sanitizeXMLString(cutFile.alignment.getStorageValue())+"\"");
			// Only the file's name goes into the document, not its directory.
			oswriter.write(" filename=\""+ XMLUtil.sanitizeXMLString(file.getName())+"\"");
			oswriter.write(" mirror=\""+ XMLUtil.sanitizeXMLString(Boolean.toString(cutFile.mirrorCut))+"\"");
			oswriter.write(" xScale=\""+cutFile.xScale+"\"");
			oswriter.write(" yScale=\""+cutFile.yScale+"\"");
			oswriter.write(" xCopies=\""+cutFile.xCopies+"\"");
			oswriter.write(" yCopies=\""+cutFile.yCopies+"\"");
			oswriter.write(" xGap=\""+cutFile.xGap+"\"");
			oswriter.write(" yGap=\""+cutFile.yGap+"\"");
			oswriter.write(" settingssaved=\""+ XMLUtil.sanitizeXMLString(Boolean.toString(cutFile.settingsSaved))+"\"");
			oswriter.write(">\n");
			indentLevel = indentLevel + 1;
			
			// Write the cut options
			for(CutOption cutOption : cutFile.getCutOptions())
			{
				// Write indentation for cut option start-tag
				oswriter.write(getIndentString(indentLevel));
				// Option names and values, like the layer names below, are sanitized like the
				// root attributes.
				oswriter.write("<cut-option name=\""+XMLUtil.sanitizeXMLString(cutOption.getOptionName())+"\" value=\""+XMLUtil.sanitizeXMLString(cutOption.getOptionValue())+"\"/>\n");
			}
			
			// Write the layer setting names
			for(CutLayer cutLayer : cutFile.getLayers())
			{
				// Layers with no setting name get no layersetting tag.
				if (cutLayer.getCutLayerSettingName() != null)
				{
					// Write indentation for layer setting tag
					oswriter.write(getIndentString(indentLevel));
					oswriter.write("<layersetting layer=\""+XMLUtil.sanitizeXMLString(cutLayer.getName())+"\" settingname=\""+XMLUtil.sanitizeXMLString(cutLayer.getCutLayerSettingName())+"\"/>\n");
				}
			}
			
			// Write Registration Marks to XML
			for(CutRegMark cutRegMark : cutFile.getRegistrationMarks())
			{
				// Write indentation for registation mark tag
				oswriter.write(getIndentString(indentLevel));
				// With axisFlip, the Y value goes into the x attribute and X into y; the same swap
				// applies to every point and spline below.
				if (axisFlip)
					oswriter.write("<reg-mark type=\""+cutRegMark.getType()+
							"\" x=\""+formatter.format(cutRegMark.getY())+
							"\" y=\""+formatter.format(cutRegMark.getX())+"\"/>\n");
				else
					oswriter.write("<reg-mark type=\""+cutRegMark.getType()+
							"\" x=\""+formatter.format(cutRegMark.getX())+
							"\" y=\""+formatter.format(cutRegMark.getY())+"\"/>\n");
			}
			
			// Iterate through each layer in this cut file
			for(CutLayer cutLayer : cutFile.getLayers())
			{
				// Every cut-path records its layer by name, so a layer with no paths leaves no
				// element of its own besides its layersetting tag.
				String layerName = cutLayer.getName();
				
				// Iterate through each path in this layer
				for(CutPath cutPath : cutLayer.getPaths())
				{
					// Write indentation for cut-path start tag
					oswriter.write(getIndentString(indentLevel));
					
					// Write cut-path start tag
					oswriter.write("<cut-path layer=\""+XMLUtil.sanitizeXMLString(layerName)+"\" visible=\""+Boolean.toString(cutPath.isVisible())+"\">\n");
					// Children of a cut-path are indented one level deeper; the level is restored
					// before the end tag.
					indentLevel = indentLevel + 1;
					
					// Variable used to save recent point used in closing current path
					Point lastPoint = new Point();
					
					// Iterate through each of the path segments for this cut path
					for(IPathSegment pathSeg : cutPath.getPathSegments())
					{
						switch (pathSeg.getSegmentType())
						{
							case MOVE_TO:
								// Write indentation for point
								oswriter.write(getIndentString(indentLevel));
								
								// Write-out point element (end-point of MOVE_TO with unique name of 'point')
								if (axisFlip)
									oswriter.write("<point x=\""+formatter.format(pathSeg.getEndPoint().getY())+"\""+" y=\""+formatter.format(pathSeg.getEndPoint().getX())+"\""+"/>\n");
								else
									oswriter.write("<point x=\""+formatter.format(pathSeg.getEndPoint().getX())+"\""+" y=\""+formatter.format(pathSeg.getEndPoint().getY())+"\""+"/>\n");
								// Only MOVE_TO updates lastPoint, so CLOSE returns to the start of
								// the current subpath rather than to the previous segment.
								lastPoint = pathSeg.getEndPoint();
								break;
								
							case LINE_TO:
								// Write indentation for point
								oswriter.write(getIndentString(indentLevel));
								
								// Write-out point element (end-point of LINE_TO with unique name of 'point')
								if (axisFlip)
									oswriter.write("<point x=\""+formatter.format(pathSeg.getEndPoint().getY())+"\""+" y=\""+formatter.format(pathSeg.getEndPoint().getX())+"\""+"/>\n");
								else
									oswriter.write("<point x=\""+formatter.format(pathSeg.getEndPoint().getX())+"\""+" y=\""+formatter.format(pathSeg.getEndPoint().getY())+"\""+"/>\n");
								break;
								
							// A cubic is written as one spline element holding its start, both
							// control points and its end.
							case CUBIC_TO:
								// Write indentation for point
								oswriter.write(getIndentString(indentLevel));
								
								Point sPoint = pathSeg.getStartPoint();
								Point ePoint = pathSeg.getEndPoint();
								Point p1 = pathSeg.getFirstControlPoint();
								Point p2 = pathSeg.getSecondControlPoint();
								// Write-out spline segment with start point (x0,y0), control point 1 (x1,y1), control point 2 (x2,y2), end point (x3,y3)
								if (axisFlip)
									oswriter.write("<spline x0=\""+formatter.format(sPoint.getY())+"\" y0=\""+formatter.format(sPoint.getX())+"\""+
																" x1=\""+formatter.format(p1.getY())+"\" y1=\""+formatter.format(p1.getX())+"\""+
																" x2=\""+formatter.format(p2.getY())+"\" y2=\""+formatter.format(p2.getX())+"\""+
																" x3=\""+formatter.format(ePoint.getY())+"\" y3=\""+formatter.format(ePoint.getX())+"\""+
																"/>\n");
								else
									oswriter.write("<spline x0=\""+formatter.format(sPoint.getX())+"\" y0=\""+formatter.format(sPoint.getY())+"\""+
																" x1=\""+formatter.format(p1.getX())+"\" y1=\""+formatter.format(p1.getY())+"\""+
																" x2=\""+formatter.format(p2.getX())+"\" y2=\""+formatter.format(p2.getY())+"\""+
																" x3=\""+formatter.format(ePoint.getX())+"\" y3=\""+formatter.format(ePoint.getY())+"\""+
																"/>\n");
								break;
								
							// Closing is written as an explicit point back at the last MOVE_TO end
							// point.
							case CLOSE:
								// Write indentation for point
								oswriter.write(getIndentString(indentLevel));
								
								// Write-out point element (end-point of MOVE_TO with name 'point')
								if (axisFlip)
									oswriter.write("<point x=\""+formatter.format(lastPoint.getY())+"\""+" y=\""+formatter.format(lastPoint.getX())+"\""+"/>\n");
								else
									oswriter.write("<point x=\""+formatter.format(lastPoint.getX())+"\""+" y=\""+formatter.format(lastPoint.getY())+"\""+"/>\n");
								// Segment types not listed here are skipped without output.
								break;
						}
					}
					
					// Write indentation for cut-path end tag
					indentLevel = indentLevel - 1;
					oswriter.write(getIndentString(indentLevel));
					
					// Write end tag for current cut-path
					oswriter.write("</cut-path>\n");
				}
			}
			
			// Write cut-list end tag
			indentLevel = indentLevel - 1;
			// The decrement above returns the level to 0, so the closing root tag has no
			// indentation.
			oswriter.write("</cut-list>\n");
			
			// Close streams
			oswriter.close();
			bufferedOutputStream.close();
			fileOutputStream.close();
		} 
		catch (FileNotFoundException fnfex)
		{
			// Every failure is logged and reported as false; no exception reaches the caller.
			ErrorLog.getInstance().logError(CutFileXMLUtils.class + ": Could not find the file specified.");
			return false;
		} 
		catch (UnsupportedEncodingException uneex)
		{
			ErrorLog.getInstance().logError(CutFileXMLUtils.class + ": Unsupported Encoding Error.");
			return false;
		} 
		catch (IOException ioex)
		{
			ErrorLog.getInstance().logError(CutFileXMLUtils.class + ": I/O Error.");
			return false;
		}
		// True only after the whole document was written and the streams closed.
		return true;
	}
	
	/**
	 * Internal method to obtain the indentation string for a given indentation level.
	 * @param indentLevel Indent level to obtain string for.
	 * @return Indentation string (using 0 or more <tab> characters).
	 */
	private static String getIndentString(int indentLevel)
	{
		StringBuffer indentStingBuffer = new StringBuffer("");
		
		// A level of 0 or less gives an empty string.
		for(int i=0; i<indentLevel; i++)
			indentStingBuffer.append('\t');
		
		return indentStingBuffer.toString();
	}
	
	/**
	 * Read a cut file in the XML format from the file system. 
	 * 
	 * @param path The path in the file system of the file to read.
	 * @param worker The worker passed to the parser.
	 * @return The cut file produced by the parser.
	 */
	public static CutFile readXML(String path,Worker worker)
	{
		// The worker is handed to the parser unchanged; the test code below passes null.
		return new CutFileXMLParser(worker).parse(path);
	}
	
	/**
	 * TEST CODE
	 * @param args
	 */
	public static void main(String[] args) 
	{	
		// Round-trips one file: reads it, then writes it back under another name.
		CutFile cutFile = readXML("E:\\temp\\input.xml",null);
		CutFileXMLUtils.writeXML(cutFile, "E:\\temp\\output.xml");
	}
	
	/**
	 * Prints a completion line and ends the whole JVM process.
	 */
	public static void done()
	{
		System.out.println("CutComplete!");
		System.exit(0);
	}
}
