/*
 * Draws a cut file's shapes in blue on a white panel, scaled so the whole page fits the panel. The
 * scale is held in res, which compares the page size in screen pixels with the panel size. Shapes
 * are transformed with res whenever a cut file is set, and resizing recomputes res. The owning
 * dialog's generator must already have its size set, because the scale reads it.
 */
package onyx.core.source.cutting;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JPanel;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutShape;
import onyx.framework.utils.Resolution;

public class CutPathGenerator$CutPathGeneratorDisplayCutDialog$CutFilePanel
        extends JPanel
        implements ComponentListener
{
    public CutPathGenerator$CutPathGeneratorDisplayCutDialog$CutFilePanel(CutPathGenerator$CutPathGeneratorDisplayCutDialog jdialog, CutFile cutfile)
    {
        super();
        dialog = jdialog;
        cutFile = cutfile;
        bgColor = Color.WHITE;
        fgColor = Color.BLUE;
        setBackground(bgColor);
        setCutFileSize(new Dimension(500, 500));
        // This must follow setCutFileSize, which sets res. The 500x500 size is only a starting
        // value until the preview panel sets the real one.
        paths = cutfile.getTransformedShapes(res);
        addComponentListener(this);
    }

    public void setCutFileSize(Dimension dimension1)
    {
        Dimension dimension = getScreenSize();
        Dimension dimension2 = dimension1;
        // Taking the smaller ratio makes both axes fit. A 1000x800 pixel page in a 500x500 panel
        // gives min(0.5, 0.625) = 0.5, which halves the screen resolution on both axes and keeps
        // the aspect ratio.
        double d = Math.min(dimension2.getWidth() / dimension.getWidth(), dimension2.getHeight() / dimension.getHeight());
        res = Resolution.getScreenResolution().getScaledInstance(d, d);
    }

    public void paint(Graphics g)
    {
        super.paint(g);
        Graphics2D g2d = (Graphics2D) g;
        Color color = g2d.getColor();
        g2d.setColor(Color.BLUE);
        for (Iterator i = paths.iterator(); i.hasNext();)
        {
            CutShape cutShape = (CutShape) i.next();
            g2d.draw(cutShape.getShape());
        }

        g2d.setColor(color);
    }

    public Dimension getScreenSize()
    {
        Resolution screenResolution = Resolution.getScreenResolution();
        return new Dimension(screenResolution.mm2PixelsX(dialog.generator.size.getWidthmm()), screenResolution.mm2PixelsX(dialog.generator.size.getHeightmm()));
    }

    public void setSize(Dimension dimension)
    {
        super.setSize(dimension);
        // Pinning preferred, maximum and minimum to the same value keeps a BoxLayout parent from
        // stretching or shrinking the panel.
        setPreferredSize(dimension);
        setMaximumSize(dimension);
        setMinimumSize(dimension);
        setCutFileSize(dimension);
        repaint();
    }

    public void componentResized(ComponentEvent componentevent)
    {
        if (componentevent.getComponent() == this)
        {
            // Re-runs setSize with the actual size so the size constraints and res follow the
            // panel.
            setSize(getSize());
        }
    }

    public void componentMoved(ComponentEvent componentevent)
    {
    }

    public void componentShown(ComponentEvent componentevent)
    {
    }

    public void componentHidden(ComponentEvent componentevent)
    {
    }

    void setCutFile(CutFile newCutFile)
    {
        cutFile = newCutFile;
        // Shapes are transformed once here with the current res and then reused by every paint.
        paths = cutFile.getTransformedShapes(res);
        repaint();
    }
    Color bgColor;
    Color fgColor;
    Resolution res;
    Collection<CutShape> paths;
    CutFile cutFile;
    final CutPathGenerator$CutPathGeneratorDisplayCutDialog dialog;

}
