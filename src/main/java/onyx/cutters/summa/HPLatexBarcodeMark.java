/*
 * Builds a barcode cut mark image from a 12-digit message: a position digit (9 for top, 6
 * otherwise), four digits from the seconds of the day, an MMddyy date and a check digit.
 * createSourceImage renders the barcode at a fixed 150 dpi and places it on a strip of the
 * adjusted width with black and gray bands and upside-down text. It rotates the strip 180 degrees
 * when flipped and then scales it to the requested resolution. zoomChanged and setWidth rebuild
 * the screen preview with the stored zoom and size.
 */
package onyx.cutters.summa;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.media.jai.Interpolation;
import javax.media.jai.PlanarImage;

import onyx.core.cutter.CustomCutMark;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;

public class HPLatexBarcodeMark extends CustomCutMark {

    /**
     * Sizes are converted with mm2PixelsX/mm2PixelsY. The barcode itself is always rendered at
     * this size, whatever width setWidth sets.
     */
    public static final Dimension BARCODE_SIZE = new Dimension(21850, 700);
    /**
     * Default bar measurements, height, and spacing for the HPLatex barcode mark.
     */
    public static final double BAR_SIZE = 1.52;
    public static final double BAR_HEIGHT = 7;
    /**
     * Passed as the short-bar height, so short bars get zero height.
     */
    public static final double SHORT_BAR_HEIGHT = 0;
    /**
     * Per-instance strip size. Its width is never below BARCODE_SIZE.width and its height always
     * equals BARCODE_SIZE.height. getSize hands out this same object.
     */
    private Dimension BARCODE_SIZE_ADJUSTED = new Dimension(BARCODE_SIZE);
    /**
     * The object that generates barcodes.
     */
    private HPLatexBarcodeCreator creator;
    private double zoom = 1.0;
    private final String message;
    /**
     * Chooses the 9 position digit and the final 180-degree rotation.
     */
    private boolean flip = false;
    Color barColor = Color.BLACK;
    Color fillColor = new Color(0.8f, 0.8f, 0.8f);

    /**
     * The zoom argument is stored, so copies and rebuilt marks keep it.
     */
    public HPLatexBarcodeMark(final double zoom, boolean top) {
        // No image exists until zoomChanged or setWidth generates a preview.
        super((ISourceImage) null);
        this.zoom = zoom;
        this.flip = top;
        message = generateBarcodeMessage(top);
        creator = new HPLatexBarcodeCreator(barColor, fillColor);

        creator.setMessage(message);
    }

    public HPLatexBarcodeMark(final double zoom, boolean top, String message) {
        super((ISourceImage) null);
        this.zoom = zoom;
        this.flip = top;
        this.message = generateBarcodeMessage(top, message);
        creator = new HPLatexBarcodeCreator(barColor, fillColor);
        creator.setMessage(message);
    }

    /**
     * Builds a fresh time-based message rather than copying mark's. The copy also starts at the
     * default width.
     */
    public HPLatexBarcodeMark(final HPLatexBarcodeMark mark) {
        this(mark.zoom, mark.flip);
    }

    public ISourceImage getPrintImage(final Resolution res, final Rectangle sourceRect) {
        ISourceImage source = createSourceImage(res);
        // A null sourceRect returns the whole image, and a null source is passed back as is.
        if (sourceRect != null && source != null)
            source = new JAISourceImage(source, sourceRect);
        return source;
    }

    /**
     * Called when the zoom of the panel used for screen display changes.
     */
    public void zoomChanged(final double zoom) {
        this.zoom = zoom;
        generatePreview();
    }

    public String getBarcodeMessage() {
        return message;
    }

    public void setWidth(final int width) {
        // For example, setWidth(30000) gives 30000 x 700, while setWidth(100) falls back to 21850
        // x 700.
        if (width >= BARCODE_SIZE.width)
            BARCODE_SIZE_ADJUSTED.setSize(width, BARCODE_SIZE.height);
        else
            BARCODE_SIZE_ADJUSTED.setSize(BARCODE_SIZE.width, BARCODE_SIZE.height);
        generatePreview();
    }

    public Dimension getSize() {
        return BARCODE_SIZE_ADJUSTED;
    }

