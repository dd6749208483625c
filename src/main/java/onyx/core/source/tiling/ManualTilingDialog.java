/*
 * Edits how a source page is cut into tiles: by dragging row and column lines (manual), by a fixed
 * tile size (equal) or by a tile count (even). Manual boundaries live in rowList and columnList as
 * fractions from 0.0 to 1.0 of the page height and width, while the other modes keep a size or
 * count and derive fractions on demand. Radio buttons and editors drive the set*Mode methods and
 * stateChanged, which change this shared state and have the inner TileImage tidy the lists and
 * repaint. TileImage draws the grid, shades out-of-range tiles and turns mouse actions into a
 * selected line or tile.
 */
package onyx.core.source.tiling;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.RenderedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeSet;

import javax.media.jai.PlanarImage;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.marks.ISourceMarkFactory;
import onyx.core.padding.Padding;
import onyx.core.source.ISourcePage;
import onyx.core.source.ISourceToolUtilities;
import onyx.core.source.SourceRenderHint;
import onyx.core.source.tiling.TilingPolicy.TilingMode;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.controls.TitledButtonPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;

/**
 * The class is its own listener for the radio buttons (ActionListener), the editors and spinners
 * (ChangeListener) and the dialog callbacks registered through setListener (DialogListener), so
 * all UI events funnel into the methods below.
 */
@LanguageResourceKey("core/sourcetool/tiling")
public class ManualTilingDialog extends BasicDialog implements ActionListener, ChangeListener, DialogListener
{
  /**
   * Outer size in pixels of the preview area; the preview image is scaled so its longer side fits
   * these.
   */
  private final static int MAX_WIDTH = 400;
  private final static int MAX_HEIGHT = 400;
  /**
   * Upper bounds for the even-mode spinners, read once from application properties when the class
   * loads, with 20 as the default.
   */
  private final static int MAX_NUM_COLUMNS = DefaultParser.parseIntDefault(OnyxApp.getProperty("manualtiling_max_columns", "20"), 20);
  private final static int MAX_NUM_ROWS = DefaultParser.parseIntDefault(OnyxApp.getProperty("manualtiling_max_rows", "20"), 20);
  
  /**
   * Page size as returned by getWidthmm/getHeightmm; tile sizes, editor values and limits below
   * use these same units, and multiplying a boundary fraction by them converts it back to a
   * position.
   */
  int imageWidth;
  int imageHeight;
  /**
   * Largest allowed tile: the placement area of the target, less any padding the source marks
   * need. Tiles outside the min..max range are shaded in the preview.
   */
  int maxTileWidth;
  int maxTileHeight;
  /**
   * Smallest allowed tile, from the smallest_image_size property, with the same value for both
   * axes.
   */
  int minTileWidth;
  int minTileHeight;
  
  private TileImage tileImage;
  
  /**
   * Manual-mode selection: the index of a selected row or column boundary, or -1. Exactly one set
   * selects a single line; both set select the tile spanning draggingRow..draggingRow+1 and
   * draggingColumn..draggingColumn+1. Starting at 0,0 means the first tile is selected when the
   * dialog opens.
   */
  int draggingRow = 0;
  int draggingColumn = 0;
    
  private TitledButtonPanel manualPanel;
  private JRadioButton manualRadio;
  
  /**
   * Manual boundaries as fractions of page height and width. After cleanupTiles they are sorted,
   * start at 0.0, end at 1.0 and lie at least TOLERANCE preview pixels apart; while a line is
   * dragged they may briefly be unsorted.
   */
  ArrayList<Double> rowList;
  ArrayList<Double> columnList;
  
  /**
   * Manual-mode editors: the position editors show a selected line, the width/height editors a
   * selected tile, and which ones are enabled follows the selection.
   */
  InchEdit columnPositionIE;
  InchEdit rowPositionIE;
  InchEdit columnWidthIE;
  InchEdit rowHeightIE;
  
  private TitledButtonPanel equalPanel;
  private JRadioButton equalRadio;

  /**
   * Tile size for equal mode in page units; when it comes from the editors it is never below the
   * minimum tile size.
   */
  int equalWidth;
  int equalHeight;

  
  private InchEdit equalColumnsIE;
  private InchEdit equalRowsIE;
  
  private TitledButtonPanel evenPanel;
  private JRadioButton evenRadio;
  
  /**
   * Tile counts for even mode, kept at 1 or more by setEvenMode and by the spinner minimum.
   */
  int evenColumns;
  int evenRows;
  
  private IntegerEdit evenColumnsSpinner;
  private IntegerEdit evenRowsSpinner;
  
  /**
   * The dialog itself only stores MANUAL, EQUAL or EVEN here; overlap variants passed to setMode
   * are mapped onto these.
   */
  TilingMode tilingMode;
  
  /**
   * Set only by accept, so callers can tell accept from cancel after the dialog closes.
   */
  boolean acceptPressed = false;
  
  /**
   * Raised around programmatic editor updates so stateChanged ignores the change events they fire
   * instead of writing the value back into the lists.
   */
  boolean updating = false;
  
  private ISourcePage sourcePage;
  
  /**
   * Decimal places shown by the six measurement editors, from the precision property.
   */
  private int precision;
  
