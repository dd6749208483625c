package onyx.framework.localization;

import java.util.Locale;
import java.util.StringTokenizer;

import onyx.framework.utils.XMLUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static helpers that convert between Locale objects, nested language/country/variant XML
 * elements, XPath strings and locale-tagged file names.
 */
public class LocaleUtilities {

/**
 * Gets the locale represented by a particular node.
 * @param node The Locale represented as a Node in an XMLLoc file.
 */
	static public Locale getLocale(Node node) {
	String language = null;
	String country = null;
	String variant = null;

		if(node == null) {
		return null;
		}
		
		// node must be an Element, or this cast throws ClassCastException. Only one step up the
		// tree is taken when the node is not itself a locale element.
		String tagName = ((Element)node).getTagName();

		if (!tagName.equals("variant") && !tagName.equals("country") && !tagName.equals("language")) {
		node = node.getParentNode();
			
			if(node == null) {
			return null;
			}
		}

		// Expects nesting language > country > variant and reads each level's name attribute.
		if (((Element)node).getTagName().equalsIgnoreCase("variant")) {
		variant = ((Element)node).getAttribute("name");
		
			if (node.getParentNode() != null) {
			country = ((Element)node.getParentNode()).getAttribute("name");
			
				if (node.getParentNode().getParentNode() != null) {
				language = ((Element)node.getParentNode().getParentNode()).getAttribute("name");
				}
			}
		}
		else if (((Element)node).getTagName().equalsIgnoreCase("country")) {
		country = ((Element)node).getAttribute("name");
		
			if (node.getParentNode() != null) {
			language = ((Element)node.getParentNode()).getAttribute("name");
			}
		}
		else if (((Element)node).getTagName().equalsIgnoreCase("language")) {
		language = ((Element)node).getAttribute("name");
		}
		
		// DOM returns "" for a missing attribute. A missing language name therefore yields null,
		// and country and variant are ignored without their parents.
		return getLocale(language, country, variant);
	}

/**
 * Gets the locale specified by the language, country, and variant values.
 * Note that each consecutive parameter is dependent on those before it, i.e. 
 * if variant is non-null, then both country and language are required.
 * @param language The language code (ISO standard, lowercase) for the Locale being retrieved.
 * @param country The country code (ISO standard, uppercase) for the Locale being "retrieved".
 * @param variant The variant string for the Locale being "retrieved".
 */
	static public Locale getLocale(String language, String country, String variant) {
		// Null and "" are treated alike. Country is ignored without a language, and variant
		// without a country.
		if (language != null && !language.equals("")) {
			if (country != null && !country.equals("")) {
				if (variant != null && !variant.equals("")) {
					return new Locale(language, country, variant);
				}
				else {
					return new Locale(language, country);
				}
			}
			else {
				return new Locale(language);
			}
		}
		
	return null;
	}

/**
 * Gets the XPath expression for the Locale specified by the language, country, and variant values.
 * Note that each consecutive parameter is dependent on those before it, i.e. 
 * if variant is non-null, then both country and language are required.
 * @param language The language for the locale expression.
 * @param country The country for the locale expression.
 * @param variant The variant for the locale expression.
 * @return An XPath expression, not including any prior context, consisting of the language, country, and variant elements.
 */
	static public String getLocaleExpression(String language, String country, String variant) {
		// Values sit unescaped inside single quotes, so they must not contain an apostrophe.
		// Example: ("en","US","") gives "/language[@name='en']/country[@name='US']", and
		// ("","US","") gives "//country[@name='US']".
		String xpath = "";
		
		if (language != null && !language.equals("")) {
		       xpath += "/language";
		       xpath += "[@name='" + language + "']";
			   
			   if (country != null && !country.equals("")) {
			       xpath += "/country";
			       xpath += "[@name='" + country + "']";

				   if (variant != null && !variant.equals("")) {
				       xpath += "/variant";
				       xpath += "[@name='" + variant + "']";
				   }
			   }
		}
		else if (country != null && !country.equals("")) {
		        xpath += "//country";
		        xpath += "[@name='" + country + "']";
				
				if (variant != null && !variant.equals("")) {
				    xpath += "/variant";
					xpath += "[@name='" + variant + "']";
				}
		}
		else if (variant != null && !variant.equals("")) {
		        xpath += "//variant";
		        xpath += "[@name='" + variant + "']";
		}
		else {
		    // All three empty gives just "//".
		    xpath += "//";
		}
		
	return xpath;
	}

/**
 * Gets the XPath expression for the Locale parameter.
 * @param locale The Locale from which the XPath expression is built.
 * @return An XPath expression, not including any prior context, consisting of the language, country, and variant elements.
 */
	static public String getLocaleExpression(Locale locale) {
	String language = "";
	String country = "";
	String variant = "";

		if (locale == null) {
		// A null locale gives "", not the "//" that empty fields give.
		return "";
		}
		
		language = locale.getLanguage();
		country = locale.getCountry();
		variant = locale.getVariant();
		
		return LocaleUtilities.getLocaleExpression(language, country, variant);
	}

/**
 * Gets the Locales node for the Locale parameter.
 * @param locNode The Node under which the locale nodes are located.
 * @param locale The Locale object that is checked for in locNode.
 */ 
	static public Node getLocaleNode(Node locNode, Locale locale) {
	String language = "";
	String country = "";
	String variant = "";

		if (locale == null || locNode == null) {
		return null;
		}
		
		language = locale.getLanguage();
		country = locale.getCountry();
		variant = locale.getVariant();
		
		return getLocaleNode(locNode, language, country, variant);
	}

/**
 * Gets the Locales node the for Locale built from the language, country, and variant parameters,
 * creating the missing nodes.
 * @param locNode The Node under which the locale nodes are located.
 * @param language The language of the Locale being checked for.
 * @param country The country of the Locale being checked for.
 * @param variant The variant of the Locale being checked for.
 */
	static public Node getLocaleNode(Node locNode, String language, String country, String variant) {
	// The extra '/' turns "/language[...]" into "//language[...]". Example for en_US:
	// "//language[@name='en']/country[@name='US']".
	String xpath = '/' + getLocaleExpression(language, country, variant);
	NodeList nodeList = XMLUtil.getNodes(locNode, xpath);

		//It exists already
		//  We're ok
		if (nodeList.getLength() >= 1) {
		Node localeNode = nodeList.item(0);
			
			return localeNode;
		}
	
		//look for the correct branch
		//if there is no such branch as that, create it (them)
	Element langElement = null;
	Element ctryElement = null;
	Element variElement = null;

		// The branch lookup uses a double leading slash, as the first lookup does. A language element
		// is created directly under locNode even when language is empty.
		String branchXpath = "//language[@name='" + language + "']";
		nodeList = XMLUtil.getNodes(locNode, branchXpath);

		if (nodeList.getLength() == 0) {
		langElement = locNode.getOwnerDocument().createElement("language");
		langElement.setAttribute("name", language);
		locNode.appendChild(langElement);
		}
		else {
		langElement = (Element)nodeList.item(0);
		}
			
		if (country != null && !country.equals("")) {
			branchXpath += "/country[@name='" + country + "']";
			nodeList = XMLUtil.getNodes(locNode, branchXpath);
		
			if (nodeList.getLength() == 0) {
			ctryElement = locNode.getOwnerDocument().createElement("country");
			ctryElement.setAttribute("name", country);
			langElement.appendChild(ctryElement);
			}
			else {
			ctryElement = (Element)nodeList.item(0);
			}
				
			// A variant is only ever created under a country, never directly under a language.
			if (variant != null && !variant.equals("")) {
			nodeList = XMLUtil.getNodes(locNode, branchXpath + "/variant[@name='" + variant + "']");
			
				if (nodeList.getLength() == 0) {
				variElement = locNode.getOwnerDocument().createElement("variant");
				variElement.setAttribute("name", variant);
				ctryElement.appendChild(variElement);
				}
			}
		}

	// Re-runs the original lookup, so the node returned is the one that expression finds. If the
	// created branch doesn't match it, null is returned.
	nodeList = XMLUtil.getNodes(locNode, xpath);

		if (nodeList.getLength() >= 1) {
		Node localeNode = nodeList.item(0);
		
			return localeNode;	
		}
	
	return null;
	}

