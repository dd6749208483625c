/*
 * Draws circular registration marks, either filled or outlined, and supplies a combo box for
 * choosing between them. getBufferedImage turns the current MarkTypes value into one shape
 * annotation. It sizes a background-filled canvas to the annotation bounds, then paints the shape
 * onto that canvas through the JAI Annotator operation. Equality and hashing depend only on the
 * mark type, so separately built creators of the same type match.
 */
package onyx.cutters.jingwei;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.LinkedList;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import onyx.framework.media.jai.CacheManager;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.annotations.ShapeAnnotation;
import onyx.framework.media.jai.operator.AnnotatorDescriptor;
import onyx.framework.utils.JAICreator;

public class JingweiMarkCreator {

  /**
   * This is the base stroke width at zoom 1; getAnnotations multiplies it by the zoom.
   */
  private final static float strokeWidth = 3;

  private MarkTypes markType;

  public enum MarkTypes {
    /**
     * Display names come from JingweiCutter.getString, and toString returns them, so they are what
     * the combo box shows.
     */
    FILL_CIRCLE(JingweiCutter.getString("type_filled_circle")),
    OPEN_CIRCLE(JingweiCutter.getString("type_open_circle"));

    private String identifier;

    MarkTypes(String identifier) {
      this.identifier = identifier;
    }

    public String toString() {
      return identifier;
    }
  }

  public JingweiMarkCreator() {
    markType = MarkTypes.FILL_CIRCLE;
  }

  /**
   * Creates a Jingwei Mark
   *
   * @param markType
   */
  public JingweiMarkCreator(MarkTypes markType) {
    setType(markType);
  }

  /**
   * Gets the registration mark type
   *
   * @return registration mark type
   */
  public MarkTypes getType() {
    return markType;
  }

  /**
   * Sets the jingwei cutter mark type
   *
   * @param markType - FILL_CIRCLE, OPEN_CIRCLE, etc...
   */
  public void setType(MarkTypes markType) {
    if (markType == null) {
      throw new IllegalArgumentException("Mark type cannot be null");
    }
    this.markType = markType;
  }

  public String toString() {
    return markType.toString();
  }

  /**
   * Returns combo box of all mark types
   *
   * @param currentMark - current mark type to be selected in dropdown
   * @return combo box of all marks
   */
  public static final JComboBox getAllTypesCombo(JingweiMarkCreator currentMark) {
    // The combo is not focusable and uses a renderer that draws a small preview of each mark
    // beside its name.
    JComboBox markCombo = new JComboBox();
    markCombo.setOpaque(false);
    markCombo.setFocusable(false);
    markCombo.setRenderer(new JingweiMarksComboBoxRenderer());

    // One new creator is made per enum value, in declaration order, and the one matching
    // currentMark's type is selected; a null currentMark throws NullPointerException.
    for (MarkTypes markType : MarkTypes.values()) {
      JingweiMarkCreator jingweiMarkCreator = new JingweiMarkCreator(markType);
      markCombo.addItem(jingweiMarkCreator);
      if (markType == currentMark.getType()) {
        markCombo.setSelectedItem(jingweiMarkCreator);
      }
    }

    Dimension oldSize = markCombo.getPreferredSize();
    // Preferred, minimum and maximum sizes are fixed to one value whose width is at least 80; for
    // example, a preferred width of 64 becomes 80, while 120 stays 120.
    Dimension newSize = new Dimension(oldSize.width < 80 ? 80 : oldSize.width, oldSize.height);
    markCombo.setPreferredSize(newSize);
    markCombo.setMaximumSize(newSize);
    markCombo.setMinimumSize(newSize);

    return markCombo;
  }

  public BufferedImage getBufferedImage(Dimension dimension, Color markColor,
                                        Color backgroundColor) {
    // Draws at zoom 1, so the stroke stays at its base width.
    return getBufferedImage(dimension, markColor, backgroundColor, 1);
  }

  public BufferedImage getBufferedImage(Dimension dimension, Color markColor,
                                        Color backgroundColor, double zoomScale) {
    Collection<Annotation> annotations =
      getAnnotations(this, dimension, markColor, backgroundColor, zoomScale);

    // Because the union starts from an empty rectangle at the origin, the bounds always include
    // (0, 0).
    Rectangle bounds = new Rectangle(0, 0, 0, 0);

    for (Annotation ann : annotations) {
      bounds.add(ann.getPlacement());
    }
    // The canvas is only filled with the background colour here; the Annotator operation paints
    // the mark afterwards.
    BufferedImage image =
      new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_4BYTE_ABGR);
    Graphics2D graphics = image.createGraphics();
    graphics.setColor(backgroundColor);
    graphics.fillRect(0, 0, bounds.width, bounds.height);
    graphics.dispose();

