/*
 * Lays out buttons in a right-aligned flow row or a vertical box column, and sends their clicks to
 * one listener given at construction. Buttons from addButton are wired straight to that listener.
 * The OK, Cancel and "?" buttons from addStandardButtons are wired to the panel itself, which
 * reports them again as a new event from the panel whose ID names the button. The panel is
 * transparent.
 */
package onyx.framework.controls;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Row (orientation 1) or column (orientation 0) of buttons. Buttons added with
 * {@link #addButton} report to the listener themselves; the standard OK / Cancel / Help buttons
 * report as an event from this panel whose ID is {@link #OK}, {@link #CANCEL} or {@link #HELP}.
 */
public class ButtonPanel extends JPanel implements ActionListener
{
	public static final int VERTICAL = 0;
	public static final int HORIZONTAL = 1;

	public static final int OK = 0;
	public static final int CANCEL = 1;
	public static final int HELP = 2;

	private ActionListener listener;
	private int hgap;
	private int vgap;
	private int buttonCount;
	private JButton okButton;
	private JButton cancelButton;
	private JButton helpButton;

	public ButtonPanel(ActionListener listener)
	{
		this(listener, HORIZONTAL, 5, 5);
	}

	public ButtonPanel(ActionListener listener, int orientation, int hgap, int vgap)
	{
		this.listener = listener;
		this.hgap = hgap;
		this.vgap = vgap;
		// Any orientation other than 0 gives the flow row, whose gaps come from FlowLayout; the
		// column gets its gaps from struts in addSpaced.
		if (orientation == VERTICAL)
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		else
			setLayout(new FlowLayout(FlowLayout.RIGHT, hgap, vgap));
		setOpaque(false);
	}

	/** Adds a button that reports its own clicks to the panel's listener. */
	public void addButton(AbstractButton button)
	{
		if (listener != null)
			button.addActionListener(listener);
		addSpaced(button);
	}

	private void addSpaced(AbstractButton button)
	{
		// Struts go only between buttons in a box layout, e.g. three buttons get two struts; a
		// flow layout spaces its buttons itself.
		if (buttonCount > 0 && getLayout() instanceof BoxLayout)
		{
			int axis = ((BoxLayout) getLayout()).getAxis();
			if (axis == BoxLayout.Y_AXIS || axis == BoxLayout.PAGE_AXIS)
				add(Box.createVerticalStrut(vgap));
			else
				add(Box.createHorizontalStrut(hgap));
		}
		// Left alignment keeps the buttons in a column lined up at the left edge.
		button.setAlignmentX(Component.LEFT_ALIGNMENT);
		add(button);
		buttonCount++;
	}

	public void addStandardButtons(boolean ok, boolean cancel, boolean help)
	{
		if (ok)
		{
			okButton = new JButton(UIManager.getString("OptionPane.okButtonText"));
			okButton.addActionListener(this);
			addSpaced(okButton);
		}
		if (cancel)
		{
			cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
			cancelButton.addActionListener(this);
			addSpaced(cancelButton);
		}
		if (help)
		{
			helpButton = new JButton("?");
			helpButton.addActionListener(this);
			addSpaced(helpButton);
		}
	}

	public JButton getOKButton()
	{
		return okButton;
	}

	public JButton getCancelButton()
	{
		return cancelButton;
	}

	public void actionPerformed(ActionEvent e)
	{
		// Any source other than the OK or Cancel button counts as Help.
		int id;
		if (e.getSource() == okButton)
			id = OK;
		else if (e.getSource() == cancelButton)
			id = CANCEL;
		else
			id = HELP;
		if (listener != null)
			listener.actionPerformed(new ActionEvent(this, id, e.getActionCommand()));
	}
}
