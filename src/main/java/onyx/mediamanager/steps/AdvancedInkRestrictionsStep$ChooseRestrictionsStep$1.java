/*
 * Passes each click, whatever the event details, to loadOEMDPConfigureDialog of the substep this
 * listener was made for. The listener holds no state beyond the two references.
 */
package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * "Final Configure" button: opens the configuration of the mode's OEM dot pattern.
 */
class AdvancedInkRestrictionsStep$ChooseRestrictionsStep$1 implements ActionListener
{
    final AdvancedInkRestrictionsStep$ChooseRestrictionsStep step;
    final AdvancedInkRestrictionsStep wizardStep;

    AdvancedInkRestrictionsStep$ChooseRestrictionsStep$1(AdvancedInkRestrictionsStep$ChooseRestrictionsStep step, AdvancedInkRestrictionsStep wizardStep)
    {
        this.step = step;
        this.wizardStep = wizardStep;
    }

    public void actionPerformed(ActionEvent e)
    {
        // Swing delivers button actions on the event thread, so the dialog is opened there.
        step.loadOEMDPConfigureDialog();
    }
}
