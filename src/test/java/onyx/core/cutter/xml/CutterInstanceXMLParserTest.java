/*
 * Parses a hand-written cutter list and a missing file with CutterInstanceXMLParser. The expected
 * results define which elements are kept, where reading stops, how Enabled is read and what a
 * missing file gives.
 */
package onyx.core.cutter.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CutterInstanceXMLParserTest
{
    @TempDir
    Path dir;

    @Test
    void readsQualifyingCuttersAndStopsAtAForeignElement() throws Exception
    {
        final File f = dir.resolve("cutters.xml").toFile();
        Files.writeString(f.toPath(), "<Cutter_List>"
                + "<Cutter Name='A' Enabled='1' DLL_Name='a.dll' Settings_Name='s1' X='1' Y='2'/>"
                + "<Cutter Name='short' Enabled='1'/>"
                + "<Cutter Name='B' Enabled='yes' DLL_Name='b.dll' Settings_Name='s2' X='1' Y='2'/>"
                + "<Other/>"
                + "<Cutter Name='C' Enabled='1' DLL_Name='c.dll' Settings_Name='s3' X='1' Y='2'/>"
                + "</Cutter_List>");
        final List<CutterInstance> list = new CutterInstanceXMLParser().parse(f);
        // Only A and B are kept: short lacks DLL_Name, Settings_Name, X and Y, and C comes after
        // the foreign Other element.
        assertEquals(2, list.size());
        assertEquals("A", list.get(0).deviceName);
        assertTrue(list.get(0).enabled);
        // The instance name is taken from Settings_Name.
        assertEquals("s1", list.get(0).deviceInstance);
        // Enabled='yes' gives false, so the test expects only '1' to mean enabled.
        assertFalse(list.get(1).enabled);
    }

    @Test
    void missingFileGivesNull()
    {
        assertNull(new CutterInstanceXMLParser().parse(dir.resolve("none.xml").toFile()));
    }
}
