package onyx.framework.controls.table.editableheader;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.TableColumnModel;

/**
 * Work with the edit component such that it behaves like the column header,
 * while editing, the user can select, change size.
 */
public class EditableHeaderUIMouseInputHandler extends BasicTableHeaderUI.MouseInputHandler {
	private Component dispatchComponent;
	protected EditableHeader header;

	/**
	 * Provides functionality to a header.
	 * 
	 * @param outer - the header UI this handler belongs to
	 * @param h     - the editable header
	 */
	public EditableHeaderUIMouseInputHandler(EditableHeaderUI outer, EditableHeader h) {
		// The handler is an inner class of BasicTableHeaderUI, so it must be bound to the header
		// UI instance it serves.
		outer.super();
		this.header = h;
	}

	/**
	 * Find the deepest editor component under the event point.
	 * 
	 * @param e - the event
	 */
	private void setDispatchComponent(MouseEvent e) {
		Component editorComponent = this.header.getEditorComponent();

		Point p = e.getPoint();
		// The event point is in header coordinates, and getDeepestComponentAt needs coordinates
		// relative to the editor component.
		Point p2 = SwingUtilities.convertPoint(this.header, p, editorComponent);
		this.dispatchComponent = SwingUtilities.getDeepestComponentAt(editorComponent, p2.x, p2.y);
	}

	/**
	 * Resend the event to the dispatch component, if there is one.
	 * 
	 * @param e - the event
	 */
	private boolean repostEvent(MouseEvent e) {
		if (this.dispatchComponent == null) {
			return false;
		}
		MouseEvent e2 = SwingUtilities.convertMouseEvent(this.header, e, this.dispatchComponent);
		this.dispatchComponent.dispatchEvent(e2);
		return true;
	}

	/**
	 * On a left press outside a resize, start editing the clicked column and pass
	 * the event on to the editor.
	 * 
	 */
	public void mousePressed(MouseEvent e) {
		if (!SwingUtilities.isLeftMouseButton(e)) {
			return;
		}

		// The superclass runs first so that a press near a column edge has already set the
		// resizing column that is checked below.
		super.mousePressed(e);

		if (this.header.getResizingColumn() == null) {
			Point p = e.getPoint();
			TableColumnModel columnModel = this.header.getColumnModel();
			int index = columnModel.getColumnIndexAtX(p.x);
			if (index != -1) {
				if (this.header.editCellAt(index, e)) {
					setDispatchComponent(e);
					// This only runs after editCellAt succeeds, so an editor component exists to
					// search and receive the press.
					repostEvent(e);
				}
			}
		}
	}

	/**
	 * On a left release, pass the event on to the editor and forget the dispatch
	 * component.
	 * 
	 */
	public void mouseReleased(MouseEvent e) {
		// The superclass always sees the release, whatever the button, so it can end any drag or
		// resize.
		super.mouseReleased(e);
		if (!SwingUtilities.isLeftMouseButton(e)) {
			return;
		}
		repostEvent(e);
		// Clearing the target means a later release without a successful press is not forwarded to
		// an old editor.
		this.dispatchComponent = null;
	}
}
