package onyx.core.labels;

import java.awt.Dimension;
import java.awt.Point;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

import onyx.core.labels.ISourceLabel.Location;
import onyx.core.padding.Padding;
import onyx.core.printer.PrinterSettings;
import onyx.core.source.ISource;
import onyx.core.source.ISourceTile;
import onyx.core.source.sourcelabel.SourceLabelInfo;
import onyx.core.source.variabledata.TextAnnotationProperties;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.UnitConvert;

/**
 * This class is a text label which can be applied above or below a source image.
 */
@LanguageResourceKey("core/labels")
public class TextSourceLabel implements Cloneable, ITextSourceLabel {
    public static final String FILTER_ID = "TextSourceLabel";

    // filter data members

    /** filter label setttings */
    private boolean enableLabels;
    private TextAnnotationProperties properties;

    /** label location relative to image */
    private Location labelLocation;
    /** label distance between image and label */
    private int labelDistance;
    /** gets the user comment for the label */
    private String comment;
    /** gets a flag to display the image file name */
    private boolean imageName;
    /** gets a flag to display the current date / time */
    private boolean dateTime;
    /** gets a flag to display the image width and height */
    private boolean widthHeight;
    /** gets a flag to display the row and column position */
    private boolean rowCol;
    /** gets a flag to display the copy count */
    private boolean copyCount;
    /** gets a flag to display the source profile name */
    private boolean profiles;
    /** gets a flag to display the print mode */
    private boolean printMode;

    // internal settings

    /** width/height of image (used for metadata) */
    private Dimension imageSizeMM;
    /** row/column position (used for metadata) */
    private Point rowColumnPosition;
    /** copy index / total copies (used for metadata) */
    private Point copyInfo;

    /**
     * Creates an uninitialized text source label.
     */
    public TextSourceLabel() {
        this.enableLabels = false;
        this.properties = new TextAnnotationProperties();

        this.labelLocation = ISourceLabel.Location.BOTTOM;
        this.labelDistance = 0;
        this.comment = ""; //$NON-NLS-1$
        this.imageName = true;
        this.dateTime = true;
        this.widthHeight = true;
        this.rowCol = false;
        this.copyCount = false;
        this.profiles = false;
        this.printMode = false;

        // Row, column and copy default to 1 so a label can render before any tile data arrives.
        // imageSizeMM stays null until setImageSize is called, and the size element is skipped
        // while it is null.
        this.rowColumnPosition = new Point(1, 1);
        this.copyInfo = new Point(1, 1);
    }

    /**
     * Creates a new TextSourceLabel object.
     *
     * @param info the source label info
     */
    public TextSourceLabel(SourceLabelInfo info) {
        this.enableLabels = info.isEnableLabels();
        // The properties are copied from the info so that later placement edits do not write back
        // into it. rowColumnPosition and copyInfo stay null here, so their elements are skipped
        // until getAnnotation sets them.
        this.properties = new TextAnnotationProperties(info.getProperties());

        this.labelLocation = info.getLabelLocation();
        this.labelDistance = info.getLabelDistance();
        this.comment = info.getComment();
        this.imageName = info.displayImageName();
        this.dateTime = info.displayDateTime();
        this.widthHeight = info.displayWidthHeight();
        this.rowCol = info.displayRowCol();
        this.copyCount = info.displayCopyCount();
        this.profiles = info.displayProfiles();
        this.printMode = info.displayPrintMode();
    }

    /**
     * Sets whatever or not the filter is enabled.
     *
     * @param enable true to enable, false otherwise
     */
    public void setEnableLabels(boolean enable) {
        this.enableLabels = enable;
    }

    /**
     * Determines if the filter is enabled.
     *
     * @return true if the filter is enabled, false otherwise
     */
    public boolean isEnableLabels() {
        return this.enableLabels;
    }

    /**
     * Gets the label text properties.
     *
     * @return the label text properties
     */
    public TextAnnotationProperties getProperties() {
        return this.properties;
    }

