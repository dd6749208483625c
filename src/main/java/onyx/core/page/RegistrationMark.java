package onyx.core.page;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import javax.media.jai.RenderedOp;
import javax.swing.JComponent;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.process.PreviewRIPProvider;
import onyx.core.process.PrintRIPProvider;
import onyx.core.requests.IServiceRequestModifier;
import onyx.core.requests.RipServiceRequest;
import onyx.core.sourceimage.JAISourceImage;
import onyx.core.sourceimage.JAISourceImageException;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.activeobject.IResponse;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.persistence.DataTree;
import onyx.framework.serviceprovider.ServiceRequest;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.FileNameCreator;
import onyx.framework.utils.FileUtils;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;

/** 
 * base class for version of registration marks that can be placed on the page
 * This is an abstract class that needs to be extend with a couple of fields filled in before it can be used.
 */
@LanguageResourceKey("core/page")
public abstract class RegistrationMark implements IMark
{
    /** responsible for queing up and executing active messages */
    protected IActiveObjectDelegate activeDelegate;
    /** proxies waiting to be updated */
    protected VisualProxyManager proxyManager;
    
    /** location of the registration mark source file within the jar archive (/ based) */
    protected String inputResource;
    /** source resolution of the registration mark (how many pixels per mm within the input file) */
    protected Resolution inputResolution;
    /** file containing contents of the local resource above.  */
    protected File sourceImageFile;
    /** source file dimensions */
    protected ImageDimension sourceImageDimension;
    
    /** separately ripped preview and print images */
    protected JAISourceImage previewImage;
    protected JAISourceImage printImage;
    /** ripped print rendered op */
    protected RenderedOp printImageOp;
    /** number of data elements in a line */
    protected int scanlineSize;
    /** image used to draw on the screen */
    protected BufferedImage displayImage;
    
    /** keeping track of the zoom that the page is at */
    protected double currentZoom = 1;
    
    /** respond to event when print rip is ready */
    protected ArrayList<IResponse> printPrepareResponses;
    /** is the print image ready to be processed? */
    private PrintRipState printRipState = PrintRipState.UNPREPARED;
    /** modifies service requests generated for this mark.  */
    private IServiceRequestModifier serviceRequestModifier;
    
    /** prevent instantiation without the constructor */
    private RegistrationMark() 
    {
        // Every public entry point re-queues itself onto this delegate, so all state below is
        // touched from a single thread and needs no locking.
        this.activeDelegate = ActiveObjectDelegate.getActiveDelegate();
        this.printPrepareResponses = new ArrayList<IResponse>();
        this.proxyManager = new VisualProxyManager();
        this.serviceRequestModifier = null;
        this.previewImage = null;
        this.printImage = null;
        this.displayImage = null;
    }
    
    /**
     * @param internalPath path to the resource file
     * @param baseDimension the size that the image should be
     */
    protected RegistrationMark(String internalPath, ImageDimension baseDimension, IServiceRequestModifier serviceRequestModifier)
    {
        // Runs the private constructor first, so the delegate, response list and proxy manager
        // exist before ripPreviewImage below can use them.
        this();
        this.inputResource = internalPath;
        this.sourceImageDimension = baseDimension;
        
        // this gets used by the ripping code
        this.serviceRequestModifier = serviceRequestModifier;
        
        // setup a temp file which is local to this machine
        InputStream markStream = RegistrationMark.class.getResourceAsStream(internalPath);
        // The temp file name comes from this object's identity hash, so two marks built from the
        // same resource still get separate copies on disk.
        String filename = Integer.toHexString(hashCode());
        this.sourceImageFile = new File(OnyxApp.getProperty("temp_dir") + File.separator + filename);
        // The resource is copied out of the jar because the rip request is handed an absolute
        // filesystem path as input_file, not a classpath resource.
        FileUtils.write(markStream, sourceImageFile);
        
        // Starts the preview rip from the constructor, so the temp file and dimensions must
        // already be set; a subclass's own fields are not yet assigned at this point.
        ripPreviewImage();
    }
    
    /** get the size of the image in mm */
    protected ImageDimension getSizeImage()
    {
        return sourceImageDimension;
    }
    
