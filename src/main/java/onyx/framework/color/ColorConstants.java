/*
 * Integer codes for photometric interpretation, color channel ordering and hi-fi ink modes, held
 * as static fields of an abstract class with no other members. Many names share one value, so a
 * code alone cannot tell apart the names inside its group.
 */
package onyx.framework.color;

public abstract class ColorConstants
{
    public static final int PHOTO_MINISWHITE = 0;
    public static final int PHOTO_MINISBLACK = 1;
    public static final int PHOTO_COLORMAP = 2;
    public static final int PHOTO_CIELAB = 3;

    /**
     * Names beginning RGBW all map to 0 and names beginning WRGB map to 1, so RGBWA and RGBWM, for
     * example, compare equal.
     */
    public static final int COLOR_ORDER_RGBW = 0;
    public static final int COLOR_ORDER_RGBWAM = 0;
    public static final int COLOR_ORDER_RGBWMY = 0;
    public static final int COLOR_ORDER_RGBWAY = 0;
    public static final int COLOR_ORDER_RGBWCY = 0;
    public static final int COLOR_ORDER_RGBWC = 0;
    public static final int COLOR_ORDER_RGBWA = 0;
    public static final int COLOR_ORDER_RGBWM = 0;
    public static final int COLOR_ORDER_RGBWY = 0;
    public static final int COLOR_ORDER_RGBWAC = 0;
    public static final int COLOR_ORDER_WRGB = 1;
    public static final int COLOR_ORDER_WRGBAM = 1;
    public static final int COLOR_ORDER_WRGBMY = 1;
    public static final int COLOR_ORDER_WRGBAY = 1;
    public static final int COLOR_ORDER_WRGBCY = 1;
    public static final int COLOR_ORDER_WRGBCM = 1;

    /**
     * Orderings starting with WR share 2, and those starting with B and ending with W share 3.
     * Among the orderings, only CUSTOM has a value of its own, 4.
     */
    public static final int COLOR_ORDER_WRMGBA = 2;
    public static final int COLOR_ORDER_WRYGBM = 2;
    public static final int COLOR_ORDER_WRYGBA = 2;
    public static final int COLOR_ORDER_WRYGBC = 2;
    public static final int COLOR_ORDER_BAGRMW = 3;
    public static final int COLOR_ORDER_BMGRYW = 3;
    public static final int COLOR_ORDER_BCGRMW = 3;
    public static final int COLOR_ORDER_CUSTOM = 4;

	//HiFi colors
	public static final int HIFI_MODE_CMYKR = 0;
	public static final int HIFI_MODE_CMYKO = 1;
	public static final int HIFI_MODE_CMYKG = 2;
	public static final int HIFI_MODE_CMYKB = 3;

	/**
	 * Values restart at 0 in each group, so 0 stands for CMYKR, CMYKOG, CMYKRGB and CMYKROGB
	 * alike. A mode value has meaning only when its group is known.
	 */
	public static final int HIFI_MODE_CMYKOG = 0;
	public static final int HIFI_MODE_CMYKGB = 1;
	public static final int HIFI_MODE_CMYKOB = 2;
	public static final int HIFI_MODE_CMYKRB = 3;
	public static final int HIFI_MODE_CMYKRG = 4;
	public static final int HIFI_MODE_CMYKOR = 5;

	/**
	 * Each extra trailing S adds 10 to the base value: CMYKO is 1, CMYKOS is 11 and CMYKOSS is 21.
	 */
	public static final int HIFI_MODE_CMYKRS = 10;
	public static final int HIFI_MODE_CMYKOS = 11;
	public static final int HIFI_MODE_CMYKGS = 12;
	public static final int HIFI_MODE_CMYKBS = 13;

	public static final int HIFI_MODE_CMYKRGB = 0;
	public static final int HIFI_MODE_CMYKOGB = 1;
	public static final int HIFI_MODE_CMYKORB = 2;

	public static final int HIFI_MODE_CMYKOGS = 10;
	public static final int HIFI_MODE_CMYKGBS = 11;

	public static final int HIFI_MODE_CMYKRSS = 20;
	public static final int HIFI_MODE_CMYKOSS = 21;
	public static final int HIFI_MODE_CMYKGSS = 22;
	public static final int HIFI_MODE_CMYKBSS = 23;

	public static final int HIFI_MODE_CMYKROGB = 0;
	public static final int HIFI_MODE_RGB = 1;

}
