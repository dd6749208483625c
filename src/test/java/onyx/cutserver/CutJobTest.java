package onyx.cutserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dimension;
import java.awt.Rectangle;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;

import org.junit.jupiter.api.Test;

/**
 * The job size the preview fits to the window is in file units (hundredths of a millimetre),
 * the unit Resolution.mm2Pixels converts; an empty job has no size.
 */
class CutJobTest
{
    @Test
    void jobSizeIsInFileUnits()
    {
        CutFile file = new CutFile();
        // An empty file gives 0 × 0, not a null size.
        assertEquals(new Dimension(0, 0), CutJob.calculateJobSize(file));

        CutLayer layer = new CutLayer("cut");
        layer.addPath(new Rectangle(0, 0, 30000, 11000));
        file.addLayer(layer);
        // Returned in file units without conversion: 30000 × 11000 units is 300 mm × 110 mm.
        assertEquals(new Dimension(30000, 11000), CutJob.calculateJobSize(file));
    }
}
