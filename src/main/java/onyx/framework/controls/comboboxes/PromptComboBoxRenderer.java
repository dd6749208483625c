package onyx.framework.controls.comboboxes;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renderer that shows a prompt in the combo box while nothing is selected.
 */
@SuppressWarnings("serial")
public class PromptComboBoxRenderer extends DefaultListCellRenderer
{
	private String prompt;

	public PromptComboBoxRenderer(String prompt)
	{
		this.prompt = prompt;
	}

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index,
			boolean isSelected, boolean cellHasFocus)
	{
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value == null)
			setText(prompt);
		return this;
	}
}
