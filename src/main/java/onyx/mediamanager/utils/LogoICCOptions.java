/*
 * Holds one Logo color-management preset: ink limits and black-generation and balance settings, on
 * top of the fields inherited from ICCOptions. createFromFile and createFromXML both parse XML and
 * pass it to createFromDocument, which fills a new instance from a single Swatch/Data node and
 * keeps the field defaults for any absent element. createXMLString writes the settings back in the
 * same element layout, with TableSize offset by 3 in both directions. equals and hashCode compare
 * only the numeric and boolean settings, not id, name or readOnly.
 */
package onyx.mediamanager.utils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is used for storing Logo presets.
 */
public class LogoICCOptions extends ICCOptions
{
	/**
	 * These defaults stay whenever the parsed document lacks the matching element; for example, an
	 * empty Data node leaves totalInkLimit at 400 and greyBalance at 1, and the other ints and
	 * booleans at 0 and false.
	 */
	public int startBlack;
	public int blackInkLimit = 100;
	public int blackType;
	public int totalInkLimit = 400;
	public int cyanInkLimit = 100;
	public int magInkLimit = 100;
	public int yellowInkLimit = 100;
	public int blackWidth;
	public boolean blackBalance;
	public boolean brightenerCorrection;
	public int greyBalance = 1;


