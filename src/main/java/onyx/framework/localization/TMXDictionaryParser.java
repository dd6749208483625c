package onyx.framework.localization;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import onyx.framework.utils.ErrorLog;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is an implementation of a sax parser based on the tmx specification.
 */
public class TMXDictionaryParser extends DefaultHandler implements IDictionaryParser {
    // -----------------------------------------------------------
    // TMX DTD
    // -----------------------------------------------------------
    // <!DOCTYPE tmx SYSTEM "tmx14.dtd">
    // <tmx version="1.4">
    //      <header
    //        [creationtool="CDATA"]
    //        creationtoolversion="CDATA"
    //        [segtype="block|paragraph|sentence|phrase]"
    //        o-tmf="CDATA"
    //        srclang="CDATA"
    //        adminlang="CDATA"
    //        datatype="unknown|cmx|csv|html|javacl|javaprop|pdb|mif|msglng|plaintext"
    //        creationdate="cdata"
    //        creationid="cdata">
    //            <prop [xml:lang="CDATA"] type="txt">cdata</prop>
    //            <note [xml:lang="CDATA"]>cdata</note>
    //      </header>
    //      <body>
    //          <tu [o-encoding="CDATA"] [datatype="CDATA"] [creationdate="CDATA"]
    //              [srclang="CDATA"] [changedate="CDATA"] [changeid="CDATA"]
    //              [creationid="CDATA"]>
    //              <prop [xml:lang="CDATA"] type="txt">cdata</prop>
    //              <note [xml:lang="CDATA"]>cdata</note>
    //              <tuv [xml:lang="CDATA"]>
    //                  <prop [xml:lang="CDATA"] type="txt">cdata</prop>
    //                  <note [xml:lang="CDATA"]>cdata</note>
    //                  <seg>cdata</seg>
    //              </tuv>
    //         </tu>
    //         <ut [o-encoding="CDATA"] [datatype="CDATA"]>
    //              <prop [xml:lang="CDATA"] type="txt">cdata</prop>
    //              <note [xml:lang="CDATA"]>cdata</note>
    //         </ut>
    //      </body>
    // </tmx>
    //
    //
    // <!ELEMENT tmx (header, body)>
    // <!ELEMENT header (prop*, note*)>
    // <!ELEMENT body (tu|ut)*>
    // <!ELEMENT tu (prop*, note*, tuv+)>
    // <!ELEMENT tuv (prop*, note*, (seg | ph | bpt | ept | sub | hi | it | ut)* )>
    // <!ELEMENT it (prop*, note*, (seg | ph | bpt | ept | sub | hi | it | ut)* )>
    // <!ELEMENT hi (prop*, note*, (seg | ph | bpt | ept | sub | hi | it | ut)* )>
    // <!ELEMENT ept (prop*, note*, (seg | ph | bpt | ept | sub | hi | it | ut)* )>
    // <!ELEMENT bpt (prop*, note*, (seg | ph | bpt | ept | sub | hi | it | ut)* )>
    // <!ELEMENT sub (prop*, note*, (seg | ph | bpt | ept | sub | hi | it | ut)* )>
    // <!ELEMENT note #PCDATA>
    // <!ELEMENT prop #PCDATA>
    // <!ELEMENT ph #PCDATA>
    // <!ELEMENT seg #PCDATA>
    // <!ELEMENT ut #PCDATA>
    // -----------------------------------------------------------

    protected HashMap<DictionaryKey, HashMap<Locale, DictionaryKey>> map;           // map of keys to a set of translations
    protected HashSet<Locale> locales;                                              // list of locales for the translations
    protected Locale baseLocale = Locale.ENGLISH;                                   // base locale for keys; the source locale.

    // temporary variables used while parsing the dictionary file
    protected StringBuffer buffer = new StringBuffer();
    protected StringBuffer segBuffer = new StringBuffer();
    protected String context;
    protected String propType;
    protected Locale locale;
    protected HashMap<Locale, DictionaryKey> tempKeys;

    // state variables used for nested elements
    protected boolean isDictionary = false;

    // TMX elements
    protected static final String TMX = "TMX";
    protected static final String HEADER = "HEADER";
    protected static final String BODY = "BODY";
    protected static final String TU = "TU";
    protected static final String TUV = "TUV";
    protected static final String SEG = "SEG";
    protected static final String PROP = "PROP";
    protected static final String BPT = "BPT";
    protected static final String EPT = "EPT";
    protected static final String PH = "PH";
    protected static final String HI = "HI";
    protected static final String IT = "IT";

    // TMX attributes
    protected static final String ID = "id";
    protected static final String NAME = "name";
    protected static final String STRING = "string";
    protected static final String TYPE = "type";
    protected static final String LOCALE = "xml:lang";
    protected static final String SOURCELOCALE = "srclang";

