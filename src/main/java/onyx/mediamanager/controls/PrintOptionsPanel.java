/*
 * Builds a Swing panel that gathers the options for printing one image (page size, scale,
 * rotation, crop, label, copies, colour profile and per-spot-channel flood fill) and shows a
 * scaled preview of the result. Each constructor first works out the spot-channel densities from
 * the mode, then builds the controls, then renders the preview through an ImageProducer that reads
 * the panel's current choices as its PrintSettings. Control events go through actionPerformed,
 * stateChanged and tableChanged, which end in update(): this recomputes the print-size label and
 * reports whether the image fits to the Listener. Page-size choices are shared with other panels
 * through PageSizeUpdateManager, which calls processPageSizeChange on each registered panel.
 */
package onyx.mediamanager.controls;

import com.sun.media.jai.widget.DisplayJAI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;

import javax.media.jai.Interpolation;
import javax.media.jai.PlanarImage;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.SwingWorker;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.core.labels.ImageLabelUtil;
import onyx.core.labels.SourceImageLabel;
import onyx.core.source.colormanagement.CCXData;
import onyx.core.source.colormanagement.ColorManagementPanel;
import onyx.core.source.colormanagement.FloodFillSettings;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.SourceImageUtil;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.color.colorspace.SpotColorSpace;
import onyx.framework.color.spotcolor.SpotDefinition;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.AlignmentLayout;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.controls.spinners.PercentEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.UnitConvert;
import onyx.mediamanager.process.BasicPrintSettings;
import onyx.mediamanager.process.ImageProducer;
import onyx.mediamanager.process.PrintOptions;
import onyx.mediamanager.process.PrintSettings;
import onyx.mediamanager.updates.PageSizeUpdateListener;
import onyx.mediamanager.updates.PageSizeUpdateManager;
import onyx.mediamanager.utils.DensityPoint;
import onyx.printer.CMSType;
import onyx.printer.ColorInfo;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.PageSize;

/**
 * The PrintOptionsPanel is a UI object that encompasses the UI portion of
 * printing a piece of media through the rip.
 * It also provides a preview of the
 * image based on the current selections.
 */
@LanguageResourceKey("mediamanager/controls")
public class PrintOptionsPanel extends JPanel implements ActionListener, ChangeListener, TableModelListener, PrintSettings, PageSizeUpdateListener {
   /**
    * Size of the source image. getImageSize dereferences it without a null check, so it must be
    * set before updateLabel runs. The second constructor leaves it null until updateImage fills it
    * from the first preview.
    */
   private ImageDimension imageSize = null;
   private PageSize pageSize;
   private IMode mode;

   private SourceImageLabel label;

   private ImageProducer imageProducer;
   private ISourceImage sImage; //only used to draw preview image
   /**
    * 1.0 means 100%. The slider's 10..200 range maps to 0.1..2.0 here. It only changes when a
    * slider drag or spinner edit finishes.
    */
   private double percent;    // scale of the original size for the image
   private JLabel printSizeLabel; //displays the print size of the selected image
   /**
    * Made visible only while tableChanged is rebuilding the preview after a flood-fill toggle.
    */
   JLabel updatePreview;
   private javax.swing.JSlider sizeSlider;
   private onyx.framework.controls.spinners.PercentEdit sizeSpinner;
   private JCheckBox rotateCB; // rotate the selected image?
   private JCheckBox cropCB;  //crop the selected image
   private JCheckBox labelCB;
   private IntegerEdit copiesSpinner;
   private JComboBox pageSizeCombo;
   private JLabel pageSizeLabel;

   ColorManagementPanel colorManagementPanel;
   private Listener listener;
   /**
    * Changed by the ColorManagementPanel callback and reset by setEnableProfiles. getProfileData
    * returns it.
    */
   CCXData profile;
   boolean useColorTable;
   /**
    * Starts false. The setEnableProfiles(true) call in each constructor is therefore a real
    * change, and it replaces any earlier profile with default_AllICCsOn.
    */
   private boolean enableProfiles;
   private DisplayJAI imagePanel;
   /**
    * Holds one entry per spot definition of the media, in the same order as the flood-fill table
    * rows. tableChanged relies on row i matching entry i.
    */
   private ArrayList<SpotColorDensityPair> spotColorDensityInfo;
   JTable floodFillTable;

