/*
 * Read-swatch button with a menu to import readings from a file or to view existing measurements.
 * The main button measures directly, first asking for confirmation when the swatch already holds
 * readings; import reads the expected data type from the swatch options to set up the file dialog.
 * Measuring and viewing run on Workers through the $1 and $3 work messages, which use the swatch
 * step's shared profile.
 */
package onyx.mediamanager.steps;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;

import onyx.core.colorprocess.IProfileStep;
import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.DropDownButtonMenu;
import onyx.framework.controls.dialogs.ConfirmDialog;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;
import onyx.mediamanager.controls.ImportReadingsDialog;
import onyx.printer.IModeData;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import onyx.framework.localization.ResourceProvider;

/**
 * Provides the DropDownButton for reading or importing a new set of readings
 * for the ICC swatch. 
 */
public class ICCSwatchStep$ReadICCSwatchDropdownButton extends DropDownButtonMenu implements ActionListener {
	/**
	 * Receives the progress callbacks and supplies the mode data for each action.
	 */
	IProfileStep step;
	
	private JMenuItem importReadingsMenuItem;
	private JMenuItem viewMeasurementsMenuItem;

	final ICCSwatchStep swatchStep;
	
	public ICCSwatchStep$ReadICCSwatchDropdownButton(ICCSwatchStep wizardStep, IProfileStep aStep) {
		super(StepUtils.getString("read_swatch"), null);
		swatchStep = wizardStep;
		JPopupMenu menu = new JPopupMenu();
		importReadingsMenuItem = new JMenuItem(wizardStep.getString("import_readings"));
		importReadingsMenuItem.addActionListener(this);
		menu.add(importReadingsMenuItem);
		
		// The icon is loaded relative to NewInkRestrictionsStep.
		ImageIcon icon = ImageUtil.createImageIcon(NewInkRestrictionsStep.class, "images/black_diamond.png", new Dimension(16, 16));
		viewMeasurementsMenuItem = new JMenuItem(wizardStep.getString("view_measurements"), icon);
		viewMeasurementsMenuItem.addActionListener(this);
		menu.add(viewMeasurementsMenuItem);
		setMenu(menu);
		step = aStep;
		// The button listens to itself, so main-button clicks reach actionPerformed with neither
		// menu item as source.
		addActionListener(this);
	}
	
