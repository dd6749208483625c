/*
 * Sets up a repository with one active printer and builds the create-new-media step's UI on the
 * Swing thread. It then polls the open windows until a dialog titled with the step's name shows,
 * checks that the step's temporary workflow is a create-media one and hides the dialog.
 */
package onyx.mediamanager.steps;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.TestRepository;
import onyx.mediamanager.workflow.CustomWorkflow;

/**
 * "create new media" on the create profiles page opens the printer's new media workflow
 * in its own dialog.
 */
class CreateNewMediaStepTest
{
    /**
     * Returns the first showing JDialog whose title starts with the given text, or null while none
     * shows.
     */
    private static JDialog findWorkflowDialog(String title)
    {
        for (Window window : Window.getWindows())
            if (window instanceof JDialog && window.isShowing() && ((JDialog) window).getTitle().startsWith(title))
                return (JDialog) window;
        return null;
    }

    @Test
    @Timeout(value = 60, unit = TimeUnit.SECONDS)
    void createNewMediaOpensTheNewMediaWorkflow(@TempDir Path dir) throws Exception
    {
        TestRepository.activePrinter(dir, TestRepository.PLAIN_PRINTER);

        CreateNewMediaStep step = CreateNewMediaStep.getInstance(MediaManagerApp.getWizard(), null);
        SwingUtilities.invokeAndWait(step::getUI);
        JDialog dialog;
        // Polls every 100 ms; the 60-second timeout ends the test if the dialog never appears.
        while ((dialog = findWorkflowDialog(step.getName())) == null)
            Thread.sleep(100);
        assertTrue(step.tempWorkflow.getType() == CustomWorkflow.WorkflowType.CREATE_MEDIA, dialog.getTitle());

        final JDialog shown = dialog;
        // The dialog is hidden on the event thread so it does not stay open for later tests.
        SwingUtilities.invokeAndWait(() -> shown.setVisible(false));
    }
}
