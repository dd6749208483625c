/*
 * Draws Colex mark shapes, either a filled circle or an open circle, into images and builds a
 * combo box for choosing the mark type. getBufferedImage asks getAnnotations for the shape of the
 * current type and sizes a background image from the union of the annotation placements. It then
 * converts that image to RGB with JAI and renders the annotations with the Annotator operation.
 * The combo box renderer uses the same drawing path to make 20×20 icons. equals and hashCode
 * depend only on markType, so any two creators of the same type are interchangeable, for example
 * as combo box items.
 */
package onyx.cutters.colex;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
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

/**
 * Class that generates all of the ColexMarks. Use this to add more mark types
 * 
 * @see MarkTypes
 */
public class ColexMarkCreator {
    /**
     * Each constant's display text comes from the ColexCutter string resources, and toString
     * returns it, so the combo box shows localized names.
     */
    public enum MarkTypes {
        FILL_CIRCLE(ColexCutter.getString("type_filled_circle")),         
        OPEN_CIRCLE(ColexCutter.getString("type_open_circle"));
        
        private String identifier;
        
        private MarkTypes(String i) {
            identifier = i;
        }
        
        @Override
        public String toString() {
            return identifier;
        }
    }
    
    /**
     * The base outline width, scaled by zoom in getAnnotations.
     */
    private static final float strokeWidth = 3.0f;
    private MarkTypes markType;
    
    public ColexMarkCreator() {
        markType = MarkTypes.FILL_CIRCLE;
    }
    
    /**
     * Rejects null through setType, so markType is never null and toString, equals and hashCode
     * can dereference it.
     */
    public ColexMarkCreator(MarkTypes markType) {
        setType(markType);
    }
    
    /**
     * Gets the mark type.
     */
    public MarkTypes getType() {
        return markType;
    }
    
    /**
     * Sets the mark type.
     * 
     * @param markType the mark type
     */
    public void setType(MarkTypes markType) {
        if (markType == null) {
            throw new IllegalArgumentException("Mark type cannot be null");
        }
        this.markType = markType;
    }
    
    @Override
    public String toString() {
        return markType.toString();
    }
    
    /**
     * Returns a JComboBox that can be used to display a list of all the different mark types.
     */
    public static final JComboBox getAllTypesCombo(ColexMarkCreator selectedType) {
        // Adds a fresh creator for each type and selects the one whose type matches selectedType,
        // which therefore must not be null. Width is raised to at least 80, so a preferred width
        // of 65 becomes 80. The same size is then fixed as the minimum, maximum and preferred
        // size.
        JComboBox c = new JComboBox();
        c.setOpaque(false);
        c.setFocusable(false);
        c.setRenderer(new ICutMarksComboBoxRenderer());
        for (MarkTypes type : MarkTypes.values()) {
            ColexMarkCreator creator = new ColexMarkCreator(type);
            c.addItem(creator);
            if (type == selectedType.getType()) {
                c.setSelectedItem(creator);
            }
        }
        Dimension d = c.getPreferredSize();
        d.width = d.width < 80 ? 80 : d.width;
        c.setPreferredSize(d);
        c.setMaximumSize(d);
        c.setMinimumSize(d);
        return c;
    }
    
    public BufferedImage getBufferedImage(Dimension size, Color markColor, Color bgColor) {
        return getBufferedImage(size, markColor, bgColor, 1);
    }
    
