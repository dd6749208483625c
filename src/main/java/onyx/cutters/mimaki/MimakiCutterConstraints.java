package onyx.cutters.mimaki;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;

import onyx.core.cutfile.CutFile;
import onyx.core.cutter.CutterConstraints;
import onyx.core.process.IRipable;
import onyx.core.source.BufferedSourceImage;
import onyx.cutters.languages.zcc.ICutBarcode;
import onyx.framework.barcode.BarcodeCreator;
import onyx.framework.barcode.BarcodeStandards;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.UnitConvert;

/**
 * Constraints that place four corner registration marks around the margin and, depending on
 * placement, a Code 39 barcode above the top-left mark and another below the bottom-right mark.
 */
public class MimakiCutterConstraints extends CutterConstraints {

	private static final MimakiRegistrationMark mark_tl = new MimakiRegistrationMark(MimakiRegistrationMark.MimakiMarkCorner.TOP_LEFT);
	private static final MimakiRegistrationMark mark_tr = new MimakiRegistrationMark(MimakiRegistrationMark.MimakiMarkCorner.TOP_RIGHT);
	private static final MimakiRegistrationMark mark_bl = new MimakiRegistrationMark(MimakiRegistrationMark.MimakiMarkCorner.BOTTOM_LEFT);
	private static final MimakiRegistrationMark mark_br = new MimakiRegistrationMark(MimakiRegistrationMark.MimakiMarkCorner.BOTTOM_RIGHT);

	private final static int BARCODE_GAP_SIZE = 250;
	private final static int MARK_SIZE = 600;
		
	/**
	 * The mark and barcode resolution, scaled by zoom to give scaledRes; both sides use the
	 * MARK_SIZE value converted on the X axis.
	 */
	private static final ImageDimension markSize = new ImageDimension(Resolution.getScreenResolution(), new Dimension(Resolution.getScreenResolution().mm2PixelsX(MARK_SIZE),Resolution.getScreenResolution().mm2PixelsX(MARK_SIZE)));
	
	/* Barcode to print at the top of a design */
	private transient ICutBarcode barcodeTop = null;
	private ImageDimension barcodeSize = null;
	
	/* Barcode to print at the bottom of a design */
	private transient ICutBarcode barcodeBottom = null;	
	
	/* How to place the barcodes */
	private BarcodePlacement barPlacement = BarcodePlacement.TOP_BOTTOM;
	
	/* The size of the barcode */
	private BarcodeSize barSize = BarcodeSize.MEDIUM;
	
	/* The color of the Barcode */
	private Color barColor = Color.black;
	
	/* The barcode ID */
	private String barcodeID;
	
	/* The barcode number */
	private String barcodeNumber;
	
	/* The gap between the barcode and marks */
	private int barcodeGap = BARCODE_GAP_SIZE;
	
	/* The current zoom scale */
	private double zoom = 1.0; 	
	
	/* The barcodes scaled resolution
	 * This is exactly the same as markSize.getResolution() when zoom == 1 
	 */
	private Resolution scaledRes = markSize.getResolution(); 
	
	/**
	 * Default constructor - Increments the barcode number
	 */
	public MimakiCutterConstraints() {
		this(true);
	}
	
	/**
	 * Constructor
	 * @param increment - true if the barcode number should be incremented.
	 */
	public MimakiCutterConstraints(boolean increment) {
		// Calling without a stored barcode number gives the default 1000000, so the next value
		// saved is 1000001.
		super(UnitConvert.inches2mm(1.5), UnitConvert.inches2mm(2.0), UnitConvert.inches2mm(1.25), UnitConvert.inches2mm(1.0), 1300,1300,1300,1300);
		createBarcodeID();
		
		if (increment)
			OnyxApp.setProperty("icutBarcode",Integer.toString(Integer.parseInt(barcodeNumber) + 1));
			
		updateBarcodes();
	}

	public Collection<IRipable> getRipables() {
		LinkedList<IRipable> ll = new LinkedList<IRipable>();
		
		ll.add(mark_tl);
		ll.add(mark_tr);
		ll.add(mark_bl);
		ll.add(mark_br);
		
		return ll;
	}

