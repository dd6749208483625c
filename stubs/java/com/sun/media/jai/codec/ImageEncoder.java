// Stand-in for the JAI codec classes (com.sun.media.jai.codec), which no registry serves: written
// from the project's callers.
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

/** Writes images to a stream in one format. */
public interface ImageEncoder
{
    OutputStream getOutputStream();

    void encode(RenderedImage im) throws IOException;
}
