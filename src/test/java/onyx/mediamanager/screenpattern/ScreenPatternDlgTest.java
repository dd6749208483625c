/*
 * Opens ScreenPatternDlg on the event thread against a printer laid out in a temporary folder. The
 * plate test edits a cell through the table's own editor and reads the change back from the
 * selected setup's data. The name test adds a setup called Coarse first, types the same name into
 * the dialog, and calls accept asynchronously so a modal message cannot block the test thread,
 * then polls for either that message or okPressed.
 */
package onyx.mediamanager.screenpattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static onyx.framework.ui.ComponentFinder.all;

import java.awt.Container;
import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import onyx.framework.controls.dialogs.MessageDialog;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.TestRepository;
import onyx.printer.IPrinter;
import onyx.printer.ScreenData;
import onyx.printer.ScreenSetup;

/**
 * The dialog that adds a screen setup to the active printer.
 */
class ScreenPatternDlgTest
{
    @Test
    void aPlateChosenInTheTableKeepsItsColourName(@TempDir Path dir) throws Exception
    {
        TestRepository.activePrinter(dir, TestRepository.PLAIN_PRINTER);
        SwingUtilities.invokeAndWait(() -> {
            ScreenPatternDlg dlg = new ScreenPatternDlg(null);
            // the new setup's one row is on the black plate; move it to cyan
            dlg.screenTable.editCellAt(0, 0);
            ((ScreenPatternDlg.PlateEditor) dlg.screenTable.getCellEditor()).plateCombo.setSelectedItem("Cyan");
            // The first ScreenData of the selected setup must now carry the colour name chosen in
            // the combo.
            assertEquals("Cyan", dlg.selectedScreenSetup.getData().iterator().next().getName());
            dlg.dispose();
        });
    }

    @Test
    @Timeout(value = 60, unit = TimeUnit.SECONDS)
    void aNewSetupIsNotAddedUnderTheNameOfAnExistingOne(@TempDir Path dir) throws Exception
    {
        TestRepository.activePrinter(dir, TestRepository.PLAIN_PRINTER);
        IPrinter printer = MediaManagerApp.getActivePrinter();
        List<ScreenData> data = new ArrayList<ScreenData>();
        data.add(new ScreenData("Black", 60, 45, 2, 0, 0));
        // The printer holds exactly one setup before the dialog opens, which is what the final
        // count checks against.
        printer.addScreenSetup(new ScreenSetup("Coarse", data));

        ScreenPatternDlg[] dlg = new ScreenPatternDlg[1];
        SwingUtilities.invokeAndWait(() -> {
            dlg[0] = new ScreenPatternDlg(null);
            JTabbedPane tabs = all(dlg[0].getContentPane(), JTabbedPane.class).get(0);
            // The second tab's first combo box in walk order is the editable name field.
            tabs.setSelectedIndex(1);
            all((Container) tabs.getComponentAt(1), JComboBox.class).get(0).getEditor().setItem("Coarse");
        });
        // invokeLater, not invokeAndWait, since accept may open a modal message that would block
        // this thread.
        SwingUtilities.invokeLater(dlg[0]::accept);
        // the name in use is refused with a message; without the check the setup is added at once
        boolean[] done = new boolean[1];
        while (!done[0])
        {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Window window : Window.getWindows())
                {
                    if (window instanceof MessageDialog && window.isShowing())
                    {
                        window.setVisible(false);
                        done[0] = true;
                    }
                }
                // okPressed turning true also ends the loop, so an accepted duplicate fails the
                // assertions below instead of hanging.
                done[0] |= dlg[0].okPressed();
            });
        }
        // An empty task on the event thread returns only after everything queued before it,
        // including the rest of accept, has run.
        SwingUtilities.invokeAndWait(() -> {});

        assertFalse(dlg[0].okPressed());
        assertEquals(1, printer.getScreens().size());
    }
}
