package onyx.mediamanager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;
import onyx.mediamanager.printer.WorkflowPrinter;
import onyx.mediamanager.printer.WorkflowPrinterFactory;
import onyx.mediamanager.updates.PrinterUpdateManager;
import onyx.repository.SystemRepository;
import onyx.security.provider.ProviderFactory;

/**
 * What the media manager sets up at its start, over a repository made for a test: the app's
 * folders and licence, a repository db/ with the one printer "Jet", chosen as the active printer.
 */
public final class TestRepository
{
    /** The plainest printer settings. */
    public static final String PLAIN_PRINTER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<node name=\"Printer\" xmlns=\"http://onyxgfx.com/Repository/10/\"/>";

    private TestRepository()
    {
    }

    /**
     * @return the printer's folder, db/Printers/Jet under dir
     */
    public static Path activePrinter(Path dir, String settings) throws IOException
    {
        // Same order as the media manager's start: the app's user and system folders, then the
        // licence, then the repository.
        OnyxApp.getInstance().initialize(dir.resolve("user").toString(), dir.resolve("system").toString());
        OnyxSecurityManager.initialize(ProviderFactory.getProvider(), OnyxSecurityManager.Application.UNKNOWN);
        Path printer = Files.createDirectories(dir.resolve("db").resolve("Printers").resolve("Jet"));
        // The settings are written before SystemRepository.initialize reads db/, so Jet is there
        // to be found.
        Files.writeString(printer.resolve(".Settings.xml"), settings);
        SystemRepository.initialize(dir.resolve("db").toFile());
        SystemRepository.getInstance().setPrinterFactory(new WorkflowPrinterFactory());
        // Jet is the only printer, so the first of all printers is Jet. With no printer, next()
        // throws NoSuchElementException.
        PrinterUpdateManager.setPrinter(MediaManagerApp.getInstance(), MediaManagerApp.getAllPrinters().iterator().next());
        return printer;
    }

    /**
     * @return the printer "Jet", plain, of a repository root/ that holds only it (no app, no
     *         active printer)
     */
    public static WorkflowPrinter printer(Path root) throws IOException
    {
        Path folder = root.resolve("Printers").resolve("Jet");
        Files.createDirectories(folder);
        Files.writeString(folder.resolve(".Settings.xml"), PLAIN_PRINTER);
        // Initialized only after Jet's folder and settings exist. Calling this again over the same
        // root reads the folder afresh.
        SystemRepository.initialize(root.toFile());
        return (WorkflowPrinter) SystemRepository.getInstance().getPrinter("Jet").createPrinter(new WorkflowPrinterFactory());
    }
}
