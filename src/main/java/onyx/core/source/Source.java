package onyx.core.source;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import onyx.core.cutfile.CutFile;
import onyx.core.labels.ITextSourceLabel;
import onyx.core.marks.CustomCropMarkFactory;
import onyx.core.marks.ISourceMarkFactory;
import onyx.core.marks.messages.CustomCropMarkDeletedMessage;
import onyx.core.marks.messages.CustomCropMarkUpdatedMessage;
import onyx.core.placement.IPlacementTarget;
import onyx.core.process.IRipable;
import onyx.core.process.ProcessState;
import onyx.core.process.RipRequest;
import onyx.core.process.RipStatus;
import onyx.core.source.colormanagement.CCXData;
import onyx.core.source.messages.RipLoadedMessage;
import onyx.core.source.sourcebleed.BleedCommandType;
import onyx.core.source.sourcelabel.LabelCommandType;
import onyx.core.source.sourcemark.MarkCommandType;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.undomanager.UndoManager;
import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.UnitConvert;

/**
 * Per-source image state, color settings, bleed, label and marks. Fields marked transient are
 * runtime rendering state. Every read and write of shared fields goes through changeLock, and
 * listeners are notified only after the lock is released.
 */
@LanguageResourceKey("core/source")
public class Source implements IRipable, CCXDataProvider, ISource, ISubscriber
{

    /**
     * All instances share one lock class. Command classes in this package synchronize on it
     * directly when they write Source fields.
     */
    final Source$SourceChangeLock changeLock = new Source$SourceChangeLock();
    private transient Vector<SourceChangeListener> listeners;
    private transient SourceState sourceState;
    /**
     * True until a STUB rip is loaded. Color changes set it back to true.
     */
    private transient boolean needsThumbnailRip = true;
    private transient ProcessState previewState;
    private transient ProcessState printState;
    /**
     * Page list is only read or changed under changeLock. Callers outside the lock work from array
     * or list snapshots of it.
     */
    private Collection<ISourcePage> sourcePageList;
    private File sourceFile;
    protected IPlacementTarget placementTarget;
    SourceBorder sourceBorder;
    ArrayList<ISourceMarkFactory> sourceMarks;
    ITextSourceLabel sourceLabel;
    public CutFile originalCutFile;
    boolean cutImageBorder = false;
    private boolean pickingColor = false;
    
    private CCXData ccx;
    private boolean useColorTable; // Whether to use color table
    private boolean isVector; // whether vector image
    private boolean isLabImage;
    private RipStatus ripStatus;
    private int retryCounter = 0;
    /**
     * Together with retryCounter, this many failed interpret results are absorbed before the state
     * becomes INTERPRETING_FAILED.
     */
    private static final int RETRY_ATTEMPTS = 0;
    private static final String NATIVE_LIBRARY = "OnxJNI";
    private static boolean nativeLoaded = false;

    /**
     * Native methods are registered only when the library loads. If loading throws, the error is
     * logged and nativeLoaded stays false, so Lab detection is skipped and isLabImage stays false.
     */
    static
    {
        try
        {
        	if (DllLoader.load(NATIVE_LIBRARY))
        	{
            	nativeLoaded = true;
            	RegisterNatives();
        	}
        	else
        	{
        		nativeLoaded = false;
        	}
        }
        catch (Exception e)
        {
            ErrorLog.getInstance().logError(e.getMessage());
        }        
    }

