/*
 * Decodes ICO icon files for Image I/O. setInput resets all cached state, and the first call to
 * getNumImages, getWidth, getHeight, getImageTypes or read triggers readFile. readFile pulls the
 * whole stream into byteBuffer, parses the 6-byte header and the 16-byte directory entries, then
 * checks and decodes every image eagerly. readImage turns each bitmap, either 24/32-bit direct
 * color or palette-indexed, plus its 1-bit mask, into an ARGB BufferedImage. The results are kept
 * in iconInfo, in directory order, and in the images table, which read consults by index.
 */
package onyx.framework.imageio.ico;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

import onyx.framework.utils.ImageUtil;

public class ICOImageReader extends ImageReader {
	
	/**
	 * The current input; null until setInput receives an ImageInputStream, and readFile refuses to
	 * run without it.
	 */
	private ImageInputStream stream = null;
	/**
	 * Set at the start of readFile, so the input is consumed and parsed at most once per setInput.
	 */
	boolean fileRead = false;
	/**
	 * Entire input contents; every readBuffer helper indexes into it, with offsets taken from the
	 * header and directory.
	 */
	private byte[] byteBuffer;
	/**
	 * One entry per decoded image, appended by readImage in directory order; its size is the image
	 * count and the bound that checkIndex enforces.
	 */
	private Vector<IconInformation> iconInfo = new Vector<IconInformation>();
	/**
	 * Decoded image for each iconInfo entry; read goes from index to IconInformation to image.
	 */
	private Hashtable<IconInformation, BufferedImage> images = new Hashtable<IconInformation, BufferedImage> ();
	/**
	 * Offsets inside the 6-byte file header; the word at offset 0 is not read by this class.
	 */
	private static final int HEADER_TYPE_OFFSET = 2;
	private static final int HEADER_COUNT_OFFSET = 4;
	private static final int HEADER_SIZE = 6;
	/**
	 * Offsets within one 16-byte directory entry; entry i starts at HEADER_SIZE + i * DIR_SIZE.
	 */
	private static final int DIR_WIDTH_OFFSET = 0;
	private static final int DIR_HEIGHT_OFFSET = 1;
	private static final int DIR_COLOR_COUNT_OFFSET = 2;
	private static final int DIR_RESERVED_OFFSET = 3;
	private static final int DIR_PLANES_OFFSET = 4;
	private static final int DIR_BITCOUNT_OFFSET = 6;
	private static final int DIR_BYTES_IN_RES_OFFSET = 8;
	private static final int DIR_IMAGE_START_OFFSET = 12;
	private static final int DIR_SIZE = 16;
	/**
	 * Fully transparent black; its getRGB() is 0, the value written for masked pixels.
	 */
	private static final Color transparent = new Color(0, 0, 0, 0);
	/**
	 * Offsets within the 40-byte bitmap header found at an entry's image offset; the palette or
	 * pixel data begins right after it.
	 */
	private static final int BMPHDR_SIZE_OFFSET = 0;
	private static final int BMPHDR_WIDTH_OFFSET = 4;
	private static final int BMPHDR_HEIGHT_OFFSET = 8;
	private static final int BMPHDR_PLANES_OFFSET = 12;
	private static final int BMPHDR_BITCOUNT_OFFSET = 14;
	private static final int BMPHDR_COMPRESSION_OFFSET = 16;
	private static final int BMPHDR_SIZE_IMAGE_OFFSET = 20;
	private static final int BMPHDR_XPELS_PER_METER_OFFSET = 24;
	private static final int BMPHDR_YPELS_PER_METER_OFFSET = 28;
	private static final int BMPHDR_CLR_USED_OFFSET = 32;
	private static final int BMPHDR_CLR_IMPORTANT_OFFSET = 36;
	private static final int BMPHDR_SIZE = 40;