    /**
     * Constructs a PrintOptionsPanel
     * @param listener used to enable and disable UI controls that 
     * launch this dialog.
     */
    public PrintOptionsPanel(Listener listener, 
                             ISourceImage sImage,
                             ImageDimension imageSize,
                             SourceImageLabel label,
                             PageSize size,
                             IMode mode) {
        this.listener = listener;
        this.sImage = sImage;
        this.imageSize = imageSize;
        this.label = label;
        this.pageSize = size;
        this.mode = mode;
        percent = 1.0;
        profile = CCXData.default_AllICCsOn;
        useColorTable = false;
        spotColorDensityInfo = new ArrayList<SpotColorDensityPair>();
        // Must run before initUI, because initUI builds the flood-fill table only when this list
        // is non-empty.
        initialSpotColorFloodFill();
        imageProducer = new ImageProducer(sImage);
        // Creates every control that updateLabel, updateState and setEnableProfiles read, so it
        // has to come before them.
        initUI();
        updateLabel();
        updateState();
        setEnableProfiles(true);
        PageSizeUpdateManager.addListener(this);
        SourceImageUtil.scale(sImage,
            200,
            200,
            null,
            null);
        // Replaces sImage with the preview produced for the current options.
        updateImage();
    }

    /**
     * Constructs a PrintOptionsPanel
     * @param listener used to enable and disable UI controls that
     * launch this dialog.
     * @param file this File is used to produce small previews of the image
     */
    public PrintOptionsPanel(Listener listener, 
                             File file,
                             SourceImageLabel label,
                             PageSize size,
                             IMode mode) {
        // Builds an ImageProducer from the file and delegates to the constructor below.
        this(listener, new ImageProducer(file), file, label, size, mode);
    }

    /**
     * Unlike the first constructor, this one gets no image size and no source image. Both come
     * from the first preview that updateImage produces.
     */
    public PrintOptionsPanel(Listener listener, 
            ImageProducer imageProducer,
            File file,
            SourceImageLabel label,
            PageSize size,
            IMode mode) {
        this.listener = listener;
        this.label = label;
        this.pageSize = size;
        this.mode = mode;
        percent = 1.0;
        // Ends as default_AllICCsOn if the setEnableProfiles(true) call below is reached. If the
        // preview fails and the constructor returns early, the profile stays default_AllICCsOff.
        profile = CCXData.default_AllICCsOff;
        useColorTable = false;
        spotColorDensityInfo = new ArrayList<SpotColorDensityPair>();
        initialSpotColorFloodFill();

        this.imageProducer = imageProducer;

        initUI();
        updateImage();
        // When no preview could be produced, the label, the state and the registration with
        // PageSizeUpdateManager are all skipped, and isImageValid reports false.
        if (sImage == null)
            return;
       
        updateLabel();
        updateState();
        setEnableProfiles(true);
        // Overwrites the size that updateImage may already have copied from the same preview
        // image.
        this.imageSize = sImage.getSize();
        PageSizeUpdateManager.addListener(this);
    }

