package onyx.framework.color.colorchooser;

import java.awt.Color;
import java.awt.Point;

import onyx.framework.activeobject.IResponse;

/**
 * Supplies the saved colors a SavedColorsPanel shows, cell by cell, and takes the cell the user
 * picks.
 */
public interface SavedColorsPanel$ISavedColorsProvider {

	/** The color to paint in the cell at column x, row y (null for an empty cell). */
	Color getPaintColor(int x, int y);

	/**
	 * Called with the cell the user picks.
	 */
	void setSelectedLocation(Point location);

	Point getSelectedLocation();

	/** The listener is told when the saved colors change and the panel must repaint. */
	void addRepaintListener(IResponse listener);

	/**
	 * Stops telling the given listener of changes; pass the same one given to addRepaintListener.
	 */
	void removeRepaintListener(IResponse listener);
}
