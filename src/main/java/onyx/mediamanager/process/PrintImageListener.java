package onyx.mediamanager.process;

/**
 * Told by a PrintImage when its preview, its print data or its print is done, and around the
 * print.
 */
public interface PrintImageListener
{
    /**
     * Told with the preview's outcome: success, cancel or failure, plus a message.
     */
    void previewResult(PrintImage image, PrintImageState state, String message);

    void processResult(PrintImage image, PrintImageState state, String message);

    void printResult(PrintImage image, PrintImageState state, String message);

    /** Told before the image's print data is fetched and sent. */
    void prePrintEvent(PrintImage image);

    /** Told when the image's print ended (done or cancelled), before printResult. */
    void postPrintEvent(PrintImage image);
}
