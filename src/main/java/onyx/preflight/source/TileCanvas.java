package onyx.preflight.source;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;

import javax.media.jai.PlanarImage;
import javax.swing.JComponent;
import javax.swing.Timer;

import onyx.core.cutfile.CutShape;
import onyx.core.padding.Padding;
import onyx.core.page.IPageTile;
import onyx.core.page.PreviewMode;
import onyx.core.source.ISourceTile;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.ImageRenderingCanvas;
import onyx.framework.ui.ImageRenderingPolicy;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.TileKey;
import onyx.framework.utils.ColorStrings;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.Resolution;

/** TileCanvas
 *  
 * Draws the image of a tile and displays cut paths over the image.
 */

public class TileCanvas extends ImageRenderingCanvas implements ActionListener, HierarchyListener,
        PreferenceChangeListener, IVisualProxy {

    /**
     * Shared by every canvas: one timer fires actionPerformed on each canvas whose listener
     * hierarchyChanged has registered, so starting or stopping it affects all canvases at once.
     */
    private static Timer timer;
    private int offset;
    private boolean animate;

    /** Color for drawing cut paths. */
    private static Color pathColor;

    /** Description of the tile. */
    private String tileDescription;

    // lock used for locking widget updates
    private final Object tileLock = new Object();

    /** Used for size of tile handler */
    public static int HANDLE = 7;

    /** The tile for which this canvas draws graphics. */
    private IPageTile tile;

    /** Flag controlling whether or not I paint the tile outline. */
    private boolean drawTileOutline = false;

    /** Flag controlling whether the tile is a basic tile or a source tile. */
    private boolean isSourceTile;

    /** Number of milliseconds between animation timer events. */
    private static final int TIMER_DELAY = 300;

    /** Source image we'll draw on the screen. */
    private ISourceImage previewSourceImage;

    /** Stub source image we'll draw on the screen. */
    private ISourceImage stubSourceImage;

    /** Flag for drawing cut paths on the canvas.  The default is false. */
    private boolean enableCutPaths;

    /** Cut paths to draw over the image on the canvas. */
    private Collection<CutShape> cutPaths;

    /** Flag set true if the tile needs a weed border. */
    private boolean hasWeedBorder;

    /** Create a new tile canvas for the tile specified. */
    public TileCanvas(IPageTile tile, Map<TileKey, Future<BufferedImage>> map) {
        // This constructor hands the tile image cache to the superclass; the constructor at 121
        // does not, and otherwise the two set the same state.
        super(map, tile.getDescription());

        animate = false;
        enableCutPaths = false;
        hasWeedBorder = false;

        this.tile = tile;
        addHierarchyListener(this);
        if (this.tile instanceof ISourceTile)
            isSourceTile = true;

        // The colour is read from preferences only once per class; later changes arrive through
        // preferenceChange.
        if (pathColor == null)
            pathColor = ColorStrings.getColor(OnyxApp.getProperty("path_color", "0,0,255"));

        drawTileOutline = Boolean.parseBoolean(OnyxApp.getProperty("show_tile_outlines",
                "true"));

        offset = 0;
        if (timer == null) {
            timer = new Timer(TileCanvas.TIMER_DELAY, this);
        }

        animatePaths(Boolean.parseBoolean(OnyxApp.getProperty("animate_cut_paths", "false")));
    }

    public TileCanvas(IPageTile tile) {
        super(tile.getDescription());

        animate = false;
        enableCutPaths = false;
        hasWeedBorder = false;

        this.tile = tile;
        addHierarchyListener(this);
        if (this.tile instanceof ISourceTile)
            isSourceTile = true;

        if (pathColor == null)
            pathColor = ColorStrings.getColor(OnyxApp.getProperty("path_color", "0,0,255"));

        drawTileOutline = Boolean.parseBoolean(OnyxApp.getProperty("show_tile_outlines",
                "true"));

        offset = 0;
        if (timer == null) {
            timer = new Timer(TileCanvas.TIMER_DELAY, this);
        }

        animatePaths(Boolean.parseBoolean(OnyxApp.getProperty("animate_cut_paths", "false")));

    }

    /** Get the tile the resolution independent canvas is drawing */
    public IPageTile getTile() {
        return tile;
    }

    public boolean isHighRes() {
        return hasImage();
    }

    /** Paint the tile image once its loaded. */
    @Override
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;

        super.paint(g);

        // widen the clip so the resize handles at the edges are not cut off
        Shape orig_clip = g.getClip();
        // Handles are centred on the image corners, so half of each one lies outside the image;
        // widening by HANDLE / 2 (3 for HANDLE 7) on every side keeps them whole. The original
        // clip is restored at the end of paint.
        Rectangle bounds = g.getClip().getBounds();

        bounds.x -= (HANDLE / 2);
        bounds.y -= (HANDLE / 2);
        bounds.width += 2 * (HANDLE / 2);
        bounds.height += 2 * (HANDLE / 2);

        g.setClip(bounds);

        if (enableCutPaths)
            drawCutImage(g2);

        if (drawTileOutline)
            paintTileOutline(g2);

        if (tile.isSelected())
            drawSelectedOverlay(g2);

        g.setClip(orig_clip);
    }

    // paints the image being moved.
    public void paintDraggingTile(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;

        super.paint(g);

        if (enableCutPaths)
            drawCutImage(g2);

    }

    /*
     * Called by paint(), draws the dotted border and, for scalable source
     * tiles, the image boundary and the resize handlers
     */
    private void drawSelectedOverlay(Graphics2D g2) {
        // do the resize handler thing
        if (tile instanceof ISourceTile) {
            ISourceTile tile = (ISourceTile) this.tile;
            boolean scalable = tile.isScalable();

            if (scalable) {
                Resolution res = Resolution.getScreenResolution();

                // Get the tile padding based on the current zoom level.
                Padding pad = tile.getPadding().getPixelPadding(res,
                        this.tile.getCurrentZoom());

                // draw handles
                Color savedColor = g2.getColor();

                g2.setColor(Color.GRAY);

                // point of origin is the top left corner of the image.
                // resize handlers are rectangles of size HANDLE x HANDLE
                // positioned at the 4 corners and, if allowed, at the
                // midpoint of each side. Handlers take padding into account.

                int maxX, maxY, midX, midY;

                // set the maximum boundary
                maxX = this.getWidth() - 1;
                maxY = this.getHeight() - 1;

                // size of the tile image in pixels, taken from its mm size
                // at the current zoom.
                midX = res.mm2PixelsX((int) (tile.getImgSize().width * this.tile
                        .getCurrentZoom()));
                midY = res.mm2PixelsY((int) (tile.getImgSize().height * this.tile
                        .getCurrentZoom()));

                // RENDER!
                g2.translate(pad.getLeftPad(), pad.getTopPad());

                // draw image boundary rectangle
                g2.drawRect(0, 0, midX - 1, midY - 1);

                // we draw handlers starting from the top left corner of image

                // top left
                g2.drawRect(-HANDLE / 2, -HANDLE / 2, HANDLE - 1, HANDLE - 1);
                // top right
                g2.drawRect(midX - 1 - HANDLE / 2, -HANDLE / 2, HANDLE - 1, HANDLE - 1);
                // bottom left
                g2.drawRect(-HANDLE / 2, midY - 1 - HANDLE / 2, HANDLE - 1, HANDLE - 1);
                // bottom right
                g2.drawRect(midX - 1 - HANDLE / 2, midY - 1 - HANDLE / 2, HANDLE - 1,
                        HANDLE - 1);

                // draw the middle handles only if the page allows disproportional
                // scaling and the canvas, less padding, is wider or taller
                // than 3x HANDLE widths.
                if (tile.getSourcePage().getAllowDisproScaling()) {
                    // Middle handles appear only when the canvas, less its padding, is more than 3
                    // * HANDLE (21 px) in that direction, so they cannot crowd the corner handles.
                    if (maxX - pad.getXPad() > 3 * HANDLE) {
                        // draw the two "horizontal" middle handlers since we
                        // can scale "horizontally"
                        // top middle
                        g2.drawRect(midX / 2 - HANDLE / 2, -HANDLE / 2, HANDLE - 1,
                                HANDLE - 1);
                        // bottom middle
                        g2.drawRect(midX / 2 - HANDLE / 2, midY - 1 - HANDLE / 2,
                                HANDLE - 1, HANDLE - 1);
                    }

                    if (maxY - pad.getYPad() > 3 * HANDLE) {
                        // draw the two "vertical" middle handlers since we can
                        // scale "vertically"
                        // left middle
                        g2.drawRect(-HANDLE / 2, midY / 2 - HANDLE / 2, HANDLE - 1,
                                HANDLE - 1);
                        // right middle
                        g2.drawRect(midX - 1 - HANDLE / 2, midY / 2 - HANDLE / 2,
                                HANDLE - 1, HANDLE - 1);
                    }

                }

                // restore original settings
                g2.setColor(savedColor);
                g2.translate(-pad.getLeftPad(), -pad.getTopPad());
            }
        } // end if tile instanceof ISourceTile

        // The dashed selection border covers the whole canvas for every selected tile, scalable or
        // not.
        Rectangle r = new Rectangle(0, 0, getWidth(), getHeight());

        ImageUtil.drawDashedRectangle(g2, r, 5f, 5f, Color.BLACK, Color.WHITE);
    }

    /** Draw the outline of the tile (in ruler units). */
    protected void paintTileOutline(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;

        // Painting follows the cut-path drawing, which may leave a dashed stroke set, so the
        // stroke is reset to a plain one here.
        g2.setStroke(new BasicStroke());
        g.setColor(Color.LIGHT_GRAY);

        g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
    }

    /** Draw cut paths over the thumbnail image. */
    private void drawCutImage(Graphics2D g) {

        // Returns early only when there is nothing to draw, meaning no cut paths and no weed
        // border that applies. A source tile with a weed border but no cut paths still gets its
        // border drawn.
        if ((cutPaths == null || cutPaths.size() == 0)
                && (isSourceTile == false || hasWeedBorder == false))
            return;

        Color orig = g.getColor();

        PreviewMode mode = tile.getPreviewMode();
        Resolution res = Resolution.getScreenResolution();

        // Cut paths and the weed border are sized at screen resolution scaled by the tile's zoom.
        // For example, a zoom of 0.5 halves the pixels per mm.
        res = res.getScaledInstance(tile.getCurrentZoom(), tile.getCurrentZoom());

        // draw cutpaths
        if (mode == PreviewMode.CUT_IMAGE_PREVIEW || mode == PreviewMode.CUT_PREVIEW) {
            Stroke origStroke = g.getStroke();

            g.setColor(pathColor);

            // The dashed, offset stroke is used only while animating a selected tile; otherwise
            // the stroke already on the Graphics is used.
            if (animate && tile.isSelected()) {
                g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT,
                        BasicStroke.JOIN_ROUND, 0, new float[] {
                        4, 4
                }, offset));
            }

            // Draw only paths which are visible on the screen.
            Rectangle clip = g.getClipBounds();

            if (cutPaths != null) {
                for (CutShape shape : cutPaths) {
                    // Paths whose bounds miss the clip are skipped, which saves work when only
                    // part of the canvas is repainted.
                    if (clip.intersects(shape.getShape().getBounds()))
                        g.draw(shape.getShape());
                }
            }

            g.setStroke(origStroke);

            // Draw the weed border rectangle
            if (hasWeedBorder && isSourceTile) {

                g.setColor(pathColor);

                ISourceTile srcTile = (ISourceTile) tile;

                Point weedOffset = srcTile.getOffset();
                Dimension tileSize = srcTile.getImgSize();
                // One is subtracted because drawRect covers width + 1 by height + 1 pixels.
                Dimension weedSize =
                        new Dimension(res.mm2PixelsX(tileSize.width) - 1,
                                res.mm2PixelsY(tileSize.height) - 1);

                // Position and size rectangle in pixels.
                Rectangle weedRect = new Rectangle(res.mm2Pixels(weedOffset), weedSize);

                if (animate && tile.isSelected()) {
                    g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT,
                            BasicStroke.JOIN_ROUND, 0, new float[] {
                            4, 4
                    }, offset));
                    g.draw(weedRect);
                    g.setStroke(origStroke);
                } else {
                    g.draw(weedRect);
                }
            }

        }

        g.setColor(orig);
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public void updateProxy(Object arg) {
        // Held so that the preview mode, policy, images and cut paths are switched as one step.
        synchronized (tileLock) {
            // While hidden, the canvas keeps its old state until a later call finds it visible.
            if (!isVisible())
                return;

            if (tileDescription == null || !tileDescription.equals(tile.getDescription()))
                tileDescription = tile.getDescription();

            switch (tile.getPreviewMode()) {
                case CUT_PREVIEW:
                    // Draw an empty image with the cut paths in cut preview mode.
                    enableCutPaths = true;
                    setRenderPolicy(ImageRenderingPolicy.EMPTY_POLICY);
                    break;

                case LAYOUT_PREVIEW:
                    // Draw only the stub image in layout preview mode.
                    enableCutPaths = false;
                    setRenderPolicy(ImageRenderingPolicy.STUB_POLICY);
                    break;

                case WIREFRAME_PREVIEW:
                    // Draw only a wireframe image in wireframe preview mode.
                    enableCutPaths = false;
                    setRenderPolicy(ImageRenderingPolicy.WIREFRAME_POLICY);
                    break;

                case CUT_IMAGE_PREVIEW:
                    // Draw the highres image and the cut paths in cut image mode.
                    enableCutPaths = true;
                    setRenderPolicy(ImageRenderingPolicy.HIGHRES_POLICY);
                    break;

                default:
                    // Draw the highres image in image mode.
                    enableCutPaths = false;
                    setRenderPolicy(ImageRenderingPolicy.HIGHRES_POLICY);
            }

            ISourceImage newStubSourceImage = tile.getStubSourceImage();
            ISourceImage newPreviewSourceImage = tile.getPreviewSourceImage();
            Collection<CutShape> newCutPaths = null;
            boolean newHasWeedBorder = false;

            // Only source tiles carry cut paths and weed borders.
            if (tile instanceof ISourceTile) {
                newCutPaths = ((ISourceTile) tile).getCutPaths();
                newHasWeedBorder = ((ISourceTile) tile).hasWeedBorder();
            }

            // We'll update the images if some of them have changed values.
            if (this.previewSourceImage != newPreviewSourceImage
                    || this.stubSourceImage != newStubSourceImage || cutPaths != newCutPaths
                    || hasWeedBorder != newHasWeedBorder)
                updateImages(newStubSourceImage, newPreviewSourceImage, newCutPaths,
                        newHasWeedBorder);

            validate();
            repaint();
        }
    }

    /**
     * Also creates the shared timer if none exists. Calling this from any canvas starts or stops
     * animation for every canvas using the timer.
     */
    public void animatePaths(boolean a) {
        animate = a;

        // start timer, if its null create a new one
        if (timer == null)
            timer = new Timer(TIMER_DELAY, this);

        if (animate) {
            timer.start();
        } else {
            timer.stop();
        }
    }

    /** Handle the timer event to animate the cut paths. */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The listener is attached only to the shared timer, so this check drops any other source.
        if (e.getSource() != timer)
            return;

        // animate only a selected tile that has cut paths
        if (tile.isSelected() && cutPaths != null && cutPaths.size() > 0) {
            // Steps of 2 against a 4-on, 4-off dash pattern make the dashes appear to crawl along
            // the path; the cycle is 0, 2, 4, 6, then back to 0 once 8 is reached.
            offset += 2;

            // 4 and 4 were chosen as the on-off intervals for the animation
            // the dashed line must be reset periodically, so that the scaled
            // line is still continuous. It reaches a maximum before resetting
            // when it hits 8.
            if (offset >= 8)
                offset = 0;

            repaint();
        }
    }

    // update the stub and preview images, the cut paths and the weed border
    private void updateImages(ISourceImage newStubSourceImage,
            ISourceImage newPreviewSourceImage, Collection<CutShape> newCutPaths,
            boolean newHasWeedBorder) {

        boolean updatingStub = false;
        boolean updatingImage = false;

        // Update the stub image first
        if (stubSourceImage != newStubSourceImage) {
            updatingStub = true;
            this.stubSourceImage = newStubSourceImage;
        }

        // Update the high res image
        if (previewSourceImage != newPreviewSourceImage) {
            updatingImage = true;
            this.previewSourceImage = newPreviewSourceImage;
        }

        PlanarImage newImage =
                newPreviewSourceImage == null ? null
                                             : newPreviewSourceImage.getPlanarImage();

        // Update the cut paths and weed border
        cutPaths = newCutPaths;
        hasWeedBorder = newHasWeedBorder;

        // The image is set only when the preview reference actually changed. A null preview image
        // is passed on as a null PlanarImage.
        if (updatingImage) {
            setImage(newImage);
        }

        if (updatingStub) {
            // A null stub leaves the previous stub image in place.
            if (newStubSourceImage != null)
                setStubImage(newStubSourceImage.getBufferedImage(), newStubSourceImage
                        .getSize());
        }
    }

    // registers the timer and preference listeners while this canvas is
    // displayable and removes them once it is not.
    @Override
    public void hierarchyChanged(HierarchyEvent e) {
        // Ignores hierarchy events raised for ancestors; only this canvas's own displayability
        // counts.
        if (e.getComponent() != this)
            return;

        // we're watching for hierarchy changed events so we know
        // when our canvas is actually added to the screen.
        if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) > 0 &&
            e.getComponent().isDisplayable()) {

            if (timer != null)
                timer.addActionListener(this);

            OnyxApp.addSystemPreferenceChangeListener(this);
        }

        // undisplayable, remove listener!
        if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) > 0 &&
            !e.getComponent().isDisplayable()) {

            if (timer != null)
                timer.removeActionListener(this);

            OnyxApp.removeSystemPreferenceChangeListener(this);
        }
    }

    @Override
    public void preferenceChange(PreferenceChangeEvent e) {

        // modifies how the tile is drawn
        String key = e.getKey();

        if (key.equals("show_tile_outlines")) {
            drawTileOutline = Boolean.parseBoolean(e.getNewValue());
        } else if (key.equals("animate_cut_paths")) {
            boolean oldanim = animate;

            // The new value is parsed before animatePaths runs, so animatePaths gets the new state
            // and only starts or stops the timer when it actually changed.
            animate = Boolean.parseBoolean(e.getNewValue());

            if (oldanim != animate) {
                animatePaths(animate);
            }
        } else if (key.equals("path_color")) {
            // The colour is static, so changing it recolours every canvas on its next repaint.
            pathColor = ColorStrings.getColor(e.getNewValue());
        }
    }
}
