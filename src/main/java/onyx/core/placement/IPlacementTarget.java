package onyx.core.placement;

import java.awt.Rectangle;

import onyx.core.page.PreviewMode;
import onyx.core.printer.PrinterSettings;
import onyx.core.source.ISource;

/**
 * The job (page set) sources are placed on.
 */
public interface IPlacementTarget {

    /**
     * The area sources may be placed in on the page with that index.
     */
    Rectangle getPlacementAreaForPage(int pageIndex);

    double getZoom();

    PreviewMode getPreviewMode();

    PrinterSettings getPrinterSettings();

    /** Called once a source has loaded its pages, so they can be tiled and placed. */
    void sourcePagesLoaded(ISource source);
}