	/**
	 * Clears every provider from the default registry and registers only this SPI, so
	 * ImageIO.getImageReaders can return only this reader, then reads through the JAI ImageRead
	 * operation and displays the result.
	 */
	public static void main (String args[]) {
	
		IIORegistry registry = IIORegistry.getDefaultInstance();
		registry.deregisterAll();

		registry.registerServiceProvider(new ICOImageReaderSpi());
		try {
			FileImageInputStream fi = new FileImageInputStream(new File("F:\\postershop.ico"));
			Iterator readers = ImageIO.getImageReaders(fi);
			ImageReader reader = (ImageReader) readers.next();
			reader.setInput(fi);
			ParameterBlockJAI pb = new ParameterBlockJAI("ImageRead");
			pb.setParameter("Input", fi);
			pb.setParameter("ReadParam", reader.getDefaultReadParam());
			pb.setParameter("Reader", reader);
			RenderedOp dst = JAI.create("ImageRead", pb);
			BufferedImage bimage = dst.getAsBufferedImage();
			ImageUtil.displayImage(bimage, "Image");
		} catch (IOException e) {
		}
	}

	public ICOImageReader (ImageReaderSpi originatingProvider) {
		super(originatingProvider);
	}

	/**
	 * Defaults to forward-only seeking; readFile reads the whole stream in one pass either way.
	 */
	public void setInput(Object input) {
		setInput(input, true);
	}

	/**
	 * Any new input, including null, drops the buffer, directory info and decoded images, so the
	 * next query reparses; inputs other than ImageInputStream are rejected.
	 */
	public void setInput (Object input, boolean seekForwardOnly) {
		super.setInput(input, seekForwardOnly);
		fileRead = false;
		byteBuffer = null;
		iconInfo.clear();
		images.clear();
		if (input == null) {
			stream = null;
			return;
		}
		if (input instanceof ImageInputStream) {
			stream = (ImageInputStream) input;
		} else {
			throw new IllegalArgumentException("Bad Input");
		}
	}

	/**
	 * The count is the number of decoded entries, so the input is parsed even when allowSearch is
	 * false.
	 */
	public int getNumImages(boolean allowSearch) throws IIOException {
		readFile();
		return iconInfo.size();
	}

	/**
	 * Valid indices run from 0 to the image count minus 1; callers run readFile first so iconInfo
	 * is filled.
	 */
	private void checkIndex (int imageIndex) {
		if ( (imageIndex < 0) || (imageIndex >= iconInfo.size())) {
			throw new IndexOutOfBoundsException("Bad Index");
		}
	}

	/**
	 * Width and height come from the decoded bitmap header, not from the one-byte directory
	 * fields.
	 */
	public int getWidth (int imageIndex) throws IIOException {
		readFile();
		checkIndex(imageIndex);
		return iconInfo.get(imageIndex).width;
	}

	public int getHeight (int imageIndex) throws IIOException {
		readFile();
		checkIndex(imageIndex);
		return iconInfo.get(imageIndex).height;
	}

	/**
	 * Parses the input first, so an out-of-range index throws; the single listed type does not
	 * depend on the index.
	 */
	public Iterator<ImageTypeSpecifier> getImageTypes (int imageIndex) throws IIOException {
		readFile();
		checkIndex(imageIndex);
		List list = new ArrayList();

		// Just 24 bit
		list.add(ImageTypeSpecifier.createInterleaved(ColorSpace
				.getInstance(ColorSpace.CS_sRGB), new int[]{0, 1, 2},
				DataBuffer.TYPE_BYTE, false, false));
		return list.iterator();
	}

	/**
	 * No metadata objects are produced, for the stream or for any image.
	 */
	public IIOMetadata getStreamMetadata () {
		return null;
	}

	public IIOMetadata getImageMetadata (int imageIndex) {
		return null;
	}

	public BufferedImage read (int imageIndex) throws IIOException {
		return read(imageIndex, null);
	}

	/**
	 * Every image was decoded during readFile, so this returns the cached BufferedImage for the
	 * index; param is not consulted.
	 */
	public BufferedImage read (int imageIndex, ImageReadParam param) throws IIOException {
		readFile();
		checkIndex(imageIndex);
		IconInformation ii = iconInfo.get(imageIndex);
		return images.get(ii);
	}