	/**
	 * Generates a filename for a resource in a particular Locale based off a base filename.
	 * @param lang The Locale to generate the new resource for.
	 * @param filename The base filename that will have the Locale information inserted into it.
	 */
	static public String getLocaleResource(Locale lang, String filename) {
		// Only the last dot splits, and only at index > 0. "a.b.xml" with ja gives "a.b_ja.xml",
		// and ".rc" is treated as having no extension.
		int period = filename.lastIndexOf(".");
		
		String name = null;
		String ext = null;

		if (period > 0) {
			name = filename.substring(0, period);
			ext = filename.substring(period + 1, filename.length());
		}
		else {
			name = filename;
			ext = "";
		}

		String language = lang.getLanguage();
		String country = lang.getCountry();
		String variant = lang.getVariant();

		StringBuffer buff = new StringBuffer(name);

		if (language.length() > 0) {
			buff.append("_" + language);

			if (country.length() > 0) {
				buff.append("_" + country);

				if (variant.length() > 0) {
					buff.append("_" + variant);
				}
			}
		}

		// The dot is added even with no extension: "strings" with ja gives "strings_ja.".
		buff.append("." + ext);
		
		return buff.toString();
	}
	
	/**
	 * Creates a Locale object from a underscore-delimited string in the format of 'language'_'country'_'variant'
	 * @param localeName
	 * @return Locale built from the input 
	 */
	public static Locale getLocale(String localeName){
		// Empty parts are skipped, so "en__POSIX" yields country "POSIX" rather than a variant.
		// Parts beyond the third are ignored.
		StringTokenizer tokenizer = new StringTokenizer(localeName, "_");

		String tokens[] = new String[] {"", "", ""};	
		int idx=0;

		while (tokenizer.hasMoreTokens()){
			String token = tokenizer.nextToken();
			if (token != null){
				tokens[idx++]=token;
			}
			if (idx >= 3){
				break;
			}
		}
		
		return new Locale(tokens[0], tokens[1],	tokens[2]);
	}
	
