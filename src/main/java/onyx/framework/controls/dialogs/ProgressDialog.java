package onyx.framework.controls.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import onyx.framework.controls.ProgressStatusPanel;
import onyx.framework.ui.BasicDialog;

/**
 * Runs a task (doTask) with a progress message. In the background it runs on its own thread
 * behind a modal dialog with an indeterminate progress bar, which closes when the task ends;
 * otherwise it runs at once on the calling thread under a wait cursor, and the constructor
 * returns when it is done.
 */
@SuppressWarnings("serial")
public abstract class ProgressDialog extends BasicDialog
{
	/**
	 * @param parent the dialog's owner
	 * @param message what is being done
	 * @param icon shown beside the message (may be null)
	 * @param runInBackground true to run the task on a thread behind the dialog
	 */
	public ProgressDialog(Component parent, String message, Icon icon, boolean runInBackground)
	{
		super(parent, true);
		JPanel view = new JPanel(new BorderLayout(10, 0));
		view.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		if (icon != null)
			view.add(new JLabel(icon), BorderLayout.WEST);
		view.add(new ProgressStatusPanel(message, true), BorderLayout.CENTER);
		setView(view);
		setAcceptVisible(false);
		setCancelVisible(false);

		if (runInBackground)
		{
			Thread worker = new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						doTask();
					}
					finally
					{
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								dispose();
							}
						});
					}
				}
			}, "ProgressDialog");
			worker.setDaemon(true);
			worker.start();
			showDialog(true);
		}
		else
		{
			Component c = parent != null ? parent : this;
			Cursor old = c.getCursor();
			c.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			try
			{
				doTask();
			}
			finally
			{
				c.setCursor(old);
				dispose();
			}
		}
	}

	/** The work to do. */
	public abstract void doTask();

	/**
	 * Closes the dialog.
	 */
	public void close()
	{
		dispose();
	}
}
