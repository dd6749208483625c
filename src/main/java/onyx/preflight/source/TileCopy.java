/*
 * Stands for one copy of a parent Tile: nearly every query and action is forwarded to the parent,
 * while the copy number, placement, selection and scalable flag are held here under a private
 * lock. The copy listens to its parent, so a change reported for the parent queues a refresh of
 * this copy's canvas on the Swing event thread. The canvas is created lazily by createProxy and
 * brought up to date before it is returned. Updates from setSelected or from parent events are
 * skipped until a canvas exists. cleanup detaches the copy first and then cleans up the parent.
 */
package onyx.preflight.source;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import onyx.core.cutfile.CutShape;
import onyx.core.marks.OverlapMarkInfo;
import onyx.core.padding.Padding;
import onyx.core.page.PreviewMode;
import onyx.core.placement.PlacementLocation;
import onyx.core.process.IRipable;
import onyx.core.source.ISource;
import onyx.core.source.ISourcePage;
import onyx.core.source.ISourceTile;
import onyx.core.source.SourceTileChangeListener;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.WeakReferenceTileCache;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.RotateFlip;

/**
 * Represents a copy of a single area tile.
 * 
 * Most methods delegate to the parent tile; the copy keeps its own copy number,
 * placement, selection and scalable state.
 */
public class TileCopy implements ISourceTile, SourceTileChangeListener {
    /** Most other methods just call the method of this tile. */
    private final Tile parentTile;

    /** Lock for the other variables. */
    private final Object lock = new Object();

    /** This tile's placement location. */
    private PlacementLocation location;

    /** Number of this copy (the index). */
    private int copy;

    /** Reference to the canvas associated with this copy. */
    private transient TileCanvas proxy;

    /**
     * Selection belongs to each copy: it starts from the parent's state in the constructor and
     * afterwards changes only through setSelected.
     */
    private boolean selected;

    /**
     * Held per copy and true by default; the canvas reads it through isScalable to decide whether
     * to draw the image boundary and resize handles.
     */
    private boolean scalable;

    /**
     * Create a copy.
     */
    public TileCopy(Tile parentTile, int num) {
        scalable = true;

        this.parentTile = parentTile;
        copy = num;
        // Starts at the origin with the given first argument, until setPlacement replaces it;
        // getArea takes its x and y from here.
        location = new PlacementLocation(-1, new Point(0, 0));

        selected = this.parentTile.isSelected();

        // From here on the parent holds a reference to this copy, until cleanup removes it.
        this.parentTile.addSourceTileChangeListener(this);
    }

    /** Add a change listener to the tile. */
    public void addSourceTileChangeListener(SourceTileChangeListener listener) {
        // The listener goes onto the parent, so it hears parent changes; changing this copy's own
        // number, placement or selection does not notify it.
        parentTile.addSourceTileChangeListener(listener);
    }

    /** Get this copy's value. */
    @Override
    public int getCopy() {
        synchronized (lock) {
            return copy;
        }
    }

    @Override
    public Dimension getImgSize() {
        return parentTile.getImgSize();
    }

    @Override
    public Point getIndex() {
        return parentTile.getIndex();
    }

    @Override
    public int getNumSamples() {
        return parentTile.getNumSamples();
    }

    @Override
    public Point getOffset() {
        return parentTile.getOffset();
    }

    public OverlapMarkInfo getOverlapMarkInfo() {
        return parentTile.getOverlapMarkInfo();
    }

    @Override
    public Padding getPadding() {
        return parentTile.getPadding();
    }

    @Override
    public int[] getPixel(int x, int y) {
        return parentTile.getPixel(x, y);
    }

    @Override
    public ISource getSource() {
        return parentTile.getSource();
    }

    @Override
    public ISourcePage getSourcePage() {
        return parentTile.getSourcePage();
    }

    /** Pass the refresh request on to the parent tile. */
    public void refreshRequested() {
        parentTile.refreshRequested();
    }

    /** Remove a listener. */
    public void removeSourceTileChangeListener(SourceTileChangeListener listener) {
        parentTile.removeSourceTileChangeListener(listener);
    }

    /** Set the copy number of this tile. */
    @Override
    public void setCopy(int c) {
        synchronized (lock) {
            copy = c;
        }
    }

    /** Pass the zoom change on to the parent tile. */
    @Override
    public void zoomChanged() {
        parentTile.zoomChanged();
    }

