/*
 * Drives the layout application end to end inside one JVM. start builds a temporary home with its
 * settings directories, installs a licence proxy, writes a small printer repository and raises the
 * real frame through reflection, leaving the app and its job manager in static fields that every
 * test shares. Each test then acts the way a user would, running changes on the event thread
 * through onEdt and polling for results with waitFor, because previews, tiling, receiving and
 * printing finish on other threads. Most tests start with emptyNest so that the shared active nest
 * holds only the sources they add, and add waits until each new source has at least one tile. The
 * remaining helpers write PNG and minimal PDF files into the home, find windows and components,
 * and measure tiles.
 */
package onyx.preflight.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static onyx.framework.ui.ComponentFinder.all;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import onyx.core.admin.AdminDialog;
import onyx.core.cutter.CutProvider;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;
import onyx.core.cutter.ICutterType;
import onyx.core.labels.TextSourceLabel;
import onyx.core.marks.CropSourceMarkFactory;
import onyx.core.marks.ISourceMarkFactory;
import onyx.core.padding.Padding;
import onyx.core.page.IPageTile;
import onyx.core.placement.IPlacementStrategy.PlacementStrategy;
import onyx.core.placement.PlacementLocation;
import onyx.core.source.ISource;
import onyx.core.source.ISourcePage;
import onyx.core.source.ISourceTile;
import onyx.core.source.SourceBorder;
import onyx.core.source.SourceState;
import onyx.core.source.colormanagement.ColorCorrector;
import onyx.core.source.colormanagement.ICData;
import onyx.core.source.cutting.CutPathTool;
import onyx.core.source.sourcebleed.BleedCommandType;
import onyx.core.source.sourcelabel.LabelCommandType;
import onyx.core.source.sourcemark.MarkCommandType;
import onyx.core.source.tiling.TilingPolicy;
import onyx.core.source.variabledata.IVariableDataFactory;
import onyx.core.source.variabledata.IVariableDataSet;
import onyx.core.source.variabledata.csv.CSVFileReader;
import onyx.core.template.ITemplateCell;
import onyx.core.template.ImageTemplate;
import onyx.core.template.TemplateCell;
import onyx.core.util.ITool;
import onyx.cutters.icut.ICutCutterType;
import onyx.cutters.summa.summa_f.SummaFCutterType;
import onyx.framework.hotfolder.HotFolder;
import onyx.framework.hotfolder.IFileReceiver;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.media.jai.widget.ImagePanel;
import onyx.framework.security.Definitions;
import onyx.framework.security.IProvider;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIType;
import onyx.framework.undomanager.UndoManager;
import onyx.framework.utils.DoubleRect;
import onyx.preflight.PreflightApp;
import onyx.preflight.admin.ImageOptionsTab;
import onyx.preflight.job.presets.PresetManager;
import onyx.preflight.nest.LayoutSettings;
import onyx.preflight.nest.tools.cuttermarks.CutterMarksTool;
import onyx.preflight.printer.StubPrinterFactory;
import onyx.preflight.source.TileCanvas;
import onyx.repository.SystemRepository;

/**
 * The layout jobs, run from what PreflightApp.main builds behind its licence check (the frame
 * with its job manager, nest and tray), with a licensed provider that the test installs itself.
 */
class PreflightJobsTest
{
    /**
     * Default-namespace attribute placed right after the root element name of each repository
     * settings document that start writes.
     */
    private static final String NS = " xmlns=\"http://onyxgfx.com/Repository/10/\"";

    @TempDir
    static Path home;

    /**
     * Built reflectively in start and shared by all tests, so state one test leaves in the app is
     * seen by the tests that run after it.
     */
    static PreflightApp app;

    /**
     * Read from the app's private field once the frame is up. emptyNest and most tests go through
     * its active page manager.
     */
    static JobManager jobManager;

    /** A key that grants the layout program and its features, no trial, no expiry, no watermark. */
    private static IProvider licensed()
    {
        // Every interface method is answered from its return type alone. A boolean method answers
        // true only when its whole name matches the pattern, so isActivitySupportedAnything
        // matches through the trailing .*, while any other boolean method answers false. Numbers
        // answer 1, strings answer empty, and everything else, including void methods and object
        // returns, answers null.
        return (IProvider) Proxy.newProxyInstance(IProvider.class.getClassLoader(), new Class<?>[] { IProvider.class },
            (proxy, m, args) -> {
                Class<?> r = m.getReturnType();
                if (r == boolean.class)
                    return m.getName().matches("isApplicationSupported|isLayoutFeatureSupported|isCutterSupported"
                        + "|isJobTypeSupported|isPrinterSupported|isActivitySupported.*|setParentAppHandle");
                // The (Object) casts keep the two branches from being promoted to one numeric
                // type. Without them, 1 would be widened to long and boxed as a Long, and a method
                // declared to return int would then fail on the unboxing.
                if (r == int.class || r == long.class)
                    return r == int.class ? (Object) 1 : (Object) 1L;
                if (r == double.class)
                    return 1.0;
                // Checked ahead of the general enum rule below, so the licence type is the normal
                // one and not whichever constant happens to be declared first.
                if (r == Definitions.LicenseType.class)
                    return Definitions.LicenseType.LICENSETYPE_NORMAL;
                if (r.isEnum())
                    return r.getEnumConstants()[0];
                if (r == String.class)
                    return "";
                return null;
            });
    }