    /**
     * Builds the controls and wires this panel as their listener. The settings area and the
     * preview area are added side by side.
     */
    public void initUI() {
        JPanel basePanel = new TransPanel(new StackedBorderLayout(0, 2));
        basePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        //page's size panel
        Collection pageSizes = mode != null ? mode.getMedia().getPageSizes() : null;
        // With no page size given, the first page size of the mode's media is used and announced
        // to PageSizeUpdateManager. This path needs a non-null mode, because pageSizes is null
        // without one.
        if (pageSize == null) {
            pageSize = (PageSize)pageSizes.iterator().next();

            //set page size in the PageSizeUpdateMgr if it was not done already
            PageSizeUpdateManager.setPageSize(this, pageSize);
        }
        pageSizeCombo = new JComboBox();

        if (mode != null) {
            for (Iterator i = pageSizes.iterator(); i.hasNext();) {
                pageSizeCombo.addItem((PageSize)i.next());
            }
        }
        // The selection is made before the listener is attached, so it does not trigger
        // actionPerformed.
        pageSizeCombo.setSelectedItem(pageSize);
        pageSizeCombo.addActionListener(this);

        // Shows the page's printable area, not its full size, in the units chosen by getSizeLabel.
        Dimension size = pageSize.getPrintableArea().getSize();
        pageSizeLabel = new JLabel(getSizeLabel(size));

        JPanel pageSizePanel = new TransPanel(new StackedBorderLayout());
        pageSizePanel.add(new JLabel(getString("page_size")), BorderLayout.NORTH);
        pageSizePanel.add(pageSizeCombo, BorderLayout.NORTH);
        pageSizePanel.add(pageSizeLabel, BorderLayout.NORTH);

        printSizeLabel = new JLabel();
        JPanel imagePrintSizePanel = new TransPanel(new StackedBorderLayout());
        imagePrintSizePanel.add(new JLabel(getString("image_print_size")), BorderLayout.NORTH);
        imagePrintSizePanel.add(printSizeLabel, BorderLayout.NORTH);
        
        JPanel sizePanel = new TransPanel();
        sizePanel.setLayout(new GridLayout(1, 2));
        sizePanel.add(imagePrintSizePanel);
        sizePanel.add(pageSizePanel);

        //rotate checkbox
        rotateCB = new JCheckBox(getString("image_selection_rotate"));
        rotateCB.addActionListener(this);
        
        JPanel checkPanel = new TransPanel();
        checkPanel.setLayout(new BoxLayout(checkPanel, BoxLayout.X_AXIS));
        checkPanel.add(rotateCB);
        checkPanel.add(Box.createHorizontalGlue());

        //crop check box
        cropCB  = new JCheckBox(getString("image_selection_crop"));
        cropCB.addActionListener( this );

        JPanel cropCheckPanel = new TransPanel();
        cropCheckPanel.setLayout( new BoxLayout( cropCheckPanel, BoxLayout.X_AXIS ) );
        cropCheckPanel.add( cropCB );
        cropCheckPanel.add( Box.createHorizontalGlue() );


        //imagelabel checkbox
        labelCB = new JCheckBox(getString("image_selection_label"));
        labelCB.addActionListener(this);
        // The label checkbox starts from the "print_image_labels" application property, which
        // defaults to true when the property is unset.
        labelCB.setSelected(Boolean.parseBoolean(OnyxApp.getProperty("print_image_labels", "true")));

        JPanel labelCheckPanel = new TransPanel();
        labelCheckPanel.setLayout(new BoxLayout(labelCheckPanel, BoxLayout.X_AXIS));
        labelCheckPanel.add(labelCB);
        labelCheckPanel.add(Box.createHorizontalGlue());

        //scale slider
        sizeSlider = new JSlider(JSlider.HORIZONTAL, 10, 200, 100);
        sizeSlider.setFocusable(false);
        Hashtable labelTable = new Hashtable();
        labelTable.put(new Integer(10), new JLabel(getString("image_selection_small")));
        labelTable.put(new Integer(100), new JLabel(getString("image_selection_original")));
        labelTable.put(new Integer(200), new JLabel(getString("image_selection_large")));
        sizeSlider.setLabelTable(labelTable);
        sizeSlider.setPaintLabels(true);
        sizeSlider.addChangeListener(this);

        //scale spinner
        sizeSpinner = new PercentEdit(1.0, 0.1, 2.0, 0.01);
        sizeSpinner.setPrecision(0);
        sizeSpinner.addChangeListener(this);
        Dimension d = sizeSpinner.getPreferredSize();
        // The spinner is at least 75 px wide and 2 px taller than it prefers. Setting the same
        // minimum and maximum keeps BoxLayout from stretching it.
        d.width = Math.max(d.width, 75);
        d.height += 2;
        sizeSpinner.setSize(d);
        sizeSpinner.setMinimumSize(d);        
        sizeSpinner.setMaximumSize(d);

        JPanel slsp = new TransPanel();
        slsp.setLayout(new BoxLayout(slsp, BoxLayout.X_AXIS));
        slsp.add(sizeSlider);
        slsp.add(Box.createHorizontalStrut(5));
        slsp.add(sizeSpinner);

        //image panel
        ImagePanel imagePanelContainer = new ImagePanel(new Dimension(215, 215));
        imagePanelContainer.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
        imagePanelContainer.setLayout(new AlignmentLayout());

        imagePanel = new DisplayJAI();
        imagePanelContainer.add(imagePanel, "Center");      
        
        updatePreview = new JLabel( getString( "updating_preview" ));
        updatePreview.setVisible( false );
        
        JPanel bottomComp = new JPanel(new BorderLayout());
        bottomComp.add(imagePanelContainer, BorderLayout.CENTER);
        bottomComp.add(updatePreview, BorderLayout.PAGE_END);
        
        //color profile panel
        colorManagementPanel = new ColorManagementPanel(new 
                ColorManagementPanel.IColorManagementListener() {
            // A null profile falls back to whatever the ColorManagementPanel currently shows. The
            // colorManagementPanel field is only assigned after the ColorManagementPanel
            // constructor returns, so the null checks cover callbacks made during its
            // construction.
            public void selectedProfileChanged(CCXData profile) {
                if (profile != null) {
                    PrintOptionsPanel.this.profile = profile;
                } else if (colorManagementPanel != null) {
                    PrintOptionsPanel.this.profile = colorManagementPanel.getSelectedProfile();
                }  
            }
            public void useColorTableChanged() {
                if (colorManagementPanel != null) {
                    PrintOptionsPanel.this.useColorTable = colorManagementPanel.getUseColorTable();
                }
            }
        });
        // Pushes the constructor's default profile and colour-table flag into the new panel.
        colorManagementPanel.setSelectedProfile(profile);
        colorManagementPanel.setUseColorTable(useColorTable);

        //copies spinner
        copiesSpinner = new IntegerEdit(1, 1, 100, 1);
        Dimension cd = copiesSpinner.getPreferredSize();
        cd.width = Math.max(cd.width, 75);
        copiesSpinner.setSize(cd);
        copiesSpinner.setMinimumSize(cd);        
        copiesSpinner.setMaximumSize(cd);

        JPanel copiesPanel = new JPanel();
        copiesPanel.setLayout(new BoxLayout(copiesPanel, BoxLayout.X_AXIS));
        copiesPanel.add(Box.createHorizontalGlue());
        JLabel copiesLabel = new JLabel(getString("copies_colon"));
        copiesPanel.add(copiesLabel);
        copiesPanel.add(Box.createHorizontalStrut(10));
        copiesPanel.add(copiesSpinner);

        //add components to basePanel
        basePanel.add(sizePanel, BorderLayout.NORTH);
        basePanel.add(cropCheckPanel, BorderLayout.NORTH);
        basePanel.add(checkPanel, BorderLayout.NORTH);
        basePanel.add(labelCheckPanel, BorderLayout.NORTH);
        basePanel.add(slsp, BorderLayout.NORTH);
        basePanel.add(copiesPanel, BorderLayout.NORTH);
        basePanel.add(colorManagementPanel, BorderLayout.SOUTH);

        //flood fill panel
        if (spotColorDensityInfo != null && spotColorDensityInfo.size() > 0) {
            FloodFillTable tableData = new FloodFillTable(spotColorDensityInfo);
            floodFillTable = new JTable(tableData);
            floodFillTable.getTableHeader().setReorderingAllowed(false);
            floodFillTable.getModel().addTableModelListener(this);
            
            JPanel floodFillPanel = new JPanel(new BorderLayout());
            floodFillPanel.add(floodFillTable.getTableHeader(), BorderLayout.NORTH);
            floodFillPanel.add(floodFillTable, BorderLayout.CENTER);

            basePanel.add(floodFillPanel, BorderLayout.SOUTH);
        }

        setBorder(BorderFactory.createTitledBorder(getString("print_options")));
        add(basePanel);
        add(bottomComp);
    }
    
