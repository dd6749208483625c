/*
 * Lets the user calibrate a print mode's horizontal and vertical scale. For each axis the user
 * enters a desired length, can print a test strip of that length, and enters the length measured
 * on the strip, which gives scale = desired / measured. Edits go into currentScaleAdjust, which
 * accept() hands to the mode. origScaleAdjust keeps the starting values, which ScaleAdjustRunnable
 * puts back after each test print. Prints run on a single-thread executor, and the runnable writes
 * its results straight into this dialog's package-visible flags, fields and status panel, then
 * calls setMeasuredFields.
 */
package onyx.mediamanager.controls;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.UnitConvert;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.updates.PageSizeUpdateManager;
import onyx.printer.ColorInfo;
import onyx.printer.IMode;
import onyx.printer.PageSize;
import onyx.printer.ResScaleAdjust;

@LanguageResourceKey("mediamanager/controls")
public class ScaleAdjustDialog extends BasicDialog implements ActionListener, ChangeListener, BasicDialog.DialogListener {

    /**
     * Set only by accept(); callers read it through isAcceptPressed to tell a save from a cancel.
     */
    private boolean acceptPressed = false;
    private TransPanel panel, topPanel, widthPanel, heightPanel, statusPanel;
    /**
     * Package-private so ScaleAdjustRunnable can update job status, re-enable the print buttons
     * and read the edits and the mode while a test print runs.
     */
    StatusDisplayPanel statusDisplayPanel;
    JButton printWidthButton, printHeightButton;
    private JCheckBox widthNoPrintCheck;
    private JCheckBox heightNoPrintCheck;
    private InchEdit heightMeasuredField, widthMeasuredField;
    private JTextField heightScaleField, widthScaleField;
    private JComboBox pageSizeCombo;
    private JLabel pageSizeLabel;
    private JLabel pageSizeStringLabel;
    InchEdit heightEdit, widthEdit;
    /**
     * origScaleAdjust is a snapshot of the starting values that is restored onto the mode after
     * every test print. currentScaleAdjust collects the page size name, scales, measurements and
     * printed flags being edited.
     */
    ResScaleAdjust origScaleAdjust, currentScaleAdjust;
    IMode mode;
    PageSize pageSize;
    /**
     * Chosen by getColorSpace from the media's color info, or else from the ink configuration; the
     * runnable builds the test image in it.
     */
    ColorSpace colorSpace;
    /**
     * Formats scale factors with at least one integer digit and at most three decimals, e.g. 36 /
     * 35.5 = 1.01408 shows as 1.014.
     */
    private DecimalFormat decimalFormat;

    // Whether or not something is being printed
    boolean isPrintingWidth = false;
    boolean isPrintingHeight = false;

    // Whether or not the width / height has been printed.
    boolean hasPrintedWidth = false;
    /**
     * Both are seeded from the saved ResScaleAdjust in the constructor, so an axis already printed
     * starts with its measured field editable.
     */
    boolean hasPrintedHeight = false;

    /**
     * Read from the "metric" property; it switches every InchEdit to millimeters and the page size
     * label to mm.
     */
    private boolean isMetric = false;
    
    /**
     * Text of the desired field, captured when a print of that axis succeeds; setMeasuredFields
     * compares it with the current text.
     */
    String lastPrintedWidth, lastPrintedHeight;

    /**
     * One worker thread, so test prints queue and run one after another, off the event thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The most recently started print; replaced on each print button press.
     */
    ScaleAdjustRunnable scaleAdjustRunnable;
    
