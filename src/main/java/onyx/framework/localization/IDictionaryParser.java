package onyx.framework.localization;

import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Reads a dictionary (translation memory) file; IDictionaryParser$Factory picks one by format name.
 */
public interface IDictionaryParser {

	boolean parse(InputStream inputStream);

	Map<Locale, DictionaryKey> getEntries(DictionaryKey key);

	/**
	 * The base entries; getEntries(key) gives one entry's translations by locale.
	 */
	Set<DictionaryKey> getEntries();

	Set<Locale> getLocales();

	Locale getBaseLocale();
}
