package onyx.core.placement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JPanel;

import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.UnitConvert;

/**
 * The Grid class handles painting and computation of a grid system against
 * which tile placement, sizing, resolution, and other operations occur.
 *
 */
public class Grid implements ISubscriber {

    // available settings for the grid
    /** The size of a major grid rectangle.
     * Set in millimeters, with 25.4mm being one inch. */
    private static int majorGridSpacing;
	/** The number of smaller segments within a major grid rectangle. */
	private static int minorSubdivisions;
    /** True if the grid is to be shown. */
	private static boolean showGrid;
    /** Grid logic colors. */
	private static Color gridMajorColor = GridColor.GRAY.major;
    private static Color gridMinorColor = GridColor.GRAY.minor;
    /** True if should snap to grid */
    private static boolean snapToGrid;

    // grid instance settings
    /** Offset to align the grid X */
	private int xOffset;
    /** Offset to align the grid Y */
	private int yOffset;

	/**
	 * Creates a new grid, subscribes it to admin settings changes
	 * and loads the grid options.
	 */
	public Grid() {
        // Subscribes before loading so that settings changes are picked up from now on; the
        // subscription is never removed here, so the messenger keeps this Grid reachable.
        Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
        reloadOptions();
	}

    @Override
    public void receiveMessage(Object sender, Message message) {
        if (message.type.equals(AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED)) {
            reloadOptions();
        }
    }

	public int getMajorSpacing() {
		return majorGridSpacing;
	}

	public int getMinorSubdivisions() {
		return minorSubdivisions;
	}

	/**
	 * @return true if snapping will be in effect
	 */
	public boolean snapToGrid() {
		return snapToGrid;
	}

	/**
	 * @return True if the grid is to be shown.
	 */
	public boolean showGrid() {
		return showGrid;
	}

	/**
	 * Calculates the minor grid size in millimeters: the major spacing divided
     * by the number of minor subdivisions, truncated to whole millimeters.
	 * @return The calculated minor grid size.
	 */
	public int getMinorSpacing() {
		// Integer division of a double then truncation: a 152 mm major spacing with 3 subdivisions
		// gives 50 mm, so three minor cells cover 150 mm and never reach the major line exactly. A
		// zero subdivision count yields infinity, which casts to Integer.MAX_VALUE.
		return (int)(((double)majorGridSpacing) / minorSubdivisions);
	}

	/**
	 * Changes the grid spacing.
	 *
	 * @param majorGridSize The major grid size, measured in millimeters.
     * @param minorGridSize The number of minor subdivisions per major grid.
	 */
	public void setGridSpacing(int majorGridSize, int minorGridSize) {
		majorGridSpacing = majorGridSize;
        minorSubdivisions = minorGridSize;
	}

	/**
	 * Changes the offsets of the grid origin, in millimeters.
	 * @param xoffs The X offset to use.
	 * @param yoffs The Y offset to use.
	 */
	public void setGridOffsets(int xoffs, int yoffs) {
        xOffset = xoffs;
		yOffset = yoffs;
	}

	/**
	 * Given a point, return the closest grid point according to the given
	 * snap location. If the snap location is:
     * <pre>
	 * NONE - no snap applied - return point unchanged
	 * MAJOR_LINES - snap to intersections of major grid lines
	 * MINOR_LINES - snap to intersections of minor grid lines
     * </pre>
     * For each coordinate the grid line at or below the point (relative to the
     * grid offset) is computed; if the next grid line is closer, that one is used.
	 * @param pt Point to transform.
     * @param sl Snap location options
	 * @return Snapped location.
     * @see SnapLocation
	 */
	public Point snapToGrid(Point pt, SnapLocation sl) {
		int x, gs = 0;
		switch (sl) {
            // NONE and any other value return a copy, so callers may modify the result without
            // changing the argument.
            default:
                return new Point(pt);
            case MAJOR_LINES:
                gs = getMajorSpacing();
                break;
            case MINOR_LINES:
                gs = getMinorSpacing();
                break;
		}
		// Rounds down to the grid line at or below the point, measured from the offset. The
		// remainder is made non-negative, so points left of or above the offset also round
		// down. A zero spacing throws ArithmeticException here.
		x = (xOffset + (pt.x - xOffset) - Math.floorMod(pt.x - xOffset, gs));
		int y = (yOffset + (pt.y - yOffset) - Math.floorMod(pt.y - yOffset, gs));
		// Moves to the next line only when it is strictly closer, so a point exactly halfway keeps
		// the lower line. With spacing 50 and offset 0, x=74 stays at 50 and x=76 moves to 100.
		if (Math.abs(pt.x - x) > (Math.abs(pt.x - (x + gs)))) {
			x += gs;
		}
		if (Math.abs(pt.y - y) > (Math.abs(pt.y - (y + gs)))) {
			y += gs;
		}
		return new Point(x, y);
	}