    /**
     * Copies each checkbox from column 1 of the table back into the matching SpotColorDensityPair.
     * It then rebuilds the preview, so that getFloodFillSettings and the producer see the new
     * choices.
     */
    public void tableChanged(TableModelEvent evt) {
        if (spotColorDensityInfo != null) {
            for (int row = 0; row < spotColorDensityInfo.size(); row++) {
                Object obj = floodFillTable.getModel().getValueAt(row, 1);
                if (obj instanceof Boolean) {
                    boolean on = ((Boolean)obj).booleanValue();
                    spotColorDensityInfo.get(row).setFloodFillOn(on);
                }
            }
            
            // The table shows its greyed, disabled state and the "updating preview" label first;
            // a short worker delay lets that state paint before the preview is rebuilt on the
            // event thread.
            final Color c = floodFillTable.getBackground();
            floodFillTable.setBackground(Color.LIGHT_GRAY);
            updatePreview.setVisible( true );
            floodFillTable.setEnabled(false);
            // done() runs on the event dispatch thread after the 100 ms sleep. updateImage
            // therefore blocks that thread while the preview is produced, and the table stays
            // disabled until it returns.
            new SwingWorker<Boolean, Object> () {
                public Boolean doInBackground() throws InterruptedException {
                    Thread.currentThread().sleep(100);
                    return Boolean.TRUE;
                }
                
                protected void done() {
                    updateImage();
                    PrintOptionsPanel.this.update();
                    floodFillTable.setBackground(c);
                    floodFillTable.setEnabled(true);
                    updatePreview.setVisible(false);
                }
            }.execute();
        }
    }

    /**
     * Builds one SpotColorDensityPair per spot definition of the mode's media, with flood fill
     * off. The density comes from the swatch of the mode's first ink-restriction data when that
     * data is available. With no mode or no ColorInfo, the list stays empty and no flood-fill
     * table is shown.
     */
    public void initialSpotColorFloodFill() {
    	if (mode == null)
    		return;

        Profile profData = null;
        IModeData inkRestriction = null;
        // Only the first ink-restriction entry is used.
        Collection ir = mode.getModeData(CMSType.INKRESTRICTION);
        if (ir != null && ir.size() > 0)
            inkRestriction = (IModeData)ir.iterator().next();
        
        if (inkRestriction != null)
            profData = new Profile(inkRestriction, mode, false);
        
        // A swatch load failure is ignored here. Any ColorProcessException raised later by
        // getSwatchSpecialInfo is caught per spot and gives a density of 100.
        if (profData != null) {
            try {
                profData.loadSwatch();
            } catch (ColorProcessException e) {
            }
        }
        
    	ColorInfo colorInfo = mode.getMedia().getColorInfo();
    	if (colorInfo == null)
    		return;
        ArrayList spots = colorInfo.getSpotDefinitions();
        
        for (int i = 0; i < spots.size(); i++) {
            String info = "";
            // Spot channels come after the process channels. For example, with 6 colours of which
            // 2 are spots, spot 0 maps to channel 4 and spot 1 to channel 5.
            int imageChannel = (colorInfo.getNumColors() - colorInfo.getNumSpotColors()) + i;
            SpotDefinition spotDef = (SpotDefinition)spots.get(i);
            
            try {
                if (profData != null)
                    info = profData.getSwatchSpecialInfo(imageChannel);
                ArrayList<ArrayList<DensityPoint>> densityPoints = null;
                if (info != null)
                    densityPoints = DensityPoint.getDensityPoints(info);
                SpotColorDensityPair spotColorPair = null;
                DensityPoint workPoint = null;
                // Uses the Y value of the last point of the first density curve. If there is no
                // curve or no point, the density is 100. The pair's constructor clamps the value
                // to 0..100.
                if (densityPoints != null && densityPoints.size() > 0 && densityPoints.get(0) != null &&
                        densityPoints.get(0).size() > 0)
                    spotColorPair = new SpotColorDensityPair(spotDef, imageChannel,
                            densityPoints.get(0).get(densityPoints.get(0).size() - 1).getY(), false);
                else
                    spotColorPair = new SpotColorDensityPair(spotDef, imageChannel, 100.0, false);
                spotColorDensityInfo.add(spotColorPair);
            } catch (ColorProcessException e) {
                SpotColorDensityPair spotColorPair = new SpotColorDensityPair(spotDef, imageChannel, 100.0, false);
                spotColorDensityInfo.add(spotColorPair);
            }
        }
    }

