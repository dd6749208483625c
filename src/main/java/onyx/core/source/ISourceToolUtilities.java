package onyx.core.source;

import java.awt.image.RenderedImage;

import onyx.core.printer.PrinterSettings;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.color.IColorToMonitorConvert;

/**
 * What the source tools need from the job they edit: the output printer and the monitor colour
 * conversion for soft proofing.
 */
public interface ISourceToolUtilities
{
    /** The image converted for display as it will print (monitor soft proof). */
    ISourceImage applySoftProof(ISourceImage image);

    /** The image converted for display as it will print (monitor soft proof). */
    RenderedImage applySoftProof(RenderedImage image);

    /**
     * The settings of the printer the job prints to.
     */
    PrinterSettings getPrinterSettings();

    /**
     * The monitor conversion that SourceToolUtilities uses for both applySoftProof forms.
     */
    IColorToMonitorConvert getColorToMonitorConvert();
}