    private void generatePreview() {
        final Resolution screenRes = Resolution.getScreenResolution().getScaledInstance(zoom, zoom);
        setISourceImage(createSourceImage(screenRes));
    }

    protected ISourceImage createSourceImage(final Resolution printResolution) {
        final Resolution captureResolution = new Resolution(150.00, 150.00);
        AffineTransform transform = new AffineTransform();
        BufferedImage bi = null;
        // Both branches render the same image; orientation is applied only by the final rotation.
        if (flip) {
            bi = creator.createBarcodeImage(captureResolution, BARCODE_SIZE, message, BAR_SIZE, BAR_HEIGHT, SHORT_BAR_HEIGHT);
        } else {
            bi = creator.createBarcodeImage(captureResolution, BARCODE_SIZE, message, BAR_SIZE, BAR_HEIGHT, SHORT_BAR_HEIGHT);
        }

        if (bi == null) {
            ErrorLog.getInstance().logError("Unable to create the buffered image");
            return null;
        }

        // The canvas uses the adjusted width, but the barcode keeps its own width at the left.
        int width = captureResolution.mm2PixelsX(BARCODE_SIZE_ADJUSTED.width);
        int height = captureResolution.mm2PixelsY(BARCODE_SIZE_ADJUSTED.height);
        BufferedImage buff = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g = buff.createGraphics();

        // Draw the barcode rotated by 180 degrees around its own centre
        int barcodeWidth = bi.getWidth();
        int barcodeHeight = bi.getHeight();
        AffineTransform t1 = g.getTransform();
        // Rotating about the barcode's centre keeps it in the same rectangle at the origin, turned
        // upside down.
        g.setTransform(AffineTransform.getRotateInstance(Math.toRadians(180), (double) barcodeWidth / 2.0, (double) barcodeHeight / 2.0));
        g.drawImage(bi, 0, 0, barcodeWidth, barcodeHeight, null);
        g.setTransform(t1);

        // Draw a black strip at the left edge over the barcode's height
        Color prevColor = g.getColor();
        // 300 units at 150 dpi, about 1772 pixels.
        int genWhiteSpaceWidth = captureResolution.mm2PixelsX(300);
        g.setColor(barColor);
        g.fillRect(0, 0, genWhiteSpaceWidth, barcodeHeight);
        g.setColor(prevColor);

        // Fill the area right of the barcode gray, then black starting half a
        // strip width further on
        prevColor = g.getColor();
        g.setColor(fillColor); // Gray
        // These rectangles run past the canvas edge and are clipped. Gray therefore shows only as
        // a band half a strip wide, with black to its right up to the edge.
        g.fillRect(barcodeWidth, 0, width, height);
        g.setColor(barColor); // Black
        g.fillRect(barcodeWidth + genWhiteSpaceWidth / 2, 0, width, height);
        g.setColor(prevColor);

        // Set a new drawing color for text
        g.setColor(Color.WHITE);

        Font font = g.getFont().deriveFont(Font.PLAIN, 18.0f);
        g.setFont(font);

        // Measure the text to position it
        FontRenderContext frc = g.getFontMetrics(font).getFontRenderContext();
        GlyphVector gv = font.createGlyphVector(frc, message);
        Rectangle2D mark = gv.getVisualBounds();

        int mHeight = (int) mark.getHeight();
        int mWidth = (int) mark.getWidth();

        // Calculate the place of drawing | Position from right hand side
        int posX = captureResolution.mm2PixelsX(BARCODE_SIZE.width) + captureResolution.mm2PixelsX(2300);
        // And from the bottom
        int posY = captureResolution.mm2PixelsY(BARCODE_SIZE_ADJUSTED.height) / 2 + (2 * mHeight);

        // Draw the text upside down
        AffineTransform t2 = g.getTransform();
        g.rotate(Math.PI);
        // After the half-turn, (x, y) lands at (-x, -y). The text therefore ends near posX, reads
        // upside down and has its baseline at posY / 2.
        g.drawString(message, -posX - mWidth, -posY / 2);

        g.setTransform(t2);

        // Rotate the graphic
        if (flip) {

            // Half-turn about the strip centre. The else branch is an identity rotation, so the
            // image passes through unchanged.
            transform.rotate(Math.PI, buff.getWidth() / 2, buff.getHeight() / 2);
        } else
            transform.rotate(0, buff.getWidth() / 2, buff.getHeight() / 2);

        // Passing null as the destination makes the operation allocate a new image.
        final BufferedImage rotatedImage = new AffineTransformOp(transform, AffineTransformOp.TYPE_BILINEAR).filter(buff, null);

        if (rotatedImage == null) {
            ErrorLog.getInstance().logError("Unable to create the buffered image");
            return null;
        }
        // The image is converted to RGB and scaled from the 150 dpi capture to the target
        // resolution with nearest-neighbour sampling.
        PlanarImage image = JAICreator.createScaleOp(JAICreator.convertToRGB(rotatedImage, null), captureResolution, printResolution, Interpolation.getInstance(Interpolation.INTERP_NEAREST), null);
        final Dimension dim = new Dimension(image.getWidth(), image.getHeight());
        final ImageDimension imgDim = new ImageDimension(printResolution, dim);
        return new JAISourceImage(image, imgDim);
    }

