/*
 * Prints the ICC swatch for the given mode data as a work message and reports the outcome to the
 * button's profile step.
 */
package onyx.mediamanager.steps;

import onyx.core.colorprocess.CMSStatus;
import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.Profiler;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.printer.IModeData;

class ICCRevisedSwatchStep$PrintICCSwatchDropdownButton$2 implements IWorkMessage {
	private final IModeData modeData;
	final ICCRevisedSwatchStep$PrintICCSwatchDropdownButton button;
	ICCRevisedSwatchStep$PrintICCSwatchDropdownButton$2(ICCRevisedSwatchStep$PrintICCSwatchDropdownButton printICCSwatchDropdownButton, IModeData modeData) {
		this.button = printICCSwatchDropdownButton;
		this.modeData = modeData;
	}
	@Override
	public void performWork(Worker worker)
	{
		// Started is reported before the null check, so null mode data ends here with no outcome
		// reported.
		button.step.profileStarted();
		if (this.modeData == null)
		{
			return;
		}
		// Sets the button's own mode field, while the profile comes from the swatch step.
		button.mode = this.modeData.getMode();
		Profile profile = button.swatchStep.getProfile();
		try
		{
			Profiler.printSwatch(profile);
			
			//if you made it this far, then enable stuff
			button.step.profileSucceeded();
		}
		catch (ColorProcessException e)
		{
			// A ColorProcessException of type CANCEL counts as a user cancel; any other type is a
			// failure carrying the exception message.
			if (e.getType().equals(CMSStatus.CANCEL))
			{
				button.step.profileCanceled();
			}
			else
			{
				button.step.profileFailed(e.getMessage());
			}
		}
	}
}
