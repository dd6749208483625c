/*
 * Produces images of a cut mark for the selected shape, either a filled or an outlined circle, and
 * offers a combo box for picking the shape. getBufferedImage asks getAnnotations for antialiased
 * shape annotations sized to the request. It then takes their joint bounds, paints a background
 * image of that size and runs the JAI "Annotator" operation to draw the shapes onto it. equals and
 * hashCode depend only on the mark type, so any two creators of the same type match, and the combo
 * relies on this when it preselects an entry. The combo's renderer draws each entry with a 20 x 20
 * preview made by the same drawing path.
 */
package onyx.cutters.dxf;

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

public class DXFMarkCreator 
{

	/**
	 * Base stroke width in pixels before zoom scaling.
	 */
	private static final float strokeWidth = 3.0f;
	
	private MarkTypes markType;
	
	/**
	 * A new creator defaults to a filled circle.
	 */
	public DXFMarkCreator()
	{
		markType = MarkTypes.FILL_CIRCLE;
	}
	
	public DXFMarkCreator(MarkTypes markType)
	{
		// Goes through setType so a null type is rejected here as well.
		setType(markType);
	}
	
	public MarkTypes getType()
	{
		return markType;
	}

	public void setType(MarkTypes markType)
	{
		if(markType == null) throw new IllegalArgumentException("Mark type cannot be null");
		this.markType = markType;
	}

	@Override
	public String toString()
	{
		return markType.toString();
	}

	/**
	 * Builds a combo holding one fresh creator per mark type and preselects the one whose type
	 * matches markCreator, which must not be null.
	 */
	public static final JComboBox getAllTypesCombo(DXFMarkCreator markCreator)
	{
		JComboBox combo = new JComboBox();
		combo.setOpaque(false);
		combo.setFocusable(false);
		combo.setRenderer(new DXFMarksComboBoxRenderer());
		
		for(MarkTypes type : MarkTypes.values())
		{
			DXFMarkCreator newCreator = new DXFMarkCreator(type);
			combo.addItem(newCreator);
			if(type == markCreator.getType()) combo.setSelectedItem(newCreator);
		}
		
		Dimension d = combo.getPreferredSize();
		// Widens the combo to at least 80 pixels, then fixes preferred, minimum and maximum to
		// that size so layouts cannot stretch or shrink it.
		d.width = d.width < 80 ? 80 : d.width;
		
		combo.setPreferredSize(d);
		combo.setMaximumSize(d);
		combo.setMinimumSize(d);
		
		return combo;
	}
	
	public BufferedImage getBufferedImage(Dimension size, Color markColor, Color backgroundColor)
	{
		// Same as the zoomed version with zoom 1.0, which keeps the base stroke width of 3.
		return getBufferedImage(size, markColor, backgroundColor, 1.0);
	}
	
