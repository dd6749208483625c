/*
 * Builds localized copies of a web dashboard's HTML and JavaScript templates, one set per locale
 * in a fixed list. English strings come from an XML strings file as key/value pairs. Optionally, a
 * TMX dictionary.xml maps each English text to translations through the shared <tu> element. For
 * each locale, keys with a matching translation get it, and every other key falls back to English.
 * Each ${key} placeholder in six template files is then replaced, and the results are written
 * beside the templates under locale-suffixed names. All work runs in main, in that order: parse
 * strings, load the dictionary, then loop over locales.
 */
package onyx.dashboard.localization;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import onyx.framework.utils.XMLUtil;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LocalizationUtil {
	/**
	 * Entry point. Command-line options can override the three default paths, which are resolved
	 * against the working directory.
	 */
	public static void main(String[] args) {
		System.out.println("**  LocalizationUtil  **");

		String templatesDir = "../../NonBuilt/OEM_Files/Onyx/Thrive_Layout/Dashboard/www"; 
		String stringsPath  = "localization/res/dashboard/strings.xml";
		String tmxDir       = "../Install/res"; // location of dictionary.xml
		
		int    arg         = 0; 
		
		// Options are read only while the current argument starts with '-'; the first argument
		// without a leading '-' ends option parsing.
		while ((arg < args.length) && (args[arg].charAt(0) == '-')) {
			// The option itself is always consumed. Each recognised option also consumes the next
			// argument as its value, so an unrecognised option is skipped alone.
			String option = args[arg++];
			if (option.equals("-tmpdir")) {
				templatesDir = args[arg++];
				System.out.println("templates directory: " + templatesDir);
			}
			
			if (option.equals("-tmxdir")) {
				tmxDir = args[arg++];
				System.out.println("dictionary.xml directory: " + tmxDir);
			}

			if (option.equals("-strfile")) {
				stringsPath = args[arg++];
				System.out.println("strings file:" + stringsPath);
			}
		}
		
		
		// define our locales; without dictionary.xml input they fall back to the English strings
		
		ArrayList <LocaleLanguage> locales = new ArrayList<LocaleLanguage> ();
		
		// Each locale's localeName keys the translations map and names the output files. Its
		// langName selects the TMX tuv element and fills ${HtmlLangCode}. Its fileName is only
		// printed.
		locales.add(new LocaleLanguage ( "en", "en", "enu"));
		locales.add(new LocaleLanguage ( "zh_TW", "zh-TW", "cht"));
		locales.add(new LocaleLanguage ( "zh_CN", "zh-CN", "zhs"));
		locales.add(new LocaleLanguage ( "es", "es", "esp") );
		locales.add(new LocaleLanguage ( "de", "de", "deu") );
		locales.add(new LocaleLanguage ( "fr", "fr", "fra") );
		locales.add(new LocaleLanguage ( "it", "it", "ita") );
		locales.add(new LocaleLanguage ( "nl", "nl", "nld") );
		locales.add(new LocaleLanguage ( "pl", "pl", "plk") );
		locales.add(new LocaleLanguage ( "cs", "cs", "csy") );
		locales.add(new LocaleLanguage ( "ja", "ja", "jpn") );
		locales.add(new LocaleLanguage ( "ko", "ko", "kor") );
		locales.add(new LocaleLanguage ( "pt", "pt", "ptg") );
		locales.add(new LocaleLanguage ( "tr", "tr", "trk") );
		
		// Maps each localeName to that locale's key-to-text map, which is filled later in the
		// per-locale loop.
		HashMap <String, HashMap <String, String> > translations = new HashMap<String, HashMap <String, String> >();
		
		for (LocaleLanguage locale : locales)
		{
			translations.put(locale.localeName, new HashMap <String, String>());
		}
		
		HashMap <String, String> enCollection = new HashMap <String, String>();
		
		// build the English collection
		for (Map.Entry<String, String> collectEntry : translations.get("enu").entrySet()) {
			enCollection.put(collectEntry.getKey(), new String(collectEntry.getValue()));
		}
		
		try {
			String templateFilePath = null;

			File stringsFile = new File(stringsPath);
			if (stringsFile.exists() == true) {
				// Parse English strings
				System.out.println("Parsing " + stringsFile.getPath());
				// No charset is passed, so the file is decoded with the platform default encoding.
				String input = FileUtils.readFileToString (stringsFile);

				// matching
				Pattern regex = Pattern.compile("<res key=\"([^\"]+)\">([^<]+)</res>");
				Matcher regexMatcher = regex.matcher(input);
				while (regexMatcher.find()) {
					if (regexMatcher.groupCount() == 2) {

						String key = regexMatcher.group(1).trim();
						String value = regexMatcher.group(2).trim();

						// If a key appears twice in the file, the later value replaces the earlier
						// one.
						enCollection.put(key, value);
					}
				}
			} else {
				System.out.println(stringsPath + " not found");
			}

			
			// Grab the target segment for all the locales and insert into /NonBuilt/OEM_Files/Onyx/Thrive_Layout/Dashboard/www
			// Look through the list of strings files to see if we need to over-ride any English strings.xml items
			
			String dictionaryFilePath = new String (tmxDir + "/");
			
			File dictionaryFile = new File (dictionaryFilePath + "dictionary.xml" );
			
			System.out.println("Loading " + dictionaryFile.getPath() );
			
			NodeList nl = null;
			Set<String> languagesKeys = null;
			
			if ( dictionaryFile.exists() )
			{
				  Document doc = XMLUtil.loadXML( dictionaryFile );
				  // Selects the <seg> element under each English <tuv>, one per translation unit.
				  // Their document order drives the matching loop below.
				  nl = XMLUtil.getNodes(doc, "tmx/body/tu/tuv[@lang='" + "en" + "']/seg" );
				  
				  if (nl != null && nl.getLength() > 0 )
				  {
					// Set only when the dictionary has at least one English segment. It stays null
					// otherwise, which makes every locale fall back to English.
					languagesKeys = new HashSet<String>(enCollection.keySet());
				  }
			}
			else
			{
				System.out.println( dictionaryFilePath + "dictionary.xml" + " not found" );
			}
			
			for (LocaleLanguage locale : locales)
			{
				String localeName = locale.localeName;
				HashMap <String, String> currentCollection = translations.get(localeName);
				
				// keys that get no translation below are filled with the English strings.xml values
				
				ArrayList <String> enCollectionRemains = new ArrayList<String>(enCollection.keySet());
				Collections.sort(enCollectionRemains);
				
				if (nl != null && nl.getLength() > 0 && languagesKeys != null)
				{
					/* Grab translations from dictionary.xml */
					
					System.out.println("Localizing " + locale.fileName );
					for (int i = 0; i < nl.getLength(); i++)
					{
						// Grab the details from the English
			            Node tuvNode = nl.item(i);
			            Node n;
			            
			            /* Grab our English strings */
			            /* from the <seg> with a matching English value and over-ride with this collection */
			            
			            if ((n = tuvNode.getFirstChild()) != null)
			            {
			            	// Only the first child node's text is used, so a segment split into
			            	// several child nodes is compared by its first part only.
			            	String matchingEnglish = n.getNodeValue();

			            	// now we have the parsed English text, take this and match up.
			     
							ArrayList <String> matchingList = new ArrayList<String>();
						
							/* Iterate through our collection of languages where we might grab a string key specific value */
							for ( String key : languagesKeys )
							{
								String value = enCollection.get(key);
							
								// The comparison is exact. Strings-file values are trimmed but
								// segment text is not, so surrounding whitespace or different
								// entity spelling prevents a match. Several keys sharing one
								// English text all receive the same translation.
								if ( value.equals(matchingEnglish )==true)
								{
								
									/* Grab our matching foreign string */

									Node tuNode = tuvNode.getParentNode().getParentNode();  // <tu>
								
									NodeList foreignNL = XMLUtil.getNodes(tuNode, "tuv[@lang='" + locale.langName + "']/seg");
								
									if ( foreignNL != null && foreignNL.getLength() > 0 )
									{
										// If a unit has several segments for this language, only
										// the first is used.
										Node foreign = foreignNL.item(0);

					            		if ((n = foreign.getFirstChild()) != null) {
					            			String matchingForeign = n.getNodeValue();
					            		
					            			// The DOM hands back decoded text, so special
					            			// characters are re-encoded for the HTML and JS
					            			// output. '&' must come first, or the ampersands of
					            			// later entities would be escaped again. For example,
					            			// Tom's & Co becomes Tom&#39;s &amp; Co.
					            			matchingForeign = matchingForeign.replaceAll("&", "&amp;");
					            			matchingForeign = matchingForeign.replaceAll("'", "&#39;");
					            			matchingForeign = matchingForeign.replaceAll("\"", "&quot;");
					            			matchingForeign = matchingForeign.replaceAll("<", "&lt;");
					            			matchingForeign = matchingForeign.replaceAll(">", "&gt;");
										
											// If several translation units carry the same English
											// text, the one later in the document overwrites
											// earlier ones for that key.
											currentCollection.put(key,matchingForeign);
											matchingList.add(key);
					            		} 
									}							
								}
							}
						
							// remove our ready list from the then english list of translations 

							for ( String matchingKey : matchingList )
							{
								// Removal happens after the key loop so languagesKeys is not
								// changed while it is iterated. Each call removes a single
								// occurrence from the sorted list.
								enCollectionRemains.remove(matchingKey);
							}
			            }
					}
				}
					
				// The list is sorted, so the fallback entries, and the debug output for "esp",
				// appear in key order.
				if ( enCollectionRemains.size() > 0)
				{	// put in the remaining English strings.xml entry translations
					
					for (String enKey : enCollectionRemains ) 
					{
						currentCollection.put(enKey, enCollection.get(enKey));
						
						if (localeName.equalsIgnoreCase("esp"))
						{	// for debugging 
							System.out.println(enKey + ": " + enCollection.get(enKey));
						}
					}
				}
				
				// now copy over the translated
				
				String destDirPath = templatesDir + "/";
				
				//copy our jobs.html
				templateFilePath = "jobsTemplate.html";

				// Templates are read from templatesDir, and their outputs are written to the same
				// directory.
				File jts = new File( destDirPath + templateFilePath );

				if ( jts.exists() )
				{
					String templateFile = FileUtils.readFileToString ( jts );
					
					// Iterates English keys, not the locale map. The locale map holds the same
					// keys, since each key got either a translation or its English fallback.
					for (String key : enCollection.keySet()) {
						
						String value = currentCollection.get(key);
						
						if ( value != null )
						{
							// The key is placed into the pattern unescaped. quoteReplacement keeps
							// '$' and '\' in the value literal. A placeholder ${title} is replaced
							// with the locale's value for key title.
							templateFile = templateFile.replaceAll("(\\$\\{" + key + "})", Matcher.quoteReplacement(value) );
						}
					}
					
					// Links to the other template pages and this page's script are rewritten to
					// their localized names. A localeName of "fra" gives jobs.FRA.js,
					// jobs.FRA.html and so on. These rewrites run after key substitution, so they
					// also apply to inserted text.
					templateFile = templateFile.replaceAll("(jobsTemplate\\.js)", "jobs." + localeName.toUpperCase() + ".js");
					templateFile = templateFile.replaceAll("(jobsTemplate\\.html)", "jobs." + localeName.toUpperCase() + ".html");
					templateFile = templateFile.replaceAll("(devicesTemplate\\.html)", "devices." + localeName.toUpperCase() + ".html");
					templateFile = templateFile.replaceAll("(logTemplate\\.html)", "log." + localeName.toUpperCase() + ".html");
							
						
					templateFile = templateFile.replaceAll("(\\$\\{HtmlLangCode})", locale.langName );					
					
						
					// now put the output
						
					 File outFile = new File (destDirPath + "jobs." + localeName.toUpperCase() +".html");
					 // FileOutputStream below truncates an existing file, so each run overwrites
					 // earlier output.
					 outFile.createNewFile();
						
					 // Output is written as UTF-8, whatever encoding was used to read the
					 // template.
					 FileOutputStream fop = new FileOutputStream(outFile);
					 OutputStreamWriter owriter = new OutputStreamWriter(fop, "UTF-8");

					 owriter.write(templateFile);
					 owriter.close();
				} 
				else 
				{
					// Only the jobs template reports when it is missing. The devices, log and
					// script templates are skipped silently.
					System.out.println( destDirPath + templateFilePath + " not found" );
				}
					
					
				//copy our devices html
				templateFilePath = "devicesTemplate.html";

				jts = new File(destDirPath + templateFilePath);

				if (jts.exists()) {
					String templateFile = FileUtils.readFileToString(jts);

					for (String key : enCollection.keySet()) {

						String value = currentCollection.get(key);

						if (value != null) 
						{
							templateFile = templateFile.replaceAll("(\\$\\{" + key + "})", Matcher.quoteReplacement(value));
						}
					}

					templateFile = templateFile.replaceAll("(devicesTemplate\\.js)",
							"devices." + localeName.toUpperCase() + ".js");
					templateFile = templateFile.replaceAll("(devicesTemplate\\.html)",
							"devices." + localeName.toUpperCase() + ".html");
					templateFile = templateFile.replaceAll("(jobsTemplate\\.html)",
							"jobs." + localeName.toUpperCase() + ".html");
					templateFile = templateFile.replaceAll("(logTemplate\\.html)",
							"log." + localeName.toUpperCase() + ".html");
					
					templateFile = templateFile.replaceAll("(\\$\\{HtmlLangCode})", locale.langName);

					// now put the output

					File outFile = new File(destDirPath + "devices." + localeName.toUpperCase() + ".html");
					outFile.createNewFile();

					FileOutputStream fop = new FileOutputStream(outFile);
					OutputStreamWriter owriter = new OutputStreamWriter(fop, "UTF-8");

					owriter.write(templateFile);
					owriter.close();
				}
					
				//copy our log html
				templateFilePath = "logTemplate.html";

				jts = new File(destDirPath + templateFilePath);

				if (jts.exists()) {
					String templateFile = FileUtils.readFileToString(jts);

					for (String key : enCollection.keySet()) {

						String value = currentCollection.get(key);

						if (value != null) {
							templateFile = templateFile.replaceAll("(\\$\\{" + key + "})", Matcher.quoteReplacement(value));
						}
					}

					templateFile = templateFile.replaceAll("(logTemplate\\.js)",
							"log." + localeName.toUpperCase() + ".js");
					templateFile = templateFile.replaceAll("(logTemplate\\.html)",
							"log." + localeName.toUpperCase() + ".html");
					templateFile = templateFile.replaceAll("(devicesTemplate\\.html)",
							"devices." + localeName.toUpperCase() + ".html");
					templateFile = templateFile.replaceAll("(jobsTemplate\\.html)",
							"jobs." + localeName.toUpperCase() + ".html");
					
					templateFile = templateFile.replaceAll("(\\$\\{HtmlLangCode})", locale.langName);

					// now put the output

					File outFile = new File(destDirPath + "log." + localeName.toUpperCase() + ".html");
					outFile.createNewFile();

					FileOutputStream fop = new FileOutputStream(outFile);
					OutputStreamWriter owriter = new OutputStreamWriter(fop, "UTF-8");

					owriter.write(templateFile);
					owriter.close();
				}
				
				// put in the JS javascript

				templateFilePath = "/js/jobsTemplate.js";

				// The script templates get key substitution only. Unlike the HTML pages, they get
				// no link renaming and no ${HtmlLangCode}.
				jts = new File(destDirPath + templateFilePath);

				if (jts.exists()) {
					String templateFile = FileUtils.readFileToString(jts);

					for (String key : enCollection.keySet()) {

						String value = currentCollection.get(key);

						if (value != null) {
							templateFile = templateFile.replaceAll("(\\$\\{" + key + "})", Matcher.quoteReplacement(value));
						}
					}

					// now put the output

					File outFile = new File(destDirPath + "/js/jobs." + localeName.toUpperCase() + ".js");
					outFile.createNewFile();

					FileOutputStream fop = new FileOutputStream(outFile);
					OutputStreamWriter owriter = new OutputStreamWriter(fop, "UTF-8");

					owriter.write(templateFile);
					owriter.close();
				}

				templateFilePath = "/js/devicesTemplate.js";

				jts = new File(destDirPath + templateFilePath);

				if (jts.exists()) {
					String templateFile = FileUtils.readFileToString(jts);

					for (String key : enCollection.keySet()) {

						String value = currentCollection.get(key);

						if (value != null) {
							templateFile = templateFile.replaceAll("(\\$\\{" + key + "})", Matcher.quoteReplacement(value));
						}
					}

					// now put the output

					File outFile = new File(destDirPath + "/js/devices." + localeName.toUpperCase() + ".js");
					outFile.createNewFile();

					FileOutputStream fop = new FileOutputStream(outFile);
					OutputStreamWriter owriter = new OutputStreamWriter(fop, "UTF-8");

					owriter.write(templateFile);
					owriter.close();
				}

				templateFilePath = "/js/logTemplate.js";

				jts = new File(destDirPath + templateFilePath);

				if (jts.exists()) {
					String templateFile = FileUtils.readFileToString(jts);

					for (String key : enCollection.keySet()) {

						String value = currentCollection.get(key);

						if (value != null) {
							templateFile = templateFile.replaceAll("(\\$\\{" + key + "})", Matcher.quoteReplacement(value));
						}
					}

					// now put the output

					File outFile = new File(destDirPath + "/js/log." + localeName.toUpperCase() + ".js");
					outFile.createNewFile();

					FileOutputStream fop = new FileOutputStream(outFile);
					OutputStreamWriter owriter = new OutputStreamWriter(fop, "UTF-8");

					owriter.write(templateFile);
					owriter.close();
				}
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		} catch (XMLUtil.XMLParsingException e) 
		{
			e.printStackTrace();
		}
		
		// Printed even when an exception ended the run early.
		System.out.println("LocalizationUtil finished");
	}
}
