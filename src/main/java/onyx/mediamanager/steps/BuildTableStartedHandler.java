package onyx.mediamanager.steps;

import javax.swing.SwingUtilities;

import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.wizard.StepState;

/**
 * Shows the grey balance profile's build substep as busy while the table is built.
 * Runs on the Swing thread; made on any thread, it passes itself there.
 */
class BuildTableStartedHandler implements Runnable
{
    final GreyBalanceProfileStep.BuildTableStep step;

    BuildTableStartedHandler(GreyBalanceProfileStep.BuildTableStep step)
    {
        this.step = step;
        // Constructing it is enough: on the Swing thread it runs at once, and from any other
        // thread it is queued there.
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
        // The step's own state is not touched while the panel is busy.
        step.readSwatchPanel.setState(StepProgressPanel.State.BUSY);
    }
}
