package onyx.framework.controls.spinners;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Opens the unit menu of an InchEdit on a popup click in its text field, when the popup is
 * enabled and the edit is enabled.
 */
class InchEditEditorMouseListener extends MouseAdapter
{
	private final InchEditEditor editor;
	private final InchEdit edit;

	InchEditEditorMouseListener(InchEditEditor editor, InchEdit edit)
	{
		this.editor = editor;
		this.edit = edit;
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		showPopup(e);
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		showPopup(e);
	}

	private void showPopup(MouseEvent e)
	{
		if (e.isPopupTrigger() && edit.enablePopup && edit.isEnabled() && edit.mainMenu != null)
			edit.mainMenu.show(e.getComponent(), e.getX(), e.getY());
	}
}
