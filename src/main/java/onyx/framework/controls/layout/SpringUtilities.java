package onyx.framework.controls.layout;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Grid layouts on a SpringLayout container.
 */
public class SpringUtilities
{
	private SpringUtilities()
	{
	}

	/**
	 * Lays out the first rows * cols components of parent (whose layout must be a SpringLayout)
	 * in a grid, filled row by row. Each column is as wide as its widest component and each row
	 * as tall as its tallest one; the parent takes the size of the grid.
	 *
	 * @param initialX x of the first column
	 * @param initialY y of the first row
	 * @param xPad space between columns
	 * @param yPad space between rows
	 */
	public static void makeCompactGrid(Container parent, int rows, int cols, int initialX,
			int initialY, int xPad, int yPad)
	{
		SpringLayout layout;
		try
		{
			layout = (SpringLayout) parent.getLayout();
		}
		catch (ClassCastException e)
		{
			System.err.println("The first argument to makeCompactGrid must use SpringLayout.");
			return;
		}

		// Columns: align each cell's x, give every cell of a column the column's width.
		Spring x = Spring.constant(initialX);
		for (int c = 0; c < cols; c++)
		{
			Spring width = Spring.constant(0);
			for (int r = 0; r < rows; r++)
				width = Spring.max(width, layout.getConstraints(component(parent, r, c, cols)).getWidth());
			for (int r = 0; r < rows; r++)
			{
				SpringLayout.Constraints constraints = layout.getConstraints(component(parent, r, c, cols));
				constraints.setX(x);
				constraints.setWidth(width);
			}
			x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
		}

		// Rows: the same with y and height.
		Spring y = Spring.constant(initialY);
		for (int r = 0; r < rows; r++)
		{
			Spring height = Spring.constant(0);
			for (int c = 0; c < cols; c++)
				height = Spring.max(height, layout.getConstraints(component(parent, r, c, cols)).getHeight());
			for (int c = 0; c < cols; c++)
			{
				SpringLayout.Constraints constraints = layout.getConstraints(component(parent, r, c, cols));
				constraints.setY(y);
				constraints.setHeight(height);
			}
			y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
		}

		// The parent ends where the last column and row end (the trailing pad removed).
		SpringLayout.Constraints parentConstraints = layout.getConstraints(parent);
		parentConstraints.setConstraint(SpringLayout.SOUTH, Spring.sum(y, Spring.constant(-yPad)));
		parentConstraints.setConstraint(SpringLayout.EAST, Spring.sum(x, Spring.constant(-xPad)));
	}

	private static Component component(Container parent, int row, int col, int cols)
	{
		return parent.getComponent(row * cols + col);
	}
}
