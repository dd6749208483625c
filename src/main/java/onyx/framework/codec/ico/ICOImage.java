package onyx.framework.codec.ico;

import com.sun.media.jai.codec.SeekableStream;
import com.sun.media.jai.codecimpl.SimpleRenderedImage;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.IOException;
import java.util.Vector;

/**
 * 
 * @Description:The <code>ICOImage</code> class extracts the 
 * information required for an ICO image. The ICO rendered image
 * is stored as a vector of BufferedImage.
 
 */

class ICOImage extends SimpleRenderedImage 
{
	private SeekableStream input;
	/**
	 * Caches the single tile built on the first getTile call.
	 */
	private Raster theTile = null; 
	/**
	 * All four components are zero, so masked pixels come out fully transparent black.
	 */
	private final static Color transparent = new Color(0,0,0,0);
	private Vector<BufferedImage> images;
	// Icon directory entries store each dimension in a single byte (0 meaning 256)
	private final static int MAX_ICON_DIMENSION = 256;
	
	/**
	 * Reads the input data to form the BMP or DIB images clubbed into a single file 
	 * After reading, it constructs the ICO images. In the constructor, it takes the 
	 * input stream and reads them to form the images by reading the icon dir entries
	 * and then the DIBs one by one. The AND bitmap follows the pixel data of each DIB
	 * and contains the transparency information.
	 * @param input is the <code>SeekableStream</code> from which the data is read.
	 
	 */
	public ICOImage(SeekableStream input)
	{
		this.input = input;
		images = new Vector<BufferedImage>();
		try
		{
			byte header[] = new byte[4];
			input.readFully(header);
			if (header[0] != 0 || header[1] != 0 || header[2] != 1 || header[3] != 0) 
			{
				throw new RuntimeException("Invalid header");
			}
			// A count of 0 leaves images empty, and getTile then returns null.
			int icondirno = readWORD();

			IconDirEntry e[] = new IconDirEntry[icondirno];

			// Images are read back to back in directory order right after the directory;
			// imageOffset and bytesInRes are not consulted.
			for (int i = 0; i < icondirno; i++) 
			{
				e[i] = new IconDirEntry();
				e[i].width = readBYTE();
				e[i].height = readBYTE();
				e[i].colorCount = readBYTE();
				e[i].reserved = readBYTE();
				e[i].planes = readWORD();
				e[i].bitCount = readWORD();
				e[i].bytesInRes = readDWORD();
				e[i].imageOffset = readDWORD();
			}
			for (int i = 0; i < icondirno; i++) 
			{
				BitmapInfoHeader bih = new BitmapInfoHeader();
				bih.size = readDWORD();
				bih.width = readDWORD();
				bih.height = readDWORD();
				bih.planes = readWORD();
				bih.bitCount = readWORD();
				bih.compression = readDWORD();
				bih.sizeImage = readDWORD();
				bih.xPelsPerMeter = readDWORD();
				bih.yPelsPerMeter = readDWORD();
				bih.clrUsed = readDWORD();
				bih.clrImportant = readDWORD();
	 
				// The stored height covers both the XOR and the AND bitmap
				int width = (int) bih.width;
				// For example, a 32x32 icon stores height 64. Both dimensions must end up in
				// 1..256.
				int height = (int) bih.height / 2;
				if (width <= 0 || width > MAX_ICON_DIMENSION || height <= 0 || height > MAX_ICON_DIMENSION)
				{
					throw new RuntimeException("Invalid image dimensions");
				}
				if (bih.bitCount != 1 && bih.bitCount != 4 && bih.bitCount != 8
						&& bih.bitCount != 24 && bih.bitCount != 32)
				{
					throw new RuntimeException("Unsupported bit count");
				}
			 
				// Holds ARGB values for 24/32-bit data and palette indices for lower depths; the
				// AND mask marks transparent pixels with the transparent ARGB for 24/32-bit data
				// and with -1 for lower depths.
				int[][] pixels = new int[height][width];
				BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);

				if(bih.bitCount == 24 || bih.bitCount == 32) 
				{
					// Alpha stays 255 for 24-bit data, which has no alpha byte.
					char r, g, b, alpha = 255;
					// DIB rows are stored bottom-up, so the first row read is the last image row.
					for (int y = height - 1; y >= 0; y--) 
					{
						for (int x = 0; x < width; x++) 
						{
							b = readBYTE();
							g = readBYTE();
							r = readBYTE();
							if (bih.bitCount == 32) 
							{
								alpha = readBYTE();
							}
							Color c = new Color(r, g, b, alpha);
							pixels[y][x] = c.getRGB();
						}

					}
					// AND mask rows are padded to 32 bits. Width 16 gives scanw 32, so 4 bytes are
					// read per row and only the first 2 carry pixels.
					int scanw = (width + 31) / 32 * 32;
					for (int y = height - 1; y >= 0; y--) 
					{
						for (int x = 0; x < scanw; x+=8) 
						{
							char mask = readBYTE();

							if (x < width) 
							{
								for (int bit = 0; bit < 8 && x + bit < width; bit++) 
								{
									// Bit 7 is the leftmost pixel of each mask byte; a set bit
									// means transparent.
									if ((mask & (1 << (7 - bit))) != 0) 
									{
										pixels[y][x + bit] = transparent.getRGB();
									}
								}
							}
						}
					}
					for(int y = 0; y < height; y++) 
					{
						for(int x = 0; x < width; x++) 
						{
							image.setRGB(x, y, pixels[y][x]);
						}
					}
				} 
				else 
				{
					// The palette always has 2^bitCount entries of 4 bytes each, ignoring clrUsed;
					// 4-bit data gives 16 entries, or 64 bytes.
					Color[] col = new Color[(1 << bih.bitCount)];
					char r, g, b;
					for (int j = 0; j < (1 << bih.bitCount); j++) 
					{
						b = readBYTE();
						g = readBYTE();
						r = readBYTE();
						readBYTE(); // reserved
						col[j] = new Color(r, g, b, 255);
					}

					for (int y = height - 1; y >= 0; y--) 
					{
						switch (bih.bitCount) 
						{
							case 1:
								for (int x = 0; x < (width + 31) / 32 * 32; x += 8) 
								{
									char mask = readBYTE();
									for (int bit = 0; bit < 8 && x + bit < width; bit++) 
									{
										if ((mask & (1 << (7 - bit))) != 0) 
										{
											pixels[y][x + bit] = 1;
										}
									}
								}
								break;
							case 4:
								for (int x = 0; x < width; x+=2) 
								{
									char twopixels = readBYTE();
									                        
									// The high nibble is the left pixel: 0x3A gives index 3, then
									// index 10.
									int p1 = (twopixels & 0xF0) >> 4;
									int p2 = (twopixels & 0x0F);
									pixels[y][x] = (byte) p1;
									if (x + 1 < width)
									{
										pixels[y][x + 1] = (byte) p2;
									}
								}
								break;
							case 8:
								for (int x = 0; x < width; x++) 
								{
									pixels[y][x] = readBYTE();
								}
								break;
							default:
								break;
						}
					}
					int scanw = (width + 31) / 32 * 32;
					for (int y = height - 1; y >= 0; y--) 
					{
						for (int x = 0; x < scanw; x+= 8) 
						{
							char mask = readBYTE();

							if (x < width) 
							{
								for (int bit = 0; bit < 8 && x + bit < width; bit++) 
								{
									if ((mask & (1 << (7 - bit))) != 0) 
									{
										pixels[y][x + bit] = -1;
									}
								}
							}
						}
					}
					for (int y = 0; y < height; y++) 
					{
						for (int x = 0; x < width; x++) 
						{
							if (pixels[y][x] == -1) 
							{
								image.setRGB(x, y, transparent.getRGB());
							} 
							else 
							{
								// The index must lie within 0..2^bitCount-1 to address col.
								image.setRGB(x, y, col[pixels[y][x]].getRGB());
							}
						}
					}
				}		  
				// Images keep directory order; index 0 is the one shown.
				images.add(image);
			}	    
		} 
		catch (IOException e) 
		{
		}
		if (!images.isEmpty())
		{
			BufferedImage first = images.get(0);
			this.width = first.getWidth();
			this.height = first.getHeight();
			this.tileWidth = this.width;
			this.tileHeight = this.height;
			this.sampleModel = first.getSampleModel();
			this.colorModel = first.getColorModel();
		}
	 }
	/**
	 * Only the first decoded image is ever exposed. The result is null when none was decoded.
	 */
	private Raster computeTile(int tileX, int tileY)
	{
		if(images.size() == 0)
		{
			return null;
		}
		else
		{
			BufferedImage b = images.get(0);
			return b.getTile(tileX,tileY);
		}
	}
	
	/**
	 * Gets the tile specified by the supplied indices.  By default the tile
	 * will be computed if required.
	 *
	 * @param tileX The X  index of the tile.
	 * @param tileY The Y index of the tile.
	 * @return The tile as a <code>Raster</code>.
	 */
	public synchronized Raster getTile(int tileX, int tileY)
	{

		// The image is a single tile, so (0,0) is the only valid index.
		if (tileX != 0 || tileY != 0)
		{
			throw new IllegalArgumentException("Invalid ICO Tile");
		}

		if (theTile == null)
		{
			theTile = computeTile(tileX,tileY);
		}

		return theTile;
	}

	private char readBYTE() throws IOException
	{
		// Masking yields 0..255 rather than a sign-extended byte.
		return (char) (input.readByte() & 0xff);
	}

	private int readWORD() throws IOException
	{
		// Little-endian: bytes 0x20 0x01 give 0x0120 = 288.
		int val = 0;
		int l = readBYTE();
		val = l | readBYTE() << 8;
		return val;
	}

	private long readDWORD() throws IOException
	{
		long val = 0;
		int l1 = readBYTE();
		int l2 = readBYTE();
		int l3 = readBYTE();
		int l4 = readBYTE();
		// The shift runs in int before widening, so a top byte of 0x80 or more yields a negative
		// long; FF FF FF FF gives -1.
		val = l1 | (l2 << 8) | (l3 << 16) | (l4 << 24);
		return val;
	}
}
