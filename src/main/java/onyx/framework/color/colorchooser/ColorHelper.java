package onyx.framework.color.colorchooser;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

import onyx.framework.color.colorspace.OnxColor;
import onyx.framework.color.spotcolor.SpotColor;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;

@LanguageResourceKey(value = "framework/colorchooser")
public class ColorHelper {

    /**
     * Forms Color description like {r:100 g:100 b:100}
     * for sRGB and {Cor1:15 Cor2:10 Cor3:55 Cor4:10}
     * for others
     *
     */
    public static String createComponentName(Color color) {
        if (color == null) {
            return "";
        }
        String colorDescription = "";
        ColorSpace cs = color.getColorSpace();

        if (cs.isCS_sRGB()) {
            colorDescription = colorDescription.
                    concat(getString("r") + ":" + percentToValue(getComponentPercent(color, 0)) + " ");
            colorDescription = colorDescription.
                    concat(getString("g") + ":" + percentToValue(getComponentPercent(color, 1)) + " ");
            colorDescription = colorDescription.
                    concat(getString("b") + ":" + percentToValue(getComponentPercent(color, 2)) + " ");
            return colorDescription;
        }

        for (int i = 0; i < cs.getNumComponents(); i++) {
            String cname = cs.getName(i);
            colorDescription = colorDescription.
                    concat(cname + ":" + percentToValue(getComponentPercent(color, i)) + " ");
        }

        return colorDescription;
    }

    /**
     * Forms Color description in percentage like {r:100% g:100% b:100%}
     * for sRGB and {Cor1:15% Cor2:10% Cor3:55% Cor4:10%}
     * for others
     *
     */
    public static String createComponentNamePercent(Color color) {
        if (color == null) {
            return "";
        }
        String colorDescription = "";
        ColorSpace cs = color.getColorSpace();

        if (cs.isCS_sRGB()) {
            colorDescription = colorDescription.
                    concat(getString("r") + ":" + percentToInt(getComponentPercent(color, 0)) + "% ");
            colorDescription = colorDescription.
                    concat(getString("g") + ":" + percentToInt(getComponentPercent(color, 1)) + "% ");
            colorDescription = colorDescription.
                    concat(getString("b") + ":" + percentToInt(getComponentPercent(color, 2)) + "% ");
            return colorDescription;
        }

        for (int i = 0; i < cs.getNumComponents(); i++) {
            String cname = cs.getName(i);
            colorDescription = colorDescription.
                    concat(cname + ":" + percentToInt(getComponentPercent(color, i)) + "% ");
        }

        return colorDescription;
    }

    /**
     * Return Color component value in percentage
     * 
     * @param color - the Color
     * @param componentNum - the component number to use
     * @return - value of color component in percentage
     */
    public static float getComponentPercent(Color color, int componentNum) {
        if (color == null) {
            return 0.0f;
        }
        // Components are in the color's own space and exclude alpha. componentNum must be below that
        // space's component count, or the array index fails.
        float[] components = color.getColorComponents(null);
        return components[componentNum];
    }

    public static float getAlphaPercent(Color color) {
        if (color == null) {
            // A null color counts as fully opaque.
            return 1.0f;
        }
        return color.getAlpha() / 255.0f;
    }

    private static int percentToValue(float p) {
        // Truncates rather than rounds: 0.999 gives 254, and only exactly 1.0 reaches 255.
        return (int) (p * 255);
    }

    private static int percentToInt(float p) {
        // No fraction digits, so the formatted number is rounded to an integer before parsing. For
        // example, 0.456 becomes 45.6 and then 46.
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(0);
        return Integer.parseInt(format.format(p * 100));
    }

    /**
     * Set user defined saved colors 
     * Saved colors and its component values also form ColorSpace indicator.
     * 
     * @param csindicator - ColorSpace indicator needed to distinguish same-named ColorSpaces
     * @param savedColors - array of saved colors 
     * @param withNames - if TRUE, then also add name of Color to property.
     */
    public static void setSavedColorsProperty(String csindicator,
            Collection<SavedColorsPanel$SavedColor> savedColors, boolean withNames) {
        // Each entry is written as name|c0,c1,...,|alpha; for example
        // noColorName|1.0,0.0,0.5,|1.0; and entries are concatenated in iteration order.
        String key = getSavedColorsTag(csindicator);
        String value = "";
        for (Iterator<SavedColorsPanel$SavedColor> it = savedColors.iterator(); it.hasNext();) {
            SavedColorsPanel$SavedColor sc = it.next();
            // When withNames is false, or the name is null, the placeholder noColorName is stored
            // instead of the name.
            value = value.concat(getColorNameValue(sc.getColorName(), withNames)).
                    concat(getComponentsValue(sc.getColor()));
        }
        setSavedColorsProperty(key, value);
    }

