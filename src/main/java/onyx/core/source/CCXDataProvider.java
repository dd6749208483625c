package onyx.core.source;

import onyx.core.source.colormanagement.CCXData;

/**
 * Gives the colour management data (input profile) of an image.
 */
public interface CCXDataProvider {

    /**
     * The input profile data used for the image's colour management.
     */
    CCXData getProfileData();
}
