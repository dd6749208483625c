/*
 * Paints the wizard's round step markers and round navigation buttons with Java2D, and provides
 * RoundButton, a JButton that draws itself through these helpers. The public paint methods turn on
 * antialiasing and then work inward through the given box: a ring or gradient disc first, then a
 * number, symbol, string or shape centered inside it. Disabled looks come from getDisabledColor,
 * which blends each color toward a background, and pressed looks come from getDarkerColor. The
 * static desktopColor, read once from Customizer, is shared by all of them as the default fill and
 * the button rim. The helpers restore the transform they change but leave the font, color, stroke
 * and paint they set on the Graphics.
 */
package onyx.mediamanager.wizard;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MultipleGradientPaint;
import java.awt.Polygon;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JButton;
import javax.swing.JLabel;

import onyx.framework.utils.Customizer;

public class WizardUtils
{
    /**
     * Read once when the class loads; it is the fallback fill for the String step painter and the
     * gradient edge and rim color of every round button, whatever desktopColor argument those
     * methods receive.
     */
    private static Color desktopColor = Customizer.getInstance().getColor("desktop_color");

    /*
     * Paints the current step number onto a circle.
     */

    public static void paintStepNumber(Graphics g, int x, int y, int width, int height, 
                                       String number, boolean enabled, Color color, Color desktopColor)
    {
        Graphics2D g2 = (Graphics2D)g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Each inset moves the origin by n and shrinks the size by 2n, so the circles stay
        // centered and the 2px outer ring stays inside the box; a 24x24 box gives an outer ring
        // box of 22, an inner ring box of 18 and a fill of 16.
        x++; y++;
        width -= 2; height -= 2;

        /* Draw the bounding circle (outside) */
            
        g2.setColor(enabled ? Color.gray : getDisabledColor(Color.gray, color));
        // When disabled, the gray is blended 75% toward color, so the ring fades toward the panel
        // instead of vanishing.
        g2.setStroke(new BasicStroke(2f));
        g2.drawOval(x, y, width-1, height-1);

        x += 2; y += 2;
        width -= 4; height -= 4;
            
        /* Draw the bounding circle (inside) */

        g2.setColor(enabled ? Color.white : getDisabledColor(Color.white, color));
        g2.setStroke(new BasicStroke(2f));
        g2.drawOval(x, y, width-1, height-1);

        x++; y++;
        width -= 2; height -= 2;

        /* Fill the internal circle */

        Color _desktopColor = desktopColor;
        // A null argument falls back to the Customizer color in the static field, which this
        // parameter shadows.
        if (_desktopColor == null) {
            _desktopColor = WizardUtils.desktopColor;
        }
        
        g2.setColor(enabled ? _desktopColor : getDisabledColor(_desktopColor, color));
        g2.fillOval(x, y, width, height);
            
        /* Paint the step number */
            
        drawString(g2, number, x, y, width, height, enabled);
    }

    /*
     * Paints an optional symbol onto a circle.
     */

