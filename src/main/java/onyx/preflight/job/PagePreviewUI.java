package onyx.preflight.job;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import onyx.core.padding.Padding;
import onyx.core.page.IPageTile;
import onyx.core.placement.IPlacementTile;
import onyx.core.placement.PlacementLocation;
import onyx.core.source.ISourceTile;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIType;
import onyx.framework.utils.Resolution;

/**
 * The pages of a nest drawn one below the other, with a component for each placed tile. Page
 * locations are in mm from the page's corner; the view maps them to pixels at the screen
 * resolution and the page's zoom.
 */
public class PagePreviewUI extends JPanel implements IVisualProxy {

    /** Pixels between two pages. */
    static final int PAGE_GAP = 20;

    private final PageManager pageManager;

    private final Resolution screenRes = Resolution.getScreenResolution();

    public PagePreviewUI(PageManager pageManager) {
        this.pageManager = pageManager;
        // With no layout manager, each child is placed by setBounds in updateProxy.
        setLayout(null);
        setOpaque(false);
    }

    public JComponent getComponent() {
        return this;
    }

    /**
     * Puts a component for each placed tile at the tile's place.
     */
    public void updateProxy(Object data) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    updateProxy(null);
                }
            });
            return;
        }
        removeAll();
        for (IPageTile tile : pageManager.getAllPageTiles()) {
            PlacementLocation location = tile.getPlacement();
            // A negative page means the tile is not placed, so it is not shown.
            if (location.getPage() < 0) {
                continue;
            }
            Component c = tile.createProxy(PageManager.PAGE_PREVIEW, UIType.UI_NORMAL);
            Point p = mapLocationToPoint(location);
            Dimension size = tile.getSize();
            Rectangle bounds = new Rectangle(p.x, p.y, toPixelsX(size.width), toPixelsY(size.height));
            // a source tile's canvas shows the image inside the tile's padding (marks, bleed)
            if (tile instanceof ISourceTile) {
                // The padding is in pixels for this resolution and zoom. x and y move by the left
                // and top pads, and width and height shrink by the whole X and Y pads.
                Padding pad = ((ISourceTile) tile).getPadding().getPixelPadding(screenRes, pageManager.getZoom());
                bounds.x += pad.getLeftPad();
                bounds.y += pad.getTopPad();
                bounds.width -= pad.getXPad();
                bounds.height -= pad.getYPad();
            }
            c.setBounds(bounds);
            add(c);
        }
        // The size changes with tiles, zoom and page size, so it is set again here.
        setSize(getPreferredSize());
        revalidate();
        repaint();
    }

    private int toPixelsX(int mm) {
        // Screen pixels are scaled by zoom and truncated: 100 pixels at zoom 0.5 gives 50.
        return (int) (screenRes.mm2PixelsX(mm) * pageManager.getZoom());
    }

    private int toPixelsY(int mm) {
        return (int) (screenRes.mm2PixelsY(mm) * pageManager.getZoom());
    }

    private int toMMX(int pixels) {
        // This is the inverse: it divides by zoom and rounds before converting, so a round trip
        // can be off by a unit.
        return screenRes.pixels2mmX((int) Math.round(pixels / pageManager.getZoom()));
    }

    private int toMMY(int pixels) {
        return screenRes.pixels2mmY((int) Math.round(pixels / pageManager.getZoom()));
    }

    /** The number of pages shown: every page a tile is placed on, at least one. */
    private int getPageCount() {
        // At least one page is shown, even with nothing placed.
        return Math.max(1, pageManager.getMaxPage() + 1);
    }

    /**
     * The page's size in mm: the paper, grown to hold the print on a roll.
     */
    private Dimension getPageSizeMM(int page) {
        // A copy, so growing its height leaves the printer's page size unchanged.
        Dimension paper = new Dimension(pageManager.getPrinterSettings().getPageSize().getPaperSize());
        Rectangle print = pageManager.getPrintBoundingBox(page);
        // A page grows to the bottom of the print: paper 297 high with print y 10 and height 400
        // gives 410.
        paper.height = Math.max(paper.height, print.y + print.height);
        return paper;
    }

    /** The top of a page, in pixels. */
    private int getPageTop(int page) {
        // Each earlier page adds its height plus a gap. With pages of 500 and 600 pixels, page 2
        // starts at 500+20+600+20 = 1140.
        int top = 0;
        for (int i = 0; i < page; i++) {
            top += toPixelsY(getPageSizeMM(i).height) + PAGE_GAP;
        }
        return top;
    }

    @Override
    public Dimension getPreferredSize() {
        int width = 0;
        int height = 0;
        int pages = getPageCount();
        for (int i = 0; i < pages; i++) {
            Dimension size = getPageSizeMM(i);
            width = Math.max(width, toPixelsX(size.width));
            // The gap only counts between pages, not after the last one.
            height += toPixelsY(size.height) + (i > 0 ? PAGE_GAP : 0);
        }
        return new Dimension(width, height);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int pages = getPageCount();
        for (int i = 0; i < pages; i++) {
            Dimension size = getPageSizeMM(i);
            int top = getPageTop(i);
            g.setColor(Color.WHITE);
            g.fillRect(0, top, toPixelsX(size.width), toPixelsY(size.height));
            Rectangle area = getPlacementAreaForPage(i);
            g.setColor(Color.LIGHT_GRAY);
            g.drawRect(toPixelsX(area.x), top + toPixelsY(area.y), toPixelsX(area.width), toPixelsY(area.height));
        }
    }

    /**
     * @return the pixel point of a page location
     */
    public Point mapLocationToPoint(PlacementLocation location) {
        Point p = location.getLocation();
        // A tile on a negative page is mapped onto page 0.
        return new Point(toPixelsX(p.x), getPageTop(Math.max(0, location.getPage())) + toPixelsY(p.y));
    }

    /**
     * @return the page location of a pixel point; points below the last page belong to it
     */
    public PlacementLocation mapPointToLocation(Point point) {
        int pages = getPageCount();
        int page = 0;
        int top = 0;
        // A gap belongs to the page above it, and the last page takes every point below it. y in
        // mm can therefore exceed the page height.
        while (page < pages - 1) {
            int next = top + toPixelsY(getPageSizeMM(page).height) + PAGE_GAP;
            if (point.y < next) {
                break;
            }
            top = next;
            page++;
        }
        // x is not clamped, so points left of the page give negative mm.
        return new PlacementLocation(page, new Point(toMMX(point.x), toMMY(point.y - top)));
    }

    /**
     * @return the area of a page that tiles may be placed in, in mm
     */
    public Rectangle getPlacementAreaForPage(int page) {
        // Every page uses the same area; the page number is not used.
        return pageManager.getTileArea();
    }

    /**
     * @return where a tile dropped at the location would go, in mm on its page
     */
    public Rectangle getDropRectangle(IPlacementTile tile, PlacementLocation location, int columns) {
        return pageManager.getPageLayoutManager().getDropRectangle(tile, location, columns);
    }

    /**
     * @return where a group of tiles dropped at the location would go, or null when the layout
     *         does not place groups
     */
    public Rectangle getDropRectangle(PlacementLocation location, Dimension size, HashMap<IPageTile, PlacementLocation> mask) {
        return pageManager.getPageLayoutManager().getDropRectangle(location, size, mask);
    }
}
