package onyx.core.printer;

import javax.media.jai.PlanarImage;

import onyx.framework.utils.Resolution;

/**
 * Something printed as a whole image, e.g. written to a file or handed to a system driver.
 */
public interface IFilePrinter {

    /**
     * @return the whole image to print
     */
    PlanarImage getPrintImage();

    /**
     * @return the resolution of the print image
     */
    Resolution getPrintResolution();
}