  /**
   * Builds a scaled, soft-proofed preview of the page, derives the tile size limits, creates the
   * editors and the three option panels, then starts in manual mode with one tile covering the
   * page. The PREVIEW rendering is used when the page has one, otherwise the thumbnail.
   */
  public ManualTilingDialog(ISourcePage page, ISourceToolUtilities tools, boolean modeless)
  {
    super(modeless);
    
    sourcePage = page;
    ISourceImage source;
    if (sourcePage.hasPreviewImage())
    {
      source = sourcePage.createRendering(SourceRenderHint.PREVIEW, null, null);
    }
    else
    {
      source = sourcePage.createRendering(SourceRenderHint.THUMBNAIL, null, null);
    }
    
    ImageDimension size = source.getSize();
    
    // calculate preview image size
    
    ImageIcon imageIcon = null;
    int previewWidth;
    int previewHeight;
    RenderedImage img = source.getPlanarImage();
    // Without a planar image no icon is made, and TileImage falls back to the page proportions.
    if (img != null)
    {
      // Fits the longer side, after display scaling, into MAX_WIDTH; e.g. a display size of
      // 600x300 gives a 400x200 preview.
      double dispscaleX = size.getDisplayScaleX();
      double dispscaleY = size.getDisplayScaleY();
      double width  = (double)img.getWidth()  * dispscaleX;
      double height = (double)img.getHeight() * dispscaleY;
      
      if (width > height)
      {
        previewWidth  = MAX_WIDTH;
        previewHeight = (int)(MAX_WIDTH * height / width);
      }
      else
      {
        previewWidth  = (int)(MAX_WIDTH * width / height);
        previewHeight = MAX_HEIGHT;
      }
      
      img = JAICreator.createScaleOp(img, previewWidth, previewHeight, null, null);
      img = tools.applySoftProof(img);
      imageIcon = new ImageIcon(ImageUtil.planarToBufferedImage(PlanarImage.wrapRenderedImage(img)));
    }  
    
    imageWidth  = page.getSize().getWidthmm();
    imageHeight = page.getSize().getHeightmm();

    // The maximum tile size comes from the placement area for page 0 of the source's target.
    Rectangle rectTarget = sourcePage.getSource().getPlacementTarget().getPlacementAreaForPage(0);
    
    maxTileWidth  = rectTarget.width;
    maxTileHeight = rectTarget.height;
    // Parsed through Double so a fractional property value is accepted and truncated; the default
    // is 1270.
    minTileWidth  = (new Double(OnyxApp.getProperty("smallest_image_size", "1270"))).intValue();
    minTileHeight = (new Double(OnyxApp.getProperty("smallest_image_size", "1270"))).intValue();
    
    // get the padding area and allow room for it
    
    ArrayList arrSourceMarks = sourcePage.getSource().getSourceMarks();
    // Source marks need room around each tile, so their padding, computed at the screen resolution
    // scaled by the target zoom, is taken off the maximum tile size.
    if (arrSourceMarks != null)
    {
      double scale = sourcePage.getSource().getPlacementTarget().getZoom();
      
      Resolution screenRes = Resolution.getScreenResolution();
      Resolution res = screenRes.getScaledInstance(scale,scale);

      Padding pad = ISourceMarkFactory.Factory.getPadding(arrSourceMarks, res,false);
      
      maxTileWidth -= pad.getXPad();
      maxTileHeight -= pad.getYPad();
    }
    
    setTitle(getString("manual_tiling"));
    setAcceptVisible(true);
    setCancelVisible(true);
    setListener(this);
    
    Customizer customizer = Customizer.getInstance();
    setButtonPanelColor(customizer.getColor("desktop_color"));
    
    // Every mode starts as one tile: boundaries at 0.0 and 1.0 on each axis, an equal size of the
    // whole page and an even count of 1x1.
    rowList = new ArrayList<Double>();
    columnList = new ArrayList<Double>();
    
    rowList.add(0.0);
    rowList.add(1.0);
    columnList.add(0.0);
    columnList.add(1.0);
    
    equalWidth = imageWidth;
    equalHeight = imageHeight;
    
    evenColumns = 1;
    evenRows = 1;
    
    columnPositionIE = new InchEdit();
    columnPositionIE.setmmMaximum(imageWidth);
    columnPositionIE.addChangeListener(this);
    columnPositionIE.setEnabled(false);
    
    rowPositionIE = new InchEdit();
    rowPositionIE.setmmMaximum(imageHeight);
    rowPositionIE.addChangeListener(this);
    rowPositionIE.setEnabled(false);

    columnWidthIE = new InchEdit();
    columnWidthIE.setmmMaximum(imageWidth);
    columnWidthIE.addChangeListener(this);
    columnWidthIE.setEnabled(false);
    
    rowHeightIE = new InchEdit();
    rowHeightIE.setmmMaximum(imageHeight);
    rowHeightIE.addChangeListener(this);
    rowHeightIE.setEnabled(false);
    
    equalColumnsIE = new InchEdit();
    // The minimum goes in through setMinimum, scaled by 2540, while maximum and value use the mm
    // setters; values below the minimum tile size are also clamped again in stateChanged.
    equalColumnsIE.setMinimum((double)minTileWidth/2540.0);
    equalColumnsIE.setmmMaximum(imageWidth);
    equalColumnsIE.setmmValue(imageWidth);
    equalColumnsIE.addChangeListener(this);
    equalColumnsIE.setEnabled(false);
    
    equalRowsIE = new InchEdit();
    equalRowsIE.setMinimum((double)minTileHeight/2540.0);
    equalRowsIE.setmmMaximum(imageHeight);
    equalRowsIE.setmmValue(imageHeight);
    equalRowsIE.addChangeListener(this);
    equalRowsIE.setEnabled(false);
    
    // Largest count whose tiles stay at or above the minimum size, capped by
    // MAX_NUM_COLUMNS/MAX_NUM_ROWS; e.g. a width of 21000 with a minimum of 1270 allows
    // floor(16.5) = 16 columns.
    int maxhtiles = (int)Math.floor((double)imageWidth / minTileWidth);
    int maxvtiles = (int)Math.floor((double)imageHeight / minTileHeight);
    
    evenColumnsSpinner = new IntegerEdit();
    evenColumnsSpinner.setMinimum(1);
    evenColumnsSpinner.setMaximum(maxhtiles > MAX_NUM_COLUMNS ? MAX_NUM_COLUMNS : maxhtiles);
    evenColumnsSpinner.setValue(evenColumns);
    evenColumnsSpinner.addChangeListener(this);
    evenColumnsSpinner.setEnabled(false);
    
    evenRowsSpinner = new IntegerEdit();
    evenRowsSpinner.setMinimum(1);
    evenRowsSpinner.setMaximum(maxvtiles > MAX_NUM_ROWS ? MAX_NUM_ROWS : maxvtiles);
    evenRowsSpinner.setValue(evenRows);
    evenRowsSpinner.addChangeListener(this);
    evenRowsSpinner.setEnabled(false);
    
    // Every editor takes the preferred size of one InchEdit and every label the width of the
    // widest label, so the rows of all panels line up.
    Dimension dim = columnPositionIE.getPreferredSize();
    
    setComponentSize(columnPositionIE, dim);
    setComponentSize(rowPositionIE, dim);
    setComponentSize(columnWidthIE, dim);
    setComponentSize(rowHeightIE, dim);
    setComponentSize(equalColumnsIE, dim);
    setComponentSize(equalRowsIE, dim);
    setComponentSize(evenColumnsSpinner, dim);
    setComponentSize(evenRowsSpinner, dim);
       
    JLabel labelColumnPosition = new JLabel(getString("column_position") + ":");
    JLabel labelRowPosition = new JLabel(getString("row_position") + ":");
    JLabel labelColumnWidth = new JLabel(getString("column_width") + ":");
    JLabel labelRowHeight = new JLabel(getString("row_height") + ":");
    JLabel labelEquColumns = new JLabel(getString("columns") + ":");
    JLabel labelEquRows = new JLabel(getString("rows") + ":");
    JLabel labelEvenColumns = new JLabel(getString("columns") + ":");
    JLabel labelEvenRows = new JLabel(getString("rows") + ":");
    
    dim = new Dimension(labelColumnPosition.getPreferredSize());
    
    dim.width = Math.max(dim.width, labelRowPosition.getPreferredSize().width);
    dim.width = Math.max(dim.width, labelColumnWidth.getPreferredSize().width);
    dim.width = Math.max(dim.width, labelRowHeight.getPreferredSize().width);
    dim.width = Math.max(dim.width, labelEquColumns.getPreferredSize().width);
    dim.width = Math.max(dim.width, labelEquRows.getPreferredSize().width);
    dim.width = Math.max(dim.width, labelEvenColumns.getPreferredSize().width);
    dim.width = Math.max(dim.width, labelEvenRows.getPreferredSize().width);
    
    setComponentSize(labelColumnPosition, dim);
    setComponentSize(labelRowPosition, dim);
    setComponentSize(labelColumnWidth, dim);
    setComponentSize(labelRowHeight, dim);
    setComponentSize(labelEquColumns, dim);
    setComponentSize(labelEquRows, dim);
    setComponentSize(labelEvenColumns, dim);
    setComponentSize(labelEvenRows, dim);

    JPanel editorPanel = new JPanel();
    editorPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    // The tile image takes CENTER; the three option panels and the message label are then added to
    // SOUTH one after another in this order.
    editorPanel.setLayout(new StackedBorderLayout(5, 5));
    
    tileImage = new TileImage(imageIcon);
    editorPanel.add(tileImage, BorderLayout.CENTER);
    
    // Each mode panel is titled by its radio button; clicks are handled in actionPerformed, and
    // the set*Mode methods enable only the chosen panel.
    manualRadio = new JRadioButton(getString("manual_tiling"));
    manualRadio.setFocusable(false);
    manualRadio.addActionListener(this);
    
    manualPanel = new TitledButtonPanel(manualRadio);
    
    JPanel manualPanelView = new JPanel();
    manualPanelView.setLayout(new BoxLayout(manualPanelView, BoxLayout.X_AXIS));
    
    JPanel manualViewPart1 = new JPanel();
    manualViewPart1.setLayout(new BoxLayout(manualViewPart1, BoxLayout.Y_AXIS));
    
    JPanel manualViewPart2 = new JPanel();
    manualViewPart2.setLayout(new BoxLayout(manualViewPart2, BoxLayout.Y_AXIS));
    
    JPanel horzPanel1 = new JPanel();
    horzPanel1.setLayout(new BoxLayout(horzPanel1, BoxLayout.X_AXIS));
    horzPanel1.add(labelColumnPosition);
    horzPanel1.add(Box.createHorizontalStrut(5));
    horzPanel1.add(columnPositionIE);
    manualViewPart1.add(horzPanel1);
    manualViewPart1.add(Box.createVerticalStrut(5));

    JPanel horzPanel2 = new JPanel();
    horzPanel2.setLayout(new BoxLayout(horzPanel2, BoxLayout.X_AXIS));
    horzPanel2.add(labelRowPosition);
    horzPanel2.add(Box.createHorizontalStrut(5));
    horzPanel2.add(rowPositionIE);
    manualViewPart1.add(horzPanel2);
    manualViewPart1.add(Box.createVerticalStrut(5));
    
    JPanel horzPanel3 = new JPanel();
    horzPanel3.setLayout(new BoxLayout(horzPanel3, BoxLayout.X_AXIS));
    horzPanel3.add(labelColumnWidth);
    horzPanel3.add(Box.createHorizontalStrut(5));
    horzPanel3.add(columnWidthIE);
    manualViewPart2.add(horzPanel3);
    manualViewPart2.add(Box.createVerticalStrut(5));

    JPanel horzPanel4 = new JPanel();
    horzPanel4.setLayout(new BoxLayout(horzPanel4, BoxLayout.X_AXIS));
    horzPanel4.add(labelRowHeight);
    horzPanel4.add(Box.createHorizontalStrut(5));
    horzPanel4.add(rowHeightIE);
    manualViewPart2.add(horzPanel4);
    manualViewPart2.add(Box.createVerticalStrut(5));
    
    manualPanelView.add(manualViewPart1);
    manualPanelView.add(manualViewPart2);
    manualPanel.setView(manualPanelView);
    editorPanel.add(manualPanel, BorderLayout.SOUTH);
    
    equalRadio = new JRadioButton(getString("tiling_by_size"));
    equalRadio.setFocusable(false);
    equalRadio.addActionListener(this);
    
    equalPanel = new TitledButtonPanel(equalRadio);
    JPanel equalPanelView = new JPanel();
    equalPanelView.setLayout(new BoxLayout(equalPanelView, BoxLayout.X_AXIS));

    JPanel equalViewPart1 = new JPanel();
    equalViewPart1.setLayout(new BoxLayout(equalViewPart1, BoxLayout.Y_AXIS));
    
    JPanel equalViewPart2 = new JPanel();
    equalViewPart2.setLayout(new BoxLayout(equalViewPart2, BoxLayout.Y_AXIS));
    
    JPanel horzPanel5 = new JPanel();
    horzPanel5.setLayout(new BoxLayout(horzPanel5, BoxLayout.X_AXIS));
    horzPanel5.add(labelEquColumns);
    horzPanel5.add(Box.createHorizontalStrut(5));
    horzPanel5.add(equalColumnsIE);
    equalViewPart1.add(horzPanel5);
    equalViewPart1.add(Box.createVerticalStrut(5));
    
    JPanel horzPanel6 = new JPanel();
    horzPanel6.setLayout(new BoxLayout(horzPanel6, BoxLayout.X_AXIS));
    horzPanel6.add(labelEquRows);
    horzPanel6.add(Box.createHorizontalStrut(5));
    horzPanel6.add(equalRowsIE);
    equalViewPart2.add(horzPanel6);
    equalViewPart2.add(Box.createVerticalStrut(5));
    
    equalPanelView.add(equalViewPart1);
    equalPanelView.add(equalViewPart2);
    equalPanel.setView(equalPanelView);
    editorPanel.add(equalPanel, BorderLayout.SOUTH);
    
    evenRadio = new JRadioButton(getString("tiling_by_tile"));
    evenRadio.setFocusable(false);
    evenRadio.addActionListener(this);
    
    evenPanel = new TitledButtonPanel(evenRadio);
    JPanel evenPanelView = new JPanel();
    evenPanelView.setLayout(new BoxLayout(evenPanelView, BoxLayout.X_AXIS));
    
    
    JPanel evenViewPart1 = new JPanel();
    evenViewPart1.setLayout(new BoxLayout(evenViewPart1, BoxLayout.Y_AXIS));
    
    JPanel evenViewPart2 = new JPanel();
    evenViewPart2.setLayout(new BoxLayout(evenViewPart2, BoxLayout.Y_AXIS));
    
    JPanel horzPanel7 = new JPanel();
    horzPanel7.setLayout(new BoxLayout(horzPanel7, BoxLayout.X_AXIS));  
    horzPanel7.add(labelEvenColumns);
    horzPanel7.add(Box.createHorizontalStrut(5));
    horzPanel7.add(evenColumnsSpinner);
    evenViewPart1.add(horzPanel7);
    evenViewPart1.add(Box.createVerticalStrut(5));
    
    JPanel horzPanel8 = new JPanel();
    horzPanel8.setLayout(new BoxLayout(horzPanel8, BoxLayout.X_AXIS));
    horzPanel8.add(labelEvenRows);
    horzPanel8.add(Box.createHorizontalStrut(5));
    horzPanel8.add(evenRowsSpinner);
    evenViewPart2.add(horzPanel8);
    evenViewPart2.add(Box.createVerticalStrut(5));
    
    evenPanelView.add(evenViewPart1);
    evenPanelView.add(evenViewPart2);
    evenPanel.setView(evenPanelView);
    editorPanel.add(evenPanel, BorderLayout.SOUTH);
    
    JLabel label = new JLabel(getString("invalid_tile_message"));
    editorPanel.add(label, BorderLayout.SOUTH);
    
    setView(editorPanel);
    
    // Enters manual mode with the single-tile lists; because draggingRow and draggingColumn are
    // both 0, this selects the whole page as a tile and enables the width and height editors.
    setManualMode(rowList, columnList);
    
    // Units and precision are applied last, once every measurement editor exists.
    setDisplayUnits();
  }
  
