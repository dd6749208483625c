package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;

import onyx.mediamanager.controls.ScaleAdjustDialog;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMode;

/**
 * This class defines a step where the user can adjust the scale config data of the mode.
 *
 */
public class ScaleAdjustStep extends BasicStep implements ActionListener, IModeUpdateListener
{
    private final BasicStep parent;
    private JButton scaleAdjustButton;
    private IMode mode;
    private ScaleAdjustDialog scaleAdjustDlg;

    // To disable validation while a local dialog is shown.
    private ScaleAdjustUser user;

    // Public methods.......................................................

    /**
     * Creates a new ScaleAdjustStep object.
     * @param aParent the parent step
     * @param buttonRowPrefWidth preferred width of the scale adjust button row,
     * which is a strut
     */
    ScaleAdjustStep(BasicStep aParent, int buttonRowPrefWidth)
    {
        super(aParent.getWizard(), aParent);

        parent = aParent; // Save the parent step

        // Validation can only be switched off when the parent implements ScaleAdjustUser. With any
        // other parent, user stays null and the toggles are skipped.
        if (parent instanceof ScaleAdjustUser)
            user = (ScaleAdjustUser) parent;

        scaleAdjustButton = new JButton(StepUtils.getString("scale_adjust"));
        scaleAdjustButton.setOpaque(false);
        focusableComponents.add(scaleAdjustButton);
        scaleAdjustButton.addActionListener(this);
        // Starts disabled, and enableComponents turns it on.
        scaleAdjustButton.setEnabled(false);

        StepProgressPanel panel = new StepProgressPanel(0,
                                          StepUtils.getString("scale_adjust_desc"));
        panel.setOptional(true, null);
        panel.addTop(scaleAdjustButton);
        panel.addTop(Box.createHorizontalStrut(buttonRowPrefWidth));
        stepUI = panel;
        focusableComponents.add(scaleAdjustButton);
        ModeUpdateManager.addListener(this);
    }

    /**
     * Gets the name this step.
     * @return the step name
     */
    public String getName()
    {
        return StepUtils.getString("mode_name"); //$NON-NLS-1$
    }

    /**
     * Enable/disable the buttons in this UI
     * @param enable If true enables the buttons, if false disables them
     */
    public void enableComponents(boolean enable)
    {
        scaleAdjustButton.setEnabled(enable);
    }

    /**
     * Gets the state of this step, which is always completed.
     */
    public StepState getState()
    {
        // This step is optional, so it never blocks the wizard from moving on.
        return StepState.COMPLETED;
    }

    /**
     * Gets notified when the current mode changes.
     * @param source the change source
     */
    public void processModeChange(Object source, IMode aMode)
    {
        // Tracks the current mode. While it is null, the button does nothing.
        mode = aMode;
    }

    /**
     * Handles the pressing of the scale adjust button.
     */
    public void actionPerformed(ActionEvent event)
    {
        // Unsaved changes in the parent step are saved before the dialog opens, so the dialog sees
        // the saved mode. If that save fails, the dialog is not opened.
        if (parent.needsSaving()) // if we have local changes
            if (!parent.saveChanges()) // try to save the changes
                return; // we have a problem, don't continue

        if (mode == null)
            return;

        scaleAdjustButton.setEnabled(false);
        setBusy(true);

        // Disable validation of the parent step while the scale adjust dialog is shown.
        if (user != null)
            user.setValidation(false);

        scaleAdjustDlg = new ScaleAdjustDialog(mode);
        // Validation stays off until the dialog returns. The mode is saved only if the user
        // accepted.
        scaleAdjustDlg.showDialog(true);

        if (user != null)
            user.setValidation(true);

        if (scaleAdjustDlg.isAcceptPressed())
            mode.save();

        setBusy(false);
        scaleAdjustButton.setEnabled(true);
    }

    /**
     * Removes this step from the mode update listeners.
     */
    public void clearListener()
    {
        // Must be called when the step is discarded, because the constructor registered it with
        // ModeUpdateManager.
        ModeUpdateManager.removeListener(this);
    }

    /** A parent step whose validation is switched off while the scale adjust dialog is open. */
    public interface ScaleAdjustUser
    {
        void setValidation(boolean enabled);
    }
}
