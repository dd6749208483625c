/*
 * Holds three pairs of dots-per-inch values, called print, process and engine, each with a display
 * name. The values come either from numbers or from a parsed name of the form
 * process@print#engine-suffix. Every conversion between pixels, inches and hundredths of a
 * millimetre uses only the print pair, at 2540 hundredths per inch. The process and engine pairs
 * are only carried along, named, copied and compared in equals and hashCode.
 */
package onyx.framework.utils;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.Point2D;

/**
 * Defines Resolution class.
 *
 */
public class Resolution implements Cloneable {

    /**
     * Number of hundredths of a millimetre in one inch (25.4 mm).
     */
    public static final double IN_TO_HMM_CONV = 2540.0;
    
    /**
     * Built once at class load from the toolkit's screen DPI, with the same value on both axes.
     */
    private static final Resolution screenRes = new Resolution(Toolkit.getDefaultToolkit().getScreenResolution(), Toolkit.getDefaultToolkit().getScreenResolution());

	private static final Resolution imageRes = new Resolution(300, 300);

    public static Resolution getScreenResolution() {
        return screenRes;
    }

    public static Resolution getImageResolution() {
        return imageRes;
    }
    
    /**
     * Returns an instance from the private constructor, whose values are all 0 and whose names are
     * null.
     */
    public static Resolution getResolutionForPersistor(){
    	return new Resolution();
    	
    }

    /**
     * The print pair is the one that getResX, getResY and every pixel conversion read.
     */
    private double printX;
    private double printY;
    private double processX;
    private double processY;
    private double engineX;
    private double engineY;
    private String displayName;
    private String processDisplayName;
    private String engineDisplayName;
    private String aliasName;
	private Resolution(){
		
	}
    /**
     * Sets all three pairs to the same values. The name comes from String.valueOf(double), so
     * (300, 300) gives "300.0" and (300, 600) gives "300.0x600.0".
     */
    public Resolution(double engineProcessResX, double engineProcessResY) {
        processX = engineProcessResX;
        engineX = engineProcessResX;
        printX = engineProcessResX;
        processY = engineProcessResY;
        engineY = engineProcessResY;
        printY = engineProcessResY;
        if (engineProcessResX == engineProcessResY) {
            displayName =  String.valueOf(engineProcessResX);
        } else {
            displayName = String.valueOf(engineProcessResX) + 'x'
                + String.valueOf(engineProcessResY);
        }
        engineDisplayName = processDisplayName = displayName;
    }

    public Resolution(String displayName,
                      double engineProcessResX, double engineProcessResY) {
        this(engineProcessResX, engineProcessResY);
        this.displayName = displayName;
        engineDisplayName = processDisplayName = displayName;
    }

    /**
     * The chained call sets the engine pair to the print values as well, and only the process pair
     * is then replaced. For example ("n", 300, 300, 600, 600) gives a process name of "600" and an
     * engine name of "300".
     */
    public Resolution(String displayName,
                      double printResX, double printResY,
                      double engineProcessResX, double engineProcessResY) {
        this(printResX, printResY);
        processX = engineProcessResX;
        processY = engineProcessResY;
        this.displayName = displayName;
        if (engineProcessResX == engineProcessResY) {
            processDisplayName =  simpleDoubleString(engineProcessResX);
        } else {
            processDisplayName = simpleDoubleString(engineProcessResX) + 'x'
                + simpleDoubleString(engineProcessResY);
        }
        if (engineX == engineY) {
            engineDisplayName =  simpleDoubleString(engineX);
        } else {
            engineDisplayName = simpleDoubleString(engineX) + 'x'
                + simpleDoubleString(engineY);
        }
    }

    /**
     * A null source leaves every value at 0 and every name null.
     */
    public Resolution(Resolution source) {
        copyFrom(source);
    }

