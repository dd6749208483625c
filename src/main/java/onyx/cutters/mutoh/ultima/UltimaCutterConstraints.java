/*
 * Computes where registration marks and barcodes go around an image for the cutter, and which of
 * them must be ripped. getMarks first grows the requested image rectangle to a minimum size and
 * shifts it to fit inside maxRect. It then resizes the shared static marks, adds evenly spaced
 * pairs of side marks for tall jobs, and returns every mark with its position. getRipables reads
 * the sizes and side marks left by the latest getMarks call, so it reflects a layout only after
 * getMarks has run. The barcode object follows the zoom given to setZoom and is replaced by
 * incrementBarcodeID.
 */
package onyx.cutters.mutoh.ultima;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import onyx.core.cutfile.CutFile;
import onyx.core.cutter.CutterConstraints;
import onyx.core.process.IRipable;
import onyx.cutters.languages.mhgl2.SCProBarcodeMark;
import onyx.cutters.languages.mhgl2.SCProRegistrationMark;
import onyx.framework.ui.OnyxApp;

public class UltimaCutterConstraints extends CutterConstraints 
{
    private static final int MARGIN_TOP = 3000;
    private static final int MARGIN_BOTTOM = 1000;
    private static final int MARGIN_LEFT = 1000;
    private static final int MARGIN_RIGHT = 1000;
    private static final int SPACE_TO_IMAGE = 500;
    private static final int SPACE_TO_BARCODE_TOP = 1000;
    private static final int SPACE_TO_BARCODE_SIDE = 4000;
    private static final int MARK_THICKNESS = 300;
    private static final int BARCODE_WIDTH = 24600;
    private static final int BARCODE_HEIGHT = 2000;
    private static final int BARCODE2_WIDTH = 24600;
    private static final int BARCODE2_HEIGHT = 2000;
    private static final int MARK_GUTTER = 800;
    
    /**
     * The adjusted image width is at least MARK_MIN_WIDTH - 2 * MARK_GUTTER = 31600, so the top
     * and bottom marks are never narrower than 33200; MARK_MIN_HEIGHT is the base height of the
     * top corner marks.
     */
    private static final int MARK_MIN_WIDTH = 33200;
    private static final int MARK_MIN_HEIGHT = 30300;
    
    /**
     * Side marks are added only when the span from top mark to bottom mark exceeds
     * MARK_MAX_SEG_INTRVL; each side mark is MARK_SIDE_SEG_LENGTH tall and centred on its division
     * point.
     */
    private static final int MARK_MAX_SEG_INTRVL = 120000;
    private static final int MARK_SIDE_SEG_LENGTH = 1100;
    
    /**
     * These are static, so every instance shares them, and each getMarks call resizes them in
     * place.
     */
    private static final SCProRegistrationMark topMark = new SCProRegistrationMark(SCProRegistrationMark.Location.TOP);
    private static final SCProRegistrationMark topLeftMark = new SCProRegistrationMark(SCProRegistrationMark.Location.TOP_LEFT);
    private static final SCProRegistrationMark topRightMark = new SCProRegistrationMark(SCProRegistrationMark.Location.TOP_RIGHT);
    private static final SCProRegistrationMark bottomLeftMark = new SCProRegistrationMark(SCProRegistrationMark.Location.BOTTOM_LEFT);
    private static final SCProRegistrationMark bottomRightMark = new SCProRegistrationMark(SCProRegistrationMark.Location.BOTTOM_RIGHT);
    private static final SCProRegistrationMark bottomMark = new SCProRegistrationMark(SCProRegistrationMark.Location.BOTTOM); 

    /**
     * Rebuilt by each getMarks call; nSideMarks counts the marks added, two per section, and
     * getRipables returns exactly the first nSideMarks of them.
     */
    private ArrayList<SCProRegistrationMark> sideRegistrationMark = new ArrayList<SCProRegistrationMark>();
    private int nSideMarks = 0;
    
    private boolean cutToCutServer;
    private double zoom = 1;
    /**
     * getMarks places this one object twice, once above and once below the image.
     */
    private SCProBarcodeMark barcode = new SCProBarcodeMark(zoom);

    public UltimaCutterConstraints()
    {
        // The top and bottom gutters are 800 + 2000 + 1000 = 3800 so they clear the barcode row;
        // the side gutters are 800.
        super(MARGIN_TOP, MARGIN_BOTTOM, MARGIN_LEFT, MARGIN_RIGHT, 
                MARK_GUTTER + BARCODE_HEIGHT + SPACE_TO_BARCODE_TOP,
                MARK_GUTTER + BARCODE_HEIGHT + SPACE_TO_BARCODE_TOP,
                MARK_GUTTER,
                MARK_GUTTER);
        // Only the value true, in any letter case, enables this; it raises the inherited top and
        // bottom gutters from 3800 to 5800.
        String cutserver = OnyxApp.getProperty("cut_to_cutserver", "false");
        cutToCutServer = cutserver.equalsIgnoreCase("true");
        if (cutToCutServer)
        {
            topMarkGutter += 2000;
            bottomMarkGutter += 2000;
        }
    }
    
