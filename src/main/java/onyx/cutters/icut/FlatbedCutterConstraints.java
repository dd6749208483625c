/*
 * Holds the settings that decide which registration marks and barcode labels are placed around a
 * nest for a flatbed cutter, and turns them into placement lists. The constructor draws a barcode
 * ID from the "icutBarcode" application property, then renders the two barcodes and the mark image
 * and derives the gutters around the nest. Each setter follows the same order: clone the current
 * state, change one field, rebuild whatever depends on it, and pass the clone to notifyListeners.
 * getMarks reads the rendered barcode sizes, the spacing flags and the gaps to build the list of
 * mark and barcode positions. The inner Swing panel edits the same fields through those setters,
 * and its updating flag stops its own refreshes from feeding back into them.
 */
package onyx.cutters.icut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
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
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.Resolution;

import org.krysalis.barcode4j.BarcodeDimension;

/**
 * Cutter constraints for flatbed cutters: cut marks and barcode labels
 * placed around the nest.
 */
@LanguageResourceKey("cutters/icut")
public class FlatbedCutterConstraints extends CutterConstraints implements Cloneable{

  /**
   * Used as the initial markGap, which sits between the nest and the first row or column of marks
   * and is counted in every mark gutter.
   */
  private static final int MARK_GAP_SIZE = 600;        // Area surrounding mark on all sides in hun
  /**
   * Used as the initial barcodeGap, which separates the barcode row from the mark row in the top
   * and bottom gutters and in the barcode positions.
   */
  private static final int BARCODE_GAP_SIZE = 250;     // Area surrounding barcode on all sides in hun
  /**
   * Starting spacing on all four sides. getMarks steps each enabled side by this amount until it
   * passes the nest edge.
   */
  private static final double DEFAULT_SPACING_SIZE = 20000;  // Maximum spacing between top/left/right cut marks in hun
  /**
   * Mark side length before conversion. It is also used directly as an offset when linked marks
   * are placed beside the barcodes.
   */
  private static final int MARK_SIZE = 600;
  /**
   * Read only by the marks loop in generateICutMarks and by equals/hashCode/clone. The proxy shows
   * it for editing only when isICut is set.
   */
  private int numberOfMarks = 10; // default number of marks per nest

  /**
   * Set by updateBarcodes from the top barcode only. getMarks needs it before any placement, to
   * work out quietCompensation.
   */
  private BarcodeDimension barDim;    //iCut Barcode Dimension needed to compensate for quiet area left of barcode

  //cut marks always the same size and R.
  private static final ImageDimension markSize = new ImageDimension(Resolution.getScreenResolution(),
                                           new Dimension(Resolution.getScreenResolution().mm2PixelsX(MARK_SIZE),Resolution.getScreenResolution().mm2PixelsX(MARK_SIZE)));

  /**
   * Transient, so readResolve rebuilds it after deserialization.
   */
  private transient VisualProxyManager proxyManager;
  
  //barcode constraints
  private BarcodePlacement barPlacement;
  /**
   * Its dimension is passed to both BarcodeCreator instances, so changing it requires
   * updateBarcodes and then updateMarkGutters.
   */
  private BarcodeSize barSize;
  private Color barColor;
  /**
   * Renders the mark image in updateMark. The proxy always stores a fresh creator here rather than
   * the combo's own item.
   */
  private ICutMarkCreator markType;
  private Color markColor;
  /**
   * Each side has its own on/off flag and step. Setters always store a copy, so later edits to the
   * passed object do not reach this field.
   */
  private MarkSpacing marksSpacing;
  private int markGap;
  private int barcodeGap;
  /**
   * 1 by default. setZoom changes it together with scaledRes.
   */
  private double zoom;
  /**
   * Mark resolution scaled by zoom. Barcode images are rendered at this resolution, and getMarks
   * converts their pixel heights back through it.
   */
  private Resolution scaledRes;
  
  /**
   * Created on the first updateBarcodes and updated in place afterwards, so existing references
   * stay valid.
   */
  private transient ICutBarcode barcodeTop;
  private transient ICutBarcode barcodeBottom;
  /**
   * Pixel size of the top barcode image at scaledRes. The bottom barcode reuses it, and
   * updateMarkGutters reads its height.
   */
  private ImageDimension barcodeSize;
  /**
   * Created on the first updateMark and reused after that. getMark returns this same object to the
   * panel and to the AddCustomMarkMessage.
   */
  private transient ICutMark mark;
  private transient IVisualProxy proxy;
  private String barcodeID;
  /**
   * Seven-digit number text from the property, after createBarcodeID normalizes it. The barcode ID
   * begins with it.
   */
  private String barcodeNumber;
  private boolean isICut;

  /**
   * Constructs a new FlatbedCutterConstraints object.
   */
  protected FlatbedCutterConstraints(boolean isICut, boolean incrementProperty) {
    // All eight base values start at zero; updateMarkGutters assigns the four mark gutters
    // afterwards.
    super(0, 0, 0, 0, 0, 0, 0, 0);
    this.isICut = isICut;

    // Cleared so the first updateBarcodes and updateMark create new objects instead of updating
    // existing ones.
    barcodeTop = null;
    barcodeBottom = null;
    barcodeSize = null;
    mark = null;
    proxy = null;

    barPlacement = BarcodePlacement.TOP_BOTTOM;
    barSize = BarcodeSize.MEDIUM;
    barColor = Color.black;
    markType = new ICutMarkCreator();
    markColor = Color.black;

    // A new MarkSpacing has every side at zero. Setting the steps here is what makes getMarks
    // place marks for a default instance, since it treats zero as off.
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
    zoom = 1;
    // No zoom applied yet, so the barcodes are first rendered at the unscaled mark resolution.
    scaledRes = markSize.getResolution();
    // Must run before updateBarcodes, because the barcode contents are built from barcodeID.
    createBarcodeID();
    // clone passes false, so copies made by the setters reuse the stored number rather than
    // consuming a new one. For example, with "1000042" stored, a counting instance writes back
    // "1000043".
    if (incrementProperty) {
      OnyxApp.setProperty("icutBarcode", Integer.toString(Integer.parseInt(barcodeNumber) + 1));
    }

    // The order matters. updateBarcodes sets barcodeSize, and updateMarkGutters reads its height,
    // so swapping these calls would dereference a null barcodeSize.
    updateBarcodes();
    updateMark();
    updateMarkGutters();
    proxyManager = new VisualProxyManager();
  }

  /**
   * Called by Java serialization after an object is read back. It restores the transient proxy
   * manager, which the stream does not carry.
   */
  private Object readResolve() {
    if (proxyManager == null)
      proxyManager = new VisualProxyManager();
    return this;
  }

  public boolean isICut() {
    return isICut;
  }

  /**
   * Flatbed cutters always need flatbed path constraints.
   *
   * @return true is this constraint requires the use of the flatbed API.
   */
  @Override
  public boolean isFlatbed() {
    // Holds for every instance, whatever isICut is.
    return true;
  }

