/*
 * Holds the settings of an ICC profile preset and converts them to and from an XML swatch
 * document. createFromFile and createFromXML parse the XML and pass the document to
 * createFromDocument. That method starts from the field defaults and overwrites each field whose
 * element appears under Swatch/Data. createFromFile then names an unnamed preset after its file.
 * createXMLString writes the settings back as one element per setting, each carrying a value
 * attribute, and clone, equals and hashCode let callers copy and compare presets by their
 * settings.
 */
package onyx.mediamanager.utils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.XMLUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ICC default profile options.
 */
@LanguageResourceKey("mediamanager/utils")
public class OnyxICCOptions extends ICCOptions
{
	/**
	 * Initial values act as defaults, because createFromDocument assigns a field only when its
	 * element is present; a preset lacking BlackInkLimitAch, for example, keeps 100.
	 */
	public boolean multiColor = false;
	public int spotColors = 0, selectedSpotColors = 0, selectedColors = 0;
	public int startBlackAch, blackInkLimitAch = 100, blackTypeAch;
	public int gcrType;
	public int endCMY = 100;
	public boolean enableBlackGeneration = true;
	public int startBlackCh, blackInkLimitCh = 100, blackTypeCh;
	/**
	 * Read from the file when stored; otherwise createFromDocument derives it from totalInkLimit
	 * and the color count.
	 */
	public double totalInkLimitScalar = 1.0;
	public int totalInkLimit;
	/**
	 * Null or empty means no custom source; createXMLString writes the element only when the
	 * string is non-empty.
	 */
	public String customLightSource;
	public boolean balanceCMYGray = true;
	public boolean improvedInterpolation = false, dynamicInkSeparation = false; 
	public boolean chromaBoost = true; public double chromaBoostFactor; 
	public boolean rgbHueCompensation = false;
	public int saturationFactor;
	
	public int hifiStart, hifiEnd;
	public double hifiGamma; 
	public boolean applyMappingRelative;
	
	/**
	 * Returns null when the file is null or absent, or when parsing fails, in which case the stack
	 * trace is printed. A NumberFormatException from a non-numeric value is not caught here and
	 * reaches the caller.
	 */
	public static OnyxICCOptions createFromFile(File file)
	{
		if ((file == null) || (!file.exists())) return null;
		
		try
		{
			Document document = XMLUtil.loadXML(file);
			OnyxICCOptions options = createFromDocument(document);
			if (options != null)
			{
				// Without a preset name, fall back to the file name minus its extension
				if (options.id == null)
				{
					// Drops the last four characters, which assumes a four-character extension
					// such as ".xml": "Glossy.xml" gives id and name "Glossy".
					options.id = file.getName().substring(0, file.getName().length()-4); 
					options.name = options.id;
				}
			}
			return options;
		}
		catch (XMLUtil.XMLParsingException xpEx)
		{
			xpEx.printStackTrace();
		}		
		return null;
	}
	
	/**
	 * Parses in-memory XML text, such as the output of createXMLString. Unlike createFromFile, it
	 * leaves id and name null when PresetName is absent, and it returns null on a parse failure.
	 */
	public static OnyxICCOptions createFromXML(String xmlString)
	{
		try
		{
			Document document = XMLUtil.loadXML(xmlString);
			return createFromDocument(document);
		}
		catch (XMLUtil.XMLParsingException xpEx)
		{
			xpEx.printStackTrace();
		}		
		return null;
	}
	
