/*
 * Bundles everything one print job needs (the images to print and preview, printer, media group,
 * media, mode, page size and the colour-processing flags) into a value whose fields are all final
 * and set once in the constructor. The ink-usage flag is not a parameter: it is read from a config
 * file when the request is built, so requests built before and after that file changes can differ.
 * toString gives a tab-aligned, multi-line summary that is written to the debug log before a print
 * starts.
 */
package onyx.core.printservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import onyx.core.sourceimage.ISourceImage;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.printer.PageSize;

public class PrintRequest {

    public final String jobName;
    public final ISourceImage printImage;
    public final ISourceImage previewImage;
    public final IPrinter printer;
    public final IMediaGroup mediaGroup;
    public final IMedia media;
    public final IMode mode;
    public final PageSize pageSize;
    public final boolean linearizationEnabled;
    public final boolean inkLimitingEnabled;
    public final boolean greyBalanceEnabled;
    /**
     * Never passed in by callers; set from isUsingPrintMetryx() during construction and fixed
     * afterwards.
     */
    public final boolean calcInkUsageEnabled;

    public PrintRequest(String jobName, ISourceImage printImage, ISourceImage previewImage, IPrinter printer,
            IMediaGroup mediaGroup, IMedia media, IMode mode, PageSize pageSize) {
        // The shorter constructor turns on linearization, ink limiting and grey balance.
        this(jobName, printImage, previewImage, printer, mediaGroup, media, mode, pageSize, true, true, true);
    }

    public PrintRequest(String jobName, ISourceImage printImage, ISourceImage previewImage, IPrinter printer,
            IMediaGroup mediaGroup, IMedia media, IMode mode, PageSize pageSize, boolean linearizationEnabled,
            boolean inkLimitingEnabled, boolean greyBalanceEnabled) {
        this.jobName = jobName;
        this.printImage = printImage;
        this.previewImage = previewImage;
        this.printer = printer;
        this.mediaGroup = mediaGroup;
        this.media      = media;
        this.mode       = mode;
        this.pageSize   = pageSize;
        this.linearizationEnabled = linearizationEnabled;
        this.inkLimitingEnabled = inkLimitingEnabled;
        this.greyBalanceEnabled = greyBalanceEnabled;

        // Find out now if we're using PrintMetryx
        calcInkUsageEnabled = isUsingPrintMetryx();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PrintRequest: ");
        sb.append("\n\tJobName:\t\t").append(jobName);
        sb.append("\n\tImage:\t\t\t").append(printImage);
        // Each related object may be null and shows a placeholder instead of throwing, while the
        // image is appended directly and so appears as "null" when absent.
        sb.append("\n\tPrinter:\t\t").append((printer != null ? printer.getName() : "No Printer"));
        sb.append("\n\tMediaGroup:\t\t").append((mediaGroup != null ? mediaGroup.getName() : "No MediaGroup"));
        sb.append("\n\tMedia:\t\t\t").append((media != null ? media.getName() : "No Media"));
        sb.append("\n\tMode:\t\t\t").append((mode != null ? mode.getName() : "No Mode"));
        sb.append("\n\tPageSize:\t\t").append((pageSize != null ? pageSize.getName() : "No PageSize"));
        sb.append("\n\tLinearization Enabled:\t").append(linearizationEnabled);
        sb.append("\n\tInkLimiting Enabled:\t").append(inkLimitingEnabled);
        sb.append("\n\tGreyBalance Enabled:\t").append(greyBalanceEnabled);
        sb.append("\n\tCalcInkUsage Enabled:\t").append(calcInkUsageEnabled);
        return sb.toString();
    }

    /**
     * Returns true only when the config file exists and the attribute read below equals exactly
     * "true", case-sensitive. A missing file, a missing attribute, any other value or a read or
     * parse error all give false, and errors are logged rather than thrown.
     */
    public static boolean isUsingPrintMetryx() {
        // The relative path is resolved against the process working directory, so the result
        // depends on where the application was started.
        final File configFile = new File("../PrintMetryx/PrintMetryx.cfg");
        if (configFile.exists()) {
            String value = null;
            // Read out the current value from the config file
            try {
                value = XMLUtil.getAttributeValue(XMLUtil.loadXML(new FileInputStream(configFile)),
                        "PrintMetryxSettings/UsingPM/@value");
                // If the value is not null and is true, then we will enable PM
                if (value != null && value.equals("true")) {
                    return true;
                }
            }
            catch (FileNotFoundException fnf) {
                ErrorLog.getInstance().logError("Could not open " + configFile.getAbsolutePath());
                fnf.printStackTrace();
            }
            catch (XMLParsingException xpe) {
                ErrorLog.getInstance().logError("Error parsing " + configFile.getAbsolutePath());
                xpe.printStackTrace();
            }

        }
        // Reached when the file is absent, the value is not "true", or one of the exceptions above
        // was caught.
        return false;
    }
}
