/*
 * Works out where registration marks, XY marks and barcodes go around a cut area for this cutter,
 * and hands its margins to CutterConstraints. getMarks sets a left and a right column of
 * registration marks spaced evenly from top to bottom, adding more rows when the area is tall. XY
 * marks and the two barcodes are added only when no XY.no file sits in the parent of the
 * application home. The barcode pair is per-instance state that incrementBarcodeID replaces, while
 * the registration and XY marks are static and shared.
 */
package onyx.cutters.summa;

import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.cutfile.CutFile;
import onyx.core.cutter.CutterConstraints;
import onyx.core.process.IRipable;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.UnitConvert;

public class SummaCutterConstraints extends CutterConstraints {
    /**
     * A quarter inch, converted through UnitConvert.inches2mm.
     */
    private static final int MARK_WIDTH = UnitConvert.inches2mm(.25);
    private static final int MARK_HEIGHT = UnitConvert.inches2mm(.25);
    /**
     * Gap between the cut area and a mark, four mark widths.
     */
    private static final int spaceAroundMark = 4*MARK_WIDTH;
    private static final SummaRegistrationMark mark = new SummaRegistrationMark();
    /**
     * Static and shared by all instances; getMarks resets its width on each call.
     */
    private static final SummaXYMark XYmark = new SummaXYMark();
    private double zoom = 1.0;
    /**
     * The bottom barcode is built with the top one's message, so both carry the same message.
     */
    private SummaBarcodeMark top_barcode= new SummaBarcodeMark(zoom,false);
    private SummaBarcodeMark bottom_barcode= new SummaBarcodeMark(zoom,true,top_barcode.getBarcodeMessage());
    private String barcodeID;
    private String barcodeNumber;

    // Maximum vertical distance between registration marks; taller areas get
    // periodic marks in between.
    private static final int DESIRED_MARK_Y_DISTANCE = 40000;

    public SummaCutterConstraints() {
        // The last four margins equal spaceAroundMark plus the mark size, the same offsets
        // getMarks uses to place marks outside the area.
        super(2000,
              8000,
              2000,
              2000,
              spaceAroundMark + MARK_HEIGHT,
              spaceAroundMark + MARK_HEIGHT,
              spaceAroundMark + MARK_WIDTH,
              spaceAroundMark + MARK_WIDTH);
    }

    /**
     * Only the two static marks are returned; the barcodes are not.
     */
    public Collection<IRipable> getRipables() {
        LinkedList<IRipable> ripable = new LinkedList<IRipable>();
        ripable.add(mark);
        ripable.add(XYmark);
        return ripable;
    }

    public Collection<CutterMarkToPlace> getMarks(Rectangle inputArea,
                                                  Rectangle workingArea,
                                                  CutFile cutFile) {


        // The left mark ends spaceAroundMark before the area's left edge, and the right mark
        // starts spaceAroundMark after its right edge; the top and bottom rows follow the same
        // rule.
        int leftX = (inputArea.x - spaceAroundMark - MARK_WIDTH );
        int rightX = (inputArea.x + inputArea.width + spaceAroundMark);
        int topY = (inputArea.y - spaceAroundMark - MARK_HEIGHT);
        int bottomY = (inputArea.y + inputArea.height + spaceAroundMark);
        //makeing XYMark Longer
        XYmark.setWidth((rightX - leftX) - 2430);
        
        // The XY.no file is looked up in the parent directory of the application home.
        String path = OnyxApp.getProperty("app_home_dir", (new File("..")).getAbsolutePath());
        // The lookup falls back to the absolute path of ".." when app_home_dir is not set.
        String parentDir = new File(path).getParent();
         File txt = new File(parentDir, "XY.no");
         // XY marks and barcodes are only placed when no XY.no file exists
         boolean flag = txt.exists() ? false : true;
         // Barcodes follow the same XY.no test as the XY marks.
         boolean addBarcode = flag;
         
        int yDistance;
        // Areas under 40000 tall get only top and bottom rows; otherwise a span of 100000 gives
        // ceil(2.5) + 1 = 4 rows.
        if (inputArea.height < DESIRED_MARK_Y_DISTANCE) {
            // No need to put any in between marks.
            yDistance = 2;
        }
        else {
            // Otherwise, do the math.
            int distance = bottomY - topY;
            yDistance = (int)Math.ceil(distance / (double)DESIRED_MARK_Y_DISTANCE) + 1;
        }

        
        
        // Spreads the rows so the last mark's top sits one mark height above bottomY; integer
        // division can leave it a few units higher.
        int markYDistance = (bottomY - mark.getSize().height - topY) / (yDistance - 1) ;
        
        // Sized for the left/right pairs; the list grows for the up to four XY and barcode
        // entries.
        ArrayList<CutterMarkToPlace> markLocations = new ArrayList<CutterMarkToPlace>(yDistance << 1);

        for (int i = 0; i < yDistance; i++) {
            markLocations.add(new CutterMarkToPlace(mark, leftX, topY + i*markYDistance));
            markLocations.add(new CutterMarkToPlace(mark, rightX, topY + i*markYDistance));
        }
        
        // The XY marks sit on the first and last registration rows.
        if (flag) {
            //top XY mark
            markLocations.add(new CutterMarkToPlace(XYmark, leftX + 1340, topY ));
            //bottom XY mark
            markLocations.add(new CutterMarkToPlace(XYmark, leftX +1340 , topY + (yDistance - 1)*markYDistance));
        }
        // The bottom barcode is placed from the right column, above the last row.
        if (addBarcode) {
            //top barcode
            markLocations.add(new CutterMarkToPlace(top_barcode, leftX + 1340 , topY + 340 ));
            //bottom barcode
            markLocations.add(new CutterMarkToPlace(this.bottom_barcode, rightX - 22540, topY + (yDistance - 1)*markYDistance - 950));
        }
        
        return markLocations;
    }

    /**
     * zoom is never changed in this class, so each new pair is built at 1.0.
     */
    public void incrementBarcodeID()
    {
        // Builds new top and bottom barcodes; as in the constructor, the bottom one is given
        // the top one's message.
        top_barcode = new SummaBarcodeMark(zoom,false);
        bottom_barcode = new SummaBarcodeMark(zoom,true,top_barcode.getBarcodeMessage());
    }
    
    /**
     * Reads the top barcode, whose message the bottom one shares by construction.
     */
    public String getBarcodeID()
    {
        return top_barcode.getBarcodeMessage();
    }
}
