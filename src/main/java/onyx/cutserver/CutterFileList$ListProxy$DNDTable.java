/*
 * Table that starts a drag from the row under the drag origin, carrying that file's path as
 * plain-text Unicode through a TransferableString.
 */
package onyx.cutserver;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import onyx.core.cutfile.xml.CutFileInfo;

class CutterFileList$ListProxy$DNDTable extends JTable implements DragGestureListener {
	DragGestureRecognizer dgr = null;
	final CutterFileList$ListProxy listProxy;

	public void dragGestureRecognized(DragGestureEvent e) {
		Transferable t = null;
		int row;
		if ((row = rowAtPoint(e.getDragOrigin())) >= 0) {
			// The view row is mapped through the list proxy's fileTable sorter, not this table's,
			// before indexing fileList.
			int modelRow = listProxy.fileTable.convertRowIndexToModel(row);
			CutFileInfo info = listProxy.cutterFileList.fileList.get(modelRow);
			Object selectedValue = getValueAt(row, 0);
			if (selectedValue != null && info != null) {
				t = new CutterFileList$ListProxy$TransferableString(listProxy, info.filePath);

				e.startDrag(null, t);
			}
		}

	}

	public CutterFileList$ListProxy$DNDTable(CutterFileList$ListProxy listProxy, AbstractTableModel tableModel) {
		super(tableModel);
		this.listProxy = listProxy;
		// Action 3 is DnDConstants.ACTION_COPY_OR_MOVE, and this table listens for its own drag
		// gestures.
		dgr = DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this, 3, this);
	}
}
