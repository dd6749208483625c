/*
 * Holds the registration-mark and barcode settings for a contour cutter and turns them into items
 * placed around a printed image. Each setter takes a clone of the object as the old state, changes
 * one setting, rebuilds the affected barcode images, mark image or margin gutters, then passes the
 * old state to notifyListeners. Barcode images come from an ID built from a counter kept as the
 * application property "icutBarcode" plus the current year, month and day. The constructor and
 * incrementBarcodeID can advance that counter. getMarks lays the barcodes and marks out around the
 * image bounds using the same gaps as the gutters, and in i-cut mode it appends marks taken from
 * the cut file's paths.
 */
package onyx.cutters.summa.optiscout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutPath;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutfile.IPathSegment;
import onyx.core.cutter.CustomCutMark;
import onyx.core.cutter.CutterConstraints;
import onyx.core.process.IRipable;
import onyx.core.source.BufferedSourceImage;
import onyx.cutters.languages.zcc.ICutBarcode;
import onyx.cutters.languages.zcc.ICutMark;
import onyx.cutters.languages.zcc.ICutMarkCreator;
import onyx.framework.barcode.BarcodeCreator;
import onyx.framework.barcode.BarcodeStandards;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

@LanguageResourceKey("cutters/icut")
public class OptiSCOUTCutterConstraints extends CutterConstraints implements Cloneable {
 
	// i-cut properties
	private static final int MARK_GAP_SIZE = 500;
	/**
	 * Gap between a barcode and the mark row next to it, in the same units as MARK_GAP_SIZE.
	 */
	private static final int BARCODE_GAP_SIZE = 250;

	// default mark spacing (700 mm)
	private static final double DEFAULT_SPACING_SIZE = 700.00 * 100;

	private static final int MARK_SIZE = 500;
	
	/**
	 * Number of coordinate pairs generateICutMarks reads. It is compared in equals and copied by
	 * clone.
	 */
	private int numberOfMarks = 10;

	/**
	 * Square mark size: the width and height both come from mm2PixelsX of MARK_SIZE at screen
	 * resolution. Shared by all instances.
	 */
	private static final ImageDimension markSize = new ImageDimension(
			Resolution.getScreenResolution(), new Dimension(
					Resolution.getScreenResolution().mm2PixelsX(MARK_SIZE),
					Resolution.getScreenResolution().mm2PixelsX(MARK_SIZE)));

	// properties
	private transient VisualProxyManager proxyManager;
	private BarcodePlacement barPlacement;
	private BarcodeSize barSize;
	private Color barColor;

	/**
	 * Draws the mark image in updateMark. It is compared by equals, so two constraints differ when
	 * their creators are not equal.
	 */
	private ICutMarkCreator markType;
	private Color markColor;
	private MarkSpacing marksSpacing;
	
	// i-cut properties
	private int markGap;
	private int barcodeGap;

	// derived properties
	private double zoom;
	/**
	 * Resolution the barcode images are drawn at: the mark resolution scaled by zoom.
	 */
	private Resolution scaledRes;

	/**
	 * Transient, so it is null after deserialization until readResolve calls updateBarcodes.
	 */
	private transient ICutBarcode barcodeTop;
	private transient ICutBarcode barcodeBottom;

	/**
	 * Barcode image size at scaledRes. updateMarkGutters reads it, so it must be set before any
	 * gutter computation.
	 */
	private ImageDimension barcodeSize;

	private transient ICutMark mark;

	private transient IVisualProxy proxy;

	/**
	 * Up to 8 characters once updateBarcodes has trimmed it; top and bottom barcodes encode it
	 * with a "T" or "B" appended.
	 */
	private String barcodeID;
	/**
	 * Counter value read from the application property, possibly reset to seven digits by
	 * createBarcodeID.
	 */
	private String barcodeNumber;

	private boolean isICut;

