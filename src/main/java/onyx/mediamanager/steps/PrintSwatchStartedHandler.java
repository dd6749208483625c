package onyx.mediamanager.steps;

import javax.swing.SwingUtilities;

import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.wizard.StepState;

/**
 * Shows the grey balance profile's print substep as busy while the swatch prints.
 * Runs on the Swing thread; made on any thread, it passes itself there.
 */
class PrintSwatchStartedHandler implements Runnable
{
    final PrintSwatchStep step;

    PrintSwatchStartedHandler(PrintSwatchStep step)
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
        // Only the panel shows busy; the step's own state is not touched.
        step.printSwatchPanel.setState(StepProgressPanel.State.BUSY);
    }
}
