/*
 * Builds cut jobs in memory, saves each with CutFileXMLUtils.writeXML into a JUnit temporary
 * folder, reads the file back with readXML and compares the fields it set. The first job also goes
 * through CutFileInfoXMLParser, which reads the same file separately. The second job checks that
 * an ampersand in layer and setting names survives the save.
 */
package onyx.core.cutfile.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Path;
import java.util.Iterator;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutPath;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutfile.CutRotation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A cut job saved by the cut server (CutDocument.save) reads back with its layers, paths, marks
 * and job parameters, and the hot-folder index reads the cutter it is meant for.
 */
class CutFileXMLRoundTripTest
{
    @Test
    void savedJobReadsBackAndItsInfoNamesTheCutter(@TempDir Path dir)
    {
        CutFile file = new CutFile();
        file.jobName = "poster";
        file.deviceName = "GCC_TEST";
        file.deviceInstance = "left";
        file.rotation = CutRotation.ROTATE_90;
        file.xCopies = 2;
        file.addRegistrationMark(new CutRegMark(0, 0, "TL"));
        file.addRegistrationMark(new CutRegMark(5000, 0, "TR"));
        CutLayer layer = new CutLayer("CutContour");
        layer.addPath(new Rectangle(1000, 1000, 2000, 500));
        layer.addPath(new Rectangle(3500, 1000, 500, 500));
        // Only the second, smaller path is hidden, so reading back the second path as invisible
        // also shows that path order is kept.
        layer.getPaths().getLast().setVisible(false);
        file.addLayer(layer);

        File xml = dir.resolve("poster.xml").toFile();
        // writeXML reports success as a boolean; asserting it stops the test here instead of
        // letting readXML meet a missing or partial file.
        assertEquals(true, CutFileXMLUtils.writeXML(file, xml));

        CutFile read = CutFileXMLUtils.readXML(xml.getAbsolutePath(), null);
        assertNotNull(read);
        assertEquals("GCC_TEST", read.deviceName);
        assertEquals(CutRotation.ROTATE_90, read.rotation);
        assertEquals(2, read.xCopies);
        assertEquals(2, read.getRegistrationMarks().size());
        assertEquals(1, read.getLayers().size());
        // The job has one layer, so the first element of the read layers is the saved one.
        CutLayer readLayer = read.getLayers().iterator().next();
        assertEquals("CutContour", readLayer.getName());
        Iterator<CutPath> paths = readLayer.getPaths().iterator();
        // A bounding box equal to the source rectangle (1000,1000, 2000 by 500) shows the
        // coordinates come back unscaled.
        assertEquals(new Rectangle(1000, 1000, 2000, 500), paths.next().calculateBoundingBox());
        assertFalse(paths.next().isVisible());

        // Both the job name and the file's base name are poster, so the file-name check cannot
        // tell which one it comes from.
        CutFileInfo info = new CutFileInfoXMLParser(null).parse(xml);
        assertEquals("GCC_TEST", info.deviceModel);
        assertEquals("left", info.deviceInstance);
        assertEquals("poster", info.jobName);
        assertEquals("poster", info.getFileName());
    }

    @Test
    void layerNamedWithAnAmpersandReadsBack(@TempDir Path dir)
    {
        CutFile file = new CutFile();
        file.deviceName = "GCC_TEST";
        // An ampersand must be escaped when written as XML, so a bare one in the file would make
        // it unreadable.
        CutLayer layer = new CutLayer("Cut & Crease");
        layer.setCutLayerSettingName("Kiss & Cut");
        layer.addPath(new Rectangle(1000, 1000, 2000, 500));
        file.addLayer(layer);

        File xml = dir.resolve("crease.xml").toFile();
        assertEquals(true, CutFileXMLUtils.writeXML(file, xml));

        CutFile read = CutFileXMLUtils.readXML(xml.getAbsolutePath(), null);
        assertNotNull(read);
        CutLayer readLayer = read.getLayers().iterator().next();
        assertEquals("Cut & Crease", readLayer.getName());
        assertEquals("Kiss & Cut", readLayer.getCutLayerSettingName());
    }
}