  /**
   * <p>
   * Updates the gutter required space based on marks and spacing.
   */
  protected void updateMarkGutters() {

    //the 4 manually placed marks
    topMarkGutter    = markSize.getHeightmm() + markGap;
    // Trace: if the mark converts back to 600 and markGap is 600, each side starts at 1200. With a
    // TOP or TOP_BOTTOM barcode, the top side then also gets the barcode height plus 250.
    bottomMarkGutter = markSize.getHeightmm() + markGap;
    leftMarkGutter   = markSize.getWidthmm() + markGap;
    rightMarkGutter  = markSize.getWidthmm() + markGap;

    //add barcode gap if needed
    if (barPlacement == BarcodePlacement.TOP || barPlacement == BarcodePlacement.TOP_BOTTOM)
      topMarkGutter += barcodeSize.getHeightmm() + barcodeGap;

    // NONE adds no barcode space. TOP adds space at the top only.
    if (barPlacement == BarcodePlacement.TOP_BOTTOM)
      bottomMarkGutter += barcodeSize.getHeightmm() + barcodeGap;

    //remove the mark gutters when three or more sides have no mark spacing
    if (!marksSpacing.top.useSpacing && !marksSpacing.bottom.useSpacing && !marksSpacing.left.useSpacing && !marksSpacing.right.useSpacing) {
      // This branch runs only when all four sides are off. The barcode part of the top and bottom
      // gutters is kept; only the mark part is removed. Each else-if below handles one side being
      // the only one enabled and drops the opposite side's mark space. With two or more sides on,
      // nothing is removed.
      topMarkGutter -= (markSize.getHeightmm() + markGap);
      bottomMarkGutter -= (markSize.getHeightmm() + markGap);
      leftMarkGutter = 0;
      rightMarkGutter = 0;
    } else if (!marksSpacing.bottom.useSpacing && !marksSpacing.left.useSpacing && !marksSpacing.right.useSpacing)
      bottomMarkGutter -= (markSize.getHeightmm() + markGap);
    else if (!marksSpacing.top.useSpacing && !marksSpacing.left.useSpacing && !marksSpacing.right.useSpacing)
      topMarkGutter -= (markSize.getHeightmm() + markGap);
    else if (!marksSpacing.top.useSpacing && !marksSpacing.bottom.useSpacing && !marksSpacing.right.useSpacing)
      rightMarkGutter = 0;
    else if (!marksSpacing.top.useSpacing && !marksSpacing.bottom.useSpacing && !marksSpacing.left.useSpacing)
      leftMarkGutter = 0;

  }

  /**
   * Barcode images do not depend on placement, so only the gutters are recomputed.
   */
  protected void setBarPlacement(BarcodePlacement barPlacement) {
    // The copy is taken before the field changes so listeners receive the old state.
    FlatbedCutterConstraints oldConstraints = clone();
    this.barPlacement = barPlacement;
    updateMarkGutters();
    notifyListeners(oldConstraints);
  }

  protected void setBarSize(BarcodeSize barSize) {
    FlatbedCutterConstraints oldConstraints = clone();
    this.barSize = barSize;
    // Must precede updateMarkGutters, so the gutters use the height of the newly rendered barcode.
    updateBarcodes();
    updateMarkGutters();
    notifyListeners(oldConstraints);
  }

  /**
   * Color does not change barcode size, so the gutters are left as they are.
   */
  protected void setBarColor(Color barColor) {
    FlatbedCutterConstraints oldConstraints = clone();
    this.barColor = barColor;
    updateBarcodes();
    notifyListeners(oldConstraints);
  }

  /**
   * Update the iCut barcodes
   */
  protected void updateBarcodes() {

    // The barcode objects receive this unscaled resolution, while their images are rendered at
    // scaledRes.
    Resolution res = markSize.getResolution();

    //create the barcodes
    BarcodeCreator topBar = new BarcodeCreator(BarcodeStandards.CODE39,
                                               barcodeID+"T",
                                               barSize.getSize(),
                                               BarcodeCreator.ReadablePlacement.RIGHT,
                                               true);
    // Differs from the top creator only by the "B" suffix on its content. The fifth ICutBarcode
    // argument below is true for this one and false for the top one.
    BarcodeCreator bottomBar = new BarcodeCreator(BarcodeStandards.CODE39,
                                                  barcodeID+"B",
                                                  barSize.getSize(),
                                                  BarcodeCreator.ReadablePlacement.RIGHT,
                                                  true);

    topBar.setColor(barColor);
    bottomBar.setColor(barColor);
    // The barcode images are rendered at scaledRes, which follows zoom, and their sizes are
    // recorded against that same resolution.
    BufferedImage topBuffImage = topBar.getAsBufferedImage(false,scaledRes);
    BufferedImage bottomBuffImage = bottomBar.getAsBufferedImage(false,scaledRes);

    // Only the top image is measured. Both barcodes share this size, because their contents differ
    // only in the last character.
    Dimension barcodeDim = new Dimension(topBuffImage.getWidth(), topBuffImage.getHeight());
    barcodeSize = new ImageDimension(scaledRes, barcodeDim);

    BufferedSourceImage topSI = new BufferedSourceImage(topBuffImage, barcodeSize);
    BufferedSourceImage botSI = new BufferedSourceImage(bottomBuffImage, barcodeSize);

    //need this offset
    barDim = topBar.getBarcodeDim();

    // Updating in place keeps barcodeTop pointing at the same object that earlier placement lists
    // may hold.
    if (barcodeTop == null)
      barcodeTop = new ICutBarcode(topSI, topBar, topBar.getSize(), res, false, zoom);
    else
      barcodeTop.updateData(topSI, topBar, topBar.getSize(), res, false, zoom);

    if (barcodeBottom == null)
      barcodeBottom = new ICutBarcode(botSI, bottomBar, bottomBar.getSize(), res, true, zoom);
    else
      barcodeBottom.updateData(botSI, bottomBar, bottomBar.getSize(), res, true, zoom);
  }

  /**
   * Create an iCut BarcodeID from a unique number
   * followed by YYMD
   */
  private void createBarcodeID() {
    // Supplies the month and day. The two-digit year comes separately from SimpleDateFormat on a
    // new Date.
    Calendar cal = Calendar.getInstance();
    //juggle the numbers
    String[] juggle = new String[]{"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V"};

    //icutBarcode number in system properties
    barcodeNumber = OnyxApp.getProperty("icutBarcode", "1000000");
    // Longer stored values are folded back to seven digits. An 8-digit "10000042" gives 42 and
    // then "1000042". Any result below zero becomes 0, giving "1000000".
    if (barcodeNumber.length() > 7) {
      long longBarcodeNumber = Long.parseLong(barcodeNumber);
      int intbarcodeNumber;
      // Lengths other than 8 subtract ten billion instead. "10000000005" gives 5, so the number
      // becomes "1000005".
      if (barcodeNumber.length() == 8)
        intbarcodeNumber = (int) (longBarcodeNumber - 10000000L);
      else
        intbarcodeNumber = (int) (longBarcodeNumber - 10000000000L);
      if (intbarcodeNumber < 0)
        intbarcodeNumber = 0;
      barcodeNumber = Integer.toString(1000000 + intbarcodeNumber); //icutBarcode numbers have seven digits
    }

    //start the ID with the number
    barcodeID = barcodeNumber;

    //year
    Format formatter = new SimpleDateFormat("yy");
    // Two-digit year, taken from the default time zone the same way as the Calendar.
    barcodeID +=  formatter.format(new Date());

    //month
    int month = cal.get(Calendar.MONTH) + 1;
    // Months 1 to 9 add one digit. Months 10 to 12 map to juggle[0..2], that is "A", "B" or "C",
    // so the month always takes one character.
    if (month < 10)
      barcodeID += month;
    else
      barcodeID += juggle[month-10];

    //day
    int day = cal.get(Calendar.DAY_OF_MONTH);
    // Days 10 to 31 map to juggle[0..21], "A" to "V"; for example, day 15 becomes "F". With number
    // 1000042, month 11 and day 7, the ID is "1000042", then the year, then "B7".
    if (day < 10)
      barcodeID += day;
    else
      barcodeID += juggle[day - 10];

  }

