package onyx.framework.media.jai.annotations;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextLayout;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;

/**
 * Text whose box has its top left corner at (x, y). Without a width the text is one line as wide
 * as it needs; with a width it wraps at that width. Without a height the box is as high as the
 * lines; with one the box has that height. A background paint fills the box first.
 */
public class TextAnnotation extends Annotation {

	private static final FontRenderContext frc = new FontRenderContext(null, true, true);

	private String text;
	private Font font;
	private Paint color;
	private Paint background;
	private Rectangle placement;
	private List<TextLayout> lines = new ArrayList<TextLayout>();

	public TextAnnotation(String text, int x, int y, Font font, Paint color, Paint background, RenderingHints hints) {
		this(text, x, y, 0, 0, font, color, background, hints);
	}

	public TextAnnotation(String text, int x, int y, int width, int height, Font font, Paint color, Paint background,
			RenderingHints hints) {
		super(hints);
		this.text = text == null ? "" : text;
		this.font = font;
		this.color = color;
		this.background = background;
		float w = 0, h = 0;
		if (this.text.length() > 0) {
			AttributedString as = new AttributedString(this.text, font.getAttributes());
			if (width <= 0) {
				lines.add(new TextLayout(as.getIterator(), frc));
			} else {
				LineBreakMeasurer lbm = new LineBreakMeasurer(as.getIterator(), frc);
				TextLayout tl;
				while ((tl = lbm.nextLayout(width)) != null)
					lines.add(tl);
			}
			for (int i = 0; i < lines.size(); i++) {
				TextLayout tl = lines.get(i);
				w = Math.max(w, tl.getAdvance());
				h += tl.getAscent() + tl.getDescent() + (i > 0 ? tl.getLeading() : 0);
			}
		}
		placement = new Rectangle(x, y, width > 0 ? width : (int) Math.ceil(w), height > 0 ? height : (int) Math.ceil(h));
	}

	/** Black text in the given box. */
	public static TextAnnotation createTextAnnotation(String text, Rectangle box, Font font) {
		return new TextAnnotation(text, box.x, box.y, box.width, box.height, font, Color.BLACK, null, null);
	}

	public String getText() {
		return text;
	}

	public Font getFont() {
		return font;
	}

	@Override
	public Rectangle getPlacement() {
		return new Rectangle(placement);
	}

	@Override
	public void paint(Graphics2D g2d) {
		if (background != null) {
			g2d.setPaint(background);
			g2d.fill(placement);
		}
		g2d.setPaint(color != null ? color : Color.BLACK);
		float y = placement.y;
		for (int i = 0; i < lines.size(); i++) {
			TextLayout tl = lines.get(i);
			if (i > 0)
				y += tl.getLeading();
			y += tl.getAscent();
			tl.draw(g2d, placement.x, y);
			y += tl.getDescent();
		}
	}
}