	public OptiSCOUTCutterConstraints(boolean isICut,
			boolean incrementProperty) {

		// Every inherited constraint starts at zero; the gutters are then set by updateMarkGutters
		// below.
		super(0, 0, 0, 0, 0, 0, 0, 0);

		this.isICut = isICut;
		
		barcodeTop = null;
		barcodeBottom = null;
		barcodeSize = null;
		mark = null;

		proxy = null;

		// set defaults
		this.barPlacement = BarcodePlacement.TOP_BOTTOM;
		this.barSize = BarcodeSize.MEDIUM;
		this.barColor = Color.black;
		this.markType = new ICutMarkCreator();
		this.markColor = Color.black;

		// Each side starts as used with the default spacing, so marks go on all four sides.
		this.marksSpacing = new MarkSpacing();

		this.marksSpacing.top.useSpacing = true;
		this.marksSpacing.top.hmmValue = DEFAULT_SPACING_SIZE;

		this.marksSpacing.bottom.useSpacing = true;
		this.marksSpacing.bottom.hmmValue = DEFAULT_SPACING_SIZE;

		this.marksSpacing.left.useSpacing = true;
		this.marksSpacing.left.hmmValue = DEFAULT_SPACING_SIZE;

		this.marksSpacing.right.useSpacing = true;
		this.marksSpacing.right.hmmValue = DEFAULT_SPACING_SIZE;

		this.markGap = MARK_GAP_SIZE;
		this.barcodeGap = BARCODE_GAP_SIZE;

		this.zoom = 1.0;
		this.scaledRes = markSize.getResolution();

		// Order matters: createBarcodeID must set barcodeID before updateBarcodes trims it, and
		// updateBarcodes must set barcodeSize before updateMarkGutters reads it.
		createBarcodeID();
		if (incrementProperty) {
			// Stores the next counter value so the next instance built with incrementProperty gets
			// a new ID. clone passes false, so snapshots do not advance the counter.
			OnyxApp.setProperty("icutBarcode", Integer.toString(Integer.parseInt(barcodeNumber) + 1));
		}
		
		updateBarcodes();

		updateMark();
		updateMarkGutters();

		proxyManager = new VisualProxyManager();

	}

	/**
	 * proxyManager, the barcodes and the mark are rebuilt after deserialization. proxy stays null.
	 */
	private Object readResolve() {
		if (proxyManager == null) {
			proxyManager = new VisualProxyManager();
		}
		updateBarcodes();
		updateMark();
		return this;
	}

	public boolean isICut() {
		return isICut;
	}
	
	protected void updateMarkGutters() {
		// Each side starts with one mark plus the mark gap. For example, with TOP_BOTTOM and all
		// sides on, the top gutter is markHeight + 500 + barcodeHeight + 250, and the left gutter
		// is markWidth + 500.
		topMarkGutter = markSize.getHeightmm() + markGap;
		bottomMarkGutter = markSize.getHeightmm() + markGap;
		leftMarkGutter = markSize.getWidthmm() + markGap;
		rightMarkGutter = markSize.getWidthmm() + markGap;

		// With NONE, neither top nor bottom gets a barcode allowance. With TOP, only the top does.
		if(barPlacement == BarcodePlacement.TOP || barPlacement == BarcodePlacement.TOP_BOTTOM) {
			topMarkGutter += barcodeSize.getHeightmm() + barcodeGap;
		}

		if(barPlacement == BarcodePlacement.TOP_BOTTOM) {
			bottomMarkGutter += barcodeSize.getHeightmm() + barcodeGap;
		}
		
		/* calculate gutters */
		if(!marksSpacing.top.useSpacing && !marksSpacing.bottom.useSpacing && !marksSpacing.left.useSpacing && !marksSpacing.right.useSpacing) {
			
			// no marks
			
			topMarkGutter -= markSize.getHeightmm() + markGap;
			// With no marks, top and bottom keep only their barcode allowance, if any.
			bottomMarkGutter -= markSize.getHeightmm() + markGap;
			leftMarkGutter = 0;
			rightMarkGutter = 0;

		} else if(!marksSpacing.bottom.useSpacing && !marksSpacing.left.useSpacing && !marksSpacing.right.useSpacing) {
			
			// top marks only
			
			bottomMarkGutter -= markSize.getHeightmm() + markGap;

		} else if(!marksSpacing.top.useSpacing && !marksSpacing.left.useSpacing && !marksSpacing.right.useSpacing) {
			
			// bottom marks only
			
			topMarkGutter -= markSize.getHeightmm() + markGap;

		} else if(!marksSpacing.top.useSpacing && !marksSpacing.bottom.useSpacing && !marksSpacing.right.useSpacing) {
			
			// left marks only

			rightMarkGutter = 0;

		} else if(!marksSpacing.top.useSpacing && !marksSpacing.bottom.useSpacing && !marksSpacing.left.useSpacing) {
			
			// right marks only

			leftMarkGutter = 0;

		}
	}