  /**
   * Sets the mark to be used for the ICut
   * @param markType
   */
  protected void setMarkType(ICutMarkCreator markType) {
    // Mark size is fixed, so only the mark image is rebuilt and the gutters stay the same.
    FlatbedCutterConstraints oldConstraints = clone();
    this.markType = markType;
    updateMark();
    notifyListeners(oldConstraints);
  }

  /**
   * Sets the color of the mark to be used for the ICut
   * @param markColor
   */
  protected void setMarkColor(Color markColor) {
    FlatbedCutterConstraints oldConstraints = clone();
    this.markColor = markColor;
    updateMark();
    notifyListeners(oldConstraints);
  }

  /**
   * Set the spacing of the marks.
   * @param spacing
   */
  protected void setMarksSpacing(MarkSpacing spacing) {
    // Marks do not change size when spacing changes, so only the gutters need recomputing. The
    // barcodes and mark image are kept.
    FlatbedCutterConstraints oldConstraints = clone();
    // Deep-copies the argument so the caller can keep editing its own MarkSpacing without changing
    // this one.
    marksSpacing = new MarkSpacing(spacing);
    updateMarkGutters();
    notifyListeners(oldConstraints);
  }

  /**
   * Updates the selected mark representation
   */
  protected void updateMark() {
    // Built from the static markSize, so zoom does not affect the mark's pixel size here. zoom is
    // only passed on to the ICutMark.
    Dimension markDim = new Dimension(markSize.getWidthPixels(), markSize.getHeightPixels());

    //create the registration mark
    CutFile file = new CutFile();
    // A one-mark cut file centered on the mark image is attached to the source image, which ties
    // the registration point to the mark's center.
    CutRegMark reg = new CutRegMark(markSize.getWidthmm() / 2, markSize.getHeightmm() / 2, "Onyx");
    file.addRegistrationMark(reg);

    // Drawn in markColor on a white background.
    BufferedImage markBuffImage = markType.getBufferedImage(markDim, markColor, Color.WHITE);
    BufferedSourceImage markSI = new BufferedSourceImage(markBuffImage, new ImageDimension(markSize.getResolution(), markDim), file);

    // Reused after the first call, so every placement already handed out points at the rebuilt
    // image.
    if (mark == null)
      mark = new ICutMark(markSI, markType, new Dimension(markSize.getWidthPixels(), markSize.getHeightPixels()), markSize.getResolution(), markColor, zoom);
    else
      mark.updateData(markSI, markType, new Dimension(markSize.getWidthPixels(), markSize.getHeightPixels()), markSize.getResolution(), markColor, zoom);

  }

  protected BarcodePlacement getBarPlacement() {
    return barPlacement;
  }

  protected BarcodeSize getBarSize() {
    return barSize;
  }

  protected Color getBarColor() {
    return barColor;
  }

  protected ICutMarkCreator getMarkType() {
    return markType;
  }

  protected Color getMarkColor() {
    return markColor;
  }

  protected MarkSpacing getMarksSpacing() {
    return marksSpacing;
  }

  protected CustomCutMark getMark() {
    return mark;
  }

  /**
   * No ripables exist for these constraints.
   *
   * Retrieves the ripables associated to this cutter constraints.
   * @return IRipable objects associated to this cutter constraints.
   */
  public Collection<IRipable>getRipables() {
    // Returns a new empty list on each call, so callers may modify it.
    return new LinkedList<IRipable>();
  }

  /**
   * Get the assigned ID
   * @return String barcodeID
   */
  public String getBarcodeID() {
    return barcodeID;
  }

  /**
   * Increment barcodeID
   */
  public void incrementBarcodeID() {

    // Captured before the ID changes, so listeners can compare the old and new IDs.
    FlatbedCutterConstraints oldConstraints = clone();

    // The new ID is built from the stored number, and the next number is then stored.
    createBarcodeID();
    // createBarcodeID reads the property and this line then stores the next number. Two calls in a
    // row therefore give consecutive IDs, such as 1000042 and then 1000043.
    OnyxApp.setProperty("icutBarcode", Integer.toString(Integer.parseInt(barcodeNumber) + 1));

    updateBarcodes(); //create the correct JOB ID barcode
    notifyListeners(oldConstraints);
    // Refreshes the panel only if createProxy has run.
    if (proxy !=null)
      proxy.updateProxy(null);
  }
  
  public void setZoom(double zoom) {
    // Exact comparison. Calling again with the same zoom skips the costly re-rendering.
    if (this.zoom == zoom)
      return; //no update necessary
    
    this.zoom = zoom;
    // Both axes are scaled by the same factor. The gutters are not recomputed here.
    this.scaledRes = markSize.getResolution().getScaledInstance(zoom, zoom);
    updateMark();
    updateBarcodes();

  }

