package onyx.mediamanager.steps;

import javax.swing.SwingUtilities;

import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.wizard.StepState;

/**
 * Shows a failed swatch print on the grey balance profile's print substep.
 * Runs on the Swing thread; made on any thread, it passes itself there.
 */
class PrintSwatchFailedHandler implements Runnable
{
    final PrintSwatchStep step;

    PrintSwatchFailedHandler(PrintSwatchStep step)
    {
        this.step = step;
        // On the Swing thread both states change before the constructor returns; from any other
        // thread they change later, in queue order with other queued handlers.
        if (SwingUtilities.isEventDispatchThread())
        {
            run();
        }
        else
        {
            SwingUtilities.invokeLater(this);
        }
    }

    public void run()
    {
        // The step's own state first: its setState would otherwise reset the panel.
        step.setState(StepState.COMPLETED_WITH_ERROR);
        step.printSwatchPanel.setState(StepProgressPanel.State.FAILURE);
    }
}
