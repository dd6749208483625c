/*
 * Thresholds each band of a single source image, one sample at a time. Samples below 64 become 0,
 * samples above 128 become 255, and samples from 64 to 128 are copied unchanged. The imaging
 * framework calls computeRect for each destination area. That method wraps the source and
 * destination rasters in RasterAccessors, picks the byte or int loop by the destination data type,
 * and writes the results back if the accessor worked on a copy. Both loops read their thresholds
 * from two fields set once in the constructor.
 */
package onyx.framework.media.jai.opimage;

import java.awt.Rectangle;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;

import javax.media.jai.ImageLayout;
import javax.media.jai.PointOpImage;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFormatTag;

import onyx.framework.media.jai.operator.OpenGLRenderSettings;

public class OpenGLRenderOpImage extends PointOpImage 
{
    OpenGLRenderSettings settings;
    /**
     * These bounds are inclusive: a sample equal to either bound is kept as it is.
     */
    int param1, param2;

    public OpenGLRenderOpImage(RenderedImage source,
                            ImageLayout layout,
                            OpenGLRenderSettings settings) 
	{
        // The null argument passes no configuration hints, and true asks the base class to hand
        // computeRect its source as rasters that cover the requested area.
        super(source,
              layout,
              null,
              true);
        this.settings = settings;
        // select a range of shades of gray; values below param1 become
        // black and values above param2 become white
        param1 = 64;
        param2 = 128;
    
    }

    protected void computeRect(Raster[] sources,
                               WritableRaster dest,
                               Rectangle destRect) {

        // Retrieve format tags.
        RasterFormatTag[] formatTags = getFormatTags();

        // Get rectangle and formats.
        Rectangle srcRect = mapDestRect(destRect, 0);

        // The accessor may expose the raster's own arrays or a copy in the layout the format tag
        // describes, so all offsets and strides below come from the accessor, not the raster.
        RasterAccessor src =
            new RasterAccessor(sources[0], srcRect,
                               formatTags[0], getSourceImage(0).getColorModel());

        RasterAccessor dst =
            new RasterAccessor(dest, destRect,
                               formatTags[1], getColorModel());

        // Only the destination type chooses the loop, and each loop fetches the source arrays with
        // the getter of the same type.
        switch (dst.getDataType()) {
            case DataBuffer.TYPE_BYTE:
                byteLoop(src, dst);
                break;
            case DataBuffer.TYPE_INT:
                intLoop(src, dst);
                break;
            // Short, unsigned short, float and double destinations reach this branch and fail the
            // whole area with an unchecked exception.
            default:
                String classname = this.getClass().getName();

                throw new RuntimeException(classname + " does not implement computeRect" +
                                           " for short/float/double data");
        }

        // When the accessor worked on a copy, the results exist only in that copy until they are
        // copied back, and clamping first keeps values inside the destination's range.
        if(dst.isDataCopy()) {
            dst.clampDataArrays();
            dst.copyDataToRaster();
        }
    }

    private void byteLoop(RasterAccessor src,
                          RasterAccessor dst) {
        // Destination dimensions.
        int dw = dst.getWidth();
        int dh = dst.getHeight();
        int bands = dst.getNumBands();

        // Destination data.
        byte[][] dData = dst.getByteDataArrays();
        int[] dOffsets = dst.getBandOffsets();
        int dPixelStride = dst.getPixelStride();
        int dScanlineStride = dst.getScanlineStride();

        // Source data.
        byte[][] sData = src.getByteDataArrays();
        int[] sOffsets = src.getBandOffsets();
        int sPixelStride = src.getPixelStride();
        int sScanlineStride = src.getScanlineStride();

        // Each band is walked separately, starting at that band's own offset and moving by the
        // pixel stride per column and the scanline stride per row.
        for (int k = 0; k < bands; k++) {
            byte[] d = dData[k];
            byte[] s = sData[k];
            int sLineOffset = sOffsets[k];
            int dLineOffset = dOffsets[k];

            for (int j = 0; j < dh; j++) {
                int sPixelOffset = sLineOffset;
                int dPixelOffset = dLineOffset;
                // The line offsets move to the next row before the inner loop runs, because the
                // inner loop advances only its own pixel offsets.
                sLineOffset += sScanlineStride;
                dLineOffset += dScanlineStride;

                for (int i = 0; i < dw; i++) 
		{
			// Masking reads the signed byte as 0 to 255, so 200 (stored as -56) compares as 200
			// instead of falling below 64.
			int val = s[sPixelOffset] & 0xff;

			// With the bounds 64 and 128, an input of 50 gives 0 and 200 gives 255, while 64, 100
			// or 128 are copied unchanged.
			if(val < param1)
				d[dPixelOffset] = 0;
			else if(val > param2)
				d[dPixelOffset] = (byte)0xff;
			else
			{
				d[dPixelOffset] = s[sPixelOffset];
			}

			sPixelOffset += sPixelStride;
			dPixelOffset += dPixelStride;
                }
            }
        }
    }

    private void intLoop(RasterAccessor src,
                         RasterAccessor dst)
    {
       // Destination dimensions.
       int dw = dst.getWidth();
       int dh = dst.getHeight();
       int bands = dst.getNumBands();

       // Destination data.
       int[][] dData = dst.getIntDataArrays();
       int[] dOffsets = dst.getBandOffsets();
       int dPixelStride = dst.getPixelStride();
       int dScanlineStride = dst.getScanlineStride();

       // Source data.
       int[][] sData = src.getIntDataArrays();
       int[] sOffsets = src.getBandOffsets();
       int sPixelStride = src.getPixelStride();
       int sScanlineStride = src.getScanlineStride();

       for (int k = 0; k < bands; k++) {
           int[] d = dData[k];
           int[] s = sData[k];
           int sLineOffset = sOffsets[k];
           int dLineOffset = dOffsets[k];

           for (int j = 0; j < dh; j++) {
               int sPixelOffset = sLineOffset;
               int dPixelOffset = dLineOffset;
               sLineOffset += sScanlineStride;
               dLineOffset += dScanlineStride;

               for (int i = 0; i < dw; i++) 
				{
					// Int samples are compared without masking, so any negative value falls below
					// 64 and becomes 0.
					int val = s[sPixelOffset];

					if(val < param1)
						d[dPixelOffset] = 0;
					else if(val > param2)
						d[dPixelOffset] = 255;
					else
					{
						d[dPixelOffset] = s[sPixelOffset];
					}

               		sPixelOffset += sPixelStride;
               		dPixelOffset += dPixelStride;
				}
           }
       }
    }
}
