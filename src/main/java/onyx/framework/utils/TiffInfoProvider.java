package onyx.framework.utils;

/**
 * The TIFF facts about an image that TiffUtils needs: size, resolution (as rationals
 * {numerator, denominator}) and the colour tags.
 */
public interface TiffInfoProvider {

    int getImageWidth();

    int getImageHeight();

    /**
     * A rational such as {300, 1}, i.e. 300 per unit; getTIFFUnits gives the unit.
     */
    int[] getResolutionX();

    int[] getResolutionY();

    int getTIFFBitsPerSample();

    int getTIFFPhotometric();

    int getTIFFSamplesPerPixel();

    int getTIFFInkSet();

    String[] getTIFFInkNames();

    int getTIFFUnits();
}