    public static void paintStepNumber(Graphics g, int x, int y, int width, int height, 
                                       OptionalSymbol symbol, boolean enabled, Color color)
    {
        Graphics2D g2 = (Graphics2D)g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // The original box is kept because the diamond is centered on it rather than on the inset
        // box.
        int _width = width;
        int _height = height;

        int _x = x;
        int _y = y;

        x++; y++;
        width -= 2; height -= 2;

        /* Draw the bounding circle (outside) */
            
        g2.setColor(enabled ? Color.gray : getDisabledColor(Color.gray, color));
        g2.setStroke(new BasicStroke(2f));
        // Unlike the String variant, these rings are filled discs, with the white disc stacked
        // over the gray one so the gray shows only as a 2px border.
        g2.fillOval(x, y, width, height);

        x += 2; y += 2;
        width -= 4; height -= 4;
            
        /* Draw the bounding circle (inside) */

        g2.setColor(enabled ? Color.white : getDisabledColor(Color.white, color));
        g2.setStroke(new BasicStroke(1f));
        g2.fillOval(x, y, width, height);

        x++; y++;
        width -= 2; height -= 2;

        // A null symbol leaves a blank white disc; NONE falls through every branch below and gives
        // the same result.
        if (symbol == null) {
            return;
        }
            
        if (symbol.equals(OptionalSymbol.BLACK_DIAMOND)) 
        {
            // Saved so the translation for the diamond is undone afterwards.
            AffineTransform tx = g2.getTransform();
                
            // For a 24x24 box the inset area is 16x16, so the diamond is 10x10 and is translated
            // to (x+7, y+7) of the original box.
            int diamondHeight = height-6;
            int diamondWidth = width-6;
                
            Polygon polygon = new Polygon();
            polygon.addPoint(0,                diamondHeight/2);
            polygon.addPoint(diamondWidth/2,   0);                  // top
            polygon.addPoint(diamondWidth,     diamondHeight/2);
            polygon.addPoint(diamondWidth/2,   diamondHeight);      // bottom
                
            Rectangle bounds = polygon.getBounds();
                
            g2.translate(_x + _width/2 - bounds.width/2, _y + _height/2 - bounds.height/2);
            if (enabled) {
                g2.setColor(Color.black);
            } else {
                // Disabled glyphs use a fixed light gray rather than getDisabledColor.
                g2.setColor(new Color(212, 212, 212));
            }
            g2.fill(polygon);
            g2.setTransform(tx);
                
        } else if (symbol.equals(OptionalSymbol.COLLAPSE)) {

            if (enabled) {
                g2.setColor(Color.black);
            } else {
                g2.setColor(new Color(212, 212, 212));
            }
                    
            // The two strokes meet 2px below center, forming a downward chevron 8px wide and 4px
            // tall.
            g2.drawLine(x + width/2, y + height/2 + 2, x + width/2 - 4, y + height/2 - 2); // down arrow
            g2.drawLine(x + width/2, y + height/2 + 2, x + width/2 + 4, y + height/2 - 2);
                    
        } else if (symbol.equals(OptionalSymbol.EXPAND)) {
                
            if (enabled) {
                g2.setColor(Color.black);
            } else {
                g2.setColor(new Color(212, 212, 212));
            }
                    
            // The apex sits 2px left of center and the arms reach 4px up and down, forming a
            // left-pointing chevron.
            g2.drawLine(x + width/2 - 2, y + height/2, x + width/2 + 2, y + height/2 - 4); // left-pointing chevron
            g2.drawLine(x + width/2 - 2, y + height/2, x + width/2 + 2, y + height/2 + 4);
        }
    }

    /*
     * Paints a string onto a circle.
     */

    public static void paintRoundButton(Graphics g, int x, int y, int width, int height, 
                                        String text, JButton button, Color desktopColor)
    {
        Graphics2D g2 = (Graphics2D)g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // The disc is painted first so the text lands on top of it.
        drawButton(g2, x, y, width, height, button, desktopColor);
	
        /* Paint the string */
	
        drawString(g2, text, x, y, width, height, button.isEnabled());
    }

    /*
     * Paints a shape onto a circle.
     */

    public static void paintRoundButton(Graphics g, int x, int y, int width, int height, 
                                        Shape shape, JButton button, Color desktopColor, Color shapeColor)
    {
        Graphics2D g2 = (Graphics2D)g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        drawButton(g2, x, y, width, height, button, desktopColor);

        /* Paint the shape */
	
        if ( button.getModel().isPressed() || button.getModel().isArmed() ) {
            // Only the shape shifts one pixel right and down while held; the disc stays in place
            // and only its gradient edge darkens.
            x++; y++;
        }
	
        drawShape(g2, shape, x, y, width, height, button.isEnabled(), shapeColor);
    }
    
    /*
     * Draws the button, taking into account whether it is disabled or currently being pressed.
     */

