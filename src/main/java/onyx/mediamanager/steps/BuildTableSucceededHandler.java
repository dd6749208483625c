package onyx.mediamanager.steps;

import javax.swing.SwingUtilities;

import onyx.mediamanager.wizard.StepState;

/**
 * Shows a built table on the grey balance profile's build substep and saves the mode.
 * Runs on the Swing thread; made on any thread, it passes itself there.
 */
class BuildTableSucceededHandler implements Runnable
{
    final GreyBalanceProfileStep.BuildTableStep step;

    BuildTableSucceededHandler(GreyBalanceProfileStep.BuildTableStep step)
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
        // The state is set before saveTableInfo runs, and both happen on the Swing thread.
        step.setState(StepState.COMPLETED);
        // Reload the mode from the repository and save it with the new table.
        step.saveTableInfo();
    }
}
