/*
 * Computes the layout constraints for a cut job: how much border each image edge needs for
 * registration marks and barcodes, and where those marks and barcodes go around a given image
 * rectangle. The gutter fields inherited from CutterConstraints are derived in updateMarkGutters
 * from the mark size, the fixed gaps, the barcode height and the per-edge MarkSpacing settings.
 * The barcode and mark images are drawn by updateBarcodes and updateMark. getMarks turns the
 * settings into positioned CutterMarkToPlace entries. Each protected setter first clones the
 * current state, then changes a field, rebuilds what depends on it, and passes the clone to
 * notifyListeners as the previous state. ICutProxy is a Swing panel whose controls drive those
 * setters; it uses an updating flag so that values it sets itself are not fed back.
 */
package onyx.cutters.icut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutPath;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutfile.IPathSegment;
import onyx.core.cutter.AddCustomMarkMessage;
import onyx.core.cutter.CustomCutMark;
import onyx.core.cutter.CutterConstraints;
import onyx.core.process.IRipable;
import onyx.core.source.BufferedSourceImage;
import onyx.core.util.ITool;
import onyx.cutters.languages.zcc.ICutBarcode;
import onyx.cutters.languages.zcc.ICutMark;
import onyx.cutters.languages.zcc.ICutMarkCreator;
import onyx.framework.barcode.BarcodeCreator;
import onyx.framework.barcode.BarcodeStandards;
import onyx.framework.color.colorchooser.OnxColorChooserConfigureButton;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.controls.spinners.UniformInchEditGroup;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.Resolution;

/**
 * This class represents the constraints placed on the layout of the document.
 * Because of the marks and barcodes, we need to cut the image down to fit
 * inside the border of the mark and barcode area.
 */
@LanguageResourceKey("cutters/icut")
public class ZundCutterConstraints extends CutterConstraints implements Cloneable {
    /**
     * Gap between a mark and the image, in the same units as markSize.getHeightmm(). It is added
     * to every mark gutter and is used as the mark offset from the image in getMarks.
     */
    private static final int MARK_GAP_SIZE    = 600;
    /**
     * Gap between a barcode and the mark row next to it. It is added only to gutters on edges that
     * carry a barcode.
     */
    private static final int BARCODE_GAP_SIZE = 250;
    /**
     * Default per-edge mark spacing (70000) that the constructor gives all four edges, in the same
     * units as Spacing.hmmValue.
     */
    private static final double DEFAULT_SPACING_SIZE = 7*10000;

    /**
     * Count of (y, x) pairs read in generateICutMarks, and the starting value of the mark-number
     * spinner. The spinner's change handler is the only place that changes it.
     */
    private int numberOfMarks = 10;

    // Mark size.
    private final static int MARK_SIZE = 600;
    /**
     * Square mark size. Both pixel dimensions come from mm2PixelsX(MARK_SIZE) at screen
     * resolution, so width and height are equal in pixels. Its getWidthmm/getHeightmm values feed
     * the gutters and the mark positions.
     */
    private final static ImageDimension markSize =
        new ImageDimension(Resolution.getScreenResolution(),
            new Dimension(Resolution.getScreenResolution().mm2PixelsX(MARK_SIZE),
                          Resolution.getScreenResolution().mm2PixelsX(MARK_SIZE)));

    /**
     * Transient, so it is null after deserialization until readResolve recreates it.
     */
    private transient VisualProxyManager proxyManager;

    /**
     * Where do we place the barcodes?
     */
    private BarcodePlacement barPlacement;

    /**
     * The configurable sizes of the barcodes.
     */
    private BarcodeSize barSize;

    /**
     * The color of the barcodes.
     */
    private Color barColor;

    /**
     * The shape of the cut mark (i.e. circle, etc...)
     */
    private ICutMarkCreator markType;

    /**
     * The color of the marks.
     */
    private Color markColor;

    /**
     *  The spacing between marks.
     */
    private MarkSpacing marksSpacing;

    /**
     * Just the gap between the mark and the image.
     */
    private int markGap;

    /**
     * Just the gap between the barcode and the image.
     */
    private int barcodeGap;

    /**
     * The current zoom level.
     */
    private double zoom;

    /**
     * The scaled resolution (taking the zoom into account).
     */
    private Resolution scaledRes;

    /**
     * The barcode image at the top.
     */
    private transient ICutBarcode barcodeTop;

    /**
     * Bottom barcode image holder. Like barcodeTop, it is created on the first updateBarcodes call
     * and updated in place afterwards.
     */
    private transient ICutBarcode barcodeBottom;

    /**
     * The barcode size.
     */
    private ImageDimension barcodeSize;

    /**
     * The mark image.
     */
    private transient ICutMark mark;

    /**
     * The GUI component that displays the constraints.
     */
    private transient IVisualProxy proxy;

    /**
     * The barcode ID.
     */
    private String barcodeID;

    /**
     * Counter part of the barcode ID, normalised by createBarcodeID to 1000000 plus an offset. The
     * value stored back in the "icutBarcode" property is this number plus one.
     */
    private String barcodeNumber;

    /**
     * Set only at construction. It decides whether getMarks calls generateICutMarks and whether
     * the mark-number spinner is shown and listened to.
     */
    private boolean isICut;

    /**
     * Create zund cutter constraints with all the initial default values.
     */
    public ZundCutterConstraints() {
        // Default instance: isICut is false, and the barcode counter property is advanced.
        this(false, true);
    }

    /**
     * The order of calls in this constructor matters. createBarcodeID must run before
     * updateBarcodes, which reads barcodeID. updateBarcodes must run before updateMarkGutters,
     * because the default TOP_BOTTOM placement reads barcodeSize, which updateBarcodes sets.
     */
    protected ZundCutterConstraints(boolean isICut, boolean updateProperty) {
        // All gutters start at zero; updateMarkGutters fills them in further down.
        super(0, 0, 0, 0, 0, 0, 0, 0);

        this.isICut      = isICut;

        // With these references null, updateBarcodes and updateMark construct new ICutBarcode and
        // ICutMark objects instead of calling updateData on existing ones.
        barcodeTop    = null;
        barcodeBottom = null;
        barcodeSize   = null;
        mark          = null;
        proxy         = null;

        barPlacement = BarcodePlacement.TOP_BOTTOM;

        barSize = BarcodeSize.MEDIUM;

        barColor = Color.black;

        markType = new ICutMarkCreator();

        markColor = Color.black;

        // Marks are enabled on every edge, each at the default spacing.
        marksSpacing = new MarkSpacing();
        marksSpacing.top.useSpacing = true;
        marksSpacing.top.hmmValue = DEFAULT_SPACING_SIZE;
        marksSpacing.bottom.useSpacing = true;
        marksSpacing.bottom.hmmValue = DEFAULT_SPACING_SIZE;
        marksSpacing.left.useSpacing = true;
        marksSpacing.left.hmmValue = DEFAULT_SPACING_SIZE;
        marksSpacing.right.useSpacing = true;
        marksSpacing.right.hmmValue = DEFAULT_SPACING_SIZE;

        markGap = MARK_GAP_SIZE;

        barcodeGap = BARCODE_GAP_SIZE;

        zoom   = 1.00;
        // At zoom 1 the scaled resolution is the unscaled mark resolution, so the first barcode
        // images are drawn at the base resolution.
        scaledRes = markSize.getResolution();

        createBarcodeID();

        // clone() passes false here, so cloning does not use up a barcode number. For example, if
        // the property holds 1000005, this instance's ID is built from 1000005 and the property
        // becomes 1000006. A property value that is not a decimal integer makes parseInt throw
        // NumberFormatException.
        if (updateProperty) {
            OnyxApp.setProperty("icutBarcode", Integer.toString((Integer.parseInt(barcodeNumber))+1));
        }

        updateBarcodes();
        updateMark();
        updateMarkGutters();

        proxyManager = new VisualProxyManager();
    }