	protected void setBarPlacement(BarcodePlacement barPlacement) {
		// The clone is taken before the change so listeners receive the previous settings.
		OptiSCOUTCutterConstraints oldValue = clone();
		this.barPlacement = barPlacement;
		updateMarkGutters();
		notifyListeners(oldValue);
	}

	protected void setBarSize(BarcodeSize barSize) {
		// A new size changes the barcode height, so the barcodes are rebuilt before the gutters
		// are recomputed.
		OptiSCOUTCutterConstraints oldValue = clone();
		this.barSize = barSize;
		updateBarcodes();
		updateMarkGutters();
		notifyListeners(oldValue);
	}

	protected void setBarColor(Color barColor) {
		OptiSCOUTCutterConstraints oldValue = clone();
		this.barColor = barColor;
		updateBarcodes();
		notifyListeners(oldValue);
	}

	protected void updateBarcodes() {

		Resolution res = (markSize.getResolution());

		int length = barcodeID.length();
		// Keeps the last 8 characters. A 7-digit number plus 2 year digits plus one month and one
		// day character gives 11, so the first 3 digits are dropped. Trimming again leaves an
		// 8-character ID unchanged. An ID shorter than 8 characters makes substring throw.
		barcodeID = barcodeID.substring(length - 8, length);

		BarcodeCreator barcodeCreatorTop = new BarcodeCreator(
				BarcodeStandards.CODE39,
				barcodeID + "T", barSize.getSize(),
				BarcodeCreator.ReadablePlacement.RIGHT, true);

		BarcodeCreator barcodeCreatorBottom = new BarcodeCreator(
				BarcodeStandards.CODE39,
				barcodeID + "B", barSize.getSize(),
				BarcodeCreator.ReadablePlacement.RIGHT, true);

		barcodeCreatorTop.setColor(barColor);
		barcodeCreatorBottom.setColor(barColor);

		BufferedImage tempImageTop = barcodeCreatorTop
				.getAsBufferedImage(false, scaledRes);
		// The bottom image is generated with the flag set to true and the top one with false. The
		// same flag value is passed to its ICutBarcode below.
		BufferedImage tempImageBottom = barcodeCreatorBottom
				.getAsBufferedImage(true, scaledRes);

		Dimension size = new Dimension(tempImageTop.getWidth(),
				tempImageTop.getHeight());
		// The size is taken at scaledRes, the resolution the images are drawn at, so it does
		// not change with the zoom.
		barcodeSize = new ImageDimension(scaledRes, size);

		BufferedSourceImage sourceImageTop = new BufferedSourceImage(
				tempImageTop, barcodeSize);
		BufferedSourceImage sourceImageBottom = new BufferedSourceImage(
				tempImageBottom, barcodeSize);

		// Existing barcode objects are updated in place rather than replaced, so references
		// already handed out stay the same objects.
		if (barcodeTop == null) {
			barcodeTop = new ICutBarcode(sourceImageTop, barcodeCreatorTop,
					barcodeCreatorTop.getSize(), res, false, zoom);
		} else {
			barcodeTop.updateData(sourceImageTop, barcodeCreatorTop,
					barcodeCreatorTop.getSize(), res, false, zoom);
		}

		if (barcodeBottom == null) {
			barcodeBottom = new ICutBarcode(sourceImageBottom,
					barcodeCreatorBottom, barcodeCreatorBottom.getSize(), res,
					true, zoom);
		} else {
			barcodeBottom.updateData(sourceImageBottom, barcodeCreatorBottom,
					barcodeCreatorBottom.getSize(), res, true, zoom);
		}
	}

