/*
 * Work message that prints the ICC swatch for the given mode data on a Worker and reports the
 * outcome to the button's profile step. It sets the button's mode, applies the swatch step's
 * current cmmType to the shared profile and calls Profiler.printSwatch.
 */
package onyx.mediamanager.steps;

import onyx.core.colorprocess.CMSStatus;
import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.Profiler;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.printer.IModeData;

class ICCSwatchStep$PrintICCSwatchDropdownButton$2 implements IWorkMessage {
	final IModeData modeData;
	final ICCSwatchStep$PrintICCSwatchDropdownButton button;
	
	ICCSwatchStep$PrintICCSwatchDropdownButton$2(ICCSwatchStep$PrintICCSwatchDropdownButton button, IModeData modeData) {
		this.button = button;
		this.modeData = modeData;
	}
	
	@Override
	public void performWork(final Worker worker) {
		button.step.profileStarted();
		// Null mode data reports only profileStarted.
		if (modeData == null) return;
		button.mode = modeData.getMode();
		Profile aProfile = button.swatchStep.getProfile();
		try {
			aProfile.setCMM(button.swatchStep.cmmType);
			Profiler.printSwatch(aProfile);
			button.step.profileSucceeded();
		} catch (ColorProcessException cpe) {
			// A CANCEL status counts as a cancel, not a failure; any other status passes its
			// message to profileFailed.
			if (cpe.getType().equals(CMSStatus.CANCEL)) {
				button.step.profileCanceled();
			} else {
				button.step.profileFailed(cpe.getMessage());								
			}
		}				
	}
}