    /** Sets this component enabled. */
    public void setEnabled(boolean enabled) {
        // The crop checkbox is not set here, because updateState decides whether it is enabled.
        // The colour panel is enabled only when both this panel and profile editing are enabled.
        sizeSlider.setEnabled(enabled);
        sizeSpinner.setEnabled(enabled);
        rotateCB.setEnabled(enabled);
        labelCB.setEnabled(enabled);
        pageSizeCombo.setEnabled(enabled);
        colorManagementPanel.setEnabled(enabled && enableProfiles);
        copiesSpinner.setEnabled(enabled);
        updateState();
        super.setEnabled(enabled);
    }

    /** @return whether the image should be rotated for printing */
    public boolean isRotated() {
        return rotateCB.isSelected();
    }

    /** @return whether the image should be cropped to fill the page */
    public boolean isCropped() {
        return cropCB.isSelected();
    }

    /** @return whether the image should be labeled for printing */
    public boolean isLabeled() {
        return labelCB.isSelected();
    }
    
    /** @return the scale of the image relative to the original */
    public double getScale() {
        return percent;
    }

    /** @return the profile selected by the user */
    public CCXData getProfileData() {
        return profile;
    }

    /** @return the number of copies to print*/
    public int getCopies() {
        return copiesSpinner.getValue();
    }

    /** @return the useColorTable*/
    public boolean getUseColorTable() {
        return useColorTable;
    }

    /**
     * Set whether the user is allowed to edit any color management.
     */
    public void setEnableProfiles(boolean enableProfiles) {
        // Only acts on a real change. Switching profile editing on or off resets the profile to
        // the matching all-ICCs-on or all-ICCs-off default, so any earlier user choice is
        // discarded.
        if(this.enableProfiles != enableProfiles) {
            this.enableProfiles = enableProfiles;
            if (this.enableProfiles) {
                profile = CCXData.default_AllICCsOn;
            } else {
                profile = CCXData.default_AllICCsOff;
            }
            colorManagementPanel.setSelectedProfile(profile);
            colorManagementPanel.setEnabled(this.enableProfiles);
        }
    }

    /**
     * If the image will be clipped by the printable area of the current
     * page size then returns false.  If there is no resolution restrictions
     * and the image will print within the area then returns true.
     * Does not check for rip target resolutions.
     * @return whether the image selected will fit within the current page
     */
    public boolean isSizeValid() {
        // Compares the final printed size, after scale, rotation, label and crop, with the
        // printable area. A null imageSize gives false. With crop selected, getImageSize clamps
        // both sides to the printable area, so the result is true.
        Rectangle printable = pageSize.getPrintableArea();

        Dimension iSize = imageSize == null ? null : getImageSize();
        if (iSize != null &&
                iSize.width <= printable.width &&
                iSize.height <= printable.height)
            return true;

        return false;
    }

    /**
     * Sets the page size component
     */
    public void setPageSize(PageSize size) {
        // Compares by identity, so passing the same instance does nothing. A null size is stored,
        // but the combo box and the labels are left unchanged.
        if (pageSize == size) {
            return;
        }

        pageSize = size;

        if (size != null) {
            pageSizeCombo.setSelectedItem(size);
            pageSizeLabel.setText(getSizeLabel(size.getPrintableArea().getSize()));
            update();
        }
    }

    /**
     * Returns the page size.
     */
    public PageSize getPageSize() {
        return pageSize.clone();
    }

