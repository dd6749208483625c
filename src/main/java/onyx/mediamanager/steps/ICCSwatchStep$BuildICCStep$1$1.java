/*
 * SwingWorker that runs Profiler.constructTable for one profile off the event thread, then
 * disposes the status dialog on the event thread when the work ends, whether it succeeded or
 * threw.
 */
package onyx.mediamanager.steps;

import javax.swing.SwingWorker;

import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.Profiler;
import onyx.mediamanager.controls.ICCBuildStatusDialog;

class ICCSwatchStep$BuildICCStep$1$1 extends SwingWorker {
	final Profile profile;
	final ICCBuildStatusDialog dialog;
	final ICCSwatchStep$BuildICCStep$1 outer;
	
	ICCSwatchStep$BuildICCStep$1$1(ICCSwatchStep$BuildICCStep$1 work, Profile profile, ICCBuildStatusDialog dialog) {
		super();
		outer = work;
		this.profile = profile;
		this.dialog = dialog;
	}
	
	@Override
	protected Object doInBackground() throws Exception {
		// An exception thrown here is kept by SwingWorker and rethrown as ExecutionException from
		// get(), which the calling work message turns into profileFailed.
		Profiler.constructTable(profile);				
		return null;
	}
	
	@Override
	protected void done() {
		dialog.dispose();
	}
}