	/**
	 * Given a point, return the closest minor grid point. This is a convenience
     * function to allow a pass through to SnapLocation.MINOR_LINES.
     *
	 * @param pt Point to transform.
	 * @return Snapped location.
     * @see SnapLocation
	 */
	public Point snapToGrid(Point pt) {
		return snapToGrid(pt, SnapLocation.MINOR_LINES);
	}

    /**
     * Paints the grid lines within the intersection of the current clip and
     * the given area. Minor and major lines whose spacing would be smaller
     * than 10 pixels are not painted.
     *
     * @param g The graphics reference for painting the grid.
     * @param res The resolution used for painting the grid.
     * @param area The area of the graphics reference to update.
     * @see java.awt.Rectangle#intersection(Rectangle)
     */
    public void paintGrid(Graphics g, Resolution res, Rectangle area) {
        int minorGridSize;
        int majorGridSize;
        int xoffs, xx;
        int yoffs, yy;
        int k, xend, yend;
        boolean dodrawminorx, dodrawminory, dodrawmajorx, dodrawmajory;
        // minimum grid spacing size in pixels (if gridsize < this, don't paint)
        final int MINIM = 10;
        Rectangle clip, gclip;

        clip = g.getClipBounds();
        // With no clip there is no bounded region to intersect, so nothing is painted.
        if (clip == null) return;

        gclip = clip.intersection(area);
        if (gclip.isEmpty()) return;

        // Narrows the clip to the requested area; the original clip is restored at the end, so
        // every early return must happen before this line.
        g.setClip(gclip);

        xoffs = res.mm2PixelsX(xOffset);
        yoffs = res.mm2PixelsY(yOffset);

        // Lines are drawn in grid-relative coordinates starting at 0, so the graphics origin is
        // shifted by the offset and shifted back before returning.
        if (xoffs != 0) g.translate(xoffs, 0);
        if (yoffs != 0) g.translate(0, yoffs);

        minorGridSize = getMinorSpacing();
        // Each axis is decided separately because the resolution may differ between X and Y; at 96
        // dpi a 5 mm cell is about 19 pixels and is drawn, while 2 mm, about 8 pixels, is skipped.
        dodrawminorx = res.mm2PixelsX(minorGridSize) >= MINIM;
        dodrawminory = res.mm2PixelsY(minorGridSize) >= MINIM;

        if (dodrawminorx || dodrawminory) {
            // extend the painted area up to the next grid line
            xend = res.pixels2mmX(gclip.x + gclip.width);
            xend += minorGridSize - xend % minorGridSize;

            yend = res.pixels2mmY(gclip.y + gclip.height);
            yend += minorGridSize - yend % minorGridSize;

            g.setColor(gridMinorColor);

            if (dodrawminorx) {
                yy = res.mm2PixelsY(yend);
                // Lines always start at grid coordinate 0, not at the clip start, so the cost
                // grows with the far edge of the area; the clip discards what falls outside.
                for (k = 0; k < xend; k += minorGridSize) {
                    xx = res.mm2PixelsX(k);
                    g.drawLine(xx, 0, xx, yy);
                }
            }

            if (dodrawminory) {
                xx = res.mm2PixelsX(xend);
                for (k = 0; k < yend; k += minorGridSize) {
                    yy = res.mm2PixelsY(k);
                    g.drawLine(0, yy, xx, yy);
                }
            }
        }

        // Major lines are painted after the minor ones so that where both coincide the major color
        // shows.
        majorGridSize = majorGridSpacing;
        dodrawmajorx = res.mm2PixelsX(majorGridSize) >= MINIM;
        dodrawmajory = res.mm2PixelsY(majorGridSize) >= MINIM;

        if (dodrawmajorx || dodrawmajory) {
            xend = res.pixels2mmX(gclip.x + gclip.width);
            xend += majorGridSize - xend % majorGridSize;

            yend = res.pixels2mmY(gclip.y + gclip.height);
            yend += majorGridSize - yend % majorGridSize;

            g.setColor(gridMajorColor);
            if (dodrawmajorx) {
                yy = res.mm2PixelsY(yend);
                for (k = 0; k < xend; k += majorGridSize) {
                    xx = res.mm2PixelsX(k);
                    g.drawLine(xx, 0, xx, yy);
                }
            }

            if (dodrawmajory) {
                xx = res.mm2PixelsX(xend);
                for (k = 0; k < yend; k += majorGridSize) {
                    yy = res.mm2PixelsY(k);
                    g.drawLine(0, yy, xx, yy);
                }
            }
        }

        if (xoffs != 0) g.translate(-xoffs, 0);
        if (yoffs != 0) g.translate(0, -yoffs);

        // Restores the caller's clip so later painting on the same Graphics is unaffected.
        g.setClip(clip);
    }

