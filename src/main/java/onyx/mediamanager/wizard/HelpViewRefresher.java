package onyx.mediamanager.wizard;

/**
 * Refreshes the help text of the wizard dialog on the event thread.
 */
class HelpViewRefresher implements Runnable
{
    private final BasicWizardManager manager;
    private final BasicWizardManager.HelpPanel helpPanel;

    HelpViewRefresher(BasicWizardManager manager, BasicWizardManager.HelpPanel helpPanel)
    {
        this.manager = manager;
        this.helpPanel = helpPanel;
    }

    public void run()
    {
        helpPanel.updateHelpPanel();
        // Runs after the update, so the repaint shows the new help text.
        manager.repaint();
    }
}
