/*
 * Writes cache images as PNG files through a JAI ImageWrite operation using the writer's default
 * parameters. It supplies the "png" extension that the base engine uses to name, find and delete
 * cached files. Exceptions raised while writing leave writeImageIO without being declared, and put
 * wraps them in a PersistenceException.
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

public class PNGPersistenceEngine extends BasicPersistenceEngine
{

    public PNGPersistenceEngine()
    {
    }

    protected void writeImageIO(RenderedImage out, File writeFile, RenderingHints hints)
    {
        try
        {
            Iterator iter = ImageIO.getImageWritersByFormatName("png");
            ImageWriter writer = null;
            while (iter.hasNext())
            {
                writer = (ImageWriter) iter.next();
                if (writer.getClass().getName().startsWith("com.sun.imageio"))
                {
                    // Keeps the first writer from the JDK's com.sun.imageio package. Otherwise the
                    // last writer returned is used, and writer stays null only when no PNG writer
                    // is registered.
                    break;
                }
            }

            if (writer == null)
            {
                throw new Exception("Cannot find core PNG writer!");
            }

            // The default parameters are used unchanged, so compression follows the writer's own
            // defaults.
            ImageWriteParam iwparam = writer.getDefaultWriteParam();

            IIOMetadata imageMetadata = null;

            Object md = out.getProperty("JAI.ImageMetadata");
            // Image.UndefinedProperty marks images with no JAI metadata, and those are written
            // with null metadata.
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
            // Passes the original throwable on unwrapped, even though this method declares no
            // checked exceptions.
            throw sneakyThrow(t);
        }
    }

    public String toString()
    {
        return "persistenceEngine=PNG, cacheDir=" + cacheDir;
    }

    protected String getExtension()
    {
        // Key "a" is stored and looked up as "a.png" inside cacheDir.
        return "png";
    }

    // Throws the given exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