	/**
	 * Create an OnyxICCOptions object from an xml document.
	 * @param document the parsed preset
	 * @return the options, or null if the document is not an ONYXIcc preset
	 */
	private static OnyxICCOptions createFromDocument(Document document)
	{
		// Every field starts at its declared default, so any element missing from the document
		// leaves that default in place.
		OnyxICCOptions options = new OnyxICCOptions();
		NodeList swatches = XMLUtil.getNodes(document, "Swatch/Data");
		// With zero or several Swatch/Data nodes nothing is read, and the default-filled object is
		// returned rather than null; only a missing or different CMMName yields null.
		if (swatches.getLength() == 1)
		{		
			Node swatch = swatches.item(0);
			// Check this is an ONYXIcc preset
	    	String name = XMLUtil.getAttributeValue(swatch, "CMMName/@value");
			if (name == null || name.compareToIgnoreCase("ONYXIcc") != 0)
				return null;
			name = XMLUtil.getAttributeValue(swatch, "PresetName/@value");
	    	if (name != null) 
	    	{
				options.id = name;
				options.name = name;
	        }
	    	// Under the US locale the plain PresetName stays as the display name. Other locales
	    	// look for a Translation whose lang matches the locale with the underscore turned into
	    	// a hyphen, so de_DE looks up lang="de-DE". When no such Translation exists, the plain
	    	// name is kept.
	    	Locale runningLocale = OnyxApp.getRunningLocale();
	    	// Check for any matching localised name
	 	    if (!runningLocale.equals(Locale.US))
	 	    {
		 	    String lang = runningLocale.toString().replace("_", "-");
				name = XMLUtil.getAttributeValue(swatch, "PresetName/Translation[@lang=\""+lang+"\"]/@value");
		    	if (name != null)
					options.name = name;
	 	    }
	    	
	    	String readOnly = XMLUtil.getAttributeValue(swatch, "ReadOnly/@value");
	    	if (readOnly != null) 
	    		options.readOnly = Integer.valueOf(readOnly) != 0;
	    	String numColors = XMLUtil.getAttributeValue(swatch, "NumColors/@value");
	    	if (numColors != null) 
	    		options.colors = Integer.valueOf(numColors);
	    	// Only the presence of a MultiColor element matters, and its content is ignored. It is
	    	// looked up from the document root under Swatch/Definition, not inside the data node.
	    	NodeList multiColor = XMLUtil.getNodes(document, "Swatch/Definition/MultiColor");
	    	if (multiColor != null && multiColor.item(0) != null)
	    		options.multiColor = true;
	    	String spotColors = XMLUtil.getAttributeValue(swatch, "NumSpotColors/@value");
	    	if (spotColors != null) 
	    		options.spotColors = Integer.valueOf(spotColors);
	    	String selectedSpotColors = XMLUtil.getAttributeValue(swatch, "NumSelectedSpotColors/@value");
	    	if (selectedSpotColors != null) 
	    		options.selectedSpotColors = Integer.valueOf(selectedSpotColors);
	    	String selectedColors = XMLUtil.getAttributeValue(swatch, "NumSelectedColors/@value");
	    	if (selectedColors != null) 
	    		options.selectedColors = Integer.valueOf(selectedColors);
    		String enableBlackGeneration = XMLUtil.getAttributeValue(swatch, "EnableBlackGeneration/@value");
	    	if (enableBlackGeneration != null) 
	    		options.enableBlackGeneration = Integer.valueOf(enableBlackGeneration) != 0;
    		String startBlackAch = XMLUtil.getAttributeValue(swatch, "StartBlackAch/@value");
	    	if (startBlackAch != null) 
	    		options.startBlackAch = Integer.valueOf(startBlackAch);
    		String blackInkLimitAch = XMLUtil.getAttributeValue(swatch, "BlackInkLimitAch/@value");
	    	if (blackInkLimitAch != null) 
	    		options.blackInkLimitAch = Integer.valueOf(blackInkLimitAch);
    		String blackTypeAch = XMLUtil.getAttributeValue(swatch, "BlackTypeAch/@value");
	    	if (blackTypeAch != null) 
	    		options.blackTypeAch = Integer.valueOf(blackTypeAch);
    		// UCR is read first and GCRType second, so when both are present GCRType wins.
    		String gcrType = XMLUtil.getAttributeValue(swatch, "UCR/@value");
	    	if (gcrType != null)
	    		options.gcrType = Integer.valueOf(gcrType);
	    	gcrType = XMLUtil.getAttributeValue(swatch, "GCRType/@value");
	    	if (gcrType != null) 
	    		options.gcrType = Integer.valueOf(gcrType);
    		String endCMY = XMLUtil.getAttributeValue(swatch, "EndCMY/@value");
	    	if (endCMY != null) 
	    		options.endCMY = Integer.valueOf(endCMY);
    		String startBlackCh = XMLUtil.getAttributeValue(swatch, "StartBlackCh/@value");
	    	if (startBlackCh != null) 
	    		options.startBlackCh = Integer.valueOf(startBlackCh);
    		String blackInkLimitCh = XMLUtil.getAttributeValue(swatch, "BlackInkLimitCh/@value");
	    	if (blackInkLimitCh != null) 
	    		options.blackInkLimitCh = Integer.valueOf(blackInkLimitCh);
    		String blackTypeCh = XMLUtil.getAttributeValue(swatch, "BlackTypeCh/@value");
	    	if (blackTypeCh != null) 
	    		options.blackTypeCh = Integer.valueOf(blackTypeCh);
    		String totalInkLimit = XMLUtil.getAttributeValue(swatch, "TotalInkLimit/@value");
	    	if (totalInkLimit != null) 
	    		options.totalInkLimit = Integer.valueOf(totalInkLimit);
    		String totalInkLimitScalar = XMLUtil.getAttributeValue(swatch, "TotalInkLimitScalar/@value");
	    	// When no scalar is stored, it is derived as a fraction of the maximum: totalInkLimit
	    	// divided by 100 per ink, counting selectedColors, or colors when selectedColors is
	    	// zero. For example, totalInkLimit 300 with 4 colors and no selection gives 300 / 400
	    	// = 0.75. This depends on TotalInkLimit, NumColors and NumSelectedColors having
	    	// already been read above.
	    	if (totalInkLimitScalar != null)
	    		options.totalInkLimitScalar = Double.valueOf(totalInkLimitScalar);
	    	else
		    	options.totalInkLimitScalar = options.totalInkLimit/(100.0 * (options.selectedColors == 0 ? options.colors : options.selectedColors));
    		String tableSize = XMLUtil.getAttributeValue(swatch, "TableSize/@value");
	    	if (tableSize != null) 
	    		options.tableSize = Integer.valueOf(tableSize) - 3;
    		String iccProfileVersion = XMLUtil.getAttributeValue(swatch, "ICCProfileVersion/@value");
	    	if (iccProfileVersion != null) 
	    		options.iccProfileVersion = Integer.valueOf(iccProfileVersion);
    		String gamutMapping = XMLUtil.getAttributeValue(swatch, "GamutMapping/@value");
	    	if (gamutMapping != null) 
	    		options.gamutMapping = Integer.valueOf(gamutMapping);
	    	String viewLightSource = XMLUtil.getAttributeValue(swatch, "ViewLightSource/@value");
	    	if (viewLightSource != null) 
	    		options.viewLightSource = Integer.valueOf(viewLightSource);
	    	String customLightSource = XMLUtil.getAttributeValue(swatch, "CustomLightSource/@value");
	    	if (customLightSource != null) 
	    		options.customLightSource = customLightSource;
			String inputProfileSize = XMLUtil.getAttributeValue(swatch, "InputProfileSize/@value");
			if (inputProfileSize != null) 
				options.inputProfileSize = Integer.valueOf(inputProfileSize) != 0;
		   	String balanceCMYGray = XMLUtil.getAttributeValue(swatch, "BalanceCMYGray/@value");
	    	if (balanceCMYGray != null) 
	    		options.balanceCMYGray = Integer.valueOf(balanceCMYGray) != 0;
		   	String improvedInterpolation = XMLUtil.getAttributeValue(swatch, "ImprovedInterpolation/@value");
	    	if (improvedInterpolation != null)
	    		options.improvedInterpolation = Integer.valueOf(improvedInterpolation) != 0;
		   	String dynamicInkSep = XMLUtil.getAttributeValue(swatch, "DynamicInkSeparation/@value");
	    	if (dynamicInkSep != null)
	    		options.dynamicInkSeparation = Integer.valueOf(dynamicInkSep) != 0;
		   	String enableChromaBoost = XMLUtil.getAttributeValue(swatch, "ChromaBoost/@value");
	    	if (enableChromaBoost != null)
	    		options.chromaBoost = Integer.valueOf(enableChromaBoost) != 0;
		   	String chromaBoostFactor = XMLUtil.getAttributeValue(swatch, "ChromaBoostFactor/@value");
	    	if (chromaBoostFactor != null)
	    		options.chromaBoostFactor = Double.valueOf(chromaBoostFactor);
		   	String applyMappingRelative = XMLUtil.getAttributeValue(swatch, "ApplyMappingRelative/@value");
	    	if (applyMappingRelative != null)
	    		options.applyMappingRelative = Integer.valueOf(applyMappingRelative) != 0;
		   	String enableRgbHueCompensation = XMLUtil.getAttributeValue(swatch, "RgbHueCompensation/@value");
	    	if (enableRgbHueCompensation != null)
	    		options.rgbHueCompensation = Integer.valueOf(enableRgbHueCompensation) != 0;
		   	String saturationFactor = XMLUtil.getAttributeValue(swatch, "SaturationFactor/@value");
	    	if (saturationFactor != null)
	    		options.saturationFactor = Integer.valueOf(saturationFactor);
		   	String startHiFi = XMLUtil.getAttributeValue(swatch, "StartHiFi/@value");
	    	if (startHiFi != null)
	    		options.hifiStart = Integer.valueOf(startHiFi);
		   	String endHiFi = XMLUtil.getAttributeValue(swatch, "EndHiFi/@value");
	    	if (endHiFi != null)
	    		options.hifiEnd = Integer.valueOf(endHiFi);
		   	String gammaHiFi = XMLUtil.getAttributeValue(swatch, "GammaHiFi/@value");
	    	if (gammaHiFi != null)
	    		options.hifiGamma = Double.valueOf(gammaHiFi);
	    }
		return options;
	}

