/*
 * Places a cross-shaped mark at each of the four corners of a content area and turns each piece
 * into a shape annotation. getAnnotations finds one corner point per corner from the padding, the
 * content size and the overlap flags. It then asks getShape for three groups of lines around that
 * point (mark arms, horizontal gap, vertical gap) and wraps each group through the overload that
 * takes a color. Corners are handled in the order top-left, top-right, bottom-right, bottom-left,
 * and within each corner the mark lines come before the gap lines. Positions are integers in the
 * unit that Resolution.mm2Pixels takes, and each is converted to pixels only when its line is
 * built.
 */
package onyx.core.marks;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.padding.Padding;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.annotations.ShapeAnnotation;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

/**
 * Mark factory whose padding is fixed at halfSize on every side, and whose geometry is built
 * around that same constant.
 */
public class ZeroLineTileMarkFactory implements ISourceMarkFactory
{

  /**
   * Reach of the arms from a corner point, the padding on each side, and the offset from the
   * padding edge to the content edge.
   */
  private static final int halfSize = 635;
  /**
   * Half-width of the gap left open around the corner point: the drawn arms start this far from
   * the center, so the gap spans about 2 * 317 = 634 units.
   */
  private static final int quarterSize = 317;
  private Color markColor = Color.BLACK;
  /**
   * White with zero alpha, used for gap lines along an axis where the corner point was shifted
   * into an overlap.
   */
  private Color spaceColor = new Color(255, 255, 255, 0);
  /**
   * Returned by getPadding for every resolution. For top-left with no overlap and pl = 0, TLX =
   * 635 - pixelMM, and getShape's outer arm starts at TLX - 635 + pixelMM = 0, so the mark begins
   * at the image edge.
   */
  private static final Padding padding = new Padding(halfSize, halfSize, halfSize, halfSize);

  public ZeroLineTileMarkFactory()
  {
  }

  /**
   * Keeps the default transparent gap color and swaps only the arm color.
   */
  public ZeroLineTileMarkFactory(Color c)
  {
    markColor = c;
  }

