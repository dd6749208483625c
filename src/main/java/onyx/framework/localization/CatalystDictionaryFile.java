/*
 * Builds a dictionary for one locale from a line-based text file in which each line holds a source
 * text in <S> tags and its translation in <T> tags. The constructor parses that file at once, so
 * the object is filled as soon as it is built. Pairs are added only where the dictionary has no
 * translation for that key and locale yet. main runs this for a series of languages and saves each
 * result as a TMX file.
 */
package onyx.framework.localization;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Locale;

public class CatalystDictionaryFile extends DictionaryFile {
  private Locale locale;
  private Charset charset;
  /**
   * Source and translation of the last matching line; each matching line overwrites them.
   */
  String key;
  String trans;

  /**
   * Constructor
   *
   * @param dictionary
   *            existing dictionary object, or new to expand upon
   * @param catalystDictionary catalyst text file
   * @param locale Locale of file
   * @param charset charset of the catalyst text file, UTF-8 if null
   *
   */
  CatalystDictionaryFile(File dictionary, File catalystDictionary, Locale locale, Charset charset) {
    super(dictionary);
    this.locale = locale;
    if (charset == null) {
    	this.charset = Charset.forName("UTF-8");
    } else {
    	this.charset = charset;
    }
    // Parsing must come after the charset is set, because parse decodes with this.charset.
    this.parse(catalystDictionary);
  }

  /**
   * Carries out the parse of the File.
   *
   * @param dictionary File
   */
  public void parse(File dictionary) {

    BufferedReader in;
    try {

      in = new BufferedReader(new InputStreamReader(new FileInputStream(dictionary), this.charset));

    } catch (FileNotFoundException e) {

      // A missing file is ignored, leaving the dictionary with no entries from it.
      return;
    }

    String line;

    try {

      // Each line is handled on its own, so a pair split over two lines is never matched.
      while ((line = in.readLine()) != null) {

        this.process(line);
      }

    } catch (IOException e) {

      // On a read error parsing stops, but entries from earlier lines stay added and the finally
      // block still closes the reader.
      return;
    } finally {
      try {
        in.close();
      } catch (IOException ex) {
        // Can't do much about that.
      }
    }
  }

  /**
   * Processes a line of the catalyst text file, holding a source text in
   * &lt;S&gt; and its translation in &lt;T&gt; tags.
   *
   * @param string
   * @return success
   */
  public boolean process(String string) {
    if (string.indexOf("<S>") < 0) {
      return false;
    }
    int start = string.indexOf("<S>");
    int end = string.indexOf("</S>");
    // The offset of 3 skips the tag itself: for "<S> Open </S><T> Offen </T>" the key is "Open"
    // and the translation "Offen" after trim.
    if (start >= 0 && end >= 0) {
      key = string.substring(start + 3, end).trim();

      int startT = string.indexOf("<T>");
      int endT = string.indexOf("</T>");
      if (startT >= 0 && endT >= 0) {
        trans = string.substring(startT + 3, endT).trim();

        // The first translation seen for a key wins; later lines with the same source text are
        // ignored.
        if (!this.hasTranslation(new DictionaryKey(key), this.locale)) {
            this.addEntry(new DictionaryKey(key), new DictionaryKey(trans), this.locale);
        }

        // Returns true whenever both tag pairs were found, even if no entry was added because one
        // already existed.
        return true;
      }
    }
    // Reached when </S>, <T> or </T> is missing from a line that has <S>.
    return false;
  }

