package onyx.framework.color.colorspace;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.util.ArrayList;
import java.util.Collection;

import onyx.framework.color.spotcolor.SpotDefinition;

/**
	Spot Color Space
	
	The components of the backing color space come first, followed by one component per spot color.
	
	One can compare spot color lists between color spaces that contain both the same type and number of spotcolors
 */

public class SpotColorSpace extends OnxColorSpace {
	private ColorSpace colorSpace;		// actual colorspace backing this spot list
	private int numSpotColors;			// number of Spot Colors
	private SpotDefinition spots[];		// spot colors within this spot list
	private boolean rgbBacked;			// TRUE if this SpotColorSpace is backed by RGB
										// FALSE if this SpotColorSpace is backed by a non-RGB space such as CMYK

	public SpotColorSpace(ColorSpace cs, int ns) {
		// The component count is the backing space's count plus the spot count, so a negative spot
		// count adds nothing. With CMYK and 2 spots this gives 6 components.
		super(
				cs.getType(), 
				cs.getNumComponents() + Math.max(0, ns)
		);
		this.numSpotColors = Math.max(0, ns);
		this.colorSpace = cs;
		
		if ( numSpotColors > 0 ) {
			spots = new SpotDefinition[numSpotColors ];
			for (int i = 0; i < numSpotColors; ++i)
				spots[i] = new SpotDefinition("Spot" + i);
		}
		// This is cached once because toRGB and setSpot pick their white level and inversion from
		// it. It relies on colorSpace being set just above.
		rgbBacked = isRGB();
	}

	@Override
	public float[] toRGB(float[] colorvalue) {
		if ( numSpotColors == 0 )
			return colorSpace.toRGB(colorvalue);
		
		int numComponents = colorSpace.getNumComponents();
		float[] data = new float[numComponents];
		
		boolean white = true;
		for (int i = 0; i < numComponents; ++i) {
			data[i] = colorvalue[i];
			// In an RGB-backed space white is 255 in every channel, and in any other backed space
			// white is 0. The loop stops at the first non-white process component.
			if ( (rgbBacked && data[i] != 255) || (!rgbBacked && data[i] != 0) ) {
				white = false;
				break;
			}
		}
		// only evaluate spot values if process is white
		if ( white ) {
			boolean nowhite = false;
			// White stays true only if at least one spot component is non-white. An all-white
			// input therefore falls through to the process conversion below.
			for (int i = numComponents; i < colorvalue.length; ++i) {
				if ( (rgbBacked && colorvalue[i] != 255) || (!rgbBacked && colorvalue[i] != 0) ) {
					nowhite = true;
					break;
				}
			}
			if ( !nowhite )
				white = false;
		}
		// render to RGB if spot value exists
		if ( white && spots != null && spots.length != 0) {
			for (int i = 0; i < numSpotColors; ++i) {
				// if this spot is non white, render it.
				if ( (rgbBacked && colorvalue[i + numComponents] != 255) || (!rgbBacked && colorvalue[i + numComponents] != 0) ) {
					// For example, a spot value of 128 gives about 0.502, which scales the spot's
					// RGB. A non-RGB backing then inverts it, so red (1,0,0) becomes about
					// (0.498,1,1).
					float spotValue = colorvalue[i + numComponents] / 255.0f;
					SpotDefinition spotcolor = spots[i];
					Color c = null;
					if (spotcolor != null)
						c = spotcolor.getRGB();
					if (c == null)
						c = Color.WHITE;
					// get RGB
					float cr = (float) c.getRed() / 255.0f;
					float cg = (float) c.getGreen() / 255.0f;
					float cb = (float) c.getBlue() / 255.0f;
					// rendering to RGB, so RGB values must be reduced or inverted based on INPUT value
					// return RGB values of spotcolor, inverse and scaled based on Input Value
					if ( rgbBacked )
						return new float[]{cr * spotValue, cg * spotValue, cb * spotValue};
					else
						return new float[]{1 - (cr * spotValue), 1 - (cg * spotValue), 1 - (cb * spotValue)};
				}
			}
			// if all spot values were white, return black
			return new float[]{0, 0, 0};
		}
		// if no spot values exist (all spot values were 0 / white), or process is non-white, return RGB for process
		float[] data2 = new float[numComponents];
		// Only the process components are passed on, because the backing space expects exactly its
		// own component count.
		for (int i = 0; i < numComponents; ++i)
			data2[i] = colorvalue[i];
		return colorSpace.toRGB(data2);
	}