  /**
   * Pins all four sizes so BoxLayout neither stretches nor shrinks the component.
   */
  private void setComponentSize(Component component, Dimension dim)
  {
    component.setSize(dim);
    component.setPreferredSize(dim);
    component.setMaximumSize(dim);
    component.setMinimumSize(dim);
  }
  
  /**
   * The constructor sets MANUAL, so callers see one of MANUAL, EQUAL or EVEN.
   */
  public TilingMode getTilingMode()
  {
    return tilingMode;
  }
  
  /**
   * Row boundaries for the current mode as fractions: manual copies the edited lists, equal and
   * even rebuild them from size or count, then both go through the page's rotate/flip
   * normalizeColRow, which takes them together, and only rows are returned. It dereferences
   * sourcePage, so call it before cancel or cleanup clear it; it returns null only if tilingMode
   * matches none of the three modes.
   */
  public ArrayList<Double> getRowList()
  {
    ArrayList<Double> list = null;
    
    if (tilingMode == TilingMode.MANUAL)
    {
      // Copies keep normalizeColRow from changing the lists the dialog keeps editing.
      ArrayList<Double> clist = new ArrayList<Double>(columnList);
      ArrayList<Double> rlist = new ArrayList<Double>(rowList);
      sourcePage.getRotateFlip().normalizeColRow(clist, rlist);
      list = rlist;
    }
    else if (tilingMode == TilingMode.EQUAL)
    {
      ArrayList<Double> clist = new ArrayList<Double>();
      ArrayList<Double> rlist = new ArrayList<Double>();
      calculatePercentagesEqualMode(clist, equalWidth, imageWidth);
      calculatePercentagesEqualMode(rlist, equalHeight, imageHeight);
      sourcePage.getRotateFlip().normalizeColRow(clist, rlist);
      list = rlist;
    }
    else if (tilingMode == TilingMode.EVEN)
    {
      ArrayList<Double> clist = new ArrayList<Double>();
      ArrayList<Double> rlist = new ArrayList<Double>();
      calculatePercentagesEvenMode(clist, evenColumns, imageWidth);
      calculatePercentagesEvenMode(rlist, evenRows, imageHeight);
      sourcePage.getRotateFlip().normalizeColRow(clist, rlist);
      list = rlist;
    }
    
    return list;
  }
  
  /**
   * Column counterpart of getRowList, built the same way and with the same need for sourcePage,
   * returning the column list instead.
   */
  public ArrayList<Double> getColumnList()
  {
    ArrayList<Double> list = null;
    if (tilingMode == TilingMode.MANUAL)
    {
      ArrayList<Double> clist = new ArrayList<Double>(columnList);
      ArrayList<Double> rlist = new ArrayList<Double>(rowList);
      sourcePage.getRotateFlip().normalizeColRow(clist, rlist);
      list = clist;
    }
    else if (tilingMode == TilingMode.EQUAL)
    {
      ArrayList<Double> clist = new ArrayList<Double>();
      ArrayList<Double> rlist = new ArrayList<Double>();
      calculatePercentagesEqualMode(clist, equalWidth, imageWidth);
      calculatePercentagesEqualMode(rlist, equalHeight, imageHeight);
      sourcePage.getRotateFlip().normalizeColRow(clist, rlist);
      list = clist;
    }
    else if (tilingMode == TilingMode.EVEN)
    {
      ArrayList<Double> clist = new ArrayList<Double>();
      ArrayList<Double> rlist = new ArrayList<Double>();
      calculatePercentagesEvenMode(clist, evenColumns, imageWidth);
      calculatePercentagesEvenMode(rlist, evenRows, imageHeight);
      sourcePage.getRotateFlip().normalizeColRow(clist, rlist);
      list = clist;
    }
    
    return list;
  }
  
