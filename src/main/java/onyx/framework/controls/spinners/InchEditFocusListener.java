package onyx.framework.controls.spinners;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Hands the focus an InchEdit gets on to its text field.
 */
class InchEditFocusListener extends FocusAdapter
{
	private final InchEdit edit;

	InchEditFocusListener(InchEdit edit)
	{
		this.edit = edit;
	}

	@Override
	public void focusGained(FocusEvent e)
	{
		if (edit.editor != null)
			edit.editor.getTextField().requestFocusInWindow();
	}
}
