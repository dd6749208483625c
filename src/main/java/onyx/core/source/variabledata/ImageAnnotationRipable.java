package onyx.core.source.variabledata;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.LinkedList;

import javax.imageio.ImageIO;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.core.process.IRipable;
import onyx.core.process.ProcessState;
import onyx.core.process.RipRequest;
import onyx.core.process.RipStatus;
import onyx.core.source.BufferedSourceImage;
import onyx.core.source.ImageInfo;
import onyx.core.source.colormanagement.CCXData;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.ISourceImageProvider;
import onyx.core.sourceimage.ImageLoader;
import onyx.core.sourceimage.JAISourceImage;
import onyx.core.sourceimage.JAISourceImageException;
import onyx.core.sourceimage.SourceImageUtil;
import onyx.framework.activeobject.IResponse;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;

/**
 * The purpose of this class is to represent the image rip procedure for image annotation
 * external images in a job file.
 * <p>
 * We aren't ripping a portion of a file.
 * Instead, we encapsulate in a single 'rip'.
 */
public class ImageAnnotationRipable implements IRipable, ISourceImageProvider {
    /**
     * Simple image for use while not loaded.
     */
    private static final ISourceImage noImageSourceImage = createPlaceholderImage();

    /**
     * Placeholder size is reported as the rip size while the file's size cannot be read, so layout
     * still has a nonzero box to work with.
     */
    private final static ImageDimension defaultSize = noImageSourceImage.getSize();

    private File file;
    private ImageDimension imageSize;

    /** Handles all image loads and storage. */
    private ImageLoader imageLoader;

    private transient ProcessState previewState;
    private transient ProcessState printState;
    private boolean isVector;

    private transient Collection<IResponse> imageChangedListeners;

    private RipStatus ripStatus;

    /**
     * Constructor which reads in the image and sets up everything.
     *
     * @param path the path of the image file
     */
    public ImageAnnotationRipable(String path) {
        file = new File(path);

        // A null size marks the file as vector; such files get no loader here, and one is only
        // created later when the first ripped image arrives in loadRipImages.
        imageSize = ImageInfo.getSize(file);
        if (imageSize == null) {
            isVector = true;
            imageLoader = null;
        } else {
            isVector = false;
            imageLoader = new ImageLoader(imageSize);

            // Any property value other than "true" (ignoring case) turns off the early preview,
            // leaving the placeholder in place until a preview rip is loaded.
            if (Boolean.parseBoolean(
                    OnyxApp.getProperty("variabledata_preview_new_images", "true"))) {
                try {
                    ISourceImage image = new JAISourceImage(file, imageSize);
                    ImageDimension imgsize = image.getSize();
                    PlanarImage p = image.getPlanarImage();
                    // Pixel counts are multiplied by the display scale so non-square pixels keep
                    // their on-screen aspect ratio in the thumbnail.
                    double imgwid = p.getWidth() * imgsize.getDisplayScaleX();
                    double imghgt = p.getHeight() * imgsize.getDisplayScaleY();
                    int dx, dy;
                    // The longer side becomes 100 pixels and the other is scaled to match, so 400
                    // by 200 gives 100 by 50. A side under 1 percent of the longer one truncates
                    // to 0.
                    if (imgwid > imghgt) {
                        dx = 100;
                        dy = (int)(100.0 * imghgt / imgwid);
                    } else {
                        dx = (int)(100.0 * imgwid / imghgt);
                        dy = 100;
                    }
                    ISourceImage image2 = SourceImageUtil.scale(image, dx, dy, null, null);
                    // The scaled pixels are copied into a buffered image before the scaled source
                    // is disposed, so the stored preview does not depend on it.
                    imageLoader.loadPreviewImage(new BufferedSourceImage(image2.getPlanarImage().getAsBufferedImage(), image2.getSize()));
                    image2.dispose();
                    image = null;
                } catch (JAISourceImageException e) {
                    // no preview image.
                }
            }
        }
        // Both states start as unprocessed even when a quick preview was loaded, so a proper
        // preview and print rip are still scheduled.
        previewState = ProcessState.UNPROCESSED;
        printState = ProcessState.UNPROCESSED;

        imageChangedListeners = new LinkedList<>();
        ripStatus = new RipStatus();
    }

    /**
     * Called on wakeup from deserialization.
     *
     * @return The object.
     */
    private Object readResolve() {
        // Transient fields come back null or default after deserialization, so states and
        // listeners are reset here. The rip status is not transient and keeps its stored value.
        previewState = ProcessState.UNPROCESSED;
        printState = ProcessState.UNPROCESSED;

        imageChangedListeners = new LinkedList<>();

        return this;
    }

    /**
     * Returns the file associated with this ripable.
     *
     * @return the file associated with this ripable.
     */
    @Override
    public File getInputFile() {
        return file;
    }

