package onyx.framework.localization;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

/**
 * Loads the raw resources of a class from where the platform keeps them.
 */
public interface ResourceLoader {

	HashMap<ResourceKey, String> getStrings(Class<?> elementClass, Locale locale);

	InputStream getStream(Class<?> elementClass, Locale locale, String filename);

	String getClassKey(Class<?> c);
}
