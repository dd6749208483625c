/*
 * Swing panel that builds a preset from one source and one of its pages: each checkbox decides
 * whether a setting is copied from the source or page into the shared PresetOptions, and a
 * read-only field beside it shows what was copied. The constructor creates every control, lays
 * them out as a sizing column plus a two-by-two grid of finishing, color, marks and other groups,
 * then seeds the checkboxes from how the source differs from its defaults. Checkbox clicks and
 * unit changes go through actionPerformed and spinner edits through stateChanged; both write into
 * presetOptions, and actionPerformed ends by refreshing the feedback fields from it. The three
 * sizing modes (normal, fit and crop, fit to page) are kept mutually exclusive by the select
 * methods, which deselect each other and each reset only the Sizing values they own.
 */
package onyx.preflight.job.presets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.labels.TextSourceLabel;
import onyx.core.marks.ISourceMarkFactory;
import onyx.core.source.ISource;
import onyx.core.source.ISourcePage;
import onyx.core.source.SourceBorder.BorderType;
import onyx.core.source.colormanagement.CCXData;
import onyx.core.source.tiling.TilingPolicy;
import onyx.framework.controls.comboboxes.UnitsComboBox;
import onyx.framework.controls.comboboxes.UnitsComboBox.Units;
import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.controls.spinners.InchEdit.DISPLAY_TYPE;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.controls.spinners.PercentEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.RotateFlip;
import onyx.preflight.job.presets.PresetOptions.Sizing;

/**
 * The panel is itself the listener for every checkbox, the units combo and the spinners, so each
 * handler picks its branch by comparing the event source with these fields.
 */
@LanguageResourceKey("preflight/presets")
public class PresetOptionsPanel extends JPanel implements ActionListener, ChangeListener
{
	/**
	 * The shared result object. Every handler writes into it and updateFeedbackUI reads back from
	 * it, so the feedback text shows what the preset holds rather than what the source holds.
	 */
	private PresetOptions presetOptions;
		
	// Sizing
	private JCheckBox normalSizingCB;
	/**
	 * Together with normalSizingCB and fitAndCropCB, this acts as a radio group enforced in code:
	 * selecting one mode through its select method clears the other two.
	 */
	private JCheckBox fitToPageCB;
	private JCheckBox widthCB;
	private JCheckBox heightCB;
	private UnitsComboBox unitsCombo;
	/**
	 * Display-only width and height text in the chosen units. configureSizing or
	 * selectNormalSizing fills them, and they are blanked while their checkbox is off.
	 */
	private SizedTextField widthTextField;
	private SizedTextField heightTextField;
	private JCheckBox fitAndCropCB;
	/**
	 * The fit-and-crop edge editors. Through stateChanged, shortEdgeEdit writes the preset width
	 * and longEdgeEdit the height, matching selectFitAndCrop, which puts the smaller page
	 * dimension in width.
	 */
	private InchEdit shortEdgeEdit;
	private InchEdit longEdgeEdit;
		
	// Finishing
	private JCheckBox rotateFlipCB;
	private SizedTextField rotateTextField;
	private JCheckBox copiesCB;
	private IntegerEdit copiesSpinner;
	private JCheckBox tilingCB;
	private SizedTextField tilingTextField;
	
	// Marks and Labels
	private JCheckBox labelsCB;
	private SizedTextField labelsTextField;
	private JCheckBox bleedCB;
	private SizedTextField bleedTextField;
	private JCheckBox marksCB;
	private SizedTextField marksTextField;

	// Color
	private JCheckBox colorTableCB;
	private SizedTextField colorTableTextField;
	private JCheckBox profilesCB;
	private SizedTextField profilesTextField;
	private JCheckBox colorCorrectionCB;
	private SizedTextField colorCorrectionTextField;
	private JCheckBox colorReplacementsCB;
	private SizedTextField colorReplacementsTextField;
	
	// Other
	private JCheckBox templatesCB;
	private SizedTextField templatesTextField;
	private JCheckBox variableDataCB;
	private SizedTextField variableDataTextField;
	private JCheckBox weedborderCB;
	private SizedTextField weedborderTextField;

	/**
	 * Values are read fresh from these each time a box is checked, so unchecking and rechecking
	 * restores the source value rather than an earlier spinner edit.
	 */
	private ISource source;
	private ISourcePage sourcePage;
	
