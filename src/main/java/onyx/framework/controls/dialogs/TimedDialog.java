package onyx.framework.controls.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import onyx.framework.ui.BasicDialog;

/**
 * Shows a dialog for a fixed time, then closes it. For a modal dialog the constructor returns
 * once the time is up.
 */
public class TimedDialog
{
	/**
	 * @param dialog the dialog to show
	 * @param millis how long it stays open, in milliseconds
	 */
	public TimedDialog(final BasicDialog dialog, int millis)
	{
		Timer timer = new Timer(millis, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dialog.dispose();
			}
		});
		timer.setRepeats(false);
		timer.start();
		dialog.showDialog(true);
	}
}
