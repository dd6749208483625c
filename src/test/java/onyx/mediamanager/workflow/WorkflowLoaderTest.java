/*
 * Compares each printer's Workflow.xml byte for byte with the Workflow.xml resource beside
 * WorkflowLoader. invalidate() is called before loads that must start clean; the second-printer
 * test skips it between its two printers, so the loader must tell printers apart by itself. The
 * last test drives the Standard workflow: displayUI runs on its own thread, and each step is
 * filled and advanced on the event thread until the last, where finish is clicked and the media
 * and mode files are checked.
 */
package onyx.mediamanager.workflow;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static onyx.framework.ui.ComponentFinder.all;

import java.awt.Container;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.TestRepository;
import onyx.mediamanager.printer.WorkflowPrinter;
import onyx.mediamanager.wizard.IStep;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The workflows of a printer come from Workflow.xml in the printer's folder; a printer
 * without one, or with one that does not parse, gets the shipped default written there. The
 * Standard new media workflow goes through its steps to Finish, which writes the media and mode.
 */
class WorkflowLoaderTest
{
    /**
     * Reads the resource relative to WorkflowLoader's package; try-with-resources closes the
     * stream, and a missing resource makes readAllBytes fail on null.
     */
    private static byte[] shippedDefault() throws IOException
    {
        try (InputStream in = WorkflowLoader.class.getResourceAsStream("Workflow.xml"))
        {
            return in.readAllBytes();
        }
    }

    @Test
    void missingOrBrokenWorkflowFileIsReplacedByTheShippedDefault(@TempDir Path root) throws IOException
    {
        // The loader is expected to write the file under Printers/Jet in the temporary root.
        Path workflowFile = root.resolve("Printers").resolve("Jet").resolve("Workflow.xml");

        WorkflowLoader.invalidate();
        WorkflowLoader.loadAllWorkflows(TestRepository.printer(root));
        assertTrue(Files.exists(workflowFile));
        assertArrayEquals(shippedDefault(), Files.readAllBytes(workflowFile));

        // Truncated XML that cannot parse; the loader must overwrite it with the default again.
        Files.write(workflowFile, "<workflows><workflow name=".getBytes(StandardCharsets.UTF_8));
        WorkflowLoader.invalidate();
        WorkflowLoader.loadAllWorkflows(TestRepository.printer(root));
        assertArrayEquals(shippedDefault(), Files.readAllBytes(workflowFile));
    }

    @Test
    void aSecondPrintersBrokenWorkflowFileIsReplacedNotServedTheFirstPrintersWorkflows(@TempDir Path first, @TempDir Path second) throws IOException
    {
        WorkflowLoader.invalidate();
        // The first printer loads cleanly, so anything the loader keeps from that load is in place
        // before the second printer.
        WorkflowLoader.loadAllWorkflows(TestRepository.printer(first));

        WorkflowPrinter printer = TestRepository.printer(second);
        Path workflowFile = second.resolve("Printers").resolve("Jet").resolve("Workflow.xml");
        Files.write(workflowFile, "<workflows><workflow name=".getBytes(StandardCharsets.UTF_8));
        // No invalidate here: the broken file must still be detected and replaced rather than
        // answered with the first printer's workflows.
        WorkflowLoader.loadAllWorkflows(printer);
        assertArrayEquals(shippedDefault(), Files.readAllBytes(workflowFile));
    }

    @Test
    void aWorkflowFileWithoutWorkflowsLoadsNone(@TempDir Path root) throws IOException
    {
        Path folder = TestRepository.activePrinter(root, TestRepository.PLAIN_PRINTER);
        // Well-formed but empty: this must load no workflow and return null.
        Files.writeString(folder.resolve("Workflow.xml"), "<workflows/>");
        WorkflowLoader.invalidate();
        assertNull(WorkflowLoader.load((WorkflowPrinter) MediaManagerApp.getActivePrinter(),
            CustomWorkflow.WorkflowType.CREATE_MEDIA));
    }

