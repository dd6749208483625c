/*
 * Derives image geometry and a colour space from TIFF tag values read through a TiffInfoProvider;
 * the two static methods share no state. getImageDimension divides the rational resolution tags
 * and scales them by the resolution unit. getTIFFColorSpace turns ink names into a bitmask and a
 * spot count, picks an internal code from the non-spot ink count and that mask, falls back to
 * samples per pixel and photometric when no code was found, then maps the code to a colour space,
 * wrapping it when spot inks exist.
 */
package onyx.framework.utils;

import java.awt.Dimension;
import java.awt.color.ColorSpace;

import onyx.framework.color.colorspace.NWayColorSpace;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.color.colorspace.SpotColorSpace;

/**
 * Generic utility functions that are used when dealing with TIFF metadata
 *
 */
public class TiffUtils {

	/**
	 * Get an image dimensions object that corresponds to the provided TIFF object. 
	 *
	 * @param provider TiffInfoProvider object that contains information about the image
	 * @return an onyx dimensions object that corresponds to the provided TIFF metadata
	 */
	public static ImageDimension getImageDimension(TiffInfoProvider provider) {
		long width = provider.getImageWidth();
		long height = provider.getImageHeight();

		// Each array is a rational, numerator then denominator, divided as doubles: {300, 1} gives
		// 300.0 and {720, 10} gives 72.0; the sign is dropped, so {-300, 1} also gives 300.0.
		int[] resX = provider.getResolutionX();
		int[] resY = provider.getResolutionY();

		double xRes = 72;
		if (resX != null) {
			xRes = Math.abs(resX[0] / (double) resX[1]);
		}
		double yRes = 72;
		if (resY != null) {
			yRes = Math.abs(resY[0] / (double) resY[1]);
		}

		Resolution resolution;
		int resolutionUnit = provider.getTIFFUnits();
		// Unit 1 discards the tag values and yields 72 by 72; unit 3 is the only one that
		// rescales, and unit 2 or any other code, such as 0, keeps the values as given.
		switch (resolutionUnit) {
		case 1: // no absolute unit
			resolution = new Resolution(72.0, 72.0);
			break;
		case 2: // inch
			if (xRes == -1 || yRes == -1) {
				resolution = new Resolution(72.0, 72.0);
			} else {
				resolution = new Resolution(xRes, yRes);
			}
			break;
		case 3: // centimeter
			if (xRes == -1 || yRes == -1) {
				resolution = new Resolution(72.0, 72.0);
			} else {
				// Converts per-centimetre values to per-inch by multiplying by 2.54; e.g. 118.11
				// becomes about 300.
				resolution = new Resolution(xRes * 2.54, yRes * 2.54);
			}
			break;
		default:
			if (xRes == -1 || yRes == -1) {
				resolution = new Resolution(72.0, 72.0);
			} else {
				resolution = new Resolution(xRes, yRes);
			}
			break;
		}

		return new ImageDimension(resolution, new Dimension((int) width, (int) height));
	}

