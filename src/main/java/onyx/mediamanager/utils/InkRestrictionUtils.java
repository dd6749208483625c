package onyx.mediamanager.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import onyx.core.printer.SPPrinter;
import onyx.framework.repository.NamedNode;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;
import onyx.framework.utils.NameValuePair;
import onyx.framework.utils.Resolution;
import onyx.jnit.NativeException;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.printer.InkConfig;
import onyx.printer.MLInfo;
import onyx.printer.MLInfo.Channel;
import onyx.printer.VarDotChannel;
import onyx.repository.VarDotChannelParser;
import onyx.repository.strategies.IStrategy;
import onyx.repository.strategies.StAXXMLStrategy;

/**
 * Inkrestrictions utils for using VarDotChannel
 */
public class InkRestrictionUtils {
	/**
	 * The config counts as using the new restrictions if either bit is set; NEW_VARDOT_OPS sets
	 * the three lowest vardot option bits.
	 */
	private static int NEW_INK_RES_BITS = 0x20000000;
	private static int CALC_LEVEL_LUT = 0x10000000;
	private static int NEW_VARDOT_OPS = 7;

	/**
	 * if the ColorOrder is the new way return true
	 */
	public static boolean isNewInkRestrictions(InkConfig ink) {
		if ((ink.getProcessOptions() & NEW_INK_RES_BITS) == NEW_INK_RES_BITS
				|| (ink.getProcessOptions() & CALC_LEVEL_LUT) == CALC_LEVEL_LUT) {
			return true;
		}

		return false;
	}