	public BufferedImage getBufferedImage(Dimension size, Color markColor, Color backgroundColor, double zoom)
	{
		Collection<Annotation> annotations = getAnnotations(this, size, markColor, backgroundColor, zoom);
		
		// The union starts from an empty rectangle at the origin, so the bounds always include
		// (0,0).
		Rectangle viewable = new Rectangle(0,0,0,0);
		for(Annotation annotation : annotations)
		{
			viewable.add(annotation.getPlacement());
		}
		
		// The background image is exactly as large as the joint bounds of the annotations.
		BufferedImage imageBackground = new BufferedImage(viewable.width, viewable.height, BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D gimageBackground = imageBackground.createGraphics();
		gimageBackground.setColor(backgroundColor);
		gimageBackground.fillRect(0, 0, viewable.width , viewable.height);
		gimageBackground.dispose();
		
		RenderedOp op = JAICreator.convertToRGB(imageBackground, null);
		// Runs before JAI.create so that the "Annotator" operation can be looked up by name.
		AnnotatorDescriptor.initialize();
		ParameterBlockJAI params = new ParameterBlockJAI("Annotator");
		params.setSource(op, 0);
		params.setParameter("annotations", annotations);
		// Tells the annotator that the source image sits at the top-left corner of the computed
		// bounds.
		params.setParameter("sourcePlacements", new Point[] { new Point(viewable.x, viewable.y) });
		op = JAI.create("Annotator", params, CacheManager.getCacheHint("DEFAULT_CACHE"));
		return op.getAsBufferedImage();
	}

	private Collection<Annotation> getAnnotations(DXFMarkCreator markCreator, Dimension size, Color markColor, Color backgroundColor, double zoom)
	{
		Collection<Annotation> annotations = new LinkedList<Annotation>();
	
		// The stroke is 3 times zoom, truncated, with a floor of 1: zoom 0.2 gives 0.6 and becomes
		// 1, and zoom 2.5 gives 7.5 and becomes 7.
		int intStrokeWidth = (strokeWidth*zoom < 1.0) ? 1 : (int)(strokeWidth*zoom);
		
		BasicStroke stroke = new BasicStroke(intStrokeWidth );
		RenderingHints hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);


		switch(markCreator.getType())
		{
		case OPEN_CIRCLE:
		{
			// The outline ellipse is shrunk by 1.25 stroke widths so the stroke stays inside the
			// image: size 20 with stroke 3 gives a diameter of 16.25.
			Ellipse2D.Double oval = new Ellipse2D.Double(0, 0, size.width - 1.25*intStrokeWidth, size.height - 1.25*intStrokeWidth);
			annotations.add(new ShapeAnnotation(oval, null, markColor, stroke, false, hints));
			
			break;
		}
		

		case FILL_CIRCLE:
		// Any type that is not OPEN_CIRCLE gets a filled ellipse covering the whole requested
		// size.
		default:
		{
			Ellipse2D.Double oval = new Ellipse2D.Double(0, 0, size.width, size.height);
	
			annotations.add(new ShapeAnnotation(oval, null, markColor, stroke, true, hints));
			
		}
		}
		
		return annotations;
	}
	
	@Override
	public boolean equals(Object object)
	{
		// A creator equals another object only when it is also a DXFMarkCreator with an equal mark
		// type.
		if(object == null) return false;
		if (!(object instanceof DXFMarkCreator)) return false;
		if (this == object) return true;
		
		DXFMarkCreator msc = (DXFMarkCreator)object;
		
		if(!markType.equals(msc.markType)) return false;
		
		return true;
	}
	
	@Override
	public int hashCode()
	{
		return  markType.hashCode();
	}
	
	public static enum MarkTypes
	{
		/**
		 * Each constant carries localized display text from the cutter's resources; toString
		 * returns it, and the combo shows it.
		 */
		FILL_CIRCLE(GenericDXFCutter.getString("type_filled_circle")), OPEN_CIRCLE(GenericDXFCutter.getString("type_open_circle"));
	
		
		private String identifier;
		
		private MarkTypes(String identifier)
		{
			this.identifier = identifier;
		}
		
		public String toString()
		{
			return identifier;
		}
	}
	
	private static class DXFMarksComboBoxRenderer extends JLabel implements ListCellRenderer
	{
		public DXFMarksComboBoxRenderer()
		{
			setOpaque(true);
			setHorizontalAlignment(LEFT);
			setVerticalAlignment(CENTER);
		}
		
		/**
		 * Applies the list's selection colours, then shows the creator's text with a preview icon
		 * drawn on the current background colour.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			if (isSelected)
			{
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}
			else
			{
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			
			DXFMarkCreator creator = (DXFMarkCreator) value;
			setText(creator.toString());
			setIcon(getIcon(creator, getBackground()));
			return this;
		}
		
		private ImageIcon getIcon(DXFMarkCreator creator, Color backgroundColor)
		{
			// Builds a new 20 x 20 black preview every time a cell is rendered.
			return new ImageIcon(creator.getBufferedImage(new Dimension(20,20), Color.BLACK, backgroundColor));
		}
	}
}
