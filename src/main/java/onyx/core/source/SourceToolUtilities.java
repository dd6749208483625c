/*
 * Serves the source tools from the layout's PageManager. Every method asks the manager for its
 * printer settings or monitor conversion at the time of the call and keeps no copy, so changes to
 * the job's conversion show up on the next call.
 */
package onyx.core.source;

import java.awt.image.RenderedImage;

import onyx.core.printer.PrinterSettings;
import onyx.core.sourceimage.ColorToMonitorSourceImage;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.color.IColorToMonitorConvert;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.JAICreator;
import onyx.preflight.job.PageManager;

/**
 * Source tool utilities backed by the layout's page manager.
 */
public class SourceToolUtilities implements ISourceToolUtilities
{
    private final PageManager pageManager;

    public SourceToolUtilities(PageManager pageManager)
    {
        this.pageManager = pageManager;
    }

    public ISourceImage applySoftProof(ISourceImage image)
    {
        if (image == null)
        {
            return null;
        }
        // A null image gives null; any other image is wrapped together with the monitor conversion
        // current at this call.
        return new ColorToMonitorSourceImage(image, pageManager.getMonitorConvert());
    }

    /** Same conversion as ColorToMonitorSourceImage, on a plain image. */
    public RenderedImage applySoftProof(RenderedImage image)
    {
        if (image == null)
        {
            return null;
        }
        // The property is read again on every call with a default of false, and parseBoolean takes
        // any value other than "true" in any letter case as false.
        boolean softProofWhite = Boolean.parseBoolean(OnyxApp.getProperty("allow_mask_whitespace", "false"));
        return JAICreator.applySoftProof(image, pageManager.getMonitorConvert(), softProofWhite, null);
    }

    public PrinterSettings getPrinterSettings()
    {
        return pageManager.getPrinterSettings();
    }

    public IColorToMonitorConvert getColorToMonitorConvert()
    {
        return pageManager.getMonitorConvert();
    }
}