	@Override
	public float[] fromRGB(float[] rgbvalue) {
		float[] rv = colorSpace.fromRGB(rgbvalue);
		// Spot components are left at 0 in the result, so converting back from RGB never yields
		// any spot ink.
		float vals[] = new float[this.getNumComponents()];
		for (int i = 0; i < rv.length; ++i)
			vals[i] = rv[i];
		return vals;
	}

	@Override
	public float[] toCIEXYZ(float[] colorvalue) {
		// not supported: always returns an empty XYZ value
		return new float[3];
	}

	@Override
	public float[] fromCIEXYZ(float[] colorvalue) {
		// not supported: always returns an empty value
		return new float[3];
	}

	@Override
	public String getName(int idx) {
		int comps = colorSpace.getNumComponents();
		if (idx < comps)
			return colorSpace.getName(idx);
		else {
			idx -= comps;
			// An index past the spot list, or a negative index after subtracting comps, gets a
			// generated name. This path dereferences spots, which is null when there are no spot
			// colors.
			if (idx >= 0 && idx < spots.length) {
				SpotDefinition c = spots[idx];
				return c.getName();
			}
				return "S" + idx;
		}
	}

	@Override
	public String getLongName(int idx) {
		int comps = colorSpace.getNumComponents();
		if (idx < comps)
			if ( colorSpace instanceof OnxColorSpace )
				return ((OnxColorSpace) colorSpace).getLongName(idx);
			else
				return colorSpace.getName(idx);
		else {
			idx -= comps;
			if (idx >= 0 && idx < spots.length) {
				SpotDefinition c = spots[idx];
				return c.getName();
			}
				return "S" + idx;
		}
	}

	@Override
	public boolean isRGB() {
		if ( colorSpace instanceof OnxColorSpace )
			return ((OnxColorSpace) colorSpace).isRGB();
		else
			return colorSpace.isCS_sRGB();
	}
	
	public void setSpot( int index1, SpotDefinition newSpot ) {
		// Each stored spot is a clone, so later changes to the caller's definition do not alter
		// this space.
		if ( index1 >= 0 && index1 < numSpotColors ) {
			// if we are keeping the same RGB nature,
			// we can directly copy the spot color into the spot list
			if ( rgbBacked )
				spots[index1] = newSpot.clone();
				
			// if the backing space is not RGB (e.g. CMYK),
			// we need to write the values of the SpotDefinition to the new CMYK color space.
			else {
				SpotDefinition spotClone = newSpot.clone();
				// every spot definition has RGB value, so we will render CMYK as inverse of RGB
				Color color = spotClone.getRGB();
				// For a non-RGB backing, the stored values are the inverse of the spot's RGB. For
				// example, RGB (255,0,0) is stored as (0,255,255).
				spotClone.setValues( new int[] { 255 - color.getRed(), 255 - color.getGreen(), 255 - color.getBlue() } );
				spots[index1] = spotClone;
			}
				
		} else
			throw new IllegalArgumentException("Expected value from 0 to " + (numSpotColors - 1) + ": got " + index1);
	}

	public ColorSpace getBackingColorSpace() {
		return colorSpace;
	}
	
	public int getNumSpotColors() {
		return numSpotColors;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof SpotColorSpace))
			return false;
		SpotColorSpace other = (SpotColorSpace) obj;
		// Equality checks only the backing type and the spot count, and ignores spot names and
		// colors. hashCode uses the type alone, which keeps it consistent with this check.
		return (other.getType() == getType() && other.getNumSpotColors() == getNumSpotColors());
	}

	public int hashCode() {
		return 90000 + colorSpace.getType();
	}
	
	@Override
	public int getType() {
		return colorSpace.getType();
	}
	
	@Override
	public Collection<Color> getColors() {
		ArrayList<Color> output = new ArrayList<Color>(getColors(colorSpace));
		if ( spots != null )
			for (SpotDefinition c : spots) {
				// A missing spot still adds an entry, so the list keeps one color per component
				// position.
				if ( c == null )
					output.add(defaultColor);
				else
					if ( rgbBacked )
						output.add(c.getRGB());
					else
						output.add(OnxColor.inverse(c.getRGB()));
			}
		return output;
	}
}
