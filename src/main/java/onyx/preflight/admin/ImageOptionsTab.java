/*
 * Builds an admin tab that edits image-processing preferences stored as application properties,
 * together with the application print method and a custom marks panel. The constructor calls load
 * to read each property into a field, then builds the controls and seeds them from those fields.
 * revert copies the fields back into the controls. save compares each control with its field,
 * writes back only the values that changed, and reports a dirty TabState when anything changed,
 * including when the live custom marks no longer match the clones taken by makeMarksCopy. Some
 * controls are shown only when the security provider reports the matching layout feature.
 */
package onyx.preflight.admin;

import java.awt.Component;
import java.awt.Dimension;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import onyx.core.admin.AdminTab;
import onyx.core.admin.TabState;
import onyx.core.marks.CustomMarkProvider;
import onyx.core.marks.ISourceMarkFactory;
import onyx.core.printer.PrintMethod;
import onyx.core.printer.PrintMethodComboBox;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.UnitConvert;

/**
 * 
 * Tab for both general settings and for printing marks
 *
 */
@LanguageResourceKey("preflight/admin")
public class ImageOptionsTab implements AdminTab
{
	/**
	 * One ninth of an inch, converted to millimetres. It is both the spinner's minimum and the
	 * floor that save applies before storing the size.
	 */
	private static final int SMALLEST_SIZE = UnitConvert.inches2mm(1.0/9.0);
	
	private JPanel mainPanel;
	private JCheckBox allowSourceReprocessingCheckBox;
	private JCheckBox allowBackgroundProcessingCheckBox;
	private JCheckBox allowSourceTileOverlapCheckBox;
	private JCheckBox allowMaskWhitespaceCheckBox;
	private JCheckBox enableSoftProofingCheckBox;
	private JCheckBox enableStubPreviewsCheckBox;
	private InchEdit smallestImageSizeSpinner;
	private PrintMethodComboBox printMethodCombo;
	
	private JPanel marksPanel;
	/**
	 * These fields hold the last loaded or saved values. save compares each control against its
	 * field to decide whether anything is dirty, and revert restores the controls from them.
	 */
	private boolean sourceReprocessing;
	private boolean backgroundProcessing;
	private boolean allowSourceTileOverlap;
	private boolean allowMaskWhitespace;
	private boolean enableSoftProofing;
	private boolean enableStubPreviews;
	
	private double smallestImageSize;
	private PrintMethod currentPrintMethod;
	/**
	 * Clones of the custom marks, taken by makeMarksCopy during load, revert and reload. save
	 * compares the live marks against this list to detect edits made through the marks panel.
	 */
	private Collection<ISourceMarkFactory> marks;
	
