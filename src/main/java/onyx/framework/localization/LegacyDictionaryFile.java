package onyx.framework.localization;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * LegacyDictionaryFile is a class for converting text files into DictionayFiles.
 * 
 */
public class LegacyDictionaryFile extends DictionaryFile {

	/**
	 * Resource contains the code of the locale (ie. 'ja', or 'en_US')
	 * of resources we're adding or updating.
	 */
	private Locale locale;

	/**
	 * The character set (ie. SJIS, BIG5, or UTF-8) used to parse
	 * the text file.
	 */
	private Charset charset;


	/**
	 * Package-visible fields that hold the two columns of the most recently processed line,
	 * overwritten on each line.
	 */
	String key;
	String trans;
	/**
	 * 
	 * @param dFile
	 *            The existing dictionary file to read in.
	 * @param tFile
	 *            The tab-delimited text file to add entries from.
	 * @param lang
	 *            The locale of the translations in the text file.
	 * @param enc
	 *            The character set of the text file, UTF-8 if null.
	 */
	LegacyDictionaryFile(File dFile, File tFile, Locale lang, Charset enc) {
		// The existing dictionary is read first, so its translations take priority over lines in
		// the text file.
		super(dFile);
		this.locale = lang;
		if (enc == null){
			this.charset = Charset.forName("UTF-8");
		}
		else {
			this.charset = enc;
		}
		// Parsing runs last because process needs both the locale and the charset.
		parse(tFile);
	}

	/**
	 * Parse method designed to read the first two columns (separated by a ^TAB^)
	 * of a tab-delimited file.
	 * @param tFile The text file to parse.
	 */
	public void parse(File tFile) {

		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new InputStreamReader( new FileInputStream(tFile), this.charset));
		} catch (FileNotFoundException e){
			// A missing text file leaves the dictionary as it was read.
			return;
		}

		String line = null;

		try {

			while ((line = reader.readLine())!=null){

				process(line);

			}

		} catch (IOException e){
			// A read error stops at that line; entries from earlier lines stay added.
			return;
		} finally {
			try {
				reader.close();
			}
			catch	(IOException ee) {}
		}


	}

	/**
	 * Analyze the line of text that contains a tab-delimited glossary entry.
	 * If the line doesn't split into exactly two tab-separated strings,
	 * no glossary entry is present and false is returned.
	 * Otherwise it will create DictionaryKey objects, and make an entry
	 * using them and the translator locale, unless a translation already exists.
	 * @param line The string to attempt to create two columns from.
	 * @return boolean If a glossary entry pair was found (even if it's not used).  
	 */
	public boolean process(String line) {
		String splitter = "\t";

		// StringTokenizer drops empty columns, so "a\t\tb" counts as two tokens. "a\tb\tc" (three
		// tokens) or a line without a tab is skipped.
		StringTokenizer tokens = new StringTokenizer(line, splitter);
		int numToks = tokens.countTokens();

		if (numToks!=2){
			return false;
		}

		key = tokens.nextToken().trim();
		
		trans = tokens.nextToken().trim();
		
		// Only the first line for a key is used in this locale. Keys are built without context, so
		// they match only entries with an empty context.
		if (!hasTranslation(new DictionaryKey(key), locale)){
			addEntry(new DictionaryKey(key), new DictionaryKey(trans), locale);
		}

		return true;

	}


	/**
	 * Rebuilds the same dictionary once per charset and writes each result as TMX. The output name
	 * is the locale code followed by the charset's canonical name.
	 */
	public static void main(String[] args){

		File dFile = new File("F:/temp/glossary/dictionary.xml");

		long tStart = System.currentTimeMillis();

		String[] names = new String[] {"Windows-1250","Windows-1251","Windows-1252","Windows-1253","Windows-1254","Windows-1255","Windows-1256","Windows-1257","Windows-1258","ISO8859_1","ISO8859_2","ISO8859_3","ISO8859_4","ISO8859_5","ISO8859_6","ISO8859_7","ISO8859_8","ISO8859_9","ISO8859_11","ISO8859_13","ISO8859_15"};
		
		for (String name : names){
			File tFile = new File("F:/temp/glossary/CSY.txt");

			
			Charset init = Charset.forName(name);
			Locale lang = new Locale("cs");


			LegacyDictionaryFile ldf = new LegacyDictionaryFile(dFile, tFile, lang, init);

			File sFile = new File( dFile.getParent(), lang.toString() +init.toString() + ".xml");
			ldf.save(new TMXDictionaryWriter(), sFile);

			System.out.println("Finished file: "+tFile.toString());

		}
		System.out.println("total time: "+(System.currentTimeMillis()-tStart)+"ms");
	}

}