    /**
     * Loads the grid settings from the {@link OnyxApp} properties.
     */
    public static void reloadOptions() {
        // Spacing and subdivision values are static, so reloading or calling setGridSpacing on one
        // Grid changes every Grid. A stored value that is not an integer makes parseInt throw
        // NumberFormatException.
        majorGridSpacing = Integer.valueOf(Integer.parseInt(OnyxApp.getProperty("layout_major_grid_spacing",
                Integer.valueOf(UnitConvert.inches2mm(6.0)).toString())));
        minorSubdivisions = Integer.valueOf(Integer.parseInt(OnyxApp.getProperty("layout_minor_subdivisions",
                Integer.valueOf(3).toString())));
        showGrid = Boolean.parseBoolean(OnyxApp.getProperty("layout_show_grid",
                Boolean.FALSE.toString()));
        GridColor curColor = null;
        // The stored color is matched against each scheme's display color; any value that matches
        // none falls back to GRAY.
        Color displayColor = decodeColor(OnyxApp.getProperty("layout_grid_color",
                encodeColor(GridColor.GRAY.display)));
        // Color.equals also compares alpha, and decodeColor always returns an opaque color, so a
        // match depends only on red, green and blue.
        for (GridColor gridColor : GridColor.values()) {
            if (displayColor.equals(gridColor.display)) {
                curColor = gridColor;
                break;
            }
        }
        if (curColor == null) {
            curColor = GridColor.GRAY;
        }
        gridMajorColor = curColor.major;
        gridMinorColor = curColor.minor;
        snapToGrid = Boolean.parseBoolean(OnyxApp.getProperty("layout_snap_to_grid",
                Boolean.FALSE.toString()));
    }

    private static Color decodeColor(String s) {
        StringTokenizer tok = new StringTokenizer(s, ";");
        // Fewer than three fields yield GRAY's major color, which matches no display color, so
        // reloadOptions falls back to GRAY. A fourth field, the alpha written by encodeColor, is
        // ignored.
        if (tok.countTokens() < 3) {
            return GridColor.GRAY.major;
        }
        int r = Integer.parseInt(tok.nextToken());
        int g = Integer.parseInt(tok.nextToken());
        int b = Integer.parseInt(tok.nextToken());
        return new Color(r, g, b);
    }

    private static String encodeColor(Color color) {
        final String TOKEN = ";";
        StringBuilder r = new StringBuilder();
        // Writes "r;g;b;a", for example "128;128;128;255" for Color.GRAY; decodeColor reads only
        // the first three fields.
        r.append(color.getRed()).append(TOKEN);
        r.append(color.getGreen()).append(TOKEN);
        r.append(color.getBlue()).append(TOKEN);
        r.append(color.getAlpha());
        return r.toString();
    }

