package onyx.mediamanager.printer;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import onyx.mediamanager.media.MediaTreeModel;
import onyx.printer.impl.basic.BasicMediaGroup;

/**
 * The printer as the root of the media tree.
 */
class WorkflowPrinterTest
{
    @Test
    void theTreeFindsAWorkflowGroupAtItsIndexAfterAPlainGroup()
    {
        WorkflowPrinter printer = new WorkflowPrinter("Jet");
        // the groups come sorted by name, so the plain group is the first child
        printer.addMediaGroup(new BasicMediaGroup("Banners", printer));
        WorkflowMediaGroup vinyl = new WorkflowMediaGroup("Vinyl", printer);
        printer.addMediaGroup(vinyl);

        MediaTreeModel model = new MediaTreeModel(printer);
        assertSame(vinyl, model.getChild(printer, model.getIndexOfChild(printer, vinyl)));
    }
}