  /**
   * Creates annotations for the padding area
   * @param idim the document dimensions
   * @param ommi the sheet annotation information
   * @param padding the padding area requiring marks
   * @param blackAndWhite marks be in black and white.
   * @return an annotation list for the padding area
   */
  @Override
  public Collection<Annotation> getAnnotations(ImageDimension idim, OverlapMarkInfo ommi, Padding padding,
                                               boolean blackAndWhite, double defaultSize)
  {
    final Collection<Annotation> annotations = new ArrayList<Annotation>();
    // Content width and height in the same unit as halfSize, so the right and bottom edges sit at
    // halfSize + width or halfSize + height past the extra padding.
    Dimension contentSizeMM = new Dimension(idim.getWidthmm(), idim.getHeightmm());
    Resolution resolution = idim.getResolution();
    // One pixel converted to an int; the non-overlap branches on the left and top step back by it,
    // so the corner point lands one pixel before the content edge.
    int pixelMM = resolution.pixels2mmX(1);
    // pl and pt are the padding beyond halfSize, read from the padding argument rather than the
    // static field: a left pad of 800 gives pl = 165, and any pad of 635 or less gives 0.
    int pl = 0, pt = 0;
    if (padding.getLeftPad() > halfSize) {
      pl = padding.getLeftPad() - halfSize;
    }
    if (padding.getTopPad() > halfSize) {
      pt = padding.getTopPad() - halfSize;
    }
    // Overlap width truncated to int and later halved with integer division, so 101 becomes 50.
    int tolh = (int) ommi.getOverlapSize();
    final boolean topOverlap = ommi.isOverlapTop();
    final boolean bottomOverlap = ommi.isOverlapBottom();
    final boolean leftOverlap = ommi.isOverlapLeft();
    final boolean rightOverlap = ommi.isOverlapRight();

    int TLY;
    boolean usedTLY;
    // With top overlap, the row moves into the content to the middle of the overlap strip, less
    // half a pixel: pt = 0, tolh = 100 and pixelMM = 2 give TLY = 635 + 50 - 1 = 684. The used
    // flag records which axis was shifted.
    if (topOverlap) {
      TLY = pt + halfSize + tolh / 2 - pixelMM / 2;
      usedTLY = true;
    }
    else {
      TLY = pt + halfSize - pixelMM;
      usedTLY = false;
    }
    int TLX;
    boolean usedTLX;
    if (leftOverlap) {
      TLX = pl + halfSize + tolh / 2 - pixelMM / 2;
      usedTLX = true;
    }
    else {
      TLX = pl + halfSize - pixelMM;
      usedTLX = false;
    }
    // Index 0 holds the mark arms, index 1 the gap lines along the row through the corner, and
    // index 2 the gap lines along its column.
    ArrayList<Collection<Shape>> TLShape = getShape(new Point(TLX, TLY), resolution, ZeroMarkCorner.TOPLEFT);
    annotations.addAll(getAnnotations(TLShape.get(0), markColor));
    // Gap lines along a shifted axis get spaceColor, and the others get fully transparent black.
    // Index 1 follows the Y flag because its lines run horizontally at TLY, and index 2 follows
    // the X flag.
    if (usedTLY && usedTLX) {
      annotations.addAll(getAnnotations(TLShape.get(1), spaceColor));
      annotations.addAll(getAnnotations(TLShape.get(2), spaceColor));
    } else if (usedTLY) {
      annotations.addAll(getAnnotations(TLShape.get(1), spaceColor));
      annotations.addAll(getAnnotations(TLShape.get(2), new Color(0, 0, 0, 0)));
    } else if (usedTLX) {
      annotations.addAll(getAnnotations(TLShape.get(1), new Color(0, 0, 0, 0)));
      annotations.addAll(getAnnotations(TLShape.get(2), spaceColor));
    } else {
      annotations.addAll(getAnnotations(TLShape.get(1), new Color(0, 0, 0, 0)));
      annotations.addAll(getAnnotations(TLShape.get(2), new Color(0, 0, 0, 0)));
    }
    // Top-right uses the same row rule as top-left; only the column rule differs.
    int TRY;
    boolean usedTRY;
    if (topOverlap) {
      TRY = pt + halfSize + tolh / 2 - pixelMM / 2;
      usedTRY = true;
    }
    else {
      TRY = pt + halfSize - pixelMM;
      usedTRY = false;
    }

    int TRX;
    boolean usedTRX;
    if (rightOverlap) {
      // Right overlap is measured inward from the right content edge: pl = 0, width 2000, tolh =
      // 100 and pixelMM = 2 give TRX = 635 + 2000 - 50 - 1 = 2584.
      TRX = pl + halfSize + contentSizeMM.width - tolh / 2 - pixelMM / 2;
      usedTRX = true;
    }
    else {
      // Unlike the left side, no pixel is subtracted here, so the corner point sits exactly on the
      // right content edge.
      TRX = pl + halfSize + contentSizeMM.width;
      usedTRX = false;
    }
    ArrayList<Collection<Shape>> TRShape = getShape(new Point(TRX, TRY), resolution, ZeroMarkCorner.TOPRIGHT);
    annotations.addAll(getAnnotations(TRShape.get(0), markColor));
    if (usedTRY && usedTRX) {
      annotations.addAll(getAnnotations(TRShape.get(1), spaceColor));
      annotations.addAll(getAnnotations(TRShape.get(2), spaceColor));
    } else if (usedTRY) {
      annotations.addAll(getAnnotations(TRShape.get(1), spaceColor));
      annotations.addAll(getAnnotations(TRShape.get(2), new Color(0, 0, 0, 0)));
    } else if (usedTRX) {
      annotations.addAll(getAnnotations(TRShape.get(1), new Color(0, 0, 0, 0)));
      annotations.addAll(getAnnotations(TRShape.get(2), spaceColor));
    } else {
      annotations.addAll(getAnnotations(TRShape.get(1), new Color(0, 0, 0, 0)));
      annotations.addAll(getAnnotations(TRShape.get(2), new Color(0, 0, 0, 0)));
    }
    // Bottom-right uses the bottom edge at pt + halfSize + height, moved up by half the overlap
    // when bottomOverlap is set; its column follows the top-right rule.
    int BRY;
    boolean usedBRY;
    if (bottomOverlap) {
      BRY = pt + halfSize + contentSizeMM.height - tolh / 2 - pixelMM / 2;
      usedBRY = true;
    }
    else {
      BRY = pt + halfSize + contentSizeMM.height;
      usedBRY = false;
    }
    int BRX;
    boolean usedBRX;
    if (rightOverlap) {
      BRX = pl + halfSize + contentSizeMM.width - tolh / 2 - pixelMM / 2;
      usedBRX = true;
    }
    else {
      BRX = pl + halfSize + contentSizeMM.width;
      usedBRX = false;
    }

    // Same color choice as at top-left, with index 1 tied to the bottom row flag and index 2 to
    // the right column flag.
    ArrayList<Collection<Shape>> BRShape = getShape(new Point(BRX, BRY), resolution, ZeroMarkCorner.BOTTOMRIGHT);
    annotations.addAll(getAnnotations(BRShape.get(0), markColor));
    if (usedBRY && usedBRX) {
      annotations.addAll(getAnnotations(BRShape.get(1), spaceColor));
      annotations.addAll(getAnnotations(BRShape.get(2), spaceColor));
    } else if (usedBRY) {
      annotations.addAll(getAnnotations(BRShape.get(1), spaceColor));
      annotations.addAll(getAnnotations(BRShape.get(2), new Color(0, 0, 0, 0)));
    } else if (usedBRX) {
      annotations.addAll(getAnnotations(BRShape.get(1), new Color(0, 0, 0, 0)));
      annotations.addAll(getAnnotations(BRShape.get(2), spaceColor));
    } else {
      annotations.addAll(getAnnotations(BRShape.get(1), new Color(0, 0, 0, 0)));
      annotations.addAll(getAnnotations(BRShape.get(2), new Color(0, 0, 0, 0)));
    }

    // Bottom-left combines the bottom row rule with the left column rule of top-left.
    int BLY;
    boolean usedBLY;
    if (bottomOverlap) {
      BLY = pt + halfSize + contentSizeMM.height - tolh / 2 - pixelMM / 2;
      usedBLY = true;
    }
    else {
      BLY = pt + halfSize + contentSizeMM.height;
      usedBLY = false;
    }
    int BLX;
    boolean usedBLX;
    if (leftOverlap) {
      BLX = pl + halfSize + tolh / 2 - pixelMM / 2;
      usedBLX = true;
    }
    else {
      BLX = pl + halfSize - pixelMM;
      usedBLX = false;
    }

    ArrayList<Collection<Shape>> BLShape = getShape(new Point(BLX, BLY), resolution, ZeroMarkCorner.BOTTOMLEFT);
    annotations.addAll(getAnnotations(BLShape.get(0), markColor));
    if (usedBLY && usedBLX) {
      annotations.addAll(getAnnotations(BLShape.get(1), spaceColor));
      annotations.addAll(getAnnotations(BLShape.get(2), spaceColor));
    } else if (usedBLY) {
      annotations.addAll(getAnnotations(BLShape.get(1), spaceColor));
      annotations.addAll(getAnnotations(BLShape.get(2), new Color(0, 0, 0, 0)));
    } else if (usedBLX) {
      annotations.addAll(getAnnotations(BLShape.get(1), new Color(0, 0, 0, 0)));
      annotations.addAll(getAnnotations(BLShape.get(2), spaceColor));
    } else {
      annotations.addAll(getAnnotations(BLShape.get(1), new Color(0, 0, 0, 0)));
      annotations.addAll(getAnnotations(BLShape.get(2), new Color(0, 0, 0, 0)));
    }
    // Each getShape call yields 4 arm lines, 2 horizontal and 2 vertical gap lines, so four
    // corners always give 32 annotations.
    return annotations;
  }

