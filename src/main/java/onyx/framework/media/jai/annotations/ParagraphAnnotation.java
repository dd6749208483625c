/*
 * Lays out a block of text inside a rectangle and paints it as an annotation. The constructor
 * adjusts the fit and justification when the box has a zero or negative dimension, then calls
 * setPlacement. setPlacement breaks the text into TextLayouts once, using the shared static
 * FontRenderContext: as one line, wrapped at the box width, or wrapped while the font shrinks
 * until it fits. It stores those lines in textLayouts, records the effective justification in
 * newJustification and, for an auto-sized box, writes a measured size back. paint then draws the
 * background, the border and those stored lines, aligned by newJustification, without breaking the
 * text again.
 */
package onyx.framework.media.jai.annotations;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Transparency;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.HashMap;

import onyx.framework.imagefilters.ShadowFilter;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.Justification;
import onyx.framework.utils.Justification.Justify;

public class ParagraphAnnotation extends G2dAnnotation {
	private Font font;
	private String string;
	private AttributedString attributedString;
	private Fit textFit;
	private Justification justification;
	private Justification newJustification;
	/**
	 * Shared by every instance so that lines are measured with the same antialiasing and
	 * fractional-metrics settings that paint later sets on the target Graphics2D.
	 */
	private static FontRenderContext frc;
	/**
	 * Filled by setPlacement and read by paint; each entry is one drawn line.
	 */
	private ArrayList<TextLayout> textLayouts;
	/**
	 * The box as given, before the border inset; paint fills, borders and clips against this
	 * rectangle.
	 */
	private Rectangle originalPlacement;
	private Paint background;
	private int borderSize = 0;
	private Color borderColor = Color.BLUE;
	private boolean drawShadows = false;
	
