package onyx.cutters.summa;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.media.jai.Interpolation;
import javax.media.jai.PlanarImage;

import onyx.core.cutter.CustomCutMark;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.barcode.PostnetBarcodeCreator;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.RotateFlip;

/** 
* A cut mark that shows a Postnet barcode built from a direction digit,
* a time and date code and a check digit.
*/
public class SummaBarcodeMark extends CustomCutMark
{
    /**
     * Barcode bitmap size in pixels at BARCODE_RES. The image is drawn at this resolution and then
     * scaled to the requested one.
     */
    public static final Dimension BARCODE_SIZE = new Dimension(21200,950);
    private static final Resolution BARCODE_RES = Resolution.getScreenResolution();
    public static final double BAR_SIZE = 1.723;
    public static final double BAR_HEIGHT = 10.0;
    public static final double SHORT_BAR_HEIGHT = 5;
	
	private PostnetBarcodeCreator creator;
	private double zoom = 1;
	private final String message;
	private boolean flip = false; // Flip the barcode when printing
	private RotateFlip rotateAndFlip = new RotateFlip();
    
    /**
     * The message is fixed at construction from the current clock, so each new mark gets a new
     * time code.
     */
    public SummaBarcodeMark(double zoom, boolean flip)
    {
        super((ISourceImage)null);
		this.zoom = zoom;
		this.message = generateBarcodeMessage(flip);
		creator = new PostnetBarcodeCreator();
		creator.setMessage(message);
		this.flip = flip;
		this.regenerateImage();
    }
	
	/**
	 * Keeps the middle digits of the given message and recomputes the direction digit and the
	 * check digit. The message needs at least 2 characters.
	 */
	public SummaBarcodeMark(double zoom, boolean flip, String message)
	{
		super((ISourceImage) null);
		this.zoom = zoom;
		this.message = generateBarcodeMessage(flip, message);
		creator = new PostnetBarcodeCreator();
		creator.setMessage(message);
		this.flip = flip;
		this.regenerateImage();
	}
	
	/**
	 * Creates a new mark with the zoom and flip setting of the given mark.
	 * @param mark the mark to take the settings from
	 */
	public SummaBarcodeMark(SummaBarcodeMark mark)
	{
		// Builds a fresh message from the current time rather than copying the other mark's
		// message.
		this(mark.zoom, mark.flip);
	}

    /**
    * Returns the barcode image at the given resolution, clipped to the given bounds if any.
    */
    public ISourceImage getPrintImage(Resolution resolution, Rectangle clipBounds)
    {
		// May be null if the image could not be built. Clipping is applied only to a non-null
		// image.
		ISourceImage sourceImage = createSourceImage(resolution);
		if (clipBounds != null && sourceImage != null)
		{
			sourceImage = new JAISourceImage(sourceImage, clipBounds);
		}
		return sourceImage;
    }
	
	public void zoomChanged(double zoom2)
	{
		this.zoom = zoom2;
		this.regenerateImage();
	}
	
	public String getBarcodeMessage()
	{
		return message;
	}
	
	private void regenerateImage()
	{
		// Rebuilds the on-screen image at screen resolution scaled by zoom.
		this.setISourceImage(createSourceImage(Resolution.getScreenResolution().getScaledInstance(zoom, zoom)));
	}
	
