/*
 * Builds a TMX document by hand as UTF-8 text. Entries are written in the sort order of their
 * keys. Each translation unit holds an optional context property, the base text, and the
 * translations into other locales, filtered by the optional locale. Call setDictionary before
 * write. write returns false and logs the error when output fails.
 */
package onyx.framework.localization;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import onyx.framework.utils.ErrorLog;

/**
 * Writes a DictionaryFile as a TMX translation memory, the format TMXDictionaryParser reads:
 * one translation unit per base text, holding the base text and each translation.
 */
public class TMXDictionaryWriter extends XMLWriter implements IDictionaryWriter {
	/**
	 * Has to be set through setDictionary before write is called.
	 */
	private DictionaryFile df = null;
	/** The one locale to write beside the base, or null for all. */
	private final Locale only;

	/** Writes every translation. */
	public TMXDictionaryWriter() {
		this(null);
	}

	/** Writes only the translations into the given locale. */
	public TMXDictionaryWriter(Locale only) {
		this.only = only;
	}

	@Override
	public void setDictionary(DictionaryFile df) {
		this.df = df;
	}

	@Override
	public boolean write(OutputStream outputStream) {
		try {
			BufferedOutputStream bufferedOutput = new BufferedOutputStream(outputStream);
			OutputStreamWriter writer = new OutputStreamWriter(bufferedOutput, "UTF-8");
			// A dictionary without a base locale is written as English.
			Locale base = df.getBaseLocale() == null ? Locale.ENGLISH : df.getBaseLocale();
			writer.write(getHeaderString("UTF-8"));
			writer.write("<tmx version=\"1.4\">\n");
			writer.write(getIndentString(1) + "<header srclang=\"" + tmxLocale(base)
					+ "\" datatype=\"plaintext\" segtype=\"sentence\" adminlang=\"en\" o-tmf=\"onyx\" creationtool=\"onyx\" creationtoolversion=\"1\"/>\n");
			writer.write(getIndentString(1) + "<body>\n");

			LinkedList<DictionaryKey> sortedKeys = new LinkedList<DictionaryKey>(df.getEntries());
			// Sorting by the keys' natural order makes the output the same every time, whatever
			// order the dictionary iterates in.
			Collections.sort(sortedKeys);
			for (DictionaryKey key : sortedKeys) {
				writer.write(getIndentString(2) + "<tu>\n");
				// The context is written only when it is not empty, so empty and missing contexts
				// give the same unit.
				if (key.getContext() != null && key.getContext().length() > 0) {
					writer.write(getIndentString(3) + "<prop type=\"context\">" + escape(key.getContext()) + "</prop>\n");
				}
				// The base text is taken from the key itself, not from the translation map.
				writeVariant(writer, base, key);
				Map<Locale, DictionaryKey> translations = df.getEntries(key);
				if (translations != null) {
					for (Map.Entry<Locale, DictionaryKey> entry : translations.entrySet()) {
						// The base locale is skipped here because its variant has already been
						// written. Example: with base en, only = de and translations en, de and
						// fr, only the de variant is added.
						if (!entry.getKey().equals(base) && (only == null || only.equals(entry.getKey()))) {
							writeVariant(writer, entry.getKey(), entry.getValue());
						}
					}
				}
				writer.write(getIndentString(2) + "</tu>\n");
			}
			writer.write(getIndentString(1) + "</body>\n");
			writer.write("</tmx>\n");
			// Closing flushes the buffered writer and also closes the caller's stream.
			writer.close();
			return true;
		} catch (IOException e) {
			ErrorLog.getInstance().logError("Unable to write TMX dictionary: " + e.getMessage());
			return false;
		}
	}

	private static void writeVariant(OutputStreamWriter writer, Locale locale, DictionaryKey key) throws IOException {
		writer.write(getIndentString(3) + "<tuv xml:lang=\"" + tmxLocale(locale) + "\"><seg>" + escape(key.getValue())
				+ "</seg></tuv>\n");
	}

	/** language-COUNTRY-variant, as TMXDictionaryParser reads it. */
	private static String tmxLocale(Locale locale) {
		// Example: Locale("de", "CH", "x") gives "de-CH-x". A variant is added only when there is
		// a country, so Locale("en", "", "v") gives "en".
		StringBuilder sb = new StringBuilder(locale.getLanguage());
		if (locale.getCountry().length() > 0) {
			sb.append('-').append(locale.getCountry());
			if (locale.getVariant().length() > 0) {
				sb.append('-').append(locale.getVariant());
			}
		}
		return sb.toString();
	}

	private static String escape(String text) {
		// The ampersand is replaced first, so the ampersands of the entities added later are not
		// escaped a second time. Example: "a<b&c" becomes "a&lt;b&amp;c".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
