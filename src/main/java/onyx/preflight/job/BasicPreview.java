package onyx.preflight.job;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

import onyx.core.page.IPageTile;
import onyx.framework.controls.ImageScrollRuler;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.utils.Resolution;

/**
 * The preview of a nest: the pages in a scroll pane with rulers.
 */
public class BasicPreview extends JPanel implements IVisualProxy {

    private final PageManager pageManager;
    private final ImageScrollRuler scrollPane;
    private final PagePreviewPanel previewPanel;

    /** The area a dragged tile would take, in preview pixels, or null. */
    private Rectangle tempHighlightArea;

    public BasicPreview(PageManager pageManager) {
        this.pageManager = pageManager;
        setLayout(new BorderLayout());
        scrollPane = new ImageScrollRuler();
        previewPanel = new PagePreviewPanel(this, pageManager);
        scrollPane.setViewportView(previewPanel);
        scrollPane.setZoom(pageManager.getZoom());
        add(scrollPane, BorderLayout.CENTER);

        // the page's mouse events (in page coordinates) and the panel's keys go to the panel
        MouseInputAdapter pageEvents = new MouseInputAdapter() {
            public void mousePressed(MouseEvent e) {
                previewPanel.mousePressed(e);
            }

            public void mouseReleased(MouseEvent e) {
                previewPanel.mouseReleased(e);
            }

            public void mouseExited(MouseEvent e) {
                previewPanel.mouseExited(e);
            }

            public void mouseDragged(MouseEvent e) {
                previewPanel.mouseDragged(e);
            }

            public void mouseMoved(MouseEvent e) {
                previewPanel.mouseMoved(e);
            }
        };
        previewPanel.pagePreviewUI.addMouseListener(pageEvents);
        previewPanel.pagePreviewUI.addMouseMotionListener(pageEvents);
        previewPanel.addKeyListener(previewPanel);
    }

    public JComponent getComponent() {
        return this;
    }

    /** Follows the page's zoom and size. */
    public void updateProxy(Object data) {
        scrollPane.setZoom(pageManager.getZoom());
        previewPanel.updateSize();
        previewPanel.repaint();
    }

    public double getZoom() {
        return pageManager.getZoom();
    }

    /**
     * Marks (or, with null, unmarks) the area a dragged tile would take.
     */
    public void updateTempHighlightArea(Rectangle area) {
        tempHighlightArea = area == null ? null : new Rectangle(area);
        scrollPane.drawDashRect(tempHighlightArea != null);
    }

    /**
     * Zooms so that the first selected tile fills the view, and scrolls to it.
     */
    public void zoomTileToFit() {
        ArrayList<IPageTile> active = pageManager.getActiveTiles();
        if (active.isEmpty()) {
            return;
        }
        IPageTile tile = active.get(0);
        Resolution screenRes = Resolution.getScreenResolution();
        Dimension size = tile.getSize();
        Rectangle view = scrollPane.getViewport().getViewRect();
        double zx = view.width / (double) Math.max(1, screenRes.mm2PixelsX(size.width));
        double zy = view.height / (double) Math.max(1, screenRes.mm2PixelsY(size.height));
        double zoom = Math.max(pageManager.getMinimumZoom(), Math.min(pageManager.getMaximumZoom(), Math.min(zx, zy)));
        pageManager.setZoom(zoom);
        updateProxy(null);
        Point p = pageManager.getPagePreviewUI().mapLocationToPoint(tile.getPlacement());
        p.translate(previewPanel.getPageLocation().x, previewPanel.getPageLocation().y);
        previewPanel.scrollRectToVisible(new Rectangle(p.x, p.y, view.width, view.height));
    }
}
