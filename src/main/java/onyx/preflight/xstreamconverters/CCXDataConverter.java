/*
 * Converts CCXData color-management settings to and from XStream's hierarchical XML. marshal
 * writes a recognized preset as a lone description node. Any other setting gets a description, one
 * nested node per non-null profile, the embedded-profile flag, five black point compensation
 * flags, five rendering intents and the embedded render intent flag. unmarshal reads the child
 * nodes in any order and either restores a preset from its description or collects the parts and
 * builds a new CCXData after all children are read. writeProfile and readProfile handle the nested
 * profile nodes, while getHuesString and getHues pack pure hue flags into a decimal bitmask using
 * the constants below.
 */
package onyx.preflight.xstreamconverters;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import onyx.core.source.colormanagement.CCXData;
import onyx.core.source.colormanagement.ICCProfile;
import onyx.core.source.colormanagement.PureHues;

public class CCXDataConverter implements Converter {


	/**
	 * Each hue flag is its own power of two, so any set of the thirteen flags packs into one int
	 * without overlap. Stored hue values are decoded with these same masks, so the values must
	 * stay distinct and unchanged.
	 */
	private static final int RED = 0x01;
	private static final int GREEN = 0x02;
	private static final int BLUE = 0x04;
	
	private static final int CYAN = 0x08;
	private static final int MAGENTA = 0x10;
	private static final int YELLOW = 0x20;
	
	private static final int WHITE = 0x40;
	private static final int BLACKGRAY = 0x80;
	private static final int BLACKONLY = 0x100;
	private static final int HIFIORANGE = 0x200;
	private static final int HIFIRED = 0x400;
	private static final int HIFIGREEN = 0x800;
	/**
	 * This is the highest flag; with all thirteen flags set the mask is 0x1FFF, written as 8191.
	 */
	private static final int HIFIBLUE = 0x1000;										
			
	/**
	 * Handles CCXData objects
	 */
	@SuppressWarnings("unchecked")
	public boolean canConvert(Class type) {
		// Only an exact class match is accepted, so a subclass of CCXData is not handled by this
		// converter.
		return type.equals(CCXData.class);
	}