    static {
    	// A small throwaway image exists only to obtain a Graphics2D whose FontRenderContext
    	// carries the hints below; it is disposed once the context is captured.
    	Graphics2D g2d = (Graphics2D)ImageUtil.createOnscreenImage(64, 64, Transparency.TRANSLUCENT).getGraphics();
	    g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
	    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);	        
	    frc = g2d.getFontRenderContext();
	    g2d.dispose();
    }
    
	public ParagraphAnnotation(String string, Font font, Rectangle placement, Paint p, Fit fit, Justification justification) {
		super(new Rectangle(placement));
		if (string == null)
			string = "";
		this.string = string;
		this.font = font;
		textLayouts = new ArrayList<TextLayout>();
		background = p;
		// Empty text leaves attributedString null, because an AttributedString cannot carry
		// attributes over empty text; setPlacement then measures 0x0 and paint draws only
		// background and border.
		if (this.string.length() > 0)
			attributedString = new AttributedString(string, font.getAttributes());
		textFit = fit;
		this.justification = new Justification(justification);

		// if the zero has been passed for height or width, doctor the
		// justification and fit style
		newJustification = new Justification(justification);
		// Both dimensions unknown means the text sets the box size, so it is forced onto one line
		// anchored top-left.
		if (placement.width <= 0 && placement.height <= 0) {
			textFit = Fit.SingleLine;
			this.justification.h = Justify.LEFT;
			this.justification.v = Justify.TOP;
		} else if (placement.height <= 0) {
			// With only the height unknown, ShrinkFill becomes WrapX, since shrinking needs a
			// height to fit into; SingleLine and WrapX are kept.
			if (textFit != Fit.SingleLine && textFit != Fit.WrapX)
				textFit = Fit.WrapX;
			this.justification.v = Justify.TOP;
		} else if (placement.width <= 0) {
			textFit = Fit.SingleLine;
			this.justification.h = Justify.LEFT;
			this.justification.v = Justify.TOP;
		}
		setPlacement();
	}
	
	private void setPlacement() {
		originalPlacement = new Rectangle(getPlacement());
		Rectangle placement = new Rectangle(getPlacement());
		newJustification = new Justification(justification);
		// The border width is scaled by the font transform's X scale, both here and in paint.
		AffineTransform at = font.getTransform();
		double scale = 1.0D;
		if (at != null)
			scale = at.getScaleX();
		placement.width -= (2 * borderSize * scale);
		placement.height -= (2 * borderSize * scale);
		Dimension d = new Dimension();		
		if (attributedString != null) {
			if (textFit == Fit.SingleLine) {
				TextLayout tl = new TextLayout(attributedString.getIterator(), frc);
				textLayouts.add(tl);
				d.width = (int)Math.ceil(tl.getAdvance());
				d.height = (int)Math.ceil(tl.getAscent() + tl.getDescent());
			} else if (textFit == Fit.WrapX) {				
				float wrapWidth = (float)placement.getWidth();
			    LineBreakMeasurer lbm = new LineBreakMeasurer(attributedString.getIterator(), frc);
			    float totalHeight = 0;
			    int mark = lbm.getPosition();
			    boolean first = true;
			    float maxWidth = 0;
			    // narrower width used to re-break lines whose bounds overflow
			    float shrinkWidth = wrapWidth;
			    
			    TextLayout tl;
			    // The measurer's position moves past each line it returns; mark keeps the index
			    // where the current line starts.
			    while ((tl = lbm.nextLayout(wrapWidth)) != null) {
			    	int fix = 1;
			    	while (fix == 1 && tl.getCharacterCount() > 1) {
			    		// When the break ends on whitespace, the line is laid out again without
			    		// it. For example, a 13-character line "hello world  " at mark 0 counts 2
			    		// trailing spaces, is re-laid with limit 0+13-2=11 as "hello world", and
			    		// then the position is reset to 13.
			    		if (Character.isWhitespace(string.charAt(lbm.getPosition()-1))) {
			    			int count = 0;
			    			int lastIndex = lbm.getPosition()-1;
			    			while (lastIndex > mark && Character.isWhitespace(string.charAt(lastIndex))) {
			    				lastIndex--;
			    				count++;
			    			}
			    			if (lastIndex == mark)
			    				lastIndex++;
			    			
			    			int chars = tl.getCharacterCount();
			    			lbm.setPosition(mark);
			    			tl = lbm.nextLayout(wrapWidth, mark + chars - count, false);
			    			// Without this reset the skipped whitespace would begin the next line.
			    			lbm.setPosition(mark + chars);
			    		}
				        // mark still holds the start of this line; the re-layout above and the
				        // re-break below both begin from it.
				        
				        if (tl.getBounds().getWidth() > wrapWidth) {
				        	// Ink bounds can exceed the wrap width even when the advance fits. The
				        	// line is re-broken from mark with a width 1 smaller each pass until
				        	// it fits or only one character is left. fix stays 1, so the
				        	// whitespace trim runs again on the new break.
				        	while (tl.getBounds().getWidth() > wrapWidth && tl.getCharacterCount() > 1) {
				        		shrinkWidth -= 1.0F;
							    lbm.setPosition(mark);
				        		tl = lbm.nextLayout(shrinkWidth);
				        	}
				        } else
				        	fix = 0;
			    	} 
			        // Visible advance leaves out trailing whitespace, so the widest line's ink
			        // sets the measured width.
			        maxWidth = Math.max(maxWidth, tl.getVisibleAdvance());
			        // Leading is added only between lines, not above the first one.
			        if (!first)
			        	totalHeight += tl.getLeading();
			        totalHeight += tl.getAscent() + tl.getDescent();
			        first = false;
			        mark = lbm.getPosition();
			        textLayouts.add(tl);
			    }
			    d.width = (int)Math.ceil(maxWidth);
			    d.height = (int)Math.ceil(totalHeight);			    
			} else {
				float wrapWidth = (float)placement.getWidth();
			    LineBreakMeasurer lbm = new LineBreakMeasurer(attributedString.getIterator(), frc);
			    float totalHeight = 0;
			    int mark = 0;
			    boolean more = true, first = true;
			    float maxWidth = 0;
			    
			    d.width = Integer.MAX_VALUE;
			    d.height = Integer.MAX_VALUE;
			    // Shrinking starts from the font's integer point size and goes down one point per
			    // pass.
			    Integer fontSize = font.getSize();
			    
			    // make a copy of the font close to the requested font, for font size adjustment
			    HashMap<TextAttribute, Object> fontAttributes = new HashMap<TextAttribute, Object>(font.getAttributes());
			    AttributedString attribText = new AttributedString(string, fontAttributes);
			    
			    while (more) {
			    	lbm = new LineBreakMeasurer(attribText.getIterator(), frc);
				    totalHeight = 0; mark = 0; first = true; maxWidth = 0;
				    // Each pass starts over, so only the lines from the pass that fits remain.
				    textLayouts.clear();
				    
				    mark = lbm.getPosition();
			    	TextLayout tl;
			    	boolean done = false;
			    	while (!done) {
			    		tl = lbm.nextLayout(wrapWidth);
			    		if (tl == null)
			    			break;
			    		
					    if (Character.isWhitespace(string.charAt(lbm.getPosition()-1))) {
					    	// lay the line out again without its trailing whitespace
					    	int count = 0;
		        			int lastIndex = lbm.getPosition()-1;
		        			while (lastIndex > mark && Character.isWhitespace(string.charAt(lastIndex))) {
		        				lastIndex--;
		        				count++;
		        			}
		        			if (lastIndex == mark)
		        				lastIndex++;		        			
		        			
		        			int chars = tl.getCharacterCount();
		        			lbm.setPosition(mark);
		        			tl = lbm.nextLayout(wrapWidth, mark + chars - count, false);
		        			lbm.setPosition(mark + chars);
				    	}
					    
				        // This branch measures width with ink bounds rather than advance, so any
				        // overhang counts toward the fit test.
				        maxWidth = Math.max(maxWidth, (int)Math.ceil(tl.getBounds().getWidth()));
				        if (!first) {
				        	totalHeight += tl.getLeading();
				        }
				        totalHeight += tl.getAscent() + tl.getDescent();
			    		
				        first = false;
				        mark = lbm.getPosition();
				        textLayouts.add(tl);
			    	}
			    	d.width = (int)Math.ceil(maxWidth);
			    	d.height = (int)Math.ceil(totalHeight);
			    	// The test uses the border-reduced box. For example, a 24pt font whose lines
			    	// total 110 high in a 100-high box retries at 23pt, then 22pt, and so on,
			    	// until both width and height fit.
			    	if (d.getWidth() > placement.getWidth() || d.getHeight() > placement.getHeight()) {
			    		// text does not fit; retry with a smaller font size
			    		fontAttributes = new HashMap<TextAttribute, Object>(font.getAttributes());
					    // Each retry copies the original font's attributes and changes only SIZE,
					    // so every other text attribute stays the same.
					    fontAttributes.put(TextAttribute.SIZE, --fontSize);
					    attribText = new AttributedString(string, fontAttributes);
			    	} else
			    		more = false;
			    }
			    // paint takes its line height from attributedString, so it must hold the shrunk
			    // font and not the original one.
			    attributedString = attribText;
			}
		}
		
		if (justification.v == Justify.CENTER) {
			placement.y += (int)((placement.getHeight() - d.getHeight()) / 2.0);
		} else if (justification.v == Justify.BOTTOM) {
			placement.y += (placement.height - d.height);
		}
		
		// handle full justification properly
		if (justification.h == Justify.FULL && textFit == Fit.SingleLine) {
			if (placement.width <= d.width) {
				newJustification.h = Justify.LEFT;
				placement.width = d.width;
			}
		}
		if (justification.v == Justify.FULL) {
			// Vertical FULL spreads space between lines. A single line, or text at least as tall
			// as the box, has nothing to spread, so it falls back to TOP with the text height.
			if (textFit == Fit.SingleLine) {
				newJustification.v = Justify.TOP;
				placement.height = d.height;
			} else if (placement.height <= d.height) {
				newJustification.v = Justify.TOP;
				placement.height = d.height;
			}
		} else {
			placement.height = d.height;
		}
		// The placement is written back only when a dimension was zero or negative, so an explicitly sized
		// annotation keeps its box and originalPlacement still bounds background, border and clip.
		if (originalPlacement.width <= 0 || originalPlacement.height <= 0) {
			if (originalPlacement.width <= 0)
				placement.width = d.width;
			originalPlacement = new Rectangle(placement);
			super.setPlacement(placement);
		}
	}
	
	@Override
	public void paint(Graphics2D g2d) {
		Rectangle placement = new Rectangle(getPlacement());
		AffineTransform at = font.getTransform();
		double scale = 1.0D;
		if (at != null)
			scale = at.getScaleX();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		Shape oldClip = g2d.getClip();
		// Text and decorations are clipped to the given box, so overflowing lines are cut off at
		// its edges.
		g2d.setClip(originalPlacement);
		// The pen starts at the placement origin, inset by the scaled border on the left and top.
		Point2D.Float d = new Point2D.Float((float)placement.getX(), (float)placement.getY());
		d.x += borderSize * scale;
		d.y += borderSize * scale;
		
		if (background != null) {
			g2d.setPaint(background);
			g2d.fill(originalPlacement);
		}
		if (borderSize > 0) {
			g2d.setColor(borderColor);
			// Each border strip is the scaled border width rounded to the nearest pixel and laid
			// along one inner edge of originalPlacement.
			g2d.fillRect(originalPlacement.x, originalPlacement.y, (int)(borderSize * scale + 0.5), originalPlacement.height);					// left
			g2d.fillRect((int)(originalPlacement.x + originalPlacement.width - borderSize * scale + 0.5), originalPlacement.y, (int)(borderSize * scale + 0.5), originalPlacement.height);	// right
			g2d.fillRect(originalPlacement.x, originalPlacement.y, originalPlacement.width, (int)(borderSize * scale + 0.5));					// top
			g2d.fillRect(originalPlacement.x, (int)(originalPlacement.y + originalPlacement.height - borderSize * scale + 0.5), originalPlacement.width, (int)(borderSize * scale + 0.5));	// bottom
			
			// The clip is narrowed to inside the border. With border 2, scale 1 and width 100, x
			// moves by 2 and the width drops by 3 to 97, so the clip reaches one pixel past the
			// inner right edge.
			Shape tempClip = new Rectangle(originalPlacement);
			((Rectangle)tempClip).x += borderSize * scale;
			((Rectangle)tempClip).y += borderSize * scale;
			((Rectangle)tempClip).width -= 2 * borderSize * scale - 1;
			((Rectangle)tempClip).height -= 2 * borderSize * scale - 1;
			g2d.setClip(tempClip);
		}
				
		BufferedImage bi1 = null, bi2 = null;
		ShadowFilter sf = null;
		Graphics2D g2d2 = null;
		if (drawShadows) {
			bi1 = new BufferedImage((int)Math.ceil(originalPlacement.getWidth()), (int)Math.ceil(originalPlacement.getHeight()), BufferedImage.TYPE_INT_ARGB);
			bi2 = new BufferedImage((int)Math.ceil(originalPlacement.getWidth()), (int)Math.ceil(originalPlacement.getHeight()), BufferedImage.TYPE_INT_ARGB);
			sf = new ShadowFilter((int)(3 * scale), (int)(2 * scale), (int)(2 * scale), 1.0F);
			g2d2 = (Graphics2D)bi1.getGraphics();
		} 
		
		if (newJustification.h == Justify.FULL) {
			if (attributedString != null) {
				float dy = 0;
				// A layout of the whole string supplies a nominal line height for the spacing
				// below. After ShrinkFill it reflects the shrunk font.
				TextLayout layout = new TextLayout(attributedString.getIterator(), frc);
				float height = layout.getAscent() + layout.getDescent();
				if (newJustification.v == Justify.FULL) {
					// FULL spreads the spare height evenly over the gaps between lines.
					dy = (float)(placement.getHeight() - 2 * borderSize * scale - textLayouts.size() * height) / (textLayouts.size() - 1);
				}
				float yOffset = 0;
				if (newJustification.v == Justify.CENTER) {
					// With a 100-high box, 3 lines of height 20, leading 2 and no border, the
					// centering offset is (100-60-4)/2 = 18.
					yOffset = (float)((placement.getHeight() - textLayouts.size() * height - (textLayouts.size() - 1) * layout.getLeading()) / 2.0 - borderSize * scale);
				} else if (newJustification.v == Justify.BOTTOM) {
					yOffset = (float)(placement.getHeight() - textLayouts.size() * height - (textLayouts.size() - 1) * layout.getLeading() - 2 * borderSize * scale) - 0.5F;
				}
				d.y += yOffset;
				for (TextLayout line : textLayouts) {
					TextLayout tempLayout;
					// The last line keeps its natural width, and every other line is stretched to
					// the inner box width.
					if (textLayouts.indexOf(line) == textLayouts.size()-1)
						tempLayout = line;
					else
						tempLayout = line.getJustifiedLayout((float)(placement.width - 2 * borderSize * scale));
			        // TextLayout.draw takes a baseline, so the pen moves down by the ascent before
			        // drawing and by the descent after it.
			        d.y += line.getAscent();
			        if (drawShadows)
				        tempLayout.draw(g2d2, (int)(d.x + 2 * scale), (int)(d.y + 2 * scale));
			        else
			        	tempLayout.draw(g2d, d.x, d.y);
			        d.y += line.getDescent();
			        if (newJustification.v == Justify.FULL)
			        	d.y += dy;
			        else
			        	d.y += tempLayout.getLeading();
				}
			}
		} else {
			if (attributedString != null) {
				float dy = 0;
				TextLayout layout = new TextLayout(attributedString.getIterator(), frc);
				float height = layout.getAscent() + layout.getDescent();
				if (newJustification.v == Justify.FULL) {
					dy = (float)(placement.getHeight() - 2 * borderSize * scale - textLayouts.size() * height) / (textLayouts.size() - 1);
				}
				float yOffset = 0;
				if (newJustification.v == Justify.CENTER) {
					yOffset = (float)((placement.getHeight() - textLayouts.size() * height - (textLayouts.size() - 1) * layout.getLeading()) / 2.0 - borderSize * scale);
				} else if (newJustification.v == Justify.BOTTOM) {
					yOffset = (float)(placement.getHeight() - textLayouts.size() * height - (textLayouts.size() - 1) * layout.getLeading() - 2 * borderSize * scale) - 0.5F;
				}
				d.y += yOffset;
				for (TextLayout line: textLayouts) {
			        d.y += line.getAscent();
			        float x = d.x;
			        if (newJustification.h == Justify.LEFT)
			        	x += (float)-line.getBounds().getX();
			        if (newJustification.h == Justify.CENTER) {
			        	
			        	// The last line is centered by its ink bounds, and the others by visible
			        	// advance. For example, a 200-wide box, an advance of 150 and no border
			        	// give an offset of 25.
			        	if (textLayouts.indexOf(line) == textLayouts.size()-1)
			        		x += (float)(placement.getWidth() - line.getBounds().getWidth() - line.getBounds().getX()) / 2.0F - scale*borderSize;
			        	else
			        		x += (float)(placement.getWidth() - line.getVisibleAdvance()) / 2.0F - scale*borderSize;
			        } else if (newJustification.h == Justify.RIGHT)
			        	x += (float)(placement.getWidth() - line.getBounds().getWidth() - line.getBounds().getX()) - 2.0*scale*borderSize;
 			        if (drawShadows) {
				        line.draw(g2d2, (int)(x - placement.x + 2*scale), (int)(d.y - placement.y + 2*scale));
 			        } else {
				        line.draw(g2d, x, d.y);
 			        }
			        d.y += line.getDescent();
			        if (newJustification.v == Justify.FULL)
			        	d.y += dy;
			        else
			        	d.y += line.getLeading();
				}
			}
		}
		if (drawShadows && sf != null) {
			sf.filter(bi1, bi2);
			g2d.drawImage(bi2, (int)(placement.getX() - 2*scale), (int)(placement.getY() - 2*scale), null);
		}
		if (g2d2 != null)
			g2d2.dispose();
	        
		// The caller's clip is restored after both the border clip and the text drawing are
		// finished.
		g2d.setClip(oldClip);
	}	

	/**
	 * How the text is fitted into the box: on one line, wrapped at the box width, or wrapped and
	 * shrunk until it fills the box.
	 */
	public enum Fit {
		/**
		 * The constructor turns ShrinkFill into WrapX when only the height is unknown, and forces
		 * SingleLine when the width is unknown.
		 */
		SingleLine, WrapX, ShrinkFill
	}
}