    /**
     * Serialization hook. The transient proxyManager comes back null after deserialization, so it
     * is rebuilt before the object is returned.
     */
    private Object readResolve() {
        if (proxyManager == null) {
            proxyManager = new VisualProxyManager();
        }

        return this;
    }

    public boolean isICut() {
        return isICut;
    }

    /**
     * Update the gutters that define the area where the image can be placed.
     */
    protected void updateMarkGutters() {
        // Each side starts with one band: the mark size plus markGap.
        topMarkGutter    = markSize.getHeightmm()+markGap;
        bottomMarkGutter = markSize.getHeightmm()+markGap;
        leftMarkGutter   = markSize.getWidthmm()+markGap;
        rightMarkGutter  = markSize.getWidthmm()+markGap;

        // A top barcode, with TOP or TOP_BOTTOM placement, adds its height plus barcodeGap above
        // the top mark band.
        if (barPlacement == BarcodePlacement.TOP ||
            barPlacement == BarcodePlacement.TOP_BOTTOM)  {
            topMarkGutter += barcodeSize.getHeightmm()+barcodeGap;
        }

        // Only TOP_BOTTOM adds a barcode band at the bottom. NONE adds no barcode band anywhere.
        if (barPlacement == BarcodePlacement.TOP_BOTTOM) {
            bottomMarkGutter += barcodeSize.getHeightmm()+barcodeGap;
        }


        // Only useSpacing is tested here, whereas getMarks also skips an edge whose hmmValue is 0.
        // With every edge off, the mark bands are removed and only barcode bands remain. For
        // example, with TOP_BOTTOM the top and bottom gutters become barcode height plus
        // barcodeGap, and left and right become 0.
        if (!marksSpacing.top.useSpacing &&
            !marksSpacing.bottom.useSpacing &&
            !marksSpacing.left.useSpacing &&
            !marksSpacing.right.useSpacing ) {
            topMarkGutter-=markSize.getHeightmm()+markGap;
            bottomMarkGutter-=markSize.getHeightmm()+markGap;
            leftMarkGutter = 0;
            rightMarkGutter = 0;
        } else if (!marksSpacing.bottom.useSpacing &&
                   !marksSpacing.left.useSpacing &&
                   !marksSpacing.right.useSpacing ) {
            bottomMarkGutter-=markSize.getHeightmm()+markGap;
        } else if (!marksSpacing.top.useSpacing &&
                   !marksSpacing.left.useSpacing &&
                   !marksSpacing.right.useSpacing ) {
            topMarkGutter-=markSize.getHeightmm()+markGap;
        } else if (!marksSpacing.top.useSpacing &&
                   !marksSpacing.bottom.useSpacing &&
                   !marksSpacing.right.useSpacing ) {
            rightMarkGutter = 0;
        } else if (!marksSpacing.top.useSpacing &&
                   !marksSpacing.bottom.useSpacing &&
                   !marksSpacing.left.useSpacing ) {
            leftMarkGutter = 0;
        }
    }

    /**
     * Set where to place the barcodes.
     */
    protected void setBarPlacement(BarcodePlacement barPlacement) {
        // The clone captures the settings from before the change. Listeners receive it as the
        // previous state.
        ZundCutterConstraints a = clone();

        this.barPlacement = barPlacement;

        updateMarkGutters();
        notifyListeners(a);
    }

    /**
     * Set the size of the barcodes.
     */
    protected void setBarSize(BarcodeSize barSize) {
        // The barcode size changes the barcode image height, so the barcodes must be redrawn
        // before the gutters are recomputed from the new barcodeSize.
        ZundCutterConstraints a = clone();

        this.barSize = barSize;

        updateBarcodes();
        updateMarkGutters();
        notifyListeners(a);
    }

    /**
     * Set the color of the bar codes.
     */
    protected void setBarColor(Color barColor) {
        // Colour does not change any gutter, so only the barcode images are redrawn.
        ZundCutterConstraints a = clone();

        this.barColor = barColor;

        updateBarcodes();
        notifyListeners(a);
    }

    /**
     * Update the barcodes with the current settings.
     */
    protected void updateBarcodes() {
        // res is the unscaled resolution handed to ICutBarcode, while the images themselves are
        // drawn at scaledRes.
        Resolution  res = markSize.getResolution();
        int length = barcodeID.length();
        // Keeps the last 8 characters, so barcodeID must be at least 8 long, or substring throws.
        // A 7-digit number plus 2 year digits, a month character and a day character make 11
        // characters. Trimming keeps the number's last four digits and the four date characters.
        // Once trimmed to 8, later calls leave the ID unchanged.
        barcodeID = barcodeID.substring(length-8, length);

        // Both barcodes use CODE39 with the readable text on the right. They differ only in the
        // "T" or "B" suffix appended to the ID.
        BarcodeCreator topBarcode =
                new BarcodeCreator (BarcodeStandards.CODE39,
                                barcodeID + "T",
                                barSize.getSize(),
                                BarcodeCreator.ReadablePlacement.RIGHT,
                                true);

        BarcodeCreator bottomBarcode =
                new BarcodeCreator (BarcodeStandards.CODE39,
                                barcodeID + "B",
                                barSize.getSize(),
                                BarcodeCreator.ReadablePlacement.RIGHT,
                                true);

        topBarcode.setColor   (barColor);
        bottomBarcode.setColor(barColor);

        // The two images are drawn with opposite first arguments (false for the top, true for the
        // bottom). The bottom ICutBarcode likewise receives true where the top one receives false.
        BufferedImage topImg    = topBarcode.getAsBufferedImage   (false, scaledRes);
        BufferedImage bottomImg = bottomBarcode.getAsBufferedImage(true, scaledRes);

        Dimension s = new Dimension(topImg.getWidth(), topImg.getHeight());
        // The pixel size is paired with scaledRes, the resolution the image was drawn at, so the
        // stored size in mm does not change with the zoom.
        barcodeSize = new ImageDimension(scaledRes, s);

        // Both source images share barcodeSize, which is measured from the top image.
        BufferedSourceImage topBSource    = new BufferedSourceImage(topImg,    barcodeSize);
        BufferedSourceImage bottomBSource = new BufferedSourceImage(bottomImg, barcodeSize);

        // The first call creates the holders. Later calls update them in place, so references
        // already handed out in CutterMarkToPlace entries stay the same objects.
        if (barcodeTop == null) {
            barcodeTop =
                    new ICutBarcode(topBSource, topBarcode,
                            topBarcode.getSize(), res, false, zoom);

        } else {
            barcodeTop.updateData(topBSource, topBarcode, topBarcode.getSize(), res, false, zoom);
        }

        if (barcodeBottom == null) {
            barcodeBottom =
                    new ICutBarcode(bottomBSource, bottomBarcode,
                            bottomBarcode.getSize(), res, true, zoom);

        } else {
            barcodeBottom.updateData(bottomBSource, bottomBarcode, bottomBarcode.getSize(), res, true, zoom);
        }
    }

