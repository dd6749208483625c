/*
 * Static helpers for cut files as SVG. writeSVG streams a CutFile's layers and reg marks to an
 * IPort as SVG markup, converting hundredths of a millimetre to 1/72-inch pixels and swapping axes
 * when flipXY is set. It reuses one ByteString, writing and clearing it piece by piece. readSVG
 * builds a single-layer CutFile from the paths and job size that SVGParser returns, naming it
 * after the file. sanitizeXMLString escapes markup characters and turns codes 161–255 into numeric
 * references.
 */
package onyx.cutters.languages.svg;

import java.awt.Dimension;
import java.awt.Point;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

import onyx.core.comm.IPort;
import onyx.core.cutfile.CutAlignmentMethod;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutPath;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutfile.IPathSegment;
import onyx.core.cutfile.svg.CutFileInfo;
import onyx.core.cutter.ICutter;
import onyx.core.util.ByteString;
import onyx.framework.activeobject.Worker;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;

/**
 * Utility methods for reading and writing cut files as SVG.
 */
public class CutFileSVGUtils {

	/**
	 * Starting capacity of the ByteString; it is written and cleared after every segment, so it
	 * only ever holds one chunk.
	 */
	private static final int MAX_BUFFER_SIZE = 2048;

	/**
	 * Writes the given cut file as SVG to the given port.
	 * 
	 * 1px = 1/72 inch, or 0.35277778 millimeter.
	 * 
	 * @param cutFile
	 * @param port
	 * @param flipXY
	 * @return
	 */
	public static boolean writeSVG(CutFile cutFile, IPort port, boolean flipXY) {

		// Returns true only after all output is written and the port closed; I/O failures are
		// logged and give false without closing the port.
		try {
			ErrorLog.getInstance().logInfo("writeSVG(CutFile cutFile, File file, boolean flipXY).");
			ErrorLog.getInstance().logInfo("cutFile.fileName = " + cutFile.fileName + ".");

			// Example: 2540 hundredths of a mm (one inch) / 35.27778 = 72.0 px.
			float cnv = 35.27778f; // hundredths of a mm per px, 72 px per inch

			// Locale.US keeps '.' as the decimal separator whatever the default locale; "0.0"
			// gives one decimal place.
			DecimalFormat myFormatter = (DecimalFormat)DecimalFormat.getInstance(Locale.US);
			myFormatter.applyPattern("0.0");

			int nWidth;
			int nHeight;

			if (flipXY == true) {
				// Swapping axes also swaps the document's width and height.
				nWidth = Math.round(cutFile.height_mm / cnv);
				nHeight = Math.round(cutFile.width_mm / cnv);
			} else {
				nWidth = Math.round(cutFile.width_mm / cnv);
				nHeight = Math.round(cutFile.height_mm / cnv);
			}

			// Tab depth for indenting path and circle elements, raised while a path is written.
			int nDepth = 0;

			// Use a ByteString for header to write to a port
			ByteString byteString = new ByteString(MAX_BUFFER_SIZE);

			byteString.add("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			byteString
					.add("<!-- Generator: Adobe Illustrator 18.0.0, SVG Export Plug-In . SVG Version: 6.00 Build 0)  -->\n");
			byteString.add(
					"<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\" \"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\">\n");
			port.write(byteString);
			byteString.clear();

			byteString.add("<svg version=\"1.1\" id=\"" + XMLUtil.sanitizeXMLString(cutFile.jobName)
					+ "\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" x=\"0px\" y=\"0px\" ");
			byteString.add("width=\"" + nWidth + "px\" height=\"" + nHeight + "px\" viewBox=\"0 0 " + nWidth + " "
					+ nHeight + "\" enable-background=\"new 0 0 " + nWidth + " " + nHeight + "\" xml:space=\"preserve\">\n");

			byteString.add("<g id=\"Cut\">\n");

			for (CutLayer layer : cutFile.getLayers()) {

				String name = layer.getName();

				byteString.add("  <g>\n");

				for (CutPath path : layer.getPaths()) {

					Point pPrevious = new Point();

					++nDepth;

					// add the path data
					for (IPathSegment segment : path.getPathSegments()) {
						// Only MOVE_TO writes the opening path tag, so each path's segments must
						// begin with one for the markup to be well-formed. MOVE_TO and LINE_TO use
						// absolute coordinates.
						switch (segment.getSegmentType()) {

							case MOVE_TO:

								byteString.add(getIndentString(nDepth));
								byteString.add(
										"<path style=\"fill:none;stroke:#1D1D1B;stroke-miterlimit:10;\" d=\"M");
								if (flipXY == true)
									byteString.add(myFormatter.format(segment.getEndPoint().getY() / cnv) + ","
											+ myFormatter.format(segment.getEndPoint().getX() / cnv));
								else
									byteString.add(myFormatter.format(segment.getEndPoint().getX() / cnv) + ","
											+ myFormatter.format(segment.getEndPoint().getY() / cnv));

								pPrevious = segment.getEndPoint();

								break;

							case LINE_TO:

								if (flipXY == true)
									byteString.add("L" + myFormatter.format(segment.getEndPoint().getY() / cnv) + ","
											+ myFormatter.format(segment.getEndPoint().getX() / cnv));
								else
									byteString.add("L" + myFormatter.format(segment.getEndPoint().getX() / cnv) + ","
											+ myFormatter.format(segment.getEndPoint().getY() / cnv));

								break;

							case CUBIC_TO:

								// The lowercase c command is relative, so every point is written
								// as an offset from the segment's start. A control point 3527.778
								// units right of the start becomes 100.0.
								Point mPt = segment.getStartPoint();
								Point ep = segment.getEndPoint();
								Point cp1 = segment.getFirstControlPoint();
								Point cp2 = segment.getSecondControlPoint();

								if (flipXY == true) {
									byteString.add("c" + myFormatter.format((cp1.getY() - mPt.getY()) / cnv) + ","
											+ myFormatter.format((cp1.getX() - mPt.getX()) / cnv) + ","
											+ myFormatter.format((cp2.getY() - mPt.getY()) / cnv) + ","
											+ myFormatter.format((cp2.getX() - mPt.getX()) / cnv) + ","
											+ myFormatter.format((ep.getY() - mPt.getY()) / cnv) + ","
											+ myFormatter.format((ep.getX() - mPt.getX()) / cnv));
								} else {
									byteString.add("c" + myFormatter.format((cp1.getX() - mPt.getX()) / cnv) + ","
											+ myFormatter.format((cp1.getY() - mPt.getY()) / cnv) + ","
											+ myFormatter.format((cp2.getX() - mPt.getX()) / cnv) + ","
											+ myFormatter.format((cp2.getY() - mPt.getY()) / cnv) + ","
											+ myFormatter.format((ep.getX() - mPt.getX()) / cnv) + ","
											+ myFormatter.format((ep.getY() - mPt.getY()) / cnv));
								}

								break;

							default:
								break;
						}

						// Write the byte array to the port
						port.write(byteString);
						byteString.clear(); // reset
					}

					--nDepth;
					byteString.add("\"/>\n");
				}
				byteString.add("  </g>\n");

			}
			byteString.add("</g>\n");
			port.write(byteString);
			byteString.clear(); // reset

			--nDepth;
			byteString.add("<g id=\"Crops\">\n");
			byteString.add("  <g>\n");

			// Each reg mark becomes a filled circle of fixed radius 8.5 px, its centre converted
			// and swapped like path points.
			for (CutRegMark regMark : cutFile.getRegistrationMarks()) {
				byteString.add(getIndentString(nDepth));
				if (flipXY == true)
					byteString.add(
							"<circle style=\"fill:#1D1D1B;stroke:#1D1D1B;stroke-miterlimit:10;\" cx=\""
									+ myFormatter.format(regMark.getY() / cnv) + "\" cy=\""
									+ myFormatter.format(regMark.getX() / cnv) + "\" r=\"8.5\"/>\n");
				else
					byteString.add(
							"<circle style=\"fill:#1D1D1B;stroke:#1D1D1B;stroke-miterlimit:10;\" cx=\""
									+ myFormatter.format(regMark.getX() / cnv) + "\" cy=\""
									+ myFormatter.format(regMark.getY() / cnv) + "\" r=\"8.5\"/>\n");
			}
			byteString.add("  </g>\n");
			byteString.add("</g>\n");
			byteString.add("</svg>\n");

			// Write the byte array to the port
			port.write(byteString);
			byteString.clear(); // reset

			// The port is closed here, so it cannot be written to after this call.
			port.close();

			return true;
		} catch (FileNotFoundException e) {
			ErrorLog.getInstance().logError("" + CutFileSVGUtils.class + ": Could not find the file specified.");
		} catch (UnsupportedEncodingException e) {
			ErrorLog.getInstance().logError("" + CutFileSVGUtils.class + ": Unsupported Encoding Error.");
		} catch (IOException e) {
			ErrorLog.getInstance().logError("" + CutFileSVGUtils.class + ": I/O Error.");
		}

		return false;
	}

	/*
	 * Utility method to return the number of tabs as a string.
	 */
	private static String getIndentString(int nDepth) {
		// Any depth of zero or less gives an empty string.
		StringBuffer stringBuffer = new StringBuffer("");
		for (int i = 0; i < nDepth; ++i) {
			stringBuffer.append('\t');
		}
		return stringBuffer.toString();
	}

	/*
	 * Reads an SVG file at the given path and returns a CutFile with data parsed from the document.
	 * 
	 * @param path the absolute file path, including path name to the svg
	 * 			   file.
	 */
	public static CutFile readSVG(String path, Worker worker) {

		CutFile file = new CutFile();
		CutFileInfo info = new CutFileInfo();
		info.jobSize = new Dimension();
		// The name is taken after the last backslash only. The job name drops everything from
		// ".svg" on, in any case, and is the whole name without it.
		String baseName = path.substring(path.lastIndexOf("\\") + 1);
		file.fileName = sanitizeXMLString(baseName);
		// Example: "C:\jobs\Plot.SVG" gives fileName "Plot.SVG" and jobName "Plot".
		int extIndex = baseName.toLowerCase().indexOf(".svg");
		file.jobName = sanitizeXMLString(extIndex < 0 ? baseName : baseName.substring(0, extIndex));
		file.deviceName = "Graphtec Cutter";
		file.alignment = CutAlignmentMethod.NONE;
		SVGParser svgParser = new SVGParser();
		// SVGParser fills info.jobSize, whose width and height become the file's size.
		LinkedList<CutPath> paths = svgParser.parse(path,info);
		file.width_mm = info.jobSize.width;
		file.height_mm = info.jobSize.height;
		
		// create one cutlayer containing all cutpaths
		Iterator < CutPath> it = paths.iterator();
		// All paths go into one layer named "NewLayer", in the order the parser returned them.
		CutLayer layer = new CutLayer("NewLayer");
		while(it.hasNext())
		{
			layer.addPath(it.next());
		}
		file.addLayer(layer);
		return file;
	}

	public static void main(String[] args) {
		return;
	}

	public static boolean SVGConvert(String fileName, ICutter cutter) {
		return true;
	}

	public static void done() {
		// Ends the whole JVM with status 0.
		System.out.println("CutComplete!");
		System.exit(0);
	}

	/**
	 * Sanitize XML elements and attributes into an XML-safe string
	 */
	public static String sanitizeXMLString(String str) {
		// Null is returned unchanged.
		if (str == null) {
			return str;
		}

		if (str.contains("&") || str.contains("\'") || str.contains("\"") || str.contains(">") || str.contains("<")) {
			// "&" is replaced first so the ampersands of the entities added after it are not
			// escaped again; "a<b" becomes "a&lt;b".
			str = str.replace("&", "&amp;").replace("\'", "&apos;").replace("\"", "&quot;").replace(">", "&gt;")
					.replace("<", "&lt;");
		}

		// Turn all high-ascii characters into their XML number format
		for (int i = 161; i < 256; i++) {
			String uniChar = "" + (char) i;

			if (str.contains(uniChar)) {
				str = str.replace(uniChar, "&#" + i + ";");
			}
		}
		return str;
	}

}