    /**
     * Sends the fit result to the Listener, then sets the crop checkbox. For example, a 300 mm
     * wide image on a 250 mm printable width is invalid, so crop becomes available. Once crop is
     * ticked, it stays enabled.
     */
    private void updateState() {
         boolean valid = isSizeValid();
        if (listener != null) {
            listener.setImageSizeValid(valid);
        }

        if (cropCB.isSelected()) {
            // can't disable crop option once it has been selected
            cropCB.setEnabled(true);
        } else {
            // cropping is only offered when the image does not fit
            cropCB.setEnabled(!valid);
        }
    }

    /**
     * Updates the print size label and the state of the controls.
     */
    final void update() {
        updateLabel();
        updateState();
    }

    /**
     * Gives the producer fresh PrintOptions for the mode, with this panel as the settings source.
     * The preview therefore reflects the current scale, rotation, crop, label and flood-fill
     * choices. Without a mode, the preview is left untouched.
     */
    final void updateImage() {
        if (mode == null)
            return;
        imageProducer.setPrintOptions(new PrintOptions(mode), new BasicPrintSettings(this));
        try {
            // get() blocks until the preview is produced, on whichever thread calls this method.
            sImage = imageProducer.getPreviewImage().get();
            if (sImage == null) {
                //unable to load the image
                ErrorLog.getInstance().logInfo("PrintOptionsPanel: The Rip did not produce an image that could be loaded.");
                (new MessageDialog(getString("no_image_error"), null, 0, true, false)).showDialog(true);
                return;
            }
            ImageDimension sourceImageSize = sImage.getSize();
            if (imageSize == null)
                imageSize = sourceImageSize;

            // Fits the preview into a 200 x 200 box while keeping the aspect ratio. For example,
            // 300 x 150 mm gives a ratio of 2 and a 200 x 100 preview, and 100 x 200 mm gives a
            // ratio of 0.5 and a 100 x 200 preview.
            Dimension previewSize = new Dimension(200, 200);
            double ratio = (double)sourceImageSize.getWidthmm() / (double)sourceImageSize.getHeightmm();
            if (ratio > 1.0) {
                previewSize.height /= ratio;
            } else {
                previewSize.width *= ratio;
            }
            // An extreme aspect ratio can truncate one side to 0, so each side is raised to at
            // least 1 pixel.
            if (previewSize.width == 0)
                previewSize.width = 1;
            if (previewSize.height == 0)
                previewSize.height = 1;

            PlanarImage finalImg = JAICreator.createScaleOp(sImage.getPlanarImage(),
                    previewSize.width,
                    previewSize.height,
                    Interpolation.getInstance(Interpolation.INTERP_BICUBIC), null);

            ColorModel colorModel = finalImg.getColorModel();
            // A preview in a SpotColorSpace is reformatted into the mode's compatible colour space
            // from getColorSpace. The alpha, premultiplication, transparency and transfer type of
            // the original colour model are kept.
            if ((Object) colorModel.getColorSpace() instanceof SpotColorSpace) {
                ColorSpace cspace = getColorSpace();
                ColorModel cmodel = new ComponentColorModel(cspace, colorModel.hasAlpha(),
                        colorModel.isAlphaPremultiplied(), colorModel.getTransparency(),
                        colorModel.getTransferType());
                
                finalImg = JAICreator.doFormat(finalImg, cmodel, cmodel.createCompatibleSampleModel(64, 64), null);
            }
            
            imagePanel.set(finalImg);

        } catch (ExecutionException ex) {
            // If preview production fails or is interrupted, the failure is only logged and the
            // previous preview stays on screen.
            ErrorLog.getInstance().logInfo("PrintOptionsPanel: ExecutionException while getting sourceImage.");
            return;
        } catch (InterruptedException ex) {
            ErrorLog.getInstance().logInfo("PrintOptionsPanel: InterruptedException while getting sourceImage.");
            return;
        }
    }

    /**
     * Updates the text of the image print size JLabel
     */
    private void updateLabel() {
        String output = getSizeLabel(getImageSize());
        
        printSizeLabel.setText(output);
    }


    private String getSizeLabel(Dimension size) {
        // Reads the "metric" property (default false) and the "precision" property (default 2
        // fraction digits) on every call. A non-numeric precision value makes parseInt throw.
        boolean metric = Boolean.parseBoolean(OnyxApp.getProperty("metric", "false"));
        int precision = Integer.parseInt(OnyxApp.getProperty("precision", "2"));

        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(precision);
        
        // The size is in hundredths of a millimetre (see UnitConvert): metric output divides it
        // by 100 to give mm, and the inch branch converts it.
        String width = metric ? df.format(size.getWidth() / 100 ) :
                                df.format(UnitConvert.mm2inches((int)size.getWidth()));
        String height = metric ? df.format( size.getHeight() / 100 ):
                                 df.format(UnitConvert.mm2inches((int)size.getHeight()));

        String units = metric ? getString("mm") : getString("inches");

        return width + " x " + height + " " + units;
    }