	/**
	 * Builds the xml preset text for these options.
	 * @return the xml string
	 */
	@Override
	public String createXMLString()
	{
		Object value;
		// Each setting goes into a map from element name to value, and booleans are written as 1
		// or 0 to match the integer test in createFromDocument. NumColors, the spot and selected
		// color counts, MultiColor and translated names are not written. A round trip through
		// createFromXML therefore leaves those at their defaults and sets name to id.
		HashMap<String, Object> values = new HashMap<String, Object>();
		
		values.put("PresetName", id);
		values.put("ReadOnly", readOnly ? 1 : 0);
		values.put("CMMName", "ONYXIcc");
		values.put("StartBlackAch", startBlackAch);
		values.put("BlackInkLimitAch", blackInkLimitAch);
		values.put("BlackTypeAch", blackTypeAch);
		values.put("GCRType", gcrType);
		values.put("EndCMY", endCMY);
		values.put("EnableBlackGeneration", enableBlackGeneration ? 1 : 0);
		values.put("StartBlackCh", startBlackCh);
		values.put("BlackInkLimitCh", blackInkLimitCh);
		values.put("BlackTypeCh", blackTypeCh);
		values.put("TotalInkLimitScalar", totalInkLimitScalar);
		values.put("TotalInkLimit", totalInkLimit);
		values.put("TableSize", tableSize + 3); // Stored table size is offset by 3
		values.put("ICCProfileVersion", iccProfileVersion); 
		values.put("GamutMapping", gamutMapping); 
		// A null or empty light source is omitted, so reading the result back leaves
		// customLightSource null.
		if ((customLightSource != null) && (customLightSource.length() > 0))
		{
			values.put("CustomLightSource", customLightSource);
		}
		values.put("ViewLightSource", viewLightSource);
		values.put("InputProfileSize", inputProfileSize ? 1 : 0);
		values.put("BalanceCMYGray", balanceCMYGray ? 1 : 0);
		values.put("ImprovedInterpolation", improvedInterpolation ? 1 : 0);
		values.put("DynamicInkSeparation", dynamicInkSeparation ? 1 : 0);
		values.put("ApplyMappingRelative", applyMappingRelative ? 1 : 0);
		values.put("ChromaBoost", chromaBoost ? 1 : 0);
		values.put("ChromaBoostFactor", chromaBoostFactor);
		values.put("RgbHueCompensation", rgbHueCompensation ? 1 : 0);
		values.put("SaturationFactor", saturationFactor);
		values.put("StartHiFi", hifiStart);
		values.put("EndHiFi", hifiEnd);
		values.put("GammaHiFi", hifiGamma);
		
		StringBuilder xmlStringBuilder = new StringBuilder();
		xmlStringBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xmlStringBuilder.append("<Swatch>\n");
		xmlStringBuilder.append(" <Data>\n");
		// HashMap iteration has no fixed order, so element order can differ between calls.
		// createFromDocument finds each element by name, so the order does not affect reading.
		for (String key : values.keySet())
		{
			value = values.get(key);
			// Values are XML escaped, so quotes, ampersands and angle brackets in a preset id or
			// light source keep the XML well formed.
			xmlStringBuilder.append("  <" + key + " value=\"" + escapeXml(String.valueOf(value)) + "\"/>\n");
		}
		xmlStringBuilder.append(" </Data>\n");		
		xmlStringBuilder.append("</Swatch>");		
		
		return xmlStringBuilder.toString();
	}

