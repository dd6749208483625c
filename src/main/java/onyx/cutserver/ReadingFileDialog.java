/*
 * Shows a modal dialog with a caller-supplied message and an indeterminate progress bar while a
 * SwingWorker runs elsewhere. Accept and help do nothing, while cancel closes the dialog and
 * cancels the worker. setSwingWorker must be called before the user can press cancel, because
 * cancel uses the stored worker without a null check.
 */
package onyx.cutserver;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;

@LanguageResourceKey("cutserver")
public class ReadingFileDialog extends BasicDialog implements BasicDialog.DialogListener
{
	private CutJob cutJob;
	/**
	 * Raw SwingWorker supplied after construction; only cancel reads it.
	 */
	private SwingWorker sw;

	public ReadingFileDialog(CutJob cutJob, String message)
	{
		super(OnyxApp.getOwningFrame(), true);
		this.cutJob = cutJob;

		setCancelVisible(true);
		setCancelText(Factory.getInstance().getString(getClass(), "cancel"));
		setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
		setDefaultButton(1);
		setListener(this);

		JPanel myPanel = new JPanel();
		myPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		myPanel.setLayout(new BoxLayout(myPanel, BoxLayout.Y_AXIS));
		myPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		myPanel.add(new JLabel(message));
		myPanel.add(Box.createVerticalStrut(5));

		JProgressBar jpb = new JProgressBar();
		// Indeterminate because the dialog receives no progress figures, only the message.
		jpb.setIndeterminate(true);
		myPanel.add(jpb);

		JPanel backPanel = new JPanel();
		backPanel.setBackground(Customizer.getInstance().getColor("desktop_color"));
		backPanel.setLayout(new BorderLayout());
		backPanel.add(myPanel, BorderLayout.CENTER);
		setView(backPanel);
		// An empty title leaves the message label as the only description of the task.
		setTitle("");
	}

	public void setSwingWorker(SwingWorker s)
	{
		sw = s;
	}

	@Override
	public void accept()
	{
		// do nothing
	}

	@Override
	public void cancel()
	{
		dispose();
		// Passing true allows the worker's thread to be interrupted if it is running, not only
		// marked cancelled.
		sw.cancel(true);
	}

	@Override
	public void help()
	{
		// do nothing
	}

}
