/*
 * Opens the ink configuration wizard in edit mode on the selected ink configuration. If the wizard
 * reports that configurations were created, the owner panel's tabs are rebuilt.
 */
package onyx.mediamanager.steps;

import javax.swing.SwingUtilities;

import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.flexinkconfig.FlexInkConfigWizard;

class ConfigurePrinterCapabilitiesPanel$3
	implements IWorkMessage
{
	final ConfigurePrinterCapabilitiesPanel owner;
	
	ConfigurePrinterCapabilitiesPanel$3(ConfigurePrinterCapabilitiesPanel panel)
	{
		super();
		owner = panel;
	} 
	
	public void performWork(Worker worker)
	{
		MediaManagerApp.setUILocked(true);
		try
		{
		// Get selected ink configuration
		String configName = (String) owner.inksTable.getModel().getValueAt(owner.inksTable.getSelectedRow(), 1);
		FlexInkConfigWizard wizard = new FlexInkConfigWizard
		(SwingUtilities.windowForComponent(owner.editInkConfigButton), configName, true);
		wizard.displayUI();
		if(wizard.inkConfigsCreated())
		{
			owner.updateTable();
		}
		}
		finally
		{
			// Runs whether or not the wizard throws, so the UI is never left locked.
			MediaManagerApp.setCurrentWorkflow(null);
			MediaManagerApp.setUILocked(false);
		}
	}   
}
