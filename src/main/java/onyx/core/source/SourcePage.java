package onyx.core.source;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Vector;

import javax.media.jai.PlanarImage;

import onyx.core.cutfile.CutFile;
import onyx.core.process.IRipable;
import onyx.core.source.colormanagement.ColorReplacement;
import onyx.core.source.colormanagement.ICData;
import onyx.core.source.messages.SourcePageDataChangedMessage;
import onyx.core.source.tiling.TilingPolicy;
import onyx.core.source.variabledata.FactoryVariableDataSet;
import onyx.core.source.variabledata.IVariableDataSet;
import onyx.core.sourceimage.CachingSourceImage;
import onyx.core.sourceimage.ColorManipSourceImage;
import onyx.core.sourceimage.CropSourceImage;
import onyx.core.sourceimage.CutWeedBorderSourceImage;
import onyx.core.sourceimage.ExpandCutFileSourceImage;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.ISourcePageImage;
import onyx.core.sourceimage.ImageLoader;
import onyx.core.sourceimage.JAISourceImage;
import onyx.core.sourceimage.Magnification;
import onyx.core.sourceimage.PixelScaleSourceImage;
import onyx.core.sourceimage.ProofSourceImage;
import onyx.core.sourceimage.RotateFlipSourceImage;
import onyx.core.sourceimage.ScaleSourceImage;
import onyx.core.sourceimage.SourceImageDecorator;
import onyx.core.template.IImageTemplate;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.media.jai.operator.ColorManipulationDescriptor;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.OnyxApp;
import onyx.framework.undomanager.UndoManager;
import onyx.framework.utils.DoubleRect;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.RotateFlip;

/**
 * Represents a page in the print document
 */
@LanguageResourceKey("core/source")
public class SourcePage implements ISourcePage, ISubscriber {
	static {
		// The page cache is created once per class load, before any page exists, so every
		// decorator built with yesCacheHint shares this one cache.
		CacheManager.createCache("SourcePage", 0x08000000);
		yesCacheHint = CacheManager.getCacheHint("SourcePage");

		// Read once at class load; preview and thumbnail renderings use this snapshot, while print
		// renderings query the application on every call.
		previewWatermarkEnabled = OnyxApp.getInstance().isWatermarkEnabled();

		ColorManipulationDescriptor.initialize();
	}
	private static final RenderingHints yesCacheHint;
	private static final boolean previewWatermarkEnabled;
	final SourcePageLock changeLock = new SourcePageLock();
	// the source that contains this page
	Source source = null;
	// the stuff we need to recreate our display rendering
	private PassThroughSourcePageImage passThroughSourcePageImage;
	/**
	 * Holds one image per variable-data row; it is only handed out when variable data is enabled
	 * and has at least one row.
	 */
	Collection<ISourcePageImage> sourcePageImages;// is accessed
													// synchronized
	// listeners are not saved
	private transient Collection<SourcePageChangeListener> listeners = new Vector<SourcePageChangeListener>();
	// the page info
	private int pageNumber = 1;
	private int numCopies = 1;
	// the image we are working with
	private ImageLoader imageLoader;
	// transient variables. not used for saving
	private transient ISourceImage renderedStub;
	private transient ISourceImage renderedPreview; // the rendered
													// preview
	private transient ISourceImage renderedPrint; // the rendered print image
	// our source image data
	private ImageDimension size = null; // The original unscaled image size

	// how big we'd like to print this image
	Magnification magnification = new Magnification();
	// whether x and y may be scaled independently
	boolean allowDisproScaling = false;
	// crop rectangle, as fractions of the original image on each side
	DoubleRect crop = new DoubleRect(0.0, 0.0, 1.0, 1.0);
	// rotate and reflect
	RotateFlip rotateAndFlip = new RotateFlip();
	// cut file expand amount
	int cutFileExpansion = 0;
	// the generated cut path, if any
	CutFile generatedCutFile = null;
	// the loaded color correction
	ICData ccData = new ICData();
	// tiling variables
	TilingPolicy tilingPolicy = new TilingPolicy();
	// allows user to set overlap size for image
	double overlapSize = 0.0;
	// color used to paint imageBorder
	private Color markColor = Color.black;
	// variable to track if the user has invalidated this page's
	// tiling policy somehow.
	private boolean tilingPolicyValid = true;
	// variable to track if this page should be printed
	private boolean toBePrinted = true;
	// variable used to track if this page was auto-tiled
	private boolean isAutoTiled = false;
	// smallest image dimension
	private String smallestImageSize;
	// alternate text image
	private Watermark watermark;

	// Vector that will hold color matching information for this page
	Vector<ColorReplacement> colorReplacement = new Vector<ColorReplacement>();

