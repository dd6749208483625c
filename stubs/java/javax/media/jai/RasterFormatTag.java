// Stand-in for the JAI library (javax.media.jai), which no registry serves: a small Java2D-based
// replacement of the surface the project calls, written from its callers.
package javax.media.jai;

import java.awt.image.SampleModel;

/** Describes how a RasterAccessor reads a raster: here only its data type. */
public final class RasterFormatTag
{
    private final int dataType;

    RasterFormatTag(SampleModel sm)
    {
        dataType = sm.getDataType();
    }

    int getDataType()
    {
        return dataType;
    }
}