    /**
     * Returns the first showing text field with empty text in walk order, or null; the showing
     * check skips fields of steps not on screen.
     */
    private static JTextField emptyField(Container container)
    {
        for (JTextField field : all(container, JTextField.class))
        {
            if (field.isShowing() && field.getText().isEmpty())
                return field;
        }
        return null;
    }

    @Test
    @Timeout(value = 60, unit = TimeUnit.SECONDS)
    void newMediaWorkflowGoesThroughItsStepsToFinish(@TempDir Path root) throws Exception
    {
        // The Paper media group folder exists up front; the final assertion expects the new media
        // under Medias/Paper.
        Files.createDirectories(root.resolve("db/Printers/Jet/Medias/Paper"));
        // one resolution, a CMYK ink configuration, one dot pattern and the CMYK colour setup
        Path folder = TestRepository.activePrinter(root, """
            <node name="Printer" xmlns="http://onyxgfx.com/Repository/10/">
             <node name="ResData"><node name="R0"><node name="Resolution" value="720x720"/><node name="Replicate" value="1"/>
              <node name="DupCount" value="1"/><node name="LineBytes" value="0"/><node name="DensityFlag" value="0"/>
              <node name="FullThresh" value="0"/><node name="ProcOptVal" value="0"/><node name="ProcOptMask" value="0"/></node></node>
             <node name="DefaultResolutions"><node name="720x720"/></node>
             <node name="InkCfgs"><node name="InkCfgs0"><node name="Name" value="CMYK"/><node name="NumColor" value="4"/>
              <node name="OutputBits" value="1"/><node name="ColorOrder"><node name="Cyan" value="1"/><node name="Magenta" value="1"/>
              <node name="Yellow" value="1"/><node name="Black" value="1"/></node><node name="MLInfo">
              <node name="Color0"><node name="Cyan" value="255"/></node><node name="Color1"><node name="Magenta" value="255"/></node>
              <node name="Color2"><node name="Yellow" value="255"/></node><node name="Color3"><node name="Black" value="255"/></node>
             </node></node></node>
             <node name="DefaultInkCfgs"><node name="CMYK"/></node><node name="DefaultPatterns"><node name="Smooth"/></node>
             <node name="DefaultColorInfo"><node name="CMYK" photo="0" hifi="0" samples="4" spotsamples="0"/></node>
            </node>""");

        WorkflowLoader.invalidate();
        CustomWorkflow workflow = WorkflowLoader.load((WorkflowPrinter) MediaManagerApp.getActivePrinter(),
            CustomWorkflow.WorkflowType.CREATE_MEDIA);
        // displayUI blocks while the dialog is open, so it runs here; join below and the test
        // timeout bound the wait.
        Thread shown = new Thread(() -> workflow.displayUI(null, "new media"));
        shown.start();
        // the first step is set before the wizard shows, and its name field counts only once shown
        while (workflow.getWizardManager() == null || !((JDialog) workflow.getWizardManager()).isShowing())
            Thread.sleep(100);
        List<IStep> steps = workflow.getSteps();
        // Loops until the current step is the last in the list; asserting that each Next changed
        // the step makes a refused step fail at once instead of looping until the timeout.
        for (IStep current; (current = workflow.getWizardManager().getCurrentStep()) != steps.get(steps.size() - 1);)
        {
            final IStep step = current;
            SwingUtilities.invokeAndWait(() -> {
                JTextField name = emptyField(step.getUI()); // the media's name, then the mode's
                if (name != null)
                    name.setText("Vinyl");
                // Next is clicked on the event thread right after the field is filled, so the step
                // sees the name when it checks its input.
                workflow.nextClicked();
            });
            assertNotSame(current, workflow.getWizardManager().getCurrentStep(), current.getName() + " went on");
        }
        // Finish runs on the event thread, then displayUI gets five seconds to return.
        SwingUtilities.invokeAndWait(workflow::finishClicked);
        shown.join(5000);

        // Media and mode are both named Vinyl, so the mode's settings file sits at
        // Vinyl/Modes/Vinyl under Medias/Paper.
        assertTrue(Files.exists(folder.resolve("Medias/Paper/Vinyl/Modes/Vinyl/.Settings.xml")));
    }
}
