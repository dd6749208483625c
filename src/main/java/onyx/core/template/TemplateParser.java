package onyx.core.template;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.UnitConvert;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TemplateParser extends DefaultHandler {

	SAXParser parser;
	IImageTemplate image;
	boolean base100th;
	ITemplateCell cell;

	/**
	 * Parse an image template file
	 * 
	 * @param fileName
	 * @return a imagetemplate on success null on failure.
	 */
	public IImageTemplate parse(String fileName) {
		return parse(new File(fileName));
	}

	/**
	 * Parse an image template file
	 * 
	 * @param file
	 * @return a imagetemplate on success null on failure.
	 */
	public IImageTemplate parse(File file) {
		// Resets per-parse state first, so a missing file still leaves no data from an earlier
		// parse; the parser and handler state make one instance unsafe to share across threads.
		image = new ImageTemplate();
		base100th = false;

		// check the file exists
		if (!file.exists()) {
			return null;
		}
		try {// the main parse functionality
			// The SAX parser is built lazily once and reused for every later parse on this
			// instance.
			if (parser == null) {
				parser = newParser();
			}
			// Any failure, including a SAXException thrown by the handler for a misplaced Cell or
			// Placement, makes the whole parse return null rather than a partial template.
			parser.parse(file, this);
		} catch (Throwable t) {
			return null;
		}
		return image;
	}


	/**
	 * Parse an image template file
	 * 
	 * @param stream
	 * @return a  ImageTemplate on success null on failure.
	 */
	public IImageTemplate parse(InputStream stream) {
		image = new ImageTemplate();
		base100th = false;

		if (stream == null) {
			return null;
		}
		try {// the main parse functionality
			if (parser == null) {
				parser = newParser();
			}
			parser.parse(stream, this);
		} catch (Throwable t) {
			return null;
		}
		return image;
	}

	/**
	 * Creates a SAX parser that does not resolve external entities.
	 */
	private static SAXParser newParser() throws Exception {
		// External general and parameter entities are turned off, so a template cannot pull in
		// outside files or URLs while it is read.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return factory.newSAXParser();
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);

		// handle adding the cell
		if ((!localName.equals("") ? localName : name).equals("Cell")) {
			if (cell != null) {
				// Cell is cleared after adding, so a Placement outside any Cell element fails
				// instead of moving the previous cell.
				image.addCell(cell);
				cell = null;
			} else {
				// no cell was started for this element, throw exception
				throw new SAXException(
						"Tried to add a null cell to the template.");
			}
		}

	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes atts) throws SAXException {

		super.startElement(uri, localName, name, atts);

		// this gets the new element, with the namespaces ignored and
		// the other case, where the localName is not defined
		String tag = !localName.equals("") ? localName : name;

		// if the new element is ImageTemplate
		if (tag.equals("ImageTemplate")) {
			String n, baseUnit;
			n = atts.getValue("name");
			baseUnit = atts.getValue("units");
			if (n != null) {
				image.setName(n);
			}
			// values are given in inches
			base100th = !(baseUnit == null || !baseUnit.equalsIgnoreCase("inches"));
			
		}
		// if the new element if Size
		else if (tag.equals("Size")) {
			String w, h;
			w = atts.getValue("width");
			h = atts.getValue("height");

			// parseValue depends on base100th, so Size and Placement must come after the
			// ImageTemplate start tag that sets the units.
			image.setSize(new Dimension(parseValue(w), parseValue(h)));

		}
		// if the new element is BackgroundColor
		else if (tag.equals("BackgroundColor")) {
			String r, g, b;
			r = atts.getValue("r");
			g = atts.getValue("g");
			b = atts.getValue("b");

			// A missing or non-numeric r, g or b throws, and a value outside 0 to 255 makes Color
			// throw, which fails the whole parse.
			image.setBackgroundColor(new Color(Integer.valueOf(r).intValue(),
					Integer.valueOf(g).intValue(), Integer.valueOf(b)
							.intValue()));
		}
		// if the new element if Cell
		else if (tag.equals("Cell")) {
			cell = new TemplateCell();
			String n;
			n = atts.getValue("name");
			if (n != null) {
				cell.setName(n);
			}
		}
		// if the new element if Placement
		else if (tag.equals("Placement")) {
			String x, y, w, h;
			x = atts.getValue("x");
			y = atts.getValue("y");
			w = atts.getValue("width");
			h = atts.getValue("height");

			int xi, yi, wi, hi;
			xi = parseValue(x);
			yi = parseValue(y);
			wi = parseValue(w);
			hi = parseValue(h);

			if (cell != null) {
				// we want to set the placement of the cell we are
				// working on
				cell.setPlacement(new Rectangle(xi, yi, wi, hi));
			} else {
				// the cell has to exist before we can place it
				throw new SAXException("Tried to set placement on a null cell.");
			}

		}else if (tag.equals("Rotation")) {
			String value = atts.getValue("value");
			if (value != null) {
				// Enum valueOf throws on an unknown name instead of returning null, so a bad value
				// fails the parse and the null check never skips anything.
				IImageTemplate.Rotation rotation = IImageTemplate.Rotation.valueOf(value);
				if (rotation != null) {
					image.setRotation(rotation);
				}
			}
		}else if (tag.equals("Fit")) {
			String value = atts.getValue("value");
			if (value != null) {
				IImageTemplate.Fit fit = IImageTemplate.Fit.valueOf(value);
				if (fit != null) {
					image.setFit(fit);
				}
			}
		}
	}
	 
	 /**
	 * Parses the value according the unit.  Returns the result in mm/100
	 * @param value a String containing the value string
	 * @return the value based on base100th
	 */
	private int parseValue(String value) {
		 /*
		  * 1 inch = 25.4mm = 25400mm/100
		  * 1 foot = 12inch = 304800mm/100
		  * 1 cm = 1000mm/100
		  * 1 mm = 100mm/100
		  */
		if(base100th){
			 // In inch mode the value may be fractional, for example "1.5" inches, and is
			 // converted to hundredths of a millimetre.
			 return UnitConvert.inches2mm(DefaultParser.parseDouble(value));
		}
		else{
			return DefaultParser.parseInt(value);
		}
	}

	public static void main(String[] args) {
		TemplateParser t = new TemplateParser();

		IImageTemplate i1 = t.parse(TemplateParser.class
				.getResourceAsStream("resources/SampleTemplate.xml"));

		i1.equals(i1);
	}

}