  @Override
  public Padding getPadding(Resolution resolution, boolean blackAndWhite)
  {
    // Ignores both arguments and returns the shared static instance.
    return padding;
  }

  /**
   * Builds the mark lines (index 0), the horizontal gap lines (index 1)
   * and the vertical gap lines (index 2) around the given corner point.
   */
  protected ArrayList<Collection<Shape>> getShape(Point center, Resolution resolution, ZeroMarkCorner corner)
  {
    // Arm lines, horizontal gap lines and vertical gap lines, returned in that order.
    LinkedList<Shape> shapes = new LinkedList<Shape>();
    LinkedList<Shape> spaceHShapes = new LinkedList<Shape>();
    LinkedList<Shape> spaceVShapes = new LinkedList<Shape>();
    final ArrayList<Collection<Shape>> retList = new ArrayList<Collection<Shape>>();
    Point p1 = new Point();
    Point p2 = new Point();
    int pixelMM = resolution.pixels2mmX(1);
    // Left corners get the longer arm on the right, from center.x + 317 to center.x + 317 + 635 -
    // pixelMM. The left arm stops at center.x - 317, so it is only 318 - pixelMM units long.
    if ((corner == ZeroMarkCorner.TOPLEFT) || (corner == ZeroMarkCorner.BOTTOMLEFT)) {
      //lines which are on the left side of the corner
      p1.x = center.x - halfSize + pixelMM;
      p1.y = center.y;
      p2.x = center.x - quarterSize;
      p2.y = center.y;
      // Line2D.Double copies the point coordinates, so reusing p1 and p2 for the next line leaves
      // this one unchanged.
      shapes.add(new Line2D.Double(resolution.mm2Pixels(p1), resolution.mm2Pixels(p2)));

      //lines which are on the right side of the corner
      p1.x = center.x + quarterSize;
      p1.y = center.y;
      p2.x = center.x + quarterSize + halfSize - pixelMM;
      p2.y = center.y;
      shapes.add(new Line2D.Double(resolution.mm2Pixels(p1), resolution.mm2Pixels(p2)));

      //space on the left of the corner
      p1.x = center.x - quarterSize + pixelMM;
      p1.y = center.y;
      p2.x = center.x;
      p2.y = center.y;
      spaceHShapes.add(new Line2D.Double(resolution.mm2Pixels(p1), resolution.mm2Pixels(p2)));
      //space on the right of the corner
      p1.x = center.x;
      p1.y = center.y;
      p2.x = center.x + quarterSize - pixelMM;
      p2.y = center.y;
      spaceHShapes.add(new Line2D.Double(resolution.mm2Pixels(p1), resolution.mm2Pixels(p2)));
    } else {
      //lines which are on the right side of the corner
      p1.x = center.x + quarterSize;
      p1.y = center.y;
      p2.x = center.x + halfSize;
      p2.y = center.y;
      shapes.add(new Line2D.Double(resolution.mm2Pixels(p1), resolution.mm2Pixels(p2)));

      //lines which are on the left side of the corner
      p1.x = center.x - quarterSize;
      p1.y = center.y;
      p2.x = center.x - quarterSize - halfSize + pixelMM;
      p2.y = center.y;
      shapes.add(new Line2D.Double(resolution.mm2Pixels(p1), resolution.mm2Pixels(p2)));

      //space on the right of the corner
      p1.x = center.x + quarterSize - pixelMM;
      p1.y = center.y;
      p2.x = center.x;
      p2.y = center.y;
      spaceHShapes.add(new Line2D.Double(resolution.mm2Pixels(p1), resolution.mm2Pixels(p2)));
      //space on the left of the corner
      p1.x = center.x;
      p1.y = center.y;
      p2.x = center.x - quarterSize + pixelMM;
      p2.y = center.y;
      spaceHShapes.add(new Line2D.Double(resolution.mm2Pixels(p1), resolution.mm2Pixels(p2)));
    }

    // Bottom corners get the long arm upward, to center.y - 317 - 635 + pixelMM, while top corners
    // in the else branch get it downward; in both cases the short arm points away from the
    // content.
    if ((corner != ZeroMarkCorner.TOPLEFT) && (corner != ZeroMarkCorner.TOPRIGHT)) {

      p1.x = center.x;
      p1.y = center.y + halfSize;
      p2.x = center.x;
      p2.y = center.y + quarterSize;
      shapes.add(new Line2D.Double(resolution.mm2Pixels(p1), resolution.mm2Pixels(p2)));

      p1.x = center.x;
      p1.y = center.y - quarterSize;
      p2.x = center.x;
      p2.y = center.y - quarterSize - halfSize + pixelMM;
      shapes.add(new Line2D.Double(resolution.mm2Pixels(p1), resolution.mm2Pixels(p2)));

      //space below the corner
      p1.x = center.x;
      p1.y = center.y + quarterSize - pixelMM;
      p2.x = center.x;
      p2.y = center.y;
      spaceVShapes.add(new Line2D.Double(resolution.mm2Pixels(p1), resolution.mm2Pixels(p2)));

      //space above the corner
      p1.x = center.x;
      p1.y = center.y;
      p2.x = center.x;
      p2.y = center.y - quarterSize + pixelMM;
      spaceVShapes.add(new Line2D.Double(resolution.mm2Pixels(p1), resolution.mm2Pixels(p2)));

    } else {

      p1.x = center.x;
      p1.y = center.y - halfSize + pixelMM;
      p2.x = center.x;
      p2.y = center.y - quarterSize;
      shapes.add(new Line2D.Double(resolution.mm2Pixels(p1), resolution.mm2Pixels(p2)));

      p1.x = center.x;
      p1.y = center.y + quarterSize;
      p2.x = center.x;
      p2.y = center.y + quarterSize + halfSize - pixelMM;
      shapes.add(new Line2D.Double(resolution.mm2Pixels(p1), resolution.mm2Pixels(p2)));

      //space above the corner
      p1.x = center.x;
      p1.y = center.y - quarterSize + pixelMM;
      p2.x = center.x;
      p2.y = center.y;
      spaceVShapes.add(new Line2D.Double(resolution.mm2Pixels(p1), resolution.mm2Pixels(p2)));

      //space below the corner
      p1.x = center.x;
      p1.y = center.y;
      p2.x = center.x;
      p2.y = center.y + quarterSize - pixelMM;
      spaceVShapes.add(new Line2D.Double(resolution.mm2Pixels(p1), resolution.mm2Pixels(p2)));

    }
    // Callers index this list by position, so this add order decides which group gets the mark
    // color and which get gap colors.
    retList.add(shapes);
    retList.add(spaceHShapes);
    retList.add(spaceVShapes);
    return retList;
  }


