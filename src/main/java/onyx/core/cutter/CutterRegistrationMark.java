/*
 * Abstract cutter registration mark that copies a classpath image resource to a temp file for
 * ripping, then serves stub, preview and print images built from what the rip hands back. Results
 * arrive through loadRipImages or the three load*File methods, which store images in imageLoader,
 * mark the matching state valid and, for print and loadRipImages, publish a
 * CutterRegistrationMarkChangedMessage. The getters wrap loaded images in scaling, threshold,
 * transparency and rect layers, caching the scaled stub and preview per resolution until
 * invalidateImages drops them.
 */
package onyx.core.cutter;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;
import java.io.InputStream;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.process.IRipable;
import onyx.core.process.ProcessState;
import onyx.core.process.RipRequest;
import onyx.core.process.RipStatus;
import onyx.core.source.colormanagement.CCXData;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.ISourceImageProvider;
import onyx.core.sourceimage.ImageLoader;
import onyx.core.sourceimage.JAISourceImage;
import onyx.core.sourceimage.Magnification;
import onyx.core.sourceimage.PixelScaleSourceImage;
import onyx.core.sourceimage.ThresholdSourceImage;
import onyx.core.sourceimage.TransparencySourceImage;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.activeobject.IResponse;
import onyx.framework.media.jai.operator.AnnotatorDescriptor;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

/**
 * A cutter registration mark backed by an image resource. The resource
 * is copied to the temp directory and ripped into stub, preview and
 * print images.
 */