    /** 
     * modify the service request with the information required to correctly rip this image.
     * specifically set dimensions properly.  And identify the input and output files.
     * 
     * @param request 
     */
    @Override
    public void modifyServiceRequest(final ServiceRequest request)
    {
        if (request == null)
        {
            return;
        }

        // Without a modifier the request is left untouched, and ripComplete's print branch cannot
        // work because it asks the modifier for the rip resolution.
        if (serviceRequestModifier != null)
        {
            // The modifier runs first, so the width, height and paths added after it are written
            // last for this mark.
            serviceRequestModifier.modifyServiceRequest(request);
            
            if (request instanceof RipServiceRequest)
            {
                DataTree data = request.getTree();
                
                // change the dimension fields to the output specific dimensions
                if (((RipServiceRequest)request).ripType == RipServiceRequest.RipType.PREVIEW)
                {
                    // Preview output is sized at screen resolution; print output below uses the
                    // modifier's rip resolution, so the two rips differ in pixel size for the same
                    // mm size.
                    data.addNode("width", "" + Resolution.getScreenResolution().mm2PixelsX(sourceImageDimension.getWidthmm()));
                    data.addNode("height", "" + Resolution.getScreenResolution().mm2PixelsY(sourceImageDimension.getHeightmm()));
                }
                else
                {
                    data.addNode("width", "" + serviceRequestModifier.getRipResolution().mm2PixelsX(sourceImageDimension.getWidthmm()));
                    data.addNode("height", "" + serviceRequestModifier.getRipResolution().mm2PixelsY(sourceImageDimension.getHeightmm()));
                }
                
                // then add basic needed paths (input and output)
                data.addNode("input_file", sourceImageFile.getAbsolutePath());
                // Each request gets a fresh unique output name, so a preview and a print rip of
                // the same mark never write to the same tiff.
                data.addNode("output_file", OnyxApp.getProperty("temp_dir") + File.separator + FileNameCreator.getUniqueID(new File(sourceImageFile.getName())) + ".tiff");
            }
        }
    }
    
    /** get structures describing the image */
    @Override
    public CutFile getCutData()
    {
        CutFile dataDescription =  new CutFile();        
        // The cut description holds a single registration mark at the origin, whatever the mark's
        // size.
        dataDescription.addRegistrationMark(new CutRegMark(0,0,"Onyx"));
        return dataDescription;
    }
    
    /** get size of registration mark */
    @Override
    public Dimension getSize()
    {
        ImageDimension size = getSizeImage();
        return new Dimension(size.getWidthmm(), size.getHeightmm());
    }

    /** 
     * get a single scan line of the image suitable for passing to printhead
     */
    @Override
    public byte[] getScanLine(int scanLine, Resolution res, byte[] reuseData)
    {
        // Past the last row an empty array is returned rather than throwing; this relies on
        // printImageOp, which is only set once the print rip has completed.
        if (scanLine >= printImageOp.getHeight())
        {
            return new byte[0];
        }
        
        Rectangle areaRegion = new Rectangle(0, scanLine, printImageOp.getWidth(), 1);
        
        Raster imageData = printImageOp.getData(areaRegion);
        Rectangle rect = imageData.getBounds();
        
        // if byte array passed in is null, allocate a new one
        if (reuseData == null)
        {
            // Sized as width times samples per pixel for a one-row region, matching scanlineSize;
            // a caller's reuseData must be at least that long.
            reuseData = new byte[rect.width * rect.height * imageData.getSampleModel().getNumDataElements()];
        }
        
        // get the scanline data from the raster
        imageData.getDataElements(rect.x, rect.y, rect.width, rect.height, reuseData);
        
        return reuseData;
    }
    
    /** 
     * nothing to prepare here; the print image is ripped in prepareToPrint.
     */
    @Override
    public void initScanlines(int scan, Resolution res)
    {
    }
    
