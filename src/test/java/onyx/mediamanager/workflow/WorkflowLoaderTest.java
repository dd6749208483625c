package onyx.mediamanager.workflow;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import onyx.mediamanager.printer.WorkflowPrinter;
import onyx.mediamanager.printer.WorkflowPrinterFactory;
import onyx.repository.SystemRepository;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 24: the workflows of a printer come from Workflow.xml in the printer's folder; a printer
 * without one, or with one that does not parse, gets the shipped default written there.
 */
class WorkflowLoaderTest
{
    private static WorkflowPrinter printer(Path root) throws IOException
    {
        Path folder = root.resolve("Printers").resolve("Jet");
        Files.createDirectories(folder);
        Files.write(folder.resolve(".Settings.xml"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<node name=\"Printer\" xmlns=\"http://onyxgfx.com/Repository/10/\"/>").getBytes(StandardCharsets.UTF_8));
        SystemRepository.initialize(root.toFile());
        return (WorkflowPrinter) SystemRepository.getInstance().getPrinter("Jet").createPrinter(new WorkflowPrinterFactory());
    }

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
        Path workflowFile = root.resolve("Printers").resolve("Jet").resolve("Workflow.xml");

        WorkflowLoader.invalidate();
        WorkflowLoader.loadAllWorkflows(printer(root));
        assertTrue(Files.exists(workflowFile));
        assertArrayEquals(shippedDefault(), Files.readAllBytes(workflowFile));

        Files.write(workflowFile, "<workflows><workflow name=".getBytes(StandardCharsets.UTF_8));
        WorkflowLoader.invalidate();
        WorkflowLoader.loadAllWorkflows(printer(root));
        assertArrayEquals(shippedDefault(), Files.readAllBytes(workflowFile));
    }
}
