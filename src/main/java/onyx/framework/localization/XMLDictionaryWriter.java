/*
 * Writes a DictionaryFile back out in the nested XML form. The output is a UTF-8 byte-order mark
 * and header, then one language element per language holding its own entries, followed by country
 * elements that hold their entries and their variant elements. setDictionary must be called first:
 * it stores the file, takes its locale set and turns it into the language, country and variant
 * tree in stringSet that write walks. Entry ids are assigned on each write by sorting the base
 * entries. writeResources then prints, for each locale in the tree, either the base text or the
 * translation filed under the same entry.
 */
package onyx.framework.localization;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;

public class XMLDictionaryWriter extends XMLWriter implements IDictionaryWriter {
	/**
	 * write and writeResources read this field with no null check, so setDictionary has to run
	 * before write.
	 */
	private DictionaryFile df = null;
	/**
	 * Maps language to country to variant names and is built by parseLocales. An empty country
	 * name stands for locales that have a variant but no country.
	 */
	private LinkedHashMap<String, LinkedHashMap<String, LinkedHashSet<String>>> stringSet;
	private Set<Locale> locales = null;

	/**
	 * Set the DictionaryFile to be written by this class
	 * @param df the DictionaryFile to be written
	 */
	public void setDictionary(DictionaryFile df) {
		this.df = df;
		// The locales must be stored before parseLocales reads them.
		locales = df.getLocales();
		parseLocales();
	}

	/* (non-Javadoc)
	 * @see onyx.framework.localization.IDictionaryWriter#write(java.io.OutputStream)
	 */
	public boolean write(OutputStream outputStream) {
		try {
			BufferedOutputStream bufferedOutput = new BufferedOutputStream(outputStream);
			OutputStreamWriter writer = new OutputStreamWriter(bufferedOutput, "UTF-8");
			// The mark goes straight to the byte stream before the character writer has flushed
			// anything, so it comes ahead of the XML header.
			writeBOM(bufferedOutput, BOM.UTF8);
			int indent = 0;
			writer.write(getHeaderString("UTF-8"));
			writer.write("<dictionary>\n");
			indent++;
			
			// Ids follow the natural sort order of the base entries, starting at 1. Base keys
			// sorting as A, B, C get ids 1, 2, 3, and every locale writes its translation of B
			// under id 2, so reading the file back pairs the texts by id again.
			Map<DictionaryKey, Integer> keys = new LinkedHashMap<DictionaryKey, Integer>();
			LinkedList<DictionaryKey> sortedKeys = new LinkedList<DictionaryKey>(df.getEntries()); 
			Collections.sort(sortedKeys);
			int i = 0;
			for (DictionaryKey dk: sortedKeys) {
				keys.put(dk, new Integer(++i));
			}
			
			Integer iInd;
			Locale curLocale;
			for (String language: stringSet.keySet()) {
				writer.write(getIndentString(indent));
				writer.write("<language name=\"" + language + "\">\n");
				indent++;

				// The post-increment passes the current level, so a language's own entries sit at
				// the same depth as its country elements. The language is at level 1, its entries
				// and countries at 2, and a country's entries and variants at 3.
				iInd = indent;
				curLocale = new Locale(language, "", "");
				if (locales.contains(curLocale)) {
				}
				// Called for every node of the tree whether or not that locale has translations. A
				// locale with none gets an element that holds no entries.
				writeResources(writer, curLocale, keys, iInd++);
				
				for(String country: stringSet.get(language).keySet()) {
					writer.write(getIndentString(indent));
					writer.write("<country name=\"" + country + "\">\n");
					indent++;

					iInd = indent;
					curLocale = new Locale(language, country, "");
					if (locales.contains(curLocale)) {
					}
					writeResources(writer, curLocale, keys, iInd++);
					
					for(String variant: stringSet.get(language).get(country)) {
						writer.write(getIndentString(indent));
						writer.write("<variant name=\"" + variant + "\">\n");
						indent++;

						iInd = indent;
						curLocale = new Locale(language, country, variant);
						if (locales.contains(curLocale)) {
						}
						writeResources(writer, curLocale, keys, iInd++);
						
						indent--;
						writer.write(getIndentString(indent));
						writer.write("</variant>\n");
					}
					indent--;
					writer.write(getIndentString(indent));
					writer.write("</country>\n");
				}
				indent--;
				writer.write(getIndentString(indent));
				writer.write("</language>\n");
			}
			indent--;
			writer.write("</dictionary>");
			// Closing the writer flushes its buffered characters through bufferedOutput into
			// outputStream.
			writer.close();
			bufferedOutput.close();
			outputStream.close();
		}
		catch (FileNotFoundException fnfe) {
			ErrorLog.getInstance().logError(XMLDictionaryWriter.class + ": Could not find the file specified.");
			return(false);
		}
		catch (UnsupportedEncodingException uee) {
			ErrorLog.getInstance().logError(XMLDictionaryWriter.class + ": Unsupported Encoding Error.");
			return(false);
		}
		catch (IOException ioe) {
			ErrorLog.getInstance().logError(XMLDictionaryWriter.class + ": I/O Error.");
			return(false);
		}
		return(true);
	}
	
