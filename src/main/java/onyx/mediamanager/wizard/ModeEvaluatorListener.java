package onyx.mediamanager.wizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.utils.ModeEvaluatorManager;

/**
 * The mode evaluator button of the wizard dialog: starts the external mode evaluator for the
 * active printer, media and mode, over the wizard's window.
 */
class ModeEvaluatorListener implements ActionListener
{
    private final BasicWizardManager manager;

    ModeEvaluatorListener(BasicWizardManager manager)
    {
        this.manager = manager;
    }

    public void actionPerformed(ActionEvent e)
    {
        new ModeEvaluatorManager(MediaManagerApp.getActivePrinter(), MediaManagerApp.getActiveMedia(),
                MediaManagerApp.getActiveMode(), manager.getX(), manager.getY(), manager.getWidth(),
                manager.getHeight()).showModeEvaluator();
    }
}