	/**
	 * Any parse failure surfaces as IIOException, except a missing stream, which throws
	 * IllegalStateException.
	 */
	private void readFile () throws IIOException {
		if (fileRead) {
			return;
		}
		// Flagged before any reading, so a repeated call after an exception returns at once
		// instead of parsing again.
		fileRead = true;
		if (stream == null) {
			throw new IllegalStateException("No Input Stream");
		}
		// we read the whole file
		try {
			// ImageInputStream.length() returns -1 when the length is unknown; then, as for a
			// length of 0, the loop below copies byte by byte until read() returns -1.
			long len = stream.length();
			if (len > 0) {
				byteBuffer = new byte[(int)len];
				stream.readFully(byteBuffer);
			}
			else {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int b;
				while ((b = stream.read()) != -1) {
					bos.write(b);
				}
				byteBuffer = bos.toByteArray();
			}
		} catch (IOException e) {
			throw new IIOException("Error reading file");
		}
		int numImages = 0;
		try {
			// On a file shorter than 6 bytes readIconHeader fails with an index exception; that
			// and a bad type both become IIOException here.
			numImages = readIconHeader();
		}catch(Exception e) {
			throw new IIOException("Invalid Icon File", e);
		}
		// The directory must fit after the header: 3 images need 6 + 3 * 16 = 54 bytes. numImages
		// is a 16-bit count, at most 65535.
		if (HEADER_SIZE + (long)numImages * DIR_SIZE > byteBuffer.length) {
			throw new IIOException("Invalid Icon File");
		}
		IconDirEntry[] iconDirs = new IconDirEntry[numImages];
		int offset = HEADER_SIZE;
		for (int i = 0; i < numImages; i++, offset += DIR_SIZE) {
			iconDirs[i] = readIconDirEntry(offset);
		}

		// Each image is checked just before it is decoded, so readImage can index byteBuffer
		// without its own bounds checks; a failing image stops the loop and leaves the earlier
		// images in iconInfo.
		for (int i = 0; i < numImages; i++) {
			checkImage(iconDirs[i]);
			readImage(iconDirs[i]);
		}
	}

	/**Checks that the image described by the directory entry lies within the file*/
	private void checkImage (IconDirEntry id) throws IIOException {
		long streamStart = id.imageOffset;
		// The 40-byte header must fit; a negative offset arises when readBufferDWORD's result has
		// its top bit set.
		if ( (streamStart < 0) || (streamStart + BMPHDR_SIZE > byteBuffer.length)) {
			throw new IIOException("Invalid Icon File");
		}
		int start = (int)streamStart;
		long w = (int)readBufferDWORD(start + BMPHDR_WIDTH_OFFSET);
		// The header height counts image plus mask rows, so it is halved, as in readImage: 32
		// becomes 16.
		long h = (int)readBufferDWORD(start + BMPHDR_HEIGHT_OFFSET) / 2;
		int bitCount = readBufferWORD(start + BMPHDR_BITCOUNT_OFFSET);
		if ( (w <= 0) || (h <= 0)) {
			throw new IIOException("Invalid Icon File");
		}
		// Mask rows hold 1 bit per pixel padded to 4 bytes: w = 16 gives ((47 >> 5) << 2) = 4
		// bytes, and w = 40 gives 8.
		long maskBytesPerLine = ( (w + 31) >> 5) << 2;
		long pixelBytesPerLine;
		long colorMapBytes = 0;
		if ( (bitCount == 24) || (bitCount == 32)) {
			// 24- and 32-bit rows are counted without padding, matching how readImage walks them:
			// w = 16 at 24 bits gives 48 bytes.
			pixelBytesPerLine = w * (bitCount / 8);
		}
		else if (bitCount <= 16) {
			// A palette of 2^bitCount four-byte entries precedes the pixels: 4 bits gives 64
			// bytes, 8 bits gives 1024.
			colorMapBytes = 4L << bitCount;
			switch (bitCount) {
				case 1:
					pixelBytesPerLine = (w + 7) / 8;
					break;
				case 4:
					pixelBytesPerLine = (w + 1) / 2;
					break;
				case 8:
					pixelBytesPerLine = w;
					break;
				// Other depths up to 16, such as 0, 2 or 16, count no pixel bytes but still count
				// their palette, mirroring readImage, which reads the palette and no pixel data
				// for them.
				default:
					pixelBytesPerLine = 0;
					break;
			}
			// Rounds up to a multiple of 4: w = 10 at 1 bit is 2 bytes, padded to 4.
			pixelBytesPerLine = (pixelBytesPerLine + 3) & ~3L;
		}
		else {
			throw new IIOException("Invalid Icon File");
		}
		// Example: 16x16 at 8 bits needs 40 + 1024 + 16 * (16 + 4) = 1384 bytes past the image
		// offset.
		long required = streamStart + BMPHDR_SIZE + colorMapBytes + h * (pixelBytesPerLine + maskBytesPerLine);
		if (required > byteBuffer.length) {
			throw new IIOException("Invalid Icon File");
		}
	}