	private void writeResources(OutputStreamWriter writer, Locale curLocale, Map<DictionaryKey, Integer> keys, int indent) throws IOException {
		// The base locale prints each base entry's own text. Any other locale prints the
		// translation filed under that entry and skips entries it lacks, so its ids can have gaps.
		Locale baseLocale = df.getBaseLocale();
		for(Map.Entry<DictionaryKey, Integer> e : keys.entrySet()) {
			DictionaryKey key = e.getKey();
			if (!curLocale.equals(baseLocale)) {
				key = df.getEntries(key).get(curLocale);
				if (key == null) continue;
			}
			
			int id = e.getValue();
			String context = key.getContext();
			// An empty context is treated like no context, so no context attribute is written for
			// it.
			context = (context.equals(""))?null:context;
			String encodedContext = (context == null)?"":" context=\"" + XMLUtil.sanitizeXMLString(context) + "\"";
			
			writer.write(getIndentString(indent));
			// Both the value and the context pass through XMLUtil.sanitizeXMLString before they
			// are placed in the markup.
			writer.write("<entry id=\"" + id + "\"" + encodedContext + ">" + XMLUtil.sanitizeXMLString(key.getValue()) + "</entry>\n");
		}
	}

	/**
	 * Each locale adds its language, then its country if it has a country or a variant, then its
	 * variant. For example, fr, en_US and de_DE with variant x give en → {US: {}}, de → {DE: {x}}
	 * and fr → {}.
	 */
	private void parseLocales() {
		LinkedHashMap<String, LinkedHashMap<String, LinkedHashSet<String>>> temp = new LinkedHashMap<String, LinkedHashMap<String, LinkedHashSet<String>>>();
		String language, country, variant;
		LinkedHashMap<String, LinkedHashSet<String>> countriesList;
		LinkedHashSet<String> variantsList;
		for (Locale curLoc: locales) {
			language = curLoc.getLanguage();
			country = curLoc.getCountry();
			variant = curLoc.getVariant();
			if (language != null && !language.equals("") && !temp.containsKey(language)) {
				temp.put(language, new LinkedHashMap<String, LinkedHashSet<String>>());
			}
			// A variant with an empty country gets an empty-named country to sit under.
			if (country != null && (!country.equals("") || !variant.equals(""))) {
				countriesList = temp.get(language);
				if (!countriesList.containsKey(country)) {
					countriesList.put(country, new LinkedHashSet<String>());
				}
			}
			if (variant != null && !variant.equals("")) {
				variantsList = temp.get(language).get(country);
				if (!variantsList.contains(variant)) {
					variantsList.add(variant);
				}
			}
		}
		
		stringSet = new LinkedHashMap<String, LinkedHashMap<String, LinkedHashSet<String>>>();
		
		// we want "en" to be first if it exists
		if (temp.containsKey("en")) {
			stringSet.put("en", temp.remove("en"));
		}
		// The remaining languages follow in alphabetical order. Countries and variants keep the
		// order in which the locale set yielded them.
		ArrayList<String> sortString = new ArrayList<String>(temp.keySet());
		Collections.sort(sortString);
		for (String str: sortString) {
			stringSet.put(str, temp.remove(str));
		}	
	}
}
