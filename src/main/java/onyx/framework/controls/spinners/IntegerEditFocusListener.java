package onyx.framework.controls.spinners;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JSpinner;

/**
 * Hands the focus an IntegerEdit gets on to its text field.
 */
class IntegerEditFocusListener extends FocusAdapter
{
	private final IntegerEdit edit;

	IntegerEditFocusListener(IntegerEdit edit)
	{
		this.edit = edit;
	}

	@Override
	public void focusGained(FocusEvent e)
	{
		if (edit.getEditor() instanceof JSpinner.DefaultEditor)
			((JSpinner.DefaultEditor) edit.getEditor()).getTextField().requestFocusInWindow();
	}
}