  /**
   * Gets the points where the reg marks will be placed in hmms.<br>
   *
   * @param unionImageSize is the union of the image size of all images in the nest.
   * @param rc
   * @param cutFile
   */
  public Collection<CutterMarkToPlace> getMarks(Rectangle unionImageSize, Rectangle rc, CutFile cutFile){
    // Positions use the same units as the mark gutters; nest coordinates come from unionImageSize.
    // Each entry pairs the mark or a barcode with its top-left point.
    Collection<CutterMarkToPlace> places = new LinkedList<CutterMarkToPlace>();
    //check if left right or top reg marks left
    
    
    double startX = unionImageSize.x - markSize.getWidthmm() - markGap;
    // One mark and markGap to the left of and above the nest. Every row and column starts from
    // this point.
    double startY = unionImageSize.y - markSize.getHeightmm() - markGap;
    double x, y;
    
    // Right and bottom edges of the nest. The left-column step further down reduces h.
    int w = unionImageSize.x + unionImageSize.width;
    int h = unionImageSize.y + unionImageSize.height;
    
    boolean top = false;
    boolean bottom = false;
    boolean left = false;
    boolean right = false;

    // A side needs both its flag and a nonzero step. With a zero step, the loops below would never
    // move past the nest edge.
    if (marksSpacing.top.useSpacing && marksSpacing.top.hmmValue != 0)
      top = true;
    if (marksSpacing.bottom.useSpacing && marksSpacing.bottom.hmmValue != 0)
      bottom = true;
    if (marksSpacing.left.useSpacing && marksSpacing.left.hmmValue != 0)
      left = true;
    if (marksSpacing.right.useSpacing && marksSpacing.right.hmmValue != 0)
      right = true;

    //offset between the linked marks
    int distance = 600 / 2;
    // barcode4j reports sizes in millimetres, and the difference is truncated before scaling. A
    // quiet zone of 2.5 gives 2, so the compensation is 200.
    int quietCompensation = (int)(barDim.getWidthPlusQuiet() - barDim.getWidth())*100;
    
    //place top linked marks
    if (barcodeTop != null && (barPlacement == BarcodePlacement.TOP ||
        barPlacement == BarcodePlacement.TOP_BOTTOM)) {

      //place the barcode
      int height = scaledRes.pixels2mmY(barcodeTop.getISourceImage().getBufferedImage().getHeight());

      // Shifted left by the quiet zone so the bars line up with the nest's left edge. The barcode
      // sits above the top mark row with barcodeGap between them.
      Point barcodeTopPoint = new Point(unionImageSize.x - quietCompensation, unionImageSize.y - height - barcodeGap - markSize.getHeightmm() - markGap);

      // Clamped so a nest near the top never puts the barcode at a negative position.
      if (barcodeTopPoint.y < 0)
        barcodeTopPoint.y = 0;

      // linked mark beside the barcode
      Point c1;
      // Since barcodeTopPoint.x already subtracts the quiet zone, this comes to unionImageSize.x -
      // 900. For union x 5000, the mark goes at 4100, level with the barcode.
      c1 = new Point(barcodeTopPoint.x - MARK_SIZE - distance + quietCompensation, barcodeTopPoint.y);
      CutterMarkToPlace where = new CutterMarkToPlace(mark, c1);
      // The second linked mark goes 300 further left and one mark height lower, at 3800 in the
      // same example.
      places.add(where);

      // C-link
      c1 = new Point(c1.x - distance, c1.y + MARK_SIZE);
      where = new CutterMarkToPlace(mark, c1);
      places.add(where);

      where = new CutterMarkToPlace(barcodeTop,barcodeTopPoint);
      places.add(where);
    }

    //place bottom linked marks
    if (barcodeBottom != null && barPlacement == BarcodePlacement.TOP_BOTTOM) {
      // add the barcode image
      int width = scaledRes.pixels2mmX(barcodeBottom.getISourceImage().getBufferedImage().getWidth());
      // The height is read here, but positions below use markSize and the gaps instead.
      int height = scaledRes.pixels2mmY(barcodeBottom.getISourceImage().getBufferedImage().getHeight()-1);
      Point barcodeBottomPoint;

      //check if lower left or lower right
      if (w - width < 0)
        barcodeBottomPoint = new Point((int)startX,
                                     h+ markSize.getHeightmm() + markGap + barcodeGap);
      else
        barcodeBottomPoint = new Point(w - width + distance,
                                       h + markSize.getHeightmm() + markGap + barcodeGap);

      // If the barcode is wider than the nest's right edge, it starts at startX. Otherwise it is
      // right-aligned, 300 past w - width. Either way it sits below the bottom mark row.
      CutterMarkToPlace where = new CutterMarkToPlace(barcodeBottom, barcodeBottomPoint);
      places.add(where);

      // linked mark beside the barcode
      Point c1;
      // Placed one mark size to the right of the barcode's right end, less the quiet zone.
      c1 = new Point(barcodeBottomPoint.x + width - quietCompensation + MARK_SIZE, barcodeBottomPoint.y);
      where = new CutterMarkToPlace(mark, c1);
      places.add(where);

      // C-link
      c1 = new Point(c1.x - distance, c1.y + MARK_SIZE);
      where = new CutterMarkToPlace(mark, c1);
      places.add(where);
    }

    //TOP
    x = startX;
    // Trace: startX 3800, w 30000, step 20000, right column on. A mark is placed at 3800; x
    // becomes 23800, below 29400, so the loop goes on. A mark is placed at 23800; x becomes 43800
    // and the loop stops. That gives two top marks.
    y = startY;
    if (top) {
      do {
        // Checked before placing, so no top mark starts to the right of the nest edge.
        if (x > w)
          break;
       
        Point where = new Point ( (int) x, (int) y);
        places.add(new CutterMarkToPlace(mark, where));
        
        //step to the next point
        x += marksSpacing.top.hmmValue;
        // With a right column present, the top row stops once the next mark would reach into it.
        // That corner is left to the right column, which starts at startY.
        if (right) {
          if (x > (w - markSize.getWidthmm()))
            break;
        }
      } while(true);
    }

    //BOTTOM
    x = startX;
    // The bottom row sits markGap below the nest. It does not step back by the mark height the way
    // the top row does.
    y = h + markGap;
    if (bottom) {
      do {
        // The only exit from this loop. When it ends, x is always past w.
        if (x > w)
          break;
        Point where = new Point ( (int) x, (int) y);
        places.add(new CutterMarkToPlace(mark, where));
        //step to the next point
        x += marksSpacing.bottom.hmmValue;
      } while(true);

      //add a final mark at the right edge if the last mark ends short of it
      if (x >= w) {
        // Adds a corner mark at the right column's x only if the last placed mark ends before w.
        // In the top-row example, marks at 3800 and 23800 end at 24400, which is below 30000, so a
        // mark is added at 30600.
        if (x - marksSpacing.bottom.hmmValue + markSize.getWidthmm() < w) {
          Point where = new Point ( w + markGap, (int) y);
          places.add(new CutterMarkToPlace(mark, where));
        }
      }

    }

    //LEFT
    x = startX;
    // When the top row exists, it already holds the corner mark, so the left column starts one
    // step lower.
    if (top)
      y = startY + marksSpacing.left.hmmValue;
    else
      y = startY;
    // This change to h also limits the right column, so neither column runs into the bottom row.
    if (bottom)
      h -= markSize.getHeightmm();
    if (left) {
      do {
        if (y > h)
          break;
        Point where = new Point ( (int) x, (int) y);
        places.add(new CutterMarkToPlace(mark, where));
        //step to the next point
        y += marksSpacing.left.hmmValue;
      } while(true);
    }

    //RIGHT
    x = w + markGap;
    // Both branches start at startY. The right column therefore includes the top-right corner that
    // the top row leaves out.
    if (top)
      y = startY;
    else
      y = startY;
    if (right) {
      do {
        if (y > h)
          break;
        Point where = new Point ( (int) x, (int) y);
        places.add(new CutterMarkToPlace(mark, where));
        //step to the next point
        y += marksSpacing.right.hmmValue;
      } while(true);
    }

    // Marks and barcodes are mixed in one list, ordered by barcodes first and then top, bottom,
    // left and right.
    return places;
  }

