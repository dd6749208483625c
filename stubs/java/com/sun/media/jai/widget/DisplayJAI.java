// Stand-in for JAI's com.sun.media.jai.widget (which no registry serves), written from its callers.
package com.sun.media.jai.widget;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.RenderedImage;
import javax.swing.JPanel;

/** A panel that paints a RenderedImage at its top left corner. */
public class DisplayJAI extends JPanel
{
    protected RenderedImage source;

    public DisplayJAI()
    {
    }

    public DisplayJAI(RenderedImage image)
    {
        set(image);
    }

    public void set(RenderedImage im)
    {
        source = im;
        if (im != null)
            setPreferredSize(new Dimension(im.getWidth(), im.getHeight()));
        revalidate();
        repaint();
    }

    public RenderedImage getSource()
    {
        return source;
    }

    protected synchronized void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        if (source != null)
            ((Graphics2D) g).drawRenderedImage(source,
                AffineTransform.getTranslateInstance(-source.getMinX(), -source.getMinY()));
    }
}
