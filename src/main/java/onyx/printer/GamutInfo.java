/*
 * Names portions of a 3D gamut volume: the whole gamut, three tone bands, six hue families, three
 * near-neutral regions, and each hue crossed with each tone band. Each constant carries a fixed
 * tag and a display name looked up through PrintUtils.getString from its key.
 */
package onyx.printer;

/**
 * Information for a 3D gamut volume to represent a portion or some other part of a gamut.
 */
public enum GamutInfo 
{
	ALL("All", "all"),
	HIGHLIGHTS("Highlights", "highlights"),
	MIDTONES("Midtones", "midtones"),
	SHADOWS("Shadows", "shadows"),
	ALL_REDS("All Reds", "all_reds"),
	ALL_ORANGES("All Oranges", "all_oranges"),
	ALL_YELLOWS("All Yellows", "all_yellows"),
	ALL_GREENS("All Greens", "all_greens"),
	ALL_BLUES("All Blues", "all_blues"),
	ALL_PURPLES("All Purples", "all_purples"),
	NEAR_BLACKS("Near Blacks", "near_blacks"),
	NEAR_NEUTRALS("Near Neutrals", "near_neutrals"),
	NEAR_WHITES("Near Whites", "near_whites"),
	
	RED_HIGHLIGHTS("Red Highlights", "red_highlights"),
	ORANGE_HIGHLIGHTS("Orange Highlights", "orange_highlights"),
	YELLOW_HIGHLIGHTS("Yellow Highlights", "yellow_highlights"),
	GREEN_HIGHLIGHTS("Green Highlights", "green_highlights"),
	BLUE_HIGHLIGHTS("Blue Highlights", "blue_highlights"),
	PURPLE_HIGHLIGHTS("Purple Highlights", "purple_highlights"),
	
	RED_MIDTONES("Red Midtones", "red_midtones"),
	ORANGE_MIDTONES("Orange Midtones", "orange_midtones"),
	YELLOW_MIDTONES("Yellow Midtones", "yellow_midtones"),
	GREEN_MIDTONES("Green Midtones", "green_midtones"),
	BLUE_MIDTONES("Blue Midtones", "blue_midtones"),
	PURPLE_MIDTONES("Purple Midtones", "purple_midtones"),
	
	RED_SHADOWS("Red Shadows", "red_shadows"),
	ORANGE_SHADOWS("Orange Shadows", "orange_shadows"),
	YELLOW_SHADOWS("Yellow Shadows", "yellow_shadows"),
	GREEN_SHADOWS("Green Shadows", "green_shadows"),
	BLUE_SHADOWS("Blue Shadows", "blue_shadows"),
	PURPLE_SHADOWS("Purple Shadows", "purple_shadows");
	
	private String tag;
	private String display;
	
	/**
	 * The second argument is a lookup key, not display text; the display name is fetched once here
	 * and kept, so later changes to what PrintUtils returns are not seen.
	 */
	private GamutInfo(String tag, String key)
	{
		this.tag = tag;
		display = PrintUtils.getString(key);
	}
	
	public String getTag()
	{
		return tag;
	}
	
	public String getDisplayName()
	{
		return display;
	}
	
	/**
	 * Returns the looked-up display name rather than the tag, so code needing the fixed identifier
	 * must call getTag instead.
	 */
	public String toString()
	{
		return display;
	}
}
