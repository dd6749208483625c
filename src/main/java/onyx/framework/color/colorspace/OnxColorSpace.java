/*
 * Defines the abstract base for the framework's multi-colorant color spaces and the static helpers
 * that hand them out. getInstance maps each framework CS_ code to a lazily built, shared instance
 * and passes any other code to Java2D's ColorSpace.getInstance; getAllInstances and
 * getInstanceFromType build on it. Subclasses supply a type code and component count through the
 * constructor, and every instance method here branches on getType to name components, report a 0
 * to 255 range and convert to and from HSV through ColorUtils. getCompatibleColorSpace picks a
 * space from colorant and spot counts, invertColorSpace swaps additive and subtractive partners,
 * and both wrap the result in a SpotColorSpace when spots are present. getColors turns component
 * names into display colors through a shared name-to-color map.
 */
package onyx.framework.color.colorspace;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

import onyx.framework.utils.ErrorLog;

/**
 * Base color space for all colorspaces of this framework
 */
public abstract class OnxColorSpace extends ColorSpace {
    //------------------------------------------------------------------------//
    // Member Variables
    /** Singleton instance of each colorspace */
    private static ColorSpace RGBspace, RGBWspace, RGBWMYspace, RGBWAYspace, RGBWACspace;
    /**
     * These additive fields, with the line above, stay null until getInstance first receives their
     * CS_ code; from then on that one object is returned to every caller.
     */
    private static ColorSpace RGBWAMYspace, RGBWACYspace, RGBWAMspace, RGBWCYspace;
    private static ColorSpace RGBWCMspace, RGBWCMYspace;

    /**
     * Subtractive, black-only and CMY singletons follow the same rule. They are typed as
     * ColorSpace so getInstance can return any of them through a single variable.
     */
    private static ColorSpace Kspace, CMYKspace, CMYKOGspace, CMYKGBspace;
    private static ColorSpace CMYKOBspace, CMYKORspace, CMYKRBspace, CMYKRGspace;
    private static ColorSpace CMYKRGBspace, CMYKOGBspace, CMYKORBspace, CMYspace;

    /**
     * Five-colorant singletons, mixed additive and subtractive, also filled on first request by
     * getInstance.
     */
    private static ColorSpace CMYKRspace, RGBWCspace, CMYKOspace, RGBWAspace;
    private static ColorSpace CMYKGspace, RGBWMspace, CMYKBspace, RGBWYspace;

    /**
     * Holds the space returned for CS_SPOT. In non-photo mode, getCompatibleColorSpace picks it
     * when there are no process colorants, only spots.
     */
    private static ColorSpace SpotOnlySpace;

    /** OnxColorSpace type codes */
    public final static int TYPE_UNKNOWN = 2000,
            // Subtractive Color Spaces
            TYPE_CMYKOG = 2001, TYPE_CMYKGB = 2002, TYPE_CMYKOB = 2003,
            TYPE_CMYKRB = 2004, TYPE_CMYKRGB = 2005, TYPE_CMYKOGB = 2006, 
            // Additive Color Spaces
            TYPE_RGBW = 2007, TYPE_RGBWMY = 2008, TYPE_RGBWAY = 2009,
            TYPE_RGBWAMY = 2010, TYPE_RGBWAM = 2011, TYPE_RGBWCY = 2012,
            TYPE_RGBWCMY = 2013,
            // Subtractive/Grayscale Color Spaces
            TYPE_K = 2014, 
            TYPE_CMYKR = 2015, TYPE_RGBWC = 2016, TYPE_CMYKO = 2017,
            TYPE_RGBWA = 2018, TYPE_SPOT = 2019, TYPE_CMYKRG = 2020, 
            TYPE_RGBWCM = 2021,
            TYPE_CMYKB = 2022, 
            TYPE_RGBWY = 2023, TYPE_CMYKG = 2024, TYPE_RGBWM = 2025,
            TYPE_CMYKORB = 2026,
            TYPE_RGBWACY = 2027, 
            TYPE_CMYKOR = 2028,
            TYPE_RGBWAC = 2029;

    /** ColorSpace codes accepted by getInstance */
    public final static int CS_CMYK = 3000, CS_CMYKOG = 3001, CS_CMYKGB = 3002,
            CS_CMYKOB = 3003, CS_CMYKRB = 3004, CS_CMYKRGB = 3005, CS_CMYKOGB = 3006,
            CS_RGBW = 3007, CS_RGBWMY = 3008, CS_RGBWAY = 3009, CS_RGBWAMY = 3010,
            CS_RGBWAM = 3011, CS_RGBWCY = 3012, CS_RGBWCMY = 3013, CS_RGB = 3014,
            CS_CMY = 3015, CS_K = 3016, CS_CMYKR = 3017, CS_RGBWC = 3018,
            CS_CMYKO = 3019, CS_RGBWA = 3020, CS_CMYKG = 3021, CS_RGBWM = 3022, 
            CS_CMYKB = 3023,
            CS_RGBWY = 3024, CS_CMYKRG = 3025, CS_RGBWCM = 3026,
            CS_CMYKORB = 3027, CS_RGBWACY = 3028, CS_CMYKOR = 3029,
            CS_RGBWAC = 3030;

    /** Colorspace codes for use in other sections of code */
    public final static int CS_SPOT = 90000;

    /** Static map of colorant abbreviations to display colors, used by getColors */
    private static final HashMap<String, Color> colorNameMap;

    static {
        // Filled once when the class loads, before any getColors call can read it. The keys are
        // the single-letter names getName returns, so only one-letter names can find a color here.
        colorNameMap = new HashMap<String, Color>();
        
        colorNameMap.put("R", Color.RED);
        colorNameMap.put("G", Color.GREEN);
        colorNameMap.put("B", Color.BLUE);
        colorNameMap.put("W", Color.WHITE);
        colorNameMap.put("C", Color.CYAN);
        colorNameMap.put("M", Color.MAGENTA);
        colorNameMap.put("Y", Color.YELLOW);
        colorNameMap.put("K", Color.BLACK);
        // "O" and "A" have no java.awt.Color constant, so they get explicit RGB triples. Any other
        // letter, such as "H" from an HSV space, finds no entry, and getColors uses defaultColor
        // instead.
        colorNameMap.put("O", new Color(0xff, 0x8c, 0x00));
        colorNameMap.put("A", new Color(0x2e, 0xd7, 0xff));
    }
    
    /** Default color to be used if we can't recognize a color name */
    protected static final Color defaultColor = new Color(128, 128, 128);

    //------------------------------------------------------------------------// 
    // Constructor
    /**
     * 
     * Initialize the ColorSpace parts of an OnxColorSpace so subclasses can refer to them
     * 
     * @param type
     * @param numComponents
     */
    public OnxColorSpace(int type, int numComponents) {
        // ColorSpace's constructor records both values, and getType and getNumComponents read them
        // back for every switch and range check in this class. The framework TYPE_ codes start at
        // 2000, which keeps them apart from the small integers used by the Java2D TYPE_ constants.
        super(type, numComponents);
    }

