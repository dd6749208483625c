/*
 * Table for the cutter file list that, after normal painting, fills the area below the last row
 * with the per-row shade colours, and stretches to the viewport height when the viewport is taller
 * than its rows.
 */
package onyx.cutserver;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JViewport;
import javax.swing.table.TableModel;

import onyx.framework.controls.table.OnyxTable;

class CutterFileList$CutterTable extends OnyxTable {
	final CutterFileList cutterFileList;

	public void paint(final java.awt.Graphics g) {
		super.paint(g);
		paintEmptyRows(g);
	}

	private void paintEmptyRows(Graphics g) {
		int rowCount = getRowCount();
		int rowHeight = getRowHeight();
		Rectangle clip = g.getClipBounds();
		// Example: 3 rows of 20px in a 200px clip gives 60 < 200, so rows 3 through 10 are filled
		// from y = 60 to 200.
		if (rowCount * rowHeight < clip.height) {
			for (int i = rowCount; i <= clip.height / rowHeight; ++i) {
				g.setColor(getCellBackgroundColor(i, 0));
				g.fillRect(clip.x, i * rowHeight, clip.width, rowHeight);
			}
		}
	}

	public boolean getScrollableTracksViewportHeight() {
		if (getParent() instanceof JViewport) {
			return (((JViewport) getParent()).getHeight() > getPreferredSize().height);
		}
		return false;
	}

	public CutterFileList$CutterTable(CutterFileList cutterFileList,
			TableModel tablemodel) {
		super(tablemodel);
		this.cutterFileList = cutterFileList;
	}
}
