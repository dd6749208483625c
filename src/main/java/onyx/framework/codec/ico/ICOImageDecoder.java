/*
 * Adapts JAI's ImageDecoder to ICO input by reporting a single page and handing the whole stream
 * to ICOImage for that page.
 */
package onyx.framework.codec.ico;

import java.awt.image.RenderedImage;
import java.io.IOException;

import com.sun.media.jai.codec.ImageDecodeParam;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.SeekableStream;

/**
 * Decodes the first image of an ICO file.
 */
public class ICOImageDecoder implements ImageDecoder
{
	private final SeekableStream input;

	public ICOImageDecoder(SeekableStream input, ImageDecodeParam param)
	{
		this.input = input;
	}

	public int getNumPages() throws IOException
	{
		return 1;
	}

	public RenderedImage decodeAsRenderedImage() throws IOException
	{
		return decodeAsRenderedImage(0);
	}

	public RenderedImage decodeAsRenderedImage(int page) throws IOException
	{
		// Page 0 is the only valid page, matching getNumPages, so any other index fails instead of
		// returning page 0 again.
		if (page != 0)
			throw new IOException("ICO decoder reads page 0 only, not " + page);
		return new ICOImage(input);
	}
}