	/**
	 * Get an onyx colorspace that corresponds to the TIFF metadata
	 *
	 * @param provider object that contains information about the image
	 * @return an onyx colorspace that corresponds to the TIFF metadata 
	 */
	public static ColorSpace getTIFFColorSpace(TiffInfoProvider provider) {
		// A null provider gives null, not the fallback colour space used further down.
		if (provider == null)
			return null;

		// 2000 means undetermined: only if it is still 2000 after the ink checks does the
		// samples-per-pixel fallback run, and if that also leaves it unchanged the default mapping
		// branch handles it.
		int spaceType = 2000; // not yet determined
		int colorMask = 0;
		int nColors = 0;
		int spots = 0;

		int inkSet = provider.getTIFFInkSet();
		// Ink set 1 sets code 9 straight away, the same code a cyan, magenta, yellow and black
		// mask yields; the name branch and the fallback then both skip, so it is final.
		if (inkSet == 1) {
			spaceType = 9;
		}

		String[] inkNames = provider.getTIFFInkNames();

		if (inkSet == 2 && inkNames != null) {
			// 5 stays the result when the non-spot count is outside 3 to 15, for example an empty
			// name array or sixteen names.
			spaceType = 5;
			// one bit per recognised ink name
			for (String inkName : inkNames) {
				if (inkName != null) {
					// Lowercasing makes matching case-insensitive, so CYAN and Cyan both set bit 8
					// and Spot 1 counts as a spot; null entries and unrecognised names add no bit
					// but still count toward nColors.
					String name = inkName.toLowerCase();
					if (name.equals("cyan")) {
						colorMask |= 8;
					} else if (name.equals("magenta")) {
						colorMask |= 16;
					} else if (name.equals("yellow")) {
						colorMask |= 32;
					} else if (name.equals("black")) {
						colorMask |= 64;
					} else if (name.equals("red")) {
						colorMask |= 1;
					} else if (name.equals("green")) {
						colorMask |= 2;
					} else if (name.equals("blue")) {
						colorMask |= 4;
					} else if (name.equals("orange")) {
						colorMask |= 128;
					} else if (name.equals("white")) {
						colorMask |= 256;
					} else if (name.equals("aqua")) {
						colorMask |= 512;
					} else if (name.startsWith("spot")) {
						spots++;
					}
				}
			}
			nColors = inkNames.length;
			// The table is chosen by non-spot entries, nColors minus spots; with cyan, magenta,
			// yellow, black and Spot 1 this is 5 - 1 = 4.
			switch (nColors - spots) {
			case 3:
				// Mask 7 is red 1 + green 2 + blue 4 and 56 is cyan 8 + magenta 16 + yellow 32; a
				// repeated name sets its bit only once, so cyan, cyan, magenta gives mask 24 and
				// the default 13.
				switch (colorMask) {
				case 7: // RGB
					spaceType = 5;
					break;
				case 56: // CMY
					spaceType = 11;
					break;
				default:
					spaceType = 13;
				}
				break;
			case 4:
				// 120 is 8 + 16 + 32 + 64 and 263 is 1 + 2 + 4 + 256; any other four-ink mask
				// gives 14.
				switch (colorMask) {
				case 120: // CMYK
					spaceType = 9;
					break;
				case 263: // RGBW
					spaceType = 2007;
					break;
				default:
					spaceType = 14;
				}
				break;
			case 5:
				// Five-ink masks add one bit to a four-ink set, e.g. 121 is the 120 of cyan,
				// magenta, yellow and black plus red 1, and 271 is 263 plus cyan 8; unmatched
				// masks give 15.
				switch (colorMask) {
				case 121:
					spaceType = 2015;
					break;
				case 122:
					spaceType = 2024;
					break;
				case 124:
					spaceType = 2022;
					break;
				case 248:
					spaceType = 2017;
					break;
				case 271:
					spaceType = 2016;
					break;
				case 279:
					spaceType = 2025;
					break;
				case 295:
					spaceType = 2023;
					break;
				case 775:
					spaceType = 2018;
					break;
				default:
					spaceType = 15;
				}
				break;

			case 6:
				// Six- and seven-ink tables work the same way, e.g. 126 is 120 plus green 2 and
				// blue 4; masks that match no case give 16 here and 17 in the seven-ink table.
				switch (colorMask) {
				case 123:
					spaceType = 2020;
					break;
				case 125:
					spaceType = 2004;
					break;
				case 126:
					spaceType = 2002;
					break;
				case 249:
					spaceType = 2028;
					break;
				case 250:
					spaceType = 2001;
					break;
				case 252:
					spaceType = 2003;
					break;
				case 287:
					spaceType = 2021;
					break;
				case 303:
					spaceType = 2012;
					break;
				case 311:
					spaceType = 2008;
					break;
				case 783:
					spaceType = 2029;
					break;
				case 791:
					spaceType = 2011;
					break;
				case 807:
					spaceType = 2009;
					break;
				default:
					spaceType = 16;
				}
				break;

			case 7:
				switch (colorMask) {
				case 127:
					spaceType = 2005;
					break;
				case 253:
					spaceType = 2026;
					break;
				case 254:
					spaceType = 2006;
					break;
				case 319:
					spaceType = 2013;
					break;
				case 815:
					spaceType = 2027;
					break;
				case 823:
					spaceType = 2010;
					break;
				default:
					spaceType = 17;
				}
				break;

			// From eight to fifteen non-spot inks the code depends on the count alone, 18 to 25,
			// and the mask is ignored.
			case 8:
				spaceType = 18;
				break;
			case 9:
				spaceType = 19;
				break;
			case 10:
				spaceType = 20;
				break;
			case 11:
				spaceType = 21;
				break;
			case 12:
				spaceType = 22;
				break;
			case 13:
				spaceType = 23;
				break;
			case 14:
				spaceType = 24;
				break;
			case 15:
				spaceType = 25;
				break;
			}
		}

		if (spaceType == 2000) {
			// This fallback runs when the ink set is neither 1 nor 2, or is 2 with no names;
			// sample counts other than 3 to 7, or photometric values other than 0, 1, 2 and 5,
			// leave the code at 2000.
			int nSamplesPerPixel = provider.getTIFFSamplesPerPixel();
			int photometric = provider.getTIFFPhotometric();

			// photometric 1/2: additive colors, 0/5: subtractive colors
			switch (nSamplesPerPixel) {
			case 3:
				if (photometric == 1 || photometric == 2) {
					spaceType = 5;
				} else if (photometric == 0 || photometric == 5) {
					spaceType = 11;
				}
				break;
			case 4:
				if (photometric == 1 || photometric == 2) {
					spaceType = 2007;
				} else if (photometric == 0 || photometric == 5) {
					spaceType = 9;
				}
				break;
			case 5:
				if (photometric == 1 || photometric == 2) {
					spaceType = 2016;
				} else if (photometric == 0 || photometric == 5) {
					spaceType = 2015;
				}
				break;
			case 6:
				if (photometric == 1 || photometric == 2) {
					spaceType = 2011;
				} else if (photometric == 0 || photometric == 5) {
					spaceType = 2001;
				}
				break;
			case 7:
				if (photometric == 1 || photometric == 2) {
					spaceType = 2013;
				} else if (photometric == 0 || photometric == 5) {
					spaceType = 2005;
				}
				break;
			}
		}
		ColorSpace colorspace = null;
		// Codes with a case here become OnxColorSpace.getInstance lookups; any other code,
		// including 13 to 25, 2027 and a leftover 2000, goes to the default branch.
		switch (spaceType) {
		case 5:
			colorspace = OnxColorSpace.getInstance(3014);
			break;
		case 9:
			colorspace = OnxColorSpace.getInstance(3000);
			break;
		case 11:
			colorspace = OnxColorSpace.getInstance(3015);
			break;
		case 2001:
			colorspace = OnxColorSpace.getInstance(3001);
			break;
		case 2002:
			colorspace = OnxColorSpace.getInstance(3002);
			break;
		case 2003:
			colorspace = OnxColorSpace.getInstance(3003);
			break;
		case 2004:
			colorspace = OnxColorSpace.getInstance(3004);
			break;
		case 2005:
			colorspace = OnxColorSpace.getInstance(3005);
			break;
		case 2006:
			colorspace = OnxColorSpace.getInstance(3006);
			break;
		case 2007:
			colorspace = OnxColorSpace.getInstance(3007);
			break;
		case 2008:
			colorspace = OnxColorSpace.getInstance(3008);
			break;
		case 2009:
			colorspace = OnxColorSpace.getInstance(3009);
			break;
		case 2010:
			colorspace = OnxColorSpace.getInstance(3010);
			break;
		case 2011:
			colorspace = OnxColorSpace.getInstance(3011);
			break;
		case 2012:
			colorspace = OnxColorSpace.getInstance(3012);
			break;
		case 2013:
			colorspace = OnxColorSpace.getInstance(3013);
			break;
		case 2015:
			colorspace = OnxColorSpace.getInstance(3017);
			break;
		case 2016:
			colorspace = OnxColorSpace.getInstance(3018);
			break;
		case 2017:
			colorspace = OnxColorSpace.getInstance(3019);
			break;
		case 2018:
			colorspace = OnxColorSpace.getInstance(3020);
			break;
		case 2020:
			colorspace = OnxColorSpace.getInstance(3025);
			break;
		case 2021:
			colorspace = OnxColorSpace.getInstance(3026);
			break;
		case 2022:
			colorspace = OnxColorSpace.getInstance(3023);
			break;
		case 2023:
			colorspace = OnxColorSpace.getInstance(3024);
			break;
		case 2024:
			colorspace = OnxColorSpace.getInstance(3021);
			break;
		case 2025:
			colorspace = OnxColorSpace.getInstance(3022);
			break;
		case 2026:
			colorspace = OnxColorSpace.getInstance(3027);
			break;
		case 2028:
			colorspace = OnxColorSpace.getInstance(3029);
			break;
		case 2029:
			colorspace = OnxColorSpace.getInstance(3030);
			break;

		default:
			// nColors is above 0 only after the ink-name branch ran, so an NWayColorSpace is built
			// only from classified names, given the full name count including spots, the bits per
			// sample and the names themselves.
			if (inkNames != null && nColors > 0) {
				colorspace = new NWayColorSpace(spaceType, nColors, provider.getTIFFBitsPerSample(), inkNames);
			} else {
				// Rather than fail, fall back to a default colorspace
				colorspace = OnxColorSpace.getInstance(1000);
			}
			break;
		}

		// With cyan, magenta, yellow, black and Spot 1 the mask is 120 and the count 4, giving
		// code 9 and getInstance(3000), which is then wrapped with a spot count of 1.
		if (spots > 0) {
			colorspace = new SpotColorSpace(colorspace, spots);
		}

		return colorspace;
	}
}