	// The variable data for Variable Data Printing
	FactoryVariableDataSet variableData;
	// The flag if variable data is enabled
	boolean variableDataEnabled = false;

	// the image template for this page
	IImageTemplate imageTemplate;

	/**
	 * Constructor with defaultvalues
	 */
	private SourcePage() {
		// The source field is still null here, so the public constructor sets the profile provider
		// again once the source is known.
		variableData = new FactoryVariableDataSet(source);

		sourcePageImages = Collections.synchronizedCollection(new LinkedList<ISourcePageImage>());

		passThroughSourcePageImage = new PassThroughSourcePageImage(this);

		watermark = new Watermark(false, "");

		// settings may have changed
		Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);

	}

	/**
	 * Constructs a new source page setting the initial image size
	 */
	public SourcePage(Source source, ImageDimension dimension) {
		// The chained constructor must run first so the collections, watermark and message
		// subscription exist before the source and size are set.
		this();
		this.source = source;
		// Set the variable datas profile provider
		variableData.setProfileProvider(this.source);

		size = dimension;// has original pixel size
		imageLoader = new ImageLoader(size, false);
		// cook the magnification
		adjustMagnification(magnification);
	}

	/**
	 * Constructs a new source page setting the page number & initial image size
	 */
	public SourcePage(Source source, ImageDimension dimension, int pgNum) {
		this(source, dimension);

		this.pageNumber = pgNum;
	}

	/**
	 * Sets this SourcePage to its default values
	 */
	@Override
	public void loadDefaultSettings() {
		// Settings are reset under the lock, but magnification is set outside it because
		// setMagnification goes through the undo manager and then takes the lock itself.
		synchronized (changeLock) {
			// The number of copies of the page to print
			numCopies = 1;

			// The disproportionate scaling flag
			allowDisproScaling = false;

			// The cropping area of the page
			crop = new DoubleRect(0.0, 0.0, 1.0, 1.0);

			// The rotate/flip of the page
			rotateAndFlip = new RotateFlip();

			// cut file expansion
			cutFileExpansion = 0;

			// cut file
			generatedCutFile = null;

			// color correction data
			ccData = new ICData();

			// tile the page
			tilingPolicy = new TilingPolicy();

			// Determine if we are to print this page
			toBePrinted = true;

			// Clear out color replacements
			colorReplacement.clear();

			// Clear out the variable data
			variableData = new FactoryVariableDataSet(source);
			variableDataEnabled = false;

			// Clear out the image template
			imageTemplate = null;

			// Clear out the variable data images
			sourcePageImages.clear();
		}
		// Set the default magnification
		setMagnification(1.0, 1.0);

		// Show the new page
		refreshRenderings();
	}

	/**
	 * Detaches the page from admin-settings messages and from its listeners; the page should not
	 * be used for rendering notifications afterwards.
	 */
	@Override
	public void cleanup() {
		Messenger.unsubscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);

		if (listeners != null) {
			listeners.clear();
		}
	}

	@Override
	public void invalidateImages(boolean deleteImages) {

		if (deleteImages) {
			// Clear the color replacement data
			setColorReplacementData(null, true);

			// delete any previous images on ourself to free up space
			imageLoader.clearOutImages();
		}

	}

	/**
	 * Listeners are transient, so the collection can be null after deserialisation and is
	 * recreated lazily; duplicates are ignored.
	 */
	public void addSourcePageChangeListener(SourcePageChangeListener listener) {
		if (listeners == null) {
			listeners = new Vector<>();
		}
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeSourcePageChangeListener(SourcePageChangeListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	@Override
	public Source getSource() {
		synchronized (changeLock) {
			return source;
		}
	}

	@Override
	public Collection<ISourcePageImage> getSourcePageImages() {
		LinkedList<ISourcePageImage> images = new LinkedList<>();

		synchronized (changeLock) {
			// Falls back to the single pass-through image when variable data is absent, empty or
			// disabled, so callers always get at least one image.
			if ((variableData == null) || (variableData.getRowCount() < 1) || (!variableDataEnabled)) {
				images.add(passThroughSourcePageImage);
			} else {
				images.addAll(sourcePageImages);
			}
		}

		return images;
	}

	public Collection<IRipable> getAllRipables() {
		Collection<IRipable> ripables = new LinkedList<IRipable>();

		for (ISourcePageImage image : getSourcePageImages()) {
			ripables.addAll(image.getAllRipables());
		}

		return ripables;
	}

	@Override
	public boolean isToBePrinted() {
		synchronized (changeLock) {
			return toBePrinted;
		}
	}

	public int getPageNumber() {
		synchronized (changeLock) {
			return pageNumber;
		}
	}

	public int getNumCopies() {
		synchronized (changeLock) {
			return numCopies;
		}
	}

	public void setNumCopies(int numCopies) {
		// A copy count below one is raised to one, so zero or negative input prints a single copy.
		numCopies = Math.max(1, numCopies);
		synchronized (changeLock) {
			this.numCopies = numCopies;
		}
		notifyListeners(true, false);
	}

	/**
	 * @see onyx.core.source.ISourcePage#setVariableData(onyx.core.source.variabledata.IVariableDataSet)
	 */
	@Override
	public void setVariableData(IVariableDataSet data) {
		// Execute the command
		UndoManager.getInstance().addCommand(this, new SourcePageSetVariableDataCommand(this, data));
	}

	/**
	 * @see onyx.core.source.ISourcePage#getVariableData()
	 */
	@Override
	public IVariableDataSet getVariableData() {
		synchronized (changeLock) {
			return variableData;
		}
	}

	/**
	 * @see onyx.core.source.ISourcePage#setVariableDataEnabled(boolean)
	 */
	@Override
	public void setVariableDataEnabled(boolean enabled) {
		// Execute the command
		UndoManager.getInstance().addCommand(this, new SourcePageEnableVDCommand(this, enabled));
	}

	/**
	 * @see onyx.core.source.ISourcePage#isVariableDataEnabled()
	 */
	@Override
	public boolean isVariableDataEnabled() {
		synchronized (changeLock) {
			return variableDataEnabled;
		}
	}

	/**
	 * @see onyx.core.source.ISourcePage#setImageTemplate(onyx.core.template.IImageTemplate)
	 */
	@Override
	public void setImageTemplate(IImageTemplate template) {
		// Now execute our action
		if (template != null) {
			// The template is cloned so later edits to the caller's object cannot change the state
			// stored in the undo history.
			UndoManager.getInstance().addCommand(this, new SourcePageTemplateCommand(this, template.clone()));
		} else {
			UndoManager.getInstance().addCommand(this, new SourcePageTemplateCommand(this, null));
		}
	}

	/**
	 * @see onyx.core.source.ISourcePage#getImageTemplate()
	 */
	@Override
	public IImageTemplate getImageTemplate() {
		synchronized (changeLock) {
			return imageTemplate;
		}
	}

	/**
	 * @see onyx.core.source.ISourcePage#hasImageTemplate()
	 */
	@Override
	public boolean hasImageTemplate() {
		synchronized (changeLock) {
			return imageTemplate != null;
		}
	}

	/**
	 * @see onyx.core.source.ISourcePage#hasStubImage()
	 */
	@Override
	public boolean hasStubImage() {
		synchronized (changeLock) {
			return imageLoader.hasStubImage();
		}
	}

	/**
	 * @see onyx.core.source.ISourcePage#hasPreviewImage()
	 */
	@Override
	public boolean hasPreviewImage() {
		synchronized (changeLock) {
			return imageLoader.hasPreviewImage();
		}
	}

	/**
	 * @see onyx.core.source.ISourcePage#hasPrintImage()
	 */
	@Override
	public boolean hasPrintImage() {
		synchronized (changeLock) {
			return imageLoader.hasPrintImage();
		}
	}

	/**
	 * @see onyx.core.source.ISourcePage#hasColorCorrection()
	 */
	@Override
	public boolean hasColorCorrection() {
		synchronized (changeLock) {
			return (ccData != null) && ccData.hasCorrection();
		}
	}

	/*
	 * Sets whether this page was auto tiled
	 */
	@Override
	public void setAutoTiled(boolean isAutoTiled) {
		synchronized (changeLock) {
			this.isAutoTiled = isAutoTiled;
		}
	}

	/*
	 * Returns if this page was auto tiled
	 */

	public boolean isAutoTiled() {
		synchronized (changeLock) {
			return isAutoTiled;
		}
	}

	@Override
	public ImageDimension getSize() {
		synchronized (changeLock) {
			// Without a loaded preview the size is computed from the original size and the page
			// settings; otherwise it comes from the actual preview rendering.
			if (!imageLoader.hasPreviewImage()) {
				return adjustSize(size);
			}
			return createRendering(SourceRenderHint.PREVIEW, null, null).getSize();
		}
	}

	@Override
	public ImageDimension getOriginalSize() {
		synchronized (changeLock) {
			return size;
		}
	}

	
	@Override
	public Point2D.Double getMagnification() {
		synchronized (changeLock) {
			// Stored magnification is in image axes; after a 90 or 270 degree turn x and y are
			// swapped so callers see it in page axes.
			if (rotateAndFlip.isRotated90_270()) {
				return new Point2D.Double(magnification.getY(), magnification.getX());
			}
			return new Point2D.Double(magnification.getX(), magnification.getY());
		}
	}

	@Override
	public boolean getAllowDisproScaling() {
		synchronized (changeLock) {
			return allowDisproScaling;
		}
	}

	@Override
	public DoubleRect getCrop() {
		synchronized (changeLock) {
			// we create a new rectangle here so we don't
			// allow the underlying stuff to be modified accidentally
			return new DoubleRect(crop.left, crop.top, crop.right, crop.bottom);
		}
	}

	/**
	 * @see onyx.core.source.ISourcePage#getTilingPolicy()
	 */
	@Override
	public TilingPolicy getTilingPolicy() {
		synchronized (changeLock) {
			// return a copy to prevent outside modification
			return new TilingPolicy(tilingPolicy);
		}
	}

	/**
	 * @see onyx.core.source.ISourcePage#setTilingOverlapSize(double)
	 */
	@Override
	public void setTilingOverlapSize(double amount) {
		// Now execute our action
		UndoManager.getInstance().addCommand(this, new SourcePageOverlapCommand(this, amount));
	}

	/**
	 * @see onyx.core.source.ISourcePage#getTilingOverlapSize()
	 */
	@Override
	public double getTilingOverlapSize() {
		synchronized (changeLock) {
			return overlapSize;
		}
	}

	@Override
	public void setMarkColor(Color color) {
		markColor = color;
	}

	@Override
	public Color getMarkColor() {
		return markColor;
	}

	/**
	 * @see onyx.core.source.ISourcePage#setTilingPolicy(onyx.core.source.tiling.TilingPolicy)
	 */
	@Override
	public void setTilingPolicy(TilingPolicy policy) {
		// Now execute our action
		UndoManager.getInstance().addCommand(this, new SourcePageTilingPolicyCommand(this, policy));
	}

	@Override
	public void setTilingPolicyValid(boolean set) {
		synchronized (changeLock) {
			// Guards the write so it only happens on a real change; no listeners are notified
			// either way.
			if (tilingPolicyValid != set) {
				tilingPolicyValid = set;
			}
		}
	}

	@Override
	public boolean isTilingPolicyValid() {
		synchronized (changeLock) {
			return tilingPolicyValid;
		}
	}

	/**
	 * @see onyx.core.source.ISourcePage#setPrintPolicy(boolean)
	 */
	@Override
	public void setPrintPolicy(boolean isToBePrinted) {
		synchronized (changeLock) {
			toBePrinted = isToBePrinted;
		}

		// Only enabling printing notifies listeners; turning a page off is silent.
		if (isToBePrinted) {
			notifyListeners(true, false);
		}
	}

	/**
	 * @see onyx.core.source.ISourcePage#getColorCorrectionData()
	 */
	@Override
	public ICData getColorCorrectionData() {
		synchronized (changeLock) {
			// A copy is returned so callers cannot alter the live correction data outside the undo
			// manager.
			return ccData.copy();
		}
	}

	@Override
	public ISourceImage createRendering(SourceRenderHint hint, Resolution targetRes, Rectangle region) {
		ISourceImage image = null;
		synchronized (changeLock) {
			
			// Each hint reuses its cached rendering unless the target resolution changed; a
			// missing image for the hint leaves image null, which is still wrapped below.
			if (hint == SourceRenderHint.THUMBNAIL && imageLoader.hasStubImage()) {
				
				// if it is not rendered or the resolution of the rendered preview was incorrect
				if (renderedStub == null || !renderedStub.getResolution().equals(targetRes)) {
					renderedStub = getAdjustedSourceImage(imageLoader.getStubSourceImage(), targetRes);
				}
				image = renderedStub;
				
				String text = watermark.getText();
				if (previewWatermarkEnabled) {
					text = Source.getString("demo");
				}

				// The region crop is applied before the proof watermark so the watermark text is
				// laid over the visible region only.
				if (region != null && image != null) {
					image = new JAISourceImage(image, region);
				}	
				if (watermark.isEnabled() || previewWatermarkEnabled) {
					image = new ProofSourceImage(image, text);
				}
			} else if (hint == SourceRenderHint.PREVIEW && imageLoader.hasPreviewImage()) {
				// if it is not rendered or the resolution of the rendered
				// preview was incorrect
				if (renderedPreview == null || !renderedPreview.getResolution().equals(targetRes)) {
					renderedPreview = getAdjustedSourceImage(imageLoader.getPreviewSourceImage(), targetRes);
				}
				image = renderedPreview;

				String text = watermark.getText();
				if (previewWatermarkEnabled) {
					text = Source.getString("demo");
				}

				if (region != null && image != null) {
					image = new JAISourceImage(image, region);
				}	
				if (watermark.isEnabled() || previewWatermarkEnabled) {
					image = new ProofSourceImage(image, text);
				}
			} else if (hint == SourceRenderHint.PRINT && imageLoader.hasPrintImage()) {
				// if it is not rendered or the resolution of the rendered
				// preview was incorrect
				if (renderedPrint == null || !renderedPrint.getResolution().equals(targetRes)) {
					renderedPrint = getAdjustedSourceImage(imageLoader.getPrintSourceImage(), targetRes);
				}
				image = renderedPrint;

				// add proofing marks when watermarking is enabled
				String text = watermark.getText();
				if (OnyxApp.getInstance().isWatermarkEnabled()) {
					text = Source.getString("demo");
				}

				if (region != null && image != null) {
					image = new JAISourceImage(image, region);
				}				
				if (watermark.isEnabled() || OnyxApp.getInstance().isWatermarkEnabled()) {
					image = new ProofSourceImage(image, text);
				}
			}

			// Every result, including a null image, is wrapped so callers always receive a
			// non-null caching image.
			return new CachingSourceImage(image);
		}
	}

	/* use to update rendered images */
	private void refreshImages() {

		// Old renderings are disposed before replacement to release their image memory; the
		// thumbnail rendering is rebuilt on its next request.
		synchronized (changeLock) {
			// get rid of old images if any
			if (renderedStub != null) {
				renderedStub.dispose();
				renderedStub = null;
			}
			if (renderedPreview != null) {
				renderedPreview.dispose();
				renderedPreview = null;
			}
			if (renderedPrint != null) {
				renderedPrint.dispose();
				renderedPrint = null;
			}
            
			// create new images if we have the outimages
            if(imageLoader.hasPreviewImage())
                renderedPreview = getAdjustedSourceImage(imageLoader.getPreviewSourceImage(), null);
            if(imageLoader.hasPrintImage())
                renderedPrint = getAdjustedSourceImage(imageLoader.getPrintSourceImage(), null);
		}
	}

	public void refreshRenderings() {
		// Update the images
		refreshImages();

		// notify listeners
		notifyListeners(false, true);// notify rendering changed

		// publish a rendering changed message to interested listeners
		Messenger.publish(this, new SourcePageDataChangedMessage(this));
	}

	@Override
	public ISourceImage getUnRenderedSourceImage(SourceRenderHint hint) {
		synchronized (changeLock) {
			ISourceImage image = null;

			if (hint == SourceRenderHint.PREVIEW) {
				image = imageLoader.getPreviewSourceImage();
			} else if (hint == SourceRenderHint.PRINT) {
				image = imageLoader.getPrintSourceImage();
			} else if (hint == SourceRenderHint.THUMBNAIL) {
				image = imageLoader.getStubSourceImage();
			} else {
				return null;
			}

			// Raw images are returned undecorated except for the generated cut path, which is
			// attached so consumers still see it.
			if (generatedCutFile != null && image != null) {
				// return an image that includes the generated cut file
				return new JAISourceImage(image.getPlanarImage(), image.getSize(), generatedCutFile);
			} else {
				// no generated cut path, so return the raw image
				return image;
			}
		}
	}

	/**
	 * Color replacements are validated against the new image before renderings are rebuilt, so a
	 * colour-space mismatch is dropped first.
	 */
	public void loadStubImage(ISourceImage image) {
		synchronized (changeLock) {
			imageLoader.loadStubImage(image);
		}
		// Make sure we haven't boged ourselves down with color replacements
		validateColorCorrection();

		// Reset up the display rendering
		refreshRenderings();// it notifies listeners

	}

	public void loadPreviewImage(ISourceImage image) {
		synchronized (changeLock) {
			imageLoader.loadPreviewImage(image);
		}
		// Make sure we haven't bogged ourselves down with color replacements
		validateColorCorrection();

		// Reset up the display rendering
		refreshRenderings();// it notifies listeners

	}

	/**
	 * Loading the print image does not rebuild renderings or notify listeners; the next print
	 * request builds them on demand.
	 */
	public void loadPrintImage(ISourceImage image) {
		synchronized (changeLock) {
			imageLoader.loadPrintImage(image);
		}
	}



	/*
	 * Returns the cut file expansion amount.
	 */
	public int getCutFileExpandAmount() {
		synchronized (changeLock) {
			return cutFileExpansion;
		}
	}



	/**
	 * Method to get the current rotateflip settings of this source page
	 */

	public RotateFlip getRotateFlip() {
		synchronized (changeLock) {
			// The live object is returned, not a copy; rotate commands mutate it in place.
			return rotateAndFlip;
		}
	}

	/*
	 * Sets RotateFlip
	 */
	public void setRotateFlip(RotateFlip newRotateFlip) {

		synchronized (changeLock) {
			if (newRotateFlip == null) {
				newRotateFlip = new RotateFlip();
			}
			rotateAndFlip = newRotateFlip;
			// Renderings are refreshed and listeners notified while the lock is still held.
			refreshRenderings();
			notifyListeners(true, false);
		}
	}

	
	

	/**
	 * Updates the image border of this page.
	 */
	public void updateImageBorder() {
		// need to refresh rendering to make sure new border values are used
		refreshRenderings();
	}

	public void rotatePage90Degrees() {
		// Update the source page now
		UndoManager.getInstance().addCommand(this, new SourcePageRotate90Command(this));
	}

	public void rotatePage180Degrees() {
		// Update the source page now
		UndoManager.getInstance().addCommand(this, new SourcePageRotate180Command(this));
	}

	public void rotatePage270Degrees() {
		// Update the source page now
		UndoManager.getInstance().addCommand(this, new SourcePageRotate270Command(this));
	}



	@Override
	public void setMagnification(double magx, double magy) {
		// Update the source page now
		UndoManager.getInstance().addCommand(this, new SourcePageMagnificationCommand(this, magx, magy));
		// invalidate print state
		source.invalidatePrintState();
	}

	@Override
	public void toggleDisproportionateScaling() {
		UndoManager.getInstance().addCommand(this, new SourcePageAspectRatioCommand(this));
	}

	@Override
	public void setCrop(DoubleRect rect) {
		UndoManager.getInstance().addCommand(this, new SourcePageCropCommand(this, rect));
	}

	@Override
	public void setFitNCrop(DoubleRect rect, double magx, double magy) {
		UndoManager.getInstance().addCommand(this, new SourcePageFitNCropCommand(this, rect, magx, magy));
	}

	public void setColorCorrectData(ICData data) {
		UndoManager.getInstance().addCommand(this, new SourcePageColorCorrectCommand(this, data));
	}



	@Override
	public void setColorReplacementData(Vector<ColorReplacement> newReplacements, boolean recolor) {
		// If they are both null there is nothing to do.
		if ((newReplacements == null) && ((colorReplacement == null) || (colorReplacement.size() == 0))) {
			return;
		}

		// One is not null so do the replacement.
		// NOTE: I don't know if this the check is good enough, ie. what if they
		// both have data but are different??
		if ((newReplacements != null) || (colorReplacement != null)) {
			// ok they are not both null therefore new stuff is in there
			UndoManager.getInstance().addCommand(this, new SourcePageColorReplacementCommand(this, newReplacements, recolor));
		}
	}



	@Override
	public Vector<ColorReplacement> getColorReplacementData() {
		synchronized (changeLock) {
			// return a copy to prevent outside modification
			return new Vector<ColorReplacement>(colorReplacement);
		}
	}

	@Override
	public void setCutFileExpandAmount(int amount) {
		// Now execute our action
		UndoManager.getInstance().addCommand(this, new SourcePageCutFileExpandCommand(this, amount));
	}

	@Override
	public void setGeneratedCutFile(CutFile cutFile) {
		// Now execute our action
		UndoManager.getInstance().addCommand(this, new SourcePageCutPathCommand(this, cutFile));
	}

	public void setWatermark(Watermark aWatermark) {
		synchronized (changeLock) {
			watermark = aWatermark;
		}
	}

	// This is where the transformations happen
	private ISourceImage getAdjustedSourceImage(ISourceImage image, Resolution targetRes) {
		boolean doColorCorrect = false;
		// here the setting of 'doColorCorrect' gets to be this: If the target
		// resolution has a higher pixel resolution than the source resolution
		// then we
		// can apply the color correction now, otherwise we should apply it
		// later.
		if (targetRes != null) {
			Resolution sourceRes = image.getResolution();
			// Compares total pixel density: with magnification 2x2, a 300x300 target against a
			// 150x150 source gives 360000 against 90000, so colour is corrected before scaling.
			double targetDensity = magnification.getX() * targetRes.getResX() * magnification.getY() * targetRes.getResY();
			double sourceDensity = magnification.getX() * sourceRes.getResX() * magnification.getY() * sourceRes.getResY();
			doColorCorrect = targetDensity > sourceDensity;
		}
		synchronized (changeLock) {
			// Here the decoration is being applied in a specific order so we
			// don't just have a list.
			// we have to wrap the specific source images in the right order.

	
			// wrap the source image in a cut wrap if needed
			if (generatedCutFile != null) {
				// add in the generated cut file
				image = new JAISourceImage(image.getPlanarImage(), image.getSize(), generatedCutFile);
			}

			// Wrap in a CropSourceImage
			SourceImageDecorator decorator = new CropSourceImage(image, crop, yesCacheHint);
			
			// add in the first color correction if needed
			if (doColorCorrect) {
				if ((colorReplacement.size() > 0) || ((ccData != null) && ccData.hasCorrection())) {
					decorator = new ColorManipSourceImage(decorator, colorReplacement, ccData, yesCacheHint);
				}
			}

			// wrap the previous in a Scale or PixelScale depending on input
			if (targetRes != null) {
				// A known target resolution resamples to exact pixels; otherwise only the
				// magnification is applied.
				decorator = new PixelScaleSourceImage(decorator, magnification, targetRes, yesCacheHint);
			} else {
				// this will apply the cc after the scale happens
				decorator = new ScaleSourceImage(decorator, magnification, yesCacheHint);
			}

			decorator = new ExpandCutFileSourceImage(decorator, cutFileExpansion);

			if (source.hasCutImageBorder()) {
				decorator = new CutWeedBorderSourceImage(decorator);
			}

			// rotate and flip
			decorator = new RotateFlipSourceImage(decorator, rotateAndFlip, yesCacheHint); 


			// add in the last color correction if needed
			if (doColorCorrect == false) {
				// When the target is not denser than the source, colour work is done last on the
				// smaller, already scaled image.
				if ((colorReplacement.size() > 0) || ((ccData != null) && ccData.hasCorrection())) {
					decorator = new ColorManipSourceImage(decorator, colorReplacement, ccData, yesCacheHint);
				}
			}
			// apply a final caching decorator around everything

			return new CachingSourceImage(decorator);
		}
	}

	/*
	 * make sure the loaded color correction will work for our current image
	 */
	private void validateColorCorrection() {
		synchronized (changeLock) {
            if(colorReplacement.size()!=0)
            {
                // The preview is tried first and the print image only when the preview has no
                // pixels.
                ISourceImage sourceImage = createRendering(SourceRenderHint.PREVIEW,null,null);
                PlanarImage image = sourceImage.getPlanarImage();
                if(image==null)
                {
                    sourceImage = createRendering(SourceRenderHint.PRINT,null,null);
                    image = sourceImage.getPlanarImage();
                }

                if(null!=image) {
                    ColorSpace cs1 = colorReplacement.get(0).getColorSpace();
                    // make sure the current image type is the same as the replaced image type
                    ColorSpace cs2 = image.getColorModel().getColorSpace();
                    // Only the first replacement's colour space is checked; all replacements are
                    // assumed to share it.
                    if(cs1.getType() != cs2.getType())
                    {
                        // clear out the replacements, then update ourself
                        colorReplacement.removeAllElements();
                        // The vector is already emptied, so this call returns early without
                        // recording an undo command.
                        setColorReplacementData(null, false);
                    }
                }
            }
        }
		
	}

	// size adjusted by template, cropping, magnification and rotation
	private ImageDimension adjustSize(ImageDimension originalSize) {
		synchronized (changeLock) {
			// A template fixes the output size in millimetres at the original resolution, ignoring
			// crop, magnification and rotation.
			if (imageTemplate != null) // if we have an image template we are set size
			{
				Resolution resolution = originalSize.getResolution();
				return new ImageDimension(resolution, resolution.mm2Pixels(this.imageTemplate.getSize()));
			} else {// no image template, so compute the size from the image itself
				// crop the image
				if ((crop.top != 0.0) || (crop.left != 0.0) || (crop.right != 1.0) || (crop.bottom != 1.0)) {
					// new height in percentage
					double percentageHeight = 1.0 - ((crop.top) + (1.0 - crop.bottom));
					// new width in percentage
					double percentageWidth = 1.0 - ((crop.left) + (1.0 - crop.right));
					originalSize = ImageDimension.calculateCropSize(originalSize, percentageWidth, percentageHeight);
				}
				// magnify the image
				if (!magnification.isIdentity()) {
					int newWidth = (int) (originalSize.getWidthmm() * magnification.getX());
					int newHeight = (int) (originalSize.getHeightmm() * magnification.getY());
					originalSize = ImageDimension.calculateAdjustedSize(originalSize, new Dimension(newWidth, newHeight));
				}
				
				if (rotateAndFlip.isRotated90_270()) {
					originalSize = ImageDimension.calculateRotated90ImageDimension(originalSize);
				}

				return originalSize;
			}
		}
	}

	/*
	 * adjust magnification due to crop and transforms and disproportionate and
	 * apply smallest image and publish mag changed.
	 */
	final void adjustMagnification(Magnification newMag) {
		double MagX = newMag.getX();
		double MagY = newMag.getY();

		Point2D.Double newSize = new Point2D.Double(MagX, MagY);
		synchronized (changeLock) {
			int origWidth;
			int origHeight;
			double postCropPercentageWidth = 1.0 - ((crop.left) + (1.0 - crop.right));
			double postCropPercentageHeight = 1.0 - ((crop.top) + (1.0 - crop.bottom));
			ImageDimension origSize = size;

			// Get the base image dimensions
			if (rotateAndFlip.isRotated90_270()) {
				// Width and height are swapped for 90 or 270 degree rotation so the minimum is
				// checked against the printed orientation.
				origWidth = origSize.getHeightmm();
				origHeight = origSize.getWidthmm();
			} else {
				origWidth = origSize.getWidthmm();
				origHeight = origSize.getHeightmm();
			}

			// calculate new size after magnification
			int newWidth = (int) Math.round(MagX * origWidth * postCropPercentageWidth);
			int newHeight = (int) Math.round(MagY * origHeight * postCropPercentageHeight);

			// smallest image size allowed
			smallestImageSize = OnyxApp.getProperty("smallest_image_size", "1270");
			int minWidth = new Double(smallestImageSize).intValue();
			int minHeight = new Double(smallestImageSize).intValue();

			double xScale = 1.0;
			double yScale = 1.0;

			// Store the requested size if it is valid
			if ((newWidth > 0) && (newHeight > 0)) {
				if ((newWidth < minWidth) || (newHeight < minHeight)) {
					if (newWidth < minWidth) {
						xScale = (double) minWidth / (double) newWidth;
					}
					if (newHeight < minHeight) {
						yScale = (double) minHeight / (double) newHeight;
					}
					// Proportional scaling uses the larger factor for both axes so the aspect
					// ratio is kept while both sides meet the minimum.
					if (allowDisproScaling) {
						newSize.x *= xScale;
						newSize.y *= yScale;
					} else {
						double scale = Math.max(xScale, yScale);
						newSize.x *= scale;
						newSize.y *= scale;
					}
				}
			} else {
				// A zero or negative size is replaced by the magnification that exactly reaches
				// the minimum on that axis.
				if (newWidth <= 0) {
					newSize.x = minWidth / ((origWidth) * postCropPercentageWidth);
				}
				if (newHeight <= 0) {
					newSize.y = minHeight / ((origHeight) * postCropPercentageHeight);
				}
				if (!allowDisproScaling) {
					newSize.x = Math.max(newSize.x, newSize.y);
					newSize.y = newSize.x;
				}
			}
			this.magnification = new Magnification(newSize.x, newSize.y);
		}
		notifyListeners(true, false);
	}

	public void notifyListeners(boolean layoutChanged, boolean imageChanged) {
		SourcePageChangeListener[] listeners = null;
		// we have to make a clone of the listeners so we
		// don't get concurrent modification exceptions.
		synchronized (changeLock) {
			// The listener array is copied under the lock and called outside it, so listeners may
			// add or remove listeners without concurrent modification.
			if (this.listeners == null) {
				return;
			}
			listeners = this.listeners.toArray(new SourcePageChangeListener[this.listeners.size()]);
		}
		for (SourcePageChangeListener l : listeners) {
			if (l != null) {
				l.sourcePageChanged(this, layoutChanged, imageChanged);
			}
		}
	}

	/**
	 * Returns true if this source page has been rotated 90 or 270 degrees.
	 */
	public boolean isRotated() {
		synchronized (changeLock) {
			return rotateAndFlip.isRotated90_270();
		}
	}

	/**
	 * Returns true if a generated cut file is present for this page
	 * 
	 * @return True if a generated cut file is present
	 */
	public boolean hasGeneratedCutFile() {
		synchronized (changeLock) {
			return generatedCutFile != null;
		}
	}

	/**
	 * Returns a generated cut file for this page
	 * 
	 * @return a generated cut file
	 */
	public CutFile getGeneratedCutFile() {
		synchronized (changeLock) {
			return generatedCutFile;
		}
	}

	public void receiveMessage(Object sender, Message message) {
		if (message.type == AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED) {
			String newSmallestSize = OnyxApp.getProperty("smallest_image_size", "1270");

			// Magnification is only recomputed when the minimum grows; a smaller minimum leaves
			// existing sizes alone.
			if (!newSmallestSize.equals(smallestImageSize)) {
				double newSize = Double.parseDouble(newSmallestSize);
				double oldSize = Double.parseDouble(smallestImageSize);
				if (newSize > oldSize) {
					adjustMagnification(magnification);// this will recalculate all new
														// magnification using the new
														// smallest image size
				}

			}
		}
	}

}
