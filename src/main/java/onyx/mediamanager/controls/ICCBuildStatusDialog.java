/*
 * Shows a modal dialog with a message and an indeterminate progress bar while a profile's table is
 * built, offering only a Cancel button. Cancel does not stop anything itself; it only records a
 * flag through the dialog listener, so the code running the build must poll cancelPressed to learn
 * of it and end the work.
 */
package onyx.mediamanager.controls;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import onyx.core.colorprocess.Profile;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;

/**
 * Modal dialog shown while an ICC profile's table is built. The builder closes it when the build
 * ends; the user may close it with Cancel, which cancelPressed then reports.
 */
@LanguageResourceKey("mediamanager/controls")
public class ICCBuildStatusDialog extends BasicDialog
{
	/**
	 * Starts false and is set only by the listener's cancel; nothing resets it, so once true it
	 * stays true.
	 */
	private boolean cancelPressed = false;

	public ICCBuildStatusDialog(Component parent, Profile profile)
	{
		super(parent, true);
		setIconsOnButtons(false);
		// With accept hidden, Cancel is the only button the user can press to close the dialog.
		setAcceptVisible(false);
		setCancelVisible(true);
		setTitle(getString("icc_build_title"));
		setListener(new BasicDialog.DialogListener()
		{
			public void accept()
			{
			}

			public void cancel()
			{
				// Only the flag changes here; the running build goes on until its owner reads
				// cancelPressed.
				cancelPressed = true;
			}

			public void help()
			{
			}
		});

		JPanel view = new TransPanel(new StackedBorderLayout(5, 5));
		view.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		view.add(new JLabel(getString("icc_build_message")), BorderLayout.NORTH);
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		view.add(bar, BorderLayout.NORTH);
		setView(view);
	}

	public boolean cancelPressed()
	{
		return cancelPressed;
	}

	private String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(ICCBuildStatusDialog.class, key);
	}
}
