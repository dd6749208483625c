package onyx.core.source.cutting;

import onyx.core.source.ISourcePage;
import onyx.core.source.SourceRenderHint;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;

/**
 * First stage: loads the page's image (the print image, else the preview) into the generator's
 * image and size. With neither image the generator's image stays null and the next stage fails.
 */
class CutPathGenerator$LoadImageWorkerMessage implements IWorkMessage
{
    final CutPathGenerator generator;
    final ISourcePage sourcePage;

    CutPathGenerator$LoadImageWorkerMessage(CutPathGenerator generator, ISourcePage sourcePage)
    {
        this.generator = generator;
        this.sourcePage = sourcePage;
    }

    public void performWork(Worker worker)
    {
        ISourceImage sourceImage = null;
        // The print image is tried before the preview, and only one of them is loaded.
        if (sourcePage.hasPrintImage())
        {
            sourceImage = sourcePage.getUnRenderedSourceImage(SourceRenderHint.PRINT);
        }
        else if (sourcePage.hasPreviewImage())
        {
            sourceImage = sourcePage.getUnRenderedSourceImage(SourceRenderHint.PREVIEW);
        }

        // Size and image are set together from one source image. Without an image, both keep their
        // previous values.
        if (sourceImage != null)
        {
            generator.size = sourceImage.getSize();
            generator.image = sourceImage.getPlanarImage();
        }
    }
}