	/**
	 * Creates a field-by-field copy
	 * @return the copy
	 */
	@Override
	public OnyxICCOptions clone()
	{
		// The copy carries multiColor, hifiStart, hifiEnd and hifiGamma as well.
		OnyxICCOptions clone = new OnyxICCOptions();
		// Fields are assigned one by one, and the String fields are shared with the original,
		// which is possible because String is immutable.
		clone.colors = colors;
		clone.selectedColors = selectedColors;
		clone.spotColors = spotColors;
		clone.selectedSpotColors = selectedSpotColors;
		
		clone.name = name;
		clone.id = id;
		clone.readOnly = readOnly;
		clone.startBlackAch = startBlackAch;
		clone.blackInkLimitAch = blackInkLimitAch;
		clone.blackTypeAch = blackTypeAch;
		clone.gcrType = gcrType;
		clone.endCMY = endCMY;
		clone.enableBlackGeneration = enableBlackGeneration;
		clone.startBlackCh = startBlackCh;
		clone.blackInkLimitCh = blackInkLimitCh;
		clone.blackTypeCh = blackTypeCh;
		clone.totalInkLimitScalar = totalInkLimitScalar;
		clone.totalInkLimit = totalInkLimit;
		clone.tableSize = tableSize;
		clone.iccProfileVersion = iccProfileVersion;
		clone.gamutMapping = gamutMapping;
		clone.viewLightSource = viewLightSource;
		clone.customLightSource = customLightSource;
		clone.inputProfileSize = inputProfileSize;
		clone.balanceCMYGray = balanceCMYGray;
		clone.improvedInterpolation = improvedInterpolation;
		clone.dynamicInkSeparation = dynamicInkSeparation;
		clone.applyMappingRelative = applyMappingRelative;
		clone.chromaBoost = chromaBoost;
		clone.chromaBoostFactor = chromaBoostFactor;
		clone.rgbHueCompensation = rgbHueCompensation;
		clone.saturationFactor = saturationFactor;
		clone.hifiStart = hifiStart;
		clone.hifiEnd = hifiEnd;
		clone.hifiGamma = hifiGamma;
		clone.multiColor = multiColor;
 		return clone;
	}