	/**
	 *
	 * This is the bulk of the work of the converter
	 * For one of the standard CCX settings only its description is written.
	 * Otherwise, for each profile that is set, this will output its name and
	 * location, and if there are any custom hues, it will output that as well
	 *
	 * * CmykImageProfile
	 * * + Profile
	 * *   + name (String)
	 * *   + path (String)
	 * *   + hues (Bitmask)
	 *
	 * followed by the embedded profile flag, the black point compensation
	 * flags and the rendering intents
	 *
	 */
	public void marshal(Object value, HierarchicalStreamWriter writer,
			MarshallingContext context) {

		// Presets are detected with CCXData.equals, so a custom setting that equals a preset is
		// saved as that preset's name alone.
		CCXData ccx = (CCXData) value;
		//Check to see is this was one of the standard
		//CCX profiles. If it was, we don't need to write more data
		if (ccx.equals(CCXData.default_3MMatchPrintCMYK))
		{
			// A preset writes only its description, and unmarshal rebuilds the whole setting from
			// this name, so each string here must match the one tested there.
			writer.startNode("description");
			writer.setValue("default_3MMatchPrintCMYK");
			writer.endNode();
		}
		else if (ccx.equals(CCXData.default_16BitRGBWebStandard))
		{
			writer.startNode("description");
			writer.setValue("default_16BitRGBWebStandard");
			writer.endNode();
		}
		else if (ccx.equals(CCXData.default_AllICCsOn))
		{
			writer.startNode("description");
			writer.setValue("default_AllICCsOn");
			writer.endNode();
		}
		else if (ccx.equals(CCXData.default_LighterImages))
		{
			writer.startNode("description");
			writer.setValue("default_LighterImages");
			writer.endNode();
		}
		else if (ccx.equals(CCXData.default_TiffWithEmbeddedICC))
		{
			writer.startNode("description");
			writer.setValue("default_TiffWithEmbeddedICC");
			writer.endNode();
		}
		else if (ccx.equals(CCXData.default_JapanColor))
		{
			writer.startNode("description");
			writer.setValue("default_JapanColor");
			writer.endNode();
		}
		else if (ccx.equals(CCXData.default_EuropeanPerceptual))
		{
			writer.startNode("description");
			writer.setValue("default_EuropeanPerceptual");
			writer.endNode();
		}
		else if (ccx.equals(CCXData.default_EuropeanColorimetric))
		{
			writer.startNode("description");
			writer.setValue("default_EuropeanColorimetric");
			writer.endNode();
		}
		else if (ccx.equals(CCXData.default_SaturationBoost))
		{
			writer.startNode("description");
			writer.setValue("default_SaturationBoost");
			writer.endNode();
		}
		else if (ccx.equals(CCXData.default_SaturationExtreme))
		{
			writer.startNode("description");
			writer.setValue("default_SaturationExtreme");
			writer.endNode();
		}
		else if (ccx.equals(CCXData.default_AllICCsOff))
		{
			writer.startNode("description");
			writer.setValue("default_AllICCsOff");
			writer.endNode();
		}
		else if (ccx.equals(CCXData.default_RecommendedG7Profiles))
		{
			writer.startNode("description");
			writer.setValue("default_RecommendedG7Profiles");
			writer.endNode();
		}
		else if (ccx.equals(CCXData.default_PremiumCoated))
		{
			writer.startNode("description");
			writer.setValue("default_PremiumCoated");
			writer.endNode();
		}
		else
		{
			//custom settings: write the description and every set profile
			writer.startNode("description");
			// For custom settings the description holds ccx.toString(). On reading, a value that
			// matches no preset name becomes the description passed to the full CCXData
			// constructor.
			writer.setValue(ccx.toString());
			writer.endNode();
			
			// Profile indices 0 to 4 map to cmykImage, cmykVector, rgbImage, rgbVector and
			// customImage, and getBPC and getIntent below use the same order. A null profile
			// writes no node, and unmarshal then passes null for that slot.
			if (ccx.getProfile(0) != null)
				writeProfile("cmykImage",ccx.getProfile(0),
						writer);
			if (ccx.getProfile(1) != null)
				writeProfile("cmykVector",ccx.getProfile(1),
						writer);
			
			if (ccx.getProfile(2) != null)
				writeProfile("rgbImage",ccx.getProfile(2),
						writer);
			if (ccx.getProfile(3) != null)
				writeProfile("rgbVector",ccx.getProfile(3),
						writer);
			if (ccx.getProfile(4) != null)
				writeProfile("customImage",ccx.getProfile(4),
						writer);

			writer.startNode("usesEmbeddedProfile");
			// Booleans are written as "true" or "false" and read back with Boolean.parseBoolean,
			// which yields false for any other text.
			writer.setValue(Boolean.toString(ccx.usesEmbeddedProfile()));
			writer.endNode();

			writer.startNode("cmykImageBPC");
			writer.setValue(Boolean.toString(ccx.getBPC(0)));
			writer.endNode();
			writer.startNode("cmykVectorBPC");
			writer.setValue(Boolean.toString(ccx.getBPC(1)));
			writer.endNode();
			writer.startNode("rgbImageBPC");
			writer.setValue(Boolean.toString(ccx.getBPC(2)));
			writer.endNode();
			writer.startNode("rgbVectorBPC");
			writer.setValue(Boolean.toString(ccx.getBPC(3)));
			writer.endNode();
			writer.startNode("customImageBPC");
			writer.setValue(Boolean.toString(ccx.getBPC(4)));
			writer.endNode();

			writer.startNode("cmykImageIntent");
			// Intents are written as their string values and are passed back unparsed to the
			// CCXData constructor.
			writer.setValue(ccx.getIntent(0));
			writer.endNode();
			writer.startNode("cmykVectorIntent");
			writer.setValue(ccx.getIntent(1));
			writer.endNode();
			writer.startNode("rgbImageIntent");
			writer.setValue(ccx.getIntent(2));
			writer.endNode();
			writer.startNode("rgbVectorIntent");
			writer.setValue(ccx.getIntent(3));
			writer.endNode();
			writer.startNode("customImageIntent");
			writer.setValue(ccx.getIntent(4));
			writer.endNode();

			writer.startNode("usesEmbeddedRenderIntents");
			writer.setValue(Boolean.toString(ccx.usesEmbeddedRenderIntents()));
			writer.endNode();

		}

	}