	/**
	 * Each language gets a fresh object built from the same base dictionary, decodes its file as
	 * UTF-16, and is saved beside that dictionary under the locale's name, e.g. Locale.GERMAN
	 * gives de.xml.
	 */
	public static void main(String[] args) {

			File f = new File("F:/temp/glossary/dictionary.xml");
			long start = System.currentTimeMillis();

			File source;
			Locale locale;

			Charset utf16 = Charset.forName("utf-16");

			// German
			source = new File("E:/source/ttk/Glossary/DEU.txt");
			locale = Locale.GERMAN;
			CatalystDictionaryFile fr = new CatalystDictionaryFile(f, source, locale, utf16);

			// write dictionary file
			fr.save(new TMXDictionaryWriter(), new File(f.getParent(), locale.toString()+".xml"));
			System.out.println("Finished file: " + source.toString());

			// Spanish
			source = new File("E:/source/ttk/Glossary/ESP.txt");
			// Language-only locales such as this one give file names like es.xml.
			locale = new Locale("es");
			fr = new CatalystDictionaryFile(f, source, locale, utf16);

			// write dictionary file
			fr.save(new TMXDictionaryWriter(), new File(f.getParent(), locale.toString()+".xml"));
			System.out.println("Finished file: " + source.toString());

			// French
			source = new File("E:/source/ttk/Glossary/FRA.txt");
			locale = Locale.FRENCH;
			fr = new CatalystDictionaryFile(f, source, locale, utf16);

			// write dictionary file
			fr.save(new TMXDictionaryWriter(), new File(f.getParent(), locale.toString()+".xml"));
			System.out.println("Finished file: " + source.toString());

			// Italian
			source = new File("E:/source/ttk/Glossary/ITA.txt");
			locale = Locale.ITALIAN;
			fr = new CatalystDictionaryFile(f, source, locale, utf16);

			// write dictionary file
			fr.save(new TMXDictionaryWriter(), new File(f.getParent(), locale.toString()+".xml"));
			System.out.println("Finished file: " + source.toString());

			// Dutch
			source = new File("E:/source/ttk/Glossary/NLD.txt");
			locale = new Locale("nl");
			fr = new CatalystDictionaryFile(f, source, locale, utf16);

			// write dictionary file
			fr.save(new TMXDictionaryWriter(), new File(f.getParent(), locale.toString()+".xml"));
			System.out.println("Finished file: " + source.toString());

			// Poland
			source = new File("E:/source/ttk/Glossary/PLK.txt");
			locale = new Locale("pl");
			fr = new CatalystDictionaryFile(f, source, locale, utf16);

			// write dictionary file
			fr.save(new TMXDictionaryWriter(), new File(f.getParent(), locale.toString()+".xml"));
			System.out.println("Finished file: " + source.toString());

			// Portugese
			source = new File("E:/source/ttk/Glossary/PTG.txt");
			locale = new Locale("pt");
			fr = new CatalystDictionaryFile(f, source, locale, utf16);

			// write dictionary file
			fr.save(new TMXDictionaryWriter(), new File(f.getParent(), locale.toString()+".xml"));
			System.out.println("Finished file: " + source.toString());

			// Greek
			source = new File("E:/source/ttk/Glossary/ELL.txt");
			locale = new Locale("el");
			fr = new CatalystDictionaryFile(f, source, locale, utf16);

			// write dictionary file
			fr.save(new TMXDictionaryWriter(), new File(f.getParent(), locale.toString()+".xml"));
			System.out.println("Finished file: " + source.toString());

			// Hungarian
			source = new File("E:/source/ttk/Glossary/HUN.txt");
			locale = new Locale("hu");
			fr = new CatalystDictionaryFile(f, source, locale, utf16);

			// write dictionary file
			fr.save(new TMXDictionaryWriter(), new File(f.getParent(), locale.toString()+".xml"));
			System.out.println("Finished file: " + source.toString());

			// Russian
			source = new File("E:/source/ttk/Glossary/RUS.txt");
			locale = new Locale("ru");
			fr = new CatalystDictionaryFile(f, source, locale, utf16);

			// write dictionary file
			fr.save(new TMXDictionaryWriter(), new File(f.getParent(), locale.toString()+".xml"));
			System.out.println("Finished file: " + source.toString());

			// Turkish
			source = new File("E:/source/ttk/Glossary/TRK.txt");
			locale = new Locale("tr");
			fr = new CatalystDictionaryFile(f, source, locale, utf16);

			// write dictionary file
			fr.save(new TMXDictionaryWriter(), new File(f.getParent(), locale.toString()+".xml"));
			System.out.println("Finished file: " + source.toString());

			// Elapsed time covers all the conversions together.
			System.out.println("total time: " + (System.currentTimeMillis() - start)
					+ "ms");

	}

}
