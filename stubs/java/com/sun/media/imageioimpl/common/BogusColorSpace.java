// Stand-in for the old jai_imageio TIFF classes (com.sun.media.imageio / imageioimpl), which no
// registry serves: thin classes handing on to the TIFF plug-in of jai-imageio-core.
package com.sun.media.imageioimpl.common;

/** A colour space of n unnamed components, as jai-imageio-core defines it. */
public class BogusColorSpace extends com.github.jaiimageio.impl.common.BogusColorSpace
{
    public BogusColorSpace(int numComponents)
    {
        super(numComponents);
    }
}