    /**
     * Generates a barcode message from the current time of day and date.
     */
    private String generateBarcodeMessage(boolean top) {

        Calendar cal = Calendar.getInstance();
        // Seconds since midnight, from 0 to 86399.
        String messagePortion = Integer.toString(3600 * cal.get(Calendar.HOUR_OF_DAY) + 60 * cal.get(Calendar.MINUTE) + cal.get(Calendar.SECOND));

        // Short values are padded and long ones keep their first four digits. For example,
        // 00:00:42 gives 42 and then "0042", while 09:05:07 gives 32707 and then "3270".
        while (messagePortion.length() < 4) {
            messagePortion = "0" + messagePortion;
        }
        if (messagePortion.length() > 4)
            messagePortion = messagePortion.substring(0, 4);

        SimpleDateFormat format = new SimpleDateFormat("MMddyy");
        // Appending the six date digits gives ten digits, and the position digit makes eleven.
        messagePortion += format.format(new Date());
        if (top) {
            messagePortion = "9" + messagePortion;
        } else
            messagePortion = "6" + messagePortion;

        // calculate the check digit
        int sum = 0;
        for (int i = 0; i < messagePortion.length(); i++) {
            sum += Integer.parseInt(Character.toString(messagePortion.charAt(i)));
        }
        // The check digit brings the digit sum to a multiple of ten. A sum of 37 gives 3, and a
        // sum of 40 gives 0.
        int checkDigit = (10 - (sum % 10)) % 10;
        messagePortion += Integer.toString(checkDigit);
        assert (messagePortion.length() == 12);
        return messagePortion;
    }

    /**
     * Generates a barcode message from the given message, replacing its first
     * and last characters with the position digit and the check digit.
     */
    private String generateBarcodeMessage(boolean top, String message) {
        // Keeps all but the first and last characters, so only a 12-character input yields 12
        // digits. The assert checks this only when assertions are enabled.
        String messagePortion = message.substring(1, message.length() - 1);
        if (top) {
            messagePortion = "9" + messagePortion;
        } else
            messagePortion = "6" + messagePortion;

        // calculate the check digit
        int sum = 0;
        for (int i = 0; i < messagePortion.length(); i++) {
            // A non-digit character makes parseInt throw NumberFormatException.
            sum += Integer.parseInt(Character.toString(messagePortion.charAt(i)));
        }
        int checkDigit = (10 - (sum % 10)) % 10;
        messagePortion += Integer.toString(checkDigit);
        assert (messagePortion.length() == 12);
        return messagePortion;
    }

    /**
     * Shows two marks widened to 30000 and rendered at 200 and 100 dpi.
     */
    public static void main(String[] args) {
        HPLatexBarcodeMark mark1 = new HPLatexBarcodeMark(1.0, false);
        HPLatexBarcodeMark mark2 = new HPLatexBarcodeMark(1.0, true);

        mark1.setWidth(30000);
        mark2.setWidth(30000);

        ImageUtil.displayImage(mark1.getPrintImage(new Resolution(200.0, 200.0), null).getBufferedImage(), "top 100%");
        ImageUtil.displayImage(mark2.getPrintImage(new Resolution(100.0, 100.0), null).getBufferedImage(), "bottom 100%");

    }
}