	/**
	 * Change an InkConfig that uses the ML presets to the new style using the new vardot channel
	 * 
	 * @return the converted InkConfig, or null if it was not converted
	 */
	public static InkConfig convertToNewInkRestrictions(InkConfig inkConfig) {

		if ((inkConfig.getProcessOptions() & NEW_INK_RES_BITS) == NEW_INK_RES_BITS
				|| (inkConfig.getProcessOptions() & CALC_LEVEL_LUT) == CALC_LEVEL_LUT)
			return null; // if it is already using the new Ml style do nothing

		if (inkConfig.getOutputBits() >= 8)
			return null; // dont support contones inkconfigs

		if (inkConfig.getVarDotChannels().size() > 0)
			return null; // configs that already have vardot channels are not converted

		// The flags are set before any conversion work, so the input config is changed even though
		// it is also returned.
		inkConfig.setProcessOptions(inkConfig.getProcessOptions() | NEW_INK_RES_BITS | CALC_LEVEL_LUT); 

		MLInfo mlInfo = inkConfig.getMLInfo();
		ArrayList<NameValuePair> colorOrder = inkConfig.getColorOrder();

		ArrayList<NameValuePair> colorValues = new ArrayList<NameValuePair>();

		// Create a list of the color values that do exist for the old MLInfo config
		for (Iterator<Channel> chiter = mlInfo.getChannelsPresent().iterator(); chiter.hasNext();) {
			Channel channel = chiter.next();
			ArrayList<NameValuePair> nvps = mlInfo.getChannelData(channel);
			colorValues.addAll(nvps);
		}

		// Keep the color order entries that are present in the mlInfo channels.
		ArrayList<NameValuePair> presentColorOrder = new ArrayList<NameValuePair>();
		for (Iterator<NameValuePair> coiter = colorOrder.iterator(); coiter.hasNext();) {
			NameValuePair co = coiter.next();
			if (hasPairName(co.getName(), colorValues))
				presentColorOrder.add(co);
		}

		// Now make sure we have all the Color Values (and Color Order entry if one does
		// not exist yet).
		for (Iterator<Channel> channelIter = mlInfo.getChannelsPresent().iterator(); channelIter.hasNext();) {
			Channel channel = channelIter.next();
			ArrayList<NameValuePair> nvps = mlInfo.getChannelData(channel);

			// Loop backwards so the last value gets level 0.
			int lvl = 0;
			// Walking backwards gives the last load level 0, the one before it 1, and so on.
			for (int nvpsI = nvps.size() - 1; nvpsI >= 0; --nvpsI) {
				NameValuePair nvp = nvps.get(nvpsI);

				NameValuePair copy = getPairNamed(nvp.getName(), presentColorOrder);

				// Make a copy if the color order doesn't exist yet.
				if (copy == null) {
					copy = new NameValuePair(nvp.getName(), new Integer(lvl).toString());
					presentColorOrder.add(copy);
				}

				// assign the new level and increment
				copy.setValue(new Integer(lvl).toString());
				lvl++;
			}
		}

		// Create a new ArrayList of NameValuePairs that is the length of
		// the output color order. Place the values into the correct indexes
		ArrayList<NameValuePair> tempColorOrder = new ArrayList<NameValuePair>();
		for (int index = 0; index < colorOrder.size(); index++) {
			boolean found = false;
			NameValuePair nvp = colorOrder.get(index);
			for (NameValuePair copy : presentColorOrder) {
				if (nvp.getName().toUpperCase().equals(copy.getName().toUpperCase())) {
					// The result has the same length and order as the original color order, and
					// entries missing from the ML data get value "0".
					tempColorOrder.add(index, copy);
					found = true;
					break;
				}
			}
			// Add a color order with a value of 0 if one was not found in the mlInfo.
			if (!found)
				tempColorOrder.add(index, new NameValuePair(nvp.getName(), Integer.toString(0)));
		}

		colorOrder = tempColorOrder;
		inkConfig.setColorOrder(colorOrder);

		// Eat the colorValues that are not found in the colorOrder for 1bit only.
		if (inkConfig.getOutputBits() == 1) {
			for (Iterator<Channel> chiter = mlInfo.getChannelsPresent().iterator(); chiter.hasNext();) {
				Channel channel = chiter.next();
				ArrayList<NameValuePair> newColorValues = new ArrayList<NameValuePair>();

				ArrayList<NameValuePair> nvps = mlInfo.getChannelData(channel);
				for (Iterator<NameValuePair> nvpsIter = nvps.iterator(); nvpsIter.hasNext();) {
					NameValuePair nvp = nvpsIter.next();

					// For 1-bit output, values whose names are not in the color order are removed
					// from their channel.
					if (hasPairName(nvp.getName(), colorOrder))
						newColorValues.add(nvp);
				}

				if (newColorValues.size() != nvps.size())
					mlInfo.setChannelData(channel, newColorValues);
			}
		}

		// Get the max channel size, check the output and process bits to calculate the
		// number of channels.

		int outputBits = inkConfig.getOutputBits();
		// The return value is not used.
		inkConfig.getProcessBits();

		int maxChannelSize = 0;
		for (Iterator<Channel> chiter = mlInfo.getChannelsPresent().iterator(); chiter.hasNext();) {
			Channel channel = chiter.next();
			maxChannelSize = Math.max(maxChannelSize, mlInfo.getChannelData(channel).size());
		}

		// Treat a channel size of 3 the same as 4.
		maxChannelSize = maxChannelSize >= 3 ? 4 : maxChannelSize;

		if (maxChannelSize == 4)
			inkConfig.setProcessBits(maxChannelSize * outputBits);

		for (Iterator<Channel> chiter = mlInfo.getChannelsPresent().iterator(); chiter.hasNext();) {
			Channel channel = chiter.next();

			ArrayList<NameValuePair> nvps = mlInfo.getChannelData(channel);
			for (Iterator<NameValuePair> nvpsIter = nvps.iterator(); nvpsIter.hasNext();) {
				NameValuePair nvp = nvpsIter.next();

				// Every channel value has an entry in presentColorOrder from the earlier loop, so
				// the lookup is not null here.
				Object colorOrderValue = getPairNamed(nvp.getName(), presentColorOrder).getValue();

				int checkValue = 0;
				if (colorOrderValue instanceof String) {
					checkValue = Integer.parseInt((String) colorOrderValue);
				}
				else if (colorOrderValue instanceof Integer) {
					checkValue = ((Integer) colorOrderValue).intValue();
				}
				if (maxChannelSize == 1) {
					if (checkValue == 0)
						nvp.setValue(new Integer(1));
				}
				else if (maxChannelSize == 2) {
					if (checkValue == 0)
						nvp.setValue(new Integer((int) Math.pow(2, outputBits)));
					else if (checkValue == 1)
						nvp.setValue(new Integer(1));
				}
				else if (maxChannelSize == 4) {
					// With 2 output bits the weights are 64, 16, 4 and 1 for levels 0 to 3, one
					// bit field per level.
					if (checkValue == 0)
						nvp.setValue(new Integer((int) Math.pow(8, outputBits)));

					else if (checkValue == 1)
						nvp.setValue(new Integer((int) Math.pow(4, outputBits)));

					else if (checkValue == 2)
						nvp.setValue(new Integer((int) Math.pow(2, outputBits)));

					else if (checkValue == 3)
						nvp.setValue(new Integer(1));

				}
			}

			// Set the NVP values to the Channel.
			mlInfo.setChannelData(channel, nvps);
		}

		inkConfig.setMLInfo(mlInfo);

		// IF this inkconfig is varDot Setup which Varied channel to use.
		if (inkConfig.isVarDot()) {
			// if no special out level option is set and the output is 2 bits set the Level
			// so that most levels are used.
			if ((inkConfig.getVarDotOpts() & 4) == 0) { // 100 bin
				// Levels 0 to 2 are used only when bit 4 of the vardot options is clear.
				if (inkConfig.getOutputBits() == 2)
					inkConfig.setVarDotLevels(new int[] { 0, 1, 2 });
			}

			// Add the new vardot options
			if (inkConfig.getVarDotOpts() == -1)
				inkConfig.setVarDotOpts(NEW_VARDOT_OPS);
			else
				inkConfig.setVarDotOpts(inkConfig.getVarDotOpts() | NEW_VARDOT_OPS);

			// Set the curves to Null so save will re-save them.
			inkConfig.setVarDotCurves(null);

			// Get the a varDot Channel Config to use.
			IStrategy strategy = new StAXXMLStrategy();
			File homedir = new File(OnyxApp.getProperty("app_home_dir"));
			File vardotfile = new File(homedir, "vardotchannel.xml");

			if (!vardotfile.exists()) {
				// The bundled preset is copied into the home directory only when no copy exists
				// there, so a user-edited file is kept.
				InputStream stream = InkRestrictionUtils.class.getResourceAsStream("resources/vardotchannel.xml");
				if (stream != null)
					FileUtils.write(stream, vardotfile);
			}

			NamedNode nn = strategy.load(vardotfile);
			if (nn != null) {
				// Use the 2bit preset for each entry
				VarDotChannel channel = VarDotChannelParser.load(nn.getChild("2bit"));

				// Store a clone of this for each entry in the ColorOrder.
				for (NameValuePair colorOrderPair : presentColorOrder) {
					// Each color order entry gets its own clone of the 2bit preset, so later edits
					// to one channel do not affect the others.
					VarDotChannel clone = channel.clone();
					clone.setName(colorOrderPair.getName());
					inkConfig.addVarDotChannel(clone);
				}
			}
			else {
				String filePath = homedir.getAbsolutePath();
				try {
					filePath = homedir.getCanonicalPath();
				} catch (IOException e) {
				}
				ErrorLog
						.getInstance()
						.logError(
								"Unable to load vardot channel presets file.  Please ensure file is located in the MediaManager folder.  ["
										+ filePath + "], [" + "vardotchannel.xml" + "]");
			}
		}

		inkConfig.setLevelLUT(new ArrayList<Integer>());

		// Set the label value to the highest level of the top channel.
		int lastLevel = 0;
		if (outputBits == 1)
			lastLevel = 1 << (outputBits * (maxChannelSize - 1));
		else if (outputBits == 2)
			lastLevel = 3 << (outputBits * (maxChannelSize - 1));
		else if (outputBits == 4)
			lastLevel = 15 << (outputBits * (maxChannelSize - 1));

		inkConfig.setLabelValue(lastLevel);
		return inkConfig;
	}

