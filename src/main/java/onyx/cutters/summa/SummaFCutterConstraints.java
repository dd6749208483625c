/*
 * Holds the mark and barcode settings for a Summa F or iCut cutter, and works out where the
 * registration marks and Code 39 barcodes go around a placed job. Each protected setter clones the
 * current state, changes one field, rebuilds the affected barcode or mark images and the gutters,
 * then calls notifyListeners with the clone taken before the change. The barcode ID comes from a
 * counter kept in the application property "icutBarcode", followed by a year, month and day code,
 * and updateBarcodes turns its last eight characters into top and bottom barcodes. getMarks
 * combines the spacing, gap sizes, barcode images and mark into a list of items with their
 * positions. setZoom changes only the resolution the images are drawn at.
 */
package onyx.cutters.summa;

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
public class SummaFCutterConstraints extends CutterConstraints implements Cloneable {

	/**
	 * Both gaps are added to sizes from getHeightmm and getWidthmm, so they use the same units as
	 * those sizes.
	 */
	private static final int MARK_GAP_SIZE = 500, BARCODE_GAP_SIZE = 250;
	/**
	 * The constructor copies this value into the hmmValue of all four sides, and getMarks divides
	 * each edge's length by it.
	 */
	private static final double DEFAULT_SPACING_SIZE = 70000.0;
	private static final int MARK_SIZE = 500;
	/**
	 * Sizes the coordinate array in generateICutMarks, and is copied by clone and compared by
	 * equals and hashCode.
	 */
	private int numberOfMarks = 10;
	/**
	 * Shared by every instance and fixed at screen resolution; both sides are converted with
	 * mm2PixelsX, so the mark is square.
	 */
	private static final ImageDimension markSize = new ImageDimension(Resolution.getScreenResolution(),
			new Dimension(Resolution.getScreenResolution().mm2PixelsX(MARK_SIZE), Resolution.getScreenResolution().mm2PixelsX(MARK_SIZE)));
	private transient VisualProxyManager proxyManager;
	private BarcodePlacement barPlacement;
	private BarcodeSize barSize;
	private Color barColor;
	private ICutMarkCreator markType;
	private Color markColor;
	private MarkSpacing marksSpacing;
	private int markGap, barcodeGap;
	private double zoom;
	/**
	 * Screen resolution scaled by the zoom; the barcode images are drawn at it, while the mark
	 * image uses the unscaled resolution.
	 */
	private Resolution scaledRes;
	private transient ICutBarcode barcodeTop, barcodeBottom;
	private ImageDimension barcodeSize;
	private transient ICutMark mark;
	private transient IVisualProxy proxy;
	private String barcodeID, barcodeNumber;
	private boolean isICut;

	/**
	 * The call order matters: updateBarcodes cuts barcodeID, so createBarcodeID must run first,
	 * and updateMarkGutters reads barcodeSize, which updateBarcodes sets.
	 */
	public SummaFCutterConstraints(boolean isICut, boolean incrementBarcode) {
		super(0, 0, 0, 0, 0, 0, 0, 0);
		this.isICut = isICut;
		barcodeTop = barcodeBottom = null;
		barcodeSize = null;
		mark = null;
		proxy = null;
		barPlacement = BarcodePlacement.TOP_BOTTOM;
		barSize = BarcodeSize.MEDIUM;
		barColor = Color.black;
		markType = new ICutMarkCreator();
		markColor = Color.black;
		marksSpacing = new MarkSpacing();
		marksSpacing.top.useSpacing = true;
		marksSpacing.top.hmmValue = DEFAULT_SPACING_SIZE;
		marksSpacing.bottom.useSpacing = true;
		marksSpacing.bottom.hmmValue = DEFAULT_SPACING_SIZE;
		marksSpacing.left.useSpacing = true;
		marksSpacing.left.hmmValue = DEFAULT_SPACING_SIZE;
		marksSpacing.right.useSpacing = true;
		marksSpacing.right.hmmValue = DEFAULT_SPACING_SIZE;
		markGap = MARK_GAP_SIZE;
		barcodeGap = BARCODE_GAP_SIZE;
		zoom = 1.0;
		scaledRes = markSize.getResolution();
		createBarcodeID();
		if (incrementBarcode) {
			// Stores the next counter value so the next instance gets a new ID, e.g. a stored
			// "1000000" becomes "1000001"; clone passes false so it leaves the counter alone.
			OnyxApp.setProperty("icutBarcode", Integer.toString(Integer.parseInt(barcodeNumber) + 1));
		}
		updateBarcodes();
		updateMark();
		updateMarkGutters();
		proxyManager = new VisualProxyManager();
	}

