/*
 * Runs displayUI on its own thread because it blocks while the dialog is open, and polls until the
 * wizard manager exists and is showing. The first step's workflow list and the tree's rendered row
 * texts are read on the event thread, then the dialog is hidden from there too. The sixty-second
 * timeout turns a dialog that never shows or never closes into a failure instead of a hang.
 */
package onyx.mediamanager.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static onyx.framework.ui.ComponentFinder.all;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.TestRepository;
import onyx.mediamanager.wizard.IStep;

/**
 * The workflow editor, opened as its main opens it (displayUI from the main thread),
 * shows its dialog on the first step with the printer's workflows and its three steps by name,
 * and displayUI returns once the dialog is closed.
 */
class WorkflowWizardTest
{

    @Test
    @Timeout(value = 60, unit = TimeUnit.SECONDS)
    void editorShowsThePrintersWorkflowsAndClosesAgain(@TempDir Path dir) throws Exception
    {
        TestRepository.activePrinter(dir, TestRepository.PLAIN_PRINTER);

        WorkflowWizard wizard = new WorkflowWizard();
        Thread main = new Thread(wizard::displayUI);
        // Daemon, so a displayUI call that never returns cannot keep the JVM alive after the test
        // fails.
        main.setDaemon(true);
        main.start();
        // getWizardManager stays null until displayUI creates it; the cast means the manager must
        // itself be a JDialog.
        while (wizard.getWizardManager() == null || !((JDialog) wizard.getWizardManager()).isShowing())
            Thread.sleep(100);
        JDialog dialog = (JDialog) wizard.getWizardManager();

        List<String> rows = new ArrayList<String>();
        List<String> workflows = new ArrayList<String>();
        SwingUtilities.invokeAndWait(() -> {
            AddEditWorkflowStep first = (AddEditWorkflowStep) wizard.getWizardManager().getCurrentStep();
            for (int i = 0; i < first.workflowList.getModel().getSize(); i++)
                workflows.add(first.workflowList.getModel().getElementAt(i).toString());
            JTree tree = all(dialog.getContentPane(), JTree.class).get(0);
            for (int i = 0; i < tree.getRowCount(); i++)
            {
                Object step = tree.getPathForRow(i).getLastPathComponent();
                // Row text is taken from the tree's own renderer, so the test sees what the user
                // sees; it assumes the renderer returns a JLabel.
                rows.add(((JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, step, false,
                    false, true, i, false)).getText());
            }
        });
        assertEquals(List.of("Standard"), workflows);
        List<String> names = new ArrayList<String>();
        for (IStep step : wizard.getSteps())
            names.add(step.getName());
        assertEquals(3, names.size());
        // containsAll rather than equality, since the tree may show more rows than the three step
        // names.
        assertTrue(rows.containsAll(names), rows + " shows " + names);

        SwingUtilities.invokeAndWait(() -> dialog.setVisible(false));
        // Waits at most five seconds for displayUI to return after the dialog is hidden.
        main.join(5000);
        assertFalse(main.isAlive());
    }
}
