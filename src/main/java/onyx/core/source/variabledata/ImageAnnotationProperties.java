/*
 * Stores how an image column is placed, as a rectangle in millimetres, and how the image is fitted
 * into it, and turns a ripable image into a positioned ImageAnnotation. getAnnotation first
 * chooses between the preview image and the print image, taking the print image when the preview
 * would be too small for the target. It then scales, and for ORIG crops, the chosen image
 * according to the fit mode, and centres it in the placement converted to target pixels. The copy
 * constructor and setProperties copy the placement rectangle, so separate instances never share
 * it.
 */
package onyx.core.source.variabledata;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.media.jai.PlanarImage;

import onyx.core.sourceimage.ISourceImage;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.annotations.ImageAnnotation;
import onyx.framework.ui.ImageFit;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.UnitConvert;

public class ImageAnnotationProperties implements IVariableDataFactory.IVariableDataProperty
{
	/**
	 * Fallback resolution built from the reciprocal of UnitConvert.mm2inches(1.0) on both axes;
	 * getAnnotation uses it when no target resolution is given.
	 */
	private static Resolution pixelResolution = new Resolution(1.0 / UnitConvert.mm2inches(1.0), 1.0 / UnitConvert
			.mm2inches(1.0));
	public Rectangle placement; // placement in mm
	public ImageFit fit;

	{
		// The initializer runs before every constructor body, so both fields have defaults even
		// when the arguments are null.
		placement = new Rectangle();
		fit = ImageFit.LONG;
	}

	public ImageAnnotationProperties()
	{
	}

	public ImageAnnotationProperties(Rectangle placement,
			ImageFit fit)
	{
		this();

		if (placement != null)
		{
			this.placement = new Rectangle(placement);
		}
		if (fit != null)
		{
			this.fit = fit;
		}
	}

	/**
	 * A null source gives an instance with the default empty placement and LONG fit.
	 */
	public ImageAnnotationProperties(ImageAnnotationProperties properties)
	{
		this((properties == null) ? null : properties.placement, (properties == null) ? null : properties.fit);
	}

