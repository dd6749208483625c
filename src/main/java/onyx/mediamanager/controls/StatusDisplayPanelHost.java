package onyx.mediamanager.controls;

/**
 * The owner of a StatusDisplayPanel that starts and stops the printing it shows; the panel's
 * cancel stops the printing.
 */
public interface StatusDisplayPanelHost extends StatusDisplayPanel.StatusDisplayPanelListener {

    void startPrinting();

    void stopPrinting();

    /**
     * The panel's cancel stops the printing; override only to do more than that.
     */
    @Override
    default void cancel() {
        stopPrinting();
    }
}
