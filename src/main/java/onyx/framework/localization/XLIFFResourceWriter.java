/*
 * Writes one file element for each target locale. Each element lists every English string of the
 * resource, sorted by key, as a trans-unit with the English text as its source. The translation is
 * added as its target only when one exists. The attributes and names match what
 * XLIFFResourceParser reads back.
 */
package onyx.framework.localization;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;

/**
 * Writes a resource file as XLIFF 1.2 for translators: one file element per target locale,
 * each string as a trans-unit with the English source and the translation (if any) as target.
 */
public class XLIFFResourceWriter extends XMLWriter implements IResourceWriter {
	/**
	 * Used both as the language of every source text and as the locale left out of the targets.
	 */
	static final Locale SOURCE = Locale.ENGLISH;

	private LanguageResourceFile lrf;
	private Set<Locale> locales;

	@Override
	public void setResource(LanguageResourceFile lrf) {
		this.lrf = lrf;
	}

	/** The target locales to write; without them every locale of the file but English. */
	@Override
	public void setLocales(Set<Locale> locales) {
		this.locales = locales;
	}

	@Override
	public boolean write(OutputStream outputStream) {
		// With no resource set, nothing is written and the call reports failure.
		if (lrf == null) {
			return false;
		}
		// Copies into a new set so that removing English does not change the caller's set or the
		// resource's. The set keeps its iteration order.
		Set<Locale> targets = new LinkedHashSet<Locale>(locales != null ? locales : lrf.getLocales());
		targets.remove(SOURCE);
		// When the resource has no English strings, each file element is written with an empty
		// body.
		Map<ResourceKey, String> source = lrf.getResources(SOURCE);
		try {
			OutputStreamWriter writer = new OutputStreamWriter(new BufferedOutputStream(outputStream), "UTF-8");
			writer.write(getHeaderString("UTF-8"));
			writer.write("<xliff version=\"1.2\" xmlns=\"urn:oasis:names:tc:xliff:document:1.2\">\n");
			for (Locale target : targets) {
				Map<ResourceKey, String> translated = lrf.getResources(target);
				// Example: target Locale("de", "CH") is written as target-language "de-CH".
				writer.write(getIndentString(1) + "<file original=\"strings.xml\" datatype=\"plaintext\" source-language=\""
						+ SOURCE.toLanguageTag() + "\" target-language=\"" + target.toLanguageTag() + "\">\n");
				writer.write(getIndentString(2) + "<body>\n");
				if (source != null) {
					ArrayList<ResourceKey> keys = new ArrayList<ResourceKey>(source.keySet());
					// Keys are sorted so each file element lists the strings in the same stable
					// order.
					Collections.sort(keys);
					for (ResourceKey key : keys) {
						writer.write(getIndentString(3) + "<trans-unit id=\"" + XMLUtil.sanitizeXMLString(key.getKeyValue()) + "\"");
						// Written only for keys that must not be translated; the parser reads a
						// missing attribute as translatable.
						if (!key.getTranslate()) {
							writer.write(" translate=\"no\"");
						}
						if (key.getContext() != null && key.getContext().length() > 0) {
							writer.write(" extradata=\"" + XMLUtil.sanitizeXMLString(key.getContext()) + "\"");
						}
						writer.write(">\n");
						writer.write(getIndentString(4) + "<source>" + XMLUtil.sanitizeXMLString(source.get(key)) + "</source>\n");
						// An untranslated string gets no target element, so parsing the output
						// stores only its source.
						String text = translated == null ? null : translated.get(key);
						if (text != null) {
							writer.write(getIndentString(4) + "<target>" + XMLUtil.sanitizeXMLString(text) + "</target>\n");
						}
						writer.write(getIndentString(3) + "</trans-unit>\n");
					}
				}
				writer.write(getIndentString(2) + "</body>\n");
				writer.write(getIndentString(1) + "</file>\n");
			}
			writer.write("</xliff>\n");
			// Closing flushes the buffered output and also closes the caller's stream.
			writer.close();
			return true;
		} catch (IOException e) {
			// The log line does not include the exception's message.
			ErrorLog.getInstance().logError(XLIFFResourceWriter.class + ": I/O Error.");
			return false;
		}
	}
}