    /**
     * Returns a buffered image for this type of mark.
     * 
     * @param size the size of the image in pixels
     */
    @SuppressWarnings("unchecked")
    public BufferedImage getBufferedImage(Dimension size, Color markColor, Color bgColor, double zoom) {
        Collection<Annotation> annotations = getAnnotations(this, size, markColor, bgColor, zoom);
        
        // The union starts at the origin, so the image always spans from (0, 0) to the farthest
        // edge of any annotation placement.
        Rectangle bounds = new Rectangle(0, 0, 0, 0);
        for (Annotation a : annotations) {
            bounds.add(a.getPlacement());
        }
        
        // The image is filled with the background colour first, so the annotations are drawn over
        // it.
        BufferedImage image = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g2d = image.createGraphics();
        g2d.setColor(bgColor);
        g2d.fillRect(0, 0, bounds.width, bounds.height);
        g2d.dispose();
        
        // convert to RGB
        RenderedOp op = JAICreator.convertToRGB(image, null);
        
        // draw the annotations
        AnnotatorDescriptor.initialize();
        ParameterBlockJAI pb = new ParameterBlockJAI("Annotator");
        pb.setSource(op, 0);
        pb.setParameter("annotations", annotations);
        pb.setParameter("sourcePlacements", new Point[]{new Point(bounds.x, bounds.y)});
        op = JAI.create("Annotator", pb, CacheManager.getCacheHint("DEFAULT_CACHE"));
        
        return op.getAsBufferedImage();
    }
    
    @SuppressWarnings("unchecked")
    private Collection<Annotation> getAnnotations(ColexMarkCreator markCreator, Dimension size, Color markColor, 
            Color bgColor, double zoom) {
        Shape shape;
        Collection annotations = new LinkedList<Annotation>();
        // The stroke is at least one pixel: a zoom of 0.2 gives 0.6, which is raised to 1, and a
        // zoom of 2.5 gives 7.5, which is truncated to 7.
        int scaledStroke = ColexMarkCreator.strokeWidth * zoom < 1 ? 1 : (int) (ColexMarkCreator.strokeWidth * zoom);
        BasicStroke stroke = new BasicStroke(scaledStroke);
        RenderingHints hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        switch (markCreator.getType()) {
            case OPEN_CIRCLE:  
                // The open circle is shrunk by 1.25 strokes to leave room for the outline; a 20×20
                // size with a stroke of 3 gives a 16.25×16.25 ellipse.
                shape = new Ellipse2D.Double(0, 0, size.width - 1.25 * scaledStroke, size.height - 1.25 * scaledStroke);
                annotations.add(new ShapeAnnotation(shape, null, markColor, stroke, false, hints));
                break;                
            case FILL_CIRCLE:  
            // Any type without its own case is drawn as a filled ellipse covering the whole size.
            default:
                shape = new Ellipse2D.Double(0, 0, size.width, size.height);
                annotations.add(new ShapeAnnotation(shape, null, markColor, stroke, true, hints));
        }
        return annotations;
    }
    
    @Override
    public boolean equals(Object obj) {
        // Equality depends only on markType, which matches hashCode.
        if (obj == null || !(obj instanceof ColexMarkCreator)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        
        ColexMarkCreator mark = (ColexMarkCreator) obj;
        if (!markType.equals(mark.markType)) {
            return false;
        }
        
        return true;
    }
    
    @Override
    public int hashCode() {
        return markType.hashCode();
    }
    
    /**
     * This is used by the JCombobox to display the mark types. 
     */
    private static class ICutMarksComboBoxRenderer extends JLabel implements ListCellRenderer {
        /**
         * A single label is reused for every cell; each call recolours it for the selection state
         * and redraws its icon.
         */
        public ICutMarksComboBoxRenderer() {
            super();
            setOpaque(true);
            setHorizontalAlignment(LEFT);
            setVerticalAlignment(CENTER); 
        }
        
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            
            ColexMarkCreator markCreator = (ColexMarkCreator) value;
            
            setText(markCreator.toString());
            setIcon(getIcon(markCreator, getBackground()));

            return this;
        }
        
        private ImageIcon getIcon(ColexMarkCreator markCreator, Color background) {
            // Draws the mark in black on the cell's current background at 20×20, with a zoom of 1.
            return new ImageIcon(markCreator.getBufferedImage(new Dimension(20, 20), Color.BLACK, background));
        }
    }
}