	/**
	 * Creates an instance of this class and reads in the settings from
	 * the given File object.
	 * 
	 * @param file The file to read the settings from
	 * @return An instance of this class initialized with the settings 
	 * contained in the given file object
	 */
	public static LogoICCOptions createFromFile(File file)
	{
		// A null or missing file returns null without parsing; a parse failure is printed and also
		// returns null.
		if (file != null && file.exists())
		{
			LogoICCOptions iccOptions = null;
			
			try 
			{
				Document doc = XMLUtil.loadXML(file);
				iccOptions = createFromDocument(doc);
				
				// Without a preset name, the file name minus its extension
				// is used as id and name.
				if (iccOptions != null && iccOptions.id == null)
				{
					// The last four characters are dropped, so "Gloss.xml" gives "Gloss"; this
					// also applies when createFromDocument skipped a missing or duplicated Data
					// node and returned a default instance with no id.
					iccOptions.id = file.getName().substring(0, file.getName().length() - 4);
					iccOptions.name = iccOptions.id;
				}
			}
			catch (XMLParsingException e)
			{
				e.printStackTrace();
			}
			
			return iccOptions;
		}
		
		return null;
	}
	
	
	/**
	 * Unlike createFromFile, this has no file-name fallback, so a document without PresetName
	 * leaves id and name unset here; a parse error is printed and null is returned.
	 */
	public static LogoICCOptions createFromXML(String xmlOptions)
	{
		LogoICCOptions iccOptions = null;
		
		try
		{
			Document doc = XMLUtil.loadXML(xmlOptions);
			iccOptions = createFromDocument(doc);
		}
		catch (XMLParsingException e)
		{
			e.printStackTrace();
		}
		
		return iccOptions;
	}

	
	/**
	 * Returns null only when CMMName names something other than Logo, ignoring case. With zero or
	 * several Swatch/Data nodes nothing is read and the default-valued instance is returned.
	 * Values go through Integer.valueOf, so a non-numeric attribute throws NumberFormatException,
	 * which neither caller catches.
	 */
	private static LogoICCOptions createFromDocument(Document doc)
	{
		LogoICCOptions iccOptions = new LogoICCOptions();

		NodeList swatches = XMLUtil.getNodes(doc, "Swatch/Data");
		if (swatches.getLength() == 1)
		{
			Node node = swatches.item(0);

			String cmmName = XMLUtil.getAttributeValue(node, "CMMName/@value");
			if (cmmName == null)
			{
				// A missing CMMName counts as Logo, so the document is still accepted.
				cmmName = "Logo";
			}
			else if (0 == cmmName.compareToIgnoreCase("Logo")== false)
			{
				// The chained test reads as (0 == compare) == false, so "logo" or "LOGO" passes
				// and any other CMMName rejects the whole document.
				return null;
			}						
			String presetName = XMLUtil.getAttributeValue(node, "PresetName/@value");
			if (presetName != null)
			{
				// The untranslated preset name becomes the id, while name may be replaced below by
				// a translation.
				iccOptions.id = presetName;
				iccOptions.name = presetName;
			}
			
			// If the locale is different from the default locale of English-US
			// then see if there is a translation for the given locale.
			Locale locale = OnyxApp.getRunningLocale();
			// For example, a ko_KR locale looks up PresetName/Translation[@lang="ko-KR"]; en_US
			// skips the lookup and keeps the plain PresetName.
			if (locale.equals(Locale.US) == false)
			{
				// Convert the locale String (e.g. ko_KR) to the form
				// (e.g. ko-KR) used by Logo
				String sLocale = locale.toString().replace("_", "-");
				
				// Override default value if there is a translation
				presetName = XMLUtil.getAttributeValue(node, "PresetName/Translation[@lang=\"" + sLocale + "\"]/@value");
				if (presetName != null)
				{
					// Only the display name changes, so id does not depend on the running locale.
					iccOptions.name = presetName;
				}
			}
			
			String readOnly = XMLUtil.getAttributeValue(node, "ReadOnly/@value");
			// Flags are stored as integers and any non-zero value means true, so "2" also sets
			// readOnly.
			if (readOnly != null)
				iccOptions.readOnly = Integer.valueOf(readOnly) != 0;
			
			String startBlack = XMLUtil.getAttributeValue(node, "StartBlack/@value");
			if (startBlack != null)
				iccOptions.startBlack = Integer.valueOf(startBlack);
			
			String blackInkLimit = XMLUtil.getAttributeValue(node, "BlackInkLimit/@value");
			if (blackInkLimit != null)
				iccOptions.blackInkLimit = Integer.valueOf(blackInkLimit);
			
			String blackType = XMLUtil.getAttributeValue(node, "BlackType/@value");
			if (blackType != null)
				iccOptions.blackType = Integer.valueOf(blackType);
			
			String totalInkLimit = XMLUtil.getAttributeValue(node, "TotalInkLimit/@value");
			if (totalInkLimit != null)
				iccOptions.totalInkLimit = Integer.valueOf(totalInkLimit);
			
			String cyanInkLimit = XMLUtil.getAttributeValue(node, "CyanInkLimit/@value");
			if (cyanInkLimit != null)
				iccOptions.cyanInkLimit = Integer.valueOf(cyanInkLimit);
			
			String magInkLimit = XMLUtil.getAttributeValue(node, "MagInkLimit/@value");
			if (magInkLimit != null)
				iccOptions.magInkLimit = Integer.valueOf(magInkLimit);
			
			String yellowInkLimit = XMLUtil.getAttributeValue(node, "YellowInkLimit/@value");
			if (yellowInkLimit != null)
				iccOptions.yellowInkLimit = Integer.valueOf(yellowInkLimit);
			
			String blackWidth = XMLUtil.getAttributeValue(node, "BlackWidth/@value");
			if (blackWidth != null)
				iccOptions.blackWidth = Integer.valueOf(blackWidth);
			
			String blackBalance = XMLUtil.getAttributeValue(node, "BlackBalance/@value");
			if (blackBalance != null)
				iccOptions.blackBalance = Integer.valueOf(blackBalance) != 0;
			
			String inputProfileSize = XMLUtil.getAttributeValue(node, "InputProfileSize/@value");
			if (inputProfileSize != null)
				iccOptions.inputProfileSize = Integer.valueOf(inputProfileSize) != 0;
			
			String brightenerCorrection = XMLUtil.getAttributeValue(node, "BrightenerCorrection/@value");
			if (brightenerCorrection != null)
				iccOptions.brightenerCorrection = Integer.valueOf(brightenerCorrection) != 0;
			
			String greyBalance = XMLUtil.getAttributeValue(node, "GreyBalance/@value");
			if (greyBalance != null)
				iccOptions.greyBalance = Integer.valueOf(greyBalance);
			
			// TableSize is stored offset by 3 in the file
			String tableSize = XMLUtil.getAttributeValue(node, "TableSize/@value");
			// A stored 5 becomes tableSize 2; createXMLString adds the 3 back, so the stored value
			// round-trips.
			if (tableSize != null)
				iccOptions.tableSize = Integer.valueOf(tableSize) - 3;
			
			String iccProfileVersion = XMLUtil.getAttributeValue(node, "ICCProfileVersion/@value");
			if (iccProfileVersion != null)
				iccOptions.iccProfileVersion = Integer.valueOf(iccProfileVersion);
			
			String gamutMapping = XMLUtil.getAttributeValue(node, "GamutMapping/@value");
			if (gamutMapping != null)
				iccOptions.gamutMapping = Integer.valueOf(gamutMapping);
			
			String viewLightSource = XMLUtil.getAttributeValue(node, "ViewLightSource/@value");
			if (viewLightSource != null)
				iccOptions.viewLightSource = Integer.valueOf(viewLightSource);
		}
		
		return iccOptions;
	}
	
	
	/**
	 * Writes the layout createFromDocument reads, always with CMMName Logo. PresetName is not
	 * written, so this output read back by createFromXML has no id or name, while createFromFile
	 * falls back to the file name. Elements follow HashMap iteration order, not declaration order;
	 * parsing does not depend on it.
	 */
	@Override
	public String createXMLString()
	{
		HashMap<String,Object> fields = new HashMap<String, Object>();
		
		// Booleans are written as 1 or 0, matching the non-zero test used when reading.
		fields.put("ReadOnly", readOnly ? 1 : 0);
		fields.put("CMMName", "Logo");
		fields.put("StartBlack", startBlack);
		fields.put("BlackInkLimit", blackInkLimit);
		fields.put("BlackType", blackType);
		fields.put("TotalInkLimit", totalInkLimit);
		fields.put("CyanInkLimit", cyanInkLimit);
		fields.put("MagInkLimit", magInkLimit);
		fields.put("YellowInkLimit", yellowInkLimit);
		fields.put("BlackWidth", blackWidth);
		fields.put("BlackBalance", blackBalance ? 1 : 0);
		fields.put("InputProfileSize", inputProfileSize ? 1 : 0);
		fields.put("BrightenerCorrection", brightenerCorrection ? 1 : 0);
		fields.put("GreyBalance", greyBalance);
		
		// TableSize in files is offset by 3
		fields.put("TableSize", tableSize + 3);
		
		fields.put("ICCProfileVersion", iccProfileVersion);
		fields.put("GamutMapping", gamutMapping);
		fields.put("ViewLightSource", viewLightSource);
		
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<Swatch>\n");
		sb.append(" <Data>\n");
		
	    // Each entry becomes one self-closing element such as <TotalInkLimit value="400"/>, which
	    // is the shape the Name/@value paths read.
	    for(String fieldName : fields.keySet())
	    {
	    	Object fieldValue = fields.get(fieldName);
	    	
	    	sb.append("  <" + fieldName + " value=\"" + fieldValue + "\"/>\n");
	    }
                   
        sb.append(" </Data>\n");
        sb.append("</Swatch>");
        
		return sb.toString();
	}

	
	/**
	 * Copies every setting plus name, id and readOnly into a new instance without calling
	 * super.clone.
	 */
	@Override
	public LogoICCOptions clone()
	{
		LogoICCOptions options = new LogoICCOptions();
		
		options.name = this.name;
		options.id = this.id;
		options.readOnly = this.readOnly;
		options.startBlack = this.startBlack;
		options.blackInkLimit = this.blackInkLimit;
		options.blackType = this.blackType;
		options.totalInkLimit = this.totalInkLimit;
		options.cyanInkLimit = this.cyanInkLimit;
		options.magInkLimit = this.magInkLimit;
		options.yellowInkLimit = this.yellowInkLimit;
		options.blackWidth = this.blackWidth;
		options.blackBalance = this.blackBalance;
		options.inputProfileSize = this.inputProfileSize;
		options.brightenerCorrection = this.brightenerCorrection;
		options.greyBalance = this.greyBalance;
		options.tableSize = this.tableSize;
		options.gamutMapping = this.gamutMapping;
		options.iccProfileVersion = this.iccProfileVersion;
		options.viewLightSource = this.viewLightSource;
		
		return options;
	}
	