	/**Checks the icon type and returns the number of images*/
	private int readIconHeader() throws Exception {
		// The type word must be 1, the same bytes 2-3 that canDecodeInput checks.
		if (readBufferWORD(HEADER_TYPE_OFFSET) != 1)
		{
			throw new Exception("Invalid Icon File");
		}

		// The count is an unsigned 16-bit word, 0 to 65535; zero yields a reader with no images.
		return readBufferWORD(HEADER_COUNT_OFFSET);
	}

	/**Reads the directory entry starting at the given offset*/  
	private IconDirEntry readIconDirEntry (int offset) {
		IconDirEntry iconDirEntry = new IconDirEntry();
		// Directory width, height and size are stored, but checkImage and readImage work from the
		// bitmap header instead.
		iconDirEntry.width = readBufferBYTE(offset + DIR_WIDTH_OFFSET);
		iconDirEntry.height = readBufferBYTE(offset + DIR_HEIGHT_OFFSET);
		iconDirEntry.colorCount = readBufferBYTE(offset + DIR_COLOR_COUNT_OFFSET);
		iconDirEntry.reserved = readBufferBYTE(offset + DIR_RESERVED_OFFSET);
		iconDirEntry.planes = readBufferWORD(offset + DIR_PLANES_OFFSET);
		iconDirEntry.bitCount = readBufferWORD(offset + DIR_BITCOUNT_OFFSET);
		iconDirEntry.bytesInRes = readBufferDWORD(offset + DIR_BYTES_IN_RES_OFFSET);
		iconDirEntry.imageOffset = readBufferDWORD(offset + DIR_IMAGE_START_OFFSET);
		return iconDirEntry;
	}