    /**
     * Splits at the first lower-case x, or else at an upper-case X, and a single number fills both
     * axes. So "300x600" gives (300, 600) and "300" gives (300, 300). Non-numeric parts make
     * Double.valueOf throw NumberFormatException.
     */
    private static Point2D.Double parseResString(String res) {
        int index = res.indexOf("x");
        if (index == -1)
            index = res.indexOf("X");

        Point2D.Double resP = new Point2D.Double();

        if (index == -1) {
            double d = Double.valueOf(res);
            resP.x = resP.y = d;
        } else {
            resP.x = Double.valueOf(res.substring(0, index));
            resP.y = Double.valueOf(res.substring(index + 1));
        }
        return resP;
    }

    /**
     * The field keeps the full text, but parsing uses a shortened local copy. For example
     * "600@300#1200-abc" drops "-abc", takes 600 as the process pair, then splits "300#1200" into
     * print 300 and engine 1200. Without '@' the process pair follows the print pair, and without
     * '#' the print and engine pairs share one value.
     */
    public Resolution(String displayName) {
        this.displayName = displayName;
        boolean virtual = false;
        int idx;
        idx = displayName.indexOf("-");
        if (idx >= 0) // drop everything from '-' on
            displayName = displayName.substring(0, idx);

        idx = displayName.indexOf("@");
        if (idx >= 0) {
            virtual = true;
            String dispRes = displayName.substring(0, idx);
            processDisplayName = dispRes;
            Point2D.Double p = parseResString(dispRes);
            processX = p.x;
            processY = p.y;
            displayName = displayName.substring(idx + 1);
        }

        idx = displayName.indexOf("#");
        if (idx >= 0) { // has printing res
            Point2D.Double presP =
                parseResString(displayName.substring(0, idx));
            printX = presP.x;
            printY = presP.y;

            Point2D.Double p =
                parseResString(displayName.substring(idx + 1));
            engineX = p.x;
            engineY = p.y;
        } else { // no printing res, use engine display res
            Point2D.Double resP = parseResString(displayName);
            printX = engineX = resP.x;
            printY = engineY = resP.y;
        }
        if (engineX == engineY) {
            engineDisplayName =  simpleDoubleString(engineX);
        } else {
            engineDisplayName = simpleDoubleString(engineX) + 'x'
                + simpleDoubleString(engineY);
        }

        if (!virtual) { // display res not defined, use printing res
            processX = printX;
            processY = printY;
            if (processX == processY) {
                processDisplayName =  simpleDoubleString(processX);
            } else {
                processDisplayName = simpleDoubleString(processX) + 'x'
                    + simpleDoubleString(processY);
            }
        }
    }

    /**
     * Rounds to the nearest whole number, so 299.6 becomes "300".
     */
    private static String simpleDoubleString(double d) {
        return String.valueOf(Math.round(d));
    }

    /**
     * @return The name of the resolution
     */
    public String getName() {
       return displayName;
    }
    
    public String getProcessName(){
        return processDisplayName;
    }
    public String getEngineResName() {
        return engineDisplayName;
    }

    public double getResX() {
        return printX;
    }

    public double getResY() {
        return printY;
    }

    public double getProcessResX() {
        return processX;
    }

    public double getProcessResY() {
        return processY;
    }

    public double getEngineResX() {
        return engineX;
    }

    public double getEngineResY() {
        return engineY;
    }

    /**
     * Scales the print resolution, for example by a number of inches per unit.
     */
    public double getResX(double inchScalar) {
    	return printX * inchScalar;
    }

    public double getResY(double inchScalar) {
    	return printY * inchScalar;
    }
    
    /**
     * Gives one pixel row's height in hundredths of a millimetre, for example round(2540 / 300) =
     * 8 at 300 DPI.
     */
    public int getScanlineHeight(){
		return pixels2mmY(1);
	}

    /**
     * Decided from the name text only, and names built by the numeric constructors contain neither
     * character.
     */
    public boolean isVirtualRes() {
        return displayName.contains("@")
            || displayName.contains("#");
    }

