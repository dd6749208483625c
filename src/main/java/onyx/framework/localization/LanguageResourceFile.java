package onyx.framework.localization;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import onyx.framework.utils.ErrorLog;

/**
 * Resource file class to hold all of the resources.
 */
public class LanguageResourceFile {
	private File			    		    	                    	file;
	private HashMap<Locale, HashMap<ResourceKey,String>>	    	map;

/**
 * Constructor takes the stream to parse and calculate on.
 */
	public LanguageResourceFile(InputStream stream) {
		this(new XMLResourceParser(), stream);
	}

/**
 * Constructor takes the file to parse and calculate on.
 */
	public LanguageResourceFile(File file) {
	    // The parser is chosen from the file name before the file is opened.
	    this( getResourceParser(file), file );
	}

	public LanguageResourceFile(IResourceParser reader, InputStream stream) {
		this();
		
		// A null stream from an unreadable file, or a failed parse, leaves the map empty.
		if (stream != null && reader.parse(stream)) {
			Set<Locale> locales = reader.getLocales();
			
			Iterator<Locale> iter = locales.iterator();
			while (iter.hasNext()) {
				Locale locale = iter.next();
				
				Map<ResourceKey, String> resourceMap = reader.getResources(locale);
				
				// The parser must return a HashMap, or this cast throws ClassCastException. The
				// parser's map is stored as it is, not copied.
				this.map.put(locale, (HashMap<ResourceKey, String>)resourceMap);
			}
		}
	}
	
	/**
	 * Constructor taking the parser to use to read in the file, and the File to read.
	 * @param parser The IResourceParser to do the reading from a stream.
	 * @param file The File to read in.
	 */
	public LanguageResourceFile(IResourceParser parser, File file) {
		// file is set even when it could not be read, so a later save() writes to it.
		this(parser, getInputStream(file));
		this.file = file;
	}

	/**
	 * Default constructor.
	 */
	public LanguageResourceFile() {
		map = new HashMap<Locale, HashMap<ResourceKey, String>>();
	}

	/**
	 * Method to write out the resource file with the XML writer.
	 *
	 * @return Status of the save.
	 */
	public boolean save() {
		return save(new XMLResourceWriter());
	}

	/**
	 * Main save method to write out the resource.
	 *
	 * @param writer The IResourceWriter to use to perform the write operation.
	 * @return Whether the save was successfully performed.
	 */
	public boolean save(IResourceWriter writer) {
		// Without a file there is nowhere to save.
		if (file == null) {
			return false;
		}

			int i;
			// Up to 10 tries, stopping as soon as the file exists. mkdirs is tried, then mkdir if
			// mkdirs failed, and createNewFile only once the parent exists or there is none. An
			// IOException ends the save with false.
			for (i=0; (!file.exists()) && i < 10; i++) { //try for 10 iterations...if it's created at any point, break..
				File  parentPath = file.getParentFile();
				if (parentPath != null && !parentPath.exists()) {
					if(!parentPath.mkdirs()) {
						parentPath.mkdir();
					}
				}
				if (parentPath == null || parentPath.exists()) {
					try {
						file.createNewFile();
					}
					catch (IOException ioe) {
						ErrorLog.getInstance().logError( "Unable to create new file: " + ioe.getMessage() );
						return false;
					}
				}
				try
					{
					// A zero-length sleep between tries. An interrupt raised here ends the save
					// with false.
					Thread.sleep(0);
					}
				catch (InterruptedException ie)
					{
					ErrorLog.getInstance().logError( "Interrupted while waiting to retry file creation operation: " + ie.getMessage() );
					return false;
					}
			}
		FileOutputStream stream = null;
		try {
			// If the tries never made the file, FileOutputStream attempts to create it. Failure is
			// logged and false returned.
			stream = new FileOutputStream( file );
		} catch (FileNotFoundException e) {
			ErrorLog.getInstance().logError( "Unable to open file for writing: " + e.getMessage() );

			return false;
		}

		return save(writer, stream);
	}

	public boolean save(OutputStream stream) {
		return save(new XMLResourceWriter(), stream);
	}
	
	public boolean save(IResourceWriter writer, OutputStream stream) {
		writer.setResource(this);

		return writer.write(stream);
	}
	
	public void setFile(File file) {
		this.file = file;
	}
	
	public File getFile() {
        	return file;
	}

	public Map<ResourceKey, String> getResources(Locale locale) {
		// Callers get a copy, so changing it leaves this file unchanged. Returns null for a locale
		// that isn't present.
		Map<ResourceKey, String> resourceMap = (Map<ResourceKey, String>)map.get(locale);
		
		if (resourceMap != null) {
			resourceMap = new HashMap<ResourceKey, String>(resourceMap);
		}
		
		return resourceMap;
	}

