/*
 * Supplies shared N-component color spaces for type codes 5001 to 5032, where the code minus 5000
 * is the component count. getInstance builds each one on first request with 8 bits per component
 * and labels from getLabels, keeps it in the matching static field, and returns that same object
 * on later calls. Any other code goes to OnxColorSpace.getInstance. getName reads the stored
 * labels, getMinValue and getMaxValue report a 0 to 2^numBits range after an index check, and the
 * four conversions return new zero-filled arrays.
 */
package onyx.framework.color.colorspace;

import java.awt.color.ColorSpace;

/**
 * Realization of ColorSpace class, that gives 32 color spaces.
 */
public class NWayColorSpace extends OnxColorSpace {

    /**
     * Lazily created color space instances
     */
    private static NWayColorSpace cs_01CLR = null;
    private static NWayColorSpace cs_02CLR = null;
    private static NWayColorSpace cs_03CLR = null;
    private static NWayColorSpace cs_04CLR = null;
    private static NWayColorSpace cs_05CLR = null;
    private static NWayColorSpace cs_06CLR = null;
    private static NWayColorSpace cs_07CLR = null;
    private static NWayColorSpace cs_08CLR = null;
    private static NWayColorSpace cs_09CLR = null;
    private static NWayColorSpace cs_10CLR = null;
    private static NWayColorSpace cs_11CLR = null;
    private static NWayColorSpace cs_12CLR = null;
    private static NWayColorSpace cs_13CLR = null;
    private static NWayColorSpace cs_14CLR = null;
    private static NWayColorSpace cs_15CLR = null;
    private static NWayColorSpace cs_16CLR = null;
    private static NWayColorSpace cs_17CLR = null;
    private static NWayColorSpace cs_18CLR = null;
    private static NWayColorSpace cs_19CLR = null;
    private static NWayColorSpace cs_20CLR = null;
    private static NWayColorSpace cs_21CLR = null;
    private static NWayColorSpace cs_22CLR = null;
    private static NWayColorSpace cs_23CLR = null;
    private static NWayColorSpace cs_24CLR = null;
    private static NWayColorSpace cs_25CLR = null;
    private static NWayColorSpace cs_26CLR = null;
    private static NWayColorSpace cs_27CLR = null;
    private static NWayColorSpace cs_28CLR = null;
    private static NWayColorSpace cs_29CLR = null;
    private static NWayColorSpace cs_30CLR = null;
    private static NWayColorSpace cs_31CLR = null;
    private static NWayColorSpace cs_32CLR = null;
    /**
     * getMaxValue turns this into 2^8 = 256.0 for every instance built by getInstance.
     */
    private static final int DEFAULT_NUM_BITS = 8;
    /**
     * getLabels subtracts this from a type code to get the label count, so TYPE_07CLR = 5007
     * yields 7 labels.
     */
    private static final int ZERO_VAL = 5000;
    /**
     * Additional NWay named color space constants
     */
    public static final int TYPE_01CLR = 5001;
    /**
     * Each constant equals ZERO_VAL plus its component count, and getLabels relies on that to size
     * the label array.
     */
    public static final int TYPE_02CLR = 5002;
    public static final int TYPE_03CLR = 5003;
    public static final int TYPE_04CLR = 5004;
    public static final int TYPE_05CLR = 5005;
    public static final int TYPE_06CLR = 5006;
    public static final int TYPE_07CLR = 5007;
    public static final int TYPE_08CLR = 5008;
    public static final int TYPE_09CLR = 5009;
    public static final int TYPE_10CLR = 5010;
    public static final int TYPE_11CLR = 5011;
    public static final int TYPE_12CLR = 5012;
    public static final int TYPE_13CLR = 5013;
    public static final int TYPE_14CLR = 5014;
    public static final int TYPE_15CLR = 5015;
    public static final int TYPE_16CLR = 5016;
    public static final int TYPE_17CLR = 5017;
    public static final int TYPE_18CLR = 5018;
    public static final int TYPE_19CLR = 5019;
    public static final int TYPE_20CLR = 5020;
    public static final int TYPE_21CLR = 5021;
    public static final int TYPE_22CLR = 5022;
    public static final int TYPE_23CLR = 5023;
    public static final int TYPE_24CLR = 5024;
    public static final int TYPE_25CLR = 5025;
    public static final int TYPE_26CLR = 5026;
    public static final int TYPE_27CLR = 5027;
    public static final int TYPE_28CLR = 5028;
    public static final int TYPE_29CLR = 5029;
    public static final int TYPE_30CLR = 5030;
    public static final int TYPE_31CLR = 5031;
    public static final int TYPE_32CLR = 5032;
    /**
     * Indexed by getName, which answers "unknown" for any index at or beyond this array's length.
     */
    private String[] componentNames;
    /**
     * Read only by getMaxValue, as the exponent of 2.
     */
    private int numBits;

