/*
 * Opens the ink configuration wizard, seeded with the name of the selected ink configuration so a
 * new one can be derived from it. If the wizard created any configurations, the owner panel's tabs
 * are rebuilt.
 */
package onyx.mediamanager.steps;

import javax.swing.SwingUtilities;

import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.flexinkconfig.FlexInkConfigWizard;

class ConfigurePrinterCapabilitiesPanel$1
implements IWorkMessage {
	final ConfigurePrinterCapabilitiesPanel owner;
	
	ConfigurePrinterCapabilitiesPanel$1(ConfigurePrinterCapabilitiesPanel panel) {
		super();
		owner = panel;
	}
	
	public void performWork(Worker worker) {
		MediaManagerApp.setUILocked(true);
		try {
		// Derive from selected ink configuration
		String derivedFrom = (String) owner.inksTable.getModel().getValueAt(owner.inksTable.getSelectedRow(), 1);
		FlexInkConfigWizard wizard = new FlexInkConfigWizard
		(SwingUtilities.windowForComponent(owner.newInkConfigButton), derivedFrom, false);
		wizard.displayUI();
		if (wizard.inkConfigsCreated()) {
			owner.updateTable();
		}
		} finally {
			// The finally block clears the current workflow and unlocks the UI even when the
			// wizard throws.
			MediaManagerApp.setCurrentWorkflow(null);
			MediaManagerApp.setUILocked(false);
		}
	}
}
