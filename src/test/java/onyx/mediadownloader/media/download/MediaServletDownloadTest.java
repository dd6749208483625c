/*
 * Runs the Media servlet inside an embedded Jetty server on a free port and drives it with the
 * downloader's ServletConnection and filters. The first test checks each answer in turn: versions,
 * printers, media, the download, the PrnInst build and the media install. Before starting the
 * server it lays out a versions file, a MediaMap for version 1.0 and a media zip under
 * target/test-media, writing the zip's size into the map so the later size check compares the
 * served file with what the map announced. The server is stopped in finally, so a failed check
 * does not leave it running. The last two tests read media XML straight from a string.
 */
package onyx.mediadownloader.media.download;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import onyx.framework.utils.XMLUtil;
import onyx.web.media.data.ManufacturerInfo;
import onyx.web.media.data.MediaConfigInfo;
import onyx.web.media.data.MediaInfo;
import onyx.web.media.data.MediaXmlReader;
import onyx.web.media.data.PrinterInfo;
import onyx.web.media.servlet.Media;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.ee8.servlet.ServletContextHandler;
import org.eclipse.jetty.ee8.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Media servlet, hosted in a servlet container, answers versions, printers,
 * media and a download; the downloader's filters read those answers, install the media and build a
 * PrnInst holding it. The servlet's data paths come from the test paths.properties
 * (target/test-media).
 */
class MediaServletDownloadTest
{
    /**
     * A fresh temporary folder receives the downloaded zip and the built files, kept apart from
     * the served data.
     */
    @TempDir
    Path install;

    @Test
    void listsAndDownloadsMedia() throws Exception
    {
        File data = new File("target/test-media");
        // The served folder is deleted first so files from an earlier run cannot change the
        // answers.
        FileUtils.deleteDirectory(data);
        // The zip's folders follow the mediagroup path of the MediaMap below
        // (Roll/Photo/OEMX/Glossy Set), under version folder 1.0 and manufacturer Epson.
        File zip = new File(data, "1.0/Medias/Epson/Roll/Photo/OEMX/Glossy Set/Glossy 260.zip");
        zip.getParentFile().mkdirs();
        new File(data, "logs").mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
        {
            // The zip holds a single .Settings.xml entry, and its text is what installMedia is
            // later expected to write out.
            out.putNextEntry(new ZipEntry(".Settings.xml"));
            out.write("<node name=\"Media\"/>".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        Files.writeString(new File(data, "versions.xml").toPath(),
                "<versions><version versionNum=\"1.0\" location=\"1.0\" logo=\"\" ad=\"\" adURL=\"\"/></versions>");
        // zipsize is taken from zip.length() after the zip stream is closed, so media.getSize()
        // later equals the byte count of the served file.
        Files.writeString(new File(data, "1.0/MediaMap.xml").toPath(), "<printers><printer name=\"Epson 9900\" manufacturer=\"Epson\">"
                + "<mediagroup path=\"'Roll', 'Photo', 'OEMX', 'Glossy Set'\"><media name=\"Glossy 260\" zipsize=\"" + zip.length()
                + "\" date=\"1700000000\"><mode name=\"Fine\" res=\"720\" pattern=\"Stochastic\"/></media></mediagroup></printer></printers>");

        // Port 0 lets the system pick a free port; the port actually bound is read back from the
        // first connector below.
        Server server = new Server(0);
        ServletContextHandler context = new ServletContextHandler(server, "/");
        context.addServlet(new ServletHolder(new Media()), "/Media");
        server.start();
        try
        {
            String address = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/Media";

            VersionDownloadFilter versions = new VersionDownloadFilter();
            new ServletConnection(versions).download(address + "?getVersions=true");
            // versions/version selects the version elements and item(0) the first of them;
            // @versionNum names its attribute.
            assertEquals("1.0", XMLUtil.getAttributeValue(XMLUtil.getNodes(versions.getXml(), "versions/version").item(0), "@versionNum"));

            InfoDownloadFilter printers = new InfoDownloadFilter();
            // With getPrinters the answer is grouped by manufacturer, so the printer is reached
            // through its manufacturer's list.
            new ServletConnection(printers).download(address + "?getPrinters=true&version=1.0");
            List<ManufacturerInfo> manufacturers = printers.getManufacturers();
            assertEquals("Epson", manufacturers.get(0).getName());
            assertEquals("Epson 9900", manufacturers.get(0).getPrinters().get(0).getName());

            InfoDownloadFilter medias = new InfoDownloadFilter();
            // The printer name goes into the query with its space written as '+'.
            new ServletConnection(medias).download(address + "?version=1.0&printer=Epson+9900&getMedias=true");
            PrinterInfo printer = medias.getPrinter();
            assertNotNull(printer);
            // The third segment of the mediagroup path, OEMX, comes back as the printer's OEM.
            assertEquals("OEMX", printer.getOEMs().iterator().next().getName());
            MediaConfigInfo config = printer.getConfigs().iterator().next();
            MediaInfo media = config.getMedias().get(0);
            assertEquals("Glossy 260", media.getName());
            assertEquals("720", media.getModes().get(0).getResolution());

            // The download URL and file as the downloader's frame builds them.
            File target = install.resolve("Epson 9900/Medias/Glossy Set/Glossy 260.zip").toFile();
            // The target's folders must exist before the filter writes the download into it.
            target.getParentFile().mkdirs();
            FileDownloadFilter download = new FileDownloadFilter(target, null, 0);
            // The download value joins manufacturer, config path and media name with '/' and is
            // encoded, turning slashes into %2F and spaces into '+'; ".zip" is appended after
            // encoding, and printer and media repeat the names.
            new ServletConnection(download).download(address + "?version=1.0&download="
                    + URLEncoder.encode("Epson/" + config.getPath() + "/" + media.getName(), "UTF-8") + ".zip&printer="
                    + URLEncoder.encode(printer.getName(), "UTF-8") + "&media=" + URLEncoder.encode(media.getName(), "UTF-8"));
            // The filter is closed before the size check, which reads the file's length from disk.
            download.close();
            assertEquals(media.getSize(), target.length());
            // The PrnInst built on the printer's media-less one holds the downloaded media.
            File noMedia = install.resolve("Epson.NoMedia").toFile();
            // The media-less PrnInst is a zip holding only an empty PrnInst.xml entry, and the
            // builder starts from it.
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(noMedia)))
            {
                out.putNextEntry(new ZipEntry("PrnInst.xml"));
                out.closeEntry();
            }
            File prnInst = install.resolve("Epson.PrnInst").toFile();
            // The built file is expected to keep PrnInst.xml and to place the zip's entries under
            // db/Medias/Glossy Set/Glossy 260/, matching the zip's parent folder and name.
            assertTrue(new PrnInstBuilder(prnInst.getPath(), noMedia.getPath()).addMedias(List.of(target.getPath())));
            try (ZipFile built = new ZipFile(prnInst))
            {
                assertNotNull(built.getEntry("PrnInst.xml"));
                assertNotNull(built.getEntry("db/Medias/Glossy Set/Glossy 260/.Settings.xml"));
            }
            File dest = install.resolve("db/Printers/Epson 9900/Medias/Glossy Set/Glossy 260").toFile();
            // installMedia unpacks the downloaded zip into dest, and the text read back must match
            // what was zipped.
            download.installMedia(null, dest);
            assertEquals("<node name=\"Media\"/>", Files.readString(new File(dest, ".Settings.xml").toPath()));

            // A path leaving the media folder is refused: nothing is sent.
            File outside = install.resolve("x.zip").toFile();
            FileDownloadFilter refused = new FileDownloadFilter(outside, null, 0);
            // ..%2F decodes to ../, a path climbing out to versions.xml; the servlet must send
            // nothing, so the target stays at length 0.
            new ServletConnection(refused).download(address + "?version=1.0&download=..%2Fversions.xml&printer=p&media=m");
            refused.close();
            assertEquals(0, outside.length());
        }
        finally
        {
            server.stop();
        }
    }