	/**
	 * The proxy manager, the barcodes and the mark are transient, so they are rebuilt after
	 * deserialization. Without this they would be null.
	 */
	private Object readResolve() {
		if (proxyManager == null) {
			proxyManager = new VisualProxyManager();
		}
		updateBarcodes();
		updateMark();
		return this;
	}

	/**
	 * Helper method to determine whether these constraints represent Summa F or iCut.
	 *
	 * @return true if these are iCut constraints; false otherwise
	 */
	public boolean isICut() {
		return isICut;
	}

	/**
	 * Every side starts at one mark plus markGap. TOP adds barcode height plus barcodeGap to the
	 * top gutter, TOP_BOTTOM adds it to top and bottom, and NONE adds nothing. Example with
	 * TOP_BOTTOM and all four sides off: top ends as barcode height + 250, because the mark part
	 * is taken back off.
	 */
	protected void updateMarkGutters() {
		topMarkGutter = markSize.getHeightmm() + markGap;
		bottomMarkGutter = markSize.getHeightmm() + markGap;
		leftMarkGutter = markSize.getWidthmm() + markGap;
		rightMarkGutter = markSize.getWidthmm() + markGap;
		if (barPlacement == BarcodePlacement.TOP || barPlacement == BarcodePlacement.TOP_BOTTOM) {
			topMarkGutter += barcodeSize.getHeightmm() + barcodeGap;
		}
		if (barPlacement == BarcodePlacement.TOP_BOTTOM) {
			bottomMarkGutter += barcodeSize.getHeightmm() + barcodeGap;
		}
		// Only these five cases shrink gutters: no side on, or exactly one side on. With two or
		// more sides on, every gutter keeps its mark part.
		if (!marksSpacing.top.useSpacing && !marksSpacing.bottom.useSpacing && !marksSpacing.left.useSpacing && !marksSpacing.right.useSpacing) {
			topMarkGutter -= markSize.getHeightmm() + markGap;
			bottomMarkGutter -= markSize.getHeightmm() + markGap;
			leftMarkGutter = 0;
			rightMarkGutter = 0;
		} else if (!marksSpacing.bottom.useSpacing && !marksSpacing.left.useSpacing && !marksSpacing.right.useSpacing) {
			bottomMarkGutter -= markSize.getHeightmm() + markGap;
		} else if (!marksSpacing.top.useSpacing && !marksSpacing.left.useSpacing && !marksSpacing.right.useSpacing) {
			topMarkGutter -= markSize.getHeightmm() + markGap;
		} else if (!marksSpacing.top.useSpacing && !marksSpacing.bottom.useSpacing && !marksSpacing.right.useSpacing) {
			rightMarkGutter = 0;
		} else if (!marksSpacing.top.useSpacing && !marksSpacing.bottom.useSpacing && !marksSpacing.left.useSpacing) {
			leftMarkGutter = 0;
		}
	}

	protected void setBarPlacement(BarcodePlacement place) {
		// Taken before the field changes, so listeners receive the previous settings.
		SummaFCutterConstraints newState = clone();
		barPlacement = place;
		updateMarkGutters();
		notifyListeners(newState);
	}

	protected void setBarSize(BarcodeSize size) {
		SummaFCutterConstraints newState = clone();
		barSize = size;
		// The barcode image must be rebuilt before the gutters are, because updateMarkGutters
		// reads its new height.
		updateBarcodes();
		updateMarkGutters();
		notifyListeners(newState);
	}

	protected void setBarColor(Color c) {
		SummaFCutterConstraints newState = clone();
		barColor = c;
		// Colour does not change the image size, so the gutters are left as they are.
		updateBarcodes();
		notifyListeners(newState);
	}

