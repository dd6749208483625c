/*
 * Writes cache images as JPEG files at an adjustable compression quality, and supplies the "jpg"
 * extension that the base engine's put, get, remove and getKeys use to name and find files. The
 * quality starts at 0.8, can be changed through init or setProperty, and each later write uses
 * whatever value was set last. Exceptions raised while writing leave writeImageIO without being
 * declared, and put wraps them in a PersistenceException.
 */
package onyx.framework.controls.cache;

import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.io.File;
import java.util.Iterator;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;

public class JPEGPersistenceEngine extends BasicPersistenceEngine
{

    /**
     * Passed to ImageWriteParam.setCompressionQuality, which takes 0.0 to 1.0; higher values give
     * better quality and larger files.
     */
    private float compressionQuality = 0.8f;

    public JPEGPersistenceEngine()
    {
    }

    protected void writeImageIO(RenderedImage out, File writeFile, RenderingHints hints)
    {
        try
        {
            Iterator iter = ImageIO.getImageWritersByFormatName("jpg");
            ImageWriter writer = null;
            // Prefers the first writer whose class is in the JDK's com.sun.imageio package. If
            // none matches, the loop ends holding the last writer returned, so writer is null only
            // when no JPEG writer is registered at all.
            while (iter.hasNext())
            {
                writer = (ImageWriter) iter.next();
                if (writer.getClass().getName().startsWith("com.sun.imageio"))
                {
                    break;
                }
            }

            if (writer == null)
            {
                throw new Exception("Cannot find core JPG writer!");
            }

            ImageWriteParam iwparam = writer.getDefaultWriteParam();
            // Explicit mode must be set first, or ImageWriteParam rejects the
            // setCompressionQuality call that follows.
            iwparam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            iwparam.setCompressionQuality(compressionQuality);

            IIOMetadata imageMetadata = null;

            Object md = out.getProperty("JAI.ImageMetadata");
            // Images without a JAI.ImageMetadata property return Image.UndefinedProperty, and
            // those are written with null metadata.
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
            // Runs the JAI ImageWrite operation, which encodes out into writeFile with the chosen
            // writer and parameters.
            JAI.create("ImageWrite", pbjImageWrite, hints);
        }
        catch (Throwable t)
        {
            // Passes the original throwable on unwrapped, even though this method declares no
            // checked exceptions.
            throw sneakyThrow(t);
        }
    }

    /**
     * Set specific properties, including the JPEG compression quality.
     * 
     * @param name
     * @param value
     */
    public void setProperty(String name, String value)
    {
        super.setProperty(name, value);

        if (name.equalsIgnoreCase("compression-quality"))
        {
            try
            {
                // An unparseable value is ignored and the previous quality stays; "0.5" sets the
                // quality to 0.5.
                compressionQuality = Float.parseFloat(value);
            }
            catch (NumberFormatException ex)
            {
            }
        }
    }

    public void init(Properties props)
    {
        super.init(props);
        String quality = props.getProperty("compression-quality");
        // A missing key leaves the current quality, 0.8 unless set before.
        if (quality != null)
        {
            try
            {
                compressionQuality = Float.parseFloat(quality);
            }
            catch (NumberFormatException ex)
            {
            }
        }
    }

    public String toString()
    {
        return "persistenceEngine=JPEG, cacheDir=" + cacheDir + ", compressionQuality=" + compressionQuality;
    }

    protected String getExtension()
    {
        // The base class joins this to the key: key "a" is stored as "a.jpg" inside cacheDir.
        return "jpg";
    }

    // Throws the given exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
