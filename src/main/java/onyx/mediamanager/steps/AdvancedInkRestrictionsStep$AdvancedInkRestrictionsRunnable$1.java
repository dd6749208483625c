package onyx.mediamanager.steps;

import onyx.mediamanager.controls.StatusDisplayPanel;

/**
 * Cancel button of the status panel: stops the swatch print now running.
 */
class AdvancedInkRestrictionsStep$AdvancedInkRestrictionsRunnable$1 implements StatusDisplayPanel.StatusDisplayPanelListener
{
    final AdvancedInkRestrictionsStep$AdvancedInkRestrictionsRunnable runnable;

    AdvancedInkRestrictionsStep$AdvancedInkRestrictionsRunnable$1(AdvancedInkRestrictionsStep$AdvancedInkRestrictionsRunnable runnable)
    {
        this.runnable = runnable;
    }

    /**
     * Called from the status panel's cancel button. The call passes straight on to the runnable.
     */
    public void cancel()
    {
        runnable.cancel();
    }
}
