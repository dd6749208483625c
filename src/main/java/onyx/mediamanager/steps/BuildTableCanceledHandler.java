package onyx.mediamanager.steps;

import javax.swing.SwingUtilities;

import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.wizard.StepState;

/**
 * Returns the grey balance profile's build substep to its instruction after a cancelled build.
 * Runs on the Swing thread; made on any thread, it passes itself there.
 */
class BuildTableCanceledHandler implements Runnable
{
    final GreyBalanceProfileStep.BuildTableStep step;

    BuildTableCanceledHandler(GreyBalanceProfileStep.BuildTableStep step)
    {
        this.step = step;
        // On the Swing thread it runs inside the constructor, before that returns; elsewhere it is
        // queued.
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
        // Only the panel is reset; the step's own state is left as it was.
        step.readSwatchPanel.setState(StepProgressPanel.State.INCOMPLETE);
    }
}