    /**
     * Returns the string representation.
     *
     * @return the string representation.
     */
    @Override
    public String toString() {
        return file == null ? "" : file.getPath();
    }

    /**
     * Returns the state of the rip for the preview image.
     *
     * @return the state of the rip for the preview image.
     */
    @Override
    public ProcessState getPreviewState() {
        return previewState;
    }

    /**
     * Sets the state for the preview image.
     *
     * @param newState the new state of the preview image.
     */
    @Override
    public void setPreviewState(ProcessState newState) {
        if (newState != null)
            previewState = newState;
    }

    /**
     * Returns the state of the rip for the print image.
     *
     * @return the state of the rip for the print image.
     */
    @Override
    public ProcessState getPrintState() {
        return printState;
    }

    /**
     * Add a listener that is notified if the image is changed.
     *
     * @param imageChangedListener the listener
     */
    public void addImageChangedListener(IResponse imageChangedListener) {
        if (imageChangedListener != null) {
            // A listener already registered is not added again, so each listener is notified at
            // most once per change.
            if (imageChangedListeners != null && !imageChangedListeners.contains(imageChangedListener)) {
                imageChangedListeners.add(imageChangedListener);
            }
        }
    }

    public void removeImageChangedListener(IResponse imageChangedListener) {
        if (imageChangedListener != null) {
            if (imageChangedListeners != null && imageChangedListeners.contains(imageChangedListener)) {
                imageChangedListeners.remove(imageChangedListener);
            }
        }
    }

    private void notifyImageChangedListeners() {
        if (imageChangedListeners != null) {
            // Listeners are called on an array copy, so a listener that removes itself or adds
            // another during respond() does not upset the loop.
            for (IResponse iResponse : imageChangedListeners.toArray(new IResponse[0])) {
                iResponse.respond();
            }
        }
    }

    /**
     * Sets the ripping progress.
     *
     * @param prog the current ripping progress.
     */
    @Override
    public void setRipProgress(RipStatus prog) {
        ripStatus = prog;
    }

    /**
     * Gets the current ripping progress.
     *
     * @return the current ripping progress.
     */
    @Override
    public RipStatus getRipStatus() {
        return ripStatus;
    }

    /**
     * Returns the size of the output image.
     *
     * @return the size of the output image.
     */
    @Override
    public ImageDimension getRipSize() {
        // A null size means the file's dimensions were never read and no rip has supplied them
        // yet.
        if (imageSize == null) {
            return defaultSize;

        }
        return imageSize;
    }

    /**
     * Returns whether or not this can be a vector image.
     *
     * @return whether or not this can be a vector image.
     */
    @Override
    public boolean isVector() {
        return isVector;
    }

    /**
     * Returns whether or not this uses the Color LookUp Table.
     *
     * @return whether or not this uses the Color LookUp Table.
     */
    @Override
    public boolean usesColorTable() {
        return true;
    }

    /**
     * Gets the CCXData for this file.
     *
     * @return the CCXData.
     */
    @Override
    public CCXData getCCXData() {
        return CCXData.default_AllICCsOn;
    }

    /**
     * Requests the page numbers of the pages to rip.
     *
     * @return the page numbers of the pages to rip.
     */
    @Override
    public int[] getRipPageNums() {
        return new int[]{0};
    }

    /**
     * Sets up the images.
     *
     * @param images  the array of images.
     * @param pageNum the appropriate page numbers for the provided images.
     * @param type    the type of rip that is being performed.
     */
    @Override
    public void loadRipImages(ISourceImage[] images, int[] pageNum, RipRequest.Type type) {
        // Exactly one image is expected, matching the single page 0 from getRipPageNums.
        assert (images != null);
        assert (images.length == 1);
        ISourceImage image = images[0];

        // The first ripped image of a vector file sets the size and creates the loader. Later
        // loads never replace the size.
        if (imageSize == null || imageLoader == null) {
            imageSize = image.getSize();
            imageLoader = new ImageLoader(imageSize);
        }

        switch (type) {
            case STUB:
                imageLoader.loadStubImage(image);
                break;
            case PREVIEW:
                imageLoader.loadPreviewImage(image);
                previewState = ProcessState.PROCESSED_VALID;
                break;
            // Unknown rip types are treated as print images.
            case PRINT:
            default:
                imageLoader.loadPrintImage(image);
                printState = ProcessState.PROCESSED_VALID;
                break;
        }

        // Listeners are notified after every load, including stub loads that leave both states
        // unchanged.
        notifyImageChangedListeners();
    }

    /**
     * Returns whether or not this object needs a thumbnail ripped.
     *
     * @return whether or not this object needs a thumbnail ripped.
     */
    @Override
    public boolean needsThumbnailRip() {
        return false;
    }

