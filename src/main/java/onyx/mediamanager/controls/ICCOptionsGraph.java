/*
 * Draws a percent-by-percent response graph and reports the cursor's position on it to the owning
 * dialog. Callers pass curves to updateGraph, which stores them and sets the dirty flag. Resizing
 * the panel also sets that flag. Each paint first lays out axes, tick labels and a dashed grid
 * around the plot rectangle. If dirty is set, it then rebuilds the cached curve image at the plot
 * size, and it finally draws that image over the grid. The plot rectangle saved by paint is what
 * the mouse handlers use to turn pixel positions into percentages.
 */
package onyx.mediamanager.controls;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import onyx.framework.localization.LanguageResourceKey;
import onyx.mediamanager.utils.SortablePoint;

/**
 * Curve graph showing output response curves corresponding to current PC and ICC profile.
 */
@LanguageResourceKey("mediamanager/controls")
public class ICCOptionsGraph extends JPanel implements
        MouseListener, MouseMotionListener {

    /**
     * Receives the cursor readout: setMousePos with percentages while the pointer is over the
     * plot, clearMousePos otherwise.
     */
    private OnyxICCOptionsDlg dlg;

    private Font font;
    /**
     * Each inner list is one curve whose x and y run from 0 to 100 percent. The first list is
     * drawn black and the rest gray.
     */
    private ArrayList<ArrayList<SortablePoint>> points = new ArrayList<ArrayList<SortablePoint>>();
    /**
     * Cached curve layer sized to the plot rectangle. It is only rebuilt when dirty is set, so
     * plain repaints reuse it.
     */
    private BufferedImage image;
    /**
     * Recomputed on every paint and read by setMousePos. Until the first paint it is empty, so
     * mouse events before then always clear the readout.
     */
    private Rectangle graphBounds = new Rectangle();
    
    /**
     * Whether images has to be repainted.
     */
    boolean dirty = true;

    /**
     * Graph tick mark size.
     */
    static int MARKER = 3;
    
    /**
     * Graph model spacing size.
     */
    static int SPACER = 4;

    /**
     * Constructor.
     *
     * @param dlg            OnyxIccOptionsDlg, parent.
     */
    public ICCOptionsGraph(final OnyxICCOptionsDlg dlg) {
        super();
        this.dlg = dlg;
        // These insets become the outer margins in paint; with them the left margin is 5 and the
        // top margin is 0.
        setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));

        Font f = new JLabel().getFont();
        // The axis numbers use a font one point smaller than the default label font.
        font = new Font(f.getName(), f.getStyle(), f.getSize() - 1);

        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                // A new size changes the plot rectangle, so the cached image must be rebuilt at
                // the next paint.
                dirty = true;
            }
        });

        addMouseMotionListener(this);
        addMouseListener(this);
    }

    /**
     * Update image with new scaled sample points.
     *
     * @param points            curve sample points.
     */
    public void updateGraph(ArrayList<ArrayList<SortablePoint>> points) {
        this.points = points;
        // The curves are redrawn into the image at the next paint rather than here.
        dirty = true;

        repaint();
    }

    /**
     * Paint axes, grid and response curves.
     *
     * @param g            graphics device to paint on.
     */
    public void paint(Graphics g) {
        super.paint(g);

        Graphics2D g2 = (Graphics2D) g;
        g2.setFont(font);
        FontRenderContext frc = g2.getFontRenderContext();

        int width = getWidth();
        int height = getHeight();
        // With no border, the whole component is used, out to the last pixel column and row.
        int left = 0, top = 0, right = width - 1, bottom = height - 1;


        Border border = getBorder();
        if (border != null) {
            Insets in = border.getBorderInsets(this);
            if (in != null) {
                left = in.left;
                top = in.top;
                right = width - in.right;
                bottom = height - in.bottom;
            }
        }

        //
        // Determine maximum height of the numbers used for the 'percent' axis.
        //
        double maxHeight = 0;
        // Eleven labels, 0 through 100 in steps of 10; list1 is used for the input axis.
        ArrayList<GlyphWrapper> list1 = new ArrayList<GlyphWrapper>();
        for (int i = 0; i <= 100; i += 10) {
            String str = Integer.toString(i);
            GlyphWrapper gw = new GlyphWrapper(str, font, frc);
            list1.add(gw);
            maxHeight = Math.max(maxHeight, gw.bounds.getHeight());
        }
        // The largest label height is rounded up to whole pixels so the bottom margin reserves
        // enough room.
        maxHeight = Math.ceil(maxHeight);
        //
        // Determine maximum width of the numbers used for the 'percent' axis.
        //
        double maxWidth = 0;
        ArrayList<GlyphWrapper> list2 = new ArrayList<GlyphWrapper>();
        for (int i = 0; i <= 100; i += 10) {
            String str = Integer.toString(i);
            GlyphWrapper gw = new GlyphWrapper(str, font, frc);
            list2.add(gw);
            maxWidth = Math.max(maxWidth, gw.bounds.getWidth());
        }
        maxWidth = Math.ceil(maxWidth);

        int graphLeft = left;
        int graphTop = top;
        int graphRight = right;
        int graphBottom = bottom;
        // Keeps half of the "100" label's width free on the right, so the last input label centred
        // on the right edge is not clipped.
        graphRight = (int) (graphRight - Math.ceil(list1.get(list1.size() - 1).bounds.getWidth() / 2.0));

        // Reserves room below the plot for the spacer, the tick, a 2 pixel gap and a label. For
        // example, with a label height of 9 the plot bottom moves up by 4 + 3 + 2 + 9 = 18.
        graphBottom = (int) (graphBottom - (SPACER + MARKER + 2 + maxHeight));
        // Half the label height above the plot lets the "100" output label, centred on the top
        // tick, stay inside the component.
        graphTop = (int) (graphTop + Math.ceil(list2.get(list2.size() - 1).bounds.getHeight() / 2.0));
        // Reserves room on the left for the widest output label plus the spacer, tick and gap.
        graphLeft = (int) (graphLeft + (SPACER + MARKER + 2 + Math.ceil(maxWidth)));

        int graphWidth = graphRight - graphLeft;
        int graphHeight = graphBottom - graphTop;
        // Saved so that setMousePos maps pointer positions against the same rectangle that was
        // just painted.
        graphBounds.setBounds(graphLeft, graphTop, graphWidth, graphHeight);

        // Axes and labels turn light gray when the component is disabled.
        if (isEnabled()) {
            g2.setColor(Color.black);
        } else {
            g2.setColor(Color.lightGray);
        }

        int i = 0;
        //
        // Paint 'input' axis and markers.
        //
        g2.drawLine(graphLeft, graphBottom + SPACER, graphRight, graphBottom + SPACER);
        for (GlyphWrapper gw : list1) {
            // Ticks sit at tenths of the plot width; with graphLeft 40 and graphWidth 200, label
            // index 3 lands at x 100.
            int pos = (int) (graphLeft + i * (double) graphWidth / 10.0);
            g2.drawLine(pos, graphBottom + SPACER, pos, graphBottom + SPACER + MARKER);
            // The label is centred on its tick, with its baseline one label height below the tick
            // end.
            g2.drawString(gw.str, pos - (int) (gw.bounds.getWidth() / 2), (int) (graphBottom + SPACER + MARKER + 2 + maxHeight));
            i++;
        }

        //
        // Paint 'output' axis and markers.
        //
        i = 0;
        g2.drawLine(graphLeft - SPACER, graphTop, graphLeft - SPACER, graphBottom);
        for (GlyphWrapper gw : list2) {
            // Output ticks count upward from the bottom edge, so 0 is at graphBottom and 100 at
            // graphTop.
            int pos = (int) (graphBottom - i * (double) graphHeight / 10.0);
            g2.drawLine(graphLeft - SPACER, pos, graphLeft - SPACER - MARKER, pos);
            // Right-aligns each label against its tick and shifts the baseline down by half the
            // label height to centre it vertically.
            g2.drawString(gw.str, (int) (graphLeft - SPACER - MARKER - 2 - gw.bounds.getWidth()),
                    (int) (pos + gw.bounds.getHeight() / 2.0));
            i++;
        }

        // The white fill is painted after the axes and under the grid, so it covers only the plot
        // area.
        Rectangle r = new Rectangle(graphLeft, graphTop, graphRight - graphLeft, graphBottom - graphTop);
        g2.setColor(Color.white);
        g2.fill(r);
        g2.setColor(new Color(224, 224, 224));
        // A light gray dashed stroke: 2 pixels on, 2 pixels off.
        g2.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1.0f, new float[]{2.0f, 2.0f}, 0));
        //
        // Paint pattern grid lines.
        //
        for (double n = 0.0; n < 1.0; n += 0.1) {
            g2.drawLine(graphLeft, graphTop + (int) (n * (graphBottom - graphTop + 1)),
                    graphRight, graphTop + (int) (n * (graphBottom - graphTop + 1)));
        }
        for (double n = 0.0; n < 1.0; n += 0.1) {
            g2.drawLine(graphLeft + (int) (n * (graphRight - graphLeft + 1)), graphTop,
                    graphLeft + (int) (n * (graphRight - graphLeft + 1)), graphBottom);
        }

        if (isEnabled()) {
            g2.setColor(Color.black);
        } else {
            g2.setColor(Color.lightGray);
        }
        // The curve image takes the plot's current size, so a resize or new data yields a matching
        // image.
        if (dirty) {
            calculateCurves(graphRight - graphLeft, graphBottom - graphTop);
        }
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Curves are drawn at 80 percent opacity over the grid, so grid lines show faintly through
        // them.
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
        g2.drawImage(image, graphLeft, graphTop, null);

        //
        // Paint bounding rectangle.
        //
        g2.setStroke(new BasicStroke(1.0f));
        g2.drawRect(graphLeft, graphTop, graphRight - graphLeft, graphBottom - graphTop);
    }

    /**
     * Paint response curves on image.
     *
     * @param width            width of the image.
     * @param height           height of the image.
     */
    private void calculateCurves(int width, int height) {
        // A fresh transparent image is created on every rebuild. BufferedImage rejects a width or
        // height of zero or less, so the plot must have a positive size.
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        // This returns before dirty is cleared, so with no curves every paint rebuilds the blank
        // image.
        if (points.size() == 0) {
            return;
        }
        Graphics2D g2 = (Graphics2D) image.getGraphics();

        for (ArrayList<SortablePoint> pts : points) {
            GeneralPath path = new GeneralPath();
            // Each curve starts at the bottom-left corner, the 0 percent input and output point.
            path.moveTo(0, height);

            for (Point2D.Double pt : pts) {
                // Converts percent to pixels with y flipped; for width 200, height 150 and point
                // (50, 40), the result is x 100 and y 150 − 60 = 90.
                path.lineTo(width * pt.getX() / 100.0, height - height * pt.getY() / 100.0);
            }
            // The first curve in the list (matched by equals) is drawn black to set it apart; the
            // others are gray.
            if (points.indexOf(pts) == 0) {
                g2.setColor(Color.black);
            } else {
                g2.setColor(Color.gray);
            }
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setStroke(new BasicStroke(1.5f));
            g2.draw(path);
        }
        // Clearing the flag lets later paints reuse this image until new data or a resize arrives.
        dirty = false;
    }

    /*
     * @see java.awt.Component#getPreferredSize()
     */
    public Dimension getPreferredSize() {
        // A fixed preferred size of 275 by 275 pixels is reported, whatever the curves or labels
        // are.
        return new Dimension(275, 275);
    }

    /*
     * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
     */
    public void mouseDragged(MouseEvent e) {
    }

    /**
     * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
     */
    public void mouseMoved(MouseEvent e) {
        // Tracks the pointer so the dialog's readout follows it continuously.
        setMousePos(e);
    }

    /**
     * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
     */
    public void mouseEntered(MouseEvent e) {
        setMousePos(e);
    }

    /**
     * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
     */
    public void mouseExited(MouseEvent e) {
        // The exit point normally lies outside the plot rectangle, so this clears the readout.
        setMousePos(e);
    }

    /**
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    public void mousePressed(MouseEvent e) {
    }

    /**
     * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    public void mouseReleased(MouseEvent e) {
    }

    /*
     * Report the graph position (in percent) under the mouse to the parent dialog,
     * or clear it when the mouse is outside the graph.
     */
    private void setMousePos(MouseEvent e) {
        if (graphBounds.contains(e.getPoint())) {
            // Maps x across the plot to 0–100; with graphBounds.x 40 and width 200, a pointer at x
            // 140 gives round(100 × 100 / 200) = 50.
            long input = Math.round((double) 100 * (e.getX() - graphBounds.x) / graphBounds.width);
            // Y is inverted so the top is 100; with graphBounds.y 20 and height 200, a pointer at
            // y 70 gives round(100 × (1 − 50/200)) = 75.
            long output = Math.round((double) 100 * (1.0 - (double) (e.getY() - graphBounds.y) / graphBounds.height));
            dlg.setMousePos(input, output);
        } else {
            dlg.clearMousePos();
        }
    }

    /**
     * Axis label text together with its rendered bounds.
     */
    static class GlyphWrapper {
        String str;
        Rectangle2D bounds;

        GlyphWrapper(String str, Font font, FontRenderContext frc) {
            this.str = str;
            // Visual bounds are the tight ink box of the glyphs, which the layout uses for label
            // widths and heights.
            bounds = font.createGlyphVector(frc, str).getVisualBounds();
        }
    }
}
