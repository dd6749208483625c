/*
 * Holds the settings a preset can carry and copies them onto source pages and sources. Most fields
 * are optional: a null value means "leave the target as it is," and applyToSourcePages and
 * applyToSources set only the values that are present. Page-level settings and sizing go to each
 * ISourcePage; border, marks, label, color data, the color-table flag and the weed-border flag go
 * to each ISource. Sizing runs last for each page and picks one of three strategies: a direct
 * magnification, a fit to the placement area, or a fit-and-crop.
 */
package onyx.preflight.job.presets;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import onyx.core.labels.ITextSourceLabel;
import onyx.core.labels.TextSourceLabel;
import onyx.core.marks.ISourceMarkFactory;
import onyx.core.marks.ISourceMarkFactory.Factory;
import onyx.core.padding.Padding;
import onyx.core.source.ISource;
import onyx.core.source.ISourcePage;
import onyx.core.source.SourceBorder;
import onyx.core.source.SourceBorder.BorderType;
import onyx.core.source.SourceRenderHint;
import onyx.core.source.colormanagement.CCXData;
import onyx.core.source.colormanagement.ColorReplacement;
import onyx.core.source.colormanagement.ICData;
import onyx.core.source.tiling.TilingPolicy;
import onyx.core.source.variabledata.IVariableDataSet;
import onyx.core.template.IImageTemplate;
import onyx.framework.utils.DoubleRect;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.RotateFlip;

/**
 * This class is the concrete representation of a preflight preset.
 * 
 */
public class PresetOptions {

	/**
	 * A stored null stands for NONE; getSizing maps it back, so callers never see null.
	 */
	private Sizing sizing = Sizing.ACTUAL;
	/**
	 * The meaning of width and height depends on sizing: millimetres for ACTUAL and the
	 * fit-and-crop modes, and scale factors for MAGNIFICATION. They are cleared for NONE and
	 * FIT_TO_PAGE.
	 */
	private Double width;
	private Double height;
	private RotateFlip rotateFlip;
	private TilingPolicy tiling;
	private Integer copies;

	private SourceBorder sourceBorder;
	private ArrayList<ISourceMarkFactory> sourceMarks;
	private TextSourceLabel sourceLabel;

	private CCXData ccxData;
	private ICData icData;
	private Boolean useColorTable;

	/**
	 * Defaults to 0 rather than null, so applying a preset sets a zero tiling overlap on every
	 * page unless this is set to null.
	 */
	private Double overlapSize = 0d;
	private Color markColor;
	private Vector<ColorReplacement> colorReplacement;
	private IVariableDataSet variableData;

	private IImageTemplate imageTemplate;
	private Boolean useWeedborder;
	
	public Sizing getSizing() {
		return sizing != null ? this.sizing : Sizing.NONE;
	}

	/**
	 * NONE and FIT_TO_PAGE clear width and height because neither mode reads them; any other mode
	 * keeps the current width and height.
	 */
	public void setSizing(Sizing sizing) {
		if (Sizing.NONE.equals(sizing)) {
			width = null;
			height = null;
			this.sizing = null;
		} else if (Sizing.FIT_TO_PAGE.equals(sizing)) {
			width = null;
			height = null;
			this.sizing = Sizing.FIT_TO_PAGE;
		} else {
			this.sizing = sizing;
		}
	}

	public Double getWidth() {
		return width;
	}

	public void setWidth(Double width) {
		this.width = width;
	}

	public Double getHeight() {
		return height;
	}

	public void setHeight(Double height) {
		this.height = height;
	}

	public RotateFlip getRotateFlip() {
		return rotateFlip;
	}

	public void setRotateFlip(RotateFlip flip) {
		this.rotateFlip = flip;
	}

	public TilingPolicy getTiling() {
		return tiling;
	}

	public void setTiling(TilingPolicy tiling) {
		this.tiling = tiling;
	}

	public Integer getCopies() {
		return copies;
	}

	public void setCopies(Integer copies) {
		this.copies = copies;
	}

	public SourceBorder getSourceBorder() {
		return sourceBorder;
	}

	public void setSourceBorder(SourceBorder sourceBorder) {
		this.sourceBorder = sourceBorder;
	}

	public ArrayList<ISourceMarkFactory> getSourceMarks() {
		return sourceMarks;
	}