  /**
   * Add marks to the ICut
   * @param places collection receiving the marks
   * @param cutFile cut file whose paths are walked
   * @param bounds bounds of the nest
   */
  private void generateICutMarks(Collection<CutterMarkToPlace> places, CutFile cutFile, Rectangle bounds) {

    // The decimal separator is fixed to '.', so the six-decimal format does not depend on the
    // default locale.
    DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
    otherSymbols.setDecimalSeparator('.');
    DecimalFormat precise = new DecimalFormat("0.000000",otherSymbols);

    // Walk the paths of every layer
    Collection<CutLayer> layers = (Collection) cutFile.getLayers();
    // The raw casts and iterators rely on getLayers returning CutLayer items and getPaths
    // returning a LinkedList of CutPath.
    Iterator layerItr = layers.iterator();
    LinkedList<CutPath> paths;
    Iterator pathItr;
    LinkedList<IPathSegment> pathSegments;
    Iterator pathSegItr;
    // The nesting order is layer, then path, then segment, so a path's move comes before its lines
    // and curves.
    while (layerItr.hasNext()) {
      CutLayer layer = (CutLayer)layerItr.next();
      paths = (LinkedList) layer.getPaths();
      pathItr = paths.iterator();
      while (pathItr.hasNext()) {
        CutPath path = (CutPath)pathItr.next();
        pathSegments = new LinkedList<IPathSegment>((Collection) path.getPathSegments());
        pathSegItr = pathSegments.iterator();
        while (pathSegItr.hasNext()) {
          IPathSegment segment = (IPathSegment)pathSegItr.next();
          switch (segment.getSegmentType()) {
            case MOVE_TO: {
              Point endPoint = segment.getEndPoint();
              // A path counts as closed when its move-to point equals the end point of its last
              // segment.
              if (endPoint.equals(pathSegments.getLast().getEndPoint()))
                moveTo( endPoint, "Closed", layer.getName(), precise);
              else
                moveTo( endPoint, "Open", layer.getName(), precise);
              break;
            }
            case LINE_TO: {
              lineToCorner( segment.getEndPoint(), precise );
              break;
            }
            // A cubic segment is passed on as two control points followed by the end point.
            case CUBIC_TO: {
              lineToBezier( segment.getFirstControlPoint(), precise);
              lineToBezier( segment.getSecondControlPoint(), precise);
              lineToCorner( segment.getEndPoint(), precise);
              break;
            }
          }
        }
      }
    }

      // Mark positions are read from the cuts array, two values per mark.
      int i = 0;
     
      // Holds numberOfMarks pairs. The first value of each pair is vertical and the second
      // horizontal.
      double[] cuts = new double[numberOfMarks * 2];
      Integer limit = numberOfMarks;
      // i advances twice per pass, once inside the body and once in the header, so each pass
      // consumes exactly one pair. With 10 marks, 20 values give 10 placements.
      for (i = 0; i < (limit.intValue() * 2) ; i++) {
        double cutH = cuts[i++];
        double cutV = cuts[i];
        // Scales by 100 and subtracts half the mark size so the value marks the mark's center. A
        // horizontal value of 12.5 gives x = 1250 - 300 = 950.
        Point point = new Point((int)(cutV*100-MARK_SIZE/2), (int)(cutH*100-MARK_SIZE/2));
        places.add(new CutterMarkToPlace(mark, point));
      }

  }

  private void moveTo( Point location, String cutFile, String layer, DecimalFormat dformat ) {

    // The division is done on ints before widening to double, so 1250 becomes 12.0.
    double posVertical = location.y/100;
    double posHorizontal = location.x/100;
  }

  private void lineToBezier( Point location, DecimalFormat dformat ) {
    double posVertical = location.y/100;
    double posHorizontal = location.x/100;
  }

  private void lineToCorner( Point location, DecimalFormat dformat ) {
    double posVertical = location.y/100;
    double posHorizontal = location.x/100;
  }

  /**
   * Each call builds a new panel and replaces the reference that getProxy and incrementBarcodeID
   * use.
   */
  public JComponent createProxy(UIProperty property, UIType type) {
    proxy = new ICutProxy();
    return proxyManager.addProxy(proxy);
  }

  /**
   * Returns null until createProxy has been called.
   */
  public JComponent getProxy() {
    if (proxy==null)
    return null;
    return proxy.getComponent();
  }

  /**
   * Create a copy of this cutter constraint (no deep copies here)
   * @return FlatbedCutterConstraints
   */
  @Override
  public FlatbedCutterConstraints clone() {
    // The clone reads the barcode property but, because false is passed, does not advance it. Its
    // barcodes, mark and gutters are those the constructor built from the default settings, since
    // no update runs after the copies below.
    FlatbedCutterConstraints constraints = new FlatbedCutterConstraints(isICut, false);
    //copy the settings
    constraints.barPlacement = this.barPlacement;
    // References are copied as they are. In particular, marksSpacing stays shared until a setter
    // replaces it with a fresh copy.
    constraints.barSize = this.barSize;
    constraints.barColor = this.barColor;
    constraints.markType = this.markType;
    constraints.markColor = this.markColor;
    constraints.marksSpacing = this.marksSpacing;
    constraints.numberOfMarks = this.numberOfMarks;

    return constraints;
  }

  /**
   * Compares only the user settings and isICut. Barcode ID, zoom and the rendered images do not
   * count, so two instances with different IDs can be equal.
   */
  public boolean equals(Object obj1){
    if (obj1 == null || !(obj1 instanceof FlatbedCutterConstraints))
      return false;

    if (this == obj1)
      return true;

    FlatbedCutterConstraints constraints = (FlatbedCutterConstraints)obj1;
    // The getters return this class's own fields, so these comparisons assume the fields were set,
    // which the constructor does.
    if ( ! barPlacement.equals(constraints.getBarPlacement()) )
      return false;
    if ( ! barSize.equals(constraints.getBarSize()) )
      return false;
    if ( ! barColor.equals(constraints.getBarColor()) )
      return false;
    if ( ! markType.equals(constraints.getMarkType()) )
      return false;
    if ( ! markColor.equals(constraints.getMarkColor()) )
      return false;
    if ( ! marksSpacing.equals(constraints.getMarksSpacing()) )
      return false;
    if (this.numberOfMarks != constraints.numberOfMarks)
      return false;
    if (this.isICut != constraints.isICut)
      return false;

    return true;
  }

  /**
   * Uses the same fields as equals, so equal instances give equal hashes.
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
    result = 31 * result + (isICut ? 1 : 0);

    return result;
  }

  /**
   * Edit panel for the outer instance's settings. Every control writes through the outer setters,
   * so each change clones, rebuilds and notifies.
   */
  private class ICutProxy extends JPanel implements ActionListener, ChangeListener, ITool, ISubscriber, IVisualProxy{

    //barcode UI
    private JComboBox barPlaceCombo;
    private OnxColorChooserConfigureButton barColorButton;
    //marks UI
    private JComboBox typeCombo;
    private OnxColorChooserConfigureButton colorButton;
    private IntegerEdit markNumberSpinner;
    private JLabel placeLocation;
    private JLabel placeSpacing;
    private JCheckBox placeTCheck;
    private JCheckBox placeLCheck;
    private JCheckBox placeRCheck;
    private JCheckBox placeBCheck;
    private InchEdit placeTSpinner;
    private InchEdit placeLSpinner;
    private InchEdit placeRSpinner;
    private InchEdit placeBSpinner;
    private JCheckBox placeUniform;
    private UniformInchEditGroup placeGroup;
    private JButton placeManuallyButton;

    /**
     * Starts true so that events fired while the controls are built and preselected (for example
     * setSelectedItem after addActionListener) are ignored.
     */
    private boolean updating = true;

