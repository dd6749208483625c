package onyx.core.sourceimage;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.media.jai.PlanarImage;
import javax.media.jai.RenderableOp;

import onyx.core.cutfile.CutFile;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

/**
 * An image placed as (part of) a source: its pixels, size in mm and pixels, resolution and cut
 * file. Decorators (SourceImageDecorator) wrap one image to crop, scale, rotate or overlay it.
 */
public interface ISourceImage {

    RenderableOp getImage();

    BufferedImage getBufferedImage();

    /** Area given in mm. */
    BufferedImage getBufferedImage(int x, int y, int width, int height);

    /** Crop of the image; area given in mm, trimmed to the image size. */
    PlanarImage getPlanarImage(int x, int y, int width, int height);

    /**
     * May give null; the decorators pass null on.
     */
    PlanarImage getPlanarImage();

    ImageDimension getSize();

    Resolution getResolution();

    CutFile getCutFile();

    void setCutFile(CutFile cutFile);

    /**
     * The number of bands, for example 3 for RGB and 4 with alpha.
     */
    int getNumSamples();

    File getFile();

    void dispose();
}