    /**
     * The label array reference is stored as passed, so later changes the caller makes to that
     * array show up in getName. A null array makes getName throw a NullPointerException for any
     * index below the component count.
     */
    public NWayColorSpace(int type, int numComp, int numBits, String[] componentNames) {
        super(type, numComp);
        this.numBits = numBits;
        this.componentNames = componentNames;
    }

    /**
     * The first call for a given TYPE_nnCLR code creates the instance, and every later call
     * returns the cached object. Example: getInstance(5003) gives 3 components labelled Color0,
     * Color1 and Color2, with a max value of 256.0 each.
     */
    public static ColorSpace getInstance(int colorspace) {
        switch (colorspace) {

            case TYPE_01CLR: {
                if (cs_01CLR == null) {
                    // Each instance is built with nn components, matching the nn labels that
                    // getLabels(colorspace) makes. getName limits lookups to the component count.
                    cs_01CLR = new NWayColorSpace(TYPE_01CLR, 1, DEFAULT_NUM_BITS, getLabels(colorspace));
                }
                return cs_01CLR;
            }
            // This case and those below follow the same pattern as the first: the component count
            // matches the case number, and the default bit depth is used.
            case TYPE_02CLR: {
                if (cs_02CLR == null) {
                    cs_02CLR = new NWayColorSpace(TYPE_02CLR, 2, DEFAULT_NUM_BITS, getLabels(colorspace));
                }
                return cs_02CLR;
            }
            case TYPE_03CLR: {
                if (cs_03CLR == null) {
                    cs_03CLR = new NWayColorSpace(TYPE_03CLR, 3, DEFAULT_NUM_BITS, getLabels(colorspace));
                }
                return cs_03CLR;
            }
            case TYPE_04CLR: {
                if (cs_04CLR == null) {
                    cs_04CLR = new NWayColorSpace(TYPE_04CLR, 4, DEFAULT_NUM_BITS, getLabels(colorspace));
                }
                return cs_04CLR;
            }
            case TYPE_05CLR: {
                if (cs_05CLR == null) {
                    cs_05CLR = new NWayColorSpace(TYPE_05CLR, 5, DEFAULT_NUM_BITS, getLabels(colorspace));
                }
                return cs_05CLR;
            }
            case TYPE_06CLR: {
                if (cs_06CLR == null) {
                    cs_06CLR = new NWayColorSpace(TYPE_06CLR, 6, DEFAULT_NUM_BITS, getLabels(colorspace));
                }
                return cs_06CLR;
            }
            case TYPE_07CLR: {
                if (cs_07CLR == null) {
                    cs_07CLR = new NWayColorSpace(TYPE_07CLR, 7, DEFAULT_NUM_BITS, getLabels(colorspace));
                }
                return cs_07CLR;
            }
            case TYPE_08CLR: {
                if (cs_08CLR == null) {
                    cs_08CLR = new NWayColorSpace(TYPE_08CLR, 8, DEFAULT_NUM_BITS, getLabels(colorspace));
                }
                return cs_08CLR;
            }
            case TYPE_09CLR: {
                if (cs_09CLR == null) {
                    cs_09CLR = new NWayColorSpace(TYPE_09CLR, 9, DEFAULT_NUM_BITS, getLabels(colorspace));
                }
                return cs_09CLR;
            }

            // Every case from here to TYPE_32CLR has its own cache field, so each type is created
            // at most once through this method.
            case TYPE_10CLR: {
                if (cs_10CLR == null) {
                    cs_10CLR = new NWayColorSpace(TYPE_10CLR, 10, DEFAULT_NUM_BITS, getLabels(colorspace));
                }
                return cs_10CLR;
            }
            case TYPE_11CLR: {
                if (cs_11CLR == null) {
                    cs_11CLR = new NWayColorSpace(TYPE_11CLR, 11, DEFAULT_NUM_BITS, getLabels(colorspace));
                }
                return cs_11CLR;
            }
            case TYPE_12CLR: {
                if (cs_12CLR == null) {
                    cs_12CLR = new NWayColorSpace(TYPE_12CLR, 12, DEFAULT_NUM_BITS, getLabels(colorspace));
                }
                return cs_12CLR;
            }
            case TYPE_13CLR: {
                if (cs_13CLR == null) {
                    cs_13CLR = new NWayColorSpace(TYPE_13CLR, 13, DEFAULT_NUM_BITS, getLabels(colorspace));
                }
                return cs_13CLR;
            }
            case TYPE_14CLR: {
                if (cs_14CLR == null) {
                    cs_14CLR = new NWayColorSpace(TYPE_14CLR, 14, DEFAULT_NUM_BITS, getLabels(colorspace));
                }
                return cs_14CLR;
            }
            case TYPE_15CLR: {
                if (cs_15CLR == null) {
                    cs_15CLR = new NWayColorSpace(TYPE_15CLR, 15, DEFAULT_NUM_BITS, getLabels(colorspace));
                }
                return cs_15CLR;
            }
            case TYPE_16CLR: {
                if (cs_16CLR == null) {
                    cs_16CLR = new NWayColorSpace(TYPE_16CLR, 16, DEFAULT_NUM_BITS, getLabels(colorspace));
                }
                return cs_16CLR;
            }
            case TYPE_17CLR: {
                if (cs_17CLR == null) {
                    cs_17CLR = new NWayColorSpace(TYPE_17CLR, 17, DEFAULT_NUM_BITS, getLabels(colorspace));
                }
                return cs_17CLR;
            }

            case TYPE_18CLR: {
                if (cs_18CLR == null) {
                    cs_18CLR = new NWayColorSpace(TYPE_18CLR, 18, DEFAULT_NUM_BITS, getLabels(colorspace));
                }
                return cs_18CLR;
            }
            case TYPE_19CLR: {
                if (cs_19CLR == null) {
                    cs_19CLR = new NWayColorSpace(TYPE_19CLR, 19, DEFAULT_NUM_BITS, getLabels(colorspace));
                }
                return cs_19CLR;
            }
            case TYPE_20CLR: {
                if (cs_20CLR == null) {
                    cs_20CLR = new NWayColorSpace(TYPE_20CLR, 20, DEFAULT_NUM_BITS, getLabels(colorspace));
                }
                return cs_20CLR;
            }
            case TYPE_21CLR: {
                if (cs_21CLR == null) {
                    cs_21CLR = new NWayColorSpace(TYPE_21CLR, 21, DEFAULT_NUM_BITS, getLabels(colorspace));
                }
                return cs_21CLR;
            }
            case TYPE_22CLR: {
                if (cs_22CLR == null) {
                    cs_22CLR = new NWayColorSpace(TYPE_22CLR, 22, DEFAULT_NUM_BITS, getLabels(colorspace));
                }
                return cs_22CLR;
            }
            case TYPE_23CLR: {
                if (cs_23CLR == null) {
                    cs_23CLR = new NWayColorSpace(TYPE_23CLR, 23, DEFAULT_NUM_BITS, getLabels(colorspace));
                }
                return cs_23CLR;
            }
            case TYPE_24CLR: {
                if (cs_24CLR == null) {
                    cs_24CLR = new NWayColorSpace(TYPE_24CLR, 24, DEFAULT_NUM_BITS, getLabels(colorspace));
                }
                return cs_24CLR;
            }
            case TYPE_25CLR: {
                if (cs_25CLR == null) {
                    cs_25CLR = new NWayColorSpace(TYPE_25CLR, 25, DEFAULT_NUM_BITS, getLabels(colorspace));
                }
                return cs_25CLR;
            }

            case TYPE_26CLR: {
                if (cs_26CLR == null) {
                    cs_26CLR = new NWayColorSpace(TYPE_26CLR, 26, DEFAULT_NUM_BITS, getLabels(colorspace));
                }
                return cs_26CLR;
            }
            case TYPE_27CLR: {
                if (cs_27CLR == null) {
                    cs_27CLR = new NWayColorSpace(TYPE_27CLR, 27, DEFAULT_NUM_BITS, getLabels(colorspace));
                }
                return cs_27CLR;
            }
            case TYPE_28CLR: {
                if (cs_28CLR == null) {
                    cs_28CLR = new NWayColorSpace(TYPE_28CLR, 28, DEFAULT_NUM_BITS, getLabels(colorspace));
                }
                return cs_28CLR;
            }
            case TYPE_29CLR: {
                if (cs_29CLR == null) {
                    cs_29CLR = new NWayColorSpace(TYPE_29CLR, 29, DEFAULT_NUM_BITS, getLabels(colorspace));
                }
                return cs_29CLR;
            }
            case TYPE_30CLR: {
                if (cs_30CLR == null) {
                    cs_30CLR = new NWayColorSpace(TYPE_30CLR, 30, DEFAULT_NUM_BITS, getLabels(colorspace));
                }
                return cs_30CLR;
            }
            case TYPE_31CLR: {
                if (cs_31CLR == null) {
                    cs_31CLR = new NWayColorSpace(TYPE_31CLR, 31, DEFAULT_NUM_BITS, getLabels(colorspace));
                }
                return cs_31CLR;
            }
            case TYPE_32CLR: {
                if (cs_32CLR == null) {
                    cs_32CLR = new NWayColorSpace(TYPE_32CLR, 32, DEFAULT_NUM_BITS, getLabels(colorspace));
                }
                return cs_32CLR;
            }
            // Codes outside 5001..5032 are neither built nor cached here; the parent class's
            // factory handles them.
            default:
                return OnxColorSpace.getInstance(colorspace);
        }
    }