	/**
	 * Order matters here. Every control must exist before the create*Panel methods add them, and
	 * setInitialDefaults must run before updateFeedbackUI because the feedback reads the preset
	 * values the defaults just wrote. presetOptions is modified in place through the stored
	 * reference.
	 */
	public PresetOptionsPanel(PresetOptions presetOptions, final ISource source, final ISourcePage sourcePage)
	{
		this.setBorder(BorderFactory.createEmptyBorder(5,  5,  5,  5));
		this.source = source;
		this.sourcePage = sourcePage;
		this.presetOptions = presetOptions;
		
		// Sizing
		fitToPageCB = new JCheckBox(getString("fit_to_page"));
		fitToPageCB.addActionListener(this);
		normalSizingCB = new JCheckBox(getString("normal"));
		normalSizingCB.addActionListener(this);		
		fitAndCropCB = new JCheckBox(getString("fit_and_crop"));
		fitAndCropCB.addActionListener(this);
		
		widthCB = new JCheckBox(getString("width"));
		widthCB.addActionListener(this);
		heightCB = new JCheckBox(getString("height"));
		heightCB.addActionListener(this);
		
		// Textfields for display-only
		widthTextField = new SizedTextField();
		heightTextField = new SizedTextField();
		unitsCombo = new UnitsComboBox();
		
		// Ensure smallest user-editable value is sane (prefs)
		String default_smallest = OnyxApp.getProperty("smallest_image_size", "1270");
		// The property is parsed as a double and truncated, so "1270.9" gives 1270. A non-numeric
		// value throws NumberFormatException out of the constructor. The result becomes the
		// millimetre minimum of both edge editors.
		int smallest_image_size = (new Double(default_smallest).intValue());		

		shortEdgeEdit = new InchEdit();
		// Both edge editors start disabled; selectFitAndCrop enables them only while fit and crop
		// is selected.
		shortEdgeEdit.setEnabled(false);
		shortEdgeEdit.setmmMinimum(smallest_image_size);
		longEdgeEdit = new InchEdit();
		longEdgeEdit.setEnabled(false);
		longEdgeEdit.setmmMinimum(smallest_image_size);
		// Boolean.parseBoolean treats an unset or unrecognised metric property as false, so inches
		// are the default display.
		if (Boolean.parseBoolean(OnyxApp.getProperty("metric"))) {
			unitsCombo.setSelectedItem(Units.CENTIMETERS);
			shortEdgeEdit.setDisplay(DISPLAY_TYPE.CENTIMETERS);
			longEdgeEdit.setDisplay(DISPLAY_TYPE.CENTIMETERS);
		}
		else {
			unitsCombo.setSelectedItem(Units.INCHES);
			shortEdgeEdit.setDisplay(DISPLAY_TYPE.INCHES);
			longEdgeEdit.setDisplay(DISPLAY_TYPE.INCHES);
		}
		// The listener is registered only after the initial setSelectedItem, so choosing the
		// starting unit does not run actionPerformed during construction.
		unitsCombo.addActionListener(this);
		
		shortEdgeEdit.addChangeListener(this);
		longEdgeEdit.addChangeListener(this);
		
		// Finishing
		rotateFlipCB = new JCheckBox(getString("rotate_flip"));
		rotateFlipCB.addActionListener(this);
		rotateTextField = new SizedTextField();
		
		copiesCB = new JCheckBox(getString("copies"));
		copiesCB.addActionListener(this);
		copiesSpinner = new IntegerEdit(1, 1, Integer.MAX_VALUE, 1);
		copiesSpinner.setEnabled(false);
		copiesSpinner.setNullDisplay(true);
		copiesSpinner.addChangeListener(this);
		
		tilingCB = new JCheckBox(getString("tiling"));
		tilingCB.addActionListener(this);
		tilingTextField = new SizedTextField();
		
		// Labels
		labelsCB = new JCheckBox(getString("labels"));
		labelsCB.addActionListener(this);
		labelsTextField = new SizedTextField();
		
		// Bleed
		bleedCB = new JCheckBox(getString("image_bleed"));
		bleedCB.addActionListener(this);
		bleedTextField = new SizedTextField();
		
		// Marks
		marksCB = new JCheckBox(getString("image_marks"));
		marksCB.addActionListener(this);
		marksTextField = new SizedTextField();
		
		// Color Table
		colorTableCB = new JCheckBox(getString("color_table"));
		colorTableCB.addActionListener(this);
		colorTableTextField = new SizedTextField();
		
		// Profiles (ICC Profiles)
		profilesCB = new JCheckBox(getString("profiles"));
		profilesCB.addActionListener(this);
		profilesTextField = new SizedTextField();
		
		// Colorspace Correction		
		colorCorrectionCB = new JCheckBox(getString("color_correction"));
		colorCorrectionCB.addActionListener(this);
		colorCorrectionTextField = new SizedTextField();
		
		// Color Replacements
		colorReplacementsCB = new JCheckBox(getString("color_replacement"));
		colorReplacementsCB.addActionListener(this);
		colorReplacementsTextField = new SizedTextField();
		
		// Templates
		templatesCB = new JCheckBox(getString("templates"));
		templatesCB.addActionListener(this);
		templatesTextField = new SizedTextField();
		
		// Variable Data
		variableDataCB = new JCheckBox(getString("variable_data"));
		variableDataCB.addActionListener(this);
		variableDataTextField = new SizedTextField();
		
		// Weedborder
		weedborderCB = new JCheckBox(getString("weedborder"));
		weedborderCB.addActionListener(this);
		weedborderTextField = new SizedTextField();
		
		this.setLayout(new StackedBorderLayout(5,5));
		this.add(createSizingPanel(), BorderLayout.WEST);
		
		// GridLayout fills row by row: finishing and color form the top row, marks and other the
		// bottom, with 5 px gaps.
		JPanel p = new JPanel(new GridLayout(2, 2, 5, 5));
		p.add(createFinishingPanel());
		p.add(createColorPanel());
		p.add(createMarksPanel());
		p.add(createOtherPanel());
				
		this.add(p, BorderLayout.WEST);
		
		setInitialDefaults(presetOptions);
		updateFeedbackUI();
	}
		
