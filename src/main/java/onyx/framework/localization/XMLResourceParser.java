/*
 * Reads a resource XML stream with SAX into one map per locale, each mapping a resource key to its
 * text. The class is its own content handler. Language, country and variant elements set the
 * current locale parts, a res element builds a ResourceKey from its attributes, and closing that
 * res files the trimmed text under the current locale. getResources and getLocales then read the
 * filled map. Callback state lives in fields, so one instance handles one parse at a time.
 */
package onyx.framework.localization;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Locale;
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

public class XMLResourceParser extends DefaultHandler implements IResourceParser {
    /**
     * Maps each locale to its resource keys and their texts, and is cleared at the start of each
     * parse.
     */
    protected HashMap<Locale, HashMap<ResourceKey, String> > map;
    /**
     * Collects character data across callbacks and is emptied at each closing tag inside the
     * resource element. Because of that, a res text starts after the previous closing tag and is
     * trimmed.
     */
    protected StringBuffer buffer = new StringBuffer();
    /**
     * Built when a res element opens and stored when it closes. A key that equals an earlier one
     * in the same locale replaces the earlier text.
     */
    protected ResourceKey key;
    protected String parserLanguage;
    protected String parserCountry;
    protected String parserVariant;
    protected String country;
    protected String language;

    /**
     * Set when the resource element opens; elements before it are ignored.
     */
    protected boolean isResource = false;

    public XMLResourceParser() {
        map = new HashMap<Locale, HashMap<ResourceKey, String>>();
    }

    /**
     * Start tags are matched after the qualified name is uppercased, while attribute names such as
     * key, type and translate must match exactly.
     */
    protected static final String RESOURCE = "RESOURCE";
    protected static final String LANGUAGE = "LANGUAGE";
    protected static final String COUNTRY = "COUNTRY";
    protected static final String VARIANT = "VARIANT";
    protected static final String RES = "RES";
    protected static final String NAME = "name";
    protected static final String TYPE = "type";
    protected static final String STRING = "string";
    protected static final String KEY = "key";
    protected static final String TRANSLATE = "translate";
    protected static final String CONTEXT = "context";

    /* (non-Javadoc)
     * @see onyx.framework.localization.IResourceParser#parse(java.io.InputStream)
     */
    public boolean parse(InputStream inputStream) {
        // Read the XML
        if (inputStream == null) {
            ErrorLog.getInstance().logWarning(this.getClass() + ".parse -- input stream is NULL");
            return(false);
        }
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
            // Runs the callbacks synchronously, so map is complete when this returns.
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
        }

        // True whenever no exception was raised, even when the stream held no res elements at all.
        return(true);
    }

    /* (non-Javadoc)
     * @see onyx.framework.localization.IResourceParser#getResources(java.util.Locale)
     */
    public HashMap<ResourceKey, String> getResources(Locale locale) {
        // Null for a locale that received no resources.
        return(map.get(locale));
    }

    public Set<Locale> getLocales() {
        // This is a live key view of map, not a copy.
        return(map.keySet());
    }

    /**
     * Keeps a res text only when a language is open and either a country is open or no variant is.
     * For example, language fr with variant x but no country drops its entries, while fr with
     * country CA and variant x keeps them.
     */
    protected boolean inContext() {
        boolean ok = false;
        if (parserLanguage != null) {
            if ((parserCountry == null) && (parserVariant == null)) {
                ok = true;
            }
        }
        if (parserLanguage != null) {
            if (parserCountry != null) {
                ok = true;
            }
        }
        if (parserLanguage != null) {
            if (parserCountry != null) {
                if (parserVariant != null) {
                    ok = true;
                }
            }
        }
        return(ok);
    }

    public void characters(char[] values, int offset, int length) {
        // SAX may deliver one text run in several pieces, so each piece is appended.
        buffer.append(values, offset, length);
    }

    public void startElement(String namespaceURI, String localName, String qualifiedName, Attributes attributes) {
        String qName = qualifiedName.toUpperCase();
        if (qName.equals(RESOURCE)) {
            isResource = true;
        }
        else if (isResource) {
            if (qName.equals(LANGUAGE)) {
                parserLanguage = attributes.getValue(NAME);
            }
            else if (qName.equals(COUNTRY)) {
                parserCountry = attributes.getValue(NAME);
            }
            else if (qName.equals(VARIANT)) {
                parserVariant = attributes.getValue(NAME);
            }
            else if (qName.equals(RES)) {
                // A missing or empty type becomes "string".
                String type = attributes.getValue(TYPE);
                if (type == null || type.length() == 0)  {
                    type = STRING;
                }
                // translate defaults to true. A non-empty value goes through Boolean.parseBoolean,
                // so only "true" in any letter case keeps it true, while "yes" or "1" turns it
                // off.
                String trans = attributes.getValue("translate");
                boolean translate = true;
                if ((trans != null) && (trans.length() > 0)) {
                    translate = Boolean.parseBoolean(trans);
                }
                // Null when the attribute is absent; it is passed to the key unchanged.
                String context = attributes.getValue(CONTEXT);
                key = new ResourceKey(attributes.getValue(KEY), type, context, translate, null);
            }
        }
    }

    public void endElement(String namespaceURI, String localName, String qualifiedName) {
        if (qualifiedName.equals(RESOURCE)) {
            isResource = false;
        }
        else if (isResource) {
            String qName = qualifiedName.toUpperCase();
            if (qName.equals(LANGUAGE)) {
                parserLanguage = null;
            }
            else if (qName.equals(COUNTRY)) {
                parserCountry = null;
            }
            else if (qName.equals(VARIANT)) {
                parserVariant = null;
            }
            else if (qName.equals(RES)) {
                if (this.inContext()) {
                    // Unset parts become empty strings, so a res under country CA in language fr
                    // is filed under new Locale("fr","CA","").
                    Locale locale = new Locale((parserLanguage == null) ? "" : parserLanguage,
                        (parserCountry == null) ? "" : parserCountry,
                        (parserVariant == null) ? "" : parserVariant);

                    if (!map.containsKey(locale)) {
                        map.put(locale, new HashMap<ResourceKey, String>());
                    }
                    // A key that was already filed for this locale gets its text replaced.
                    map.get(locale).put(key, buffer.toString().trim());
                }
            }
            // Runs for every closing tag inside the resource element, so text after language,
            // country or variant tags never reaches the next res.
            buffer.setLength(0);
        }
    }
}
