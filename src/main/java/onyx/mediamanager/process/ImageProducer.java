package onyx.mediamanager.process;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.core.labels.ImageLabelUtil;
import onyx.core.labels.SourceImageLabel;
import onyx.core.printer.PrinterSettings;
import onyx.core.process.RipStatus;
import onyx.core.source.ImageInfo;
import onyx.core.source.colormanagement.CCXData;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.core.sourceimage.Magnification;
import onyx.core.sourceimage.PixelScaleSourceImage;
import onyx.core.sourceimage.RotateFlipSourceImage;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.OnyxAppHelper;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.RotateFlip;
import onyx.printer.PageSize;
import onyx.repository.SystemRepository;
import onyx.security.provider.ProviderFactory;

/**
 * Responsible for producing Preview and Print images.
 * Sends these requests to the RipManager and applies PrintOptions
 * to the resulting value.
 *
 */
public class ImageProducer
{
	/**
	 * Size in pixels used for both sides of the rip request when neither the image size nor a rip
	 * size is known.
	 */
	final static int STUB_SIZE = OnyxAppHelper.getIntProperty("stub_image_size",256);
	private final ExecutorService executor;
	final Object lock;
	final File file;
	ImageDimension imageSize;
	final ISourceImage image;
	PrintSettings settings;
	PrintOptions options;
	RipStatus.Listener statusListener;
	Dimension ripSize;
	
	public ImageProducer(File file)
	{
		if (file == null)
			throw new IllegalArgumentException("he file cannot be null!");
		
		// A single thread runs preview and print requests one after another in submission order.
		executor = Executors.newSingleThreadExecutor();
		lock = new Object();
		this.file = file;
		// May stay null; the rip callable then fills it from the first image returned.
		this.imageSize = ImageInfo.getSize(file);
		this.image = null;
		statusListener = null;
	}
	
	public ImageProducer(ISourceImage image)
	{
		executor = Executors.newSingleThreadExecutor();		
		lock = new Object();
		file = null;
		this.image=image;
		statusListener = null;
		if (this.image == null)
			throw new IllegalArgumentException("The image cannot be null!");
	}
	
	public File getFile()
	{
		return file;
	}
	
	/**
	 * Sets the size of the RIP a.k.a printer output.
	 * Used only in calculation to get the size of the RIP result.
	 * @param ripSize
	 */
	public void setRipSize(Dimension ripSize)
	{
		this.ripSize = ripSize;
	}
	
	public Future<ISourceImage> getPreviewImage() 
	{		
		// A file producer rips through the RipManager; an image producer only applies the print
		// options to the given image.
		if (file != null)
			return executor.submit(new RipImageCallable(this,true));
		else if (image != null)
			return executor.submit(new ImageDecoratorCallable(this,true));
		else
			throw new UnsupportedOperationException("The ImageProducer has no file or image.  Cannot process a preview!");
	}

	public Future<ISourceImage> getPrintImage() 
	{
		if (file != null)
			return executor.submit(new RipImageCallable(this,false));
		else if (image != null)
			return executor.submit(new ImageDecoratorCallable(this,false));
		else
			throw new UnsupportedOperationException("The ImageProducer has no file or image.  Cannot process a print!");
	}


	public void setPrintOptions(PrintOptions options, PrintSettings settings)
    {
	    // Options and settings are swapped under the lock so a callable reads a matching pair.
	    synchronized(lock)
	    {
	    	this.options = options;
	    	this.settings = settings;
	    }
    }

    public void setStatusListener(RipStatus.Listener listener)
    {
    	statusListener = listener;
    }