  /**
   * Splits a length into tiles of the given size, the last tile taking the remainder. The loop
   * counts tiles as the ceiling of imageWidth/width; e.g. width 8000 over 21000 gives 3 tiles and
   * [0, 0.381, 0.762, 1.0], the last tile 5000 wide. Inner boundaries are multiples of width, and
   * 0.0 and 1.0 are always added.
   */
  private void calculatePercentagesEqualMode(ArrayList<Double> list, double width, double imageWidth)
  {
    int numTiles = 0;
    double remaining = imageWidth;
    
    while (remaining > 0.0)
    {
      numTiles++;
      remaining -= width;
    }
    
    list.add(0.0);
    
    for (int i = 1; i < numTiles; i++)
    {
      list.add((width * i) / imageWidth);
    }
    
    list.add(1.0);
  }
  
  /**
   * Splits into a given count of equal tiles: boundaries i/tiles for i = 1..tiles-1 between 0.0
   * and 1.0, e.g. 3 tiles give [0, 0.333, 0.667, 1.0]. The imageWidth factor cancels out, so only
   * the count matters.
   */
  private void calculatePercentagesEvenMode(ArrayList<Double> list, int tiles, double imageWidth)
  {
    double tierWidth = imageWidth / tiles;  
    
    list.add(0.0);
    
    for (int i = 1; i < tiles; i++)
    {
      list.add((tierWidth * i) / imageWidth);
    }
    
    list.add(1.0);
  }
  
  /**
   * Equal-mode tile size in page units, returned whatever the current mode is.
   */
  public Dimension getColumnRowSize()
  {
    return new Dimension(equalWidth, equalHeight);
  }
  
  /**
   * Loads a saved policy: the boundary lists are copied and mapped through adjustColRow into the
   * displayed orientation before the mode is chosen. Overlap modes open as their plain
   * counterparts, and any other mode resets to one manual tile.
   */
  public void setMode(TilingPolicy prm, ArrayList<Double> columnList, ArrayList<Double> rowList)
  {
    TilingMode tilingMode = prm.mode;

    ArrayList<Double> clist = new ArrayList<Double>(columnList);
    ArrayList<Double> rlist = new ArrayList<Double>(rowList);
    sourcePage.getRotateFlip().adjustColRow(clist, rlist);
    
    if ( tilingMode == TilingMode.MANUAL || tilingMode == TilingMode.MANUAL_OVERLAP)
    {
      setManualMode(clist, rlist);
    }
    else if (  tilingMode == TilingMode.EQUAL || tilingMode == TilingMode.EQUAL_OVERLAP)
    {
      // A page shown rotated by 90 or 270 swaps the saved width and height.
      if (sourcePage.getRotateFlip().isRotated90_270())
        setEqualMode(prm.rowHeight, prm.columnWidth);
      else
        setEqualMode(prm.columnWidth, prm.rowHeight);
    }
    else if (  tilingMode == TilingMode.EVEN || tilingMode == TilingMode.EVEN_OVERLAP)
    {
      // The counts come from boundary lists that include 0.0 and 1.0, so n+1 entries mean n tiles;
      // e.g. [0, 0.5, 1.0] gives 2 columns.
      setEvenMode(clist.size()-1, rlist.size()-1);
    }
    else
    {
      setManualMode(null, null);
    }

  }  
  
  /**
   * Switches to manual mode and adopts the given list objects as the dialog's own without copying;
   * null for either resets both to one tile. All editors are disabled first, then cleanupTiles
   * tidies the lists and remaps the selection, and only the editors matching that selection are
   * enabled and filled.
   */
  private void setManualMode(ArrayList<Double> columnList, ArrayList<Double> rowList)
  {
    this.tilingMode = TilingMode.MANUAL;
  
    if (columnList == null || rowList == null)
    {
      columnList = new ArrayList<Double>();
      columnList.add(0.0);
      columnList.add(1.0);
      
      rowList = new ArrayList<Double>();
      rowList.add(0.0);
      rowList.add(1.0);
    }
    this.rowList = rowList;
    this.columnList = columnList;
    
    manualPanel.setEnabled(true);
    columnPositionIE.setEnabled(false);
    rowPositionIE.setEnabled(false);
    columnWidthIE.setEnabled(false);
    rowHeightIE.setEnabled(false);
    
    equalPanel.setEnabled(false);
    evenPanel.setEnabled(false);
    
    // The radios are set by hand here and in the other set*Mode methods, which keeps exactly one
    // of them selected.
    equalRadio.setSelected(false);
    manualRadio.setSelected(true);
    evenRadio.setSelected(false);
    
    repaintPanels();
    
    tileImage.cleanupTiles();
    
    // Exactly one of row and column is selected, so the position of that line is shown.
    if ((draggingRow > -1 ^ draggingColumn > -1) != false)
    {
      if (draggingRow > -1)
      {
        columnPositionIE.setEnabled(false);
        rowPositionIE.setEnabled(true);
        columnWidthIE.setEnabled(false);
        rowHeightIE.setEnabled(false);
        
        rowPositionIE.setmmValue(this.rowList.get(draggingRow) * imageHeight);
      }
      else if (draggingColumn > -1)
      {
        columnPositionIE.setEnabled(true);
        rowPositionIE.setEnabled(false);
        columnWidthIE.setEnabled(false);
        rowHeightIE.setEnabled(false);
        
        columnPositionIE.setmmValue(this.columnList.get(draggingColumn) * imageWidth);
      }
    }
    else if (draggingRow > -1 && draggingColumn > -1)
    {
      columnPositionIE.setEnabled(false);
      rowPositionIE.setEnabled(false);
      columnWidthIE.setEnabled(true);
      rowHeightIE.setEnabled(true);
      
      rowHeightIE.setmmValue((this.rowList.get(draggingRow+1) - this.rowList.get(draggingRow)) * imageHeight);
      columnWidthIE.setmmValue((this.columnList.get(draggingColumn+1) - this.columnList.get(draggingColumn)) * imageWidth);
    }
    
    tileImage.repaint();
  }
  
  /**
   * Switches to equal mode with the given tile size, copying it into the fields and editors; the
   * manual lists are left untouched.
   */
  private void setEqualMode(int width, int height)
  {
    this.tilingMode = TilingMode.EQUAL;
    
    this.equalWidth = width;
    this.equalHeight = height;
    
    equalColumnsIE.setmmValue(width);
    equalRowsIE.setmmValue(height);
    
    manualPanel.setEnabled(false);
    equalPanel.setEnabled(true);
    evenPanel.setEnabled(false);
    
    manualRadio.setSelected(false);
    equalRadio.setSelected(true);
    evenRadio.setSelected(false);
    
    repaintPanels();
    
    tileImage.repaint();
  }
  
  /**
   * Switches to even mode; counts below 1 are raised to 1, e.g. the 0 that setMode derives from a
   * one-entry list.
   */
  private void setEvenMode(int columns, int rows)
  {
    this.tilingMode = TilingMode.EVEN;

    if (columns < 1) columns = 1;
    if (rows < 1) rows = 1;
    
    this.evenColumns = columns;
    this.evenRows = rows;
    
    evenColumnsSpinner.setValue(columns);
    evenRowsSpinner.setValue(rows);
    
    manualPanel.setEnabled(false);
    equalPanel.setEnabled(false);
    evenPanel.setEnabled(true);
    
    manualRadio.setSelected(false);
    equalRadio.setSelected(false);
    evenRadio.setSelected(true);
    
    repaintPanels();
    
    tileImage.repaint();
  }
  
  @Override
  public void actionPerformed(ActionEvent e)
  {
    // setColumnsRows must run before setManualMode: it reads which radio is still selected to turn
    // the equal or even grid into manual lists, and setManualMode then changes the selection.
    if (e.getSource() == manualRadio)
    {
      setColumnsRows();
      setManualMode(columnList, rowList);
    }
    else if (e.getSource() == equalRadio)
    {
      setEqualMode(equalWidth, equalHeight);
    }
    else if (e.getSource() == evenRadio)
    {
      setEvenMode(evenColumns, evenRows);
    }
    else
    {
      // Any other action source is passed on to BasicDialog.
      super.actionPerformed(e);
    }
  }
  
  private void repaintPanels()
  {
    manualPanel.repaint();
    evenPanel.repaint();
    equalPanel.repaint();
  }
  