	public ImageOptionsTab()
	{
		// This must run before any control is built, because every control below is seeded from
		// the fields that load fills.
		load();
		
		mainPanel = new JPanel();
		mainPanel.setLayout(new StackedBorderLayout());
		Border mainBorder = BorderFactory.createEmptyBorder(5,5,5,5);
		mainPanel.setBorder(mainBorder);
		
		////////////////////////////////////
		//create general options panel
		////////////////////////////////////
		
		JPanel generalPanel = new JPanel(new StackedBorderLayout(5, 0));
		generalPanel.setAlignmentY(Component.TOP_ALIGNMENT);
			
		smallestImageSizeSpinner = new InchEdit();
		// Reads the metric and precision properties so the spinner already shows the right units
		// before its limits and value are set.
		setDisplayUnits();
		// The minimum and the value are passed in millimetres, the same unit that the
		// smallest_image_size property stores.
		smallestImageSizeSpinner.setmmMinimum(SMALLEST_SIZE);
		smallestImageSizeSpinner.setmmValue(smallestImageSize);
		
		//force spinner size. Note that BoxLayout will consider max size
		Dimension pref = smallestImageSizeSpinner.getPreferredSize();
		// This keeps the preferred height but fixes the width at 100. Setting the maximum and
		// minimum to the same size stops BoxLayout from stretching the spinner.
		pref.width = 100;
		smallestImageSizeSpinner.setSize(pref);
		smallestImageSizeSpinner.setMaximumSize(pref);
		smallestImageSizeSpinner.setMinimumSize(pref);
		
		//label and spinner side by side in their own panel
		JLabel label = new JLabel(getString("smallest_size"));
		JPanel labelpanel = new JPanel();
		labelpanel.setLayout(new BoxLayout(labelpanel, BoxLayout.X_AXIS));
		labelpanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		labelpanel.add(label);
		labelpanel.add(Box.createHorizontalStrut(10));
		labelpanel.add(smallestImageSizeSpinner);
		labelpanel.add(Box.createHorizontalGlue());
		// The row is pinned to its preferred size so that the container cannot widen or shrink it.
		pref = labelpanel.getPreferredSize();
		labelpanel.setSize(pref);
		labelpanel.setMaximumSize(pref);
		labelpanel.setMinimumSize(pref);
		
		JLabel methodlabel = new JLabel(getString("print_method")); 
		
		printMethodCombo = new PrintMethodComboBox();
		printMethodCombo.setSelectedItem(currentPrintMethod);
		printMethodCombo.setFocusable(false);
		
		Dimension s = printMethodCombo.getPreferredSize();
		// Capping the maximum at the preferred size stops BoxLayout from widening the combo to
		// fill the row.
		printMethodCombo.setMaximumSize(s);
		
		JPanel altLabelPanel = new JPanel();
		altLabelPanel.setLayout(new BoxLayout(altLabelPanel, BoxLayout.X_AXIS));
		altLabelPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		altLabelPanel.add(methodlabel);
		altLabelPanel.add(Box.createHorizontalStrut(10));
		altLabelPanel.add(printMethodCombo);
		altLabelPanel.add(Box.createHorizontalGlue());
		s = altLabelPanel.getPreferredSize();
		altLabelPanel.setSize(s);
		altLabelPanel.setMaximumSize(s);
		altLabelPanel.setMinimumSize(s);
		
		allowSourceReprocessingCheckBox = new JCheckBox(getString("allow_source_reprocessing"));
		allowSourceReprocessingCheckBox.setFocusable(false);
		allowSourceReprocessingCheckBox.setSelected(sourceReprocessing);
		
		allowSourceTileOverlapCheckBox = new JCheckBox(getString("allow_source_tile_overlap"));
		allowSourceTileOverlapCheckBox.setFocusable(false);
		allowSourceTileOverlapCheckBox.setSelected(allowSourceTileOverlap);
		
		allowMaskWhitespaceCheckBox = new JCheckBox(getString("allow_mask_whitespace"));
		allowMaskWhitespaceCheckBox.setFocusable(false);
		allowMaskWhitespaceCheckBox.setSelected(allowMaskWhitespace);
		
		allowBackgroundProcessingCheckBox = new JCheckBox(getString("allow_background_processing"));
		allowBackgroundProcessingCheckBox.setFocusable(false);
		allowBackgroundProcessingCheckBox.setSelected(backgroundProcessing);
		
		enableSoftProofingCheckBox = new JCheckBox(getString("enable_soft_proofing"));
		enableSoftProofingCheckBox.setFocusable(false);
		enableSoftProofingCheckBox.setSelected(enableSoftProofing);
		
		enableStubPreviewsCheckBox = new JCheckBox(getString("enable_stub_previews"));
		enableStubPreviewsCheckBox.setFocusable(false);
		enableStubPreviewsCheckBox.setSelected(enableStubPreviews);
		
		generalPanel.add(labelpanel, "North");			
		generalPanel.add(Box.createVerticalStrut(5), "North");
		generalPanel.add(altLabelPanel, "North");
		
		generalPanel.add(allowSourceReprocessingCheckBox, "NorthLeft");
		
		//tile overlap and mask whitespace options only apply to flatbed layouts
		if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(
				Definitions.LayoutFeature.LAYOUTFEATURE_FLATBED))
		{
			// Every check box is created whether or not it is added here. A hidden box keeps its
			// loaded value, so save finds no change for it.
			generalPanel.add(allowSourceTileOverlapCheckBox, "NorthLeft");
			generalPanel.add(allowMaskWhitespaceCheckBox, "NorthLeft");
		}
		
