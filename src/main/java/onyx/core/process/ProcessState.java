package onyx.core.process;

/**
 * ProcessState
 *   Determines the state of a particular source image
 *   in regards to being rip processed.
 *
 * This class is just a cheap means to encode state information of the Rip process.
 *
 */
public enum ProcessState {
    /**
     * Where the state is set and read is up to the rip service and the ripable object, as
     * IRipable's getters and setters show.
     */
    UNPROCESSED, // Initial state.  Represents when we have not tried to rip this image, or it hasn't
                 // been ripped from the original image.
    PROCESSED_VALID,  // All the rip settings and requests match the one we have in the tab, and we can
                      // grab the ripRequestSettings from the tab
    PROCESSED_INVALID,  //This image hasn't been processed or the last processing failed.
    /**
     * Kept apart from PROCESSED_INVALID so that a failed image is not ripped again and again.
     */
    PROCESSED_FAILED,   //When Rip Fails for an Image, set this state so we are not trying to continuously RIP it.
    /**
     * Asks for a re-rip while keeping the current settings.
     */
    PROCESSED_RELOAD, //When we know the settings are good, but the file has changed(thru reload), we need a re-rip,
                        //but don't reset the settings on the tab.

}
