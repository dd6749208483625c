package onyx.core.marks;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.CannotResolveClassException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.media.jai.Interpolation;
import javax.media.jai.PlanarImage;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.jcip.annotations.GuardedBy;

import onyx.core.marks.messages.CustomCropMarkDeletedMessage;
import onyx.core.marks.messages.CustomCropMarkUpdatedMessage;
import onyx.core.source.ImageInfo;
import onyx.core.thumbnails.ThumbnailManager;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.controls.cache.PersistenceException;
import onyx.framework.controls.dialogs.ConfirmDialog;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messenger.Messenger;
import onyx.framework.security.Definitions.LayoutFeature;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;

/**
 * This is the provider for Custom Crop Marks.
 * <P>
 * Custom Marks allows users to define their own marks to be used, as opposed to
 * default Onyx marks.
 * <P>
 * CustomMarkProvider is composed of these main parts:
 * <UL>
 * <LI>CustomMarkManagementProxy: controls Mark management options</LI>
 * <LI>AddMarkDialog/MarkConfigDialog: controls when a user adds or configures a
 * mark</LI>
 * </UL>
 */
@LanguageResourceKey("core/marks")
public class CustomMarkProvider implements IVisualProxyProvider {
    public static final UIProperty CUSTOM_MARK_UI = new UIProperty("onyx.core.marks.CustomMarkProvider.CUSTOM_MARK_UI"); //$NON-NLS-1$
    
    private static final String CUSTOM_MARK_SETTINGS = "Custom Mark Settings";
    /** The filename for the XML file where settings for custom marks are stored in */
    private static final String CUSTOM_MARK_SETTINGS_FILE = "CustomMarkSettings.xml"; //$NON-NLS-1$ 
    /** The file path where the custom marks are currently stored in */
    static final String SAVE_PATH = OnyxApp.getProperty("settings_dir") + File.separator + "CustomMarks"; //$NON-NLS-1$ //$NON-NLS-2$
    
    /** The maximum height/width a mark can be in onyx in millimeters */
    private static final int MAX_MARK_SIZE = 5080; // 200 inches.
    
    /** The thumbnail generator used to reduce the size of images that are added */
    ThumbnailManager thumbManager;

    private final VisualProxyManager proxyManager;
    private final IActiveObjectDelegate activeDelegate;
    
    // AddMarkDialog UI variables
    JTextField descriptionField;

    JRadioButton centerRB;
    JRadioButton edgeRB;

    JCheckBox mirrorCB;

    /** The "database" of stored marks. */
    static LinkedList<CustomCropMarkFactory> customMarks = null;
    @GuardedBy("CustomMarkProvider.class") private static CustomMarkProvider instance;
    
    /**The current save path for the custom marks in XML format. */
    private File settingsFile;
    /** An XML reader/writer utility */
    private XStream xstream = new XStream();
    /** {@code true} while the settings are being loaded, so the provider created by the converter does not load them again. */
    private static boolean loading= false;
    

