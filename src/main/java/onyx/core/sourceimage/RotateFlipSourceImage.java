/*
 * Turns and flips a wrapped source image and its cut file together, so that cut paths stay over
 * the same pixels. The flip comes first and the clockwise turn second, for pixels through JAI
 * Transpose and for the cut file through one AffineTransform built from the source's size in mm.
 * With no flip and no turn, the source's own image and cut file come back untouched.
 */
package onyx.core.sourceimage;

import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.operator.TransposeDescriptor;
import javax.media.jai.operator.TransposeType;

import onyx.core.cutfile.CutFile;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.RotateFlip;

/**
 * Flips the wrapped image horizontally (if asked) and then turns it clockwise by the RotateFlip's
 * angle, as RotateFlip.getRotateFlipImage does. The cut file is transformed the same way.
 */
public class RotateFlipSourceImage extends SourceImageDecorator {

    private final RotateFlip rotateFlip;

    public RotateFlipSourceImage(ISourceImage sourceImage, RotateFlip rotateFlip) {
        this(sourceImage, rotateFlip, null);
    }

    public RotateFlipSourceImage(ISourceImage sourceImage, RotateFlip rotateFlip, RenderingHints hints) {
        super(sourceImage, hints);
        this.rotateFlip = new RotateFlip(rotateFlip);
    }

    /**
     * True when neither a flip nor a turn is asked; getPlanarImage and getCutFile then hand back
     * the source's own objects.
     */
    private boolean isIdentity() {
        return !rotateFlip.isFlipped() && rotateFlip.getRotation() == RotateFlip.Rotate.ROTATE_0;
    }

    private PlanarImage transpose(PlanarImage image, TransposeType type) {
        ParameterBlockJAI pb = new ParameterBlockJAI("Transpose");
        pb.setSource(image, 0);
        pb.setParameter("type", type);
        // Without hints, JAI is called without them, so it uses its own default hints.
        if (getRenderingHints() == null) {
            return JAI.create("Transpose", pb);
        }
        return JAI.create("Transpose", pb, getRenderingHints());
    }

    @Override
    public PlanarImage getPlanarImage() {
        PlanarImage image = getSourceImage().getPlanarImage();
        if (image == null || isIdentity()) {
            return image;
        }
        // The flip comes before the turn, as in getCutFile; doing them in another order would
        // misplace the cut paths on turned images.
        if (rotateFlip.isFlipped()) {
            image = transpose(image, TransposeDescriptor.FLIP_HORIZONTAL);
        }
        switch (rotateFlip.getRotation()) {
        case ROTATE_90:
            image = transpose(image, TransposeDescriptor.ROTATE_90);
            break;
        case ROTATE_180:
            image = transpose(image, TransposeDescriptor.ROTATE_180);
            break;
        case ROTATE_270:
            image = transpose(image, TransposeDescriptor.ROTATE_270);
            break;
        default:
            break;
        }
        // Puts the result's upper-left pixel at 0,0, whatever origin the transposes left it at.
        return JAICreator.moveOriginTo(image, 0, 0, null);
    }

    @Override
    public ImageDimension getSize() {
        ImageDimension size = getSourceImage().getSize();
        // Only quarter turns change the size, through calculateRotated90ImageDimension; flips and
        // half turns keep the source's size.
        if (rotateFlip.isRotated90_270()) {
            return ImageDimension.calculateRotated90ImageDimension(size);
        }
        return size;
    }

    @Override
    public CutFile getCutFile() {
        CutFile cutFile = getSourceImage().getCutFile();
        if (cutFile == null || isIdentity()) {
            return cutFile;
        }
        // These are the unturned source's sizes, since the transform maps source coordinates.
        ImageDimension size = getSourceImage().getSize();
        double width = size.getWidthmm();
        double height = size.getHeightmm();
        AffineTransform transform = new AffineTransform();
        // clockwise turns in image coordinates (y down), applied after the flip
        switch (rotateFlip.getRotation()) {
        case ROTATE_90:
            // x' = height - y and y' = x: with width 100 and height 50, corner (100,50) goes to
            // (0,100) and (0,0) goes to (50,0).
            transform.concatenate(new AffineTransform(0, 1, -1, 0, height, 0));
            break;
        case ROTATE_180:
            transform.concatenate(new AffineTransform(-1, 0, 0, -1, width, height));
            break;
        case ROTATE_270:
            transform.concatenate(new AffineTransform(0, -1, 1, 0, 0, width));
            break;
        default:
            break;
        }
        if (rotateFlip.isFlipped()) {
            // Concatenated last, so it acts first on each point: x' = width - x, so with width
            // 100, x = 10 becomes 90 before the turn.
            transform.concatenate(new AffineTransform(-1, 0, 0, 1, width, 0));
        }
        return cutFile.createTransformedCutFile(transform);
    }
}