	/**
	 * Decodes one image into ARGB and records it; relies on checkImage having confirmed that every
	 * byte read here lies inside byteBuffer.
	 */
	private void readImage (IconDirEntry id) {
		int streamStart = (int)id.imageOffset;

		BitmapInfoHeader bmiHeader = new BitmapInfoHeader();
		int offset = streamStart + BMPHDR_SIZE_OFFSET;
		bmiHeader.size = readBufferDWORD(offset);
		bmiHeader.width = readBufferDWORD(streamStart + BMPHDR_WIDTH_OFFSET);
		bmiHeader.height = readBufferDWORD(streamStart + BMPHDR_HEIGHT_OFFSET);
		bmiHeader.planes = readBufferWORD(streamStart + BMPHDR_PLANES_OFFSET);
		bmiHeader.bitCount = readBufferWORD(streamStart + BMPHDR_BITCOUNT_OFFSET);
		bmiHeader.compression = readBufferDWORD(streamStart + BMPHDR_COMPRESSION_OFFSET);
		bmiHeader.sizeImage = readBufferDWORD(streamStart + BMPHDR_SIZE_IMAGE_OFFSET);
		bmiHeader.xPelsPerMeter = readBufferDWORD(streamStart + BMPHDR_XPELS_PER_METER_OFFSET);
		bmiHeader.yPelsPerMeter = readBufferDWORD(streamStart + BMPHDR_YPELS_PER_METER_OFFSET);
		bmiHeader.clrUsed = readBufferDWORD(streamStart + BMPHDR_CLR_USED_OFFSET);
		bmiHeader.clrImportant = readBufferDWORD(streamStart + BMPHDR_CLR_IMPORTANT_OFFSET);

		int w = (int)bmiHeader.width;
		// The header height covers both the image and the mask
		int h = (int)bmiHeader.height / 2;
		// Holds per-pixel ARGB values for direct color, or palette indices for palette images,
		// where -1 marks masked pixels.
		int colorMap[][] = new int[h][w];
		BufferedImage image = new BufferedImage(w,h, BufferedImage.TYPE_INT_ARGB);
		offset = streamStart + BMPHDR_SIZE;

		if ( (bmiHeader.bitCount == 24) || (bmiHeader.bitCount == 32)) {
			// Read source image
			int alpha = 255;
			// Bitmap rows are stored bottom row first, so y counts down from h - 1.
			for (int y = h - 1; y >= 0; y--) {
				for (int x = 0; x < w; x++) {
					char pixelColor = 0;
					char blue = readBufferBYTE(offset++);
					char green = readBufferBYTE(offset++);
					char red = readBufferBYTE(offset++);
					// Alpha stays 255 for 24-bit pixels; each 32-bit pixel supplies its own alpha
					// in its fourth byte.
					if (bmiHeader.bitCount == 32) {
						pixelColor = readBufferBYTE(offset++);
						alpha = pixelColor;
					}
					colorMap[y][x] = new Color(red, green, blue, alpha).getRGB();
				}
			}

			// Read transparency mask
			int destBytesPerLine = w;
			// Bits per mask row, rounded up to 32; each inner step consumes one byte covering 8
			// pixels, so w = 16 reads 4 bytes per row and ignores bits past column 15.
			destBytesPerLine = ( (destBytesPerLine + 31) >> 5) << 5;
			for (int y = h - 1; y >= 0; y--) {
				for (int destByte = 0; destByte < destBytesPerLine; destByte += 8) {
					char bits = readBufferBYTE(offset++);
					if (destByte >= w) {
						continue;
					}
					for (int bit = 0; (bit < 8) && (destByte + bit < w); bit++) {
						// Mask bits run most significant first; a set bit makes the pixel fully
						// transparent whatever its color.
						if ( (bits & (1 << (7 - bit))) != 0) {
							colorMap[y][destByte + bit] = transparent.getRGB();
						}
					}
				}
			}

			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					if (colorMap[y][x] == transparent.getRGB()) {
						image.setRGB(x, y, transparent.getRGB());
					}
					else {
						image.setRGB(x, y, colorMap[y][x]);
					}
				}
			}
		}
		else {
			// Read source image colormap
			Color icoColorMap[] = new Color[1 << bmiHeader.bitCount];
			// Each palette entry is blue, green, red and a skipped byte, and is made fully opaque.
			for (int i = 0; i < (1 << bmiHeader.bitCount); i++) {
				char blue = readBufferBYTE(offset++);
				char green = readBufferBYTE(offset++);
				char red = readBufferBYTE(offset++);
				readBufferBYTE(offset++); // reserved
				icoColorMap[i] = new Color(red, green, blue, 255);
			}

			// Read source image
			for (int y = h - 1; y >= 0; y--) {
				// The row start lets the padding step compute the bytes consumed: w = 10 at 1 bit
				// consumes 2 bytes, so 2 padding bytes are skipped.
				int rowStart = offset;
				// Depths other than 1, 4 and 8 read no pixel bytes, leaving every index 0.
				switch (bmiHeader.bitCount) {
					case 1: // 1 bit depth
						for (int destByte = 0; destByte < w; destByte += 8) {
							char bits = readBufferBYTE(offset++);
							for (int bit = 0; (bit < 8) && (destByte + bit < w); bit++) {
								if ( (bits & (1 << (7 - bit))) != 0) {
									// Pixels default to index 0; only set bits become index 1.
									colorMap[y][destByte + bit] = 1;
								}
							}
						}
						break;
					case 4: // 4 bits per pixel
						for (int destByte = 0; destByte < w; destByte += 2) {
							char bits = readBufferBYTE(offset++); // keep 8
							// bits,
							// 2 pixels at a
							// time
							colorMap[y][destByte] = (byte)( (bits & 0xf0) >> 4);
							// The high nibble is the left pixel: byte 0xA3 gives indices 10 then
							// 3; with an odd width the final low nibble is unused.
							if (destByte + 1 < w) {
								colorMap[y][destByte + 1] = (byte) (bits & 0x0f);
							}
						}
						break;
					case 8: // 8 bits per pixel
						// Read all pixels for this scan line
						for (int byteIndex = 0; byteIndex < w; byteIndex++) {
							colorMap[y][byteIndex] = readBufferBYTE(offset++) ;
						}
						break;
				}
				// Skip the DWORD padding at the end of each row
				offset += (4 - ((offset - rowStart) & 3)) & 3;
			} // for each end index on y axis.

			// Read transparency mask
			// DWORD align each padded row
			int destBytesPerLine = w;
			destBytesPerLine = ( (destBytesPerLine + 31) >> 5) << 5;
			for (int y = h - 1; y >= 0; y--) {
				for (int destByte = 0; destByte < destBytesPerLine; destByte += 8) {
					char bits = readBufferBYTE(offset++);
					if (destByte >= w) {
						continue;
					}
					for (int bit = 0; (bit < 8) && (destByte + bit < w); bit++) {
						if ( (bits & (1 << (7 - bit))) != 0) {
							// -1 can never be a palette index, so it marks masked pixels for the
							// final pass.
							colorMap[y][destByte + bit] = -1;
						}
					}
				}
			}

			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					if (colorMap[y][x] == -1) {
						image.setRGB(x, y, transparent.getRGB());
					}
					else {
						// Indices always fit the palette, since a 1-, 4- or 8-bit value is below 1
						// << bitCount and other depths leave 0.
						image.setRGB(x, y, icoColorMap[colorMap[y][x]].getRGB());
					}
				}
			}
		} // end of palette block

		// The same info object is the iconInfo element and the images key, which links an index to
		// its picture.
		IconInformation info = new IconInformation(this, w, h, bmiHeader.bitCount);
		iconInfo.add(info);
		images.put(info, image);
	}

	/**
	 * Essentially convert a byte stored in a signed two's complement form to
	 * unsigned form
	 */
	private char readBufferBYTE (int offset) {
		// Returns 0 to 255 as a char, which widens to int where used as a color component or
		// palette index.
		int b0 = byteBuffer[offset] & 0xff;
		return (char) b0;
	}

	private int readBufferWORD (int offset) {
		// Little-endian: bytes 0x01 0x00 read as 1, and 0x00 0x01 as 256.
		int b0 = byteBuffer[offset] & 0xff;
		int b1 = byteBuffer[offset + 1] & 0xff;
		return (b1 << 8) | b0;
	}

	private long readBufferDWORD (int offset) {
		int b0 = byteBuffer[offset] & 0xff;
		int b1 = byteBuffer[offset + 1] & 0xff;
		int b2 = byteBuffer[offset + 2] & 0xff;
		int b3 = byteBuffer[offset + 3] & 0xff;
		// Little-endian; the shifts are evaluated in int, so a top byte of 0x80 or more gives a
		// negative value once widened to long, e.g. FF FF FF FF reads as -1.
		return (b3 << 24) | (b2 << 16) | (b1 << 8) | b0;
	}
}