    /**
     * Mixes the same sixteen settings that equals compares and leaves out id, name and readOnly,
     * so equal presets hash alike; 1231 and 1237 are the values Boolean.hashCode gives for true
     * and false.
     */
    @Override
	public int hashCode() 
    {
		final int prime = 31;
		int result = 1;
		
		result = prime * result + (blackBalance ? 1231 : 1237);
		result = prime * result + blackInkLimit;
		result = prime * result + blackType;
		result = prime * result + blackWidth;
		result = prime * result + (brightenerCorrection ? 1231 : 1237);
		result = prime * result + cyanInkLimit;
		result = prime * result + gamutMapping;
		result = prime * result + greyBalance;
		result = prime * result + iccProfileVersion;
		result = prime * result + (inputProfileSize ? 1231 : 1237);
		result = prime * result + magInkLimit;
		result = prime * result + startBlack;
		result = prime * result + tableSize;
		result = prime * result + totalInkLimit;
		result = prime * result + viewLightSource;
		result = prime * result + yellowInkLimit;
		
		return result;
	}

    /**
     * Presets with different names or ids but identical settings compare equal; the exact class
     * check stops a subclass instance from equalling this class.
     */
    @Override
	public boolean equals(Object obj) 
    {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		
		LogoICCOptions other = (LogoICCOptions) obj;
		if (blackBalance != other.blackBalance)
			return false;
		if (blackInkLimit != other.blackInkLimit)
			return false;
		if (blackType != other.blackType)
			return false;
		if (blackWidth != other.blackWidth)
			return false;
		if (brightenerCorrection != other.brightenerCorrection)
			return false;
		if (cyanInkLimit != other.cyanInkLimit)
			return false;
		if (gamutMapping != other.gamutMapping)
			return false;
		if (greyBalance != other.greyBalance)
			return false;
		if (iccProfileVersion != other.iccProfileVersion)
			return false;
		if (inputProfileSize != other.inputProfileSize)
			return false;
		if (magInkLimit != other.magInkLimit)
			return false;
		if (startBlack != other.startBlack)
			return false;
		if (tableSize != other.tableSize)
			return false;
		if (totalInkLimit != other.totalInkLimit)
			return false;
		if (viewLightSource != other.viewLightSource)
			return false;
		if (yellowInkLimit != other.yellowInkLimit)
			return false;
		
		return true;
	}
}