	protected void updateBarcodes() {
		// The unscaled resolution goes to ICutBarcode, while the images themselves are drawn at
		// scaledRes.
		Resolution res = markSize.getResolution();
		int i = barcodeID.length();
		// Keeps the last eight characters and needs at least eight. With a seven-digit number the
		// ID has eleven characters, e.g. "1000000" plus the date code gives "0000" plus yy, month
		// and day. A second call leaves an eight-character ID unchanged.
		barcodeID = barcodeID.substring(i - 8, i);

		BarcodeCreator topCreator = new BarcodeCreator(BarcodeStandards.CODE39, barcodeID + "T", barSize.getSize(),
				BarcodeCreator.ReadablePlacement.RIGHT, true);
		BarcodeCreator bottomCreator = new BarcodeCreator(BarcodeStandards.CODE39, barcodeID + "B", barSize.getSize(),
				BarcodeCreator.ReadablePlacement.RIGHT, true);
		topCreator.setColor(barColor);
		bottomCreator.setColor(barColor);

		BufferedImage topImage = topCreator.getAsBufferedImage(false, scaledRes);
		BufferedImage bottomImage = bottomCreator.getAsBufferedImage(true, scaledRes);
		// Only the top image gives the size, and both source images share the same barcodeSize.
		Dimension dim = new Dimension(topImage.getWidth(), topImage.getHeight());
		// Sized at scaledRes, the resolution the images are drawn at, so the size in mm does not
		// change with the zoom.
		barcodeSize = new ImageDimension(scaledRes, dim);
		BufferedSourceImage des = new BufferedSourceImage(topImage, barcodeSize);
		BufferedSourceImage bes = new BufferedSourceImage(bottomImage, barcodeSize);
		// The first call, and the first after deserialization, creates the barcodes; later calls
		// update the same objects in place.
		if (barcodeTop == null) {
			barcodeTop = new ICutBarcode(des, topCreator, topCreator.getSize(), res, false, zoom);
		} else {
			barcodeTop.updateData(des, topCreator, topCreator.getSize(), res, false, zoom);
		}
		if (barcodeBottom == null) {
			barcodeBottom = new ICutBarcode(bes, bottomCreator, bottomCreator.getSize(), res, true, zoom);
		} else {
			barcodeBottom.updateData(bes, bottomCreator, bottomCreator.getSize(), res, true, zoom);
		}
	}

	private void createBarcodeID() {
		Calendar cal = Calendar.getInstance();
		String[] stringValues = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V"};
		// Counters longer than seven digits are brought back to seven. For eight digits, 10000000
		// is subtracted, e.g. "10000005" gives 5 and then "1000005". For longer counters,
		// 10000000000 is subtracted, and a negative result is clamped to 0, which gives "1000000".
		barcodeNumber = OnyxApp.getProperty("icutBarcode", "1000000");
		if (barcodeNumber.length() > 7) {
			long num = Long.parseLong(barcodeNumber);
			int i;
			if (barcodeNumber.length() == 8) {
				i = (int) (num - 10000000);
			} else {
				i = (int) (num - 10000000000L);
			}
			if (i < 0) {
				i = 0;
			}
			barcodeNumber = Integer.toString(1000000 + i);
		}
		barcodeID = barcodeNumber;
		// The year comes from a new Date and the month and day from the Calendar, both taken at
		// call time.
		Format yearFormat = new SimpleDateFormat("yy");
		Date date = new Date();
		barcodeID += yearFormat.format(date);
		// Each of month and day adds one character: 1 to 9 as a digit, and 10 and up as a letter
		// from stringValues. Month 11 gives "B" and day 25 gives "P"; day 31 uses "V", the last
		// entry.
		int mon = cal.get(Calendar.MONTH) + 1;
		if (mon < 10) {
			barcodeID += mon;
		} else {
			barcodeID += stringValues[mon - 10];
		}
		int day = cal.get(Calendar.DAY_OF_MONTH);
		if (day < 10) {
			barcodeID += day;
		} else {
			barcodeID += stringValues[day - 10];
		}
	}

