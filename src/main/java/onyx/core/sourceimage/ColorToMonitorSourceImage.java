/*
 * Converts the wrapped planar image for monitor display with a soft-proof operation using the
 * given converter. The "allow_mask_whitespace" property is read again on each call and defaults to
 * false, so a change takes effect on the next call.
 */
package onyx.core.sourceimage;

import java.awt.RenderingHints;

import javax.media.jai.PlanarImage;

import onyx.framework.color.IColorToMonitorConvert;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.JAICreator;

public class ColorToMonitorSourceImage extends SourceImageDecorator {

	private IColorToMonitorConvert monitorConvert;
	
	public ColorToMonitorSourceImage(	final ISourceImage sourceImage,
										final IColorToMonitorConvert monitorConvert) {
		super(sourceImage);
		this.monitorConvert = monitorConvert;
	}
	
	public ColorToMonitorSourceImage(	final ISourceImage sourceImage,
										final IColorToMonitorConvert monitorConvert,
										final RenderingHints renderHints) {
		super(sourceImage, renderHints);
		this.monitorConvert = monitorConvert;
	}
	
	@Override
	public PlanarImage getPlanarImage() {
		final boolean softProofWhite = Boolean.parseBoolean(OnyxApp.getProperty("allow_mask_whitespace", "false"));
		return JAICreator.applySoftProof(super.getPlanarImage(), monitorConvert, softProofWhite, getRenderingHints());
	}
}
