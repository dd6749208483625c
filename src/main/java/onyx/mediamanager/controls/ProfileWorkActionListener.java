package onyx.mediamanager.controls;

import java.awt.event.ActionListener;

import onyx.core.colorprocess.IProfileStep;

/**
 * Action of a profile button: holds the profile step whose swatches or tables the action works
 * on; the subclass does the work.
 */
abstract class ProfileWorkActionListener implements ActionListener
{
    /**
     * Fixed at construction, so one listener always works on the same step.
     */
    protected final IProfileStep step;

    ProfileWorkActionListener(IProfileStep step)
    {
        this.step = step;
    }
}
