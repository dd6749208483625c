package onyx.framework.controls.gridselector;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.EventListenerList;

import onyx.framework.color.swatch.ISwatch;
import onyx.framework.controls.RoundedLabelToolTip;

/**
 * A Swing panel that paints a rows-by-columns grid of IGridSelectable cells, with optional row
 * labels on the left and column labels on top. It registers itself as its own mouse and motion
 * listener, so clicks and drags select cells according to the selection mode.
 */
public class GridSelector extends JPanel implements MouseListener, MouseMotionListener {

	/**
	 * The selection mode constants. Any value not handled in selectCell(int, int) changes no cell
	 * but still fires an event.
	 */
	public static final int NO_SELECTION = 0;

	public static final int SINGLE_SELECTION_ROW = 1;

	public static final int SINGLE_SELECTION_COLUMN = 2;

	public static final int MULTIPLE_SELECTION = 3;

	public static final int CAP_SELECTION_ROW = 4;

	private boolean isEnabled;

	private int selectionMode;

	private IGridSelectable[][] cells;

	private int rows;

	private int columns;

	private GridLabelSelectable[] rowLabels;

	private GridLabelSelectable[] columnLabels;

	/**
	 * The row a button-1 drag is locked to, or -1 when no drag row is locked.
	 */
	private int draggingRow = -1;

	private int cellWidth = 25;

	private int cellHeight = 25;

	private int rowLabelWidth = 25;

	private int columnLabelHeight = 25;

	private int horizontalSpacing = 2;

	private int verticalSpacing = 2;

	private Color gridBackground = null;

	private boolean drawGridBorder = true;

	private Border gridBorder;

	private Point tooltipLocation;

	private String tooltipText;

	private Rectangle[] tooltipLocations;

	private RoundedLabelToolTip tooltip;

	protected EventListenerList listenerList = new EventListenerList();

	/**
	 * The button of the last press, kept so that drag events can be checked against it.
	 */
	private int mouseButton = 0;


	/**
	 * Constructs a new <code>GridSelector</code> with the given
	 * <code>ISwatch</code> and selection mode.
	 *
	 * @param s the swatch.
	 * @param selectionMode the selection mode.
	 */
	public GridSelector(ISwatch s, int selectionMode) {
		// The swatch supplies the cells and both header arrays.
		this(s.getGridPatches(), s.getRowHeaders(),
			s.getColumnHeaders(), selectionMode);
	}

	/**
	 * Constructs a new <code>GridSelector</code> with the given
	 * <code>IGridSelectable</code> array, row header array, column header array,
	 * and selection mode.
	 *
	 * @param selectables the array of <code>IGridSelectable</code>'s.
	 * @param rowHeaders the row header's.
	 * @param columnHeaders the column header's.
	 * @param selectionMode the selection mode.
	 */
	public GridSelector(IGridSelectable[][] selectables, String[] rowHeaders,
		String[] columnHeaders, int selectionMode) {

		// The cells and grid size are set first, because the label arrays are built independently
		// of them. A header array whose length differs from the grid is not checked here.
		this(selectables, selectionMode);

		// Build the row labels.
		if (rowHeaders != null) {
			rowLabels = new GridLabelSelectable[rowHeaders.length];
			for (int i = 0; i < rowHeaders.length; i++) {
				GridLabelSelectable label = new GridLabelSelectable(rowHeaders[i],
					SwingConstants.RIGHT, SwingConstants.CENTER);
				// A 4 pixel right inset keeps right-aligned row text clear of the grid.
				label.setInsets(0, 0, 0, 4);
				rowLabels[i] = label;
			}
		}

		// Build the column labels.
		if (columnHeaders != null) {
			columnLabels = new GridLabelSelectable[columnHeaders.length];
			for (int i = 0; i < columnHeaders.length; i++) {
				GridLabelSelectable label = new GridLabelSelectable(columnHeaders[i],
					SwingConstants.CENTER, SwingConstants.BOTTOM);
				columnLabels[i] = label;
			}
		}
	}


