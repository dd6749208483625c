/*
 * Lists the rendering intents offered by the intent combos. Each has an english text stored in
 * CCXData and a localized label that toString returns for display. Three intents have a BPC
 * variant: getExpandedImageIntents folds a stored intent and black point compensation flag into
 * one entry, and getShortenedImageIntents with usesBPC splits it back when saving.
 */
package onyx.core.source.colormanagement;

/**
 * Enumeration class for tracking rendering intents for Images.
 */

enum ImageIntents
{
	PERCEPTUAL          ("Perceptual (Images)", 														EditProfileDialog.getString("perceptual_intent")),
	PERCEPTUAL_BPC      ("Perceptual (Images) with Black Point Compensation",							EditProfileDialog.getString("perceptual_intent_bpc")),
	SATURATION          ("Saturation (Graphics)",														EditProfileDialog.getString("saturation_intent")),
	SATURATION_BPC      ("Saturation (Graphics) with Black Point Compensation",							EditProfileDialog.getString("saturation_intent_bpc")),
	RELATIVE            ("Relative Colorimetric",														EditProfileDialog.getString("relative_colorimetric_intent")),
	RELATIVE_BPC        ("Relative Colorimetric with Black Point Compensation",							EditProfileDialog.getString("relative_colorimetric_intent_bpc")),
	ABSOLUTE            ("Absolute Colorimetric",														EditProfileDialog.getString("absolute_colorimetric_intent")),
	POSTERCOLOR         ("PosterColor",																	EditProfileDialog.getString("postercolor_intent"));
	
	/**
	 * Text exchanged with CCXData through setIntent and matched by fromString; the localized label
	 * is used only for display.
	 */
	public String english;
	public String localized;
	
	ImageIntents(String english, String localized)
	{
		this.english = english;
		this.localized = localized;
	}
	
	public String toString()
	{
		return localized;
	}
	
	/**
	 * Case-insensitive match against each english text, checked in order. Any text that matches
	 * none of them, including the perceptual text itself, yields PERCEPTUAL. A null argument
	 * throws NullPointerException.
	 */
	public static ImageIntents fromString(String _intent)
	{
		if      (_intent.equalsIgnoreCase(ImageIntents.SATURATION.english))         return ImageIntents.SATURATION;
		else if (_intent.equalsIgnoreCase(ImageIntents.SATURATION_BPC.english))     return ImageIntents.SATURATION_BPC;
		else if (_intent.equalsIgnoreCase(ImageIntents.RELATIVE.english))           return ImageIntents.RELATIVE;
		else if (_intent.equalsIgnoreCase(ImageIntents.RELATIVE_BPC.english))       return ImageIntents.RELATIVE_BPC;
		else if (_intent.equalsIgnoreCase(ImageIntents.ABSOLUTE.english))           return ImageIntents.ABSOLUTE;
		else if (_intent.equalsIgnoreCase(ImageIntents.POSTERCOLOR.english))        return ImageIntents.POSTERCOLOR;
		else if (_intent.equalsIgnoreCase(ImageIntents.PERCEPTUAL_BPC.english))     return ImageIntents.PERCEPTUAL_BPC;
		
		return PERCEPTUAL;
	}
	
	/**
	 * Only PERCEPTUAL, RELATIVE and SATURATION have BPC variants. ABSOLUTE or POSTERCOLOR with
	 * useBPC true come back unchanged, so saving them later writes BPC false.
	 */
	public static ImageIntents getExpandedImageIntents(ImageIntents intent, boolean useBPC)
	{
		if      ((intent.equals(ImageIntents.PERCEPTUAL)) && useBPC) return ImageIntents.PERCEPTUAL_BPC;
		else if ((intent.equals(ImageIntents.RELATIVE)) && useBPC)   return ImageIntents.RELATIVE_BPC;
		else if ((intent.equals(ImageIntents.SATURATION)) && useBPC) return ImageIntents.SATURATION_BPC;
		
		return intent;
	}
	
	public static ImageIntents getShortenedImageIntents(ImageIntents intent)
	{
		if      (intent.equals(ImageIntents.PERCEPTUAL_BPC)) return ImageIntents.PERCEPTUAL;
		else if (intent.equals(ImageIntents.RELATIVE_BPC))   return ImageIntents.RELATIVE;
		else if (intent.equals(ImageIntents.SATURATION_BPC)) return ImageIntents.SATURATION;
	
		return intent;
	}
	
	/**
	 * True exactly for the three BPC variants, matching the entries that getShortenedImageIntents
	 * changes.
	 */
	public static boolean usesBPC(ImageIntents intent)
	{
		if      (intent.equals(ImageIntents.PERCEPTUAL_BPC)) return true;
		else if (intent.equals(ImageIntents.RELATIVE_BPC))   return true;
		else if (intent.equals(ImageIntents.SATURATION_BPC)) return true;
	
		return false;
	}
}
