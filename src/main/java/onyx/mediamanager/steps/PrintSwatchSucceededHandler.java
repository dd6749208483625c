package onyx.mediamanager.steps;

import javax.swing.SwingUtilities;

import onyx.mediamanager.wizard.StepState;

/**
 * Shows a printed swatch on the grey balance profile's print substep.
 * Runs on the Swing thread; made on any thread, it passes itself there.
 */
class PrintSwatchSucceededHandler implements Runnable
{
    final PrintSwatchStep step;

    PrintSwatchSucceededHandler(PrintSwatchStep step)
    {
        this.step = step;
        // On the Swing thread the state changes before the constructor returns; from any other
        // thread it is queued.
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
        // Unlike the failed handler, no panel state is set after the step state.
        step.setState(StepState.COMPLETED);
    }
}