  /**
   * Converts the equal or even grid into manual boundary lists, so switching to manual starts from
   * the layout that was shown. When manual is already selected it returns and keeps the current
   * lists. The lists are cleared and refilled in place, and the old selection indexes are dropped.
   */
  private void setColumnsRows()
  {
    if (!equalRadio.isSelected() && !evenRadio.isSelected())
      return;
    
    // The rebuilt lists no longer match the previous selection.
    draggingRow = -1;
    draggingColumn = -1;
    columnList.clear();
    rowList.clear();
    
    if (equalRadio.isSelected())
    {
      // Equal: a boundary at each multiple of equalWidth below the page width, then 1.0; e.g.
      // 21000 with 8000 gives [0, 0.381, 0.762, 1.0], the same as calculatePercentagesEqualMode.
      for (int i = 0; i < imageWidth; i += equalWidth)
        columnList.add((i / (double)imageWidth));
      columnList.add(1.0);

      for (int j = 0; j < imageHeight; j += equalHeight)
        rowList.add(j / (double)imageHeight);
      rowList.add(1.0);
    }
    else if (evenRadio.isSelected())
    {
      // Even: steps by a fractional tile size. If a step sum lands just under the page size, an
      // extra entry appears next to 1.0, and the cleanupTiles run in setManualMode drops it as
      // closer than TOLERANCE.
      double wtiles = ((double)(imageWidth) / evenColumns);
      double htiles = ((double)(imageHeight) / evenRows);
      
      for (double i=0; i<imageWidth; i += wtiles)
        columnList.add(i / (double)imageWidth);
      columnList.add(1.0);
      
      for (double i=0; i<imageHeight; i += htiles)
        rowList.add(i / (double)imageHeight);
      rowList.add(1.0);
    }
  }

  @Override
  public void stateChanged(ChangeEvent e)
  {
    if (updating) return;
    
    if (e.getSource() == columnPositionIE)
    {
      // While the mouse drags a line, mouseDragged writes this editor itself, so its change events
      // are ignored here.
      if (tileImage.isDragging()) return;
      
      if (draggingColumn > -1)
      {
        // The editor value in page units divided by the page size gives the fraction; update then
        // re-sorts the list and remaps draggingColumn if the line has passed another one.
        double val = (columnPositionIE.getmmValue() / imageWidth);
        columnList.set(draggingColumn, val);
        tileImage.update();
      }
    }
    else if (e.getSource() == rowPositionIE)
    {
      if (tileImage.isDragging()) return;
      
      if (draggingRow > -1)
      {
        double val = (rowPositionIE.getmmValue() / imageHeight);
        rowList.set(draggingRow, val);
        tileImage.update();
      }
    }
    else if (e.getSource() == columnWidthIE)
    {
      if (updating) return;
      
      if (draggingColumn == -1) return;
      
      double offset;
      
      ArrayList<Double> removeList = new ArrayList<Double>();
      int start = draggingColumn + 1;
      
      // offset is how far the tile's right boundary must move to give the new width; e.g. [0,
      // 0.25, 0.5, 1.0] on a 20000-wide page with tile 0 set to 7000 gives 0 + 0.35 - 0.25 = 0.1.
      offset = columnList.get(draggingColumn) + (columnWidthIE.getmmValue() / imageWidth) - columnList.get(start);
      
      // If the right boundary is the final 1.0, only it moves; a value pushed past 1.0 is removed
      // below and cleanupTiles adds 1.0 back. Otherwise each boundary from start up to, but not
      // including, the last one shifts by offset, so the tiles to the right keep their widths and
      // the last tile absorbs the change; the example becomes [0, 0.35, 0.6, 1.0].
      if (start == columnList.size()-1)
      {
        columnList.set(start, columnList.get(start) + offset);
      }
      else
      {
        for (int i=start; i<columnList.size()-1; i++)
        {
          columnList.set(i, (columnList.get(i) + offset));
        }
      }

      // Boundaries shifted past the page edge are dropped, which removes the tiles pushed off the
      // page.
      removeList.clear();
      for (Double dbl : columnList)
      {
        if (dbl > 1.0)
          removeList.add(dbl);
      }
      for (Double dbl : removeList)
      {
        columnList.remove(dbl);
      }
      
      tileImage.update();

      // Writes back the width actually reached after removal and clean-up, with updating set so
      // the change does not come back in here.
      updating = true;
      columnWidthIE.setmmValue((columnList.get(draggingColumn+1) - columnList.get(draggingColumn)) * imageWidth);
      updating = false;
    }
    else if (e.getSource() == rowHeightIE)
    {
      // Row counterpart of the width case: moves the selected tile's bottom boundary by the height
      // change and shifts the rows below it by the same amount.
      if (updating) return;
      
      if (draggingRow == -1) return;
      
      double offset;
      
      ArrayList<Double> removeList = new ArrayList<Double>();
      int start = draggingRow + 1;
      
      offset = rowList.get(draggingRow) + (rowHeightIE.getmmValue() / imageHeight) - rowList.get(start);
      
      if (start == rowList.size()-1)
      {
        rowList.set(start, rowList.get(start) + offset);
      }
      else
      {
        for (int i=start; i<rowList.size()-1; i++)
        {
          rowList.set(i, (rowList.get(i) + offset));
        }
      }
      
      removeList.clear();
      for (Double dbl : rowList)
      {
        if (dbl > 1.0)
          removeList.add(dbl);
      }
      for (Double dbl : removeList)
      {
        rowList.remove(dbl);
      }
      
      tileImage.update();

      updating = true;
      rowHeightIE.setmmValue((rowList.get(draggingRow+1) - rowList.get(draggingRow)) * imageHeight);
      updating = false;
    }
    else if (e.getSource() == equalColumnsIE)
    {
      // The value is truncated to whole units and raised to the minimum tile size if it is
      // smaller; the editor display itself is left as typed.
      equalWidth = (int)equalColumnsIE.getmmValue();
      if (equalWidth < minTileWidth)
        equalWidth = minTileWidth;
      
      tileImage.update();
    }
    else if (e.getSource() == equalRowsIE)
    {
      equalHeight = (int)equalRowsIE.getmmValue();
      if (equalHeight < minTileHeight)
        equalHeight = minTileHeight;
      
      tileImage.update();
    }
    else if (e.getSource() == evenColumnsSpinner)
    {
      // Spinner counts are taken as they are, and update redraws the grid.
      evenColumns = evenColumnsSpinner.getValue();
      tileImage.update();
    }
    else if (e.getSource() == evenRowsSpinner)
    {
      evenRows = evenRowsSpinner.getValue();
      tileImage.update();
    }
  }
  
  /**
   * True only after accept; cancel leaves it false.
   */
  public boolean acceptPressed()
  {
    return acceptPressed;
  }
  
  /**
   * Records the result and closes. sourcePage is kept, so the list getters still work afterwards.
   */
  public void accept()
  {
    acceptPressed = true;
    dispose();
  }

  /**
   * Drops the page reference and closes; the list getters need sourcePage, so they must not be
   * called after cancel.
   */
  public void cancel()
  {
    sourcePage = null;
    dispose();
  }
  
  /**
   * Drops the page reference, which, as with cancel, makes the list getters unusable.
   */
  public void cleanup()
  {
    sourcePage = null;
  }

  public void help()
  {
  }
  
  /**
   * Applies the metric property to the six measurement editors: centimeters when it parses as
   * true, otherwise inches, including when it is missing. The same editors get the precision
   * property; a missing value is stored back as 1 so later reads find it, and a non-numeric one
   * makes Integer.parseInt throw.
   */
  private void setDisplayUnits()
  {
    boolean isMetric = Boolean.parseBoolean(OnyxApp.getProperty("metric"));
    if (isMetric)
    {
      columnPositionIE.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
      rowPositionIE.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
      columnWidthIE.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
      rowHeightIE.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
      equalColumnsIE.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
      equalRowsIE.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
    }
    else
    {
      columnPositionIE.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
      rowPositionIE.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
      columnWidthIE.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
      rowHeightIE.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
      equalColumnsIE.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
      equalRowsIE.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
    }
    
    String prms = OnyxApp.getProperty("precision");
    if (prms != null)
      precision = Integer.parseInt(prms);
    else
    {
      OnyxApp.setProperty("precision", "1");
      precision = 1;
    }
      
    columnPositionIE.setPrecision(precision);
    rowPositionIE.setPrecision(precision);
    columnWidthIE.setPrecision(precision);
    rowHeightIE.setPrecision(precision);
    equalColumnsIE.setPrecision(precision);
    equalRowsIE.setPrecision(precision);
  }
  