	/**
	 * Enables View measurements only when the options parse and hold at least one
	 * Swatch/Data/Readings node; with empty options or an error the item keeps its previous
	 * enabled state.
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		try {
			String options = swatchStep.getProfile().getSwatchOptions();
			if (options != null && options.length() > 0) {
				Node xmlRoot;
				try {
					xmlRoot = XMLUtil.loadXML(options);
	
					NodeList readings = XMLUtil.getNodes(xmlRoot, "Swatch/Data/Readings");
					viewMeasurementsMenuItem.setEnabled(readings != null && readings.getLength() > 0); 
				} catch (XMLUtil.XMLParsingException e1) {
					ErrorLog.getInstance().logError("Could not parse the Ink Restriction options");
					e1.printStackTrace();
				}
			}
		} catch (ColorProcessException cpe) {
			ErrorLog.getInstance().logError("Could not get the swatch options");
			cpe.printStackTrace();
		}
	}
	
	/**
	 * File chooser labels come from ImportReadingsDialog's resources.
	 */
	private String getDialogString(String key) {
		return ResourceProvider.Factory.getInstance().getString(ImportReadingsDialog.class, key);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// 1 means measure; only the warning dialog can set it to 0.
		int displayDialog = 1;
		if (e.getSource().equals(viewMeasurementsMenuItem)) {
			viewMeasurements(step.getModeData());
		} else if (e.getSource().equals(importReadingsMenuItem)) {
			try {
				Profile aProfile = swatchStep.getProfile();
				// The swatch is reloaded so the options read below are current.
				aProfile.loadSwatch();
				String options = aProfile.getSwatchOptions();
				// With no swatch options the import dialog is never shown.
				if (options != null && options.length() > 0) {
					Node xmlRoot;
					try {
						xmlRoot = XMLUtil.loadXML(options);
		
						NodeList nodes = XMLUtil.getNodes(xmlRoot, "Swatch/Data/DataType");
						// Stays -1 when the options have no DataType node or value.
						int dataType = -1;
						if (nodes != null && nodes.getLength() > 0) {
							String dataTypeValue = XMLUtil.getAttributeValue(nodes.item(0), "@value");
							if (dataTypeValue != null) {
								dataType = Integer.parseInt(dataTypeValue);
							}
						}
						
						// Get the file location
				        UIManager.put("FileChooser.lookInLabelText", getDialogString("look_in"));
				        UIManager.put("FileChooser.fileNameLabelText", getDialogString("file_name"));
				        UIManager.put("FileChooser.filesOfTypeLabelText", getDialogString("file_type"));
				        UIManager.put("FileChooser.openButtonText", getDialogString("open"));
				        UIManager.put("FileChooser.cancelButtonText", getDialogString("cancel"));
				        UIManager.put("FileChooser.openDialogTitleText", getDialogString("open"));
				        ImportReadingsDialog fc = new ImportReadingsDialog(dataType);
						int returnVal = fc.showOpenDialog(swatchStep.stepUI);
						if (returnVal == JFileChooser.APPROVE_OPTION) {
							File file = fc.getSelectedFile();
							if (file != null) {
								String location = file.getAbsolutePath();
								// The absolute path goes to the $1 message, which imports instead
								// of measuring.
								doMeasure(step.getModeData(), location);
							} 
						}

					} catch (XMLUtil.XMLParsingException e1) {
						ErrorLog.getInstance().logError("Could not parse the Ink Restriction options");
						e1.printStackTrace();
					}
				}
			} catch (ColorProcessException cpe) {
				cpe.printStackTrace();
			}
		} else {
			// Main button: if the swatch already has readings and the show_read_swatch_warning
			// property is not false, a confirmation is shown before measuring, and its don't-show
			// box is stored back into that property.
			Node xmlRoot;
			try {
				Profile profile = swatchStep.getProfile();
				profile.loadSwatch();
				String options = profile.getSwatchOptions();
				if (options != null && options.length() > 0) {
					xmlRoot = XMLUtil.loadXML(options);
					NodeList readings = XMLUtil.getNodes(xmlRoot, "Swatch/Data/Readings");
					if (readings != null && readings.getLength() > 0) {						
						String property = "show_read_swatch_warning";
						boolean showReadWarning = Boolean.parseBoolean(OnyxApp.getProperty(property, "true"));
						
						if (showReadWarning) {
							ConfirmDialog dialog = new ConfirmDialog(true, swatchStep.getString("read_swatch"), swatchStep.getString("read_swatch_warning"), true, ConfirmDialog.OK_CANCEL_OPTION);
							dialog.setVisible(true);
							OnyxApp.setProperty(property, (dialog.dontShowSelected() ? "false" : "true"));
							// Only a yes answer keeps 1; any other answer skips the measurement.
							displayDialog = (dialog.yesPressed() ? 1 : 0);
						}		
					}
				}
			} catch (ColorProcessException cpe) {
				ErrorLog.getInstance().logError("Unable to get the profile for the current mode (" + cpe.getMessage() + ")");
			} catch (XMLUtil.XMLParsingException xmlpe) {
				ErrorLog.getInstance().logError("Unable to parse the profile's swatch options (" + xmlpe.getMessage() + ")");
			}				
			
			if (displayDialog == 1) {			
				doMeasure(step.getModeData(), null);
			}
		}			
	}
	
	private void doMeasure(final IModeData swatchData, final String fileName) {			
		// The Worker is not kept; the $1 message measures or imports.
		Worker worker = new Worker(new ICCSwatchStep$ReadICCSwatchDropdownButton$1(this, swatchData, fileName), 
		new ICCSwatchStep$ReadICCSwatchDropdownButton$2(this));
	}
	
	private void viewMeasurements(final IModeData swatchData) {
		Worker worker = new Worker(new ICCSwatchStep$ReadICCSwatchDropdownButton$3(this, swatchData), 
		new ICCSwatchStep$ReadICCSwatchDropdownButton$4(this));
	}
}
