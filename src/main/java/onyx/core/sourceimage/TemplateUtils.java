package onyx.core.sourceimage;

import java.awt.color.ColorSpace;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.HashMap;
import java.util.LinkedList;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.core.source.SourceRenderHint;
import onyx.core.template.IImageTemplate;
import onyx.core.template.IImageTemplate.Fit;
import onyx.core.template.IImageTemplate.Rotation;
import onyx.core.template.ITemplateCell;
import onyx.core.template.ITemplateImageProvider;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.color.colorspace.RGBColorSpace;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.annotations.ImageAnnotation;
import onyx.framework.utils.DoubleRect;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.RotateFlip;

public class TemplateUtils 
{
	/**
	 * This method takes a source image and a template and creates a new source
	 * image based on the template.
	 * 
	 * @param image
	 *            The original image.
	 * @param provider
	 *            This object will provide correctly sized images for each cell.
	 * @param template
	 *            This object controls the placement of cells as well as the
	 *            underlying input image.
	 * @param resolution
	 *            The resolution of the rendered image.
	 * @param isPreview
	 *            Whether or not the image is for preview.
	 * @param hints
	 *            The rendering hints to apply to the underlying operations.
	 * @return The ISourceImage containing the rendered image. The size found in
	 *         the ImageDimension object will be the same as that of the template
	 *         and the Resolution will match the one passed in.
	 */
	public static ISourceImage applyTemplate(ISourceImage image, ITemplateImageProvider provider, IImageTemplate template, Resolution resolution, boolean isPreview, RenderingHints hints) 
	{
		//get the image to process.
		PlanarImage planarImage = image.getPlanarImage();

		//set up the source image annotator parameter block
		ParameterBlockJAI pbj = new ParameterBlockJAI("Annotator");
		// The template size is in millimetres, and the same value sizes both the canvas and the
		// returned ImageDimension.
		Dimension imageSize = template.getSize();
		pbj.setParameter("size", resolution.mm2Pixels((imageSize)));

		//create the images to fill each cell and store them in a hash map
		HashMap<Dimension, ISourceImage> imageMap = createImageMap(template, provider, resolution, isPreview);
		//create a collection of annotations and populate it with an annotation of the
		// rendering for each cell.
		LinkedList<Annotation> list = new LinkedList<Annotation>();
		for (ITemplateCell cell : template.getCells())
		{
			// Cells with equal placement sizes share one rendered image, so the map is filled for
			// every size first. A cell whose size is missing from the map would make cellImage
			// null here.
			ISourceImage cellImage = imageMap.get(cell.getPlacement().getSize());
			Rectangle cellPlacement = resolution.mm2Pixels(cell.getPlacement());
			ImageDimension cellImageSize = cellImage.getSize();
			// The cell image was already cropped to the cell, so it is normally no larger than the
			// cell. Centring it in pixel space only matters when rounding leaves it smaller.
			int dx = (cellPlacement.width-cellImageSize.getWidthPixels())/2 + cellPlacement.x;
			int dy = (cellPlacement.height-cellImageSize.getHeightPixels())/2 + cellPlacement.y;
			//creating the annotation with the upper left corner of the image as x and y.
			Annotation annotation = new ImageAnnotation(cellImage.getPlanarImage(), dx, dy);
			list.add(annotation);
		}
		//set the annotations parameter using this list
		pbj.setParameter("annotations", list);

		//create the background image. (this is the image upon which all the
		//annotations are placed)
		Color cb = template.getBackgroundColor();
		float[] fa = {cb.getRed(), cb.getGreen(), cb.getBlue()};
		ColorSpace imageColorSpace = planarImage.getColorModel().getColorSpace();
		float[] rgb = backgroundValues(fa, imageColorSpace);
		Number[] backImage = new Number[rgb.length];
		for (int i = 0; i < rgb.length; i++)
		{
			backImage[i] =  rgb[i];
		}
		pbj.setParameter("fillColor", backImage);

		//use the sample and color models of the source image for the result
		//of the operator.
		ImageLayout layout = new ImageLayout();
		layout.setColorModel(planarImage.getColorModel());
		layout.setSampleModel(planarImage.getSampleModel());
        RenderingHints rh = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout);
        // The caller's hints are merged into the layout hint, so an image-layout hint passed by
        // the caller replaces the layout built from the source.
        rh.add(hints);
        RenderedOp op = JAI.create("Annotator", pbj, rh);
        // The returned size is always the template size at the requested resolution, whatever the
        // source image's own size.
        return new JAISourceImage(op, new ImageDimension(resolution, resolution.mm2Pixels(imageSize)), null);
    }

    /**
	 * Creates a HashMap that relates a Dimension with an ISourceImage. The key
	 * is the size of a cell's placement rectangle. If no ISourceImage exists
	 * yet for this size, the image yielded by the cell is added to the map. If
	 * an image already exists, nothing needs to be done, since the previously
	 * created image will do.
	 * 
	 * @param template
	 *            The template to use to fill the cells with images.
	 * @param provider
	 *            The image provider to use to get the images.
	 * @param resolution
	 *            The resolution of the image in the template.
	 * @param isPreview
	 *            whether or not the image to be created is for preview.
	 * @return The HashMap of ISourceImage objects keyed on the cell
	 *         placement size.
	 */
    public static HashMap<Dimension, ISourceImage> createImageMap(IImageTemplate template, ITemplateImageProvider provider, Resolution resolution, boolean isPreview)
    {
        HashMap<Dimension, ISourceImage> retval = new HashMap<Dimension, ISourceImage>();
        for (ITemplateCell cell : template.getCells())
        {
            // The first cell with a given size decides that size's image. Later cells of the same
            // size reuse it, even if they sit elsewhere.
            if (!retval.containsKey(cell.getPlacement().getSize()))
            {
                ISourceImage cellImage = getCellImage(provider, resolution, template.getRotation(), template.getFit(), cell, isPreview);

                retval.put(cell.getPlacement().getSize(), cellImage);
            }
        }
        return retval;
    }

	/**
	 * Gets a ISourceImage based on an image provider. For a given cell, an
	 * image is created based on how it should fit the area defined in the
	 * cell's placement.
	 * 
	 * @param provider
	 *            A ISourceImage provider.
	 * @param resolution
	 *            The resolution of the cell placement rectangle.
	 * @param rotation
	 *            The rotation of the image to apply.
	 * @param fit
	 *            This is how the image should fit into the cell. If the cell
	 *            does not have the same aspect ratio as the image, the image
	 *            might need to be cropped.
	 * @param cell
	 *            The Cell that defines the placement rectangle.
	 * @param isPreview
	 *            whether or not the image to be created is for preview.
	 * @return The ISourceImage
	 */
	public static ISourceImage getCellImage(ITemplateImageProvider provider, Resolution resolution, Rotation rotation, Fit fit, ITemplateCell cell, boolean isPreview)
	{
		Dimension placementSize = cell.getPlacement().getSize();
		ImageDimension imageSize = provider.getSize();
		// Dimension.getWidth and getHeight return doubles, so this and the magnification divisions
		// below are floating-point divisions.
		double p_ratio = placementSize.getWidth() / placementSize.getHeight();
		double i_ratio = (double)imageSize.getWidthmm() / imageSize.getHeightmm();
		ISourceImage retval;
		boolean needtorotate = false;

		if (rotation == Rotation.ROTATE_AUTO)
		{
			// rotate only if the cell and the image differ in orientation (landscape vs. portrait)
			if (Double.compare(p_ratio, i_ratio) != 0
					&& (!(p_ratio >= 1 && i_ratio >= 1) && !(p_ratio <= 1 && i_ratio <= 1)))
			{
				needtorotate = true;
			} else
			{
				needtorotate = false;
			}
		}

		double magx, magy;
		switch (fit)
		{
		case TO_BOTH_SIDES:
		{
			if (needtorotate)
			{
				// When rotating, the image's height will lie along the cell's width, so the
				// measurements are swapped.
				magx = placementSize.getWidth() / imageSize.getHeightmm();
				magy = placementSize.getHeight() / imageSize.getWidthmm();;
			} else
			{
				magx = placementSize.getWidth() / imageSize.getWidthmm();
				magy = placementSize.getHeight() / imageSize.getHeightmm();
			}
			break;
		}
		case TO_LONG_SIDE:
		{
			if (needtorotate)
			{
				magx = placementSize.getWidth() / imageSize.getHeightmm();
				magy = placementSize.getHeight() / imageSize.getWidthmm();;
				magx = magy = Math.min(magx, magy);
			} else
			{
				magx = placementSize.getWidth() / imageSize.getWidthmm();
				magy = placementSize.getHeight() / imageSize.getHeightmm();
				magx = magy = Math.min(magx, magy);
			}
			break;
		}
		case TO_SHORT_SIDE:
		{
			if (needtorotate)
			{
				magx = placementSize.getWidth() / imageSize.getHeightmm();
				magy = placementSize.getHeight() / imageSize.getWidthmm();;
				magx = magy = Math.max(magx, magy);
			} else
			{
				magx = placementSize.getWidth() / imageSize.getWidthmm();
				magy = placementSize.getHeight() / imageSize.getHeightmm();
				magx = magy = Math.max(magx, magy);
			}
			break;
		}

		default:
			magx = 1;
			magy = 1;
		}

		Resolution targetResolution;
		if (needtorotate)
		{
			// The scale factors were computed in cell orientation. They are swapped back here so
			// the provider renders unrotated at the right density, and the quarter turn below then
			// lines them up with the cell.
			targetResolution = resolution.getScaledInstance(magy, magx);
		}
		else
		{
			targetResolution = resolution.getScaledInstance(magx, magy);
		}
		
		if (isPreview)
		{
			retval = provider.createRendering(SourceRenderHint.PREVIEW, targetResolution, null);
		}
		else
		{
			// Rendering at the scaled resolution lets the provider produce the needed pixel count
			// directly instead of resampling afterwards.
			retval = provider.createRendering(SourceRenderHint.PRINT, targetResolution, null);
		}		
		
		//rotate the image if necessary.
		if (needtorotate)
		{
			RotateFlip rotateFlip = new RotateFlip();
			rotateFlip.rotate();
			retval = new RotateFlipSourceImage(retval, rotateFlip, null);
		}
		

		// resize the image to fit into the placement rectangle.
		retval = new PixelScaleSourceImage(retval, 
			new Magnification(), targetResolution);

		// Next, figure out the placement of the image within the cell. The
		// image is centered in the cell; the part of it lying outside the cell
		// is cropped off.
		
		//get the definition of the cell placement rectangle
		Rectangle placement = cell.getPlacement();
		//get the image's size
		int width = retval.getSize().getWidthPixels();
		int height = retval.getSize().getHeightPixels();

		// The rendered pixel size is converted back to millimetres, so the centring and
		// intersection below work in the same units as the cell placement.
		int pixelWidth = resolution.pixels2mmX(width);
		int pixelHeight = resolution.pixels2mmY(height);
		//determine the image upper left x and y values
		int dx = (placement.width-pixelWidth)/2 + placement.x;
		int dy = (placement.height-pixelHeight)/2 + placement.y;

		//compute the actual placement (where it will appear in the cell)
		Rectangle actualPlacement = new Rectangle(dx, dy, pixelWidth, pixelHeight);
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
		retval = new CropSourceImage(retval, new DoubleRect(x1, y1, x2, y2));
		
		// The result is cached because the same cell image may be placed in several cells by
		// applyTemplate.
		return new CachingSourceImage(retval);
	}

	/**
	 * The template's background (fa: red, green and blue, 0 to 255) in the channels of the image's
	 * colour space: through HSV for an OnxColorSpace; an image rendered in Java (not by the RIP) has
	 * a plain colour space, and the colour goes through its sRGB components, scaled to 0 to 255.
	 */
	static float[] backgroundValues(float[] fa, ColorSpace imageColorSpace)
	{
		if (imageColorSpace instanceof OnxColorSpace)
		{
			return ((OnxColorSpace)imageColorSpace).fromHSV(new RGBColorSpace().toHSV(fa));
		}
		float[] rgb = imageColorSpace.fromRGB(new float[] {fa[0] / 255f, fa[1] / 255f, fa[2] / 255f});
		for (int i = 0; i < rgb.length; i++)
		{
			rgb[i] *= 255f;
		}
		return rgb;
	}
}