	/**
	 * Constructs a new <code>GridSelector</code> with the given
	 * <code>IGridSelectable</code> array and selection mode.
	 *
	 * @param s the array of <code>IGridSelectable</code>'s.
	 * @param selectionMode the selection mode.
	 */
	public GridSelector(IGridSelectable[][] s, int selectionMode) {

		super();

		this.cells = s;
		this.isEnabled = true;
		this.selectionMode = selectionMode;
		// The column count comes from the first row only, so the array is assumed to be
		// rectangular. An empty outer array throws here.
		this.rows = s.length;
		this.columns = s[0].length;
		this.gridBorder = new LineBorder(Color.black, 1);

		// Setting any non-null tool tip text registers the panel with the Swing tool tip manager,
		// which makes it consult createToolTip and getToolTipLocation. The text actually shown
		// comes from tooltipText.
		this.setToolTipText("ha");

		this.addMouseListener (this);
		this.addMouseMotionListener(this);

		this.setOpaque(false);
	}


	/**
	 * Returns the number of rows in the grid.
	 *
	 * @return the number of rows in the grid.
	 */
	public int getRowCount() {

		return rows;
	}


	/**
	 * Returns the number of columns in the grid.
	 *
	 * @return the number of columns in the grid.
	 */
	public int getColumnCount() {

		return columns;
	}


	/**
	 * Sets the selected property of the cell at (row, column) to the
	 * given selection value. This method will fire a
	 * <code>GridSelectionEvent</code> to all listeners.
	 *
	 * @param row the row.
	 * @param column the column.
	 * @param selected the selection value.
	 */
	public void setCellSelected(int row, int column, boolean selected) {

		// Make sure we are within the grid bounds.
		if ((row < 0) || (row > rows - 1) || (column < 0) || (column > columns - 1)) {
			// Out-of-range coordinates are ignored silently and fire no event.
			return;
		}

		IGridSelectable selectable = cells[row][column];
		selectable.setSelected(selected);

		fireGridSelectionEvent(new GridSelectionEvent(this, selectable, row, column));
	}


