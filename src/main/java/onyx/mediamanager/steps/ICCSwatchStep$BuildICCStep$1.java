package onyx.mediamanager.steps;

import onyx.core.colorprocess.Profile;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.mediamanager.controls.ICCBuildStatusDialog;
import onyx.printer.IModeData;

class ICCSwatchStep$BuildICCStep$1 implements IWorkMessage {
	final IModeData modeData;
	final ICCSwatchStep$BuildICCStep buildStep;
	
	ICCSwatchStep$BuildICCStep$1(ICCSwatchStep$BuildICCStep buildStep, IModeData modeData) {
		this.buildStep = buildStep;
		this.modeData = modeData;
	}
	
	@Override
	public void performWork(final Worker worker) {
		// profileStarted is signalled even when there is no mode data and the method returns
		// without finishing.
		buildStep.profileStarted();
		if (modeData == null) {
			return;
		}
		// The swatch step's mode is switched to the one owning this mode data before the profile
		// is fetched.
		buildStep.swatchStep.mode = modeData.getMode();
		Profile aProfile = buildStep.swatchStep.getProfile();
		
		final ICCBuildStatusDialog dialog = new ICCBuildStatusDialog(buildStep.swatchStep.getUI(), aProfile);
				
		try {
			// To allow the dialog to show up						
			(new ICCSwatchStep$BuildICCStep$1$1(this, aProfile, dialog)).execute();
			
			// Modal: blocks until the background build disposes the dialog or the user cancels.
			dialog.setVisible(true);
			
			if (dialog.cancelPressed()) {							
				buildStep.profileCanceled();
			} else {		
				buildStep.profileSucceeded();
			}
		} finally {
			// dispose is repeated in finally so the dialog is closed even if starting the build
			// throws.
			if (dialog != null) {
				dialog.dispose();
			}
		}
	}
}