    private static void drawButton(Graphics2D g2, int x, int y, int width, int height, 
                                   JButton button, Color desktopColor)
    {
        boolean enabled = button.isEnabled();
        boolean pressed = button.getModel().isPressed();
        boolean armed = button.getModel().isArmed();

        x++; y++;
        width -= 2; height -= 2;
		
        // The gradient coordinates come from the inset size alone, with the focus on the top edge
        // so the white highlight sits at the top; a 40x40 button gives center (19,19), radius 19
        // and focus (19,0), with integer division done before the conversion to float.
        Point2D.Float center = new Point2D.Float( width / 2, height / 2 );
        float radius = height / 2;
        Point2D.Float focus = new Point2D.Float( width / 2, 0 );
        // White holds to 10% of the radius and then blends to the edge color at 100%; REFLECT
        // mirrors the gradient beyond the radius.
        float[] dist = { 0.1f, 1.0f };
        Color[] colors = { Color.white, WizardUtils.desktopColor };

        // Disabled takes precedence over pressed: both stops are blended 75% toward the
        // desktopColor argument and no darkening is applied.
        if (!enabled) {
            colors[0] = getDisabledColor(colors[0], desktopColor);
            colors[1] = getDisabledColor(colors[1], desktopColor);
        } else if (pressed || armed) {
            // Only the outer stop darkens, by 30 per channel, so the highlight stays white while
            // the button is pressed or armed.
            colors[1] = getDarkerColor(colors[1]);
        }

        RadialGradientPaint paint = new RadialGradientPaint( center, radius, focus, dist, 
                                                             colors, MultipleGradientPaint.CycleMethod.REFLECT);		
        g2.setPaint(paint);
        g2.fillOval(x, y, width, height);
        // The rim uses the same static color, faded in the same way when the button is disabled.
        g2.setColor(enabled ? WizardUtils.desktopColor : getDisabledColor(WizardUtils.desktopColor, desktopColor));
        g2.setStroke(new BasicStroke(2f));
        g2.drawOval(x, y, width-1, height-1);
    }

    /*
     * Draws a string onto the circle. The font is shrunk until the string fits inside the circle.
     */

    private static void drawString(Graphics2D g2, String text, int x, int y, int width, int height, 
                                   boolean enabled)
    {
        // Saved so the translations below can be undone; the font and colors set here stay on g2.
        AffineTransform tx = g2.getTransform();

        // Init for the font and measuring the string bounds.
	
        Font font = g2.getFont().deriveFont(50f);
        g2.setFont(font);
	
        FontMetrics metrics = g2.getFontMetrics();
        Rectangle2D stringBounds = metrics.getStringBounds(text, g2);
	
        // Resize the font size based on the height and width of the button

        do {
            // Starting from 50, the size drops one point per pass and always at least once, until
            // the measured width and height both fit or the size reaches 0; a string that already
            // fits at 49 is drawn at 49.
            float s = font.getSize() - 1f;
            font = font.deriveFont(s);
            g2.setFont(font);
            metrics = g2.getFontMetrics();
            stringBounds = metrics.getStringBounds(text, g2);

        } while ((font.getSize() > 0) && 
                 ((stringBounds.getWidth() > width) ||
                  (stringBounds.getHeight() > height)));
	
        // Draw the string.
            
        GlyphVector glyphVector = font.createGlyphVector(g2.getFontRenderContext(), text);
        // Logical bounds start above the baseline, so getY is negative and subtracting it puts the
        // top of the text at y.
        Rectangle2D bounds = glyphVector.getLogicalBounds();
        Shape glyphOutline = glyphVector.getOutline();
	
        // After both translations the text's logical box starts at y and is centered horizontally;
        // it is not centered vertically.
        g2.translate(x - bounds.getX(), y - bounds.getY());
        g2.translate((width - bounds.getWidth()) / 2.0, 0);
	
        // The glyphs are widened by a 1px round-capped stroke and merged with it, so the shadow is
        // slightly larger than the letters.
        Shape strokeOutline = new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER).createStrokedShape(glyphOutline);
        Area overallShape = new Area(glyphOutline);
        overallShape.add(new Area(strokeOutline));
	
