package onyx.core.template;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;

/**
 * This class contains various utilities that are useful in dealing with 
 * XML templates.
 *
 */
public class XMLTemplateUtils {
	
	/**
	 * Parser used to read XML templates.
	 */
	private static TemplateParser parser = new TemplateParser();
	
	
	/**
	 * Loads a template located at a specified file path.
	 * @param xmlPath The path where the XML template is located.
	 * @return The loaded image template.  Null on failure.
	 */
	public static IImageTemplate loadXMLTemplate(String xmlPath) {
		return parser.parse(xmlPath);
	}
	
	
	/**
	 * Loads a template located at a specified file.
	 * @param xmlFile The file where the XML template is located.
	 * @return The loaded image template.  Null on failure.
	 */
	public static IImageTemplate loadXMLTemplate(File xmlFile) {
		return parser.parse(xmlFile);
	}
	
	/**
	 * Loads a template from an input stream.
	 * @param inputStream The InputStream with the XML template data.
	 * @return The loaded image template.  Null on failure.
	 */
	public static IImageTemplate loadXMLTemplate(InputStream inputStream) {
		return parser.parse(inputStream);
	}

	
	/**
	 * Saves an XML template in a file at a specified path.
	 * @param template The template to be saved.
	 * @param xmlPath The path where the XML template is to be saved.
	 */
	public static boolean saveXMLTemplate(IImageTemplate template, String xmlPath) {
		return saveXMLTemplate(template, new File(xmlPath));
	}
	
	
	/**
	 * Saves an XML template in a specified file.
	 * @param template The template to be saved.
	 * @param xmlFile The file where the XML template is to be saved.
	 */
	public static boolean saveXMLTemplate(IImageTemplate template, File xmlFile) {
		FileOutputStream os;
		BufferedOutputStream bos;
		OutputStreamWriter osw;
		DecimalFormat df;
		int tabLevel;
		try {
			os = new FileOutputStream(xmlFile);
			bos = new BufferedOutputStream(os);
			osw = new OutputStreamWriter(bos, "UTF-8");
			
			df = new DecimalFormat();
			// This formatter is set up but no value written below goes through it.
			df.applyPattern("0");
			
			// Start writing out the XML.
			tabLevel = 0;
			osw.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			osw.write("<ImageTemplate");
			osw.write(getAttributeString("name", template.getName()));
			// The saved file always declares hundredths of a millimetre, and the stored integers
			// are written unchanged so that a reload reads them back as they are.
			osw.write(getAttributeString("units", "hundredthsmm") + ">\n");
			tabLevel++;
			
			/*
			 * Write the image size.
			 */
			osw.write(getIndentString(tabLevel));
			osw.write("<Size");
			osw.write(getAttributeString("width", template.getSize().width));
			osw.write(getAttributeString("height", template.getSize().height));
			osw.write("/>\n");
			
			/*
			 * Write the rotation.
			 */
			osw.write(getIndentString(tabLevel));
			osw.write("<Rotation");
			// Rotation and Fit are written by enum name, which is the form the parser's valueOf
			// reads back.
			osw.write(getAttributeString("value", template.getRotation().toString()));
			osw.write("/>\n");
			
			/*
			 * Write the fit.
			 */
			osw.write(getIndentString(tabLevel));
			osw.write("<Fit");
			osw.write(getAttributeString("value", template.getFit().toString()));
			osw.write("/>\n");
			
			/*
			 * Write the background color.
			 */
			osw.write(getIndentString(tabLevel));
			osw.write("<BackgroundColor");
			Color bgColor = template.getBackgroundColor();
			osw.write(getAttributeString("r", bgColor.getRed()));
			osw.write(getAttributeString("g", bgColor.getGreen()));
			osw.write(getAttributeString("b", bgColor.getBlue()));
			osw.write("/>\n");
			
			/*
			 * Write all the cells in the template.
			 */
			for (ITemplateCell cell : template.getCells()) {
				osw.write(getIndentString(tabLevel));
				// String.valueOf writes a null name as the text "null", which then comes back as
				// that name when the file is reloaded.
				osw.write("<Cell" + getAttributeString("name", String.valueOf(cell.getName())) + ">\n");
				tabLevel++;
				
				/*
				 * Write the cell's placement.
				 */
				osw.write(getIndentString(tabLevel));
				Rectangle place = cell.getPlacement();
				osw.write(getIndentString(tabLevel));
				osw.write("<Placement");
				osw.write(getAttributeString("x", place.x));
				osw.write(getAttributeString("y", place.y));
				osw.write(getAttributeString("width", place.width));
				osw.write(getAttributeString("height", place.height));
				osw.write("/>\n");
				
				tabLevel--;
				osw.write(getIndentString(tabLevel));
				osw.write("</Cell>\n");
			}
			
			tabLevel--;
			
			/*
			 * Finish the file.
			 */
			osw.write(getIndentString(tabLevel));
			osw.write("</ImageTemplate>\n");

			// Closing the writer flushes buffered UTF-8 text to the file; streams are left open
			// only when an exception is thrown on the way here.
			osw.close();
			bos.close();
			os.close();
			
			return true;
		} catch (FileNotFoundException e) {
			ErrorLog.getInstance().logError(XMLTemplateUtils.class + ": Could not find the file specified.");
		} catch (UnsupportedEncodingException e) {
			ErrorLog.getInstance().logError(XMLTemplateUtils.class + ": Unsupported Encoding Error.");
		} catch (IOException e) {
			ErrorLog.getInstance().logError(XMLTemplateUtils.class + ": I/O Error.");
		}
		return false;
	}
	
	
	private static String getIndentString(int tabLevel) {
		StringBuffer indent = new StringBuffer("");
		for (int i = 0; i < tabLevel; i++) {
			indent.append('\t');
		}
		return indent.toString();
	}
	
	
	/**
	 * String values are passed through XMLUtil.sanitizeXMLString before being quoted, while int
	 * values are written as they are.
	 */
	private static String getAttributeString(String tagName, String value) {
		return " " + tagName + "=\"" + XMLUtil.sanitizeXMLString(value) + "\"";
	}
	
	
	private static String getAttributeString(String tagName, int value) {
		return " " + tagName + "=\"" + value + "\"";
	}
	
	
	public static void main(String[] args) {
		IImageTemplate template1 = loadXMLTemplate("E:\\sample_templates\\Package C.xml");
		
		saveXMLTemplate(template1, "E:\\sample_templates\\test.xml");

		
		IImageTemplate template2 = loadXMLTemplate("E:\\sample_templates\\test.xml");
		
		saveXMLTemplate(template2, "E:\\sample_templates\\test2.xml");
	}

}
