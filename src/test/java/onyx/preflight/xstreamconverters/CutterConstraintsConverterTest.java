package onyx.preflight.xstreamconverters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.Collections;

import com.thoughtworks.xstream.XStream;

import onyx.core.cutfile.CutFile;
import onyx.core.cutter.CutterConstraints;
import onyx.core.process.IRipable;
import onyx.cutters.summa.SummaFCutterConstraints;

/**
 * A saved job keeps its cutter's constraints (margins and mark gutters) but not who listened to
 * them: the page manager that reads the job listens to the read constraints afresh.
 */
class CutterConstraintsConverterTest
{
    /** A cutter's constraints as a cutter type makes them (margins fixed, gutters adjustable). */
    static class PlotterConstraints extends CutterConstraints
    {
        PlotterConstraints()
        {
            super(100, 200, 300, 400, 10, 20, 30, 40);
        }

        @Override
        public Collection<IRipable> getRipables()
        {
            return Collections.emptyList();
        }

        @Override
        public Collection<CutterMarkToPlace> getMarks(Rectangle clipRect, Rectangle printArea, CutFile job)
        {
            return Collections.emptyList();
        }
    }

    @Test
    void constraintsComeBackWithTheirGuttersAndNoListeners()
    {
        PlotterConstraints saved = new PlotterConstraints();
        // Neither value is among those the constructor passes, so a match after reading shows they
        // came from the XML.
        saved.leftMarkGutter = 1234;
        saved.bottomMarkGutter = 77;
        // A listener is registered so that the check for "listeners" in the XML below has
        // something to leave out.
        saved.addCutterConstraintsChangeListener(c -> { });

        XStream xs = new XStream();
        xs.allowTypesByWildcard(new String[] { "onyx.**" });
        xs.registerConverter(new CutterConstraintsConverter(CutterConstraints.class));
        String xml = xs.toXML(saved);
        // Listeners must not be written; whoever reads the constraints attaches their own.
        assertFalse(xml.contains("listeners"));

        PlotterConstraints read = (PlotterConstraints) xs.fromXML(xml);
        assertEquals(1234, read.leftMarkGutter);
        assertEquals(77, read.bottomMarkGutter);
        assertEquals(saved.topPhysicalMargin, read.topPhysicalMargin);
        assertEquals(saved, read);
        // the read constraints take new listeners
        read.addCutterConstraintsChangeListener(c -> { });
    }

    /** A saved Summa F nest comes back with its marks and barcodes to place. */
    @Test
    void summaFMarksAndBarcodesComeBack()
    {
        SummaFCutterConstraints saved = new SummaFCutterConstraints(false, false);
        XStream xs = new XStream();
        // The allow list takes java.** here, wider than the first test's.
        xs.allowTypesByWildcard(new String[] { "onyx.**", "java.**" });
        xs.registerConverter(new CutterConstraintsConverter(CutterConstraints.class));
        CutterConstraints read = (CutterConstraints) xs.fromXML(xs.toXML(saved));

        // The same rectangle serves as clip and print area; the count is compared with the saved
        // constraints' own, so the test holds however many marks Summa F places.
        Rectangle area = new Rectangle(10000, 10000, 100000, 100000);
        Collection<CutterConstraints.CutterMarkToPlace> marks = read.getMarks(area, area, null);
        assertEquals(saved.getMarks(area, area, null).size(), marks.size());
        for (CutterConstraints.CutterMarkToPlace m : marks)
            assertNotNull(m.mark);
    }
}