    public Annotation getAnnotation(ImageAnnotationRipable ripable, Resolution targetResolution){
        ISourceImage ripImg = ripable.getPreviewImage(targetResolution, null);

        PlanarImage image = ripImg.getPlanarImage();
        ImageDimension imgDim = ripImg.getSize();

        // The print image is fetched only when the preview is judged too small for the target,
        // which keeps the cheaper preview in all other cases.
        if(image != null && targetResolution != null && ripable.hasPrintImage()){
            // LONG switches only when the preview is smaller than the placement in both width and
            // height.
            if(fit == ImageFit.LONG){
                if( ripable.hasPrintImage()  &&
                    image.getWidth() < targetResolution.mm2PixelsX(placement.width) &&
                    image.getHeight() < targetResolution.mm2PixelsY(placement.height))
                    ripImg = ripable.getPrintImage(targetResolution, null);
            } else if(fit == ImageFit.BOTH){
                if((ripable.hasPrintImage() &&
                        image.getWidth() < targetResolution.mm2PixelsX(placement.width)) ||
                        image.getHeight() < targetResolution.mm2PixelsY(placement.height))
                    ripImg = ripable.getPrintImage(targetResolution, null);
            } else if(fit == ImageFit.ORIG){
                // ORIG compares the image's own resolution with the target instead of the pixel
                // sizes.
                if(ripable.hasPrintImage() && imgDim != null && imgDim.getResolution() != null &&
                        (imgDim.getResolution().getResX() < targetResolution.getResX() ||
                        imgDim.getResolution().getResY() < targetResolution.getResY()))
                    ripImg = ripable.getPrintImage(targetResolution, null);
            }
            // Both the pixels and the size record are re-read, so the later scaling uses the same
            // source that gets drawn.
            image = ripImg.getPlanarImage();
            imgDim = ripImg.getSize();
        }



        if (image == null)
        {
            return null;
        }

        // Without a target resolution, millimetre values convert through the fallback resolution.
        Resolution res = (targetResolution == null) ? pixelResolution : targetResolution;

        if (placement == null)
        {
            placement = new Rectangle();
        }
        if (fit == null)
        {
            fit = ImageFit.LONG;
        }


        PlanarImage bi = image;
        Point placeAt = res.mm2Pixels(placement.getLocation());
        // When either side of the placement is under 1 mm, the image keeps its size apart from
        // resolution conversion and is drawn at the placement's corner without centring.
        if (placement.getWidth() <1.0 || placement.getHeight() <1.0) {
            if(imgDim != null && imgDim.getResolution() != null && !imgDim.getResolution().equals(res)) {
                bi = JAICreator.createScaleOp(image, imgDim.getResolution(), res, null, null);
            }
        } else{
            Dimension imageDim = null;
            // The declared pixel size is used when it exceeds one pixel per side; otherwise the
            // planar image's actual size is used.
            if(imgDim == null || imgDim.getWidthPixels()<=1 || imgDim.getHeightPixels()<=1)
                imageDim = new Dimension(image.getWidth(), image.getHeight());
            else
                imageDim = new Dimension(imgDim.getWidthPixels(), imgDim.getHeightPixels());

            Rectangle placeDim = res.mm2Pixels(placement);

            if (fit == ImageFit.LONG)
            {
                // Taking the smaller ratio fits the whole image inside the area; e.g. an area of
                // 200x100 px and an image of 400x100 give ratios 0.5 and 1, so scale 0.5 yields
                // 200x50, centred 25 px down.
                float scale = (float) Math.min(placeDim.getWidth() / imageDim.getWidth(), placeDim.getHeight() / imageDim.getHeight());
                // A scale of exactly 1, zero or NaN leaves the image unscaled.
                if (scale != 1.0f && scale >0) {
                    bi = JAICreator.createScaleOp(image, scale, scale, null, null);
                }
                placeAt.x = placeAt.x + (int)((placeDim.getWidth() - bi.getWidth())/2.0);
                placeAt.y = placeAt.y + (int)((placeDim.getHeight() - bi.getHeight())/2.0);

            }
            else if (fit == ImageFit.SHORT)
            {
                // Taking the larger ratio makes the image cover the whole area; the overflow gives
                // negative offsets, so it spills equally past each edge.
                float scale = (float) Math.max(placeDim.getWidth() / imageDim.getWidth(), placeDim.getHeight() / imageDim.getHeight());
                if (scale != 1.0f && scale >0) {
                    bi = JAICreator.createScaleOp(image, scale, scale, null, null);
                }
                placeAt.x = placeAt.x + (int)((placeDim.getWidth() - bi.getWidth())/2.0);
                placeAt.y = placeAt.y + (int)((placeDim.getHeight() - bi.getHeight())/2.0);


            }
            else if (fit == ImageFit.BOTH)
            {
                // Width and height scale independently, so the image is stretched to exactly the
                // placement size and no centring is needed.
                double scaleX = placeDim.getWidth() / imageDim.getWidth();
                double scaleY = placeDim.getHeight() / imageDim.getHeight();
                if(scaleX < 0 || scaleY < 0) return null;
                if(scaleX != 1 || scaleY !=1) {
                    bi = JAICreator.createScaleOp(image, (float) scaleX, (float) scaleY, null, null);
                }
            }
            else if (fit == ImageFit.ORIG)
            {
                if(imgDim != null && imgDim.getResolution() != null && !imgDim.getResolution().equals(res)) {
                    bi = JAICreator.createScaleOp(image, imgDim.getResolution(), res, null, null);
                }

                // crop the centered image to the placement area
                Rectangle placeAtMM = new Rectangle(0, 0, placeDim.width, placeDim.height);
                // With a 100x100 area and a 200x150 image, this rectangle becomes (50, 25, 100,
                // 100), the middle of the image; with a 60x40 image it becomes (-20, -30, 100,
                // 100) and the intersection keeps the whole image.
                placeAtMM.x = placeAtMM.x -(int)((placeDim.getWidth() - bi.getWidth())/2.0);
                placeAtMM.y = placeAtMM.y -(int)((placeDim.getHeight() - bi.getHeight())/2.0);
                Rectangle imageDimRect = new Rectangle(0,0, bi.getWidth(), bi.getHeight());
                // A crop window that misses the image entirely produces no annotation.
                if(!imageDimRect.intersects(placeAtMM)) return null;
                Rectangle crop = placeAtMM.intersection(imageDimRect);

                if(crop.getWidth() != bi.getWidth() ||
                   crop.getHeight() != bi.getHeight()) {
                    bi = JAICreator.createCropOp(bi, crop, null);
                }
                // After cropping, the offset centres what remains; the 60x40 example lands 20 px
                // right and 30 px down.
                placeAt.x = placeAt.x + (int)((placeDim.getWidth() - bi.getWidth())/2.0);
                placeAt.y = placeAt.y + (int)((placeDim.getHeight() - bi.getHeight())/2.0);

            }
        }
        return new ImageAnnotation(bi, placeAt.x, placeAt.y);
    }

	@Override
	public IVariableDataFactory.Type getType()
	{
		return IVariableDataFactory.Type.image;
	}

	@Override
	public Rectangle getPlacement()
	{
		if (placement == null)
		{
			return new Rectangle();
		}
		// Returns the live field, so changes made by a caller change this object's placement.
		return placement;
	}

	@Override
	public void setPlacement(Rectangle placement)
	{
		this.placement = new Rectangle(placement);
	}

	@Override
	public void setProperties(IVariableDataFactory.IVariableDataProperty properties)
	{
		// Properties of any other class are ignored; fit is an enum, so only the rectangle needs
		// copying.
		if (properties == null || ! (properties instanceof ImageAnnotationProperties))
		{
			return;
		}
		ImageAnnotationProperties substitute = (ImageAnnotationProperties) properties;
		placement = new Rectangle(substitute.placement);
		fit = substitute.fit;
	}
}
