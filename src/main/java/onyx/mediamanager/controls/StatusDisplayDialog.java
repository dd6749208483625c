/*
 * Modal progress dialog that wraps a StatusDisplayPanel and forwards status, message, job count,
 * progress and time-remaining setters, plus listener registration, to it. Two listeners share the
 * work: Handler is the panel's listener and marks the panel CANCELED when its cancel fires, while
 * ButtonHandler handles the dialog's own buttons and disposes the dialog on cancel. acceptPressed
 * becomes true only through ButtonHandler.accept.
 */
package onyx.mediamanager.controls;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JButton;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.mediamanager.controls.StatusDisplayPanel.DisplayStatus;
import onyx.mediamanager.controls.StatusDisplayPanel.StatusDisplayPanelListener;

@LanguageResourceKey("mediamanager/controls")
public class StatusDisplayDialog extends BasicDialog
{
	/**
	 * Created in the constructor after initUI, so each forwarding method needs the constructor to
	 * have finished.
	 */
	StatusDisplayPanel panel;
	private JButton accept;

	/**
	 * Set by ButtonHandler.accept and read through acceptPressed().
	 */
	boolean acceptPressed = false;

	public StatusDisplayDialog()
	{
		// Modal, owned by the application's main frame.
		super(OnyxApp.getOwningFrame(), true);

		initUI();

		panel = new StatusDisplayPanel(new Handler());
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		panel.setPreferredSize(new Dimension(400, 100));
		// Hides the panel's own cancel button, leaving the dialog's cancel button as the visible
		// one.
		panel.setCancelVisible(false);

		this.setView(panel);
	}

	private void initUI()
	{
		this.setIconsOnButtons(false);
		this.setAcceptVisible(false);
		this.setCancelVisible(true);
		this.setDefaultButton(0);
		this.setDisposeOnAction(false);
		this.setTitle(getString("print_image"));
		// Dialog buttons go to ButtonHandler, separate from the Handler given to the panel.
		this.setListener(new ButtonHandler());
	}

	public boolean acceptPressed()
	{
		return acceptPressed;
	}

	/**
	 * Both overrides only pass through to BasicDialog.
	 */
	@Override
	public void showDialog(boolean mediaLocked)
	{
		super.showDialog(mediaLocked);
	}

	@Override
	public void setVisible(boolean isVisible)
	{
		super.setVisible(isVisible);
	}

	public void setStatus(DisplayStatus status)
	{
		panel.setStatus(status);
	}

	public void setMessage(String message)
	{
		panel.setMessage(message);
	}

	public void setCurrentJobNumber(int currentJobNumber)
	{
		panel.setCurrentJobNumber(currentJobNumber);
	}

	public void setNumberOfJobs(int numberOfJobs)
	{
		panel.setNumberOfJobs(numberOfJobs);
	}

	public void incrementCurrentJobNumber()
	{
		panel.incrementCurrentJobNumber();
	}

	public void setIndeterminate(boolean indeterminate)
	{
		panel.setIndeterminate(indeterminate);
	}

	public void setTotalPercentageCompleted(double totalPercentageCompleted)
	{
		panel.setTotalPercentageCompleted(totalPercentageCompleted);
	}

	public void setJobPercentageCompleted(double jobPercentageCompleted)
	{
		panel.setJobPercentageCompleted(jobPercentageCompleted);
	}

	/**
	 * Time is given in whole seconds; the panel formats it.
	 */
	public void setTotalTimeRemaining(int totalSecondsRemaining)
	{
		panel.setTotalTimeRemaining(totalSecondsRemaining);
	}

	public void setJobTimeRemaining(int jobSecondsRemaining)
	{
		panel.setJobTimeRemaining(jobSecondsRemaining);
	}

	public boolean isIndeterminate()
	{
		return panel.isIndeterminate();
	}

	public void addListener(StatusDisplayPanelListener listener)
	{
		panel.addListener(listener);
	}

	public void removeListener(StatusDisplayPanelListener listener)
	{
		panel.removeListener(listener);
	}

	private String getString(String key)
	{
		// Resources are looked up by StatusDisplayDialog.class, not getClass, so subclasses use
		// the same keys.
		return ResourceProvider.Factory.getInstance().getString(StatusDisplayDialog.class, key);
	}

	// CLASS::Handler -----------------------------------------------------------------------------------------
	class Handler implements BasicDialog.DialogListener, StatusDisplayPanelListener
	{
		public void accept()
		{
		}

		public void cancel()
		{
			// A cancel from the panel only marks it CANCELED; the dialog stays open.
			panel.setStatus(DisplayStatus.CANCELED);
		}

		public void help()
		{
		}
	}

	// CLASS::Button Handler ---------------------------------------------------------------------------------
	class ButtonHandler implements BasicDialog.DialogListener
	{
		public ButtonHandler()
		{
		}

		public void accept()
		{
			// Records the press without closing the dialog.
			acceptPressed = true;
		}

		public void cancel()
		{
			// Closes the dialog without changing the panel status and leaves acceptPressed false.
			StatusDisplayDialog.this.dispose();
		}

		public void help()
		{
		}
	}
}
