package onyx.framework.localization;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;

import javax.swing.JLabel;

import onyx.framework.utils.ErrorLog;

/**
 * Basic repository for resources to support multiple languages. This class maintains
 * a number of resouces keyed by Strings.  The object decides whether to return one with the language
 * of return a default.
 */
@LanguageResourceKey("")
public class BasicResourceRepository implements ResourceProvider {
	private CustomMap map;
	private Locale locale;
	ResourceLoader loader;
	private Locale[] locales;
	private FontRenderContext frc;
	private Font font;

	private boolean chineseOnly;
	private boolean latamOnly;

    /**
     * Constructor for the BasicResourceRepository, taking it's language from the
     * platform's default.
     *
     * @param loader
     *            platform bound loads resource.
     */
	public BasicResourceRepository(ResourceLoader loader) {
		this(loader, Locale.getDefault());
	}

	/**
	 * Constructor for the BasicResourceRepository. A developer can set the locale
	 * directly - useful for testing.
	 *
	 * @param loader
	 *            platform bound loads resource.
	 * @param locale Locale for the application for use in retrieving resource objects.
	 */

	public BasicResourceRepository(ResourceLoader loader, Locale locale) {
		this.loader = loader;
		map = new CustomMap(this);
		this.locale = locale;

        URL url = ClassLoader.getSystemClassLoader().getResource("res/translations.xml");
        if (url != null) {
	        ErrorLog.getInstance().logConfig("Loading translations file from: "+url.toString());
        }
        // A null locale selects the unlocalized translations file, independent of the current
        // locale.
        InputStream stream = getStream(BasicResourceRepository.class, (Locale) null, "translations.xml");

		TranslationsFile translationsFile = new TranslationsFile(stream);
		// The locale list is used only by getLongShortString for the "just4longest" and
		// "just4shortest" variants.
		locales = translationsFile.getLocales();

        if (stream == null && locale != null) {
    		if (locale.getVariant().equals("just4longest") || locale.getVariant().equals("just4shortest")) {
	        ErrorLog.getInstance().logDebug("--language=[shortest/longest] specified but unable to find or load [res/translations.xml]");
    		}
        }
	}

	@Override
	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	@Override
	public InputStream getStream(Class<?> elementClass, String filename) {
		return getStream( elementClass, locale, filename);
	}

	@Override
	public InputStream getStream(Class<?> elementClass, Locale locale, String filename) {

		Locale testLoc = locale;

		InputStream stream = loader.getStream(elementClass, locale, filename);

		LinkedList<Locale> localeList = null;

		// if nothing found and not restricted to chinese or latam only,
		// fall back to ever less specific locales
		if (!chineseOnly && !latamOnly && stream == null) {
			localeList = new LinkedList<Locale>();
			do {
				testLoc  = this.getNext(testLoc);
				if (testLoc != null) {
					localeList.add(testLoc);
				}
				stream = loader.getStream(elementClass, testLoc, filename);
			} while (stream == null && testLoc != null);

		}

		// A stream found only through the null default counts as a miss for a specific non-English
		// locale and is logged, but still returned.
		if (stream != null
				&& (locale == null || testLoc != null || locale.equals(Locale.ENGLISH) || locale
						.equals(Locale.US))) {
			return stream;
		} else {

			String desc = locale == null ? "unspecified" : locale.toString();
			if (localeList != null) {
				// iterate
				for(Locale loc:localeList){
					desc += "/"+loc.toString();
				}
			}

			if (stream == null) {
				ErrorLog.getInstance().logDebug(
						"Missing object: key[" + filename + "], locale["
								+ desc + "], class["
								+ elementClass.getSimpleName() + "]");
			} else {
				ErrorLog.getInstance().logDebug(
						"Missing Locale object: key[" + filename
								+ "], locale[" + desc + "], class["
								+ elementClass.getSimpleName()
								+ "]");
			}
			return stream;

		}
	}

	@Override
	public String getString(Class<?> elementClass, String skey) {
		// Variants "just4longest", "just4shortest" and "none" are test modes in place of a normal
		// lookup; other variants use normal lookup.
		String variant = locale.getVariant();
		if (!variant.equals("")) {
			if (locales != null && ( locale.getVariant().equals("just4longest") || locale.getVariant().equals("just4shortest"))){
				return getLongShortString(elementClass, skey, locale.getVariant().equals("just4longest"));
			} else if ( locale.getVariant().equals("none" )) {
				// The "none" mode shows the key placeholder for every string, exposing
				// untranslated or hard-coded text.
				return "[key: "+skey+"]";
			}
		}

		return this.getString(elementClass, locale, skey);
	}

