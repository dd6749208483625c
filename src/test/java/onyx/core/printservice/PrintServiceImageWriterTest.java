package onyx.core.printservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.media.jai.PlanarImage;

import onyx.core.printer.PrintMethod;
import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.security.provider.empty.NoProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The print service's choice of print method with the IMAGE_WRITER method allowed (its prints are
 * shown by the screen printer plug-in, as the layout program's jobs test shows).
 */
class PrintServiceImageWriterTest
{
    @TempDir
    static Path dir;

    @BeforeAll
    static void setUp()
    {
        // Without a display, initialize throws HeadlessException; catching it lets the test run
        // headless with the properties already usable.
        try
        {
            OnyxApp.getInstance().initialize(dir.resolve("user").toString(), dir.resolve("system").toString());
        }
        catch (HeadlessException e)
        {
            // the preferences are in place before the (headless) frame is made
        }
        OnyxSecurityManager.initialize(NoProvider.getInstance(), OnyxSecurityManager.Application.LAYOUT);
        // IMAGE_WRITER can only be the print method while it is allowed, so the allowing property
        // is set first.
        OnyxApp.setProperty("allow_image_writer", "true");
        OnyxApp.setProperty("print_method", "IMAGE_WRITER");
        // Output folder for the image writer; the last assertion checks it for a file named after
        // the job.
        OnyxApp.setProperty("print_method_path", dir.toString());
    }

    private static PrintRequest request(String jobName, BufferedImage bi)
    {
        JAISourceImage image = new JAISourceImage(PlanarImage.wrapRenderedImage(bi),
            new ImageDimension(new Resolution(72, 72), new Dimension(bi.getWidth(), bi.getHeight())));
        // The request carries only a job name and an image; every other argument is left null.
        return new PrintRequest(jobName, image, null, null, null, null, null, null);
    }

    @Test
    void printMethodFallsBackToWhatIsAllowedAndNothingIsQueuedWithoutOne() throws Exception
    {
        PrintService service = PrintService.getInstance();
        PrintRequest request = request("not printed", new BufferedImage(2, 2, BufferedImage.TYPE_3BYTE_BGR));
        try
        {
            // A stored method that is no longer allowed gives way to the first allowed one.
            OnyxApp.setProperty("print_method", "SCREEN_PRINTER");
            assertEquals(PrintMethod.IMAGE_WRITER, PrintMethod.getAppPrintMethod());

            // Nothing is queued while printing is disabled, nor when no print method is allowed.
            service.enablePrinting(false);
            assertNull(service.submitRequest(request, null));
            service.enablePrinting(true);
            OnyxApp.setProperty("allow_image_writer", "false");
            assertEquals(PrintMethod.NONE, PrintMethod.getAppPrintMethod());
            assertNull(service.submitRequest(request, null));
        }
        finally
        {
            // Restored in finally so a failed assertion does not leave printing disabled or the
            // image writer disallowed for later tests in the same JVM.
            service.enablePrinting(true);
            OnyxApp.setProperty("allow_image_writer", "true");
            OnyxApp.setProperty("print_method", "IMAGE_WRITER");
        }
        // No file named after the job appears, so neither refused submission wrote output.
        assertFalse(new File(dir.toFile(), "not printed.tif").exists());
    }
}
