package onyx.mediamanager.steps;

import javax.swing.SwingUtilities;

import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.wizard.StepState;

/**
 * Returns the grey balance profile's print substep to its instruction after a cancelled print.
 * Runs on the Swing thread; made on any thread, it passes itself there.
 */
class PrintSwatchCanceledHandler implements Runnable
{
    final PrintSwatchStep step;

    PrintSwatchCanceledHandler(PrintSwatchStep step)
    {
        this.step = step;
        // On the Swing thread the panel changes before the constructor returns; from any other
        // thread the change is queued.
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
        // Only the panel goes back; the step's own state is left as it is.
        step.printSwatchPanel.setState(StepProgressPanel.State.INCOMPLETE);
    }
}