        // This is a faint black at alpha 32, filled one pixel down and right, so the glyphs drawn
        // on top leave only its offset edge visible.
        g2.setColor(new Color(0, 0, 0, 32));
	
        g2.translate(1, 1);
        g2.fill(overallShape);
        g2.translate(-1, -1);
	
        g2.setColor(Color.white);
        g2.fill(glyphOutline);
	
        // Restores the transform so later painting on g2 is not shifted.
        g2.setTransform(tx);
    }

    /*
     * Draws the optional shape onto the circle.
     */
	
    private static void drawShape(Graphics2D g2, Shape shape, int x, int y, int width, int height, 
                                  boolean enabled, Color shapeColor)
    {
        // Centering uses only the bounds' width and height, so the shape should start at its own
        // origin, as the shapes of RoundButton do.
        Rectangle shapeBounds = shape.getBounds();
        AffineTransform tx = g2.getTransform();
	
        // For example, a 14x20 arrow in a 40x40 button is shifted by (13, 10) from x and y.
        g2.translate(x + (width - shapeBounds.width) / 2.0, y + (height - shapeBounds.height) / 2.0);
	
        // Uses the same shadow recipe as drawString: the outline plus a 1px stroke in alpha 32
        // black, offset by one pixel, then the shape in shapeColor.
        Shape strokeOutline = new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER ).createStrokedShape( shape );
        Area overallShape = new Area(shape );
        overallShape.add(new Area(strokeOutline));

        g2.setColor(new Color(0, 0, 0, 32));
                     
        g2.translate(1, 1);
        g2.fill(overallShape);
	    
        g2.translate(-1, -1);
        g2.setColor(shapeColor);
        g2.fill(shape);
	    	
        g2.setTransform(tx);
    }
	
    /*
     * Blends the color 75% of the way towards the background color.
     */

    public static Color getDisabledColor(Color disabled, Color background)
    {
        // Gray (128) blended toward white gives 128 + (int)(127 × 0.75) = 223 per channel; white
        // toward black gives 255 + (int)(-191.25) = 64, because the cast truncates toward zero.
        // The result is always opaque.
        double percent = 0.75;

        int red = disabled.getRed() + (int)((background.getRed() - disabled.getRed()) * percent);
        int green = disabled.getGreen() + (int)((background.getGreen() - disabled.getGreen()) * percent);
        int blue = disabled.getBlue() + (int)((background.getBlue() - disabled.getBlue()) * percent);
	    
        return new Color(red, green, blue);
    }
	
    /*
     * Get the color 30 points darker than the current color.
     */
	
    public static Color getDarkerColor(Color color) 
    {
        // Each channel is clamped at 0 so Color's range check passes; (20,100,200) becomes
        // (0,70,170), and any alpha is dropped.
        int red   = Math.max(color.getRed()   - 30, 0);
        int green = Math.max(color.getGreen() - 30, 0);
        int blue  = Math.max(color.getBlue()  - 30, 0);
        return new Color(red, green, blue);
    }

    /*
     * Implements the round button.
     */

    public static class RoundButton extends JButton
    {
        /**
         * Each constructor sets at most one of these two fields, and paintComponent checks text
         * first.
         */
        private String text;
        private Shape shape;

        /**
         * The label is kept in this class's field rather than passed to JButton, so the superclass
         * holds no text of its own.
         */
        public RoundButton(String text, Dimension size)
        {
            this.text = text;
            setPreferredSize(size);
	    
            init();
        }

        public RoundButton(WizardButton type, Dimension size)
        {
            setPreferredSize(size);
	    
            if (type.equals(WizardButton.BACK)) {
		
                // The arrow scales with the preferred size: a 40x40 button gives _width 14 and
                // _height 20. The last three points run back 4px inside the first three, which
                // turns the triangle into a chevron whose arm ends are 4px thick.
                int _width = (int)((size.width / 2.0) * 0.7);
                int _height = (int)(size.height * 0.5);

                Polygon polygon = new Polygon();
                polygon.addPoint(_width, 0);
                polygon.addPoint(0, _height/2); // left
                polygon.addPoint(_width, _height);
		
                polygon.addPoint(_width, _height - 4);
                polygon.addPoint(5, _height/2); // barb
                polygon.addPoint(_width, 4);
		
                this.shape = new Area(polygon);
		
            } else if (type.equals(WizardButton.NEXT)) {
		
                // Mirror image of BACK, with the tip pointing right at x = _width.
                int _width = (int)((size.width / 2.0) * 0.7);
                int _height = (int)(size.height * 0.5);

                Polygon polygon = new Polygon();
                polygon.addPoint(0, 0);
                polygon.addPoint(_width, _height/2); // right
                polygon.addPoint(0, _height);
		
                polygon.addPoint(0, _height - 4);
                polygon.addPoint(_width - 5, _height/2); // barb
                polygon.addPoint(0, 4);
		
                this.shape = new Area(polygon);
		
            } else if (type.equals(WizardButton.CANCEL)) {
		
                // CANCEL is a filled square with side _width; only the width is used.
                int _width = (int)((size.width / 2.0) * 0.7);

                Rectangle rect = new Rectangle(0, 0, _width, _width);
                this.shape = rect;
		
            } else if (type.equals(WizardButton.FINISH)) {
		
                int _width = (int)((size.width / 2.0) * 0.7);
                int _height = (int)(size.height * 0.5);

                Polygon polygon = new Polygon();
                polygon.addPoint(0, 0);
                polygon.addPoint(_width, _height/2); // right
                polygon.addPoint(0, _height);
		
                polygon.addPoint(0, _height - 4);
                polygon.addPoint(_width - 5, _height/2); // barb
                polygon.addPoint(0, 4);
		
                // A 4px bar placed one pixel right of the NEXT arrow's tip is merged with it into
                // a single Area.
                Rectangle rect = new Rectangle(1 + (_width), 0, 4, _height);
		
                Area overallShape = new Area(polygon);
                overallShape.add(new Area(rect));

                this.shape = overallShape;
            }
	    
            init();
        }

        /**
         * Keeps the label's default font and turns off JButton's own border, focus and background
         * painting, so only the round drawing shows.
         */
        private void init()
        {
            Font font = (new JLabel()).getFont();
            setFont(font.deriveFont(font.getStyle()));
	    
            setOpaque(false);
            setBorderPainted(false);
            setFocusPainted(false);
            setContentAreaFilled(false);
        }

        @Override
        public void paintComponent(Graphics g)
        {
            // A button with neither text nor shape gets no round drawing.
            if (text != null) {

                paintRoundButton(g, 0, 0, getWidth(), getHeight(), text, this, this.getBackground());

            } else if (shape != null) {

                paintRoundButton(g, 0, 0, getWidth(), getHeight(), shape, this, 
                                 this.getBackground(), Color.white);
            }
	    
            // Runs after the round drawing, so anything the superclass paints lands on top of it.
            super.paintComponent(g);
        }

    }


    /**
     * Shows the program's help (the customizer's help_url) for the given step of the wizard.
     */
    public static void showHelp(IWizard wizard, IStep step)
    {
        onyx.framework.ui.OnyxApp.showHelp();
    }

    /**
     * The symbol painted in the circle of an optional step instead of its number.
     */
    public enum OptionalSymbol
    {
        NONE,
        BLACK_DIAMOND,
        COLLAPSE,
        EXPAND
    }

    /**
     * The navigation buttons that RoundButton paints.
     */
    public enum WizardButton
    {
        BACK,
        NEXT,
        CANCEL,
        FINISH
    }
}