    @SuppressWarnings("unused")
    private Source()
    {
        sourcePageList = new LinkedList<ISourcePage>();
        this.sourceState = SourceState.UNINTERPRETED;
        this.needsThumbnailRip = true;
        this.previewState = ProcessState.UNPROCESSED;
        this.printState = ProcessState.UNPROCESSED;
        this.ccx = CCXData.default_AllICCsOn;
        // Always default color matching
        this.useColorTable = OnyxSecurityManager.getProvider().isLayoutFeatureSupported(
                Definitions.LayoutFeature.LAYOUTFEATURE_SPOT_COLOR_MATCHING);

        this.sourceBorder = new SourceBorder(SourceBorder.BorderType.BORDER_NONE, null, null);

        this.sourceLabel = null;
        this.sourceMarks = new ArrayList<ISourceMarkFactory>();

        this.ripStatus = new RipStatus();
        this.listeners = new Vector<SourceChangeListener>();

        Messenger.subscribe(this, CustomCropMarkUpdatedMessage.CUSTOM_CROP_MARK_UPDATED);
        Messenger.subscribe(this, CustomCropMarkDeletedMessage.CUSTOM_CROP_MARK_DELETED);
    }

    /**
     * Creates a source object for the input image file.
     * 
     * @param inputImage
     *        the input image file.
     * @param placementTarget
     *        the placement target to add the image to.
     * @param size
     *        the actual size of the image, supply it if you know the size of
     *        the image to eliminate unnecessary processing.
     */
    public Source(File inputImage, IPlacementTarget placementTarget,
                  ImageDimension size)
    {
        this(inputImage, placementTarget, size, null);
    }
    
    /**
     * Creates a source object for the input image file.
     * 
     * @param inputImage
     *        the input image file.
     * @param placementTarget
     *        the placement target to add the image to.
     */
    public Source(File inputImage, IPlacementTarget placementTarget)
    {
        this(inputImage, placementTarget, null, null);
    }

    /**
     * Creates a source object for the input image file with the designated size.
     * 
     * @param inputImage
     *        the input image file.
     * @param placementTarget
     *        the placement target to add the image to.
     * @param dimPref
     *        the desired size.
     */
    public Source(File inputImage, IPlacementTarget placementTarget, Dimension dimPref)
    {
        this(inputImage, placementTarget, null, dimPref);
    }

    /**
     * Creates a source object for the input image file with the designated size.
     * 
     * @param inputImage
     *        the input image file.
     * @param placementTarget
     *        the placement target to add the image to.
     * @param size
     *        the actual size of the image, supply it if you know the size of
     *        the image to eliminate unnecessary processing.
     * @param dimPref
     *        the desired size.
     */
    public Source(File inputImage, IPlacementTarget placementTarget, 
                  ImageDimension size, Dimension dimPref)
    {
        this();
        this.sourceFile = inputImage;
        this.placementTarget = placementTarget;
        // A missing or nonexistent file leaves the source UNINTERPRETED with no pages, so a later
        // rip result creates them in loadRipImages.
        if (sourceFile != null && sourceFile.exists())
        {
        	if (nativeLoaded)
        	{
            isLabImage = isLabFile(sourceFile.getAbsolutePath());
        	}
        	
            // if the size is not given, get it now.
            if (size == null)
            {
                // A null size even after probing the file is the only way a source becomes vector.
                size = ImageInfo.getSize(sourceFile);
            }
            isVector = size == null;
            // If we have some size information, set up the SourcePage.
            if (size != null)
            {
                // Magnification comes from dimPref and is applied only when some scaling is
                // needed.
                Point2D pt = calculatePreferredSize(dimPref, size);
                SourcePage sourcePageNew = new SourcePage(this, size);
                sourcePageList.add(sourcePageNew);
                if (pt != null)
                {
                    sourcePageNew.setMagnification(pt.getX(), pt.getY());
                }
                // A page exists only when a size is known, so INTERPRETED here always means one
                // page.
                this.sourceState = SourceState.INTERPRETED;
            }
        }
    }

