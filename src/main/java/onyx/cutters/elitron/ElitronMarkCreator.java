package onyx.cutters.elitron;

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
import java.util.Iterator;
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
 * This class allow a mark to be created.
 */

public class ElitronMarkCreator
{
    /**
     * The base stroke width in pixels before zoom scaling.
     */
    private static final float strokeWidth = 3;
    private MarkTypes markType;

    /**
     * Default constructor.  Sets the default cut mark to a filled circle.
     */
    public ElitronMarkCreator()
    {
    	markType = MarkTypes.FILL_CIRCLE;
    }

    /**
     * Constructor.
     */
    public ElitronMarkCreator(MarkTypes markType)
    {
    	// Goes through setType so that a null type is rejected here too.
    	setType(markType);		
    }

    /**
     * Returns the type of mark created.
     * @return MarkTypes enum element.
     */
    public MarkTypes getType()
    {
        return markType;
    }

    /**
     * Sets the type of ElitronMark to the given MarkTypes element.
     * @param markType The MarkTypes element that will be used for all subsequent
     * calls to create a cut mark.
     */
    public void setType(MarkTypes markType)
    {
        // A null type is rejected because toString, equals and hashCode all dereference markType.
        if (markType == null)
        {
        	throw new IllegalArgumentException("Mark type cannot be null");
        }
       
        this.markType = markType;
    }

    /**
     * Return a string representation of this mark type - which is the full type 
     * representation of the mark.
     */
    public String toString()
    {
        return markType.toString();
    }

    /**
     * @return all possible types of cut marks in a drop-down combo box.
     */
    public static final JComboBox getAllTypesCombo(ElitronMarkCreator curType)
    {
    	JComboBox list = new JComboBox();
        list.setOpaque(false);
        list.setFocusable(false);
        list.setRenderer(new ICutMarksComboBoxRenderer());
        
    	// One creator per type; the entry whose type matches curType starts selected. A null
    	// curType throws.
    	for(MarkTypes type : MarkTypes.values())
    	{
    		ElitronMarkCreator creator = new ElitronMarkCreator(type);
    		list.addItem(creator);
    		if (type == curType.getType()) list.setSelectedItem(creator);
    	}
    	
        Dimension comboSize = list.getPreferredSize();
        // The combo box is held at least 80 pixels wide, and it is fixed at that size by setting
        // the minimum, preferred and maximum together.
        comboSize.width = comboSize.width < 80 ? 80 : comboSize.width;
        list.setPreferredSize(comboSize);
        list.setMaximumSize(comboSize);
        list.setMinimumSize(comboSize);
    	
    	return list;
    } // getAllTypesCombo()

    /** @see #getBufferedImage(Dimension, Color, Color, double) */
    public BufferedImage getBufferedImage(Dimension maxSize, Color markColor, Color bgColor)
    {
    	return getBufferedImage(maxSize, markColor, bgColor, 1);
    }
    
    /**
     * Returns a bufferedImage of the current cut mark type as it would be placed on a
     * sheet.
     * @param maxSize The maximum width and height the cut mark can be.
     * @param markColor The color to use on the cut mark.
     * @param bgColor The color of the background of the image.
     * @param zoomValue The zoom factor used to scale the stroke width.
     * @return The rendered cut mark image.
     */
    public BufferedImage getBufferedImage(Dimension maxSize, Color markColor, Color bgColor, double zoomValue)
    {
        // Create the annotations to draw on the image.
    	Collection annotations = getAnnotations(this, maxSize, markColor, bgColor, zoomValue);

        // The bounds start at the origin, so the image covers from 0,0 to the far edge of every
        // annotation.
        Rectangle bounds = new Rectangle(0, 0, 0, 0);
        for ( Iterator iter = annotations.iterator(); iter.hasNext(); )
        {
            Annotation anno = (Annotation) iter.next();

            bounds.add(anno.getPlacement());
        }
        
        // An image of zero width or height throws, so maxSize must give shapes of at least one
        // pixel.
        BufferedImage bufferedImage = new BufferedImage(
                bounds.width, bounds.height, 
                BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g2d = bufferedImage.createGraphics();
        g2d.setColor(bgColor);
        g2d.fillRect(0, 0, bounds.width, bounds.height);
        g2d.dispose();

        
        RenderedOp rop = JAICreator.convertToRGB(bufferedImage, null);

        // Initialize the JAI annotator. (paints the graphic on the image.)
        AnnotatorDescriptor.initialize();
        
        // Create parameter block for JAI
        ParameterBlockJAI pb = new ParameterBlockJAI("Annotator");
        pb.setSource(rop, 0);
        pb.setParameter("annotations", annotations);
        // The source sits at the bounds origin, which is always 0,0 here.
        pb.setParameter("sourcePlacements", new Point[] { new Point(bounds.x, bounds.y) });
        
        // Run JAI
        RenderedOp annotated = JAI.create("Annotator", pb, 
                                    CacheManager.getCacheHint("DEFAULT_CACHE"));

        // Return our final image.
        return annotated.getAsBufferedImage();
    }
    
    /**
     * Returns a collection of annotations that draw the given mark type.
     * @param curType The creator whose mark type is drawn.
     * @param maxSize The maximum width and height the cut mark can be.
     * @return A collection of shapes to be drawn.
     */
    private Collection<Annotation> getAnnotations(ElitronMarkCreator curType, Dimension maxSize, 
    		Color markColor, Color bgColor, double zoomValue)
    {
        // To ensure all cut marks are at least 1 pixel wide.
        Collection<Annotation> annotations = new LinkedList<Annotation>();
        // The stroke scales with zoom, is truncated to an int and is never thinner than 1. For
        // example, 3 times 0.2 gives 0.6, which becomes 1, and 3 times 1.5 gives 4.5, which
        // becomes 4.
        int strokeWidth1 = strokeWidth*zoomValue < 1 ? 1 : (int) (strokeWidth*zoomValue);
        BasicStroke stroke = new BasicStroke(strokeWidth1);
        RenderingHints hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
        							RenderingHints.VALUE_ANTIALIAS_ON);
        switch (curType.getType())
        {
            case OPEN_CIRCLE:
            {
                // The open circle is shrunk by 1.25 stroke widths so its outline stays inside
                // maxSize. For example, 20 minus 3.75 gives 16.25.
                Ellipse2D shape = new Ellipse2D.Double(0,0,maxSize.width - 1.25*strokeWidth1,maxSize.height - 1.25*strokeWidth1);
                annotations.add(new ShapeAnnotation(shape, null, markColor, stroke,false,
                		hints));
                break;
            }
            // Any type not listed here is drawn as a filled circle.
            case FILL_CIRCLE:
            default:
            {
                Ellipse2D shape = new Ellipse2D.Double(0, 0, maxSize.width, maxSize.height);
                annotations.add(new ShapeAnnotation(shape, null, markColor, stroke,true,
                										hints));
                break;
            }
        }
        return annotations;
    }
    
