/*
 * Draws a POSTNET barcode with barcode4j onto a white image whose size is given in millimetres and
 * converted to pixels by the Resolution. The message's raw length must be 12, checked before
 * escapes are parsed; otherwise, or if generation throws, null is returned after logging.
 * setMessage parses escapes into the string that gets drawn and derives a bar width, which
 * createBarcodeImage then replaces with its own width argument.
 */
package onyx.framework.barcode;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.Resolution;

import org.krysalis.barcode4j.impl.postnet.POSTNETBean;
import org.krysalis.barcode4j.output.java2d.Java2DCanvasProvider;

public class PostnetBarcodeCreator {
	
	private double barSize = 1.53;
	private Color color;
	private Color backgroundColor;
	
	private String barCodeString;
	
	public BufferedImage createBarcodeImage(final Resolution res, final Dimension barcodeImageSize, final String message)
	{
		// Defaults are a 2.1 mm bar width, 20 mm full bars and 10 mm short bars.
		return createBarcodeImage(res, barcodeImageSize, message, 2.1, 20, 10);
	}
	
	public BufferedImage createBarcodeImage(final Resolution res, final Dimension barcodeImageSize, final String message, final double barSizeMM,
											final double barHeightMM, final double sbarHeightMM)
	{
		backgroundColor = Color.WHITE;
		color = Color.BLACK;
		
		final BufferedImage image = new BufferedImage(res.mm2PixelsX(barcodeImageSize.width), res.mm2PixelsY(barcodeImageSize.height), BufferedImage.TYPE_4BYTE_ABGR);
		final Graphics2D graphics = image.createGraphics();

		graphics.setColor(backgroundColor);
		graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
		
		// 25.4 is millimetres per inch, so after this transform the generator's millimetre sizes
		// map onto pixels.
		graphics.setTransform(AffineTransform.getScaleInstance(res.getResX()/25.4, res.getResY()/25.4));
		
		graphics.setColor(color);
		
		final Java2DCanvasProvider provider = new Java2DCanvasProvider( graphics, 0 );
		
		if (message.length() == 12) {
			setMessage(message);
		}
		else {
			ErrorLog.getInstance().logError("Incorrect barcode message \"" + message + "\"");
			return null;
		}
		
		barSize = barSizeMM;
		
		final POSTNETBean generator = new POSTNETBean();
		generator.setQuietZone(0);
		generator.setBarHeight(barHeightMM);
		generator.setShortBarHeight(sbarHeightMM);
		generator.setIntercharGapWidth(barSize);
		generator.setModuleWidth(barSize);
		
		try
		{
			generator.generateBarcode(provider, barCodeString);
		} 
		catch (Exception e)
		{
			ErrorLog.getInstance().logError("Unable to generate barcode");
			return null;
		}
		
		
		return image;
		
	}

	public void setMessage(final String message) {
		barCodeString = EscapeHandler.parseEscapes(message);		
		// For a 12-character string: 246/(120+4) ≈ 1.984, minus 0.05 gives about 1.934.
		barSize = 246.0/(10*barCodeString.length() + 4);
		barSize -= 0.05;
		if (barSize <= 0) {
			barSize = 0.25;
		}
	}
}