    /**
     * The top, top-left, top-right and bottom marks are always included, with the sizes set by the
     * last getMarks call.
     */
    public Collection<IRipable> getRipables()
    {
        List<IRipable> r = new LinkedList();
        r.add(topMark);
        r.add(topLeftMark);
        r.add(topRightMark);
        r.add(bottomMark);
        
        // The bottom corner marks get height 0 when getMarks chose no bottom corner height, for
        // example when the adjusted height is exactly 23300.
        if(bottomRightMark.getSize().height > 0) //empty registration has zero size
        {
            r.add(bottomRightMark);
            r.add(bottomLeftMark);
        }
        for (int i = 0; i < nSideMarks ; i++)
        {
            r.add(sideRegistrationMark.get(i));
        }
        return r;
    }
    
    public Collection<CutterMarkToPlace> getMarks(Rectangle requestedMinRect, Rectangle maxRect, CutFile cutFile)
    {
        List<CutterMarkToPlace> m = new LinkedList();
        // Side marks from the previous layout are dropped, so the list and the counter stay in
        // step.
        sideRegistrationMark.clear();
        nSideMarks = 0;
        Rectangle minRect = calculateAdjustedMinRect(requestedMinRect, maxRect);        
        
        // The top and bottom marks reach MARK_GUTTER past the image on each side; for a width of
        // 40000 they are 41600 wide.
        int regMarkWidth = minRect.width + 2 * MARK_GUTTER;
        topMark.setWidth(regMarkWidth);
        bottomMark.setWidth(regMarkWidth);
        
        int regMarkTWidth = MARK_MIN_HEIGHT;
        int regMarkBWidth = 0;
        // Heights from 23301 to 54199 give the top corners 30600 and make the bottom corners span
        // the rest of the image-plus-barcode band: for a height of 40000 the bottom corners get
        // 40000 + 7000 - 30600 = 16400.
        if(minRect.height > 23300
                && minRect.height < 54200)
        {
            regMarkTWidth += MARK_THICKNESS;
            regMarkBWidth = minRect.height + 2 * (SPACE_TO_IMAGE + SPACE_TO_BARCODE_TOP + BARCODE_HEIGHT)
                    - regMarkTWidth;
        }
        else if(minRect.height >= 53000)
        {
            regMarkTWidth += MARK_THICKNESS;
            regMarkBWidth = MARK_MIN_HEIGHT + MARK_THICKNESS;
        }
        topLeftMark.setHeight(regMarkTWidth);
        topRightMark.setHeight(regMarkTWidth);
        bottomLeftMark.setHeight(regMarkBWidth);
        bottomRightMark.setHeight(regMarkBWidth);
        
        // The top mark sits 3800 above the image, above the top barcode row; the top corner marks
        // start 3500 above it.
        m.add(new CutterMarkToPlace(topMark, minRect.x - MARK_GUTTER, minRect.y - MARK_GUTTER - BARCODE_HEIGHT - SPACE_TO_BARCODE_TOP));
        m.add(new CutterMarkToPlace(topLeftMark, minRect.x - MARK_GUTTER, minRect.y - SPACE_TO_IMAGE - BARCODE_HEIGHT - SPACE_TO_BARCODE_TOP));
        m.add(new CutterMarkToPlace(topRightMark, minRect.x + minRect.width + SPACE_TO_IMAGE, minRect.y - SPACE_TO_IMAGE - BARCODE_HEIGHT - SPACE_TO_BARCODE_TOP));
        if(regMarkBWidth > 0)
        {
            // Each bottom corner mark ends at the bottom mark's y and extends upward by
            // regMarkBWidth.
            m.add(new CutterMarkToPlace(bottomLeftMark, minRect.x - MARK_GUTTER, minRect.y + minRect.height + SPACE_TO_IMAGE + SPACE_TO_BARCODE_TOP + BARCODE_HEIGHT - regMarkBWidth));
            m.add(new CutterMarkToPlace(bottomRightMark, minRect.x + minRect.width + SPACE_TO_IMAGE, minRect.y + minRect.height + SPACE_TO_IMAGE + SPACE_TO_BARCODE_TOP + BARCODE_HEIGHT - regMarkBWidth));
        }

        // This is the span between the top and bottom marks; for a height of 200000 it is 200000 +
        // 7600 = 207600.
        int sideRegMarkLength = minRect.height + 2 * (MARK_GUTTER + BARCODE_HEIGHT + SPACE_TO_BARCODE_TOP);
        if(sideRegMarkLength > MARK_MAX_SEG_INTRVL)
        {
            // nSections is the number of division points. For 207600 it is 1. For an exact
            // multiple such as 240000 it drops from 2 to 1, because the span already splits into
            // 120000-long pieces.
            int nSections = sideRegMarkLength / MARK_MAX_SEG_INTRVL;
            if(sideRegMarkLength % MARK_MAX_SEG_INTRVL == 0)
                --nSections;
            
            // For 207600 the interval is 103800, so one left/right pair is centred 103800 below
            // the top mark, offset up by 550 to centre the 1100-long mark.
            int intrvl = (int)(sideRegMarkLength / (float)(nSections + 1));
            for(int i = 0; i < nSections; ++i)
            {
                sideRegistrationMark.add(new SCProRegistrationMark(SCProRegistrationMark.Location.SIDE_LEFT));
                sideRegistrationMark.get(nSideMarks).setHeight(MARK_SIDE_SEG_LENGTH);
                m.add(new CutterMarkToPlace(sideRegistrationMark.get(nSideMarks++), minRect.x - MARK_GUTTER, minRect.y - MARK_GUTTER - BARCODE_HEIGHT - SPACE_TO_BARCODE_TOP + (intrvl * (i + 1)
                        - MARK_SIDE_SEG_LENGTH / 2)));
                sideRegistrationMark.add(new SCProRegistrationMark(SCProRegistrationMark.Location.SIDE_RIGHT));
                sideRegistrationMark.get(nSideMarks).setHeight(MARK_SIDE_SEG_LENGTH);
                m.add(new CutterMarkToPlace(sideRegistrationMark.get(nSideMarks++), minRect.x + minRect.width + SPACE_TO_IMAGE, minRect.y - MARK_GUTTER - BARCODE_HEIGHT - SPACE_TO_BARCODE_TOP + (intrvl * (i + 1)
                        - MARK_SIDE_SEG_LENGTH / 2)));
            }
        }
        
        // The top barcode ends 4000 inside the image's right edge and sits 2500 above the image;
        // the bottom one starts 4000 in from the left edge and sits 500 below.
        m.add(new CutterMarkToPlace(barcode, minRect.x + minRect.width - BARCODE_WIDTH - SPACE_TO_BARCODE_SIDE, minRect.y - BARCODE_HEIGHT - SPACE_TO_IMAGE));
        m.add(new CutterMarkToPlace(barcode, minRect.x + SPACE_TO_BARCODE_SIDE, minRect.y + minRect.height + SPACE_TO_IMAGE));
        m.add(new CutterMarkToPlace(bottomMark, minRect.x - MARK_GUTTER, minRect.y + minRect.height + SPACE_TO_IMAGE + SPACE_TO_BARCODE_TOP + BARCODE_HEIGHT));
        return m;
    }