    //------------------------------------------------------------------------// 
    // Methods
    /**
     * Return an instance of each supported ColorSpace
     * @return - a Collection containing one instance of each supported ColorSpace
     */
    public static java.util.Collection<ColorSpace> getAllInstances() {
        // Builds a new list on each call. Because every entry goes through getInstance, any
        // framework singleton not yet built is created as a side effect. There are 37 entries in a
        // fixed order, and getInstanceFromType depends on that order because it returns the first
        // match.
        LinkedList<ColorSpace> instanceList = new LinkedList<ColorSpace>();

        // Java2D built-in colorspaces
        instanceList.add(getInstance(CS_sRGB));
        // These inherited Java2D codes are not in the framework's 3000 range, so each one reaches
        // getInstance's default branch and comes from ColorSpace.getInstance. CS_CMYK just below
        // is this class's own code, 3000, not a Java2D one.
        instanceList.add(getInstance(CS_CIEXYZ));
        instanceList.add(getInstance(CS_PYCC));
        instanceList.add(getInstance(CS_GRAY));
        instanceList.add(getInstance(CS_LINEAR_RGB));

        // Subtractive colorspaces
        instanceList.add(getInstance(CS_CMYK));
        instanceList.add(getInstance(CS_CMYKOG));
        instanceList.add(getInstance(CS_CMYKGB));
        instanceList.add(getInstance(CS_CMYKOB));
        instanceList.add(getInstance(CS_CMYKOR));
        instanceList.add(getInstance(CS_CMYKRB));
        instanceList.add(getInstance(CS_CMYKRG));
        instanceList.add(getInstance(CS_CMYKRGB));
        instanceList.add(getInstance(CS_CMYKOGB));
        instanceList.add(getInstance(CS_CMYKORB));

        // Additive colorspaces
        instanceList.add(getInstance(CS_RGBW));
        instanceList.add(getInstance(CS_RGBWMY));
        instanceList.add(getInstance(CS_RGBWAY));
        instanceList.add(getInstance(CS_RGBWAC));
        instanceList.add(getInstance(CS_RGBWAMY));
        instanceList.add(getInstance(CS_RGBWACY));
        instanceList.add(getInstance(CS_RGBWAM));
        instanceList.add(getInstance(CS_RGBWCY));
        instanceList.add(getInstance(CS_RGBWCM));
        instanceList.add(getInstance(CS_RGBWCMY));

        // RGB, CMY, and K Colorspaces
        instanceList.add(getInstance(CS_RGB));
        instanceList.add(getInstance(CS_CMY));
        instanceList.add(getInstance(CS_K));

        // Five colorant colorspaces
        instanceList.add(getInstance(CS_CMYKR));
        instanceList.add(getInstance(CS_RGBWC));
        instanceList.add(getInstance(CS_CMYKO));
        instanceList.add(getInstance(CS_RGBWA));
        instanceList.add(getInstance(CS_CMYKG));
        instanceList.add(getInstance(CS_RGBWM));
        instanceList.add(getInstance(CS_CMYKB));
        instanceList.add(getInstance(CS_RGBWY));

        // SpotOnly Colorspace
        instanceList.add(getInstance(CS_SPOT));

        // Callers iterate in insertion order: Java2D spaces first, then subtractive, additive,
        // RGB/CMY/K, five-colorant and finally spot-only.
        return instanceList;
    }

    /**
     * Find the appropriate ColorSpace for a given type code.
     * Searches the list of available color spaces and returns the one with 
     * the correct type field, or the sRGB colorspace if not found.
     * @param colorSpaceType
     * @return - a ColorSpace
     */
    public static ColorSpace getInstanceFromType(int colorSpaceType) {
        // Every call rebuilds the full list, so one lookup makes 37 getInstance calls and creates
        // any missing singletons.
        Collection<ColorSpace> cs = getAllInstances();

        // This is a linear scan. If several entries share a type code, the earliest one in
        // getAllInstances order is returned, and the Java2D spaces come ahead of all framework
        // spaces.
        for (ColorSpace colorspace : cs) {
            if (colorspace.getType() == colorSpaceType) {
                return colorspace;
            }
        } // end for
        // A code that no entry reports as its type gives the Java2D sRGB space, never null.
        return getInstance(CS_sRGB);
    }

    /**
     * Returns a pre-allocated singleton instance of one of our ColorSpaces.
     * Codes not handled here are passed to the Java2D ColorSpace, so the
     * result is then not an instance of OnxColorSpace.
     * @param cspace - the ColorSpace to find an Instance of
     * @return - a ColorSpace
     */
    public static ColorSpace getInstance(int cspace) {
        // Every branch of the switch assigns retval, including the default one.
        ColorSpace retval = null;
        // Each framework case follows the same pattern: build the singleton on its first request,
        // then return the stored object. A new CS_ code needs its own case, static field and
        // getAllInstances entry; otherwise it falls into the default branch.
        switch (cspace) {
        case CS_CMYK:
            if (CMYKspace == null) {
                // Worked trace: the first getInstance(CS_CMYK) builds a CMYKColorSpace and stores
                // it in CMYKspace. The second call skips construction and returns the same object,
                // so == holds between the two results.
                CMYKspace = new CMYKColorSpace();
            }
            retval = CMYKspace;
            break;
        case CS_CMYKOG:
            if (CMYKOGspace == null) {
                CMYKOGspace = new CMYKOGColorSpace();
            }
            retval = CMYKOGspace;
            break;
        case CS_CMYKGB:
            if (CMYKGBspace == null) {
                CMYKGBspace = new CMYKGBColorSpace();
            }
            retval = CMYKGBspace;
            break;
        case CS_CMYKOB:
            if (CMYKOBspace == null) {
                CMYKOBspace = new CMYKOBColorSpace();
            }
            retval = CMYKOBspace;
            break;
        case CS_CMYKRB:
            if (CMYKRBspace == null) {
                CMYKRBspace = new CMYKRBColorSpace();
            }
            retval = CMYKRBspace;
            break;
        case CS_CMYKRGB:
            if (CMYKRGBspace == null) {
                CMYKRGBspace = new CMYKRGBColorSpace();
            }
            retval = CMYKRGBspace;
            break;
        case CS_CMYKOGB:
            if (CMYKOGBspace == null) {
                CMYKOGBspace = new CMYKOGBColorSpace();
            }
            retval = CMYKOGBspace;
            break;
        case CS_RGBW:
            if (RGBWspace == null) {
                RGBWspace = new RGBWColorSpace();
            }
            retval = RGBWspace;
            break;
        case CS_RGBWMY:
            if (RGBWMYspace == null) {
                RGBWMYspace = new RGBWMYColorSpace();
            }
            retval = RGBWMYspace;
            break;
        case CS_RGBWAY:
            if (RGBWAYspace == null) {
                RGBWAYspace = new RGBWAYColorSpace();
            }
            retval = RGBWAYspace;
            break;
        case CS_RGBWAMY:
            if (RGBWAMYspace == null) {
                RGBWAMYspace = new RGBWAMYColorSpace();
            }
            retval = RGBWAMYspace;
            break;
        case CS_RGBWAM:
            if (RGBWAMspace == null) {
                RGBWAMspace = new RGBWAMColorSpace();
            }
            retval = RGBWAMspace;
            break;
        case CS_RGBWCY:
            if (RGBWCYspace == null) {
                RGBWCYspace = new RGBWCYColorSpace();
            }
            retval = RGBWCYspace;
            break;
        case CS_RGBWCMY:
            if (RGBWCMYspace == null) {
                RGBWCMYspace = new RGBWCMYColorSpace();
            }
            retval = RGBWCMYspace;
            break;
        case CS_RGB:
            if (RGBspace == null) {
                RGBspace = new RGBColorSpace();
            }
            retval = RGBspace;
            break;
        case CS_CMY:
            if (CMYspace == null) {
                CMYspace = new CMYColorSpace();
            }
            retval = CMYspace;
            break;
        case CS_K:
            if (Kspace == null) {
                Kspace = new KColorSpace();
            }
            retval = Kspace;
            break;
        case CS_CMYKR:
            if (CMYKRspace == null) {
                CMYKRspace = new CMYKRColorSpace();
            }
            retval = CMYKRspace;
            break;
        case CS_RGBWC:
            if (RGBWCspace == null) {
                RGBWCspace = new RGBWCColorSpace();
            }
            retval = RGBWCspace;
            break;
        case CS_CMYKO:
            if (CMYKOspace == null) {
                CMYKOspace = new CMYKOColorSpace();
            }
            retval = CMYKOspace;
            break;
        case CS_RGBWA:
            if (RGBWAspace == null) {
                RGBWAspace = new RGBWAColorSpace();
            }
            retval = RGBWAspace;
            break;
        case CS_CMYKG:
            if (CMYKGspace == null) {
                CMYKGspace = new CMYKGColorSpace();
            }
            retval = CMYKGspace;
            break;
        case CS_RGBWM:
            if (RGBWMspace == null) {
                RGBWMspace = new RGBWMColorSpace();
            }
            retval = RGBWMspace;
            break;
        case CS_CMYKB:
            if (CMYKBspace == null) {
                CMYKBspace = new CMYKBColorSpace();
            }
            retval = CMYKBspace;
            break;
        case CS_RGBWY:
            if (RGBWYspace == null) {
                RGBWYspace = new RGBWYColorSpace();
            }
            retval = RGBWYspace;
            break;
        case CS_CMYKRG:
            if (CMYKRGspace == null) {
                CMYKRGspace = new CMYKRGColorSpace();
            }
            retval = CMYKRGspace;
            break;
        case CS_RGBWCM:
            if (RGBWCMspace == null) {
                RGBWCMspace = new RGBWCMColorSpace();
            }
            retval = RGBWCMspace;
            break;
        case CS_CMYKORB:
            if (CMYKORBspace == null) {
                CMYKORBspace = new CMYKORBColorSpace();
            }
            retval = CMYKORBspace;
            break;
        case CS_RGBWACY:
            if (RGBWACYspace == null) {
                RGBWACYspace = new RGBWACYColorSpace();
            }
            retval = RGBWACYspace;
            break;
        case CS_CMYKOR:
            if (CMYKORspace == null) {
                CMYKORspace = new CMYKORColorSpace();
            }
            retval = CMYKORspace;
            break;
        case CS_RGBWAC:
            if (RGBWACspace == null) {
                RGBWACspace = new RGBWACColorSpace();
            }
            retval = RGBWACspace;
            break;
        // CS_SPOT is 90000, outside the 3000 range of the other framework codes, but it is cached
        // in the same way.
        case CS_SPOT:
            if (SpotOnlySpace == null) {
                SpotOnlySpace = new SpotOnlyColorSpace();
            }
            retval = SpotOnlySpace;
            break;
        default:
            // Every code not matched above, the Java2D CS_ codes included, is handed to
            // ColorSpace.getInstance. That method throws IllegalArgumentException for a code it
            // does not know, so an unknown int ends in that exception rather than a null result.
            retval = ColorSpace.getInstance(cspace);
        }
        return retval;
    }

