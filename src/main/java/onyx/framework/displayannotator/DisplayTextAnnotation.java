package onyx.framework.displayannotator;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.text.AttributedString;

import javax.swing.JLabel;

public class DisplayTextAnnotation implements IDisplayAnnotation {
	private String string;
	private Color color;
	private RenderingHints RH;
	private Paint paint;
	private Font font;
	private float x,y;
	private int w,h;
	
	/* Create a new text annotator */
	public DisplayTextAnnotation(String text, float _x, float _y){
		string = text;
		x = _x;
		y = _y;
		color = null;
		font = null;
		RH = null;
		paint = null;
		w=0;h=0;
	}
	
	/* Text with color and font. */
	public DisplayTextAnnotation(String text, float _x, float _y, Font font, Color color){
		this(text,_x,_y);
		this.font = font;
		this.color = color;
	}
	
	/* Text with paint and font */
	public DisplayTextAnnotation(String text, float _x, float _y, Font font, Paint paint){
		this(text,_x,_y);
		this.font = font;
		this.paint = paint;
	}
	
	/*
	 * Text with automatic wrapping at specified width.
	 * If w=0 and h=0, then no wrapping. If h=0, then all text is rendered. 
	 * */
	public DisplayTextAnnotation(String text, float _x, float _y, int w, int h, Font font, Color color, RenderingHints RH){
		this(text,_x,_y,font,color);
		this.w=w;this.h=h;
		this.RH = RH;
	}
	
	/*
	 * Text with automatic wrapping at specified width.
	 * If w=0 and h=0, then no wrapping. If h=0, then all text is rendered. 
	 * */
	public DisplayTextAnnotation(String text, float _x, float _y, int w, int h, Font font, Paint paint, RenderingHints RH){
		this(text,_x,_y,font,paint);
		this.w=w;this.h=h;
		this.RH = RH;
	}

	@Override
	public void paint(Graphics2D g) {
		/* Save current paint settings */
		Color old_color = g.getColor();
		RenderingHints old_RH = g.getRenderingHints();
		Paint old_paint = g.getPaint();
		Font old_font = g.getFont();
		
		/* Enact requested paint settings. If no argument, use current context.  */
		if(color != null)
			g.setColor(color);
		if(RH!=null)
			g.addRenderingHints(RH);
		if(paint!=null)
			g.setPaint(paint);
		if(font==null){
			// The default label font is stored in the field, so it is looked up only on the first
			// paint.
			font = (new JLabel()).getFont();
		}
		g.setFont(font);
		
		/* Get font render context and attributes */
		FontRenderContext FRC = g.getFontRenderContext();
		AttributedString as = new AttributedString(string);
		as.addAttribute(TextAttribute.FONT, font);
		
		/* Paint text */
		LineBreakMeasurer	lineMeasurer	= new LineBreakMeasurer( as.getIterator(), FRC );
		float nextLayoutY=y;
		// With w and h both 0 the wrap width is the whole string's width, giving one line; with
		// only h set a width of 1 breaks the text at every possible break point. The computed
		// width is stored in the field, so later paints reuse it even if the font changes.
		if(w==0){if(h==0){w = (int)Math.ceil(font.getStringBounds(string, 0,string.length(), FRC).getWidth());}else{w=1;}}
		TextLayout tl=null;
		while ((tl  = lineMeasurer.nextLayout(w)) != null){
			// y is the top of the text block; each baseline sits one ascent below the previous
			// line's bottom.
			nextLayoutY += tl .getAscent();
			// h is a height measured from y: a line whose descent would pass y+h is not drawn, and
			// neither is any line after it.
			if(h!=0 && nextLayoutY + tl .getDescent() > h+y) break; //if window bounds are set, check 
			tl.draw(g, x, nextLayoutY);
			nextLayoutY += tl.getDescent() + tl.getLeading();	//advance to next line
		}
		
		/* Restore old settings to graphics object */
		g.setColor(old_color);
		// Hints added above are merged into the context, so the full saved set is put back rather
		// than removed one by one.
		g.setRenderingHints(old_RH);
		g.setPaint(old_paint);
		g.setFont(old_font);
	}

}