	/** Selects every option that differs from the source's defaults */
	private void setInitialDefaults(PresetOptions presetOptions)
	{
		// The comparison is exact. Only a magnification of precisely 1.0 on both axes counts as
		// unscaled; for example, (1.0, 1.25) selects normal sizing instead.
		Point2D.Double magnification = sourcePage.getMagnification();
		if (Double.compare(magnification.getX(), 1.0) == 0 &&
				Double.compare(magnification.getY(), 1.0) == 0) {
			// No sizing selected by default
			selectFitToPage(false);  
			selectNormalSizing(false);
			// Fit and crop is disabled by default
			selectFitAndCrop(false);
		}
		else {
			// Normal sizing enabled by default
			selectNormalSizing(true);
		}
		// This runs after the sizing choice so the width and height fields hold text in the
		// current units, or are blanked if neither box ended up selected.
		configureSizing();
		
		// Each flag compares the page or source against a fresh default object or an empty value.
		// A box starts checked only when its setting departs from that baseline, and only then is
		// the value copied into the preset; unchecked settings leave the preset untouched.
		boolean rotateFlipEnabled = !new RotateFlip().equals(sourcePage.getRotateFlip());
		// A page with 1 copy leaves the box clear. A page with 3 copies checks it, enables the
		// spinner, and stores 3 in both spinner and preset.
		boolean copiesEnabled = sourcePage.getNumCopies() != 1;
		boolean tilingEnabled = !new TilingPolicy().equals(sourcePage.getTilingPolicy());
		boolean labelsEnabled = (source.getSourceLabel() != null);
		boolean bleedEnabled = source.getSourceBorder().getType() != BorderType.BORDER_NONE;
		boolean marksEnabled = !source.getSourceMarks().isEmpty();
		boolean profilesEnabled = !source.getCCXData().equals(CCXData.default_AllICCsOn);
		boolean colorTableEnabled = !source.usesColorTable();
		boolean colorCorrectionEnabled = sourcePage.hasColorCorrection();
		boolean colorReplacementsEnabled = !sourcePage.getColorReplacementData().isEmpty();		
		boolean weedborderEnabled = source.hasCutImageBorder();
		boolean templatesEnabled = sourcePage.getImageTemplate() != null;
		boolean variableDataEnabled = !sourcePage.getVariableData().isEmpty();

		rotateFlipCB.setSelected(rotateFlipEnabled);
		if (rotateFlipEnabled) {
			presetOptions.setRotateFlip(sourcePage.getRotateFlip());
		}
		
		copiesCB.setSelected(copiesEnabled);
		if (copiesEnabled) {
			copiesSpinner.setEnabled(true);
			copiesSpinner.setNullDisplay(false);
			copiesSpinner.setValue(sourcePage.getNumCopies());
			presetOptions.setCopies(sourcePage.getNumCopies());
		}
		
		tilingCB.setSelected(tilingEnabled);
		if (tilingEnabled) {
			presetOptions.setTiling(sourcePage.getTilingPolicy());
			presetOptions.setOverlapSize(sourcePage.getTilingOverlapSize());			
			presetOptions.setMarkColor(sourcePage.getMarkColor());
		}		

		labelsCB.setSelected(labelsEnabled);
		if (labelsEnabled) {
			// The cast requires the source label to be a TextSourceLabel; a label of any other
			// type throws ClassCastException here.
			presetOptions.setSourceLabel(((TextSourceLabel) source.getSourceLabel()));
		}
		
		bleedCB.setSelected(bleedEnabled);
		if (bleedEnabled) {
			presetOptions.setSourceBorder(source.getSourceBorder());
		}
		
		marksCB.setSelected(marksEnabled);
		if (marksEnabled) {
			presetOptions.setSourceMarks(source.getSourceMarks());
		}
		
		profilesCB.setSelected(profilesEnabled);
		if (profilesEnabled) {
			presetOptions.setCcxData(source.getCCXData());
		}
		
		colorTableCB.setSelected(colorTableEnabled);
		if (colorTableEnabled) {
			presetOptions.setUseColorTable(source.usesColorTable());
		}
		
		colorCorrectionCB.setSelected(colorCorrectionEnabled);
		if (colorCorrectionEnabled) {
			presetOptions.setIcData(sourcePage.getColorCorrectionData());
		}
		
		colorReplacementsCB.setSelected(colorReplacementsEnabled);
		if (colorReplacementsEnabled) {
			presetOptions.setColorReplacement(sourcePage.getColorReplacementData());
		}
				
		weedborderCB.setSelected(weedborderEnabled);
		if (weedborderEnabled) {
			presetOptions.setWeedborder(weedborderEnabled);
		}

		templatesCB.setSelected(templatesEnabled);
		if (templatesEnabled) {
			presetOptions.setImageTemplate(sourcePage.getImageTemplate());
		}

		variableDataCB.setSelected(variableDataEnabled);
		if (variableDataEnabled) {
			presetOptions.setVariableData(sourcePage.getVariableData());
		}
	}
	
	/**
	 * Returns a horizontal box that already holds a 25 px strut, so anything added next sits
	 * indented under the checkbox above it.
	 */
	private JPanel createOffsetPanel()
	{
		JPanel offsetPanel = new JPanel();
		offsetPanel.setOpaque(false);
		offsetPanel.setLayout(new BoxLayout(offsetPanel, BoxLayout.X_AXIS));
		offsetPanel.add(Box.createHorizontalStrut(25));
		return offsetPanel;
	}
	
	private JPanel createSizingPanel()
	{
		JPanel sizingPanel = new JPanel(new StackedBorderLayout());
		sizingPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		sizingPanel.setOpaque(false);
		
		JPanel measurementPanel = new JPanel();
		measurementPanel.setOpaque(false);
		measurementPanel.setLayout(new StackedBorderLayout());
		measurementPanel.add(normalSizingCB, BorderLayout.NORTH);
		
		// Measurement controls that appear under the "Normal" checkbox
		JPanel p = createOffsetPanel();
		
		JPanel p2 = new JPanel();
		p2.setOpaque(false);
		p2.setLayout(new StackedBorderLayout());
		JPanel p3 = new JPanel(new SpringLayout());
		p3.add(widthCB);
		p3.add(widthTextField);
		p3.add(heightCB);
		p3.add(heightTextField);
		// This empty filler takes the first cell of the third row so the units combo lands in the
		// second column, under the two text fields, when the six children are arranged as 3 rows
		// by 2 columns.
		p3.add(new JPanel());
		p3.add(unitsCombo);	
		SpringUtilities.makeCompactGrid(p3, 3, 2, 0, 0, 5, 5);
		p2.add(p3, BorderLayout.NORTH);
		
		p.add(p2);
		
		measurementPanel.add(p, BorderLayout.NORTH);	
		sizingPanel.add(measurementPanel, BorderLayout.NORTH);
				
		JPanel fitPanel = new JPanel();
		fitPanel.setOpaque(false);
		fitPanel.setLayout(new StackedBorderLayout());
		fitPanel.add(fitAndCropCB, BorderLayout.NORTH);
		
		// Fit&Crop controls that appear under the "Fit & Crop" checkbox
		p = createOffsetPanel();
				
		p2 = new JPanel();
		p2.setOpaque(false);
		p2.setLayout(new SpringLayout());
		p2.add(new JLabel(getString("short_edge")));		
		p2.add(shortEdgeEdit);
		p2.add(new JLabel(getString("long_edge")));			
		p2.add(longEdgeEdit);
		SpringUtilities.makeCompactGrid(p2, 2, 2, 0, 0, 5, 5);
		p.add(p2);
		
		fitPanel.add(p, BorderLayout.NORTH);		
		sizingPanel.add(fitPanel, BorderLayout.NORTH);	

		// Fit to page		
		sizingPanel.add(fitToPageCB, BorderLayout.NORTH);
		
		// The title bar and black line border wrap the whole sizing group; each other group panel
		// follows the same pattern.
		TitledPanel titledPanel = new TitledPanel(getString("sizing"), sizingPanel);
		JPanel p4 = titledPanel.createUI();
		p4.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		
		return p4;
	}
	