	/**
	 * Retrieves a string specific to a particular locale . . . no fallthrough special case.
	 *
	 * @see onyx.framework.localization.ResourceProvider#getString(java.lang.Class,
	 *      java.util.Locale, java.lang.String)
	 */
	@Override
	public String getString(Class<?> elementClass, Locale locale, String skey) {
		Locale testLoc = locale;
		String ss = map.getResource(elementClass, locale, new ResourceKey(
				skey, ""));

		LinkedList<Locale> localeList = null;

		// if nothing found and not restricted to chinese or latam only,
		// fall back to ever less specific locales
		if (!chineseOnly && !latamOnly && ss == null) {
			localeList = new LinkedList<Locale>();
			do {
				testLoc  = this.getNext(testLoc);
				if (testLoc != null) {
					localeList.add(testLoc);
				}
				ss = map.getResource(elementClass, testLoc, new ResourceKey(skey, ""));
			} while (ss == null && testLoc != null);
		}
		// Hitting only the null default for a non-English locale counts as missing and is logged,
		// though that text is still returned.
		if (ss == null || (locale != null && testLoc == null && !locale.equals(Locale.ENGLISH) && !locale.equals(Locale.US))) {

			String desc = locale == null ? "unspecified" : locale.toString();
			if (localeList != null) {
				// iterate
				for(Locale loc:localeList){
					desc += "/"+loc.toString();
				}
			}

			if (ss == null) {
				ErrorLog.getInstance().logDebug(
						"Missing string: key[" + skey + "], locale["
								+ desc + "], class["
								+ elementClass.getSimpleName() + "]");
			} else {
				ErrorLog.getInstance().logDebug(
						"Missing Locale string: key[" + skey
								+ "], locale[" + desc + "], class["
								+ elementClass.getSimpleName()
								+ "]");
			}
		}
		if (ss == null) {
			// Callers never get null; a missing key shows as "[key: name]".
			ss = "[key: "+skey+"]";
		}

		return ss;
	}

	/**
	 * Returns the longest or shortest text for a key over the default resources
	 * and all translated locales, measured with the default label font.
	 * @param elementClass
	 * @param skey
	 * @param longest
	 * @return the widest (longest) or narrowest text, or a key placeholder if none was found
	 */
	public String getLongShortString(Class<?> elementClass, String skey, boolean longest){
		// first get en
		String ss;
		ArrayList<String> strings = new ArrayList<String>();

		// The null locale reads the default strings file and adds it to the candidates before the
		// translated locales.
		ss = map.getResource(elementClass, null, new ResourceKey(
				skey, ""));
		if (ss != null) {
			strings.add(ss);
		}
		// then fetch other locales
		for( Locale loc: locales){
			ss = map.getResource(elementClass, loc, new ResourceKey(
					skey, ""));
			if (ss != null) {
				strings.add(ss);
			}
		}
		// Font and render context are built on first use and kept for later calls.
		if (frc == null) {
			frc = new FontRenderContext(AffineTransform.getScaleInstance(1,1), true, true);
	        font =  (new JLabel()).getFont();
		}

		ss = null;
        if (strings.size() > 0) {
        	ss = strings.get(0);
        	for (String s:strings) {
        		if (longest) {
	        		// Strict comparison keeps the first of equally wide strings, so the default
	        		// text wins ties.
	        		if (font.getStringBounds(s, frc).getWidth() > font.getStringBounds(ss, frc).getWidth()) {
	        			ss = s;
	        		}
        		} else {
	        		if (font.getStringBounds(s, frc).getWidth() < font.getStringBounds(ss, frc).getWidth()) {
	        			ss = s;
	        		}
        		}
        	}
        }

        if (ss == null) {
			ss = "[key: "+skey+"]";
				ErrorLog.getInstance().logDebug(
						"Missing string: key[" + skey + "], locale[any], class["
								+ elementClass.getSimpleName() + "]");
		}

        return ss;
	}

	/**
	 * Returns null for a locale with only a language, which stops the fallback loops after they
	 * try the null default.
	 */
	private Locale getNext(Locale loc) {
		Locale result = null;

		if (loc == null) {
			return null;
		}

		String lang =  loc.getLanguage();
		String country =  loc.getCountry();
		if (loc.getVariant().length() > 0) {
			result = new Locale(lang, country, "");
		} else if (country.length() > 0){
			result = new Locale(lang, "", "");
		}
		return result;
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName();
	}

}
