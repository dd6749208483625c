/*
 * Tests the shared-file streams in two ways. First, the SAX XML strategy saves a small named-node
 * tree and loads it back from a file whose name has a space and a percent sign. Second, the
 * streams are called directly, and each write, read, skip and close is checked against the
 * InputStream and OutputStream contracts. Each test works in a JUnit temporary directory.
 */
package onyx.repository.strategies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import onyx.framework.repository.NamedNode;
import onyx.repository.BasicNamedNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reads and writes repository files through the native shared-file streams (library OnxJNI from
 * stubs/native, found through java.library.path).
 */
class SharedFileStreamTest
{
    @TempDir
    Path dir;

    @Test
    void repositoryFileRoundTripsThroughTheSharedStreams()
    {
        // a name that needs URI escaping: the input stream opens File.toURI(), the output the path
        File file = dir.resolve("Media 100%.xml").toFile();
        NamedNode root = new BasicNamedNode("Printer");
        NamedNode media = root.createNamedNode("Glossy");
        media.setAttribute("width", "54");
        media.addTo(root);

        SAXXMLStrategy strategy = new SAXXMLStrategy();
        // save reports success as a boolean, so a false result fails the test here.
        assertEquals(true, strategy.save(file, root));
        // A fresh strategy does the load, so no state kept in the saving instance can make the
        // round trip pass.
        NamedNode loaded = new SAXXMLStrategy().load(file);

        assertNotNull(loaded);
        assertEquals("Printer", loaded.getName());
        assertEquals("54", loaded.getChild("Glossy").getAttribute("width"));
    }

    @Test
    void streamsFollowTheInputStreamRules() throws IOException
    {
        File file = dir.resolve("data.bin").toFile();
        // The old contents are longer than what is written next, so the check below shows the file
        // is truncated and not just overwritten from the start.
        Files.write(file.toPath(), "old contents that are longer".getBytes(StandardCharsets.US_ASCII));

        // writing replaces the whole file
        OutputStream out = new SharedFileOutputStream(file.getPath());
        out.write("abc".getBytes(StandardCharsets.US_ASCII));
        out.write('d');
        out.close();
        // A second close must not throw.
        out.close();
        assertEquals("abcd", new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII));

        InputStream in = new SharedFileInputStream(file.getPath());
        // All four bytes are still unread, so available reports 4.
        assertEquals(4, in.available());
        assertEquals('a', in.read());
        // Skips 'b' and 'c', leaving only 'd'.
        assertEquals(2, in.skip(2));
        byte[] buffer = new byte[8];
        // Only one byte is left, so read fills one slot of the eight-byte buffer and returns 1.
        assertEquals(1, in.read(buffer));
        assertEquals('d', buffer[0]);
        // At end of stream both read forms return -1 and skip returns 0.
        assertEquals(-1, in.read(buffer));
        assertEquals(-1, in.read());
        assertEquals(0, in.skip(5));
        in.close();
        // A closed stream must throw on read instead of returning -1.
        assertThrows(IOException.class, () -> in.read());

        // This constructor takes a File, unlike the String paths above; a file that does not exist
        // must throw instead of giving an empty stream.
        assertThrows(IOException.class, () -> new SharedFileInputStream(dir.resolve("missing.xml").toFile()));
    }
}
