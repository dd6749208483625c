/*
 * Paints a panel whose body is inset from its right and bottom edges, leaving strips there for a
 * shadow that fades outward. getPreferredSize grows the requested size by the offsets.
 * paintComponent and paintBorder confine the background and border to the full bounds minus the
 * offsets, then fill the strips with lines whose alpha drops step by step. main shows two such
 * panels over a tiled image.
 */
package onyx.framework.controls.dropShadows;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.Border;

import onyx.framework.controls.ImagePanel;
import onyx.framework.utils.ImageUtil;

/**
 * A panel that supports drop shadows for its borders.
 * NOTE: Setting the background color is required.
 */
public class DropShadowPanel extends JPanel
{
    /**
     * Its alpha is the opacity of the innermost shadow line, while red, green and blue stay fixed
     * across the fade.
     */
    private Color shadowColor;
    /**
     * Width of the right shadow strip and the number of fading columns drawn in it; the alpha step
     * divides by it, so it is expected to be positive.
     */
    private int xOffset;
    /**
     * Same role for the bottom strip and its rows.
     */
    private int yOffset;

    public DropShadowPanel()
    {
        // Opaque dark gray shadow four pixels right and down.
        this(new Color(64, 64, 64, 255), 4, 4);
    }

    public DropShadowPanel(Color shadowColor, int xOffset, int yOffset)
    {
        this.shadowColor = shadowColor;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        // Non-opaque so the parent shows through the translucent shadow lines and the strip ends
        // the shadow leaves uncovered.
        setOpaque(false);
    }

    @Override
    public Dimension getPreferredSize()
    {
        Dimension dim = super.getPreferredSize();
        // Reserves room for the shadow strips beyond what the body needs.
        dim.width += xOffset;
        dim.height += yOffset;
        return dim;
    }

    @Override
    public Dimension getSize()
    {
        // Callers of getSize see only the body area; getWidth and getHeight still report the full
        // bounds, which the painting code relies on.
        Dimension dim = super.getSize();
        dim.width -= xOffset;
        dim.height -= yOffset;
        return dim;
    }

    public void setShadowColor(Color shadowColor)
    {
        this.shadowColor = shadowColor;
        repaint();
    }

    public void setShadowOffset(int xOffset, int yOffset)
    {
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    @Override
    public void paintComponent(Graphics g)
    {
        Graphics2D g2d = (Graphics2D) g;

        // Fill the background area not covered by the shadow.
        g2d.setColor(getBackground());
        // Body rectangle, e.g. 96 by 46 for a 100 by 50 panel with offsets of 4, so the shadow
        // begins at column 96 and row 46.
        g2d.fillRect(0, 0, getWidth() - xOffset, getHeight() - yOffset);

        int w = getWidth();
        int h = getHeight();

        // Draw a fading shadow along the right edge.
        g2d.setColor(shadowColor);

        {
            int alpha = shadowColor.getAlpha();
            int alphaQuant = alpha / xOffset;
            int red = shadowColor.getRed();
            int green = shadowColor.getGreen();
            int blue = shadowColor.getBlue();
            // Each column is one step fainter and reaches one pixel lower; with alpha 255 and
            // xOffset 4 the step is 63, giving 255, 192, 129, 66, so alpha stays non-negative. The
            // outermost column is trimmed by a pixel at each end to round the corner.
            for (int i = w - xOffset, offs = 1; i < getWidth(); i++, alpha -= alphaQuant, offs++) {
                g2d.setColor(new Color(red, green, blue, alpha));
                if (i == getWidth() - 1) {
                    g2d.drawLine(i, yOffset + 1, i, h - yOffset - 2 + offs);
                } else {
                    g2d.drawLine(i, yOffset, i, h - yOffset - 1 + offs);
                }
            }
        }

        // Draw a fading shadow along the bottom edge.
        {
            int alpha = shadowColor.getAlpha();
            int alphaQuant = alpha / yOffset;
            int red = shadowColor.getRed();
            int green = shadowColor.getGreen();
            int blue = shadowColor.getBlue();
            // Rows mirror the columns: each is one step fainter and one pixel longer to the right,
            // and the last is trimmed at its left end, meeting the right strip at the corner.
            for (int i = h - yOffset, offs = 0; i < getHeight(); i++, alpha -= alphaQuant, offs++) {
                g2d.setColor(new Color(red, green, blue, alpha));
                if (i == getHeight() - 1) {
                    g2d.drawLine(xOffset + 1, i, w - xOffset - 1 + offs, i);
                } else {
                    g2d.drawLine(xOffset, i, w - xOffset - 1 + offs, i);
                }
            }
        }
    }

    @Override
    public void paintBorder(Graphics g)
    {
        Border border = getBorder();
        if (border != null) {
            // Drawn in the body rectangle so the border outlines the filled area, not the shadow.
            border.paintBorder(this, g, 0, 0, getWidth() - xOffset, getHeight() - yOffset);
        }
    }

    /**
     * Two shadow panels stacked over a tiled image, the first holding a check box pushed right by
     * glue.
     */
    public static void main(String[] args)
    {
        JFrame frame = new JFrame();
        frame.setSize(400, 400);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);;

        ImagePanel imgPanel = new ImagePanel(ImageUtil.createImageIcon(DropShadowPanel.class, "../images/brick_tile.jpg").getImage(), ImagePanel.DisplayType.TILED, 0.25f);
        imgPanel.setLayout(new BoxLayout(imgPanel, BoxLayout.X_AXIS));

        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setOpaque(false);

        DropShadowPanel p1 = new DropShadowPanel();
        p1.setLayout(new BoxLayout(p1, BoxLayout.X_AXIS));
        p1.setBackground(Color.RED.brighter());
        p1.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));

        p1.add(Box.createHorizontalGlue());
        JCheckBox cb = new JCheckBox("Test");
        cb.setOpaque(false);
        cb.setFocusable(false);

        p1.add(cb);

        DropShadowPanel p2 = new DropShadowPanel();
        p2.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));

        panel.add(p1);
        panel.add(Box.createVerticalStrut(5));
        panel.add(p2);

        imgPanel.add(panel);

        frame.setContentPane(imgPanel);
        frame.setVisible(true);
    }
}