	protected void setMarkType(ICutMarkCreator type) {
		SummaFCutterConstraints newState = clone();
		markType = type;
		updateMark();
		notifyListeners(newState);
	}

	protected void setMarkColor(Color c) {
		SummaFCutterConstraints newState = clone();
		markColor = c;
		updateMark();
		notifyListeners(newState);
	}

	protected void setMarksSpacing(MarkSpacing newSpacing) {
		SummaFCutterConstraints newState = clone();
		// Copies each Spacing, so later edits to the argument do not reach these constraints, and
		// a clone that shares the old MarkSpacing keeps the old values.
		marksSpacing = new MarkSpacing(newSpacing);
		updateMarkGutters();
		notifyListeners(newState);
	}

	/**
	 * Builds the mark image at the unscaled resolution on a white background, with one
	 * registration mark at its centre in a CutFile attached to the image.
	 */
	protected void updateMark() {
		Dimension size = new Dimension(markSize.getWidthPixels(), markSize.getHeightPixels());
		CutFile cutFile = new CutFile();
		cutFile.addRegistrationMark(new CutRegMark(markSize.getWidthmm() / 2, markSize.getHeightmm() / 2, "Onyx"));
		BufferedImage markImage = markType.getBufferedImage(size, markColor, Color.WHITE);
		BufferedSourceImage sourceMark = new BufferedSourceImage(markImage, new ImageDimension(markSize.getResolution(), size), cutFile);
		if (mark == null) {
			mark = new ICutMark(sourceMark, markType, new Dimension(markSize.getWidthPixels(), markSize.getHeightPixels()),
					markSize.getResolution(), markColor, zoom);
		} else {
			mark.updateData(sourceMark, markType, new Dimension(markSize.getWidthPixels(), markSize.getHeightPixels()), markSize.getResolution(),
					markColor, zoom);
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
		// Returns the live object, unlike setMarksSpacing, which stores a copy.
		return marksSpacing;
	}

	protected CustomCutMark getMark() {
		return mark;
	}

	public Collection<IRipable> getRipables() {
		// Returns a new, empty list on every call.
		return new LinkedList<IRipable>();
	}

	public String getBarcodeID() {
		return barcodeID;
	}

	public void incrementBarcodeID() {
		SummaFCutterConstraints newState = clone();
		// The new ID is built from the stored number, and the next number is then stored.
		createBarcodeID();
		OnyxApp.setProperty("icutBarcode", Integer.toString(Integer.parseInt(barcodeNumber) + 1));
		updateBarcodes();
		notifyListeners(newState);
		if (proxy != null) {
			proxy.updateProxy(null);
		}
	}

	public void setZoom(double zoom) {
		// Exits early for an unchanged zoom, so the images are not rebuilt.
		if (this.zoom == zoom) {
			return;
		}
		this.zoom = zoom;
		// Scales from the base resolution each time, so zooms do not add up: setting 2 and then 3
		// gives a scale of 3, not 6. Gutters are not recomputed, since barcodeSize in mm does not
		// change with the zoom.
		scaledRes = markSize.getResolution().getScaledInstance(zoom, zoom);
		updateMark();
		updateBarcodes();
	}

	public Collection<CutterMarkToPlace> getMarks(Rectangle finalBounds, Rectangle firstFitBounds, CutFile file) {
		Collection<CutterMarkToPlace> ans = new LinkedList<CutterMarkToPlace>();
		double tx1, ty1, tx2, ty2;
		// (tx1, ty1) is the top-left corner of the mark frame, one mark plus markGap outside the
		// bounds. (tx2, ty2) is the bounds' bottom-right corner.
		tx1 = finalBounds.x - markSize.getWidthmm() - markGap;
		ty1 = finalBounds.y - markSize.getHeightmm() - markGap;
		tx2 = finalBounds.x + finalBounds.width;
		ty2 = finalBounds.y + finalBounds.height;
		// A side counts only when it is switched on and its spacing is non-zero, so the default
		// Spacing, which is on with 0, places nothing.
		boolean isTopSpecified = marksSpacing.top.useSpacing && marksSpacing.top.hmmValue != 0.0;
		boolean isBottomSpecified = marksSpacing.bottom.useSpacing && marksSpacing.bottom.hmmValue != 0.0;
		boolean isLeftSpecified = marksSpacing.left.useSpacing && marksSpacing.left.hmmValue != 0.0;
		boolean isRightSpecified = marksSpacing.right.useSpacing && marksSpacing.right.hmmValue != 0.0;
		// Top Bar code
		if (barcodeTop != null && (barPlacement == BarcodePlacement.TOP || barPlacement == BarcodePlacement.TOP_BOTTOM)) {
			// The top barcode sits left-aligned above the top mark row. Its height in pixels at
			// scaledRes is turned back into mm for the offset.
			int translation = scaledRes.pixels2mmY(barcodeTop.getISourceImage().getBufferedImage().getHeight());
			Point p = new Point(finalBounds.x, finalBounds.y - translation - barcodeGap - markSize.getHeightmm() - markGap);
			ans.add(new CutterMarkToPlace(barcodeTop, p));
		}
		// Bottom Bar code
		if (barcodeBottom != null && barPlacement == BarcodePlacement.TOP_BOTTOM) {
			int translation = scaledRes.pixels2mmX(barcodeBottom.getISourceImage().getBufferedImage().getWidth());
			// The bottom barcode is right-aligned to the bounds and placed below the bottom mark
			// row, which starts at ty2 + markGap and is one mark tall.
			Point p = new Point((int) tx2 - translation, (int) ty2 + markSize.getHeightmm() + markGap + barcodeGap);
			ans.add(new CutterMarkToPlace(barcodeBottom, p));
		}
		double tx = tx1;
		double ty = ty1;
		// Top row of marks
		if (isTopSpecified) {
			// The step splits the span into equal parts, and the <= test also places a mark at
			// tx2. Example: span 150000 and spacing 70000 give 150000 / 70000 = 2, so the step is
			// 150000 / 3 = 50000 and four marks are placed. A spacing below 1 truncates to 0 and
			// the integer division throws ArithmeticException.
			double topTranslation = (tx2 - tx1) / ((int) (tx2 - tx1) / (int) marksSpacing.top.hmmValue + 1);
			while (tx <= tx2) {
				Point p = new Point((int) tx, (int) ty);
				ans.add(new CutterMarkToPlace(mark, p));
				tx += topTranslation;
			}
		}
		tx = tx1;
		// The bottom row sits markGap below the bounds.
		ty = ty2 + markGap;
		if (isBottomSpecified) {
			double bottomTranslation = (tx2 - tx1) / ((int) (tx2 - tx1) / (int) marksSpacing.bottom.hmmValue + 1);
			while (tx <= tx2) {
				Point p = new Point((int) tx, (int) ty);
				ans.add(new CutterMarkToPlace(mark, p));
				tx += bottomTranslation;
			}
		}
		// Both columns share one spacing: the left value if it is non-zero, otherwise the right.
		// The left value is used even when the left side is switched off.
		double sideSpacing = marksSpacing.left.hmmValue != 0.0 ? marksSpacing.left.hmmValue : marksSpacing.right.hmmValue;
		// The step is computed over the full height before ty1 and ty2 are adjusted, and a zero
		// spacing gives 0, which skips the column loop.
		double leftTranslation = sideSpacing != 0.0 ? (ty2 - ty1) / ((int) (ty2 - ty1) / (int) sideSpacing + 1) : 0.0;
		if (isTopSpecified) {
			// When a top row exists, the columns start one step lower so the corner mark is not
			// placed twice.
			ty1 += leftTranslation;
		}
		if (isBottomSpecified) {
			// When a bottom row exists, a column mark can end at the bounds' bottom edge at the
			// latest, clear of the bottom row.
			ty2 -= markSize.getHeightmm();
		}
		tx = tx1;
		// The right column uses the same markGap offset past the bounds as the bottom row uses
		// below them.
		double rightX = tx2 + markGap;
		ty = ty1;
		// Left and right columns of marks, row by row
		while (leftTranslation > 0 && ty <= ty2) {
			if (isLeftSpecified) {
				Point p = new Point((int) tx, (int) ty);
				ans.add(new CutterMarkToPlace(mark, p));
			}
			if (isRightSpecified) {
				Point p = new Point((int) rightX, (int) ty);
				ans.add(new CutterMarkToPlace(mark, p));
			}
			ty += leftTranslation;
		}
		if (isTopSpecified) {
			ty1 = finalBounds.y - markSize.getHeightmm() - markGap;
		}
		// generate some icut marks
		if (isICut && file != null && file.hasCutPaths()) {
			generateICutMarks(ans, file, finalBounds);
		}
		return ans;
	}

	private void generateICutMarks(Collection<CutterMarkToPlace> set, CutFile file, Rectangle newFinalBounds) {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator('.');
		DecimalFormat f1 = new DecimalFormat("0.000000", symbols);
		for (CutLayer layer : file.getLayers()) {
			for (CutPath path : layer.getPaths()) {
				// Copies the segments into a LinkedList so getLast can give the path's final
				// point.
				LinkedList<IPathSegment> path2 = new LinkedList<IPathSegment>(path.getPathSegments());
				for (IPathSegment segment : path2) {
					switch (segment.getSegmentType()) {
					case MOVE_TO:
						Point fPoint = segment.getEndPoint();
						Point lPoint = path2.getLast().getEndPoint();
						// A path counts as closed when its MOVE_TO point equals the end point of
						// its last segment.
						if (fPoint.equals(lPoint)) {
							moveTo(fPoint, "Closed", layer.getName(), f1);
						} else {
							moveTo(fPoint, "Open", layer.getName(), f1);
						}
						break;
					case LINE_TO:
						lineToCorner(segment.getEndPoint(), f1);
						break;
					case CUBIC_TO:
						lineToBezier(segment.getFirstControlPoint(), f1);
						lineToBezier(segment.getSecondControlPoint(), f1);
						lineToCorner(segment.getEndPoint(), f1);
						break;
					default:
						break;
					}
				}
			}
		}
		double[] numbers = new double[numberOfMarks * 2];
		Integer i = new Integer(numberOfMarks);
		for (int j = 0; j < i * 2; j++) {
			// j advances twice on each pass, reading the x and then the y of each pair.
			double xPoint = numbers[j++];
			double yPoint = numbers[j];
			Point p = new Point((int) (yPoint * 100 - 250), (int) (xPoint * 100 - 250));
			set.add(new CutterMarkToPlace(mark, p));
		}
	}

	private void moveTo(Point p, String type, String layerName, DecimalFormat f1) {
		double y = p.y / 100;
		double x = p.x / 100;
	}

	private void lineToBezier(Point middle, DecimalFormat f1) {
		double y = middle.y / 100;
		double x = middle.x / 100;
	}

	private void lineToCorner(Point p, DecimalFormat f1) {
		double y = p.y / 100;
		double x = p.x / 100;
	}

	@Override
	public SummaFCutterConstraints clone() {
		// Built through the constructor without advancing the counter, so the clone gets a fresh
		// barcode ID from the stored counter and a zoom of 1.0. Only the settings below are
		// copied, and marksSpacing is shared by reference.
		SummaFCutterConstraints clone = new SummaFCutterConstraints(isICut, false);
		clone.barPlacement = barPlacement;
		clone.barSize = barSize;
		clone.barColor = barColor;
		clone.markType = markType;
		clone.markColor = markColor;
		clone.marksSpacing = marksSpacing;
		clone.numberOfMarks = numberOfMarks;
		return clone;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof SummaFCutterConstraints)) {
			return false;
		}
		if (this == obj) {
			return true;
		}
		SummaFCutterConstraints other = (SummaFCutterConstraints) obj;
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
		if (isICut != other.isICut) {
			return false;
		}
		return true;
	}

	/**
	 *
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int result = 7;
		result = 31 * result + barPlacement.hashCode();
		result = 31 * result + barSize.hashCode();
		result = 31 * result + barColor.hashCode();
		result = 31 * result + markType.hashCode();
		result = 31 * result + markColor.hashCode();
		result = 31 * result + marksSpacing.hashCode();
		result = 31 * result + numberOfMarks;
		result = 31 * result + (isICut ? 1 : 0);
		return result;
	}

	/**
	 * Retrieve the localized string for the given key.
	 *
	 * @return Localized string.
	 */
	private static String getString(String key) {
		// Also called by the enum constants when they are initialised, to load their display text.
		return ResourceProvider.Factory.getInstance().getString(SummaFCutterConstraints.class, key);
	}

	/**
	 *
	 * This class deals with the marks and its spacing in between the cut.
	 *
	 */
	private static class MarkSpacing {
		public Spacing top, left, right, bottom;

		/**
		 * Each side starts switched on with a spacing of 0.
		 */
		public MarkSpacing() {
			top = new Spacing();
			left = new Spacing();
			right = new Spacing();
			bottom = new Spacing();
		}

		public MarkSpacing(MarkSpacing orig) {
			// Copies field by field through the Spacing copy constructor, so the two objects share
			// no Spacing.
			this(orig.top, orig.left, orig.right, orig.bottom);
		}

		public MarkSpacing(Spacing top, Spacing left, Spacing right, Spacing bottom) {
			this.top = new Spacing(top);
			this.left = new Spacing(left);
			this.right = new Spacing(right);
			this.bottom = new Spacing(bottom);
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null || !(obj instanceof MarkSpacing)) {
				return false;
			}
			if (this == obj) {
				return true;
			}
			MarkSpacing other = (MarkSpacing) obj;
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

		/**
		 *
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			int result = 7;
			result = 31 * result + top.hashCode();
			result = 31 * result + left.hashCode();
			result = 31 * result + right.hashCode();
			result = 31 * result + bottom.hashCode();
			return result;
		}

		/**
		 *
		 *
		 * Each Object stores the spacing option being taken and the size of the spacing
		 *
		 */
		public static class Spacing {
			public boolean useSpacing;
			/**
			 * Truncated to int both in getMarks and in hashCode.
			 */
			public double hmmValue;

			public Spacing() {
				useSpacing = true;
				hmmValue = 0.0;
			}

			public Spacing(Spacing other) {
				this(other.useSpacing, other.hmmValue);
			}

			public Spacing(boolean compute, double spacing) {
				useSpacing = compute;
				hmmValue = spacing;
			}

			@Override
			public boolean equals(Object obj) {
				if (obj == null || !(obj instanceof Spacing)) {
					return false;
				}
				if (this == obj) {
					return true;
				}
				Spacing s = (Spacing) obj;
				if (useSpacing != s.useSpacing) {
					return false;
				}
				if (hmmValue != s.hmmValue) {
					return false;
				}
				return true;
			}

			/**
			 *
			 * @see java.lang.Object#hashCode()
			 */
			@Override
			public int hashCode() {
				int result = 7;
				// Equal values truncate to the same int, so this stays consistent with equals.
				result = 31 * result + (int) hmmValue;
				result = 31 * result + (useSpacing ? 1 : 0);
				return result;
			}
		}
	}

	/**
	 *
	 * Choice of barcode size
	 *
	 */
	private enum BarcodeSize {
		/**
		 * Each size is passed unchanged to BarcodeCreator, and the descriptions are loaded from
		 * resource keys when the class is initialised.
		 */
		SMALL(getString("small"), new Dimension(200, 100)), MEDIUM(getString("medium"), new Dimension(2000, 120)), LARGE(getString("large"),
				new Dimension(400, 200));

		private String desc;
		private Dimension size;

		/**
		 *
		 *
		 * @param desc String description of size
		 * @param size width/height of barcode to be placed
		 */
		BarcodeSize(String desc, Dimension size) {
			this.desc = desc;
			this.size = size;
		}

		public Dimension getSize() {
			return size;
		}

		/**
		 *
		 * @see java.lang.Object#toString()
		 */

		@Override
		public String toString() {
			return desc;
		}
	}

	/**
	 *
	 * Choice of Barcode placement
	 *
	 */
	private enum BarcodePlacement {
		/**
		 * NONE places no barcode and adds no barcode space to any gutter.
		 */
		NONE(getString("none")), TOP(getString("top")), TOP_BOTTOM(getString("top_bottom"));

		private String description;

		BarcodePlacement(String description) {
			this.description = description;
		}

		@Override
		public String toString() {
			return description;
		}
	}
}
