package onyx.framework.controls.table.editableheader;

import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicTableHeaderUI;

/**
 * Header look whose mouse handling starts header editing and passes clicks to the editor.
 */
public class EditableHeaderUI extends BasicTableHeaderUI {

	@Override
	protected MouseInputListener createMouseInputListener() {
		// The cast needs this UI to be installed on an EditableHeader; any other header throws
		// ClassCastException.
		return new EditableHeaderUIMouseInputHandler(this, (EditableHeader) header);
	}
}