    /**
     * Set user defined saved colors
     * Saved colors and its component values also form ColorSpace indicator.
     * 
     * @param csindicator
     * @param savedSpots - list of SpotColors
     * @param withNames 
     */
    public static void setSavedColorsPropertyFromSpots(String csindicator,
            Collection<SpotColor> savedSpots, boolean withNames) {
        String key = getSavedColorsTag(csindicator);
        String value = "";
        for (Iterator<SpotColor> it = savedSpots.iterator(); it.hasNext();) {
            SpotColor sc = it.next();
            value = value.concat(getColorNameValue(sc.getName(), withNames)).
                    concat(getComponentsValue(sc.getColor()));
        }
        setSavedColorsProperty(key, value);
    }

    /**
     * Get user defined saved colors from property
     * 
     * @param csIndicator - ColorSpace indicator needed to distinguish same-named ColorSpaces
     */
    public static Collection<ColorWithName> getSavedColorsProperty(String csIndicator,
            ColorSpace cs, boolean withNames) {

        Collection<ColorWithName> savedColor = new LinkedList<ColorWithName>();
        if (csIndicator == null || cs == null) {
            return savedColor;
        }
        String property = OnyxApp.getProperty(getSavedColorsTag(csIndicator), "");
        // StringTokenizer skips empty tokens, so the trailing comma after the last component and
        // an empty property both parse cleanly.
        StringTokenizer stoken = new StringTokenizer(property, ";");
        int numComps = cs.getNumComponents();
        float[] compValues = new float[numComps];
        while (stoken.hasMoreTokens()) {
            String colorDescr = stoken.nextToken();
            StringTokenizer stokenColor = new StringTokenizer(colorDescr, "|");
            String name = null;
            if (stokenColor.hasMoreTokens()) {
                name = stokenColor.nextToken();
                // Empty names and the placeholder read back as null. With withNames false, stored
                // names are dropped too.
                if (!withNames || name.length() < 1 || name.equals("noColorName")) {
                    name = null;
                }
            }
            // An entry with a name but no component part is skipped.
            if (!stokenColor.hasMoreTokens()) {
                continue;
            }
            StringTokenizer stokenComponents = new StringTokenizer(stokenColor.nextToken(), ",");
            int compNum = 0;
            // Extra components beyond the space's count are ignored. A value outside 0..1 stops
            // parsing early. A non-numeric value throws NumberFormatException out of this method.
            while (stokenComponents.hasMoreTokens() && compNum < numComps) {
                String strComponent = stokenComponents.nextToken(); //it's a float number in String form
                float color = Float.valueOf(strComponent);
                //sanity check
                if (color < 0 || 1 < color) {
                    break;
                }
                compValues[compNum] = color;
                compNum++;
            }

            //necessary condition
            if (compNum != numComps) {
                //this color is corrupted
                continue;
            }

            //get alpha from saved color
            if (stokenColor.hasMoreTokens()) {
                String strAlpha = stokenColor.nextToken();
                float alpha = Float.valueOf(strAlpha);
                //sanity check
                if (alpha < 0 || 1 < alpha) {
                    continue;
                }
                //add color with alpha to color answer array
                OnxColor savedOnxColor = new OnxColor(cs, compValues, alpha);
                savedColor.add(new ColorWithName(savedOnxColor, name));
            }
        }
        return savedColor;
    }

    private static String getSavedColorsTag(String csindicator) {
        // The property key is the localized savedColorsTag value plus the indicator, so a
        // different resource value reads and writes a different key.
        return (csindicator == null)
                ? getString("savedColorsTag")
                : getString("savedColorsTag") + csindicator;
    }

    private static String getColorNameValue(String colorName, boolean withNames) {
        String val = "noColorName|";
        if (withNames && colorName != null && !colorName.isEmpty()) {
            val = colorName.replace('|', ' ').replace(';', ' ') + "|";
        }
        return val;
    }

    private static String getComponentsValue(Color color) {
        String value = "";
        // Components are written in the color's own space. The reader interprets them in whatever
        // space it is given.
        float[] components = color.getColorComponents(null);
        for (float comp : components) {
            value = value.concat(Float.toString(comp) + ",");
        }
        value = value.concat("|");

        //deal with Alpha
        float alpha = getAlphaPercent(color);
        // Alpha is stored as a 0..1 fraction, and ';' closes the entry.
        value = value.concat(Float.toString(alpha) + ";");
        return value;
    }

    /**
     * Writes saved colors to the application properties.
     * 
     * @param key - saved colors property tag.
     * @param value - encoded saved colors, separated with ';'.
     */
    private static void setSavedColorsProperty(String key, String value) {
        OnyxApp.setProperty(key, value);
    }

    public static String getString(String key) {
        ResourceProvider rp = ResourceProvider.Factory.getInstance();
        return rp.getString(ColorHelper.class, key);
    }

    /**
     * Name of the Color and the Color itself.
     */
    public static class ColorWithName {

        public final String name;
        public final OnxColor color;

        public ColorWithName(OnxColor color, String name) {
            this.name = name;
            this.color = color;
        }

        public OnxColor getColor() {
            return color;
        }

        public String getColorName() {
            return name;
        }
    }
}
