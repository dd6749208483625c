/*
 * Wizard sub-step that lets the user choose and edit the ICC option preset stored in the profile's
 * swatch. loadIccOptionsCombo parses the profile's current swatch options, fills the combo from
 * preset XML files (printer presets first, then the default directory) and selects the matching
 * preset, or adds the current options as a custom entry. Selecting an entry writes its XML into
 * the shared profile's swatch and saves it at once. Edit opens the dialog for the selected option
 * class and Manage opens the options manager; both refill the combo afterwards, Edit only when OK
 * is pressed.
 */
package onyx.mediamanager.steps;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.controls.DropDownButtonMenu;
import onyx.framework.controls.comboboxes.GenericComboBox;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.controls.ICCOptionsManager;
import onyx.mediamanager.controls.LogoICCOptionsDlg;
import onyx.mediamanager.controls.OnyxICCOptionsDlg;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.utils.ICCOptions;
import onyx.mediamanager.utils.LogoICCOptions;
import onyx.mediamanager.utils.OnyxICCOptions;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.ITopic;
import onyx.mediamanager.wizard.StepState;
import onyx.mediamanager.wizard.WizardUtils.OptionalSymbol;
import onyx.printer.ColorInfo;
import onyx.mediamanager.wizard.WizardUtils;

/**
 * Sub-step that allows the user to build the list of ICC options
 */
class ICCSwatchStep$BuildOptionsStep extends BasicStep implements ActionListener {
	/**
	 * Selection changes are saved straight to the profile swatch by actionPerformed, so
	 * loadIccOptionsCombo detaches this listener while it refills.
	 */
	private GenericComboBox<ICCOptions> iccOptionsCombo = new GenericComboBox<>();
	private DropDownButtonMenu editBtn;
	/**
	 * Collapsible panel that serves as this step's stepUI and holds the combo and the Edit button.
	 */
	StepProgressPanel iccOptionsPanel;
	private JMenuItem manageItem;
	final ICCSwatchStep swatchStep;
	
	/**
	 * Default constructor
	 */
	ICCSwatchStep$BuildOptionsStep(ICCSwatchStep wizardStep) {
		super(wizardStep.wizard, wizardStep);
		swatchStep = wizardStep;
		// Attached listeners
		iccOptionsCombo.addActionListener(this);			
		Dimension size = iccOptionsCombo.getPreferredSize();
		// Fixed width of 200 pixels, keeping the combo's own preferred height.
		iccOptionsCombo.setPreferredSize(new Dimension(200, size.height));
		
		manageItem = new JMenuItem(wizardStep.getString("manage_elipses"));
		manageItem.addActionListener(this);
		
		JPopupMenu popup = new JPopupMenu();
		popup.add(manageItem);
		
		editBtn = new DropDownButtonMenu(wizardStep.getString("edit"), popup);
		editBtn.addActionListener(this);
		
		// Obtain the preference information of the state of the panel.
		String accessorField = "icc_collapse_advanced";
		// Starts collapsed when the property is absent; a stored value other than "true" (ignoring
		// case) parses as false and starts it expanded.
		boolean isCollapsed = Boolean.parseBoolean(OnyxApp.getProperty(accessorField, "true"));

		// Create the panel and add all items to the panel.
		String optionPanelTitle = wizardStep.getString("icc_build_advanced_options");
		iccOptionsPanel = new StepProgressPanel(-1, optionPanelTitle);
		iccOptionsPanel.setOptional(true, WizardUtils.OptionalSymbol.BLACK_DIAMOND);
		iccOptionsPanel.setCollapsible(true, isCollapsed);
		iccOptionsPanel.setOpaque(false);
		iccOptionsPanel.addTop(iccOptionsCombo);
		iccOptionsPanel.addTop(editBtn);
		// Strut of the shared button width, the same one the SC table panel adds after its button.
		iccOptionsPanel.addTop(Box.createHorizontalStrut(AddSelectModeDataPanel.BUTTON_WIDTH));
		
		// Add the listener for a collapse state change (i.e. collapse/expand)
		iccOptionsPanel.addCollapseListener(new ICCSwatchStep$BuildOptionsStep$1(this, wizardStep));			
		
		stepUI = iccOptionsPanel;
		
		// Add focusable components
		focusableComponents.add(iccOptionsCombo);
		focusableComponents.add(editBtn);
	}
	
	/**
	 * Returns the headline of the sub-step.
	 */
	@Override
	public String getHeadline() {
		return swatchStep.getString("build_icc_profile");
	}
	
	/**
	 * Returns the name of the sub-step.
	 */
	@Override
	public String getName() {
		return swatchStep.getString("build_icc_profile");
	}
	
	@Override
	public ArrayList<ITopic> getTopics() {
		return new ArrayList<ITopic>(topics);
	}
		
	@Override
	public void setState(StepState newState) {		
		super.setState(newState);
		iccOptionsPanel.setState(newState);
		// The panel still shows newState, but the parent always records this sub-step as
		// COMPLETED, so an INCOMPLETE or FAILED state set here never holds back the parent.
		if (parentStep != null) {
			// Enforce that this step is always completed otherwise
			// it will not set the ICC Swatch step to be complete.
			parentStep.setSubstepState(this, StepState.COMPLETED);
		}
	}

