package onyx.cutters.summa;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import onyx.framework.barcode.EscapeHandler;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.Resolution;

import org.krysalis.barcode4j.BaselineAlignment;
import org.krysalis.barcode4j.impl.postnet.POSTNETBean;
import org.krysalis.barcode4j.output.java2d.Java2DCanvasProvider;

public class HPLatexBarcodeCreator {

    private String barCodeString;
    private double barSize = 1.52;
    private double interCharSize = 3.51 - barSize;

    private Color color;
    private Color backgroundColor;

    /**
     * Creates an object that generates a BufferedImage when given
     * a string message and a size for that string.
     */
    public HPLatexBarcodeCreator() {
        this(Color.BLACK, Color.WHITE);
    }

    public HPLatexBarcodeCreator(Color barcodeColor, Color backgroundColor) {
        this.color = barcodeColor;
        this.backgroundColor = backgroundColor;
    }

    /**
     * Create an image with the given barcode message using the default bar
     * width and bar heights.
     *
     * @param resolution
     *            the resolution to create the image at
     * @param size
     *            the size to make the image
     * @param message
     *            the barcode's string representation, 12 chars long
     * @return a java BufferedImage object created with the given parameters
     */
    public BufferedImage createBarcodeImage(Resolution resolution,
            Dimension size, String message) {
        return createBarcodeImage(resolution, size, message, 2.1, 20, 10);
    }

    /**
     * Creates an image with the given barcode message.
     *
     * @param resolution the resolution to create the image at
     * @param size the size to make the image
     * @param message the barcode's string representation, 12 chars long
     * @param barSize the width of a unit in the barcode
     * @param barHeight the length of a long bar
     * @param shortBarHeight the length of short bars
     * @return a java BufferedImage object created with the given parameters or null if there was an error creating the image
     */
    public BufferedImage createBarcodeImage(Resolution resolution, Dimension size, String message, double barSize, double barHeight, double shortBarHeight) {
        // Size is in millimetres and is converted to pixels at the requested resolution.
        int width = resolution.mm2PixelsX(size.width);
        int height = resolution.mm2PixelsY(size.height);

        // Create a buffered image in which to draw
        BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);

        // Create a Graphics2D and set its up
        Graphics2D gUnscaled = bufferedImage.createGraphics();
        gUnscaled.setColor(backgroundColor);
        gUnscaled.fillRect(0, 0, width, height);
        // Drawing after this point is in millimetres: dividing dots per inch by 25.4 gives pixels
        // per millimetre, which is the unit the barcode bean works in.
        gUnscaled.setTransform(AffineTransform.getScaleInstance(resolution.getResX() / 25.4, resolution.getResY() / 25.4));
        gUnscaled.setColor(color);
        Java2DCanvasProvider canvasProvider = new Java2DCanvasProvider(gUnscaled, 0);

        // The message must be exactly 12 characters long
        if (message.length() != 12) {
            ErrorLog.getInstance().logError("Incorrect barcode message \"" + message + "\"");
            return null;
        }
        setMessage(message);

        // Use the given bar width instead of the one computed by setMessage
        this.barSize = barSize;

        // Create a barcode bean to generate the barcode
        POSTNETBean barcodeBean = new POSTNETBean();
        barcodeBean.setQuietZone(0.0);
        barcodeBean.setVerticalQuietZone(0.0);
        barcodeBean.doQuietZone(true);
        barcodeBean.setBarHeight(barHeight);
        barcodeBean.setShortBarHeight(shortBarHeight);
        // interCharSize was fixed at field initialisation as 3.51 - 1.52 = 1.99, and later bar
        // sizes do not change it.
        barcodeBean.setIntercharGapWidth(interCharSize);
        barcodeBean.setModuleWidth(this.barSize);
        barcodeBean.setDisplayChecksum(true);
        barcodeBean.setBaselinePosition(BaselineAlignment.ALIGN_BOTTOM);
        try {
            barcodeBean.generateBarcode(canvasProvider, barCodeString);
            return bufferedImage;
        } catch (Exception ex) {
            ErrorLog.getInstance().logError("Unable to generate barcode");
            return null;
        }
    }

    /**
     * Saves the message as the barcode string after resolving its escapes, and
     * computes a bar size from the message length.
     *
     * @param message
     *            the message to save as the barcode string
     */
    public void setMessage(String message) {
        barCodeString = EscapeHandler.parseEscapes(message);
        // divide a total distance by the number of bars with gaps between them
        // to find the bar size that fills up the entire image
        barSize = 246.0 / (10 * barCodeString.length() + 4);
        barSize -= 0.05;
        // Only an empty escaped string could make this non-positive after the subtraction; it then
        // falls back to 0.25.
        if (barSize <= 0) {
            barSize = 0.25;
        }
    }

    public static void main(String[] args) {
        HPLatexBarcodeCreator creator = new HPLatexBarcodeCreator(Color.BLACK, Color.LIGHT_GRAY);
        BufferedImage image = creator.createBarcodeImage(new Resolution(100.0, 100.0), new Dimension(21600, 700), "012345678912", 1.52, 7, 3);

        ImageUtil.displayImage(image, "");
    }
}