	/**
	 * Obtains the Onyx 3 language code for the supplied Locale object.
	 * @param locale The language to get the code for.
	 * @return Onyx 3 language code
	 */
	public static String getOnyx3Language(Locale locale){
		// A null locale, or any language not listed below (English included), gives "ENU". Only
		// the language is checked, except for Chinese.
		String rtnStr = "ENU";
		
		if(locale != null) {
			String lang = locale.getLanguage();
			
			if (lang.equals("cs")){
				rtnStr = "CSY";
			}
			else if (lang.equals(Locale.GERMAN.getLanguage())) {
				rtnStr = "DEU";
			}
			else if (lang.equals("el")) {
				rtnStr = "ELL";
			}
			else if (lang.equals("es")) {
				rtnStr = "ESP";
			}
			else if (lang.equals(Locale.FRENCH.getLanguage())) {
				rtnStr = "FRA";
			}
			else if (lang.equals("hu")){
				rtnStr = "HUN";
			}
			else if (lang.equals(Locale.ITALIAN.getLanguage())) {
				rtnStr = "ITA";
			}
			else if (lang.equals(Locale.JAPANESE.getLanguage())){
				rtnStr = "JPN";
			}
			else if (lang.equals(Locale.KOREAN.getLanguage())){
				rtnStr = "KOR";
			}
			else if (lang.equals("nl")){
				rtnStr = "NLD";
			}
			else if (lang.equals("pl")){
				rtnStr = "PLK";
			}
			else if (lang.equals("pt")){
				rtnStr = "PTG";
			}
			else if (lang.equals("ru")){
				rtnStr = "RUS";
			}
			else if (lang.equals("tr")) {
				rtnStr = "TRK";
			}
			else if (lang.equals(Locale.CHINESE.getLanguage())) {
				// Chinese with Taiwan's country code gives "CHT"; Chinese with any other country,
				// or none, gives "ZHS".
				if (locale.getCountry().equals(Locale.TAIWAN.getCountry())) {
					rtnStr = "CHT";
				}
				else {
					rtnStr = "ZHS";
				}
			}
	    }
		
		return rtnStr;
	}
}
