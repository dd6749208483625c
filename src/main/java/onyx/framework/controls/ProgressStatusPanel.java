/*
 * Stacks a status label over a progress bar on a panel that paints no background, with each setter
 * passing straight through to the label or the bar.
 */
package onyx.framework.controls;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * A status line above a progress bar.
 */
@SuppressWarnings("serial")
public class ProgressStatusPanel extends TransPanel
{
	private JLabel statusLabel;
	private JProgressBar progressBar;

	public ProgressStatusPanel(String status, boolean indeterminate)
	{
		// Without a range the bar counts from 0 to 100, so a value reads as a percentage.
		this(status, indeterminate, 0, 100);
	}

	public ProgressStatusPanel(String status, boolean indeterminate, int min, int max)
	{
		// The vertical gap puts 5 pixels between the status line and the bar.
		super(new BorderLayout(0, 5));
		statusLabel = new JLabel(status);
		progressBar = new JProgressBar(min, max);
		progressBar.setIndeterminate(indeterminate);
		add(statusLabel, BorderLayout.NORTH);
		add(progressBar, BorderLayout.CENTER);
	}

	public void setStatus(String status)
	{
		statusLabel.setText(status);
	}

	public String getStatus()
	{
		return statusLabel.getText();
	}

	public void setValue(int value)
	{
		// The bar's model keeps the value inside min..max, so 150 on a 0..100 bar shows as 100.
		progressBar.setValue(value);
	}

	public void setIndeterminate(boolean indeterminate)
	{
		progressBar.setIndeterminate(indeterminate);
	}

	public JProgressBar getProgressBar()
	{
		// The returned bar is the one shown, so changes to it take effect in this panel.
		return progressBar;
	}
}