	@Override
	public void enableComponents(boolean aEnabled) {
		iccOptionsCombo.setEnabled(aEnabled);				
		editBtn.setEnabled(aEnabled);
		iccOptionsPanel.setEnabled(aEnabled);
	}
	
	/**
	 * Iterate and find ICC presets found in two valid paths. The first
	 * set of presets are found in the printer's repository (only for ONYX
	 * options). The second are those presets found in the default
	 * ICC options directory. 
	 */
	public void loadIccOptionsCombo() {
		// Reused for each preset file parsed below.
		ICCOptions options = null;

		// Add all preset options
		iccOptionsCombo.removeActionListener(this);
		// Detached so removeAllItems, addItem and setSelectedItem below do not each trigger
		// actionPerformed and rewrite the swatch; it is reattached after the selection is final.
		iccOptionsCombo.removeAllItems();

		// Change the cursor
		Cursor oldCursor = stepUI.getCursor();
		stepUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		Profile aProfile = swatchStep.getProfile();
		// Stays true until a preset equal to the current options has been selected; if none
		// matches, the current options are appended as the custom entry.
		boolean selectionChanged = true;
		OnyxICCOptions currentOnyxOptions = null;
		LogoICCOptions currentLogoOptions = null;
		
		// Copied into every OnyxICCOptions preset loaded below; they stay zero and false when the
		// profile has no ONYX options.
		int colors = 0;
		int selectedColors = 0;
		boolean multiColor = false;
		int spotColors = 0;
		int selectedSpotColors = 0;
		
		// First load the options of the profile
		try {			
			String option = aProfile.getSwatchOptions();
			if (option != null && !option.isEmpty()) {
				// Options whose XML contains the text ONYX anywhere are parsed as OnyxICCOptions,
				// any other non-empty text as LogoICCOptions; either way the parsed object gets
				// the localized custom name and the id custom.
				if (option.indexOf("ONYX") != -1) {
					currentOnyxOptions = OnyxICCOptions.createFromXML(option);
					currentOnyxOptions.name = swatchStep.getString("custom");
					currentOnyxOptions.id = "custom";
					colors = currentOnyxOptions.colors;
					selectedColors = currentOnyxOptions.selectedColors;
					multiColor = currentOnyxOptions.multiColor;
					spotColors = currentOnyxOptions.spotColors;
					selectedSpotColors = currentOnyxOptions.selectedSpotColors;
				} else {
					currentLogoOptions = LogoICCOptions.createFromXML(option);
					currentLogoOptions.name = swatchStep.getString("custom");
					currentLogoOptions.id = "custom";					
				}
			}
		} catch (ColorProcessException cpe) {
			ErrorLog.getInstance().logError("Couldn't get the ICC Swatch options: " + cpe.getMessage());
			cpe.printStackTrace();
		}	

		// Load the presets in order: first the printer presets, then the default ones.
		ArrayList<File> paths = new ArrayList<File>();			
		// Printer presets are scanned only for ONYX options; the default ICCOptions.path directory
		// is always scanned, and last.
		if (currentOnyxOptions != null) {
			// Add the printer presets
			String printerPreset = swatchStep.getPrinterIccPresetPath();
			if (printerPreset != null && !printerPreset.isEmpty()) {
				paths.add(new File(printerPreset));
			}
		}
		paths.add(new File(ICCOptions.path).getAbsoluteFile());
		
		for (File path : paths) {
			if (path.exists()) {
				// listFiles returns null when the path is not a directory or cannot be read, and
				// such a path is skipped.
				File files[] = path.listFiles();
				if (files != null) {
					// Add every XML preset of the directory.
					for (int i = 0; i < files.length; i++) {
						// Only names ending in .xml, case-sensitive, are parsed; the order follows
						// listFiles, which does not guarantee any order.
						if (files[i].getName().endsWith(".xml")) {
							if (currentLogoOptions != null) {
								options = LogoICCOptions.createFromFile(files[i]);
								if (options != null) {
									iccOptionsCombo.addItem(options);
									
									if (selectionChanged) {
										// Only the first preset equal to the current options is
										// selected; later equal presets are still added to the
										// list.
										if (currentLogoOptions.equals(options)) {
											selectionChanged = false;
											iccOptionsCombo.setSelectedItem(options);
										}
									}
								}
							} else if (currentOnyxOptions != null) {
								options = OnyxICCOptions.createFromFile(files[i]);
								// Each ONYX preset takes the profile's colour counts and
								// multiColor flag before it is added and compared with the current
								// options.
								if (options != null) {
									((OnyxICCOptions)options).colors = colors;
									((OnyxICCOptions)options).selectedColors = selectedColors;
									((OnyxICCOptions)options).selectedSpotColors = selectedSpotColors;
									((OnyxICCOptions)options).spotColors = spotColors;
									((OnyxICCOptions)options).multiColor = multiColor;
									iccOptionsCombo.addItem(options);
									
									if (selectionChanged) {
										if (currentOnyxOptions.equals(options)) {
											selectionChanged = false;
											iccOptionsCombo.setSelectedItem(options);
										}
									}
								}
							}
						}
					}
				}
			} 
		}
		
		// No preset matched: the parsed current options are appended as the custom entry and
		// selected; after a match, no custom entry is added.
		if (currentLogoOptions != null) {
			if (selectionChanged) {
				selectionChanged = false;
				iccOptionsCombo.addItem(currentLogoOptions);
				iccOptionsCombo.setSelectedItem(currentLogoOptions);
			}
		} else if (currentOnyxOptions != null) {
			if (selectionChanged) {
				selectionChanged = false;
				iccOptionsCombo.addItem(currentOnyxOptions);
				iccOptionsCombo.setSelectedItem(currentOnyxOptions);
			}
		}
		
		iccOptionsCombo.addActionListener(this);	
		
		// Return the cursor to normal
		stepUI.setCursor(oldCursor);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Edit sets the selected preset's colour count from the mode's media, reloads the swatch
		// with the step's cmmType and shows the dialog for the option class; OK saves the swatch
		// and refills the combo.
		if (e.getSource().equals(editBtn)) {
			// Set the identification of the selected mode for the ICC
			ColorInfo info = swatchStep.mode.getMedia().getColorInfo();
			int colors = info.getNumColors();
			ICCOptions current = iccOptionsCombo.getSelectedItem();
			// An empty combo leaves nothing to edit.
			if (current == null) return;
			
			current.colors = colors;
			Profile aProfile = swatchStep.getProfile();
			try {
				aProfile.setCMM(swatchStep.cmmType);
				aProfile.loadSwatch();
				if (current instanceof OnyxICCOptions) {
					// Multi-colour is offered only with more than four non-spot colours: 7 colours
					// with 2 spot gives 5 and enables it, 6 with 2 spot gives 4 and disables it.
					int numColors = info.getNumColors() - info.getNumSpotColors();
					boolean enableMultiColor = numColors > 4;
					OnyxICCOptionsDlg dlg = new OnyxICCOptionsDlg(swatchStep.getUI(), aProfile, (OnyxICCOptions)current, false, enableMultiColor);
					dlg.setVisible(true);
					if (dlg.okPressed()) {
						// The swatch is saved before loadIccOptionsCombo, which rebuilds the list
						// from the profile's stored options.
						aProfile.saveSwatch();
						loadIccOptionsCombo();
					}						
				} else if (current instanceof LogoICCOptions) {
					LogoICCOptionsDlg dlg = new LogoICCOptionsDlg(swatchStep.getUI(), aProfile, (LogoICCOptions)current, false);
					dlg.setVisible(true);
					if (dlg.okPressed()) {
						aProfile.saveSwatch();
						loadIccOptionsCombo();
					}
				}
			} catch (ColorProcessException cpe) {
				cpe.printStackTrace();
			} finally {
				aProfile = null;
			}
		} else if (e.getSource().equals(iccOptionsCombo)) {
			// The chosen preset is serialized into the shared profile's swatch options and saved
			// immediately; for OnyxICCOptions the colour count comes from the media and the total
			// ink limit is 100 per colour, so 6 colours gives 600.
			ICCOptions option = iccOptionsCombo.getSelectedItem();
			Profile aProfile = swatchStep.getProfile();
			try {
				if (option instanceof OnyxICCOptions) {
					// Update the ink limit to correspond with the number of colorants selected
					int colors = swatchStep.mode.getMedia().getColorInfo().getNumColors();
					option.colors = colors;
					((OnyxICCOptions)option).totalInkLimit = colors * 100;	
				}
				aProfile.setSwatchOptions(option.createXMLString());
				aProfile.saveSwatch();
			} catch (ColorProcessException cpe) {
				cpe.printStackTrace();
			}
		} else if (e.getSource().equals(manageItem)) {
			// Manage works on its own Profile for the default mode data rather than the shared
			// one, and the finally block disposes it whether or not loading worked.
			Profile aProfile = new Profile(swatchStep.defaultModeData(), swatchStep.mode, false);
			try {
				aProfile.setCMM(swatchStep.cmmType);
				aProfile.loadSwatch();
				
				Vector<ICCOptions> options = null;
				// The manager receives the combo's entries in their current order, or null when
				// the combo is empty.
				int numItems = iccOptionsCombo.getItemCount();
				if (iccOptionsCombo != null && numItems > 0) {
					options = new Vector<ICCOptions>();
					for (int i = 0; i < numItems; i++) {
						options.add(iccOptionsCombo.getItemAt(i));
					}
				}
				ICCOptionsManager manager = new ICCOptionsManager(editBtn, swatchStep.cmmType, aProfile, options);
				manager.setVisible(true);
				
			} catch (ColorProcessException cpe) {
				cpe.printStackTrace();
			} finally {
				aProfile.dispose();
			}
			// The combo is refilled after manager.setVisible returns, even when loading the swatch
			// failed.
			loadIccOptionsCombo();
		}
	}
}
