/*
 * Sets the Gerber M cutter's margins and mark layout, and builds a barcode ID from a counter kept
 * in the application property icutBarcode plus today's date. Building an instance reads the
 * counter, builds the ID and stores the counter plus one, so each new instance uses up a number.
 * clone puts the stored value back after its own construction, so copying uses up nothing.
 * getMarks places five copies of one shared registration mark around the valid area. It pushes the
 * right and bottom marks outward so they stay at least THREE_INCHES from the left and top marks.
 */
package onyx.cutters.gerbermseries;

import java.awt.Rectangle;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;

import onyx.core.cutfile.CutFile;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.core.process.IRipable;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.UnitConvert;

public class GerberMCutterConstraints extends CutterConstraints
{
	private String barcodeID;
	private String barcodeNumber;
	private static final int SIDE_MARGIN = UnitConvert.inches2mm(0.15);
	private static final int TOP_MARGIN = UnitConvert.inches2mm(0.15);
	private static final int BOTTOM_MARGIN = UnitConvert.inches2mm(0.15);
	private static final int MARK_WIDTH = UnitConvert.inches2mm(0.5);
	private static final int MARK_HEIGHT = UnitConvert.inches2mm(0.5);
	/**
	 * Holds 3.52 inches in millimetres, as spacing between neighbouring marks along an edge.
	 */
	private static final int THREE_INCHES = UnitConvert.inches2mm(3.52);
	/**
	 * Static, so every instance and every placed mark shares one registration mark object.
	 */
	private static final CutterRegistrationMark mark = new Gerber125mmRegistrationMark();

	public GerberMCutterConstraints()
	{
		super( TOP_MARGIN, BOTTOM_MARGIN, SIDE_MARGIN, SIDE_MARGIN, MARK_WIDTH, MARK_WIDTH, MARK_WIDTH, MARK_WIDTH );
		createBarcodeID();
		
		// Stores the next counter value at once, so the next instance built gets a different
		// number.
		OnyxApp.setProperty("icutBarcode", Integer.toString( Integer.parseInt(barcodeNumber)+1 ) );
	}

	@Override
	public Collection<IRipable> getRipables()
	{
		LinkedList<IRipable> list = new LinkedList<IRipable>();
		// Returning the mark here lets its image be ripped along with the job.
		list.add( mark );		
		return list;
	}

	@Override
	public Collection<CutterMarkToPlace> getMarks(Rectangle validArea, Rectangle approxArea, CutFile cutfile)
	{
		// Positions of the vertical and horizontal alignment marks.
		int left = validArea.x;
		// The top mark sits above the valid area, one mark height plus the top margin above its
		// upper edge.
		int top =  validArea.y - MARK_HEIGHT - TOP_MARGIN;
		int right = validArea.x + validArea.width + SIDE_MARGIN;
		// A narrow area would put the right column closer than THREE_INCHES to the left. It is
		// moved to THREE_INCHES plus two side margins and a mark width past the area's left edge.
		if( right < left + THREE_INCHES )
			right = validArea.x + THREE_INCHES + SIDE_MARGIN + SIDE_MARGIN + MARK_WIDTH; 
		int bottom = validArea.y + validArea.height + BOTTOM_MARGIN;
		// Because the top and bottom margins are equal, this test is bottom < validArea.y +
		// THREE_INCHES. The new bottom adds one bottom margin past that point.
		if( bottom < top + THREE_INCHES + BOTTOM_MARGIN + MARK_HEIGHT )
			bottom = validArea.y + THREE_INCHES + BOTTOM_MARGIN;
			
		ArrayList<CutterMarkToPlace> marks = new ArrayList<CutterMarkToPlace>(4);
		// Marks go at bottom left, THREE_INCHES to its right, bottom right, THREE_INCHES above
		// bottom right, and top right.
		marks.add( new CutterMarkToPlace( mark, left, bottom ) );
		marks.add( new CutterMarkToPlace( mark, left + THREE_INCHES, bottom ) );
		marks.add( new CutterMarkToPlace( mark, right, bottom ) );
		marks.add( new CutterMarkToPlace( mark, right, bottom - THREE_INCHES ) );
		marks.add( new CutterMarkToPlace( mark, right, top ) );
		
		return marks;
	}
	
	private static String getString( String key )
	{
		return ResourceProvider.Factory.getInstance().getString(GerberMCutterConstraints.class, key );
	}
	
	private void createBarcodeID()
	{
		Calendar cal = Calendar.getInstance();
		String letters[] = { "A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V" };
		
		// Pull current barcode # (starting at 1000000)
		barcodeNumber = OnyxApp.getProperty("icutBarcode","1000000");
		// Counters longer than seven digits are brought back to seven. An 8-digit value loses
		// 10000000 and a longer one loses 10000000000. For example, "10000005" becomes 5 and then
		// "1000005". A result below zero is clamped to 0, giving "1000000".
		if( barcodeNumber.length() > 7 )
		{
			long num = Long.parseLong(barcodeNumber);
			if( barcodeNumber.length() == 8 )
				num -= 10000000;
			else
				num -= 10000000000L;
			
			if( (int) num < 0 ) num = 0;
			
			barcodeNumber = Integer.toString( 1000000 + (int) num );
		}
		
		barcodeID = barcodeNumber;
		
		Format dateFormatter = new SimpleDateFormat("yy");
		Date today = new Date();
		// Appends the two-digit year.
		barcodeID += dateFormatter.format(today);
		
		// Add month to BarcodeID, A for October, B for November
		int monthOfYear = cal.get(Calendar.MONTH) + 1; // Starting at index 0
		// Months 1 to 9 are added as a digit. Months 10 to 12 become A to C.
		if( monthOfYear < 10 )
			barcodeID += monthOfYear;
		else
			barcodeID += letters[monthOfYear-10];
		
		// Add Day to BarcodeID, Ex: A for the 10, B for the 11th
		int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
		// Days 1 to 9 are added as a digit. Days 10 to 31 map to letters A to V, so day 25 gives
		// index 15, which is P.
		if( dayOfMonth < 10 )
			barcodeID += dayOfMonth;
		else
			barcodeID += letters[dayOfMonth-10];		
	}
	
	public String getBarcodeID()
	{
		return barcodeID;
	}
	
	public void incrementBarcodeID()
	{
		// Taken first, so listeners get the ID as it stood before the change. clone leaves the
		// counter untouched.
		GerberMCutterConstraints old = this.clone();
		// The new ID is built from the stored number, and the next number is then stored.
		createBarcodeID();
		OnyxApp.setProperty("icutBarcode", Integer.toString( Integer.parseInt(barcodeNumber)+1 ) );
		
		notifyListeners(old);
	}

	@Override
	public GerberMCutterConstraints clone()
	{
		// The constructor below advances the stored counter, so its value is saved here and
		// written back.
		String stored = OnyxApp.getProperty("icutBarcode","1000000");
		GerberMCutterConstraints copy = new GerberMCutterConstraints();
		OnyxApp.setProperty("icutBarcode", stored);
		copy.barcodeID = barcodeID;
		copy.barcodeNumber = barcodeNumber;
		return copy;
	}
}