public abstract class CutterRegistrationMark
implements ICutterMark, IRipable, ISourceImageProvider
{
    /**
     * The load*File methods ask this delegate to queue them; when it reports true, the queued copy
     * does the work later and the current call returns at once.
     */
    protected IActiveObjectDelegate activeDelegate =
        ActiveObjectDelegate.getActiveDelegate();
    /**
     * The path of the local copy of the image resource used to create
     * this Registration Mark, or null if it could not be written.
     */
    protected String inputPath;

    /**
     * This image loader provides access to loading and converting
     * the image data.
     */
    protected ImageLoader imageLoader;

    /**
     * The size of this mark.
     */
    protected ImageDimension size;

    /**
     * Flag - if true, the user may manipulate this mark.
     */
    protected boolean isUserPlaceable = false;

    /**
     * Starts null and is set only by loadStubFile's callback; invalidateImages never resets it.
     */
    protected ProcessState stubState;

    /**
     * Set valid by a preview load, set invalid by invalidateImages, and overwritable through
     * setPreviewState.
     */
    protected ProcessState previewState = ProcessState.UNPROCESSED;

    /**
     * Set valid by a print load and set invalid by invalidateImages.
     */
    protected ProcessState printState = ProcessState.UNPROCESSED;

    /**
     * Runs once at class initialization, so AnnotatorDescriptor.initialize has completed before
     * any mark exists.
     */
    static
    {
        AnnotatorDescriptor.initialize();
    }

    /**
     * Private utility constructor.
     */
    private CutterRegistrationMark()
    {
    }

    /**
     * Creation needs an image path - which is resolved to a local copy -
     * as well as a few properties.
     *
     * @param imagePath The classpath relative full path to the resource
     * that will be copied to the temp directory.
     * @param size the width and height of the registration mark
     * @param isUserPlaceable true if the mark can be modified with user actions
     */
    public CutterRegistrationMark( String imagePath,
                                   ImageDimension size,
                                   boolean isUserPlaceable )
    {
        this();
        
        // Stays null for a null or empty imagePath, which sends construction into the error branch
        // below.
        File retval = null;
        if ( imagePath != null && !imagePath.equals( "" ) )
        {
            // Class.getResourceAsStream resolves a path without a leading slash against this
            // class's package and yields null when nothing is found.
            InputStream is = getClass().getResourceAsStream( imagePath );
            // The name is hashCode() in hex, so a hash of 255 gives the file name "ff".
            String filename = Integer.toHexString( hashCode() );
            retval = new File( OnyxApp.getProperty( "temp_dir" ), filename );
            FileUtils.write( is, retval );
        }

        // Success is judged only by whether the file exists after the write attempt.
        if ( retval != null &&
             retval.exists() )
        {
            this.inputPath = retval.getAbsolutePath();
        }
        else
        {
            // Construction still completes; inputPath stays null, so getInputFile returns null.
            ErrorLog.getInstance().logError(
                getClass() + ": Image Resource could not be dumped to disk - " + imagePath );
            this.inputPath = null;
        }
        this.size = size;
        this.imageLoader = new ImageLoader( size );
        this.isUserPlaceable = isUserPlaceable;
    }

    @Override
    public boolean hasStubImage()
    {
        return imageLoader.hasStubImage();
    }

    @Override
    public boolean hasPreviewImage()
    {
        return imageLoader.hasPreviewImage();
    }

    @Override
    public ProcessState getPreviewState()
    {
        return previewState;
    }

    @Override
    public void setPreviewState( ProcessState state )
    {
        previewState = state;
	}
    /**
     * Scaled preview for the last requested resolution; a request at another resolution replaces
     * it, and invalidateImages always clears it.
     */
    private ISourceImage previewImage = null;
    /**
     * Scaled stub, built from the preview source; cleared only when invalidateImages is called
     * with stubImages true.
     */
    private ISourceImage stubImage = null;
    @Override
    public ProcessState getPrintState()
    {
        return printState;
    }

    /**
     * Replaced whole by setRipProgress rather than updated in place.
     */
    private RipStatus ripStatus = new RipStatus();
	@Override
	public void setRipProgress(RipStatus status)
	{
		ripStatus = status;
	}
	
	@Override
	public RipStatus getRipStatus()
	{
		return ripStatus;
	}

    @Override
    public boolean hasPrintImage()
    {
        return imageLoader.hasPrintImage();
    }

    @Override
    public ISourceImage getStubImage(
        Resolution res,
        Rectangle rect )
    {
        // The stub is derived from the preview source, so it is unavailable (null) until a preview
        // image is loaded.
        if ( !imageLoader.hasPreviewImage() )
        {
            return null;
        }
        
        // A cache hit needs an equal resolution; any other resolution rebuilds the scaled image.
        if (stubImage == null
        	|| !stubImage.getResolution().equals( res ) )
        {
        	//TODO: Consider if we need to check that the preTransform equals
        	//		current one.
        	stubImage = new PixelScaleSourceImage( imageLoader.getPreviewSourceImage(), new Magnification(), res );
        }
        ISourceImage psi = stubImage;
        // Only the scaling is cached; the threshold and transparency layers are created anew on
        // top of it on each call.
        ISourceImage tsi = new ThresholdSourceImage( psi, 0, 10 );
        ISourceImage tsi2 = new TransparencySourceImage( tsi );
        // A null rect returns the whole layered image; otherwise it is wrapped in a JAISourceImage
        // with rect.
        if ( rect != null &&
             tsi2 != null )
        {
            tsi2 = new JAISourceImage( tsi2, rect );
        }
        return tsi2;
    }

    @Override
    public ISourceImage getPreviewImage(
        Resolution res,
        Rectangle rect )
    {
        if ( !imageLoader.hasPreviewImage() )
        {
            return null;
        }
        
        // Same rule as the stub cache but kept in a separate field, so stub and preview can hold
        // different resolutions.
        if (previewImage == null
        	|| !previewImage.getResolution().equals( res ) )
        {
        	//TODO: Consider if we need to check that the preTransform equals
        	//		current one.
        	previewImage = new PixelScaleSourceImage( imageLoader.getPreviewSourceImage(), new Magnification(), res );
        }
        ISourceImage previewImg = previewImage;
        // Same threshold and transparency layering as the stub, rebuilt per call.
        ISourceImage tsi = new ThresholdSourceImage( previewImg, 0, 10 );
        ISourceImage tsi2 = new TransparencySourceImage( tsi );
        if ( rect != null &&
             tsi2 != null )
        {
            tsi2 = new JAISourceImage( tsi2, rect );
        }
        return tsi2;
    }

    @Override
    public ISourceImage getPrintImage(
        Resolution expectedResolution,
        Rectangle rect )
    {
        // No availability check and no cache: each call wraps whatever the loader holds in a fresh
        // scale.
        ISourceImage printSI = imageLoader.getPrintSourceImage();
        // A null expectedResolution returns the loader's image at its own resolution.
        if ( expectedResolution != null )
        {
            printSI = new PixelScaleSourceImage( printSI,
                                                 new Magnification(),
                                                 expectedResolution );
        }
        if ( rect != null &&
             printSI != null )
        {
            printSI = new JAISourceImage( printSI, rect );
        }
        return printSI;
    }

    public void loadStubFile( final File file, final IResponse response )
    {
        if ( activeDelegate.queueActiveMethod( new IActiveMessage()
        {
            public void performAction()
            {
                loadStubFile( file, response );
            }
        } ) )
        {
            return;
        }

        // The state turns valid only if the loader now holds a stub image; on failure it stays as
        // it was, and the caller's response, if any, still runs.
        IResponse loadResponse = new IResponse()
        {
            @Override
            public void respond() 
            {
            	if (imageLoader.hasStubImage())
            		stubState = ProcessState.PROCESSED_VALID;
                if (response != null) {
                	response.respond();
                }

            }
        };
        
        imageLoader.loadStubFile( file, loadResponse );
    }

    public void loadPreviewFile( final File file, final IResponse response )
    {
        if ( activeDelegate.queueActiveMethod( new IActiveMessage()
        {
            public void performAction()
            {
                loadPreviewFile( file, response );
            }
        } ) )
        {
            return;
        }

        // Like the stub callback, with no change message; listeners hear of new previews only
        // through loadRipImages.
        IResponse loadResponse = new IResponse()
        {
            @Override
            public void respond() 
            {
            	if (imageLoader.hasPreviewImage())
            		previewState = ProcessState.PROCESSED_VALID;
                if (response != null) {
                	response.respond();
                }
            }
        };
        
        imageLoader.loadPreviewFile( file, loadResponse );
    }

    public void loadPrintFile( final File file, final IResponse response )
    {
        if ( activeDelegate.queueActiveMethod( new IActiveMessage()
        {
            public void performAction()
            {
                loadPrintFile( file, response );
            }
        } ) )
        {
            return;
        }

        IResponse loadResponse = new IResponse()
        {
            @Override
            public void respond() 
            {
            	// The change message below is published even when no print image was loaded,
            	// before the caller's response runs.
            	if (imageLoader.hasPrintImage())
            		printState = ProcessState.PROCESSED_VALID;
                // The sender is the anonymous response object while the message carries the mark
                // itself.
                Messenger.publish( this,
                                   new CutterRegistrationMarkChangedMessage(
                                       CutterRegistrationMark.this ) );
                if (response != null) {
                	response.respond();
                }
            }
        };
        
        imageLoader.loadPrintFile( file, loadResponse );
    }

    /**
     * Returns true if this mark can be manipulated by the user.
     * False if it cannot be.
     *
     * @return true if this mark can be manipulated by the user.
     */
    public boolean isUserPlaceable()
    {
        return isUserPlaceable;
    }

    public void setUserPlaceable( boolean isMovable )
    {
        isUserPlaceable = isMovable;
    }

    /**
     * Returns a cut data object wrapping the registration mark.
     * 
     * @return cut data
     */
    public CutFile getCutData()
    {
        // A new CutFile each call holding one mark at 0,0 named "onyx", independent of size or the
        // loaded image.
        CutFile cutFile = new CutFile();
        CutRegMark regMark = new CutRegMark( 0, 0, "onyx" );
        cutFile.addRegistrationMark( regMark );
        return cutFile;
    }

    /**
     * Returns the size of this registration mark
     *
     * @return size of this registration mark
     */
    public Dimension getSize()
    {
        // A new Dimension each call, built from the millimetre getters of size.
        return new Dimension( size.getWidthmm(), size.getHeightmm() );
    }

    //***************
    //IRipable Methods
    //***************
    @Override
    public File getInputFile()
    {
        // Null when the constructor could not write the resource copy.
        if (inputPath == null)
            return null;
        else
            return new File(inputPath);
    }

    @Override
    public ImageDimension getRipSize()
    {
        return size;
    }

    @Override
    public boolean isVector()
    {
        return false;
    }

    @Override
    public boolean usesColorTable()
    {
        return false;
    }

    @Override
    public CCXData getCCXData()
    {
        return CCXData.default_AllICCsOn;
    }

    @Override
    public int[] getRipPageNums()
    {
        // The mark is ripped as a single page, page 0, which is why loadRipImages expects exactly
        // one image.
        return new int[] { 0 };
    }

    @Override
    public void loadRipImages(
        ISourceImage[] images, int[] expectedPageNums, RipRequest.Type type )
    {
        // These checks run only with assertions enabled; without them a wrong array fails at
        // images[0] or loads only the first entry.
        assert images != null;
        assert images.length == 1;
        // STUB leaves stubState alone; PREVIEW marks the preview valid; every other type is
        // treated as print. All cases publish the change message afterwards.
        switch ( type )
        {
        case STUB:
            imageLoader.loadStubImage(images[0]);
            break;
        case PREVIEW:
            imageLoader.loadPreviewImage(images[0]);
            previewState = ProcessState.PROCESSED_VALID;
            break;
        default:
            imageLoader.loadPrintImage(images[0]);
            printState = ProcessState.PROCESSED_VALID;
            break;
        }
        Messenger.publish( this, new CutterRegistrationMarkChangedMessage(
                               this ) );
    }

    @Override
    public void invalidateImages(
        boolean previewAndPrintImages,
        boolean stubImages )
    {
        // Both states become invalid whatever previewAndPrintImages says; the loader's images are
        // kept, so hasPreviewImage stays true and the next getter call rescales from them.
        previewState = ProcessState.PROCESSED_INVALID;
        printState = ProcessState.PROCESSED_INVALID;
        previewImage = null;
        if (stubImages)
        	stubImage = null;
        //TODO: Consider Clearing Disk Backed Image
    }
    
    @Override
    public boolean needsThumbnailRip()
    {
    	return false;
    }
}
