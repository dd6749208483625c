package onyx.preflight.job;

import java.io.File;

import javax.swing.JOptionPane;

import onyx.core.source.ISource;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.ui.OnyxApp;

/** The "print name" is a name assigned to the job.
 * It can be a custom name (in which case the type field will be PrintNameType.CUSTOM),
 * the name of the page manager (PrintNameType.NAME) or the first printed image's name 
 * (PrintNameType.IMAGE)
 * 
 * NOTE: customName is initially set to the value of pageManager.getName().
 */
public class PrintName
{
	private transient PageManager pageManager;
	public PrintNameType type;
	private String customName;
	
	// Picks the default type from the "default_print_name" property
	private PrintName() {
		// Unknown or missing values fall back to the page manager's name.
		String defaultPrintName = OnyxApp.getProperty("default_print_name", "nestname");
		if (defaultPrintName.compareToIgnoreCase("imagename") == 0)
			type = PrintNameType.IMAGE;
		else if (defaultPrintName.compareToIgnoreCase("customname") == 0)	
			type = PrintNameType.CUSTOM;
		else
			type = PrintNameType.NAME;
	}
	
	public PrintName(PageManager pm) {
		this();
		this.pageManager = pm;
		this.customName = pm.getName();
	}

	private String getString(String key)
	{
		return JobUtil.getString(key);
	}
	
	public boolean setCustomName(String newName)
	{
		// Reject invalid name if it contains punctuation.
		if (newName == null || newName.matches(".*\\p{Punct}+.*")) {
			MessageDialog errorDialog = new MessageDialog("\"" + newName + "\" " + getString("invalid_message"), getString("invalid_title"), JOptionPane.ERROR_MESSAGE);
			errorDialog.showDialog(true);
			return false;
		}
		this.customName = newName;
		return true;
	}
	
	public String getCustomName()
	{
		return customName;
	}
	
	public String getPrintName()
	{
		if (type == PrintNameType.IMAGE) {
			return getFirstImageName();
		}
		else if (type == PrintNameType.CUSTOM) {
			// A name of only whitespace counts as empty.
			if (customName.trim().equals("")) { // empty, so use the default name
				return getString("default");
			}
			return customName;
		}
		else
			return pageManager.getName();
	}

	private String getFirstImageName() {
		// Grab the name of the first source that is set to be printed.
		for (ISource src : pageManager.getAllSources()) {
			if (src != null && src.isToBePrinted()) {
				File inFile = src.getInputFile();
				if (inFile != null) {
					String inName = inFile.getName();
					if (inName != null) {
						// Everything from the first dot onward is cut off, so "a.b.tif" becomes
						// "a".
						int dot = inName.indexOf('.');
						if (dot >= 0) {
							inName = inName.substring(0, dot);
						}
						if (inName != null && !inName.equals("")) {
							return inName;
						}
					}
				}
			}
		}
		// Used when no printable source yields a non-empty file name.
		return pageManager.getName(); // One final attempt at a name.
	}

	/** Where the print name comes from. */
	public enum PrintNameType {
		/** the page manager's (nest's) name */
		NAME,
		/** the name of the first image to be printed */
		IMAGE,
		/** the custom name */
		CUSTOM
	}
}