    /**
     * initializeUI must finish before updating is cleared. Messenger.subscribe registers this
     * panel as the receiver for admin setting changes.
     */
    public ICutProxy() {

      initializeUI();
      updating = false;
      //register for admin setting changed to update spinner display
      Messenger.subscribe(this,AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
    }
    /**
     * The name is made of two strings taken from the ICutCutter resources.
     */
    public String getToolName() {
      return ICutCutter.getString("name") + ' ' + ICutCutter.getString("marks");
    }
    public ImageIcon getToolIcon() {
      return ImageUtil.createImageIcon(FlatbedCutterConstraints.class, "images/icut_icon.png");
    }
    public JMenu getToolMenu() {
      return null;
    }
    public JComponent getComponent() {
      return this;
    }
    /**
     * Perform any updating necessary (normally used for updating
     * a rip's status)
     *
     * @param workable the object passed into UImanager.workableSelected
     */
    public void updateProxy(Object workable) {

      // Returns early if the controls have not been built yet.
      if (typeCombo == null)
        return;
      // Set while the controls are loaded from the model, so their listeners do not call the
      // setters again.
      updating = true;
      typeCombo.setSelectedItem(getMarkType());
      colorButton.setSelectedColor(getMarkColor());

      updateMarkPlacement();
      updating = false;

    }
    private void updateMarkPlacement() {

      // Works on a copy, so the controls cannot change the stored spacing while they are being
      // filled in.
      MarkSpacing spacing = new MarkSpacing(FlatbedCutterConstraints.this.getMarksSpacing());
      placeTSpinner.setmmValue(spacing.top.hmmValue);
      placeLSpinner.setmmValue(spacing.left.hmmValue);
      placeRSpinner.setmmValue(spacing.right.hmmValue);
      placeBSpinner.setmmValue(spacing.bottom.hmmValue);

      placeTSpinner.setEnabled(spacing.top.useSpacing);
      placeLSpinner.setEnabled(spacing.left.useSpacing);
      placeRSpinner.setEnabled(spacing.right.useSpacing);
      placeBSpinner.setEnabled(spacing.bottom.useSpacing);

      placeTCheck.setSelected(spacing.top.useSpacing);
      placeLCheck.setSelected(spacing.left.useSpacing);
      placeRCheck.setSelected(spacing.right.useSpacing);
      placeBCheck.setSelected(spacing.bottom.useSpacing);

      // Lets the uniform group react to the top spinner after all four values have been loaded.
      placeGroup.update(placeTSpinner);
    }
    /**
     * setDisplayUnits runs last because it configures the spinners that createCutMarksPanel
     * creates.
     */
    private void initializeUI() {

      //apply the new look to the panel, and all sub panels
      ToolPanelUI.setStackedBorderPanel(this);

      //add sub panels to this panel
      add(createBarcodePanel(),BorderLayout.NORTH);
      // createCutMarksPanel also builds the placement spinners, through createPlacementPanel.
      add(createCutMarksPanel(),BorderLayout.CENTER);
      setDisplayUnits();
    }
    private JPanel createBarcodePanel() {

      JPanel panel = ToolPanelUI.getStackedBorderTitledPanel(ICutCutter.getString("barcode"));

      /// UI for barcode placement
      JLabel placeLabel = ToolPanelUI.getLabel(ICutCutter.getString("placement"));
      // NONE, TOP and TOP_BOTTOM are listed. Their labels come from the enum's toString.
      barPlaceCombo = ToolPanelUI.getComboBox();
      barPlaceCombo.addItem(BarcodePlacement.NONE);
      barPlaceCombo.addItem(BarcodePlacement.TOP);
      barPlaceCombo.addItem(BarcodePlacement.TOP_BOTTOM);
      ToolPanelUI.sizeComboBox(barPlaceCombo);
      barPlaceCombo.addActionListener(this);
      // This fires the action listener, but updating is still true here, so setBarPlacement is not
      // called.
      barPlaceCombo.setSelectedItem(FlatbedCutterConstraints.this.getBarPlacement());
      panel.add(ToolPanelUI.getGluePanel(placeLabel,barPlaceCombo),BorderLayout.NORTH);

      JLabel colorLabel = ToolPanelUI.getLabel(ICutCutter.getString("color"));
      barColorButton = new OnxColorChooserConfigureButton(FlatbedCutterConstraints.this.getBarColor(),false);
      barColorButton.addActionListener(this);
      panel.add(ToolPanelUI.getGluePanel(colorLabel,barColorButton),BorderLayout.NORTH);

      return panel;
    }
    private JPanel createCutMarksPanel() {

      JPanel panel = ToolPanelUI.getStackedBorderTitledPanel(ICutCutter.getString("cut_marks"));

      /// UI for Cut Mark type placement
      JLabel typeLabel = ToolPanelUI.getLabel(ICutCutter.getString("type"));
      // Preselects the current mark type. The listener is attached only after the combo is built.
      typeCombo = ICutMarkCreator.getAllTypesCombo(FlatbedCutterConstraints.this.getMarkType());
      typeCombo.addActionListener(this);
      panel.add(ToolPanelUI.getGluePanel(typeLabel,typeCombo),BorderLayout.NORTH);

      JLabel colorMarkLabel = ToolPanelUI.getLabel(ICutCutter.getString("color"));
      colorButton = new OnxColorChooserConfigureButton(FlatbedCutterConstraints.this.getMarkColor(),true);
      colorButton.addActionListener(this);
      panel.add(ToolPanelUI.getGluePanel(colorMarkLabel,colorButton),BorderLayout.NORTH);

      JLabel markNumberLabel = ToolPanelUI.getLabel(ICutCutter.getString("mark_number"));
      // Always created. It is shown and listened to only for iCut instances, so other instances
      // keep their numberOfMarks.
      markNumberSpinner = ToolPanelUI.getIntegerEdit(FlatbedCutterConstraints.this.numberOfMarks, 5,100 , 1);
      if (FlatbedCutterConstraints.this.isICut) {
        markNumberSpinner.addChangeListener(this);
        panel.add(ToolPanelUI.getGluePanel(markNumberLabel,markNumberSpinner),BorderLayout.NORTH);
      }

      panel.add(createPlacementPanel(),BorderLayout.SOUTH);
      return panel;
    }
    private JPanel createPlacementPanel() {

      JPanel panel = ToolPanelUI.getStackedBorderTitledPanel(ICutCutter.getString("placement"));

      //get swatch values
      double markSwatchWidth    = markSize.getResolution().pixels2InchesX(markSize.getWidthPixels());
      // These swatch sizes seed the spinners. The stored spacing is loaded into them only when
      // updateProxy runs.
      double markSwatchHeight   = markSize.getResolution().pixels2InchesY(markSize.getHeightPixels());

      //create label and spinner widgets for top
      placeLocation = ToolPanelUI.getLabel(ICutCutter.getString("location"));
      placeSpacing = ToolPanelUI.getLabel(ICutCutter.getString("spacing"));

      placeTCheck = ToolPanelUI.getCheckBox(ICutCutter.getString("placeTop"));
      placeTCheck.addActionListener(this);
      // The spacing spinners each start with the mark size, height for top and bottom, width for
      // left and right.
      placeTSpinner = ToolPanelUI.getInchEdit(markSwatchHeight, 100, 1);
      placeTSpinner.addChangeListener(this);

      placeLCheck = ToolPanelUI.getCheckBox(ICutCutter.getString("placeLeft"));
      placeLCheck.addActionListener(this);
      placeLSpinner = ToolPanelUI.getInchEdit(markSwatchWidth , 100, 1);
      placeLSpinner.addChangeListener(this);

      placeRCheck = ToolPanelUI.getCheckBox(ICutCutter.getString("placeRight"));
      placeRCheck.addActionListener(this);
      placeRSpinner = ToolPanelUI.getInchEdit(markSwatchWidth, 100, 1);
      placeRSpinner.addChangeListener(this);

      placeBCheck = ToolPanelUI.getCheckBox(ICutCutter.getString("placeBottom"));
      placeBCheck.addActionListener(this);
      placeBSpinner = ToolPanelUI.getInchEdit(markSwatchHeight, 100, 1);
      placeBSpinner.addChangeListener(this);

      // Each row pairs a side's checkbox with its spinner. Enabling a side through the checkbox
      // also enables that spinner.
      panel.add(ToolPanelUI.getGluePanel(placeLocation,placeSpacing),BorderLayout.NORTH);
      panel.add(ToolPanelUI.getGluePanel(placeTCheck,placeTSpinner),BorderLayout.NORTH);
      panel.add(ToolPanelUI.getGluePanel(placeLCheck,placeLSpinner),BorderLayout.NORTH);
      panel.add(ToolPanelUI.getGluePanel(placeRCheck,placeRSpinner),BorderLayout.NORTH);
      panel.add(ToolPanelUI.getGluePanel(placeBCheck,placeBSpinner),BorderLayout.NORTH);

      //create centered lock widget to right aligned
      placeUniform = ToolPanelUI.getCheckBoxLock(ICutCutter.getString("placeUniform"));
      placeUniform.setAlignmentX(Component.RIGHT_ALIGNMENT);
      placeUniform.addActionListener(this);
      placeUniform.setSelected(false);
      panel.add(ToolPanelUI.getGluePanel(null,placeUniform),BorderLayout.SOUTH);

      // The group watches all four spinners and is driven by the uniform checkbox, which starts
      // unselected.
      placeGroup = new UniformInchEditGroup(placeUniform);
      placeGroup.add(placeTSpinner);
      placeGroup.add(placeLSpinner);
      placeGroup.add(placeRSpinner);
      placeGroup.add(placeBSpinner);

      //speciality buttons
      placeManuallyButton = ToolPanelUI.getButton(ICutCutter.getString("placeManual"),null);
      placeManuallyButton.addActionListener(this);
      panel.add(ToolPanelUI.getGlueCenterPanel(placeManuallyButton),BorderLayout.SOUTH);

      return panel;
    }
    /**
     * Events are routed by source. Each branch changes exactly one setting through an outer
     * setter.
     */
    public void actionPerformed(ActionEvent e){

      // Skipped while the panel is loading values or being built.
      if (updating)
        return;

      // setBarPlacement recomputes the gutters, so switching to NONE also removes the barcode
      // space from the top and bottom gutters.
      if (e.getSource() == barPlaceCombo) {
        BarcodePlacement bp = (BarcodePlacement)barPlaceCombo.getSelectedItem();
        setBarPlacement(bp);
      }
      else if (e.getSource() == barColorButton) {
        setBarColor(barColorButton.getSelectedColor());
      }
      else if (e.getSource() == typeCombo) {
        // A new creator of the same type is stored, so the constraints never hold the combo's own
        // item.
        ICutMarkCreator mark = (ICutMarkCreator)typeCombo.getSelectedItem();
        setMarkType(new ICutMarkCreator(mark.getType()));
      }
      else if (e.getSource() == colorButton) {
        setMarkColor(colorButton.getSelectedColor());
      }
      else if (e.getSource() == placeTCheck) {
        // The side's flag changes on a copy of the spacing, and setMarksSpacing then recomputes
        // the gutters. Its step value stays as it was.
        placeTSpinner.setEnabled(placeTCheck.isSelected());
        MarkSpacing spacing = new MarkSpacing(FlatbedCutterConstraints.this.getMarksSpacing());
        spacing.top.useSpacing = placeTCheck.isSelected();
        setMarksSpacing(spacing);
      }
      else if (e.getSource() == placeLCheck) {
        placeLSpinner.setEnabled(placeLCheck.isSelected());
        MarkSpacing spacing = new MarkSpacing(FlatbedCutterConstraints.this.getMarksSpacing());
        spacing.left.useSpacing = placeLCheck.isSelected();
        setMarksSpacing(spacing);
      }
      else if (e.getSource() == placeRCheck) {
        placeRSpinner.setEnabled(placeRCheck.isSelected());
        MarkSpacing spacing = new MarkSpacing(FlatbedCutterConstraints.this.getMarksSpacing());
        spacing.right.useSpacing = placeRCheck.isSelected();
        setMarksSpacing(spacing);
      }
      else if (e.getSource() == placeBCheck) {
        placeBSpinner.setEnabled(placeBCheck.isSelected());
        MarkSpacing spacing = new MarkSpacing(FlatbedCutterConstraints.this.getMarksSpacing());
        spacing.bottom.useSpacing = placeBCheck.isSelected();
        setMarksSpacing(spacing);
      }
      else if (e.getSource() == placeUniform) {
        placeGroup.update(placeUniform);
      }
      else if (e.getSource() == placeManuallyButton) {
        // The mark is rebuilt first, so the message carries the current type and color.
        updateMark();
        Messenger.publish(this, new AddCustomMarkMessage(getMark()));
      }
    }
    /**
     * Any of the four spacing spinners sends all four values back, because the uniform group may
     * have changed the others too.
     */
    public void stateChanged(ChangeEvent event) {

      if (updating)
        return;

      // Spinner values arrive in millimetres through getmmValue and are stored directly as
      // hmmValue.
      if (event.getSource().equals(placeTSpinner)) {

        //ignore if the spinner is still changing
        if (placeTSpinner.isChanging())
          return;

        // The group is updated before reading, so the other spinners already show the matching
        // value when uniform is on.
        placeGroup.update(placeTSpinner);
        // The copy keeps the useSpacing flags as they are; only the four step values are replaced.
        MarkSpacing spacing = new MarkSpacing(FlatbedCutterConstraints.this.getMarksSpacing());
        spacing.top.hmmValue = placeTSpinner.getmmValue();
        spacing.left.hmmValue = placeLSpinner.getmmValue();
        spacing.right.hmmValue = placeRSpinner.getmmValue();
        spacing.bottom.hmmValue = placeBSpinner.getmmValue();

        setMarksSpacing(spacing);
      }
      else if (event.getSource().equals(placeLSpinner)) {

        //ignore if the spinner is still changing
        if (placeLSpinner.isChanging())
          return;

        placeGroup.update(placeLSpinner);
        MarkSpacing spacing = new MarkSpacing(FlatbedCutterConstraints.this.getMarksSpacing());
        spacing.top.hmmValue = placeTSpinner.getmmValue();
        spacing.left.hmmValue = placeLSpinner.getmmValue();
        spacing.right.hmmValue = placeRSpinner.getmmValue();
        spacing.bottom.hmmValue = placeBSpinner.getmmValue();

        setMarksSpacing(spacing);
      }
      else if (event.getSource().equals(placeRSpinner)) {

        //ignore if the spinner is still changing
        if (placeRSpinner.isChanging())
          return;

        placeGroup.update(placeRSpinner);
        MarkSpacing spacing = new MarkSpacing(FlatbedCutterConstraints.this.getMarksSpacing());
        spacing.top.hmmValue = placeTSpinner.getmmValue();
        spacing.left.hmmValue = placeLSpinner.getmmValue();
        spacing.right.hmmValue = placeRSpinner.getmmValue();
        spacing.bottom.hmmValue = placeBSpinner.getmmValue();

        setMarksSpacing(spacing);
      }
      else if (event.getSource().equals(placeBSpinner)) {

        //ignore if the spinner is still changing
        if (placeBSpinner.isChanging())
          return;

        placeGroup.update(placeBSpinner);
        MarkSpacing spacing = new MarkSpacing(FlatbedCutterConstraints.this.getMarksSpacing());
        spacing.top.hmmValue = placeTSpinner.getmmValue();
        spacing.left.hmmValue = placeLSpinner.getmmValue();
        spacing.right.hmmValue = placeRSpinner.getmmValue();
        spacing.bottom.hmmValue = placeBSpinner.getmmValue();

        setMarksSpacing(spacing);
      }
      else if (event.getSource().equals(markNumberSpinner)) {
        //all other settings
        FlatbedCutterConstraints oldConstraints = FlatbedCutterConstraints.this.clone();

        //set new value
        numberOfMarks = markNumberSpinner.getValue();

        // No gutter or image update is needed here, since numberOfMarks only changes how many
        // pairs generateICutMarks reads.
        FlatbedCutterConstraints.this.notifyListeners(oldConstraints);
      }

    }
    /**
     * Receive message interface.  Updates the spinner display
     * when the admin settings change.
     *
     * @param sender  Object that posted this message.
     * @param message Message to be processed
     */
    public void receiveMessage(Object sender, Message message) {
      //only register for the specific message.  No other messages will be sent
      if (message instanceof AdminSettingsChangedMessage)
        setDisplayUnits();
    }
    /**
     * Sets the display and precision
     * of the INCH SPINNER PANEL
     */
    private void setDisplayUnits() {

      //get the display units and set the spinner types
      if (Boolean.parseBoolean(OnyxApp.getProperty("metric"))){
        // Boolean.parseBoolean gives false for a missing "metric" property, so inches are the
        // default.
        placeTSpinner.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
        placeLSpinner.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
        placeRSpinner.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
        placeBSpinner.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
      }
      else {
        placeTSpinner.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
        placeLSpinner.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
        placeRSpinner.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
        placeBSpinner.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
      }
      //get the precision
      int pval = 1;
      // If "precision" is missing, 1 is used and also stored. A value that is not a number makes
      // Integer.parseInt throw.
      String precisionStr = OnyxApp.getProperty("precision");
      if(precisionStr != null) {
        //set the precision
        pval = Integer.parseInt(precisionStr);
      }
      else OnyxApp.setProperty("precision", "1");
      placeTSpinner.setPrecision(pval);
      placeLSpinner.setPrecision(pval);
      placeRSpinner.setPrecision(pval);
      placeBSpinner.setPrecision(pval);
      // Redraws the panel so the new units and precision show at once.
      updateUI();
    }
  }

