package onyx.framework.barcode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.operator.TransposeDescriptor;
import javax.swing.JLabel;

import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FontUtil;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;

import org.krysalis.barcode4j.BarcodeClassResolver;
import org.krysalis.barcode4j.BarcodeDimension;
import org.krysalis.barcode4j.DefaultBarcodeClassResolver;
import org.krysalis.barcode4j.HumanReadablePlacement;
import org.krysalis.barcode4j.impl.AbstractBarcodeBean;
import org.krysalis.barcode4j.output.java2d.Java2DCanvasProvider;

/**
 * BarcodeCreator is used to create images of barcodes
 * It depends on barcode4j
 */
public class BarcodeCreator {

	private AbstractBarcodeBean generatorBean;
	
	/**
	 * the default size of the barcode for the current message
	 */
	private BarcodeDimension barDim;
	
	private Dimension2D size;
	private BarcodeStandards standard;
	
	/**
	 * Renders the images from barcode4j, reused between renders
	 */
	private Java2DCanvasProvider canvas;
	
	private String message;
	
	private Color color;
	private Color backgroundColor;
	
	private ReadablePlacement placement;
	
	public BarcodeStandards getBarcodeStandard()
	{
		return standard;
	}
	
	public void setSize(final Dimension2D size)
	{
		this.size = size;
	}
	
	public Dimension2D getSize()
	{
		return size;
	}
	
	/**
	 * Sets the barcode message
	 * If not in a valid form, the barcode generation will fail
	 * 
	 * @param message - must be in a valid form for the given standard
	 */
	public void setMessage(final String message)
	{
		this.message = EscapeHandler.parseEscapes(message);
		
		// Dimensions depend on the message, so they are recomputed on every change.
		calculateDefaultDimension();
	}
	
	public String getMessage()
	{
		return message;
	}
	
	public void setColor(final Color color)
	{
		this.color = color;
	}
	
	public Color getColor()
	{
		return color;
	}
	
	public void setBackgroundColor(final Color color)
	{
		this.backgroundColor = color;
	}
	
	public Color getBackgroundColor()
	{
		return backgroundColor;
	}
	
	/**
	 * Builds the image bases on the properties set for the barcode
	 * 
	 * @return an rgb BufferedImage with the barcode image
	 */
	public BufferedImage getAsBufferedImage(final boolean rotate, final Resolution resolution) {
		final double scale = calculateScale();
		return renderImage(rotate, scale, scale, resolution);
	}
	
	/**
	 * The shorter side gets the fitted scale and the longer side is stretched by the aspect ratio,
	 * e.g. width 400, height 100 and scale 2 give scaleX 8 and scaleY 2.
	 */
	public BufferedImage getAsUnevenBufferedImage(boolean rotate, final double width, final double height, final Resolution resolution) {
		final double scale = calculateScale();
		double scaleX, scaleY;
		
		if (width > height) {
			scaleX = scale * (width/height);
			scaleY = scale;
		}
		else {
			scaleX = scale;
			scaleY = scale * (height/width);
		}
		return renderImage(rotate, scaleX, scaleY, resolution);
	}

