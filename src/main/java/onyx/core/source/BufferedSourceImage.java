package onyx.core.source;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderContext;
import java.io.File;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderableOp;
import javax.media.jai.RenderedOp;

import onyx.core.cutfile.CutFile;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

/**
 * ISourceImage backed by an in-memory BufferedImage; it has no backing file and dispose() releases
 * nothing.
 */
public class BufferedSourceImage implements ISourceImage {
	BufferedImage image;
	RenderContext renderContext;
	ImageDimension dimension;
	CutFile cutFile;


	public BufferedSourceImage(BufferedImage img, ImageDimension dimension) {
		this.image = img;
		// Identity scale context, so rendering starts at the image's own pixel size.
		this.renderContext = new RenderContext(AffineTransform.getScaleInstance(1, 1));
		this.dimension = dimension;
	}
	
	public BufferedSourceImage(BufferedImage img, ImageDimension dimension, CutFile cutFile) {
		this(img,dimension);
		this.cutFile = cutFile;
	}

	/**
	 * Wraps the image as a JAI rendered op, then as a renderable op. The five nulls leave the
	 * "renderable" operation's parameters at their defaults.
	 */
	@Override
	public RenderableOp getImage() {
		ParameterBlockJAI pb_awtImage = new ParameterBlockJAI( "awtImage" );  
		pb_awtImage.setParameter("awtimage", image);  
		RenderedOp  awtImage = JAI.create("awtimage", pb_awtImage );  
	
		ParameterBlock pb_renderable = new ParameterBlock();
		pb_renderable.addSource(awtImage);  
		pb_renderable.add(null).add(null).add(null).add(null).add(null);
		return JAI.createRenderable("renderable", pb_renderable);
	}

	/**
	 * Arguments are in millimetres and are clamped to the image size before conversion to pixels.
	 */
	@Override
	public BufferedImage getBufferedImage( int x, int y, int width, int height ) {
		//Extract Tile - make sure it is within the bounds of the image
		
		//X within bounds?
		if( x > this.dimension.getWidthmm() ){
			//x-value > image_width so clamp to the image width
			x = this.dimension.getWidthmm();
			width = 0;
		}else if( x + width > this.dimension.getWidthmm() ){
			//x-value < image_width && width > image_width - x
			width = this.dimension.getWidthmm() - x;
		}
		//Y within bounds?
		if( y > this.dimension.getHeightmm() ){
			//y-value > image_height so clamp to the image height
			y = this.dimension.getHeightmm();
			height = 0;
		}else if( y + height > this.dimension.getHeightmm() ){
			//y-value < image_height && height > image_height - y
			height = this.dimension.getHeightmm() - y;
		}

		//Make sure base case comparisons happen on pixel-level boundaries
		int mp_x = this.dimension.mm2pixelsX(x);
		// Conversion happens after clamping, so the whole-image test below compares pixel values
		// rather than millimetres.
		int mp_y = this.dimension.mm2pixelsY(y);
		int mp_w = this.dimension.mm2pixelsX(width);
		int mp_h = this.dimension.mm2pixelsY(height);

		//Base Case
		if( mp_x == 0 && mp_y == 0 && 
			mp_w == this.dimension.getWidthPixels() && 
			mp_h == this.dimension.getHeightPixels() ) {
			// A request covering the whole image returns the image itself, not a copy.
			return this.image;
		}
		// The subimage has the converted width and height, trimmed where rounding would reach
		// past the image, and it shares pixel data with the full image.
		return this.image.getSubimage( mp_x, mp_y, Math.min( mp_w, this.image.getWidth() - mp_x ),
				Math.min( mp_h, this.image.getHeight() - mp_y ) );
	}
	
	@Override
	public PlanarImage getPlanarImage(int x, int y, int width, int height) {
		return PlanarImage.wrapRenderedImage(getBufferedImage(x, y, width, height));
	}

	@Override
	public PlanarImage getPlanarImage() {
		return PlanarImage.wrapRenderedImage(getBufferedImage());
	}

	@Override
	public BufferedImage getBufferedImage() {
		return this.image;
	}

	@Override
	public void dispose() {
	}
	
	@Override
	public ImageDimension getSize() {
		return dimension;
	}

	@Override
	public Resolution getResolution() {
		return dimension.getResolution();
	}


	@Override
	public CutFile getCutFile() {
		return cutFile;
	}

	@Override
	public void setCutFile(CutFile cutFile) {
		this.cutFile = cutFile;		
	}

	@Override
	public int getNumSamples() {
		return this.image.getSampleModel().getNumDataElements();
	}

	@Override
	public File getFile() {
		return null;
	}



}