	public void setSourceMarks(ArrayList<ISourceMarkFactory> sourceMarks) {
		this.sourceMarks = sourceMarks;
	}

	public ITextSourceLabel getSourceLabel() {
		return sourceLabel;
	}

	public void setSourceLabel(TextSourceLabel sourceLabel) {
		this.sourceLabel = sourceLabel;
	}

	public CCXData getCcxData() {
		return ccxData;
	}

	public void setCcxData(CCXData ccxData) {
		this.ccxData = ccxData;
	}

	public ICData getIcData() {
		return icData;
	}

	public void setIcData(ICData icData) {
		this.icData = icData;
	}

	public Boolean getUseColorTable() {
		return useColorTable;
	}

	public void setUseColorTable(Boolean useColorTable) {
		this.useColorTable = useColorTable;
	}

	public Double getOverlapSize() {
		return overlapSize;
	}

	public void setOverlapSize(Double overlapSize) {
		this.overlapSize = overlapSize;
	}

	public Color getMarkColor() {
		return markColor;
	}

	public void setMarkColor(Color markColor) {
		this.markColor = markColor;
	}

	public Vector<ColorReplacement> getColorReplacement() {
		return colorReplacement;
	}

	/**
	 * The vector is copied on the way in, so later changes to the caller's vector do not reach the
	 * preset.
	 */
	public void setColorReplacement(Vector<ColorReplacement> colorReplacement) {
		this.colorReplacement = colorReplacement != null ? new Vector<ColorReplacement>(colorReplacement)
				: colorReplacement;
	}

	public IVariableDataSet getVariableData() {
		return variableData;
	}

	public void setVariableData(IVariableDataSet variableData) {
		this.variableData = variableData;
	}

	public IImageTemplate getImageTemplate() {
		return imageTemplate;
	}

	public void setImageTemplate(IImageTemplate imageTemplate) {
		this.imageTemplate = imageTemplate;
	}

	public Boolean getWeedborder() {
		return useWeedborder;
	}

	public void setWeedborder(Boolean useWeedborder) {
		this.useWeedborder = useWeedborder;
	}

	public void applyToSourcePages(Collection<ISourcePage> pages) {
		for (ISourcePage p : pages) {
			// Rotation is applied before the sizing switch because doNormalSizing reads the page's
			// rotation to decide which axis each target length belongs to.
			if (rotateFlip != null) {
				p.setRotateFlip(rotateFlip);
			}
			if (copies != null) {
				p.setNumCopies(copies);
			}
			if (tiling != null) {
				p.setTilingPolicy(tiling);
			}
			if (icData != null) {
				p.setColorCorrectData(icData);
			}
			if (colorReplacement != null) {
				p.setColorReplacementData(colorReplacement, false);
			}
			if (imageTemplate != null) {
				p.setImageTemplate(imageTemplate);
			}
			if (variableData != null) {
				p.setVariableData(variableData);
				// Setting variable data always enables it on the page as well.
				p.setVariableDataEnabled(true);
			}
			// Tiling overlap is copied to every page unless overlapSize has been set to null.
			if (overlapSize != null) {
				p.setTilingOverlapSize(overlapSize);
			}
			if (markColor != null) {
				p.setMarkColor(markColor);
			}

			// All six Sizing constants have a case, so the default branch is not reached with the
			// current enum.
			switch (getSizing()) {
				case FIT_TO_PAGE:
					doFitToPage(p);
					break;
				case ACTUAL:
				case MAGNIFICATION:
					doNormalSizing(p);
					break;
				case FITANDCROP:
					doFitAndCrop(p, true);
					break;
				case FITANDCROP_NOROTATE:
					doFitAndCrop(p, false);
					break;
				case NONE:
					break;
				default:
					// nothing
			}
		}
	}

