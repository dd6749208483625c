package onyx.mediamanager.process;

import onyx.core.labels.SourceImageLabel;
import onyx.core.source.colormanagement.CCXData;
import onyx.core.source.colormanagement.FloodFillSettings;
import onyx.printer.PageSize;

/**
 * How an image is put on the page for a test print: page, rotation, cropping to the page, label,
 * scale and colour handling.
 */
public interface PrintSettings
{
    /**
     * The page the image is placed on. Cropping and rotation are relative to it.
     */
    PageSize getPageSize();

    /** @return true if the image is turned by 90 degrees */
    boolean isRotated();

    /** @return true if the image is cropped to the printable area of the page */
    boolean isCropped();

    /** @return true if a label is printed beside the image */
    boolean isLabeled();

    /** @return the scale factor (1.0 for the image's own size) */
    double getScale();

    CCXData getProfileData();

    boolean getUseColorTable();

    FloodFillSettings getFloodFillSettings();

    SourceImageLabel getSourceImageLabel();
}