    /**
     * Resets source settings to their original configuration. Flags for needing
     * to interpret, hi-res render, and preview render images remain the same.
     */
    public void revertToOriginalSettings()
    {
    	
        // Looked up before taking the lock so the provider call does not run while changeLock is
        // held.
        boolean usesColorTbl = OnyxSecurityManager.getProvider().isLayoutFeatureSupported(
                Definitions.LayoutFeature.LAYOUTFEATURE_SPOT_COLOR_MATCHING);

        // Update local source data
        synchronized (changeLock)
        {
            // Color, bleed, label, marks, rip status and weed border go back to constructor
            // defaults. Source state, thumbnail and preview/print states are left alone.
            ccx = CCXData.default_AllICCsOn;
            useColorTable = usesColorTbl;

            sourceBorder = new SourceBorder(SourceBorder.BorderType.BORDER_NONE, null, null);
            sourceLabel = null;
            sourceMarks = new ArrayList<ISourceMarkFactory>();

            ripStatus = new RipStatus();
            cutImageBorder = false;
        }

        // Update source page data for each source page.
        for (ISourcePage page : this.getSourcePagesSynchronized())
        {
            page.loadDefaultSettings();
            // Each page's undo history is dropped, because its commands would restore settings
            // that were just discarded.
            UndoManager.getInstance().removeOwnerCommands(page);
        }

        // Positioning is invalidated because bleed and marks may have changed the placed size.
        notifyListeners(true, false);
    }

    public void addSourceChangeListener(SourceChangeListener sourceChangeListener)
    {
        // The listener vector is recreated if it is null, so adding a listener never depends on
        // construction having set it.
        if (listeners == null)
            listeners = new Vector<SourceChangeListener>();

        // A listener is registered at most once.
        if (listeners.contains(sourceChangeListener) == false)
            listeners.add(sourceChangeListener);
    }

    public void removeSourceChangeListener(SourceChangeListener sourceChangeListener)
    {
        if (listeners != null)
            listeners.remove(sourceChangeListener);
    }

    /**
     * Called by the IRipable interface. Returns the size of the image at the
     * current scale. The ImageDimension returned will have the resolution of
     * the screen.
     * 
     * @return Returns an ImageDimension of the current input map size.
     */
    public ImageDimension getRipSize()
    {
        // The screen resolution is the default. For a vector source with pages, it is replaced by
        // the resolution of the last page visited.
        Resolution res = Resolution.getScreenResolution();
        int width = 0, height = 0;
        ISourcePage[] pages;
        boolean bIsVector;
        // Pages and the vector flag are snapshotted together, then sized without holding the lock.
        synchronized (changeLock)
        {
            pages = this.sourcePageList.toArray(new ISourcePage[0]);
            bIsVector = this.isVector;
        }
        // A vector source is sized in mm as the largest magnified width and height over all pages,
        // then converted to pixels. For example, 200 x 100 mm at magnification 0.5 gives 100 x 50
        // mm.
        if (bIsVector)
        {
        	if (pages.length > 0)
        	{
        		for (ISourcePage currentSourcePage : pages)
        		{
        			ImageDimension associatedSize = currentSourcePage.getOriginalSize();
        			res = associatedSize.getResolution();
        			Point2D.Double magnification = currentSourcePage.getMagnification();
        			double tempX = Math.max(width,((double) associatedSize.getWidthmm() * magnification.x));
        			width = (int) tempX;
        			double tempY = Math.max(height,((double) associatedSize.getHeightmm() * magnification.y));
        			height = (int) tempY;
        		}                
        	}
        	else
        	{
        		// A default of a quarter inch is 6.35 mm, which the int cast truncates to 6 mm.
        		width = UnitConvert.inches2mm(0.25);
        		height = UnitConvert.inches2mm(0.25);
        	}
        	int resX = res.mm2PixelsX(width), resY = res.mm2PixelsY(height);
            return new ImageDimension(res, new Dimension(resX, resY));
        }
        else
        {
            // the first page's size and magnification are used
            if (pages.length > 0)
            {
                ISourcePage screenRipPage = pages[0];
                ImageDimension originalSize = screenRipPage.getOriginalSize();
                Point2D.Double magnification = screenRipPage.getMagnification();
                // unscale the s.i.
                Resolution modres = originalSize.getResolution().getScaledInstance(
                        (1 / magnification.x),
                        (1 / magnification.y));
                ImageDimension adjustedSize = ImageDimension.calculateAdjustedSize(
                        originalSize,
                        new Dimension(modres.pixels2mmX(originalSize.getWidthPixels()), modres.pixels2mmY(originalSize.getHeightPixels())));
                return adjustedSize;
            }
            else
            {
                // no pages, just have a default size.
                width = UnitConvert.inches2mm(0.25);
                res = Resolution.getScreenResolution();
                ImageDimension originalSize = new ImageDimension(res, new Dimension(res.mm2PixelsX(width), res.mm2PixelsY(width)));
                return originalSize;
            }
        }
    }

