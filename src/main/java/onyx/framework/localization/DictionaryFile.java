package onyx.framework.localization;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import onyx.framework.utils.ErrorLog;

/**
 * The DictionaryFile class represents a translation dictionary.
 *
 */
public class DictionaryFile {

	/**
	 * The base locale of the file.
	 */
	private Locale base;
	/**
	 * All of the locales that have translated entries in the file.
	 */
	private Set<Locale> locales;

	/**
	 * The file this object represents.
	 * 
	 */
	private File file;

	/**
	 * The map of entries in this dictionary.
	 */
	private HashMap<DictionaryKey, Map<Locale, DictionaryKey>> map;

	/**
	 * Basic constructor.
	 */
	public DictionaryFile() {
		// The other constructors start from these defaults, so a failed parse leaves an empty
		// dictionary with an English base and no locales.
		map = new HashMap<DictionaryKey, Map<Locale, DictionaryKey>>();
		base = Locale.ENGLISH;
		locales = new HashSet<Locale>();
	}

	/**
	 * Constructor - parses using the default XML parser from disk.
	 * @param file the file on disk to read in.
	 */
	public DictionaryFile(File file) {
		this(new XMLDictionaryParser(), file);
	}
	
	/**
	 * Constructor - allows the definition of the parser to read in a file.
	 * @param dPar the parser that will do the reading, based on implementing type.
	 * @param file the file to be read in.
	 */
	public DictionaryFile(IDictionaryParser dPar, File file) {
		// getInputStream returns null when the file can't be opened, and that null goes to the
		// parser as it is. The file field is set only after parsing, because this(...) has to come
		// first.
		this(dPar, getInputStream(file));
		this.file = file;
	}

	/**
	 * Constructor - parses using the default XML parser and input stream.
	 * @param stream the InputStream from which to parse the dictionary.
	 */
	public DictionaryFile(InputStream stream) {
		this(new XMLDictionaryParser(), stream);
	}
	
	/**
	 * Constructor - parses the provided input stream with the provided dictionary parser.
	 * @param parser the parser to be used to parse the input stream with.
	 * @param stream the stream to be parsed.
	 */
	public DictionaryFile(IDictionaryParser parser, InputStream stream) {
		this();

		// Only a successful parse replaces the defaults. On false, the base stays English and the
		// map stays empty.
		if (parser.parse( stream )) {
		
		base = parser.getBaseLocale();

		// The locales go into a new set, so later addEntry calls change this object's set rather
		// than the parser's.
		this.locales = new HashSet<Locale>(parser.getLocales());

		Set<DictionaryKey> entries = parser.getEntries();

		for (DictionaryKey key : entries) {
			// Each per-key map is copied into a new HashMap, so entries added later don't reach
			// the parser's maps.
			map.put(key, new HashMap<Locale, DictionaryKey>((parser.getEntries(key))));
		}
		}

	}

	/**
	 * Write out this dictionary to an output stream.
	 * @param writer the IDictionaryWriter, should be the same class type that 
	 *        was used (or would be expected) to read in the stream.
	 * @param stream the output stream to write to.
	 * @return true if the write succeded.
	 */
	public boolean save(IDictionaryWriter writer, OutputStream stream) {
		// The writer is given this dictionary before it writes.
		writer.setDictionary(this);
		return writer.write(stream);
	}

	/**
	 * Write out this dictionary to a file.
	 * @param writer the IDictionaryWriter, should be the same class type that 
	 *        was used (or would be expected) to read in the file.
	 * @param file the file to write to.
	 * @return true if the write succeded.
	 */
	public boolean save(IDictionaryWriter writer, File file) {

		if (file == null) return false;
		
                // Missing parent directories and the file are created first. The result of mkdirs
                // is not checked; if it failed, createNewFile throws and false is returned.
                if (!file.exists()) {
                        try {
                                File parent = file.getParentFile();
                                if ((parent != null) && !parent.exists()) parent.mkdirs();
                                file.createNewFile();
                        } catch (IOException e) {
                                return false;
                        }
                }

		OutputStream stream = null;
		try {
			stream = new FileOutputStream( file );
		} catch (FileNotFoundException e) {
			return false;
		}

		return save(writer, stream);

	}

	/**
	 * Set the file for this dictionary.
	 * Does not read it from the file, merely points to it.
	 * @param file the File to point to as being this dictionary.
	 */
	public void setFile(File file) {
		this.file = file;
	}
	
	/**
	 * Get the file for this dictionary, will be null if it hasn't
	 * been read from a file or set.
	 * @return File pointing to the dictionary on disk that 
	 * this object represents.
	 */
	public File getFile() {
		return this.file;
	}
	
	/**
	 * Accessor method for the base Locale of this translation dictionary.
	 * @return the Locale that is the base or source locale for this dictionary.
	 *         Usually 'en'.
	 */
	public Locale getBaseLocale() {
		return base;
	}
	
