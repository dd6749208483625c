/*
 * Turns a data string into a barcode image annotation placed in a millimetre rectangle, using a
 * barcode standard and a fit mode. getAnnotation converts the placement to pixels at the given
 * resolution, renders the barcode with a minimum size of one inch per side, and corrects for
 * unequal horizontal and vertical resolution. It then scales the image into the placement box. The
 * constructors, the copy constructor and setProperties give this object its own Rectangle for
 * placement.
 */
package onyx.core.source.variabledata;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.media.jai.PlanarImage;

import onyx.framework.barcode.BarcodeCreator;
import onyx.framework.barcode.BarcodeStandards;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.annotations.ImageAnnotation;
import onyx.framework.ui.ImageFit;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.UnitConvert;

public class BarcodeAnnotationProperties implements IVariableDataFactory.IVariableDataProperty {

	private Rectangle placement;
	private ImageFit fit;
	private BarcodeStandards barcodeStandard;

	/**
	 * Read once when the class loads. getAnnotation uses it when no resolution is passed.
	 */
	private static Resolution pixelResolution = Resolution.getScreenResolution();

	/**
	 * One inch converted to millimetres for both sides. It is the smallest size the barcode is
	 * rendered at before it is scaled into the placement.
	 */
	private static Dimension minSize = new Dimension(UnitConvert.inches2mm(1d), UnitConvert
			.inches2mm(1d));

	public BarcodeAnnotationProperties() {
		this(new Rectangle(), ImageFit.LONG, BarcodeStandards.CODE39);
	}

	/**
	 * Constructs the object with the default Barcode Format CODE39.
	 */
	public BarcodeAnnotationProperties(Rectangle placement, ImageFit fit) {
		this.placement = new Rectangle(placement);
		this.fit = fit;
		barcodeStandard = BarcodeStandards.CODE39;
	}

	public BarcodeAnnotationProperties(Rectangle placement, ImageFit fit,
			BarcodeStandards barcodeStandard) {
		// Chains to the two-argument constructor for the placement copy, then replaces its CODE39
		// default.
		this(placement, fit);
		this.barcodeStandard = barcodeStandard;
	}

	public BarcodeAnnotationProperties(BarcodeAnnotationProperties variableDataProperties) {
		this(variableDataProperties.placement, variableDataProperties.fit,
				variableDataProperties.barcodeStandard);
	}