    public ScaleAdjustDialog(final IMode mode) {
        super(OnyxApp.getOwningFrame(), true);
        this.mode = mode;

		// Take the first ResScaleAdjust if there is one; otherwise start from an unscaled one.
		if (!mode.getResScaleAdjusts().isEmpty()) {
			// Works on a clone, so the mode's stored entry is left as it is until accept() adds
			// the edited one.
			currentScaleAdjust = mode.getResScaleAdjusts().iterator().next().clone();
		} else {
			// A scale of 1.0 on both axes means no correction yet; with it each measured field
			// starts equal to its desired field.
			currentScaleAdjust = new ResScaleAdjust(mode.getResolution().getEngineResName(), 1.0, 1.0);
		}
        // Kept apart from currentScaleAdjust so the runnable can put these values back after a
        // print, even if the user has edited the scales in the meantime.
        origScaleAdjust = currentScaleAdjust.clone();
        isMetric = Boolean.parseBoolean(OnyxApp.getProperty("metric", "false"));
        decimalFormat = new DecimalFormat();
        decimalFormat.setMinimumIntegerDigits(1);
        decimalFormat.setMaximumFractionDigits(3);

        // These must be set before setMeasuredFields runs below, because it reads them.
        hasPrintedWidth = currentScaleAdjust.getWidthPrinted();
        hasPrintedHeight = currentScaleAdjust.getHeightPrinted();
        
        // colorSpace is read only by ScaleAdjustRunnable, but it is fixed here once for the mode.
        getColorSpace();
        // Order matters: isMetric and decimalFormat must exist before initUI uses them, and the
        // checkboxes and measured fields must exist before setMeasuredFields runs.
        initUI();
        setMeasuredFields();
        setIconsOnButtons(false);
        this.setAcceptVisible(true);
        this.setCancelVisible(true);
        this.setDefaultButton(0);
        setAcceptText(getString("save_settings"));

        //set the listeners
        setListener(this);
        this.setTitle(getString("scale_adjust"));
        setView(panel);
    }

