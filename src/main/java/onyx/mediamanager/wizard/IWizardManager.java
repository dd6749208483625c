package onyx.mediamanager.wizard;

/**
 * Shows the steps of a wizard: the manager displays the current step's UI and its navigation.
 */
public interface IWizardManager
{
    /**
     * Makes the step current and shows its UI.
     */
    void setCurrentStep(IStep step);

    /**
     * Makes the step current; when unconditional, also when it already is current.
     */
    void setCurrentStep(IStep step, boolean unconditional);

    IStep getCurrentStep();

    /**
     * Refreshes what the manager shows for the steps (states, labels, buttons).
     */
    void updateManagerUI();

    /**
     * Rebuilds the manager after the wizard's step list changed.
     */
    void updateWorkflow();
}
