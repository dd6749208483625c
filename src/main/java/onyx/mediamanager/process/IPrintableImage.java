package onyx.mediamanager.process;

import onyx.core.labels.SourceImageLabel;
import onyx.core.process.RipStatus;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.activeobject.IResponse;
import onyx.framework.utils.Resolution;

/**
 * An image that can be prepared for preview and for print and then handed out at a resolution.
 */
public interface IPrintableImage
{
    String getName();

    /** Prepares the preview; the response is given when it is ready. */
    void preparePreview(PrintOptions printOptions, IResponse response);

    /** Prepares the print image; the response is given when it is ready. */
    void preparePrint(PrintOptions printOptions, IResponse response);

    ISourceImage getPreview(Resolution resolution);

    /**
     * This is the print counterpart of getPreview, for the image that preparePrint readies.
     */
    ISourceImage getPrint(Resolution resolution);

    void cancel();

    RipStatus getRipStatus();

    SourceImageLabel getImageLabel();

    void setPrintSettings(PrintSettings printSettings);

    PrintSettings getPrintSettings();
}
