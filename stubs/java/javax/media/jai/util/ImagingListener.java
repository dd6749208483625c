// Stand-in for the JAI library (javax.media.jai), which no registry serves: a small Java2D-based
// replacement of the surface the project calls, written from its callers.
package javax.media.jai.util;

/** Told of errors that happen while images are computed. */
public interface ImagingListener
{
    /** Answers whether the operation should be retried. */
    boolean errorOccurred(String message, Throwable thrown, Object where, boolean isRetryable) throws RuntimeException;
}
