/*
 * Uses TestRepository.printer to make a repository holding only the printer Jet. The first test
 * creates a media group, a media and modes through the printer model and checks the names, copied
 * settings and folders that result. The second test checks the details of a media whose colour
 * info is cleared. Each test gets its own temporary root, and the shared SystemRepository is
 * initialised again over it.
 */
package onyx.mediamanager.steps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import onyx.mediamanager.TestRepository;
import onyx.mediamanager.detailsui.MediaDetails;
import onyx.printer.DotPattern;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.printer.InkConfig;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The media library's "new mode" (ViewMediaLibraryStep.createNewMode) adds a mode named
 * NewMode, or NewMode1, NewMode2, ... when that name is taken, with the active mode's settings
 * (the printer's first dot pattern without one), and saves it under the media's folder.
 */
class NewModeTest
{
    @Test
    void newModeTakesTheNextFreeNameAndTheActiveModesSettings(@TempDir Path root) throws IOException
    {
        IPrinter printer = TestRepository.printer(root);
        Path folder = root.resolve("Printers").resolve("Jet");
        // An available dot pattern is added before any mode exists, since the first mode, made
        // with no source mode, takes the printer's first dot pattern.
        DotPattern smooth = new DotPattern("Smooth");
        smooth.setAvailable(true);
        printer.addDotPattern(smooth);

        IMediaGroup group = printer.createNewMediaGroup("NewMediaGroup", "NewMediaGroup");
        IMedia media = group.createNewMedia("NewMedia", "NewMedia", group);
        IMode first = media.createNewMode("NewMode", null, media, "NewMode", "NewMode");
        first.setPrintModeName("Quality");
        // NewMode is asked for again with first as the source: the name is taken, so 1 is
        // appended, and the print mode name and dot pattern are copied from first.
        IMode second = media.createNewMode("NewMode", first, media, "NewMode", "NewMode");

        assertEquals("NewMode", first.getName());
        assertEquals("NewMode1", second.getName());
        assertEquals("Quality", second.getPrintModeName());
        assertEquals("Smooth", second.getDotPattern().getName());
        assertNotNull(media.getMode("NewMode1"));
        // The mode's folder is at Printers/Jet/Medias/<group>/<media>/Modes/<mode>, so creating
        // the mode also writes it to disk.
        assertTrue(Files.isDirectory(folder.resolve("Medias").resolve("NewMediaGroup").resolve("NewMedia")
            .resolve("Modes").resolve("NewMode1")));
    }

    @Test
    void detailsOfAMediaWithoutColorInfoShowItsInkConfig(@TempDir Path root) throws IOException
    {
        IPrinter printer = TestRepository.printer(root);
        IMediaGroup group = printer.createNewMediaGroup("NewMediaGroup", "NewMediaGroup");
        IMedia media = group.createNewMedia("NewMedia", "NewMedia", group);
        // With an ink config set and the colour info null, the details list exactly one property.
        media.setInkConfig(new InkConfig("CMYK"));
        media.setColorInfo(null);

        assertEquals(1, new MediaDetails(media).getPropertyDetails().size());
    }
}