	/**
	 * Apply the PrintOptions to the image.
	 * @param input
	 * @param resolution
	 * @param settings
	 * @param options
	 * @return the image with applied options.
	 */
	final ISourceImage applyPrintOptions(ISourceImage input, Resolution resolution, PrintSettings settings, PrintOptions options)
	{
	    // if no printSetttings were provided, return the input.
	    if (settings == null)
	        return input;
	        
	    ISourceImage result = input;
	    
		// Unlike the other steps, scaling always wraps the input, even at scale 1.0.
		Magnification magnification = new Magnification(settings.getScale(),settings.getScale());
	    PixelScaleSourceImage image = new PixelScaleSourceImage(result,magnification,resolution);
	    result = image;
	    
	    // 2. if the image is to be rotated, do that now.
	    if (settings.isRotated())
	    {
	    	RotateFlip rotateFlip = new RotateFlip();
	    	rotateFlip.rotate();
	    	RotateFlipSourceImage si = new RotateFlipSourceImage(result,rotateFlip);
	        result = si;
	    }
	    
	    // 3. if the image is to be cropped, do that now.
	    if (settings.isCropped())
        {
            ImageDimension size = result.getSize();
	        Dimension pageSize = settings.getPageSize().getPrintableArea().getSize();
            Dimension labelSize;
	        boolean overSized = false;
            
			
			// If we're printing the label then we must crop the source image
			// to account for the space taken up by the labels.
			if (settings.isLabeled())
	        {
	            // The label object is taken from the settings and changed in place, so its font
	            // size and mode persist between calls.
	            SourceImageLabel sil = this.settings.getSourceImageLabel();
	            sil.setFontSize(6);
	            sil.setMode(options.getMode());
	            labelSize = ImageLabelUtil.getLabelSize(size, sil);	            
	        }
	        else
	        {
	            // a value of zero for label size means labels are not printed.
	            labelSize = new Dimension(0,0);
	        }
			
			Dimension newSize = new Dimension(size.getWidthmm(), size.getHeightmm());   
			
			// check to see if the size of the sourceimage (AND) the size of
			// the labels is larger then the size of the page to be printed on.
			if ((size.getWidthmm() + labelSize.width) > pageSize.width)
            {
				newSize.width = pageSize.width - labelSize.width;
                overSized = true;
            }

            if ((size.getHeightmm() + labelSize.height) > pageSize.height)
            {
                newSize.height = pageSize.height - labelSize.height;
                overSized = true;
            }
            
            if (overSized)
            {
                // crop the image to the target size.
                RenderedOp pi = JAICreator.createCropOp(result.getPlanarImage(),result.getSize(),new Rectangle(0,0,newSize.width,newSize.height),null);
                
                // create the image dimensions for the new source image.
                ImageDimension targetSize = ImageDimension.calculateCropSize(result.getSize(), newSize.width, newSize.height);
                
                ISourceImage sourceImage = new JAISourceImage(pi,targetSize);
                
                result = sourceImage;
            }
        }
        
        
        // 4. if labels are to be printed, append that now.
        if (settings.isLabeled())
        {
			// make sure that the resolution of the source image is as great
			// as that of the label....
			if (resolution != null)
			{
				double resx = result.getResolution().getResX();
				double resy = result.getResolution().getResY();
				// the label resolution is capped at 180 dpi.
				resx = Math.min(resolution.getResX(),180);
				resy = Math.min(resolution.getResY(),180);
				// go with the higher resolution.
				resx = Math.max(result.getResolution().getResX(), resx);
				resy = Math.max(result.getResolution().getResY(), resy);
				Resolution res = new Resolution(resx,resy);
				if (result.getResolution().getResX() < resx ||
					result.getResolution().getResY() < resy)
				{
					PlanarImage op = JAICreator.createScaleOp(result.getPlanarImage(),result.getResolution(),res,null,null);
					ImageDimension id = ImageDimension.calculateImageDimension(result.getSize(),op.getWidth(),op.getHeight());
					ISourceImage si = new JAISourceImage(op,id);
					result = si;
				}
			}

            SourceImageLabel sil = this.settings.getSourceImageLabel();
            sil.setFontSize(6);
            sil.setMode(options.getMode());
            result = ImageLabelUtil.getImage(result,sil);
        }
	    
	    return result;
	}
	
	public static void main(String[] args) throws Exception
	{
		URI uri = null;
		try
		{
			uri = new URI("repo",InetAddress.getLocalHost().getHostName(),null,null);
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		catch (URISyntaxException e)
		{
			e.printStackTrace();
		}
		SystemRepository.initialize(new File("E:\\Onyx\\db"), uri, null);

		OnyxApp.setProperty("app_home_dir","E:\\Onyx\\XRip");

		String dir = "E:\\Onyx\\XRip";
		OnyxApp.setProperty("app_home_dir",dir);

		dir = "E:\\Onyx";
		OnyxApp.setProperty("onyx_home_dir",dir);
		dir = "E:\\Onyx\\Profiles";
		OnyxApp.setProperty("profiles_dir",dir);
		dir = "E:\\Onyx\\temp";
		OnyxApp.setProperty("temp_dir",dir);

		OnyxApp.setUseDebugDLLs(true);

		OnyxSecurityManager.initialize(ProviderFactory.getProvider(), OnyxSecurityManager.Application.UNKNOWN);

		ImageProducer production = new ImageProducer(new File("E:\\Onyx\\Samples\\Proofing\\Proof Quality Test.pdf"));
		
		BasicPrintSettings settings = new BasicPrintSettings(new PageSize(),false,false,true,.5d,CCXData.default_AllICCsOn,true,null,null);
		PrinterSettings printer = new PrinterSettings();
		PrintOptions options = new PrintOptions(printer.getMode());
		options.setPreviewResolution(Resolution.getScreenResolution());
		production.setPrintOptions(options, settings);
		
		ISourceImage preview = production.getPreviewImage().get();
		
		ISourceImage print = production.getPrintImage().get();

		PlanarImage pi1 = print.getPlanarImage();
		ImageUtil.displayImage(pi1,"TestImage");
	}
}