  /**
   * Localized text looked up by key in the resources tied to this class.
   */
  public static String getString(String key)
  {
    return ResourceProvider.Factory.getInstance().getString(ManualTilingDialog.class, key);
  }
  
  /**
   * Preview component of fixed MAX_WIDTH x MAX_HEIGHT size. It draws the page image centered,
   * overlays the grid of the current mode and, in manual mode, turns hover, press and drag into
   * the outer dialog's selection and boundary edits. It reads and writes the dialog's fields
   * directly.
   */
  class TileImage extends JLabel implements MouseListener, MouseMotionListener
  {
    /**
     * Pixel tolerance used in three ways: half the hit zone around a line, half the width of the
     * selection bands, and the minimum spacing cleanupTiles keeps between boundaries.
     */
    private final static int TOLERANCE = 3; 
    
    /**
     * The hover result is stored as the dialog cursor; mousePressed reads it back to decide
     * between a row line, a column line or a tile.
     */
    private final Cursor MOUSE_ROW = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
    private final Cursor MOUSE_COLUMN = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
    private final Cursor MOUSE_DEFAULT = Cursor.getDefaultCursor();
    
    private boolean dragging = false;

    private Image image;
    /**
     * Size of the scaled preview; every conversion between fractions and pixels in painting and
     * mouse handling uses these.
     */
    private int previewWidth;
    private int previewHeight;
    
     
    public TileImage(ImageIcon imageIcon)
    {
      super();
      
      Dimension maxDim = new Dimension(MAX_WIDTH, MAX_HEIGHT);
      setPreferredSize(maxDim);
      setSize(maxDim);
      setMaximumSize(maxDim);
      setMinimumSize(maxDim);
      
      addMouseListener(this);
      addMouseMotionListener(this);
      
      // Without a preview image the page proportions are used.
      int width  = imageIcon != null ? imageIcon.getIconWidth() : imageWidth;
      int height = imageIcon != null ? imageIcon.getIconHeight() : imageHeight;
      
      double scale = 1.0;
      
      // Fits the longer side into 400 pixels; e.g. a 21000x29700 page without an icon gives scale
      // 400/29700 and a 282x400 preview.
      if (((double)width / (double)height) >= 1.0 )
        scale = (double)MAX_WIDTH / width;
      else if (((double)width / (double)height) < 1.0 )
        scale = (double)MAX_HEIGHT / height;
      
      previewWidth = (int)((double)width * scale);
      previewHeight = (int)((double)height * scale);
        
      // Without an icon the image stays null and only the grid and outline are drawn over the
      // label.
      image = imageIcon != null ? imageIcon.getImage().getScaledInstance(previewWidth, previewHeight, Image.SCALE_SMOOTH) : null;

    }
    
    /**
     * The dialog calls this after editor changes: cleanupTiles normalizes the manual lists and
     * remaps the selection before the repaint.
     */
    public void update()
    {
      cleanupTiles();
      repaint();
    }
    
    public boolean isDragging()
    {
      return dragging;
    }
    
