/*
 * Passes the wrapped planar image through a colour-manipulation operation when there are colour
 * replacements or a colour correction to apply. Otherwise the image is returned unchanged. Each
 * getPlanarImage call builds a new ColorReplacer from the current replacements.
 */
package onyx.core.sourceimage;

import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import javax.media.jai.PlanarImage;

import onyx.core.source.colormanagement.ColorReplacement;
import onyx.core.source.colormanagement.ICData;
import onyx.framework.color.IColorReplacer;
import onyx.framework.utils.JAICreator;

public class ColorManipSourceImage extends SourceImageDecorator {
	private final Collection<ColorReplacement> colorReplacement;
	private final ICData ccData;	

	public ColorManipSourceImage(	final ISourceImage sourceImage, 
									final Collection<ColorReplacement> colorReplacement,
									ICData ccData) {
		this(sourceImage, colorReplacement, ccData, null);
	}
	
	public ColorManipSourceImage(	final ISourceImage sourceImage, 
									final Collection<ColorReplacement> colorReplacement,
									ICData ccData,
									RenderingHints renderHints) {
		super(sourceImage, renderHints);
		// A read-only view of the caller's collection, so later changes the caller makes to it
		// still show through.
		this.colorReplacement = Collections.unmodifiableCollection(colorReplacement);
		this.ccData = ccData;
	}
	
	@Override
	public PlanarImage getPlanarImage() {
		PlanarImage planarImage = super.getPlanarImage();
		
		if(	(colorReplacement != null && colorReplacement.size() > 0) ||
			(ccData != null && ccData.hasCorrection() )) {
			planarImage = 
				JAICreator.createColorManipOp(
						planarImage, 
						new ColorReplacer(colorReplacement),
						ccData,
						getRenderingHints());
		}
		return planarImage;
	}
	
	/*
	 * Keeps the replacements in a concurrent map so the replacer
	 * can be shared between threads.
	 */
	private static class ColorReplacer implements IColorReplacer{
		/**
		 * The keys are float arrays, which hash by identity. Lookups by pixel content must scan
		 * the keys, and get works only with the exact key object found.
		 */
		private final ConcurrentHashMap<float[], ColorReplacement> replacements;
		private final boolean hasReplacements;
		
		public ColorReplacer(Collection<ColorReplacement> colorReplacements) {
			this.replacements = new ConcurrentHashMap<float[], ColorReplacement>();
			// Counts every entry, including ones skipped below for a null pixel. An input of only
			// such entries still reports having replacements.
			this.hasReplacements = (!colorReplacements.isEmpty());
			ColorReplacement colorReplacement;
			for(Iterator<ColorReplacement> iter = colorReplacements.iterator(); iter.hasNext(); ) {
				colorReplacement = iter.next();
				final float[] floatPxl = colorReplacement.getPixel();
				if (floatPxl == null) {
				    continue;
				}
				this.replacements.put(floatPxl, colorReplacement);
			}
		}
		
		public boolean hasReplacement(){
			return hasReplacements;
		}
		
		/**
		 * Scales each 0–255 channel to 0–1 by dividing by 255, so 255 becomes 1.0, and looks for a
		 * key whose components are all exactly equal. On a match it writes the replacement values
		 * into the pixel in place, truncated to int (12.7 becomes 12), and returns true.
		 */
		public boolean colorReplacePixel(int[] pixel, ColorSpace colorSpace) {
			
			if(pixel == null || !hasReplacements) {
				return false;
			}
			
			float[] pixel0to1 = new float[pixel.length];
			for(int i=0; i < pixel0to1.length; i++) {
				pixel0to1[i] = (float)pixel[i]/(float)255;
			}
			
			float[] floats = null;
			boolean found = false;
			// The scan stops at the first key that matches in every component. A key whose first
			// differing component is found ends its check early.
			Enumeration e = this.replacements.keys();
			while(e.hasMoreElements()){
				floats = (float[])e.nextElement();
				for(int i=0; i < floats.length; i++) {
					if(floats[i] == pixel0to1[i]) {
						found = true;
					}else{
						found = false;
						break;
					}
				}
				
				if(found) {
					break;
				}
				
			}
			
			if(!found) {
				return false;
			}
			
			ColorReplacement replacement = this.replacements.get(floats);
			if(replacement == null) {
				return false;
			}
			
			float[] replacementFloats;
			replacementFloats = replacement.replace();
			for(int i=0; i < replacementFloats.length; i++) {
				pixel[i] = (int)(replacementFloats[i]);
			}
			
			return true;
		}
		
	}
}
