/*
 * Reads a dictionary XML stream with SAX, collects each entry's text under its locale, and then
 * pairs every base-locale entry with its translations. The class is its own content handler, and
 * parse drives the callbacks. Language, country and variant elements set the current locale parts,
 * entry elements set id and context, and closing an entry files the trimmed text under that locale
 * in map. When the pass ends, parse walks the base locale's entries and gathers the entries with
 * the same id from each other locale into mapSet, which getEntries then serves. Callback state
 * lives in fields, so one instance handles one parse at a time.
 */
package onyx.framework.localization;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import onyx.framework.utils.ErrorLog;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XMLDictionaryParser extends DefaultHandler implements IDictionaryParser {
	// Map< locale, map<keyID, entry> >
	protected HashMap<Locale, HashMap<Integer, DictionaryKey> > map;
	
	// Map< main dictionary key, map< locale, entry > >
	protected HashMap<DictionaryKey, HashMap<Locale, DictionaryKey> > mapSet; 
	
	/**
	 * Collects character data across callbacks and is emptied at every closing tag inside the
	 * dictionary. An entry's text is therefore whatever followed the previous closing tag,
	 * including indentation, which is why it is trimmed.
	 */
	protected StringBuffer buffer = new StringBuffer();
	/**
	 * Set by the most recent entry start tag and read when that entry closes.
	 */
	protected Integer id;
	protected String context;
	protected String parserLanguage;
	protected String parserCountry;
	protected String parserVariant;
	protected String country;
	protected String language;
	/**
	 * Only entries filed under a locale equal to this one count as base entries. A language
	 * element named en with no country or variant yields new Locale("en","",""), which equals
	 * Locale.ENGLISH.
	 */
	protected Locale baseLocale = Locale.ENGLISH;
	
	/**
	 * True between the dictionary start and end tags; locale and entry elements outside that
	 * element are ignored.
	 */
	protected boolean isDictionary = false;	
	
	public XMLDictionaryParser() {
		map = new HashMap<Locale, HashMap<Integer, DictionaryKey>>();
		mapSet = new HashMap<DictionaryKey, HashMap<Locale, DictionaryKey>>();
	}
	
	/**
	 * Element names are compared after the qualified name is uppercased, so their case does not
	 * matter, while the attribute names id, name and context must match exactly.
	 */
	protected static final String DICTIONARY = "DICTIONARY";
	protected static final String LANGUAGE = "LANGUAGE";
	protected static final String COUNTRY = "COUNTRY";
	protected static final String VARIANT = "VARIANT";
	protected static final String ENTRY = "ENTRY";
	protected static final String ID = "id";
	protected static final String NAME = "name";
	protected static final String STRING = "string";
	protected static final String CONTEXT = "context";
	
	/* (non-Javadoc)
	 * @see onyx.framework.localization.IDictionaryParser#parse(java.io.InputStream)
	 */
	public boolean parse(InputStream inputStream) {
		// Read the XML
		if (inputStream == null) {
			ErrorLog.getInstance().logWarning(this.getClass() + ".parse -- input stream is NULL");
			return(false);
		}
		// Drops the per-locale texts of an earlier parse so that they don't mix with this stream's
		// entries.
		map.clear();
        InputSource inputSource = new InputSource(inputStream);
        
        // parsing
        SAXParserFactory saxFactory = SAXParserFactory.newInstance();
        SAXParser saxParser = null;
		try {
			saxParser = saxFactory.newSAXParser();
	        XMLReader xmlReader = saxParser.getXMLReader();
	        xmlReader.setContentHandler(this);
	        // external entities resolve to empty content
	        xmlReader.setEntityResolver(new EntityResolver() {
	        	public InputSource resolveEntity(String publicId, String systemId) {
	        		return new InputSource(new StringReader(""));
	        	}
	        });
	        // Runs the callbacks below synchronously, so map is fully filled when this returns.
	        xmlReader.parse(inputSource);
		} catch (ParserConfigurationException pce) {
			ErrorLog.getInstance().logWarning(pce.getMessage());
			return(false);
		} catch (SAXParseException spe) {
			ErrorLog.getInstance().logWarning(spe.getMessage());
			return(false);
		} catch (SAXException se) {
			ErrorLog.getInstance().logWarning(se.getMessage());
			return(false);
		} catch (IOException ioe) {
			ErrorLog.getInstance().logWarning(ioe.getMessage());
			return(false);
		} catch (NumberFormatException nfe) {
			ErrorLog.getInstance().logWarning(nfe.getMessage());
			return(false);
		}
		
		// do the post processing!
		if (map.isEmpty() == false) {
			Locale baseLocale = getBaseLocale();
			
			// This is null when the file has entries but none under the base locale, and the parse
			// then counts as failed.
			HashMap<Integer,DictionaryKey> baseMap = map.get(baseLocale);
			if (baseMap == null) {
				return(false);
			}
			// Reused and cleared for each base entry, which is why mapSet receives a copy rather
			// than this map.
			HashMap<Locale,DictionaryKey> subMap = new HashMap<Locale, DictionaryKey>();
			DictionaryKey currentValue;
			Set<Map.Entry<Integer,DictionaryKey>> entries = baseMap.entrySet();
			for (Map.Entry<Integer,DictionaryKey> entry : entries) {
				subMap.clear();
				// create a HashMap<Locale,DictionaryKey> for each entry 
				
				// find the DictionaryKey for each Locale
				// place in subMap
				for (Locale locale : getLocales()) {
					if (locale.equals(baseLocale)) {
						continue;
					}
					currentValue = map.get(locale).get(entry.getKey());
					if (null != currentValue) {
						subMap.put(locale, currentValue);
					}
				}
				
				// the entry is the base dictionary entry
				// the submap have the translated values
				// the key is the set that we use for entries sets map
				mapSet.put(entry.getValue(), new HashMap<Locale, DictionaryKey>(subMap));
			}
		}
		// True only when mapSet holds at least one base entry.
		return(!mapSet.isEmpty());
	}
	
	/* (non-Javadoc)
	 * @see onyx.framework.localization.IDictionaryParser#getEntries(onyx.framework.localization.DictionaryKey)
	 */
	public HashMap<Locale, DictionaryKey> getEntries(DictionaryKey key) {
		// Null when key is not a base entry held in mapSet.
		return(mapSet.get(key));
	}

	public Set<DictionaryKey> getEntries() {
		// This is the live key view of mapSet, not a copy.
		return(mapSet.keySet());
	}

	public Set<Locale> getLocales() {
		// This is the live key view of map, so it includes every locale that received at least one
		// entry, the base locale among them.
		return(map.keySet());
	}
	
	public Locale getBaseLocale() {
		return(baseLocale);
	}

	/**
	 * Decides whether an entry's text is kept. A language must be open, and either a country is
	 * open or no variant is. A variant placed directly under a language with no country therefore
	 * drops its entries.
	 */
	protected boolean inContext() {
		boolean ok = false;
		if (parserLanguage != null) {
			if ((parserCountry == null) && (parserVariant == null)) {
				ok = true;
			}
			else if (parserCountry != null) {
				ok = true;
			}
		}
		return(ok);
	}
	
	public void characters(char[] values, int offset, int length) {
		// SAX may split one text run across several calls, so each piece is appended rather than
		// stored.
		buffer.append(values, offset, length);
	}
	
	public void startElement(String namespaceURI, String localName, String qualifiedName, Attributes attributes) {
		String qName = qualifiedName.toUpperCase();
		if (qName.equals(DICTIONARY)) {
			isDictionary = true;
		}
		if (isDictionary) {
		    if (qName.equals(LANGUAGE)) {
		    	parserLanguage = attributes.getValue(NAME);
		    }
		    else if (qName.equals(COUNTRY)) {
		    	parserCountry = attributes.getValue(NAME);
		    }
		    else if (qName.equals(VARIANT)) {
		    	parserVariant = attributes.getValue(NAME);
		    }
		    else if (qName.equals(ENTRY)) {
		    	// A missing id attribute makes parseInt throw NumberFormatException, which parse
		    	// catches.
		    	id = Integer.parseInt(attributes.getValue(ID));
		    	context = attributes.getValue(CONTEXT);
		    }
		}
	}
	
	public void endElement(String namespaceURI, String localName, String qualifiedName) {
		String qName = qualifiedName.toUpperCase();
		if (qName.equals(DICTIONARY)) {
			isDictionary = false;
		}
		if (isDictionary) {
		    if (qName.equals(LANGUAGE)) {
		    	parserLanguage = null;
		    }
		    else if (qName.equals(COUNTRY)) {
		    	parserCountry = null;
		    }
		    else if (qName.equals(VARIANT)) {
		    	parserVariant = null;
		    }
		    else if (qName.equals(ENTRY)) {
		    	if (this.inContext()) {
					// Unset parts become empty strings. An entry directly under language de is
					// filed under new Locale("de","",""), and one under country AT is filed under
					// new Locale("de","AT","").
					Locale locale = new Locale((parserLanguage == null)?"":parserLanguage, (parserCountry == null)?"":parserCountry, (parserVariant == null)?"":parserVariant);
					
			    	if (!map.containsKey(locale)) {
			    		map.put(locale, new HashMap<Integer, DictionaryKey>());
			    	}
		    		// A repeated id within the same locale replaces the earlier text.
		    		map.get(locale).put(id,  new DictionaryKey(buffer.toString().trim(), context));
		    	}
		    }
			// Runs for every closing tag inside the dictionary, so text left after a language,
			// country or variant element never leaks into the next entry.
			buffer.setLength(0);
		}
	}
}