    /**
     * Rounds to the nearest whole pixel, so 1.5 inches at 300 DPI gives 450.
     */
    public int inches2PixelsX(double inches) {
        if (inches == 0) {
            return 0;
        }
        return (int)Math.round(inches * printX);

    }

    public int inches2PixelsY(double inches) {
        if (inches == 0) {
            return 0;
        }
        return (int)Math.round(inches * printY);
    }

    public double pixels2InchesX(int pixels) {
        if (pixels == 0) {
            return 0;
        }

        // A print resolution of 0 is replaced by 1 here, so the division never gives infinity.
        return pixels / (printX == 0.0 ? 1.0 : printX);
    }
    
    /**
     * Shows the name with every number rounded to a whole value, keeping any suffix that starts
     * with '-'.
     */
    public String toString() {
        return simplifyResString(getName());
    }

    public double pixels2InchesY(int pixels) {
        if (pixels == 0) {
            return 0;
        }

        return pixels / (printY == 0.0 ? 1 : printY);
    }

    /**
     * The result is in hundredths of a millimetre, for example 300 pixels at 300 DPI gives 2540.
     */
    public int pixels2mmX(int pixels) {
        if (pixels == 0) {
            return 0;
        }

        return (int)Math.round((pixels * IN_TO_HMM_CONV) /
                               (printX == 0.0 ? 1 : printX));
    }

    public int pixels2mmY(int pixels) {
        if (pixels == 0) {
            return 0;
        }

        return (int)Math.round((pixels * IN_TO_HMM_CONV) /
                               (printY == 0.0 ? 1 : printY));
    }

    /**
     * The input is in hundredths of a millimetre. At 300 DPI an input of 1 gives round(0.118) = 0,
     * which is raised to 1. An input of -1 gives -1.
     */
    public int mm2PixelsX(int mm) {
        if (mm == 0) {
            return 0;
        }

        // Any nonzero length maps to at least one pixel, keeping its sign.
        int px = (int)Math.round(mm * printX / IN_TO_HMM_CONV);
        return mm > 0 ? Math.max(1, px) : Math.min(-1, px);
    }

    public int mm2PixelsY(int mm) {
        if (mm == 0) {
            return 0;
        }

        int px = (int)Math.round(mm * printY / IN_TO_HMM_CONV);
        return mm > 0 ? Math.max(1, px) : Math.min(-1, px);
    }

    /**
     * Converts each axis on its own, using the print resolution for that axis.
     */
    public Point mm2Pixels(Point mmPoint) {
        return new Point(mm2PixelsX(mmPoint.x), mm2PixelsY(mmPoint.y));
    }

    public Point pixels2Hmm(Point pixPoint) {
    	return new Point(pixels2mmX(pixPoint.x), pixels2mmY(pixPoint.y));
    }



    public Dimension mm2Pixels(Dimension mmDim) {
        int newDimWidth = mm2PixelsX(mmDim.width);
        int newDimHeight = mm2PixelsY(mmDim.height);

        return new Dimension(newDimWidth, newDimHeight);
    }

    public Dimension pixels2mm(Dimension pixDim) {

        int newDimWidth = pixels2mmX(pixDim.width);
        int newDimHeight = pixels2mmY(pixDim.height);


        return new Dimension(newDimWidth, newDimHeight);

    }

    /**
     * The width and height pass through the same at-least-one-pixel rule, so a nonzero size never
     * collapses to 0 pixels.
     */
    public Rectangle mm2Pixels(Rectangle mmRect) {

        Rectangle pixelRect = new Rectangle();
        pixelRect.x = mm2PixelsX(mmRect.x);
        pixelRect.y = mm2PixelsY(mmRect.y);
        pixelRect.width = mm2PixelsX(mmRect.width);
        pixelRect.height = mm2PixelsY(mmRect.height);

        return pixelRect;

    }