    /** set current zoom for mark */
    @Override
    public void setZoom(final double zoomLevel)
    {
        // If the call arrived off the delegate thread it is queued and re-run there; the re-run
        // finds itself on that thread and falls through to the assignment.
        if (activeDelegate.queueActiveMethod(new IActiveMessage()
            { public void performAction()
            {
                setZoom(zoomLevel);
            }}))
        {
            return;
        }
        
        currentZoom = zoomLevel;
    }
    /** request the current zoom level of the mark */
    @Override
    public double getZoom()
    {
        return currentZoom;
    }
    /** prepare the mark to be printed.  Normally that involves ripping the
     * image.  IResponse is called when ripping is complete and the mark is ready to go.
     */
    @Override
    public void prepareToPrint(final IResponse response)
    {
        // re run section to process on active delegate thread
        if (activeDelegate.queueActiveMethod(new IActiveMessage()
            { public void performAction()
            {
                prepareToPrint(response);
            }}))
        {
            return;
        }
            
            
        // only need to prepare print rip if rip state is unprepared
        if (printRipState == PrintRipState.COMPLETE)
        {
            response.respond();
            return;
        }
        else if (printRipState == PrintRipState.UNPREPARED)
        {
            printRipState = PrintRipState.RIPPING;

            // start ripping the print image
            ripPrintImage();
            
            // Added after the rip request; this is safe because ripComplete re-queues onto this
            // same thread and cannot run before this method returns.
            printPrepareResponses.add(response);
        }
        else if (printRipState == PrintRipState.RIPPING)
        {
            printPrepareResponses.add(response);
        }
    }
    /** finish up any job specific stuff; normally just cleaning up resources allocated for the print job */
    @Override
    public void finishPrint()
    {
        // re run section to process on active delegate thread
        if (activeDelegate.queueActiveMethod(new IActiveMessage()
        { public void performAction()
        {
            finishPrint();
        }}))
        {
            return;
        }
        
        if (printImage != null)
        {
            File printFile = printImage.getFile();
            
            if (printFile != null)
            {
                // The ripped print file is only marked for deletion at JVM exit; the image stays
                // open. Resetting to UNPREPARED makes the next prepareToPrint rip again.
                printFile.deleteOnExit();
            }
        }
        
        printRipState = PrintRipState.UNPREPARED;
    }
    
    // try to rip the raster image for display
    protected void ripPreviewImage()
    {
        final RipServiceRequest request = new RipServiceRequest(null, getString("registration_mark"), RipServiceRequest.RipType.PREVIEW, null);
        request.setResponse(new IResponse() {public void respond() {
            // Both rips share ripComplete, which tells preview from print through
            // request.isPreview().
            ripComplete(request);
        }});

        // Must run before requestRip, because it fills in the dimensions and the input and output
        // paths the rip reads.
        modifyServiceRequest(request);
        PreviewRIPProvider.getInstance().requestRip(request);
    }
    
    protected void ripPrintImage()
    {
        // request the print rip; ripComplete handles the result
        final RipServiceRequest request = new RipServiceRequest(null, getString("registration_mark"), RipServiceRequest.RipType.PROCESS, null);
        request.setResponse(new IResponse() {public void respond() {
            ripComplete(request);
        }});

        modifyServiceRequest(request);
        PrintRIPProvider.getInstance().requestRip(request);
    }
    
    // called when the rip is completed to create the display images
    protected void ripComplete(final RipServiceRequest request)
    {
        if (activeDelegate.queueActiveMethod(new IActiveMessage()
            { public void performAction()
            {
                ripComplete(request);
            }}))
        {
            return;
        }
        
        // find output file for request and open it as the image
        File output = new File(request.getTree().getNodeValue("output_file"));
        
        try 
        {
            if (request.isPreview() == true)
            {
                previewImage = new JAISourceImage(output, sourceImageDimension);
                
                // build the on-screen copy of the preview
                createDisplayImage();
            }
            else
            {
                printImage = new JAISourceImage(output, sourceImageDimension);

                // create a scaled image op, which we'll use for writing scanlines
                Resolution printRes = serviceRequestModifier.getRipResolution();
                int imageWidth =  printRes.mm2PixelsX(getSizeImage().getWidthmm());
                int imageHeight = printRes.mm2PixelsY(getSizeImage().getHeightmm());
                printImageOp = JAICreator.createScaleOp(
                        printImage.getPlanarImage(), 
                        imageWidth, 
                        imageHeight, 
                        null, null);
                // Values per scan line, e.g. 600 pixels wide with 4 data elements per pixel gives
                // 2400.
                scanlineSize = printImageOp.getWidth() * printImageOp.getSampleModel().getNumDataElements();
                                
                // Set only on success; a JAISourceImageException resets the state to UNPREPARED
                // and the waiting responses stay queued until a later print rip succeeds.
                printRipState = PrintRipState.COMPLETE;
            }
            
        } 
        catch (JAISourceImageException e) 
        {
            e.printStackTrace();
            if (!request.isPreview())
            {
                printRipState = PrintRipState.UNPREPARED;
            }
        }
        
        // kick the responses for responding to print requests once the print image is ready
        if (printRipState == PrintRipState.COMPLETE)
        {
            for (IResponse printResponse : printPrepareResponses)
            {
                printResponse.respond();
            }
            printPrepareResponses.clear();
        }
        
        proxyManager.updateProxies();
    }
    