    /**
     * The ID is built from the counter, a two-digit year, one month character and one day
     * character. Months 1–9 and days 1–9 are written as digits. Values from 10 upward index the
     * letter table from A, so month 12 gives "C" and day 31 gives "V".
     */
    private void createBarcodeID() {
        Calendar cal = Calendar.getInstance();
        String s[]  = {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V" };

        int i;
        long bc;

        // The counter defaults to 1000000 when the property is absent.
        barcodeNumber = OnyxApp.getProperty("icutBarcode", "1000000");
        // Longer counters are folded back to 7 digits. An 8-digit value has 10000000 subtracted,
        // and a longer one has 10000000000 subtracted. A negative result is clamped to 0, and
        // 1000000 is added. For example, "10000042" becomes 42 and then "1000042"; "123456789"
        // goes negative, is clamped, and becomes "1000000".
        if (barcodeNumber.length() > 7) {
            bc = Long.parseLong(barcodeNumber);

            if (barcodeNumber.length() == 8) {
                i = (int) (bc-10000000);
            } else {
                i = (int) (bc-10000000000l);
            }

            if (i < 0) {
                i=0;
            }

            barcodeNumber = Integer.toString(1000000+i);
        }

        barcodeID = barcodeNumber;

        // The two-digit year comes from SimpleDateFormat("yy") applied to the current time.
        Format df = new SimpleDateFormat("yy");
        barcodeID = barcodeID + df.format(new Date());

        // Calendar.MONTH is zero-based, so the increment gives 1–12.
        i = cal.get(Calendar.MONTH);
        i++;
        if (i < 10) {
            barcodeID = barcodeID + i;
        } else {
            barcodeID = barcodeID + s[i-10];
        }

        i = cal.get(Calendar.DAY_OF_MONTH);
        if (i < 10) {
            barcodeID = barcodeID + i;
        } else {
            barcodeID = barcodeID + s[i-10];
        }
    }

    /**
     * Set the type of the cut marks.
     */
    protected void setMarkType(ICutMarkCreator t) {
        // Mark type and color do not change the gutters, but listeners are notified as for the
        // other settings.
        ZundCutterConstraints a = clone();
        markType = t;

        updateMark();
        notifyListeners(a);
    }

    /**
     * Set the color of the cut marks.
     */
    protected void setMarkColor(Color c) {
        // Changing the mark colour only redraws the mark image. The gutters depend only on the
        // mark size, which is fixed.
        ZundCutterConstraints a = clone();
        markColor = c;

        updateMark();
        notifyListeners(a);
    }

    /**
     * Set the spacing between the cut marks.
     */
    protected void setMarksSpacing(MarkSpacing sp) {
        ZundCutterConstraints a = clone();

        // Stores a deep copy (new Spacing per edge), so later edits to the caller's object do not
        // reach this instance or the clone taken just above.
        marksSpacing = new MarkSpacing(sp);

        updateMarkGutters();
        notifyListeners(a);
    }

    /**
     * Update the cut marks with the current settings.
     */
    protected void updateMark() {
        // The mark image is always drawn at markSize's unscaled pixel size. zoom is only passed
        // along to ICutMark.
        Dimension s = new Dimension(markSize.getWidthPixels(), markSize.getHeightPixels());
        CutFile cf = new CutFile();

        // The mark's cut file carries one registration mark at the mark's centre: half its width
        // and half its height in getWidthmm/getHeightmm units.
        cf.addRegistrationMark(new CutRegMark(markSize.getWidthmm()/2, markSize.getHeightmm()/2, "Onyx"));

        // Drawn in markColor on a white background.
        BufferedImage  markImg = markType.getBufferedImage(s, markColor, Color.WHITE);
        BufferedSourceImage markBSource =
                new BufferedSourceImage(markImg, new ImageDimension(markSize.getResolution(), s), cf);

        if (mark == null) {
            mark =
                    new ICutMark(markBSource, markType,
                            new Dimension(markSize.getWidthPixels(), markSize.getHeightPixels()),
                            markSize.getResolution(), markColor, zoom);
        } else {
            mark.updateData(markBSource, markType,
                            new Dimension(markSize.getWidthPixels(), markSize.getHeightPixels()),
                            markSize.getResolution(), markColor, zoom);
        }
    }

    /**
     * Get the place for the barcode.
     */
    protected BarcodePlacement getBarPlacement() {
        return barPlacement;
    }

    /**
     * Get the size of the barcodes.
     */
    protected BarcodeSize getBarSize() {
        return barSize;
    }

    /**
     * Get the color of the barcodes.
     */
    protected Color getBarColor() {
        return barColor;
    }

    /**
     * Get the type of the current cutmark.
     */
    protected ICutMarkCreator getMarkType() {
        return markType;
    }

    /**
     * Get the color of the cutmark.
     */
    protected Color getMarkColor() {
        return markColor;
    }

    /**
     * Returns the live object, not a copy. The proxy wraps it in new MarkSpacing before editing,
     * so the stored settings are changed only through setMarksSpacing.
     */
    protected MarkSpacing getMarksSpacing() {
        return marksSpacing;
    }

    /**
     * Non-null after construction, because the constructor calls updateMark.
     */
    protected CustomCutMark getMark() {
        return mark;
    }

    public Collection<IRipable> getRipables() {
        // Always a new, empty list.
        return new LinkedList<IRipable>();
    }

    public String getBarcodeID() {
        return barcodeID;
    }

    public void incrementBarcodeID() {
        // Snapshot for listeners, taken before the ID changes.
        ZundCutterConstraints a = clone();

        // The new ID is built from the stored number, and the next number is then stored.
        createBarcodeID();
        OnyxApp.setProperty("icutBarcode", Integer.toString((Integer.parseInt(barcodeNumber))+1));

        // The barcodes are redrawn so the images carry the new ID.
        updateBarcodes();
        notifyListeners(a);

        // updateProxy refreshes only the mark type, mark colour and spacing controls. It does
        // nothing until the panel has been built.
        if (proxy != null) {
            proxy.updateProxy(null);
        }
    }

    public void setZoom(double zoom) {
        // An unchanged zoom returns early, avoiding a redraw of both images. Listeners are not
        // notified on any zoom change.
        if (this.zoom == zoom) {
            return;
        }

        this.zoom = zoom;

        // scaledRes must be updated before updateBarcodes, because the barcode images are drawn at
        // scaledRes.
        scaledRes = markSize.getResolution().getScaledInstance(zoom, zoom);

        updateMark();
        updateBarcodes();
    }

    /**
     * Builds the marks and barcodes around imageSpace. The mark rows and columns start at the
     * corner (initx, inity), one mark size plus markGap above and left of the image. Along each
     * active edge the spacing is stretched so the marks run from the corner to the far side in
     * equal steps. When isICut is set and cutFile has paths, the extra marks from
     * generateICutMarks are added.
     */
    public Collection<CutterMarkToPlace> getMarks(Rectangle imageSpace, Rectangle enclosingRectangle, CutFile cutFile) {
        Collection<CutterMarkToPlace> a = new LinkedList<CutterMarkToPlace>();

        double initx = imageSpace.x - markSize.getWidthmm() - markGap;
        double inity = imageSpace.y - markSize.getHeightmm() - markGap;
        double curx  = initx;
        double cury  = inity;

        int maxX =  imageSpace.x + imageSpace.width;
        int maxY =  imageSpace.y + imageSpace.height;
        Point p;

        boolean topWS = false, bottomWS = false, leftWS = false, rightWS = false;

        // Find out which edges get marks.
        if (marksSpacing.top.useSpacing && marksSpacing.top.hmmValue != 0)         topWS = true;
        // An edge receives marks only when it is enabled and its spacing is non-zero.
        if (marksSpacing.bottom.useSpacing && marksSpacing.bottom.hmmValue != 0)   bottomWS = true;
        if (marksSpacing.left.useSpacing && marksSpacing.left.hmmValue != 0)       leftWS = true;
        if (marksSpacing.right.useSpacing && marksSpacing.right.hmmValue != 0)     rightWS = true;

        // The top barcode starts at the image's left x and sits above the top mark row: y =
        // imageSpace.y − barcode height − barcodeGap − mark height − markGap. Its height is
        // converted from image pixels with scaledRes, the resolution it was drawn at, so the
        // result does not depend on zoom.
        if (barcodeTop != null &&
            (barPlacement == BarcodePlacement.TOP ||
             barPlacement == BarcodePlacement.TOP_BOTTOM)) {
            int h=
                    scaledRes.pixels2mmY(barcodeTop.getISourceImage().getBufferedImage().getHeight());

            p = new Point(imageSpace.x, imageSpace.y-h-barcodeGap-markSize.getHeightmm()-markGap);
            a.add(new CutterMarkToPlace(barcodeTop, p));
        }

        // The bottom barcode is right-aligned to the image's right edge and sits below the bottom
        // mark row: y = maxY + mark height + markGap + barcodeGap.
        if (barcodeBottom != null &&
            (barPlacement == BarcodePlacement.TOP_BOTTOM)) {
            int w=
                    scaledRes.pixels2mmX(barcodeBottom.getISourceImage().getBufferedImage().getWidth());

            p = new Point(maxX-w, maxY+ markSize.getHeightmm()+markGap + barcodeGap);
            a.add(new CutterMarkToPlace(barcodeBottom, p));
        }

        if (topWS) {
            // The span maxX − initx is divided into ⌊span⌋ / ⌊spacing⌋ + 1 equal steps, so no step
            // exceeds the requested spacing. The int cast needs hmmValue of at least 1, or the
            // integer division throws ArithmeticException. For example, with a 600-unit mark,
            // markGap 600 and an image at x 0, width 100000: initx is −1200, the span is 101200,
            // and 101200 / 70000 + 1 gives 2 steps of 50600. Marks land at −1200, 49400 and
            // 100000.
            double newMarkSpacing = (maxX-initx) / ( ((int) (maxX-initx)) / ((int) marksSpacing.top.hmmValue) + 1);
            ErrorLog.getInstance().logInfo("Top Marks");
            ErrorLog.getInstance().logInfo("initx = " + initx);
            ErrorLog.getInstance().logInfo("curx = " + curx);
            ErrorLog.getInstance().logInfo("maxX = " + maxX);
            ErrorLog.getInstance().logInfo("maxX - newMarkSpacing = " + (maxX - newMarkSpacing));

            // The bound is inclusive, so a mark lands on maxX when the steps add up exactly. When
            // the spacing exceeds the span there is one step, giving two marks, one at each end.
            while (curx <= maxX) {
                ErrorLog.getInstance().logInfo("curx = " + curx);
                p = new Point((int) curx, (int) cury);
                a.add(new CutterMarkToPlace(mark, p));

                curx += newMarkSpacing;
            }
        }

        // Run across the bottom.
        curx = initx;
        // The bottom row sits markGap below the image's lower edge and uses the same x positions
        // as the top row.
        cury = imageSpace.getMaxY() + markGap;

        if (bottomWS) {
            double newMarkSpacing = (maxX-initx) / ( ((int) (maxX-initx)) / ((int) marksSpacing.bottom.hmmValue) + 1);
            ErrorLog.getInstance().logInfo("Bottm Marks");
            ErrorLog.getInstance().logInfo("initx = " + initx);
            ErrorLog.getInstance().logInfo("curx = " + curx);
            ErrorLog.getInstance().logInfo("maxX = " + maxX);
            ErrorLog.getInstance().logInfo("maxX - newMarkSpacing = " + (maxX - newMarkSpacing));
            // imageSpace.getMaxX() equals maxX, so this loop has the same inclusive bound as the
            // top row.
            while (curx <= (imageSpace.getMaxX())) {
                ErrorLog.getInstance().logInfo("curx = " + curx);
                p = new Point((int) curx, (int) cury);
                a.add(new CutterMarkToPlace(mark, p));

                curx += newMarkSpacing;
            }
        }

        // Run down the left and right.
        int numMarks = ((int) (maxY-inity)) / ((int) marksSpacing.left.hmmValue);
        ErrorLog.getInstance().logInfo("maxY = " + maxY);
        ErrorLog.getInstance().logInfo("marksSpacing.left.hmmValue = " + marksSpacing.left.hmmValue);
        double newMarkSpacing = (maxY-inity) / (numMarks+1);
        ErrorLog.getInstance().logInfo("newMarkSpacing = " + newMarkSpacing);
        ErrorLog.getInstance().logInfo("numMarks = " + numMarks);


        curx = initx;
        // With a top row present, the columns start one step lower, so they do not begin at the
        // top row's y.
        if (topWS) {
            inity += newMarkSpacing;
        }

        cury = inity;

        // With a bottom row present, the columns stop a mark height short of maxY. In the example
        // above, maxY drops to 99400, so the run from 49400 ends before 100000 and each column
        // gets a single mark at 49400.
        if (bottomWS) {
            maxY -= markSize.getHeightmm();
        }

        // The right column sits markGap to the right of the image, matching the bottom row's
        // markGap offset below the image.
        maxX += markGap;

        ErrorLog.getInstance().logInfo("Left Marks");
        ErrorLog.getInstance().logInfo("inity = " + inity);
        ErrorLog.getInstance().logInfo("cury = " + cury);
        ErrorLog.getInstance().logInfo("maxY - newMarkSpacing = " + (maxY - newMarkSpacing));
        // One pass places a left mark and a right mark at the same y. Either is skipped when its
        // edge is inactive, but the loop always runs, so the y positions do not depend on which
        // side is on.
        while (cury <= maxY) {
            ErrorLog.getInstance().logInfo("cury = " + cury);
            if (leftWS) {
                p = new Point((int) curx, (int) cury);
                a.add(new CutterMarkToPlace(mark, p));
            }

            if (rightWS) {
                p = new Point(maxX, (int) cury);
                a.add(new CutterMarkToPlace(mark, p));
            }

            cury += newMarkSpacing;
        }

        if (topWS) {
            inity = imageSpace.y - markSize.getHeightmm() - markGap;
        }

        // The extra marks are added only when isICut is set and the cut file has at least one cut
        // path.
        if (isICut && cutFile != null && cutFile.hasCutPaths()) {
            generateICutMarks(a, cutFile, imageSpace);
        }

        return a;
    }

    private void generateICutMarks(Collection<CutterMarkToPlace> a, CutFile cutFile, Rectangle imageSpace) {
            // A fixed '.' separator gives six-decimal output that does not vary with the default
            // locale.
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setDecimalSeparator('.');
            DecimalFormat df = new DecimalFormat( "0.000000", symbols );

            Collection<CutLayer> c = cutFile.getLayers();
            Iterator<CutLayer> citer = c.iterator();
            Point p;

            while (citer.hasNext()) {
                CutLayer cl = citer.next();
                Collection<CutPath> cp = cl.getPaths();
                // The paths are copied into a list before iterating, so the walk runs over a
                // snapshot of the layer's paths.
                LinkedList<CutPath> cpl = new LinkedList<CutPath>(cp);
                Iterator<CutPath> cpi = cpl.iterator();
                while (cpi.hasNext()) {
                    CutPath cpath = cpi.next();
                    // A LinkedList copy of the segments gives getLast(), used to compare each
                    // MOVE_TO with the path's final end point.
                    LinkedList<IPathSegment> ps = new LinkedList<IPathSegment>(cpath.getPathSegments());
                    Iterator<IPathSegment>  psi =ps.iterator();
                    IPathSegment currentSegment;

                    while (psi.hasNext()) {
                        currentSegment = psi.next();
                        // Only MOVE_TO, LINE_TO and CUBIC_TO are handled; any other segment type
                        // passes through unhandled.
                        switch (currentSegment.getSegmentType()) {
                            case MOVE_TO :
                                p = currentSegment.getEndPoint();
                                // A path counts as "Closed" when its MOVE_TO end point equals the
                                // end point of its last segment, and as "Open" otherwise.
                                if ((p.equals(ps.getLast().getEndPoint()))) {
                                    moveTo(p, "Closed", cl.getName(), df);
                                } else {
                                    moveTo(p, "Open", cl.getName(), df);
                                }

                                break;
                            case LINE_TO :
                                lineToCorner(currentSegment.getEndPoint(), df);
                                break;
                            case CUBIC_TO :
                                // A cubic segment is handed on as its two control points in order,
                                // followed by its end point.
                                lineToBezier(currentSegment.getFirstControlPoint(),df);
                                lineToBezier(currentSegment.getSecondControlPoint(), df);
                                lineToCorner(currentSegment.getEndPoint(), df);
                                break;
                            }
                    }
                }
            }

            // Holds numberOfMarks (y, x) pairs, so the array length is twice the mark count.
            double[] registrationMarks = new double[numberOfMarks*2];
            int i=0;

            // The extra i++ inside the body, together with the loop's own increment, advances two
            // slots per pass, so exactly numberOfMarks marks are added.
            for (i=0;i<numberOfMarks*2;i++) {
                double y = registrationMarks[i];
                i++;
                double x = registrationMarks[i];
                // Each coordinate is multiplied by 100 and shifted by 300 before being truncated
                // to int.
                p=new Point((int)((x*100)-300),(int)((y*100)-300));
                a.add(new CutterMarkToPlace(mark,p));
            }
    }

    private void moveTo(Point p, String status, String layer, DecimalFormat df) {
        double x = p.y/100;
        double y = p.x/100;
    }

    private void lineToBezier(Point p, DecimalFormat df) {
        double x = p.y/100;
        double y = p.x/100;
    }

    private void lineToCorner(Point p, DecimalFormat df) {
        double x = p.y/100;
        double y = p.x/100;
    }

    public JComponent createProxy(UIProperty type, UIType uiType) {
        // Each call builds a new panel and makes it the one used by getProxy and
        // incrementBarcodeID. The panel is registered with proxyManager, which returns the
        // component.
        proxy = new ICutProxy();

        return proxyManager.addProxy(proxy);
    }

    public JComponent getProxy() {
        // Returns null until createProxy has been called.
        return proxy == null ? null : proxy.getComponent();
    }

    /**
     * The clone serves as the previous state for notifyListeners, so only the fields that equals
     * and hashCode compare are copied. Passing false leaves the barcode counter property alone,
     * although the constructor still builds the clone's own ID and default images. Sharing
     * marksSpacing is enough because setMarksSpacing replaces that field with a new object instead
     * of editing it.
     */
    public ZundCutterConstraints clone() {
        ZundCutterConstraints nzc = new ZundCutterConstraints(isICut,false);

        nzc.barPlacement = barPlacement;
        nzc.barSize      = barSize;
        nzc.barColor     = barColor;
        nzc.markType     = markType;
        nzc.markColor    = markColor;
        nzc.marksSpacing = marksSpacing;
        nzc.numberOfMarks = numberOfMarks;

        return nzc;
    }

    /**
     * Equality covers the barcode, mark and spacing settings, numberOfMarks and isICut. Two
     * instances with different barcode IDs or zoom levels still compare equal.
     */
    public boolean equals(Object o) {
        if (!(o instanceof ZundCutterConstraints) || o == null) return false;

        if (this == o) { return true; }

        ZundCutterConstraints zcc = (ZundCutterConstraints) o;

        if (!barPlacement.equals(zcc.getBarPlacement())) return false;
        if (!barSize.equals(zcc.getBarSize())) return false;
        if (!barColor.equals(zcc.getBarColor())) return false;

        if (!markType.equals(zcc.getMarkType())) return false;
        if (!markColor.equals(zcc.getMarkColor())) return false;
        if (!marksSpacing.equals(zcc.getMarksSpacing())) return false;
        if (numberOfMarks != zcc.numberOfMarks) return false;
        if (isICut != zcc.isICut) return false;

        return true;
    }

    /**
     * Combines exactly the fields that equals compares, keeping the two consistent.
     */
    public int hashCode() {
        int result = 7;

        result = 31 * result + barPlacement.hashCode();
        result = 31 * result + barSize.hashCode();
        result = 31 * result + barColor.hashCode();
        result = 31 * result + markType.hashCode();
        result = 31 * result + markColor.hashCode();
        result = 31 * result + marksSpacing.hashCode();
        result = 31 * result + numberOfMarks;
        result = 31 * result + (isICut?1:0);

        return result;
    }

    /**
     * Looks up localized text under this class's resource key. The enum constants below call it
     * while they are being initialized.
     */
    private static String getString(String c) {
        return ResourceProvider.Factory.getInstance().getString(ZundCutterConstraints.class, c);
    }

    /*******************************************************************************
     *
     * Class representing the spacing between marks in any direction.
     *
     ******************************************************************************/
    private static class MarkSpacing {
        /*
         * The actual spacing values.
         */
        public Spacing top, left, right, bottom;

        /**
         * Create a new MarkSpacing object with empty spacings.
         */
        public MarkSpacing() {
            // Every edge starts enabled with a spacing of 0, and getMarks skips an edge with
            // spacing 0 until a value is set.
            top    = new Spacing();
            left   = new Spacing();
            right  = new Spacing();
            bottom = new Spacing();
        }

        /**
         * Create a new MarkSpacing object as a copy of the passed in object.
         *
         * @param  m the MarkSpacing object that needs to be copied in.
         */
        public MarkSpacing(MarkSpacing m) {
            // Deep copy: the four-argument constructor wraps each edge in a new Spacing.
            this(m.top, m.left, m.right, m.bottom);
        }

        /**
         * Create a new MarkSpacing object with the given spacing values.
         */
        public MarkSpacing(Spacing top, Spacing left, Spacing right, Spacing bottom) {
            this.top    = new Spacing(top);
            this.left   = new Spacing(left);
            this.right  = new Spacing(right);
            this.bottom = new Spacing(bottom);
        }

        public boolean equals(Object o) {
            if (!(o instanceof MarkSpacing) || o == null) return false;

            if (this == o) { return true; }

            MarkSpacing ms = (MarkSpacing) o;

            if (!top.equals(ms.top)) return false;
            if (!left.equals(ms.left)) return false;
            if (!right.equals(ms.right)) return false;
            if (!bottom.equals(ms.bottom)) return false;

            return true;
        }

        /**
         * Combines the hashes of the four edges in the same order in which equals compares them.
         */
        public int hashCode() {
            int result = 7;

            result = 31 * result + top.hashCode();
            result = 31 * result + left.hashCode();
            result = 31 * result + right.hashCode();
            result = 31 * result + bottom.hashCode();

            return result;
        }

        /*******************************************************************************
         *
         * Class representing the spacing between marks along a cut line.
         *
         ******************************************************************************/
        public static class Spacing {
            /**
             * Are we using spacing on this edge?
             */
            public boolean useSpacing;

            /**
             * The spacing gap between the marks.
             */
            public double  hmmValue;

            /**
             * Create an empty Spacing object.
             */
            public Spacing() {
                useSpacing = true;
                hmmValue = 0.0d;
            }

            /**
             * Create a new Spacing object as a copy of the passed in Spacing object.
             *
             * @param  m the Spacing object that needs to be copied in.
             */
            public Spacing(Spacing m) {
                // Copies both values, so the new Spacing shares no state with m.
                this(m.useSpacing, m.hmmValue);
            }

            /**
             * Create a new Spacing object with the given values.
             */
            public Spacing(boolean useSpacing, double hmmValue) {
                this.useSpacing = useSpacing;
                this.hmmValue   = hmmValue;
            }

            public boolean equals(Object o) {
                if (!(o instanceof Spacing) || o == null) return false;

                if (this == o) { return true; }

                Spacing s = (Spacing) o;

                if (useSpacing != s.useSpacing) return false;
                // Compares the doubles exactly, so spacings that differ by any fraction are
                // unequal.
                if (hmmValue != s.hmmValue) return false;

                return true;
            }

            public int hashCode() {
                int result = 7;

                // The spacing is truncated to int here, so values that differ only in their
                // fraction share a hash. This is still consistent with equals.
                result = 31 * result + (int) hmmValue;
                result = 31 * result + (useSpacing?1:0);

                return result;
            }
        }
    } // End MarkSpacing class.

    /*******************************************************************************
     *
     * The visual proxy for editing the barcode and cut mark settings.
     *
     ******************************************************************************/
    private class ICutProxy extends JPanel implements ActionListener, ChangeListener, ITool, ISubscriber, IVisualProxy {

        /*
         * GUI Components.
         */
        private JComboBox barPlaceCombo;
        private OnxColorChooserConfigureButton barColorButton;

        private JComboBox typeCombo;
        private OnxColorChooserConfigureButton colorButton;

        private IntegerEdit markNumberSpinner;

        private JLabel placeLocation,
                       placeSpacing;

        private JCheckBox placeTCheck;
        private JCheckBox placeLCheck;
        private JCheckBox placeRCheck;
        private JCheckBox placeBCheck;

        private InchEdit placeTSpinner;
        private InchEdit placeLSpinner;
        private InchEdit placeRSpinner;
        private InchEdit placeBSpinner;

        // The uniform spacing check box (along with a label).
        private JCheckBox placeUniform;
        private UniformInchEditGroup placeGroup;

        // The place mark manually button.
        private JButton placeManuallyButton;

        /**
         * True while code is setting control values. The action and change handlers return at once
         * in that state, so programmatic updates are not written back through the setters.
         */
        private boolean updating;

        /**
         * The constructor.
         */
        public ICutProxy() {
            // The flag is set during building because setSelectedItem on the placement combo fires
            // an action event once its listener is attached.
            updating = true;
            initializeUI();
            updating = false;

            // Subscribes so that display units and precision are refreshed when the admin settings
            // change.
            Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
        }

        public String getToolName() {
            return ICutCutter.getString("name") + " " + ICutCutter.getString("marks");
        }

        public ImageIcon getToolIcon() {
            return ImageUtil.createImageIcon(ZundCutterConstraints.class,"images/icut_icon.png");
        }

        public JMenu getToolMenu() {
            return null;
        }

        public JComponent getComponent() {
            return this;
        }

        /**
         * Sets the UI with the correct values.
         * @param obj values passed in from Framework
         */
        public void updateProxy(Object obj) {
            // Does nothing before initializeUI has created the controls.
            if (typeCombo == null) return;

            updating = true;

            // Refreshes only the mark type, mark colour and spacing controls. The barcode
            // placement and colour controls keep their values.
            typeCombo.setSelectedItem(getMarkType());
            colorButton.setSelectedColor(getMarkColor());

            updateMarkPlacement();
            updating = false;
        }

        /**
         * Update the spacing between marks.
         */
        private void updateMarkPlacement() {
            // The values are read from a copy of the stored spacing.
            MarkSpacing m = new MarkSpacing(getMarksSpacing());

            placeTSpinner.setmmValue(m.top.hmmValue);
            placeLSpinner.setmmValue(m.left.hmmValue);
            placeRSpinner.setmmValue(m.right.hmmValue);
            placeBSpinner.setmmValue(m.bottom.hmmValue);

            // Each spinner is enabled only while its edge's check box is selected, which the next
            // four lines set.
            placeTSpinner.setEnabled(m.top.useSpacing);
            placeLSpinner.setEnabled(m.left.useSpacing);
            placeRSpinner.setEnabled(m.right.useSpacing);
            placeBSpinner.setEnabled(m.bottom.useSpacing);

            placeTCheck.setSelected(m.top.useSpacing);
            placeLCheck.setSelected(m.left.useSpacing);
            placeRCheck.setSelected(m.right.useSpacing);
            placeBCheck.setSelected(m.bottom.useSpacing);

            placeGroup.update(placeTSpinner);
        }

        /**
         * Initializes the GUI.
         */
        private void initializeUI() {
            ToolPanelUI.setStackedBorderPanel(this);

            add(createBarcodePanel(), BorderLayout.NORTH);
            add(createCutMarksPanel(), BorderLayout.CENTER);

            // Must run after both panels are built, because it configures the four placement
            // spinners created in createPlacementPanel.
            setDisplayUnits();
        }

        /**
         * Create the barcode panel.
         */
        private JPanel createBarcodePanel() {
            JPanel subPanel = ToolPanelUI.getStackedBorderTitledPanel(ICutCutter.getString("barcode"));
            JLabel l;

            l = ToolPanelUI.getLabel(ICutCutter.getString("placement"));
            barPlaceCombo = ToolPanelUI.getComboBox();
            barPlaceCombo.addItem(BarcodePlacement.NONE);
            barPlaceCombo.addItem(BarcodePlacement.TOP);
            barPlaceCombo.addItem(BarcodePlacement.TOP_BOTTOM);
            ToolPanelUI.sizeComboBox(barPlaceCombo);
            barPlaceCombo.addActionListener(this);
            // The selection is set after the listener is attached. The event this fires is
            // ignored, because updating is still true during construction.
            barPlaceCombo.setSelectedItem(ZundCutterConstraints.this.getBarPlacement());
            subPanel.add(ToolPanelUI.getGluePanel(l, barPlaceCombo), BorderLayout.NORTH);

            l = ToolPanelUI.getLabel(ICutCutter.getString("color"));
            barColorButton = new OnxColorChooserConfigureButton(getBarColor(), false);
            barColorButton.addActionListener(this);
            subPanel.add(ToolPanelUI.getGluePanel(l, barColorButton), BorderLayout.NORTH);

            return subPanel;
        }

        /**
         * Creates the GUI controls for the marks.
         */
        private JPanel createCutMarksPanel() {
            JPanel subPanel = ToolPanelUI.getStackedBorderTitledPanel(ICutCutter.getString("cut_marks"));
            JLabel l;

            l = ToolPanelUI.getLabel(ICutCutter.getString("type"));
            typeCombo = ICutMarkCreator.getAllTypesCombo(getMarkType());
            typeCombo.addActionListener(this);
            subPanel.add(ToolPanelUI.getGluePanel(l, typeCombo), BorderLayout.NORTH);

            l = ToolPanelUI.getLabel(ICutCutter.getString("color"));
            colorButton = new OnxColorChooserConfigureButton(getMarkColor(), true);
            colorButton.addActionListener(this);
            subPanel.add(ToolPanelUI.getGluePanel(l, colorButton), BorderLayout.NORTH);

            l = ToolPanelUI.getLabel(ICutCutter.getString("mark_number"));
            // The spinner is always created, but only with isICut is it listened to and added to
            // the panel.
            markNumberSpinner = ToolPanelUI.getIntegerEdit(numberOfMarks, 5, 100, 1);
            if (isICut) {
                markNumberSpinner.addChangeListener(this);
                subPanel.add(ToolPanelUI.getGluePanel(l, markNumberSpinner), BorderLayout.NORTH);
            }

            subPanel.add(createPlacementPanel(), BorderLayout.SOUTH);

            return subPanel;
        }

        /**
         * Create the placement panel.
         */
        private JPanel createPlacementPanel() {
            JPanel p = ToolPanelUI.getStackedBorderTitledPanel(ICutCutter.getString("placement"));

            // Get the width and height of the Mark as Inches.
            double w = markSize.getResolution().pixels2InchesX(markSize.getWidthPixels());
            double h = markSize.getResolution().pixels2InchesY(markSize.getHeightPixels());

            placeLocation = ToolPanelUI.getLabel(ICutCutter.getString("location"));
            placeSpacing  = ToolPanelUI.getLabel(ICutCutter.getString("spacing"));

            // Top.
            placeTCheck   = ToolPanelUI.getCheckBox(ICutCutter.getString("placeTop"));
            placeTCheck.addActionListener(this);
            placeTSpinner = ToolPanelUI.getInchEdit(h, 100, 1);
            placeTSpinner.addChangeListener(this);

            // Left.
            placeLCheck   = ToolPanelUI.getCheckBox(ICutCutter.getString("placeLeft"));
            placeLCheck.addActionListener(this);
            placeLSpinner = ToolPanelUI.getInchEdit(w, 100, 1);
            placeLSpinner.addChangeListener(this);

            // Right.
            placeRCheck   = ToolPanelUI.getCheckBox(ICutCutter.getString("placeRight"));
            placeRCheck.addActionListener(this);
            placeRSpinner = ToolPanelUI.getInchEdit(w, 100, 1);
            placeRSpinner.addChangeListener(this);

            // Bottom.
            placeBCheck   = ToolPanelUI.getCheckBox(ICutCutter.getString("placeBottom"));
            placeBCheck.addActionListener(this);
            placeBSpinner = ToolPanelUI.getInchEdit(h, 100, 1);
            placeBSpinner.addChangeListener(this);

            // Add the controls to the panel.
            p.add(ToolPanelUI.getGluePanel(placeLocation, placeSpacing),  BorderLayout.NORTH);
            p.add(ToolPanelUI.getGluePanel(placeTCheck, placeTSpinner),   BorderLayout.NORTH);
            p.add(ToolPanelUI.getGluePanel(placeLCheck, placeLSpinner),   BorderLayout.NORTH);
            p.add(ToolPanelUI.getGluePanel(placeRCheck, placeRSpinner),   BorderLayout.NORTH);
            p.add(ToolPanelUI.getGluePanel(placeBCheck, placeBSpinner),   BorderLayout.NORTH);
            placeUniform = ToolPanelUI.getCheckBoxLock(ICutCutter.getString("placeUniform"));
            placeUniform.setAlignmentX(RIGHT_ALIGNMENT);
            placeUniform.addActionListener(this);
            placeUniform.setSelected(false);
            p.add(ToolPanelUI.getGluePanel(null, placeUniform), BorderLayout.SOUTH);

            // The four spacing spinners are grouped under the uniform check box.
            placeGroup = new UniformInchEditGroup(placeUniform);
            placeGroup.add(placeTSpinner);
            placeGroup.add(placeLSpinner);
            placeGroup.add(placeRSpinner);
            placeGroup.add(placeBSpinner);

            placeManuallyButton   = ToolPanelUI.getButton(ICutCutter.getString("placeManual"), null);
            placeManuallyButton.addActionListener(this);

            p.add(ToolPanelUI.getGlueCenterPanel(placeManuallyButton),  BorderLayout.SOUTH);

            return p;
        }

        /**
         * Dispatches on the control that fired. Each edge check box enables or disables its
         * spinner, then writes a copy of the spacing with the changed flag through
         * setMarksSpacing. That call copies again, recomputes the gutters and notifies listeners.
         */
        public void actionPerformed(ActionEvent e) {
            if (updating) return;

            if (e.getSource() == barPlaceCombo) {
                BarcodePlacement bp = (BarcodePlacement) barPlaceCombo.getSelectedItem();

                setBarPlacement(bp);
            } else if (e.getSource() == barColorButton) {
                setBarColor(barColorButton.getSelectedColor());
            } else if (e.getSource() == typeCombo) {
                ICutMarkCreator t = (ICutMarkCreator) typeCombo.getSelectedItem();

                // A new ICutMarkCreator of the selected type is stored, so the constraints do not
                // share the combo's own item.
                setMarkType(new ICutMarkCreator(t.getType()));
            } else if (e.getSource() == colorButton) {
                setMarkColor(colorButton.getSelectedColor());
            } else if (e.getSource() == placeTCheck) {
                placeTSpinner.setEnabled(placeTCheck.isSelected());

                MarkSpacing m = new MarkSpacing(getMarksSpacing());
                m.top.useSpacing = placeTCheck.isSelected();

                setMarksSpacing(m);
            } else if (e.getSource() == placeLCheck) {
                placeLSpinner.setEnabled(placeLCheck.isSelected());

                MarkSpacing m = new MarkSpacing(getMarksSpacing());
                m.left.useSpacing = placeLCheck.isSelected();

                setMarksSpacing(m);
            } else if (e.getSource() == placeRCheck) {
                placeRSpinner.setEnabled(placeRCheck.isSelected());

                MarkSpacing m = new MarkSpacing(getMarksSpacing());
                m.right.useSpacing = placeRCheck.isSelected();

                setMarksSpacing(m);
            } else if (e.getSource() == placeBCheck) {
                placeBSpinner.setEnabled(placeBCheck.isSelected());

                MarkSpacing m = new MarkSpacing(getMarksSpacing());
                m.bottom.useSpacing = placeBCheck.isSelected();

                setMarksSpacing(m);
            } else if (e.getSource() == placeUniform) {
                placeGroup.update(placeUniform);
            } else if (e.getSource() == placeManuallyButton) {
                // The mark is redrawn before it is published, so the message carries an image with
                // the current type and colour.
                updateMark();
                Messenger.publish(this, new AddCustomMarkMessage(getMark()));
            }
        }

        /**
         * A spacing spinner is ignored while isChanging() is true. Once it settles, all four
         * spinner values are read back, not only the one that fired, and stored through
         * setMarksSpacing.
         */
        public void stateChanged(ChangeEvent changeEvent) {
            if (updating) return;

            MarkSpacing m = null;

            if (changeEvent.getSource().equals(placeTSpinner)) {
                if (placeTSpinner.isChanging()) return;

                placeGroup.update(placeTSpinner);

                m = new MarkSpacing(getMarksSpacing());
                m.top.hmmValue = placeTSpinner.getmmValue();
                m.left.hmmValue = placeLSpinner.getmmValue();
                m.right.hmmValue = placeRSpinner.getmmValue();
                m.bottom.hmmValue = placeBSpinner.getmmValue();

                setMarksSpacing(m);
            } else if (changeEvent.getSource().equals(placeLSpinner)) {
                if (placeLSpinner.isChanging()) return;

                placeGroup.update(placeLSpinner);

                m = new MarkSpacing(getMarksSpacing());
                m.top.hmmValue = placeTSpinner.getmmValue();
                m.left.hmmValue = placeLSpinner.getmmValue();
                m.right.hmmValue = placeRSpinner.getmmValue();
                m.bottom.hmmValue = placeBSpinner.getmmValue();

                setMarksSpacing(m);
            } else if (changeEvent.getSource().equals(placeRSpinner)) {
                if (placeRSpinner.isChanging()) return;

                placeGroup.update(placeRSpinner);

                m = new MarkSpacing(getMarksSpacing());
                m.top.hmmValue = placeTSpinner.getmmValue();
                m.left.hmmValue = placeLSpinner.getmmValue();
                m.right.hmmValue = placeRSpinner.getmmValue();
                m.bottom.hmmValue = placeBSpinner.getmmValue();

                setMarksSpacing(m);
            } else if (changeEvent.getSource().equals(placeBSpinner)) {
                if (placeBSpinner.isChanging()) return;

                placeGroup.update(placeBSpinner);

                m = new MarkSpacing(getMarksSpacing());
                m.top.hmmValue = placeTSpinner.getmmValue();
                m.left.hmmValue = placeLSpinner.getmmValue();
                m.right.hmmValue = placeRSpinner.getmmValue();
                m.bottom.hmmValue = placeBSpinner.getmmValue();

                setMarksSpacing(m);
            } else if (changeEvent.getSource().equals(markNumberSpinner)) {
                ZundCutterConstraints a = ZundCutterConstraints.this.clone();

                numberOfMarks  = markNumberSpinner.getValue();

                ZundCutterConstraints.this.notifyListeners(a);
            }
        }

        public void receiveMessage(Object sender, Message message) {
            // Only admin-settings messages are acted on; any other message is ignored.
            if (message instanceof AdminSettingsChangedMessage) {
                setDisplayUnits();
            }
        }

        private void setDisplayUnits() {
            // parseBoolean returns false for a missing property, so the spinners show inches
            // unless "metric" is "true".
            if (Boolean.parseBoolean(OnyxApp.getProperty("metric"))) {
                placeTSpinner.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
                placeLSpinner.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
                placeRSpinner.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
                placeBSpinner.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
            } else {
                placeTSpinner.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
                placeLSpinner.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
                placeRSpinner.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
                placeBSpinner.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
            }

            int precision = 1;
            String precStr = OnyxApp.getProperty("precision");
            // When "precision" is absent, 1 is used and written back as the property. A value that
            // is not an integer makes parseInt throw NumberFormatException.
            if (precStr != null) {
                precision = Integer.parseInt(precStr);
            } else {
                OnyxApp.setProperty("precision", "1");
            }

            placeTSpinner.setPrecision(precision);
            placeLSpinner.setPrecision(precision);
            placeRSpinner.setPrecision(precision);
            placeBSpinner.setPrecision(precision);

            this.updateUI();
        }
    } // End ICutProxy class.

    /**
     * Each size pairs localized display text with the Dimension passed to BarcodeCreator. toString
     * returns the text for display in combo boxes.
     */
    private enum BarcodeSize {
        SMALL (getString("small"),   new Dimension(200,  100)),
        MEDIUM(getString("medium"), new Dimension(2000, 120)),
        LARGE (getString("large"),  new Dimension(400,  200));

        private String desc;
        private Dimension size;

        BarcodeSize(String perf, Dimension size) {
            this.desc = perf;
            this.size = size;
        }

        public Dimension getSize() {
            return size;
        }

        public String toString() {
            return desc;
        }
    }

    /**
     * NONE adds no barcode gutter and getMarks places no barcode. TOP adds the top barcode only,
     * and TOP_BOTTOM adds both. toString gives the localized text shown in the placement combo.
     */
    private enum BarcodePlacement {
        NONE   (getString("none")),
        TOP    (getString("top")),
        TOP_BOTTOM(getString("top_bottom"));

        private String description;

        BarcodePlacement(String description) {
            this.description = description;
        }

        public String toString() {
            return description;
        }
    }
}
