/*
 * Renders media-group combo entries as labels in the list's colors and font, except that the item
 * whose text equals the panel's SEPARATOR marker is drawn as a horizontal separator line.
 */
package onyx.mediamanager.steps;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

class CloneExistingStep$MediaPanel$ComboBoxRenderer extends JLabel implements ListCellRenderer
{
	JSeparator separator;
	final CloneExistingStep$MediaPanel panel;

	public CloneExistingStep$MediaPanel$ComboBoxRenderer(CloneExistingStep$MediaPanel panel)
	{
		super();
		this.panel = panel;
		setOpaque(true);
		setBorder(new EmptyBorder(2, 2, 2, 2));
		separator = new JSeparator(JSeparator.HORIZONTAL);
	}

	@Override
	public Component getListCellRendererComponent(JList list,
			Object value, int index, boolean isSelected,
			boolean cellHasFocus)
	{
		// A null value shows as empty text, which never matches the marker.
		String s = (value == null) ? "" : value.toString();
		if (panel.SEPARATOR.equals(s))
		{
			return separator;
		}
		if (isSelected)
		{
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		}
		else
		{
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}
		setFont(list.getFont());
		setText(s);
		// The same label is reused for every cell, so colors, font and text are set again on each
		// call.
		return this;
	}
}