    /**
     * Creates any missing parent directories and prefixes the XML declaration. The bytes are
     * encoded as UTF-8 to match that declaration, and an existing file is overwritten.
     */
    private static void write(Path file, String xml) throws IOException
    {
        Files.createDirectories(file.getParent());
        Files.write(file, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes a PNG under home/images with a black background, the zeroed RGB default, and a
     * centred rectangle in the graphics' default colour. For 200 x 100 the rectangle starts at
     * 50,25 and is 100 x 50. A file with the same name is replaced.
     */
    static File image(String name, int width, int height) throws IOException
    {
        File file = home.resolve("images").resolve(name).toFile();
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(width / 4, height / 4, width / 2, height / 2);
        ImageIO.write(image, "png", file);
        return file;
    }

    /**
     * Polls up to 300 times at 100 ms, about 30 seconds, and returns as soon as the condition
     * holds. The assertion checks once more after the loop, so a condition that turns true on the
     * last pass still passes, and a failure reports the given text.
     */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
        assertTrue(condition.getAsBoolean(), what);
    }

    /** What main does once the licence is granted: settings, repository, application, frame. */
    @BeforeAll
    static void start() throws Exception
    {
        // The application settings are initialised from files inside the temporary home before any
        // property is set. The calls below then point every directory property there.
        OnyxApp.getInstance().initializeAndConvert(home.resolve("Settings/PreflightAppData/app.properties").toString(),
            home.resolve("Settings/PreflightAppData").toString());
        // These directories are created because the properties set next name them and later code
        // writes into them.
        for (String dir : new String[] { "temp", "Settings", "input", "profiles", "db", "Cutter" })
            Files.createDirectories(home.resolve(dir));
        OnyxApp.setProperty("onyx_home_dir", home.toString());
        OnyxApp.setProperty("app_home_dir", home.toString());
        OnyxApp.setProperty("temp_dir", home.resolve("temp").toString());
        OnyxApp.setProperty("settings_dir", home.resolve("Settings").toString());
        OnyxApp.setProperty("input_dir", home.resolve("input").toString());
        OnyxApp.setProperty("profiles_dir", home.resolve("profiles").toString());
        OnyxApp.setProperty("repository_dir", home.resolve("db").toString());
        OnyxApp.setProperty("cutter_dir", home.resolve("Cutter").toString());
        OnyxApp.setProperty("metric", "true");
        // no RIP here: previews and prints are rendered in Java
        OnyxApp.setProperty("use_jairipservice", "true");
        // Installed before the repository and the app are built, so the licence checks they make
        // are answered by the proxy.
        OnyxSecurityManager.initialize(licensed(), OnyxSecurityManager.Application.LAYOUT);

        // One printer with an A4 sheet, 210 x 297 mm, as its default page size, holding one media
        // with one mode at resolution 72. The files are written before the repository is
        // initialised so that it finds them.
        Path printer = home.resolve("db").resolve("Printers").resolve("Jet");
        write(printer.resolve(".Settings.xml"), "<node name=\"Printer\"" + NS + ">"
            + "<node name=\"PageSizes\"><node name=\"A4\"><node name=\"Width\" value=\"210mm\"/>"
            + "<node name=\"Height\" value=\"297mm\"/><node name=\"Type\" value=\"SHEET\"/></node></node>"
            + "<node name=\"DefaultPageSize\" value=\"A4\"/></node>");
        Path media = printer.resolve("Medias").resolve("_Ungrouped_").resolve("Plain");
        write(media.resolve(".Settings.xml"), "<node name=\"Media\"" + NS + "/>");
        write(media.resolve("Modes").resolve("Fast").resolve(".Settings.xml"), "<node name=\"Mode\"" + NS + ">"
            + "<node name=\"Res\" value=\"72\"/></node>");
        SystemRepository.initialize(home.resolve("db").toFile());
        // The stub factory serves the printer that the repository holds.
        SystemRepository.getInstance().setPrinterFactory(new StubPrinterFactory());

        // The private constructor is used and appInstance is set by hand, so code that asks for
        // the app instance gets this object, as it would after main.
        Constructor<PreflightApp> create = PreflightApp.class.getDeclaredConstructor();
        create.setAccessible(true);
        app = create.newInstance();
        Field instance = PreflightApp.class.getDeclaredField("appInstance");
        instance.setAccessible(true);
        instance.set(null, app);
        Method showframe = PreflightApp.class.getDeclaredMethod("showframe");
        showframe.setAccessible(true);
        // invokeAndWait runs showframe on the event thread and returns only once it has finished,
        // so the frame exists before any test runs. A reflective failure is rethrown unchecked and
        // aborts the class setup.
        SwingUtilities.invokeAndWait(() -> {
            try {
                showframe.invoke(app);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        // Read only after showframe has run.
        Field manager = PreflightApp.class.getDeclaredField("jobManager");
        manager.setAccessible(true);
        jobManager = (JobManager) manager.get(app);
    }

    /** The frame is up; the tray's preferences entry opens the admin dialog, which saves. */
    @Test
    void frameTrayAndPreferences() throws Exception
    {
        assertTrue(OnyxApp.getOwningFrame().isShowing());
        // A second tray built over the shared app and job manager. getAppMenu is called first so
        // that the menu holding appSettingsMenu is built before the click.
        PreflightSystemTray tray = new PreflightSystemTray(app, jobManager);
        tray.getAppMenu();
        SwingUtilities.invokeAndWait(() -> tray.appSettingsMenu.doClick());
        // The dialog is found by polling the open windows for a showing AdminDialog, not by
        // holding a reference to it.
        waitFor("preferences shown", () -> adminDialog() != null);
        AdminDialog admin = adminDialog();
        // accept saves and closes. The test then waits until no AdminDialog is showing.
        SwingUtilities.invokeAndWait(() -> admin.accept());
        waitFor("preferences closed", () -> adminDialog() == null);
    }

    /** The image options keep background processing on once it is saved on. */
    @Test
    void backgroundProcessingStaysOnOnceSaved() throws Exception
    {
        // The label is looked up through the resource provider so that the check box is matched by
        // its localised text.
        String label = ResourceProvider.Factory.getInstance().getString(ImageOptionsTab.class, "allow_background_processing");
        onEdt(() -> {
            ImageOptionsTab tab = new ImageOptionsTab();
            checkBox(tab, label).setSelected(true);
            tab.save();
            // A fresh tab reads the saved value, so this proves the save was stored and not only
            // held by the first tab's box.
            assertTrue(checkBox(new ImageOptionsTab(), label).isSelected());
        });
        // Sets the shared property back to false, because every later test runs against the same
        // application properties.
        OnyxApp.setProperty("allow_background_processing", "false");
    }

    private static JCheckBox checkBox(ImageOptionsTab tab, String label)
    {
        // Returns the first check box in the tab's UI whose text equals the label, or null when
        // none matches.
        for (JCheckBox box : all(tab.getUI(), JCheckBox.class))
            if (box.getText().equals(label))
                return box;
        return null;
    }

    private static AdminDialog adminDialog()
    {
        // Returns the first showing AdminDialog among all open windows, or null, which lets
        // waitFor poll for it to appear and to disappear.
        for (Window w : Window.getWindows())
            if (w.isShowing() && w instanceof AdminDialog)
                return (AdminDialog) w;
        return null;
    }

    /**
     * A Runnable that may throw checked exceptions, so that test lambdas can call throwing methods
     * inside onEdt.
     */
    interface Action
    {
        void run() throws Exception;
    }

    /** Runs a user action on the event thread, as the program's menus and tools do. */
    static void onEdt(Action action) throws Exception
    {
        // The failure is caught on the event thread and stored, then rethrown on the test thread
        // as the same object. A failed assertion thus reaches JUnit as the AssertionError itself,
        // with its message, and not wrapped in an InvocationTargetException.
        Throwable[] failure = new Throwable[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                action.run();
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        // Errors, assertion failures among them, are rethrown as they are. Any other throwable
        // reaches the test as an Exception.
        if (failure[0] instanceof Error)
            throw (Error) failure[0];
        if (failure[0] != null)
            throw (Exception) failure[0];
    }

    /** Empties the active nest; returns it. */
    static PageManager emptyNest() throws Exception
    {
        PageManager pm = jobManager.getActivePageManager();
        // The sources are copied into a new list before deletion so that deleteSources does not
        // work over the job list it is changing.
        onEdt(() -> pm.deleteSources(new ArrayList<ISource>(pm.getJobList().getSources())));
        return pm;
    }

    static List<IPageTile> tiles(PageManager pm, ISource source)
    {
        // Keeps the page tiles whose source is this very object, compared by identity, in the
        // order getAllPageTiles gives them. A source with three copies gives three tiles.
        List<IPageTile> tiles = new ArrayList<IPageTile>();
        for (IPageTile t : pm.getAllPageTiles())
            if (((ISourceTile) t).getSource() == source)
                tiles.add(t);
        return tiles;
    }

    static ISource add(PageManager pm, File file) throws Exception
    {
        // Tiling finishes after createNewSource returns. The wait ends only once the source is in
        // the job list and has at least one tile, so callers can index get(0) safely.
        onEdt(() -> pm.createNewSource(file, false));
        waitFor(file.getName() + " added", () -> source(pm, file) != null && !tiles(pm, source(pm, file)).isEmpty());
        return source(pm, file);
    }

    static ISource source(PageManager pm, File file)
    {
        // Matches by equals on the input file and returns the first match, or null while the
        // source has not appeared yet.
        for (ISource s : pm.getJobList().getSources())
            if (s.getInputFile().equals(file))
                return s;
        return null;
    }

    /** A file named on the command line goes through the hot folder into the nest. */
    @Test
    void receiveFilesThroughTheHotFolder() throws Exception
    {
        PageManager pm = emptyNest();
        // An input subfolder for the hot folder to watch, with temp_dir as its working folder and
        // the app as the receiver. Only plain files are accepted.
        File input = new File(OnyxApp.getProperty("input_dir"), "XRip");
        input.mkdirs();
        new HotFolder(input, new File(OnyxApp.getProperty("temp_dir")), app, f -> f.isFile(), 500);
        File image = image("handed.png", 200, 100);
        // The image path goes through the static, private command-line parsing and import steps,
        // in that order, as main would take them. importFiles reports true.
        Method parse = PreflightApp.class.getDeclaredMethod("parseCommandLine", String[].class);
        parse.setAccessible(true);
        parse.invoke(null, (Object) new String[] { image.getPath() });
        Method importFiles = PreflightApp.class.getDeclaredMethod("importFiles");
        importFiles.setAccessible(true);
        assertEquals(true, importFiles.invoke(null));
        waitFor("received", () -> pm.getTileCount() == 1);
        ISource received = pm.getJobList().getSources().iterator().next();
        // Only the start of the name is checked, which allows for a received copy whose name
        // extends the original's.
        assertTrue(received.getInputFile().getName().startsWith("handed.png"));
    }

    /** A file the program's hot folder finds before the frame is shown waits for the frame. */
    @Test
    void hotFolderFilesWaitForTheFrame() throws Exception
    {
        PageManager pm = emptyNest();
        Frame frame = OnyxApp.getOwningFrame();
        // The app's nested receiver class is created through its private no-argument constructor.
        Constructor<?> create = Class.forName("onyx.preflight.PreflightApp$HotFolderReceiver").getDeclaredConstructor();
        create.setAccessible(true);
        IFileReceiver receiver = (IFileReceiver) create.newInstance();
        File image = image("early.png", 120, 80);
        // The frame is hidden first. fileReceived is then called on a thread of its own, so a
        // receiver that waits for the frame blocks neither the test nor the event thread that must
        // show the frame again.
        onEdt(() -> frame.setVisible(false));
        new Thread(() -> receiver.fileReceived(image)).start();
        Thread.sleep(1500);
        // After 1.5 s with the frame hidden, the nest must still be empty. Showing the frame then
        // lets the file through.
        assertEquals(0, pm.getTileCount());
        onEdt(() -> frame.setVisible(true));
        waitFor("received once the frame is shown", () -> pm.getTileCount() == 1);
    }

    /** Images and a PDF become sources with a preview. */
    @Test
    void addImagesAndPdfWithPreview() throws Exception
    {
        PageManager pm = emptyNest();
        ISource png = add(pm, image("photo.png", 300, 200));
        waitFor("preview", () -> tiles(pm, png).get(0).getPreviewSourceImage() != null);
        ISource pdf = add(pm, pdf("leaflet.pdf"));
        // The PDF comes from pdf, one page with a filled square, and is expected to be read as
        // vector artwork.
        assertTrue(pdf.isVector());
        waitFor("pdf preview", () -> tiles(pm, pdf).get(0).getPreviewSourceImage() != null);
        assertEquals(SourceState.INTERPRETED, pdf.getSourceState());
    }

    /** Auto-arrange left, right and centre, best fit, and a manual move. */
    @Test
    void arrangeOnThePage() throws Exception
    {
        PageManager pm = emptyNest();
        ISource a = add(pm, image("a.png", 200, 200));
        ISource b = add(pm, image("b.png", 100, 300));
        Rectangle area = pm.getPlacementAreaForPage(0);
        // A copy of the nest's settings. The same copy is changed and applied again for each
        // strategy.
        LayoutSettings settings = new LayoutSettings(pm.getLayoutSettings());

        settings.setAutoArrange(true, PlacementStrategy.AUTO_LEFT);
        onEdt(() -> pm.setLayoutSettings(settings));
        Rectangle left = tiles(pm, a).get(0).getArea();
        // Left: the leftmost of the two tiles starts at the placement area's left edge.
        assertEquals(area.x, Math.min(left.x, tiles(pm, b).get(0).getArea().x));

        settings.setStrategy(PlacementStrategy.AUTO_RIGHT);
        onEdt(() -> pm.setLayoutSettings(settings));
        Rectangle right = tiles(pm, a).get(0).getArea();
        assertTrue(right.x > left.x);
        Rectangle rightB = tiles(pm, b).get(0).getArea();
        // Right: the tile's x grew, and the rightmost tile edge meets the area's right edge within
        // 1.
        assertEquals(area.x + area.width, Math.max(right.x + right.width, rightB.x + rightB.width), 1);

        settings.setStrategy(PlacementStrategy.AUTO_CENTER);
        onEdt(() -> pm.setLayoutSettings(settings));
        Rectangle centreA = tiles(pm, a).get(0).getArea();
        Rectangle centreB = tiles(pm, b).get(0).getArea();
        // Centre: the gaps to the left and to the right of both tiles must match within 2. With an
        // area at x 0, width 1000, and the tiles spanning 300 to 700, both gaps are 300.
        int leftEdge = Math.min(centreA.x, centreB.x) - area.x;
        int rightEdge = area.x + area.width - Math.max(centreA.x + centreA.width, centreB.x + centreB.width);
        assertEquals(leftEdge, rightEdge, 2, centreA + " " + centreB + " in " + area);

        settings.setStrategy(PlacementStrategy.BEST_FIT);
        onEdt(() -> pm.setLayoutSettings(settings));
        // Best fit: both tiles lie inside the area and do not overlap.
        assertTrue(area.contains(tiles(pm, a).get(0).getArea()));
        assertTrue(area.contains(tiles(pm, b).get(0).getArea()));
        assertTrue(!tiles(pm, a).get(0).getArea().intersects(tiles(pm, b).get(0).getArea()));

        // a manual move turns auto-arrange off and keeps the tile where it was put
        IPageTile tile = tiles(pm, b).get(0);
        // The centre of the placement area on page 0, the target of the manual move.
        Point to = new Point(area.x + area.width / 2, area.y + area.height / 2);
        onEdt(() -> pm.setTilePlacement(tile, new PlacementLocation(0, to), true));
        assertEquals(to, tile.getPlacement().getLocation());
        assertTrue(!pm.getLayoutSettings().autoArrange());
    }

    /** A tile dragged with the mouse on the page moves with it. */
    @Test
    void dragATileWithTheMouse() throws Exception
    {
        PageManager pm = emptyNest();
        IPageTile tile = tiles(pm, add(pm, image("dragged.png", 200, 100))).get(0);
        Point before = tile.getPlacement().getLocation();
        Frame frame = OnyxApp.getOwningFrame();
        Point[] at = new Point[1];
        onEdt(() -> {
            // Runs on the event thread because component geometry is read there. The centre of the
            // showing canvas of this tile is converted to frame coordinates, which mouse needs.
            for (TileCanvas canvas : all(frame, TileCanvas.class))
                if (canvas.getTile() == tile && canvas.isShowing())
                    at[0] = SwingUtilities.convertPoint(canvas, canvas.getWidth() / 2, canvas.getHeight() / 2, frame);
        });
        Point p = at[0];
        // The order is moved, pressed, two drags and released. The button-down mask is held from
        // the press to the last drag, and the release carries no modifiers.
        mouse(frame, MouseEvent.MOUSE_MOVED, p.x, p.y, 0, MouseEvent.NOBUTTON);
        mouse(frame, MouseEvent.MOUSE_PRESSED, p.x, p.y, MouseEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
        mouse(frame, MouseEvent.MOUSE_DRAGGED, p.x + 20, p.y + 30, MouseEvent.BUTTON1_DOWN_MASK, MouseEvent.NOBUTTON);
        mouse(frame, MouseEvent.MOUSE_DRAGGED, p.x + 40, p.y + 60, MouseEvent.BUTTON1_DOWN_MASK, MouseEvent.NOBUTTON);
        mouse(frame, MouseEvent.MOUSE_RELEASED, p.x + 40, p.y + 60, 0, MouseEvent.BUTTON1);
        // The drag must both select the tile and leave it somewhere other than where it started.
        assertTrue(tile.isSelected());
        assertTrue(!tile.getPlacement().getLocation().equals(before), "still at " + before);
    }

    /** A mouse event as the toolkit gives it to the frame, which hands it to the component under the mouse. */
    static void mouse(Frame frame, int id, int x, int y, int modifiers, int button) throws Exception
    {
        // The frame is both the source and the dispatcher, so x and y are frame coordinates. The
        // event has a click count of 1 and is no popup trigger.
        onEdt(() -> frame.dispatchEvent(new MouseEvent(frame, id, System.currentTimeMillis(), modifiers, x, y, 1, false, button)));
    }

    /** Scale, crop, rotate, tile a large image with overlap, copies. */
    @Test
    void sizeCropRotateTileAndCopies() throws Exception
    {
        PageManager pm = emptyNest();
        ISource source = add(pm, image("wide.png", 400, 200));
        ISourcePage page = source.getSourcePageList().get(0);
        // The unscaled tile size, the baseline for the scale and crop checks.
        Dimension full = tiles(pm, source).get(0).getSize();

        // Halving the magnification must bring the width below 60 % of the full width. It is set
        // back to 1 before cropping so that the crop check measures the crop alone.
        onEdt(() -> page.setMagnification(0.5, 0.5));
        waitFor("scaled", () -> tiles(pm, source).get(0).getSize().width < full.width * 0.6);
        onEdt(() -> page.setMagnification(1, 1));
        // A crop rectangle of width 0.5, against the full 0,0,1,1, must narrow the tile in the
        // same way. The full rectangle is then set back.
        onEdt(() -> page.setCrop(new DoubleRect(0, 0, 0.5, 1)));
        waitFor("cropped", () -> tiles(pm, source).get(0).getSize().width < full.width * 0.6);
        onEdt(() -> page.setCrop(new DoubleRect(0, 0, 1, 1)));
        // The 400 x 200 image becomes taller than it is wide. The turn of 270 degrees that follows
        // completes a full turn back to the start.
        onEdt(() -> page.rotatePage90Degrees());
        waitFor("rotated", () -> tiles(pm, source).get(0).getSize().height > tiles(pm, source).get(0).getSize().width);
        onEdt(() -> page.rotatePage270Degrees());

        // Three copies give three tiles of this source. Setting one copy again restores a single
        // tile.
        onEdt(() -> page.setNumCopies(3));
        waitFor("copies", () -> tiles(pm, source).size() == 3);
        onEdt(() -> page.setNumCopies(1));

        // larger than the page: tiled, then tiled with overlap
        ISource poster = add(pm, image("poster.png", 2000, 1000));
        // 2000 x 1000 is too large for the page, so the source is split into more than one tile.
        waitFor("tiled", () -> tiles(pm, poster).size() > 1);
        long covered = coveredArea(tiles(pm, poster));
        ISourcePage posterPage = poster.getSourcePageList().get(0);
        // A copy of the current policy with only the mode changed. The overlap size is set before
        // the policy so that the re-tiling uses it.
        TilingPolicy policy = new TilingPolicy(posterPage.getTilingPolicy());
        policy.mode = TilingPolicy.TilingMode.AUTO_OVERLAP;
        onEdt(() -> posterPage.setTilingOverlapSize(2000));
        onEdt(() -> posterPage.setTilingPolicy(policy));
        // Overlap makes the tiles take more of the source between them, so the summed image area
        // grows.
        waitFor("overlap", () -> coveredArea(tiles(pm, poster)) > covered);
    }

    /** The image area the tiles take from their source (overlaps counted twice). */
    static long coveredArea(List<IPageTile> tiles)
    {
        // Each product is taken in long, so large tiles cannot overflow int. Two tiles of 1000 x
        // 1000 give 2,000,000.
        long area = 0;
        for (IPageTile t : tiles)
            area += (long) ((ISourceTile) t).getImgSize().width * ((ISourceTile) t).getImgSize().height;
        return area;
    }

    /** Marks, bleed, label, template and variable data (CSV with text and image, then barcode). */
    @Test
    void marksBleedLabelTemplateAndVariableData() throws Exception
    {
        PageManager pm = emptyNest();
        ISource source = add(pm, image("card.png", 300, 200));
        ISourcePage page = source.getSourcePageList().get(0);
        Dimension plain = tiles(pm, source).get(0).getSize();

        // Each step is checked against the size after the step before: crop marks widen the tile,
        // and the bleed of 500 on every side widens it further.
        onEdt(() -> source.setSourceMarks(new ArrayList<ISourceMarkFactory>(List.of(new CropSourceMarkFactory())), MarkCommandType.CROP));
        waitFor("crop marks", () -> tiles(pm, source).get(0).getSize().width > plain.width);
        Dimension marked = tiles(pm, source).get(0).getSize();

        SourceBorder bleed = new SourceBorder(source.getSourceBorder());
        bleed.setType(SourceBorder.BorderType.BORDER_COPY);
        bleed.setPadding(new Padding(500, 500, 500, 500));
        onEdt(() -> source.setSourceBorder(bleed, BleedCommandType.SIZE));
        waitFor("bleed", () -> tiles(pm, source).get(0).getSize().width > marked.width);
        Dimension bled = tiles(pm, source).get(0).getSize();

        TextSourceLabel label = new TextSourceLabel();
        label.setEnableLabels(true);
        label.setComment("proof for Anna");
        // The comment label adds height to the tile.
        onEdt(() -> source.setSourceLabel(label, LabelCommandType.COMMENT));
        waitFor("label", () -> tiles(pm, source).get(0).getSize().height > bled.height);

        ArrayList<ITemplateCell> cells = new ArrayList<ITemplateCell>();
        cells.add(new TemplateCell(new Rectangle(500, 500, 8000, 4000)));
        // One cell inside a 9000 x 5000 template. The tile's image size then takes the template's
        // size.
        onEdt(() -> page.setImageTemplate(new ImageTemplate("badge", new Dimension(9000, 5000), cells)));
        waitFor("template", () -> ((ISourceTile) tiles(pm, source).get(0)).getImgSize().equals(new Dimension(9000, 5000)));

        // variable data: a column of names and one of images read from a CSV file, then barcodes
        File photo = image("face.png", 50, 50);
        Path csv = home.resolve("names.csv");
        // Three records, each holding a name and the same photo path.
        Files.write(csv, ("Anna," + photo + "\nBen," + photo + "\nCleo," + photo + "\n").getBytes(StandardCharsets.UTF_8));
        // A copy is edited and then set as a whole, so the page takes the finished set in one
        // step. Column 0 holds text and column 1 holds images, each with its own placement.
        IVariableDataSet data = page.getVariableData().getCopy();
        data.addColumn(IVariableDataFactory.Type.text, false);
        data.addColumn(IVariableDataFactory.Type.image, false);
        data.setPlacement(0, new Rectangle(0, 0, 2540, 1270), false);
        data.setPlacement(1, new Rectangle(2540, 0, 1270, 1270), false);
        CSVFileReader reader = new CSVFileReader(csv.toString());
        int row = 0;
        // row is raised only after a record has been stored, so the three records fill rows 0 to
        // 2. readFields returns null at the end of the file.
        for (Vector<String> fields = reader.readFields(); fields != null; fields = reader.readFields(), row++) {
            data.setValue(0, row, fields.get(0), false);
            data.setValue(1, row, fields.get(1), false);
        }
        reader.close();
        // Data is set first and then enabled, and one tile per record follows.
        onEdt(() -> page.setVariableData(data));
        onEdt(() -> page.setVariableDataEnabled(true));
        waitFor("one tile a record", () -> tiles(pm, source).size() == 3);

        IVariableDataSet barcodes = page.getVariableData().getCopy();
        // Column 0 is switched to barcodes, with a value for row 0. The tile count stays 3, and
        // every tile must get a non-empty preview.
        barcodes.setType(0, IVariableDataFactory.Type.barcode);
        barcodes.setValue(0, 0, "4006381333931", false);
        onEdt(() -> page.setVariableData(barcodes));
        waitFor("barcodes", () -> page.getVariableData().getType(0) == IVariableDataFactory.Type.barcode);
        assertEquals(3, tiles(pm, source).size());
        waitFor("previews", () -> tiles(pm, source).stream().allMatch(t -> t.getPreviewSourceImage() != null));
        for (IPageTile tile : tiles(pm, source))
            assertTrue(tile.getPreviewSourceImage().getPlanarImage().getData().getWidth() > 0);
    }

    /** A colour correction lightens the preview; a contour cut path is traced around the image. */
    @Test
    void colourCorrectionAndContourCutPath() throws Exception
    {
        PageManager pm = emptyNest();
        ISource source = add(pm, image("shape.png", 300, 300));
        ISourcePage page = source.getSourcePageList().get(0);
        ISourceTile tile = (ISourceTile) tiles(pm, source).get(0);
        waitFor("preview", () -> tile.getPixel(2, 2) != null);
        // Pixel 2,2 lies in the black margin of the 300 x 300 image, outside the square from 75 to
        // 225. Band 0 of that pixel is the baseline for the lightening.
        int dark = tile.getPixel(2, 2)[0];

        // A correction object holding one lighter adjustment made through its proxy. Once applied,
        // band 0 at the same pixel must rise.
        ICData correction = new ICData();
        correction.createProxy(ICData.UI_LIGHTER, UIType.UI_NORMAL);
        ((ColorCorrector) correction.getProxies()[0]).adjust(false);
        onEdt(() -> page.setColorCorrectData(correction));
        waitFor("lighter", () -> tile.getPixel(2, 2) != null && tile.getPixel(2, 2)[0] > dark);

        // the cut path tool of the selected tile traces the contour; the shown result is accepted
        onEdt(() -> pm.selectTile((IPageTile) tile));
        CutPathTool cutTool = null;
        for (ITool tool : pm.getSourceTools())
            if (tool instanceof CutPathTool)
                cutTool = (CutPathTool) tool;
        CutPathTool tool = cutTool;
        onEdt(() -> tool.generateCutFile());
        // The dialog is found by the end of its class name. Its accept button is clicked, and then
        // both the page and the tile must report a cut path.
        waitFor("traced", () -> showing("CutPathGeneratorDisplayCutDialog") != null);
        onEdt(() -> acceptButton(showing("CutPathGeneratorDisplayCutDialog")).doClick());
        waitFor("cut path", () -> page.hasGeneratedCutFile());
        waitFor("cut path on the tile", () -> tile.getCutPaths() != null && !tile.getCutPaths().isEmpty());
    }

    /** A cutter is chosen in the nest bar of a new nest. */
    @Test
    void chooseACutterForANewNest() throws Exception
    {
        // a cutter of a type the plug-in loader would have found
        ICutterType type = new SummaFCutterType();
        // The type gets a settings folder inside the home and is added to the provider's list, so
        // a nest created after this lists the new cutter.
        type.useSettings(home.resolve("Settings/cutters").toFile());
        ICutter cutter = type.createCutterInstance("Summa in the hall");
        CutProvider.getInstance().getAllCutterTypes().add(type);

        JobManager[] fresh = new JobManager[1];
        JComponent[] view = new JComponent[1];
        onEdt(() -> fresh[0] = new JobManager(home.resolve("FreshNests").toFile()));
        onEdt(() -> view[0] = fresh[0].createProxy(JobManager.UI_JOBMANAGER, UIType.UI_NORMAL));
        JComboBox<?>[] cutters = new JComboBox<?>[1];
        // Finds the combo box that holds this exact cutter instance, compared by identity.
        for (JComboBox<?> combo : all(view[0], JComboBox.class))
            for (int i = 0; i < combo.getItemCount(); i++)
                if (combo.getItemAt(i) == cutter)
                    cutters[0] = combo;
        onEdt(() -> cutters[0].setSelectedItem(cutter));
        // Choosing it in the box sets it as the active nest's cutter.
        assertEquals(cutter, fresh[0].getActivePageManager().getCutter());
        assertTrue(fresh[0].getActivePageManager().hasCutter());
    }

    /** A cutter chosen for a nest shows its marks, laid out, in the shown cutter marks tool. */
    @Test
    void cutterMarksToolLaysOutTheChosenCutter() throws Exception
    {
        ICutterType type = new SummaFCutterType();
        type.useSettings(home.resolve("Settings/cutters").toFile());
        ICutter cutter = type.createCutterInstance("Summa at the door");
        PageManager[] pm = new PageManager[1];
        // A separate job manager and data store, so the shared nest is left as it was.
        onEdt(() -> pm[0] = new JobManager(home.resolve("MarksNests").toFile()).getActivePageManager());
        JComponent tool = null;
        for (ITool t : pm[0].getNestTools())
            if (t instanceof CutterMarksTool)
                tool = t.getComponent();
        // The tool's component goes into a frame of its own. Its first child, or null when there
        // is none, is recorded so the swap can be detected.
        JComponent marks = tool;
        JFrame frame = new JFrame();
        Component[] before = new Component[1];
        onEdt(() -> {
            frame.add(marks);
            frame.setSize(400, 300);
            frame.setVisible(true);
            before[0] = marks.getComponentCount() == 0 ? null : marks.getComponent(0);
        });
        try {
            // the window system's own events for the new frame lay it out; they are let pass first
            waitFor("shown", () -> frame.isShowing() && frame.isValid());
            Thread.sleep(1000);
            // Applied only after the frame is shown and laid out, so the swap is not undone by the
            // frame's own first layout.
            onEdt(() -> pm[0].setDeviceConstraints(cutter));
            // the events queued by the swap are run
            onEdt(() -> { });
            onEdt(() -> { });
            assertEquals(1, marks.getComponentCount());
            // Exactly one child, a new one, with a width from the layout.
            assertTrue(marks.getComponent(0) != before[0] && marks.getComponent(0).getWidth() > 0);
        } finally {
            // Disposed in finally so that this frame cannot stay open, where showing("JFrame") in
            // the print test would otherwise also match it.
            onEdt(() -> frame.dispose());
        }
    }

    static Window showing(String className)
    {
        // Matches on the end of the class name, so a simple name finds a nested or packaged class.
        // The first showing match is returned, or null.
        for (Window w : Window.getWindows())
            if (w.isShowing() && w.getClass().getName().endsWith(className))
                return w;
        return null;
    }

    /** The accept button: the first one of the button row at the bottom of a BasicDialog. */
    static JButton acceptButton(Window dialog)
    {
        // Takes the component in the south slot of the content pane's BorderLayout and returns its
        // first child.
        BorderLayout layout = (BorderLayout) ((JDialog) dialog).getContentPane().getLayout();
        return (JButton) ((Container) layout.getLayoutComponent(BorderLayout.SOUTH)).getComponent(0);
    }

    /** Print the nest; the print service shows the page through its screen printer plug-in. */
    @Test
    void printToTheImageWriter() throws Exception
    {
        // These properties are set before printing so that the print run uses the image writer.
        OnyxApp.setProperty("allow_image_writer", "true");
        OnyxApp.setProperty("print_method", "IMAGE_WRITER");
        PageManager pm = emptyNest();
        add(pm, image("print.png", 200, 100));
        onEdt(() -> pm.startPrintCut(true, false));
        waitFor("shown", () -> showing("JFrame") != null);
        JFrame shown = (JFrame) showing("JFrame");
        // The preview frame's first child is an image panel. The page canvas is the first child of
        // the panel's viewport view.
        ImagePanel panel = (ImagePanel) shown.getContentPane().getComponent(0);
        JComponent canvas = (JComponent) ((Container) panel.getViewport().getView()).getComponent(0);
        Dimension size = canvas.getPreferredSize();
        BufferedImage page = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
        // The canvas is sized to its preferred size, painted into an ARGB image, and then the
        // window is sent a closing event, all on the event thread.
        onEdt(() -> {
            canvas.setSize(size);
            canvas.paint(page.getGraphics());
            shown.dispatchEvent(new WindowEvent(shown, WindowEvent.WINDOW_CLOSING));
        });
        // The print is finished once its status is back to the state that a new status object
        // starts in.
        waitFor("finished", () -> pm.getPrintCutStatus().state == new PrintCutStatus().state);
        // the 200 x 100 image (white square on black) at the rip resolution the performance setting gives
        assertEquals(2 * page.getHeight(), page.getWidth(), 1);
        // The centre of the page is opaque white and the corner 1,1 is opaque black, as drawn by
        // image.
        assertEquals(0xffffffff, page.getRGB(page.getWidth() / 2, page.getHeight() / 2));
        assertEquals(0xff000000, page.getRGB(1, 1));
    }

    /**
     * After a print and cut the nest moves on to the next barcode, and a nest made later
     * gets a barcode of its own.
     */
    @Test
    void printCutBarcodesAreNotHandedOutTwice() throws Exception
    {
        ICutCutterType type = new ICutCutterType();
        CutterConstraints first = type.createCutterConstraints("first nest");
        String printed = first.getBarcodeID();
        // what RipPrintCutTask does once a frame has taken the barcode
        first.incrementBarcodeID();
        // One constraints object moves past the barcode it printed, and a second, newer one must
        // not be handed that next barcode.
        String next = first.getBarcodeID();
        CutterConstraints second = type.createCutterConstraints("second nest");
        assertNotEquals(printed, next);
        assertNotEquals(next, second.getBarcodeID());
    }

    /** A one-page PDF holding a filled square. */
    static File pdf(String name) throws IOException
    {
        // A fill of 200 x 200 at 100,100 on a 400 x 400 media box. Its length is counted in
        // characters, which equals bytes because the text is ASCII.
        String content = "0 0 1 rg 100 100 200 200 re f\n";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 400 400] /Contents 4 0 R /Resources << >> >>",
            "<< /Length " + content.length() + " >>\nstream\n" + content + "endstream" };
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        // Each object's offset is the builder's length before the object is written. These serve
        // as the byte offsets the xref table needs only because the whole file is ASCII and is
        // written as US_ASCII.
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        // Entry 0 is the free-list head with generation 65535, followed by one in-use entry per
        // object, written as a 10-digit offset. Size is 5 for the 4 objects, and startxref points
        // at the xref keyword.
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets)
            out.append(String.format("%010d 00000 n \n", offset));
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
            .append(xref).append("\n%%EOF\n");
        File file = home.resolve("images").resolve(name).toFile();
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), out.toString().getBytes(StandardCharsets.US_ASCII));
        return file;
    }

    /** Undo and redo a rotation, the job list, save and open a job, several nests. */
    @Test
    void undoSaveOpenAndNests() throws Exception
    {
        PageManager pm = emptyNest();
        File image = image("logo.png", 300, 200);
        ISource logo = add(pm, image);
        add(pm, image("second.png", 100, 100));
        assertEquals(2, pm.getJobList().getSources().size());

        ISourcePage page = logo.getSourcePageList().get(0);
        // The tile is selected, then rotated, undone and redone through the undo manager for this
        // page. Each step is checked by whether the tile is taller or wider.
        onEdt(() -> pm.selectTile(tiles(pm, logo).get(0)));
        onEdt(() -> page.rotatePage90Degrees());
        waitFor("rotated", () -> tiles(pm, logo).get(0).getSize().height > tiles(pm, logo).get(0).getSize().width);
        onEdt(() -> UndoManager.getInstance().undoCommand(page));
        waitFor("undone", () -> tiles(pm, logo).get(0).getSize().height < tiles(pm, logo).get(0).getSize().width);
        onEdt(() -> UndoManager.getInstance().redoCommand(page));
        waitFor("redone", () -> tiles(pm, logo).get(0).getSize().height > tiles(pm, logo).get(0).getSize().width);

        File job = home.resolve("job.xml").toFile();
        // Saving and reopening the shared job replaces the active nest. The reopened nest must
        // hold both sources, with the logo still rotated and tiled again.
        onEdt(() -> assertTrue(jobManager.saveDocument(job)));
        onEdt(() -> assertTrue(jobManager.openDocument(job)));
        PageManager reopened = jobManager.getActivePageManager();
        assertTrue(reopened != pm);
        assertEquals(2, reopened.getJobList().getSources().size());
        ISource source = source(reopened, image);
        assertTrue(source.getSourcePageList().get(0).isRotated());
        waitFor("tiled again", () -> !tiles(reopened, source).isEmpty());

        // a data store with two nests named alike: both are loaded, so the name stays taken by the
        // other one until the active nest is renamed
        File store = home.resolve("TwoNests").toFile();
        // Both copies come from the same nest folder of the shared store, so the two nests carry
        // the same name.
        for (String nest : new String[] { "Nest1", "Nest2" })
            FileUtils.copyDirectory(new File(jobManager.getDataStore(), "Nest1"), new File(store, nest));
        JobManager[] two = new JobManager[1];
        onEdt(() -> two[0] = new JobManager(store));
        PageManager first = two[0].getActivePageManager();
        String name = first.getName();
        // Renaming to the name the other copy holds fails. A new name succeeds and is the one
        // reported afterwards.
        assertTrue(!two[0].renamePageManager(name, first));
        assertTrue(two[0].renamePageManager("Banners", first));
        assertEquals("Banners", first.getName());
    }

    /** The nest bar adds a second nest and shows it, then switches back to the first. */
    @Test
    void addAndSwitchNests() throws Exception
    {
        PageManager first = jobManager.getActivePageManager();
        Frame frame = OnyxApp.getOwningFrame();
        // The nest combo is the first child of the nest bar. Choosing its last item makes a
        // different nest active and shows only that nest's preview.
        JComboBox<?> nests = (JComboBox<?>) all(frame, NestConfigurationPanel.class).get(0).getComponent(0);
        onEdt(() -> nests.setSelectedIndex(nests.getItemCount() - 1));
        PageManager second = jobManager.getActivePageManager();
        assertTrue(second != first);
        assertTrue(jobManager.getPageManagers().containsAll(List.of(first, second)));
        assertTrue(second.getPagePreviewUI().isShowing() && !first.getPagePreviewUI().isShowing());

        // The combo is looked up again after the switch. The index of the first nest in the job
        // manager's list is used as its index in the combo.
        JComboBox<?> shown = (JComboBox<?>) all(frame, NestConfigurationPanel.class).get(0).getComponent(0);
        onEdt(() -> shown.setSelectedIndex(jobManager.getPageManagers().indexOf(first)));
        assertTrue(jobManager.getActivePageManager() == first);
        assertTrue(first.getPagePreviewUI().isShowing() && !second.getPagePreviewUI().isShowing());
    }

    /** A presets file cut short, or holding something other than presets, is logged, not thrown. */
    @Test
    void corruptPresetsFileIsSkipped() throws Exception
    {
        PresetManager presets = PresetManager.getInstance();
        // Saving first makes sure the file exists. Its bytes are kept and written back in finally,
        // so later loads see the real presets again.
        presets.savePresets();
        Path file = new File(OnyxApp.getProperty("app_home_dir"), "presets/presets.xml").toPath();
        byte[] saved = Files.readAllBytes(file);
        try {
            // Two bad contents are tried: the first half of the saved text, and well-formed XML
            // that holds no presets. After each load the preset root must still exist.
            for (String bad : new String[] { new String(saved, StandardCharsets.UTF_8).substring(0, saved.length / 2),
                "<string>no presets</string>" }) {
                Files.write(file, bad.getBytes(StandardCharsets.UTF_8));
                presets.loadPresets();
                assertTrue(presets.getRootContainer() != null);
            }
        } finally {
            Files.write(file, saved);
        }
    }
}
