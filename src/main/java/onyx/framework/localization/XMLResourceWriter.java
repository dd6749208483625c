/*
 * Writes a LanguageResourceFile out in the nested resource XML form. The output is a UTF-8 header
 * with no byte-order mark, then language elements holding their own res entries, followed by
 * country elements that hold theirs and their variant elements. setResource must come first: it
 * stores the file and, through parseLocales, builds the language, country and variant tree in
 * stringSet that write walks. For each node of that tree, writeResources prints that locale's
 * resources sorted by key.
 */
package onyx.framework.localization;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;

public class XMLResourceWriter extends XMLWriter implements IResourceWriter {
	/**
	 * Set by setResource; write returns false while it is unset.
	 */
	private LanguageResourceFile lrf;
	/**
	 * Maps language to country to variant names and is built by parseLocales. An empty country
	 * name stands for locales that have a variant but no country.
	 */
	private LinkedHashMap<String, LinkedHashMap<String, LinkedHashSet<String>>> stringSet;
	
	/**
	 * locales is taken from the resource file in setResource, and setLocales leaves both fields
	 * unchanged.
	 */
	private Set<Locale> locales, activeLocales;

	/* (non-Javadoc)
	 * @see onyx.framework.localization.IResourceWriter#write(java.io.OutputStream)
	 */
	public boolean write(OutputStream outputStream) {
		// Without a resource file there is no tree to walk, so nothing is written and the stream
		// is left untouched.
		if (lrf == null) return false;
		try {
			BufferedOutputStream bufferedOutput = new BufferedOutputStream(outputStream);
			OutputStreamWriter writer = new OutputStreamWriter(bufferedOutput, "UTF-8");
			int indent = 0;
			writer.write(getHeaderString("UTF-8"));
			writer.write("<resource>\n");
			indent++;

			Integer iInd;
			Locale curLocale;
			for (String language: stringSet.keySet()) {
				writer.write(getIndentString(indent));
				writer.write("<language name=\"" + language + "\">\n");
				indent++;

				iInd = indent;
				curLocale = new Locale(language, "", "");
				if (locales.contains(curLocale)) {
				}
				// The post-increment passes the current level, so a language's own res entries sit
				// at the same depth as its country elements: level 2 under a language at level 1.
				writeResources(writer, curLocale, iInd++);
				
				for(String country: stringSet.get(language).keySet()) {
					writer.write(getIndentString(indent));
					writer.write("<country name=\"" + country + "\">\n");
					indent++;

					iInd = indent;
					curLocale = new Locale(language, country, "");
					if (locales.contains(curLocale)) {
					}
					writeResources(writer, curLocale, iInd++);
					
					for(String variant: stringSet.get(language).get(country)) {
						writer.write(getIndentString(indent));
						writer.write("<variant name=\"" + variant + "\">\n");
						indent++;

						iInd = indent;
						curLocale = new Locale(language, country, variant);
						if (locales.contains(curLocale)) {
						}
						writeResources(writer, curLocale, iInd++);
						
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
			writer.write("</resource>");
			// Closing the writer flushes its buffered characters through bufferedOutput into
			// outputStream.
			writer.close();
			bufferedOutput.close();
			outputStream.close();
		}
		catch (FileNotFoundException fnfe) {
			ErrorLog.getInstance().logError(XMLResourceWriter.class + ": Could not find the file specified.");
			return(false);
		}
		catch (UnsupportedEncodingException uee) {
			ErrorLog.getInstance().logError(XMLResourceWriter.class + ": Unsupported Encoding Error.");
			return(false);
		}
		catch (IOException ioe) {
			ErrorLog.getInstance().logError(XMLResourceWriter.class + ": I/O Error.");
			return(false);
		}
		return(true);
	}
	
	private void writeResources(OutputStreamWriter writer, Locale curLocale, int indent) throws IOException {
		// A locale with no resources writes nothing, so its element is left empty.
		Map<ResourceKey, String> resources = lrf.getResources(curLocale);
		if (resources == null || resources.size() == 0) return;
		
		ArrayList<ResourceKey> sortKeys = new ArrayList<ResourceKey>(resources.keySet());
		// Keys follow ResourceKey's natural order, so the output order does not depend on the
		// map's hash order.
		Collections.sort(sortKeys);
		for (ResourceKey key: sortKeys) {
			writer.write(getIndentString(indent));
			writer.write("<res key=\"" + key.getKeyValue() + "\"");
			// Written only when false, because the parser treats a missing translate attribute as
			// true.
			if (!key.getTranslate()) {
				writer.write(" translate=\"false\"");
			}
			
			String context = key.getContext();
			// A null or empty context is omitted rather than written as an empty attribute.
			if (context != null && !context.equals("")) {
				writer.write(" context=\"" + XMLUtil.sanitizeXMLString(context) + "\"");
			}

			// The text passes through XMLUtil.sanitizeXMLString before it goes between the tags.
			writer.write(">" + XMLUtil.sanitizeXMLString(resources.get(key)) + "</res>\n");
		}
	}

	/**
	 * Each locale adds its language, then its country if it has a country or a variant, then its
	 * variant. For example, it_IT, en and de with variant x give en → {}, de → {"": {x}} and it →
	 * {IT: {}}.
	 */
	private void parseLocales() {
		Collection<Locale> locSet = lrf.getLocales();
		LinkedHashMap<String, LinkedHashMap<String, LinkedHashSet<String>>> temp = new LinkedHashMap<String, LinkedHashMap<String, LinkedHashSet<String>>>();
		String language, country, variant;
		LinkedHashMap<String, LinkedHashSet<String>> countriesList;
		LinkedHashSet<String> variantsList;
		for (Locale curLoc: locSet) {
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
		// order in which the locale collection yielded them.
		ArrayList<String> sortString = new ArrayList<String>(temp.keySet());
		Collections.sort(sortString);
		for (String str: sortString) {
			stringSet.put(str, temp.remove(str));
		}
	}

	/**
	 * The locales and the tree both come from this file, so they must be set here before write
	 * runs.
	 */
	public void setResource(LanguageResourceFile lrf) {
		this.lrf = lrf;
		this.locales = lrf.getLocales();
		parseLocales();
	}

	/**
	 * The argument is ignored, and the locales written always come from the resource file given to
	 * setResource.
	 */
	public void setLocales(Set<Locale> locales) {
		// does nothing
		return;
	}
}