	public Collection<CutterMarkToPlace> getMarks(Rectangle marginRect, Rectangle printableRect, CutFile cutFile) {
		LinkedList<CutterMarkToPlace> ll = new LinkedList<CutterMarkToPlace>();
		
		Dimension markSize = mark_tl.getSize();
		
		int bLeft = marginRect.x;
		int bRight = marginRect.x + marginRect.width;
		int bTop = marginRect.y;
		int bBottom = marginRect.y + marginRect.height;
		
		Point barTopLoc = null;
		Point barBottomLoc = null;
		
		// The top barcode's bottom edge sits barcodeGap plus a mark height above the margin, so it
		// clears the top-left mark.
		if (barcodeTop != null	&&(barPlacement == BarcodePlacement.TOP ||
									barPlacement == BarcodePlacement.TOP_BOTTOM))
		{
			// Pixel height is turned into millimetres at scaledRes, so zoom changes the pixel
			// count while the printed size stays the same.
			int heightMM = scaledRes.pixels2mmY(barcodeTop.getISourceImage().getBufferedImage().getHeight());
			barTopLoc = new Point(bLeft, bTop - heightMM - barcodeGap - markSize.height);

			ll.add(new CutterMarkToPlace(barcodeTop, barTopLoc));
		}
		
		if (barcodeBottom != null && barPlacement == BarcodePlacement.TOP_BOTTOM)
		{
			int widthMM = scaledRes.pixels2mmX(barcodeBottom.getISourceImage().getBufferedImage().getWidth());
			// Right-aligned with the margin and placed below the bottom marks plus the gap.
			barBottomLoc = new Point(bRight -widthMM, bBottom + markSize.height + barcodeGap);
			
			ll.add(new CutterMarkToPlace(barcodeBottom, barBottomLoc));
		}
		
		// The marks sit just outside the four margin corners; the top and left ones are offset by
		// a full mark size.
		ll.add(new CutterMarkToPlace(mark_tl, marginRect.x - markSize.width, marginRect.y - markSize.height));
		ll.add(new CutterMarkToPlace(mark_tr, marginRect.x + marginRect.width, marginRect.y - markSize.height));
		ll.add(new CutterMarkToPlace(mark_bl, marginRect.x - markSize.width, marginRect.y + marginRect.height));
		ll.add(new CutterMarkToPlace(mark_br, marginRect.x + marginRect.width, marginRect.y + marginRect.height));
				
		return ll;
	}

	/**
	 * Sets the placement position of the barcode
	 * @param placement
	 */
	protected void setBarPlacement(BarcodePlacement placement)
	{
		// A copy with the old values is taken before the change and handed to listeners as the
		// previous state.
		MimakiCutterConstraints mimakiCon = clone();
		this.barPlacement = placement;
		notifyListeners(mimakiCon);
	}

	/**
	 * Sets the barcode size
	 * @param size
	 */
	protected void setBarSize(BarcodeSize size)
	{		
		MimakiCutterConstraints mimakiCon = clone();
		this.barSize = size;
		updateBarcodes();
		notifyListeners(mimakiCon);
	}
	
	/**
	 * Sets the barcode color
	 * @param c Color of the barcode  
	 */
	protected void setBarColor(Color c)
	{
		MimakiCutterConstraints mimakiCon = clone();
		this.barColor = c;
		updateBarcodes();
		notifyListeners(mimakiCon);
	}
	
	/**
	 * Returns the barcode ID
	 * @return String representing the barcode ID
	 */
	public String getBarcodeID() { return barcodeID; }
		
	/**
	 * Increments the barcode ID
	 */
	public void incrementBarcodeID()
	{
		MimakiCutterConstraints	mimakiCon = clone();
		
		// The new ID is built from the stored number, and the next number is then stored.
		createBarcodeID();
		OnyxApp.setProperty("icutBarcode",Integer.toString(Integer.parseInt(barcodeNumber) + 1));
		updateBarcodes();
		
		notifyListeners(mimakiCon);
	}
	
	/**
	 * Sets the scaling factor of the barcode
	 * ie. 0.5 will cause the barcode to be 0.5 times its normal size.
	 * @param scale The scaling factor.
	 */
	public void setZoom(double scale) 
	{
		// An unchanged scale skips rebuilding the barcode images.
		if (zoom == scale) return; // Ignore no scaling
		
		zoom = scale;
		scaledRes = markSize.getResolution().getScaledInstance(scale, scale);
		updateBarcodes();
	}
	
