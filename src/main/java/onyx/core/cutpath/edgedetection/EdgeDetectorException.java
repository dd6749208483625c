package onyx.core.cutpath.edgedetection;

/**
 * Thrown when the edges of an image cannot be detected (no image set, or an invalid one).
 */
public class EdgeDetectorException extends Exception
{
    /**
     * Fixed serial version, since Exception is Serializable.
     */
    private static final long serialVersionUID = 1L;

    public EdgeDetectorException(String message)
    {
        super(message);
    }
}
