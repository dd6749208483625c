/*
 * Shows the stored measurements of the shared profile for the given mode data as a work message.
 * Unlike the read and print messages, it reports nothing to a profile step, and a failure is only
 * logged.
 */
package onyx.mediamanager.steps;

import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.Profiler;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.utils.ErrorLog;
import onyx.printer.IModeData;

class ICCRevisedSwatchStep$ReadICCSwatchDropdownButton$3 implements IWorkMessage {
	private final IModeData modeData;
	final ICCRevisedSwatchStep$ReadICCSwatchDropdownButton button;
	ICCRevisedSwatchStep$ReadICCSwatchDropdownButton$3(ICCRevisedSwatchStep$ReadICCSwatchDropdownButton readICCSwatchDropdownButton, IModeData modeData) {
		this.button = readICCSwatchDropdownButton;
		this.modeData = modeData;
	}
	@Override
	public void performWork(Worker worker)
	{
		// Null mode data does nothing and leaves the swatch step's mode untouched.
		if (this.modeData == null)
		{
			return;
		}
		
		button.swatchStep.mode = this.modeData.getMode();
		Profile profile = button.swatchStep.getProfile();
		try
		{
			Profiler.viewMeasurements(profile);
		}
		catch (ColorProcessException e)
		{
			ErrorLog.getInstance().logError("Unable to view measurements (" + e.getMessage() + ")");
		}
	}
}
