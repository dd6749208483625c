/*
 * Runs a local server socket on a free port that sends one barcode reply to its first client and
 * then reads until that client closes. The driver connects over TCP/IP, enables its roll server
 * and reads one reply. The reply must yield the barcode, with no rotation even though the barcode
 * ends in 9.
 */
package onyx.cutters.summa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

import onyx.core.comm.TCPIPPort;
import onyx.core.cutfile.CutRotation;
import onyx.core.cutfile.RollJobInfo;

/**
 * The roll server reads a scanned barcode from a Summa cutter on a TCP/IP port: the reply is
 * "<BC>", one orientation character, then the ten barcode characters.
 */
class SummaCutterDriverTest
{
    @Test
    void barcodeWithANineIsNotTurnedUnlessTheOrientationIsNine() throws Exception
    {
        try (ServerSocket cutter = new ServerSocket(0))
        {
            Thread reply = new Thread(() -> {
                try (Socket s = cutter.accept())
                {
                    // Orientation character '0' is followed by a barcode whose last character is
                    // '9', so the rotation has to come from the orientation character alone.
                    s.getOutputStream().write("<BC>0ROLL000009".getBytes("US-ASCII"));
                    InputStream in = s.getInputStream();
                    // Draining the input keeps the connection open until the driver closes its
                    // end.
                    while (in.read() != -1)
                        ;
                }
                catch (Exception e)
                {
                }
            });
            reply.start();

            SummaCutterDriver driver = new SummaCutterDriver(new TCPIPPort("localhost", cutter.getLocalPort()));
            driver.enableRollServer();
            RollJobInfo info = driver.readRollServer();
            // The ten-second limit keeps a stuck reply thread from hanging the test.
            reply.join(10000);

            assertEquals("ROLL000009", info.barcode);
            assertEquals(CutRotation.ROTATE_0, info.rotate);
        }
    }
}
