package onyx.core.printer;

/**
 * Receives the filled scanlines of an IScanlineProvider and sends them on to the printer.
 */
public interface IPrintDataSender {

    /**
     * @param scanline the filled scanline, or null when all have been sent
     */
    void printScanline(IScanline scanline);
}