    /**
     * Testing function to see if the basics pan out.
     * @param args Unused.
     */
public static void main(String[] args) {
        Grid g = new Grid();
        g.setGridSpacing(UnitConvert.inches2mm(2.0), 5);

        JFrame f = new JFrame();
        f.add(new PaintPanel(g));
        f.setSize(500, 500);
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.setVisible(true);


    }

    /**
     * Color schemes available for the grid.
     */
    public enum GridColor {
        /** Blue grid colors */
        BLUE(Color.BLUE, new Color(96,96,255), new Color(208,208,255)),
        /** Red grid colors */
        RED(Color.RED, new Color(255,96,96), new Color(255,208,208)),
        /** Gray grid colors */
        GRAY(Color.GRAY, new Color(192,192,192), new Color(232,232,232)),
        /** Green grid colors */
        GREEN(Color.GREEN, new Color(96,255,96), new Color(208,255,208)),
        /** Black (shades of black and gray) */
        BLACK(Color.BLACK, new Color(96,96,96), new Color(208,208,208));

        /** The color to be displayed for choosing purposes. */
        public Color display;
        /** The color to paint for the major rectangle lines. */
        public Color major;
        /** The color to paint for the minor rectangle lines. */
        public Color minor;

        private GridColor(Color display, Color major, Color minor) {
            this.display = display;
            this.major = major;
            this.minor = minor;
        }
    }

    /**
     * Where a point is snapped to: no snapping, or the major or minor grid lines.
     */
    public enum SnapLocation {
        /** Snap to no location.  When this location is selected items will be placed exactly where the user drops them. */
        NONE,
        /** Snap to the major grid rectangle lines. */
        MAJOR_LINES,
        /** Snap to the minor grid rectangle lines.  This typically is the default value. */
        MINOR_LINES
    }

    static class PaintPanel extends JPanel {
        Grid grid;
        Rectangle dragRect;
        Resolution res;
        Dimension size;
        Color dragColor;
        {
            res = Resolution.getScreenResolution();
            size = new Dimension(60, 60);
            dragColor = new Color(100, 100, 200, 64);
        }

        public PaintPanel(Grid g) {
            grid = g;
            setBackground(Color.WHITE);
            addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    dragRect = new Rectangle(e.getPoint(), size);
                    repaint();
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    dragRect = null;
                    repaint();
                }
            });
            addMouseMotionListener(new MouseMotionListener() {
                @Override
                public void mouseDragged(MouseEvent e) {
                    Point pt;
                    if ((e.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK) {
                        // The pointer is converted to millimeters, snapped and converted back to
                        // pixels. Ctrl snaps to major lines, Shift disables snapping, and with no
                        // modifier the point snaps to minor lines.
                        pt = res.mm2Pixels(grid.snapToGrid(res.pixels2Hmm(e.getPoint()), SnapLocation.MAJOR_LINES));
                        dragRect = new Rectangle(pt, size);
                    } else if ((e.getModifiers() & InputEvent.SHIFT_MASK) == InputEvent.SHIFT_MASK) {
                        pt = res.mm2Pixels(grid.snapToGrid(res.pixels2Hmm(e.getPoint()), SnapLocation.NONE));
                        dragRect = new Rectangle(pt, size);
                    } else {
                        pt = res.mm2Pixels(grid.snapToGrid(res.pixels2Hmm(e.getPoint()), SnapLocation.MINOR_LINES));
                        dragRect = new Rectangle(pt, size);
                    }
                    repaint();
                }

                @Override
                public void mouseMoved(MouseEvent e) {
                    // unused
                }
            });
        }

        @Override
        public void paint(Graphics g) {
            super.paint(g);
            g.setColor(Color.WHITE);
            // Clears the whole panel before drawing the grid, so lines from an earlier drag
            // position do not remain.
            g.fillRect(0, 0, getWidth(), getHeight());
            grid.paintGrid(g, Resolution.getScreenResolution(), this.getBounds());
            if (dragRect != null) {
                g.setColor(Color.BLACK);
                g.drawRect(dragRect.x, dragRect.y, dragRect.width, dragRect.height);
                g.setColor(dragColor);
                g.fillRect(dragRect.x, dragRect.y, dragRect.width, dragRect.height);
            }
        }
    }

}
