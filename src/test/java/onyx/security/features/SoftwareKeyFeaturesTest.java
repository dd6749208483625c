/*
 * Builds a small options XML with one option and one printer entry. It passes that file, an output
 * path and a host ID to main, then checks the three FEATURE lines written.
 */
package onyx.security.features;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SoftwareKeyFeatures.main writes the features file from an options XML (the signing tool it then
 * runs is not on this machine).
 */
class SoftwareKeyFeaturesTest
{
    @Test
    void mainWritesTheFeaturesFileFromTheOptionsXml(@TempDir Path dir) throws Exception
    {
        Path xml = dir.resolve("Features.xml");
        Files.writeString(xml, "<features>"
            + "<option name=\"LAYOUT\" value=\"1\" expires=\"1-jan-2030\"/>"
            + "<printers><P1205 expires=\"permanent\">yes</P1205></printers>"
            + "</features>");
        Path out = dir.resolve("options.lic");

        SoftwareKeyFeatures.main(new String[] { xml.toString(), out.toString(), "987747747474" });

        List<String> lines = Files.readAllLines(out);
        // One line for each XML entry, plus a product line that uses HOSTID=ANY instead of the
        // given host ID.
        assertEquals(3, lines.size());
        assertEquals("FEATURE prod ocelmgrd 1.000 permanent uncounted HOSTID=ANY SIGN=0", lines.get(0));
        // Only the product line's position is fixed; these two are found with contains, so their
        // order is not checked. The option's value attribute becomes NOTICE, and the printer's
        // element text does the same in the next line.
        assertTrue(lines.contains("FEATURE LAYOUT ocelmgrd 1.000 1-jan-2030 uncounted NOTICE=\"1\" HOSTID=987747747474 SIGN=0"));
        assertTrue(lines.contains("FEATURE P1205 ocelmgrd 1.000 permanent uncounted NOTICE=\"yes\" HOSTID=987747747474 SIGN=0"));
    }
}