    /**
     * Returns the component labels (e.g. "Color0", "Color1"...)
     * depending on the color space type.
     */
    private static String[] getLabels(int colorspace) {
        // The label count is the type code minus 5000. In the shown code it is called only from
        // the 32 cases above, so the length is 1..32. Example: 5004 gives a length of 4.
        String[] componentLabels = new String[colorspace - ZERO_VAL];
        for (int i = 0; i < componentLabels.length; i++) {
            // Labels are numbered from 0, so the last one is Color(n-1).
            componentLabels[i] = "Color" + i;
        }
        return componentLabels;
    }

    @Override
    public String getName(int idx) {
        // The index is checked against both the component count and the label array, because the
        // public constructor may be given fewer names than components. A negative index passes
        // both checks and fails at the array access below.
        if (idx >= getNumComponents()) {
            return "unknown";
        }
        // For instances built by getInstance, this check never triggers before the one above,
        // since both lengths are equal.
        if (idx >= componentNames.length) {
            return "unknown";
        }
        return componentNames[idx];
    }

    @Override
    public float[] toRGB(float[] colorvalue) {
        // Ignores the input and returns a new {0, 0, 0} on every call.
        float[] ret = new float[3];
        return ret;
    }

    @Override
    public float[] fromRGB(float[] rgbvalue) {
        // The result is sized to the component count, for example 12 entries for TYPE_12CLR, and
        // every entry is zero.
        float[] ret = new float[getNumComponents()];
        return ret;
    }

    @Override
    public float[] toCIEXYZ(float[] colorvalue) {
        // Ignores the input and returns three zeros.
        float[] ret = new float[3];
        return ret;
    }

    @Override
    public float[] fromCIEXYZ(float[] colorvalue) {
        // The result holds one zero per component, the same as fromRGB.
        float[] ret = new float[getNumComponents()];
        return ret;
    }

    @Override
    public float getMinValue(int component) {
        // Accepts exactly 0 <= component < getNumComponents(). With 3 components, the index 3
        // throws.
        if (component < 0 || component > getNumComponents() - 1) {
            throw new IllegalArgumentException("Component index out of range: " + component);
        }
        return 0f;
    }

    @Override
    public float getMaxValue(int component) {
        // Uses the same index check as getMinValue.
        if (component < 0 || component > getNumComponents() - 1) {
            throw new IllegalArgumentException("Component index out of range: " + component);
        }
        // Example: numBits 8 gives 256.0. Through the public constructor, numBits -1 gives 0.5,
        // and numBits 200 exceeds float range, so the cast gives Infinity.
        double maxVal = Math.pow(2, numBits);
        return (float) maxVal;
    }
}
