/*
 * Provides a cut mark backed by a replaceable source image. It serves stub, preview and print
 * images, cropping each to the given bounds when both bounds and an image are present. Stub and
 * preview images are also thresholded and given transparency, while the print image is returned
 * without that processing. Replacing the image notifies the registered listeners on a newly
 * started background thread.
 */
package onyx.core.cutter;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.ISourceImageProvider;
import onyx.core.sourceimage.JAISourceImage;
import onyx.core.sourceimage.ThresholdSourceImage;
import onyx.core.sourceimage.TransparencySourceImage;
import onyx.framework.utils.Resolution;

public class CustomCutMark implements ICutterMark, ISourceImageProvider {

    private ISourceImage sourceImage;
    private Collection<CustomCutMarkChangeListener> listeners;

    protected String message;

    public CustomCutMark (ISourceImage input) {
        sourceImage = input;
        listeners = new LinkedList<CustomCutMarkChangeListener> ();
    }

    /**
     * Shares the other mark's image, but starts with no listeners and no message.
     */
    public CustomCutMark(CustomCutMark _other) {
        this(_other.getISourceImage ());
    }

    public void setISourceImage (ISourceImage image) {
        this.sourceImage = image;
        // Listeners run later on another thread, not on the caller's thread.
        notifyListeners ();
    }

    public ISourceImage getISourceImage () {
        return sourceImage;
    }

    public void zoomChanged (double zoom) {
    }
    
    @Override
    public boolean hasStubImage () {
        return true;
    }
    @Override
    public boolean hasPreviewImage () {
        return true;
    }
    @Override
    public boolean hasPrintImage() {
        return true;
    }

    /**
     * Both the description and the barcode message return the same field, which stays null unless
     * a subclass sets it.
     */
    public String getDescription () {
        return message;
    }

    public String getBarcodeMessage () {
        return message;
    }

    @Override
    public ISourceImage getStubImage (Resolution resolution, final Rectangle bounds) {

        ISourceImage image = sourceImage;

        if ((bounds != null) && (sourceImage != null)) {
            image = new JAISourceImage (sourceImage, bounds);
        }

        // Stub and preview apply the same threshold and transparency steps.
        ThresholdSourceImage thresholdSI = new ThresholdSourceImage (image, 0, 10);
        return new TransparencySourceImage (thresholdSI);
    }

    @Override
    public ISourceImage getPreviewImage (Resolution resolution, final Rectangle bounds) {
        ISourceImage image = sourceImage;

        if ((bounds != null) && (sourceImage != null)) {
            image = new JAISourceImage (sourceImage, bounds);
        }

        ThresholdSourceImage thresholdSI = new ThresholdSourceImage (image, 0, 10);
        return new TransparencySourceImage (thresholdSI);
    }

    @Override
    public ISourceImage getPrintImage (Resolution resolution, final Rectangle bounds) {
        ISourceImage image = sourceImage;

        if ((bounds != null) && (sourceImage != null)) {
            image = new JAISourceImage (sourceImage, bounds);
        }

        // Unlike stub and preview, the print image gets no threshold or transparency step.
        return image;
    }

    public void addCustomCutMarkChangeListener (CustomCutMarkChangeListener listener) {

        // Adding the same listener twice has no effect, so each listener is called at most once
        // per change.
        if (!listeners.contains (listener)) {
            listeners.add (listener);
        }
    }

    public void removeCustomCutMarkChangeListener (CustomCutMarkChangeListener listener) {
        listeners.remove (listener);
    }


    protected void notifyListeners () {

        // Snapshot taken on the caller's thread, so listeners added or removed afterwards do not
        // affect this round of notifications.
        final CustomCutMarkChangeListener [] _listeners = listeners.toArray (new CustomCutMarkChangeListener [] {});

        new Thread (new Runnable () {

            @Override
            public void run () {

                for (CustomCutMarkChangeListener listener : _listeners) {
                    listener.customCutMarkChanged ();
                }
            }
        }).start ();
    }

    
}
