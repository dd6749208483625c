package onyx.core.color;

import java.awt.color.ColorSpace;

import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.color.colorspace.SpotColorSpace;

/**
 * A convenience class to handle the ColorSpace interop between Java and native C++.  This class exists only to make it easier to 
 * report a color space to the native domain, it is public only to enable JNI integration.  For normal color space
 * communication, use the java.awt.color.ColorSpace class.
 *
 */
public class ConvertColorSpace
{
    public int samples; 		/**< Number of components in the colorspace */
    public int spotsamples; 	/**< Number of spot colors in the colorspace */
    public int photometric; 	/**< Type of photometric interpretation */	
    public int hifimode; 		/**< HiFi color mode. */
 
	/**
	 * Constructor accepts a ColorSpace and translates it into the ConvertColorSpace equivalent.
	 * @param cs
	 */
    public ConvertColorSpace(ColorSpace cs)
    {
		// Any ColorSpace that is not an OnxColorSpace is sent as RGB (photometric 1) with no spot
		// colours and HiFi mode 0, keeping only its component count.
		if (!(cs instanceof OnxColorSpace))
		{
			samples = cs.getNumComponents();
			spotsamples = 0;
			photometric = 1;
			hifimode = 0;
			return;
		}
		
		OnxColorSpace ocs = (OnxColorSpace)cs;

	    // Photometric is 1 for RGB and 0 otherwise.
	    photometric = ocs.isRGB() ? 1 : 0;
	    samples     = ocs.getNumComponents(); 
	    spotsamples = 0;
	    // Spot colours are counted only for a SpotColorSpace; for every other type the count stays
	    // 0.
	    if ( ocs instanceof SpotColorSpace ) {
	        spotsamples = ((SpotColorSpace)ocs).getNumSpotColors();
	    }
	    
	    //Map the OnxColorSpace type to the native HiFi mode.
	    switch( ocs.getType()) {
	      // Maps an OnxColorSpace type code to the native HiFi mode.
	      case 2001: hifimode = 0;	break;
	      case 2002: hifimode = 1;	break;
	      case 2003: hifimode = 2;	break;
	      case 2004: hifimode = 3;	break;
	      case 2005: hifimode = 0;	break;
	      case 2006: hifimode = 1;	break;
	      case 2007: hifimode = 0;	break;
	      case 2008: hifimode = 11;	break;
	      case 2009: hifimode = 2;	break;
	      case 2010: hifimode = 1;	break;
	      case 2011: hifimode = 10;	break;
	      case 2012: hifimode = 3;	break;
	      case 2013: hifimode = 0;	break;
	      case 2014: hifimode = 0;	break;
	      case 2015: hifimode = 0;	break;
	      case 2016: hifimode = 0;	break;
	      case 2017: hifimode = 1;	break;
	      case 2018: hifimode = 1;	break;
	      case 2020: hifimode = 4;	break;
	      case 2021: hifimode = 4;	break;
	      case 2022: hifimode = 3;	break;
	      case 2023: hifimode = 3;	break;
	      case 2024: hifimode = 2;	break;
	      case 2025: hifimode = 2;	break;
	      case 2026: hifimode = 2;	break;
	      case 2027: hifimode = 2;	break;
	      case 2028: hifimode = 5;	break;
	      case 2029: hifimode = 5;	break;
	      // An unlisted type code, including 2019, leaves hifimode at its default of 0.
	      default: break;
	    }
    }

    public ConvertColorSpace(int samples, int spotsamples, int photometric, int hifimode)
    {
    	this.samples = samples;
    	this.spotsamples = spotsamples;
    	this.photometric = photometric;
    	this.hifimode = hifimode;
    }
    
    /**
     * Converts this ConvertColorSpace into its equivalent java.awt.color.ColorSpace counterpart.
     * @return java.awt.color.ColorSpace
     */
    public ColorSpace getColorSpace()
    {
    	// Rebuilding a colour space from these four fields alone means two spaces that share the
    	// same fields come back as the same result.
    	return OnxColorSpace.getCompatibleColorSpace(samples, spotsamples, photometric, hifimode);
    }
}
