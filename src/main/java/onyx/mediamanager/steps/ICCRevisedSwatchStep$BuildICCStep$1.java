/*
 * Runs the ICC table build for the chosen mode data in a SwingWorker while a status dialog is
 * shown, then reports cancel, success or failure to the owning build step. The step's mode and
 * shared profile are set up first, and the worker starts only once the dialog opens.
 */
package onyx.mediamanager.steps;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.SwingWorker;

import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.Profiler;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.mediamanager.controls.ICCBuildStatusDialog;
import onyx.printer.IModeData;

class ICCRevisedSwatchStep$BuildICCStep$1 implements IWorkMessage {
	final private IModeData modeData;
	final ICCRevisedSwatchStep$BuildICCStep step;
	ICCRevisedSwatchStep$BuildICCStep$1(ICCRevisedSwatchStep$BuildICCStep buildICCStep, IModeData modeData) {
		this.step = buildICCStep;
		this.modeData = modeData;
	}

	/**
	 * True only when doInBackground finished without throwing; get blocks until the worker is
	 * done. An interrupt is re-flagged on the current thread and counts as failure.
	 */
	private static boolean buildSucceeded(SwingWorker w)
	{
		try
		{
			w.get();
			return true;
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			return false;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	@Override
	public void performWork(Worker worker)
	{
		step.profileStarted();
		if (this.modeData == null)
		{
			return;
		}
		step.swatchStep.mode = this.modeData.getMode();
		final Profile profile = step.swatchStep.getProfile();
		final ICCBuildStatusDialog dlg =  new ICCBuildStatusDialog(step.swatchStep.getUI(), profile);
		try
		{
			final SwingWorker worker2 = new SwingWorker()
			{
				@Override
				protected Object doInBackground() throws Exception
				{
					Profiler.constructTable(profile);
					return null;
				}
				
				@Override
				protected void done()
				{
					dlg.dispose();
				}
			};
			
			dlg.addWindowListener(new WindowAdapter()
			{
				@Override
				public void windowOpened(WindowEvent e)
				{
					worker2.execute();
				}
			});
			dlg.setVisible(true);
			
			// Cancel is checked before the worker result, so a cancelled dialog never reports
			// success.
			if (dlg.cancelPressed())
			{
				//still in an incomplete state, reset protected variables
				step.profileCanceled();
			}
			else if (buildSucceeded(worker2))
			{
				//all went successfully
				step.profileSucceeded();
			}
			else
			{
				step.profileFailed(null);
			}
		}
		finally
		{
			if (dlg != null)
			{
				dlg.dispose();
			}
		}
	}
}
