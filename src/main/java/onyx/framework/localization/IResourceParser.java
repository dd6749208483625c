package onyx.framework.localization;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

/**
 * Reads a resource (strings) file; IResourceParser$Factory picks one by format name.
 */
public interface IResourceParser {

	boolean parse(InputStream inputStream);

	/**
	 * Null for a locale the parsed file did not contain, as in XLIFFResourceParser.
	 */
	HashMap<ResourceKey, String> getResources(Locale locale);

	Set<Locale> getLocales();
}