    /**
     * Returns the size of the image to be printed in mm
     */
    private Dimension getImageSize() {
        // Needs both imageSize and pageSize to be non-null. w and h follow the same steps as size,
        // and they are what this method returns.
        Rectangle printable = pageSize.getPrintableArea();

        ImageDimension size = imageSize;
        // Scale first. For example, 200 x 100 mm at percent 1.5 gives 300 x 150.
        int w = (int) (size.getWidthmm() * percent);
        int h = (int) (size.getHeightmm() * percent);
        size = ImageDimension.calculateAdjustedSize(size, new Dimension(w, h));

        // Rotation swaps the sides, so the 300 x 150 example becomes 150 x 300.
        if (isRotated()) {
            int temp = w;
            w = h;
            h = temp;

            size = ImageDimension.calculateRotated90ImageDimension(size);
        }

        //if labeling has been selected then the label is added to the size
        if (isLabeled()) {
         // The labeled size replaces w and h, so the rotation above has to be applied to size as
         // well as to w and h.
         size = ImageLabelUtil.getLabeledSize( size, label );
         w = size.getWidthmm();
         h = size.getHeightmm();
        }

        //if crop has been selected then the size is clipped to the printable area
        if (isCropped()) {
            // Each side is clamped on its own. For example, 150 x 300 on a 200 x 250 printable
            // area becomes 150 x 250.
            if (w > printable.width)
                w = printable.width;
            if (h > printable.height)
                h = printable.height;

            //update the size to crop the preview
            size = ImageDimension.calculateCropSize(size, w, h);
        }

        return new Dimension(w,h);
    }

    /** ActionListener **/

    public void actionPerformed(ActionEvent e) {
        // While the page size is announced and applied, the combo box's listener is detached, so
        // setPageSize selecting the item cannot call back into this method. Every action event,
        // including the checkbox ones, ends in update().
        if (e.getSource().equals(pageSizeCombo)) {
            //make sure the pageSizeCombo is not null
            if (pageSizeCombo.getSelectedItem() != null) {
                pageSizeCombo.removeActionListener(this);
                PageSize ps = (PageSize)pageSizeCombo.getSelectedItem();
                PageSizeUpdateManager.setPageSize(this, ps);
                setPageSize(ps);
                pageSizeCombo.addActionListener(this);
            }
        }

        update();
    }

    /** ChangeListener **/

    public void stateChanged(ChangeEvent e) {
        // Each control detaches the other control's listener while copying its value across, so
        // the mirrored change does not echo back. percent and the labels change only when the drag
        // or the spin has finished.
        if (e.getSource() == sizeSlider) {
            sizeSpinner.removeChangeListener(this);

            // For example, a slider value of 150 becomes 1.5.
            double v = (double)sizeSlider.getValue() / 100.0;
            sizeSpinner.setValue(v);

            if (!sizeSlider.getValueIsAdjusting()) {
                percent = v;
                update();
            }
            sizeSpinner.addChangeListener(this);
        }
        else if (e.getSource() == sizeSpinner) {
            sizeSlider.removeChangeListener(this);

            double v = sizeSpinner.getPercentValue();
            // The cast truncates, so 1.255 puts the slider at 125.
            sizeSlider.setValue((int)(v * 100));

            if (!sizeSpinner.isChanging()) {
                percent = v;
                update();
            }
            sizeSlider.addChangeListener(this);
        }
    }


