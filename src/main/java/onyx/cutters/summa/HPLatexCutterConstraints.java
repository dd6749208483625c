/*
 * Supplies the HPLatex cutter's page margins and works out where registration marks and barcodes
 * go around a page. getMarks widens the mark frame to a minimum width, gives that width (less a
 * fixed amount, with a floor) to the barcodes and the XY mark, places pairs of registration marks
 * down both sides, and adds a top and a bottom barcode. The barcode objects are fields shared by
 * getMarks, incrementBarcodeID, getBarcodeID and setZoom, so replacing them or changing the zoom
 * affects the next placement.
 */
package onyx.cutters.summa;

import java.awt.Dimension;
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

/**
 * Defines constraints for the HPLatex cutter.
 */
public class HPLatexCutterConstraints extends CutterConstraints {

    private final static int MARK_WIDTH = UnitConvert.inches2mm(0.25);
    private final static int MARK_HEIGHT = UnitConvert.inches2mm(0.25);
    
    /**
     * The gap between the page and a mark is four mark widths.
     */
    private final static int spaceAroundMark = 4 * MARK_WIDTH;

    private static final SummaRegistrationMark mark = new SummaRegistrationMark();
    private static final SummaXYMark XYmark = new SummaXYMark();
    private double zoom = 1.;
    private HPLatexBarcodeMark top_barcode = new HPLatexBarcodeMark ( zoom,false );
    private HPLatexBarcodeMark bottom_barcode = new HPLatexBarcodeMark ( zoom, true, top_barcode.getBarcodeMessage() );
    private String barcodeID;
    private String barcodeNumber;
    
    /**
     * Target vertical distance between registration marks on tall pages.
     */
    private static final int DESIRED_MARK_Y_DISTANCE = 40000;
    
    /**
     * The minimum space on each side is the mark gap plus one mark height (top and bottom) or one
     * mark width (left and right), matching the frame getMarks builds.
     */
    public HPLatexCutterConstraints() {
        super(   2000,                // left margin
                8000,                // right margin
                2000,                // top margin
                2000,                // bottom margin
                
                // minimum space around design, used for non-registration marks
                spaceAroundMark + MARK_HEIGHT,
                spaceAroundMark + MARK_HEIGHT,
                spaceAroundMark + MARK_WIDTH,
                spaceAroundMark + MARK_WIDTH);  
  }
     
    
    /**
     * Returns only the registration mark and the XY mark; the barcodes are not included.
     */
    public Collection<IRipable> getRipables(){
        LinkedList<IRipable> l = new LinkedList<IRipable>();
        l.add(mark);
        l.add(XYmark);
        return l;
    }
    
    public Collection<CutterMarkToPlace> getMarks(Rectangle pageRect, Rectangle logicalPageRect, CutFile cutFile) {
                
        // Each frame edge lies spaceAroundMark plus one mark size beyond the page edge.
        int left = pageRect.x - spaceAroundMark - MARK_WIDTH;
        int right = pageRect.x + pageRect.width + spaceAroundMark + MARK_WIDTH;
        int top = pageRect.y - spaceAroundMark - MARK_HEIGHT;
        int bottom = pageRect.y + pageRect.height + spaceAroundMark + MARK_HEIGHT;
        
        // A frame narrower than 25400 plus both side allowances is widened on the right only, so
        // the left marks keep their position.
        int minimumWidth = 25400 + 2*(spaceAroundMark + MARK_WIDTH); 
        if((right-left) < minimumWidth) right = left + minimumWidth;
        
        // The barcodes and the XY mark get the frame width less 2430, but never less than 28575.
        int barcodeWidth = right - left - 2430;
        if (barcodeWidth < 28575 ){
           barcodeWidth = 28575;
        }
        top_barcode.setWidth(barcodeWidth);
        bottom_barcode.setWidth(barcodeWidth);
        XYmark.setWidth(barcodeWidth);

        String filePath = OnyxApp.getProperty("app_home_dir", new File("..").getAbsolutePath());
        String filePath2 = new File(filePath).getParent();
        String path1 = new File(filePath2, "XY.no").getPath();
        
        boolean doXYMarks = false;
        boolean doBarcode = true;

        // A page shorter than the target gets one mark at the top and one at the bottom.
        // Otherwise, for a frame 100000 tall, ceil(2.5)+1 gives 4 marks; in that branch the count
        // is at least 3, so the division below never divides by zero.
        int numVerticalRegistrationMarks;
        if (pageRect.height < DESIRED_MARK_Y_DISTANCE){
        	numVerticalRegistrationMarks = 2;
        }else{
        	numVerticalRegistrationMarks = (int) Math.ceil((bottom -top) / (double)DESIRED_MARK_Y_DISTANCE) + 1;
        }
        // Spreads the rows so the last mark's top sits at the frame bottom minus one mark height,
        // less any integer-division remainder.
        int verticalSpacing = (bottom - mark.getSize().height - top)
        			/ (numVerticalRegistrationMarks - 1);
        
        ArrayList<CutterMarkToPlace> marks = new ArrayList<CutterMarkToPlace>(
                numVerticalRegistrationMarks << 1);

        for (int i = 0; i < numVerticalRegistrationMarks; i++) {
            marks.add(new CutterMarkToPlace(mark, left, top + i
                    * verticalSpacing));
            marks.add(new CutterMarkToPlace(mark, right, top + i
                    * verticalSpacing));
        }
        
        if ( doXYMarks ){
	        marks.add(new CutterMarkToPlace(XYmark, left + 1340, top));
	        marks.add(new CutterMarkToPlace(XYmark, left + 1340, top + (numVerticalRegistrationMarks -1)* verticalSpacing ));
        }
        if ( doBarcode ){
	        // Top barcode next to the top left registration mark
	        marks.add(new CutterMarkToPlace(top_barcode,left + 1340, top));
	        // Bottom barcode aligned with the bottom right registration mark
	        Dimension barcodeDim = bottom_barcode.getSize();
	        Dimension registrationDim = mark.getSize();
	        // Right-aligns the bottom barcode 1380 in from the right mark's right edge and puts
	        // its bottom edge level with the bottom edge of the last registration row.
	        marks.add(new CutterMarkToPlace(bottom_barcode, right - (barcodeDim.width + 1380 - registrationDim.width) , top + (numVerticalRegistrationMarks -1)* verticalSpacing - barcodeDim.height + registrationDim.height ));
        }
        
        return marks;
    }
    public void incrementBarcodeID(){
    	top_barcode = new HPLatexBarcodeMark ( zoom, false );
    	bottom_barcode = new HPLatexBarcodeMark ( zoom, true );
    }
    /**
     * Strips the message's first and last characters, so the message must be at least two
     * characters long.
     */
    public String getBarcodeID(){
    	String string1 = top_barcode.getBarcodeMessage();
    	string1=string1.substring(1,string1.length()-1);
		return string1;
    }
    
    public void setZoom ( double m_zoom ){
    	// The new zoom goes to the current barcode objects and the zoom field, so
    	// barcodes made by incrementBarcodeID start at that zoom.
    	zoom = m_zoom;
    	top_barcode.zoomChanged ( m_zoom );
    	bottom_barcode.zoomChanged( m_zoom );
    	
    }
}