    /**
     * Sets the label text properties.
     *
     * @param properties the label text properties
     */
    public void setProperties(TextAnnotationProperties properties) {
        this.properties = properties;
    }

    /**
     * Sets the position of the label on the image.
     *
     * @param location the label location
     * @see #getLabelLocation
     */
    public void setLabelLocation(Location location) {
        this.labelLocation = location;
    }

    /**
     * Gets the position of the label on the image.
     *
     * @return the label location
     * @see #setLabelLocation
     */
    public Location getLabelLocation() {
        return this.labelLocation;
    }

    /**
     * Sets the distance the label is from the image
     *
     * @param distance the label distance between image and label in mm
     * @see #getLabelDistance
     */
    public void setLabelDistance(int distance) {
        this.labelDistance = distance;
    }

    /**
     * Gets the distance between label and image
     *
     * @return the label distance between image and label in mm
     * @see #setLabelDistance
     */
    public int getLabelDistance() {
        return this.labelDistance;
    }

    /**
     * Sets the user comment for the label
     *
     * @param comment the user comment
     * @see #getComment
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Gets the user comment for the label
     *
     * @return the user comment
     * @see #setComment
     */
    public String getComment() {
        return this.comment;
    }

    /**
     * Sets a flag to display the image file name
     *
     * @param display true to display the image file name, false otherwise
     */
    public void setDisplayImageName(boolean display) {
        this.imageName = display;
    }

    /**
     * Gets a flag to display the image file name
     *
     * @return true if the image file name should be displayed, false otherwise
     */
    public boolean displayImageName() {
        return this.imageName;
    }

    /**
     * Sets a flag to display the current date / time
     *
     * @param display true to display the date / time, false otherwise
     */
    public void setDisplayDateTime(boolean display) {
        this.dateTime = display;
    }

    /**
     * Gets a flag to display the current date / time
     *
     * @return true if the date / time should be displayed, false otherwise
     */
    public boolean displayDateTime() {
        return this.dateTime;
    }

    /**
     * Sets a flag to display the image width / height
     *
     * @param display true to display the image width / height, false otherwise
     */
    public void setDisplayWidthHeight(boolean display) {
        this.widthHeight = display;
    }

    /**
     * Gets a flag to display the image width / height
     *
     * @return true if the image width / height should be displayed, false otherwise
     */
    public boolean displayWidthHeight() {
        return this.widthHeight;
    }

    /**
     * Sets a flag to display the row / column position
     *
     * @param display true to display the row / column position, false otherwise
     */
    public void setDisplayRowCol(boolean display) {
        this.rowCol = display;
    }

    /**
     * Gets a flag to display the row / column position
     *
     * @return true if the row / column position should be displayed, false otherwise
     */
    public boolean displayRowCol() {
        return this.rowCol;
    }

    /**
     * Sets a flag to display the copy info
     *
     * @param display true to display the copy info, false otherwise
     */
    public void setDisplayCopyCount(boolean display) {
        this.copyCount = display;
    }

    /**
     * Gets a flag to display the copy info
     *
     * @return true if the copy info should be displayed, false otherwise
     */
    public boolean displayCopyCount() {
        return this.copyCount;
    }

    /**
     * Sets a flag to display the source profile
     *
     * @param display true to display the source profile, false otherwise
     */
    public void setDisplayProfiles(boolean display) {
        this.profiles = display;
    }

    /**
     * Gets a flag to display the source profile
     *
     * @return true if the source profile should be displayed, false otherwise
     */
    public boolean displayProfiles() {
        return this.profiles;
    }

    /**
     * Sets a flag to display the print mode.
     *
     * @param display if true, the print mode will be displayed
     */
    public void setDisplayPrintMode(boolean display) {
        this.printMode = display;
    }

    /**
     * Gets a flag to display the print mode
     *
     * @return true if the print mode should be displayed
     */
    public boolean displayPrintMode() {
        return this.printMode;
    }