    private String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(getClass(), key);
    }

    /**
     * Panel that always reports the fixed size passed in by the caller;
     * holds the preview image.
     */
    static class ImagePanel extends JPanel {
        private Dimension leaveMySizeAlone;
        public ImagePanel(Dimension leaveMySizeAlone) {
            this.leaveMySizeAlone = leaveMySizeAlone;
        }

        public Dimension getSize() {
            // Every size getter returns a new copy of the same fixed dimension. Layout managers
            // cannot resize the panel, and callers cannot change the stored dimension.
            return new Dimension(leaveMySizeAlone);
        }

        public Dimension getPreferredSize() {
            return new Dimension(leaveMySizeAlone);
        }

        public Dimension getMaximumSize() {
            return new Dimension(leaveMySizeAlone);
        }

        public Dimension getMinimumSize() {
            return new Dimension(leaveMySizeAlone);
        }
    }

    /**
     * Holds one spot channel: its definition, its image channel index, its target density and
     * whether it is flood filled. The no-argument constructor gives a density of 100 with no spot
     * and channel 0.
     */
    class SpotColorDensityPair {
        private SpotDefinition spot;
        private double density;
        private int channelNum;
        private boolean floodFill;
        
        public SpotColorDensityPair() {
            spot = null;
            channelNum  = 0;
            density = 100.0;
            floodFill = false;
        }
        
        public SpotColorDensityPair(SpotDefinition spot, int channelNum, double density, boolean floodFill) {
            this.spot = spot;
            this.density = density;
            this.channelNum = channelNum;
            this.floodFill = floodFill;
            // Keeps the density in 0..100. For example, 120 becomes 100 and -5 becomes 0.
            if (this.density < 0.0)
                this.density = 0.0;
            else if (this.density > 100.0)
                this.density = 100.0;
        }
        
        public SpotDefinition getSpot() {
            return spot;
        }
        
        public double getDensity() {
            return density;
        }
        
        public int getChannelNum() {
            return channelNum;
        }
        
        public boolean isFloodFillOn() {
            return floodFill;
        }
        
        public void setFloodFillOn(boolean value) {
            // Called by tableChanged when the user toggles the row's checkbox.
            floodFill = value;
        }
    }
    
    @LanguageResourceKey("mediamanager/controls")
    class FloodFillTable extends AbstractTableModel {
        private String[] columnNames = {"Spot Channel Flood Fill", ""};
        
        private Object[][] rowData;
        
        public FloodFillTable(ArrayList<SpotColorDensityPair> spotColorDensityInfo) {
            columnNames[0] = getString("spot_channel_flood_fill");
            // An empty list leaves rowData null, so the model reports zero rows and getValueAt
            // returns null.
            if (spotColorDensityInfo.size() > 0)
                rowData = new Object[spotColorDensityInfo.size()][2];
            else
                rowData = null;
            for (int row = 0; row < spotColorDensityInfo.size(); row++) {
                rowData[row][0] = spotColorDensityInfo.get(row).getSpot().getName();
                if (spotColorDensityInfo.get(row).isFloodFillOn())
                    rowData[row][1] = Boolean.TRUE;
                else
                    rowData[row][1] = Boolean.FALSE;
            }
        }
        
        private String getString(String key) {
            return ResourceProvider.Factory.getInstance().getString(getClass(), key);
        }
        
        public int getColumnCount() {
            return columnNames.length;
        }
        
        public String getColumnName(int col) {
            return columnNames[col];
        }
        
        public int getRowCount() {
            if (rowData == null)
                return 0;
            return rowData.length;
        }
        
        public Object getValueAt(int row, int col) {
            if (rowData == null)
                return null;
            return rowData[row][col];
        }
        
        public Class getColumnClass(int col) {
            if (col == 1)
                return Boolean.class;
            else
                return String.class;
        }
        
        /**
         * Firing the cell update notifies the model's listeners, which include the outer panel's
         * tableChanged.
         */
        public void setValueAt(Object obj, int row, int col) {
            rowData[row][col] = obj;
            fireTableCellUpdated(row, col);
        }
        
        public boolean isCellEditable(int row, int col) {
            if (col == 1)
                return  true;
            return false;
        }
    }

    public SourceImageLabel getSourceImageLabel() {
        return label;
    }
    
    /**
     * Processes <CODE>PageSizeUpdate</CODE> notifications.
     */
    public void processPageSizeChange(Object source,  PageSize size) {
        // Skips notices that this panel sent itself, so its own broadcast from actionPerformed is
        // not applied twice.
        if (!source.equals(this)) {
            setPageSize(size);
        }
    }
    
    /**
     * Collects the channel number and density of each spot whose flood fill is switched on. With
     * no spots or none switched on, the settings come back with no pairs.
     */
    public FloodFillSettings getFloodFillSettings() {
        FloodFillSettings floodFillSettings = new FloodFillSettings();
        if (spotColorDensityInfo  != null && spotColorDensityInfo .size() > 0) {
            for (int i = 0; i < spotColorDensityInfo .size(); i++) {
                if(spotColorDensityInfo .get(i).isFloodFillOn()) {
                    floodFillSettings.addFloodFillPair(spotColorDensityInfo.get(i).getChannelNum(),
                            spotColorDensityInfo.get(i).getDensity());
                }
            }
        }
        return floodFillSettings;
    }
    
    public ColorSpace getColorSpace() {
        // Prefers the colour space of the media's ColorInfo and falls back to the ink
        // configuration's. Without a mode, a fixed OnxColorSpace instance is used.
        ColorSpace colorSpace = null;
        if (mode != null) {
            ColorInfo colorInfo = mode.getMedia().getColorInfo();
            if (colorInfo != null)
                    colorSpace = colorInfo.getCompatibleColorSpace();
            else
                colorSpace = mode.getInkConfig().getCompatibleColorSpace();
        } else {
            colorSpace = OnxColorSpace.getInstance(3000);
        }
        return colorSpace;
    }
    
    /**
     * Becomes false when the latest preview attempt returned no image.
     */
    public boolean isImageValid() {
        if (sImage != null)
            return true;
        return false;
    }

    /**
     * Told whether the image fits the printable area, so the controls that launch the panel can
     * follow.
     */
    public interface Listener {
        /**
         * Called from updateState with the current isSizeValid result, on every update.
         */
        void setImageSizeValid(boolean valid);
    }
}