    /** Create a proxy for this tile. */
    @Override
    public JComponent createProxy(UIProperty prop, UIType type) {
        final IVisualProxy proxy;
        // Only one canvas is built per copy, and the lock makes racing callers share it. It is
        // built around this copy, not the parent, so it shows this copy's selection and scalable
        // state while using the parent's tile cache.
        synchronized (lock) {
            if (this.proxy == null) {
                this.proxy = new TileCanvas(this, parentTile.getTileCache());
            }

            proxy = this.proxy;
        }

        // The canvas must be updated on the event thread. From any other thread, invokeAndWait
        // blocks until the update has run. If the wait throws, the exception is dropped and the
        // component is returned anyway.
        if (SwingUtilities.isEventDispatchThread()) {
            proxy.updateProxy(this);
        }
        else {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        proxy.updateProxy(TileCopy.this);
                    }
                });
            }
            catch (Exception e) {
            }
        }

        return proxy.getComponent();
    }

    /** Stop listening and cleanup the parent tile. */
    @Override
    public void cleanup() {
        // Listening stops before the parent's cleanup, so parent events no longer reach this
        // copy's canvas.
        parentTile.removeSourceTileChangeListener(this);
        parentTile.cleanup();
    }

    @Override
    public double getCurrentZoom() {
        return parentTile.getCurrentZoom();
    }

    @Override
    public String getDescription() {
        return parentTile.getDescription();
    }

    @Override
    public PreviewMode getPreviewMode() {
        return parentTile.getPreviewMode();
    }

    @Override
    public ISourceImage getPreviewSourceImage() {
        return parentTile.getPreviewSourceImage();
    }

    @Override
    public ISourceImage getPrintSourceImage(Resolution res) {
        return parentTile.getPrintSourceImage(res);
    }

    @Override
    public ISourceImage getStubSourceImage() {
        return parentTile.getStubSourceImage();
    }

    @Override
    public boolean isMoveable() {
        return parentTile.isMoveable();
    }

    @Override
    public boolean isSelectable() {
        return parentTile.isSelectable();
    }

    @Override
    public boolean isSelected() {
        synchronized (lock) {
            return selected;
        }
    }

    @Override
    public void setMoveable(boolean moveable) {
        parentTile.setMoveable(moveable);
    }

    @Override
    public void setSelected(boolean sel) {
        // The lock is released before the update is queued. The canvas reads the new value later
        // through isSelected on the event thread.
        synchronized (lock) {
            selected = sel;
        }
        updateProxy(null);
    }

    @Override
    public Rectangle getArea() {
        synchronized (lock) {
            // Combines this copy's own position with the parent's size. For example, a location of
            // (10, 20) and a parent size of 100x50 give the rectangle (10, 20, 100, 50). A new
            // Rectangle is built on each call.
            return new Rectangle(new Point(location.getX(), location.getY()), parentTile
                    .getSize());
        }
    }

    @Override
    public PlacementLocation getPlacement() {
        synchronized (lock) {
            // Returns the stored object itself, so changes made to it by a caller change this
            // copy's placement.
            return location;
        }
    }

    @Override
    public Dimension getSize() {
        return parentTile.getSize();
    }

    public boolean isAbleToOverlap() {
        return parentTile.isAbleToOverlap();
    }

    @Override
    public void setPlacement(PlacementLocation pl) {
        synchronized (lock) {
            location = pl;
        }
    }

    @Override
    public Collection<IRipable> getAllRipables() {
        return parentTile.getAllRipables();
    }

    // schedules an update of the canvas on the event dispatch thread.
    private void updateProxy(final Object arg) {
        // The canvas reference is read under the lock and used outside it. invokeLater returns at
        // once, so the canvas updates after this method has returned. Before createProxy runs
        // there is no canvas, and nothing is queued.
        final TileCanvas proxy;
        synchronized (lock) {
            proxy = this.proxy;
        }
        if (proxy == null) {
            return;
        }

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                proxy.updateProxy(arg);
            }
        });
    }

    public WeakReferenceTileCache getTileCache() {
        return this.parentTile.getTileCache();
    }

    @Override
    public void setBottomOverlap(boolean bo) {
        parentTile.setBottomOverlap(bo);
    }

    @Override
    public void setLeftOverlap(boolean lo) {
        parentTile.setLeftOverlap(lo);
    }

    @Override
    public void setRightOverlap(boolean ro) {
        parentTile.setRightOverlap(ro);
    }

    @Override
    public void setTopOverlap(boolean topO) {
        parentTile.setTopOverlap(topO);
    }

    @Override
    public Collection<CutShape> getCutPaths() {
        return parentTile.getCutPaths();
    }

    @Override
    public boolean hasWeedBorder() {
        return parentTile.hasWeedBorder();
    }

    @Override
    public boolean isScalable() {
        // Separate from the parent's scalable state, so each copy can allow or block resizing on
        // its own.
        synchronized (lock) {
            return scalable;
        }
    }

    @Override
    public void setScalable(boolean s) {
        synchronized (lock) {
            scalable = s;
        }
    }

    @Override
    public String toString() {
        return parentTile.toString();

    }

    /** Update the cached proxy from the parent tile. */
    @Override
    public void sourceTileChanged(ISourceTile tile, boolean repaint) {
        // Events about other tiles are ignored. The repaint flag is not consulted, so every event
        // from the parent queues a canvas update.
        if (!tile.equals(parentTile))
            return;

        updateProxy(null);
    }

    public void flipTileHorizontal() {
        parentTile.flipTileHorizontal();

    }

    public void flipTileVertical() {
        parentTile.flipTileVertical();
    }

    @Override
    public RotateFlip getRotateFlip() {
        return parentTile.getRotateFlip();
    }

    public void setRotateFlip(RotateFlip rotateFlip) {
        parentTile.setRotateFlip(rotateFlip);

    }
}
