/*
 * Parses XLIFF with SAX, using this object as the content handler. A file element sets the source
 * and target locales. Each trans-unit creates a key, and the trimmed text of its source and target
 * elements is stored under that key for the matching locale. Text is collected in a buffer that is
 * cleared at every start and end tag. Each parse replaces the results of the one before.
 */
package onyx.framework.localization;

import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import onyx.framework.utils.ErrorLog;

/**
 * Reads XLIFF 1.x (as XLIFFResourceWriter writes it): each trans-unit's source is stored under
 * the file's source language and its target under the target language.
 */
public class XLIFFResourceParser extends DefaultHandler implements IResourceParser {
	/**
	 * Maps each locale to its strings by key; filled only during parse.
	 */
	private final HashMap<Locale, HashMap<ResourceKey, String>> map = new HashMap<Locale, HashMap<ResourceKey, String>>();
	private final StringBuilder buffer = new StringBuilder();
	private Locale sourceLocale;
	private Locale targetLocale;
	private ResourceKey key;

	@Override
	public boolean parse(InputStream inputStream) {
		// A missing stream is logged as a warning and reported as failure, and the earlier results
		// are kept.
		if (inputStream == null) {
			ErrorLog.getInstance().logWarning(getClass() + ".parse -- input stream is NULL");
			return false;
		}
		// Earlier results are cleared only once there is a stream to read.
		map.clear();
		try {
			XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			reader.setContentHandler(this);
			// External entities and DTDs are resolved to empty input, so nothing outside the
			// stream is read.
			reader.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			reader.parse(new InputSource(inputStream));
		} catch (Exception e) {
			// After a failure the map can still hold the units read before the error.
			ErrorLog.getInstance().logWarning(e.getMessage());
			return false;
		}
		return true;
	}

	@Override
	public HashMap<ResourceKey, String> getResources(Locale locale) {
		// Returns null for a locale the file did not contain.
		return map.get(locale);
	}

	@Override
	public Set<Locale> getLocales() {
		// Returns the map's live key set, which changes with the next parse.
		return map.keySet();
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		buffer.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = local(qName);
		if (name.equals("file")) {
			sourceLocale = toLocale(attributes.getValue("source-language"));
			targetLocale = toLocale(attributes.getValue("target-language"));
		} else if (name.equals("trans-unit")) {
			// The resname attribute is preferred; id is used only when resname is missing.
			String id = attributes.getValue("resname") != null ? attributes.getValue("resname") : attributes.getValue("id");
			String translate = attributes.getValue("translate");
			// The key is marked untranslatable only when translate is exactly "no". The extradata
			// attribute carries the context, as XLIFFResourceWriter writes it.
			key = new ResourceKey(id, "string", attributes.getValue("extradata"), !"no".equals(translate), null);
		}
		// Clearing here means the buffer holds only the text read since the latest tag.
		buffer.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = local(qName);
		// The key is null outside a trans-unit, so source or target elements found elsewhere are
		// ignored.
		if (key != null && name.equals("source")) {
			put(sourceLocale, buffer.toString().trim());
		} else if (key != null && name.equals("target")) {
			put(targetLocale, buffer.toString().trim());
		} else if (name.equals("trans-unit")) {
			// Resets the key after each unit so the next unit starts without one.
			key = null;
		}
		buffer.setLength(0);
	}

	private void put(Locale locale, String text) {
		// Text is dropped when the file element gave no language for it.
		if (locale == null) {
			return;
		}
		HashMap<ResourceKey, String> resources = map.get(locale);
		if (resources == null) {
			resources = new HashMap<ResourceKey, String>();
			map.put(locale, resources);
		}
		// A later unit with an equal key replaces the earlier text.
		resources.put(key, text);
	}

	private static String local(String qName) {
		int colon = qName.indexOf(':');
		// Example: "x:source" gives "source", so prefixed and unprefixed names match alike.
		return colon < 0 ? qName : qName.substring(colon + 1);
	}

	private static Locale toLocale(String tag) {
		// Reads BCP 47 tags such as "de-CH", the form the writer produces with toLanguageTag.
		return tag == null ? null : Locale.forLanguageTag(tag);
	}
}
