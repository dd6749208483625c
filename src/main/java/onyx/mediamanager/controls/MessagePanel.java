package onyx.mediamanager.controls;

import javax.swing.JLabel;
import javax.swing.UIManager;

public class MessagePanel extends JLabel
{
	public static final int ERROR_MESSAGE = 0;
	public static final int INFORMATION_MESSAGE = 1;
	public static final int WARNING_MESSAGE = 2;
	
	/**
	 * Instantiates a new panel with the corresponding type.
	 *
	 * @param msg text to show on the panel
	 * @param messageType type of panel
	 */
	public MessagePanel(String msg, int messageType)
	{
		super();

		setText(msg);
		setType(messageType);
	}

	@Override
	public void setText(String str)
	{
		// Wrapping in html lets a JLabel wrap long text across lines.
		super.setText("<html>" + str + "<html>");
	}

	/**
	 * Sets the icon for this panel according to the message type.
	 *
	 * @param messageType type of panel
	 */
	public void setType(int messageType)
	{
		// An unknown type leaves the current icon unchanged.
		switch (messageType)
		{
			case MessagePanel.INFORMATION_MESSAGE:
				setIcon(UIManager.getIcon("OptionPane.informationIcon"));
				break;
			case MessagePanel.ERROR_MESSAGE:
				setIcon(UIManager.getIcon("OptionPane.errorIcon"));
				break;
			case MessagePanel.WARNING_MESSAGE:
				setIcon(UIManager.getIcon("OptionPane.warningIcon"));
		}
	}
}
