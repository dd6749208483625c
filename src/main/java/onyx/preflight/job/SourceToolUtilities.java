/*
 * Gives a page's source tools the page's printer settings and monitor colour conversion, and wraps
 * their images in a soft-proof view when soft proofing applies. Every method reads from the
 * PageManager given at construction, so a change to its soft-proofing flag or monitor conversion
 * takes effect on the next call without rebuilding this object.
 */
package onyx.preflight.job;

import java.awt.image.RenderedImage;

import onyx.core.printer.PrinterSettings;
import onyx.core.source.ISourceToolUtilities;
import onyx.core.sourceimage.ColorToMonitorSourceImage;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.color.IColorToMonitorConvert;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.JAICreator;

/**
 * Gives the source tools of a page the page's printer and its monitor colour conversion.
 */
class SourceToolUtilities implements ISourceToolUtilities {

    private final PageManager pageManager;

    SourceToolUtilities(PageManager pageManager) {
        this.pageManager = pageManager;
    }

    public ISourceImage applySoftProof(ISourceImage image) {
        IColorToMonitorConvert monitorConvert = pageManager.getMonitorConvert();
        // A cleared soft-proofing flag or a missing conversion hands back the very same image, so
        // callers can use the result in place of the input either way.
        if (!pageManager.softProofingEnabled || monitorConvert == null) {
            return image;
        }
        return new ColorToMonitorSourceImage(image, monitorConvert);
    }

    /** Same conversion as ColorToMonitorSourceImage, on a plain image. */
    public RenderedImage applySoftProof(RenderedImage image) {
        IColorToMonitorConvert monitorConvert = pageManager.getMonitorConvert();
        if (!pageManager.softProofingEnabled || monitorConvert == null) {
            return image;
        }
        // The white option is the application property allow_mask_whitespace, read on every call;
        // parseBoolean makes it false when the property is unset or is anything but true in any
        // letter case.
        boolean softProofWhite = Boolean.parseBoolean(OnyxApp.getProperty("allow_mask_whitespace", "false"));
        return JAICreator.applySoftProof(image, monitorConvert, softProofWhite, null);
    }

    public PrinterSettings getPrinterSettings() {
        return pageManager.getPrinterSettings();
    }

    public IColorToMonitorConvert getColorToMonitorConvert() {
        return pageManager.getMonitorConvert();
    }
}
