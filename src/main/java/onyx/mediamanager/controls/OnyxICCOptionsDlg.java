/*
 * Shows a modal dialog that edits a copy of ICC profile build options: achromatic and chromatic
 * black generation, gamut mapping and chroma boost, viewing light source, table size, profile
 * version and total ink limit. The constructor builds and lays out the controls, then setOptions
 * clones the caller's options and loads the clone into them. While the dialog is open, the
 * listeners write most edits straight into the clone and call saveToProfile on the shared Profile.
 * updateGraph then reads that profile's swatch XML back to redraw the black-generation curves.
 * accept copies the remaining control values, settles the name and saves again; cancel only
 * disposes, so values already saved to the profile during editing stay there.
 */
package onyx.mediamanager.controls;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.controls.CollapsiblePanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.controls.textfields.FileNameTextField;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.LocaleUtilities;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.utils.BrowserControl;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;
import onyx.mediamanager.utils.ICCOptions;
import onyx.mediamanager.utils.OnyxICCOptions;
import onyx.mediamanager.utils.SortablePoint;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * getString resolves every visible text through ResourceProvider using this class, so the labels,
 * combo entries and messages below depend on those resource ids.
 */
@LanguageResourceKey("mediamanager/controls")
public class OnyxICCOptionsDlg extends BasicDialog implements ChangeListener, DocumentListener, CollapsiblePanel.CollapseListener, BasicDialog.DialogListener {

	/**
	 * Shared profile that saveToProfile writes into after each tracked change, and the source of
	 * the swatch XML that updateGraph draws.
	 */
	private Profile profile;

	/**
	 * Private clone made in setOptions, so edits never reach the caller's object until it reads
	 * getOptions. The listeners compare control values against this clone to decide whether
	 * anything changed.
	 */
	private OnyxICCOptions options;

	/**
	 * When true, the hifi transition panel is added to the right column; the spinner is created
	 * either way.
	 */
	private boolean hifiMode;

	private JLabel nameLabel;

	private FileNameTextField nameField;

	/**
	 * The three Ach labels switch between black wording and CMY gray wording in updateGCRType.
	 * Their preferred size is fixed to the larger of both wordings so the layout does not jump.
	 */
	private JLabel startBlackAchLabel;

	private JLabel blackInkLimitAchLabel;

	private JLabel blackTypeAchLabel;

	private IntegerEdit startBlackAchSpinner;

	private IntegerEdit blackInkLimitAchSpinner;

	/**
	 * Seven entries whose index is stored in options.blackTypeAch. updateAchKCtrls replaces the
	 * text of the last entry, index 6, and disables the Ach limit controls while it is selected.
	 */
	private JComboBox blackTypeAchCombo;

	private JLabel gcrTypeLabel;

	/**
	 * Index 1 switches the Ach labels to CMY gray wording and index 2 shows the end CMY spinner.
	 * Any other index uses black wording with the spinner hidden.
	 */
	private JComboBox gcrTypeCombo;

	private JLabel endCMYLabel;

	private IntegerEdit endCMYSpinner;

	private JLabel startBlackChLabel;

	private JLabel blackInkLimitChLabel;

	private JLabel blackTypeChLabel;

	private IntegerEdit startBlackChSpinner;

	private IntegerEdit blackInkLimitChSpinner;

	private JComboBox blackTypeChCombo;

	/**
	 * Minimum follows options.blackInkLimitAch and maximum is 100 per colour. The position is also
	 * kept as a fraction in totalInkLimitScalar so it can be restored when the maximum changes.
	 */
	private JSlider totalInkLimitSlider;

	private JLabel inkLimitLabel;

	/**
	 * Range 0 to 80 with no change listener; its value reaches the options only in accept.
	 */
	private IntegerEdit hifiTransitionSpinner;

	/**
	 * xLabel and yLabel show the percentages passed to setMousePos, and clearMousePos empties
	 * them.
	 */
	private StaticLabel xLabel;

	private StaticLabel yLabel;

	private ICCOptionsGraph graph;

	private JComboBox gamutCombo;

	private JCheckBox applyMappingRelative;

	/**
	 * The chroma boost toggle. While it is selected, improveCB is disabled and the factor spinner
	 * is shown, and improveCB being selected disables this box in turn.
	 */
	private JCheckBox mappingRange;

	/**
	 * Double in 0..1, visible only while mappingRange is selected.
	 */
	private JSpinner mappingRangeFactor;

	private JCheckBox rgbHueCompensation;

	/**
	 * Three positions, 0 to 2, stored directly as options.saturationFactor.
	 */
	private JSlider saturationSlider;

	private JLabel noIncSaturation;

	private JLabel moreSaturation;

	private JLabel mostSaturation;

	private JComboBox tableSizeCombo;

	private JComboBox profileVersionCombo;

	/**
	 * Seventeen named illuminants followed by a final custom entry. The code finds the custom
	 * entry as getItemCount() - 1, so it must stay last.
	 */
	private JComboBox lightSourceCombo;

	/**
	 * Disabled when the options have 5 to 7 colours.
	 */
	private JCheckBox profileSizeCB;

	private JCheckBox balanceCB;

	private JCheckBox improveCB;

	/**
	 * Enabled only for multi-colour sets of more than three colours with no selected spot colours.
	 */
	private JCheckBox inkSepsCB;

	private String originalName;

	/**
	 * Index of the last accepted light source. It is restored when loading a custom spectral file
	 * fails or is cancelled.
	 */
	private int currentLightSourceIndex;

	/**
	 * Set only by an accept that gets through the name checks; callers read it through
	 * okPressed().
	 */
	private boolean okPressed = false;

