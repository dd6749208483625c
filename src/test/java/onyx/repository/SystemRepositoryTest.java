/*
 * Builds repository folder trees of XML settings under a per-test temporary root and reads them
 * back through the printer, media group, media and mode objects. Each file-based test writes its
 * files first, then calls SystemRepository.initialize on that root, and only then calls
 * getInstance, so the singleton always points at the current test's tree. The last three tests
 * skip the file system and run TransitionParser, CurveParser and LevelCurveParser directly on
 * in-memory BasicNamedNode trees. These tests check how gaps in positioned lists survive loading
 * and saving.
 */
package onyx.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import onyx.framework.repository.NamedNode;
import onyx.printer.Curve;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.printer.LevelCurve;
import onyx.printer.Transition;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loads a repository folder tree (Printers/printer/Medias/group/media/Modes/mode, a .Settings.xml
 * at each level) through SystemRepository and reads the printer's media groups, medias and modes
 * back. The settings files are read through the native shared-file streams.
 */
class SystemRepositoryTest
{
    /**
     * Namespace attribute for each root node; the leading space lets it be appended straight after
     * the quoted node name.
     */
    private static final String NS = " xmlns=\"http://onyxgfx.com/Repository/10/\"";

    /**
     * Creates any missing parent folders, then writes the UTF-8 XML declaration followed by the
     * given markup, replacing an existing file.
     */
    private static void write(Path file, String xml) throws IOException
    {
        Files.createDirectories(file.getParent());
        Files.write(file, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes Modes/<name>/.Settings.xml with one PrintMode value; for an incomplete mode it also
     * adds an empty .invalid file, which the tests expect to make isComplete return false.
     */
    private static void mode(Path media, String name, String printMode, boolean complete) throws IOException
    {
        Path mode = media.resolve("Modes").resolve(name);
        write(mode.resolve(".Settings.xml"), "<node name=\"Mode\"" + NS + "><node name=\"PrintMode\" value=\"" + printMode + "\"/></node>");
        if (!complete)
            Files.createFile(mode.resolve(".invalid"));
    }

    @Test
    void readsPrinterMediaGroupsMediasAndModes(@TempDir Path root) throws IOException
    {
        // Printer settings: inactive, with one sheet page size A4 of 210mm by 297mm, which is also
        // the default.
        Path printer = root.resolve("Printers").resolve("Jet");
        write(printer.resolve(".Settings.xml"), "<node name=\"Printer\"" + NS + ">"
            + "<node name=\"Active\" value=\"false\"/>"
            + "<node name=\"PageSizes\"><node name=\"A4\"><node name=\"Width\" value=\"210mm\"/>"
            + "<node name=\"Height\" value=\"297mm\"/><node name=\"Type\" value=\"SHEET\"/></node></node>"
            + "<node name=\"DefaultPageSize\" value=\"A4\"/></node>");
        // Media Photo in group Glossy gets one complete mode (Fine) and one incomplete mode
        // (Draft).
        Path glossy = printer.resolve("Medias").resolve("Glossy").resolve("Photo");
        write(glossy.resolve(".Settings.xml"), "<node name=\"Media\"" + NS + "/>");
        mode(glossy, "Fine", "High quality", true);
        mode(glossy, "Draft", "Fast", false);
        // The _Ungrouped_ folder is the default group; its only media has only an incomplete mode.
        Path plain = printer.resolve("Medias").resolve("_Ungrouped_").resolve("Plain");
        write(plain.resolve(".Settings.xml"), "<node name=\"Media\"" + NS + "/>");
        mode(plain, "Test", "Fast", false);

        SystemRepository.initialize(root.toFile());
        PrinterRepository printerRepo = SystemRepository.getInstance().getPrinter("Jet");
        assertNotNull(printerRepo);
        IPrinter jet = printerRepo.createPrinter();
        assertNotNull(jet);
        assertEquals("Jet", jet.getName());
        assertFalse(jet.isActive());
        assertEquals("A4", jet.getDefaultPageSize().getName());
        // 210mm is read back as 21000, so page widths are held in hundredths of a millimetre.
        assertEquals(21000, jet.getDefaultPageSize().getPaperSize().width);

        // The default group shows its display name; groups are sorted by their folder names, ignoring case.
        List<String> groups = new ArrayList<String>();
        for (IMediaGroup group : jet.getMediaGroups())
            groups.add(group.getName());
        // The default group comes first, because in a case-insensitive comparison '_' (95) sorts
        // before 'g' (103).
        assertEquals(List.of(IMediaGroup.DEFAULT_GROUP_DISPLAYNAME, "Glossy"), groups);

        IMediaGroup glossyGroup = jet.getMediaGroup("Glossy");
        IMedia photo = glossyGroup.getMedia("Photo");
        assertNotNull(photo);
        // getAllModes counts incomplete modes too, so Draft is included and the size is 2.
        assertEquals(2, photo.getAllModes().size());
        IMode fine = photo.getMode("Fine");
        assertEquals("High quality", fine.getPrintModeName());
        assertTrue(fine.isComplete());
        assertFalse(photo.getMode("Draft").isComplete());

        // A media is valid only with a complete mode, a group only with a valid media.
        assertEquals(List.of(fine), photo.getValidModes());
        // Glossy is valid because Photo has the complete mode Fine.
        assertTrue(glossyGroup.isValid());
        IMediaGroup ungrouped = jet.getMediaGroup(IMediaGroup.DEFAULT_GROUP_DISPLAYNAME);
        // getName returns the display name, while getProcessName still returns the folder name.
        assertEquals("_Ungrouped_", ungrouped.getProcessName());
        // Plain has only the incomplete mode Test, so Plain is invalid, and with no other media
        // the group is invalid too.
        assertFalse(ungrouped.getMedia("Plain").isValid());
        assertFalse(ungrouped.isValid());
    }

    @Test
    void restoresUnreadableSettingsFromTheirBackup(@TempDir Path root) throws IOException
    {
        Path printer = root.resolve("Printers").resolve("Jet");
        Files.createDirectories(printer);
        // Written without the helper, so the file has no XML declaration and cannot be parsed at
        // all.
        Files.write(printer.resolve(".Settings.xml"), "not xml".getBytes(StandardCharsets.UTF_8));
        // The backup sits next to the main file with a .bak suffix and holds a valid printer node.
        write(printer.resolve(".Settings.xml.bak"), "<node name=\"Printer\"" + NS + "><node name=\"Active\" value=\"false\"/></node>");

        SystemRepository.initialize(root.toFile());
        IPrinter jet = SystemRepository.getInstance().getPrinter("Jet").createPrinter();
        assertFalse(jet.isActive());
        // The main settings file must have been rewritten from the backup, since the original text
        // "not xml" has no "Active" in it.
        String restored = new String(Files.readAllBytes(printer.resolve(".Settings.xml")), StandardCharsets.UTF_8);
        assertTrue(restored.contains("Active"));
    }

    @Test
    void loadsPositionedInkRestrictionsAndDropAdjustsWithoutNullPadding(@TempDir Path root) throws IOException
    {
        Path printer = root.resolve("Printers").resolve("Jet");
        write(printer.resolve(".Settings.xml"), "<node name=\"Printer\"" + NS + "/>");
        Path photo = printer.resolve("Medias").resolve("Glossy").resolve("Photo");
        write(photo.resolve(".Settings.xml"), "<node name=\"Media\"" + NS + "/>");
        // Both lists use explicit positions 0 and 1 in order.
        write(photo.resolve("Modes").resolve("Fine").resolve(".Settings.xml"), "<node name=\"Mode\"" + NS + ">"
            + "<node name=\"InkRestrictions\"><node name=\"C\" value=\"200\" position=\"0\"/>"
            + "<node name=\"M\" value=\"210\" position=\"1\"/></node>"
            + "<node name=\"DropAdjusts\"><node name=\"C\" value=\"10\" position=\"0\"/>"
            + "<node name=\"M\" value=\"20\" position=\"1\"/></node></node>");

        SystemRepository.initialize(root.toFile());
        IMode fine = SystemRepository.getInstance().getPrinter("Jet").createPrinter()
            .getMediaGroup("Glossy").getMedia("Photo").getMode("Fine");
        // A size of exactly 2 shows the positioned entries are loaded without extra null slots.
        assertEquals(2, fine.getInkRestrictions().size());
        assertEquals(2, fine.getDropAdjusts().size());
    }

    @Test
    void savesAMediaWhoseSpotPositionsLeaveAGap(@TempDir Path root) throws IOException
    {
        Path printer = root.resolve("Printers").resolve("Jet");
        write(printer.resolve(".Settings.xml"), "<node name=\"Printer\"" + NS + "/>");
        Path photo = printer.resolve("Medias").resolve("Glossy").resolve("Photo");
        // Six colours with two spot names at positions 0 and 2, leaving position 1 empty.
        write(photo.resolve(".Settings.xml"), "<node name=\"Media\"" + NS + "><node name=\"ColorInfo\">"
            + "<node name=\"NumColor\" value=\"6\"/><node name=\"NumSpotColor\" value=\"2\"/>"
            + "<node name=\"HiFiMode\" value=\"0\"/><node name=\"Photometric\" value=\"5\"/>"
            + "<node name=\"SpotNames\"><node name=\"Orange\" position=\"0\"/><node name=\"Green\" position=\"2\"/></node>"
            + "</node></node>");

        SystemRepository.initialize(root.toFile());
        IMedia media = SystemRepository.getInstance().getPrinter("Jet").createPrinter()
            .getMediaGroup("Glossy").getMedia("Photo");
        // Saving must get past the gap at position 1 without throwing, and it must keep both spot
        // names.
        media.save();
        String saved = new String(Files.readAllBytes(photo.resolve(".Settings.xml")), StandardCharsets.UTF_8);
        assertTrue(saved.contains("Orange") && saved.contains("Green"));
    }

    @Test
    void restoresTruncatedSettingsFromTheirBackup(@TempDir Path root) throws IOException
    {
        Path printer = root.resolve("Printers").resolve("Jet");
        // The root node is never closed, so the main file is truncated; it says active while the
        // backup says inactive.
        write(printer.resolve(".Settings.xml"), "<node name=\"Printer\"" + NS + "><node name=\"Active\" value=\"true\"/>");
        write(printer.resolve(".Settings.xml.bak"), "<node name=\"Printer\"" + NS + "><node name=\"Active\" value=\"false\"/></node>");

        SystemRepository.initialize(root.toFile());
        // Inactive can only come from the backup, so the truncated main file must have been
        // rejected.
        assertFalse(SystemRepository.getInstance().getPrinter("Jet").createPrinter().isActive());
    }

    @Test
    void loadsPositionedAndAppendedTransitionsWithoutGaps()
    {
        NamedNode control = new BasicNamedNode("TransitionControl");
        NamedNode cyan = new BasicNamedNode("Cyan");
        // Cyan has an explicit position 0, and Magenta below has none, so it is appended after the
        // positioned entries.
        cyan.setAttribute("position", "0");
        cyan.setAttribute("value", "40");
        cyan.addTo(control);
        NamedNode magenta = new BasicNamedNode("Magenta");
        magenta.setAttribute("value", "50");
        magenta.addTo(control);

        Vector<Transition> transitions = TransitionParser.load(control);
        assertEquals(2, transitions.size());
        // Two entries with Magenta at index 1 show that the appended transition fills the next
        // slot and leaves no gap.
        assertEquals("Magenta", transitions.get(1).getChannel());
    }

    @Test
    void loadsTheLastPointOfACurveSavedWithAGap()
    {
        NamedNode parent = new BasicNamedNode("Transitions");
        // The middle point is null, so the saved curve has a gap between its first and last
        // points.
        CurveParser.save("Transition0", new Curve(new Point2D.Double[] {
            new Point2D.Double(0, 0), null, new Point2D.Double(255, 255) }), parent);

        Vector<Point2D.Double> points = CurveParser.load(parent.getChild("Transition0")).getPoints();
        // Loading keeps the gap as a slot, so the list has 3 entries and the last point stays at
        // index 2 rather than moving to 1.
        assertEquals(3, points.size());
        assertEquals(new Point2D.Double(255, 255), points.get(2));
    }

    @Test
    void keepsTheLastLevelCurveAfterAGapIsSavedAndLoaded()
    {
        // Curve1 has no points, so the level is loaded as a gap, which save keeps in the numbering
        NamedNode inks = new BasicNamedNode("LvlCurves");
        NamedNode cyan = new BasicNamedNode("Ink0");
        cyan.setAttribute("value", "Cyan");
        cyan.addTo(inks);
        // All three curve nodes exist, but only Curve0 and Curve2 receive a point below.
        for (String name : new String[] { "Curve0", "Curve1", "Curve2" })
            new BasicNamedNode(name).addTo(cyan);
        for (String name : new String[] { "Curve0", "Curve2" }) {
            NamedNode point = new BasicNamedNode("Point0");
            point.setAttribute("x", "10.0");
            point.setAttribute("y", "20.0");
            point.addTo(cyan.getChild(name));
        }

        NamedNode mode = new BasicNamedNode("Mode");
        // Loads the hand-built tree, saves it under a new Mode node, then loads the saved
        // LvlCurves child again to test the round trip.
        LevelCurveParser.save(LevelCurveParser.load(inks), mode);
        Collection<LevelCurve> loaded = LevelCurveParser.load(mode.getChild("LvlCurves"));
        Vector<Curve> curves = loaded.iterator().next().getCurves();
        // Three curves mean the empty Curve1 was kept as a gap at index 1 through the save.
        assertEquals(3, curves.size());
        // The last level curve must survive the round trip, not be lost or left null after the
        // gap.
        assertNotNull(curves.get(2));
    }
}
