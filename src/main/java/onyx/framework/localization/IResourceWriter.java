package onyx.framework.localization;

import java.io.OutputStream;
import java.util.Set;
import java.util.Locale;

/**
 * Writes a resource (strings) file; IResourceWriter$Factory picks one by format name.
 */
public interface IResourceWriter {

	/**
	 * setResource must come first; XLIFFResourceWriter returns false without it.
	 */
	boolean write(OutputStream outputStream);

	void setResource(LanguageResourceFile lrf);

	void setLocales(Set<Locale> locales);
}
