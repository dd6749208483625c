package onyx.framework.localization;

import java.io.InputStream;
import java.util.Locale;

/**
 * Provides localized strings and resource streams for classes carrying a LanguageResourceKey.
 */
public interface ResourceProvider {

	void setLocale(Locale locale);

	InputStream getStream(Class<?> elementClass, String filename);

	InputStream getStream(Class<?> elementClass, Locale locale, String filename);

	String getString(Class<?> elementClass, String key);

	String getString(Class<?> elementClass, Locale locale, String key);

	/**
	 * Gives the application's single resource provider, a BasicResourceRepository over the
	 * class path, made on first use for the default locale.
	 */
	public static class Factory {
		private static ResourceProvider instance;

		/**
		 * synchronized so concurrent first calls create only one instance.
		 */
		public static synchronized ResourceProvider getInstance() {
			if (instance == null) {
				instance = new BasicResourceRepository(new BasicResourceLoader());
			}
			return instance;
		}
	}
}