    /**
     * Sets the internal image size (mm)
     *
     * @param sizeMM the image width/height (mm)
     */
    public void setImageSize(Dimension sizeMM) {
        this.imageSizeMM = sizeMM;

        // Keeps the annotation width tied to the image width, so a label wraps or aligns to the
        // image it belongs to. sizeMM must not be null, and properties must already exist.
        this.properties.placement.width = this.imageSizeMM.width;
    }

    /**
     * Sets the row/column position (used for metadata)
     *
     * @param position the row/column position
     */
    public void setRowColumnPosition(Point position) {
        this.rowColumnPosition = position;
    }

    /**
     * Sets the internal copy info
     *
     * @param info the copy index / total copies
     */
    public void setCopyInfo(Point info) {
        this.copyInfo = info;
    }

    /**
     * Builds the label text from the enabled label elements.
     *
     * @param source the source the label belongs to
     * @return the label text
     */
    private String getLabelText(ISource source) {
        String label = ""; //$NON-NLS-1$
        // getComment must not be null, or length() throws; the info constructor copies whatever
        // the SourceLabelInfo returns.
        if (this.getComment().length() > 0) {
            label = this.getComment();
        }

        // add image file name information
        if (this.displayImageName()) {
            // Each element is separated by a single space only when something precedes it, so the
            // text never starts with a space.
            if (label.length() > 0) {
                label += " "; //$NON-NLS-1$
            }
            label += "[" + getString("image") + " " + source.getInputFile().getName() + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }

        // add date / time information
        if (this.displayDateTime()) {
            if (label.length() > 0) {
                label += " "; //$NON-NLS-1$
            }

            // Uses the default locale's short formats and one Calendar snapshot, so the date and
            // the time come from the same instant and change on every rendering.
            DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
            DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
            Calendar cal = Calendar.getInstance();
            label += "[" + getString("date") + " " + dateFormatter.format(cal.getTime()) + ", " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    getString("time") + " " + timeFormatter.format(cal.getTime()) + "]"; //$NON-NLS-1$ //$NON-NLS-2$
        }

        // add image size information
        if (this.displayWidthHeight() && (this.imageSizeMM != null)) {
            // add a space between elements
            if (label.length() > 0) {
                label += " "; //$NON-NLS-1$
            }

            DecimalFormat decimalFormat = new DecimalFormat();
            // The "precision" property must be present and parse as an integer; otherwise
            // Integer.parseInt throws and no label is produced. The same value fixes both the
            // minimum and the maximum fraction digits, so a precision of 2 always prints 1.50 and
            // never 1.5.
            int precision = Integer.parseInt(OnyxApp.getProperty("precision")); //$NON-NLS-1$
            decimalFormat.setMinimumFractionDigits(precision);
            decimalFormat.setMaximumFractionDigits(precision);

            // examine the preferences settings to determine metric / imperial
            String width;
            String height;
            if (Boolean.parseBoolean(OnyxApp.getProperty("metric"))) { //$NON-NLS-1$
                // Divides the stored size by 1000 before printing it with the "cm" suffix, so the
                // displayed number depends on that scale of the stored Dimension.
                width = decimalFormat.format(this.imageSizeMM.getWidth() / 1000.0) + " cm"; //$NON-NLS-1$
                height = decimalFormat.format(this.imageSizeMM.getHeight() / 1000.0) + " cm"; //$NON-NLS-1$
            } else {
                width = decimalFormat.format(UnitConvert.mm2inches(this.imageSizeMM.width)) + " in"; //$NON-NLS-1$
                height = decimalFormat.format(UnitConvert.mm2inches(this.imageSizeMM.height)) + " in"; //$NON-NLS-1$
            }

            label += "[" + getString("width") + " " + width + ", " + getString("height") + " " + height + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        }

        // add row / column information
        if (this.displayRowCol() && (this.rowColumnPosition != null)) {
            // add a space between elements
            if (label.length() > 0) {
                label += " "; //$NON-NLS-1$
            }

            // x is written as the row and y as the column, following the Point filled from
            // tile.getIndex().
            label += "[" + getString("row") + " " + this.rowColumnPosition.x + ", " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    getString("column") + " " + this.rowColumnPosition.y + "]"; //$NON-NLS-1$ //$NON-NLS-2$
        }

        // add copy count information
        if (this.displayCopyCount() && (this.copyInfo != null)) {
            // add a space between elements
            if (label.length() > 0) {
                label += " "; //$NON-NLS-1$
            }

            // Only the total from copyInfo.y is shown; the copy index in x is not displayed.
            label += "[" + getString("copies") + " " + this.copyInfo.y + "]"; //$NON-NLS-1$ //$NON-NLS-2$
        }

        // add source profile information
        if (this.displayProfiles()) {
            // add a space between elements
            if (label.length() > 0) {
                label += " "; //$NON-NLS-1$
            }

            label += "[" + getString("profiles") + " "; //$NON-NLS-1$ //$NON-NLS-2$

            String ccxData = source.getCCXData().toString();
            // An empty profile string is shown as the localized word for none, not as empty
            // brackets.
            if (ccxData.length() > 0) {
                label += ccxData;
            } else {
                label += getString("none"); //$NON-NLS-1$
            }

            label += "]"; //$NON-NLS-1$
        }

        if (this.displayPrintMode()) {
            // add a space between elements
            if (label.length() > 0) {
                label += " "; //$NON-NLS-1$
            }

            PrinterSettings printerSettings = source.getPlacementTarget().getPrinterSettings();

            label += "[" + getString("printer") + " " + printerSettings.getPrinterName() + ", "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            label += getString("media") + " " + printerSettings.getMediaName() + ", "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            label += getString("mode") + " " + printerSettings.getModeName() + ", "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            Resolution printResolution = printerSettings.getPrintResolution();
            String printRes;
            // A non-empty alias is preferred over the numeric resolution text.
            if (printResolution.getAlias() != null && printResolution.getAlias().length() > 0) {
                printRes = printResolution.getAlias();
            } else {
                printRes = printResolution.toString();
            }

            label += getString("resolution") + " " + printRes + ", "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            label += getString("dot_pattern") + " " + printerSettings.getDotPattern() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
        }

        return label;
    }

