/*
 * Produces one ripped preview or print image for an ImageProducer and runs on that producer's
 * executor. call takes the producer's settings and options together, builds a RipRequest sized by
 * calculateRipSize, and waits on the RipManager future. When the producer's image size was
 * unknown, it stores the first image's size, then passes that image through applyPrintOptions; any
 * exception returns null.
 */
package onyx.mediamanager.process;

import java.awt.Dimension;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import onyx.core.process.RipManager;
import onyx.core.process.RipRequest;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.utils.Resolution;

class RipImageCallable implements Callable<ISourceImage>
{
	private final boolean previewRip;
	final ImageProducer producer;
	
	public RipImageCallable(final ImageProducer producer,final boolean previewRip)
	{
		this.producer = producer;
		this.previewRip = previewRip;
	}
	
	public ISourceImage call()
	{
		PrintSettings temp;
		PrintOptions op;
		// Reading both under the lock keeps a concurrent setPrintOptions from pairing old settings
		// with new options.
		synchronized (producer.lock)
		{
			temp = producer.settings;
			op = producer.options;
		}
	    
	    Resolution resolution = previewRip ? op.getPreviewResolution() : op.getRipResolution();
	    RipRequest req = new RipRequest(
	    		previewRip ? RipRequest.Type.PREVIEW : RipRequest.Type.PRINT,
					op.getPrinter(),
					op.getMediaGroup(),
					op.getMedia(),
					op.getMode(),
					producer.file,
					calculateRipSize(resolution),
					producer.imageSize,
					"CutContour",
					new int[]{0},
					temp.getUseColorTable(), 
					temp.getProfileData(),
					temp.getFloodFillSettings()
					);

		Future<?> future;
		future = RipManager.getInstance().submitRequest(req, producer.statusListener);
		
		try
		{
			// Only the first image is used; a null or empty array makes call return null.
			ISourceImage[] images = (ISourceImage[]) future.get();
			ISourceImage image =null;
			if (images != null && images.length >=1)
				image = images[0];
			
			// Later rips then size themselves from this real size in calculateRipSize.
			if (producer.imageSize == null && image != null)
			{
				producer.imageSize = image.getSize();
			}
			
			if (image != null)
    			image = producer.applyPrintOptions(image, image.getResolution(),producer.settings,producer.options);

			return image;
		}
		catch (InterruptedException e)
		{	
			// Cancelling passes the interrupt on to the rip that is still running.
			future.cancel(true);
			return null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Uses the image's millimetre size at the given resolution when known, else the size from
	 * setRipSize, else a STUB_SIZE square (256 pixels unless the stub_image_size property
	 * overrides it).
	 */
	private Dimension calculateRipSize(Resolution previewResolution)
	{
		if (producer.imageSize != null)
		{
			int width = previewResolution.mm2PixelsX(producer.imageSize.getWidthmm());
			int height = previewResolution.mm2PixelsY(producer.imageSize.getHeightmm());
			return new Dimension(width,height);
		}
		else if (producer.ripSize != null)
		{
			return producer.ripSize;
		}
		else
			return new Dimension(ImageProducer.STUB_SIZE,ImageProducer.STUB_SIZE);
	}
}