    /**
     * Two ElitronMarks are equal if their ElitronMark types are the same.
     */
    public boolean equals(Object obj)
    {
    	// Equality depends only on mark type, and it matches hashCode.
    	if (obj != null && obj instanceof ElitronMarkCreator)
    	{
    		if (this == obj)
    		{
    			return true;
    		}
    		else
    		{
    			ElitronMarkCreator otherCreator = (ElitronMarkCreator)obj;
    			if (!markType.equals(otherCreator.markType))
    			{
    				return false;
    			}
    			return true;
    		}
    	}
    	
    	else
    	{
    		return false;
    	}
    }
    
    /** @see java.lang.Object#hashCode() */
    public int hashCode()
    {
    	return markType.hashCode();
    } // hashCode()

    // /////////////////////////////////////////////////////////////////////
    // Class ICutMarksComboBoxRenderer
    // Responsible for changing each item in the dropdown box to "rendered"
    // version of that MarkType.
    // /////////////////////////////////////////////////////////////////////
    private static class ICutMarksComboBoxRenderer extends JLabel implements
        ListCellRenderer
    {
        /** Constructor */
        public ICutMarksComboBoxRenderer()
        {
            this.setOpaque(true);
            this.setHorizontalAlignment(JLabel.LEFT);
            this.setVerticalAlignment(JLabel.CENTER);
        }
    
        /** Overrides superclass method ListCellRenderer. */
        public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus)
        {
            if (isSelected)
            {
                this.setBackground(list.getSelectionBackground());
                this.setForeground(list.getSelectionForeground());
            }
            else
            {
                this.setBackground(list.getBackground());
                this.setForeground(list.getForeground());
            }

            ElitronMarkCreator creator = (ElitronMarkCreator) value;
            this.setText(creator.toString());
            this.setIcon(getIcon(creator, this.getBackground()));
            return this;
        }
    
        /**
         * Returns the ElitronMarkCreator as an ImageIcon.
         * @param creator
         * @param bgColor
         * @return
         */
        private ImageIcon getIcon(ElitronMarkCreator creator, Color bgColor)
        {
            // Each dropdown icon is a 20 by 20 preview drawn in black on the row background.
            Dimension maxSize = new Dimension(20, 20);
            return new ImageIcon(
            	creator.getBufferedImage(maxSize, Color.BLACK, bgColor));
        }
    }
    
    /**
     * Provides an enumeration of the types of cut marks supported.
     */
    public static enum MarkTypes
    {
        /**
         * Display names come from localized strings when the enum loads, and toString returns
         * them.
         */
        FILL_CIRCLE(ElitronCutter.getString("type_filled_circle")),
        OPEN_CIRCLE(ElitronCutter.getString("type_open_circle"));
        
        private String identifier;
        
        /**
         * Constructor
         * @param identifier the identifying name for this cut mark type.
         */
        private MarkTypes(String identifier)
        {
        	this.identifier = identifier;
       	
        }
        
        public String toString()
        {
        	return identifier;
        }
    }
}