	public Set<Locale> getLocales() {
		// This is the live key set; removing a locale here drops all of its resources.
		return map.keySet();
	}
	
	public String toString() {
		// Needs a file; without one this throws NullPointerException.
		return file.toString();
	}
	
	public ArrayList<ResourceEntry> getAllResourceEntries() {
		ArrayList<ResourceEntry> entries = new ArrayList<ResourceEntry>();
	
		Set<Locale> locales = getLocales();
		
		for (Locale locale : locales){
			Map<ResourceKey, String> keyValPairs = getResources(locale);
			
			for (Entry<ResourceKey, String> entry : keyValPairs.entrySet()) {
				entries.add(new ResourceEntry(entry.getKey(), entry.getValue(), locale));
			}
		}
		
		return entries;
	}
	
	/**
	 * Get all of the ResourceEntries within this LanguageResourceFile for the specified locale.
	 * @param locale The locale to find the entries in.
	 * @return The ArrayList of entries for the specified locale.
	 */
	public ArrayList<ResourceEntry> getResourceEntries(Locale locale) {
		ArrayList<ResourceEntry> entries = new ArrayList<ResourceEntry>();

		Map<ResourceKey, String> entryMap = getResources(locale);
		
		if (entryMap != null) {
			for (Entry<ResourceKey, String> entry : entryMap.entrySet()) {
				entries.add(new ResourceEntry(entry.getKey(), entry.getValue(), locale));
			}
		}		
		
		return entries;
	}
	
	/**
	 * Retrieve the translations for a particular String id.
	 * 
	 * @param id the string id that mapping to string values.
	 * @return Map of the translations for this string id, keyed by Locale, for each
	 *         Locale that contains that string id.
	 */
	public Map<Locale, String> getResource(ResourceKey id) {
		Map<Locale, String> resources = new HashMap<Locale, String>();
		
		Set<Locale> locales = getLocales();
		
		for (Locale locale : locales) {
			// Each lookup copies that locale's whole map through getResources. The cost grows with
			// the number of locales times the map size.
			String str = getResource(id, locale);
			if (str!=null){
				resources.put(locale, str);
			}
		}
		
		return resources;
	}

        /**
         * Returns the resource that matches the ID in the supplied Locale.
         * 
         * @param id to lookup
         * @param locale ID for the lookup
         * @return String the resource that matches the ID in locale. null if the
         * resource does not contain that Locale or the id.
         */
        public String getResource(ResourceKey id, Locale locale) {
    		String res = null;
    		
    		Map<ResourceKey, String> resources = getResources(locale);
    		
    		if (resources != null && resources.containsKey(id)){
    			res = resources.get(id);
    		}
    		
    		return res;
        }
        
        public void addResource(Locale locale, ResourceKey key, String resourceValue) {
        	// The locale's map is created on first use. An existing value for the key is replaced
        	// without a warning.
        	if (!map.containsKey(locale)) {
        		map.put(locale, new HashMap<ResourceKey, String>());
        	}
        	
        	Map<ResourceKey, String> resources = map.get(locale);
        	
        	resources.put(key, resourceValue);
        }
	
	/**
	 * Merges into the locale's map, and incoming keys overwrite existing ones. entries must be
	 * non-null.
	 */
	public void addResources(Locale locale, Map<ResourceKey, String> entries) {
        	if (!map.containsKey(locale)) {
        		map.put(locale, new HashMap<ResourceKey, String>());
        	}
        	
        	Map<ResourceKey, String> resources = map.get(locale);
        	
        	for (Entry<ResourceKey, String> entry : entries.entrySet()) {
        		resources.put(entry.getKey(), entry.getValue());
        	}
	}
	
	public int getSize(Locale locale) {
        	// Counts through a copy of the map. Returns 0 for a locale that isn't present.
        	Map<ResourceKey, String> resources = getResources(locale);
        	
        	if (resources == null) {
                	return 0;
        	}
        	
        	return resources.size();
	}

        
	public static InputStream getInputStream(File file) {
		InputStream stream = null;
		
		try {
			// A missing file gives null, and the constructor then parses nothing.
			stream = new FileInputStream( file );
		} catch (FileNotFoundException e){
			
		}
		
		return stream;
	}
	
	/**
	 * Get the correct resource parser for the supplied file.  If the resource file ends
	 * in RC, return the RCResourceParser, otherwise return the XML resource parser.
	 */
	private static IResourceParser getResourceParser(File resFile) {
	    IResourceParser parser = null;
	    
	    // Case is ignored, so "x.rc" and "x.RC" both get the RC parser.
	    if (resFile.getName().toUpperCase().endsWith(".RC")){
		parser = new RCResourceParser();
	    }
	    else {
		parser = new XMLResourceParser();
	    }
	    
	    
	    return parser;
	}
}