    /**
     * Constructs a <code>TMXDictionaryParser</code> object.
     */
    public TMXDictionaryParser() {
        map = new HashMap<DictionaryKey, HashMap<Locale, DictionaryKey>>();
        tempKeys = new HashMap<Locale, DictionaryKey>();
        locales = new HashSet<Locale>();
    }

    /**
     * Processes the input stream
     *
     * @return  true if the input stream is successfully read; false otherwise.
     */
    @Override
    public boolean parse(InputStream input) {
        if (input == null) {
            ErrorLog.getInstance().logWarning(getClass() + ".parse -- input stream is NULL");
            return false;
        }
        // clear any previously parsed values.
        map.clear();

        // set the input stream
        InputSource source = new InputSource(input);

        // parse the file
        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser parser = null;
        try {
            // do not resolve external entities or load external DTDs
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            parser = spf.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            reader.setContentHandler(this);
            // Parsing drives this object's handler callbacks, which fill map and locales as
            // elements close.
            reader.parse(source);
            return true;
        } catch (ParserConfigurationException e) {
            ErrorLog.getInstance().logWarning(e.getMessage());
        } catch (SAXParseException e) {
            ErrorLog.getInstance().logWarning(e.getMessage());
        } catch (SAXException e) {
            ErrorLog.getInstance().logWarning(e.getMessage());
        } catch (IOException e) {
            ErrorLog.getInstance().logWarning(e.getMessage());
        } catch (NumberFormatException e) {
            ErrorLog.getInstance().logWarning(e.getMessage());
        } catch (Exception e) {
            ErrorLog.getInstance().logWarning(e.getMessage());
        }
        // Every failure is logged and reported as false; results from a partial parse remain in
        // map.
        return false;
    }

    /**
     * Returns the set of translations for a key
     *
     * @param   key -- a source dictionary key
     *
     * @return  a set of translations
     */
    @Override
    public Map<Locale, DictionaryKey> getEntries(DictionaryKey key) {
        return map.get(key);
    }

    /**
     * Returns a set keys contained in the dictionary
     *
     * @return  a set keys for this dictionary
     */
    @Override
    public Set<DictionaryKey> getEntries() {
        // Returns the live key set, so changes through it alter the dictionary.
        return map.keySet();
    }

    /**
     * Returns a list of locales used while parsing this dictionary
     *
     * @return  a list of locales
     */
    @Override
    public Set<Locale> getLocales() {
        return locales;
    }

    /**
     * Returns the baseLocale for this dictionary
     *
     * @return  baseLocale
     */
    @Override
    public Locale getBaseLocale() {
        return baseLocale;
    }

    //******************************************
    // DefaultHandler methods
    //******************************************

    /**
     * Appends characters to a string buffer up the call stack because the XML parser will sometimes
     * break character data into chunks and <code>characters(char[] ch, int start, int length)</code> will
     * return those chunks one at a time.
     *
     * @param   ch -- content in the xml file that is retrieved as a char array.
     * @param   start -- starting position of a char array
     * @param   length -- content length
     */
    @Override
    public void characters(char[] ch, int start, int length) {
        // Text accumulates until an element ends or an inline tag begins, where the buffer is
        // moved or cleared.
        buffer.append(ch, start, length);
    }

    /**
     * Receive notification of the start of an element.<br>
     * Depending on the TU type, we might be parsing a new HashSet of translations,
     * the segment of an existing HashSet of translations, or an ignored type.
     */
    @Override
    public void startElement(String uri, String name, String qname, Attributes attributes) {
        // Element names are matched case-insensitively by upper-casing the qualified name.
        String elementName = qname.toUpperCase();
        // elements are only processed once the TMX element has been reached
        if (!isDictionary && elementName.equals(TMX)) {
            isDictionary = true;
        }
        if (isDictionary) {
            if (elementName.equals(TU)) {
                // Each translation unit starts with an empty context and no collected
                // translations, so values never leak from the previous unit.
                context = "";
                tempKeys.clear();
            } else if (elementName.equals(TUV)) {
                String localeStr = attributes.getValue(LOCALE);
                // A tuv without xml:lang passes null to getLocale, whose tokenizer then throws and
                // aborts the parse.
                locale = getLocale(localeStr);
            } else if (elementName.equals(PROP)) {
                propType = attributes.getValue(TYPE);
            } else if (elementName.equals(HEADER)) {
                String src = attributes.getValue(SOURCELOCALE);
                // The header's srclang sets which locale's segment becomes the lookup key for each
                // unit.
                baseLocale = getLocale(src);
            } else if (elementName.equals(BPT) || elementName.equals(EPT) || elementName.equals(PH) || elementName.equals(HI) || elementName.equals(IT)) {
                // append characters from the stringBuffer and reset it
                segBuffer.append(buffer.toString());
                buffer.setLength(0);
            }
        }
    }