    // create the image that we'd use to display the image
    private void createDisplayImage()
    {
        // create a screen resolution image;
        if (previewImage == null) return;
        
        BufferedImage temp = previewImage.getBufferedImage();
        // Copies the ripped image into a screen-compatible image once, so every repaint scales
        // this copy instead of the JAI image.
        BufferedImage screenImage = ImageUtil.createOnscreenImage(temp.getWidth(), temp.getHeight(), temp.getTransparency());
        screenImage.createGraphics().drawImage(temp, new AffineTransform(), null);
        displayImage = screenImage;
    }

    /** create a proxy to represent this mark */
    @Override
    public JComponent createProxy(UIProperty property, UIType type)
    {
        return proxyManager.addProxy(new MarkProxy());
    }
    
    /** implementation of the proxy that gets placed in the ui */
    class MarkProxy extends JComponent implements IVisualProxy
    {
        MarkProxy()
        {
        }
        
        @Override
        public JComponent getComponent(){ return this;}
        
        public void updateProxy(Object update)
        {
            repaint();
        }

        // draw a placeholder box until the display image exists, then the mark itself
        @Override
        public void paintComponent(Graphics g) 
        {
            Graphics2D g2d = (Graphics2D) g;
            
            // displayImage is set on the delegate thread and read here on the paint thread; until
            // the preview is done a translucent placeholder is drawn.
            if (displayImage == null)
            {
                // if the image isn't rippped yet, draw a box in most of the space
                drawBox(g2d);
            }
            else
            {
                // draw the ripped mark
                drawStub(g2d);
            }
        }
        
        // draw box for registration mark if the mark hasn't been ripped to a display
        // image yet
        private void drawBox(Graphics2D g2d)
        {
            ImageDimension imageSize = getSizeImage();
            
            g2d.setColor(new Color (128,128,128,128));
            // Zoom scales the screen resolution, so at zoom 2 a 10 mm mark covers twice as many
            // pixels as at zoom 1.
            Resolution pixelRes = Resolution.getScreenResolution().getScaledInstance(currentZoom, currentZoom);
            int boxWidth = pixelRes.mm2PixelsX(imageSize.getWidthmm());
            int boxHeight = pixelRes.mm2PixelsY(imageSize.getHeightmm());
            // One pixel smaller so the outline drawn with draw() stays inside the component's
            // area.
            Rectangle box = new Rectangle(0,0,boxWidth-1, boxHeight-1);
            g2d.fill(box);
            g2d.setColor(Color.BLACK);
            g2d.draw(box);
        }
        
        // draw the display image scaled to the current zoom
        protected void drawStub(Graphics2D g2)
        {
            ImageDimension imageSize = getSizeImage();
            
            // render in resolution relative to zoom level
            Resolution res = Resolution.getScreenResolution().getScaledInstance(currentZoom, currentZoom);
            if (displayImage != null)
            {
                // Rescaled on every paint to the mark's mm size at the current zoom.
                Image resizedImage = displayImage.getScaledInstance(res.mm2PixelsX(imageSize.getWidthmm()), res.mm2PixelsY(imageSize.getHeightmm()), Image.SCALE_DEFAULT);
                g2.drawImage(resizedImage, 0, 0, null);
            }
        }
    }
    
    /** localize string for language. */
    private String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(RegistrationMark.class, key);
    }
}
