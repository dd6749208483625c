package onyx.mediamanager.steps;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.printer.WorkflowPrinterFactory;
import onyx.mediamanager.updates.PrinterUpdateManager;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.repository.SystemRepository;
import onyx.security.provider.ProviderFactory;

/**
 * Job 24: "create new media" on the create profiles page opens the printer's new media workflow
 * in its own dialog.
 */
class CreateNewMediaStepTest
{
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
        OnyxApp.getInstance().initialize(dir.resolve("user").toString(), dir.resolve("system").toString());
        OnyxSecurityManager.initialize(ProviderFactory.getProvider(), OnyxSecurityManager.Application.UNKNOWN);
        Path printer = Files.createDirectories(dir.resolve("db").resolve("Printers").resolve("Jet"));
        Files.write(printer.resolve(".Settings.xml"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<node name=\"Printer\" xmlns=\"http://onyxgfx.com/Repository/10/\"/>").getBytes(StandardCharsets.UTF_8));
        SystemRepository.initialize(dir.resolve("db").toFile());
        SystemRepository.getInstance().setPrinterFactory(new WorkflowPrinterFactory());
        PrinterUpdateManager.setPrinter(MediaManagerApp.getInstance(), MediaManagerApp.getAllPrinters().iterator().next());

        CreateNewMediaStep step = CreateNewMediaStep.getInstance(MediaManagerApp.getWizard(), null);
        SwingUtilities.invokeAndWait(step::getUI);
        JDialog dialog;
        while ((dialog = findWorkflowDialog(step.getName())) == null)
            Thread.sleep(100);
        assertTrue(step.tempWorkflow.getType() == CustomWorkflow.WorkflowType.CREATE_MEDIA, dialog.getTitle());

        final JDialog shown = dialog;
        SwingUtilities.invokeAndWait(() -> shown.setVisible(false));
    }
}
