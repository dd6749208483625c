package onyx.framework.color.swatch;

import javax.media.jai.PlanarImage;

import onyx.framework.utils.Resolution;

/**
 * Renders a swatch as an image for printing.
 */
public interface ISwatchImage {

    /**
     * @param res the resolution the image is made for
     * @param patchSize the printed size of each patch
     */
    PlanarImage getImage(Resolution res, PatchSize patchSize);
}