	/**
	 * The caller's options are read once before setOptions clones them, for the slider's initial
	 * minimum. showNameFields decides whether the name row is laid out; when it is hidden,
	 * nameField.isShowing() is false, which changes how validateName and accept behave.
	 */
	public OnyxICCOptionsDlg(Component parent, Profile profile, OnyxICCOptions options, boolean showNameFields, boolean hifiMode) {
		super(parent, true);

		this.profile = profile;
		this.hifiMode = hifiMode;

		setTitle(getString("build_options"));
		setIconsOnButtons(false);
		setAcceptVisible(true);
		// Starts disabled; validateName enables it once the name is non-blank or the name field is
		// hidden.
		enableAcceptButton(false);
		setCancelVisible(true);
		setDefaultButton(0);
		// accept can return early and leave the dialog open for a duplicate or cancelled name, so
		// closing is done explicitly by dispose in accept and cancel.
		setDisposeOnAction(false);
		// Registers this object as the dialog's own DialogListener, which is why it defines
		// accept, cancel and help.
		setListener(this);
		setResizable(true);
		setHelpVisible(true);

		nameLabel = new JLabel(getString("name_colon"));

		nameField = new FileNameTextField(25, 0);
		// Each insert, removal or change in the name text calls validateName through the
		// DocumentListener methods below.
		nameField.getDocument().addDocumentListener(this);

		JLabel startLabel = new JLabel(getString("start_cmy_gray"));
		Dimension startSize = startLabel.getPreferredSize();
		JLabel startBlackLabel = new JLabel(getString("start_black"));
		Dimension startBlackSize = startBlackLabel.getPreferredSize();
		startBlackAchLabel = new JLabel();
		// Sized to the wider and taller of the two possible texts. For example, if the CMY gray
		// wording is wider, the label keeps that width even while it shows black wording.
		startBlackAchLabel.setPreferredSize(new Dimension(Math.max(startSize.width, startBlackSize.width), Math.max(startSize.height, startBlackSize.height)));
		startBlackAchSpinner = new IntegerEdit(0, 0, 100, 1);
		startBlackAchSpinner.addChangeListener(this);

		JLabel maxLabel = new JLabel(getString("max_cmy_gray"));
		Dimension maxSize = maxLabel.getPreferredSize();
		JLabel maxBlackLabel = new JLabel(getString("max_black"));
		Dimension maxBlackSize = maxBlackLabel.getPreferredSize();
		blackInkLimitAchLabel = new JLabel();
		blackInkLimitAchLabel.setPreferredSize(new Dimension(Math.max(maxSize.width, maxBlackSize.width), Math.max(maxSize.height, maxBlackSize.height)));
		blackInkLimitAchSpinner = new IntegerEdit(0, 0, 100, 1);
		blackInkLimitAchSpinner.addChangeListener(this);

		JLabel typeLabel = new JLabel(getString("black_generation"));
		Dimension typeSize = typeLabel.getPreferredSize();
		JLabel typeGrayLabel = new JLabel(getString("cmy_gray_generation"));
		Dimension typeGraySize = typeGrayLabel.getPreferredSize();
		blackTypeAchLabel = new JLabel();
		blackTypeAchLabel.setPreferredSize(new Dimension(Math.max(typeSize.width, typeGraySize.width), Math.max(typeSize.height, typeGraySize.height)));
		// Entry order defines the index saved in options; reordering would change the meaning of
		// stored values.
		blackTypeAchCombo = new JComboBox();
		blackTypeAchCombo.addItem(getString("max"));
		blackTypeAchCombo.addItem(getString("high"));
		blackTypeAchCombo.addItem(getString("moderate"));
		blackTypeAchCombo.addItem(getString("medium"));
		blackTypeAchCombo.addItem(getString("low"));
		blackTypeAchCombo.addItem(getString("skeleton"));
		blackTypeAchCombo.addItem(getString("no_k"));
		blackTypeAchCombo.addActionListener(this);

		gcrTypeLabel = new JLabel(getString("gcr_type"));
		gcrTypeCombo = new JComboBox();
		gcrTypeCombo.addItem(getString("gcr_type_gcr"));
		gcrTypeCombo.addItem(getString("gcr_type_ucr"));
		gcrTypeCombo.addItem(getString("gcr_type_gcrplus"));
		gcrTypeCombo.addActionListener(this);
		// The GCR combo is widened by 20 pixels beyond its computed preferred width.
		Dimension size = gcrTypeCombo.getPreferredSize();
		size.width += 20;
		gcrTypeCombo.setPreferredSize(size);

		endCMYLabel = new JLabel(getString("end_cmy"));
		endCMYSpinner = new IntegerEdit(0, 0, 100, 1);
		endCMYSpinner.addChangeListener(this);

		startBlackChLabel = new JLabel(getString("start_black"));
		blackInkLimitChLabel = new JLabel(getString("max_black"));
		blackTypeChLabel = new JLabel(getString("black_generation"));
		startBlackChSpinner = new IntegerEdit(0, 0, 100, 1);
		startBlackChSpinner.addChangeListener(this);
		blackInkLimitChSpinner = new IntegerEdit(0, 0, 100, 1);
		blackInkLimitChSpinner.addChangeListener(this);
		blackTypeChCombo = new JComboBox();
		blackTypeChCombo.addItem(getString("max"));
		blackTypeChCombo.addItem(getString("high"));
		blackTypeChCombo.addItem(getString("moderate"));
		blackTypeChCombo.addItem(getString("medium"));
		blackTypeChCombo.addItem(getString("low"));
		blackTypeChCombo.addItem(getString("skeleton"));
		blackTypeChCombo.addItem(getString("no_k"));
		blackTypeChCombo.addActionListener(this);

		// Temporary bounds from the incoming options; setOptions resets the minimum and maximum
		// from the clone.
		totalInkLimitSlider = new JSlider(options.blackInkLimitAch, 400);
		totalInkLimitSlider.addChangeListener(this);
		inkLimitLabel = new JLabel();

		hifiTransitionSpinner = new IntegerEdit(0, 0, 80, 1);

		xLabel = new StaticLabel();
		yLabel = new StaticLabel();
		graph = new ICCOptionsGraph(this);

		gamutCombo = new JComboBox();
		gamutCombo.addItem(getString("classic"));
		gamutCombo.addItem(getString("more_lightness_preserving"));
		gamutCombo.addItem(getString("enhanced_color"));
		gamutCombo.addItem(getString("vivid_color"));

		mappingRange = new JCheckBox(getString("mapping_range"));
		mappingRange.addActionListener(this);
		// The number model holds Doubles, range 0 to 1 in steps of 0.01 starting at 0.5, which is
		// why accept can cast getValue() to Double. The overridden editor shows two decimals.
		mappingRangeFactor = new JSpinner(new SpinnerNumberModel(0.5, 0, 1, 0.01)) {
			protected JComponent createEditor(SpinnerModel model) {
				return new JSpinner.NumberEditor(this, "0.00"); //$NON-NLS-1$
			}
		};
		Dimension preferredRangeSize = mappingRangeFactor.getPreferredSize();
		// Keeps the spinner's preferred height and fixes its width at 50.
		preferredRangeSize.setSize(50, preferredRangeSize.getHeight());
		mappingRangeFactor.setPreferredSize(preferredRangeSize);

		rgbHueCompensation = new JCheckBox(getString("rgb_hue_compensation"));
		rgbHueCompensation.addActionListener(this);

		applyMappingRelative = new JCheckBox(getString("apply_mapping_relative"));
		applyMappingRelative.addActionListener(this);

		// Major ticks every 1 and snapping to ticks limit the slider to the three labelled values
		// 0, 1 and 2.
		saturationSlider = new JSlider(0, 2);
		saturationSlider.setMajorTickSpacing(1);
		saturationSlider.setPaintTicks(true);
		saturationSlider.addChangeListener(this);
		Hashtable labels = new Hashtable();
		labels.put(new Integer(0), new JLabel(getString("saturation_none")));
		labels.put(new Integer(1), new JLabel(getString("saturation_more")));
		labels.put(new Integer(2), new JLabel(getString("saturation_most")));
		saturationSlider.setLabelTable(labels);
		saturationSlider.setPaintLabels(true);
		saturationSlider.setSnapToTicks(true);

		tableSizeCombo = new JComboBox();
		tableSizeCombo.addItem(getString("33_grid_points"));
		tableSizeCombo.addItem(getString("41_grid_points"));

		profileVersionCombo = new JComboBox();
		profileVersionCombo.addItem(getString("version2x"));
		profileVersionCombo.addItem(getString("version4x"));

		lightSourceCombo = new JComboBox();
		// The position of each item is the index saved as options.viewLightSource.
		lightSourceCombo.addItem("A"); //$NON-NLS-1$
		lightSourceCombo.addItem("C"); //$NON-NLS-1$
		lightSourceCombo.addItem("D50"); //$NON-NLS-1$
		lightSourceCombo.addItem("D65"); //$NON-NLS-1$
		lightSourceCombo.addItem("D93"); //$NON-NLS-1$
		lightSourceCombo.addItem("F1"); //$NON-NLS-1$
		lightSourceCombo.addItem("F2"); //$NON-NLS-1$
		lightSourceCombo.addItem("F3"); //$NON-NLS-1$
		lightSourceCombo.addItem("F4"); //$NON-NLS-1$
		lightSourceCombo.addItem("F5"); //$NON-NLS-1$
		lightSourceCombo.addItem("F6"); //$NON-NLS-1$
		lightSourceCombo.addItem("F7"); //$NON-NLS-1$
		lightSourceCombo.addItem("F8"); //$NON-NLS-1$
		lightSourceCombo.addItem("F9"); //$NON-NLS-1$
		lightSourceCombo.addItem("F10"); //$NON-NLS-1$
		lightSourceCombo.addItem("F11"); //$NON-NLS-1$
		lightSourceCombo.addItem("F12"); //$NON-NLS-1$
		lightSourceCombo.addItem(getString("custom"));
		lightSourceCombo.addActionListener(this);

		// Of these four boxes only improveCB has a listener; the others are read only in accept.
		profileSizeCB = new JCheckBox(getString("use_large_input"));
		balanceCB = new JCheckBox(getString("balance_cmy_gray"));
		improveCB = new JCheckBox(getString("improve_interpolation"));
		improveCB.addActionListener(this);
		inkSepsCB = new JCheckBox(getString("generate_ink_seps"));

		JPanel mainPanel = new JPanel();
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		mainPanel.setLayout(new StackedBorderLayout(5, 5));
		setView(mainPanel);

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new StackedBorderLayout());

		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new StackedBorderLayout());

		JPanel namePanel = new JPanel();
		namePanel.setLayout(new StackedBorderLayout(10, 10));

		JPanel achPanel = new JPanel();
		achPanel.setLayout(new StackedBorderLayout());
		achPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(getString("achromatic_black_generation")), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		JPanel chPanel = new JPanel();
		chPanel.setLayout(new StackedBorderLayout());
		chPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(getString("chromatic_black_generation")), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		JPanel hifiPanel = new JPanel();
		hifiPanel.setLayout(new StackedBorderLayout());
		hifiPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(getString("hifi_separation")), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		JPanel graphPanel = new JPanel();
		graphPanel.setLayout(new StackedBorderLayout());

		// Collapsing or expanding this panel calls collapsed or expanded, which repack the dialog
		// to its new size.
		CollapsiblePanel other = new CollapsiblePanel(getString("other_options"));
		other.addCollapseListener(this);
		JPanel otherPanel = other.getContentPane();
		otherPanel.setLayout(new StackedBorderLayout());

		JPanel gamutPanel = new JPanel();
		gamutPanel.setLayout(new StackedBorderLayout());
		gamutPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(getString("gamut_mapping")), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		JPanel boostPanel = new JPanel();
		boostPanel.setLayout(new StackedBorderLayout());
		boostPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(getString("chroma_boost")), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		namePanel.add(nameLabel, BorderLayout.WEST);
		namePanel.add(nameField, BorderLayout.WEST);

		JPanel lblPanel = new JPanel();
		lblPanel.setLayout(new StackedBorderLayout());
		lblPanel.add(startBlackAchLabel, BorderLayout.NORTH);
		lblPanel.add(startBlackAchSpinner, "NorthLeft"); //$NON-NLS-1$

		JPanel lblPanel2 = new JPanel();
		lblPanel2.setLayout(new StackedBorderLayout());
		lblPanel2.add(blackInkLimitAchLabel, BorderLayout.NORTH);
		lblPanel2.add(blackInkLimitAchSpinner, "NorthLeft"); //$NON-NLS-1$

		JPanel limPanel = new JPanel();
		limPanel.setLayout(new StackedBorderLayout(10, 10));
		limPanel.add(lblPanel, BorderLayout.WEST);
		limPanel.add(lblPanel2, BorderLayout.WEST);

		JPanel gcrPanel = new JPanel();
		gcrPanel.setLayout(new StackedBorderLayout());
		gcrPanel.add(gcrTypeLabel, BorderLayout.NORTH);
		gcrPanel.add(gcrTypeCombo, "NorthLeft"); //$NON-NLS-1$

		JPanel cmyPanel = new JPanel();
		cmyPanel.setLayout(new StackedBorderLayout());
		cmyPanel.add(endCMYLabel, BorderLayout.NORTH);
		cmyPanel.add(endCMYSpinner, "NorthLeft"); //$NON-NLS-1$

		JPanel gcrPanel2 = new JPanel();
		gcrPanel2.setLayout(new StackedBorderLayout(10, 10));
		gcrPanel2.add(gcrPanel, BorderLayout.WEST);
		gcrPanel2.add(cmyPanel, BorderLayout.WEST);

		achPanel.add(blackTypeAchLabel, BorderLayout.NORTH);
		achPanel.add(blackTypeAchCombo, BorderLayout.NORTH);
		achPanel.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
		achPanel.add(limPanel, BorderLayout.NORTH);
		achPanel.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
		achPanel.add(gcrPanel2, BorderLayout.NORTH);

		JPanel lblPanelCh = new JPanel();
		lblPanelCh.setLayout(new StackedBorderLayout());
		lblPanelCh.add(startBlackChLabel, BorderLayout.NORTH);
		lblPanelCh.add(startBlackChSpinner, "NorthLeft"); //$NON-NLS-1$

		JPanel lblPanelCh2 = new JPanel();
		lblPanelCh2.setLayout(new StackedBorderLayout());
		lblPanelCh2.add(blackInkLimitChLabel, BorderLayout.NORTH);
		lblPanelCh2.add(blackInkLimitChSpinner, "NorthLeft"); //$NON-NLS-1$

		JPanel limPanelCh = new JPanel();
		limPanelCh.setLayout(new StackedBorderLayout(10, 10));
		limPanelCh.add(lblPanelCh, BorderLayout.WEST);
		limPanelCh.add(lblPanelCh2, BorderLayout.WEST);

		chPanel.add(blackTypeChLabel, BorderLayout.NORTH);
		chPanel.add(blackTypeChCombo, BorderLayout.NORTH);
		chPanel.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
		chPanel.add(limPanelCh, BorderLayout.NORTH);

		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(2, 2, 10, 0));
		panel.add(new JLabel(getString("x_pos")));
		panel.add(new JLabel(getString("y_pos")));
		panel.add(xLabel);
		panel.add(yLabel);
		graphPanel.add(panel, "NorthCenter"); //$NON-NLS-1$
		graphPanel.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
		graphPanel.add(graph, "NorthCenter"); //$NON-NLS-1$

		gamutPanel.add(new JLabel(getString("mapping_method")), BorderLayout.NORTH);
		gamutPanel.add(gamutCombo, BorderLayout.NORTH);
		gamutPanel.add(Box.createVerticalStrut(10), BorderLayout.NORTH);

		JPanel mappingRangePanel = new JPanel();
		mappingRangePanel.setLayout(new StackedBorderLayout());
		mappingRangePanel.setLayout(new StackedBorderLayout(5, 5));
		mappingRangePanel.add(mappingRange, BorderLayout.WEST);
		mappingRangePanel.add(mappingRangeFactor, BorderLayout.WEST);
		boostPanel.add(mappingRangePanel, BorderLayout.NORTH);
		boostPanel.add(rgbHueCompensation, BorderLayout.NORTH);

		JPanel saturationBorderPanel = new JPanel();
		saturationBorderPanel.setLayout(new StackedBorderLayout());
		saturationBorderPanel.add(new JLabel(getString("saturation_boost")), BorderLayout.NORTH);
		saturationBorderPanel.add(saturationSlider, BorderLayout.NORTH);
		boostPanel.add(saturationBorderPanel, BorderLayout.NORTH);

		gamutPanel.add(boostPanel, BorderLayout.NORTH);
		rightPanel.add(gamutPanel, BorderLayout.NORTH);

		hifiPanel.add(new JLabel(getString("hifi_transition")), BorderLayout.NORTH);
		hifiPanel.add(hifiTransitionSpinner, BorderLayout.WEST);
		hifiPanel.add(Box.createHorizontalStrut(5), BorderLayout.WEST);
		hifiPanel.add(new JLabel("%"), BorderLayout.WEST);
		// Outside hifi mode the panel is never shown, but accept still copies the spinner's value,
		// which then stays as loaded from the options.
		if (hifiMode) {
			rightPanel.add(hifiPanel, BorderLayout.NORTH);
		}

		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new StackedBorderLayout());
		leftPanel.add(new JLabel(getString("viewing_light_source")), BorderLayout.NORTH);
		leftPanel.add(lightSourceCombo, BorderLayout.NORTH);
		leftPanel.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
		leftPanel.add(new JLabel(getString("icc_profile_version")), BorderLayout.NORTH);
		leftPanel.add(profileVersionCombo, BorderLayout.NORTH);
		leftPanel.add(Box.createVerticalStrut(10), BorderLayout.NORTH);

		JPanel checkPanel = new JPanel();
		checkPanel.setLayout(new StackedBorderLayout());
		checkPanel.add(Box.createVerticalStrut(16), BorderLayout.NORTH);
		checkPanel.add(profileSizeCB, BorderLayout.NORTH);
		checkPanel.add(Box.createVerticalStrut(14), BorderLayout.NORTH);
		checkPanel.add(balanceCB, BorderLayout.NORTH);

		JPanel checkPanel2 = new JPanel();
		checkPanel2.setLayout(new StackedBorderLayout());
		checkPanel2.add(Box.createVerticalStrut(16), BorderLayout.NORTH);
		checkPanel2.add(improveCB, BorderLayout.NORTH);
		checkPanel2.add(Box.createVerticalStrut(14), BorderLayout.NORTH);
		checkPanel2.add(inkSepsCB, BorderLayout.NORTH);

		JPanel inkPanel = new JPanel();
		inkPanel.setLayout(new StackedBorderLayout());
		inkPanel.add(new JLabel(getString("table_size")), BorderLayout.NORTH);
		inkPanel.add(tableSizeCombo, BorderLayout.NORTH);
		inkPanel.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
		inkPanel.add(new JLabel(getString("total_ink_limit")), BorderLayout.NORTH);
		inkPanel.add(totalInkLimitSlider, BorderLayout.NORTH);
		inkPanel.add(inkLimitLabel, "NorthRight"); //$NON-NLS-1$

		otherPanel.add(Box.createHorizontalStrut(8), BorderLayout.WEST);
		otherPanel.add(leftPanel, BorderLayout.WEST);
		otherPanel.add(Box.createHorizontalStrut(16), BorderLayout.WEST);
		otherPanel.add(checkPanel, BorderLayout.WEST);
		otherPanel.add(Box.createHorizontalStrut(12), BorderLayout.WEST);
		otherPanel.add(checkPanel2, BorderLayout.WEST);
		otherPanel.add(Box.createHorizontalStrut(16), BorderLayout.WEST);
		otherPanel.add(inkPanel, BorderLayout.WEST);

		JPanel graphLeft = new JPanel();
		graphLeft.setLayout(new StackedBorderLayout());
		graphLeft.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
		graphLeft.add(achPanel, BorderLayout.NORTH);
		graphLeft.add(Box.createVerticalStrut(20), BorderLayout.NORTH);
		graphLeft.add(chPanel, BorderLayout.NORTH);
		graphLeft.add(Box.createVerticalStrut(5), BorderLayout.NORTH);

		JPanel curvePanel = new JPanel();
		curvePanel.setBorder(BorderFactory.createTitledBorder(getString("black_generation_pannel")));
		curvePanel.setLayout(new StackedBorderLayout(5, 5));
		curvePanel.add(graphLeft, BorderLayout.WEST);
		curvePanel.add(graphPanel, BorderLayout.CENTER);

		// Without the name row, accept keeps the existing name and skips the name checks.
		if (showNameFields) {
			topPanel.add(namePanel, BorderLayout.NORTH);
			topPanel.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
		}

		topPanel.add(curvePanel, BorderLayout.CENTER);
		topPanel.add(rightPanel, BorderLayout.EAST);

		mainPanel.add(topPanel, BorderLayout.NORTH);
		mainPanel.add(other, BorderLayout.NORTH);

		// setOptions must run after every control exists because it writes into all of them. The
		// following calls then sync label wording, the graph and the boost/interpolation enabling
		// with the loaded values.
		setOptions(options);
		updateGCRType();
		updateGraph();
		mappingRangeFactor.setVisible(mappingRange.isSelected());
		improveCB.setEnabled(!mappingRange.isSelected());
	}

	/**
	 * The clone is assigned before any control is set, so the listeners fired by these setters see
	 * values equal to the clone and mostly do nothing.
	 */
	private void setOptions(OnyxICCOptions options) {
		originalName = options.name;

		this.options = options.clone();
		options = this.options;
		// Read before the slider's maximum changes. A change that moves the slider's value fires
		// stateChanged, which overwrites totalInkLimitScalar with value / maximum.
		double inkLimitScalar = options.totalInkLimitScalar;

		// This first maximum uses the full colour count, before the clamp below.
		totalInkLimitSlider.setMaximum(100 * options.colors);

		// Sets without multiColor are treated as four colours for the rest of this method and
		// everything after it.
		if ((options.colors > 4) && !options.multiColor) {
			options.colors = 4;
		}

		switch (options.colors) {
			case 5:
			case 6:
			case 7:
				profileSizeCB.setEnabled(false);
				break;
			default:
				profileSizeCB.setEnabled(true);
		}

		inkSepsCB.setEnabled(false);
		// With spot colours selected, dynamic ink separation is forced on while the box stays
		// disabled, so the box is loaded checked but cannot be changed.
		if ((options.colors > 3) && options.multiColor) {
			if (options.selectedSpotColors == 0) {
				inkSepsCB.setEnabled(true);
			} else {
				options.dynamicInkSeparation = true;
			}
		}

		// Read-only option sets cannot be renamed here; accept then asks for a new name through
		// NewICCNameDialog.
		nameField.setEnabled(!options.readOnly);
		nameLabel.setEnabled(!options.readOnly);

		if (options.name != null) {
			String customName = options.name;
			// The built-in custom name is shown in brackets; accept treats both the plain and the
			// bracketed form as the custom name. Selecting all text means typing replaces it.
			if (customName.equals(getString("custom"))) {
				customName = "[ " + customName + " ]"; //$NON-NLS-1$  //$NON-NLS-2$
			}
			nameField.setText(customName);
			nameField.setSelectionStart(0);
			nameField.setSelectionEnd(customName.length());
		}
		startBlackAchSpinner.setValue(options.startBlackAch);
		blackInkLimitAchSpinner.setValue(options.blackInkLimitAch);
		setCombo(blackTypeAchCombo, options.blackTypeAch, "BlackTypeAch"); //$NON-NLS-1$
		setCombo(gcrTypeCombo, options.gcrType, "GcrType"); //$NON-NLS-1$
		endCMYSpinner.setValue(options.endCMY);
		startBlackChSpinner.setValue(options.startBlackCh);
		blackInkLimitChSpinner.setValue(options.blackInkLimitCh);
		setCombo(blackTypeChCombo, options.blackTypeCh, "BlackTypeCh"); //$NON-NLS-1$
		totalInkLimitSlider.setMinimum(options.blackInkLimitAch);
		// A selected colour count of 0 means none is set, so the total colour count is used
		// instead.
		int colors = options.selectedColors;
		if (colors == 0) {
			colors = options.colors;
		}
		// The maximum is first narrowed to the selected colours, and the value is then restored
		// from the stored fraction of that maximum. For example, with 4 selected colours and a
		// scalar of 0.75 the maximum is 400 and the value 300.
		totalInkLimitSlider.setMaximum(100 * colors);
		totalInkLimitSlider.setValue((int) Math.round(totalInkLimitSlider.getMaximum() * inkLimitScalar));

		setCombo(tableSizeCombo, options.tableSize, "TableSize"); //$NON-NLS-1$
		setCombo(profileVersionCombo, options.iccProfileVersion, "ProfileVersion"); //$NON-NLS-1$
		gamutCombo.setSelectedIndex(options.gamutMapping);
		applyMappingRelative.setSelected(options.applyMappingRelative);
		mappingRange.setEnabled(!options.improvedInterpolation);
		mappingRange.setSelected(options.chromaBoost);
		mappingRangeFactor.setValue(options.chromaBoostFactor);
		rgbHueCompensation.setSelected(options.rgbHueCompensation);
		saturationSlider.setValue(options.saturationFactor);
		hifiTransitionSpinner.setValue(options.hifiStart);

		// The listener is detached so that restoring a custom selection does not open the spectral
		// file chooser. A stored custom index with no custom data falls back to index 0; for
		// example, index 17 of 18 items with an empty customLightSource becomes 0.
		lightSourceCombo.removeActionListener(this);
		if (options.viewLightSource == lightSourceCombo.getItemCount() - 1 && (options.customLightSource == null || options.customLightSource.length() == 0)) {
			options.viewLightSource = 0;
		}
		currentLightSourceIndex = options.viewLightSource;
		lightSourceCombo.setSelectedIndex(options.viewLightSource);
		lightSourceCombo.addActionListener(this);

		profileSizeCB.setSelected(options.inputProfileSize);
		balanceCB.setSelected(options.balanceCMYGray);
		improveCB.setSelected(options.improvedInterpolation);
		mappingRange.setEnabled(!options.improvedInterpolation);
		inkSepsCB.setSelected(options.dynamicInkSeparation);
		// enableControls runs after the black-generation values are loaded so that disabling them
		// does not depend on load order.
		enableControls();
		updateGCRType();
		validateName();
		mappingRangeFactor.setVisible(mappingRange.isSelected());
		improveCB.setEnabled(!mappingRange.isSelected());
		hifiTransitionSpinner.setValue(options.hifiStart);
		// Pushes the clone, including the clamps above, into the profile before updateGraph reads
		// the profile's swatch XML.
		options.saveToProfile(profile);
		updateGraph();
	}

	/**
	 * An index outside the combo is logged with the given name and replaced by 0. For example,
	 * value 7 in a seven-item combo logs a warning and selects the first entry.
	 */
	private void setCombo(JComboBox combo, int value, String name) {
		if (value >= 0 && value < combo.getItemCount()) {
			combo.setSelectedIndex(value);
		} else {
			ErrorLog.getInstance().logWarning("cannot find index specified for combo " + name); //$NON-NLS-1$
			combo.setSelectedIndex(0);
		}
	}

	/**
	 * Black generation needs more than three non-spot colours. For example, 5 colours with 2 spot
	 * colours gives 3, so every black control is disabled. balanceCB is unchecked and disabled in
	 * that case but is not re-enabled here.
	 */
	private void enableControls() {
		boolean enable = (options.colors - options.spotColors) > 3;
		blackTypeAchCombo.setEnabled(enable);
		startBlackAchSpinner.setEnabled(enable);
		blackInkLimitAchSpinner.setEnabled(enable);
		gcrTypeCombo.setEnabled(enable);
		endCMYSpinner.setEnabled(enable);
		startBlackChSpinner.setEnabled(enable);
		blackInkLimitChSpinner.setEnabled(enable);
		blackTypeChCombo.setEnabled(enable);
		if (!enable) {
			balanceCB.setSelected(enable);
			balanceCB.setEnabled(enable);
		}
	}

	/**
	 * Returns the custom options
	 */
	public OnyxICCOptions getOptions() {
		// This is the clone, which accept fills in. It is meaningful to callers after the dialog
		// closes and okPressed() returns true.
		return options;
	}

	/**
	 * Both coordinates are shown as whole numbers followed by a percent sign.
	 */
	public void setMousePos(long x, long y) {
		xLabel.setText(x + "%"); //$NON-NLS-1$
		yLabel.setText(y + "%"); //$NON-NLS-1$
	}

	public void clearMousePos() {
		xLabel.setText(""); //$NON-NLS-1$
		yLabel.setText(""); //$NON-NLS-1$
	}

	public boolean okPressed() {
		return okPressed;
	}

	/**
	 * Called when accept button is pressed
	 */
	public void accept() {
		// The name counts as the custom name in either its plain or its bracketed form, and only
		// other names can create a new custom set directly.
		String customName = getString("custom");
		String name = nameField.getText();
		boolean createNewCustom = !(name.equals(customName) || name.equals("[ " + customName + " ]"));

		// This branch runs when the set is editable and named by the user, or when the name field
		// is hidden. Otherwise, meaning read-only or still named custom with the field shown, the
		// else branch asks for a fresh name.
		if ((!options.readOnly && createNewCustom) || !nameField.isShowing()) {
			if (nameField.isShowing()) {
				// Names are compared case-insensitively with .xml appended, so only a real rename
				// is checked for duplicates. For example, renaming Glossy to glossy compares
				// glossy.xml with Glossy.xml, finds them equal and skips the directory scan.
				String oldName = options.name + ".xml"; //$NON-NLS-1$
				options.name = nameField.getText();
				options.id = options.name;
				String newName = nameField.getText() + ".xml"; //$NON-NLS-1$

				if (newName.compareToIgnoreCase(oldName) != 0) {
					// Looks for the new file name among the files in the ICC options directory.
					File file = new File(ICCOptions.path);
					// if directory exists
					boolean fileExists = false;
					if (file.exists()) {
						// check if the name is a duplicate
						File list[] = file.listFiles();
						if (list != null) {
							for (int i = 0; i < list.length; i++) {
								// On a duplicate, a message is shown, the name text is reselected
								// and focused, and accept returns with the dialog still open.
								if (newName.compareToIgnoreCase(list[i].getName()) == 0) {
									new MessageDialog(getDialog(), getString("icc_name_duplicate"), "", 0).setVisible(true); //$NON-NLS-1$  //$NON-NLS-2$
									nameField.setSelectionStart(0);
									nameField.setSelectionEnd(nameField.getText().length());
									nameField.requestFocus();
									fileExists = true;
									break;
								}
							}
						}
					}
					if (fileExists) {
						return;
					}
				}

			}
		} else {
			NewICCNameDialog dialog = new NewICCNameDialog(getDialog());
			dialog.setVisible(true);
			// Cancelling the new-name prompt leaves the dialog open with nothing saved by accept.
			if (!dialog.okPressed()) {
				return;
			}
			options.name = dialog.getICCName();
			options.id = options.name;
		}
		// The accepted set becomes editable even if it was loaded read-only, since it now has its
		// own name.
		options.readOnly = false;
		// Only controls that are not saved live by the listeners are copied here; the
		// black-generation fields already hold their values.
		options.totalInkLimit = totalInkLimitSlider.getValue();
		options.gamutMapping = gamutCombo.getSelectedIndex();
		options.applyMappingRelative = applyMappingRelative.isSelected();
		options.chromaBoost = mappingRange.isSelected();
		options.chromaBoostFactor = (Double) mappingRangeFactor.getValue();
		options.rgbHueCompensation = rgbHueCompensation.isSelected();
		options.saturationFactor = saturationSlider.getValue();
		options.tableSize = tableSizeCombo.getSelectedIndex();
		options.iccProfileVersion = profileVersionCombo.getSelectedIndex();
		options.viewLightSource = lightSourceCombo.getSelectedIndex();
		options.inputProfileSize = profileSizeCB.isSelected();
		options.balanceCMYGray = balanceCB.isSelected();
		options.improvedInterpolation = improveCB.isSelected();
		options.dynamicInkSeparation = inkSepsCB.isSelected();
		options.hifiStart = hifiTransitionSpinner.getValue();
		// Saves the final values into the shared profile before okPressed is flagged and the
		// dialog disposed.
		options.saveToProfile(profile);

		okPressed = true;
		dispose();
	}

	/**
	 * Called when cancel button is pressed
	 */
	public void cancel() {
		dispose();
	}

	@Override
	public void help() {
		// Without a configured help URL, help does nothing.
		URL url = Customizer.getInstance().getURL("subpage_help_url"); //$NON-NLS-1$

		if (url == null) {
			return;
		}

		// A %s in the path is filled with the language code for the default locale. If the
		// formatted text is not a valid URL, the error is logged and the unformatted URL is kept.
		if (url.getPath().contains("%s")) {
			Locale locale = Locale.getDefault();
			try {
				url = new URL(String.format(url.toString(), LocaleUtilities.getOnyx3Language(locale)));
			} catch (MalformedURLException e) {
				ErrorLog.getInstance().logError("Unable to parse help URL: " + url.toString());
			}
		}

		try {
			// Appends the build-ICC help page and its search query to the base URL before opening
			// it in the browser.
			url = new URL(url.toString() + "ICC Profile/Build ICC.htm?SearchType=Stem&Highlight=ICC"); //$NON-NLS-1$
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		BrowserControl.displayURL(url);
	}

	/**
	 * Update start black and black ink limit labels to reflect CMY gray or black. It also sets the visibility of the endCMY spinner
	 * 
	 */
	private void updateGCRType() {
		// The end CMY controls are hidden first and shown again only for GCR index 2, so every
		// other index leaves them hidden.
		endCMYLabel.setVisible(false);
		endCMYSpinner.setVisible(false);
		int index = gcrTypeCombo.getSelectedIndex();
		boolean cmygray = (index == 1);

		if (index == 2) {
			endCMYLabel.setVisible(true);
			endCMYSpinner.setVisible(true);
		}

		startBlackAchLabel.setText(cmygray ? getString("start_cmy_gray") : getString("start_black")); //$NON-NLS-1$
		blackInkLimitAchLabel.setText(cmygray ? getString("max_cmy_gray") : getString("max_black")); //$NON-NLS-1$
		blackTypeAchLabel.setText(cmygray ? getString("cmy_gray_generation") : getString("black_generation")); //$NON-NLS-1$
	}

	/**
	 * Update No Black/CMY text
	 */
	private void updateAchKCtrls() {
		// Inserting the new text at index 6 and then removing the old entry, now at index 7, keeps
		// the combo at seven entries, so stored blackTypeAch indices keep their meaning.
		if (gcrTypeCombo.getSelectedIndex() == 1) {
			blackTypeAchCombo.insertItemAt(getString("no_cmy"), 6);
			blackTypeAchCombo.removeItemAt(7);
		} else {
			blackTypeAchCombo.insertItemAt(getString("no_k"), 6);
			blackTypeAchCombo.removeItemAt(7);
		}

		// While the last entry is selected, the start, maximum and end CMY controls are disabled;
		// any other selection re-enables them.
		if (blackTypeAchCombo.getSelectedIndex() == 6) {
			startBlackAchLabel.setEnabled(false);
			startBlackAchSpinner.setEnabled(false);
			blackInkLimitAchLabel.setEnabled(false);
			blackInkLimitAchSpinner.setEnabled(false);
			endCMYLabel.setEnabled(false);
			endCMYSpinner.setEnabled(false);
		} else {
			startBlackAchLabel.setEnabled(true);
			startBlackAchSpinner.setEnabled(true);
			blackInkLimitAchLabel.setEnabled(true);
			blackInkLimitAchSpinner.setEnabled(true);
			endCMYLabel.setEnabled(true);
			endCMYSpinner.setEnabled(true);
		}
	}

	/**
	 * Enable accept button if the name is not blank
	 * 
	 */
	private void validateName() {
		// A hidden name field always allows accept, since accept then keeps the existing name.
		enableAcceptButton((nameField.getText().length() > 0) || !nameField.isShowing());
	}

	/**
	 * Update the black generation graph
	 * 
	 */
	private void updateGraph() {
		// Curves come from the first swatch's special-info XML that saveToProfile has just
		// updated. The achromatic curve is added before the chromatic one. A missing or empty info
		// string passes an empty list, and a parse or colour-process error leaves the graph
		// unchanged.
		try {
			String info = profile.getSwatchSpecialInfo(0);
			ArrayList<ArrayList<SortablePoint>> vector = new ArrayList<ArrayList<SortablePoint>>();

			// Parse reference XML string
			if (info != null && info.length() > 0) {
				Document doc = XMLUtil.loadXML(info);
				NodeList nodes;
				Node node;

				nodes = XMLUtil.getNodes(doc, "SwatchSpecialInfo/BlackGeneration/Achromatic/Black"); //$NON-NLS-1$
				if (nodes.getLength() > 0) {
					node = nodes.item(0);
					if (node != null) {
						ArrayList<SortablePoint> points = getPoints(node);
						// Points are sorted before drawing, so the XML order of the R elements
						// does not matter.
						Collections.sort(points);
						vector.add(points);
					}
				}

				nodes = XMLUtil.getNodes(doc, "SwatchSpecialInfo/BlackGeneration/Chromatic/Black"); //$NON-NLS-1$
				if (nodes.getLength() > 0) {
					node = nodes.item(0);
					if (node != null) {
						ArrayList<SortablePoint> points = getPoints(node);
						Collections.sort(points);
						vector.add(points);
					}
				}

			}
			graph.updateGraph(vector);
		} catch (ColorProcessException e) {
			e.printStackTrace();
		} catch (XMLParsingException e) {
			ErrorLog.getInstance().logError("Could not parse the ICC options");
			e.printStackTrace();
		}
	}

	/**
	 * Reads every child element whose name starts with R as one point from its x and y attributes.
	 * A missing or unparseable attribute gives 0.
	 */
	private ArrayList<SortablePoint> getPoints(Node node) {
		ArrayList<SortablePoint> vector = new ArrayList<SortablePoint>();

		NodeList points = node.getChildNodes();
		for (int i = 0; i < points.getLength(); i++) {
			Node pt = points.item(i);
			if (pt.getNodeType() == Node.ELEMENT_NODE && pt.getNodeName().startsWith("R")) { //$NON-NLS-1$
				double x = 0, y = 0;
				NamedNodeMap attributes = pt.getAttributes();
				Node att = attributes.getNamedItem("x"); //$NON-NLS-1$
				if (att != null) {
					String xText = att.getNodeValue();
					// Commas are turned into dots so values written with a decimal comma parse.
					// For example, x="12,5" becomes 12.5.
					xText = xText.replaceAll(",", ".");
					if (xText != null) {
						try {
							x = Double.valueOf(xText.replaceAll(",", "."));
						} catch (NumberFormatException e) {
							ErrorLog.getInstance().logError(e.getMessage());
							x = 0;
						}
					}
				}
				att = attributes.getNamedItem("y"); //$NON-NLS-1$
				if (att != null) {
					String yText = att.getNodeValue();
					yText = yText.replaceAll(",", "."); //$NON-NLS-1$
					if (yText != null) {
						try {
							y = Double.valueOf(yText.replaceAll(",", ".")); //$NON-NLS-1$
						} catch (NumberFormatException e) {
							ErrorLog.getInstance().logError(e.getMessage());
							y = 0;
						}
					}
				}
				vector.add(new SortablePoint(x, y));
			}
		}
		return vector;
	}

	/**
	 * Called when an action event occurs.
	 * 
	 * @param e
	 *            the event
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(blackTypeAchCombo)) {
			// Each branch compares the control with the clone, so events from programmatic sets in
			// setOptions or from unchanged selections do nothing.
			if (blackTypeAchCombo.getSelectedIndex() != options.blackTypeAch) {
				options.blackTypeAch = blackTypeAchCombo.getSelectedIndex();
				options.saveToProfile(profile);
				updateGraph();
				// The combo text is refreshed after the graph, and the limit controls are enabled
				// or disabled to match the new selection.
				updateAchKCtrls();
			}
		} else if (e.getSource().equals(gcrTypeCombo)) {
			if (gcrTypeCombo.getSelectedIndex() != options.gcrType) {
				options.gcrType = gcrTypeCombo.getSelectedIndex();
				options.saveToProfile(profile);
				// The wording and the end CMY visibility follow the new GCR type, and the last
				// black-type entry is relabelled to match.
				updateGCRType();
				updateGraph();
				updateAchKCtrls();
			}
		} else if (e.getSource().equals(improveCB)) {
			if (improveCB.isSelected() != options.improvedInterpolation) {
				options.improvedInterpolation = improveCB.isSelected();
				options.saveToProfile(profile);
				// Improved interpolation and chroma boost disable each other, so at most one of
				// them can be switched on from the dialog.
				mappingRange.setEnabled(!improveCB.isSelected());
			}
		} else if (e.getSource().equals(mappingRange)) {
			if (mappingRange.isSelected() != options.chromaBoost) {
				options.chromaBoost = mappingRange.isSelected();
				options.saveToProfile(profile);
				mappingRangeFactor.setVisible(mappingRange.isSelected());
				improveCB.setEnabled(!mappingRange.isSelected());
			}
		} else if (e.getSource().equals(blackTypeChCombo)) {
			if (blackTypeChCombo.getSelectedIndex() != options.blackTypeCh) {
				options.blackTypeCh = blackTypeChCombo.getSelectedIndex();
				options.saveToProfile(profile);
				updateGraph();
			}
		} else if (e.getSource().equals(lightSourceCombo)) {
			// Picking the last, custom entry asks for a spectral file; any other entry clears the
			// custom data without saving to the profile.
			if (lightSourceCombo.getSelectedIndex() == lightSourceCombo.getItemCount() - 1) {
				JFileChooser chooser = new JFileChooser();
				FileNameExtensionFilter filter = new FileNameExtensionFilter("Spectral Text File (*.spec, *.txt)", "spec", "txt"); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
				chooser.setFileFilter(filter);
				int result = chooser.showOpenDialog(getDialog());
				if (result == JFileChooser.APPROVE_OPTION) {
					boolean validFile = false;
					File file = chooser.getSelectedFile();
					try {
						ArrayList<Double> spectralFile = new ArrayList<Double>();
						FileInputStream inputStream = new FileInputStream(file);
						BufferedInputStream buffer = new BufferedInputStream(inputStream);
						BufferedReader reader = new BufferedReader(new InputStreamReader(buffer));
						String line = reader.readLine();
						// an empty file has no line and is treated as invalid
						if (line != null) {
							// The first line must hold exactly 36 numbers separated by single
							// whitespace characters. Any token that fails to parse, including an
							// empty one from doubled spaces, makes the file invalid. The numbers
							// are stored in customLightSource as a space-separated string.
							String pArray[] = line.split("\\s"); //$NON-NLS-1$
							for (int i = 0; i < pArray.length; i++) {
								spectralFile.add(Double.valueOf(pArray[i]));
							}
						}
						if (spectralFile.size() == 36) {
							validFile = true;
							options.customLightSource = ""; //$NON-NLS-1$
							for (Double wavelength : spectralFile) {
								options.customLightSource += wavelength.toString() + " "; //$NON-NLS-1$
							}
						}
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (NumberFormatException e2) {
						e2.printStackTrace();
					}
					if (validFile) {
						currentLightSourceIndex = lightSourceCombo.getSelectedIndex();
					} else {
						MessageDialog error = new MessageDialog("Invalid spectral file!", "", 0); //$NON-NLS-1$  //$NON-NLS-2$
						error.setVisible(true);
						// The listener is detached while the previous index is restored so that
						// restoring does not reopen the chooser.
						lightSourceCombo.removeActionListener(this);
						lightSourceCombo.setSelectedIndex(currentLightSourceIndex);
						lightSourceCombo.addActionListener(this);
					}
				} else {
					lightSourceCombo.removeActionListener(this);
					lightSourceCombo.setSelectedIndex(currentLightSourceIndex);
					lightSourceCombo.addActionListener(this);
				}
			} else {
				options.customLightSource = ""; //$NON-NLS-1$
				currentLightSourceIndex = lightSourceCombo.getSelectedIndex();
			}
		} else {
			// Events from sources not handled above go to BasicDialog.
			super.actionPerformed(e);
		}
	}

	/**
	 * Called when a spinner or slider changes state.
	 * 
	 * @param e
	 *            the event
	 */
	public void stateChanged(ChangeEvent e) {
		if (e.getSource().equals(startBlackAchSpinner)) {
			if (startBlackAchSpinner.getValue().intValue() != options.startBlackAch) {
				// Each spinner writes its value into the clone, saves to the profile and redraws
				// the graph, but only when the value differs.
				options.startBlackAch = startBlackAchSpinner.getValue();
				options.saveToProfile(profile);
				updateGraph();
			}
		} else if (e.getSource().equals(blackInkLimitAchSpinner)) {
			if (blackInkLimitAchSpinner.getValue().intValue() != options.blackInkLimitAch) {
				options.blackInkLimitAch = blackInkLimitAchSpinner.getValue();
				// Raising the black limit raises the ink slider's minimum. If this pushes the
				// slider's value up, the slider fires its own change event, which updates the
				// scalar.
				totalInkLimitSlider.setMinimum(options.blackInkLimitAch);
				options.saveToProfile(profile);
				updateGraph();
			}
		} else if (e.getSource().equals(endCMYSpinner)) {
			if (endCMYSpinner.getValue().intValue() != options.endCMY) {
				options.endCMY = endCMYSpinner.getValue();
				options.saveToProfile(profile);
				updateGraph();
			}
		} else if (e.getSource().equals(startBlackChSpinner)) {
			if (startBlackChSpinner.getValue().intValue() != options.startBlackCh) {
				options.startBlackCh = startBlackChSpinner.getValue();
				options.saveToProfile(profile);
				updateGraph();
			}
		} else if (e.getSource().equals(blackInkLimitChSpinner)) {
			if (blackInkLimitChSpinner.getValue().intValue() != options.blackInkLimitCh) {
				options.blackInkLimitCh = blackInkLimitChSpinner.getValue();
				options.saveToProfile(profile);
				updateGraph();
			}
		} else if (e.getSource().equals(totalInkLimitSlider)) {
			// This branch runs on every slider event without a change check and does not save to
			// the profile. The scalar is value / maximum; for example, 300 of 400 gives 0.75.
			int value = totalInkLimitSlider.getValue();
			options.totalInkLimitScalar = ((double) value) / (totalInkLimitSlider.getMaximum());
			options.totalInkLimit = value;
			inkLimitLabel.setText(value + "%"); //$NON-NLS-1$
		} else if (e.getSource().equals(saturationSlider)) {
			if (saturationSlider.getValue() != options.saturationFactor) {
				// Saturation is saved to the profile, but the graph is not redrawn because the
				// curves do not include it.
				options.saturationFactor = saturationSlider.getValue();
				options.saveToProfile(profile);
			}
		}
	}

	/**
	 * Called when document is changed
	 * 
	 * @param e
	 *            the event
	 */
	public void changedUpdate(DocumentEvent e) {
		// Attribute changes to the name text also revalidate it, the same as inserts and removals.
		validateName();
	}

	/**
	 * Called when document is inserted into
	 * 
	 * @param e
	 *            the event
	 */
	public void insertUpdate(DocumentEvent e) {
		validateName();
	}

	/**
	 * Called when document is removed from
	 * 
	 * @param e
	 *            the event
	 */
	public void removeUpdate(DocumentEvent e) {
		validateName();
	}

	/**
	 * Keeps a fixed preferred size so the coordinate labels do not resize as their text changes.
	 */
	class StaticLabel extends JLabel {
		/**
		 * Field initializers run after the super constructor, so this captures the size of the
		 * text 100.00% before the constructor clears it.
		 */
		private Dimension pSize = super.getPreferredSize();

		public StaticLabel() {
			super("100.00%"); //$NON-NLS-1$
			setText(""); //$NON-NLS-1$
		}

		public Dimension getPreferredSize() {
			return pSize;
		}
	}

	/**
	 * Static so that strings can be looked up before an instance exists.
	 */
	public static String getString(String id) {
		return ResourceProvider.Factory.getInstance().getString(OnyxICCOptionsDlg.class, id);
	}

	public void collapsed() {
		// Repacks so the dialog shrinks or grows with the collapsible options panel.
		pack();
	}

	public void expanded() {
		pack();
	}
}