    /**
     * @see java.awt.color.ColorSpace#getMinValue
     */
    @Override
    public float getMinValue(int component) {

        // Valid indices run from 0 to getNumComponents() - 1. For a four-component space, both 4
        // and -1 throw.
        if (component < 0 || component > getNumComponents() - 1) {
            throw new IllegalArgumentException("Component index out of range: " + component);
        }

        // Every in-range component of every framework space has a minimum of zero, whatever its
        // index.
        return 0f;
    }

    /**
     * @see java.awt.color.ColorSpace#getMaxValue
     */
    @Override
    public float getMaxValue(int component) {

        if (component < 0 || component > getNumComponents() - 1) {
            throw new IllegalArgumentException("Component index out of range: " + component);
        }

        // Components run from 0 to 255. fromHSV uses the same scale when it inverts with 255 - g,
        // and toHSV uses it when it fills the white slot.
        return 0xFF;
    }

    /**
     * @see java.awt.color.ColorSpace#getName
     */
    @Override
    public String getName(int index) {

        // The range check runs before the type switch, so no branch below ever sees an index
        // outside the component count.
        if (index < 0 || index > getNumComponents() - 1) {
            throw new IllegalArgumentException("Component index out of range: " + index);
        }

        // Framework TYPE_ codes and inherited Java2D ones (TYPE_CMYK, TYPE_CMY, TYPE_RGB, TYPE_HSV
        // and the rest) share this switch. Their values do not overlap, so each case label matches
        // exactly one type.
        switch (getType()) {
        case TYPE_CMYKGB:
        case TYPE_CMYKOB:
        case TYPE_CMYKRB:
        case TYPE_CMYKR:
        case TYPE_CMYK:
        case TYPE_CMYKG:
        case TYPE_CMYKB:
        case TYPE_CMYKRG:
        case TYPE_CMY:
        case TYPE_CMYKOG:
        case TYPE_CMYKRGB:
        case TYPE_CMYKOGB:
        case TYPE_CMYKO:
        case TYPE_CMYKORB:
        case TYPE_CMYKOR:
            // Indices 0 to 3 are the same for every type in this group; only indices 4 to 6 depend
            // on the type. A type with fewer components never reaches the higher branches because
            // of the range check.
            if (index == 0) {
                return "C";
            } else if (index == 1) {
                return "M";
            } else if (index == 2) {
                return "Y";
            } else if (index == 3) {
                return "K";
            } else if (index == 4) {
                // Slot 4 holds the first extra colorant. For example, TYPE_CMYKOGB gives "O" here,
                // then "G" at index 5 and "B" at index 6.
                if (getType() == TYPE_CMYKGB || getType() == TYPE_CMYKG) {
                    return "G";
                } else if (getType() == TYPE_CMYKOB || getType() == TYPE_CMYKOG
                        || getType() == TYPE_CMYKOGB || getType() == TYPE_CMYKO
                        || getType() == TYPE_CMYKORB || getType() == TYPE_CMYKOR) {
                    return "O";
                } else if (getType() == TYPE_CMYKRB || getType() == TYPE_CMYKRGB
                        || getType() == TYPE_CMYKR || getType() == TYPE_CMYKRG) {
                    return "R";
                } else if (getType() == TYPE_CMYKB) {
                    return "B";
                }
            } else if (index == 5) {
                // Slot 5 holds the second extra colorant. TYPE_CMYKORB, for instance, gives "R"
                // here after "O" at index 4.
                if (getType() == TYPE_CMYKGB || getType() == TYPE_CMYKOB
                        || getType() == TYPE_CMYKRB) {
                    return "B";
                } else if (getType() == TYPE_CMYKOG || getType() == TYPE_CMYKRG
                        || getType() == TYPE_CMYKOGB || getType() == TYPE_CMYKRGB) {
                    return "G";
                } else if (getType() == TYPE_CMYKORB || getType() == TYPE_CMYKOR) {
                    return "R";
                } 
            } else if (index == 6) {
                // In this group, index 6 is named "B" for every type.
                return "B";
            }
            // An index that no branch above names breaks out of the switch here.
            // ColorSpace.getName then supplies the name at the end of the method.
            break;
        case TYPE_RGBWMY:
        case TYPE_RGBWAMY:
        case TYPE_RGBWAY:
        case TYPE_RGBWAM:
        case TYPE_RGB:
        case TYPE_RGBWCMY:
        case TYPE_RGBWCM:
        case TYPE_RGBWC:
        case TYPE_RGBWCY:
        case TYPE_RGBW:
        case TYPE_RGBWACY:
        case TYPE_RGBWAC:
        case TYPE_RGBWA:
        case TYPE_RGBWM:
        case TYPE_RGBWY:
            // Additive types share R, G, B, W at indices 0 to 3, and the extra letters follow by
            // type. TYPE_RGBWACY, for example, gives "A", "C", "Y" at indices 4, 5 and 6.
            if (index == 0) {
                return "R";
            } else if (index == 1) {
                return "G";
            } else if (index == 2) {
                return "B";
            } else if (index == 3) {
                return "W";
            } else if (index == 4) {
                if (getType() == TYPE_RGBWMY || getType() == TYPE_RGBWM) {
                    return "M";
                } else if (getType() == TYPE_RGBWAM || getType() == TYPE_RGBWAMY
                        || getType() == TYPE_RGBWAY || getType() == TYPE_RGBWA
                        || getType() == TYPE_RGBWACY || getType() == TYPE_RGBWAC) {
                    return "A";
                } else if (getType() == TYPE_RGBWCMY || getType() == TYPE_RGBWCY
                        || getType() == TYPE_RGBWC || getType() == TYPE_RGBWCM) {
                    return "C";
                } else if (getType() == TYPE_RGBWY) {
                    return "Y";
                }
            } else if (index == 5) {
                if (getType() == TYPE_RGBWAM || getType() == TYPE_RGBWCM
                        || getType() == TYPE_RGBWAMY || getType() == TYPE_RGBWCMY) {
                    return "M";
                } else if (getType() == TYPE_RGBWAY || getType() == TYPE_RGBWCY
                        || getType() == TYPE_RGBWMY) {
                    return "Y";
                } else if (getType() == TYPE_RGBWACY || getType() == TYPE_RGBWAC) {
                    return "C";
                }
            } else if (index == 6) {
                // In this group, index 6 is named "Y" for every type.
                return "Y";
            }
            break;
        // In the black-only space, every valid index is named "K"; the range check has already
        // limited the index.
        case TYPE_K:
            return "K";
        // Java2D types are also handled, so a subclass declaring one of them gets these short
        // names. Java2D types not listed fall through to ColorSpace.getName.
        case TYPE_HSV:
            if (index == 0) {
                return "H";
            } else if (index == 1) {
                return "S";
            } else if (index == 2) {
                return "V";
            } 
            break;
        case TYPE_HLS:
            if (index == 0) {
                return "H";
            } else if (index == 1) {
                return "L";
            } else if (index == 2) {
                return "S";
            }
            break;
        case TYPE_XYZ:
            if (index == 0) {
                return "X";
            } else if (index == 1) {
                return "Y";
            } else if (index == 2) {
                return "Z";
            } 
            break;
        // Lab and Luv share "L*" at index 0 and differ only in the two chroma names.
        case TYPE_Lab:
            if (index == 0) {
                return "L*";
            } else if (index == 1) {
                return "a*";
            } else if (index == 2) {
                return "b*";
            } 
            break;
        case TYPE_Luv:
            if (index == 0) {
                return "L*";
            } else if (index == 1) {
                return "u*";
            } else if (index == 2) {
                return "v*";
            }
            break;
        case TYPE_YCbCr:
            if (index == 0) {
                return "Y";
            } else if (index == 1) {
                return "Cb";
            } else if (index == 2) {
                return "Cr";
            }

            break;
        case TYPE_Yxy:
            if (index == 0) {
                return "Y";
            }
            if (index == 1) {
                return "x";
            }
            if (index == 2) {
                return "y";
            }
            break;
        }

        // This line is reached for any type not listed and for listed types whose index matched no
        // branch.
        return super.getName(index);
    }