	private JPanel createFinishingPanel()
	{
		JPanel finishingPanel = new JPanel();
		finishingPanel.setOpaque(false);
		finishingPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		finishingPanel.setLayout(new SpringLayout());
			
		finishingPanel.add(rotateFlipCB);
		finishingPanel.add(rotateTextField);
		finishingPanel.add(copiesCB);
		finishingPanel.add(copiesSpinner);
		finishingPanel.add(tilingCB);
		finishingPanel.add(tilingTextField);		
		
		// 3 rows by 2 columns: each checkbox on the left and its value control on the right, with
		// no initial offset and 5 px padding.
		SpringUtilities.makeCompactGrid(finishingPanel, 3, 2, 0, 0, 5, 5);
		
		JPanel p = new TitledPanel(getString("finishing"), finishingPanel).createUI();
		p.setBorder(BorderFactory.createLineBorder(Color.BLACK));

		return p;
	}
	
	private JPanel createMarksPanel()
	{
		JPanel markingPanel = new JPanel();
		markingPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		markingPanel.setOpaque(false);		
		markingPanel.setLayout(new SpringLayout());
		markingPanel.add(labelsCB);
		markingPanel.add(labelsTextField);
		markingPanel.add(bleedCB);
		markingPanel.add(bleedTextField);
		markingPanel.add(marksCB);
		markingPanel.add(marksTextField);
		SpringUtilities.makeCompactGrid(markingPanel, 3, 2, 0, 0, 5, 5);				
		JPanel p = new TitledPanel(getString("marks_and_labels"), markingPanel).createUI();
		p.setBorder(BorderFactory.createLineBorder(Color.BLACK));

		return p;
	}
	
	private JPanel createColorPanel()
	{
		JPanel colorPanel = new JPanel();
		colorPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		colorPanel.setOpaque(false);	
		colorPanel.setLayout(new SpringLayout());
		colorPanel.add(profilesCB);
		colorPanel.add(profilesTextField);
		colorPanel.add(colorTableCB);
		colorPanel.add(colorTableTextField);
		colorPanel.add(colorCorrectionCB);
		colorPanel.add(colorCorrectionTextField);	
		colorPanel.add(colorReplacementsCB);
		colorPanel.add(colorReplacementsTextField);	
		// 4 rows here because the color group has four checkbox and field pairs, eight children in
		// all.
		SpringUtilities.makeCompactGrid(colorPanel, 4, 2, 0, 0, 5, 5);		
		JPanel p = new TitledPanel(getString("color"), colorPanel).createUI();		
		p.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		return p;
	}
		
	private JPanel createOtherPanel()
	{
		JPanel otherPanel = new JPanel();
		otherPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		otherPanel.setOpaque(false);	
		otherPanel.setLayout(new SpringLayout());
		otherPanel.add(weedborderCB);
		otherPanel.add(weedborderTextField);
		otherPanel.add(templatesCB);
		otherPanel.add(templatesTextField);
		otherPanel.add(variableDataCB);
		otherPanel.add(variableDataTextField);
		SpringUtilities.makeCompactGrid(otherPanel, 3, 2, 0, 0, 5, 5);		
		JPanel p = new TitledPanel(getString("other"), otherPanel).createUI();
		p.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		return p;
	}

