package onyx.mediamanager.steps;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import onyx.printer.PageSize;

/**
 * A click on a page size row loads its margins into the spinners and makes it the page size
 * that spinner changes are written to.
 */
class EditPageSizeMarginsStep$1 extends MouseAdapter
{
	final EditPageSizeMarginsStep step;

	EditPageSizeMarginsStep$1(EditPageSizeMarginsStep step)
	{
		this.step = step;
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		// The row is a table index used directly into pageSizes, so both must keep the same order.
		int row = step.table.getSelectedRow();
		if (row < 0)
		{
			// With no selection, currentPageSize keeps its previous value.
			step.updateSpinners(false);
			return;
		}
		PageSize pageSize = step.pageSizes.get(row);
		// Cleared while the spinners are loaded, so their change events write nothing.
		step.currentPageSize = null;
		step.leftSpinner.setmmValue(pageSize.getLeftInkBoundary());
		step.rightSpinner.setmmValue(pageSize.getRightInkBoundary());
		step.topSpinner.setmmValue(pageSize.getTopInkBoundary());
		step.bottomSpinner.setmmValue(pageSize.getBottomInkBoundary());
		// currentPageSize is set only after all four spinners hold this page's values.
		step.currentPageSize = pageSize;
		step.updateSpinners(true);
	}
}