    /**
     * Get the LONG name of the numbered colorant.
     * <p>
     * The first colorant is numbered zero, as counted by the Java convention.
     * @param index the colorant number
     * @return The colorant name; else the name given by ColorSpace.getName.
     */
    public String getLongName(int index) {

        // Uses the same range rule and the same type-to-slot layout as getName, but returns full
        // colorant words. When a type is added, both switches need the same slots; otherwise
        // getColors, which reads getName, and this method would disagree.
        if (index < 0 || index > getNumComponents() - 1) {
            throw new IllegalArgumentException("Component index out of range: " + index);
        }

        switch (getType()) {
        case TYPE_CMYKGB:
        case TYPE_CMYKOB:
        case TYPE_CMYKRB:
        case TYPE_CMYKR:
        case TYPE_CMYK:
        case TYPE_CMYKRG:
        case TYPE_CMYKG:
        case TYPE_CMYKB:
        case TYPE_CMY:
        case TYPE_CMYKOG:
        case TYPE_CMYKRGB:
        case TYPE_CMYKOGB:
        case TYPE_CMYKO:
        case TYPE_CMYKORB:
        case TYPE_CMYKOR:
            if (index == 0) {
                return "Cyan";
            } else if (index == 1) {
                return "Magenta";
            } else if (index == 2) {
                return "Yellow";
            } else if (index == 3) {
                return "Black";
            } else if (index == 4) {
                // For example, TYPE_CMYKOG gives "Orange" at index 4 and "Green" at index 5, while
                // TYPE_CMYKB gives "Blue" at index 4.
                if (getType() == TYPE_CMYKGB || getType() == TYPE_CMYKG) {
                    return "Green";
                } else if (getType() == TYPE_CMYKOB || getType() == TYPE_CMYKOG
                        || getType() == TYPE_CMYKOGB || getType() == TYPE_CMYKO
                        || getType() == TYPE_CMYKORB || getType() == TYPE_CMYKOR) {
                    return "Orange";
                } else if (getType() == TYPE_CMYKRB || getType() == TYPE_CMYKRGB
                        || getType() == TYPE_CMYKR || getType() == TYPE_CMYKRG) {
                    return "Red";
                } else if (getType() == TYPE_CMYKB) {
                    return "Blue";
                }
            } else if (index == 5) {
                if (getType() == TYPE_CMYKGB || getType() == TYPE_CMYKOB
                        || getType() == TYPE_CMYKRB) {
                    return "Blue";
                } else if (getType() == TYPE_CMYKOG || getType() == TYPE_CMYKRG
                        || getType() == TYPE_CMYKOGB || getType() == TYPE_CMYKRGB) {
                    return "Green";
                } else if (getType() == TYPE_CMYKORB || getType() == TYPE_CMYKOR) {
                    return "Red";
                } 
            } else if (index == 6) {
                return "Blue";
            }
            break;
        case TYPE_RGBWMY:
        case TYPE_RGBWAMY:
        case TYPE_RGBWAY:
        case TYPE_RGBWAM:
        case TYPE_RGB:
        case TYPE_RGBWCMY:
        case TYPE_RGBWCM:
        case TYPE_RGBWC:
        case TYPE_RGBWCY:
        case TYPE_RGBW:
        case TYPE_RGBWA:
        case TYPE_RGBWM:
        case TYPE_RGBWACY:
        case TYPE_RGBWAC:
        case TYPE_RGBWY:
            if (index == 0) {
                return "Red";
            } else if (index == 1) {
                return "Green";
            } else if (index == 2) {
                return "Blue";
            } else if (index == 3) {
                return "White";
            } else if (index == 4) {
                if (getType() == TYPE_RGBWMY || getType() == TYPE_RGBWM) {
                    return "Magenta";
                } else if (getType() == TYPE_RGBWAM || getType() == TYPE_RGBWAMY
                        || getType() == TYPE_RGBWAY || getType() == TYPE_RGBWA
                        || getType() == TYPE_RGBWACY || getType() == TYPE_RGBWAC) {
                    // The colorant that getName and the color map call "A" is spelled out here as
                    // "Aqua".
                    return "Aqua";
                } else if (getType() == TYPE_RGBWCMY || getType() == TYPE_RGBWCY
                        || getType() == TYPE_RGBWC || getType() == TYPE_RGBWCM) {
                    return "Cyan";
                } else if (getType() == TYPE_RGBWY) {
                    return "Yellow";
                }
            } else if (index == 5) {
                if (getType() == TYPE_RGBWAM || getType() == TYPE_RGBWCM
                        || getType() == TYPE_RGBWAMY || getType() == TYPE_RGBWCMY) {
                    return "Magenta";
                } else if (getType() == TYPE_RGBWAY || getType() == TYPE_RGBWCY
                        || getType() == TYPE_RGBWMY) {
                    return "Yellow";
                } else if (getType() == TYPE_RGBWACY || getType() == TYPE_RGBWAC) {
                    return "Cyan";
                }
            } else if (index == 6) {
                return "Yellow";
            }
            break;
        case TYPE_K:
            return "Black";
        // Non-colorant types keep the short names from getName, so their long and short names are
        // the same.
        case TYPE_HSV:
            if (index == 0) {
                return "H";
            } else if (index == 1) {
                return "S";
            } else if (index == 2) {
                return "V";
            } 
            break;
        case TYPE_HLS:
            if (index == 0) {
                return "H";
            } else if (index == 1) {
                return "L";
            } else if (index == 2) {
                return "S";
            }
            break;
        case TYPE_XYZ:
            if (index == 0) {
                return "X";
            } else if (index == 1) {
                return "Y";
            } else if (index == 2) {
                return "Z";
            } 
            break;
        case TYPE_Lab:
            if (index == 0) {
                return "L*";
            } else if (index == 1) {
                return "a*";
            } else if (index == 2) {
                return "b*";
            } 
            break;
        case TYPE_Luv:
            if (index == 0) {
                return "L*";
            } else if (index == 1) {
                return "u*";
            } else if (index == 2) {
                return "v*";
            }
            break;
        case TYPE_YCbCr:
            if (index == 0) {
                return "Y";
            } else if (index == 1) {
                return "Cb";
            } else if (index == 2) {
                return "Cr";
            }

            break;
        case TYPE_Yxy:
            if (index == 0) {
                return "Y";
            }
            if (index == 1) {
                return "x";
            }
            if (index == 2) {
                return "y";
            }
            break;
        }

        // The fallback is the short ColorSpace.getName, not a longer form.
        return super.getName(index);
    }

