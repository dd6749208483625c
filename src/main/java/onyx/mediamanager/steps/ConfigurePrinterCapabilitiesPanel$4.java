package onyx.mediamanager.steps;

import onyx.framework.activeobject.IResponse;

/**
 * Runs when the ink configuration wizard has ended: the buttons follow the ink table again.
 */
class ConfigurePrinterCapabilitiesPanel$4 implements IResponse {
	final ConfigurePrinterCapabilitiesPanel owner;

	ConfigurePrinterCapabilitiesPanel$4(ConfigurePrinterCapabilitiesPanel panel) {
		owner = panel;
	}

	/**
	 * Only the buttons are refreshed here.
	 */
	public void respond() {
		owner.updateButtons();
	}
}
