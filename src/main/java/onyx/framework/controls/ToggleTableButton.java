package onyx.framework.controls;

import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * A toggle button of a ToggleTablePanel: it stands for an identifier (the value it selects),
 * sits at a row and column of the table, and shows one icon when selected, another when not.
 */
@SuppressWarnings("serial")
public class ToggleTableButton extends JToggleButton
{
	public final Object identifier;
	public final int row;
	public final int col;

	public ToggleTableButton(Object identifier, Icon onIcon, Icon offIcon, int row, int col)
	{
		// The off icon is the normal icon; the on icon replaces it while selected.
		super(offIcon);
		setSelectedIcon(onIcon);
		this.identifier = identifier;
		this.row = row;
		this.col = col;
		// Not focusable, so a click does not take keyboard focus.
		setFocusable(false);
	}

	public Object getIdentifier()
	{
		return identifier;
	}
}
