package onyx.framework.controls;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.JPopupMenu;

import onyx.framework.activeobject.IResponse;

/**
 * Drop-down button that shows the icon of the selected item of a table of toggle buttons; the
 * table opens in a popup when the button is pressed. A change of selection can close the popup
 * and fire the button's action listeners.
 */
@SuppressWarnings("serial")
public class DropToggleTable extends DropDownButtonMenu
{
	private final ToggleTablePanel table;
	private final JPopupMenu popup;
	private boolean notifyOnSelectionChange;
	private boolean closeOnSelectionChange;

	public DropToggleTable(Collection<ToggleTableButton> buttons, Object defaultItemId)
	{
		// No text and no menu yet. The popup holding the table is built below and set as the menu.
		super(null, null);
		table = new ToggleTablePanel(buttons, defaultItemId);
		popup = new JPopupMenu();
		popup.add(table);
		setMenu(popup);
		// Any press on the button opens the table, not just the arrow area.
		setUseEntireButtonSurface(true);
		// Shows the default item before any selection change.
		updateIcon();
		table.addSelectionChangedListener(new IResponse()
		{
			public void respond()
			{
				updateIcon();
				// Closing and notifying stay off until their setters turn them on.
				if (closeOnSelectionChange)
					popup.setVisible(false);
				if (notifyOnSelectionChange)
					fireActionPerformed(new ActionEvent(DropToggleTable.this, ActionEvent.ACTION_PERFORMED, getActionCommand()));
			}
		});
	}

	private void updateIcon()
	{
		ToggleTableButton b = table.getSelectedButton();
		// No selection clears both icon and tooltip.
		setIcon(b == null ? null : b.getSelectedIcon());
		setToolTipText(b == null ? null : b.getToolTipText());
	}

	/** Whether a new selection fires the action listeners. */
	public void setNotifyOnSelectionChange(boolean notify)
	{
		notifyOnSelectionChange = notify;
	}

	/** Whether a new selection closes the popup. */
	public void setCloseOnSelectionChange(boolean close)
	{
		closeOnSelectionChange = close;
	}

	public Object getSelectedIdentifier()
	{
		ToggleTableButton b = table.getSelectedButton();
		return b == null ? null : b.identifier;
	}

	public void setSelectedItem(Object identifier)
	{
		table.setSelectedItem(identifier);
		// The icon is refreshed directly after a selection set in code.
		updateIcon();
	}

	public void setEnabled(Object identifier, boolean enabled)
	{
		table.setEnabled(identifier, enabled);
	}

	public void setOnlyEnabledItem(Object identifier)
	{
		table.setOnlyEnabledItem(identifier);
	}

	public void setEnabledRow(int row, boolean enabled)
	{
		table.setEnabledRow(row, enabled);
	}

	public void setEnabledCol(int col, boolean enabled)
	{
		table.setEnabledCol(col, enabled);
	}

	public ToggleTablePanel getTable()
	{
		return table;
	}
}
