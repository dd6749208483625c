// Stand-in for the old jai_imageio TIFF classes (com.sun.media.imageio / imageioimpl), which no
// registry serves: thin classes handing on to the TIFF plug-in of jai-imageio-core.
package com.sun.media.imageioimpl.common;

import java.awt.color.ColorSpace;

/** The simple CMYK colour space; conversions hand on to jai-imageio-core's (a final class). */
public final class SimpleCMYKColorSpace extends ColorSpace
{
    private static SimpleCMYKColorSpace instance;
    private final ColorSpace target = com.github.jaiimageio.impl.common.SimpleCMYKColorSpace.getInstance();

    private SimpleCMYKColorSpace()
    {
        super(TYPE_CMYK, 4);
    }

    public static synchronized ColorSpace getInstance()
    {
        if (instance == null)
            instance = new SimpleCMYKColorSpace();
        return instance;
    }

    public float[] toRGB(float[] colorvalue) { return target.toRGB(colorvalue); }
    public float[] fromRGB(float[] rgbvalue) { return target.fromRGB(rgbvalue); }
    public float[] toCIEXYZ(float[] colorvalue) { return target.toCIEXYZ(colorvalue); }
    public float[] fromCIEXYZ(float[] colorvalue) { return target.fromCIEXYZ(colorvalue); }
}