	private void doFitAndCrop(ISourcePage p, boolean rotate) {
		ImageDimension originalSize = p.getOriginalSize();
		int originalWidth = originalSize.getWidthmm();
		int originalHeight = originalSize.getHeightmm();
		
		// Truncated to whole millimetres. Both width and height must be set because they are
		// unboxed here. With rotate, a target whose orientation differs from the source is turned
		// round: a 300x200 source with a 100x150 target is treated as a 150x100 target.
		int targetWidth = (int) width.doubleValue();
		int targetHeight = (int) height.doubleValue();
		
		// check for swapped dimensions
		if (rotate && (originalWidth >= originalHeight) != (targetWidth >= targetHeight)) {
			int temp = targetWidth;
			targetWidth = targetHeight;
			targetHeight = temp;
		}
		
		// 'x' and 'y' refer to the source dimensions in the following
		int cropX;
		int cropY;
		double scaleX;
		double scaleY;
		
		// based on which axis we fit
		if (((float) targetWidth / originalWidth) < ((float) targetHeight / originalHeight)) {
			// the 'non-fit' axis --> cropping needs to happen here
			cropY = originalHeight;
			// the cropped size actually fitted
			cropX = (int) (((float) originalHeight / targetHeight) * targetWidth);
			// scaling factor is target size vs. crop size
			scaleX = scaleY = (double) targetHeight / originalHeight;
		} else {
			cropX = originalWidth;
			cropY = (int) (((float) originalWidth / targetWidth) * targetHeight);
			scaleX = scaleY = (double) targetWidth / originalWidth;
		}
		
		// calculate cut factor along both axes
		double fracX = Math.min(Math.max(0, 1 - (((double) originalWidth - cropX) / originalWidth)), 1);
		double fracY = Math.min(Math.max(0, 1 - (((double) originalHeight - cropY) / originalHeight)), 1);
		
		// do the actual sizing (DoubleRect on percent-scale (from edge-> center))
		p.setFitNCrop(new DoubleRect((1 - fracX) / 2f, (1 - fracY) / 2f, 1 - (1 - fracX) / 2f, 1 - (1 - fracY) / 2f),
				scaleX, scaleY);
	}

	private void doNormalSizing(ISourcePage p) {
		// Locals are used so that the divisions below turn millimetres into factors without
		// changing the stored width and height.
		Double targetWidth = width;
		Double targetHeight = height;
		if (targetWidth == null && targetHeight == null) {
			// nothing to do
			return;
		} else if (Sizing.ACTUAL.equals(sizing)) {
			// For a page rotated 90 or 270 degrees, the target width is measured against the
			// source's height. For example, 100 mm over an original height of 50 mm gives a factor
			// of 2.0, while an unrotated 200 mm wide page gives 0.5.
			if (p.getRotateFlip().isRotated90_270()) {
				if (targetWidth != null) {
					targetWidth /= p.getOriginalSize().getHeightmm();
				}
				if (targetHeight != null) {
					targetHeight /= p.getOriginalSize().getWidthmm();
				}
			} else {
				if (targetWidth != null) {
					targetWidth /= p.getOriginalSize().getWidthmm();
				}
				if (targetHeight != null) {
					targetHeight /= p.getOriginalSize().getHeightmm();
				}
			}
		}
		// else -> MAGNIFICATION -> nothing to do
		if (targetWidth != null && targetHeight != null) {
			// enable 'disproportionate' scaling if needed
			if (Sizing.ACTUAL.equals(sizing)) {
				// ACTUAL with both lengths always allows unequal factors, and the toggle is called
				// only when that is currently off, because toggling would otherwise turn it back
				// off.
				if (!p.getAllowDisproScaling()) {
					p.toggleDisproportionateScaling();
				}
			} else {
				// MAGNIFICATION enables disproportionate scaling only when the two factors differ,
				// so equal factors such as 1.5 and 1.5 leave the page setting as it is.
				if (!targetWidth.equals(targetHeight) && !p.getAllowDisproScaling()) {
					p.toggleDisproportionateScaling();
				}
			}
			p.setMagnification(targetWidth, targetHeight);
		}
		// both null is handled before -> only one will be null
		if (targetWidth != null && targetHeight == null) {
			// When only one dimension is given, that factor is used on both axes, which keeps the
			// aspect ratio.
			p.setMagnification(targetWidth, targetWidth);
		}
		if (targetWidth == null && targetHeight != null) {
			p.setMagnification(targetHeight, targetHeight);
		}
	}

