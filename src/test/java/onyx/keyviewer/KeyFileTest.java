/*
 * Checks two parts of the key viewer. The first test checks that, with only Java running, the
 * provider loads no key. It then builds a tree root → hardware key → four items, writes it with
 * KeyWriter to a temporary file and reads it back through KeyReader, checking each value that
 * comes back. The second test checks the file chooser's filter built from a semicolon-separated
 * extension list.
 */
package onyx.keyviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import onyx.framework.ui.OnyxApp;
import onyx.security.provider.haspEx.HaspProvider;

/**
 * The key viewer finds no key here (the key device's stand-in answers "no key"); a saved
 * key-info file opens again with the same tree and is listed after the attached keys.
 */
class KeyFileTest
{
    @Test
    void noKeyIsFoundAndASavedKeyFileOpensAgain(@TempDir Path dir) throws Exception
    {
        // Java-only mode is switched on only around the key lookup and switched off again in
        // finally, so a failing assertion cannot leave the static flag set for later tests.
        OnyxApp.setRunJavaOnly(true);
        try
        {
            // The reset comes before the lookup so loadNextKey does not go on from a state left
            // behind by another test.
            HaspProvider.getInstance().resetSecurityExProvider();
            assertFalse(HaspProvider.getInstance().loadNextKey());
        }
        finally
        {
            OnyxApp.setRunJavaOnly(false);
        }

        KeyItem root = new KeyItem("root", false);
        KeyItem key = new KeyItem("haspsrm_hardware", true);
        key.addKeyItem(new KeyItem("serial_number", true, "SRM-1234"));
        key.addKeyItem(new KeyItem("active_rips", true, 2));
        // The three values are shifted into separate fields of one int: 2030 << 16 = 133038080, 6
        // << 8 = 1536, plus 15 gives 133039631; 6 and 15 fit in 8 bits, so no field overlaps
        // another.
        key.addKeyItem(new KeyItem("expires", true, new KeyDate((2030 << 16) | (6 << 8) | 15)));
        KeyItem server = new KeyItem("Server", false);
        // The concurrency count is set on the Server node itself, not as a child item, and is
        // asserted after reading, so the writer must carry it too.
        server.setTotalNumOfConcurrencies(3);
        server.addKeyItem(new KeyItem("hot_folders", true, Boolean.TRUE));
        key.addKeyItem(server);
        root.addKeyItem(key);

        File file = dir.resolve("1234.keyfile").toFile();
        assertTrue(new KeyWriter(root).write(file));

        KeyReader reader = new KeyReader();
        assertTrue(reader.open(file));
        reader.close();
        // getOpenedKeys is static and may already hold keys, so the file just opened is taken from
        // the end of the list.
        KeyItem read = KeyReader.getOpenedKeys().get(KeyReader.getOpenedKeys().size() - 1);
        assertEquals("SRM-1234", KeyViewerUtil.getSerialNumber(read));
        // Children keep insertion order, so index 1 is active_rips, 2 is expires and 3 is Server;
        // the checks below rely on that order surviving the round trip.
        KeyItem readKey = read.getKeyItems().get(0);
        assertEquals(2, readKey.getKeyItems().get(1).getValue());
        assertEquals((2030 << 16) | (6 << 8) | 15, ((KeyDate) readKey.getKeyItems().get(2).getValue()).getDate());
        KeyItem readServer = readKey.getKeyItems().get(3);
        assertEquals(3, readServer.getTotalNumOfConcurrencies());
        assertEquals(Boolean.TRUE, readServer.getKeyItems().get(0).getValue());

        // A file that is not a key-info file is refused
        File other = dir.resolve("other.keyfile").toFile();
        // The file has the same .keyfile extension as the valid one, so the refusal comes from
        // what the file holds, not from its name.
        Files.writeString(other.toPath(), "<options/>");
        assertFalse(reader.open(other));
    }

    @Test
    void theUpdateKeyDialogListsKeyAndV2cFilesOnly()
    {
        // showDialog returns CANCEL_OPTION at once, so showOpenDialog sets up its filter without
        // blocking on a window.
        KeyFileChooser chooser = new KeyFileChooser()
        {
            @Override
            public int showDialog(Component parent, String approveButtonText)
            {
                return CANCEL_OPTION;
            }
        };
        // the extensions KeyViewerFrame's update key passes
        chooser.showOpenDialog(null, "update", "key;v2c", "update files");
        FileFilter filter = chooser.getFileFilter();
        // update.V2C is accepted, so the match ignores case, while a .keyfile name is refused, so
        // the whole extension must match.
        assertTrue(filter.accept(new File("update.V2C")));
        assertTrue(filter.accept(new File("update.key")));
        assertFalse(filter.accept(new File("update.keyfile")));
    }
}
