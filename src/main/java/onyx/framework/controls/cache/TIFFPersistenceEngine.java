/*
 * Writes cache images as LZW-compressed, tiled TIFF files through a JAI ImageWrite operation. It
 * supplies the "tiff" extension that the base engine uses to name, find and delete cached files.
 * Exceptions raised while writing leave writeImageIO without being declared, and put wraps them in
 * a PersistenceException.
 */
package onyx.framework.controls.cache;

import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.io.File;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;

public class TIFFPersistenceEngine extends BasicPersistenceEngine
{

    public TIFFPersistenceEngine()
    {
    }

    protected void writeImageIO(RenderedImage out, File writeFile, RenderingHints hints)
    {
        try
        {
            Iterator iter = ImageIO.getImageWritersByFormatName("tiff");
            ImageWriter writer = null;
            while (iter.hasNext())
            {
                writer = (ImageWriter) iter.next();
                if (writer.getClass().getName().startsWith("com.sun.imageio"))
                {
                    // Keeps the first writer from the JDK's com.sun.imageio package. Otherwise the
                    // last writer returned is used, and writer is null only when no TIFF writer is
                    // registered.
                    break;
                }
            }

            if (writer == null)
            {
                throw new Exception("Cannot find core TIFF writer!");
            }

            ImageWriteParam iwparam = writer.getDefaultWriteParam();
            iwparam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            // LZW is lossless, so cached pixels are stored exactly.
            iwparam.setCompressionType("LZW");
            iwparam.setTilingMode(ImageWriteParam.MODE_EXPLICIT);
            // A dimension over 256 pixels is cut into 64-pixel tiles, and a smaller one fits in a
            // single tile. A 1000x200 image gets tiles 64 wide and 200 high, and a 300x300 image
            // gets 64x64 tiles. The zero offsets start the grid at the top-left corner.
            iwparam.setTiling(out.getWidth() > 256? 64 : out.getWidth(), out.getHeight() > 256? 64 : out.getHeight(), 0, 0);

            IIOMetadata imageMetadata = null;

            Object md = out.getProperty("JAI.ImageMetadata");
            // Images with no JAI metadata return Image.UndefinedProperty and are written with null
            // metadata.
            if (md != Image.UndefinedProperty)
            {
                imageMetadata = (IIOMetadata) md;
            }

            ParameterBlockJAI pbjImageWrite = new ParameterBlockJAI("ImageWrite");

            pbjImageWrite.setSource(out, 0);
            pbjImageWrite.setParameter("Output", writeFile);
            pbjImageWrite.setParameter("ImageMetadata", imageMetadata);
            pbjImageWrite.setParameter("WriteParam", iwparam);
            pbjImageWrite.setParameter("Writer", writer);
            JAI.create("ImageWrite", pbjImageWrite, hints);
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    public String toString()
    {
        return "persistenceEngine=TIFF, cacheDir=" + cacheDir;
    }

    protected String getExtension()
    {
        // Key "a" is stored and looked up as "a.tiff" inside cacheDir.
        return "tiff";
    }

    // Throws the given exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
