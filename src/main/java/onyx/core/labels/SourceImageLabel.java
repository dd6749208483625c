/*
 * Builds the one-line text shown with a source image from a user comment, the job name, the
 * current date and time, the image size and the printer mode, each part switched on by its own
 * condition. The setters flip the flags, and setMode supplies the printer mode that the last part
 * reads. getLabelText then joins the enabled parts in a fixed order, each in brackets, separated
 * by single spaces, with captions looked up through ResourceProvider. The label always reports
 * bottom placement, zero extra distance and zero copy info.
 */
package onyx.core.labels;

import java.awt.Point;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.UnitConvert;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;

/**
 * <b>Title:</b> SourceImageLabel<br>
 * <b>Description:</b> Display information on the original source image<br>
 */
@LanguageResourceKey("core/labels")
public class SourceImageLabel implements ISourceLabel
{
    private String jobName; 
    private String comment; // The comment the user wants to add
    private boolean dateTime; // Add date and time to the label
    private boolean widthHeight; // Add width and height to the label
    private boolean printMode; // Add information about the printed media to the label

    private IMode mode;
    private int fontSize; // Font size in points
    private Location location;

    /**
     * Defaults are a 10-point font, date/time and print mode on, width/height off because that
     * boolean field is left false, and bottom placement, which nothing in this class changes
     * later.
     */
    public SourceImageLabel(String jobName, String comment) {
        this.jobName = jobName;
        this.comment = comment;
        fontSize = 10;
        dateTime = true;
        printMode = true;
        location = Location.BOTTOM;
    }
    
    public void setMode(IMode mode)
    {
        this.mode = mode;
    }
    
    @Override
    public int getFontSize()
    {
        return fontSize;
    }
    
    public void setFontSize(int fontSize)
    {
        this.fontSize = fontSize;
    }
    
    @Override
    public Location getLabelLocation()
    { 
        return location;
    }
    
    @Override
    public double getLabelDistance()
    {
        // Zero means SourceImageLabelFactory leaves no gap beyond the text height between the
        // image and the label.
        return 0;
    }
    
    @Override
    public String getComment()
    {    	
        return comment;
    }
    
    @Override
    public Point getCopyInfo()
    {
        return new Point(0, 0);
    }
    
    @Override
    public String getLabelText(double width, double height)
    {
        // The comment must not be null, because its length is read without a check; an empty
        // comment makes the text start with the next enabled part.
        String labelText = "";
        
        // Add information according to how the user set the options
        if(getComment().length() > 0)
            labelText += getComment();
        
        // A space is prefixed only when earlier text exists, so the label never begins with a
        // space; the later parts follow the same rule.
        if(displayJobName())
            labelText += (labelText.length() > 0? " ": "") + "[" + getString("job") + " " + jobName + "]";
        
        if(displayDateTime())
        {
            labelText += (labelText.length() > 0? " ": "");
            DateFormat dFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()); 
            DateFormat tFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
            // One Calendar instant feeds both formatters, so the date and the time come from the
            // same moment, each in the default locale's short style.
            Calendar cal = Calendar.getInstance();
            labelText += "[" + getString("date") + " " + dFormat.format(cal.getTime()) + ", " + getString("time") + " " + tFormat.format(cal.getTime()) + "]";            
        }
        
        if(displayWidthHeight())
        {
            labelText += (labelText.length() > 0? " ": "");
            
            DecimalFormat format = new DecimalFormat();
            
            // The precision property must parse as an integer, or parseInt throws
            // NumberFormatException. Since it sets both the minimum and the maximum, a precision
            // of 2 always prints exactly two decimals.
            int precision = Integer.parseInt(OnyxApp.getProperty("precision"));
            format.setMinimumFractionDigits(precision);
            format.setMaximumFractionDigits(precision);
            
            String widthStr = null;
            String heightStr = null;
            if(Boolean.parseBoolean(OnyxApp.getProperty("metric")))
            {
                // Metric output divides by 1000 for centimetres; for example, a width of 21000 at
                // precision 2 prints "21.00 cm".
                widthStr = format.format(width/1000.0) + " cm";
                heightStr = format.format(height/1000.0) + " cm";
            }
            else
            {
                // Imperial output truncates the value to an int before mm2inches, so any
                // fractional part is lost before the conversion.
                widthStr = format.format(UnitConvert.mm2inches((int)width)) + " in";
                heightStr = format.format(UnitConvert.mm2inches((int)height)) + " in";
            }
            
            labelText += "[" + getString("width") + " " + widthStr + ", " + getString("height") + " " + heightStr + "]";            
        }
        
        // This part appears only after setMode has supplied a mode, even when its flag is on. The
        // media, group and printer chain is then followed without null checks.
        if(mode != null && displayPrintMode())
        {
            labelText += (labelText.length() > 0? " ": "");
            IMedia mode_media = mode.getMedia();
            IMediaGroup mode_group = mode_media.getMediaGroup();
            IPrinter mode_printer = mode_group.getPrinter();
            labelText += "[" + getString("printer") + " " + mode_printer.getName() + ", " + getString("media_group") + " " + mode_group.getName() + ", " + getString("media") + " " + mode_media.getName() + ", " + getString("mode") + " " + mode.getName() + "]";
        }
        
        return labelText;
    }
    
    @Override
    public String getLabelText(ImageDimension originalSize)
    {
        // The size part uses the millimetre getters of the dimension passed in, widened to double.
        return getLabelText(originalSize.getWidthmm(), originalSize.getHeightmm());
    }    
    
    public void setDisplayDateTime(boolean displayDateTime)
    {
        this.dateTime = displayDateTime;
    }
    
    public boolean displayDateTime()
    {
        return dateTime;
    }
    
    public boolean displayJobName()
    {
        // No flag controls the job part; it appears whenever the job name is neither null nor
        // empty.
        return (jobName != null && !jobName.equals(""));
    }
    
    public void setDisplayWidthHeight(boolean displayWidthHeight)
    {
        this.widthHeight = displayWidthHeight;
    }
    
    public boolean displayWidthHeight()
    {
        return widthHeight;
    }    
    
    public void setDisplayPrintMode(boolean displayPrintMode)
    {
        this.printMode = displayPrintMode;
    }
    
    public boolean displayPrintMode() 
    {
        return printMode;
    }

    private String getString(String key)
    {
        // Each caption is resolved on every call through the resource provider, keyed by this
        // class and the given key.
        return ResourceProvider.Factory.getInstance().getString(getClass(), key);
    }
}