    /**
     * Convert from a colorspace value to HSV
     * @param i
     * @return HSV value
     */
    public float[] toHSV(float[] i) {
        // always return an hsv value of 5 entries
        float[] q = new float[5];

        float[] g = new float[3];

        // call different conversion routine depending on type of onx color space
        switch (getType()) {
        // For RGBW, the four components are passed through unchanged on the 0 to 255 scale.
        case (TYPE_RGBW):
            ColorUtils.RGBWtoHSV(i[0], i[1], i[2], i[3], q);
            break;
        case (TYPE_RGB):
            // Plain RGB has no white component, so full white (0xff) fills that slot when the RGBW
            // routine is called.
            ColorUtils.RGBWtoHSV(i[0], i[1], i[2], 0xff, q);
            break;
        default:
            // convert colorspace to RGB, then to HSV via RGB, to avoid lots of
            // duplicated code
            float[] r = toRGB(i);
            // Every other type goes through toRGB first. Each toRGB component is multiplied by
            // 255, and 255f fills the white slot. For example, a toRGB result of (0.5, 0, 1) is
            // passed on as (127.5, 0, 255, 255).
            ColorUtils.RGBWtoHSV(255f * r[0], 255f * r[1], 255f * r[2], 255f, q);
            break;
        }

        // q has five entries for every type. fromHSV reads all five, which is why its javadoc asks
        // for an HSV value produced from the same space.
        return q;
    }

