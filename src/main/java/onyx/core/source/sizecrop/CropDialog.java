/*
 * Lets the user choose a crop for a source page in two ways: by dragging on a scaled preview in
 * CropPanel, or by typing left, top, width and height into four InchEdit spinners. The crop is
 * held in percentCrop as fractions from 0 to 1 of the image, copied from the page at start.
 * CropPanel keeps the pixel rectangle cropLeft..cropBottom in step with those fractions, and both
 * sides call updateSpinners after every change. stateChanged turns spinner edits back into
 * fractions. On accept the fractions are committed, clamped and written to the page; display units
 * and precision follow app properties and are reapplied when an admin settings message arrives.
 */
package onyx.core.source.sizecrop;

import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.image.RenderedImage;
import java.text.ParseException;

import javax.media.jai.PlanarImage;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

import onyx.core.source.ISourcePage;
import onyx.core.source.ISourceToolUtilities;
import onyx.core.source.SourceRenderHint;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.DoubleRect;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.JAICreator;

/**
 * Acts as its own change listener, messenger subscriber and dialog button listener. CropPanel
 * reads and writes the package-private fields below directly, so they are state shared by the two
 * classes.
 */
@LanguageResourceKey("core/sourcetool/sizecrop")
public class CropDialog extends BasicDialog implements ActionListener, ChangeListener, ISubscriber,
        BasicDialog.DialogListener
{
    private CropPanel cropPanel;
    /**
     * Inclusive pixel bounds of the drawn preview inside CropPanel; set at first in initializeUI
     * and recomputed by CropPanel.initSize on the first paint.
     */
    int imageLeft, imageRight, imageTop, imageBottom;
    /**
     * Inclusive pixel bounds of the crop rectangle in CropPanel coordinates, hence the -1 when
     * converting from the right and bottom fractions.
     */
    int cropLeft, cropRight, cropTop, cropBottom;
    /**
     * Pixel size of the scaled preview icon, used to convert between fractions and pixels.
     */
    int imageWidth, imageHeight;
    // use value object, rather than cropPanel.getValue(), so a cancel will not
    // change the original crop
    DoubleRect percentCrop = new DoubleRect();
    /**
     * Last mouse position during a drag, used as the anchor for the next move delta; -1 until the
     * first press.
     */
    int mouseX = -1, mouseY = -1;
    /**
     * Set by getCropLocation when the point is inside the crop rectangle; CropPanel moves the crop
     * only when this is true and no edge was hit.
     */
    boolean cropDragging = false;

    private InchEdit leftSpinner;

    private InchEdit topSpinner;

    private InchEdit widthSpinner;

    private InchEdit heightSpinner;
    /**
     * Same as originalImage's size; stateChanged divides spinner values by it to get fractions.
     */
    private ImageDimension imageSize;

    // allows for suppression of events from changing the spinners during a programmatic
    // update of the spinner value
    private boolean updating;

    /**
     * Grayed copy of the preview, painted under the full-colour crop area.
     */
    Image shadedImage;

    private ISourcePage sourcePage;

    /**
     * Soft-proofed, uncropped page image; its size, not the preview's pixel size, drives the
     * spinner values.
     */
    final private ISourceImage originalImage;

    // minimum crop width and height
    int minDx, minDy;

    /**
     * Bounding box the preview is scaled into; CropPanel's 400 by 400 preferred size matches it.
     */
    private static final int MAX_WIDTH = 400;
    private static final int MAX_HEIGHT = 400;

    /**
     * Order matters here: initializeUI needs the preview icon, and updateSpinners and
     * setDisplayUnits need the spinners that initializeUI creates.
     */
    public CropDialog(final ISourcePage sourcePage, final ISourceToolUtilities utilities)
    {
        super(true);
        this.sourcePage = sourcePage;

        // uses the original image, noncropped
        if (sourcePage.hasPreviewImage())
        {
            ISourceImage tempImage = utilities.applySoftProof(
                    sourcePage.getUnRenderedSourceImage(SourceRenderHint.PREVIEW));
            ImageDimension tempSize = tempImage.getSize();
            // A preview larger than 3000 pixels on either side is replaced by the thumbnail
            // rendition before scaling.
            if (tempSize.getHeightPixels() > 3000 || tempSize.getWidthPixels() > 3000)
            {
                originalImage = utilities.applySoftProof(
                        sourcePage.getUnRenderedSourceImage(SourceRenderHint.THUMBNAIL));
            }
            else
            {
                originalImage = tempImage;
            }
            imageSize = originalImage.getSize();
        }
        else
        {
            originalImage = utilities.applySoftProof(
                    sourcePage.getUnRenderedSourceImage(SourceRenderHint.THUMBNAIL));
            imageSize = originalImage.getSize();
        }
        // creates scaled JAI image, converts it to an image
        int scaleWidth = 0, scaleHeight = 0;
        ImageIcon ii = null;
        ImageDimension size = originalImage.getSize();
        RenderedImage ri = originalImage.getPlanarImage();
        if (ri != null)
        {
            double width, height;
            // Each side is multiplied by its display scale, so the aspect ratio used for fitting
            // follows that scale on each axis.
            width = ri.getWidth() * size.getDisplayScaleX();
            height = ri.getHeight() * size.getDisplayScaleY();
            // The longer side becomes 400 and the other keeps the ratio; 600 by 300 gives 400 by
            // 200, and a square image takes the else branch at 400 by 400.
            if (width > height)
            {
                scaleWidth = MAX_WIDTH;
                scaleHeight = (int) (MAX_HEIGHT * height / width);
            }
            else
            {
                scaleWidth = (int) (MAX_WIDTH * width / height);
                scaleHeight = MAX_HEIGHT;
            }
            ri = JAICreator.createScaleOp(ri, scaleWidth, scaleHeight, null, null);
            // Soft proof is applied again to the scaled rendering before it is wrapped and turned
            // into a buffered image for the icon.
            ri = utilities.applySoftProof(ri);
            PlanarImage softProof = PlanarImage.wrapRenderedImage(ri);
            ii = new ImageIcon(ImageUtil.planarToBufferedImage(softProof));
        }

        // transfers existing values from the sourcePage, so they can be adjusted
        initializeUI(ii);
        this.updateSpinners();
        this.setDisplayUnits();

        // initializes the dialog box
        this.setTitle(getString("crop_button"));
        this.setResizable(false);
        this.setAcceptVisible(true);
        this.setCancelVisible(true);
        this.setDefaultButton(0);
        this.setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
        // Routes the accept, cancel and help buttons to this object's methods.
        this.setListener(this);
        
        // listens for admin change in units
        Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
    }

    /**
     * Builds the preview panel and the spinner grid, sets spinner limits from the page size, its
     * magnification and the smallest_image_size property, and seeds percentCrop and the pixel crop
     * from the page's current crop.
     */
    private void initializeUI(ImageIcon imageIcon)
    {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new StackedBorderLayout(0, 10));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // The property is parsed as a double and truncated, so a value such as 1270.9 becomes
        // 1270.
        String sminImageSize = OnyxApp.getProperty("smallest_image_size", "1270");
        int minImageSize = new Double(sminImageSize).intValue();

        cropPanel = new CropPanel(this, imageIcon);

        // add the crop spinners
        // wraps crop spinners in a panel
        JPanel spinnerWrapperPanel = new JPanel();
        spinnerWrapperPanel.setOpaque(true);
        spinnerWrapperPanel.setLayout(new StackedBorderLayout());

        // Creates a panel to hold the spinners, set a border and add events.
        JPanel spinnerPanel = new JPanel();
        spinnerPanel.setOpaque(true);
        spinnerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                BorderFactory.createEmptyBorder(10, 10, 10, 10)));

        // The four column constraints with wrap give two rows: left and width, then top and
        // height.
        MigLayout layout = new MigLayout("wrap, fillx", "[]10[]20[]10[]", "[][]");
        spinnerPanel.setLayout(layout);

        // left spinner
        spinnerPanel.add(new JLabel(getString("left")));
        leftSpinner = ToolPanelUI.getInchEdit();
        // The left offset may go only as far as still leaves the smallest image size; with the
        // default 1270 and a magnified width of 25400 the maximum is (25400 - 1270) / 2540 = 9.5.
        leftSpinner.setMaximum((sourcePage.getOriginalSize().getWidthmm() * sourcePage.getMagnification().x - minImageSize) / 2540.0);
        leftSpinner.addChangeListener(this);
        spinnerPanel.add(leftSpinner);

        // width spinner
        spinnerPanel.add(new JLabel(getString("width_colon")));
        widthSpinner = ToolPanelUI.getInchEdit();
        // Width and height cannot go below the smallest image size; the default 1270 gives 0.5.
        widthSpinner.setMinimum(minImageSize / 2540.0);
        widthSpinner.addChangeListener(this);
        spinnerPanel.add(widthSpinner);

        // top spinner
        spinnerPanel.add(new JLabel(getString("top")));
        topSpinner = ToolPanelUI.getInchEdit();
        // Top is bounded like left, using the height and the y magnification.
        topSpinner.setMaximum((sourcePage.getOriginalSize().getHeightmm() * sourcePage.getMagnification().y - minImageSize) / 2540.0);
        topSpinner.addChangeListener(this);
        spinnerPanel.add(topSpinner);

        // height spinner
        spinnerPanel.add(new JLabel(getString("height_colon")));
        heightSpinner = ToolPanelUI.getInchEdit();
        heightSpinner.setMinimum(minImageSize / 2540.0);
        heightSpinner.addChangeListener(this);
        spinnerPanel.add(heightSpinner);

        spinnerWrapperPanel.add(spinnerPanel, "Center");

        if (cropPanel != null)
        {
            mainPanel.add(cropPanel, "Center");
            mainPanel.add(spinnerWrapperPanel, "South");

            this.setView(mainPanel);

            // These bounds are only a start: CropPanel.initSize replaces them on the first paint,
            // centring the image in the panel.
            Insets insets = mainPanel.getBorder().getBorderInsets(cropPanel);
            int w = insets.left;
            int h = insets.top;

            imageLeft = cropPanel.getX() + w;
            imageTop = cropPanel.getY() + h;
            imageRight = imageLeft + cropPanel.getPreferredSize().width - 1;
            imageBottom = imageTop + cropPanel.getPreferredSize().height - 1;

            // Right and bottom fractions are exclusive, so one pixel is taken off; with imageLeft
            // 0, imageWidth 400 and fractions 0.25 to 0.75 the crop spans pixels 100 to 299.
            percentCrop = new DoubleRect(sourcePage.getCrop());
            cropLeft = (int) (imageLeft + percentCrop.left * imageWidth);
            cropRight = (int) (imageLeft + percentCrop.right * imageWidth - 1);
            cropTop = (int) (imageTop + percentCrop.top * imageHeight);
            cropBottom = (int) (imageTop + percentCrop.bottom * imageHeight - 1);
        }
    }
    
    /**
     * Applies the unit and decimal precision app properties to all four spinners; called at start
     * and again on each admin settings message.
     */
    private void setDisplayUnits()
    {
        // sets metric parameters
        if (Boolean.parseBoolean(OnyxApp.getProperty("metric")))
        {
            leftSpinner.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
            topSpinner.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
            widthSpinner.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
            heightSpinner.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
        }
        else
        {
            leftSpinner.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
            topSpinner.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
            widthSpinner.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
            heightSpinner.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
        }

        // sets the precision, default is 1 digit
        String sprecision = OnyxApp.getProperty("precision");
        int precision;
        if (sprecision != null)
        {
            precision = Integer.parseInt(sprecision);
        }
        else
        {
            precision = 1;
            // Writes the default back so the property exists for later readers.
            OnyxApp.setProperty("precision", "1");
        }
        leftSpinner.setPrecision(precision);
        topSpinner.setPrecision(precision);
        widthSpinner.setPrecision(precision);
        heightSpinner.setPrecision(precision);
    }

    /**
     * Only admin settings changes are handled, by reapplying units and precision to the open
     * spinners.
     */
    @Override
    public void receiveMessage(final Object source, final Message message)
    {
        if (message instanceof AdminSettingsChangedMessage)
        {
            setDisplayUnits();
        }
    }

    /**
     * Commits any typed text first so its change events can still update percentCrop, then clamps
     * and orders the fractions and writes them to the page. sourcePage is cleared only after
     * setCrop, which still needs it.
     */
    @Override
    public void accept()
    {
        commitValues();
        validatePercentCrop();
        setCrop();
        sourcePage = null;
        dispose();
    }

    /**
     * Leaves the page's crop untouched, since edits went only to the percentCrop copy.
     */
    @Override
    public void cancel()
    {
        sourcePage = null;
        dispose();
    }

    @Override
    public void help()
    {
    }

    /**
     * Each spinner commits on its own, so text that fails to parse in one does not stop the
     * others.
     */
    private void commitValues()
    {
        try
        {
            leftSpinner.commitEdit();
        }
        catch (ParseException ex)
        {
        }
        try
        {
            topSpinner.commitEdit();
        }
        catch (ParseException ex)
        {
        }
        try
        {
            widthSpinner.commitEdit();
        }
        catch (ParseException ex)
        {
        }
        try
        {
            heightSpinner.commitEdit();
        }
        catch (ParseException ex)
        {
        }
    }

    /**
     * Hit-tests a panel point against the crop rectangle with a 3-pixel tolerance and returns the
     * grabbed edge or corner, or null when no edge is near. As a side effect it sets cropDragging,
     * so mouse moves update that flag too.
     */
    final CropLocation getCropLocation(int x, int y)
    {

        int dp = 3;
        CropLocation cropLoc = null;
        boolean dragNorth = false;
        boolean dragEast = false;
        boolean dragSouth = false;
        boolean dragWest = false;
        if (x >= cropLeft && x <= cropRight && y >= cropTop && y <= cropBottom)
        {   // dragging selection
            cropDragging = true;
        }
        else
        {
            cropDragging = false;
        }
        // finds which edges are near the point
        if (x >= cropLeft - dp && x <= cropLeft + dp)
        {
            dragWest = true;
        }
        if (x >= cropRight - dp && x <= cropRight + dp)
        {
            dragEast = true;
        }
        if (y >= cropTop - dp && y <= cropTop + dp)
        {
            dragNorth = true;
        }
        if (y >= cropBottom - dp && y <= cropBottom + dp)
        {
            dragSouth = true;
        }
        if (dragNorth || dragSouth || dragWest || dragEast)
        {
            // West is checked before east and north before south, so on a crop narrower than the
            // tolerance the left and top edges win; cropLeft 100, cropTop 50 and a point at 102,
            // 48 give CROP_NW.
            if (dragWest)
            {
                if (dragNorth)
                {
                    cropLoc = CropLocation.CROP_NW;
                }
                else if (dragSouth)
                {
                    cropLoc = CropLocation.CROP_SW;
                }
                else
                {
                    cropLoc = CropLocation.CROP_W;
                }
            }
            else if (dragEast)
            {
                if (dragNorth)
                {
                    cropLoc = CropLocation.CROP_NE;
                }
                else if (dragSouth)
                {
                    cropLoc = CropLocation.CROP_SE;
                }
                else
                {
                    cropLoc = CropLocation.CROP_E;
                }
            }
            else if (dragNorth)
            {
                cropLoc = CropLocation.CROP_N;
            }
            else if (dragSouth)
            {
                cropLoc = CropLocation.CROP_S;
            }
        }
        return cropLoc;
    }

    /**
     * Converts the one edited spinner back into a fraction of the page image and clamps it to the
     * image and the minimum size. It then rebuilds the pixel crop and rewrites every spinner from
     * percentCrop.
     */
    public void stateChanged(ChangeEvent e)
    {
        if (sourcePage == null) return; // ignores events once the dialog has been closed
        // prevents writing to the spinners while they're being updated.
        if (!updating)
        {
            if (e.getSource() == widthSpinner)
            {
                // converts the cropped width back to a fraction of the image width
                percentCrop.right = percentCrop.left + getValue(widthSpinner) / sourcePage.getMagnification().x / imageSize.getWidthmm();
                // Past the image edge, right is pinned at 1 and the spinner shows the remaining
                // width at this magnification.
                if (percentCrop.right > 1)
                {
                    percentCrop.right = 1;
                    setValue(widthSpinner, (imageSize.getWidthmm() - percentCrop.left * imageSize.getWidthmm()) * sourcePage.getMagnification().x);
                }
                if (getValue(widthSpinner) / sourcePage.getMagnification().x < minDx)
                {
                    setValue(widthSpinner, minDx * sourcePage.getMagnification().x);
                }
            }
            else if (e.getSource() == heightSpinner)
            {
                // A height edit moves the bottom edge the same way, using the y magnification and
                // the image height.
                percentCrop.bottom = percentCrop.top + getValue(heightSpinner) / sourcePage.getMagnification().y / imageSize.getHeightmm();
                if (percentCrop.bottom > 1)
                {
                    percentCrop.bottom = 1;
                    setValue(heightSpinner, (imageSize.getHeightmm() - percentCrop.top * imageSize.getHeightmm()) * sourcePage.getMagnification().y);
                }
                if (getValue(heightSpinner) / sourcePage.getMagnification().y < minDy)
                {
                    setValue(heightSpinner, minDy * sourcePage.getMagnification().y);
                }
            }
            else if (e.getSource() == topSpinner)
            {
                // adjusts the top offset back to a value from 0 - 1
                percentCrop.top = getValue(topSpinner) / sourcePage.getMagnification().y / imageSize.getHeightmm();
                // A negative top is pinned to 0 and the spinner reset to match.
                if (percentCrop.top < 0)
                {
                    percentCrop.top = 0;
                    setValue(topSpinner, 0);
                }
                // If the edit leaves less than minDy between top and bottom, the top spinner is
                // set back to bottom minus minDy.
                if ((percentCrop.bottom - percentCrop.top) * imageSize.getHeightmm() < minDy)
                {
                    setValue(topSpinner, (percentCrop.bottom * imageSize.getHeightmm() - minDy) * sourcePage.getMagnification().y);
                }
            }
            else if (e.getSource() == leftSpinner)
            {
                // adjusts the left offset to a ratio among (0 - 1);
                percentCrop.left = getValue(leftSpinner) / sourcePage.getMagnification().x / imageSize.getWidthmm();
                // Left works like top, on the x axis, against the right edge and minDx.
                if (percentCrop.left < 0)
                {
                    percentCrop.left = 0;
                    setValue(leftSpinner, 0);
                }
                if ((percentCrop.right - percentCrop.left) * imageSize.getWidthmm() < minDx)
                {
                    setValue(leftSpinner, (percentCrop.right * imageSize.getWidthmm() - minDx) * sourcePage.getMagnification().x);
                }
            }
            // updateCrop recomputes the pixel rectangle from percentCrop and clamps it to the
            // drawn image; percentCrop itself is not changed by it.
            cropPanel.updateCrop();
            // validates the crop, then updates the spinner values based on the validated
            // crop
            updateSpinners();
            cropPanel.repaint();
        }
    }

    /**
     * Each value is the page image size times the fraction, truncated to a whole number and then
     * multiplied by magnification; width 1000, left 0.1234 and magnification 2 show 246. Because
     * of the truncation the spinners can differ slightly from percentCrop.
     */
    protected void updateSpinners()
    {
        // recalculates the spinner values to fit what will be a final cropped image
        updating = true;
        int left = (int) (originalImage.getSize().getWidthmm() * percentCrop.left);
        int top = (int) (originalImage.getSize().getHeightmm() * percentCrop.top);
        int width = (int) (originalImage.getSize().getWidthmm() * (percentCrop.right - percentCrop.left));
        int height = (int) (originalImage.getSize().getHeightmm() * (percentCrop.bottom - percentCrop.top));
        setValue(leftSpinner, left * sourcePage.getMagnification().x);
        setValue(topSpinner, top * sourcePage.getMagnification().y);
        setValue(widthSpinner, width * sourcePage.getMagnification().x);
        setValue(heightSpinner, height * sourcePage.getMagnification().y);
        updating = false;
    }

    /**
     * Only the outer sides are clamped: left and top to at least 0, right and bottom to at most 1.
     * An inverted pair is swapped, so top 0.7 and bottom 0.3 become 0.3 and 0.7, and a zero-size
     * pair resets that axis to the full 0 to 1 range.
     */
    private void validatePercentCrop()
    {
// checks for everything being off the page
        if (percentCrop.left < 0)
        {
            percentCrop.left = 0;
        }
        if (percentCrop.top < 0)
        {
            percentCrop.top = 0;
        }
        if (percentCrop.right > 1)
        {
            percentCrop.right = 1;
        }
        if (percentCrop.bottom > 1)
        {
            percentCrop.bottom = 1;
        }

        // reverses direction
        if (percentCrop.bottom < percentCrop.top)
        {
            double pBot = percentCrop.bottom;
            percentCrop.bottom = percentCrop.top;
            percentCrop.top = pBot;
        }
        else if (percentCrop.bottom == percentCrop.top)
        {
            // if the top and bottom are equal, resets the crop to the full height
            percentCrop.top = 0;
            percentCrop.bottom = 1;
        }
        if (percentCrop.right < percentCrop.left)
        {
            double pRight = percentCrop.right;
            percentCrop.right = percentCrop.left;
            percentCrop.left = pRight;
        }
        else if (percentCrop.right == percentCrop.left)
        {
            // if the right and left are equal, resets the crop to the full width
            percentCrop.left = 0;
            percentCrop.right = 1;
        }
    }

    /**
     * Runs only from accept, after validatePercentCrop has ordered and clamped the fractions.
     */
    private void setCrop()
    {
        sourcePage.setCrop(percentCrop);
    }

    private void setValue(InchEdit spinner, double value)
    {
        spinner.setmmValue(value);
    }

    private double getValue(InchEdit spinner)
    {
        return spinner.getmmValue();
    }
    
    /**
     * Looks up localized text with CropDialog as the resource owner.
     */
    private String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(CropDialog.class, key);
    }
}