	private void doFitToPage(ISourcePage page) {
		// Measures the page's current preview rendering in millimetres against the placement area
		// of page index 0 of the source's placement target.
		ImageDimension displaySize = page.createRendering(SourceRenderHint.PREVIEW, Resolution.getScreenResolution(), null).getSize();
		Dimension placementSize = page.getSource().getPlacementTarget().getPlacementAreaForPage(0).getSize();
		Dimension pageSize = new Dimension(displaySize.getWidthmm(), displaySize.getHeightmm());

		ISource source = page.getSource();
		Collection marks = source.getSourceMarks();

		SourceBorder sourceBorder = source.getSourceBorder();
		// The border padding is subtracted here only when there are no marks; when marks exist,
		// the branch below combines the border with the mark padding.
		if (sourceBorder.getType() != BorderType.BORDER_NONE && (marks == null || marks.size() == 0)) {
			Padding p = sourceBorder.getPadding();

			placementSize.width -= p.getXPad();
			placementSize.height -= p.getYPad();
		}

		// subtract the padding needed by the source marks
		if (marks != null && marks.size() != 0) {
			double placementZoom = source.getPlacementTarget().getZoom();
			// Mark padding is computed at the screen resolution scaled by the placement zoom.
			Resolution modifiedResolution = Resolution.getScreenResolution().getScaledInstance(placementZoom,
					placementZoom);
			Padding markPadding = Factory.getPadding(marks, modifiedResolution, false);

			if (sourceBorder.getType() != BorderType.BORDER_NONE) {
				Padding borderPadding = sourceBorder.getPadding();
				Padding maxPadding;
				// Overlapping marks share space with the border, so the larger of the two paddings
				// is used; otherwise the two are added together.
				if (sourceBorder.getOverlapMarks()) {
					maxPadding = markPadding.maxPadding(borderPadding);
				} else {
					maxPadding = markPadding.addPadding(borderPadding);
				}
				placementSize.width -= maxPadding.getXPad();
				placementSize.height -= maxPadding.getYPad();
			}
			else {
				placementSize.width -= markPadding.getXPad();
				placementSize.height -= markPadding.getYPad();				
			}
		}

		// perform scaling
		Point2D.Double currentFactor = page.getMagnification();
		// The current magnification is multiplied by the smaller of the two ratios, so both axes
		// fit and the aspect ratio is kept. For example, a 300x200 area with a 150x50 page gives
		// ratios of 2 and 4, so the factor doubles. The result is written back only if it compares
		// unequal to this second read taken before scaling.
		Point2D.Double oldFactor = page.getMagnification();
		double sfx = (double) placementSize.width / pageSize.width;
		double sfy = (double) placementSize.height / pageSize.height;
		currentFactor.x *= Math.min(sfx, sfy);
		currentFactor.y *= Math.min(sfx, sfy);
		if (!currentFactor.equals(oldFactor)) {
			page.setMagnification(currentFactor.x, currentFactor.y);
		}
	}

	public void applyToSources(Collection<ISource> sources) {
		for (ISource s : sources) {

			if (sourceBorder != null) {
				s.setSourceBorder(sourceBorder, null);
			}

			if (sourceMarks != null) {
				s.setSourceMarks(sourceMarks, null);
			}

			if (sourceLabel != null) {
				s.setSourceLabel(sourceLabel, null);
			}

			if (ccxData != null) {
				// The source must already have CCX data, because equals is called on it; the
				// setter runs only when the value differs.
				if (!s.getCCXData().equals(ccxData)) {
					s.setCCXData(ccxData);
				}
			}

			// The color-table flag and the weed-border flag are likewise written only when they
			// differ from the source's current state.
			if (useColorTable != null) {
				if (s.usesColorTable() != useColorTable.booleanValue()) {
					s.useColorTable(useColorTable);
				}
			}

			if (useWeedborder != null) {
				if (s.hasCutImageBorder() != useWeedborder.booleanValue()) {
					s.setCutImageBorder(useWeedborder);
				}
			}

		}
	}

	/** How a preset sizes the pages it is applied to. */
	public enum Sizing {
		/**
		 * ACTUAL takes width and height in millimetres, and MAGNIFICATION takes them as factors.
		 * The two fit-and-crop modes differ only in whether the target may be turned round to
		 * match the source's orientation.
		 */
		NONE, ACTUAL, MAGNIFICATION, FIT_TO_PAGE, FITANDCROP, FITANDCROP_NOROTATE
	}
}