    /**
     * Receive notification of the end of an element.
     * Associated the translation to it original text.
     */
    @Override
    public void endElement(String uri, String name, String qname) {
        // process the element
        String elementName = qname.toUpperCase();
        // if '/TMX' reached, we are done parsing the document
        if (elementName.equals(TMX)) {
            // Cleared before the check below, so the closing TMX itself is not processed.
            isDictionary = false;
        }
        if (isDictionary) {
            if (elementName.equals(TU)) {
                // The base-locale segment is removed from the unit and becomes the map key; the
                // remaining locales become its translations.
                DictionaryKey baseKey = tempKeys.remove(baseLocale);      // retrieve baseKey for this set
                if (baseKey == null) {
                    // Dictionary does not have a translation set for the base locale.
                    ErrorLog.getInstance().logError("No base key available for set: " + tempKeys.toString());
                } else if (!map.containsKey(baseKey)) {
                    // Copied because tempKeys is cleared and reused for the next unit.
                    map.put(baseKey, new HashMap<Locale, DictionaryKey>(tempKeys));
                } else {
                    // A repeated base key merges in new locales and keeps the first translation
                    // when two differ, logging both cases.
                    HashMap<Locale, DictionaryKey> keySet = map.get(baseKey);
                    for (Map.Entry<Locale, DictionaryKey> entry : tempKeys.entrySet()) {
                        if (!keySet.containsKey(entry.getKey())) {
                            keySet.put(entry.getKey(), entry.getValue());
                            ErrorLog.getInstance().logError("Dictionary addition: " + baseKey.toString() +  " translation: " + entry.getValue().toString());
                        } else if (!keySet.get(entry.getKey()).equals(entry.getValue())) {
                            ErrorLog.getInstance().logError("Dictionary duplicate: " + baseKey.toString() + " translations: " + keySet.get(entry.getKey()).toString() + " and " + entry.getValue().toString());
                        }
                    }
                }
            } else if (elementName.equals(TUV)) {
                locale = null;
            } else if (elementName.equals(PROP)) {
                // A prop without a type attribute makes propType null and this throws, aborting
                // the parse.
                if (propType.equals("context")) {
                    context = buffer.toString().trim();
                }
            } else if (elementName.equals(SEG)) {
                segBuffer.append(buffer.toString());                                // append characters to string buffer
                // Segment text is trimmed and paired with the unit's context, so the same text
                // under different contexts gives different keys.
                DictionaryKey key = new DictionaryKey(segBuffer.toString().trim(), context);    // create the dictionary key
                tempKeys.put(locale, key);                                          // associate translation with locale
                locales.add(locale);                                                // add locale to global set
                segBuffer.setLength(0);                                             // clear segment buffer
            }
            // Cleared at every element end so text between elements does not reach the next
            // segment.
            buffer.setLength(0);                                                    // clear the string buffer
        }
    }

    public static void main(String[] args) {
        long s = System.currentTimeMillis();

        File file = new File("E:/source/pshop-stable/JavaApps/Install/res/merge/ONYX-PL.tmx");

        TMXDictionaryParser parser = new TMXDictionaryParser();
        DictionaryFile dictionaryFile = new DictionaryFile(parser, file);
        TMXDictionaryWriter tmxWriter = new TMXDictionaryWriter();
        tmxWriter.setDictionary(dictionaryFile);
        tmxWriter.write(new File("F:\\temp\\dictionary.tmx"));

        // Write an individual tmx file per locale
        File individualDir = new File("F:\\temp\\individual");
        for (Locale locale : dictionaryFile.getLocales()) {
          TMXDictionaryWriter tmxWriter2 = new TMXDictionaryWriter(locale);
          tmxWriter2.setDictionary(dictionaryFile);
          tmxWriter2.write(new File(individualDir, "dictionary-" + locale.toString() + ".tmx"));
        }

        System.out.println("Finished convert: " + (System.currentTimeMillis()-s) + "ms.");
    }

    /**
     * Returns null when the file is missing; parse reports a null stream as failure.
     */
    public static InputStream getInputStream(File file) {
        try {
            return new FileInputStream(file);
        } catch(FileNotFoundException e1) {
            return null;
        }
    }

    // -------------------------------------------------------------
    // Internal methods
    // -------------------------------------------------------------
    private Locale getLocale(String localeStr) {
        // Splits on "-" into language, country, variant: "pt-BR" gives language pt, country BR;
        // more than three parts are ignored. An empty string throws from nextToken.
        String language, country = "", variant = "";
        StringTokenizer st = new StringTokenizer(localeStr, "-");
        language = st.nextToken();
        if (st.hasMoreTokens()) {
            country = st.nextToken();
            if (st.hasMoreTokens()) {
                variant = st.nextToken();
            }
        }
        return new Locale(language, country, variant);
    }
}