    /** 
     * Convert from HSV to a colorspace value
     * this method assumes the HSV value was previously converted from the same
     * colorspace to HSV
     * 
     * @param i - input hsv value
     * @return colorspace value
     */
    public float[] fromHSV(float[] i) {
        // array to hold resulting colorspace value
        float[] q = new float[this.getNumComponents()];

        // array to hold the additive values that subtractive types are inverted from
        float[] g = new float[7];

        // call different conversion routine depending on type of onx color space
        switch (getType()) {
        // Every case unpacks the HSV array the same way. Entry 0 is cast to long and entries 1 and
        // 2 to short, which drops fractions (12.9 becomes 12); entries 3 and 4 pass through as
        // floats. The input needs at least five entries, as toHSV provides.
        case (TYPE_RGBW):
            // Additive cases write the result straight into q.
            ColorUtils.HSVtoRGBW((long) i[0], (short) i[1], (short) i[2], i[3], i[4], q);
            break;
        case (TYPE_CMYK):
            // Subtractive cases compute the additive result into the scratch array g and then
            // invert each slot as 255 - g. For example, g[0] = 200 gives q[0] = 55. The routine
            // used is always the one for the space that invertColorSpace pairs with this type;
            // here that is RGBW for CMYK.
            ColorUtils.HSVtoRGBW((long) i[0], (short) i[1], (short) i[2], i[3], i[4], g);
            q[0] = 255 - g[0];
            q[1] = 255 - g[1];
            q[2] = 255 - g[2];
            q[3] = 255 - g[3];
            break;
        case (TYPE_CMYKOB):
            // Following the pairing, CMYKOB inverts an RGBWAY result slot by slot, so A becomes O
            // and Y becomes B.
            ColorUtils.HSVtoRGBWAY((long) i[0], (short) i[1], (short) i[2], i[3], i[4], g);
            q[0] = 255 - g[0];
            q[1] = 255 - g[1];
            q[2] = 255 - g[2];
            q[3] = 255 - g[3];
            q[4] = 255 - g[4];
            q[5] = 255 - g[5];
            break;
        case (TYPE_CMYKG):
            ColorUtils.HSVtoRGBWM((long) i[0], (short) i[1], (short) i[2], i[3], i[4], g);
            q[0] = 255 - g[0];
            q[1] = 255 - g[1];
            q[2] = 255 - g[2];
            q[3] = 255 - g[3];
            q[4] = 255 - g[4];
            break;
        case (TYPE_CMYKGB):
            ColorUtils.HSVtoRGBWMY((long) i[0], (short) i[1], (short) i[2], i[3], i[4], g);
            q[0] = 255 - g[0];
            q[1] = 255 - g[1];
            q[2] = 255 - g[2];
            q[3] = 255 - g[3];
            q[4] = 255 - g[4];
            q[5] = 255 - g[5];
            break;
        case (TYPE_CMYKOG):
            ColorUtils.HSVtoRGBWAM((long) i[0], (short) i[1], (short) i[2], i[3], i[4], g);
            q[0] = 255 - g[0];
            q[1] = 255 - g[1];
            q[2] = 255 - g[2];
            q[3] = 255 - g[3];
            q[4] = 255 - g[4];
            q[5] = 255 - g[5];
            break;
        case (TYPE_CMYKOGB):
            // The seven-component subtractive cases fill all seven slots of g, which is why g is
            // sized 7.
            ColorUtils.HSVtoRGBWAMY((long) i[0], (short) i[1], (short) i[2], i[3], i[4], g);
            q[0] = 255 - g[0];
            q[1] = 255 - g[1];
            q[2] = 255 - g[2];
            q[3] = 255 - g[3];
            q[4] = 255 - g[4];
            q[5] = 255 - g[5];
            q[6] = 255 - g[6];
            break;
        case (TYPE_CMYKRGB):
            ColorUtils.HSVtoRGBWCMY((long) i[0], (short) i[1], (short) i[2], i[3], i[4], g);
            q[0] = 255 - g[0];
            q[1] = 255 - g[1];
            q[2] = 255 - g[2];
            q[3] = 255 - g[3];
            q[4] = 255 - g[4];
            q[5] = 255 - g[5];
            q[6] = 255 - g[6];
            break;
        case (TYPE_CMY):
            // CMY inverts only the three RGB slots of g.
            ColorUtils.HSVtoRGB((long) i[0], (short) i[1], (short) i[2], i[3], i[4], g);
            q[0] = 255 - g[0];
            q[1] = 255 - g[1];
            q[2] = 255 - g[2];
            break;
        case (TYPE_RGB):
            // For plain RGB the result goes straight into q, with no inversion.
            ColorUtils.HSVtoRGB((long) i[0], (short) i[1], (short) i[2], i[3], i[4], q);
            break;
        case (TYPE_K):
            // The three weights sum to 1.0. A gray g of (128, 128, 128) therefore gives 255 - 128
            // = 127.
            ColorUtils.HSVtoRGB((long) i[0], (short) i[1], (short) i[2], i[3], i[4], g);
            // Luminance weights are applied to the additive result before inverting, so white
            // (255, 255, 255) gives about 0.
            q[0] = 255 - (0.2125f * g[0] + 0.7154f * g[1] + 0.0721f * g[2]);
            break;
        case (TYPE_CMYKOR):
            ColorUtils.HSVtoRGBWAC((long) i[0], (short) i[1], (short) i[2], i[3], i[4], g);
            q[0] = 255 - g[0];
            q[1] = 255 - g[1];
            q[2] = 255 - g[2];
            q[3] = 255 - g[3];
            q[4] = 255 - g[4];
            q[5] = 255 - g[5];
            break;
        case (TYPE_CMYKRB):
            ColorUtils.HSVtoRGBWCY((long) i[0], (short) i[1], (short) i[2], i[3], i[4], g);
            q[0] = 255 - g[0];
            q[1] = 255 - g[1];
            q[2] = 255 - g[2];
            q[3] = 255 - g[3];
            q[4] = 255 - g[4];
            q[5] = 255 - g[5];
            break;
        case (TYPE_CMYKO):
            ColorUtils.HSVtoRGBWA((long) i[0], (short) i[1], (short) i[2], i[3], i[4], g);
            q[0] = 255 - g[0];
            q[1] = 255 - g[1];
            q[2] = 255 - g[2];
            q[3] = 255 - g[3];
            q[4] = 255 - g[4];
            break;
        case (TYPE_CMYKB):
            ColorUtils.HSVtoRGBWY((long) i[0], (short) i[1], (short) i[2], i[3], i[4], g);
            q[0] = 255 - g[0];
            q[1] = 255 - g[1];
            q[2] = 255 - g[2];
            q[3] = 255 - g[3];
            q[4] = 255 - g[4];
            break;
        case (TYPE_CMYKRG):
            ColorUtils.HSVtoRGBWCM((long) i[0], (short) i[1], (short) i[2], i[3], i[4], g);
            q[0] = 255 - g[0];
            q[1] = 255 - g[1];
            q[2] = 255 - g[2];
            q[3] = 255 - g[3];
            q[4] = 255 - g[4];
            q[5] = 255 - g[5];
            break;
        case (TYPE_CMYKORB):
            ColorUtils.HSVtoRGBWACY((long) i[0], (short) i[1], (short) i[2], i[3], i[4], g);
            q[0] = 255 - g[0];
            q[1] = 255 - g[1];
            q[2] = 255 - g[2];
            q[3] = 255 - g[3];
            q[4] = 255 - g[4];
            q[5] = 255 - g[5];
            q[6] = 255 - g[6];
            break;
        case (TYPE_CMYKR):
            ColorUtils.HSVtoRGBWC((long) i[0], (short) i[1], (short) i[2], i[3], i[4], g);
            q[0] = 255 - g[0];
            q[1] = 255 - g[1];
            q[2] = 255 - g[2];
            q[3] = 255 - g[3];
            q[4] = 255 - g[4];
            break;
        case (TYPE_RGBWCM):
            ColorUtils.HSVtoRGBWCM((long) i[0], (short) i[1], (short) i[2], i[3], i[4], q);
            break;
        case (TYPE_RGBWM):
            ColorUtils.HSVtoRGBWM((long) i[0], (short) i[1], (short) i[2], i[3], i[4], q);
            break;
        case (TYPE_RGBWAM):
            ColorUtils.HSVtoRGBWAM((long) i[0], (short) i[1], (short) i[2], i[3], i[4], q);
            break;
        case (TYPE_RGBWMY):
            ColorUtils.HSVtoRGBWMY((long) i[0], (short) i[1], (short) i[2], i[3], i[4], q);
            break;
        case (TYPE_RGBWCMY):
            ColorUtils.HSVtoRGBWCMY((long) i[0], (short) i[1], (short) i[2], i[3], i[4], q);
            break;
        case (TYPE_RGBWACY):
            ColorUtils.HSVtoRGBWACY((long) i[0], (short) i[1], (short) i[2], i[3], i[4], q);
            break;
        case (TYPE_RGBWAMY):
            ColorUtils.HSVtoRGBWAMY((long) i[0], (short) i[1], (short) i[2], i[3], i[4], q);
            break;
        case (TYPE_RGBWAY):
            ColorUtils.HSVtoRGBWAY((long) i[0], (short) i[1], (short) i[2], i[3], i[4], q);
            break;
        case (TYPE_RGBWAC):
            ColorUtils.HSVtoRGBWAC((long) i[0], (short) i[1], (short) i[2], i[3], i[4], q);
            break;
        case (TYPE_RGBWA):
            ColorUtils.HSVtoRGBWA((long) i[0], (short) i[1], (short) i[2], i[3], i[4], q);
            break;
        case (TYPE_RGBWC):
            ColorUtils.HSVtoRGBWC((long) i[0], (short) i[1], (short) i[2], i[3], i[4], q);
            break;
        case (TYPE_RGBWCY):
            ColorUtils.HSVtoRGBWCY((long) i[0], (short) i[1], (short) i[2], i[3], i[4], q);
            break;
        case (TYPE_RGBWY):
            ColorUtils.HSVtoRGBWY((long) i[0], (short) i[1], (short) i[2], i[3], i[4], q);
            break;
        // Types without a case, such as TYPE_SPOT or a Java2D type, return q untouched: an array
        // of zeros, one per component.
        default:
            break;
        }

        return q;
    }

    /**
     * @see java.awt.color.ColorSpace#isCS_sRGB
     */
    @Override
    public boolean isCS_sRGB() {

        // ColorSpace's own test runs first, so the Java2D sRGB instance still answers true.
        if (super.isCS_sRGB()) {
            return true;
        }

        boolean result = false;
        // Fifteen additive framework classes are listed, so every RGB-family space here reports
        // true. Subtractive, black-only and spot spaces report false unless the superclass test
        // already said true.
        if (this instanceof RGBColorSpace || this instanceof RGBWAMColorSpace
                || this instanceof RGBWAMYColorSpace || this instanceof RGBWACYColorSpace
                || this instanceof RGBWAYColorSpace || this instanceof RGBWACColorSpace
                || this instanceof RGBWCMYColorSpace || this instanceof RGBWColorSpace
                || this instanceof RGBWCYColorSpace || this instanceof RGBWCMColorSpace
                || this instanceof RGBWMYColorSpace || this instanceof RGBWCColorSpace
                || this instanceof RGBWAColorSpace || this instanceof RGBWMColorSpace
                || this instanceof RGBWYColorSpace) {
            result = true;
        }

        return result;
    }

