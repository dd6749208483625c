// Stand-in for the JAI codec classes (com.sun.media.jai.codec), which no registry serves: written
// from the project's callers.
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

/** Reads images of one format from a stream. */
public interface ImageDecoder
{
    int getNumPages() throws IOException;

    RenderedImage decodeAsRenderedImage() throws IOException;

    RenderedImage decodeAsRenderedImage(int page) throws IOException;
}