	public Annotation getAnnotation(String data, Resolution res, boolean adjustRes) {
		// Null or empty data produces no annotation.
		if (data == null || data.length() < 1) {
			return null;
		}
		Resolution resolution = res == null ? pixelResolution : res;
		if (placement == null) {
			placement = new Rectangle();
		}
		// Any fit other than LONG or BOTH, including null, is reset to LONG. This changes the
		// stored field, not just this call.
		if (fit == null || (fit != ImageFit.LONG && fit != ImageFit.BOTH)) {
			fit = ImageFit.LONG;
		}
		// Each side uses the larger of the placement and the one-inch minimum, converted from
		// millimetres to pixels at the chosen resolution.
		int width = resolution.mm2PixelsX(Math.max(minSize.width, placement.width));
		int height = resolution.mm2PixelsY(Math.max(minSize.height, placement.height));
		Dimension barcodeSize = new Dimension(width, height);
		BarcodeCreator barcodeCreator = new BarcodeCreator(barcodeStandard, data, barcodeSize,
				BarcodeCreator.ReadablePlacement.BOTTOM, true);
		PlanarImage barcodeImage;
		if (adjustRes) {
			barcodeImage = PlanarImage.wrapRenderedImage(barcodeCreator.getAsBufferedImage(false,
					resolution));
		} else {
			double resX = Math.round(resolution.getResX());
			double resY = Math.round(resolution.getResY());
			// Values are rounded before comparing, so near-equal resolutions such as 299.6 and
			// 300.2 both become 300 and count as even.
			if (resX == resY) {
				barcodeImage = PlanarImage.wrapRenderedImage(barcodeCreator.getAsBufferedImage(
						false, resolution));
			} else {
				double xFactor = 1;
				double yFactor = 1;
				if (resX > resY) {
					// Stretches along the axis with the higher resolution. For example, 300 by 150
					// gives xFactor 2 and yFactor 1.
					xFactor = resX / resY;
				} else {
					yFactor = resY / resX;
				}
				barcodeImage = PlanarImage.wrapRenderedImage(barcodeCreator
						.getAsUnevenBufferedImage(false, xFactor, yFactor, resolution));
			}
		}
		Point topLeft = resolution.mm2Pixels(placement.getLocation());
		// A placement narrower or shorter than 1 mm skips scaling, and the rendered image is
		// placed as-is at the placement's top-left corner.
		if (!(placement.getWidth() < 1 || placement.getHeight() < 1)) {
			PlanarImage preScale = barcodeImage;
			Dimension preScaleImageSize = new Dimension(preScale.getWidth(), preScale.getHeight());
			Rectangle placeBoundsPixels = resolution.mm2Pixels(placement);
			if (fit == ImageFit.LONG) {
				// Uses the smaller ratio so the whole barcode fits and keeps its aspect. For
				// example, a 600 by 200 box with a 300 by 200 image gives min(2, 1) = 1, so no
				// scaling.
				float scale = (float) Math.min(placeBoundsPixels.getWidth()
						/ preScaleImageSize.getWidth(), placeBoundsPixels.getHeight()
						/ preScaleImageSize.getHeight());
				if (scale != 1.0f) {
					barcodeImage = JAICreator.createScaleOp(preScale, scale, scale, null, null);
				}
				// Centers the image in the box. In the example above, xOffset = (600 - 300) / 2 =
				// 150 and yOffset = 0.
				int xOffset = (int) ((placeBoundsPixels.getWidth() - barcodeImage.getWidth()) / 2);
				topLeft.x += xOffset;
				int yOffset = (int) ((placeBoundsPixels.getHeight() - barcodeImage.getHeight()) / 2);
				topLeft.y += yOffset;
			} else if (fit == ImageFit.BOTH) {
				// Scales each axis on its own so the image fills the box exactly, changing its
				// aspect if needed.
				double scaleX = placeBoundsPixels.getWidth() / preScaleImageSize.getWidth();
				double scaleY = placeBoundsPixels.getHeight() / preScaleImageSize.getHeight();
				// A negative ratio, which comes from a negative placement size, produces no
				// annotation.
				if (scaleX < 0 || scaleY < 0) {
					return null;
				}
				if (scaleX != 1.0d || scaleY != 1.0d) {
					barcodeImage = JAICreator.createScaleOp(preScale, (float) scaleX,
							(float) scaleY, null, null);
				}
			}
		}
		return new ImageAnnotation(barcodeImage, topLeft.x, topLeft.y);
	}

	@Override
	public IVariableDataFactory.Type getType() {
		return IVariableDataFactory.Type.barcode;
	}

	@Override
	public Rectangle getPlacement() {
		// Returns the stored rectangle itself, so callers that change it change this object's
		// placement.
		if (placement == null) {
			return new Rectangle();
		}
		return placement;
	}

	@Override
	public void setPlacement(Rectangle clip) {
		placement = new Rectangle(clip);
	}

	public ImageFit getFit() {
		return fit;
	}

	public void setFit(ImageFit fit) {
		this.fit = fit;
	}

	public BarcodeStandards getBarcodeStandard() {
		return barcodeStandard;
	}

	public void setBarcodeStandard(BarcodeStandards barcodeStandard) {
		this.barcodeStandard = barcodeStandard;
	}

	@Override
	public void setProperties(IVariableDataFactory.IVariableDataProperty properties) {
		if (properties == null) {
			return;
		}
		// Null or a different property type is ignored, and the current values stay as they are.
		if (!(properties instanceof BarcodeAnnotationProperties)) {
			return;
		}
		BarcodeAnnotationProperties props = (BarcodeAnnotationProperties) properties;
		this.placement = new Rectangle(props.placement);
		this.fit = props.fit;
		this.barcodeStandard = props.getBarcodeStandard();
	}

}