    @Override
    public void paint(Graphics g)
    {
      super.paint(g);
      
      int componentWidth = getWidth();
      int componentHeight = getHeight();
      
      // The preview is centered; e.g. a 282-pixel-wide preview in a 400-pixel component starts at
      // x = 59. The mouse handlers repeat this calculation so hits match the drawing.
      int offsetX = (componentWidth - previewWidth) / 2;
      int offsetY = (componentHeight - previewHeight) / 2;
      
      Graphics2D g2d = (Graphics2D)g;
      g.drawImage(image, offsetX, offsetY, null);
      
      // draw the lines
      
      if (tilingMode == TilingMode.MANUAL)
      {
        // The selection highlight is translucent white: a band 2*TOLERANCE wide over a selected
        // line, or four bands around a selected tile.
        if (draggingRow > -1 || draggingColumn > -1)
          g.setColor(new Color(255, 255, 255, 128));

        if ((draggingRow > -1 ^ draggingColumn > -1) != false)
        {
          if (draggingRow > -1)
          {
            g.fillRect(offsetX, offsetY + (int)((double)previewHeight * rowList.get(draggingRow)) - TOLERANCE, previewWidth, TOLERANCE * 2);
          }
          if (draggingColumn > -1)
          {
            g.fillRect(offsetX + (int)((double)previewWidth * columnList.get(draggingColumn)) - TOLERANCE, offsetY, TOLERANCE * 2, previewHeight);
          }
        }
        else if (draggingRow > -1 && draggingColumn > -1)
        {
          int x0 = offsetX + (int)((double)previewWidth * columnList.get(draggingColumn));
          int x1 = offsetX + (int)((double)previewWidth * columnList.get(draggingColumn + 1));

          int y0 = offsetY + (int)((double)previewHeight * rowList.get(draggingRow));
          int y1 = offsetY + (int)((double)previewHeight * rowList.get(draggingRow + 1));
          
          g.fillRect(x0, y0 - TOLERANCE, x1 - x0, TOLERANCE * 2);
          g.fillRect(x0, y1 - TOLERANCE, x1 - x0, TOLERANCE * 2);
          
          g.fillRect(x0 - TOLERANCE, y0, TOLERANCE * 2, y1 - y0);
          g.fillRect(x1 - TOLERANCE, y0, TOLERANCE * 2, y1 - y0);
        }
        
        for (Double value : rowList)
        {
          int y = offsetY + (int)((double)previewHeight * value);
          // A line at 1.0 would fall one pixel outside the preview, so it is clamped to the last
          // pixel row.
          if (y > offsetY + previewHeight - 1)
            y = offsetY + previewHeight - 1;
          
          ImageUtil.drawDashedLine(g,
                                     offsetX,
                                     y,
                                     offsetX + previewWidth - 1,
                                     y,
                                     5.0f,
                                     5.0f,
                                     Color.WHITE,
                                     Color.BLACK);
        }
        
        for (Double value : columnList)
        {
          int x = offsetX + (int)((double)previewWidth * value);
          if (x > offsetX + previewWidth - 1)
            x = offsetX + previewWidth - 1;
          
          ImageUtil.drawDashedLine(g,
                                     x,
                                     offsetY,
                                     x,
                                     offsetY + previewHeight - 1,
                                     5.0f,
                                     5.0f,
                                     Color.WHITE,
                                     Color.BLACK);
        }
        
        // For shading, copies with 0.0 and 1.0 present and sorted give the tile edges even while a
        // drag has left the lists unsorted or without a bound.
        ArrayList<Double> cList = new ArrayList<Double>(columnList);
        if (!cList.contains(0.0)) cList.add(0.0);
        if (!cList.contains(1.0)) cList.add(1.0);
        Collections.sort(cList);
        
        ArrayList<Double> rList = new ArrayList<Double>(rowList);
        if (!rList.contains(0.0)) rList.add(0.0);
        if (!rList.contains(1.0)) rList.add(1.0);
        Collections.sort(rList);
        
        // Each tile lies between an entry and its predecessor, found through indexOf, which takes
        // distinct values for granted. Its size in page units is rounded and compared with the min
        // and max tile size, and tiles out of range get a translucent gray gradient.
        for (Double ydist : rList)
        {
          if (rList.indexOf(ydist) == 0) continue;
          
          for (Double xdist : cList)
          {
            if (cList.indexOf(xdist) == 0) continue;
            
            int h = (int)Math.round(imageHeight * (ydist - rList.get(rList.indexOf(ydist) - 1)));
            int w = (int)Math.round(imageWidth * (xdist - cList.get(cList.indexOf(xdist) - 1)));
            
            if (h > maxTileHeight || w > maxTileWidth || h < minTileHeight || w < minTileWidth)
            {
              int x0 = offsetX + (int)((double)previewWidth * cList.get(cList.indexOf(xdist) - 1));
              int x1 = offsetX + (int)((double)previewWidth * xdist);
              
              int y0 = offsetY + (int)((double)previewHeight * rList.get(rList.indexOf(ydist) - 1));
              int y1 = offsetY + (int)((double)previewHeight * ydist);
              
              GradientPaint gradPaint = new GradientPaint(x0, y0, new Color(192, 192, 192, 128), x1, y1, new Color(64, 64, 64, 128));
              g2d.setPaint(gradPaint);
          
              g.fillRect(x0, y0, x1 - x0, y1 - y0);
            }
          }
        }
        
        // Reset paint mode
        
        g.setPaintMode();
      }
      else if (tilingMode == TilingMode.EQUAL)
      {
        // Equal mode: a dashed line at each multiple of the tile size from 0, mapped from page
        // units to preview pixels.
        for (double y=0; y<imageHeight; y+= equalHeight)
        {
          int  yf = (int)(y / imageHeight * previewHeight);
          
          ImageUtil.drawDashedLine(g,
                                     offsetX,
                                     offsetY + yf,
                                     offsetX + previewWidth - 1,
                                     offsetY + yf,
                                     5.0f,
                                     5.0f,
                                     Color.WHITE,
                                     Color.BLACK);
        }
        
        for (double x=0; x<imageWidth; x+= equalWidth)
        {
          int xf = (int)(x / imageWidth * previewWidth);
          ImageUtil.drawDashedLine(g,
                                     offsetX + xf,
                                     offsetY,
                                     offsetX + xf,
                                     offsetY + previewHeight - 1,
                                     5.0f,
                                     5.0f,
                                     Color.WHITE,
                                     Color.BLACK);
        }
        
        // Each tile is clipped to the page by Math.min, so the last row and column may be smaller;
        // e.g. width 21000 with tile 8000 gives tiles 8000, 8000 and 5000 wide. A tile is shaded
        // when either clipped size is outside min..max.
        for (double y=0; y<imageHeight; y+= equalHeight)
        {
          for (double x=0; x<imageWidth; x+=equalWidth)
          {
            int x0 = offsetX + (int)((double)previewWidth * x / imageWidth);
            int x1 = offsetX + (int)((double)previewWidth * Math.min(imageWidth, x + equalWidth) / imageWidth);
            
            int y0 = offsetY + (int)((double)previewHeight * y / imageHeight);
            int y1 = offsetY + (int)((double)previewHeight * Math.min(imageHeight, y + equalHeight) / imageHeight);

            boolean widthError = false;
            boolean heightError = false;
            
            if ((Math.min(imageWidth, x + equalWidth) - x) > maxTileWidth || (Math.min(imageWidth, x + equalWidth) - x) < minTileWidth)
              widthError = true;
            if ((Math.min(imageHeight, y + equalHeight) - y) > maxTileHeight || (Math.min(imageHeight, y + equalHeight) - y) < minTileHeight)
              heightError = true;
            
            if (widthError || heightError)
            {
              GradientPaint gradPaint = new GradientPaint(x0, y0, new Color(192, 192, 192, 128), x1, y1, new Color(64, 64, 64, 128));
              g2d.setPaint(gradPaint);
          
              g.fillRect(x0, y0, x1 - x0, y1 - y0);
            }
          }
        }
      }
      else if (tilingMode == TilingMode.EVEN)
      {
        // Even mode: the line spacing is the page size divided by the count, kept fractional so
        // the lines spread evenly over the page.
        double wtiles = ((double)(imageWidth) / evenColumns);
        double htiles = ((double)(imageHeight) / evenRows);

        // draw the lines
        for (double y=0; y<imageHeight; y+= htiles)
        {
          int  yf = (int)(y / imageHeight * previewHeight);
          
          ImageUtil.drawDashedLine(g,
                                     offsetX,
                                     offsetY + yf,
                                     offsetX + previewWidth - 1,
                                     offsetY + yf,
                                     5.0f,
                                     5.0f,
                                     Color.WHITE,
                                     Color.BLACK);
        }
        
        for (double x=0; x<imageWidth; x+= wtiles)
        {
          int xf = (int)(x / imageWidth * previewWidth);
          ImageUtil.drawDashedLine(g,
                                     offsetX + xf,
                                     offsetY,
                                     offsetX + xf,
                                     offsetY + previewHeight - 1,
                                     5.0f,
                                     5.0f,
                                     Color.WHITE,
                                     Color.BLACK);
        }
        
        // The uniform tile size, found by integer division, is tested first; only if it is out of
        // range is each tile of the integer-step grid below tested and shaded.
        if ((imageHeight / evenRows) > maxTileHeight || (imageWidth / evenColumns) > maxTileWidth || (imageHeight / evenRows) < minTileHeight || (imageWidth / evenColumns) < minTileWidth)
        {
          int rows = imageHeight / evenRows;
          int columns = imageWidth / evenColumns;
          
          for (double y=0; y<imageHeight; y+=rows)
          {
            for (double x=0; x<imageWidth; x+=columns)
            {
              int x0 = offsetX + (int)((double)previewWidth * x / imageWidth);
              int x1 = offsetX + (int)((double)previewWidth * Math.min(imageWidth, x + columns) / imageWidth);
              
              int y0 = offsetY + (int)((double)previewHeight * y / imageHeight);
              int y1 = offsetY + (int)((double)previewHeight * Math.min(imageHeight, y + rows) / imageHeight);

              boolean widthError = false;
              boolean heightError = false;
              
              if ((Math.min(imageWidth, x + columns) - x) > maxTileWidth || (Math.min(imageWidth, x + columns) - x) < minTileWidth)
                widthError = true;
              if ((Math.min(imageHeight, y + rows) - y) > maxTileHeight || (Math.min(imageHeight, y + rows) - y) < minTileHeight)
                heightError = true;
              
              if (widthError || heightError)
              {
                GradientPaint gradPaint = new GradientPaint(x0, y0, new Color(192, 192, 192, 128), x1, y1, new Color(64, 64, 64, 128));
                g2d.setPaint(gradPaint);
            
                g.fillRect(x0, y0, x1 - x0, y1 - y0);
              }
            }
          }
        }
      }
      
      // draw a box around the image
      
      ImageUtil.drawDashedRectangle(g,
                                      offsetX,
                                      offsetY,
                                      offsetX + previewWidth - 1,
                                      offsetY + previewHeight - 1,
                                      5.0f,
                                      5.0f,
                                      Color.WHITE,
                                      Color.BLACK);
    }
    
    /**
     * Brings the manual lists to their usual form: 0.0 and 1.0 present, sorted ascending, and no
     * two boundaries closer than TOLERANCE preview pixels. The selected values are remembered
     * first and looked up again at the end, so the selection follows its line through sorting; if
     * the selected boundary was removed, indexOf gives -1 and that selection is cleared.
     */
    final void cleanupTiles()
    {
      Double currentRow = null;
      Double currentColumn = null;

      if (rowList.size() > 0 && draggingRow > -1)
        currentRow = rowList.get(draggingRow);
      if (columnList.size() > 0 && draggingColumn > -1)
        currentColumn = columnList.get(draggingColumn);
      
      if (!rowList.contains(0.0))
        rowList.add(0, 0.0);
      if (!rowList.contains(1.0))
        rowList.add(1.0);
      
      if (!columnList.contains(0.0))
        columnList.add(0, 0.0);
      if (!columnList.contains(1.0))
        columnList.add(1.0);
      
      Collections.sort(rowList);
      Collections.sort(columnList);
    
      int value;
      int distance;
      int prev_value;
      ArrayList<Integer> removeIndexes = new ArrayList<Integer>();
      
      // remove overlapping rows
      
      for (int i = 0; i < rowList.size() -1; i++)
      {
        prev_value = (int)((double)previewHeight * rowList.get(i));
        value = (int)((double)previewHeight * rowList.get(i + 1));
        
        distance = value - prev_value;

        // Of two boundaries that are too close, the later one goes, except when it is the final
        // 1.0, in which case the earlier one goes. E.g. previewHeight 400 and [0, 0.5, 0.505, 1.0]
        // map to 0, 200, 202 and 400, so index 2 is removed. An index can be listed twice, hence
        // the TreeSet.
        if (distance < TOLERANCE)
        {
          if (i + 1 == rowList.size() - 1)
            removeIndexes.add(i);
          else
            removeIndexes.add(i + 1);
        }
      }
      
      // Indices are removed once each, highest first, so a removal never shifts the positions of
      // entries still to be removed.
      for (Integer index : new TreeSet<Integer>(removeIndexes).descendingSet())
        rowList.remove((int)index);
      
      // remove overlapping columns
      
      removeIndexes.clear();
      
      // The same rule for columns, measured against the preview width.
      for (int i = 0; i < columnList.size() -1; i++)
      {
        prev_value = (int)((double)previewWidth * columnList.get(i));
        value = (int)((double)previewWidth * columnList.get(i + 1));
        
        distance = value - prev_value;

        if (distance < TOLERANCE)
        {
          if (i + 1 == columnList.size() - 1)
            removeIndexes.add(i);
          else
            removeIndexes.add(i + 1);
        }
      }
      
      for (Integer index : new TreeSet<Integer>(removeIndexes).descendingSet())
        columnList.remove((int)index);
      
      if (draggingRow > -1)
        draggingRow = rowList.indexOf(currentRow);
      if (draggingColumn > -1)
        draggingColumn = columnList.indexOf(currentColumn);
      
      repaint();
    }
    