    /**
     * Gets a string from the resource provider
     *
     * @param key the property key to lookup
     * @return the string for the specified property key
     */
    private String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(getClass(), key);
    }

    /**
     * Creates the annotation for this source label.
     *
     * @param source the source that the label will be added to
     * @param res the image resolution, <code>Resolution</code> object
     * @param x the label x component in mm, positive values are to the right
     * @param y the label y component in mm, positive values are down
     * @param dimension the image dimensions
     * @param tile the source tile
     * @return the annotation for this source label, an <code>Annotation</code> object
     */
    public synchronized Annotation getAnnotation(ISource source, Resolution res, int x, int y, ImageDimension dimension,
            ISourceTile tile) {
        // The metadata fields are refreshed on every call before the text is built, because one
        // label instance is reused across tiles; synchronization keeps these shared fields from
        // being mixed between concurrent tiles.
        setImageSize(new Dimension(dimension.getWidthmm(), dimension.getHeightmm()));
        setRowColumnPosition(tile.getIndex());
        setCopyInfo(new Point(tile.getCopy(), tile.getSourcePage().getNumCopies()));
        properties.placement.x = x;
        properties.placement.y = y;
        // Repeats what setImageSize already assigned; the placement width follows the image width
        // in mm.
        properties.placement.width = imageSizeMM.width;

        // The label text is built after the per-tile fields are set, so the size, row and column,
        // and copy data belong to this tile.
        Annotation annotation = properties.getAnnotation(getLabelText(source), res);

        return annotation;
    }

    @Override
    public TextSourceLabel clone() {
        try {
            TextSourceLabel clone = (TextSourceLabel) super.clone();

            // properties is copied so the clone gets its own placement, because getAnnotation
            // mutates placement. The Points are copied too, while imageSizeMM is shared, which is
            // harmless because setImageSize replaces it rather than mutating it.
            clone.properties = this.properties.clone();

            if (this.rowColumnPosition != null) {
                clone.rowColumnPosition = (Point) this.rowColumnPosition.clone();
            }
            if (this.copyInfo != null) {
                clone.copyInfo = (Point) this.copyInfo.clone();
            }

            return clone;
        } catch (CloneNotSupportedException e) {
            // This cannot happen because the class implements Cloneable.
            throw new InternalError();
        }
    }

    @Override
    public synchronized Annotation getAnnotation(ImageDimension dimension, ISourceTile tile, Padding padding) {
        // A null padding is treated as no padding, so the sums below never dereference null.
        if (padding == null) {
            padding = new Padding(0, 0, 0, 0);
        }

        Resolution res = dimension.getResolution();

        setImageSize(new Dimension(dimension.getWidthmm(), dimension.getHeightmm()));
        setRowColumnPosition(tile.getIndex());
        setCopyInfo(new Point(tile.getCopy(), tile.getSourcePage().getNumCopies()));

        int x = 0;
        int y = 0;
        switch (getLabelLocation()) {
            case TOP:
                // A TOP label starts at y 0, the top edge of the padded area; getPadding reserves
                // its height there.
                x = padding.getLeftPad();
                y = 0;
                break;
            case RIGHT:
            // LEFT and RIGHT deliberately fall through to the same placement as BOTTOM.
            case LEFT:
            case BOTTOM:
                x = padding.getLeftPad();
                // Places the label under the image: the top pad plus the label distance plus the
                // image height, in mm. For example, a top pad of 10, a
                // distance of 5 and a height of 100 put y at 115.
                y = padding.getTopPad() + getLabelDistance() + dimension.getHeightmm();
                break;
        }

        // retrieve annotation
        return getAnnotation(tile.getSource(), res, x, y, dimension, tile);
    }

    @Override
    public synchronized Padding getPadding(ImageDimension dimension, ISourceTile tile) {
        // A disabled label reserves no space. getAnnotation does not check this flag.
        if (!isEnableLabels()) {
            return new Padding(0, 0, 0, 0);
        }

        Resolution res = dimension.getResolution();

        setImageSize(new Dimension(dimension.getWidthmm(), dimension.getHeightmm()));
        setRowColumnPosition(tile.getIndex());
        setCopyInfo(new Point(tile.getCopy(), tile.getSourcePage().getNumCopies()));

        // Measures the label by building the full annotation at the origin and taking its pixel
        // height, converted to mm with the Y resolution, then adds the label distance. For
        // example, 120 px at 300 dpi is about 10.2 mm, and with a 5 mm distance that gives about
        // 15.2 mm, truncated to 15 by the int casts below.
        double labelSize = res.pixels2mmY(getAnnotation(tile.getSource(), res, 0, 0, dimension, tile).getPlacement().height) + getLabelDistance();
        Padding padding = null;
        switch (getLabelLocation()) {
            // add padding to top
            case TOP:
                // The first Padding argument is the top pad here, which matches how getAnnotation
                // reads getTopPad; the result is truncated toward zero, so fractional millimetres
                // of label height are dropped.
                padding = new Padding((int) labelSize, 0, 0, 0);
                break;
            // add padding to bottom
            default:
                // Every location other than TOP, including LEFT and RIGHT, pads the second Padding
                // argument, so these labels are always stacked below the image, consistent with
                // the placement in getAnnotation.
                padding = new Padding(0, (int) labelSize, 0, 0);
                break;
        }

        return padding;
    }

    /**
     * {@inheritDoc}
     *
     * <p>Gets the name of the source label</p>
     */
    @Override
    public String toString() {
        return ResourceProvider.Factory.getInstance().getString(getClass(), "text_source_label");
    }
}
