package onyx.mediamanager.steps;

/**
 * One row of the ink configurations table: a configuration name and its output channel count,
 * which stays common only while every configuration of that name has the same count.
 */
class ConfigurePrinterCapabilitiesPanel$InkConfigsTableModel$InkConfigOutput {
	final ConfigurePrinterCapabilitiesPanel$InkConfigsTableModel model;
	String inkConfigName;
	/**
	 * These are the starting values, before any configuration of this name is counted.
	 */
	int outputChannels = 0;
	/**
	 * Stays true only while every configuration of this name has the same count.
	 */
	boolean commonOutputChannels = true;

	ConfigurePrinterCapabilitiesPanel$InkConfigsTableModel$InkConfigOutput
	(ConfigurePrinterCapabilitiesPanel$InkConfigsTableModel model, String inkConfigName) {
		this.model = model;
		this.inkConfigName = inkConfigName;
	}
}