    /**
     * Whether the image itself is a vector file
     * 
     * @return true if vector image
     */
    public boolean isVector()
    {
        synchronized (changeLock)
        {
            return isVector;
        }
    }

    public boolean isLabImage()
    {
        synchronized (changeLock)
        {
            return isLabImage;
        }
    }

    /**
     * Returns whether the source uses the color table.
     * 
     * @return true if the color table is used.
     */
    public boolean usesColorTable()
    {
        synchronized (changeLock)
        {
            return useColorTable;
        }
    }

    /**
     * Sets whether the source uses the color table.
     * 
     * @param useIt
     *        true to use the color table.
     */
    public void useColorTable(boolean useIt)
    {
        synchronized (changeLock)
        {
            useColorTable = useIt;
            needsThumbnailRip = true;
        }
        this.invalidatePreviewState();
        this.invalidatePrintState();
        notifyListeners(false, false);
    }

    public boolean isToBePrinted()
    {
        // An empty page list counts as to be printed.
        for (ISourcePage sp : sourcePageList)
        {
            if (sp.isToBePrinted() == false)
                return false;
        }
        return true;
    }

    public IPlacementTarget getPlacementTarget()
    {
        synchronized (changeLock)
        {
            return placementTarget;
        }
    }

    /**
     * Returns the image color management data.
     * 
     * @return the ccx data.
     */
    public CCXData getCCXData()
    {
        synchronized (changeLock)
        {
            return ccx;
        }
    }

    /**
     * Sets the image color management data.
     * 
     * @param newCCX
     *        the ccx object.
     */
    public void setCCXData(CCXData newCCX)
    {
        boolean updateFlag = false;
        synchronized (changeLock)
        {
            // first, check to see if it changed..
            updateFlag = (newCCX != ccx);

            // need to know if the Profile has changed, if so, we need to
            // re-render the thumbnail.
            ccx = newCCX;
            if (updateFlag)
            {
                this.needsThumbnailRip = true;
            }
        }

        if (updateFlag)
        {
            this.invalidatePreviewState();
            this.invalidatePrintState();
            notifyListeners(false, false);
        }
    }

    // /////////////////////////////////////////////////////////////////
    // IRIPABLE INTERFACE FUNCTIONS
    // /////////////////////////////////////////////////////////////////
    /**
     * Returns the rip page numbers of the pages to be rendered. Returns
     * page 1 only if multi-page images are not supported, and -1 if there
     * are no pages yet.
     */
    public int[] getRipPageNums()
    {
        // Without multi-page support, only page 1 is requested, even before any pages exist.
        if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(
                Definitions.LayoutFeature.LAYOUTFEATURE_MULTI_PAGE_IMAGES) == false)
        {
            // only the first page is ripped
            return new int[] { 1 };
        }

        ISourcePage[] pages = getSourcePagesSynchronized();
        // -1 marks "no pages yet", which differs from an empty result.
        if (pages.length == 0)
            return new int[] { -1 };

        // Only pages flagged for printing are listed. If none are flagged, the array is empty.
        Vector<Integer> pageNumVec = new Vector<Integer>();
        for (ISourcePage sp : pages)
        {
            if (sp.isToBePrinted())
                pageNumVec.add(sp.getPageNumber());
        }
        int pageNums[] = new int[pageNumVec.size()];
        Iterator<Integer> it = pageNumVec.iterator();
        for (int i = 0; i < pageNums.length; i++)
        {
            pageNums[i] = it.next();
        }

