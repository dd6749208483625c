/*
 * Writes a one-layer job with one registration mark through a folder port, then reads the file the
 * port wrote back from the temporary folder. It checks that the cut path's header line is followed
 * directly by a tool line carrying the id and description passed to the writer. The port gets its
 * folder and file name and is opened before the write, and the file name set on it decides which
 * file is read back.
 */
package onyx.cutters.languages.xml;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import onyx.core.comm.FolderPort;
import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutRegMark;

/**
 * The Elitron writer puts the whole job into one XML file, each cut path with the tool it is cut
 * with.
 */
class CutFileElitronXMLUtilsTest
{
    @TempDir
    Path folder;

    @Test
    void wholeJobCarriesTheToolInEachPath() throws Exception
    {
        FolderPort port = new FolderPort(false, true, null);
        port.setFolder(folder.toString());
        port.setFile("job_sign.xml");

        CutFile file = new CutFile();
        file.jobName = "job";
        file.fileName = "sign.xml";
        file.deviceName = "ELITRON";
        file.addRegistrationMark(new CutRegMark(1000, 1000, "onyx"));
        CutLayer layer = new CutLayer("cut");
        layer.addPath(new Rectangle(2000, 2000, 1000, 1000));
        file.addLayer(layer);

        port.open();
        // The writer reports success as a boolean, and the id 3 and description given here must
        // reappear verbatim in the tool element checked below.
        assertTrue(CutFileElitronXMLUtils.writeElitronXML(file, port, 3, "Drag Knife", false));

        File xml = new File(folder.toFile(), "job_sign.xml");
        String out = new String(Files.readAllBytes(xml.toPath()), "UTF-8");
        // The match includes the newline and the two tabs of indentation, so any change in the
        // writer's layout fails this check; the whole output is passed as the failure message to
        // show what was written.
        assertTrue(out.contains("<cut-path layer=\"cut\" visible=\"true\">\n\t\t<tool id=\"3\" description=\"Drag Knife\"/>\n"), out);
    }
}
