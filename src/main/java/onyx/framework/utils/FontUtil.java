package onyx.framework.utils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.UIManager;

/**
 * Font helpers for text drawn into images: sizes in points are turned into pixel sizes at an
 * image resolution, and fonts are fitted to the space available.
 */
public class FontUtil {

    /**
     * Identity transform with antialiasing and fractional metrics, so the measured sizes do not
     * depend on any screen.
     */
    private static final FontRenderContext FRC = new FontRenderContext(new AffineTransform(), true, true);

    /**
     * @return the look and feel's label font (Dialog 12 without one)
     */
    public static Font getSystemFont() {
        Font font = UIManager.getFont("Label.font");
        if (font == null) {
            font = new Font(Font.DIALOG, Font.PLAIN, 12);
        }
        return font;
    }

    /**
     * @param font the font face and style
     * @param pointSize size in points (1/72 inch)
     * @param res the resolution the text is drawn at
     * @return the font sized in pixels at that resolution
     */
    public static Font getFont(Font font, double pointSize, Resolution res) {
        // Points to pixels using only the vertical resolution: 10 pt at 300 dpi gives 10 * 300 /
        // 72 ≈ 41.7 px.
        return font.deriveFont((float) (pointSize * res.getResY() / 72.0));
    }

    /**
     * @return the size of the text's bounds drawn in the font
     */
    public static Dimension getTextSize(Font font, String text) {
        Rectangle2D bounds = font.getStringBounds(text, FRC);
        // Rounded up so the text never gets less room than its bounds.
        return new Dimension((int) Math.ceil(bounds.getWidth()), (int) Math.ceil(bounds.getHeight()));
    }

    /**
     * @return the largest size of the font at which every label fits into the space
     */
    public static double getFontSize(Dimension space, Font font, String[] labels) {
        double size = Double.MAX_VALUE;
        for (String label : labels) {
            Rectangle2D bounds = font.getStringBounds(label, FRC);
            if (bounds.getWidth() > 0) {
                // The size scales linearly with the width. A label 20 px wide at size 10, with 50
                // px of space, fits at 10 * 50 / 20 = 25.
                size = Math.min(size, font.getSize2D() * space.width / bounds.getWidth());
            }
            // A label with no width or height sets no limit in that direction.
            if (bounds.getHeight() > 0) {
                size = Math.min(size, font.getSize2D() * space.height / bounds.getHeight());
            }
        }
        // With no labels, or only sizeless ones, the font keeps its own size.
        return size == Double.MAX_VALUE ? font.getSize2D() : size;
    }

    /**
     * @param space the space each label must fit, in pixels at the resolution
     * @param res the resolution the text is drawn at
     * @param font the font face, style and largest size in points
     * @param labels the texts to fit
     * @return the font sized in pixels, no larger than its point size at the resolution
     */
    public static Font getFont(Dimension space, Resolution res, Font font, String[] labels) {
        Font sized = getFont(font, font.getSize2D(), res);
        // The font only shrinks to fit; it never grows past its point size at this resolution.
        double size = Math.min(sized.getSize2D(), getFontSize(space, sized, labels));
        return sized.deriveFont((float) size);
    }
}
