package onyx.framework.localization;

import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import onyx.framework.utils.ErrorLog;

/**
 * The list of locales the application is translated into (res/translations.xml), written as
 * nested language / country / variant elements each with a name attribute.
 */
public class TranslationsFile {
	private final Locale[] locales;

	/**
	 * @param stream the translations file; null gives an empty list.
	 */
	public TranslationsFile(InputStream stream) {
		// A linked set drops duplicate locales and keeps file order.
		LinkedHashSet<Locale> found = new LinkedHashSet<Locale>();
		if (stream != null) {
			try {
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
				// "*" visits every element at any depth in document order, so nested country and
				// variant elements are each visited on their own.
				NodeList nodes = doc.getElementsByTagName("*");
				for (int i = 0; i < nodes.getLength(); i++) {
					Element e = (Element) nodes.item(i);
					String tag = e.getTagName();
					if (tag.equals("language") || tag.equals("country") || tag.equals("variant")) {
						Locale loc = LocaleUtilities.getLocale(e);
						if (loc != null) {
							found.add(loc);
						}
					}
				}
			} catch (Exception ex) {
				// Failures are logged, not thrown; locales collected before the failure are kept.
				ErrorLog.getInstance().logError("Unable to read translations file: " + ex);
			} finally {
				try {
					// The stream is closed here although the caller opened it.
					stream.close();
				} catch (Exception ex) {
					// nothing to do
				}
			}
		}
		locales = found.toArray(new Locale[found.size()]);
	}

	/**
	 * @return the translated locales, empty when there is no file.
	 */
	public Locale[] getLocales() {
		return locales;
	}
}
