package onyx.core.placement;

/**
 * Exception for placement algorithm failures.
 * 
 */
public class PlacementException extends Exception {

    /**
     * Creates a new instance of <code>PlacementException</code> without detail message.
     */
    public PlacementException() {
    }

    /**
     * Returns a fixed description of the error.
     *
     * @return String
     */
    @Override
    public String toString() {
        // The same text is returned for every instance and carries no message or cause.
        return "General error in Placement Object";
    }

}