    public Rectangle pixels2mm(Rectangle pixRect) {

        Rectangle mmRect = new Rectangle();
        mmRect.x = pixels2mmX(pixRect.x);
        mmRect.y = pixels2mmY(pixRect.y);
        mmRect.width = pixels2mmX(pixRect.width);
        mmRect.height = pixels2mmY(pixRect.height);

        return mmRect;

    }

    /**
     * Adjust point origin coordinates to fall on pixel boundaries near
     * the current point using this resolution.  After
     * adjusting the point to be on the correct pixel boundaries, the
     * point is made to fall within the boundaries of the specified
     * rect using this resolution.
     * @param point  The point to adjust
     * @param boundRect The rect to keep the point within bounds of
     */
    public Point adjustToPixelBoundaries(Point point,
                                         Rectangle boundRect){
        // make point fall on pixel boundaries
        int aX = pixels2mmX(1);
        // The step on each axis is one pixel in hundredths of a millimetre. If the print
        // resolution is above 5080, the step rounds to 0 and the remainder below throws
        // ArithmeticException.
        int aY = pixels2mmY(1);
        // The remainder is taken against the pixel size in hundredths of
        // a mm.
        int ptX = point.x % aX;
        // Java's % keeps the sign of the dividend, so a negative coordinate has a remainder of 0
        // or below and is moved up toward zero. For example with a step of 8, x = 20 gives
        // remainder 4 and becomes 16, while x = 21 gives remainder 5 and becomes 24.
        int ptY = point.y % aY;

        int x, y;
        // Rounds each axis up to the next step when past half a pixel.
        if (ptX > aX / 2.0) {
            x =  point.x + (aX - ptX);
        } else {
            x = point.x - ptX;
        }
        if (ptY > aY / 2.0) {
            y = point.y + (aY - ptY);
        } else {
            y = point.y - ptY;
        }

        // now make point fall in the strip defined by boundRect
        // using this resolution
        while (x < boundRect.x) {
            // Each move is one whole step, so the point stays on the grid built by the rounding
            // above.
            x += aX;
        }

        while (y < boundRect.y) {
            y += aY;
        }

        // The shrinking loops run last, so when the rectangle is narrower than one step the right
        // or bottom edge wins and the result can end up left of or above the rectangle.
        while (x > boundRect.x + boundRect.width) {
            x -= aX;
        }

        while (y > boundRect.y + boundRect.height) {
            y -= aY;
        }

        return new Point(x, y);
    }

    /**
     * Exact scales of 1 return this same object. Any other scale builds a new instance from the
     * scaled print pair only, so the process and engine pairs and all names are regenerated from
     * it.
     */
    public Resolution getScaledInstance(double scaleX, double scaleY) {
        if (Double.compare(scaleX, 1.0) == 0 &&
            Double.compare(scaleY, 1.0) == 0) {
            return this;
        }

        return new Resolution(printX * scaleX, printY * scaleY);
    }

    /**
     * Works like getScaledInstance but always returns a new object.
     */
    public static Resolution getResolutionScale( Resolution r, double dWidth, double dHeight ){
        return new Resolution(r.getResX() * dWidth, r.getResY() * dHeight);

    }

    public static Rectangle getmm2pixelRectangle(Resolution r, Rectangle mmRect){

       Rectangle pixelRect = new Rectangle();
       pixelRect.x = r.mm2PixelsX(mmRect.x);
       pixelRect.y = r.mm2PixelsY( mmRect.y );
       pixelRect.width = r.mm2PixelsX(mmRect.width );
       pixelRect.height = r.mm2PixelsY(mmRect.height);

       return pixelRect;

    }

    /**
     * The numerator is resx truncated toward zero and the denominator is 1, so 299.9 gives {299,
     * 1}.
     */
    public static long[] getRational(double resx, double resy) {
        return new long[]{(long)resx, 1};
    }

