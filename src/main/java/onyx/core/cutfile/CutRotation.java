package onyx.core.cutfile;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider.Factory;

/**
 * Enumeration of the rotations which can be applied to a cut.
 *
 */
@LanguageResourceKey("core/cutfile")
public enum CutRotation {
    ROTATE_0,
    ROTATE_90,
    ROTATE_180,
    ROTATE_270;

    /**
     * Resolved once when the enum class loads, so a later change of locale does not update these
     * labels.
     */
    private static final String ROTATE_0_STRING = getString("rotate_0");
    private static final String ROTATE_90_STRING = getString("rotate_90");
    private static final String ROTATE_180_STRING = getString("rotate_180");
    private static final String ROTATE_270_STRING = getString("rotate_270");

    /**
     * Returns a human-readable string representing the CutRotation
     */
    public String toString() {
        switch (this) {
            case ROTATE_90: return ROTATE_90_STRING;
            case ROTATE_180: return ROTATE_180_STRING;
            case ROTATE_270: return ROTATE_270_STRING;
            // default covers only ROTATE_0, because all four constants are handled.
            default: return ROTATE_0_STRING;
        }
    }

    /**
     * Gets the integer representation of the rotation (<code>0, 90, 
     * 180, 270</code>).
     * 
     * @return the integer rotation
     */
    public int getRotationValue() {
        // Inverse of fromRotationValue, so fromRotationValue(r.getRotationValue()) == r for every
        // constant.
        switch (this) {
            case ROTATE_90: return 90;
            case ROTATE_180: return 180;
            case ROTATE_270: return 270;
            default: return 0;
        }
    }

    /**
     * Converts an integer rotation value to a CutRotation
     * 
     * @param rotation the integer representation of rotation, 
     * <code>0, 90, 180 or 270</code>; any other value gives ROTATE_0.
     * @return the corresponding rotation.
     */
    public static CutRotation fromRotationValue(int rotation) {
        // Values are not normalised, so -90 and 450 both map to ROTATE_0.
        switch (rotation) {
            case 90: return ROTATE_90;
            case 180: return ROTATE_180;
            case 270: return ROTATE_270;
            default: return ROTATE_0;
        }
    }
    
    /*
     * Gets a localized string for this class
     */
    private static String getString(String key) {
        return Factory.getInstance().getString(CutRotation.class, key);
    }
}