	/**
	 * Creates the barcode source image at the given resolution.
	 * @return the source image, or null if the image could not be created.
	 */
	private ISourceImage createSourceImage(Resolution resOfImage)
	{
		AffineTransform transform = new AffineTransform();
		BufferedImage buf;
		if (this.flip)
		{
			buf = this.creator.createBarcodeImage(BARCODE_RES, BARCODE_SIZE, this.message, BAR_SIZE, BAR_HEIGHT, SHORT_BAR_HEIGHT);
			transform.rotate(0, buf.getWidth() / 2, buf.getHeight() / 2);
		}
		else
		{
			buf = this.creator.createBarcodeImage(BARCODE_RES, BARCODE_SIZE, this.message, BAR_SIZE, BAR_HEIGHT, SHORT_BAR_HEIGHT);
			transform.rotate(Math.PI, buf.getWidth() / 2, buf.getHeight() / 2);
		}	

		// Bilinear filtering applies to the rotated bitmap before it is scaled.
		AffineTransformOp op = new AffineTransformOp(transform, AffineTransformOp.TYPE_BILINEAR);
		buf = op.filter(buf, null);
		// Returns null so callers can carry on without an image.
		if (buf == null)
		{
			ErrorLog.getInstance().logError("Unable to create the buffered image");
			return null;
		}
		RenderedImage ri = JAICreator.convertToRGB(buf, null);
		// Nearest-neighbour scaling keeps bar edges hard instead of blending them.
		PlanarImage image = JAICreator.createScaleOp(ri, BARCODE_RES, resOfImage, Interpolation.getInstance(Interpolation.INTERP_NEAREST), null);
		Dimension imgSize = new Dimension(image.getWidth(), image.getHeight());
		ImageDimension imgDim = new ImageDimension(resOfImage, imgSize);
		return new JAISourceImage(image, imgDim);
		
	}
	
	/**
	 * Generates the barcode message: a direction digit, a 4-digit time code
	 * taken from the second of the day, the date as MMddyy and a check digit.
	 * @param flip whether the barcode is flipped
	 * @return the barcode message as a String.
	 */
	private String generateBarcodeMessage(boolean flip)
	{
		Calendar cal = Calendar.getInstance();
		String tt = "";
		// Time code is the second of the day, 0 to 86399. For example, 13:45:30 gives 49530, which
		// becomes "4953" after truncation, and 0:00:50 gives "0050" after padding.
		int time = (cal.get(Calendar.HOUR_OF_DAY) * 3600) + (cal.get(Calendar.MINUTE) * 60) + cal.get(Calendar.SECOND);
		tt = Integer.toString(time);
		// If time is less then 4 digits, pad it with 0s.
		while(tt.length() < 4)
		{
			tt = "0" + tt;
		}
		// If time is greater then 4 digits, truncate it.
		if (tt.length() > 4)
		{
			tt = tt.substring(0, 4);
		}
		// 6 or 9 at the beginning, a check digit at the end.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMddyy");
		Date now = new Date(); 
		tt = tt +  simpleDateFormat.format(now);
		if (flip)
		{
			tt = "9" + tt; //9 for flipped
		}
		else
		{
			tt = "6" + tt; //6 otherwise
		}
		// Example: a digit sum of 47 gives a check digit of 3, making the total 50. A digit sum of
		// 50 gives 0.
		int checksum = 0;
		for (int i = 0; i < tt.length(); i++)
		{
			checksum = checksum + Integer.parseInt(Character.toString(tt.charAt(i)));
		}
		checksum = (10 - (checksum % 10)) % 10; //makes the digit sum a multiple of 10
		tt = tt + Integer.toString(checksum);
		// Always 1 direction digit, 4 time digits, 6 date digits and 1 check digit.
		assert(tt.length() == 12);
		return tt;
	}
	
	/**
	 * Rebuilds a barcode message from an existing one, replacing its
	 * direction digit and check digit.
	 * @param flip whether the barcode is flipped
	 * @param message the existing barcode message
	 * @return the barcode message to use. 
	 */
	private String generateBarcodeMessage(boolean flip, String message)
	{
		// Drops the old direction digit and the old check digit. Every remaining character must be
		// a decimal digit, or parseInt throws below.
		String tt = message.substring(1, message.length() - 1);
		if (flip)
		{
			tt = "9" + tt; //9 for flipped
		}
		else
		{
			tt = "6" + tt; //6 otherwise
		}
		int checksum = 0;
		for (int i = 0; i < tt.length(); i++)
		{
			checksum = checksum + Integer.parseInt(Character.toString(tt.charAt(i)));
		}
		checksum = (10 - (checksum % 10)) % 10; //makes the digit sum a multiple of 10
		tt = tt + Integer.toString(checksum);
		assert(tt.length() == 12);
		return tt;
	}
}
