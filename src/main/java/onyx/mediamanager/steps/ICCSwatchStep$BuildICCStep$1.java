/*
 * Work message that builds the ICC table for the selected mode data and reports the outcome to the
 * build step. It stores the mode on the swatch step, creates a status dialog, and starts the
 * background build from the dialog's windowOpened event. Once setVisible returns, it reports
 * cancel, success or failure from the dialog's cancel flag and the result of get().
 */
package onyx.mediamanager.steps;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.ExecutionException;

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
		// profileStarted is reported even for null mode data, and nothing else is reported in that
		// case.
		buildStep.profileStarted();
		if (modeData == null) {
			return;
		}
		// The mode must be set before getProfile, because getProfile builds a new profile from the
		// swatch step's mode when none is cached.
		buildStep.swatchStep.mode = modeData.getMode();
		Profile aProfile = buildStep.swatchStep.getProfile();
		
		final ICCBuildStatusDialog dialog = new ICCBuildStatusDialog(buildStep.swatchStep.getUI(), aProfile);
				
		try {
			// The build starts once the dialog is open, so it cannot dispose the dialog before it shows.
			final ICCSwatchStep$BuildICCStep$1$1 build = new ICCSwatchStep$BuildICCStep$1$1(this, aProfile, dialog);
			dialog.addWindowListener(new WindowAdapter() {
				@Override
				public void windowOpened(WindowEvent e) {
					build.execute();
				}
			});
			
			// The checks below rely on setVisible returning only after the dialog has closed.
			dialog.setVisible(true);
			
			if (dialog.cancelPressed()) {							
				buildStep.profileCanceled();
			} else {		
				try {
					// get() blocks until construction ends; the cause of an ExecutionException is
					// not passed on, so profileFailed gets a null message.
					build.get();
					buildStep.profileSucceeded();
				} catch (InterruptedException e) {
					// Restores the interrupt flag so code further up the worker thread still sees
					// it.
					Thread.currentThread().interrupt();
					buildStep.profileCanceled();
				} catch (ExecutionException e) {
					buildStep.profileFailed(null);
				}
			}
		} finally {
			// dialog is never null here. This dispose covers exceptions thrown before done() runs.
			if (dialog != null) {
				dialog.dispose();
			}
		}
	}
}