    RenderedOp renderedOp = JAICreator.convertToRGB(image, null);
    // This runs before the parameter block and the create call that refer to the Annotator
    // operation by name.
    AnnotatorDescriptor.initialize();

    ParameterBlockJAI pb = new ParameterBlockJAI("Annotator");
    pb.setSource(renderedOp, 0);
    pb.setParameter("annotations", annotations);
    // The source is placed at the bounds' top-left corner, which the union above keeps at or above
    // and left of (0, 0).
    pb.setParameter("sourcePlacements", new Point[]{new Point(bounds.x, bounds.y)});
    return JAI.create("Annotator", pb, CacheManager.getCacheHint("DEFAULT_CACHE")).
      getAsBufferedImage();
  }

  private Collection<Annotation> getAnnotations(JingweiMarkCreator jingweiMarkCreator,
                                                Dimension dimension, Color markColor, Color backgroundColor, double zoomScale) {
    Collection<Annotation> annotations = new LinkedList<Annotation>();

    // Stroke width is 3 times the zoom, truncated, but never under 1; for example, zoom 0.2 gives
    // 0.6 and so 1, and zoom 2.5 gives 7.5 and so 7.
    int scaledStroke = ((strokeWidth * zoomScale) < 1) ? 1 : (int)(strokeWidth * zoomScale);
    BasicStroke stroke = new BasicStroke(scaledStroke);
    RenderingHints hints =
      new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    switch (jingweiMarkCreator.getType()) {
      case OPEN_CIRCLE:
        // The outline's box shrinks by 1.25 stroke widths on each axis; for example, a 20 x 20
        // request with stroke 3 gives a 16.25 x 16.25 ellipse.
        Ellipse2D.Double openCircle = new Ellipse2D.Double(0.0, 0.0,
                                                       dimension.width-(1.25*scaledStroke), 
                                                       dimension.height-(1.25*scaledStroke));
        annotations.add(new ShapeAnnotation(openCircle, null, markColor, stroke, false, hints));
        break;
      case FILL_CIRCLE:
      // Any other type falls through to the filled circle, which covers the full requested size;
      // the boolean argument is true here and false for the outline.
      default:
        Ellipse2D.Double fillCircle = new Ellipse2D.Double(0.0, 0.0, dimension.width, dimension.height);
        annotations.add(new ShapeAnnotation(fillCircle, null, markColor, stroke, true, hints));
        break;
    }

    return annotations;
  }

  /**
   * Only checks if markType matches
   *
   * @param o
   * @return true if markTypes are the same
   */
  public boolean equals(Object o) {
    if (o == null || !(o instanceof JingweiMarkCreator)) {
      return false;
    }
    if (this == o) {
      return true;
    }
    JingweiMarkCreator jingweiMarkCreator = (JingweiMarkCreator)o;
    if (!this.markType.equals(jingweiMarkCreator.markType)) {
      return false;
    }
    return true;
  }

  public int hashCode() {
    return markType.hashCode();
  }

  private static class JingweiMarksComboBoxRenderer extends JLabel implements ListCellRenderer {
    public JingweiMarksComboBoxRenderer() {
      setOpaque(true);
      setHorizontalAlignment(LEFT);
      setVerticalAlignment(CENTER);
    }

    /*
    * This method finds the image and text corresponding
    * to the selected value and returns the label, set up
    * to display the text and image.
     */
    public Component getListCellRendererComponent(JList list, Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {
      if (isSelected) {
        setBackground(list.getSelectionBackground());
        setForeground(list.getSelectionForeground());
      }
      else {
        setBackground(list.getBackground());
        setForeground(list.getForeground());
      }

      // Each value is cast to JingweiMarkCreator, so the combo must hold only creators.
      JingweiMarkCreator jingweiMarkCreator = (JingweiMarkCreator)value;

      setText(jingweiMarkCreator.toString());
      // A fresh 20 x 20 icon is drawn on every call, black on the current background, so a
      // selected row's icon takes the selection colour.
      setIcon(getIcon(jingweiMarkCreator, getBackground()));
      return this;
    }

    private ImageIcon getIcon(JingweiMarkCreator jingweiMarkCreator, Color bgColor) {
      return new ImageIcon(jingweiMarkCreator.getBufferedImage(new Dimension(20, 20), Color.BLACK, bgColor));
    }
  }
}