	/**
	 * Checks to see if the dictionary contains a translation
	 * for the Locale.
	 * @param key the key in question.
	 * @param locale the locale that should have a translation
	 * @return true if this dictionary file has a translation for the 
	 * the key in the provided locale.
	 */
	public boolean hasTranslation( DictionaryKey key, Locale locale ){
		// A key with no entry at all has no translation in any locale.
		Map<Locale, DictionaryKey> dics = this.map.get(key);
		if (dics == null) return false;

		return dics.containsKey(locale);
		
	}
	
	/**
	 * Checks to see if the dictionary has the key.
	 * @param key the key in question.
	 * @return true if the key has at least one translation.
	 */
	public boolean hasEntry(DictionaryKey key) {
		return map.containsKey(key);
	}

	/**
	 * Get all of the dictionary keys contained within this dictionary file.
	 * 
	 * @return Set of DictionaryKeys, all of which contain the key/context in the 
	 * base locale for this dictionary, and each of which has an entry for at least 
	 * one other locale.
	 */
	public Set<DictionaryKey> getEntries() {
		// This is the map's live key set, so removing a key here removes its translations.
		return map.keySet();
	}

	/**
	 * Get all of the translations for this key for all locales with them.
	 * 
	 * @param key the DictionaryKey in question.
	 * @return a Map of translations, with locales as the keys and corresponding translations
	 *         as the values.
	 */
	public Map<Locale, DictionaryKey> getEntries(DictionaryKey key) {
		// Returns null for an unknown key; otherwise returns the live per-key map.
		return map.get(key);
	}

	/**
	 * Used to get one DictionaryKey that translates the key in the base locale to 
	 * one corresponding in the provided Locale.
	 * @param key the key in the base locale that needs to be translated.
	 * @param locale the locale that the key should be translated to.
	 * @return the DictionaryKey that translates the provided key to the locale.
	 */
	public DictionaryKey getTranslation(DictionaryKey key, Locale locale) {
		Map<Locale, DictionaryKey> dics = this.map.get(key);

		if (dics == null){
			return null;
		}

		return dics.get(locale);
	}

	/**
	 * Add an entry that maps a key/context combination in the base locale (most likely
	 * English) to a key/context of a destination (translated) locale.
	 * 
	 * @param key the DictionairyKey in the base locale, will be overwritten any translation
	 *        previously set for this locale.
	 * @param dest the translated version of this key and context.
	 * @param lang the locale that this translated key and context is for.
	 */
	public void addEntry(DictionaryKey key, DictionaryKey dest, Locale lang) {

		if ((key==null) || (dest==null) || (lang==null)){
			return;
		}
		
		// Compared by identity: only the very Locale instance held as base is skipped. An equal
		// Locale built separately is stored.
		if (lang==base){
			return;
		}
		
		//insure that all locales are stored
		locales.add(lang);
		
		Map<Locale, DictionaryKey> dics = this.map.get(key);
		if (dics==null){
			dics = new HashMap<Locale, DictionaryKey>(); 
			this.map.put(key, dics);			
		}
		
		// An existing translation for this locale is replaced either way. A warning is logged only
		// when the new value differs.
		if (dics.containsKey(lang)){
			//if the value is different, only then complain, otherwise its the same so just write it in.
			DictionaryKey val = dics.get(lang);
			if (!val.equals(dest)){
				ErrorLog.getInstance().logError("Warning, overwriting dictionary entry [" + key + "]: " + dics.get(lang) + " with " + dest);
			}
		}

		dics.put(lang, dest);	
	}
	
	/**
	 * Overridden to print the file that this object points to.
	 */
	public String toString() {
		// Needs a file to be set; a dictionary built from a stream throws NullPointerException
		// here.
		return file.toString();
	}
	
	/**
	 * Static helper method to return an InputStream given a File object.
	 * 
	 * @param file the File reference pointing at the file on disk.
	 * @return an InputStream of this file.
	 */
	public static InputStream getInputStream(File file) {
		InputStream stream = null;
		
		try {
			// A missing file is swallowed and null is returned.
			stream = new FileInputStream( file );
		} catch (FileNotFoundException e){
			
		}
		
		return stream;
	}

	/**
	 * Get all of the locales with translations in this dictionary.
	 * 
	 * @return Set of translated locales, does not include the source
	 * locale for simplicity of use.
	 */
	public Set<Locale> getLocales() {
		// This is the live set of locales added through the constructor or addEntry.
		return locales;
	}
	
	/**
	 * Extract a dictionary file specifically for a given locale.
	 * @param locale the locale that this dictionary will be extracted for.
	 * @return a DictionaryFile which will only have entries for the given locale.
	 */
	public DictionaryFile getLocaleDictionary(Locale locale){
		// The extract gets the default English base and an empty locale set, not this dictionary's
		// base or locales. Keys with no translation for the locale are left out.
		DictionaryFile dict = new DictionaryFile();
		
		for (DictionaryKey dk: map.keySet()){
			Map<Locale, DictionaryKey> entry = map.get( dk );
			DictionaryKey translation = entry.get(locale);
			
			if (translation == null) continue;
			
			HashMap<Locale, DictionaryKey> transMap = new HashMap<Locale, DictionaryKey>(1);
			transMap.put(locale, translation);
			
			dict.map.put(dk, transMap);
		}
		
		
		return dict;
	}
}
