package onyx.core.sourceimage;

import java.awt.color.ColorSpace;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.LinkedList;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;

import onyx.core.template.IImageTemplate;
import onyx.core.template.IImageTemplate.Fit;
import onyx.core.template.IImageTemplate.Rotation;
import onyx.core.template.ITemplateCell;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.color.colorspace.RGBColorSpace;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.annotations.ImageAnnotation;
import onyx.framework.media.jai.operator.AnnotatorDescriptor;
import onyx.framework.utils.DoubleRect;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.RotateFlip;

/**
 * A TemplateSourceImage is a decorator class that creates a new image based on the
 * original image and a format definition. The definition is taken from an IImageTemplate and
 * controls the format of the new image.
 */
public class TemplateSourceImage extends SourceImageDecorator 
{
	private final IImageTemplate template;
	/**
	 * Registers the "Annotator" operation with JAI once, when the class loads, so that the
	 * JAI.create("Annotator", ...) call in getPlanarImage can resolve it by name.
	 */
	static
	{
		AnnotatorDescriptor.initialize();
	}
	/**
	 * Constructor
	 * @param sourceImage	The image to wrap.
	 * @param template	The specification for this image's layout
	 */
	public TemplateSourceImage(ISourceImage sourceImage, IImageTemplate template)
	{
		this(sourceImage, template, null);
	}

	/**
	 * Constructor
	 * @param sourceImage	The image to wrap.
	 * @param template	The specification for this image's layout
	 * @param hints	The rendering hints.
	 */
	public TemplateSourceImage(ISourceImage sourceImage, IImageTemplate template, RenderingHints hints)
	{
		super(sourceImage, hints);
		this.template = template;
	}

