/*
 * Encodes a RenderedImage as a single-icon ICO file. encode converts the image to TYPE_INT_ARGB
 * and builds the bitmap in memory. It then writes the 22-byte directory and the bitmap to the
 * output stream in one write and flushes it without closing it.
 */
package onyx.framework.codec.ico;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

import com.sun.media.jai.codec.ImageEncoder;

/**
 * Writes an image as an ICO file holding one 32-bit icon (at most 256 x 256 pixels): the icon
 * directory, a BITMAPINFOHEADER, the BGRA pixels bottom-up, and the AND mask (set where the
 * pixel is fully transparent).
 */
public class ICOImageEncoder implements ImageEncoder
{
	private final OutputStream output;

	public ICOImageEncoder(OutputStream output, ICOEncodeParam param)
	{
		this.output = output;
	}

	public OutputStream getOutputStream()
	{
		return output;
	}

	public void encode(RenderedImage im) throws IOException
	{
		int w = im.getWidth();
		int h = im.getHeight();
		if (w > 256 || h > 256)
			throw new IOException("An icon is at most 256 x 256 pixels, not " + w + " x " + h);
		BufferedImage argb = toARGB(im);

		// Each mask row holds 1 bit per pixel, padded to whole 4-byte words: for w = 48, (48 + 31)
		// / 32 = 2 words, so 8 bytes.
		int maskStride = ((w + 31) / 32) * 4;
		ByteArrayOutputStream bmp = new ByteArrayOutputStream();
		// BITMAPINFOHEADER: the height counts the XOR and AND bitmaps together
		writeInt(bmp, 40);
		writeInt(bmp, w);
		writeInt(bmp, h * 2);
		writeShort(bmp, 1);
		writeShort(bmp, 32);
		writeInt(bmp, 0);
		// XOR bytes plus mask bytes: for 16 x 16, 1024 + 4 * 16 = 1088.
		writeInt(bmp, w * h * 4 + maskStride * h);
		writeInt(bmp, 0);
		writeInt(bmp, 0);
		writeInt(bmp, 0);
		writeInt(bmp, 0);
		// Rows go bottom-up. Each ARGB int is written as blue, green, red, alpha, and 4 * w bytes
		// need no row padding.
		for (int y = h - 1; y >= 0; y--)
		{
			for (int x = 0; x < w; x++)
			{
				int p = argb.getRGB(x, y);
				bmp.write(p & 0xFF);
				bmp.write((p >> 8) & 0xFF);
				bmp.write((p >> 16) & 0xFF);
				bmp.write((p >>> 24) & 0xFF);
			}
		}
		for (int y = h - 1; y >= 0; y--)
		{
			byte[] row = new byte[maskStride];
			for (int x = 0; x < w; x++)
			{
				// Only alpha exactly 0 sets a bit. The leftmost pixel is bit 7, so x = 10 sets
				// 0x20 in byte 1.
				if ((argb.getRGB(x, y) >>> 24) == 0)
					row[x / 8] |= (byte) (0x80 >> (x % 8));
			}
			bmp.write(row);
		}

		ByteArrayOutputStream ico = new ByteArrayOutputStream();
		// ICONDIR
		writeShort(ico, 0);
		writeShort(ico, 1);
		writeShort(ico, 1);
		// ICONDIRENTRY (256 is written as 0)
		ico.write(w & 0xFF);
		ico.write(h & 0xFF);
		ico.write(0);
		ico.write(0);
		writeShort(ico, 1);
		writeShort(ico, 32);
		writeInt(ico, bmp.size());
		// The data follows the 6-byte ICONDIR and the one 16-byte entry.
		writeInt(ico, 6 + 16);
		bmp.writeTo(ico);
		ico.writeTo(output);
		output.flush();
	}

	private static BufferedImage toARGB(RenderedImage im)
	{
		// Other image types are copied into a raster with their own color model and drawn onto a
		// new ARGB image.
		if (im instanceof BufferedImage && ((BufferedImage) im).getType() == BufferedImage.TYPE_INT_ARGB)
			return (BufferedImage) im;
		ColorModel cm = im.getColorModel();
		WritableRaster raster = cm.createCompatibleWritableRaster(im.getWidth(), im.getHeight());
		im.copyData(raster);
		BufferedImage src = new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), new Hashtable<Object, Object>());
		BufferedImage out = new BufferedImage(im.getWidth(), im.getHeight(), BufferedImage.TYPE_INT_ARGB);
		out.createGraphics().drawImage(src, 0, 0, null);
		return out;
	}

	/**
	 * Little-endian low 16 bits; writeInt writes the low half, then the high half.
	 */
	private static void writeShort(OutputStream out, int v) throws IOException
	{
		out.write(v & 0xFF);
		out.write((v >> 8) & 0xFF);
	}

	private static void writeInt(OutputStream out, int v) throws IOException
	{
		writeShort(out, v);
		writeShort(out, v >>> 16);
	}
}
