// Stand-in for the JAI codec classes (com.sun.media.jai.codec), which no registry serves: written
// from the project's callers.
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** A format's encoder and decoder factory; registered codecs are tried for files ImageIO cannot read. */
public abstract class ImageCodec
{
    /**
     * Starts empty here; JAI's class registers its own codecs, such as TIFF and PNG, when it
     * loads.
     */
    private static final List<ImageCodec> codecs = new ArrayList<>();

    protected ImageCodec()
    {
    }

    public static synchronized void registerCodec(ImageCodec codec)
    {
        codecs.removeIf(c -> c.getFormatName().equalsIgnoreCase(codec.getFormatName()));
        codecs.add(codec);
    }

    /** A decoder of the first registered codec that recognises the stream's header, or null. */
    public static synchronized ImageDecoder createImageDecoderFor(SeekableStream src, ImageDecodeParam param)
        throws java.io.IOException
    {
        for (ImageCodec c : codecs)
        {
            byte[] header = new byte[c.getNumHeaderBytes()];
            long pos = src.getFilePointer();
            src.readFully(header);
            src.seek(pos);
            if (c.isFormatRecognized(header))
                return c.createImageDecoder(src, param);
        }
        return null;
    }

    public abstract String getFormatName();

    public abstract int getNumHeaderBytes();

    public abstract boolean isFormatRecognized(byte[] header);

    protected abstract Class getEncodeParamClass();

    protected abstract Class getDecodeParamClass();

    public abstract boolean canEncodeImage(RenderedImage im, ImageEncodeParam param);

    protected abstract ImageEncoder createImageEncoder(OutputStream dst, ImageEncodeParam param);

    protected abstract ImageDecoder createImageDecoder(InputStream src, ImageDecodeParam param);

    protected abstract ImageDecoder createImageDecoder(SeekableStream src, ImageDecodeParam param);
}