	/**
	 * Ampersands are replaced first, because replacing them later would also turn the ampersand of
	 * each inserted entity into &amp;. For example, A&"B becomes A&amp;&quot;B.
	 */
	private static String escapeXml(String text)
	{
		return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String getString(final String key)
	{
		return ResourceProvider.Factory.getInstance().getString(StatusPanelCreator.class, key);
	}

	@Override
	public int hashCode()
	{
		// Folds in every setting that equals compares except hifiStart, so equal objects get equal
		// hashes. 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		final int prime = 31;
		int result = 1;
		long temp;
		result = prime * result + (balanceCMYGray ? 1231 : 1237);
		result = prime * result + blackInkLimitAch;
		result = prime * result + blackInkLimitCh;
		result = prime * result + blackTypeAch;
		result = prime * result + blackTypeCh;
		result = prime * result + ((customLightSource == null) ? 0 : customLightSource.hashCode());
		result = prime * result + (dynamicInkSeparation ? 1231 : 1237);
		result = prime * result + (enableBlackGeneration ? 1231 : 1237);  
		result = prime * result + endCMY;
		result = prime * result + gcrType;
		result = prime * result + gamutMapping;
		result = prime * result + iccProfileVersion;
		result = prime * result + (improvedInterpolation ? 1231 : 1237);
		result = prime * result + (inputProfileSize ? 1231 : 1237);
		result = prime * result + startBlackAch;
		result = prime * result + startBlackCh;
		result = prime * result + tableSize;
		temp = Double.doubleToLongBits(totalInkLimitScalar);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + viewLightSource;
		
		result = prime * result + (chromaBoost ? 1231 : 1237);
		// The factor is scaled before truncating so that fractional values still change the hash:
		// 0.5 gives 615, where a plain cast would give 0.
		result = prime * result + ((int)(chromaBoostFactor * 1231.0));
		result = prime * result + (rgbHueCompensation ? 1231 : 1237);
		result = prime * result + (applyMappingRelative ? 1231 : 1237);
		// saturationFactor is an int, widened to double so that its bits are folded in the same
		// way as a double field.
		temp = Double.doubleToLongBits(saturationFactor);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		// Requires an exact class match, so an instance of a subclass never equals an
		// OnyxICCOptions.
		if (getClass() != obj.getClass()) return false;
		OnyxICCOptions other = (OnyxICCOptions) obj;
		// Compares settings only: id, name, readOnly and the color counts are not checked, so two
		// presets that differ only in name are equal.
		if (balanceCMYGray != other.balanceCMYGray) return false;
		if (blackInkLimitAch != other.blackInkLimitAch) return false;
		if (blackInkLimitCh != other.blackInkLimitCh) return false;
		if (blackTypeAch != other.blackTypeAch) return false;
		if (blackTypeCh != other.blackTypeCh) return false;
		if (customLightSource == null)
		{
			if (other.customLightSource != null) return false;
		}
		else if (!customLightSource.equals(other.customLightSource)) return false;
		if (dynamicInkSeparation != other.dynamicInkSeparation) return false;
		if (enableBlackGeneration != other.enableBlackGeneration) return false;
		if (endCMY != other.endCMY) return false;
		if (gamutMapping != other.gamutMapping) return false;
		if (gcrType != other.gcrType) return false;
		if (iccProfileVersion != other.iccProfileVersion) return false;
		if (improvedInterpolation != other.improvedInterpolation) return false;
		if (inputProfileSize != other.inputProfileSize) return false;
		if (startBlackAch != other.startBlackAch) return false;
		if (startBlackCh != other.startBlackCh) return false;
		if (tableSize != other.tableSize) return false;
		if (Double.doubleToLongBits(totalInkLimitScalar) != Double.doubleToLongBits(other.totalInkLimitScalar)) return false;
		if (viewLightSource != other.viewLightSource) return false;
		
		if (chromaBoost != other.chromaBoost) return false;
		if (chromaBoostFactor != other.chromaBoostFactor) return false;
		if (rgbHueCompensation != other.rgbHueCompensation) return false;
		if (applyMappingRelative != other.applyMappingRelative) return false;
		if (saturationFactor != other.saturationFactor) return false;
		if (hifiStart != other.hifiStart) return false;
		
		return true;
	}
}
