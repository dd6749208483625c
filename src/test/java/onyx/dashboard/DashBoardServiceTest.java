/*
 * Starts one HTTP server for the whole class on a free port, using the dashboard's router. Before
 * starting it, the setup points the service at a generated configuration through a system property
 * and moves user.dir beneath the temporary folder. All tests share that server, the static client
 * and the queue folder of "P 1". Some tests go through the routes, while others call the printer,
 * quickset and localization classes directly. Tests that write into the queue (upload, modify) and
 * tests that read it work on the same folder, so their file checks depend on what the setup and
 * the other tests leave there.
 */
package onyx.dashboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import onyx.dashboard.localization.LocalizationUtil;
import onyx.dashboard.utils.Printer;
import onyx.dashboard.utils.Quickset;
import org.restlet.Server;
import org.restlet.data.Protocol;

/**
 * An HTTP client gets the printer list and a job list, uploads a job and changes one, gets
 * a printer's ports and devices and the print history, answered by the dashboard's routes over a
 * queue folder made for the test (AutoServ file with one printer, its Info/QueueXML.info and
 * Info/PrinterXML.Info) and a print history database in records/ beside the service's folder;
 * a queue whose printer info is not written yet still lists its jobs; the localization tool's
 * pages link each other by the names they are written under.
 */
class DashBoardServiceTest
{
    @TempDir
    static Path dir;

    static Server server;
    static String base;
    /**
     * Input folder of printer "P 1"; the upload and modify tests look for the files they expect
     * here.
     */
    static File input;
    static final HttpClient client = HttpClient.newHttpClient();
    /**
     * Saved before start() changes user.dir, so stop() can restore it.
     */
    static final String userDir = System.getProperty("user.dir");

    @BeforeAll
    static void start() throws IOException
    {
        // The printer name contains a space, which the request URLs encode as %20.
        input = dir.resolve("Queue/P 1").toFile();
        Files.createDirectories(input.toPath().resolve("Info"));
        // One job "poster_pdf" with 2 copies of Glossy media, and one device d1 shown as "Dev A";
        // the job, modify and devices tests rely on these values.
        Files.writeString(input.toPath().resolve("Info/QueueXML.info"),
                "<queue_info><jobs><job><id job_name=\"poster_pdf\" status=\"Ready\"/><media>Glossy</media>"
                        + "<copies>2</copies><width>10</width><height>20</height></job></jobs><printers><printer name=\"d1\" display_name=\"Dev A\""
                        + " media=\"Glossy\" status=\"Idle\" placement=\"0\" trigger_flags=\"0\" pagesize=\"A4\" printmaxx=\"1\" printmaxy=\"2\"/>"
                        + "</printers></queue_info>");
        // Written as an empty root element; a later test shows that a queue missing this file
        // still lists its jobs.
        Files.writeString(input.toPath().resolve("Info/PrinterXML.Info"), "<printer_info/>");
        Path config = dir.resolve("AutoServ.cfg");
        // Two printers are configured: "P 1" with this input folder and a work folder beneath it,
        // and "P2" whose input folder is never created, yet P2 must still appear in the printer
        // list.
        Files.writeString(config, "DisplayMode { 1 }\nPrinter { \"P 1\" InputFolder { \"" + input.getPath()
                + "\" } WorkFolder { \"" + input.getPath() + "/Work/\" } }\n"
                + "Printer { \"P2\" InputFolder { \"" + dir.resolve("Queue/P2") + "\" } WorkFolder { \"w/\" } }\n");
        // Set before the router is built, so the service finds this configuration instead of its
        // usual one.
        System.setProperty("onyx.dashboard.autoserv", config.toString());
        // The service runs from <root>/Server/Dashboard: its databases are in <root>/records.
        System.setProperty("user.dir", Files.createDirectories(dir.resolve("Server/Dashboard")).toString());

        // Binding port 0 and closing the socket again yields a free port number, which the server
        // then binds.
        int port;
        try (ServerSocket s = new ServerSocket(0))
        {
            port = s.getLocalPort();
        }
        server = new Server(Protocol.HTTP, port, DashBoardServiceApp.createRouter());
        server.start();
        // Every route lives under /onyx, and the list responses echo this base in their uri
        // attributes.
        base = "http://localhost:" + port + "/onyx";
    }