    /**
     * The empty group must neither add a row nor stop the load; only the group holding a media
     * gives a row.
     */
    @Test
    void tableLoadsPrinterWithEmptyMediaGroup() throws Exception
    {
        // A media group with no media, next to one with a media: the table shows the one row.
        MediaXmlReader reader = new MediaXmlReader(new ByteArrayInputStream(("<printers><printer name=\"Epson 9900\" manufacturer=\"Epson\">"
                + "<mediagroup path=\"'Roll', 'Photo', 'OEMX', 'Empty Set'\"/>"
                + "<mediagroup path=\"'Roll', 'Photo', 'OEMX', 'Glossy Set'\"><media name=\"Glossy 260\" zipsize=\"10\" date=\"1700000000\"/></mediagroup>"
                + "</printer></printers>").getBytes(StandardCharsets.UTF_8)));
        reader.read();
        assertEquals(1, new MediaDownloadTableModel(reader.getPrinter()).getRowCount());
    }

    @Test
    void sortsAPrinterWithoutManufacturerFirst() throws Exception
    {
        // A printer with no manufacturer attribute next to a named one, sorted as the frame sorts them.
        MediaXmlReader reader = new MediaXmlReader(new ByteArrayInputStream(("<printers><printer name=\"Generic\"/>"
                + "<printer name=\"Epson 9900\" manufacturer=\"Epson\"/></printers>").getBytes(StandardCharsets.UTF_8)));
        reader.read();
        // The manufacturers are copied into a list because Collections.sort needs a List, and it
        // orders them by their natural order.
        List<ManufacturerInfo> manufacturers = new ArrayList<ManufacturerInfo>(reader.getManufacturers());
        Collections.sort(manufacturers);
        // A printer with no manufacturer attribute yields a manufacturer with a null name, which
        // sorts ahead of the named ones.
        assertEquals(null, manufacturers.get(0).getName());
        assertEquals("Epson", manufacturers.get(1).getName());
    }
}
