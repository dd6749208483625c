// Stand-in for the old jai_imageio TIFF classes (com.sun.media.imageio / imageioimpl), which no
// registry serves: thin classes handing on to the TIFF plug-in of jai-imageio-core.
package com.sun.media.imageioimpl.plugins.tiff;

import javax.imageio.spi.ImageWriterSpi;

/** The TIFF writer of jai-imageio-core. */
public class TIFFImageWriter extends com.github.jaiimageio.impl.plugins.tiff.TIFFImageWriter
{
    public TIFFImageWriter(ImageWriterSpi originator)
    {
        super(originator);
    }
}
