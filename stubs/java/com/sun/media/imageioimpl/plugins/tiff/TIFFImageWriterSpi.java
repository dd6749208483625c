// Stand-in for the old jai_imageio TIFF classes (com.sun.media.imageio / imageioimpl), which no
// registry serves: thin classes handing on to the TIFF plug-in of jai-imageio-core.
package com.sun.media.imageioimpl.plugins.tiff;

/** The TIFF writer service provider of jai-imageio-core. */
public class TIFFImageWriterSpi extends com.github.jaiimageio.impl.plugins.tiff.TIFFImageWriterSpi
{
    public TIFFImageWriterSpi()
    {
    }
}
