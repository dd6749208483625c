package onyx.mediamanager.utils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * An extended JLabel that modifies the display of the text objects according to the available
 * space.  The acts as a normal JLabel most of the time but once the text no longer fits into relationship to
 * the space it is truncated and ellipses ("...") are appended to the end.
 */
class EllipsesLabel extends JLabel
{ 
    /**
     * @param  text  The text to be displayed by the label.
     */
    public EllipsesLabel(String text)
    {
        super(text);
    }

    /**
     * @param  text  The text to be displayed by the label.
     * @param  icon  The image to be displayed by the label.
     * @param  horizontalAlignment  One of the following constants
     *           defined in <code>SwingConstants</code>: 
     *           <code>LEFT</code>,
     *           <code>CENTER</code>,
     *           <code>RIGHT</code>,
     *           <code>LEADING</code> or
     *           <code>TRAILING</code>.
     */
    public EllipsesLabel(String text, Icon icon, int horizontalAlignment)
    {
        super(text, icon, horizontalAlignment);
    }

    /**
     * Modified implementation of JLabel's paint() method to do any modification to
     * the text before displaying.
     */
    @Override
    public void paint(Graphics g)
    {
        // Text is truncated only when the preferred width is larger than the visible width;
        // otherwise the label paints as a normal JLabel.
        Graphics2D g2d = (Graphics2D) g;
        Dimension preferredSize = this.getPreferredSize();
        int availableWidth = this.getVisibleRect().width;
        
        // Do the normal paint method...
        if (preferredSize.getWidth() <= availableWidth)
        {
            super.paint(g);
            return;
        }
        
        // In order to calculate the area for the text and icon the LayoutCompoundLabel
        // needs all this un-necessary stuff.  We are only interested in the text and
        // icon widths.
        ImageIcon icon = (ImageIcon) this.getIcon();
        String text = this.getText();
        String originalText = text;
        Rectangle paintIconR = new Rectangle();
        Rectangle paintTextR = new Rectangle();
        Rectangle paintViewR = new Rectangle();
        Insets paintViewInsets = new Insets(0, 0, 0, 0);
        paintViewR.x = paintViewInsets.left;
        paintViewR.y = paintViewInsets.top;
        // The layout view uses the preferred size, not the visible size, so the measured text
        // width reflects the full, unclipped label.
        paintViewR.width = preferredSize.width - (paintViewInsets.left + paintViewInsets.right);
        paintViewR.height = preferredSize.height - (paintViewInsets.top + paintViewInsets.bottom);

        // Do the loop until we get the fit right.
        int i = 0;
        boolean gotFit = false;
        while (!gotFit)
        {
            SwingUtilities.layoutCompoundLabel(
                    this,
                    g2d.getFontMetrics(),
                    text,
                    icon,
                    this.getVerticalAlignment(),
                    this.getHorizontalAlignment(),
                    this.getVerticalTextPosition(),
                    this.getHorizontalTextPosition(),
                    paintViewR,
                    paintIconR,
                    paintTextR,
                    this.getIconTextGap());

            // Do we have it right?
            if (paintTextR.width + paintIconR.width + paintViewInsets.left + paintViewInsets.right
                    + this.getIconTextGap() < availableWidth)
            {
                gotFit = true;
            }
            else
            // Not right yet.
            {
                // Begin to chop away trying to fit.
                i++;

                // No fit possible.
                if (i >= originalText.length() - 1)
                {
                    gotFit = true;
                    text = "...";
                }
                else
                {
                    // Each pass drops one more trailing character. For example "Paper" with i=1
                    // becomes "Pap...", and with i=2 becomes "Pa...".
                    text = originalText.substring(0, originalText.length() - i - 1) + "...";
                }
            }
        } // End while.

        // So now we have our fit, so we do the paint as usual
        String clippedText = text;
        g.setColor(getForeground());
        if (icon == null)
        {
            // Make the label appear vertically centered when there's only text
            paintTextR.y += g.getFont().getSize() / 2;
        }
        // The y coordinate adds the font size because drawString takes a baseline, while
        // paintTextR.y is the top of the text box.
        g2d.drawString(clippedText, paintTextR.x, paintTextR.y + g.getFont().getSize());

        if (icon != null)
        {
            g.drawImage(icon.getImage(), paintIconR.x, paintIconR.y, null);
        }
    }
}