  /**
   * Used to store type of barcodes
   */
  private enum BarcodePlacement {
    /**
     * The descriptions come from the outer class's resources when the enum is first used, and
     * toString returns them so the combo shows localized text.
     */
    NONE(getString("none")),
    TOP(getString("top")),
    TOP_BOTTOM(getString("top_bottom"));

    private String description;
    BarcodePlacement(String description) {
      this.description = description;
    }

    public String toString() {
      return description;
    }
  }

  /**
   * Used to store dimensions of barcodes
   */
  private enum BarcodeSize {
    
    /**
     * Each dimension is passed to BarcodeCreator as the size for both barcodes.
     */
    SMALL(getString("small"), new Dimension(200,100)),
    MEDIUM(getString("medium"), new Dimension(2000, 120)),
    LARGE(getString("large"), new Dimension(400,200));

    private String desc;
    private Dimension size;
    BarcodeSize(String desc, Dimension size) {
      this.desc = desc;
      this.size = size;
    }

    /**
     * The same Dimension instance is shared by every caller.
     */
    public Dimension getSize() {
      return size;
    }

    public String toString() {
      return desc;
    }
  }

  /**
   * Used to store distance and placement of top/left/right/bottom marks
   */
  private static class MarkSpacing {
    /**
     * The sides are public and changed directly by the panel and the constructor, so callers copy
     * before editing.
     */
    public Spacing top;
    public Spacing left;
    public Spacing right;
    public Spacing bottom;