	/**
	 * Gets the PlanarImage that this object wraps.
	 * @return the image
	 */
	@Override
	public PlanarImage getPlanarImage() 
	{
		// With no wrapped image there is nothing to place, so the result is null rather than an
		// empty canvas.
		ISourceImage sourceImage = super.getSourceImage();
		if (sourceImage == null)
		{
			return null;
		}
		
		PlanarImage planarImage = sourceImage.getPlanarImage();
		Resolution resolution = sourceImage.getResolution();
		ParameterBlockJAI pbj = new ParameterBlockJAI("Annotator");
		// The template size is in millimetres; the source image's resolution turns it into the
		// pixel size of the output canvas.
		pbj.setParameter("size", resolution.mm2Pixels(template.getSize()));
		
		LinkedList<Annotation> list = new LinkedList<Annotation>();

		for (ITemplateCell cell: template.getCells())
		{
			// Each cell gets its own rotated, sized and cropped copy of the same source image;
			// cells that yield null are skipped, so an empty cell list gives a canvas holding only
			// the fill colour.
			Annotation annotation = getCellImageAnnotation(sourceImage, resolution, cell);
			if (annotation != null)
			{
				list.add(annotation);
			}
		}
		
		pbj.setParameter("annotations", list);

		Color cb = template.getBackgroundColor();
		// Channel values are 0 to 255 as returned by Color, not 0 to 1.
		float[] fa = {cb.getRed(), cb.getGreen(), cb.getBlue()};
		// Going through HSV converts the template's RGB background into the channels of the
		// image's own colour space when that is an OnxColorSpace.
		ColorSpace imageColorSpace = planarImage.getColorModel().getColorSpace();
		float[] rgb = TemplateUtils.backgroundValues(fa, imageColorSpace);
		Number[] backImage = new Number[rgb.length];
		for (int i = 0; i < rgb.length; i++)
		{
			backImage[i] =  rgb[i];
		}
		pbj.setParameter("fillColor", backImage);
				
		ImageLayout layout = new ImageLayout();
		// Copying the source's colour and sample models makes the output carry the same bands and
		// data type as the source, so the fill colour and the annotations fit.
		layout.setColorModel(planarImage.getColorModel());
		layout.setSampleModel(planarImage.getSampleModel());
		RenderingHints hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout);
		hints.add(CacheManager.getCacheHint("DEFAULT_CACHE"));
		return JAI.create("Annotator", pbj, hints);
	}

	/**
	 * Returns the size in millimeters and pixels.
	 * 
	 * @return The size of the image.
	 */
	@Override
	public ImageDimension getSize() 
	{
		ImageDimension size = super.getSize();
		if (size == null)
		{
			return null;
		}
		
		Dimension templateSize = template.getSize();
		Resolution resolution = size.getResolution();
		Dimension pixels = size.getResolution().mm2Pixels(templateSize);
		size = new ImageDimension(resolution, pixels);
		return size;
	}
	
	/**
	 * Gets the annotation for a given cell image.  The resolution used to create this image
	 * might be different than the resolution of the cell image passed in. It fits the cell
	 * image placement inside the resulting image dimensions.
	 * @param image  The image for that cell.
	 * @param resolution  The resolution of the source image.
	 * @param cell  The cell that describes where to place the cell image in the source image's
	 * 				size.
	 * @return  An image annotation for that cell image.
	 */
	public Annotation getCellImageAnnotation(ISourceImage image, Resolution resolution, ITemplateCell cell)
	{
		if (image == null || cell == null)
		{
			return null;
		}
		ISourceImage workImage = image;
		// Order matters: rotation comes first, so the fit step measures the image in its final
		// orientation; the pixel rescale to the target resolution comes last.
		workImage = getRotatedSourceImage(workImage, template.getRotation(), cell);
		workImage = getSizedSourceImage(workImage, template.getFit(), cell);
		workImage = new PixelScaleSourceImage(workImage, new Magnification(), resolution);
		
		//determine the new image placement: the image is centered in the cell, so that if it
		//is bigger than the cell, at least its middle part shows.
		//get the definition of the cell placement rectangle
		Rectangle placement = cell.getPlacement();
		//get the image's size
		int width = workImage.getSize().getWidthmm();
		int height = workImage.getSize().getHeightmm();

		//determine the image upper left x and y values
		int dx = (placement.width-width)/2 + placement.x;
		int dy = (placement.height-height)/2 + placement.y;
		
		//compute the actual placement (where it will appear in the cell)
		Rectangle actualPlacement = new Rectangle(dx, dy, width, height);
		
		//compute the actual placement that lies within the cell's boundaries.
		Rectangle actualCellPlacement = actualPlacement.intersection(placement);
		
		//determine the percent in x of the area to crop
		double x1 = ((actualCellPlacement.getX() - actualPlacement.getX()) / actualPlacement.getWidth());
		double x2 = ((actualCellPlacement.getX() - actualPlacement.getX() + actualCellPlacement.getWidth()) / actualPlacement.getWidth());
		
		//determine the percent in y of the area to crop
		double y1 = ((actualCellPlacement.getY() - actualPlacement.getY()) / actualPlacement.getHeight());
		double y2 = ((actualCellPlacement.getY() - actualPlacement.getY() + actualCellPlacement.getHeight()) / actualPlacement.getHeight());
		
		//crop the image to the area that needs to fit into the cell (part of the image 
		//may be cropped off)
		ISourceImage croppedImage = new CropSourceImage(workImage, new DoubleRect(x1, y1, x2, y2));
		
		//determine the position of the image in image space
		Rectangle pixelPlacement = resolution.mm2Pixels(actualCellPlacement);
		
		//get an annotation where the coordinates of the annotation is the corner of the image
		//being placed. 
		Annotation annotation = new ImageAnnotation(croppedImage.getPlanarImage(), pixelPlacement.x, pixelPlacement.y);
		return annotation;
	}
	
	/**
	 * Returns a ISourceImage whose size will fit according to the fit parameter.
	 * 
	 * @param image  The source image to size.
	 * @param fit  How the image should fit into the cell's placement.
	 * @param cell  The cell that contains the placement rectangle.
	 * @return  A resized source image.
	 */
	private ISourceImage getSizedSourceImage(ISourceImage image, Fit fit, ITemplateCell cell)
	{
		ISourceImage retval = image;
		
		//get the cells placement rectangle. If the image needs to be magnified, this rectangle 
		//will be used to compute the magnification amount.
		Rectangle placement = cell.getPlacement();
		
		//get the current size of the image. If the image needs to be magnified, this will be used to
		//compute the magnification factor.
		int width = image.getSize().getWidthmm();
		int height = image.getSize().getHeightmm();
		
		// Any other Fit value falls through and leaves the image at its current size.
		switch (fit)
		{
			case TO_LONG_SIDE:
			{
				// Using the smaller ratio makes the whole image fit inside the cell, leaving
				// margins on one axis. For example, cell 100x50 and image 200x50 gives min(0.5, 1)
				// = 0.5.
				double mag = Math.min(placement.getWidth()/(double)width, placement.getHeight()/(double)height);
				retval = new ScaleSourceImage(retval, new Magnification(mag, mag));
				break;
			}
			case TO_SHORT_SIDE:
			{
				// Using the larger ratio makes the image cover the cell; the excess is cropped
				// away later in getCellImageAnnotation.
				double mag = Math.max(placement.getWidth()/(double)width, placement.getHeight()/(double)height);
				retval = new ScaleSourceImage(retval, new Magnification(mag, mag));
				break;
			}
			case TO_BOTH_SIDES:
			{
				// Scaling the two axes independently fills the cell exactly but does not keep the
				// aspect ratio.
				double magx = placement.getWidth()/(double)width;
				double magy = placement.getHeight()/(double)height;
				retval = new ScaleSourceImage(retval, new Magnification(magx, magy));
				break;
			}
		}
		return retval;
	}
	
	/**
	 * Rotates an image based on the value of the rotation enum. If the enum
	 * indicates 90, 180, or 270 degrees, a RotateFlipSourceImage
	 * will be added to rotate it appropriately. If the enum is ROTATE_AUTO,
	 * the image's aspect ratio will be compared against the cell's placement
	 * aspect ratio. If both have the same orientation, the image will not be rotated,
	 * otherwise, it will be rotated 90 degrees.
	 * @param image  The image to potentially rotate.
	 * @param rotation  A Enum representing rotation option.
	 * @param cell  The ITemplateCell that describes the placement.
	 * @return  The rotated image or image unchanged.
	 */
	private ISourceImage getRotatedSourceImage(ISourceImage image, Rotation rotation, ITemplateCell cell)
	{
		RotateFlip rotateFlip = new RotateFlip();
		if (rotation.equals(Rotation.ROTATE_AUTO))
		{
			Rectangle placement = cell.getPlacement();
			int width = image.getSize().getWidthmm();
			int height = image.getSize().getHeightmm();
			// Both values are already doubles, so this is floating-point division.
			double p_ratio = placement.getWidth()/placement.getHeight();
			double i_ratio = (double)width/(double)height;
			//rotate only if the cell and the image differ in orientation (landscape vs. portrait)
			if (p_ratio != i_ratio && (!(p_ratio >= 1 && i_ratio >= 1) && !(p_ratio <= 1 && i_ratio <= 1)))
			{
				rotation = Rotation.ROTATE_90;
			}
			else
			{
				rotation = Rotation.ROTATE_0;
			}
		}
		switch (rotation)
		{
			case ROTATE_0: return image;
			case ROTATE_90:
			{
				// Each call to rotate adds one quarter turn, so 90, 180 and 270 degrees are one,
				// two and three calls.
				rotateFlip.rotate();
				return new RotateFlipSourceImage(image, rotateFlip);
			}
			case ROTATE_180:
			{
				rotateFlip.rotate();
				rotateFlip.rotate();
				return new RotateFlipSourceImage(image, rotateFlip);
			}
			case ROTATE_270:
			{
				rotateFlip.rotate();
				rotateFlip.rotate();
				rotateFlip.rotate();
				return new RotateFlipSourceImage(image, rotateFlip);
			}
		}
		return image;
	}
}
