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
 * lines; with one the box has that height. An outline paint, when given, is drawn around the
 * glyphs. Text made by the factory methods may be centred in its box and turned (radians) about
 * the box centre.
 */
public class TextAnnotation extends Annotation {

	/**
	 * Text is measured with this shared context (no transform, antialiased, fractional metrics),
	 * not with the graphics it is later drawn to.
	 */
	private static final FontRenderContext frc = new FontRenderContext(null, true, true);

	private String text;
	private Font font;
	private Paint color;
	private Paint outline;
	private Rectangle placement;
	private List<TextLayout> lines = new ArrayList<TextLayout>();
	private int textHeight;
	private boolean centered;
	private double angle;

	public TextAnnotation(String text, int x, int y, Font font, Paint color, Paint outline, RenderingHints hints) {
		this(text, x, y, 0, 0, font, color, outline, hints);
	}

	public TextAnnotation(String text, int x, int y, int width, int height, Font font, Paint color, Paint outline,
			RenderingHints hints) {
		super(hints);
		// Null text becomes empty: no lines, text height 0 and, with no width or height given, a
		// 0x0 box.
		this.text = text == null ? "" : text;
		this.font = font;
		this.color = color;
		this.outline = outline;
		float w = 0, h = 0;
		if (this.text.length() > 0) {
			AttributedString as = new AttributedString(this.text, font.getAttributes());
			// Width 0 or less: the whole text is one layout and never wraps.
			if (width <= 0) {
				lines.add(new TextLayout(as.getIterator(), frc));
			} else {
				LineBreakMeasurer lbm = new LineBreakMeasurer(as.getIterator(), frc);
				TextLayout tl;
				// Each layout is at most width pixels wide; a word that does not fit alone is
				// broken inside.
				while ((tl = lbm.nextLayout(width)) != null)
					lines.add(tl);
			}
			for (int i = 0; i < lines.size(); i++) {
				TextLayout tl = lines.get(i);
				w = Math.max(w, tl.getAdvance());
				// Leading counts only between lines, as paint adds it. Example: two lines of
				// ascent 10, descent 3, leading 2 give 10+3+2+10+3 = 28.
				h += tl.getAscent() + tl.getDescent() + (i > 0 ? tl.getLeading() : 0);
			}
		}
		textHeight = (int) Math.ceil(h);
		// A given width or height replaces the measured one, so text may run past a smaller box.
		placement = new Rectangle(x, y, width > 0 ? width : (int) Math.ceil(w), height > 0 ? height : (int) Math.ceil(h));
	}

	/** Black text centred in the given box. */
	public static TextAnnotation createTextAnnotation(String text, Rectangle box, Font font) {
		return createTextAnnotation(text, box, 0, font, Color.BLACK, true);
	}

	/** Text in the given color, centred in the box or from its top left corner. */
	public static TextAnnotation createTextAnnotation(String text, Rectangle box, Font font, Color color, boolean centered) {
		return createTextAnnotation(text, box, 0, font, color, centered);
	}

	/** As above, turned by angle radians about the box centre. */
	public static TextAnnotation createTextAnnotation(String text, Rectangle box, float angle, Font font, Color color,
			boolean centered) {
		// The box size is passed on, so the text wraps at the box width; a box of width 0 gives
		// one unwrapped line.
		TextAnnotation t = new TextAnnotation(text, box.x, box.y, box.width, box.height, font, color, null, null);
		t.centered = centered;
		t.angle = angle;
		return t;
	}

	public String getText() {
		return text;
	}

	public Font getFont() {
		return font;
	}

	/** The height of the text's lines, whatever the box height. */
	public int getTextHeight() {
		return textHeight;
	}

	@Override
	public Rectangle getPlacement() {
		// A copy, so callers cannot move the box used for painting.
		return new Rectangle(placement);
	}

	@Override
	public void paint(Graphics2D g2d) {
		// Rotation changes the given graphics; the Annotator paints each annotation on its own
		// copy.
		if (angle != 0)
			g2d.rotate(angle, placement.getCenterX(), placement.getCenterY());
		// Centring uses the text height, not the box height. Example: box 100 high, text 28 high:
		// the first line starts 36 down.
		float y = placement.y + (centered ? (placement.height - textHeight) / 2f : 0);
		for (int i = 0; i < lines.size(); i++) {
			TextLayout tl = lines.get(i);
			float x = placement.x + (centered ? (placement.width - tl.getAdvance()) / 2f : 0);
			if (i > 0)
				y += tl.getLeading();
			// A layout is drawn at its baseline, so y moves down by the ascent before drawing and
			// by the descent after.
			y += tl.getAscent();
			g2d.setPaint(color != null ? color : Color.BLACK);
			tl.draw(g2d, x, y);
			if (outline != null) {
				g2d.setPaint(outline);
				// The outline is made at the same baseline origin as the glyphs, so it lies over
				// them.
				g2d.draw(tl.getOutline(java.awt.geom.AffineTransform.getTranslateInstance(x, y)));
			}
			y += tl.getDescent();
		}
	}
}