    /**
     * Each side starts enabled with a zero step. getMarks treats a zero step as off.
     */
    public MarkSpacing() {
      top = new Spacing();
      left = new Spacing();
      right = new Spacing();
      bottom = new Spacing();
    }

    /**
     * Deep copy: each Spacing is duplicated, so the new object shares no side with the source.
     */
    public MarkSpacing(MarkSpacing spacing) {
      this(spacing.top, spacing.left, spacing.right, spacing.bottom);
    }
    public MarkSpacing(MarkSpacing.Spacing top, MarkSpacing.Spacing left, MarkSpacing.Spacing right, MarkSpacing.Spacing bottom) {
      this.top = new Spacing(top);
      this.left = new Spacing(left);
      this.right = new Spacing(right);
      this.bottom = new Spacing(bottom);
    }

    /**
     * Two spacings are equal when every side matches in both flag and step.
     */
    public boolean equals(Object obj1) {
      if (obj1 == null || !(obj1 instanceof MarkSpacing))
        return false;
      if (this == obj1)
        return true;

      MarkSpacing ms = (MarkSpacing)obj1;

      if (!top.equals(ms.top))
        return false;
      if (!left.equals(ms.left))
        return false;
      if (!right.equals(ms.right))
        return false;
      if (!bottom.equals(ms.bottom))
        return false;

      return true;

    }
    /**
     * Combines the four side hashes in a fixed order, matching the fields equals compares.
     */
    public int hashCode() {
      int result = 7;
      result = 31 * result + top.hashCode();
      result = 31 * result + left.hashCode();
      result = 31 * result + right.hashCode();
      result = 31 * result + bottom.hashCode();
      return result;
    }

    /**
     * A single side: whether marks are placed there and the step between them.
     */
    public static class Spacing {
      public boolean useSpacing;
      public double hmmValue;
      /**
       * Same defaults as a new MarkSpacing side: enabled, with a zero step.
       */
      public Spacing() {
        useSpacing = true;
        hmmValue = 0;
      }
      public Spacing(MarkSpacing.Spacing spacing) {
        this(spacing.useSpacing, spacing.hmmValue);
      }
      public Spacing(boolean useSpacing, double value) {
        this.useSpacing = useSpacing;
        this.hmmValue  = value;
      }
      /**
       * The step is compared exactly as a double, so values that differ only by rounding are not
       * equal.
       */
      public boolean equals(Object obj1) {
       if (obj1 == null || !(obj1 instanceof Spacing))
         return false;

        if (this == obj1)
          return true;

        Spacing spacing = (Spacing)obj1;
        if (this.useSpacing != spacing.useSpacing)
          return false;
        if (this.hmmValue != spacing.hmmValue)
          return false;

        return true;
     }
      /**
       * The step is truncated to int here. Values equal under equals still hash the same, while
       * steps such as 100.2 and 100.7 collide.
       */
      public int hashCode() {
        int result = 7;
        result = 31 * result + (int)this.hmmValue;
        result = 31 * result + (this.useSpacing ? 1 : 0);

        return result;
      }
    }
  }

  /**
   * Looks up a string keyed by this class through the shared resource provider. The enum
   * constructors above call it as well.
   */
  private static String getString(String base) {
    return ResourceProvider.Factory.getInstance().getString(FlatbedCutterConstraints.class, base);
  }
}
