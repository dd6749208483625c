/*
 * Draws a cut job's paths in a Swing panel at screen resolution and lets the user hover, select,
 * hide, delete, move, expand and contract them. update() builds an AffineTransform from the job's
 * rotation, mirror flag, zoom and x/y scale, then transforms every shape once per x and y copy and
 * stores each result both in shapeMap and on the shape's CutPath. Painting, rubber-band selection
 * and hit testing read that map or those stored shapes, so update() has to run after any change to
 * the job or zoom and before they are used. The selection lives in two places kept in step: the
 * selectedShapes list and each CutPath's selected flag, which the mouse handlers and selectShapes
 * rewrite after changing the list. The mouse methods return the shape under the pointer; no mouse
 * listener is registered in this class, so they act only when called with events from elsewhere.
 */
package onyx.cutserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutFileUtils;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutPath;
import onyx.core.cutfile.CutRotation;
import onyx.core.cutfile.CutShape;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.Resolution;

/**
 * Acts as ActionListener for its own timer and menu items, with actionPerformed telling them apart
 * by event source, and as PopupMenuListener so that a cancelled popup resets the selection.
 */
@LanguageResourceKey( "cutserver" )
public class CutJobPreviewUI
    extends JPanel
    implements ActionListener, PopupMenuListener
{
    /**
     * Colours for plain, hovered and selected paths; each has a pale HIDDEN_ variant that paint
     * uses when the CutPath is not visible.
     */
    private static final Color PATH = Color.black;
    private static final Color HIDDEN_PATH = new Color( 216, 216, 216 );
    private static final Color MOUSE_PATH = new Color(0, 192, 0);
    /**
     * Translucent colour, alpha 36 of 255, for the 6-pixel halo painted under a hovered path.
     */
    private static final Color MOUSE_WIDE_PATH = new Color(0, 192, 0,36);
    private static final Color HIDDEN_MOUSE_PATH = new Color(196, 255, 196);
    private static final Color SELECTED_PATH = Color.blue;
    /**
     * Translucent halo colour drawn under selected paths before the thin blue line.
     */
    private static final Color SELECTED_WIDE_PATH =
        new Color(0, 0, 255, 36);
    private static final Color HIDDEN_SELECTED_PATH =
        new Color(196, 196, 255);

    /**
     * Screen transform from cut-file pixels to panel pixels; rebuilt from identity in every
     * update() and then moved by translations while copies are laid out, so after update() it sits
     * past the last copy rather than at the base orientation.
     */
    private AffineTransform xForm;
    /**
     * Multiplies the job's own x and y scale; 1.0 draws the job at its actual size.
     */
    private double zoom;
    CutJob job;
    private Timer timer;
    /**
     * Dash phase for the animated stroke; the timer cycles it through 0, 2, 4 and 6 to match the
     * 8-pixel dash period.
     */
    private int offset;
    private boolean animate = false;
    Color defaultColor;
    Component parent;

    CutFile cutFileToDraw;
    /**
     * Untransformed shapes fetched from the cut file at screen resolution and bowed when the file
     * asks for it; reloaded by each update() that finds a cut file.
     */
    private Collection<CutShape> shapes;
    /**
     * Lazy cache of the shapes whose transformed bounds meet the visible rectangle; null means
     * stale, and updateShapesOnScreen rebuilds it only in that case.
     */
    private Collection<CutShape> shapesOnScreen;
    /**
     * Key is one transformed copy of a shape, value the CutShape it came from, so with copies one
     * CutShape is the value of several keys. paint and selectShapes iterate this map, which gives
     * them HashMap order.
     */
    private HashMap<Shape, CutShape> shapeMap = new HashMap<Shape, CutShape>();
    /**
     * Current selection; the mouse handlers and selectShapes copy it onto each CutPath's selected
     * flag after changing it.
     */
    ArrayList<CutShape> selectedShapes;
    private JPopupMenu popupMenu;
    private JCheckBoxMenuItem visibleMenuItem;
    private JMenuItem deleteMenuItem;
    private JMenuItem moveMenuItem;
    private JMenuItem expandMenuItem;
    private JMenuItem contractMenuItem;
    /**
     * Last pointer position seen by mouseMoved; popupMenuCanceled replays a press at this point.
     */
    private Point mousePoint;
    /**
     * Rubber-band rectangle painted over the paths; null when none is shown.
     */
    private Rectangle dashRect;

    public CutJobPreviewUI( CutJob job, Component parent )
    {
        // Only the rest of the state is set up here; nothing is drawn until update() loads the cut
        // file and fills shapeMap.
        this.xForm = new AffineTransform();

        this.job = job;
        zoom = 1.0;
        this.parent = parent;

        shapesOnScreen = new ArrayList<CutShape>();
        selectedShapes = new ArrayList<CutShape>();
        defaultColor = Color.GRAY;

        offset = 0;
        // Fires actionPerformed every 100 ms, but only after animatePaths(true) starts it; each
        // tick moves the dash phase.
        timer = new Timer( 100, this );

        popupMenu = new JPopupMenu();
        popupMenu.addPopupMenuListener( this );

        visibleMenuItem = new JCheckBoxMenuItem( getString( "visible" ) );
        visibleMenuItem.addActionListener( this );
        popupMenu.add( visibleMenuItem );
        deleteMenuItem = new JMenuItem( getString( "delete_path" ) );
        deleteMenuItem.addActionListener( this );
        popupMenu.add( deleteMenuItem );
        moveMenuItem = new JMenuItem( getString( "move_path" ) );
        moveMenuItem.addActionListener( this );
        popupMenu.add( moveMenuItem );
        // Handled in actionPerformed, where they grow or shrink the selected paths; their labels
        // are literal text rather than resource lookups.
        expandMenuItem = new JMenuItem( "Expand" );
        expandMenuItem.addActionListener( this );
        contractMenuItem = new JMenuItem( "Contract" );
        contractMenuItem.addActionListener( this );

        // Delete removes the selected paths; the event is consumed afterwards, and an event
        // already consumed by an earlier listener is skipped.
        addKeyListener( new KeyAdapter()
        {
            @Override
            public void keyPressed( KeyEvent keyEvent )
            {
                if( keyEvent.isConsumed() == false )
                {
                    int key = keyEvent.getKeyCode();

                    if( key == KeyEvent.VK_DELETE )
                    {
                        deleteSelectedShapes();
                        keyEvent.consume();
                    }
                }
            }
        } );
        // Key events reach the panel only when it can hold focus; mouseClicked and mousePressed
        // call grabFocus for the same reason.
        setFocusable( true );
    }

    /**
     * Returns the panel itself so callers can embed it as a plain Component.
     */
    public Component getComponent()
    {
        return this;
    }

    public void update()
    {
        // Starting again from identity matters because the copy loop below leaves xForm translated
        // past the last copy; reusing it would shift every later layout.
        xForm = new AffineTransform();

        if( job != null )
        {
            cutFileToDraw = job.getCutFile();
            if( cutFileToDraw != null )
            {
                setBackground( Color.WHITE );
            }
            else
            {
                // With no cut file the panel turns grey and drops its shapes and map, so paint,
                // hit testing and rubber-band selection find nothing.
                setBackground( defaultColor );
                if( shapes != null )
                    shapes.clear();
                if( shapeMap != null )
                    shapeMap.clear();
            }
            double xScale = job.getXScale();
            double yScale = job.getYScale();
            Dimension jobSize = job.getJobSize();

            Resolution screenResolution = Resolution.getScreenResolution();

            // Orient the job
            double xTrans = 0;
            double yTrans = 0;
            // Each branch rotates and then shifts the drawing back into positive coordinates.
            // Since translate is concatenated after rotate and before the scale, a point is scaled
            // first, then shifted, then rotated. For ROTATE_90 without mirror and a scaled height
            // of H pixels, (x, y) becomes (x, y − H) and rotation by π/2 gives (H − y, x); y from
            // 0 to H lands on x from 0 to H, matching the swapped size in getPreferredSize.
            if( job.getRotation().equals( CutRotation.ROTATE_90 ) )
            {
                xForm.rotate( Math.PI / 2 );
                if( job.getMirrorCut() )
                {
                    xForm.scale( 1, -1 );
                }
                else
                {
                    yTrans = -screenResolution.mm2PixelsY(
                        ( int )( jobSize.height * zoom * yScale ) );
                }
            }
            else if( job.getRotation().equals( CutRotation.ROTATE_180 ) )
            {
                xForm.rotate( Math.PI );
                if( job.getMirrorCut() )
                {
                    yTrans = -screenResolution.mm2PixelsY(
                        ( int )( jobSize.height * zoom * yScale ) );

                    xForm.scale( -1, 1 );
                }
                else
                {
                    xTrans = -screenResolution.mm2PixelsX(
                        ( int )( jobSize.width * zoom * xScale ) );
                    yTrans = -screenResolution.mm2PixelsY(
                        ( int )( jobSize.height * zoom * yScale ) );
                }
            }
            else if( job.getRotation().equals( CutRotation.ROTATE_270 ) )
            {
                xForm.rotate( 3 * Math.PI / 2 );
                if( job.getMirrorCut() )
                {
                    xForm.scale( 1, -1 );
                    xTrans = -screenResolution.mm2PixelsX(
                        ( int )( jobSize.width * zoom * xScale ) );
                    yTrans = -screenResolution.mm2PixelsY(
                        ( int )( jobSize.height * zoom * yScale ) );
                }
                else
                {
                    xTrans = -screenResolution.mm2PixelsX(
                        ( int )( jobSize.width * zoom * xScale ) );

                    yTrans = 0;
                }
            }
            else
            {
                if( job.getMirrorCut() )
                {
                    xForm.scale( -1, 1 );
                    xTrans = -screenResolution.mm2PixelsX(
                        ( int )( jobSize.width * zoom * xScale ) );
                    yTrans = 0;
                }
                else
                {
                    xTrans = 0;
                    yTrans = 0;
                }
            }
            // These amounts already include zoom and scale because they are computed from the
            // scaled job size; the scale added next acts on points before this shift.
            xForm.translate( xTrans, yTrans );

            // Scale the desired size
            xForm.scale( zoom * xScale, zoom * yScale );

            if( job != null && cutFileToDraw != null )
            {
                // Fresh shapes in screen pixels; the bowing below and the copy loop work on these.
                shapes = cutFileToDraw.getTransformedShapes(
                    Resolution.getScreenResolution() );

                // Millimetre values are cut to whole millimetres by the int casts, so 2.7 mm
                // counts as 2. The bowing amount's magnitude is converted and its sign restored
                // afterwards, so −3 mm becomes −mm2PixelsX(3). divisions is a fixed 254 mm
                // expressed in pixels.
                if( cutFileToDraw.getBowingAmount() != 0 )
                {
                    Resolution r = Resolution.getScreenResolution();
                    int mediaWidth =
                        r.mm2PixelsX( ( int )cutFileToDraw.getMediaWidth() );
                    int bowingStart =
                        r.mm2PixelsX( ( int )cutFileToDraw.getBowingStart() );
                    int amount = ( int )cutFileToDraw.getBowingAmount();
                    int bowingAmount = r.mm2PixelsX( Math.abs( amount ) );
                    if( amount < 0 )
                        bowingAmount = -bowingAmount;
                    int divisions = r.mm2PixelsX( 254 );
                    for( CutShape shape : shapes )
                    {
                        Shape bowed =
                            CutFileUtils.bowShape( shape.getShape(),
                            mediaWidth, bowingStart,
                            bowingAmount, divisions );
                        shape.setShape( bowed );
                    }
                }

                // Each update creates new transformed Shape objects, so the old keys must go or
                // they would be drawn and hit-tested alongside the new ones.
                shapeMap.clear();

                // Declared outside the x loop because the x step after the inner loop also reads
                // the y gap.
                double yGap = 0;

                // Lays out xCopies columns of yCopies copies each. Each inner step transforms
                // every shape with the current xForm and then moves xForm one job height plus gap
                // along y; after a column, xForm moves one width plus gap along x and back by the
                // column's y steps. Offsets here are pixels before zoom and scale, because xForm
                // multiplies them. With zero copies in either direction nothing is mapped or
                // drawn.
                for( int loop = 0; loop < cutFileToDraw.xCopies; loop++ )
                {
                    // If there is only job, these are ignored.
                    double xGap = cutFileToDraw.xGap;

                    for( int loop1 = 0; loop1 < cutFileToDraw.yCopies; loop1++ )
                    {
                        // If there is only one job, these are ignored.
                        yGap = cutFileToDraw.yGap;

                        for( CutShape shape : shapes )
                        {
                            Shape shape2 =
                                xForm.createTransformedShape( shape.getShape() );
                            // Each copy calls setTransformedShape in turn, so the last call
                            // carries the last copy; hit testing and several repaint areas read
                            // the shape from the CutPath, while paint draws every key in shapeMap.
                            shape.getCutPath().setTransformedShape( shape2 );
                            shapeMap.put( shape2, shape );
                            // Reset together with the new transformed shape so that both belong to
                            // the same layout.
                            shape.getCutPath().setStrokedShape( null );
                        }

                        double yOffset;

                        // Sign of the y step per orientation and mirror; its size is always one
                        // job height plus the y gap, truncated to whole millimetres, e.g. 50 mm
                        // height and 5 mm gap give mm2PixelsY(55).
                        if( job.getRotation().equals( CutRotation.ROTATE_90 ) )
                        {
                            if( job.getMirrorCut() == false )
                                yOffset = -1 * screenResolution.mm2PixelsY(
                                    ( int )( jobSize.height + yGap ) );
                            else
                                yOffset =
                                    screenResolution.mm2PixelsY(
                                        ( int )( jobSize.height + yGap ) );
                        }
                        else if( job.getRotation().equals( CutRotation.ROTATE_180 ) )
                        {
                            yOffset = -1 * screenResolution.mm2PixelsY(
                                ( int )( jobSize.height + yGap ) );
                        }
                        else if( job.getRotation().equals(
                            CutRotation.ROTATE_270 ) )
                        {
                            if( job.getMirrorCut() == false )
                                yOffset =
                                    screenResolution.mm2PixelsY(
                                        ( int )( jobSize.height + yGap ) );
                            else
                                yOffset = -1 * screenResolution.mm2PixelsY(
                                    ( int )( jobSize.height + yGap ) );
                        }
                        else
                        {
                            yOffset = screenResolution.mm2PixelsY(
                                ( int )( jobSize.height + yGap ) );
                        }
                        xForm.translate( 0, yOffset );
                    }

                    // For every orientation the y part has the opposite sign to the inner step and
                    // yCopies times its size, so it undoes the column and the next column starts
                    // where the first did. With 3 copies of 50 mm and a 5 mm gap it is 3 ×
                    // mm2PixelsY(55). The x step is never undone, so xForm ends past the last
                    // column.
                    double xOffset;
                    double yOffset;
                    if( job.getRotation().equals( CutRotation.ROTATE_90 ) )
                    {
                        xOffset = screenResolution.mm2PixelsX(
                            ( int )( jobSize.width + xGap ) );

                        if( job.getMirrorCut() )
                        {
                            yOffset = -1 * cutFileToDraw.yCopies
                                * screenResolution.mm2PixelsY(
                                ( int )( jobSize.height + yGap ) );
                        }
                        else
                        {
                            yOffset = cutFileToDraw.yCopies * screenResolution.mm2PixelsY(
                                ( int )( jobSize.height + yGap ) );
                        }
                    }
                    else if( job.getRotation().equals( CutRotation.ROTATE_180 ) )
                    {
                        if( job.getMirrorCut() == false )
                        {
                            xOffset = -1 * screenResolution.mm2PixelsX(
                                ( int )( jobSize.width + xGap ) );
                        }
                        else
                        {
                            xOffset =
                                screenResolution.mm2PixelsX(
                                ( int )( jobSize.width + xGap ) );
                        }
                        yOffset = cutFileToDraw.yCopies * screenResolution.mm2PixelsY(
                            ( int )( jobSize.height + yGap ) );
                    }
                    else if( job.getRotation().equals( CutRotation.ROTATE_270 ) )
                    {
                        xOffset = -1 * screenResolution.mm2PixelsX(
                            ( int )( jobSize.width + xGap ) );

                        if( job.getMirrorCut() )
                        {
                            yOffset = cutFileToDraw.yCopies * screenResolution.mm2PixelsY(
                                ( int )( jobSize.height + yGap ) );
                        }
                        else
                        {
                            yOffset = -1 * cutFileToDraw.yCopies * screenResolution.mm2PixelsY(
                                ( int )( jobSize.height + yGap ) );
                        }
                    }
                    else
                    {
                        if( job.getMirrorCut() == false )
                        {
                            xOffset = screenResolution.mm2PixelsX(
                                ( int )( jobSize.width + xGap ) );
                        }
                        else
                        {
                            xOffset = -1 * screenResolution.mm2PixelsX(
                                ( int )( jobSize.width + xGap ) );
                        }

                        yOffset = -1 * ( cutFileToDraw.yCopies * screenResolution.mm2PixelsY(
                            ( int )( jobSize.height + yGap ) ) );
                    }
                    xForm.translate( xOffset, yOffset );
                }
            }

            // Preferred size may change with zoom, so layout is redone before the redraw with the
            // new map.
            validate();
            repaint();
        }
        else
        {
            // Without a job only the background changes; xForm stays at identity.
            setBackground( defaultColor );
        }
    }

    public void updateSelection()
    {
        // Rebuilds the list from the CutPath flags, the opposite direction to the mouse handlers,
        // so flags set elsewhere show up here; the whole panel is repainted.
        selectedShapes.clear();
        if( shapes != null && shapes.size() > 0 )
        {
            for( CutShape shape : shapes )
            {
                CutShape cutShape = shape;
                if( cutShape.getCutPath().isSelected() )
                    selectedShapes.add( cutShape );
            }
        }
        repaint();
    }

    public void resetShapesOnScreen()
    {
        // Marks the on-screen cache stale; the next hit test rebuilds it against the current
        // visible rectangle.
        shapesOnScreen = null;
    }

    public void updateShapesOnScreen()
    {
        // Work is done only when the cache is stale; a filled cache is returned as is.
        if( shapesOnScreen == null )
        {
            shapesOnScreen = new ArrayList<CutShape>();

            Set set = shapeMap.keySet();
            Iterator iterator = set.iterator();
            Shape shape;
            Rectangle2D rect2D;
            Shape visibleRect = getVisibleRect();
            while( iterator.hasNext() )
            {
                shape = ( Shape )iterator.next();
                rect2D = shape.getBounds2D();
                // Rectangle2D intersection is false for zero width or height, so a purely
                // horizontal or vertical line would never count as on screen; such bounds are
                // widened to 1 pixel centred on the line, e.g. x 10 with width 0 becomes x 9.5
                // with width 1.
                if( rect2D.getWidth() == 0 )
                    rect2D.setRect( rect2D.getX() - .5, rect2D.getY(), 1,
                        rect2D.getHeight() );
                if( rect2D.getHeight() == 0 )
                    rect2D.setRect( rect2D.getX(), rect2D.getY() - .5, rect2D.getWidth(),
                        1 );

                if( visibleRect != null )
                {
                    if( visibleRect.contains( rect2D ) ||
                        visibleRect.intersects( rect2D ) )
                    {
                        // A CutShape with several visible copies is added once per copy.
                        shapesOnScreen.add( shapeMap.get( shape ) );
                    }
                }
            }
        }
    }

    public ArrayList<CutShape> getSelectedShapes()
    {
        // Returns the live list, not a copy, so edits by the caller change the selection without
        // touching the CutPath flags.
        return selectedShapes;
    }

    /**
     * @see java.awt.Component#getPreferredSize()
     */
    public Dimension getPreferredSize()
    {
        // Pixel size of the scaled job, with width and height swapped for quarter turns to match
        // the orientation built in update(). For 100 × 50 mm at zoom 2 and scale 1, width is the
        // pixels of 200 mm and height of 100 mm; under ROTATE_90 the result is (pixels of 100 mm,
        // pixels of 200 mm).
        Resolution screenResolution = Resolution.getScreenResolution();

        // Compute the size
        Dimension jobSize = job.getJobSize();

        double xScale = job.getXScale();
        double yScale = job.getYScale();

        int width = screenResolution.mm2PixelsX(
            ( int )( jobSize.width * zoom * xScale ) );

        int height = screenResolution.mm2PixelsY(
            ( int )( jobSize.height * zoom * yScale ) );

        Dimension size;
        CutRotation rotation = job.getRotation();
        if( rotation.equals( CutRotation.ROTATE_90 ) ||
            rotation.equals( CutRotation.ROTATE_270 ) )
        {
            size = new Dimension( height, width );
        }
        else
        {
            size = new Dimension( width, height );
        }

        return size;
    }

    /**
     * @see java.awt.Component#paint(Graphics)
     */
    public void paint( Graphics g1 )
    {
        // super.paint fills the background first; paths come next and the rubber band last, on
        // top.
        super.paint( g1 );

        Graphics2D g2 = ( Graphics2D )g1;

        // Toggle flag for dashed line to see if it needs to be updated.
        if( animate )
        {
            // Dash of 4 pixels on and 4 off with offset as its phase, so the timer's steps of 2
            // make the dashes crawl. oldStroke is read after this, so while animating the thin
            // line of every path below is dashed too.
            g2.setStroke(
                new BasicStroke( 1.0f, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_ROUND, 0, new float[] {4, 4}, offset ) );
        }
        if( job != null && cutFileToDraw != null )
        {
            // Antialiasing only below 1000 shapes, to limit drawing cost on large files.
            if( shapes.size() < 1000 )
                g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON );

            Set set = shapeMap.keySet();
            Iterator iterator = set.iterator();
            Shape shape;

            Shape clip = g1.getClip();

            Stroke oldStroke = g2.getStroke();
            // 6 pixels wide, reaching 3 pixels either side of the line; mouseMoved grows its
            // repaint area by the same 3 pixels to cover it.
            Stroke wideStroke =
                new BasicStroke( 6, BasicStroke.CAP_ROUND,
                BasicStroke.JOIN_ROUND );

            while( iterator.hasNext() )
            {
                shape = ( Shape )iterator.next();

                // Only draw shapes on screen.
                if( clip != null )
                {
                    // Only shapes whose integer bounds meet the clip are drawn, so a partial
                    // repaint redraws just the paths in the damaged area.
                    if( clip.contains( shape.getBounds() ) ||
                        clip.intersects( shape.getBounds() ) )
                    {
                        Color aColor;
                        Color wideColor = null;
                        boolean drawWideStroke = false;
                        CutShape cutShape = shapeMap.get( shape );
                        CutPath cutPath = cutShape.getCutPath();
                        boolean visible = cutPath.isVisible();
                        // Priority is selected, then the shape's layer under the mouse, then the
                        // shape itself under the mouse, then plain; each step picks the pale
                        // variant when the path is hidden. A hovered layer with 1000 or more paths
                        // gets no halo.
                        if( cutPath.isSelected() == true )
                        {
                            drawWideStroke = true;
                            wideColor = SELECTED_WIDE_PATH;
                            if( visible == false )
                                aColor = HIDDEN_SELECTED_PATH;
                            else
                                aColor = SELECTED_PATH;
                        }
                        else if( cutShape.getCutLayer().isMouseOn() )
                        {
                            if( cutShape.getCutLayer().getPathCount() < 1000 )
                            {
                                drawWideStroke = true;
                                wideColor = MOUSE_WIDE_PATH;
                            }
                            else
                            {
                                drawWideStroke = false;
                            }
                            if( visible == false )
                                aColor = HIDDEN_MOUSE_PATH;
                            else
                                aColor = MOUSE_PATH;
                        }
                        else if( cutShape.isMouseOn() == true )
                        {
                            drawWideStroke = true;
                            wideColor = MOUSE_WIDE_PATH;
                            if( visible == false )
                                aColor = HIDDEN_MOUSE_PATH;
                            else
                                aColor = MOUSE_PATH;
                        }
                        else if( visible == false )
                            aColor = HIDDEN_PATH;
                        else
                            aColor = PATH;

                        // The halo goes first so the thin line is drawn over it; no halo is drawn
                        // for any shape once 1000 or more are selected.
                        if( drawWideStroke && ( wideColor != null ) )
                        {
                            if( selectedShapes.size() < 1000 )
                            {
                                g2.setColor( wideColor );
                                g2.setStroke( wideStroke );
                                g2.draw( shape );
                            }
                        }
                        g2.setColor( aColor );
                        g2.setStroke( oldStroke );
                        g2.draw( shape );
                    }
                }
            }
        }

        // Gap colour is fully transparent, so only the dashes show over the paths.
        if( dashRect != null )
            ImageUtil.drawDashedRectangle( g1, dashRect, 5, 5, Color.black,
                new Color( 0, 0, 0, 0 ) );
    }

    public void setDashRect( Rectangle rect )
    {

        // The caller's rectangle is grown by 1 pixel in place. Old and new areas are repainted
        // together so that moving the band erases where it was; e.g. old (10,10,20,20) and new
        // (15,15,30,30) grown to (14,14,32,32) repaint (10,10,36,36). Passing null repaints the
        // old area and clears it.
        if( rect != null )
        {
            rect.grow( 1, 1 );
        }
        if( dashRect != null && rect != null )
        {
            Rectangle area = new Rectangle( rect );
            area.add( dashRect );

            dashRect = rect;
            repaint( area );
        }
        else if( rect != null )
        {
            dashRect = rect;
            repaint( rect );
        }
        else if( dashRect != null )
        {
            repaint( dashRect );
            dashRect = rect;
        }
    }

    /**
     * method selectShapes
     * @param area Rectangle
     */
    public void selectShapes( Rectangle area, boolean isAdd )
    {
        // A shape counts only when its bounds lie wholly inside area; touching is not enough. With
        // isAdd each found copy toggles its CutShape, so a path with two copies both inside is
        // toggled twice and ends unchanged; otherwise the selection is replaced.
        Set set = shapeMap.keySet();
        Shape shape;
        Iterator iterator = set.iterator();
        ArrayList<CutShape> shapesInArea = new ArrayList<CutShape>();
        while( iterator.hasNext() )
        {
            shape = ( Shape )iterator.next();
            if( area.contains( shape.getBounds() ) )
                shapesInArea.add( shapeMap.get( shape ) );
        }

        if( isAdd == true )
        {
            for( CutShape cutShape : shapesInArea )
            {
                if( selectedShapes.contains( cutShape ) )
                    selectedShapes.remove( cutShape );
                else
                    selectedShapes.add( cutShape );
            }
        }
        else
        {
            selectedShapes.clear();
            selectedShapes.addAll( shapesInArea );
        }

        // Copies the list onto each CutPath flag and repaints only the union of paths whose state
        // changed; if none changed nothing is repainted.
        Rectangle rectangle = null;
        for( CutShape cutShape : shapeMap.values() )
        {
            if( ( cutShape.getCutPath().isSelected() &&
                !selectedShapes.contains( cutShape ) ) ||
                ( !cutShape.getCutPath().isSelected() &&
                selectedShapes.contains( cutShape ) ) )
            {
                Shape shape2 = cutShape.getCutPath().getTransformedShape();
                if( rectangle == null )
                    rectangle = shape2.getBounds();
                else
                    rectangle.add( shape2.getBounds() );
            }
            cutShape.getCutPath().setSelected( selectedShapes.contains( cutShape ) );
        }

        if( rectangle != null )
            this.repaint( rectangle );
    }

    /**
    * method setZoom
    * @param aZoom double
    */
    public void setZoom( double aZoom )
    {
        // update() does not clear shapesOnScreen, so which shapes count as visible for hit testing
        // stays as last computed until resetShapesOnScreen is called.
        zoom = aZoom;
        update();
    }

    /**
     * method animatePaths
     * @param animate boolean
     */
    public void animatePaths( boolean animate )
    {
        // paint also reads the flag; after stopping, offset stays where it was and the next paint
        // uses the plain stroke.
        this.animate = animate;
        if( animate )
            timer.start();
        else
            timer.stop();
    }

    final void deleteSelectedShapes()
    {
        // An empty selection does nothing. Each path is removed from its own layer, then the job
        // is told its paths changed and marked dirty before the list is rebuilt from the CutPath
        // flags.
        if( selectedShapes != null && selectedShapes.size() > 0 )
        {
            for( CutShape shape : selectedShapes )
            {
                CutShape cutShape = shape;
                cutShape.getCutLayer().removePath( cutShape.getCutPath() );
            }
            job.updatePathInformation();
            job.setDirtyFlag();
            // Force an update of the selected shapes since the previous
            // selected shapes were it is out right deleted and therefore no
            // longer in the list of shapes.
            updateSelection();
        }
    }

    public void actionPerformed( ActionEvent actionEvent )
    {
        // Dispatch by event source. A timer tick steps the phase 0, 2, 4, 6 and back to 0, and
        // repaints the parent as well as the panel.
        if( actionEvent.getSource().equals( timer ) )
        {
            offset += 2;
            if( offset >= 8 )
                offset = 0;
            repaint();
            parent.repaint();
        }
        else if( actionEvent.getSource().equals( visibleMenuItem ) )
        {
            // Applies the checkbox's new state to every selected path; popupHandler set its
            // starting state from the selection.
            if( selectedShapes != null && selectedShapes.size() > 0 )
            {
                for( CutShape shape : selectedShapes )
                {
                    CutShape cutShape = shape;
                    cutShape.getCutPath().setVisible( visibleMenuItem.isSelected() );
                }
                job.updateUISelection();
                job.setDirtyFlag();
                repaint();
            }
        }
        else if( actionEvent.getSource().equals( deleteMenuItem ) )
        {
            deleteSelectedShapes();
        }
        else if( actionEvent.getSource().equals( moveMenuItem ) )
        {
            if( selectedShapes != null && selectedShapes.size() > 0 )
            {
                // The dialog shows itself from its constructor; okPressed is true only if its
                // accept() ran, so cancelling or closing moves nothing.
                MovePathDialog dialog = new MovePathDialog();

                if( dialog.okPressed() == true )
                {
                    CutLayer newLayer = dialog.getCutLayer();

                    for( CutShape shape : selectedShapes )
                    {
                        CutShape cutShape = shape;
                        CutPath cutPath = cutShape.getCutPath();

                        // The same CutPath object is taken from its current layer and given to the
                        // chosen one.
                        cutShape.getCutLayer().removePath( cutPath );
                        newLayer.addPath( cutPath );
                    }
                    job.updatePathInformation();
                    job.setDirtyFlag();
                }
            }
        }
        else if( actionEvent.getSource().equals( expandMenuItem ) )
        {
            if( selectedShapes != null && selectedShapes.size() > 0 )
            {
                CutShape shape;
                Shape originalShape;
                Shape strokedShape;
                for( CutShape cutShape : selectedShapes )
                {
                    shape = cutShape;

                    // Works on the geometry from createShape rather than the screen shape.
                    // Stroking 1200 wide makes a band 600 units either side of the outline; adding
                    // the original fills the inside, so the result is the outline pushed out by
                    // 600 units, corners mitered and open ends rounded. The new path joins the
                    // same layer and the original stays.
                    originalShape = shape.getCutPath().createShape();

                    BasicStroke basicStroke =
                        new BasicStroke( 1200, BasicStroke.CAP_ROUND,
                        BasicStroke.JOIN_MITER );
                    strokedShape = basicStroke.createStrokedShape(
                        originalShape );

                    Area area = new Area( strokedShape );
                    Area area2 = new Area( originalShape );
                    area.add( area2 );
                    shape.getCutLayer().addPath( CutPath.createPath( area ) );
                }
                // Reloads shapes and the map so the added paths appear.
                update();
            }
        }
        else if( actionEvent.getSource().equals( contractMenuItem ) )
        {
            if( selectedShapes != null && selectedShapes.size() > 0 )
            {
                CutShape shape;
                Shape originalShape;
                Shape strokedShape;
                for( CutShape cutShape : selectedShapes )
                {
                    shape = cutShape;
                    originalShape = shape.getCutPath().createShape();

                    BasicStroke basicStroke =
                        new BasicStroke( 1200, BasicStroke.CAP_ROUND,
                        BasicStroke.JOIN_MITER );
                    strokedShape = basicStroke.createStrokedShape(
                        originalShape );

                    Area area = new Area( strokedShape );
                    Area area2 = new Area( originalShape );
                    // Taking the band away from the original leaves the inside shrunk by 600
                    // units; anything narrower than 1200 units leaves an empty Area.
                    area2.subtract( area );

                    shape.getCutLayer().addPath( CutPath.createPath( area2 ) );
                }
                update();
            }
        }
    }

    public CutShape getIntersectionShape( MouseEvent mouseEvent )
    {
        // Returns null before any update() has loaded shapes.
        if( shapes == null )
            return null;

        CutShape cutShape = null;
        // The pointer becomes a 1 × 1 rectangle so it can be tested with Shape.intersects.
        double delta = 1;
        Rectangle2D.Double point =
            new Rectangle2D.Double( mouseEvent.getX(), mouseEvent.getY(), delta, delta );

        // Fills the on-screen cache only when it is stale.
        if( shapesOnScreen == null )
            updateShapesOnScreen();

        if( shapesOnScreen != null )
        {
            Iterator iterator = shapesOnScreen.iterator();

            CutShape shape;
            Shape stroke;
            Shape shape2;
            Rectangle2D rect2D;
            while( iterator.hasNext() )
            {
                shape = ( CutShape )iterator.next();
                shape2 = shape.getCutPath().getTransformedShape();
                rect2D = shape2.getBounds2D();

                // Cheap pre-check: transformed bounds padded by 3 pixels each side, e.g.
                // (10,10,4,0) becomes (7,7,10,6), before the costlier test against the stroked
                // shape.
                rect2D.setRect( rect2D.getX() - 3, rect2D.getY() - 3,
                    rect2D.getWidth() + 6, rect2D.getHeight() + 6 );

                if( rect2D.contains( mouseEvent.getPoint() ) )
                {
                    // always use the transformed shape.
                    stroke = shape.getCutPath().getStrokedShape();

                    // The first hit wins; the cache's order comes from HashMap iteration, so among
                    // overlapping paths the winner is not fixed.
                    if( stroke.intersects( point ) == true )
                    {
                        cutShape = shape;
                        break;
                    }
                }
            }
        }

        return cutShape;
    }

    public CutShape mouseMoved( MouseEvent mouseEvent )
    {
        // Handle getting the list of shapes under the mouse
        mousePoint = mouseEvent.getPoint();

        // mousePoint is stored before this early return, so popupMenuCanceled has a point even
        // when nothing is loaded.
        if( shapes == null || shapes.size() == 0 )
            return null;

        // Only shapes whose hover flag changes are appended to path, so the repaint covers just
        // the newly entered and the newly left shapes. Returns the shape under the pointer or
        // null.
        CutShape cutShape = getIntersectionShape( mouseEvent );
        GeneralPath path = new GeneralPath();

        for( CutShape shape : shapes )
        {
            CutShape cutShape2 = shape;
            if( cutShape2 == cutShape )
            {
                if( cutShape2.isMouseOn() == false )
                {
                    cutShape2.setMouseOn( true );
                    Shape shape2 =
                        cutShape2.getCutPath().getTransformedShape();
                    path.append( shape2, false );
                }
            }
            else
            {
                if( cutShape2.isMouseOn() == true )
                {
                    cutShape2.setMouseOn( false );
                    Shape shape2 =
                        cutShape2.getCutPath().getTransformedShape();
                    path.append( shape2, false );
                }
            }
        }
        if( cutShape != null )
            setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
        // Grown by 3 pixels to include the 6-pixel halo around the changed paths.
        Rectangle area = path.getBounds();
        area.grow( 3, 3 );
        repaint( area );
        return cutShape;
    }

    /**
     * @see MouseListener#mouseClicked(MouseEvent)
     */
    public void mouseClicked( MouseEvent arg0 )
    {
        // Focus lets the Delete key reach the key listener; the popup opens here only where the
        // platform reports the trigger on click.
        this.grabFocus();
        if( arg0.isPopupTrigger() )
            popupHandler( arg0 );
    }

    /**
     * Method mouseEntered.
     * @param arg0
     * @see MouseListener#mouseEntered(MouseEvent)
     */
    public void mouseEntered( MouseEvent arg0 )
    {
    }

    /**
     * Method mouseExited.
     * @param arg0
     * @see MouseListener#mouseExited(MouseEvent)
     */
    public void mouseExited( MouseEvent arg0 )
    {
    }

    /**
     * Method mousePressed.
     * @param mouseEvent
     * @see MouseListener#mousePressed(MouseEvent)
     */
    public CutShape mousePressed( MouseEvent mouseEvent )
    {
        // Takes focus so Delete works after a press. Ctrl/Meta, Alt and pressing one of several
        // selected shapes return early, skipping the popup, the flag sync and the layer reset
        // below.
        this.grabFocus();

        if( shapes == null || shapes.size() == 0 )
            return null;

        CutShape cutShape = getIntersectionShape( mouseEvent );

        //Using the right mouse button?
        if( mouseEvent.getButton() == MouseEvent.BUTTON3 )
        {
            // If you're right clicking and you're under a shape and that shape
            // is not one of the selected shapes then select that shape.
            if( ( cutShape != null ) &&
                ( !selectedShapes.contains( cutShape ) ) )
            {
                // Right press on an unselected shape selects only it; on empty space or on an
                // already selected shape the selection is kept so the menu acts on it.
                selectedShapes.clear();
                selectedShapes.add( cutShape );
            }
        }
        else
        {
            // Check for my used modifier keys
            if( mouseEvent.isControlDown() || mouseEvent.isMetaDown() )
            {
                // Selection is toggled when the mouse is released
                return cutShape;
            }
            else if( mouseEvent.isAltDown() )
            {
                // Preserve the current selection
                return cutShape;
            }
            else
            {
                // Check to see if more than 1 shape is selected, and if the
                // shape the mouse pressed on was previous selected.  If the one
                // on which the mouse was pressed is selected, don't do
                // anything.  Otherwse, deselect everything adn select the one
                // under the mouse.
                if( ( selectedShapes.size() > 1 ) && ( selectedShapes.contains( cutShape ) ) )
                {
                    // Keeps a multi-selection when one of its shapes is pressed; pressing the only
                    // selected shape takes the branch below and re-adds it, leaving it unchanged.
                    return cutShape;
                }
                else
                {
                    // A plain press on empty space clears the selection.
                    selectedShapes.clear();
                    if( cutShape != null )
                        selectedShapes.add( cutShape );
                }
            }
        }

        // If they want to bring up a popup menu then do it now.
        if( mouseEvent.isPopupTrigger() == true )
            popupHandler( mouseEvent );

        // Copies the list onto each CutPath flag and collects the transformed bounds of paths
        // whose state changed.
        Rectangle area = null; // only want to update what's been selected
        CutPath cutPath;
        Shape shape2;
        for( CutShape shape : shapes )
        {
            CutShape cutShape2 = shape;
            cutPath = cutShape2.getCutPath();
            if( ( cutPath.isSelected() &&
                !selectedShapes.contains( cutShape2 ) ) ||
                ( !cutPath.isSelected() &&
                selectedShapes.contains( cutShape2 ) ) )
            {
                shape2 = cutPath.getTransformedShape();
                if( area == null )
                    area = shape2.getBounds();
                else
                    area.add( shape2.getBounds() );
            }
            cutPath.setSelected( selectedShapes.contains( cutShape2 ) );
        }

        // Selecting paths here deselects every layer, then the job refreshes its selection
        // display.
        if( cutFileToDraw != null )
        {
            for( CutLayer layer : ( Collection<CutLayer> )( Collection )cutFileToDraw.getLayers() )
            {
                layer.setSelected( false );
            }
            job.updateUISelection();
        }

        if( area != null )
            repaint( area );
        return cutShape;
    }

    /**
    * Method mouseReleased.
    * @param mouseEvent
    * @see MouseListener#mouseReleased(MouseEvent)
    */
    public CutShape mouseReleased( MouseEvent mouseEvent )
    {
        // Check to see if you need to bring up a popup menu if the mouse was
        // right clicked.
        if( mouseEvent.isPopupTrigger() )
        {
            // Where the platform reports the popup trigger on release, the menu opens and the
            // selection is left as it is.
            popupHandler( mouseEvent );
            return null;
        }

        if( shapes == null )
            return null;

        CutShape cutShape = getIntersectionShape( mouseEvent );
        if( cutShape != null )
        {
            // Only the left button changes the selection on release. Ctrl/Meta completes the
            // toggle deferred by mousePressed.
            if( mouseEvent.getButton() == MouseEvent.BUTTON1 )
            {
                if( mouseEvent.isControlDown() || mouseEvent.isMetaDown() )
                {
                    if( selectedShapes.contains( cutShape ) )
                        selectedShapes.remove( cutShape );
                    else
                        selectedShapes.add( cutShape );

                    // Toggle selection
                }
                else if( mouseEvent.isAltDown() )
                {
                    // Keep the current selection
                }
                else
                {
                    // A plain left release on a shape selects only it, collapsing a
                    // multi-selection that mousePressed kept.
                    selectedShapes.clear();
                    selectedShapes.add( cutShape );
                }
                setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
            }
        }

        Rectangle area = null;
        CutPath cutPath;
        Shape shape2;
        for( CutShape shape : shapes )
        {
            CutShape cutShape2 = shape;
            cutPath = cutShape2.getCutPath();
            if( ( cutPath.isSelected() &&
                !selectedShapes.contains( cutShape2 ) ) ||
                ( !cutPath.isSelected() &&
                selectedShapes.contains( cutShape2 ) ) )
            {
                // Repaint bounds here come from the stroked shape, where mousePressed used the
                // transformed one.
                shape2 = cutPath.getStrokedShape();
                if( area == null )
                    area = shape2.getBounds();
                else
                    area.add( shape2.getBounds() );
            }
            cutPath.setSelected( selectedShapes.contains( cutShape2 ) );
        }
        if( cutFileToDraw != null )
        {
            for( CutLayer layer : ( Collection<CutLayer> )( Collection )cutFileToDraw.getLayers() )
            {
                layer.setSelected( false );
            }
            job.updateUISelection();
        }
        if( area != null )
            repaint( area );

        return cutShape;
    }

    private void popupHandler( MouseEvent mouseEvent )
    {
        // Shows nothing when the selection is empty, so a right click on empty space with nothing
        // selected opens no menu.
        if( selectedShapes != null && selectedShapes.size() > 0 )
        {
            // Check to see if any of the selected shapes are checked.
            // If any of them are checked, then check it
            // If all of them are not checked, then uncheck it.
            boolean isVisible;
            boolean found;
            found = false;
            for( CutShape cutShape : selectedShapes )
            {
                isVisible = cutShape.getCutPath().isVisible();
                if( isVisible == true )
                {
                    found = true;
                    break;
                }
            }
            visibleMenuItem.setSelected( found );
            // Opens at the event point, with the checkbox already matching the selection.
            popupMenu.show( this, mouseEvent.getX(), mouseEvent.getY() );
        }
    }

    final String getString( String keyName )
    {
        // Localized text for this class and key, used for the menu items and the dialog label.
        return ResourceProvider.Factory.getInstance().getString(
            getClass(), keyName );
    }

    public void popupMenuCanceled( PopupMenuEvent arg0 )
    {
        // Replays a press at the last mouseMoved point with no button and no modifiers, so the
        // plain-click branch runs: it selects the path under that point or clears the selection,
        // unless the point hits one of several selected paths.
        mousePressed( new MouseEvent( this, 0,
            0L, 0, mousePoint.x, mousePoint.y, 1, false ) );
    }

    public void popupMenuWillBecomeInvisible( PopupMenuEvent arg0 )
    {
    }

    public void popupMenuWillBecomeVisible( PopupMenuEvent arg0 )
    {
    }

    /**
     * Modal-style picker listing the job's layers; the accept button is enabled only while a layer
     * is chosen, and accept() records the choice for okPressed.
     */
    class MovePathDialog
        extends BasicDialog
        implements ListSelectionListener, BasicDialog.DialogListener
    {
        private boolean okPressed = false;
        private JList layerList;

        public MovePathDialog()
        {
            super();
            setAcceptVisible( true );
            // Accept starts disabled; valueChanged enables it once a layer is picked, so accept()
            // runs only with a selection in the list.
            enableAcceptButton( false );
            setCancelVisible( true );
            setDefaultButton( 0 );
            setCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
            setListener( this );

            JPanel panel = new JPanel();
            panel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
            panel.setLayout( new StackedBorderLayout( 3, 3 ) );
            panel.add( new JLabel( CutJobPreviewUI.this.getString( "select_new_layer" ) ), "NorthLeft" );
            // Each layer is wrapped so the list shows its name through toString.
            ArrayList layers = new ArrayList();
            for( CutLayer layer : ( Collection<CutLayer> )( Collection )CutJobPreviewUI.this.job.getCutFile().getLayers() )
                layers.add( new LayerWrapper( layer ) );
            layerList = new JList( layers.toArray() );
            layerList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
            layerList.setVisibleRowCount( 10 );
            layerList.addListSelectionListener( this );
            JScrollPane scrollPane = new JScrollPane( layerList );
            panel.add( scrollPane );
            setView( panel );
            // Shown from the constructor; the caller reads okPressed and getCutLayer once it is
            // closed.
            setVisible( true );
        }

        public CutLayer getCutLayer()
        {
            // Returns the layer behind the selected list entry.
            return (( LayerWrapper )layerList.getSelectedValue()).layer;
        }

        public boolean okPressed()
        {
            return okPressed;
        }

        public void accept()
        {
            // Only the flag is set; cancel leaves it false, which makes the caller skip the move.
            okPressed = true;
        }

        public void cancel()
        {
        }

        public void help()
        {
        }

        public void valueChanged( ListSelectionEvent e )
        {
            // -1 means no selection, which keeps Accept disabled.
            enableAcceptButton( layerList.getSelectedIndex() != -1 );
        }

        /**
         * JList renders items by toString, so this wrapper makes the list display layer names.
         */
        class LayerWrapper
        {
            public CutLayer layer;

            public LayerWrapper( CutLayer layer )
            {
                this.layer = layer;
            }

            public String toString()
            {
                return layer.getName();
            }
        }
    }
}