    @AfterAll
    static void stop()
    {
        // Restores both properties so that later test classes see the original user.dir and no
        // configuration override.
        server.stop();
        System.clearProperty("onyx.dashboard.autoserv");
        System.setProperty("user.dir", userDir);
    }

    /**
     * Builds and sends the request and reads the body as a string; transport failures surface as
     * exceptions from the client.
     */
    private static HttpResponse<String> send(HttpRequest.Builder request) throws Exception
    {
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Builds a multipart POST to the jobs route of "P 1" from an even number of arguments, each a
     * part name followed by its value. Only the part named "jobfile" gets a file name and a PDF
     * content type, which marks it as the uploaded image.
     */
    private static HttpRequest.Builder upload(String... parts)
    {
        String boundary = "----part";
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < parts.length; i += 2)
        {
            body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(parts[i]).append('"');
            if (parts[i].equals("jobfile"))
                body.append("; filename=\"up.pdf\"\r\nContent-Type: application/pdf");
            body.append("\r\n\r\n").append(parts[i + 1]).append("\r\n");
        }
        // The closing boundary ends with two extra dashes, which tells the parser that no more
        // parts follow.
        body.append("--").append(boundary).append("--\r\n");
        return HttpRequest.newBuilder(URI.create(base + "/printers/P%201/jobs"))
                .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()));
    }

    @Test
    void listsPrintersAndJobs() throws Exception
    {
        HttpResponse<String> printers = send(HttpRequest.newBuilder(URI.create(base + "/printers")));
        assertEquals(200, printers.statusCode());
        // In the printer list the space in "P 1" is written as '+', while the job URIs below keep
        // %20.
        assertTrue(printers.body().contains("<printer name=\"P 1\" uri=\"" + base + "/printers/P+1\">"), printers.body());
        assertTrue(printers.body().contains("<printer name=\"P2\""), printers.body());
        // The list response carries a wildcard CORS origin header.
        assertEquals("*", printers.headers().firstValue("Access-Control-Allow-Origin").orElse(null));

        HttpResponse<String> jobs = send(HttpRequest.newBuilder(URI.create(base + "/printers/P%201/jobs?showData=true")));
        assertEquals(200, jobs.statusCode());
        assertTrue(jobs.body().contains("<job name=\"poster_pdf\" uri=\"" + base + "/printers/P%201/jobs/poster_pdf\">"), jobs.body());
        assertTrue(jobs.body().contains("<copies>2</copies>"), jobs.body());
        // Asking for the job in upper case still finds it, and the returned uri keeps the case
        // used in the request; an unknown name gives 404.
        HttpResponse<String> job = send(HttpRequest.newBuilder(URI.create(base + "/printers/P%201/jobs/POSTER_PDF")));
        assertTrue(job.body().contains("uri=\"" + base + "/printers/P%201/jobs/POSTER_PDF\">"), job.body());
        assertEquals(404, send(HttpRequest.newBuilder(URI.create(base + "/printers/P%201/jobs/other"))).statusCode());

        // No route, and a client that accepts only a type the resource does not offer.
        assertEquals(404, send(HttpRequest.newBuilder(URI.create(base + "/nothing"))).statusCode());
        assertEquals(406, send(HttpRequest.newBuilder(URI.create(base + "/printers")).header("Accept", "image/png")).statusCode());
    }

    @Test
    void uploadsAndModifiesJobs() throws Exception
    {
        // The upload name carries a backslash directory, yet only "up.pdf" is kept: the image
        // lands in EXTRA/ and the job file takes the name with its dot turned into an underscore.
        HttpResponse<String> ok = send(upload("jobfilename", "dir\\up.pdf", "jobfile", "%PDF-1.4",
                "jobparams", "<job><copies>3</copies><hold>1</hold></job>"));
        assertEquals(200, ok.statusCode(), ok.body());
        assertEquals("%PDF-1.4", Files.readString(input.toPath().resolve("EXTRA/up.pdf")));
        String jobFile = Files.readString(input.toPath().resolve("up_pdf.job"));
        // Copies 3 from the params become NumCopies 3, and the hold value 1 must show up as the
        // HoldFlags value the service writes.
        assertTrue(jobFile.contains("ImagePath { \"up.pdf\" }") && jobFile.contains("NumCopies { 3 }")
                && jobFile.contains("HoldFlags { 63 }"), jobFile);

        // Without the image part the upload is refused and nothing more lands in the queue.
        HttpResponse<String> missing = send(upload("jobfilename", "b.pdf", "jobparams", "<job/>"));
        assertEquals(400, missing.statusCode());
        assertFalse(new File(input, "b_pdf.job").exists());

        // A change sends only what differs from the queued job: copies 2 -> 5, media unchanged.
        HttpResponse<String> modify = send(HttpRequest.newBuilder(URI.create(base + "/printers/P%201/jobs/poster_pdf"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("jobparams=" + java.net.URLEncoder.encode(
                        "<job><copies>5</copies><media>Glossy</media></job>", StandardCharsets.UTF_8))));
        // The change was posted as a URL-encoded form field named jobparams that holds the job
        // XML.
        assertEquals(200, modify.statusCode());
        // Modify requests land as request*.rqx files in the input folder; exactly one is expected
        // here, so no other test may leave one in this folder.
        File[] requests = input.listFiles((d, n) -> n.startsWith("request") && n.endsWith(".rqx"));
        assertEquals(1, requests.length);
        String rqx = Files.readString(requests[0].toPath());
        assertTrue(rqx.contains("JobModify { \"poster_pdf\" AutoSrvUsr") && rqx.contains("NumCopies { 5 }"), rqx);
        assertFalse(rqx.contains("PrintMedia"), rqx);
    }

    @Test
    void listsPorts() throws Exception
    {
        // The printer comes from the service's static registry, and the ports route then reports
        // the settings applied to it here.
        Printer printer = AutoServ.getPrinter("P 1");
        // The plainest printer settings name no port.
        printer.updateSettings("<node name=\"Printer\"><node name=\"Active\" value=\"true\"/></node>");
        assertEquals(0, printer.portDataList.size());
        // PortName and PortData give the printer's own port, which is listed with an empty name,
        // while PortList adds named ports by type and value.
        printer.updateSettings("<node name=\"Printer\"><node name=\"PortName\" value=\"FILE\"/><node name=\"PortData\" value=\"/out\"/>"
                + "<node name=\"PortList\"><node name=\"Dev A\" type=\"FILE\" value=\"/a\"/></node></node>");

        HttpResponse<String> ports = send(HttpRequest.newBuilder(URI.create(base + "/printers/P%201/ports")));
        assertEquals(200, ports.statusCode());
        assertTrue(ports.body().contains("<port name=\"Dev A\" type=\"FILE\" data=\"/a\"")
                && ports.body().contains("<port name=\"\" type=\"FILE\" data=\"/out\""), ports.body());
    }

    @Test
    void listsPrintHistory() throws Exception
    {
        // The database is created only after the server has started, so the history route must
        // open it when a request arrives.
        Path db = dir.resolve("records/PrintHistory.db");
        Files.createDirectories(db.getParent());
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db); Statement s = c.createStatement())
        {
            // Several columns have no declared type, which SQLite accepts.
            s.executeUpdate("CREATE TABLE PrintRecord (id INTEGER, created_time INTEGER, modified_time INTEGER, print_start_time,"
                    + " print_end_time, printer, media, mode, page_size, width, height, page_count, support_physical_print_record, print_failed)");
            s.executeUpdate("CREATE TABLE PrintRecordJobs (id INTEGER, print_record_id INTEGER, jobname, total_area, size_str, copies,"
                    + " ink_use, resolution, pattern, process_time)");
            s.executeUpdate("CREATE TABLE PhysicalPrintRecord (id, created_time, modified_time, printrecord_id, print_start_time,"
                    + " print_end_time, print_status, print_info)");
            // One record with id 7 and 2 pages is inserted, and the job and physical-record tables
            // stay empty.
            s.executeUpdate("INSERT INTO PrintRecord (id, created_time, modified_time, width, height, page_count) VALUES (7, 5, 5, 10, 20, 2)");
        }

        HttpResponse<String> history = send(HttpRequest.newBuilder(URI.create(base + "/printhistory")));
        assertEquals(200, history.statusCode());
        assertTrue(history.body().contains("<PrintRecord id=\"7\">") && history.body().contains("<PageCount>2</PageCount>"), history.body());
    }

    @Test
    void readsAQuicksetWithAnInchMarkAndAnAmpersand() throws Exception
    {
        Path set = dir.resolve("inch.set");
        // The media value holds a double quote inside the braces.
        Files.writeString(set, "PrintMedia { 24\" Roll }\nNumCopies { 2 }\n");
        // The quickset name contains an ampersand, which must be escaped when written as XML.
        Quickset qs = Quickset.fromSetFile("Banner & Co", set.toString());
        assertEquals("24\" Roll", qs.media);
        String xml = qs.writeQuicksetXML(null);
        assertTrue(xml.contains("<name>Banner &amp; Co</name>"), xml);
    }

    @Test
    void readsTheDevicesOfAQueueWhoseInfoIsWrittenAfterStart() throws Exception
    {
        Path queue = dir.resolve("Queue/P3");
        // The printer object is made before its Info folder exists, so getDevices must read the
        // info written afterwards.
        Printer printer = new Printer("P3", queue.toString(), queue + "/Work/");
        Files.createDirectories(queue.resolve("Info"));
        Files.writeString(queue.resolve("Info/QueueXML.info"), "<queue_info><jobs/><printers><printer name=\"d1\" display_name=\"Dev B\""
                + " media=\"Glossy\" status=\"Idle\" placement=\"0\" trigger_flags=\"0\" pagesize=\"A4\" printmaxx=\"1\" printmaxy=\"2\"/>"
                + "</printers></queue_info>");
        assertEquals(1, printer.getDevices().size());
        // The device is looked up by its display name and keeps its internal name d1.
        assertEquals("d1", printer.getDevice("Dev B").name);
    }

    @Test
    void readsTheJobsOfAQueueWhosePrinterInfoIsNotWrittenYet() throws Exception
    {
        Path queue = Files.createDirectories(dir.resolve("Queue/P4/Info"));
        // Only the queue info is copied, and PrinterXML.Info is never written for this queue.
        Files.copy(input.toPath().resolve("Info/QueueXML.info"), queue.resolve("QueueXML.info"));
        // The input folder is the parent of Info, and the work folder path is never created.
        Printer printer = new Printer("P4", queue.getParent().toString(), queue.getParent() + "/Work/");
        assertEquals(1, printer.getJobs().size());
    }

    @Test
    void listsDevicesOfAnEncodedPrinter() throws Exception
    {
        HttpResponse<String> devices = send(HttpRequest.newBuilder(URI.create(base + "/printers/P%201/devices")));
        assertEquals(200, devices.statusCode());
        // In the device uri the space in "Dev A" becomes '+', while the printer part keeps %20.
        assertTrue(devices.body().contains("<device name=\"Dev A\" uri=\"" + base + "/printers/P%201/devices/Dev+A\"/>"), devices.body());
    }

    @Test
    void linksTheLocalizedPagesByTheNamesTheyAreWrittenUnder() throws Exception
    {
        // The localization tool reads its templates from this folder and writes its localized
        // pages back into it, so each test run starts with only the two templates.
        Path www = Files.createDirectories(dir.resolve("www"));
        // Each template links to the other by its template name.
        Files.writeString(www.resolve("jobsTemplate.html"), "<a href=\"devicesTemplate.html\">Devices</a>");
        Files.writeString(www.resolve("devicesTemplate.html"), "<a href=\"jobsTemplate.html\">Jobs</a>");
        LocalizationUtil.main(new String[] { "-tmpdir", www.toString(), "-strfile", www.resolve("strings.xml").toString(),
                "-tmxdir", www.toString() });
        // The German output of the jobs template is read back to find its single link.
        String jobs = Files.readString(www.resolve("jobs.DEU.html"));
        // The text between the first and the last quote is the link target, because the page holds
        // exactly one quoted attribute.
        String link = jobs.substring(jobs.indexOf('"') + 1, jobs.lastIndexOf('"'));
        // The link target must name a file that exists in the folder.
        assertTrue(Files.exists(www.resolve(link)), link);
    }
}
