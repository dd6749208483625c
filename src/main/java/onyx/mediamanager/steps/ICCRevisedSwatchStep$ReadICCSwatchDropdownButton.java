/*
 * Provides the read button of the ICC flow: a click on the button itself measures the swatch,
 * while its popup menu offers importing readings from a file and viewing stored measurements.
 * Importing reads the swatch data type from the profile's options XML, localises the file chooser
 * labels, and passes the chosen file path to the same measuring path as a plain click. Measuring
 * and viewing both run as work messages on a Worker, using the profile step's mode data.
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
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;
import onyx.mediamanager.controls.ImportReadingsDialog;
import onyx.printer.IModeData;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import onyx.framework.localization.ResourceProvider;

/**
 * The ReadICCSwatchDropdownButton is a modified DropDown button that provides the
 * Import and View Measurement options for build ICC.
 */
public class ICCRevisedSwatchStep$ReadICCSwatchDropdownButton extends DropDownButtonMenu implements ActionListener
{
	/**
	 * Supplies the mode data for every action and receives the start and outcome calls from
	 * measuring.
	 */
	IProfileStep step;
	private JMenuItem importReadingsMenuItem;
	private JMenuItem viewMeasurementsMenuItem;

	final ICCRevisedSwatchStep swatchStep;
	
	public ICCRevisedSwatchStep$ReadICCSwatchDropdownButton(final ICCRevisedSwatchStep swatchStep, final IProfileStep step)
	{
		super(StepUtils.getString("read_swatch"), null);
		
		this.swatchStep = swatchStep;
		
		JPopupMenu menu = new JPopupMenu();
		this.importReadingsMenuItem = new JMenuItem(swatchStep.getString("import_readings"));
		this.importReadingsMenuItem.addActionListener(this);
		menu.add(importReadingsMenuItem);

		ImageIcon icon = ImageUtil.createImageIcon(NewInkRestrictionsStep.class, "images/black_diamond.png", new Dimension(16, 16));
		this.viewMeasurementsMenuItem = new JMenuItem(swatchStep.getString("view_measurements"), icon);
		this.viewMeasurementsMenuItem.addActionListener(this);
		menu.add(this.viewMeasurementsMenuItem);

		this.setMenu(menu);
		
		this.step = step;
		// The same listener serves the button and both menu items; actionPerformed tells them
		// apart by source.
		addActionListener(this);
	}
	
	/**
	 * Enables View Measurements only when the swatch options contain at least one
	 * Swatch/Data/Readings node; empty or missing options leave the item's state as it was.
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent evt)
	{
		try
		{
			String optionsXML = swatchStep.getProfile().getSwatchOptions();
			if (optionsXML != null && optionsXML.length() > 0)
			{
				Document dom = XMLUtil.loadXML(optionsXML);
				NodeList nodes = XMLUtil.getNodes(dom, "Swatch/Data/Readings");
				this.viewMeasurementsMenuItem.setEnabled((nodes != null && nodes.getLength() > 0));
			}
		}
		catch (ColorProcessException ex)
		{
			ErrorLog.getInstance().logError("Could not get the swatch options");
			ex.printStackTrace();
		}
		catch (XMLUtil.XMLParsingException ex)
		{
			ErrorLog.getInstance().logError("Could not parse the Ink Restriction options");
			ex.printStackTrace();
		}
	}
	
	/**
	 * Looks labels up under ImportReadingsDialog's resources, not this class's.
	 */
	private String getDialogString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(ImportReadingsDialog.class, key);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource().equals(this.viewMeasurementsMenuItem))
		{
			viewMeasurements(step.getModeData());
		}
		else if (e.getSource().equals(this.importReadingsMenuItem))
		{
			//This will go from a pop up menu, to a file browser to find a given file to import readings from
			try
			{
				Profile profile = swatchStep.getProfile();
				// The swatch is loaded before its options are read, so the data type comes from
				// the loaded swatch.
				profile.loadSwatch();
				String optionsXML = profile.getSwatchOptions();
				if (optionsXML != null && optionsXML.length() > 0)
				{
					Document dom = XMLUtil.loadXML(optionsXML);
					NodeList nodes = XMLUtil.getNodes(dom, "Swatch/Data/DataType");
					// dataType stays -1 when the options carry no DataType node or no value
					// attribute, and is handed to the import dialog as is.
					int dataType = -1;

					if (nodes != null && nodes.getLength() > 0)
					{						
						String value = XMLUtil.getAttributeValue(nodes.item(0), "@value");
						if (value != null)
						{
							dataType = Integer.parseInt(value);
						}
					}
					
					//From here we go into displaying the file hierarchy,
					//to choose which file to use in the import
					UIManager.put("FileChooser.lookInLabelText", getDialogString("look_in"));
					UIManager.put("FileChooser.fileNameLabelText", getDialogString("file_name"));
					UIManager.put("FileChooser.filesOfTypeLabelText", getDialogString("file_type"));
					UIManager.put("FileChooser.openButtonText", getDialogString("open"));
					UIManager.put("FileChooser.cancelButtonText", getDialogString("cancel"));
					UIManager.put("FileChooser.openDialogTitleText", getDialogString("open"));

					// The chooser is built after the labels are set so it picks them up; the
					// UIManager keys stay set for any file chooser made later.
					ImportReadingsDialog dlg = new ImportReadingsDialog(dataType);
					// Only an approved selection with a file leads to measuring; cancelling, or
					// having no options XML, ends without a work message.
					if (dlg.showOpenDialog(swatchStep.stepUI) == JFileChooser.APPROVE_OPTION)
					{
						File file = dlg.getSelectedFile();
						if (file != null)
						{
							String nmValues = file.getAbsolutePath();
							//continue to measure after importing the values
							doMeasure(step.getModeData(), nmValues);
						}
					}
				}
			}
			catch (XMLUtil.XMLParsingException ex)
			{
				ErrorLog.getInstance().logError("Could not parse the Ink Restriction options");
				ex.printStackTrace();
			}
			catch (ColorProcessException ex)
			{
				ex.printStackTrace();
			}
		}
		else
		{
			// A click on the button itself, rather than a menu item, measures the printed sheet
			// with no import file.
			doMeasure(step.getModeData(), null);
		}
	}
	
	// Reads the swatch sheet, or imports the readings from the given file
	private void doMeasure(final IModeData modeData, final String file)
	{
		new Worker( new ICCRevisedSwatchStep$ReadICCSwatchDropdownButton$1(this, modeData, file),
				new ICCRevisedSwatchStep$ReadICCSwatchDropdownButton$2(this));
	}
	
	// Shows the measurements of the profile
	private void viewMeasurements(final IModeData modeData)
	{
		new Worker(new ICCRevisedSwatchStep$ReadICCSwatchDropdownButton$3(this, modeData),
		new ICCRevisedSwatchStep$ReadICCSwatchDropdownButton$4(this));
	}
	
}
