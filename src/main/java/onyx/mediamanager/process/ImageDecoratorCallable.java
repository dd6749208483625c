package onyx.mediamanager.process;

import java.util.concurrent.Callable;

import onyx.core.sourceimage.ISourceImage;
import onyx.framework.utils.Resolution;

/**
 * The preview or print of an image producer that holds an image (not a file): the image with the
 * print options applied, at the preview or the print resolution.
 */
class ImageDecoratorCallable implements Callable<ISourceImage>
{
    private final ImageProducer producer;
    private final boolean preview;

    ImageDecoratorCallable(ImageProducer producer, boolean preview)
    {
        this.producer = producer;
        this.preview = preview;
    }

    public ISourceImage call()
    {
        PrintSettings settings;
        PrintOptions options;
        // Settings and options are read together under the producer's lock, so a concurrent change
        // can't mix old and new values.
        synchronized (producer.lock)
        {
            settings = producer.settings;
            options = producer.options;
        }
        Resolution resolution = null;
        // Without options the resolution stays null and is passed on as null.
        if (options != null)
            resolution = preview ? options.getPreviewResolution() : options.getRipResolution();
        return producer.applyPrintOptions(producer.image, resolution, settings, options);
    }
}
