package onyx.core.sourceimage;

/**
 * Thrown when an image file cannot be loaded as a source image.
 */
public class JAISourceImageException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so callers of the loaders need not declare it.
     */
    public JAISourceImageException(String message) {
        super(message);
    }
}