    /**
     * Constructor used to initialize all variables
     */
    @SuppressWarnings("boxing")
    CustomMarkProvider() {
        super();
        this.xstream.allowTypesByWildcard(new String[] { "onyx.**" });
        this.xstream.alias("customMarkProvider", CustomMarkProvider.class); // Format for saving in XML.
        this.xstream.alias("customCropMarkFactory", CustomCropMarkFactory.class); // Format for saving in XML.
        this.xstream.registerConverter(new CustomMarkProviderConverter());
        this.proxyManager = new VisualProxyManager();
        this.activeDelegate = ActiveObjectDelegate.getActiveDelegate();
        // Each construction discards the current static list of marks; the converter below depends
        // on this to start from an empty list before adding the marks read from the file.
        customMarks = new LinkedList<>();
        // While loading is true the provider is being built by the XML converter, so settingsFile
        // stays null and neither load() nor save() runs, which keeps the settings from being read
        // recursively.
        if (!loading && OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_CUSTOM_CROP_MARKS)) {
            // Generate the list of previous custom marks from the XML file.
            this.settingsFile = new File(SAVE_PATH, CUSTOM_MARK_SETTINGS_FILE);

            // If no settings file exists yet, an empty one is written so later saves and loads
            // find a file in place.
            if (this.settingsFile.exists() == true) {
                load();
            } else {
                save();
            }
            
            // The thumbnail manager is needed to add marks and to build mark images; if it cannot
            // be created it stays null and adding a mark is refused.
            if (this.thumbManager == null) {
                try {
                    this.thumbManager = new ThumbnailManager(new File(SAVE_PATH));
                    this.thumbManager.useMaximumSize(false);
                } catch (PersistenceException e) {
                    ErrorLog.getInstance().logError("Custom Marks: thumbnail manager could not be created. Crop marks will not work."); //$NON-NLS-1$
                    this.thumbManager = null;
                }
            }
        } 
    }

    /**
     * Generates a new or returns a previous instance of this class in a
     * singleton format.
     * 
     * @return CustomMarkProvider object in a singleton format
     */
    synchronized public static CustomMarkProvider getInstance() {
        // Access is synchronized on the class, so only one provider is created and only one load
        // of the settings file runs.
        if (instance == null) {
            instance = new CustomMarkProvider();
        }

        return instance;
    }
    
    /**
     * Gets the string specified by a LanguageResourceKey from the current resource bundle. Uses the CustomMarkProvider properties file.
     * @param key the String representation of the LanguageResourceKey
     * @return The String contained in the properties file with the given key from CustomMarkProvider
     */
    public static String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(CustomMarkProvider.class, key);
    }

    /*
     * (non-Javadoc)
     * 
     * @see onyx.framework.ui.IVisualProxyProvider#createProxy(onyx.framework.ui.UIProperty,
     * onyx.framework.ui.UIType)
     */
    @Override
    public JComponent createProxy(final UIProperty property, final UIType type) {
        if (property == CUSTOM_MARK_UI) {
            return this.proxyManager.addProxy(new CustomMarkManagementProxy(this));
        }

        return new JPanel();
    }

    /**
     * A getter method for all of the current Marks
     * @return all of the current custom marks; an empty collection if the Security Permissions are unacceptable,
     * null if no marks have been set up yet.
     */
    @SuppressWarnings({ "all", "all" })
    public static Collection<ISourceMarkFactory> getAllCustomMarks() {
        // Without the custom crop mark feature, callers get an empty list rather than the stored
        // marks.
        if (!OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_CUSTOM_CROP_MARKS)) {
            return new LinkedList<>();
        }
        
        // A copy is returned, so callers may iterate it while marks are added or removed.
        if (customMarks != null) {
            return new LinkedList<ISourceMarkFactory>(customMarks);
        } else {
            return null;
        }
    }
    
    /**
     * Adds a new mark to the internal database, then updates its proxies to display this change.
     * @param description The string representation of the custom mark.
     * @param image The PlanarImage of the custom crop mark
     * @param path The path to the image
     * @param imageSize The Dimensions of the image in physical space (mm)
     * @param resolution The original resolution of the image in dpi
     * @param isCentered {@code true} if the image will be centered by default; {@code false} if the
     * image will be placed along the edge of the crop extended by default.
     * @param isMirrored {@code true} if the image will be mirrored by default; {@code false} otherwise.
     * @param resized {@code true} if the original image has been resized for Onyx due to a large size; {@code false} otherwise.
     */
    final void addMark(final String description, final PlanarImage image, final String path, final Dimension imageSize, final Resolution resolution, final boolean isCentered, final boolean isMirrored, final boolean resized) {
        // If the call is not on the active object's thread it is queued to run there and this call
        // returns at once, so the list is only changed on that thread.
        if (this.activeDelegate.queueActiveMethod(new IActiveMessage() {
            @Override
            public void performAction() {
                addMark(description, image, path, imageSize, resolution, isCentered, isMirrored, resized);
            }

        })) {
            return;
        }
        
        if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_CUSTOM_CROP_MARKS)) {
            // The mark is added, the proxies refreshed and the settings saved before the update
            // message is sent, so listeners see the saved state.
            final CustomCropMarkFactory newMark = new CustomCropMarkFactory(description, image, path, imageSize, resolution, isCentered, isMirrored, resized);
    
            customMarks.add(newMark);
    
            this.proxyManager.updateProxies();
    
            save();
    
            Messenger.publish(this, new CustomCropMarkUpdatedMessage(newMark));
        } else {
            ErrorLog.getInstance().logError("Invalid Permissions: Trying to add a Custom Mark.");
        }
    }
    
    /**
     * Deletes the given mark from the internal database, then updates its proxies to display this change.
     * @param cropMark The custom crop mark to remove from the database.
     */
    @SuppressWarnings("boxing")
    final void deleteMark(final ISourceMarkFactory cropMark) {
        // Same queuing as addMark: the actual removal only runs on the active object's thread.
        if (this.activeDelegate.queueActiveMethod(new IActiveMessage() {
            @Override
            public void performAction() {
                deleteMark(cropMark);
            }

        })) {
            return;
        }
        
        if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_CUSTOM_CROP_MARKS)) {
            // The loop breaks right after the removal, so changing the list while iterating over
            // it does not cause a concurrent modification error.
            for (final CustomCropMarkFactory customMark : customMarks) {
                if (customMark.equals(cropMark)) {
                    customMarks.remove(customMark);
        
                    this.proxyManager.updateProxies();
        
                    Messenger.publish(this, new CustomCropMarkDeletedMessage(customMark));
 
                    if (this.thumbManager != null) {
                        // The cached thumbnail for the removed mark is also removed, keyed by its
                        // image file and mark size.
                        this.thumbManager.remove(new File(customMark.getPath()), customMark.getMarkSize());
                    }
                    break;
                }
            }
        
            // Settings are saved even when no mark matched.
            save();
        } else {
            ErrorLog.getInstance().logError("Invalid Permissions: Trying to delete a Custom Mark.");
        }
    }

    /**
     * Generates a common UI panel for the configuration of how the image will
     * appear on the mark, also including a preview of the image. Used for both
     * Adding and configuring marks.
     * @param image The PlanarImage representing the contents of this panel
     * @param resized {@code true} if the mark has been resized smaller than 200 inches both in
     * width and height.
     * @return An initialized JPanel ready for display.
     */
    final JPanel getSelectionPanel(final PlanarImage image, final boolean resized) {
        // Main panel
        final JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

        // Panel for all of the selections
        final JPanel centerPanel = new JPanel();

        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));

        // Panel showing different display options
        final JPanel displayPanel = new JPanel();

        displayPanel.setLayout(new BoxLayout(displayPanel, BoxLayout.Y_AXIS));

        final JLabel titleLabel = new JLabel(getString("mark_location"));

        titleLabel.setAlignmentX(Component.CENTER_ALIGNMENT);

        final JPanel edgePanel = new JPanel(new BorderLayout());

        // The radio buttons, checkbox and text field are kept as provider fields so the dialogs
        // can read and set them; each call replaces them, so only the most recently built panel is
        // linked to the provider.
        this.edgeRB = new JRadioButton(getString("mark_edge_location"));

        this.edgeRB .setFocusable(false);
        this.edgeRB.setOpaque(false);
        edgePanel.add(this.edgeRB, BorderLayout.WEST);

        final JPanel centLocationPanel = new JPanel(new BorderLayout());

        this.centerRB = new JRadioButton(getString("mark_center_location"));

        this.centerRB.setFocusable(false);
        this.centerRB.setOpaque(false);
        centLocationPanel.add(this.centerRB, BorderLayout.WEST);

        final ButtonGroup buttonGroup = new ButtonGroup();

        buttonGroup.add(this.edgeRB);
        buttonGroup.add(this.centerRB);
        // New marks default to edge placement and mirroring; MarkConfigDialog overrides both
        // through readData().
        this.edgeRB.setSelected(true);

        displayPanel.add(titleLabel);
        displayPanel.add(edgePanel);
        displayPanel.add(centLocationPanel);

        // Panel showing whether or not to mirror the image
        final JPanel mirrorPanel = new JPanel(new BorderLayout());

        this.mirrorCB = new JCheckBox(getString("mirror_image"));

        this.mirrorCB.setFocusable(false);
        this.mirrorCB.setOpaque(false);
        this.mirrorCB.setSelected(true);
        mirrorPanel.add(this.mirrorCB, BorderLayout.WEST);

        // Panel showing the name of the mark and a text field
        final JLabel label = new JLabel(getString("mark_display_name"));

        this.descriptionField = new JTextField();
        final Dimension dim = this.descriptionField.getPreferredSize();

        // Only the width is fixed, at 200 pixels; the preferred height of the field is kept.
        dim.width = 200;

        this.descriptionField.setPreferredSize(dim);

        final JPanel descPanel = new JPanel();

        descPanel.setLayout(new BoxLayout(descPanel, BoxLayout.X_AXIS));
        descPanel.add(label);
        descPanel.add(Box.createHorizontalStrut(5));
        descPanel.add(this.descriptionField);

        // Alert label showing if the image will be resized because of the large size, or not.
        final JLabel resizeLabel = new JLabel(getString("resize_message"));

        resizeLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        resizeLabel.setForeground(Color.RED);
        final JPanel resizePanel = new JPanel();

        resizeLabel.setLayout(new BoxLayout(resizeLabel, BoxLayout.X_AXIS));
        resizePanel.add(resizeLabel);

        // Image preview label
        final JPanel previewPanel = new JPanel();

        previewPanel.setLayout(new BoxLayout(previewPanel, BoxLayout.X_AXIS));
        // The preview panel is sized to the image, which the callers have already scaled to screen
        // resolution.
        previewPanel.setSize(image.getWidth(), image.getHeight());
        previewPanel.add(new JLabel(new ImageIcon(ImageUtil.planarToBufferedImage(image))));

        // Add in the elements
        mainPanel.add(Box.createVerticalGlue());
        mainPanel.add(displayPanel);
        mainPanel.add(Box.createVerticalStrut(5));
        mainPanel.add(mirrorPanel);
        mainPanel.add(Box.createVerticalStrut(5));
        mainPanel.add(descPanel);
        // The resize warning is only shown when the image had to be shrunk to fit MAX_MARK_SIZE.
        if (resized) {
            mainPanel.add(Box.createVerticalStrut(5));
            mainPanel.add(resizePanel);
        }
        mainPanel.add(Box.createVerticalStrut(5));
        mainPanel.add(previewPanel);
        mainPanel.add(Box.createVerticalGlue());
        
        return mainPanel;
    }
    
    /**
     * Calculates the size of the custom mark. If the image is larger than 200 inches in width or height,
     * the size will be reduced so that both dimensions are smaller than 200 inches. If the image is originally
     * smaller than 200 inches in width and height, no change will be made to the size.
     * @param imageDimension The ImageDimension containing the original image width and height of the mark image
     * @return The Dimension of the image mark, in physical dimensions (mm)
     */
    static Dimension calculateMarkSize(final ImageDimension imageDimension) {
        if (imageDimension == null) {
            return null;
        }
        
        double widthScale = 1d;
        double heightScale = 1d;
        
        Dimension dim = null;
        
        // A side longer than MAX_MARK_SIZE gets a scale below 1, for example 10160 mm wide gives
        // 5080 / 10160 = 0.5.
        if (imageDimension.getWidthmm() > MAX_MARK_SIZE) {
            widthScale = (double) MAX_MARK_SIZE / (double) imageDimension.getWidthmm();
        }
        if (imageDimension.getHeightmm() > MAX_MARK_SIZE) {
            heightScale = (double) MAX_MARK_SIZE / (double) imageDimension.getHeightmm();
        }
        
        // Both sides are scaled by the smaller factor so the aspect ratio stays the same. For
        // example 10160 x 2540 mm scales by 0.5 to 5080 x 1270 mm.
        if (widthScale < 1d || heightScale < 1d) {
            // Scale so that the aspect ratio stays the same
            if (widthScale < heightScale) {
                // The cast to int truncates, so the result can be up to 1 mm under the exact
                // scaled size.
                dim = new Dimension((int)(imageDimension.getWidthmm() * widthScale), (int)(imageDimension.getHeightmm() * widthScale));
            } else if (heightScale < widthScale) {
                dim = new Dimension((int)(imageDimension.getWidthmm() * heightScale), (int)(imageDimension.getHeightmm() * heightScale));
            } else {
                dim = new Dimension((int)(imageDimension.getWidthmm() * widthScale), (int)(imageDimension.getHeightmm() * heightScale));
            }
        }
        
        // Images within the limit keep their original size in millimetres.
        if (dim == null) {
            dim = new Dimension(imageDimension.getWidthmm(), imageDimension.getHeightmm());
        }
        
        return dim;
    }

    /**
     * Resizes a given image's dimensions to mirror how Onyx displays 1:1 images.
     * @param image The image to display on screen
     * @param resolution The resolution of the image (in dpi)
     * @return The resized/resampled image
     */
    static PlanarImage resizeForPreview(final PlanarImage image, final Resolution resolution) {
        // Images at the screen's resolution are returned unchanged; otherwise they are scaled by
        // screen dpi over image dpi on each axis. For example, a 300 dpi image on a 96 dpi screen
        // is scaled by 0.32.
        final int screenRes = Toolkit.getDefaultToolkit().getScreenResolution();
        if ((resolution.getResX() == screenRes) && (resolution.getResY() == screenRes)) {
            return image;
        }
        
        return JAICreator.createScaleOp(image, (float) screenRes / (float) resolution.getResX(), (float) screenRes / (float) resolution.getResY(), Interpolation.getInstance(Interpolation.INTERP_BILINEAR), null);
    }
    
    /**
     * Loads the previously saved mark settings from the disk.
     */
    @SuppressWarnings("boxing")
    private void load() {
        // The loading flag tells the provider built by the converter to skip its own load; it is
        // cleared after the read, even when the read fails.
        loading = true;
        
        // File XML settings
        FileInputStream input = null;

        try {
            input = new FileInputStream(this.settingsFile); // Get the settings

            // The result is not used: the converter fills the static customMarks list as a side
            // effect.
            this.xstream.fromXML(input); // Read them in from the XML file.
        } catch (final FileNotFoundException e) {
            // Nothing to load.
        } catch (final CannotResolveClassException e) {
            // If the file names a class that cannot be resolved, it is overwritten with the
            // current settings.
            save();
        } finally {
            // Close the settings file.
            if (input != null) {
                try {
                    input.close();
                } catch (final IOException e) {
                    // ignore it.
                }
            }
            loading = false;
        }
    }

    /**
     * Saves the current custom mark settings to the disk.
     */
    @SuppressWarnings("boxing")
    final void save() {
        // The settings directory is created if needed before the file is written.
        this.settingsFile.getParentFile().mkdirs();

        PrintWriter output = null;

        try {
            this.settingsFile.createNewFile();
            output = new PrintWriter(this.settingsFile, "UTF-8"); //$NON-NLS-1$
            // The converter writes every entry of the static customMarks list as a child node of
            // this provider.
            this.xstream.toXML(this, output);
        } catch (final IOException e) {
            ErrorLog.getInstance().logError(e.getMessage());
        } finally {
            if (output != null) {
                output.close();
            }
        }
    }
    
    /**
     * This class controls all of the interaction when adding a new mark. Loads a picker dialog first to
     * select the file, and if it was successful, opens the details dialog to determine how the mark will appear.
     */
    static class AddMarkDialog extends BasicDialog implements BasicDialog.DialogListener {
        private PlanarImage markImage = null;
        private String path;
        private boolean resized;
        private Dimension imageSize;
        private Resolution resolution;
        
        private boolean validDialog = false;

        final CustomMarkProvider provider;

        /**
         * Constructor used for the AddMarkDialog, which determines if the Add
         * Mark dialog will appear, or if it will be canceled due to invalid
         * image loading.
         * 
         * @param mark
         *            the CustomMarkProvider controlling the dialogs
         * @param parent
         *            Parent component of the dialog
         * @param showAsDialog
         *            passed on to the BasicDialog
         */
        public AddMarkDialog(final CustomMarkProvider mark, final Component parent, final boolean showAsDialog) {
            super(parent, showAsDialog);
            this.provider = mark;
            // Open the file picker
            if (showOpenFileDialog() == false) {
                return;
            }
            
            this.validDialog = true;

            setView(initializeUI());
            setAcceptVisible(true);
            setCancelVisible(true);
            setListener(this);
            setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
            setDefaultButton(0);
            setDisposeOnAction(false);
            setTitle(getString("mgmt_add_mark"));
        }
        
        /**
         * Creates the general UI for the Selection panel, composed primarily of
         * getSelectionPanel()
         * 
         * @return The full UI panel to add the mark
         */
        @SuppressWarnings("boxing")
        private JPanel initializeUI() {
            final JPanel mainPanel = new JPanel();

            mainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
            mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
            final PlanarImage img = CustomMarkProvider.resizeForPreview(this.markImage, this.resolution);
            mainPanel.add(this.provider.getSelectionPanel(img, this.resized));
            
            return mainPanel;
        }
        
        /**
         * Determines if the file picker failed, due to incompatible image chosen.
         * @return {@code true} if the picker was successful and the image format is supported; {@code false} otherwise
         */
        public boolean isValidDialog() {
            return this.validDialog;
        }

        /**
         * A getter method for an AddMarkDialog-specific portion of the language resource file.
         * @param key A JFileChooser key defined in the constructor
         * @return The String representation of the the key in the proper locale-specific format.
         */
        private String getDialogString(final String key) {
            return ResourceProvider.Factory.getInstance().getString(CustomCropMarkFileChooser.class, key);
        }
        
        /**
         * Opens the file browser window for selection of a file to add.
         * Records the location of the file, and retrieves the image data from the file.
         * 
         * @return {@code true} if the file browser was used successfully; {@code false} otherwise
         */
        @SuppressWarnings("boxing")
        public boolean showOpenFileDialog() {
            // The chooser labels are set globally in UIManager before the chooser is built, so it
            // picks up the localized text.
            UIManager.put("FileChooser.lookInLabelText", getDialogString("look_in"));
            UIManager.put("FileChooser.fileNameLabelText", getDialogString("file_name"));
            UIManager.put("FileChooser.filesOfTypeLabelText", getDialogString("file_type"));
            UIManager.put("FileChooser.openButtonText", getDialogString("open"));
            UIManager.put("FileChooser.cancelButtonText", getDialogString("cancel"));
            UIManager.put("FileChooser.openDialogTitleText", getDialogString("open"));

            final JFileChooser fc = new CustomCropMarkFileChooser(OnyxApp.getProperty("browse_dir")); //$NON-NLS-1$

            fc.setAcceptAllFileFilterUsed(false);
            final int status = fc.showOpenDialog(OnyxApp.getOwningFrame());

            if (status == JFileChooser.APPROVE_OPTION) {
                this.path = fc.getSelectedFile().getPath();
                
                final ImageDimension imgDim = ImageInfo.getSize(fc.getSelectedFile());
                this.imageSize = calculateMarkSize(imgDim);
                this.resolution = imgDim.getResolution();
                // The image counts as resized when the mark size differs from the image's own size
                // in millimetres.
                this.resized = !this.imageSize.equals(new Dimension(imgDim.getWidthmm(), imgDim.getHeightmm()));
                
                if (this.provider.thumbManager == null) {
                    return false;
                }
                
                // The thumbnail is asked for at the mark size converted to pixels at the image's
                // resolution, so a shrunk mark also gets a smaller image.
                Dimension thumbnailRes = imgDim.getResolution().mm2Pixels(this.imageSize);
                final Future<BufferedImage> futureImage = this.provider.thumbManager.get(fc.getSelectedFile(), thumbnailRes, null);
                BufferedImage bufImg = null;

                try {
                    // This blocks until the thumbnail is ready; interruption, failure or a null
                    // image all show the same error and cancel the add.
                    bufImg = futureImage.get();
                } catch (InterruptedException e) {
                    new MessageDialog(getString("add_mark_failed_message"), getString("add_mark_failed_title"), 2).showDialog(true);
                    return false;
                } catch (ExecutionException e) {
                    new MessageDialog(getString("add_mark_failed_message"), getString("add_mark_failed_title"), 2).showDialog(true);
                    return false;
                }

                if (bufImg == null) {
                    new MessageDialog(getString("add_mark_failed_message"), getString("add_mark_failed_title"), 2).showDialog(true);
                    return false;
                }
                
                this.markImage = PlanarImage.wrapRenderedImage(bufImg);

                if (this.markImage == null) {
                    new MessageDialog(getString("add_mark_failed_message"), getString("add_mark_failed_title"), 2).showDialog(true);
                    return false;
                }

                return true;
            }
            return false;
        }

        @Override
        public void accept() {
            // Do checks on the name
            final String name = this.provider.descriptionField.getText();
            
            // An empty name is rejected.
            if (name.length() <= 0) {
                new MessageDialog(getString("add_mark_no_name_message"), getString("add_mark_no_name_title"), 2).showDialog(true);
                return;
            }
            
            // Names must be unique among existing marks; the comparison is exact and
            // case-sensitive.
            for (final ISourceMarkFactory mark : CustomMarkProvider.getAllCustomMarks()) {
                if (mark.toString().equals(name)) {
                    new MessageDialog(getString("add_mark_invalid_name_message"), getString("add_mark_invalid_name_title"), 2).showDialog(true);
                    return;
                }
            }
            
            this.provider.addMark(name, this.markImage, this.path, this.imageSize, this.resolution, this.provider.centerRB.isSelected(), this.provider.mirrorCB.isSelected(), this.resized);
            dispose();
        }

        @SuppressWarnings("boxing")
        @Override
        public void cancel() {
            // Cancelling drops the thumbnail already made for the chosen file.
            this.provider.thumbManager.remove(new File(this.path), this.imageSize);
            dispose();
        }

        @Override
        public void help() {
        }
    }

    /**
     * The UI panel displayed for the Custom Mark Proxy. Allows adding,
     * removing and configuring marks.
     */
    static class CustomMarkManagementProxy implements ActionListener, IVisualProxy {
        private JPanel markPanel;
        // Buttons on the panel
        private JButton addMarkButton;
        JButton removeMarkButton;
        JButton configMarkButton;

        // JList
        JList markList;

        private final DefaultListModel listModel;

        final CustomMarkProvider provider;

        public CustomMarkManagementProxy(final CustomMarkProvider manager) {
            super();
            this.provider = manager;

            this.listModel = new DefaultListModel();

            initializeUI();
        }

        public void initializeUI() {
            // JPanel
            this.markPanel = new JPanel();
            this.markPanel.setOpaque(false);
            this.markPanel.setLayout(new BoxLayout(this.markPanel, BoxLayout.Y_AXIS));
            this.markPanel.setAlignmentY(Component.TOP_ALIGNMENT);

            // JList
            this.markList = new JList();

            this.markList.setModel(this.listModel);

            final JScrollPane scrollpane = new JScrollPane(this.markList);

            // Enable the buttons according to the selection
            this.markList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(final ListSelectionEvent e) {
                    if (e.getValueIsAdjusting()) {
                        return;
                    }

                    final ListSelectionModel lsm = (ListSelectionModel) e.getSource();
                    final boolean removeEnabled = !lsm.isSelectionEmpty();
                    // Configure is only enabled when exactly one mark is selected; remove is
                    // enabled for one or more.
                    final boolean configEnabled = (CustomMarkManagementProxy.this.markList.getSelectedValues().length > 1) || lsm.isSelectionEmpty() ? false : true;

                    removeMarkButton.setEnabled(removeEnabled);
                    configMarkButton.setEnabled(configEnabled);
                }
            });
            
            // Double clicking
            this.markList.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 2) {
                        // On a double click, configMark ignores anything that is not a
                        // MarkListEntry, including a null selection.
                        configMark(CustomMarkManagementProxy.this.markList.getSelectedValue());
                    }
                }
            });

            this.addMarkButton = new JButton(getString("mgmt_add_mark"));

            this.addMarkButton.setAlignmentX(Component.CENTER_ALIGNMENT);
            this.addMarkButton.setToolTipText(getString("mgmt_add_mark_tip"));
            this.addMarkButton.setOpaque(false);
            this.addMarkButton.addActionListener(this);
            this.addMarkButton.setFocusable(false);
            if (!OnyxSecurityManager.getProvider().isLayoutFeatureSupported(
                            LayoutFeature.LAYOUTFEATURE_CUSTOM_CROP_MARKS)) {
                this.addMarkButton.setEnabled(false);
            }
            this.removeMarkButton = new JButton(getString("mgmt_delete_mark"));

            this.removeMarkButton.setAlignmentX(Component.CENTER_ALIGNMENT);
            this.removeMarkButton.setToolTipText(getString("mgmt_delete_mark_tip"));
            this.removeMarkButton.setOpaque(false);
            this.removeMarkButton.addActionListener(this);
            this.removeMarkButton.setEnabled(false);
            this.removeMarkButton.setFocusable(false);
            if (!OnyxSecurityManager.getProvider().isLayoutFeatureSupported(
                            LayoutFeature.LAYOUTFEATURE_CUT)) {
                this.removeMarkButton.setEnabled(false);
            }

            this.configMarkButton = new JButton(getString("mgmt_config_mark"));

            this.configMarkButton.setAlignmentX(Component.CENTER_ALIGNMENT);
            this.configMarkButton.setToolTipText(getString("mgmt_config_mark_tip"));
            this.configMarkButton.setOpaque(false);
            this.configMarkButton.addActionListener(this);
            this.configMarkButton.setEnabled(false);
            this.configMarkButton.setFocusable(false);

            final JPanel buttonPanel = new JPanel();

            buttonPanel.setOpaque(false);
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
            buttonPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
            buttonPanel.add(this.addMarkButton);
            buttonPanel.add(Box.createHorizontalStrut(5));
            buttonPanel.add(this.removeMarkButton);
            buttonPanel.add(Box.createHorizontalStrut(5));
            buttonPanel.add(this.configMarkButton);

            this.markPanel.add(scrollpane);
            this.markPanel.add(Box.createVerticalStrut(5));
            this.markPanel.add(buttonPanel);
            this.markPanel.add(Box.createVerticalStrut(5));
        }

        @Override
        public JComponent getComponent() {
            return this.markPanel;
        }

        @Override
        @SuppressWarnings({ "all", "all" })
        public void updateProxy(final Object data) {
            // The list is rebuilt from scratch from the static marks on every update.
            this.listModel.clear();

            for (final ISourceMarkFactory mark : CustomMarkProvider.customMarks) {
                this.listModel.addElement(new MarkListEntry(this, mark));
            }
        }

        /**
         * Opens up the MarkConfigDialog with the specified mark selected.
         * 
         * @param filter
         *            a MarkListEntry representing the selected mark.
         */
        @SuppressWarnings("boxing")
        final void configMark(final Object filter) {
            if (filter instanceof MarkListEntry) {
                final MarkConfigDialog configDialog = new MarkConfigDialog(this.provider, ((MarkListEntry) filter).mark, this.markPanel);

                configDialog.showDialog(true);
            }
        }

        @Override
        @SuppressWarnings("boxing")
        public void actionPerformed(final ActionEvent action) {
            // Add a mark from Browse Directory
            if (action.getSource() == this.addMarkButton) { // Add a Mark
                final AddMarkDialog dialog = new AddMarkDialog(this.provider, this.markPanel, true);

                dialog.showDialog(dialog.isValidDialog());
            } else if (action.getSource() == this.configMarkButton) {
                configMark((MarkListEntry) this.markList.getSelectedValue());
            } else if (action.getSource() == this.removeMarkButton) {
                // The selected entries are copied before any deletion, since each deleteMark
                // refreshes the list and clears the selection.
                final LinkedList<MarkListEntry> removedMarks = new LinkedList<>();
                final Object[] markNames = this.markList.getSelectedValues();

                for (final Object markName : markNames) {
                    removedMarks.add((MarkListEntry) markName);
                }

                if (markNames.length > 0) {
                    String message;

                    if (markNames.length == 1) {
                        message = getString("delete_mark_warning"); 
                    } else {
                        message = getString("delete_marks_warning"); 
                    }

                    final ConfirmDialog yesNoDialog = new ConfirmDialog(true, getString("delete_marks_title"), message, false); 

                    yesNoDialog.showDialog(true);

                    if (yesNoDialog.yesPressed()) {
                        // Each deletion may be queued to the active object's thread and saves the
                        // settings on its own.
                        for (final MarkListEntry mark : removedMarks) {
                            this.provider.deleteMark(mark.mark);
                        }
                    }
                }
            }
        }

        /**
         * A proxy which displays the mark in the management panel list
         */
        static class MarkListEntry {
            public final ISourceMarkFactory mark;

            final CustomMarkManagementProxy proxy;

            public MarkListEntry(final CustomMarkManagementProxy proxy, final ISourceMarkFactory mark) {
                this.proxy = proxy;
                this.mark = mark;
            }

            @Override
            public String toString() {
                return this.mark.toString();
            }
        }
    }

    /**
     * Converter for the base CustomMarkProvider, used as a container to
     * store the serializable CustomCropMarkFactory objects.
     */
    static class CustomMarkProviderConverter implements Converter {

        public void marshal(final Object source, final HierarchicalStreamWriter writer, final MarshallingContext context) {
            for (final CustomCropMarkFactory cropMark : CustomMarkProvider.customMarks) {
                // Each node is named after the mark's class name.
                writer.startNode(cropMark.getClass().getName());
                context.convertAnother(cropMark);
                writer.endNode();
            }
        }

        @SuppressWarnings("boxing")
        public Object unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
            // Creating a provider here re-enters the constructor while load() has set loading, so
            // the settings are not read again; the constructor still replaces customMarks with a
            // new empty list, which this loop then refills.
            final CustomMarkProvider cc = new CustomMarkProvider();

            while (reader.hasMoreChildren()) {
                reader.moveDown();
                final CustomCropMarkFactory cropper = (CustomCropMarkFactory) context.convertAnother(cc, CustomCropMarkFactory.class);

                // Marks already in the list, by equals, are skipped, so duplicate entries in the
                // file load only once.
                if (!CustomMarkProvider.customMarks.contains(cropper)) {
                    CustomMarkProvider.customMarks.add(cropper);
                }

                reader.moveUp();
            }
            
            if (cc.thumbManager == null) {
                try {
                    cc.thumbManager = new ThumbnailManager(new File(SAVE_PATH));
                    cc.thumbManager.useMaximumSize(false);
                } catch (PersistenceException e) {
                    // If the thumbnail manager cannot be created, null is returned and the marks
                    // read so far stay in the static list.
                    return null;
                }
            }
            
            // Marks whose image file is gone are collected first and then removed, to avoid
            // changing the list while iterating over it.
            final ArrayList<CustomCropMarkFactory> removedFactories = new ArrayList<>();
            
            // Get rid of any marks that no longer exist, before generating the thumbnails.
            for (CustomCropMarkFactory factory : customMarks) {
                if (!new File(factory.getPath()).exists()) {
                    removedFactories.add(factory);
                }
            }

            // Remove all marks who don't have a corresponding image.
            for (CustomCropMarkFactory factory : removedFactories) {
                customMarks.remove(factory);
            }
            
            // Set the images in the custom mark factories from the thumbnail
            for (final CustomCropMarkFactory customMark : CustomMarkProvider.customMarks) {
                // Each thumbnail is requested at the stored mark size converted to pixels at the
                // mark's resolution.
                Dimension dim = customMark.getResolution().mm2Pixels(customMark.getMarkSize());

                final Future<BufferedImage> futureImage = cc.thumbManager.get(new File(customMark.getPath()), dim, null);
                BufferedImage bufImg = null;

                try {
                    bufImg = futureImage.get();
                } catch (InterruptedException | ExecutionException e) {
                    // bufImg stays null, and the failure is reported below.
                }

                if (bufImg == null) {
                    new MessageDialog(getString("add_mark_failed_message"), getString("add_mark_failed_title"), 2).showDialog(true);
                    // One failed thumbnail aborts the whole load and returns null; marks before it
                    // already have their images set.
                    return null;
                }

                customMark.setImage(PlanarImage.wrapRenderedImage(bufImg));
            }
            
            return cc;
        }

        @SuppressWarnings("all")
        public boolean canConvert(final Class type) {
            // Only CustomMarkProvider itself is handled; a null type is rejected.
            return type == null ? false : type.equals(CustomMarkProvider.class);
        }

    }
    
    /**
     * Controls the UI and actions for the Configure Mark Options dialog, where a user can adjust
     * options of an existing mark. Unlike AddMarkDialog, it is utilized when editing already created marks.
     */
    static class MarkConfigDialog extends BasicDialog implements BasicDialog.DialogListener {

        // The Mark this Configuration Dialog is manipulating
        private final CustomCropMarkFactory mark;

        final CustomMarkProvider provider;

        public MarkConfigDialog(final CustomMarkProvider manager, final ISourceMarkFactory mark, final JComponent parent) {
            super(parent, true);
            this.provider = manager;
            this.mark = (CustomCropMarkFactory) mark;

            setView(initializeUI());
            setAcceptVisible(true);
            setCancelVisible(true);
            setListener(this);
            setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
            setDefaultButton(0);
            setDisposeOnAction(false);
            setTitle(getString("configure_mark")); 
            
            // readData() must run after initializeUI(), because getSelectionPanel() creates the
            // controls with their defaults, which are overwritten here.
            readData();
        }

        /**
         * Initializes the UI of the dialog by generating the default selection
         * panel.
         * 
         * @return A JPanel with the UI of the dialog
         */
        public JPanel initializeUI() {
            final JPanel mainPanel = new JPanel();

            mainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
            mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

            final PlanarImage img = CustomMarkProvider.resizeForPreview(this.mark.getImage(), this.mark.getResolution());
            mainPanel.add(this.provider.getSelectionPanel(img, this.mark.getResized()));
            
            return mainPanel;
        }
        
        /**
         * Reads from the internal data from the custom crop mark and initializes the UI.
         */
        public void readData() {
            if (this.mark.isCentered()) {
                this.provider.centerRB.setSelected(true);
            } else {
                this.provider.edgeRB.setSelected(true);
            }
            this.provider.descriptionField.setText(this.mark.toString());
            this.provider.mirrorCB.setSelected(this.mark.isMirrored());
        }
        
        @Override
        public void accept() {
            // Check the name, to see if it is valid
            final String name = this.provider.descriptionField.getText();

            if (name.length() <= 0) {
                new MessageDialog(getString("add_mark_no_name_message"), getString("add_mark_no_name_title"), 2).showDialog(true);
                return;
            }
            
            for (final ISourceMarkFactory mark : CustomMarkProvider.getAllCustomMarks()) {
                // The mark being edited may keep its own name; identity is compared so only other
                // marks cause a clash.
                if (mark.toString().equals(name) && mark != this.mark) {
                    new MessageDialog(getString("add_mark_invalid_name_message"), getString("add_mark_invalid_name_title"), 2).showDialog(true);
                    return;
                }
            }
                
            this.mark.setDescription(name);
            this.mark.setIsCentered(this.provider.centerRB.isSelected());
            this.mark.setIsMirrored(this.provider.mirrorCB.isSelected());

            // Unlike addMark, the change is saved on the calling thread rather than queued to the
            // active object.
            this.provider.save();

            Messenger.publish(this, new CustomCropMarkUpdatedMessage(this.mark));

            dispose();
        }

        @Override
        public void cancel() {
            dispose();
        }

        @Override
        public void help() {
        }
    }
}