  /**
   * Creates the annotations from the shapes and the color
   */
  protected Collection<Annotation> getAnnotations(Collection<Shape> shapes, Color markColor)
  {
    Annotation annotation;
    LinkedList<Annotation> annotations = new LinkedList<Annotation>();
    // One annotation per line; an empty collection yields an empty list.
    for (Shape s : shapes) {
      // Every line is stroked 1.0 wide in the given color, which is the parameter and not the
      // field of the same name.
      annotation =
          new ShapeAnnotation(s, null, markColor, new BasicStroke(1.0f), false, null);
      annotations.add(annotation);
    }
    return annotations;
  }

  /**
   * Sets the color of the mark
   */
  @Override
  public void setMarkColor(Color markColor)
  {
    // Applies from the next getAnnotations call on, since the color is read when annotations are
    // built.
    this.markColor = markColor;
  }

  @Override
  public String toString()
  {
    // Display label looked up by key through CustomMarkProvider.
    return CustomMarkProvider.getString("zero_line_mark");
  }

  /**
   * Creates a new instance of the marker
   * @return the new marker
   */
  @Override
  public ZeroLineTileMarkFactory clone()
  {
    try {
      // super.clone already copies both color fields, and Color values are immutable, so the copy
      // and the original can share them.
      ZeroLineTileMarkFactory newObj = (ZeroLineTileMarkFactory) super.clone();
      newObj.markColor = markColor;
      return newObj;
    }
    catch (CloneNotSupportedException e) {
      // this should never happen since we are cloneable
      throw new InternalError();
    }
  }

  /**
   * Chooses in getShape which arms are long: left versus right sets the horizontal layout, and top
   * versus bottom the vertical one.
   */
  enum ZeroMarkCorner
  {
    TOPLEFT,TOPRIGHT,BOTTOMRIGHT,BOTTOMLEFT
  }
}
