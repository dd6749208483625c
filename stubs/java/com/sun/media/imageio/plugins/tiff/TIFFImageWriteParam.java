// Stand-in for the old jai_imageio TIFF classes (com.sun.media.imageio / imageioimpl), which no
// registry serves: thin classes handing on to the TIFF plug-in of jai-imageio-core.
package com.sun.media.imageio.plugins.tiff;

import java.util.Locale;

/** The TIFF write settings of jai-imageio-core. */
public class TIFFImageWriteParam extends com.github.jaiimageio.plugins.tiff.TIFFImageWriteParam
{
    public TIFFImageWriteParam(Locale locale)
    {
        super(locale);
    }
}
