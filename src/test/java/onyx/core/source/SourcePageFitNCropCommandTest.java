/*
 * Builds a 100000 x 50000 page at 72 dpi that may scale x and y apart, magnifies it 2 by 3 and
 * turns it. It then checks that executing and undoing a fit and crop puts x back to 2 and y back
 * to 3, not swapped by the turn.
 */
package onyx.core.source;

import static org.junit.jupiter.api.Assertions.assertEquals;

import onyx.core.sourceimage.Magnification;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.utils.DoubleRect;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.security.provider.empty.NoProvider;

import org.junit.jupiter.api.Test;

/**
 * Fits and crops a source page through its undo-able command.
 */
class SourcePageFitNCropCommandTest
{
    @Test
    void undoOnATurnedPageRestoresTheMagnificationOnItsOwnAxes()
    {
        OnyxSecurityManager.initialize(NoProvider.getInstance(), OnyxSecurityManager.Application.LAYOUT);
        SourcePage page = new SourcePage(null, new ImageDimension(new Resolution(72, 72), 100000, 50000));
        page.allowDisproScaling = true;
        page.adjustMagnification(new Magnification(2, 3));
        // The turn comes after the magnification is set, so the page's axes no longer match the
        // ones that 2 and 3 were given on.
        page.rotateAndFlip.rotate();
        SourcePageFitNCropCommand command = new SourcePageFitNCropCommand(page, new DoubleRect(0.25, 0.0, 0.75, 1.0), 1, 1);

        command.execute();
        command.unexecute();

        assertEquals(2, page.magnification.getX(), 1e-9);
        assertEquals(3, page.magnification.getY(), 1e-9);
    }
}