    /**
     * Invalidates the images and thus schedules them for rip if necessary.
     *
     * @param invalidateRemoteCopies whether or not the remote copies should be invalidated too.
     * @param doLayoutAfter          whether or not the layout of the job should do be done after
     *                               invalidating this object.
     */
    @Override
    public void invalidateImages(boolean invalidateRemoteCopies, boolean doLayoutAfter) {
        // Both states are marked invalid regardless of the arguments; neither remote copies nor
        // layout are handled here.
        previewState = ProcessState.PROCESSED_INVALID;
        printState = ProcessState.PROCESSED_INVALID;
    }

    /**
     * Returns true if this object has a stub image.
     *
     * @return true if this object has a stub image.
     */
    @Override
    public boolean hasStubImage() {
        // Reports true even when nothing is loaded, because getStubImage and getPreviewImage
        // always fall back to the placeholder.
        return true;
    }

    /**
     * Returns whether or not this object has a preview image.
     *
     * @return whether or not this object has a preview image.
     */
    @Override
    public boolean hasPreviewImage() {
        return true;
    }

    /**
     * Returns whether or not this object has a print image.
     *
     * @return whether or not this object has a print image.
     */
    @Override
    public boolean hasPrintImage() {
        return imageLoader != null && imageLoader.hasPrintImage();
    }

    /**
     * Return the most available stub image.
     *
     * @param wanted the resolution wanted
     * @return the most available stub image.
     */
    @Override
    public ISourceImage getStubImage(Resolution wanted, Rectangle region) {
        // Stub requests are served from the preview image, which may be the placeholder.
        return getPreviewImage(wanted, region);
    }

    /**
     * Returns the most available preview image.
     *
     * @param wanted the resolution wanted
     * @return the most available preview image.
     */
    @Override
    public ISourceImage getPreviewImage(Resolution wanted, Rectangle region) {
        if (imageLoader != null && imageLoader.hasPreviewImage()) {
            ISourceImage image = imageLoader.getPreviewSourceImage();
            if (region != null && image != null) {
                // The region is cut out before scaling, so it is given in the preview image's own
                // pixel coordinates.
                image = new JAISourceImage(image, region);
            }
            assert (image != null);
            RenderedOp op = JAICreator.createScaleOp(image.getPlanarImage(), image.getResolution(), wanted, null, null);
            return new JAISourceImage(op, image.getSize(), image.getCutFile());
        }
        // The shared placeholder is returned as-is, without scaling to the wanted resolution and
        // without applying the region.
        return noImageSourceImage;
    }

    /**
     * Returns the most available print image.
     *
     * @param wanted the resolution wanted
     * @return the most available print image.
     */
    @Override
    public ISourceImage getPrintImage(Resolution wanted, Rectangle region) {
        // A vector file has no imageLoader until its first rip arrives, so no image is returned then.
        ISourceImage image = imageLoader == null ? null : imageLoader.getPrintSourceImage();
        if (region != null && image != null) {
            image = new JAISourceImage(image, region);
        }
        // With no wanted resolution the image is returned at its native resolution, after any
        // region crop.
        if (wanted != null && image != null) {
            RenderedOp op = JAICreator.createScaleOp(image.getPlanarImage(), image.getResolution(), wanted, null, null);
            return new JAISourceImage(op, image.getSize(), image.getCutFile());
        }
        return image;
    }

    /**
     * Create the placeholder image.
     *
     * @return the new sourceimage
     */
    private static ISourceImage createPlaceholderImage() {
        BufferedImage image = null;
        URL url = ImageAnnotationRipable.class.getResource("images/no_preview.png");
        // When the resource is missing or unreadable, a drawn 50 by 50 image is used instead, so
        // the placeholder is never null.
        if (url != null) {
            try {
                image = ImageIO.read(url);
            } catch (IOException e) {
                // just dont load the png
            }
        }

        BufferedImage buffImage = null;
        if (image == null) {
            int wid = 50, hgt = 50;
            // can't find the file. Just make something.
            buffImage = ImageUtil.createOnscreenImage(wid, hgt, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = buffImage.createGraphics();
            graphics.setColor(Color.WHITE);
            graphics.fillRect(0, 0, wid, hgt);
            graphics.setColor(Color.BLACK);
            // Width and height minus one keep the border and the crossing diagonals inside the 50
            // by 50 image.
            graphics.drawRect(0, 0, wid - 1, hgt - 1);
            graphics.drawLine(0, 0, wid - 1, hgt - 1);
            graphics.drawLine(0, hgt - 1, wid - 1, 0);
        } else {
            // The image is redrawn into a TYPE_INT_RGB image, so every placeholder has the same
            // pixel layout whatever the PNG's format.
            buffImage = ImageUtil.createOnscreenImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = buffImage.createGraphics();
            graphics.drawRenderedImage(image, new AffineTransform());
        }
        return new BufferedSourceImage(buffImage,
                new ImageDimension(Resolution.getScreenResolution(), new Dimension(buffImage.getWidth(), buffImage.getHeight())));
    }
}
