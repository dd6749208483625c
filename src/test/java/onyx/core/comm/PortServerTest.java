package onyx.core.comm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import onyx.core.comm.portserver.PortServer;

/**
 * The port server shares a serial port of this machine: a RemoteRS232Port opens it through the
 * server, writes and closes it, and the bytes come out of the serial line. The serial line is a
 * pseudo terminal held by a small python3 process (RXTX's native library must be on
 * java.library.path).
 */
class PortServerTest
{
    private static final String HOLDER =
        "import os,pty,tty\n"
        + "m,s=pty.openpty(); tty.setraw(s)\n"
        + "print(os.ttyname(s),flush=True)\n"
        + "d=b''\n"
        + "while not d.endswith(b'END'): d+=os.read(m,1024)\n"
        + "print(d.decode('latin-1'),flush=True)\n";

    @Test
    void remoteSerialPortOpensWritesAndClosesThroughTheServer() throws Exception
    {
        Process holder = new ProcessBuilder("python3", "-c", HOLDER).redirectErrorStream(true).start();
        try
        {
            BufferedReader line = new BufferedReader(new InputStreamReader(holder.getInputStream(), StandardCharsets.UTF_8));
            String tty = line.readLine();
            // RXTX only offers the ports it is told about or finds under the usual names.
            System.setProperty("gnu.io.rxtx.SerialPorts", tty);

            PortServer.main(new String[0]);
            waitForServer();

            RemoteRS232Port port = new RemoteRS232Port(tty, 9600, 8, 1, 0, 0);
            port.serverAddress = "127.0.0.1";
            assertEquals(0, port.open());
            // the label text is Latin-1: its e acute is the one byte 0xE9, no valid UTF-8 on its own
            port.write("IN;PU0,0;PD100,100;LBCaf\u00e9\u0003;".getBytes(StandardCharsets.ISO_8859_1));
            port.write("END".getBytes());
            assertEquals(0, port.close());

            assertTrue(holder.waitFor(20, TimeUnit.SECONDS), "the serial line got no END");
            assertEquals("IN;PU0,0;PD100,100;LBCaf\u00e9\u0003;END", line.readLine());
        }
        finally
        {
            holder.destroy();
        }
    }

    @Test
    void aClientThatDropsItsConnectionLeavesTheSerialPortToTheNextClient() throws Exception
    {
        Process holder = new ProcessBuilder("python3", "-c", HOLDER).redirectErrorStream(true).start();
        try
        {
            BufferedReader line = new BufferedReader(new InputStreamReader(holder.getInputStream(), StandardCharsets.UTF_8));
            String tty = line.readLine();
            System.setProperty("gnu.io.rxtx.SerialPorts", tty);

            PortServer.main(new String[0]);
            waitForServer();

            // The first client opens the port and goes away without closing it.
            RemoteRS232Port first = new RemoteRS232Port(tty, 9600, 8, 1, 0, 0);
            first.serverAddress = "127.0.0.1";
            assertEquals(0, first.open());
            first.disconnectFromServer();
            // The next client comes a little later (an open that meets a held port waits 30 s).
            Thread.sleep(2000);

            RemoteRS232Port next = new RemoteRS232Port(tty, 9600, 8, 1, 0, 0);
            next.serverAddress = "127.0.0.1";
            assertTimeoutPreemptively(Duration.ofSeconds(60), () ->
            {
                assertEquals(0, next.open());
                next.write("IN;PU0,0;END".getBytes());
                assertEquals(0, next.close());
            });

            assertTrue(holder.waitFor(20, TimeUnit.SECONDS), "the serial line got no END");
            assertEquals("IN;PU0,0;END", line.readLine());
        }
        finally
        {
            holder.destroy();
        }
    }

    private static void waitForServer() throws InterruptedException
    {
        for (int i = 0; i < 50; i++)
        {
            try (Socket s = new Socket("127.0.0.1", PortServer.PORT_SERVER_PORT))
            {
                return;
            }
            catch (java.io.IOException e)
            {
                Thread.sleep(100);
            }
        }
    }
}
