/*
 * Loads per-class string tables and resource streams from the system class path, under a folder
 * named by the class's LanguageResourceKey annotation. getEntryKey builds "res/" + key + "/" +
 * file name, and getLocaleEntryKey first turns the file name into its locale-specific form through
 * LocaleUtilities. getStrings parses the resulting strings.xml with XMLResourceParser, while
 * getStream returns the raw stream. A class without the annotation gives a null name, and a null
 * result from either method.
 */
package onyx.framework.localization;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

import onyx.framework.utils.ErrorLog;

public class BasicResourceLoader implements ResourceLoader {
	public static final String DEFAULT_FILE = "strings.xml";

	@Override
	public HashMap<ResourceKey, String> getStrings(Class<?> elementClass,
			Locale locale) {

		HashMap<ResourceKey, String> resources = null;
		String key = getClassKey(elementClass);

		if (key != null) {
			IResourceParser parser = new XMLResourceParser();
			InputStream is;
			if (locale == null) {
				is = ClassLoader.getSystemResourceAsStream(getEntryKey(
						elementClass, DEFAULT_FILE));
			} else {
				String name = getLocaleEntryKey(elementClass, locale,
						DEFAULT_FILE);
				is = ClassLoader.getSystemResourceAsStream(name);
			}

			if (is != null) {
				parser.parse(is);
				// A null locale reads the plain strings.xml and asks the parser for its English
				// table.
				resources = parser.getResources(locale == null ? Locale.ENGLISH
						: locale);
			}
		} else {

			ErrorLog.getInstance().logError(
					"Class [" + elementClass
					+ "] missing LanguageResourceKey Annotation.");
		}

		return resources;

	}

	@Override
	public InputStream getStream(Class<?> elementClass, Locale locale,
			String filename) {

		InputStream is = null;

		String name = null;
		if (locale == null) {
			name = getEntryKey(elementClass, filename);
		} else {

			name = getLocaleEntryKey(elementClass, locale, filename);
		}

		// name is null when the class has no annotation; a NullPointerException from the lookup
		// becomes a null stream instead of escaping.
		try {

			is = ClassLoader.getSystemResourceAsStream(name);
		} catch (NullPointerException ex2) {
			is = null;
		}

		return is;
	}

	@Override
	public String getClassKey(Class<?> c) {
		String key = null;
		if (c == null) {
			key = null;
		} else {
			LanguageResourceKey i = c
					.getAnnotation(LanguageResourceKey.class);
			if (i != null) {
				key = i.value();
			} else {
				// no Annotation!
				key = null;
			}
		}
		return key;
	}

	private String getEntryKey(Class<?> c, String filename) {
		String classKey = getClassKey(c);
		if (classKey != null) {
			// An empty key drops the separator: key "menu" with "strings.xml" gives
			// "res/menu/strings.xml", and key "" gives "res/strings.xml".
			String key = "res/" + classKey
					+ (classKey.equals("") ? "" : "/") + filename;
			return key;
		}
		return null;
	}

	private String getLocaleEntryKey(Class<?> c, Locale locale, String filename) {
		return getEntryKey(c, LocaleUtilities.getLocaleResource(locale,
				filename));
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName();
	}

}
