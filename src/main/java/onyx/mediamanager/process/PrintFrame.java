package onyx.mediamanager.process;

import java.awt.Dimension;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.core.printer.IPrintDataSender;
import onyx.core.printer.IPrintable;
import onyx.core.printer.IScanline;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAIPixelGrabber;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.activeobject.IResponse;
import onyx.framework.media.jai.operator.AnnotatorDescriptor;
import onyx.framework.persistence.DataTree;
import onyx.framework.serviceprovider.ServiceRequest;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

public class PrintFrame
	implements IPrintable
{

    static {
        // Registers the annotator operation once when the class loads.
        AnnotatorDescriptor.initialize();
    }
	
	private String frameName;

	private IPrintDataSender printSender;

	private int currscanline;

	// set to height of image...
	private int lastScanLine;

	private IActiveObjectDelegate activeDelegate;

	private PlanarImage image;

	private JAIPixelGrabber grabber;

    private Dimension printSize;

	private Resolution printRes;

	private Dimension pixelPrintSize;

	private int numBands;

	protected State state = State.UNPREPARED;

	private boolean toBePrinted;

    private PrintOptions printOptions;
    /**
     * The ISourceImage set during construction
     * (Initial image)
     */
    private ISourceImage iSourceImage;

    public String getName()
	{
		return this.frameName;
	}

	public PrintFrame(String frameName, ISourceImage iSourceImage, PrintOptions printOptions)
	{
		this.activeDelegate = ActiveObjectDelegate.getActiveDelegate();
		this.frameName = frameName;
        this.printOptions = printOptions;
        this.iSourceImage = iSourceImage;
	}

	public boolean toBePrinted()
	{
		return this.toBePrinted;
	}

	/*
	 * Takes the print resolution, planar image, pixel size and physical size
	 * from the source image and marks the frame as useable.
	 */
	private void prepareImage()
	{
        ISourceImage siSourceImage;
        siSourceImage = iSourceImage; 
		ISourceImage im = siSourceImage;
		// Image, bands and sizes are read only once, on the first call that finds the frame
		// unprepared; later changes to the source are not picked up.
		this.printRes = printOptions.getResolution();
		this.image = im.getPlanarImage();
		this.numBands = image.getNumBands();
		this.pixelPrintSize = new Dimension(image.getWidth(), image.getHeight());
			ImageDimension size = im.getSize();
			this.printSize = new Dimension(size.getWidthmm(), size.getHeightmm() );
		this.state = State.USEABLE;
	}

	// ask for the next scanline that needs to be drawn
	public void requestScanline(IScanline printData)
	{
		// Calls off the active thread are queued and re-run there, so scanline state is changed
		// only on that thread.
		if (activeDelegate.queueActiveMethod(new MethodConsumer(this, "requestScanline", new Class[] { IScanline.class }, new Object[] { printData })))
		{
			return;
		}

		// After the last line a null scanline marks the page end; the counters and sender are
		// reset, so a repeat call after that only sends the end marker again once a sender is set.
		if (this.currscanline == this.lastScanLine)
		{
			// we've reached the end of the frame.
			// send the page complete.
			if (this.printSender == null)
				return;
			this.printSender.printScanline(null);

			this.currscanline = 0;
			this.lastScanLine = 0;
			// we're done with this reference
			this.printSender = null;
			return;
		}

		// Each line is written, padded to the end of the buffer, and sent before the next request
		// asks for the following line.
		byte[] scanLine = this.grabber.getScanLine(this.currscanline, null);
		printData.write(scanLine, 0, scanLine.length);
		printData.fillToEnd();

		this.currscanline++;
		this.printSender.printScanline(printData);
	}

	public int getTotal()
	{
		return pixelPrintSize.height;
	}

	public int getScanlineSize()
	{
		// Bytes per line, assuming one byte per band; 1000 pixels with 4 bands gives 4000.
		return pixelPrintSize.width * numBands;
	}

	public void prepareToSendScanlines(IPrintDataSender sender, IResponse response)
	{

		if (activeDelegate.queueActiveMethod(new MethodConsumer(this, "prepareToSendScanlines", new Class[] { IPrintDataSender.class, IResponse.class }, new Object[] { sender, response })))
		{
			return;
		}

		if (this.state == State.UNPREPARED)
		{
			prepareImage();
		}

		// Restarts from the first line; the total is the image height in pixels.
		this.currscanline = 0;
		this.lastScanLine = getTotal();
		this.printSender = sender;

		ParameterBlockJAI pb = new ParameterBlockJAI("Null");
		pb.setSource(image, 0);
		RenderedOp sourceImage = JAI.create("Null", image);

		//Create the grabber... 
		grabber = new JAIPixelGrabber(sourceImage);

		// we've done our prep work, now we can respond.
		response.respond();
	}

	/**
	 * In generating a printjob we need the image..
	 * @return PlanarImage
	 * 
	 */
	public PlanarImage getPrintImage()
	{
		if (state == onyx.mediamanager.process.PrintFrame.State.UNPREPARED)
		{
			prepareImage();
		}

		if (state == State.USEABLE)
			return image;
		else
			// if it is in a state not acceptable for use, return a null.
			return null;
	}

	public Resolution getPrintResolution()
	{
		if (state == onyx.mediamanager.process.PrintFrame.State.UNPREPARED)
		{
			prepareImage();
		}

		if (state == State.USEABLE)
			return printRes;
		else
			// if it is in a state not acceptable for use, return a null.
			return null;
	}

	public void modifyServiceRequest(ServiceRequest sr)
	{
		if (state == State.UNPREPARED)
			prepareImage();
		DataTree tree = sr.getTree();
		// Width and height are sent in millimetres as text.
		tree.addNode("width", printSize.width + "");
		tree.addNode("height", printSize.height + "");
		printOptions.modifyServiceRequest(sr);
	}

	/**
	 * Whether the frame's image is ready to be sent.
	 */
	public enum State
	{
		UNPREPARED,
		USEABLE
	}
}