		if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(
				Definitions.LayoutFeature.LAYOUTFEATURE_BACKGROUND_PROCESSING))
		{
			// save checks this same feature before it writes allow_background_processing.
			generalPanel.add(allowBackgroundProcessingCheckBox, "NorthLeft");
		}
		generalPanel.add(enableSoftProofingCheckBox, "NorthLeft");
		generalPanel.add(enableStubPreviewsCheckBox, "NorthLeft");
		generalPanel.add(Box.createVerticalStrut(5));
				
		mainPanel.add(generalPanel, "North");
		
		////////////////////////////////////
		//create marks panel
		////////////////////////////////////
		
		if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(
			Definitions.LayoutFeature.LAYOUTFEATURE_CUSTOM_CROP_MARKS))
		{
			// The marks panel exists only when the custom crop marks feature is supported;
			// otherwise marksPanel stays null. reload checks the same feature before it touches
			// the panel.
			Border whiteline = BorderFactory.createEmptyBorder(5,5,5,5);
			Border titledBorder = BorderFactory.createTitledBorder(getString("custom_marks"));
			Border innerBorder = BorderFactory.createCompoundBorder(titledBorder, whiteline);
			
			marksPanel = new JPanel();
			marksPanel.setBorder(innerBorder);
			marksPanel.setLayout(new BoxLayout(marksPanel, BoxLayout.Y_AXIS));
			updateMarksPanel();
			mainPanel.add(marksPanel, "North");
		}
	}

	/**
	 * populates marks panel with custom or default proxy
	 */
	private void updateMarksPanel()
	{
		// Swaps in a fresh proxy from CustomMarkProvider. validate and repaint are needed after
		// removeAll and add, or the new component is neither laid out nor drawn.
		marksPanel.removeAll();
		marksPanel.add(CustomMarkProvider.getInstance().createProxy(CustomMarkProvider.CUSTOM_MARK_UI, UIType.UI_NORMAL));
		marksPanel.validate();
		marksPanel.repaint();
	}
	
	@Override
	public String getName()
	{
		return getString("image_options");
	}

	/**
	 * Looks up localized text under this class, whose resource key is the preflight/admin
	 * annotation.
	 */
	private String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
	}
	
	@Override
	public ImageIcon getImageIcon()
	{
		return ImageUtil.createImageIcon(this.getClass(), "images/Image.png");
	}

	@Override
	public JComponent getUI()
	{
		return mainPanel;
	}

	@Override
	public TabState save()
	{
		boolean dirty = false;
		boolean restartRequired = false;
		
		// Each block follows the same pattern: copy the control's state into the field, write the
		// property, and mark the tab dirty. For example, if the tab loaded with tile overlap false
		// and the box is now checked, the field becomes true and the property is written as
		// "true".
		if(allowSourceTileOverlap != allowSourceTileOverlapCheckBox.isSelected())
		{
			allowSourceTileOverlap = allowSourceTileOverlapCheckBox.isSelected();
			OnyxApp.setProperty("allow_source_tile_overlap", Boolean.toString(allowSourceTileOverlap));
			dirty = true;
		}
		
		if(allowMaskWhitespace != allowMaskWhitespaceCheckBox.isSelected())
		{
			allowMaskWhitespace = allowMaskWhitespaceCheckBox.isSelected();
			OnyxApp.setProperty("allow_mask_whitespace", Boolean.toString(allowMaskWhitespace));
			dirty = true;
		}
		
		if(enableStubPreviews != enableStubPreviewsCheckBox.isSelected())
		{
			enableStubPreviews = enableStubPreviewsCheckBox.isSelected();
			OnyxApp.setProperty("enable_stub_previews", Boolean.toString(enableStubPreviews));
			dirty = true;
		}
		
		if(enableSoftProofing != enableSoftProofingCheckBox.isSelected())
		{
			enableSoftProofing = enableSoftProofingCheckBox.isSelected();
			// The key is "enable_soft_proof", the same key that load reads, not the check box's
			// text key.
			OnyxApp.setProperty("enable_soft_proof", Boolean.toString(enableSoftProofing));
			dirty = true;
		}
		
		//format text and push back into components
		try
		{
			// Commits any typed text so that getmmValue sees it. A parse failure is ignored, so
			// the comparison below uses whatever value the spinner already holds.
			smallestImageSizeSpinner.commitEdit();
		}
		catch(ParseException pe)
		{
			//nothing
		}
		
		if(smallestImageSize != smallestImageSizeSpinner.getmmValue())
		{
			smallestImageSize = smallestImageSizeSpinner.getmmValue();
			// A value below the minimum is raised to SMALLEST_SIZE before it is stored, so the
			// property never holds less than the floor.
			if(smallestImageSize < SMALLEST_SIZE)
				smallestImageSize = SMALLEST_SIZE;
			OnyxApp.setProperty("smallest_image_size", Double.toString(smallestImageSize));
			dirty = true;
		}
		
		// This compares by reference. A change is applied through PrintMethod.setAppPrintMethod
		// rather than through a property.
		if(currentPrintMethod != printMethodCombo.getSelectedMethod())
		{
			currentPrintMethod = printMethodCombo.getSelectedMethod();
			PrintMethod.setAppPrintMethod(currentPrintMethod);
			dirty = true;
		}
		

		if(sourceReprocessing != allowSourceReprocessingCheckBox.isSelected())
		{
			sourceReprocessing = allowSourceReprocessingCheckBox.isSelected();
			OnyxApp.setProperty("allow_source_reprocessing", Boolean.toString(sourceReprocessing));
			dirty = true;
		}

		// The feature check comes first, so without background processing support this property is
		// never written.
		if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(
			Definitions.LayoutFeature.LAYOUTFEATURE_BACKGROUND_PROCESSING)
			&& (backgroundProcessing != allowBackgroundProcessingCheckBox.isSelected()) )
		{
			backgroundProcessing = allowBackgroundProcessingCheckBox.isSelected();
			OnyxApp.setProperty("allow_background_processing", Boolean.toString(backgroundProcessing));
			dirty = true;
		}
		
		//compare internal marks with custom marks and isDirty if different
		//using cloned ISourceMarkFactory
		Collection<ISourceMarkFactory> custommarks = CustomMarkProvider.getAllCustomMarks();
		// The label lets break outer leave the whole comparison at the first unmatched mark. If
		// the sizes differ, for example 2 live marks against 3 clones, the tab is dirty without
		// checking any elements. If the sizes match, the tab is dirty as soon as one live mark
		// equals none of the clones. save does not retake the snapshot.
		outer:
		if(custommarks.size() != marks.size())
		{
			//if the size changes, we are dirty
			dirty = true;
		}
		else
		{
			//go through each one and if ANY of them are dirty, we are dirty.
			//since mark is a well packaged object, 
			//do a comparison directly using equals 
			for(ISourceMarkFactory custommark : custommarks)
			{
				// The inner loop scans every clone, and any equal clone clears the flag, so the
				// order of the marks does not matter.
				boolean isDirty = true;
				for(ISourceMarkFactory ck : marks)
				{
					if(custommark.equals(ck))
					{
						isDirty = false;
					}
				}
				if(isDirty)
				{
					dirty = true;
					break outer;
				}
			}
		}
		
		return new TabState(dirty, restartRequired);
	}

	
	/**
	 * clones current live marks into a list for
	 * compare on close.
	 */
	private void makeMarksCopy()
	{
		// A null result leaves marks as an empty list.
		Collection<ISourceMarkFactory> custommarks = CustomMarkProvider.getAllCustomMarks();
		marks = new ArrayList<ISourceMarkFactory>();
		if(custommarks != null)
		{
			for(ISourceMarkFactory mark : custommarks)
			{
				// save compares the live marks against these clones using equals.
				marks.add(mark.clone());
			}
		}
	}
	
	@Override
	public void load()
	{
		// Only a case-insensitive "true" counts as true; any other stored text reads as false.
		// Each property has its own default.
		String val = OnyxApp.getProperty("allow_source_reprocessing", "true");
		sourceReprocessing = (val.equalsIgnoreCase("true"));
		
		val = OnyxApp.getProperty("allow_source_tile_overlap", "false");
		allowSourceTileOverlap = (val.equalsIgnoreCase("true"));
		
		val = OnyxApp.getProperty("allow_mask_whitespace", "false");
		allowMaskWhitespace = (val.equalsIgnoreCase("true"));
		
		val = OnyxApp.getProperty("enable_soft_proof", "true");
		enableSoftProofing = val.equalsIgnoreCase("true");
		
		val = OnyxApp.getProperty("enable_stub_previews", "true");
		enableStubPreviews = val.equalsIgnoreCase("true");
		
		// This reads "allow_background_processing", the same key that save writes.
		val = OnyxApp.getProperty("allow_background_processing", Boolean.FALSE.toString());
		backgroundProcessing = val.equalsIgnoreCase("true");
		
		// The size is stored in millimetres as a decimal string. Text that is not a number makes
		// parseDouble throw.
		val = OnyxApp.getProperty("smallest_image_size", "1270");
		smallestImageSize = Double.parseDouble(val);
		
		// The print method comes from PrintMethod rather than from a property, matching how save
		// writes it.
		currentPrintMethod = PrintMethod.getAppPrintMethod();
		
		makeMarksCopy();
	}

	@Override
	public void revert()
	{
		// revert resets the controls from the fields without rereading the properties, then
		// retakes the marks snapshot.
		allowSourceReprocessingCheckBox.setSelected(sourceReprocessing);
		allowBackgroundProcessingCheckBox.setSelected(backgroundProcessing);
		allowSourceTileOverlapCheckBox.setSelected(allowSourceTileOverlap);
		allowMaskWhitespaceCheckBox.setSelected(allowMaskWhitespace);
		enableSoftProofingCheckBox.setSelected(enableSoftProofing);
		enableStubPreviewsCheckBox.setSelected(enableStubPreviews);
		smallestImageSizeSpinner.setmmValue(smallestImageSize);
		printMethodCombo.setSelectedItem(currentPrintMethod);
		
		makeMarksCopy();
	}

	@Override
	public void reload()
	{
		// After the proxy is rebuilt, the snapshot is taken again so that save compares against
		// the current marks.
		if(OnyxSecurityManager.getProvider().isLayoutFeatureSupported(
				Definitions.LayoutFeature.LAYOUTFEATURE_CUSTOM_CROP_MARKS))
		{
			updateMarksPanel();
		
			//we have to reget the copied marks from the custom 
			//array
			makeMarksCopy();
		}
	}

	/**
	 * allows functions external to this class to update
	 * the unit and precision display as needed.
	 * 
	 * @param metric true if centimeters, false if inches
	 * @param precision display precision of the spinner
	 */
	public void updateUnitsAndPrecision(boolean metric, int precision)
	{
		// This sets the same display type and precision as setDisplayUnits, but from the caller's
		// arguments instead of from properties.
		if(metric)
			smallestImageSizeSpinner.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
		else
			smallestImageSizeSpinner.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
		
		smallestImageSizeSpinner.setPrecision(precision);
	}
	
	/**
	 * sets display units for all components immediately
	 */
	private void setDisplayUnits()
	{
		// If "metric" is absent the spinner shows inches, and if "precision" is absent the
		// precision is 1.
		String val = OnyxApp.getProperty("metric", "false");
		boolean metric = (val.equalsIgnoreCase("true"));
		
		val = OnyxApp.getProperty("precision", "1");
		int p = Integer.parseInt(val);
		
		if(metric)
			smallestImageSizeSpinner.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
		else
			smallestImageSizeSpinner.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
		
		smallestImageSizeSpinner.setPrecision(p);
	}
}
