/*
 * Builds two text columns, each with one value and its own placement rectangle, over a blank 1000
 * x 1000 image at 72 dpi. It then picks the second placement in the preview's placement panel and
 * checks that the width control shows that placement's width.
 */
package onyx.core.source.variabledata.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static onyx.framework.ui.ComponentFinder.all;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.media.jai.PlanarImage;

import onyx.core.source.variabledata.FactoryVariableDataSet;
import onyx.core.source.variabledata.IVariableDataFactory;
import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

import org.junit.jupiter.api.Test;

/**
 * The preview of a page's variable data with its placement controls.
 */
class PreviewPanelTest
{
    @Test
    void placementPickedInThePreviewIsShownInTheControls()
    {
        FactoryVariableDataSet dataSet = new FactoryVariableDataSet(null);
        dataSet.addColumn(IVariableDataFactory.Type.text, false);
        dataSet.addColumn(IVariableDataFactory.Type.text, false);
        dataSet.setValue(0, 0, "Anna", false);
        dataSet.setValue(1, 0, "Ben", false);
        // The placement index matches the column index, so placement 1, 120 wide, belongs to the
        // second column.
        dataSet.setPlacement(0, new Rectangle(10, 10, 50, 20), false);
        dataSet.setPlacement(1, new Rectangle(100, 100, 120, 40), false);
        BufferedImage bi = new BufferedImage(1000, 1000, BufferedImage.TYPE_3BYTE_BGR);
        JAISourceImage image = new JAISourceImage(PlanarImage.wrapRenderedImage(bi),
            new ImageDimension(new Resolution(72, 72), new Dimension(1000, 1000)));
        PreviewPanel panel = new PreviewPanel(image, dataSet);
        // Selecting the first entry first means the controls start out showing placement 0, so the
        // later check sees a change.
        panel.setSelectedData(0, 0);

        // the user clicks the second placement in the preview
        ((VDPlacementPanel) panel.getComponent(0)).select(1);

        // x, y, width, height
        List<InchEdit> edits = all(panel, InchEdit.class);
        // Placement 1's width of 120 must show as 120 mm within 0.5; placement 0's width, 50,
        // would fail.
        assertEquals(120, edits.get(2).getmmValue(), 0.5);
    }
}
