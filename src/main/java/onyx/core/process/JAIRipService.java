/*
 * Produces rip images for a RipRequest without a native rip, using JAI images. When the shared
 * cache manager exists, the input file at the requested size is fetched from it and the call waits
 * on the returned future. Otherwise the file is opened directly and wrapped in a scaling view
 * sized to the request. Either way, listeners then get one RENDERING status at full progress, and
 * the images, or null on any failure, are returned.
 */
package onyx.core.process;

import java.awt.Dimension;
import java.io.File;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.core.sourceimage.JAISourceImageException;
import onyx.core.sourceimage.Magnification;
import onyx.core.sourceimage.ScaleSourceImage;
import onyx.core.util.ImageCacheManager;
import onyx.core.util.ImageCacheManager$ThumbnailType;
import onyx.framework.controls.cache.PersistenceException;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageDimension;

public class JAIRipService implements IRipService {

    private final RipRequest ripRequest;
    /**
     * Listeners are notified in the order they were added.
     */
    private final Vector<RipStatus.Listener> listeners;

    /**
     * Shared by all instances and built once in the static block below. It stays null if its
     * creation throws PersistenceException, which sends process down the direct-loading path.
     */
    private static ImageCacheManager manager;

    static {
        try {
            // Cached images go in a jaiRips folder under the temp_dir property; mkdirs makes sure
            // it exists, and a false return is ignored.
            File tempDirFile = new File(OnyxApp.getProperty("temp_dir"));
            File jaiRipsDir = new File(tempDirFile, "jaiRips");
            jaiRipsDir.mkdirs();
            manager = new ImageCacheManager(ImageCacheManager$ThumbnailType.TIFF, jaiRipsDir, 2048);
        } catch(PersistenceException e) {
        }
    }

    public JAIRipService(RipRequest ripRequest) {
        this.ripRequest = ripRequest;
        listeners = new Vector<RipStatus.Listener>();
    }

    public void addStatusListener(RipStatus.Listener listener) {
        listeners.add(listener);
    }

    public void cancel() {
    }

    public ISourceImage[] process() {
        try {

            // Without a request there is nothing to size or load, so no listener is notified.
            if(ripRequest == null) {
                return null;
            }

            ISourceImage[] sourceImages = null;
            ISourceImage sourceImage2 = null;

            if(manager != null) {
                int width = ripRequest.getRipSize().width;
                int height = ripRequest.getRipSize().height;
                Dimension ripSize = new Dimension(width, height);
                // The null third argument is passed as is; a null future leaves sourceImages null,
                // so listeners are still notified and null is returned.
                Future<ISourceImage[]> future = manager.get(ripRequest.getInputFile(), ripSize, null);
                if(future != null) {
                    sourceImages = future.get();
                }
            }
            else {
                ISourceImage src = new JAISourceImage(ripRequest.getInputFile());
                ImageDimension size = src.getSize();

                // Scale factors map the image's pixel size to the requested rip size per axis,
                // e.g. a 4000x2000 image ripped at 1000x1000 gives 0.25 and 0.5, so the aspect
                // ratio changes when they differ.
                float scaleX = (float)ripRequest.getRipSize().width/(float)size.getWidthPixels();
                float scaleY = (float)ripRequest.getRipSize().height/(float)size.getHeightPixels();
                // sourceImage2 is built here and returned as the only element of sourceImages.
                sourceImage2 = new ScaleSourceImage(src, new Magnification(scaleX, scaleY));
                sourceImages = new ISourceImage[] { sourceImage2 };

            }

            //Display the rip status bar whether image was loaded from cache or
            //loaded synchronously
            for(RipStatus.Listener listener : listeners) {
                // Progress 1 is sent once the images already exist, as a single completion signal
                // rather than incremental progress.
                listener.ripStatusUpdated(new RipStatus(RipStatus.State.RENDERING, 1));
            }

            return sourceImages;

        } catch(InterruptedException e) {
            // Interruption or failure while waiting on the cache future, or failure opening the
            // file, all yield null with nothing logged and no status sent.
            return null;
        } catch(ExecutionException e) {
            return null;
        } catch(JAISourceImageException e) {
            return null;
        }
    }
}
