package onyx.mediamanager.wizard;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A click on a breadcrumb label of the main window opens that label's step (through its wizard
 * when the wizard lists it), unless the labels are disabled.
 */
class StepLabelMouseListener extends MouseAdapter
{
    private final StepLabel label;
    private final BasicAppWizardManager manager;

    StepLabelMouseListener(StepLabel label, BasicAppWizardManager manager)
    {
        this.label = label;
        this.manager = manager;
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        if (!label.label.isEnabled())
            return;
        IStep step = label.step;
        IWizard wizard = (step instanceof BasicStep) ? ((BasicStep) step).getWizard() : null;
        if (wizard != null && wizard.getSteps().contains(step))
            wizard.stepClicked(step);
        else
            manager.setCurrentStep(step);
    }
}
