package onyx.framework.controls.gridselector;

import java.util.EventListener;

/**
 * Told when a cell of a GridSelector is selected or deselected.
 */
public interface GridSelectionListener extends EventListener {

	void gridSelectionPerformed(GridSelectionEvent evt);
}
