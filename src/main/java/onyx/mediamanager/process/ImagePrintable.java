package onyx.mediamanager.process;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.media.jai.operator.TransposeDescriptor;

import onyx.core.labels.ImageLabelUtil;
import onyx.core.labels.SourceImageLabel;
import onyx.core.process.RipStatus;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.Worker;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;

/**
 * The ImagePrintable is a IPrintableImage object for printing single sourceImage.
 *
 */
public class ImagePrintable
	implements IPrintableImage
{
	private static double MIN_LABEL_RESOLUTION = 180;
	/**
	 * The unprocessed image provided on construction.
	 */
	ISourceImage image;
	private String name;
	private IActiveObjectDelegate activeDelegate;
	ISourceImage preview;
	ISourceImage print;
	private PrintSettings printSettings;
	private PrintOptions printOptions;
	
	public ImagePrintable(ISourceImage image, String name)
	{
		this.image = image;
		this.name = name;
		activeDelegate = ActiveObjectDelegate.getActiveDelegate();
	}
	
	
	@Override
	public String getName()
	{
		return name;
	}
	
	@Override
	public void preparePreview(PrintOptions printOptions, IResponse response)
	{
		// When called off the active thread the call is queued and re-run later on that thread, so
		// the body below only ever runs there.
		if (activeDelegate.queueActiveMethod(new MethodConsumer(this, "preparePreview", new Class[]{PrintOptions.class, IResponse.class},
                new Object[]{printOptions, response})))
        {
            return;
        }
		
		// The image is prepared.
		preview = image;
		this.printOptions = printOptions;
		// The worker only reports completion through the response; the image itself is taken
		// unchanged, so preview and original share one object.
		new Worker(
			new Task(this, "complete"){
				@SuppressWarnings("unused")
				public void complete(Object result){
				}
			},
			response);

	}
	
	@Override
	public void preparePrint(PrintOptions printOptions, IResponse response)
	{
		if (activeDelegate.queueActiveMethod(new MethodConsumer(this, "preparePrint", new Class[]{PrintOptions.class, IResponse.class},
                new Object[]{printOptions, response})))
        {
            return;
        }

		//The image is prepared.
		print = image;
		this.printOptions = printOptions;
		new Worker(
			new Task(this, "complete"){
				@SuppressWarnings("unused")
				public void complete(Object result){
				}
			},
			response);
	}

	@Override
	public ISourceImage getPreview(Resolution resolution)
	{
		if (preview == null)
			return null;
		return apply(preview,resolution);
	}
	
	@Override
	public ISourceImage getPrint(Resolution resolution)
	{
		if (print == null)
			return null;
		return apply(print,resolution);
	}
	
	@Override
	public void cancel()
	{
	}

	@Override
	public RipStatus getRipStatus()
	{
		// Always reports BUSY, whatever has been prepared.
		return new RipStatus(RipStatus.State.BUSY);
	}

	@Override
	public SourceImageLabel getImageLabel()
	{
        // The label carries the name and an empty second text; mode is set only once print options
        // have arrived through a prepare call.
        SourceImageLabel imageLabel = new SourceImageLabel(getName(), "");
        imageLabel.setFontSize(6);
        if (printOptions != null)
            imageLabel.setMode(printOptions.getMode());
        return imageLabel;
	}


	@Override
	public void setPrintSettings(PrintSettings printSettings)
	{
		this.printSettings = printSettings;
	}
	
	@Override
    public PrintSettings getPrintSettings()
    {
        // return a copy.
        return new BasicPrintSettings(printSettings);
    }
	
	
	/**
	 * Steps run in a fixed order: scale, rotate, crop, then label. Cropping must see the rotated
	 * size, and the label is added last so it is never cropped away.
	 */
	private ISourceImage apply(ISourceImage input, Resolution resolution)
	{
	    // if no printSetttings were provided, return the input.
	    if (printSettings == null)
	        return input;
	        
	    ISourceImage result = input;
	    
	    // 1. perform a scale operation on the image.
	    double prefScale = printSettings.getScale();
	    // A scale of exactly 1.0 skips the operation; the new size keeps the input resolution, so
	    // a scale of 0.5 halves pixels and millimetres alike.
	    if (prefScale!=1.0d)
	    {
	    	PlanarImage pi = JAICreator.createScaleOp(input.getPlanarImage(), (float)prefScale, (float)prefScale, null, null);
            ImageDimension size = new ImageDimension(input.getResolution(),new Dimension(pi.getWidth(),pi.getHeight()));
            ISourceImage si = new JAISourceImage(pi,size);
            result = si;
	    }
	    
	    // 2. if the image is to be rotated, do that now.
	    if (printSettings.isRotated())
	    {
	        ParameterBlockJAI pb = new ParameterBlockJAI("Transpose");
	        pb.setSource(result.getPlanarImage(), 0);
	        pb.setParameter("type", TransposeDescriptor.ROTATE_90); 

	        RenderedOp ro = JAI.create("Transpose",pb);	        
	        
	        // Width and height swap for a 90 degree turn; the sizes are recomputed here and not
	        // read back from the operation.
	        ImageDimension newSize = ImageDimension.calculateRotated90ImageDimension(result.getSize());
	        ISourceImage si = new JAISourceImage(ro,newSize);
	        
	        result = si;
	    }
	    
	    // 3. if the image is to be cropped, do that now.
	    if (printSettings.isCropped())
        {
            ImageDimension size = result.getSize();
	        Dimension pageSize = printSettings.getPageSize().getPrintableArea().getSize();
            Dimension labelSize;
	        boolean overSized = false;
            
			
			// If we're printing the label then we must crop the source image
			// to account for the space taken up by the labels.
			if (printSettings.isLabeled())
	        {
	            labelSize = ImageLabelUtil.getLabelSize(size, getImageLabel());	            
	        }
	        else
	        {
	            // a value of zero for label size means labels are not printed.
	            labelSize = new Dimension(0,0);
	        }
			
			// Sizes are in millimetres; page and label sizes must share that unit for the
			// comparisons below.
			Dimension newSize = new Dimension(size.getWidthmm(), size.getHeightmm());   
			
			// check to see if the size of the sourceimage (AND) the size of
			// the labels is larger then the size of the page to be printed on.
			if ((size.getWidthmm() + labelSize.width) > pageSize.width)
            {
				// For example, a 300 mm wide image with a 20 mm label on a 250 mm page is cut to
				// 230 mm. A label wider than the page gives a negative width here.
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
        if (printSettings != null && printSettings.isLabeled())
        {
			// make sure that the resolution of the source image is as great
			// as that of the label....
			if (resolution != null)
			{
				double resx = result.getResolution().getResX();
				double resy = result.getResolution().getResY();
				// the label resolution is capped at MIN_LABEL_RESOLUTION.
				resx = Math.min(resolution.getResX(),MIN_LABEL_RESOLUTION);
				resy = Math.min(resolution.getResY(),MIN_LABEL_RESOLUTION);
				// go with the higher resolution.
				resx = Math.max(result.getResolution().getResX(), resx);
				resy = Math.max(result.getResolution().getResY(), resy);
				Resolution res = new Resolution(resx,resy);
				// Scaling happens only when either axis is raised, so images already at or above
				// the target are left alone.
				if (result.getResolution().getResX() < resx ||
					result.getResolution().getResY() < resy)
				{
					PlanarImage op = JAICreator.createScaleOp(result.getPlanarImage(),result.getResolution(),res,null,null);
					ImageDimension id = ImageDimension.calculateImageDimension(result.getSize(),op.getWidth(),op.getHeight());
					ISourceImage si = new JAISourceImage(op,id);
					result = si;
				}
			}

            result = ImageLabelUtil.getImage(result,getImageLabel());
        }
	    
	    return result;
	}
	
	@Override
	public void finalize()
	{
		// Preview and print may be the same object as image, so one image can receive several
		// dispose calls.
		if (preview != null)
			preview.dispose();
		if (print != null)
			print.dispose();
		image.dispose();
	}
}