	private void createBarcodeID() {
		Calendar now = Calendar.getInstance();

		// Twenty-two letters cover months 10 to 12 and days 10 to 31. Day 31 maps to index 21, the
		// last entry.
		String letterArray[] = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
				"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
				"V" };

		// Defaults to "1000000" when the property is unset.
		barcodeNumber = OnyxApp.getProperty("icutBarcode", "1000000");
		// reset the barcode number once it grows past 7 digits

		if (barcodeNumber.length() > 7) {
			long temp = Long.parseLong(barcodeNumber);
			int number;
			if (barcodeNumber.length() == 8) {
				// Example: "12345678" gives 12345678 - 10000000 = 2345678, which becomes
				// "3345678". A 9- or 10-digit value subtracts 10000000000, goes negative, clamps
				// to 0 and resets to "1000000".
				number = (int) (temp - 10000000);
			} else {
				number = (int) (temp - 10000000000l);
			}
			if (number < 0) {
				number = 0;
			}
			barcodeNumber = Integer.toString(1000000 + number);
		}

		barcodeID = barcodeNumber;

		// two-digit year
		Format formatter = new SimpleDateFormat("yy");
		barcodeID += formatter.format(new java.util.Date());

		// month, as a letter from October on
		int month = now.get(Calendar.MONTH) + 1;
		if (month < 10) {
			barcodeID += month;
		} else {
			// Example: month 11 gives letterArray[1], which is "B".
			barcodeID += letterArray[month - 10];
		}

