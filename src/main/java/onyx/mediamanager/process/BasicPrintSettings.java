/*
 * Nine final fields are set once by a constructor, and each getter returns its field unchanged, so
 * the values cannot change after construction. The page size, profile data, flood fill settings
 * and label are kept as the references passed in; they are not copied, so changes made to those
 * objects elsewhere still show through here.
 */
package onyx.mediamanager.process;

import onyx.core.labels.SourceImageLabel;
import onyx.core.source.colormanagement.CCXData;
import onyx.core.source.colormanagement.FloodFillSettings;
import onyx.printer.PageSize;

/**
 * Print settings held as plain values.
 */
public class BasicPrintSettings implements PrintSettings
{
    private final PageSize pageSize;
    private final boolean rotated;
    private final boolean cropped;
    private final boolean labeled;
    private final double scale;
    private final CCXData profileData;
    private final boolean useColorTable;
    private final FloodFillSettings floodFillSettings;
    private final SourceImageLabel sourceImageLabel;

    /**
     * Stores every argument as given without checks, so null references and any scale value, even
     * zero or negative, are accepted.
     */
    public BasicPrintSettings(PageSize pageSize, boolean rotated, boolean cropped, boolean labeled, double scale,
            CCXData profileData, boolean useColorTable, FloodFillSettings floodFillSettings,
            SourceImageLabel sourceImageLabel)
    {
        this.pageSize = pageSize;
        this.rotated = rotated;
        this.cropped = cropped;
        this.labeled = labeled;
        this.scale = scale;
        this.profileData = profileData;
        this.useColorTable = useColorTable;
        this.floodFillSettings = floodFillSettings;
        this.sourceImageLabel = sourceImageLabel;
    }

    /**
     * A snapshot of the given settings' current values.
     */
    public BasicPrintSettings(PrintSettings settings)
    {
        // Each getter of the source is read exactly once. Later changes to the source's own values
        // do not reach this object, but the referenced objects, such as the profile data, stay
        // shared with the source.
        this(settings.getPageSize(), settings.isRotated(), settings.isCropped(), settings.isLabeled(),
                settings.getScale(), settings.getProfileData(), settings.getUseColorTable(),
                settings.getFloodFillSettings(), settings.getSourceImageLabel());
    }

    public PageSize getPageSize()
    {
        return pageSize;
    }

    public boolean isRotated()
    {
        return rotated;
    }

    public boolean isCropped()
    {
        return cropped;
    }

    public boolean isLabeled()
    {
        return labeled;
    }

    public double getScale()
    {
        return scale;
    }

    public CCXData getProfileData()
    {
        return profileData;
    }

    /**
     * Uses the get prefix for a boolean because the PrintSettings interface declares it that way.
     */
    public boolean getUseColorTable()
    {
        return useColorTable;
    }

    public FloodFillSettings getFloodFillSettings()
    {
        return floodFillSettings;
    }

    public SourceImageLabel getSourceImageLabel()
    {
        return sourceImageLabel;
    }
}