	private static String getString(final String key)
	{
		// Looks up the localized text for the key among the resources tied to this class.
		return Factory.getInstance().getString(PresetOptionsPanel.class, key);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{		
		// Calling setSelected on a JCheckBox does not fire an ActionEvent, so the select methods
		// can change other boxes without re-entering this handler.
		if (e.getSource().equals(fitToPageCB)) {
			selectFitToPage(fitToPageCB.isSelected());
		}
		else if (e.getSource().equals(normalSizingCB)) {
			// configureSizing runs after selectNormalSizing so the fields are reformatted in the
			// selected units; unchecking leaves both fields blank.
			selectNormalSizing(normalSizingCB.isSelected());
			configureSizing();
		}
		else if (e.getSource().equals(widthCB)) {
			if (!widthCB.isSelected()) {
				presetOptions.setWidth(null);
			}
			else {
				// Width means millimetres under ACTUAL and a scale factor under MAGNIFICATION. For
				// example, a 210 mm wide page at 1.5x stores 210 or 1.5. Under any other Sizing,
				// checking the box leaves the stored width unchanged.
				if (presetOptions.getSizing().equals(Sizing.ACTUAL)) {
					double value = sourcePage.getSize().getWidthmm();
					presetOptions.setWidth(value);
				}
				else if (presetOptions.getSizing().equals(Sizing.MAGNIFICATION)) {
					double value = sourcePage.getMagnification().getX();
					presetOptions.setWidth(value);
				}
			}
			configureSizing();
		}
		else if (e.getSource().equals(heightCB)) {
			if (!heightCB.isSelected()) {
				presetOptions.setHeight(null);
			}
			else {
				if (presetOptions.getSizing().equals(Sizing.ACTUAL)) {
					double value = sourcePage.getSize().getHeightmm();
					presetOptions.setHeight(value);
				}				
				else if (presetOptions.getSizing().equals(Sizing.MAGNIFICATION)) {
					double value = sourcePage.getMagnification().getY();
					presetOptions.setHeight(value);
				}
			}
			configureSizing();
		}
		else if (e.getSource().equals(fitAndCropCB)) {
			selectFitAndCrop(fitAndCropCB.isSelected());
		}
		else if (e.getSource().equals(unitsCombo)) {
			// The unit choice decides what width and height mean: the magnification entry switches
			// the preset to MAGNIFICATION, and every length unit switches it to ACTUAL.
			// selectNormalSizing is then rerun with the box's current state to recompute the
			// stored values. With normal sizing off, that call drops ACTUAL or MAGNIFICATION back
			// to NONE.
			if (unitsCombo.getSelectedItem().equals(Units.MAGNIFICATION)) {
				presetOptions.setSizing(Sizing.MAGNIFICATION);
			}
			else {
				presetOptions.setSizing(Sizing.ACTUAL);
			}
			 
			selectNormalSizing(normalSizingCB.isSelected());
			configureSizing();			
		}
		else if (e.getSource().equals(rotateFlipCB)) {
			if (rotateFlipCB.isSelected()) {
				presetOptions.setRotateFlip(sourcePage.getRotateFlip());
			}
			else {
				presetOptions.setRotateFlip(null);
			}
		}
		else if (e.getSource().equals(copiesCB)) {
			if (copiesCB.isSelected()) {
				// Checking restores the page's copy count into both the preset and the spinner;
				// unchecking stores null and disables the spinner.
				presetOptions.setCopies(sourcePage.getNumCopies());
				copiesSpinner.setEnabled(true);
				copiesSpinner.setNullDisplay(false);
				copiesSpinner.setValue(sourcePage.getNumCopies());
			}
			else {
				presetOptions.setCopies(null);
				copiesSpinner.setEnabled(false);
				copiesSpinner.setNullDisplay(true);
			}
		}
		else if (e.getSource().equals(tilingCB)) {
			if (tilingCB.isSelected()) {
				// The policy and the overlap size are always set or cleared together.
				presetOptions.setTiling(sourcePage.getTilingPolicy());
				presetOptions.setOverlapSize(sourcePage.getTilingOverlapSize());
			}
			else {
				presetOptions.setTiling(null);
				presetOptions.setOverlapSize(null);
			}
		}
		else if (e.getSource().equals(labelsCB)) {
			if (labelsCB.isSelected()) {
				presetOptions.setSourceLabel(((TextSourceLabel) source.getSourceLabel()));
			}
			else {
				presetOptions.setSourceLabel(null);
			}
		}
		else if (e.getSource().equals(bleedCB)) {
			if (bleedCB.isSelected()) {
				presetOptions.setSourceBorder(source.getSourceBorder());
				bleedTextField.setText(source.getSourceBorder().getType().toString());
			}
			else {
				presetOptions.setSourceBorder(null);
				bleedTextField.setText("");
			}
		}		
		else if (e.getSource().equals(marksCB)) {
			if (marksCB.isSelected()) {
				presetOptions.setSourceMarks(source.getSourceMarks());
			}
			else {
				presetOptions.setSourceMarks(null);
			}
		}
		else if (e.getSource().equals(profilesCB)) {
			if (profilesCB.isSelected()) {
				presetOptions.setCcxData(source.getCCXData());
			}
			else {
				presetOptions.setCcxData(null);
			}
		}
		else if (e.getSource().equals(colorTableCB)) {
			if (colorTableCB.isSelected()) {
				presetOptions.setUseColorTable(source.usesColorTable());
			}
			else {
				presetOptions.setUseColorTable(null);
			}
		}
		else if (e.getSource().equals(colorCorrectionCB)) {
			if (colorCorrectionCB.isSelected()) {
				presetOptions.setIcData(sourcePage.getColorCorrectionData());
			}
			else {
				presetOptions.setIcData(null);				
			}
		}
		else if (e.getSource().equals(colorReplacementsCB)) {
			if (colorReplacementsCB.isSelected()) {
				presetOptions.setColorReplacement(sourcePage.getColorReplacementData());
			}
			else {
				presetOptions.setColorReplacement(null);
			}
		}
		else if (e.getSource().equals(templatesCB)) {
			if (templatesCB.isSelected()) {
				presetOptions.setImageTemplate(sourcePage.getImageTemplate());
			}
			else {
				presetOptions.setImageTemplate(null);
			}
		}
		else if (e.getSource().equals(variableDataCB)) {
			if (variableDataCB.isSelected()) {
				presetOptions.setVariableData(sourcePage.getVariableData());
			}
			else {
				presetOptions.setVariableData(null);
			}
		}
		else if (e.getSource().equals(weedborderCB)) {
			if (weedborderCB.isSelected()) {
				// Stores true when checked and null when unchecked; this handler never writes
				// false.
				presetOptions.setWeedborder(true);
			}
			else {
				presetOptions.setWeedborder(null);
			}
		}

		// This runs after every branch, including events that match none of them, so the feedback
		// fields are rebuilt from presetOptions after each action.
		updateFeedbackUI();
	}

	/**
	 * Selecting sets FIT_TO_PAGE before clearing the other two modes. That order holds because
	 * their deselect paths only reset ACTUAL, MAGNIFICATION or the FITANDCROP values. Deselecting
	 * resets to NONE only when the preset is currently FIT_TO_PAGE, so another active mode is left
	 * alone.
	 */
	private void selectFitToPage(boolean enabled)
	{
		fitToPageCB.setSelected(enabled);
		if (enabled) {
			presetOptions.setSizing(Sizing.FIT_TO_PAGE);
			selectNormalSizing(false);
			selectFitAndCrop(false);
		}
		else {
			switch (presetOptions.getSizing()) {
			case FIT_TO_PAGE:
				presetOptions.setSizing(Sizing.NONE);
				break;
			case ACTUAL:
			case FITANDCROP:
			case FITANDCROP_NOROTATE:
			case MAGNIFICATION:
			case NONE:				
			default:
				break;
			}
		}
	}
	
	/**
	 * Formats the page size for the two display fields. Both dimensions go through throwaway
	 * InchEdit objects at the configured precision, shown in the display type matching the
	 * selected unit; when the unit is magnification, a PercentEdit of the page magnification is
	 * used instead. Only fields whose box is checked receive text.
	 */
	private void configureSizing()
	{
		Units units = (Units) unitsCombo.getSelectedItem();
		// The units combo is usable only while at least one of width or height is checked.
		unitsCombo.setEnabled(widthCB.isSelected() || heightCB.isSelected());
		
		double w = sourcePage.getSize().getWidthmm();
		double h = sourcePage.getSize().getHeightmm();
		// Integer.parseInt rejects a non-integer property such as "2.5" with
		// NumberFormatException.
		int precision = Integer.parseInt(OnyxApp.getProperty("precision", "2"));
		InchEdit e1 = new InchEdit();
		e1.setPrecision(precision);
		e1.setmmValue(w);
		InchEdit e2 = new InchEdit();
		e2.setPrecision(precision);
		e2.setmmValue(h);
		
		DISPLAY_TYPE type = null;
		String text1 = "";
		String text2 = "";
					
		if (units.equals(Units.INCHES)) {
			type = DISPLAY_TYPE.INCHES;
		}
		else if (units.equals(Units.FEET)) {
			type = DISPLAY_TYPE.FEET;
		}
		else if (units.equals(Units.FEET)) {
			type = DISPLAY_TYPE.FEET;
		}
		else if (units.equals(Units.MILLIMETERS)) {
			type = DISPLAY_TYPE.MILLIMETERS;
		}
		else if (units.equals(Units.CENTIMETERS)) {
			type = DISPLAY_TYPE.CENTIMETERS;
		}
		else if (units.equals(Units.METERS)) {
			type = DISPLAY_TYPE.METERS;
		}
		else if (units.equals(Units.MAGNIFICATION)) {	
			PercentEdit pe1 = new PercentEdit();
			pe1.setPrecision(precision);
			pe1.setValue(sourcePage.getMagnification().x);
			text1 = pe1.toString();
			pe1.setValue(sourcePage.getMagnification().y);
			text2 = pe1.toString();			
		}						
		
		// For every length unit, the same two editors are switched to that display type and read
		// back as text.
		if (!units.equals(Units.MAGNIFICATION)) {			
			e1.setDisplay(type);
			text1 = e1.toString();
			
			e2.setDisplay(type);
			text2 = e2.toString();
		}
		
		if (widthCB.isSelected()) {			
			widthTextField.setText(text1);
		}
		else {
			widthTextField.setText("");
		}
							
		if (heightCB.isSelected()) {
			heightTextField.setText(text2);
		}
		else {
			heightTextField.setText("");
		}
	}
	
	/**
	 * Enabling picks the width and height boxes from the page magnification, stores values
	 * according to the current Sizing, writes the display text, then clears the other two modes.
	 * Disabling drops ACTUAL or MAGNIFICATION to NONE and empties both boxes and fields.
	 */
	private void selectNormalSizing(boolean enabled)
	{
		normalSizingCB.setSelected(enabled);
		unitsCombo.setEnabled(enabled);
		widthCB.setEnabled(enabled);
		heightCB.setEnabled(enabled);
		widthTextField.setEnabled(enabled);
		heightTextField.setEnabled(enabled);
		
		if (enabled) {					
			Point2D.Double magnification = sourcePage.getMagnification();
			ImageDimension d = sourcePage.getSize();
			// Width is checked when the horizontal factor is not exactly 1.0. Height is checked
			// only when the vertical factor differs from both 1.0 and the horizontal factor. So
			// (1.5, 1.5) checks width alone, (1.5, 2.0) checks both, and (1.0, 2.0) checks height
			// alone. This branch never clears an existing selection.
			if (Double.compare(magnification.getX(), 1.0) != 0) {
				widthCB.setSelected(true);
			}		
			if (Double.compare(magnification.getY(), magnification.getX()) != 0 &&
				Double.compare(magnification.getY(), 1.0) != 0) {
				heightCB.setSelected(true);
			}
			
			// ACTUAL stores millimetres and MAGNIFICATION stores the raw factors; a box that is
			// not checked stores null.
			switch (presetOptions.getSizing()) {
			case ACTUAL:
				if (widthCB.isSelected()) {
					presetOptions.setWidth((double) d.getWidthmm());
				}
				else {
					presetOptions.setWidth(null);
				}
				if (heightCB.isSelected()) {
					presetOptions.setHeight((double) d.getHeightmm());
				}
				else {
					presetOptions.setHeight(null);
				}
				
				// Set display controls
				if (widthCB.isSelected()) {
					InchEdit v = new InchEdit();
					v.setmmValue(d.getWidthmm());
					widthTextField.setText(v.toString());
				}
				if (heightCB.isSelected()) {
					InchEdit v = new InchEdit();
					v.setmmValue(d.getHeightmm());
					heightTextField.setText(v.toString());
				}
				break;				
			case MAGNIFICATION:
				if (widthCB.isSelected()) {
					presetOptions.setWidth(magnification.getX());
				}
				else {
					presetOptions.setWidth(null);
				}
				if (heightCB.isSelected()) {
					presetOptions.setHeight(magnification.getY());
				}
				else {
					presetOptions.setHeight(null);
				}
				
				// Set display controls
				if (widthCB.isSelected()) {
					PercentEdit v = new PercentEdit();
					v.setValue(magnification.getX());
					widthTextField.setText(v.toString());
				}
				if (heightCB.isSelected()) {
					PercentEdit v = new PercentEdit();
					v.setValue(magnification.getY());
					heightTextField.setText(v.toString());
				}
				break;
			case FIT_TO_PAGE:
			case FITANDCROP:
			case FITANDCROP_NOROTATE:
			case NONE:
			default:
				// Coming from fit to page, fit and crop or no sizing, the preset is switched to
				// ACTUAL and then filled exactly as in the ACTUAL case.
				presetOptions.setSizing(Sizing.ACTUAL);
				if (widthCB.isSelected()) {
					presetOptions.setWidth((double) d.getWidthmm());
				}
				else {
					presetOptions.setWidth(null);
				}
				if (heightCB.isSelected()) {
					presetOptions.setHeight((double) d.getHeightmm());
				}
				else {
					presetOptions.setHeight(null);
				}
				
				// Set display controls
				if (widthCB.isSelected()) {
					InchEdit v = new InchEdit();
					v.setmmValue(d.getWidthmm());
					widthTextField.setText(v.toString());
				}
				if (heightCB.isSelected()) {
					InchEdit v = new InchEdit();
					v.setmmValue(d.getHeightmm());
					heightTextField.setText(v.toString());
				}
				break;
			}
			
			// These calls come last so the preset keeps the Sizing set above; their deselect paths
			// only reset FIT_TO_PAGE and the FITANDCROP values.
			selectFitToPage(false);
			selectFitAndCrop(false);			
		}
		else {
			switch (presetOptions.getSizing()) {
			case ACTUAL:
			case MAGNIFICATION:
				presetOptions.setSizing(Sizing.NONE);
				break;
			case FIT_TO_PAGE:
			case FITANDCROP:
			case FITANDCROP_NOROTATE:
			case NONE:
			default:
				break;
			}
			
			widthCB.setSelected(false);
			heightCB.setSelected(false);
			widthTextField.setText("");
			heightTextField.setText("");
		}
	}
	
	private void selectFitAndCrop(boolean enabled)
	{
		fitAndCropCB.setSelected(enabled);
		
		// The edge editors are enabled, and their values shown, only while fit and crop is
		// selected.
		shortEdgeEdit.setNullDisplay(!enabled);
		shortEdgeEdit.setEnabled(enabled);
		longEdgeEdit.setNullDisplay(!enabled);
		longEdgeEdit.setEnabled(enabled);
				
		if (enabled) {
			presetOptions.setSizing(Sizing.FITANDCROP);
			
			// Smallest size = width, largest = height
			ImageDimension d = sourcePage.getSize();
			// Width gets the shorter page edge and height the longer one, whatever the
			// orientation. A 300 by 200 mm page and a 200 by 300 mm page both store width 200 and
			// height 300.
			double w = Math.min(d.getWidthmm(), d.getHeightmm());
			double h = Math.max(d.getWidthmm(), d.getHeightmm());
			presetOptions.setWidth(w);
			presetOptions.setHeight(h);
			
			shortEdgeEdit.setmmValue(w);
			longEdgeEdit.setmmValue(h);
			
			selectFitToPage(false);
			selectNormalSizing(false);
		}
		else {
			// Deselecting clears Sizing to NONE only from FITANDCROP or FITANDCROP_NOROTATE; other
			// modes stay as they are.
			switch (presetOptions.getSizing()) {
			case ACTUAL:
			case FIT_TO_PAGE:
			case MAGNIFICATION:
			case NONE:
			default:
				break;
			case FITANDCROP:
			case FITANDCROP_NOROTATE:
				presetOptions.setSizing(Sizing.NONE);
				break;
			}
		}
	}

	/**
	 * Events are ignored while the control's isChanging() returns true. Copies are written only
	 * while copiesCB is checked. The edge editors write unconditionally: short edge to width and
	 * long edge to height, in millimetres.
	 */
	@Override
	public void stateChanged(ChangeEvent e)
	{
		if (e.getSource().equals(copiesSpinner) && !copiesSpinner.isChanging()) {
			if (copiesCB.isSelected()) {
				presetOptions.setCopies(copiesSpinner.getValue());
			}
		}
		else if (e.getSource().equals(shortEdgeEdit) && !shortEdgeEdit.isChanging()) {
			presetOptions.setWidth(shortEdgeEdit.getmmValue());
		}
		else if (e.getSource().equals(longEdgeEdit) && !longEdgeEdit.isChanging()) {
			presetOptions.setHeight(longEdgeEdit.getmmValue());
		}
	}

	/**
	 * Rebuilds each read-only field from presetOptions: a checked box shows a summary of the
	 * stored value, and an unchecked box empties its field. Several branches dereference the
	 * stored value directly, so each checked box needs a non-null value in the preset before this
	 * runs.
	 */
	private void updateFeedbackUI()
	{
		if (rotateFlipCB.isSelected()) {
			RotateFlip rotateFlip = presetOptions.getRotateFlip();
			// The rotation description, with a comma and the localized "flipped" word appended
			// when the flip flag is set.
			String s = rotateFlip.getRotation().getDescription() + (rotateFlip.isFlipped() ? ", " + getString("flipped") : "");
			rotateTextField.setText(s);
		}
		else {
			rotateTextField.setText("");
		}
				
		if (tilingCB.isSelected()) {
			tilingTextField.setText(presetOptions.getTiling().mode.getDescription());
		}
		else {
			tilingTextField.setText("");
		}
		
		if (bleedCB.isSelected()) {
			bleedTextField.setText(presetOptions.getSourceBorder().getType().toString());
		}
		else {
			bleedTextField.setText("");
		}

		if (labelsCB.isSelected()) {
			if (presetOptions.getSourceLabel() != null) {
				labelsTextField.setText(presetOptions.getSourceLabel().toString());
			}
			else {
				labelsTextField.setText(getString("none"));
			}
		}
		else {
			labelsTextField.setText("");
		}

		if (marksCB.isSelected()) {
			StringBuilder sb = new StringBuilder();
			ArrayList<ISourceMarkFactory> marks = presetOptions.getSourceMarks();
			// Joins the mark texts with commas, skipping the separator for the element found at
			// index 0. An empty list yields an empty string, which shows the localized none text.
			for (ISourceMarkFactory mark : marks) {
				if (marks.indexOf(mark) != 0) {
					sb.append(", ");
				}
				sb.append(mark.toString());
			}
			if (sb.toString().isEmpty()) {
				marksTextField.setText(getString("none"));
			}
			else {
				marksTextField.setText(sb.toString());
			}
		}
		else {
			marksTextField.setText("");
		}

		if (profilesCB.isSelected()) {
			profilesTextField.setText(presetOptions.getCcxData().toString());
		}
		else {
			profilesTextField.setText("");
		}
		
		if (colorTableCB.isSelected()) {
			if (presetOptions.getUseColorTable()) {
				colorTableTextField.setText(getString("color_table_enabled"));
			}
			else {
				colorTableTextField.setText(getString("color_table_disabled"));
			}
		}
		else {
			colorTableTextField.setText("");
		}

		if (colorCorrectionCB.isSelected()) {
			if (presetOptions.getIcData().hasCorrection()) {
				colorCorrectionTextField.setText(getString("enabled"));
			}
			else {
				colorCorrectionTextField.setText(getString("none"));
			}
		}
		else {
			colorCorrectionTextField.setText("");
		}
	
		if (colorReplacementsCB.isSelected()) {
			// Chooses the word by count: 1 gives "1 " plus the singular text, 3 gives "3 " plus
			// the plural text, and 0 shows none.
			int n = presetOptions.getColorReplacement().size();
			if (n > 0) {
				colorReplacementsTextField.setText(n + " " + (n == 1 ? getString("color_replacement") : getString("color_replacements")));
			}
			else {
				colorReplacementsTextField.setText(getString("none"));
			}
		}
		else {
			colorReplacementsTextField.setText("");
		}
	
		if (variableDataCB.isSelected()) {
			if (!presetOptions.getVariableData().isEmpty()) {
				// A table with 3 columns and 1 row reads as "3 columns, 1 row", using the
				// localized words.
				int cols = presetOptions.getVariableData().getColumnCount();
				int rows = presetOptions.getVariableData().getRowCount();				
				String s = cols + " " + (cols == 1 ? getString("column") : getString("columns")) + ", " + rows + " " +
				(rows == 1 ?  getString("row") : getString("rows"));
				variableDataTextField.setText(s);
			}
			else {
				variableDataTextField.setText(getString("none"));
			}
		}
		else {
			variableDataTextField.setText("");
		}

		if (templatesCB.isSelected()) {
			if (presetOptions.getImageTemplate() != null) {
				templatesTextField.setText(presetOptions.getImageTemplate().getName());
			}
			else {
				templatesTextField.setText(getString("none"));
			}
		}
		else {
			templatesTextField.setText("");
		}

		if (weedborderCB.isSelected()) {
			weedborderTextField.setText(getString("enabled"));
		}
		else {
			weedborderTextField.setText("");
		}		
	}
	
	/**
	 * A read-only text field of fixed size whose tooltip appears only when its text is wider than
	 * the visible area.
	 */
	class SizedTextField extends JTextField
	{
		public SizedTextField() 
		{
			super();
			setEditable(false);
			
			// Height comes from an empty default text field, and width is raised to at least 120
			// px. The size is also set as the minimum so layouts cannot shrink the field below it.
			Dimension d = new JTextField().getPreferredSize();
			d.width = Math.max(d.width, 120);
			setPreferredSize(d);
			setMinimumSize(d);
			setToolTipText("empty"); // registers the field with the tooltip manager
		}
		
		@Override
		public String getToolTipText(MouseEvent e)
		{
			// Measures the text with the current font metrics and returns the full text only when
			// it overflows the visible width; returning null suppresses the tooltip.
			String text = getText();
			
			Graphics g = getGraphics();			
			Rectangle2D r = g.getFontMetrics().getStringBounds(text, g);
			Rectangle visibleRect = getVisibleRect();
			if (visibleRect.width < r.getWidth()) {
				return getText();
			}
			else {
				return null; // No tooltip.
			}			
		}	
	}
	
	/**
	 * Wraps a content component under a light gray header bar that shows the title. createUI
	 * returns the same assembled panel on every call.
	 */
	public static class TitledPanel 
	{
		private String title;
		private JPanel panel = new JPanel(new StackedBorderLayout());
		
		public TitledPanel(String title, JComponent contents)
		{		
			JPanel p = new JPanel(new StackedBorderLayout());
			p.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
			p.setBackground(Color.LIGHT_GRAY);
			p.add(new JLabel(title), BorderLayout.CENTER);			
			
			panel.add(p, BorderLayout.NORTH);
			panel.add(contents, BorderLayout.NORTH);					
		}		
		
		public JPanel createUI()
		{
			return panel;
		}
			
		public String getTitle() 
		{
			return title;
		}

		public void setTitle(String title) 
		{
			this.title = title;
		}				
	}
}
