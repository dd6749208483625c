package onyx.core.printer;

import onyx.framework.activeobject.IResponse;

/**
 * Something printed scanline by scanline: it is prepared first, then fills the scanlines it is
 * asked for and hands them to the sender (a null scanline after the last one).
 */
public interface IScanlineProvider {

    /**
     * Prepares the scanlines for the given sender and responds once they can be requested.
     */
    void prepareToSendScanlines(IPrintDataSender sender, IResponse response);

    /**
     * Fills the next scanline and hands it to the sender.
     */
    void requestScanline(IScanline scanline);

    /**
     * @return the number of scanlines
     */
    int getTotal();

    /**
     * @return the size of one scanline in bytes
     */
    int getScanlineSize();
}
