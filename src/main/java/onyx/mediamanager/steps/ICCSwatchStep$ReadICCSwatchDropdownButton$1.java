/*
 * Work message that takes readings for the ICC swatch of the given mode data and reports the
 * outcome to the button's profile step. It sets the swatch step's mode, then imports measurements
 * from the given file, or measures directly when the file is null.
 */
package onyx.mediamanager.steps;

import onyx.core.colorprocess.CMSStatus;
import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.Profiler;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.printer.IModeData;

class ICCSwatchStep$ReadICCSwatchDropdownButton$1 implements IWorkMessage {
	final IModeData modeData;
	final String file;
	final ICCSwatchStep$ReadICCSwatchDropdownButton button;
	
	ICCSwatchStep$ReadICCSwatchDropdownButton$1(ICCSwatchStep$ReadICCSwatchDropdownButton button, IModeData modeData, String file) {
		this.button = button;
		this.modeData = modeData;
		this.file = file;
	}
	
	@Override
	public void performWork(final Worker worker) {
		button.step.profileStarted();
		if (modeData == null) return;
		button.swatchStep.mode = modeData.getMode();
		Profile aProfile = button.swatchStep.getProfile();
		try {
			// file is non-null only on the import path; the main button passes null.
			if (file != null) {
				Profiler.importMeasure(aProfile, file);
			} else {
				Profiler.doMeasure(aProfile);
			}
			button.step.profileSucceeded();
		} catch (ColorProcessException cpe) {
			// A CANCEL status reports a cancel; other errors report their message and also print
			// it to standard output.
			if (cpe.getType().equals(CMSStatus.CANCEL)) {
				button.step.profileCanceled();
			} else {
				button.step.profileFailed(cpe.getMessage());
				System.out.println(cpe.getMessage());
			}
		}
	}
}