	/**
	 * Check if an InkConfig supports the new ink restriction editor.
	 * 
	 * @param config
	 *          An InkConfig.
	 * @return true if the InkConfig supports the ink restrictions editor, false otherwise.
	 */
	public static boolean supportsNewInkRestrictions(InkConfig config) {
		if (config == null)
			return false;

		// 1-bit and vardot configs are always supported.
		if (config.getOutputBits() <= 1 || config.isVarDot())
			return true;

		if (config.getOutputBits() >= 8) {
			// Contone configs pass when automatic contone restriction is on, or when at least one
			// channel has more than one load.
			if (config.isAutoInkResContone()) {
				return true;
			}
			else {
				// only supported if more than one color
				MLInfo mlInfo = config.getMLInfo();
				for (Iterator<Channel> chiter = mlInfo.getChannelsPresent().iterator(); chiter.hasNext();) {
					Channel channel = chiter.next();
					ArrayList<NameValuePair> nvps = mlInfo.getChannelData(channel);
					if (nvps.size() > 1) {
						return true;
					}
				}
			}
			return false;
		}

		return false;
	}

	/**
	 * Has the media support for this Resolution.
	 * 
	 * @param res
	 *          A Resolution.
	 * @return true if the Resolution supports the ink restriction editor, false otherwise.
	 */
	public static boolean supportsNewInkRestrictions(Resolution res) {
		// Every resolution is accepted.
		return true;
	}

	/**
	 * Mode supports new ink restriction. Modes with custom ink separations in the PIS data are not supported.
	 * 
	 * @return true if it supports the new ink restriction editor.
	 */
	public static boolean supportsNewInkRestrictions(IMode mode) {
		if (mode == null)
			return false;

		// Check InkConfig
		if (!InkRestrictionUtils.supportsNewInkRestrictions(mode.getInkConfig()))
			return false;

		// Check Resolution
		if (!supportsNewInkRestrictions(mode.getResolution()))
			return false;

		// Check existing ink restrictions
		if (mode.getInkRestrictions().size() > 0)
			return false;

		// Check the PIS data
		IMedia media = mode.getMedia();
		IMediaGroup mGrp = media == null ? null : media.getMediaGroup();
		IPrinter printer = mGrp == null ? null : mGrp.getPrinter();

		try {
			if (SPPrinter.hasCustomInkSeparations(printer.getName(), media.getNameWithMediaGroup(), mode.getName()))
				return false;
		} catch (NativeException e) {
			return false;
		} catch (NullPointerException e) {
			return false;
		}

		return true;
	}

	/**
	 * Get the NamedValuePair that matches the name, ignoring case.
	 * 
	 * @return The NVP, or null if none matches.
	 */
	private static NameValuePair getPairNamed(String name, ArrayList<NameValuePair> list) {
		for (NameValuePair nvp : list) {
			// Names are compared in upper case, so the match ignores case; the first match wins.
			if (nvp.getName().toUpperCase().equals(name.toUpperCase()))
				return nvp;
		}
		return null;
	}

	/**
	 * Boolean version.
	 * 
	 * @return true if a pair with the name exists.
	 */
	private static boolean hasPairName(String name, ArrayList<NameValuePair> list) {
		return getPairNamed(name, list) != null;
	}

}
