/*
 * Gives the active printer one A4 sheet size in millimetres, turns the metric property on, builds
 * the page margins step on the Swing thread and reads the first row of its table.
 */
package onyx.mediamanager.steps;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import onyx.framework.ui.OnyxApp;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.TestRepository;

/**
 * The page margins step lists the active printer's page sizes, in centimetres when the metric
 * setting is on.
 */
class EditPageSizeMarginsStepTest
{
    @Test
    void listsPageSizesInCentimetres(@TempDir Path dir) throws Exception
    {
        TestRepository.activePrinter(dir, "<node name=\"Printer\" xmlns=\"http://onyxgfx.com/Repository/10/\">"
            + "<node name=\"PageSizes\"><node name=\"A4\"><node name=\"Width\" value=\"210mm\"/>"
            + "<node name=\"Height\" value=\"297mm\"/><node name=\"Type\" value=\"SHEET\"/></node></node></node>");
        OnyxApp.setProperty("metric", "true");

        // A one-element array lets the lambda hand the step back out, since a lambda can capture
        // only effectively final locals.
        final EditPageSizeMarginsStep[] step = new EditPageSizeMarginsStep[1];
        SwingUtilities.invokeAndWait(() -> step[0] = EditPageSizeMarginsStep.getInstance(MediaManagerApp.getWizard(), null));
        assertEquals("A4", step[0].table.getModel().getValueAt(0, 0));
        // 210mm shows as 21.0 cm and 297mm as 29.7 cm, that is millimetres divided by ten with one
        // decimal.
        assertEquals("21.0 cm", step[0].table.getModel().getValueAt(0, 1));
        assertEquals("29.7 cm", step[0].table.getModel().getValueAt(0, 2));
    }
}
