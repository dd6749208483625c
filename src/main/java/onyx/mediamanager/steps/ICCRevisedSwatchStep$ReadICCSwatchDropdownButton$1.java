/*
 * Measures the swatch for the given mode data as a work message, either by importing readings from
 * a file or by reading the sheet, and reports cancel, success or failure to the button's profile
 * step.
 */
package onyx.mediamanager.steps;

import onyx.core.colorprocess.CMSStatus;
import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.Profiler;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.printer.IModeData;

class ICCRevisedSwatchStep$ReadICCSwatchDropdownButton$1 implements IWorkMessage {
	private final IModeData modeData;
	private final String file;
	final ICCRevisedSwatchStep$ReadICCSwatchDropdownButton button;
	ICCRevisedSwatchStep$ReadICCSwatchDropdownButton$1(ICCRevisedSwatchStep$ReadICCSwatchDropdownButton readICCSwatchDropdownButton, IModeData modeData, String file) {
		this.button = readICCSwatchDropdownButton;
		this.modeData = modeData;
		this.file = file;
	}
	@Override
	public void performWork(Worker worker)
	{
		button.step.profileStarted();
		if (this.modeData == null)
		{
			return;
		}
		// The swatch step's mode is switched to the mode data's mode before the shared profile is
		// fetched.
		button.swatchStep.mode = this.modeData.getMode();
		Profile profile = button.swatchStep.getProfile();
		try
		{
			// A non-null file path selects importing; null means a live measurement.
			if (this.file != null)
			{
				Profiler.importMeasure(profile, this.file);
			}
			else
			{
				Profiler.doMeasure(profile);
			}
			
			//if you made it this far, then enable stuff
			button.step.profileSucceeded();
			
		}
		catch (ColorProcessException e)
		{
			if (e.getType().equals(CMSStatus.CANCEL))
			{
				button.step.profileCanceled();
			}
			else
			{
				button.step.profileFailed(e.getMessage());
				System.out.println(e.getMessage());
			}
		}
	}
}
