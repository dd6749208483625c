package onyx.core.printservice;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.media.jai.PlanarImage;

import onyx.core.printer.PrintMethod;
import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.printer.exception.PrintException;
import onyx.security.provider.empty.NoProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Prints an image made here through the print service with the IMAGE_WRITER print method, the
 * way the layout program prints in Java-only mode, and reads the written image back.
 */
class PrintServiceImageWriterTest
{
    @TempDir
    static Path dir;

    @BeforeAll
    static void setUp()
    {
        try
        {
            OnyxApp.getInstance().initialize(dir.resolve("user").toString(), dir.resolve("system").toString());
        }
        catch (HeadlessException e)
        {
            // the preferences are in place before the (headless) frame is made
        }
        OnyxSecurityManager.initialize(NoProvider.getInstance(), OnyxSecurityManager.Application.LAYOUT);
        OnyxApp.setProperty("allow_image_writer", "true");
        OnyxApp.setProperty("print_method", "IMAGE_WRITER");
        OnyxApp.setProperty("print_method_path", dir.toString());
    }

    private static PrintRequest request(String jobName, BufferedImage bi)
    {
        JAISourceImage image = new JAISourceImage(PlanarImage.wrapRenderedImage(bi),
            new ImageDimension(new Resolution(72, 72), new Dimension(bi.getWidth(), bi.getHeight())));
        return new PrintRequest(jobName, image, null, null, null, null, null, null);
    }

    @Test
    void imageWriterWritesThePrintImage() throws Exception
    {
        BufferedImage bi = new BufferedImage(6, 4, BufferedImage.TYPE_3BYTE_BGR);
        for (int y = 0; y < 4; y++)
            for (int x = 0; x < 6; x++)
                bi.getRaster().setPixel(x, y, new int[] { 40 * x, 60 * y, 9 });
        List<Float> progress = new CopyOnWriteArrayList<Float>();
        List<PrintException> errors = new CopyOnWriteArrayList<PrintException>();

        Future<Boolean> printed = PrintService.getInstance().submitRequest(request("job one", bi), new IPrintStatusListener()
        {
            public void printStatusUpdated(float percentComplete)
            {
                progress.add(percentComplete);
            }

            public void handlePrintException(PrintException ex)
            {
                errors.add(ex);
            }
        });

        assertTrue(printed.get(60, TimeUnit.SECONDS));
        assertTrue(errors.isEmpty());
        assertEquals(1.0f, progress.get(progress.size() - 1));
        BufferedImage back = ImageIO.read(new File(dir.toFile(), "job one.tif"));
        assertEquals(6, back.getWidth());
        assertEquals(4, back.getHeight());
        for (int y = 0; y < 4; y++)
            for (int x = 0; x < 6; x++)
                assertArrayEquals(new int[] { 40 * x, 60 * y, 9 }, back.getRaster().getPixel(x, y, (int[]) null));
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
            service.enablePrinting(true);
            OnyxApp.setProperty("allow_image_writer", "true");
            OnyxApp.setProperty("print_method", "IMAGE_WRITER");
        }
        assertFalse(new File(dir.toFile(), "not printed.tif").exists());
    }
}