    /**
     * A null source leaves this object unchanged. Every field, including the alias, is copied.
     */
    protected void copyFrom(Resolution source) {
        if (source == null) {
            return;
        }
        displayName = source.displayName;
        printX = source.printX;
        processX = source.processX;
        printY = source.printY;
        processY = source.processY;
        engineX = source.engineX;
        engineY = source.engineY;
        processDisplayName = source.processDisplayName;
        engineDisplayName = source.engineDisplayName;
        aliasName = source.aliasName;
    }

    public Resolution clone() {
        try {
            // super.clone already copies the fields, and copyFrom copies them again. The fields
            // are doubles and immutable Strings, so the copy shares no mutable state.
            Resolution copy = (Resolution)super.clone();
            copy.copyFrom(this);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    public boolean equals(Object object) {
        return equals(object, true);
    }

    /**
     * Compares all six doubles with !=, then the display name, where null matches only null. The
     * alias is compared only when checkAliases is true, and the process and engine names are never
     * compared.
     */
    public boolean equals(Object object, boolean checkAliases) {
        if (object == this) {
            return true;
        }
        if (object instanceof Resolution) {
            Resolution res = (Resolution)object;
            if (printX != res.printX || printY != res.printY ||
                processX != res.processX || processY != res.processY ||
                engineX != res.engineX || engineY != res.engineY
                ) {
                return false;
            }

            if (displayName != null && res.displayName != null) {
                if (!displayName.equals(res.displayName)) {
                    return false;
                }
            }
            else {
                if (displayName != null ||
                    res.displayName != null) {
                    return false;
                }
            }
            if (checkAliases) {
                if (aliasName != null && res.aliasName != null) {
                    if (!aliasName.equals(res.aliasName)) {
                        return false;
                    }
                }
                else {
                    if (aliasName != null ||
                        res.aliasName != null) {
                        return false;
                    }
                }
            }

            return true;
        }
        return false;
    }

    /**
     * Leaves out the alias, so objects that are equal without checking aliases still hash alike.
     */
    public int hashCode() {
        int hash = 17;
        long t = Double.doubleToLongBits(printX);
        hash = hash * 37 + (int)(t ^ (t >>> 32));
        t = Double.doubleToLongBits(printY);
        hash = hash * 37 + (int)(t ^ (t >>> 32));
        t = Double.doubleToLongBits(processX);
        hash = hash * 37 + (int)(t ^ (t >>> 32));
        t = Double.doubleToLongBits(processY);
        hash = hash * 37 + (int)(t ^ (t >>> 32));
        t = Double.doubleToLongBits(engineX);
        hash = hash * 37 + (int)(t ^ (t >>> 32));
        t = Double.doubleToLongBits(engineY);
        hash = hash * 37 + (int)(t ^ (t >>> 32));
        return hash * 37 + (displayName == null ?
                            0 : displayName.hashCode());
    }

    private static String simplifyResString(String resName) {
        if (resName == null) {
            return "";
        }
        int idx = resName.indexOf('-');
        String controlString = null;
        if (idx >= 0) {
            controlString = resName.substring(idx);
            resName = resName.substring(0, idx);
        }
        String[] sres = resName.replace('#', '@').split("@");
        assert sres.length <= 2;
        for (int i = 0; i < sres.length; i++) {
            sres[i] = sres[i].replace('X', 'x');
            String[] s = sres[i].split("x");
            assert s.length <= 2;
            for (int j = 0; j < s.length; j++) {
                long r = Math.round(DefaultParser.parseDouble(s[j]));
                s[j] = String.valueOf(r);
            }
            if (s.length > 1) {
                sres[i] = s[0] + 'x' + s[1];
            } else {
                sres[i] = s[0];
            }
        }
        String result;
        if (sres.length > 1) {
            result = sres[0]+'@'+sres[1];
        } else {
            result = sres[0];
        }
        if (controlString != null) {
            result += controlString;
        }
        return result;
    }

    public String getAlias() {
        return aliasName;
    }

    /**
     * The alias affects only equals with checkAliases true. It is not part of hashCode or
     * toString.
     */
    public void setAlias(String alias) {
        aliasName = alias;
    }
}