	private BufferedImage renderImage(final boolean rotate, final double scaleX, final double scaleY, final Resolution resolution) {
		final boolean right = placement == ReadablePlacement.RIGHT;
		Font font = null;
		Rectangle2D bounds = null;
		BufferedImage image = null;
		
		if (right) {
			// A throwaway 1x1 image just supplies a FontRenderContext to measure the text before
			// the real image size is known.
			final Graphics2D graphics = (Graphics2D)new BufferedImage(1, 1, BufferedImage.TYPE_4BYTE_ABGR).getGraphics();
			font = FontUtil.getFont(new JLabel().getFont(), 18, resolution);
			final TextLayout layout = new TextLayout(message, font, graphics.getFontRenderContext());
			bounds = layout.getBounds();
			// Widened to fit the side text plus a gap after the bars, measured through
			// resolution.mm2PixelsX.
			image = new BufferedImage((int)(barDim.getWidthPlusQuiet() * scaleX + resolution.mm2PixelsX(1800) + bounds.getWidth()), (int)(barDim.getHeightPlusQuiet() * scaleY), BufferedImage.TYPE_4BYTE_ABGR);
		}
		else {
			image = new BufferedImage((int)(barDim.getWidthPlusQuiet() * scaleX), (int)(barDim.getHeightPlusQuiet() * scaleY), BufferedImage.TYPE_4BYTE_ABGR);
		}
		
		final Graphics2D graphics = (Graphics2D) image.getGraphics();
		
		//reuse the provider if possible
		if(canvas == null){
			canvas = new Java2DCanvasProvider(graphics, 0);
		}else{
			// The provider keeps a graphics reference, so it is pointed at the new image on each
			// render.
			canvas.setGraphics2D(graphics);
		}
		graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		
		graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
				RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		
		try{
			//save transformations so that when we are done with the finally block
			//we are back to the original transform
			AffineTransform oldTransform = graphics.getTransform();
			try{
				graphics.setColor(backgroundColor);
				graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
				
				graphics.setColor(color);
				
				if (right) {
					graphics.setFont(font);
					// The text starts a smaller gap past the bars than the width reserved, and is
					// vertically centred on the bar height.
					final int x = (int)(barDim.getWidthPlusQuiet() * scaleX + resolution.mm2PixelsX(1600));
					final int y = (int)((barDim.getHeightPlusQuiet() * scaleY) / 2 + bounds.getHeight() / 2);
					graphics.drawString(message, x, y);
				}				
				
				// Scaling is applied after the text is drawn so only the barcode is scaled.
				graphics.scale(scaleX, scaleY);
				generatorBean.generateBarcode(canvas, message);
			}finally{
				graphics.setTransform(oldTransform);
			}
		}catch(Exception e){
			//if an exception occurs, show a big red X
			graphics.setColor(Color.RED);
			graphics.setStroke(new BasicStroke(2.0f));
			graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			graphics.drawLine(0, 0, image.getWidth(), image.getHeight());
			graphics.drawLine(0, image.getHeight(), image.getWidth(), 0);
			ErrorLog.getInstance().logError("Barcode error: " + e);
		}
		
		if(rotate){
			ParameterBlock pb = new ParameterBlock();
			pb.addSource(image);
			// rotate by 180 degrees using a transpose
			pb.add(TransposeDescriptor.ROTATE_180);
			image = ((PlanarImage)JAI.create("transpose", pb)).getAsBufferedImage();
		}
		// The ABGR result is converted to RGB before returning, as documented.
		return ((PlanarImage)JAICreator.convertToRGB(image, null)).getAsBufferedImage();
	}

	private double calculateScale()
	{		
		// Uses the smaller of the two ratios so the barcode with quiet zone fits inside size
		// without distortion.
		final double scaleX = size.getWidth() / barDim.getWidthPlusQuiet();
		final double scaleY = size.getHeight() / barDim.getHeightPlusQuiet();
		
		final double scale;
		
		if (scaleX < scaleY) {
			scale = scaleX;
		} 
		else {
			scale = scaleY;			
		}
		
		return scale;
	}
	
	/**
	 * Setup the barcode generator based on the current properties
	 * The barcode generator is responsible for building the message
	 */
	private void setupGenerator(final boolean drawQuiet) {
		final BarcodeClassResolver resolver = new DefaultBarcodeClassResolver();
		try {
			// A failed lookup leaves generatorBean null; calculateDefaultDimension then throws a
			// NullPointerException, which it does not catch.
			generatorBean = (AbstractBarcodeBean) resolver.resolveBean( standard.getIdentifier() ).newInstance();
			generatorBean.doQuietZone(drawQuiet);
			
			// With RIGHT placement the library text is suppressed because renderImage draws the
			// text itself.
			if (placement == ReadablePlacement.NONE || placement == ReadablePlacement.RIGHT) {
				generatorBean.setMsgPosition(HumanReadablePlacement.HRP_NONE);
			}
		} catch (Exception e) {
			generatorBean = null;
			ErrorLog.getInstance().logError("Barcode error: " + e);
		}
	}	
	
	private void calculateDefaultDimension()
	{
		try{
			barDim = generatorBean.calcDimensions(message);
		}catch(IllegalArgumentException e){
			//The message is not in a valid format
			barDim = new BarcodeDimension(200, 100);
			ErrorLog.getInstance().logError("Barcode error: " + e);
		}
	}
	
	public BarcodeDimension getBarcodeDim() {
		return barDim;
	}
	
	public BarcodeCreator (final BarcodeStandards standard, final String message, final Dimension2D size, final ReadablePlacement placement, final boolean drawQuiet) {
		// The null checks happen before any field is set.
		if(standard == null || message == null || size == null){
			throw new NullPointerException("Null values are not allowed");
		}

		this.standard = standard;
		this.message = EscapeHandler.parseEscapes(message);
		this.size = size;
		this.placement = placement;
		this.color = Color.BLACK;
		this.backgroundColor = Color.WHITE;
		
		setupGenerator(drawQuiet);
		calculateDefaultDimension();
		
	}
	
	public static void main(final String[] args)
	{
		ImageUtil.displayImage(
			new BarcodeCreator(BarcodeStandards.CODE39, "123456", new Dimension(200,100), ReadablePlacement.BOTTOM, true).getAsBufferedImage(false, Resolution.getScreenResolution()), "Barcode Creator"
		);
	}

	/** Where the human-readable text goes: nowhere, under the bars, or beside them on the right. */
	public enum ReadablePlacement {
		NONE, BOTTOM, RIGHT
	}
}