        return pageNums;
    }

    /**
     * Sets source pages if this is the first time called. Creates a new page
     * w/page number - each SourcePage holds its own print, preview, and stub
     * images.
     * 
     * @param images
     *        the images to set the underlying pages.
     * @param newPagesPixelSize
     *        the size of each page.
     * @param requestType
     *        the type of request.
     */
    public void loadRipImages(ISourceImage[] images,
                              int[] newPagesPixelSize,
                              RipRequest.Type requestType)
    {
        // if the image is null, the interpreting failed.
        if (images == null)
        {
            boolean reload = false; 
        	synchronized (changeLock)
            {
                if (this.retryCounter < RETRY_ATTEMPTS)
                    this.retryCounter++;
                else
                {
                    this.retryCounter = 0;
                    this.sourceState = SourceState.INTERPRETING_FAILED;
                }
            }
            if (reload)
                reloadRequested();
            notifyListeners(true, false);
            return;
        }

        boolean pagesCreated;
        synchronized (changeLock)
        {
	        this.sourceState = SourceState.INTERPRETED;
	        // The first successful result of any request type creates the pages. Later results
	        // only fill images into existing pages.
	        pagesCreated = !sourcePageList.isEmpty();
        }

        // if the source pages have not been set, set them up.
        if (!pagesCreated)
        {
            // Page numbers start at 1, in the order the images arrive.
            int pageNum = 1;
            for (ISourceImage img : images)
            {
                SourcePage sp = new SourcePage(this, img.getSize(), pageNum++);
                switch (requestType)
                {
                case STUB:
                    sp.loadStubImage(img);
                    break;
                case PREVIEW:
                    sp.loadPreviewImage(img);
                    break;
                case PRINT:
                    sp.loadPrintImage(img);
                    break;
                }
                synchronized (changeLock)
                {
	                this.sourcePageList.add(sp);
                }
            }
            if (requestType.equals(RipRequest.Type.STUB))
            {
                synchronized (changeLock)
                {
                    this.needsThumbnailRip = false;
                }           
            }
            notifyListeners(true, false);
            Messenger.publish(this, new RipLoadedMessage());
            // The placement target learns about the pages only on the call that created them.
            placementTarget.sourcePagesLoaded(this);
        }
        // else put the images into the empty SourcePage objects.
        else
        {
            synchronized (changeLock)
            {
	            // Only the state matching this request type is marked valid or done.
	            if (requestType.equals(RipRequest.Type.STUB))
	            {
	                this.needsThumbnailRip = false;
	            }
	            else if (requestType.equals(RipRequest.Type.PREVIEW))
	            {
	                this.previewState = ProcessState.PROCESSED_VALID;
	            }
	            else if (requestType.equals(RipRequest.Type.PRINT))
	            {
	                this.printState = ProcessState.PROCESSED_VALID;
	            }
            }
            for (int i = 0; i < images.length; i++)
            {
                ISourceImage img = images[i];
                // Images beyond the current page count are ignored. Pages without a matching image
                // keep their old image.
                if (this.getSourcePagesSynchronized().length > i)
                {
                    ISourcePage sourcePage = this.getSourcePagesSynchronized()[i];
                    switch (requestType)
                    {
                    case STUB:
                        sourcePage.loadStubImage(img);
                        break;
                    case PREVIEW:
                        sourcePage.loadPreviewImage(img);
                        break;
                    case PRINT:
                        sourcePage.loadPrintImage(img);
                        break;
                    }
                }
            }
            notifyListeners(false, false);
            Messenger.publish(this, new RipLoadedMessage());
        }
    }

    public File getInputFile()
    {
        synchronized (changeLock)
        {
            return sourceFile;
        }
    }

    public SourceState getSourceState()
    {
        synchronized (changeLock)
        {
    	    return sourceState;
        }
    }

    /**
     * invalidateThumbnail overwrites the flag rather than only setting it, so passing false clears
     * a pending thumbnail rip.
     */
    public void invalidateImages(boolean clearImages, boolean invalidateThumbnail)
    {
        synchronized (changeLock)
        {
	        this.needsThumbnailRip = invalidateThumbnail;
        }
        this.invalidatePreviewState();
        this.invalidatePrintState();

        ISourcePage[] pages = getSourcePagesSynchronized();
        for (ISourcePage page : pages)
        {
            page.invalidateImages(clearImages);
        }
    }

    public boolean needsThumbnailRip()
    {
        synchronized (changeLock)
        {
            return this.needsThumbnailRip;
        }
    }

    /**
     * Returns the preview state of the source.
     * 
     * @return a ProcessState instance holding the preview rendered state.
     */
    public ProcessState getPreviewState()
    {
        synchronized (changeLock)
        {
            return this.previewState;
        }
    }

    /**
     * Sets the preview state of the source.
     * 
     * @param state
     *        the new preview state.
     */
    public void setPreviewState(ProcessState state)
    {
        synchronized (changeLock)
        {
            this.previewState = state;
        }
    }

    /**
     * Sets the print state of the source.
     * 
     * @param state
     *        the new print state.
     */
    public void setPrintState(ProcessState state)
    {
        synchronized (changeLock)
        {
            this.printState = state;
        }
    }

    protected void invalidatePreviewState()
    {
        synchronized (changeLock)
        {
            // A never-rendered preview stays UNPROCESSED, so only an existing render becomes
            // PROCESSED_INVALID.
            if (this.previewState != ProcessState.UNPROCESSED)
            {
                this.previewState = ProcessState.PROCESSED_INVALID;
            }
        }
    }

    public void refreshRequested()
    {
        invalidatePreviewState();
        invalidatePrintState();
        notifyListeners(false, false);
    }

    public void reloadRequested()
    {
        synchronized (changeLock)
        {
            sourceState = SourceState.UNINTERPRETED;
            // PROCESSED_RELOAD together with UNINTERPRETED asks for a full reinterpretation rather
            // than just a rerender.
            previewState = ProcessState.PROCESSED_RELOAD;
            printState = ProcessState.PROCESSED_RELOAD;
        }
        notifyListeners(false, false);
    }

    public void retileRequested()
    {
        notifyListeners(false, true);
    }

    /**
     * Returns the print state of the source.
     * 
     * @return a ProcessState instance holding the print rendered state.
     */
    public ProcessState getPrintState()
    {
        synchronized (changeLock)
        {
            return this.printState;
        }
    }

    public void setRipProgress(RipStatus status)
    {
        synchronized (changeLock)
        {
            this.ripStatus = status;
        }
    }

    public RipStatus getRipStatus()
    {
        synchronized (changeLock)
        {
            return this.ripStatus;
        }
    }

    protected void invalidatePrintState()
    {
        synchronized (changeLock)
        {
            // As with the preview, UNPROCESSED is never turned into PROCESSED_INVALID.
            if (this.printState != ProcessState.UNPROCESSED)
            {
                this.printState = ProcessState.PROCESSED_INVALID;
            }
        }
    }

    /**
     * Sets the source state.
     * 
     * @param newState
     *        the new source state.
     */
    public void setSourceState(SourceState newState)
    {
        synchronized (changeLock)
        {
            this.sourceState = newState;
        }
    }

    /**
     * Returns a copy of the source pages taken under the change lock.
     * 
     * @return an array of ISourcePages.
     */
    private ISourcePage[] getSourcePagesSynchronized()
    {
        synchronized (changeLock)
        {
            return this.sourcePageList.toArray(new ISourcePage[0]);
        }
    }

    /**
     * Retrieves the original size of the source, independent of the
     * magnification and scale.
     * 
     * @return the original size of each source page.
     */
    public ArrayList<ImageDimension> getSize()
    {
        ArrayList<ImageDimension> sizes = new ArrayList<ImageDimension>();
        for (ISourcePage page : getSourcePagesSynchronized())
        {
            sizes.add(page.getOriginalSize());
        }
        return sizes;
    }

    public ArrayList<ISourcePage> getSourcePageList()
    {
        synchronized (changeLock)
        {
            return new ArrayList<ISourcePage>(sourcePageList);
        }
    }

    public Collection<IRipable> getAllRipables()
    {
        LinkedList<IRipable> resolveList = new LinkedList<IRipable>();
        resolveList.add(this);

        ISourcePage[] pages = getSourcePagesSynchronized();
        for (ISourcePage page : pages)
        {
            resolveList.addAll(page.getAllRipables());
        }
        return resolveList;
    }

    @Override
    public String toString()
    {
        synchronized (changeLock)
        {
            return sourceFile.getAbsolutePath();
        }
    }

    // /////////////////////////////////////////////////////////////////////////////////////////
    // ISOURCE FUNCTIONS
    // /////////////////////////////////////////////////////////////////////////////////////////
    public boolean isPickingColor()
    {
        synchronized (changeLock)
        {
            return pickingColor;
        }
    }

    public void setPickingColor(boolean pickingColor)
    {
        synchronized (changeLock)
        {
            this.pickingColor = pickingColor;
        }
    }

    public SourceBorder getSourceBorder()
    {
        synchronized (changeLock)
        {
            // Callers get copies of the border and label, so changes must go through the undoable
            // setters.
            return new SourceBorder(sourceBorder); // Defensive copy
        }
    }

    public ITextSourceLabel getSourceLabel()
    {
        synchronized (changeLock)
        {
            return sourceLabel == null ? null : sourceLabel.clone(); // Defensive copy
        }
    }

    public ArrayList<ISourceMarkFactory> getSourceMarks()
    {
        // Custom crop mark factories are returned by reference, while other factories are cloned.
        // receiveMessage relies on this because it matches marks by identity.
        ArrayList<ISourceMarkFactory> copy = new ArrayList<ISourceMarkFactory>();
        ISourceMarkFactory[] marksFactories = new ISourceMarkFactory[0];
        synchronized (changeLock)
        {
            if (sourceMarks != null)
                marksFactories = this.sourceMarks.toArray(marksFactories);
        }
        for (ISourceMarkFactory factory : marksFactories)
        {
            if (factory instanceof CustomCropMarkFactory)
                copy.add(factory);
            else
                copy.add(factory.clone());
        }
        return copy;
    }

    public void setSourceBorder(SourceBorder sourceBorder, BleedCommandType type)
    {
        // One command is queued per page, so the change can be undone from any page's history.
        // Every command writes the same source-level field.
        for (ISourcePage page : this.getSourcePageList())
        {
            Source$BleedCommand command = new Source$BleedCommand(this, sourceBorder, type);
            UndoManager.getInstance().addCommand(page, command);
        }
    }

    public void setSourceLabel(ITextSourceLabel sourceLabel, LabelCommandType type)
    {
        for (ISourcePage page : this.getSourcePageList())
        {
            Source$LabelCommand command = new Source$LabelCommand(this, sourceLabel, type);
            UndoManager.getInstance().addCommand(page, command);
        }
    }

    public void setSourceMarks(Collection<ISourceMarkFactory> sourceMarks, MarkCommandType type)
    {
        for (ISourcePage page : this.getSourcePageList())
        {
            Source$MarksCommand command = new Source$MarksCommand(this, sourceMarks, type);
            UndoManager.getInstance().addCommand(page, command);
        }
    }

    public void setCutImageBorder(boolean enabled)
    {
        for (ISourcePage page : this.getSourcePageList())
        {
            // Each command refreshes the image border of its own page only.
            Source$WeedBorderCommand command = new Source$WeedBorderCommand(this, page, enabled);
            UndoManager.getInstance().addCommand(page, command);
        }
    }

    public boolean hasCutImageBorder()
    {
        synchronized (changeLock)
        {
            return cutImageBorder;
        }
    }

    final void notifyListeners(boolean invalidatePositioning, boolean retile)
    {
        // The listener vector is transient, so it is null after deserialization until a listener
        // is added again.
        if (listeners == null)
            return;
        @SuppressWarnings("unchecked")
        SourceChangeListener[] listenerCopy = this.listeners.toArray(new SourceChangeListener[0]);
        for (SourceChangeListener listener : listenerCopy)
        {
            listener.sourceChanged(this, invalidatePositioning, retile);
        }
    }

    public void receiveMessage(Object sender, Message message)
    {
        if (message instanceof CustomCropMarkUpdatedMessage)
        {
            // Refresh custom crop marks on this source
            ISourceMarkFactory updatedMarkFactory = ((CustomCropMarkUpdatedMessage) message).getUpdatedMark();
            for (ISourceMarkFactory mark : this.getSourceMarks())
            {
                // Same reference means updated factory must be on this source
                if (updatedMarkFactory == mark)
                {
                    notifyListeners(false, true);
                    break;
                }
            }
        }
        else if (message instanceof CustomCropMarkDeletedMessage)
        {
            // Refresh custom crop marks on this source
            ISourceMarkFactory deletedMarkFactory = ((CustomCropMarkDeletedMessage) message).getDeletedMark();
            for (ISourceMarkFactory mark : this.getSourceMarks())
            {
                // Same reference means deleted factory must be on this source
                if (deletedMarkFactory == mark)
                {
                    // Remove with lock held
                    synchronized (this.changeLock)
                    {
                        // The deletion is applied directly, outside the undo manager.
                        this.sourceMarks.remove(mark);
                    }
                    notifyListeners(false, true);
                    break;
                }
            }
        }
    }

    public CCXData getProfileData()
    {
        synchronized (changeLock)
        {
            return ccx;
        }
    }

    public static String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(Source.class, key);
    }

    // calculates the mag, if any, to be passed to sourcepage constructor -- used by all ctors.
    private static Point2D calculatePreferredSize(Dimension dimPref, ImageDimension imgSize)
    {
        // establish defaults values for mags that result in no scaling
        double magX = 1, magY = 1;

        // get out if either size is missing
        if (dimPref == null || imgSize == null)
            return null;

        // get out if we didn't get at least one dimension
        if (dimPref.getWidth() <= 0 && dimPref.getHeight() <= 0)
            return null;

        // need to scale down to fit both dimensions?
        if (imgSize.getWidthmm() > dimPref.width && imgSize.getHeightmm() > dimPref.height)
        {
            // A non-positive preferred dimension leaves that axis at 1, so the other axis decides
            // the scale.
            magX = dimPref.getWidth() <= 0 ? 1 : (dimPref.getWidth() / imgSize.getWidthmm());
            magY = dimPref.getHeight() <= 0 ? 1 : (dimPref.getHeight() / imgSize.getHeightmm());

            // scale based on the lesser dimension
            if (magX > magY)
                magX = magY;
            else
                magY = magX;
        }
        // need to scale down to fit just width?
        else if (dimPref.getWidth() > 0 && imgSize.getWidthmm() > dimPref.width)
        {
            magX = dimPref.getWidth() / imgSize.getWidthmm();
            magY = magX;
        }
        // need to scale down to fit just height?
        else if (dimPref.getHeight() > 0 && imgSize.getHeightmm() > dimPref.height)
        {
            magY = dimPref.getHeight() / imgSize.getHeightmm();
            magX = magY;
        }

        // if we're not scaling, then pass along nothing to new SourcePage
        if (magX == 1 && magY == 1)
            return null;

        return new Point2D.Double(magX, magY);
    }

    private static native void RegisterNatives();

    private static native boolean isLabFile(String filePath);

}