    /**
     * Returns true if the colorspace is represented by RGB colorants.
     * @return isRGB - boolean indicating whether or not colorspace is RGB 
     */
    public boolean isRGB() {
        boolean result = false;

        // isRGB returns exactly what isCS_sRGB returns, so a subclass that overrides isCS_sRGB
        // changes isRGB as well.
        if (isCS_sRGB()) {
            result = true;
        }

        return result;
    }

    /**
     * Returns the ColorSpace matching the given colorant configuration,
     * wrapped in a SpotColorSpace when spot colors are present.
     * Falls back to CMYK when no colorspace matches.
     * @param nColorants - the total number of colorants, spots included
     * @param nSpots - the number of spot colorants
     * @param operatingMode - 1 selects the additive (photo) colorspaces
     * @param halftone - selects the hifi variant for a colorant count
     * @return the matching ColorSpace
     */
    public static ColorSpace getCompatibleColorSpace(int nColorants, int nSpots, int operatingMode,
            int halftone) {
        ColorSpace result = null;

        // Only operatingMode 1 selects the additive spaces. Every other value, including 0 and
        // negative numbers, takes the subtractive branch below.
        if (operatingMode == 1) { // 1 is photorealistic mode
            // The switch counts process colorants only, nColorants - nSpots. For example, 6
            // colorants with 2 spots choose among the four-colorant spaces.
            switch (nColorants - nSpots) {
            case 3:
                result = getInstance(CS_RGB);
                break;
            case 4:
                result = getInstance(CS_RGBW);
                break;
            case 5:
                // Halftone values 1, 11 and 21 pick the same space, and so do 2, 12, 22 and 3, 13,
                // 23. Any other value, including 0, picks RGBWC.
                switch (halftone) {
                case 1:
                case 11:
                case 21:
                    result = getInstance(CS_RGBWA);
                    break;
                case 2:
                case 12:
                case 22:
                    result = getInstance(CS_RGBWM);
                    break;
                case 3:
                case 13:
                case 23:
                    result = getInstance(CS_RGBWY);
                    break;
                default:
                    result = getInstance(CS_RGBWC);
                    break;
                }
                break;
            case 6:
                // Only 11 is treated like 1 here; halftone 12 or 21 falls to the default, RGBWAM.
                switch (halftone) {
                case 1:
                case 11:
                    result = getInstance(CS_RGBWMY);
                    break;
                case 2:
                    result = getInstance(CS_RGBWAY);
                    break;
                case 3:
                    result = getInstance(CS_RGBWCY);
                    break;
                case 4:
                    result = getInstance(CS_RGBWCM);
                    break;
                case 5:
                    result = getInstance(CS_RGBWAC);
                    break;
                default:
                    result = getInstance(CS_RGBWAM);
                    break;
                }
                break;
            case 7:
                // Only halftone 0 and 2 are special; every other value, 1 included, picks RGBWAMY.
                switch (halftone) {
                case 0:
                    result = getInstance(CS_RGBWCMY);
                    break;
                case 2:
                    result = getInstance(CS_RGBWACY);
                    break;
                default:
                    result = getInstance(CS_RGBWAMY);
                    break;
                }
                // Photo-mode counts with no case (0, 1, 2, more than 7, or negative) leave result
                // null for the fallbacks below.
                break;
            }

        } else {
            switch (nColorants - nSpots) {
            case 0:
                // With no process colorants the spot-only space is chosen, and the spot wrapping
                // below adds the spots. For example, mode 0 with 2 colorants and 2 spots gives a
                // SpotColorSpace over the spot-only space with 2 spots.
                result = getInstance(CS_SPOT);
                break;
            case 1:
                result = getInstance(CS_K);
                break;
            case 3:
                // Three colorants give RGB only when halftone is 1, and CMY otherwise.
                if (halftone == 1) {
                    result = getInstance(CS_RGB);
                } else {
                    result = getInstance(CS_CMY);
                }
                break;
            case 4:
                // Four colorants give CMYK whatever the halftone value.
                result = getInstance(CS_CMYK);
                break;
            case 5:
                // Each choice here is the invertColorSpace partner of the photo-mode five-colorant
                // choice, but 11 and 21 are not aliases in this branch; they and every unlisted
                // value pick CMYKR. For example, halftone 3 gives CMYKB.
                switch (halftone) {
                case 1:
                    result = getInstance(CS_CMYKO);
                    break;
                case 2:
                    result = getInstance(CS_CMYKG);
                    break;
                case 3:
                    result = getInstance(CS_CMYKB);
                    break;
                default:
                    result = getInstance(CS_CMYKR);
                }
                ;
                break;
            case 6:
                // These mirror the photo six-colorant choices with each additive space replaced by
                // its invertColorSpace partner. For example, halftone 4 gives CMYKRG here, where
                // photo mode gives RGBWCM.
                switch (halftone) {
                case 1:
                case 11:
                    result = getInstance(CS_CMYKGB);
                    break;
                case 2:
                    result = getInstance(CS_CMYKOB);
                    break;
                case 3:
                    result = getInstance(CS_CMYKRB);
                    break;
                case 4:
                    result = getInstance(CS_CMYKRG);
                    break;
                case 5:
                    result = getInstance(CS_CMYKOR);
                    break;
                default:
                    result = getInstance(CS_CMYKOG);
                }
                break;
            case 7:
                // The seven-colorant choice follows the same mirror: halftone 0 gives CMYKRGB, 2
                // gives CMYKORB, and any other value gives CMYKOGB.
                switch (halftone) {
                case 0:
                    result = getInstance(CS_CMYKRGB);
                    break;
                case 2:
                    result = getInstance(CS_CMYKORB);
                    break;
                default:
                    result = getInstance(CS_CMYKOGB);
                }
                // Counts of 2, more than 7, or negative leave result null here as well.
                break;
            }
        }

        // Whenever nSpots is above zero, the chosen space is wrapped, so the caller gets a
        // SpotColorSpace rather than a bare process space.
        if (nSpots > 0) {
            ColorSpace colorspace = result;
            if (colorspace == null) {
                // The recursive call has the same process count and no spots, so it cannot find a
                // different space: it logs the configuration and returns CMYK. Trace: photo mode,
                // 4 colorants, 2 spots gives a process count of 2 and null, and the recursion logs
                // and returns CMYK. The final result is a SpotColorSpace over CMYK with 2 spots.
                colorspace = getCompatibleColorSpace(nColorants - nSpots, 0, operatingMode, halftone);
            }
            result = new SpotColorSpace(colorspace, nSpots);
        }

        // result can only be null here when nSpots is zero or less, because the spot branch always
        // assigns it. The log records all four inputs before CMYK is used as the fallback.
        if (result == null) {
            ErrorLog.getInstance().logError(
                    "Unhandled colorspace: (colors = " + nColorants + ", spots = " + nSpots
                            + ", hifi = " + halftone + ", photo = " + operatingMode + ")");
            result = OnxColorSpace.getInstance(OnxColorSpace.CS_CMYK);
        }
        return result;
    }