    @Override
    public void mouseClicked(MouseEvent e)
    {
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
      // Mouse editing works only in manual mode.
      if (tilingMode != TilingMode.MANUAL) return;
      
      int componentWidth = getWidth();
      int componentHeight = getHeight();
      int offsetX = (componentWidth - previewWidth) / 2;
      int offsetY = (componentHeight - previewHeight) / 2;
      
      // The hit area is the preview plus TOLERANCE pixels on each side, so lines on the edge can
      // still be grabbed.
      if ((e.getX() > offsetX - TOLERANCE && e.getX() < offsetX + previewWidth + TOLERANCE) &&
          (e.getY() > offsetY - TOLERANCE && e.getY() < offsetY + previewHeight + TOLERANCE))
      {          
        // A row or column cursor, set by mouseMoved, means the press is on a line: the first line
        // within TOLERANCE is selected and the other axis is cleared.
        if (ManualTilingDialog.this.getCursor().equals(MOUSE_ROW))
        {
          for (Double value : rowList)
          {
            double ydist = offsetY + (int)((double)previewHeight * value);
            if ((e.getY() < ydist + TOLERANCE) && (e.getY() > ydist - TOLERANCE))
            {
              draggingRow = rowList.indexOf(value);
              draggingColumn = -1;
              break;
            }
          }
        }
        else if (ManualTilingDialog.this.getCursor().equals(MOUSE_COLUMN))
        {
          for (Double value : columnList)
          {
            double xdist = offsetX + (int)((double)previewWidth * value);
            if ((e.getX() < xdist + TOLERANCE) && (e.getX() > xdist - TOLERANCE))
            {
              draggingColumn = columnList.indexOf(value);
              draggingRow = -1;
              break;
            }
          }
        }
        else
        {
          // Otherwise the press selects a tile: the first boundary below, or to the right of, the
          // point gives tile index i - 1; e.g. rows at pixels 0, 200 and 400 with y = 250 select
          // row tile 1.
          for (int i=1; i<rowList.size(); i++)
          {
            double ydist = offsetY + (int)((double)previewHeight * rowList.get(i));
              
            if (e.getY() < ydist)
            {
              draggingRow = i - 1;
              break;
            }
          }
          
          for (int i=1; i<columnList.size(); i++)
          {      
            double xdist = offsetX + (int)((double)previewWidth * columnList.get(i));
            
            if (e.getX() < xdist)
            {
              draggingColumn = i - 1;
              break;
            }
          }
        }
        
        // Editor values are written with updating set, so stateChanged does not feed them back
        // into the lists.
        if ((draggingRow > -1 ^ draggingColumn > -1) != false)
        {
          if (draggingRow > -1)
          {
            columnPositionIE.setEnabled(false);
            rowPositionIE.setEnabled(true);
            updating = true;
            rowPositionIE.setmmValue(rowList.get(draggingRow) * imageHeight);
            updating = false;
          }
          if (draggingColumn > -1)
          {
            rowPositionIE.setEnabled(false);
            columnPositionIE.setEnabled(true);
            updating = true;
            columnPositionIE.setmmValue(columnList.get(draggingColumn) * imageWidth);
            updating = false;
          }
          columnWidthIE.setEnabled(false);
          rowHeightIE.setEnabled(false);
        }
        
        if (draggingRow > -1 && draggingColumn > -1)
        {
          columnPositionIE.setEnabled(false);
          rowPositionIE.setEnabled(false);
          columnWidthIE.setEnabled(true);
          rowHeightIE.setEnabled(true);
          updating = true;
          columnWidthIE.setmmValue((columnList.get(draggingColumn + 1) - columnList.get(draggingColumn)) * imageWidth);
          rowHeightIE.setmmValue((rowList.get(draggingRow + 1) - rowList.get(draggingRow)) * imageHeight);
          updating = false;
        }
      }
      else
      {
        // A press outside the preview clears the selection and disables every manual editor.
        draggingRow = -1;
        draggingColumn = -1;
        
        columnPositionIE.setEnabled(false);
        rowPositionIE.setEnabled(false);
        columnWidthIE.setEnabled(false);
        rowHeightIE.setEnabled(false);
      }
      
      repaint();
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
      if (tilingMode != TilingMode.MANUAL) return;
      
      // A finished drag may leave the lists unsorted or with lines on top of each other;
      // cleanupTiles restores order and spacing.
      if (dragging)
      {
        dragging = false;
        cleanupTiles();
        ManualTilingDialog.this.setCursor(MOUSE_DEFAULT);
      }
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
      if (tilingMode != TilingMode.MANUAL) return;
      
      // Leaving the component resets the dialog cursor that mouseMoved set.
      ManualTilingDialog.this.setCursor(MOUSE_DEFAULT);
    }

    @Override
    public void mouseDragged(MouseEvent e)
    {
      if (tilingMode != TilingMode.MANUAL) return;
      
      // Only a single selected line can be dragged; a selected tile is resized through the editors
      // instead.
      if ((draggingRow > -1 ^ draggingColumn > -1) != false)
      {
        // Set first so that stateChanged ignores the position-editor events fired below.
        dragging = true;
        
        int componentWidth = getWidth();
        int componentHeight = getHeight();
        int offsetX = (componentWidth - previewWidth) / 2;
        int offsetY = (componentHeight - previewHeight) / 2;
        
        double value = 0.0;
        
        // The mouse position becomes a fraction of the preview, clamped to 0.0..1.0. The list is
        // not re-sorted until release, so a line can pass its neighbours while dragging, and the
        // 0.0 or 1.0 line can be moved too, with cleanupTiles adding the missing bound back.
        if (draggingRow > -1)
          value = ((double)(e.getY() - offsetY) / previewHeight);
        else if (draggingColumn > -1)
          value = ((double)(e.getX() - offsetX) / previewWidth);
        
        if (value < 0.0) value = 0.0;
        else if (value > 1.0) value = 1.0;
        
        if (draggingRow > -1)
        {
          rowList.set(draggingRow, value);
          rowPositionIE.setmmValue(value * imageHeight);
        }
        else if (draggingColumn > -1)
        {
          columnList.set(draggingColumn, value);
          columnPositionIE.setmmValue(value * imageWidth);
        }
        
        repaint();
      }
    }

    @Override
    public void mouseMoved(MouseEvent e)
    {
      if (tilingMode != TilingMode.MANUAL) return;
      
      int componentWidth = getWidth();
      int componentHeight = getHeight();
      int offsetX = (componentWidth - previewWidth) / 2;
      int offsetY = (componentHeight - previewHeight) / 2;
      
      Cursor cursor = MOUSE_DEFAULT;
      
      // Hover picks the dialog cursor: a row cursor near a row line and a column cursor near a
      // column line. The column test runs second, so at a crossing the column cursor wins.
      if ((e.getX() > offsetX - TOLERANCE && e.getX() < offsetX + previewWidth + TOLERANCE) &&
          (e.getY() > offsetY - TOLERANCE && e.getY() < offsetY + previewHeight + TOLERANCE))
      {
        for (Double ydist : rowList)
        {
          // The boundary is truncated to a pixel the same way as in painting and mousePressed, so
          // hover and press agree on which line is hit.
          ydist = (double)offsetY + (double)((int)(previewHeight * ydist));
          if ((e.getY() < ydist + TOLERANCE) && (e.getY() > ydist - TOLERANCE))
          {
            cursor = MOUSE_ROW;
          }
        }
        
        for (Double xdist : columnList)
        {
          xdist = (double)offsetX + (double)((int)(previewWidth * xdist));
          if ((e.getX() < xdist + TOLERANCE) && (e.getX() > xdist - TOLERANCE))
          {
            cursor = MOUSE_COLUMN;
          }
        }
      }
      
      ManualTilingDialog.this.setCursor(cursor);
    }
  }
}
