/*
 * Work message that opens the measurement viewer for the shared profile after setting the swatch
 * step's mode from the given mode data. Unlike the read messages it reports nothing to the profile
 * step: a failure is only logged, and null mode data does nothing.
 */
package onyx.mediamanager.steps;

import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.Profiler;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.utils.ErrorLog;
import onyx.printer.IModeData;

class ICCSwatchStep$ReadICCSwatchDropdownButton$3 implements IWorkMessage {
	final IModeData modeData;
	final ICCSwatchStep$ReadICCSwatchDropdownButton button;
	
	ICCSwatchStep$ReadICCSwatchDropdownButton$3(ICCSwatchStep$ReadICCSwatchDropdownButton button, IModeData modeData) {
		this.button = button;
		this.modeData = modeData;
	}
	
	@Override
	public void performWork(final Worker worker) {
		if (modeData == null) return;
		button.swatchStep.mode = modeData.getMode();
		Profile aProfile = button.swatchStep.getProfile();
		try {
			Profiler.viewMeasurements(aProfile);
		} catch (ColorProcessException cpe) {
			ErrorLog.getInstance().logError("Unable to view measurements (" + cpe.getMessage() + ")");
		}
	}
}