    /**
     * Returns the color-inverted equivalent of the given colorspace.
     * @param cs colorspace to invert
     * @return - inverted equivalent of the given colorspace, or null if it is
     *         not an OnxColorSpace
     */
    public static ColorSpace invertColorSpace(ColorSpace cs) {
        // A null argument also returns null, since instanceof is false for null.
        if (!(cs instanceof OnxColorSpace)) {
            return null;
        }

        ColorSpace result = cs;
        int nSpots = 0;

        Object profile = null;
        // A SpotColorSpace only gets this far if it is itself an OnxColorSpace. Its backing space
        // is the one inverted, and its spot count is kept for rewrapping.
        if (result instanceof SpotColorSpace) {
            SpotColorSpace spotspace = (SpotColorSpace) result;
            nSpots = spotspace.getNumSpotColors();
            result = spotspace.getBackingColorSpace();
        }

        // The mapping swaps letters in pairs, W with K, A with O, C with R, M with G and Y with B,
        // and RGB with CMY. Inverting twice therefore returns the space you started from; for
        // example, RGBWAM becomes CMYKOG and then RGBWAM again.
        if (result instanceof RGBColorSpace) {
            result = getInstance(CS_CMY);
        } else if (result instanceof RGBWColorSpace) {
            result = getInstance(CS_CMYK);
        } else if (result instanceof RGBWAMColorSpace) {
            result = getInstance(CS_CMYKOG);
        } else if (result instanceof RGBWAMYColorSpace) {
            result = getInstance(CS_CMYKOGB);
        } else if (result instanceof RGBWACYColorSpace) {
            result = getInstance(CS_CMYKORB);
        } else if (result instanceof RGBWAYColorSpace) {
            result = getInstance(CS_CMYKOB);
        } else if (result instanceof RGBWACColorSpace) {
            result = getInstance(CS_CMYKOR);
        } else if (result instanceof RGBWCMYColorSpace) {
            result = getInstance(CS_CMYKRGB);
        } else if (result instanceof RGBWCYColorSpace) {
            result = getInstance(CS_CMYKRB);
        } else if (result instanceof RGBWMYColorSpace) {
            result = getInstance(CS_CMYKGB);
        } else if (result instanceof RGBWCMColorSpace) {
            result = getInstance(CS_CMYKRG);
        } else if (result instanceof RGBWCColorSpace) {
            result = getInstance(CS_CMYKR);
        } else if (result instanceof RGBWAColorSpace) {
            result = getInstance(CS_CMYKO);
        } else if (result instanceof RGBWMColorSpace) {
            result = getInstance(CS_CMYKG);
        } else if (result instanceof RGBWYColorSpace) {
            result = getInstance(CS_CMYKB);
        } else if (result instanceof CMYColorSpace) {
            result = getInstance(CS_RGB);
        } else if (result instanceof CMYKColorSpace) {
            result = getInstance(CS_RGBW);
        } else if (result instanceof CMYKOGColorSpace) {
            result = getInstance(CS_RGBWAM);
        } else if (result instanceof CMYKOGBColorSpace) {
            result = getInstance(CS_RGBWAMY);
        } else if (result instanceof CMYKORBColorSpace) {
            result = getInstance(CS_RGBWACY);
        } else if (result instanceof CMYKOBColorSpace) {
            result = getInstance(CS_RGBWAY);
        } else if (result instanceof CMYKORColorSpace) {
            result = getInstance(CS_RGBWAC);
        } else if (result instanceof CMYKRGBColorSpace) {
            result = getInstance(CS_RGBWCMY);
        } else if (result instanceof CMYKRBColorSpace) {
            result = getInstance(CS_RGBWCY);
        } else if (result instanceof CMYKRGColorSpace) {
            result = getInstance(CS_RGBWCM);
        } else if (result instanceof CMYKGBColorSpace) {
            result = getInstance(CS_RGBWMY);
        } else if (result instanceof CMYKRColorSpace) {
            result = getInstance(CS_RGBWC);
        } else if (result instanceof CMYKOColorSpace) {
            result = getInstance(CS_RGBWA);
        } else if (result instanceof CMYKGColorSpace) {
            result = getInstance(CS_RGBWM);
        } else if (result instanceof CMYKBColorSpace) {
            result = getInstance(CS_RGBWY);
        }
        // Leave greyscale spaces unchanged

        if (nSpots > 0) {
            // The spot count goes onto a new wrapper. For example, a SpotColorSpace over CMYK with
            // 2 spots comes back as a SpotColorSpace over RGBW with 2 spots. A backing space left
            // unchanged, such as K, still gets a new wrapper.
            result = new SpotColorSpace(result, nSpots);
        }

        // Without spots, a space that matched none of the checks, such as K or the spot-only
        // space, comes back as the same object that was passed in.
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Also returns false for null and for Java2D spaces.
        if (!(obj instanceof OnxColorSpace)) {
            return false;
        }

        OnxColorSpace cs = (OnxColorSpace) obj;
        // Both the type code and the exact runtime class must match, so a subclass instance never
        // equals a parent-class instance with the same type.
        return (cs.getType() == this.getType() && this.getClass().equals(cs.getClass()));
    }

    @Override
    public int hashCode() {
        // Hashes the same two values that equals compares, so equal spaces always have equal
        // hashes. Trace: 17 * 37 = 629, add the type, multiply by 37, add the class hash; any
        // overflow simply wraps.
        int hash = 17;
        hash = 37 * hash + this.getType();
        hash = 37 * hash + this.getClass().hashCode();
        return hash;
    }

    /**
     * Returns one color per component in index order, chosen from getName's short names.
     */
    public Collection<Color> getColors() {
        ArrayList<Color> list = new ArrayList<Color>();
        int nColors = this.getNumComponents();

        for (int i = 0; i < nColors; i++) {
            // Figure out the color name
            
            String name = this.getName(i).toUpperCase();

            // Default to gray if unknown
            Color c = colorNameMap.get(name);
            // For example, a CMYKOG space gives cyan, magenta, yellow, black, the "O" color and
            // green. An HSV component named "H" gets defaultColor.
            c = (c == null ? defaultColor : c);
            list.add(c);
        }

        return list;
    }

    /**
     * Only reached from getColors, for spaces that are not OnxColorSpace.
     */
    private static Collection<Color> getDefaultColorSpaceColors(ColorSpace c) {
        if (c == null) {
            return null;
        }

        ArrayList<Color> list = new ArrayList<Color>();

        int t = c.getType();

        // Switches on the Java2D type alone. Both sRGB and linear RGB report TYPE_RGB, so both get
        // red, green, blue.
        switch (t) {
        case ColorSpace.TYPE_RGB:
            list.add(Color.RED);
            list.add(Color.GREEN);
            list.add(Color.BLUE);
            break;
        case ColorSpace.TYPE_CMY:
        case ColorSpace.TYPE_CMYK:
            list.add(Color.CYAN);
            list.add(Color.MAGENTA);
            list.add(Color.YELLOW);
            // CMY and CMYK share the first three colors; only CMYK adds black, so CMY gives three
            // entries and CMYK gives four.
            if (t == ColorSpace.TYPE_CMYK) {
                list.add(Color.BLACK);
            }
            break;
        default:
            // Any other type gets one gray per component. For example, CS_GRAY gives one entry and
            // CS_CIEXYZ gives three.
            int nColors = c.getNumComponents();
            for (int i = 0; i < nColors; i++) {
                // Default to gray since we don't know the component colors in
                // this colorspace
                list.add(new Color(128, 128, 128));
            }
        }

        return list;
    }

    /**
     * Returns the component colors of the given colorspace, or null if the
     * colorspace is null.
     * 
     * @return the component colors
     */
    public static Collection<Color> getColors(ColorSpace c) {
        // A null argument returns null rather than an empty list.
        if (c == null) {
            return null;
        }

        if (c instanceof OnxColorSpace) {
            // Framework spaces derive their colors from component names; every other space falls
            // back on its Java2D type.
            return ((OnxColorSpace) c).getColors();
        } else {
            return getDefaultColorSpaceColors(c);
        }
    }
}