	/**
	 * Reads in an XML form of the CCX data
	 */
	public Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context) {

		// ccx stays null unless the description names a preset. Every other local starts at the
		// value a missing node leaves: null for profiles, intents and description, and false for
		// flags.
		CCXData ccx = null;
		String description = null;
		ICCProfile cmykImage = null;
		ICCProfile cmykVector = null;
		ICCProfile rgbImage = null;
		ICCProfile rgbVector = null;
		ICCProfile customImage = null;
		boolean usesEmbeddedProfile = false;
		String cmykImageIntent = null, cmykVectorIntent = null, rgbImageIntent = null,
			rgbVectorIntent = null, customImageIntent = null;
		boolean cmykImageBPC = false, cmykVectorBPC = false, rgbImageBPC = false,
			rgbVectorBPC = false, customImageBPC = false;
		boolean usesEmbeddedRenderIntents = false;
		// Children are matched case-insensitively and in any order, so the final object is built
		// only after the loop; nodes with other names are skipped.
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String nodeName = reader.getNodeName();
			if (nodeName.compareToIgnoreCase("description") == 0) {
				// Preset names are compared ignoring case. A value that matches none leaves ccx
				// null and is kept as the custom description.
				description = reader.getValue();
				if (description.compareToIgnoreCase("default_3MMatchPrintCMYK") == 0)
				{
					// Once a preset is chosen, the remaining nodes are still read, but their
					// values go unused because the custom constructor below runs only when ccx is
					// null.
					ccx = new CCXData(CCXData.default_3MMatchPrintCMYK);
				}
				else if (description.compareToIgnoreCase("default_16BitRGBWebStandard") == 0)
				{
					ccx = new CCXData(CCXData.default_16BitRGBWebStandard);
				}
				else if (description.compareToIgnoreCase("default_AllICCsOn") == 0)
				{
					ccx = new CCXData(CCXData.default_AllICCsOn);
				}
				else if (description.compareToIgnoreCase("default_LighterImages") == 0)
				{
					ccx = new CCXData(CCXData.default_LighterImages);
				}
				else if (description.compareToIgnoreCase("default_TiffWithEmbeddedICC") == 0)
				{
					ccx = new CCXData(CCXData.default_TiffWithEmbeddedICC);
				}
				else if (description.compareToIgnoreCase("default_JapanColor") == 0)
				{
					ccx = new CCXData(CCXData.default_JapanColor);
				}
				else if (description.compareToIgnoreCase("default_EuropeanPerceptual") == 0)
				{
					ccx = new CCXData(CCXData.default_EuropeanPerceptual);
				}
				else if (description.compareToIgnoreCase("default_EuropeanColorimetric") == 0)
				{
					ccx = new CCXData(CCXData.default_EuropeanColorimetric);
				}
				else if (description.compareToIgnoreCase("default_SaturationBoost") == 0)
				{
					ccx = new CCXData(CCXData.default_SaturationBoost);
				}
				else if (description.compareToIgnoreCase("default_SaturationExtreme") == 0)
				{
					ccx = new CCXData(CCXData.default_SaturationExtreme);
				}
				else if (description.compareToIgnoreCase("default_AllICCsOff") == 0)
				{
					ccx = new CCXData(CCXData.default_AllICCsOff);
				}
				else if (description.compareToIgnoreCase("default_RecommendedG7Profiles") == 0)
				{
					ccx = new CCXData(CCXData.default_RecommendedG7Profiles);
				}
				else if (description.compareToIgnoreCase("default_PremiumCoated") == 0)
				{
					ccx = new CCXData(CCXData.default_PremiumCoated);
				}
			}
			else if (nodeName.compareToIgnoreCase("cmykImage") == 0) 
			{
				// readProfile consumes this profile node's own children while the reader is inside
				// it. The default passed in supplies the starting values: CMYK for both CMYK
				// slots, RGB for both RGB slots and the custom default for customImage.
				cmykImage = readProfile(ICCProfile.DefaultCMYKProfile, reader);
			}
			else if (nodeName.compareToIgnoreCase("cmykVector") == 0) 
			{
				cmykVector = readProfile(ICCProfile.DefaultCMYKProfile, reader);
			}
			else if (nodeName.compareToIgnoreCase("rgbImage") == 0) 
			{
				rgbImage = readProfile(ICCProfile.DefaultRGBProfile, reader);
			}
			else if (nodeName.compareToIgnoreCase("rgbVector") == 0) 
			{
				rgbVector = readProfile(ICCProfile.DefaultRGBProfile, reader);
			}
			else if (nodeName.compareToIgnoreCase("customImage") == 0) 
			{
				customImage = readProfile(ICCProfile.DefaultCustomProfile, reader);
			}
			else if (nodeName.compareToIgnoreCase("usesEmbeddedProfile") == 0) 
			{
				usesEmbeddedProfile = Boolean.parseBoolean(reader.getValue());
			}
			else if (nodeName.compareToIgnoreCase("cmykImageBPC") == 0) 
			{
				cmykImageBPC = Boolean.parseBoolean(reader.getValue());
			}
			else if (nodeName.compareToIgnoreCase("cmykVectorBPC") == 0) 
			{
				cmykVectorBPC = Boolean.parseBoolean(reader.getValue());
			}
			else if (nodeName.compareToIgnoreCase("rgbImageBPC") == 0) 
			{
				rgbImageBPC = Boolean.parseBoolean(reader.getValue());
			}
			else if (nodeName.compareToIgnoreCase("rgbVectorBPC") == 0) 
			{
				rgbVectorBPC = Boolean.parseBoolean(reader.getValue());
			}
			else if (nodeName.compareToIgnoreCase("customImageBPC") == 0) 
			{
				customImageBPC = Boolean.parseBoolean(reader.getValue());
			}
			else if (nodeName.compareToIgnoreCase("cmykImageIntent") == 0) 
			{
				cmykImageIntent = reader.getValue();
			}
			else if (nodeName.compareToIgnoreCase("cmykVectorIntent") == 0) 
			{
				cmykVectorIntent = reader.getValue();
			}
			else if (nodeName.compareToIgnoreCase("rgbImageIntent") == 0) 
			{
				rgbImageIntent = reader.getValue();
			}
			else if (nodeName.compareToIgnoreCase("rgbVectorIntent") == 0) 
			{
				rgbVectorIntent = reader.getValue();
			}
			else if (nodeName.compareToIgnoreCase("customImageIntent") == 0) 
			{
				customImageIntent = reader.getValue();
			}
			else if (nodeName.compareToIgnoreCase("usesEmbeddedRenderIntents") == 0) 
			{
				usesEmbeddedRenderIntents = Boolean.parseBoolean(reader.getValue());
			}
				
			// Each moveDown needs this matching moveUp so that the next hasMoreChildren call
			// checks siblings at the CCXData level.
			reader.moveUp();
		}
		
		//if nothing told us we were a default profile, make a new one
		//from the profiles and options that were read
		if (ccx == null)
		{
			// Argument order must match the constructor: description, the five profiles, the
			// embedded profile flag, the five intents, the five BPC flags, then the embedded
			// render intent flag.
			ccx = new CCXData(description,
							cmykImage,
							cmykVector,
							rgbImage,
							rgbVector,
							customImage,
							usesEmbeddedProfile,
							cmykImageIntent,
							cmykVectorIntent,
							rgbImageIntent,
							rgbVectorIntent,
							customImageIntent,
							cmykImageBPC,
							cmykVectorBPC,
							rgbImageBPC,
							rgbVectorBPC,
							customImageBPC,
							usesEmbeddedRenderIntents);
		}
		return ccx;
	}

	/**
	 * Writes a single ICCProfile to XML
	 * @param name The name you wish to call the profile node (eg, cmykImage, cmykVector)
	 * @param profile The profile to write out
	 * @param writer
	 */
	private void writeProfile(String name, ICCProfile profile,
			HierarchicalStreamWriter writer)
	{
		// The nested layout is a node with the given name holding child nodes name, path and, when
		// present, hues.
		writer.startNode(name);
		//save this profile's vitals
		writer.startNode("name");
		// The profile's toString value is saved here and restored later through setName.
		writer.setValue(profile.toString());
		writer.endNode();
		writer.startNode("path");
		writer.setValue(profile.getPath());
		writer.endNode();
		//if it has pure hues, export the hues as well
		if (profile.getHues() != null)
		{
			// Hues are omitted when null, and readProfile then keeps whatever hues the
			// ICCProfile(def) constructor gave the new profile.
			writer.startNode("hues");
			writer.setValue(getHuesString((profile.getHues())));
			writer.endNode();
		}
		writer.endNode();
	}


	/**
	 * Reads all the data for a profile into a copy of the given default
	 * ICCProfile
	 * @param def The profile to start from
	 * @param reader
	 * @return
	 */
	private ICCProfile readProfile(ICCProfile def, HierarchicalStreamReader reader)
	{
		// Because the profile is built from the default, any of name, path or hues absent from the
		// XML keeps the value the ICCProfile(def) constructor gives it.
		ICCProfile profile = new ICCProfile(def);
		while (reader.hasMoreChildren())
		{
			reader.moveDown();
			String nodeName = reader.getNodeName();
			if (nodeName.compareToIgnoreCase("name") == 0)
				profile.setName(reader.getValue());
			else if (nodeName.compareToIgnoreCase("path") == 0)
				profile.setPath(reader.getValue());
			else if (nodeName.compareToIgnoreCase("hues") == 0)
				profile.setHues(getHues(reader.getValue()));
			
			// Returning to the profile node after each child lets the loop end there, so the
			// caller's moveUp climbs back to the CCXData level.
			reader.moveUp();
		}

		return profile;
		
	}


	/**
	 * Converts the pureHues object into a smaller form of data we can write
	 * out to XML
	 * @param hues
	 * @return
	 */
	private String getHuesString(PureHues hues)
	{
		// For example, with red, cyan and hifiBlue set the mask is 0x01 | 0x08 | 0x1000 = 4105,
		// written as "4105"; with no hues set the result is "0".
		int bits = 0;
		if (hues.red)
			bits |= RED;
		if (hues.green)
			bits |= GREEN;
		if (hues.blue)
			bits |= BLUE;
		if (hues.cyan)
			bits |= CYAN;
		if (hues.magenta)
			bits |= MAGENTA;
		if (hues.yellow)
			bits |= YELLOW;
		if (hues.white)
			bits |= WHITE;
		if (hues.blackGray)
			bits |= BLACKGRAY;
		if (hues.blackOnly)
			bits |= BLACKONLY;
		if (hues.hifiOrange)
			bits |= HIFIORANGE;
		if (hues.hifiRed)
			bits |= HIFIRED;
		if (hues.hifiGreen)
			bits |= HIFIGREEN;
		if (hues.hifiBlue)
			bits |= HIFIBLUE;
		
		return Integer.toString(bits);
	}

	/**
	 * Converts a XML represention of hues to an actual pureHues object
	 * @param string
	 * @return
	 */
	private PureHues getHues(String string)
	{
		// Integer.parseInt throws NumberFormatException on text that is not a decimal int, and
		// that exception propagates out through unmarshal.
		int bits = Integer.parseInt(string);
		PureHues hues = new PureHues();
		// Each flag is true when its bit is set, so tracing 4105 sets red, cyan and hifiBlue and
		// clears the rest. Bits above 0x1000 are ignored.
		hues.red = (bits & RED) != 0;
		hues.green = (bits & GREEN) != 0;
		hues.blue = (bits & BLUE) != 0;
		hues.cyan = (bits & CYAN) != 0;
		hues.magenta = (bits & MAGENTA) != 0;
		hues.yellow = (bits & YELLOW) != 0;
		hues.white = (bits & WHITE) != 0;
		hues.blackGray = (bits & BLACKGRAY) != 0;
		hues.blackOnly = (bits & BLACKONLY) != 0;
		hues.hifiOrange = (bits & HIFIORANGE) != 0;
		hues.hifiRed = (bits & HIFIRED) != 0;
		hues.hifiGreen = (bits & HIFIGREEN) != 0;
		hues.hifiBlue = (bits & HIFIBLUE) != 0;
		return hues;
	}

}
