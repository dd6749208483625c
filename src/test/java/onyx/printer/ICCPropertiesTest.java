/*
 * Writes the JDK's built-in sRGB ICC profile to a temporary file, wraps it as ICC mode data
 * through ModeDataFactory, and checks the version string that ICCProperties derives from that
 * data.
 */
package onyx.printer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.vfs.VFS;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import onyx.printer.modedata.ModeDataFactory;

class ICCPropertiesTest
{
    /** The header packs minor and bug-fix version into one byte: Java's sRGB profile is 2.3. */
    @Test
    void versionOfAnIccTable(@TempDir Path dir) throws Exception
    {
        File table = dir.resolve("sRGB.icc").toFile();
        // getData returns the profile's whole byte image, header included, so the file is a
        // complete ICC profile.
        Files.write(table.toPath(), ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData());
        // Nothing is written at this path; only its resolved name is passed on.
        File swatch = dir.resolve("sRGB.swa").toFile();
        IModeData data = ModeDataFactory.build(CMSType.ICC, "sRGB",
            new TableFile(CMSType.ICC, VFS.getManager().resolveFile(table.getAbsolutePath())),
            new SwatchFile(CMSType.ICC, VFS.getManager().resolveFile(swatch.getAbsolutePath())), null);
        assertEquals("2.3.0.0", new ICCProperties(data).getVersion());
    }
}