	/**
	 * Updates all the barcodes according to their current settings.
	 * In the event the settings have changed,
	 * This should be called after any changes to update the barcodes
	 */
	protected void updateBarcodes()
	{
		Resolution unscaledRes = markSize.getResolution();
		
		int length = barcodeID.length();
		// Keeps the last 8 characters. An ID of 7 digits plus 4 date characters (11 in total)
		// loses its first 3 digits; a string shorter than 8 characters throws.
		barcodeID = barcodeID.substring(length-8, length);

		BarcodeCreator barcodeTopCreator = new BarcodeCreator(BarcodeStandards.CODE39, barcodeID, barSize.getSize(), BarcodeCreator.ReadablePlacement.RIGHT, true);
		BarcodeCreator barcodeBottomCreator = new BarcodeCreator(BarcodeStandards.CODE39, barcodeID, barSize.getSize(), BarcodeCreator.ReadablePlacement.RIGHT, true);
		
		barcodeTopCreator.setColor(barColor);
		barcodeBottomCreator.setColor(barColor);
		
		BufferedImage barc1Img = barcodeTopCreator.getAsBufferedImage(false, scaledRes);
		// The two barcodes differ only in the boolean flag given here and in the ICutBarcode
		// calls.
		BufferedImage barc2Img = barcodeBottomCreator.getAsBufferedImage(true, scaledRes);
		
		Dimension markSize = new Dimension(barc1Img.getWidth(), barc1Img.getHeight());
		// The size is recorded with the unscaled resolution while the pixels were drawn at
		// scaledRes, which keeps the physical size tied to zoom.
		barcodeSize = new ImageDimension(unscaledRes, markSize);	
	
		BufferedSourceImage top = new BufferedSourceImage(barc1Img, barcodeSize);
		BufferedSourceImage bottom = new BufferedSourceImage(barc2Img, barcodeSize);
	
		// Existing barcode objects are updated in place, so anything holding a reference to them
		// sees the new images.
		if (barcodeTop == null)
		{
			barcodeTop = new ICutBarcode(top, barcodeTopCreator, barcodeTopCreator.getSize(), unscaledRes, false, zoom);
		}
		else
		{ 
			barcodeTop.updateData(top, barcodeTopCreator, barcodeTopCreator.getSize(), unscaledRes, false, zoom);
		}

		if (barcodeBottom == null)
			barcodeBottom = new ICutBarcode(bottom, barcodeBottomCreator, barcodeBottomCreator.getSize(), unscaledRes, true, zoom);
		else
			barcodeBottom.updateData(bottom, barcodeBottomCreator, barcodeBottomCreator.getSize(), unscaledRes, true, zoom);
	}
	
	/**
	 * Creates the barcode ID.
	 */
	private void createBarcodeID()
	{
		Calendar cal = Calendar.getInstance();		
		// Months and days from 10 up are written as one letter (10 gives A, 31 gives V), so month
		// and day each take exactly one character.
		String[] letters = {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V"};
		
		barcodeNumber = OnyxApp.getProperty("icutBarcode", "1000000");
		int num = 0;
		
		if (barcodeNumber.length() > 7)
		{
			long i = Long.parseLong(barcodeNumber);
			
			if (barcodeNumber.length() == 8)
				num = (int) (i - 10000000L);
			else
				num = (int) (i - 10000000000L);
			
			if (num < 0)
				num = 0;
			
			barcodeNumber = Integer.toString(1000000+ num);
		}
		barcodeID = barcodeNumber;
					
		int month =	0;
		int day = 0;
		
		//*** Gets the current year
		Format formatterYear;
		formatterYear = new SimpleDateFormat("yy");
			
		barcodeID += formatterYear.format(new Date());
			
		month = 1 + cal.get(Calendar.MONTH);
			
		if (month < 10)
			barcodeID += month;
		else
			barcodeID += letters[month-10];
			
		day = cal.get(Calendar.DAY_OF_MONTH);
			
		if (day < 10)
			barcodeID += day;
		else
			barcodeID += letters[day-10];
	}
	
	/**
	 * @return A copy of this objects settings.
	 */
	public MimakiCutterConstraints clone()
	{
		// Built with increment false so copying does not advance the stored barcode counter; only
		// placement, size and color are copied.
		MimakiCutterConstraints mcc = new MimakiCutterConstraints(false);
				
		mcc.barPlacement = this.barPlacement;
		mcc.barSize = this.barSize;
		mcc.barColor = this.barColor;

		return mcc;
	}
	
	private static String getString(String s) { return ResourceProvider.Factory.getInstance().getString(MimakiCutterConstraints.class, s); }
	
	/**
	 * Enum describing where the barcode should be placed 
	 */
	private enum BarcodePlacement
	{
		/* Don't place any barcodes on the design */
		NONE(getString("none")),
		/* Place only a single barcode on the top left of the design */
		TOP(getString("top")),
		/* Place two barcodes on the design top, left & bottom, right */
		TOP_BOTTOM(getString("top_bottom"));	

		
		BarcodePlacement(String desc)
		{
			description = desc;
		}

		private String description;

		public String toString() {return description; }
		
	}
	
	/**
	 * Enum describing the sizes of the barcode
	 */
	private enum BarcodeSize
	{
		SMALL(getString("small"), new Dimension(200,100)),
		MEDIUM(getString("medium"), new Dimension(2000,120)),
		LARGE(getString("large"), new Dimension (400,200));		

		private BarcodeSize(String description, Dimension size)
		{
			desc = description;
			this.size = size;
		}
		
		public Dimension getSize() { return size; }
		
 		private Dimension size;
		private String desc;

		public String toString() {return desc; }
	}	

}