    /**
     * The width is raised to at least 31600 and the height to at least 23300. If the result
     * reaches or passes maxRect's right or bottom edge, the rectangle is moved so it ends exactly
     * there. For minRect (0,0,10000,10000) inside maxRect (0,0,20000,20000) this gives
     * (-11600,-3300,31600,23300). The left and top edges are never clamped.
     */
    private Rectangle calculateAdjustedMinRect(Rectangle minRect, Rectangle maxRect) 
    {
        Rectangle adjustedRect;
        int adjustedW = Math.max(minRect.width, MARK_MIN_WIDTH - 2 * MARK_GUTTER);
        int adjustedH = Math.max(minRect.height, 23300);
        int adjustedX, adjustedY;
        if(minRect.x + adjustedW >= maxRect.x + maxRect.width)
            adjustedX = maxRect.x + maxRect.width - adjustedW;
        else
            adjustedX = minRect.x;
        if(minRect.y + adjustedH >= maxRect.y + maxRect.height)
            adjustedY = maxRect.y + maxRect.height - adjustedH;
        else
            adjustedY = minRect.y;
        adjustedRect = new Rectangle(adjustedX, adjustedY, adjustedW, adjustedH);
        return adjustedRect;
    }

    public void setZoom(double zoom)
    {
        // When the zoom is unchanged, the barcode is not notified.
        if(this.zoom == zoom)
        {
            return;
        }
        
        this.zoom = zoom;
        barcode.zoomChanged(zoom);
    }
    
    public void incrementBarcodeID()
    {
        // The current zoom is passed in so the replacement matches what setZoom set; later
        // getMarks calls place this new object.
        barcode = new SCProBarcodeMark(zoom);
    }

    public String getBarcodeID()
    {
        // Returns the message of the barcode object currently in use, which changes after
        // incrementBarcodeID.
        return barcode.getBarcodeMessage();
    }
}