		// day, as a letter from the 10th on
		int day = now.get(Calendar.DAY_OF_MONTH);
		if (day < 10) {
			barcodeID += day;			
		} else {
			// Example: day 25 gives letterArray[15], which is "P". So every date adds exactly
			// three characters after the number.
			barcodeID += letterArray[day - 10];
		}
	}

	protected void setMarkType(ICutMarkCreator markType) {
		// The gutters are not recomputed; listeners are notified as by the other setters.
		OptiSCOUTCutterConstraints oldValue = clone();
		this.markType = markType;
		updateMark();
		notifyListeners(oldValue);
	}

	protected void setMarkColor(Color markColor) {
		OptiSCOUTCutterConstraints oldValue = clone();
		this.markColor = markColor;
		updateMark();
		notifyListeners(oldValue);
	}

	protected void setMarksSpacing(MarkSpacing marksSpacing) {
		OptiSCOUTCutterConstraints oldValue = clone();
		// Copies the argument, so later changes by the caller do not reach this object. The clone
		// taken above keeps the previous MarkSpacing object.
		this.marksSpacing = new MarkSpacing(marksSpacing);
		updateMarkGutters();
		notifyListeners(oldValue);
	}

	protected void updateMark() {

		Dimension size = new Dimension(markSize.getWidthPixels(), markSize
				.getHeightPixels());

		// The temporary cut file puts one registration mark at the centre of the mark image, so
		// the placed mark carries its registration point.
		CutFile tempCutFile = new CutFile();
		tempCutFile.addRegistrationMark(new CutRegMark(
				markSize.getWidthmm() / 2, markSize.getHeightmm() / 2, "Onyx"));

		// The mark is drawn at markSize resolution whatever the zoom; zoom is only passed on to
		// ICutMark.
		BufferedImage markImage = markType.getBufferedImage(size,
				markColor, Color.white);

		BufferedSourceImage markSourceImage = new BufferedSourceImage(
				markImage, new ImageDimension(markSize.getResolution(), size),
				tempCutFile);

		if (mark == null) {
			mark = new ICutMark(markSourceImage, markType, new Dimension(
					markSize.getWidthPixels(), markSize.getHeightPixels()),
					markSize.getResolution(), markColor, zoom);
		} else {
			mark.updateData(markSourceImage, markType, new Dimension(markSize
					.getWidthPixels(), markSize.getHeightPixels()), markSize
					.getResolution(), markColor, zoom);
		}
	}

	protected BarcodePlacement getBarPlacement() {
		return barPlacement;
	}

	protected BarcodeSize getBarSize() {
		return barSize;
	}

	protected Color getBarColor() {
		return barColor;
	}

	protected ICutMarkCreator getMarkType() {
		return markType;
	}

	protected Color getMarkColor() {
		return markColor;
	}

	protected MarkSpacing getMarksSpacing() {
		return marksSpacing;
	}

	protected CustomCutMark getMark() {
		return mark;
	}

	public Collection<IRipable> getRipables() {
		// no ripables needed for OptiSCOUT icut
		return new LinkedList<IRipable>();
	}

	public String getBarcodeID() {
		return barcodeID;
	}

	public void incrementBarcodeID() {

		OptiSCOUTCutterConstraints oldValue = clone();

		// The new ID is built from the stored number, and the next number is then stored.
		createBarcodeID();
		// After this, the stored counter is one above the number encoded in the new ID.
		OnyxApp.setProperty("icutBarcode", Integer.toString(Integer
				.parseInt(barcodeNumber) + 1));

		updateBarcodes();

		notifyListeners(oldValue);

		// proxy is only non-null if assigned elsewhere; within this class it stays null.
		if (proxy != null) {
			proxy.updateProxy(null);
		}
	}

	public void setZoom(double zoom) {

		// An exact match returns early, so repeated calls with the same zoom do not rebuild the
		// images.
		if (this.zoom == zoom) {
			return;
		}

		this.zoom = zoom;

		scaledRes = markSize.getResolution().getScaledInstance(zoom, zoom);

		updateMark();
		updateBarcodes();
	}

	public Collection<CutterMarkToPlace> getMarks(Rectangle imageBoundsmm,
			Rectangle otherSidesBounds, CutFile cutFile) {

		Collection<CutterMarkToPlace> result = new LinkedList<CutterMarkToPlace>();
		double x, y, xTrans, yTrans;
		// Top-left corner of the top-left mark: one mark size plus the gap outside the image on
		// both axes.
		x = imageBoundsmm.x - markSize.getWidthmm() - markGap;
		y = imageBoundsmm.y - markSize.getHeightmm() - markGap;
		int maxX = imageBoundsmm.x + imageBoundsmm.width;
		int maxY = imageBoundsmm.y + imageBoundsmm.height;
		double increment = 0;
		xTrans = x;
		yTrans = y;

		// A side is placed only when it is enabled and its spacing is non-zero.
		boolean usingTopMarks = marksSpacing.top.useSpacing
				&& (marksSpacing.top.hmmValue != 0);
		boolean usingBottomMarks = marksSpacing.bottom.useSpacing
				&& (marksSpacing.bottom.hmmValue != 0);
		boolean usingLeftMarks = marksSpacing.left.useSpacing
				&& (marksSpacing.left.hmmValue != 0);
		boolean usingRightMarks = marksSpacing.right.useSpacing
				&& (marksSpacing.right.hmmValue != 0);

		if (barcodeTop != null && (barPlacement == BarcodePlacement.TOP || barPlacement == BarcodePlacement.TOP_BOTTOM)) {

			// Converts the drawn image height back from scaledRes pixels, so the result matches
			// barcodeSize rather than the zoomed pixel count.
			int barcodeHeight = scaledRes.pixels2mmY(barcodeTop
					.getISourceImage().getBufferedImage().getHeight());
			// Left-aligned with the image and above the top mark row, with barcodeGap between the
			// barcode and the marks.
			Point barcodePoint = new Point(imageBoundsmm.x, imageBoundsmm.y
					- barcodeHeight - barcodeGap - markSize.getHeightmm() - markGap);

			result.add(new CutterMarkToPlace(barcodeTop, barcodePoint));
		}

		if (barcodeBottom != null && barPlacement == BarcodePlacement.TOP_BOTTOM) {

			int width = scaledRes.pixels2mmX(barcodeBottom.getISourceImage()
					.getBufferedImage().getWidth());
			// Right-aligned with the image and below the bottom mark row, with barcodeGap below
			// the marks.
			Point barcodePoint = new Point(maxX - width, maxY
					+ markSize.getHeightmm() + markGap + barcodeGap);

			result.add(new CutterMarkToPlace(barcodeBottom, barcodePoint));
		}

		if (usingTopMarks) {

			int interval = (int) marksSpacing.top.hmmValue;

			// compute new x-inc so that image to emboss is "centered"
			int columns = ((int) (maxX - x)) / interval;
			// Spreads marks evenly so the gaps never exceed the interval. Example: span 150000
			// with interval 70000 gives columns 2 and increment 50000, so marks go at offsets 0,
			// 50000, 100000 and 150000.
			increment = (maxX - x) / (double) (columns + 1);

			while (xTrans <= maxX) {

				Point point = new Point((int) xTrans, (int) yTrans);
				result.add(new CutterMarkToPlace(mark, point));
				xTrans += increment;
			}
		}

		if (usingBottomMarks) {

			int interval = (int) marksSpacing.bottom.hmmValue;

			xTrans = x;
			// The bottom row starts one mark gap below the image; x restarts from the left corner.
			yTrans = maxY + markGap;

			// compute new x-inc so that image to emboss is "centered"
			int columns = ((int) (maxX - x)) / interval;
			increment = (maxX - x) / (double) (columns + 1);

			while (xTrans <= maxX) {

				Point point = new Point((int) xTrans, (int) yTrans);
				result.add(new CutterMarkToPlace(mark, point));
				xTrans += increment;
			}
		}

		// This runs even when left and right marks are off. The left spacing is used, or the right
		// one when the left is zero; a spacing below 1 after the int cast gives a single span.
		int interval = (int) (marksSpacing.left.hmmValue != 0 ? marksSpacing.left.hmmValue : marksSpacing.right.hmmValue);

		// compute new y-inc so that image to emboss is "centered"
		int rows = interval > 0 ? ((int) (maxY - y)) / interval : 0;
		// Uses the full vertical span from the top mark row down to the image bottom, before the
		// adjustments below.
		increment = (maxY - y) / (double) (rows + 1);

		// skip the corner position if top marks are being used
		if (usingTopMarks) {
			y += increment;
		}

		if (usingBottomMarks) {
			// Lowers the loop limit by one mark height, so no left or right mark is placed within
			// one mark height of the image bottom when a bottom row exists.
			maxY -= markSize.getHeightmm();
		}

		// left marks go at x, right marks at yTrans
		xTrans = x;
		yTrans = maxX + markGap;

		// Each step places a left and/or a right mark at the same y, so the two columns stay
		// aligned.
		while (y <= maxY) {

			if (usingLeftMarks) {
				Point point = new Point((int) xTrans, (int) y);
				result.add(new CutterMarkToPlace(mark, point));
			}

			if (usingRightMarks) {

				Point point = new Point((int) yTrans, (int) y);
				result.add(new CutterMarkToPlace(mark, point));
			}
			y += increment;
		}

		if (usingTopMarks) {
			y = imageBoundsmm.y - markSize.getHeightmm() - markGap;
		}

		// Marks from the cut paths are appended only for an i-cut instance with a cut file that
		// has cut paths.
		if(isICut && cutFile != null) {
			if(cutFile.hasCutPaths()) {
				generateICutMarks(result, cutFile, imageBoundsmm);
			}
		}
		
		return result;
	}
	
	private void generateICutMarks(Collection<CutterMarkToPlace> list, CutFile cutFile,
			Rectangle imageBounds) {

		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		// Forces a dot as the decimal separator whatever the default locale.
		DecimalFormat df = new DecimalFormat("0.000000", dfs);

		for (CutLayer temp : cutFile.getLayers()) {
			for (CutPath tempPath : temp.getPaths()) {
				// Copies the segments so getLast can be used to compare the start point with the
				// path's final point.
				LinkedList<IPathSegment> segments = new LinkedList<IPathSegment>(
						tempPath.getPathSegments());
				for (IPathSegment tempSegment : segments) {
					switch (tempSegment.getSegmentType()) {
					case MOVE_TO:
										
						Point point = tempSegment.getEndPoint();
						
						// A path counts as closed when its MOVE_TO point equals the end point of
						// its last segment.
						if (point.equals(segments.getLast().getEndPoint())) {
							moveTo(point, "Closed", temp.getName(), df);
						} else {
							moveTo(point, "Open", temp.getName(), df);
						}
						break;
					case LINE_TO:
						lineToCorner(tempSegment.getEndPoint(), df);
						break;
					case CUBIC_TO:
						// A cubic segment passes both control points, then its end point as a
						// corner.
						lineToBezier(tempSegment.getFirstControlPoint(), df);
						lineToBezier(tempSegment.getSecondControlPoint(), df);
						lineToCorner(tempSegment.getEndPoint(), df);
						break;
					default:
						break;
					}
				}
			}
		}

		double[] marks = new double[numberOfMarks * 2];
		
		Integer i = new Integer(numberOfMarks);
	
		// x is also incremented inside the body, so each pass consumes one pair, read as (y, x).
		// Each value is multiplied by 100 and shifted by 250 on both axes before placement.
		for(int x = 0; x < i.intValue()*2; x++) {
			double y = marks[x++];
			double z = marks[x];
			
			Point temp = new Point((int)(z*100 - 250), (int)(y*100-250));
		
			list.add(new CutterMarkToPlace(mark, temp));
		}
	}

	private void moveTo(Point point, String string, String name, 
			DecimalFormat df) {
		double y = point.y / 100;
		double x = point.x / 100;
	}

	private void lineToBezier(Point point, DecimalFormat df) {
		
		double y = point.y / 100;
		double x = point.x / 100;
	}

	private void lineToCorner(Point point, DecimalFormat df) {

		double y = point.y / 100;
		double x = point.x / 100;
	}

	public OptiSCOUTCutterConstraints clone() {

		// Built through the constructor with incrementProperty false, so the stored counter is
		// untouched. The clone generates its own barcodeID from the current property value.
		OptiSCOUTCutterConstraints clone = new OptiSCOUTCutterConstraints(
				isICut, false);

		// Only the settings compared by equals are copied. The clone's barcodes, mark and gutters
		// stay as the constructor built them from the defaults.
		clone.barPlacement = barPlacement;
		clone.barSize = barSize;
		clone.barColor = barColor;

		clone.markType = markType;
		clone.markColor = markColor;
		// The MarkSpacing object is shared, not copied. setMarksSpacing replaces the reference
		// instead of changing it, so an earlier clone keeps the old spacing.
		clone.marksSpacing = marksSpacing;
		clone.numberOfMarks = numberOfMarks;
		
		return clone;
	}

	public boolean equals(Object object) {

		// The instanceof test already rejects null.
		if (object == null || !(object instanceof OptiSCOUTCutterConstraints)) {
			return false;
		}

		if (this == object) {
			return true;
		}

		OptiSCOUTCutterConstraints other = (OptiSCOUTCutterConstraints) object;

		// Only user settings are compared. zoom, barcodeID, the gutters and the generated images
		// are ignored, so two constraints with different IDs can be equal.
		if (!barPlacement.equals(other.getBarPlacement())) {
			return false;
		}

		if (!barSize.equals(other.getBarSize())) {
			return false;
		}

		if (!barColor.equals(other.getBarColor())) {
			return false;
		}

		if (!markType.equals(other.getMarkType())) {
			return false;
		}

		if (!markColor.equals(other.getMarkColor())) {
			return false;
		}

		if (!marksSpacing.equals(other.getMarksSpacing())) {
			return false;
		}

		if (numberOfMarks != other.numberOfMarks) {
			return false;
		}
		
		if(isICut != other.isICut) {
			return false;
		}
		
		return true;
	}

	public int hashCode() {

		// Combines the same fields equals compares, in the same order, so equal objects hash
		// equally.
		int hc = 7;

		hc = 31 * hc + barPlacement.hashCode();
		hc = 31 * hc + barSize.hashCode();
		hc = 31 * hc + barColor.hashCode();

		hc = 31 * hc + markType.hashCode();
		hc = 31 * hc + markColor.hashCode();

		hc = 31 * hc + marksSpacing.hashCode();
		
		hc = 31 * hc + numberOfMarks;
		hc = 31 * hc + (isICut?1:0);
		
		return hc;
	}

	private static String getString(String key) {
		// Looks up a localized string under this class's resource key. The enum constants below
		// call it during class initialization.
		return ResourceProvider.Factory.getInstance().getString(
				OptiSCOUTCutterConstraints.class, key);
	}

	private static class MarkSpacing {

		public Spacing top;
		public Spacing left;
		public Spacing right;
		public Spacing bottom;

		public MarkSpacing() {
			this.top = new Spacing();
			this.left = new Spacing();
			this.right = new Spacing();
			this.bottom = new Spacing();
		}

		public MarkSpacing(MarkSpacing other) {
			// Deep copy: each of the four Spacing values is copied through its own copy
			// constructor.
			this(other.top, other.left, other.right, other.bottom);
		}

		public MarkSpacing(Spacing top, Spacing left, Spacing right,
				Spacing bottom) {
			this.top = new Spacing(top);
			this.left = new Spacing(left);
			this.right = new Spacing(right);
			this.bottom = new Spacing(bottom);
		}

		public boolean equals(Object object) {

			if (object == null || !(object instanceof MarkSpacing)) {
				return false;
			}

			if (this == object) {
				return true;
			}

			MarkSpacing other = (MarkSpacing) object;

			if (!top.equals(other.top)) {
				return false;
			}

			if (!left.equals(other.left)) {
				return false;
			}

			if (!right.equals(other.right)) {
				return false;
			}

			if (!bottom.equals(other.bottom)) {
				return false;
			}

			return true;
		}

		public int hashCode() {
			int hc = 7;

			hc = 31 * hc + top.hashCode();
			hc = 31 * hc + left.hashCode();
			hc = 31 * hc + right.hashCode();
			hc = 31 * hc + bottom.hashCode();

			return hc;
		}

		public static class Spacing {

			public boolean useSpacing;
			public double hmmValue;

			public Spacing() {
				// A new Spacing is enabled but has zero spacing. getMarks places no marks for it,
				// while updateMarkGutters still reserves room for it.
				this.useSpacing = true;
				this.hmmValue = 0;
			}

			public Spacing(Spacing other) {
				this(other.useSpacing, other.hmmValue);
			}

			public Spacing(boolean useSpacing, double value) {
				this.useSpacing = useSpacing;
				this.hmmValue = value;
			}

			public boolean equals(Object object) {

				if (object == null || !(object instanceof Spacing)) {
					return false;
				}

				if (this == object) {
					return true;
				}

				Spacing other = (Spacing) object;

				if (useSpacing != other.useSpacing) {
					return false;
				}

				if (hmmValue != other.hmmValue) {
					return false;
				}

				return true;
			}

			public int hashCode() {
				int hc = 7;

				// hmmValue is truncated to an int here. Values differing only in their fraction
				// share a hash but are still unequal under equals, which stays consistent.
				hc = 31 * hc + (int) hmmValue;
				hc = 31 * hc + (useSpacing ? 1 : 0);

				return hc;
			}
		}

	}

	private enum BarcodeSize {

		/**
		 * The descriptions come from localized resources. The dimension is passed to
		 * BarcodeCreator as the requested barcode size.
		 */
		SMALL(getString("small"), new Dimension(200, 100)), MEDIUM(
				getString("medium"), new Dimension(2000, 120)), LARGE(
				getString("large"), new Dimension(400, 200));

		private String desc;
		private Dimension size;

		private BarcodeSize(String desc, Dimension size) {
			this.desc = desc;
			this.size = size;
		}

		public Dimension getSize() {
			return size;
		}

		public String toString() {
			return desc;
		}
	}

	private enum BarcodePlacement {

		/**
		 * NONE places no barcode and reserves no barcode room. TOP uses only the top barcode.
		 * TOP_BOTTOM uses both.
		 */
		NONE(getString("none")), TOP(getString("top")), 
		TOP_BOTTOM(getString("top_bottom"));

		private String description;

		private BarcodePlacement(String description) {
			this.description = description;
		}

		public String toString() {
			return description;
		}
	}

}