	/**
	 * Builds the mode and page size row, then the width and height sections, then the print status
	 * panel. The width and height sections mirror each other: each has a desired field, a print
	 * button, an allow-measurement checkbox, a measured field and a read-only scale.
	 */
	private void initUI() {
        //set up the panel and various components

        panel = new TransPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.setAlignmentX(Component.LEFT_ALIGNMENT);

        topPanel = new TransPanel();
        topPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));

        widthPanel = new TransPanel();
        widthPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        widthPanel.setLayout(new BoxLayout(widthPanel, BoxLayout.Y_AXIS));

        heightPanel = new TransPanel();
        heightPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        heightPanel.setLayout(new BoxLayout(heightPanel, BoxLayout.Y_AXIS));

        panel.setLayout(new StackedBorderLayout(10, 10));

        // The rigid area gives the top row a height of at least 30 pixels.
        topPanel.add(Box.createRigidArea(new Dimension(1, 30)));Font boldFont = new Font(null, Font.BOLD, 12);

        //set the label for the mode
        JLabel modeLabel = new JLabel();
        modeLabel.setFont(boldFont);
        modeLabel.setText(getString("mode"));
        topPanel.add(modeLabel);

        topPanel.add(Box.createHorizontalStrut(10));

        JLabel modeValueLabel = new JLabel(mode.toString());
        topPanel.add(modeValueLabel);

        topPanel.add(Box.createHorizontalStrut(20));

        //set the label for the page size
        pageSizeLabel = new JLabel();
        pageSizeLabel.setFont(boldFont);
        pageSizeLabel.setText(getString("page_size"));
        topPanel.add(pageSizeLabel);

        topPanel.add(Box.createHorizontalStrut(10));

        pageSizeCombo = new JComboBox();
        if (mode != null) {
            // Load up the correct sizes
            Collection<PageSize> pageSizes = mode.getMedia().getPageSizes();
            // Adding to an empty JComboBox selects its first item, so the default case below needs
            // no explicit selection.
            for (PageSize ps : pageSizes) {
                pageSizeCombo.addItem(ps);
            }

            // Get the most recently selected page size for defaulting
            pageSize = mode.getMedia().getPageSizeFromName(currentScaleAdjust.getPageSizeName());

            // If there's no previously selected page size or it is not in the acceptable
            // list for the Media, then just default to the first one.
            if ((pageSize == null) || (!pageSizes.contains(pageSize))) {
                // Keeps the saved ResScaleAdjust pointing at the page size actually in use.
                pageSize = pageSizes.iterator().next();
                currentScaleAdjust.setPageSizeName(pageSize.getName());
            } else {
                pageSizeCombo.setSelectedItem(pageSize);
            }
            PageSizeUpdateManager.setPageSize(this, pageSize);
        }
        // Registered only after the combo is filled and selected, so loading it does not run the
        // page size branch of actionPerformed.
        pageSizeCombo.addActionListener(this);

        TransPanel form = new TransPanel();
        form.setLayout(new StackedBorderLayout());
        form.add(pageSizeCombo, BorderLayout.NORTH);
        // Shows the paper dimensions in the active unit as "W x H unit".
        pageSizeStringLabel = new JLabel(getSizeLabel(pageSize.getPaperSize()));
        form.add(pageSizeStringLabel, BorderLayout.NORTH);
        topPanel.add(form);

        topPanel.add(Box.createHorizontalGlue());

        //======== Width Panel ========

        TransPanel widthTitlePanel = new TransPanel();
        widthTitlePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        widthTitlePanel.setLayout(new BoxLayout(widthTitlePanel, BoxLayout.X_AXIS));

        JLabel widthLabel = new JLabel();
        widthLabel.setFont(new Font(null, Font.BOLD, 11));
        widthLabel.setText(getString("width"));
        widthTitlePanel.add(widthLabel);

        TransPanel widthDesiredPanel = new TransPanel();
        widthDesiredPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        widthDesiredPanel.setLayout(new BoxLayout(widthDesiredPanel, BoxLayout.X_AXIS));

        JLabel desiredLabel = new JLabel(getString("desired"));
        widthDesiredPanel.add(desiredLabel);

        widthDesiredPanel.add(Box.createHorizontalStrut(10));

        // set initial page size for width field to 36" or paper max
        double desiredWidth = Math.min(36.0, UnitConvert.mm2inches((int) pageSize.getPaperSize().getWidth()));
        // The starting desired width is the paper width in inches, capped at 36: paper 24 inches
        // wide gives 24, and paper 44 inches wide gives 36.
        widthEdit = new InchEdit(desiredWidth, 1.0, UnitConvert.mm2inches((int) pageSize.getPaperSize().getWidth()), 0.1);
        // Need to fix the maximum height
        widthEdit.setMaximumSize(widthEdit.getPreferredSize());
        widthEdit.setDisplay(isMetric ? InchEdit.DISPLAY_TYPE.MILLIMETERS : InchEdit.DISPLAY_TYPE.INCHES);

        // A saved ResScaleAdjust stores the measured width and the scale. Since scale = desired /
        // measured, their product brings back the desired width: 35.5 × 1.014 ≈ 36.0. A zero
        // product, when nothing has been measured yet, leaves the default.
        double desiredXWidth = currentScaleAdjust.getMeasuredWidth() * currentScaleAdjust.getScaleX();
        if (desiredXWidth != 0.0) {
            widthEdit.setValue(desiredXWidth);
        }

        // The listener is added after setValue, so restoring the saved value cannot reach
        // stateChanged and clear the printed flags.
        widthEdit.addChangeListener(this);
        widthDesiredPanel.add(widthEdit);

        TransPanel widthButtonPanel = new TransPanel();
        widthButtonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        widthButtonPanel.setLayout(new BoxLayout(widthButtonPanel, BoxLayout.X_AXIS));

        printWidthButton = new JButton(getString("print_width_adjustment"));
        printWidthButton.addActionListener(this);
        // The print buttons follow the application's printing switch; the runnable re-enables them
        // after every job.
        printWidthButton.setEnabled(MediaManagerApp.isPrintingEnabled());
        widthButtonPanel.add(printWidthButton);

        widthButtonPanel.add(Box.createHorizontalStrut(15));

        // Ticking this lets the width be measured without first printing a strip; see
        // setMeasuredFields.
        widthNoPrintCheck = new JCheckBox(getString("allow_measurement"), false);
        widthNoPrintCheck.addActionListener(this);
        widthButtonPanel.add(widthNoPrintCheck);

        widthButtonPanel.add(Box.createHorizontalGlue());

        TransPanel widthMeasuredPanel = new TransPanel();
        widthMeasuredPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        widthMeasuredPanel.setLayout(new BoxLayout(widthMeasuredPanel, BoxLayout.X_AXIS));

        JLabel measuredLabel = new JLabel(getString("measured"));
        widthMeasuredPanel.add(measuredLabel);

        widthMeasuredPanel.add(Box.createHorizontalStrut(10));

        // The default measured width is desired / scaleX, which equals the desired width when the
        // scale is a fresh 1.0. A saved non-zero measurement replaces it.
        widthMeasuredField = new InchEdit(desiredWidth / currentScaleAdjust.getScaleX(), 1.0, 1000.0, 0.1);
        double measuredXWidth = currentScaleAdjust.getMeasuredWidth();
        if (measuredXWidth != 0.0) {
            widthMeasuredField.setValue(measuredXWidth);
        }
        widthMeasuredField.setMaximumSize(widthMeasuredField.getPreferredSize());
        widthMeasuredField.setDisplay(isMetric ? InchEdit.DISPLAY_TYPE.MILLIMETERS : InchEdit.DISPLAY_TYPE.INCHES);
        // Starts disabled; setMeasuredFields in the constructor then sets the real enabled state.
        widthMeasuredField.setEnabled(false);
        widthMeasuredField.setMaximumSize(widthMeasuredField.getPreferredSize());
        // Editing the measured value recalculates scaleX through stateChanged and
        // updateWidthFields.
        widthMeasuredField.addChangeListener(this);
        widthMeasuredPanel.add(widthMeasuredField);

        widthMeasuredPanel.add(Box.createHorizontalStrut(30));

        JLabel scaleLabel = new JLabel(getString("scale"));
        widthMeasuredPanel.add(scaleLabel);

        widthMeasuredPanel.add(Box.createHorizontalStrut(10));

        widthScaleField = new JTextField(8);
        // Read-only; the scale shown is computed by updateWidthFields.
        widthScaleField.setEditable(false);
        widthScaleField.setMaximumSize(widthScaleField.getPreferredSize());
        widthScaleField.setText(decimalFormat.format(currentScaleAdjust.getScaleX()));
        widthMeasuredPanel.add(widthScaleField);

        widthMeasuredPanel.add(Box.createHorizontalGlue());

        widthPanel.add(widthTitlePanel);
        widthPanel.add(Box.createVerticalStrut(10));
        widthPanel.add(widthDesiredPanel);
        widthPanel.add(Box.createVerticalStrut(10));
        widthPanel.add(widthButtonPanel);
        widthPanel.add(Box.createVerticalStrut(10));
        widthPanel.add(widthMeasuredPanel);
        widthPanel.add(Box.createVerticalStrut(10));

        //======== Height Panel =========

        TransPanel heightTitlePanel = new TransPanel();
        heightTitlePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        heightTitlePanel.setLayout(new BoxLayout(heightTitlePanel, BoxLayout.X_AXIS));

        JLabel heightLabel = new JLabel();
        heightLabel.setFont(new Font(null, Font.BOLD, 11));
        heightLabel.setText(getString("height"));
        heightTitlePanel.add(heightLabel);

        TransPanel heightDesiredPanel = new TransPanel();
        heightDesiredPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        heightDesiredPanel.setLayout(new BoxLayout(heightDesiredPanel, BoxLayout.X_AXIS));

        desiredLabel = new JLabel(getString("desired"));
        heightDesiredPanel.add(desiredLabel);

        heightDesiredPanel.add(Box.createHorizontalStrut(10));

        // set initial page size for height field to 36" or paper max
        double desiredHeight = Math.min(36.0, UnitConvert.mm2inches((int) pageSize.getPaperSize().getHeight()));
        // Same rule as for the width: the paper height in inches, capped at 36.
        heightEdit = new InchEdit(desiredHeight, 1.0, UnitConvert.mm2inches((int) pageSize.getPaperSize().getHeight()), 0.1);
        // Need to fix the maximum height
        heightEdit.setMaximumSize(heightEdit.getPreferredSize());
        heightEdit.setDisplay(isMetric ? InchEdit.DISPLAY_TYPE.MILLIMETERS : InchEdit.DISPLAY_TYPE.INCHES);

        // Restores the desired height as measured height × scaleY when both are saved.
        double desiredYHeight = currentScaleAdjust.getMeasuredHeight() * currentScaleAdjust.getScaleY();
        if (desiredYHeight != 0.0) {
            heightEdit.setValue(desiredYHeight);
        }

        heightEdit.addChangeListener(this);
        heightDesiredPanel.add(heightEdit);

        TransPanel heightButtonPanel = new TransPanel();
        heightButtonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        heightButtonPanel.setLayout(new BoxLayout(heightButtonPanel, BoxLayout.X_AXIS));

        printHeightButton = new JButton(getString("print_height_adjustment"));
        printHeightButton.addActionListener(this);
        printHeightButton.setEnabled(MediaManagerApp.isPrintingEnabled());
        heightButtonPanel.add(printHeightButton);

        heightButtonPanel.add(Box.createHorizontalStrut(15));

        heightNoPrintCheck = new JCheckBox(getString("allow_measurement"), false);
        heightNoPrintCheck.addActionListener(this);
        heightButtonPanel.add(heightNoPrintCheck);

        heightButtonPanel.add(Box.createHorizontalGlue());

        TransPanel heightMeasuredPanel = new TransPanel();
        heightMeasuredPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        heightMeasuredPanel.setLayout(new BoxLayout(heightMeasuredPanel, BoxLayout.X_AXIS));

        measuredLabel = new JLabel(getString("measured"));
        heightMeasuredPanel.add(measuredLabel);

        heightMeasuredPanel.add(Box.createHorizontalStrut(10));

        // Defaults to desired / scaleY and is replaced by a saved non-zero measured height. Its
        // enabled state comes from setMeasuredFields.
        heightMeasuredField = new InchEdit(desiredHeight / currentScaleAdjust.getScaleY(), 1.0, 1000.0, 0.1);
        double measuredYHeight = currentScaleAdjust.getMeasuredHeight();
        if (measuredYHeight != 0.0) {
            heightMeasuredField.setValue(measuredYHeight);
        }
        heightMeasuredField.setMaximumSize(heightMeasuredField.getPreferredSize());
        heightMeasuredField.setDisplay(isMetric ? InchEdit.DISPLAY_TYPE.MILLIMETERS : InchEdit.DISPLAY_TYPE.INCHES);
        heightMeasuredField.addChangeListener(this);
        heightMeasuredPanel.add(heightMeasuredField);

        heightMeasuredPanel.add(Box.createHorizontalStrut(30));

        scaleLabel = new JLabel(getString("scale"));
        heightMeasuredPanel.add(scaleLabel);

        heightMeasuredPanel.add(Box.createHorizontalStrut(10));

        heightScaleField = new JTextField(8);
        heightScaleField.setEditable(false);
        heightScaleField.setMaximumSize(heightScaleField.getPreferredSize());
        heightScaleField.setText(decimalFormat.format(currentScaleAdjust.getScaleY()));
        heightMeasuredPanel.add(heightScaleField);

        heightMeasuredPanel.add(Box.createHorizontalGlue());

        heightPanel.add(heightTitlePanel);
        heightPanel.add(Box.createVerticalStrut(10));
        heightPanel.add(heightDesiredPanel);
        heightPanel.add(Box.createVerticalStrut(10));
        heightPanel.add(heightButtonPanel);
        heightPanel.add(Box.createVerticalStrut(10));
        heightPanel.add(heightMeasuredPanel);
        heightPanel.add(Box.createVerticalStrut(10));

        //===== Status Panel ========
        statusPanel = new TransPanel();
        statusPanel.setLayout(new StackedBorderLayout());

        //add initial state
        statusDisplayPanel = new StatusDisplayPanel(new StatusDisplayPanelHost() {

            @Override
            public void startPrinting() {
            }

            @Override
            public void stopPrinting() {
            }
        });
        // EMPTY is the idle state; the runnable switches to PRINTING during a job and back to
        // EMPTY afterwards.
        statusDisplayPanel.setStatus(StatusDisplayPanel.DisplayStatus.EMPTY);
        statusPanel.add(statusDisplayPanel, BorderLayout.CENTER);

        //add all the sections

        JPanel space1 = new JPanel();
        // Black separators: 2 pixels around the width and height block, and 1 pixel between the
        // two sections.
        space1.setBackground(new Color(0, 0, 0));
        space1.setPreferredSize(new Dimension(2, 2));

        JPanel space2 = new JPanel();
        space2.setBackground(new Color(0, 0, 0));
        space2.setPreferredSize(new Dimension(1, 1));

        JPanel space3 = new JPanel();
        space3.setBackground(new Color(0, 0, 0));
        space3.setPreferredSize(new Dimension(2, 2));

        panel.add(topPanel, BorderLayout.NORTH);
        panel.add(space1, BorderLayout.NORTH);
        panel.add(widthPanel, BorderLayout.NORTH);
        panel.add(space2, BorderLayout.NORTH);
        panel.add(heightPanel, BorderLayout.NORTH);
        panel.add(space3, BorderLayout.NORTH);
        panel.add(statusPanel, BorderLayout.NORTH);
    }
    
    /**
     * Decides for each axis whether the measured field accepts input. It does when the
     * allow-measurement box is ticked, when a strip for that axis has printed since the desired
     * value last changed, or when the desired text equals the text recorded at the last successful
     * print. The last case restores editing after a change and change back: print at 36.0, edit to
     * 30.0 (stateChanged clears hasPrintedWidth), then return to 36.0, which matches
     * lastPrintedWidth again.
     */
    final void setMeasuredFields() {
        boolean widthChanged = false;
		// Null until the first successful print of this axis, which leaves only the other two
		// conditions.
		if (lastPrintedWidth != null) {
			widthChanged = lastPrintedWidth.equals(widthEdit.getValue().toString());
		}
        widthMeasuredField.setEnabled(widthNoPrintCheck.isSelected() || hasPrintedWidth || widthChanged);
        boolean heightChanged = false;
		if (lastPrintedHeight != null) {
			heightChanged = lastPrintedHeight.equals(heightEdit.getValue().toString());
		}
		heightMeasuredField.setEnabled(heightNoPrintCheck.isSelected() || hasPrintedHeight || heightChanged);
    }

    /**
     * Formats the paper dimension as "W x H unit", with at most as many decimals as the
     * "precision" property gives (2 by default). For inches, the dimension is truncated to an int
     * before the mm2inches conversion.
     */
    private String getSizeLabel(final Dimension dim) {
        int precision = Integer.parseInt(OnyxApp.getProperty("precision", "2"));
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(precision);
        String width = isMetric ? df.format(dim.getWidth() / 100.0) : df.format(UnitConvert.mm2inches((int) dim.getWidth()));
        String height = isMetric ? df.format(dim.getHeight() / 100.0) : df.format(UnitConvert.mm2inches((int) dim.getHeight()));
        return width + " x " + height + " " + (isMetric ? getString("mm") : getString("inches"));
    }

    /**
     * Looks up the localized string for a key through ResourceProvider, using this class.
     */
    private String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
    }

    /**
     * Media color info takes priority over the ink configuration; without a mode, a fixed
     * OnxColorSpace instance is used.
     */
    private void getColorSpace() {
        if (mode != null) {
            ColorInfo colorInfo = mode.getMedia().getColorInfo();
            if (colorInfo != null) {
                colorSpace = colorInfo.getCompatibleColorSpace();
            } else {
                colorSpace = mode.getInkConfig().getCompatibleColorSpace();
            }
        } else {
            colorSpace = OnxColorSpace.getInstance(3000);
        }
    }

    /**
     * The scale is the ratio of desired to measured length in inches. For example, desired 36 and
     * measured 35.5 give 1.0141, which shows as 1.014 and is stored as scaleX along with the
     * measurement. If reading a field throws NumberFormatException, the measured field is reset to
     * the paper width and nothing is stored.
     */
    private void updateWidthFields() {
        try {
            Double scale = widthEdit.getInchValue() / widthMeasuredField.getInchValue();
            widthScaleField.setText(decimalFormat.format(scale));
            currentScaleAdjust.setScaleX(scale);
            currentScaleAdjust.setMeasuredWidth(widthMeasuredField.getInchValue());
        } catch (NumberFormatException nfe) {
            widthMeasuredField.setmmValue(pageSize.getPaperSize().getWidth());
        }
    }

    /**
     * Height counterpart of updateWidthFields, writing scaleY and the measured height; on a parse
     * failure the measured field falls back to the paper height.
     */
    private void updateHeightFields() {
        try {
            Double scale = heightEdit.getInchValue() / heightMeasuredField.getInchValue();
            heightScaleField.setText(decimalFormat.format(scale));
            currentScaleAdjust.setScaleY(scale);
            currentScaleAdjust.setMeasuredHeight(heightMeasuredField.getInchValue());
        } catch (NumberFormatException nfe) {
            heightMeasuredField.setmmValue(pageSize.getPaperSize().getHeight());
        }
    }

    /**
     * A new desired value invalidates any strip printed for that axis, so its flags are cleared
     * before the measured field's enabled state and the scale are recomputed. A new measured value
     * only recomputes the scale.
     */
    @Override
    public void stateChanged(ChangeEvent event) {
        if (event.getSource().equals(widthEdit)) {
            isPrintingWidth = false;
            hasPrintedWidth = false;
            currentScaleAdjust.setWidthPrinted(false);
            setMeasuredFields();
            updateWidthFields();
        } else if (event.getSource().equals(heightEdit)) {
            isPrintingHeight = false;
            hasPrintedHeight = false;
            currentScaleAdjust.setHeightPrinted(false);
            setMeasuredFields();
            updateHeightFields();
        } else if (event.getSource().equals(widthMeasuredField)) {
            updateWidthFields();
        } else if (event.getSource().equals(heightMeasuredField)) {
            updateHeightFields();
        }
    }

    @Override
    public void actionPerformed(final ActionEvent ev) {
        if (ev.getSource() == pageSizeCombo) {
            // Changing the page size updates the saved name, the size label and the desired
            // fields' upper bound. Each desired value is then copied into its measured field, so
            // desired / measured is 1 the next time the scale is computed.
            pageSize = (PageSize) pageSizeCombo.getSelectedItem();
            currentScaleAdjust.setPageSizeName(pageSize.getName());
            pageSizeStringLabel.setText(getSizeLabel(pageSize.getPaperSize()));
            widthEdit.setmmMaximum(pageSize.getPaperSize().getWidth());
            heightEdit.setmmMaximum(pageSize.getPaperSize().getHeight());
            widthMeasuredField.setmmValue(widthEdit.getmmValue());
            heightMeasuredField.setmmValue(heightEdit.getmmValue());
        } else if (ev.getSource() == printHeightButton) {
            // The height test strip is 1 inch wide and the desired height tall, both converted to
            // printer pixels at the mode's resolution.
            double printX = mode.getResolution().inches2PixelsX(1.0);
            double printY = mode.getResolution().inches2PixelsY(heightEdit.getInchValue());
            scaleAdjustRunnable = new ScaleAdjustRunnable(this, printX, printY);
            // Queued on the single worker thread. The flag set below tells the runnable which axis
            // to mark printed if the job succeeds.
            executor.execute(scaleAdjustRunnable);
            isPrintingHeight = true;
            // Both print buttons stay disabled until the runnable's finally block re-enables them.
            printWidthButton.setEnabled(false);
            printHeightButton.setEnabled(false);
        } else if (ev.getSource() == printWidthButton) {
            // The width test strip is the desired width wide and 1 inch tall.
            double printX = mode.getResolution().inches2PixelsX(widthEdit.getInchValue());
            double printY = mode.getResolution().inches2PixelsY(1.0);
            scaleAdjustRunnable = new ScaleAdjustRunnable(this, printX, printY);
            executor.execute(scaleAdjustRunnable);
            isPrintingWidth = true;
            printWidthButton.setEnabled(false);
            printHeightButton.setEnabled(false);
        } else if (ev.getSource() == heightNoPrintCheck) {
            // Ticking or clearing an allow-measurement box only changes which measured field is
            // editable.
            setMeasuredFields();
		} else if (ev.getSource() == widthNoPrintCheck) {
            setMeasuredFields();
		} else {
            // Any other source, such as the dialog's own buttons, goes to BasicDialog.
            super.actionPerformed(ev);
        }
    }

    @Override
    public void showDialog(final boolean show) {
        super.showDialog(show);
    }

    public boolean isAcceptPressed() {
        return acceptPressed;
    }

    /**
     * Registers the edited ResScaleAdjust with the mode and closes; isAcceptPressed then reports
     * true.
     */
    public void accept() {
        acceptPressed = true;
        mode.addResScaleAdjust(currentScaleAdjust);
        showDialog(false);
    }

    /**
     * Closes without adding currentScaleAdjust to the mode, so the edits are dropped.
     */
    public void cancel() {
        showDialog(false);
    }

    public void help() {
    }
}
