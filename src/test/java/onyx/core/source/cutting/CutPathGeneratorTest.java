/*
 * Builds pages from an ISourcePage proxy whose print image is a dark square on white, and
 * generates their cut files with no dialogs. A latch is counted down by the completion callback
 * and awaited for up to 20 s, so a callback that never comes fails the test. The expander test
 * sets the static currentlyExpanding flag around one worker message and clears it in finally.
 */
package onyx.core.source.cutting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.media.jai.PlanarImage;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.source.ISourcePage;
import onyx.core.source.SourceRenderHint;
import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

import org.junit.jupiter.api.Test;

/**
 * Generates a page's cut file without dialogs, and expands it by an amount.
 */
class CutPathGeneratorTest
{
    @Test
    void headlessCallerHearsWhenNoPathIsLeft() throws InterruptedException
    {
        CountDownLatch done = new CountDownLatch(1);
        // every path is smaller than the smallest size kept
        new CutPathGenerator(page()).generateCutFile(false, Integer.MAX_VALUE, 15, done::countDown);

        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    @Test
    void headlessCallerGetsTheBuiltCutFile() throws InterruptedException
    {
        CountDownLatch done = new CountDownLatch(1);
        CutPathGenerator generator = new CutPathGenerator(page());
        // With 500 as the smallest size kept, the square's outline survives into the cut file.
        generator.generateCutFile(false, 500, 15, done::countDown);

        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertFalse(generator.getCutFile().getShapes().isEmpty());
    }

    @Test
    void amountReleasedWhileAnotherExpansionRunsIsKept()
    {
        ISourcePage page = page();
        CutLayer layer = new CutLayer("Cut");
        layer.addPath(new Rectangle(2000, 2000, 3000, 3000));
        CutFile cutFile = new CutFile();
        cutFile.addLayer(layer);
        ((JAISourceImage) page.getUnRenderedSourceImage(SourceRenderHint.PRINT)).setCutFile(cutFile);
        CutPathExpander expander = new CutPathExpander(page);

        // the slider is released at 40 while the expansion for an earlier release still runs
        CutPathExpander.currentlyExpanding = true;
        try
        {
            // performWork(null) runs the message on this thread.
            new CutPathExpander.ExpandWorkerMessage(expander, 40).performWork(null);
        }
        finally
        {
            CutPathExpander.currentlyExpanding = false;
        }

        // Accept stores this amount
        assertEquals(40, expander.expandAmount);
    }

    /** A page whose print image is a dark square on white. */
    private ISourcePage page()
    {
        // The image is white, with black filled from (20, 20) to (80, 80).
        BufferedImage bi = new BufferedImage(100, 100, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = bi.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 100);
        g.setColor(Color.BLACK);
        g.fillRect(20, 20, 60, 60);
        g.dispose();
        JAISourceImage image = new JAISourceImage(PlanarImage.wrapRenderedImage(bi),
            new ImageDimension(new Resolution(72, 72), new Dimension(100, 100)));
        ISourcePage page = (ISourcePage) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { ISourcePage.class }, (proxy, method, args) -> {
                switch (method.getName())
                {
                case "hasPrintImage":
                    return true;
                case "getUnRenderedSourceImage":
                    return image;
                case "getCutFileExpandAmount":
                    return 0;
                default:
                    // A proxy must not return null for a primitive boolean result, since unboxing
                    // it throws, so every other boolean method answers false.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }
            });
        return page;
    }
}