	/**
	 * Selects the grid cell with the given selectable. If several cells
	 * match, the first match in the last matching row is selected.
	 *
	 * @param selectable the selected <code>IGridSelectable</code>.
	 */
	public void selectCell(IGridSelectable selectable) {

		// Find the cell with the given selectable's row and column.
		int row = -1;
		int column = -1;
		// The break leaves only the inner loop, so the search continues and the last matching row
		// wins. A null cell throws on equals.
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				IGridSelectable s = cells[r][c];
				if (s.equals(selectable)) {
					row = r;
					column = c;
					break;
				}
			}
		}

		if ((row == -1) || (column == -1)) {
			return;
		}
		else {
			this.selectCell(row, column);
		}
	}


	/**
	 * Selects the grid cell at (row, column).
	 *
	 * @param row the row to be selected.
	 * @param column the column to be selected.
	 */
	public void selectCell(int row, int column) {

		// Make sure we are within the grid bounds.
		if ((row < 0) || (row > rows - 1) || (column < 0) || (column > columns - 1)) {
			return;
		}

		// Every mode that does not return early fires one event for the target cell after the
		// switch.
		switch (selectionMode) {
			case SINGLE_SELECTION_ROW:
				// Return if already selected.
				if (cells[row][column].isSelected()) {
					// Reselecting an already selected cell returns before the event, so listeners
					// are not notified.
					return;
				}

				// Single row deselect/select.
				for (int c = 0; c < columns; c++) {
					cells[row][c].setSelected(((c == column) ? true : false));
				}
			break;

			case SINGLE_SELECTION_COLUMN:
				// Return if already selected.
				if (cells[row][column].isSelected()) {
					return;
				}

				// Single column deselect/select.
				for (int r = 0; r < rows; r++) {
					cells[r][column].setSelected(((r == row) ? true : false));
				}
			break;

			case MULTIPLE_SELECTION:
				// Toggle selection.
				cells[row][column].setSelected(!cells[row][column].isSelected());
			break;

			case CAP_SELECTION_ROW:
				// Return if already selected.
				if (cells[row][column].isSelected()) {
					return;
				}

				// Single column select with in cap range.
				for (int c = 0; c < columns; c++) {
					cells[row][c].setSelected(((c == column) ? true : false));
					// Cells from 0 up to and including the chosen column are marked in cap range.
					// For example, column 3 marks columns 0 to 3 and clears the rest of that row.
					cells[row][c].setInCapRange(((c <= column) ? true : false));
				}
			break;
		}

		// Fire the grid selection event for the given cell.
		fireGridSelectionEvent(new GridSelectionEvent(this, cells[row][column], row, column));
	}


	/**
	 * Returns an IGridSelectable[] of all the selected cells in the given row.
	 * If a row number less than 0 or greater than total rows - 1 is passed
	 * then null is returned.
	 *
	 * @param row the row in the grid.
	 * @return an IGridSelectable[] of all the selected cells in the given row.
	 */
	public IGridSelectable[] getSelectedCells(int row) {

		// Make sure we are within the grid bounds.
		if ((row > rows - 1) || (row < 0)) {
			// Out-of-range rows give null. A valid row with nothing selected gives an empty array.
			return null;
		}

		// Collect the selected cells in the given row.
		ArrayList retList = new ArrayList();
		for (int c = 0; c < columns; c++) {
			if (cells[row][c].isSelected()) {
				retList.add(cells[row][c]);
			}
		}

		// Copy list to array.
		IGridSelectable[] retArray = new IGridSelectable[retList.size()];
		for (int i = 0; i < retList.size(); i++) {
			retArray[i] = (IGridSelectable)retList.get(i);
		}

		return retArray;
	}


	/**
	 * Deselect all selected cells.
	 */
	public void clearSelection() {

		// This fires no selection event and leaves the cap range flags as they are.
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				if (cells[r][c].isSelected()) {
					cells[r][c].setSelected(false);
				}
			}
		}
	}


	/**
	 * Sets the header for the given column to the string provided. The column
	 * cannot be less than zero or greater than total columns - 1. If no
	 * column headers exist yet, all other columns get empty headers.
	 *
	 * @param column the column; must be within column range.
	 * @param header the header value to be displayed.
	 */
	public void setHeaderForColumn(int column, String header) {

		if ((column > columns - 1) || (column < 0)) {
			return;
		}

		// Creating the labels lazily gives the other columns empty headers, so painting and the
		// preferred size now reserve the label band.
		if (columnLabels == null) {
			columnLabels = new GridLabelSelectable[columns];
			for (int i = 0; i < columnLabels.length; i++) {
				columnLabels[i] = new GridLabelSelectable("", SwingConstants.CENTER,
				SwingConstants.BOTTOM);
			}
		}
		columnLabels[column] = new GridLabelSelectable(header, SwingConstants.CENTER,
			SwingConstants.BOTTOM);
	}


	/**
	 * Sets the header for the given row to the string provided. The value of
	 * the row cannot be less than zero or greater than total rows - 1.
	 *
	 * @param row the row; must be within row range.
	 * @param header the new header value.
	 */
	public void setHeaderForRow(int row, String header) {

		if ((row > rows - 1) || (row < 0)) {
			return;
		}

		if (rowLabels == null) {
			rowLabels = new GridLabelSelectable[rows];
			for (int i = 0; i < rowLabels.length; i++) {
				rowLabels[i] = new GridLabelSelectable("", SwingConstants.RIGHT,
					SwingConstants.CENTER);
				rowLabels[i].setInsets(0, 0, 0, 4);
			}
		}
		rowLabels[row] = new GridLabelSelectable(header, SwingConstants.RIGHT,
			SwingConstants.CENTER);
		rowLabels[row].setInsets(0, 0, 0, 4);
	}


	/**
	 * Returns the header string for the given column.
	 *
	 * @param column the column.
	 * @return the header string for the given column.
	 */
	public String getHeaderForColumn(int column) {

		// Null is returned both when no labels exist and when the column is out of range.
		if ((columnLabels == null) || (column > columns - 1)
			|| (column < 0)) {
			return null;
		}

		return columnLabels[column].getText();
	}


	/**
	 * Returns the header string for the given row.
	 *
	 * @param row the row.
	 * @return the header string for the given row.
	 */
	public String getHeaderForRow(int row) {

		if ((rowLabels == null) || (row > rows - 1)
			|| (row < 0)) {
			return null;
		}

		return rowLabels[row].getText();
	}


	/**
	 * Sets the width and height of the each cell to the values passed.
	 *
	 * @param width the width of the cell.
	 * @param height the height of the cell.
	 */
	public void setCellSize(int width, int height) {

		// None of these setters revalidates or repaints. Callers must do so for the change to
		// show.
		this.cellWidth = width;
		this.cellHeight = height;
	}


	/**
	 * Sets the number of horizontal pixels between cells.
	 *
	 * @param space the space in pixels.
	 */
	public void setHorizontalSpacing(int space) {

		this.horizontalSpacing = space;
	}


	/**
	 * Sets the number of vertical pixels between cells.
	 *
	 * @param space the space in pixels.
	 */
	public void setVerticalSpacing(int space) {

		this.verticalSpacing = space;
	}


	/**
	 * Sets the width of row labels.
	 *
	 * @param width the width of the row labels.
	 */
	public void setRowLabelWidth(int width) {

		this.rowLabelWidth = width;
	}


	/**
	 * Sets the height of column labels.
	 *
	 * @param height the height of the column labels.
	 */
	public void setColumnLabelHeight(int height) {

		this.columnLabelHeight = height;
	}


	/**
	 * Sets the grid background color.
	 *
	 * @param background the grid background color.
	 */
	public void setGridBackground(Color background) {

		this.gridBackground = background;
	}


	/**
	 * Set wether a grid border will be drawn.
	 *
	 * @param draw true to draw, false no redraw the grid border.
	 */
	public void drawGridBorder(boolean draw) {

		this.drawGridBorder = draw;
	}


	/**
	 * Sets the border painted around the grid cells.
	 *
	 * @param border the grid border.
	 */
	public void setGridBorder(javax.swing.border.Border border) {

		this.gridBorder = border;
	}


	/**
	 * Adds a <code>GridSelectionListener</code> to the list of listeners.
	 *
	 * @param l the <code>GridSelectionListener</code> to add.
	 */
	public void addGridSelectionListener(GridSelectionListener l) {

		listenerList.add (GridSelectionListener.class, l);
	}


	/**
	 * Removes a <code>GridSelectionListener</code> from the list of listeners.
	 *
	 * @param l the <code>GridSelectionListener</code> to remove.
	 */
	public void removeGridSelectionListener(GridSelectionListener l) {

		listenerList.remove(GridSelectionListener.class, l);
	}


	/**
	 * Performs the grid selection event. All <code>GridSeletionListeners</code>
	 * will be notified.
	 *
	 * @param evt the <code>GridSelectionEvent</code> to perform.
	 */
	private void fireGridSelectionEvent(GridSelectionEvent evt) {

		Object[] listeners = listenerList.getListenerList();

		// EventListenerList stores pairs of listener class and listener, so the loop steps by 2.
		for (int i = 0; i < listeners.length; i+=2) {
			if (listeners[i] == GridSelectionListener.class) {
				((GridSelectionListener) listeners[i+1]).gridSelectionPerformed(evt);
			}
		}
	}


	/**
	 * Returns the preferred size of the grid.
	 *
	 * @return the preferred size of the grid.
	 */
	@Override
	public Dimension getPreferredSize() {

		// For example, 3 rows of 25 pixels with a spacing of 2 give 75 + 4 = 79 pixels before the
		// labels, insets and border are added.
		int height = (cellHeight * rows) + (verticalSpacing * (rows - 1));
		int width = (cellWidth * columns) + (horizontalSpacing * (columns - 1));
		if (rowLabels != null) {
			width += rowLabelWidth;
		}
		if (columnLabels != null) {
			height += columnLabelHeight;
		}

		// Account for any panel insets.
		Insets insets = this.getInsets();
		if (insets != null) {
			width += insets.left + insets.right;
			height += insets.top + insets.bottom;
		}

		// Account for any grid border insets.
		if (this.drawGridBorder) {
			Insets gridInsets = gridBorder.getBorderInsets(this);
			width += gridInsets.left + gridInsets.right;
			height += gridInsets.top + gridInsets.bottom;
		}

		return new Dimension(width, height);
	}


	/**
	 * Adjusts the given point for any row and column labels so that we
	 * will be able to accurately select from the grid cells with the mouse
	 *
	 * @param point the <code>Point</code>
	 */
	private void adjustMousePoint(Point point) {

		// The order of these steps mirrors the layout used in paint. The label band, the grid
		// border and the component border are all removed, so that (0, 0) becomes the top-left of
		// the first cell.
		if (rowLabels != null) {
			point.x -= rowLabelWidth;
		}
		if (columnLabels != null) {
			point.y -= columnLabelHeight;
		}
		if (drawGridBorder) {
			Insets gridInsets = gridBorder.getBorderInsets(this);
			point.x -= gridInsets.left;
			point.y -= gridInsets.top;
		}
		Border border = this.getBorder();
		if (border != null) {
			Insets borderInsets = border.getBorderInsets(this);
			if (null != borderInsets) {
				point.x -= borderInsets.left;
				point.y -= borderInsets.top;
			}

		}
	}


	/**
	 * Paints this <code>GridSelector</code>.
	 */
	@Override
	public void paint(Graphics g) {

		// The superclass paints first, so the component border and children sit under the grid
		// drawing.
		super.paint(g);

		// Get any insets of this component.
		Insets insets = new Insets(0, 0, 0, 0);
		Insets panelInsets = this.getInsets();
		if (panelInsets != null ) {
			insets.set(panelInsets.top, panelInsets.left, panelInsets.bottom, panelInsets.right);
		}

		// Get any grid border offsets.
		int offsetX = 0;
		int offsetY = 0;

		Insets gridInsets = gridBorder.getBorderInsets(this);
		if (gridInsets != null) {
			offsetX = gridInsets.left;
			offsetY = gridInsets.top;
		}

		// Get the preferred size and correct for any insets.
		Dimension size = this.getPreferredSize();
		size.width -= insets.left + insets.right;
		size.height -= insets.top + insets.bottom;

		// Account for any label widths.
		int labelOffset_x = 0;
		int labelOffset_y = 0;
		if (rowLabels != null) {
			labelOffset_x += rowLabelWidth;
		}
		if (columnLabels != null) {
			labelOffset_y += columnLabelHeight;
		}

		// Offsets needed to fill in disabled grid.
		int offset01_x = labelOffset_x;
		int offset01_y = labelOffset_y;

		Color c = g.getColor();

		// Draw the grid background color if it has been set.
		if (gridBackground != null) {
			g.setColor(gridBackground);
			g.fillRect(labelOffset_x, labelOffset_y, size.width - labelOffset_x - 1,
				size.height - labelOffset_y - 1);
		}

		// Draw the any grid border.
		g.setColor(c);
		if (drawGridBorder) {
			gridBorder.paintBorder(this, g, labelOffset_x + insets.left,
				labelOffset_y + insets.top,
				size.width - labelOffset_x , size.height - labelOffset_y);
		}

		g.setColor(c);

		//Paint the row and column labels.
		int x = insets.left;
		int y = insets.top;
		if (rowLabels != null) {
			int labelY = y + offsetY;
			if (columnLabels != null) {
				labelY += columnLabelHeight;
			}

			int cellY = 0;
			// The row label rectangles are computed once, at the first paint. Later changes to the
			// cell size, spacing or label width do not update them.
			if (tooltipLocations == null) {
				tooltipLocations = new Rectangle[rowLabels.length];
			}
			for (int i = 0; i < rows; i++) {
				cellY = labelY + (i * (cellHeight + verticalSpacing));
				rowLabels[i].paint(g, x, cellY, rowLabelWidth, cellHeight);

				if (tooltipLocations[i] == null) {
					tooltipLocations[i] = new Rectangle(x, cellY, rowLabelWidth,
						cellHeight);
				}
			}
		}
		if (columnLabels != null) {
			int labelX = x + offsetX;
			if (rowLabels != null) {
				labelX += rowLabelWidth;
			}
			for (int i = 0; i < columns; i++) {
				columnLabels[i].paint(g, labelX + (i * (cellWidth + horizontalSpacing)),
					y, cellWidth, columnLabelHeight);
			}
		}

		// Paint grid cells.
		if (drawGridBorder) {
			gridInsets = gridBorder.getBorderInsets(this);
			x += gridInsets.left;
			y += gridInsets.top;
		}
		if (rowLabels != null) {
			x += rowLabelWidth;
		}
		if (columnLabels != null) {
			y += columnLabelHeight;
		}

		for (int r = 0; r < rows; r++) {
			for (int c1 = 0; c1 < columns; c1++) {
				int pos_x = x + (c1 * cellWidth) + (c1 * horizontalSpacing);
				int pos_y = y + (r * cellHeight) + (r * verticalSpacing);
				cells[r][c1].paint(g, pos_x, pos_y, cellWidth, cellHeight);
			}
		}

		// Paint the gray grid overlay to indicate disabled state.
		if (!isEnabled) {
			// A translucent gray (alpha 64 of 255) dims the grid without hiding the cells.
			g.setColor(new Color(128, 128, 128, 64));
			g.fillRect(offset01_x, offset01_y, size.width - offset01_x - 1,
				size.height - offset01_y - 1);
		}
	}


	/**
	 * Sets the enabled state of the grid.
	 */
	@Override
	public void setEnabled(boolean enabled) {

		super.setEnabled(enabled);
		// The flag mirrors the enabled state, because the paint method and the mouse handlers read
		// the field.
		this.isEnabled = enabled;
	}


	/**
	 * Mouse event.
	 */
	public void mouseClicked(MouseEvent evt) {

		if (!isEnabled) {
			return;
		}
	}


	/**
	 * Mouse event.
	 */
	public void mousePressed(MouseEvent evt) {

		if (!isEnabled) {
			return;
		}

		// The button is recorded before the button-1 check, so a drag started with another button
		// is ignored in mouseDragged.
		mouseButton = evt.getButton();
		if (evt.getButton() != MouseEvent.BUTTON1) {
			return;
		}

		// Grab the click position.
		Point pos = evt.getPoint();

		// Correct for any grid offsets.
		this.adjustMousePoint(pos);

		// Sanity check on mouse position.
		int row = pos.y / (cellHeight + verticalSpacing);
		if (row * (cellHeight + verticalSpacing) > pos.y) {
			draggingRow = -1;
			return;
		}
		else if (row * (cellHeight + verticalSpacing) + cellHeight <= pos.y) {
			draggingRow = -1;
			return;
		}

		// The dragging row is cleared at the end of every press, so a press normally uses the
		// computed row.
		row = (draggingRow >= 0) ? draggingRow : row;
		if ((row < 0) || (row >= rows))
			return;
		row = Math.min(rows - 1, Math.max(0, row));

		// Sanity check on mouse position.
		int column = pos.x / (cellWidth + horizontalSpacing);
		if (column * (cellWidth + horizontalSpacing) > pos.x) {
			draggingRow = -1;
			return;
		}
		else if (column * (cellWidth + horizontalSpacing) + cellWidth <= pos.x) {
			draggingRow = -1;
			return;
		}

		// Sanity check on column range.
		if ((column < 0) || (column >= columns)) {
			return;
		}
		column = Math.min(columns - 1, Math.max(0, column));

		this.selectCell(row, column);
		this.repaint();

		draggingRow = -1;
	}


	/**
	 * Mouse event.
	 */
	public void mouseReleased(MouseEvent evt) {

		if (!isEnabled) {
			return;
		}

		// Clear any drag row.
		draggingRow = -1;
	}


	/**
	 * Mouse event.
	 */
	public void mouseEntered(MouseEvent evt) {

		if (!isEnabled) {
			return;
		}
	}


	/**
	 * Mouse event.
	 */
	public void mouseExited(MouseEvent evt) {

		if (!isEnabled) {
			return;
		}
	}


	/**
	 * Mouse motion event.
	 */
	public void mouseDragged(MouseEvent evt) {

		if (!isEnabled) {
			return;
		}

		// Only process the drag event for button1 drag.
		if (mouseButton != MouseEvent.BUTTON1) {
			return;
		}

		// Grab the drag position.
		Point pos = evt.getPoint();

		// Correct for any grid offsets.
		this.adjustMousePoint(pos);

		// No dragging in multi-select mode.
		if (selectionMode == MULTIPLE_SELECTION) {
			draggingRow = -1;
			return;
		}

		// Reset draggingRow on initial drag.
		if (draggingRow == -1) {

			// Sanity check on mouse position.
			int r = pos.y / (cellHeight + verticalSpacing);
			if (r * (cellHeight + verticalSpacing) > pos.y) {
				return;
			}
			else if (r * (cellHeight + verticalSpacing) + cellHeight <= pos.y) {
				return;
			}

			draggingRow = r;
		}

		if (draggingRow >= 0) {
			// Sanity check on mouse position.
			int column = pos.x / (cellWidth + horizontalSpacing);
			if (column * (cellWidth + horizontalSpacing) > pos.x) {
				return;
			}
			else if (column * (cellWidth + horizontalSpacing) + cellWidth <= pos.x) {
				return;
			}

			// Sanity check on column range.
			if ((column < 0) || (column >= columns)) {
				return;
			}
			column = Math.min(columns - 1, Math.max(0, column));

			this.selectCell(draggingRow, column);
			this.repaint();
		}
	}


	/**
	 * Returns the tool tip location based on the current mouse motion point.
	 *
	 * @return the tool tip location.
	 */
	public Point getToolTipLocation(MouseEvent evt) {

		return tooltipLocation;
	}


	/**
	 * Creates a tool tip for this <code>GridSelector</code>.
	 *
	 * @return this <code>GridSelector</code>'s tool tip.
	 */
	public JToolTip createToolTip() {

		JLabel label = new JLabel(tooltipText, null, SwingConstants.LEFT);
		tooltip = new RoundedLabelToolTip(label);
		tooltip.setComponent(this);

		return tooltip;
	}


	/**
	 * Mouse motion event.
	 */
	public void mouseMoved(MouseEvent evt) {

		if (!isEnabled) {
			return;
		}

		Point pos = evt.getPoint();

		// Set tool tip text.
		tooltipText = "";
		// Hovering inside a cached row label rectangle that is wider than the label width shows
		// that row's text. Otherwise any visible tool tip is hidden.
		if ((tooltipLocations != null) && (rowLabels != null)) {
			Rectangle r0 = null;
			for (int i = 0; i < tooltipLocations.length; i++) {
				r0 = tooltipLocations[i];

				// Display the row label if it is truncated.
				if ((pos.x > r0.x) && (pos.x < r0.x + r0.width)
					&& (pos.y > r0.y) && (pos.y < r0.y + r0.height)
					&& (r0.width > rowLabelWidth)) {

					tooltipLocation = r0.getLocation();
					tooltipText = rowLabels[i].getText();
					if (tooltip != null) {
						tooltip.setText(rowLabels[i].getText());
					}
					// Ctrl+F1 triggers the Swing tool tip display.
					this.dispatchEvent(new KeyEvent(this, KeyEvent.KEY_PRESSED, 0,
						KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED));
					return;
				}
			}

			tooltipText = "";
			if ((tooltip != null) && (tooltip.isVisible())) {
				tooltip.setVisible(false);
			}
		}
	}
}
