/*
 * Base for swatches that keep a rows-by-columns grid of selectable color patches, row and column
 * header labels, and an optional list of visible row indices. When that list is set,
 * getGridPatches, getRowHeaders and getRowCount report only those rows, packed together in
 * ascending grid order; when it is null every row counts as visible. A subclass must set rows
 * before calling setRowHeaders.
 */
package onyx.framework.color.swatch;

import java.util.ArrayList;
import java.util.Arrays;

import onyx.framework.controls.gridselector.GridColorSelectable;

/**
 * <p>
 * This is the base implementation of ISwatch. 
 *
 */
public abstract class BasicSwatch implements ISwatch {
    /**
     * This is a 2 dimensional grid of GridColorSelectable objects.
     */
    protected GridColorSelectable[][] patches;

    /**
     * The labels for the generated row headers.
     *
     */
    protected String[] rowHeaders;
    /**
     * One label per column, sized by setColumns together with the column count.
     */
    protected String[] columnHeaders;

    /**
     * This is the number of rows in the swatch.
     */
    protected int rows;
    /**
     * This is the number of columns in the swatch.
     */
    protected int columns;

    /**
     * Indices into the full grid; null means every row is visible.
     */
    protected ArrayList<Integer> visibleRowList;

    public GridColorSelectable[][] getGridPatches() {
        if (visibleRowList != null) {
            // The outer loop walks grid rows in ascending order, so the result follows grid order,
            // not list order: with rows 4 and a list of [3, 1], row 0 is patches[1] and row 1 is
            // patches[3].
            GridColorSelectable[][] visiblePatches = new GridColorSelectable[getRowCount()][getColumnCount()];
            int index = 0;
            for (int x = 0; x < rows; x++) {
                if (visibleRowList.contains(x)) {
                    for (int y = 0; y < columns; y++) {
                        visiblePatches[index][y] = patches[x][y];
                    }
                    index++;
                }
            }
            return visiblePatches;
        } else {
            return patches;
        }
    }

    public String[] getRowHeaders(){
        if (visibleRowList != null) {
            String[] visibleHeaders = new String[getRowCount()];
            int index = 0;
            for (int x = 0; x < rows; x++) {
                if (visibleRowList.contains(x)) {
                    visibleHeaders[index++] = rowHeaders[x];
                }
            }
            return visibleHeaders;
        } else {
            return rowHeaders;
        }
    }

    /**
     * The asserts run only with -ea; only the first rows entries are copied, so rows must be set
     * first.
     */
    public void setRowHeaders(String[] rowHeaders) {
        assert rowHeaders != null;
        assert rowHeaders.length == rows;
        this.rowHeaders = new String[this.rows];
        for (int i=0; i<this.rows; i++) {
            this.rowHeaders[i] = rowHeaders[i];
        }
    }

    public void setColumns(int number, String[] columnHeaders) {
        assert columnHeaders != null;
        assert columnHeaders.length == number;
        this.columns = number;
        this.columnHeaders = new String[number];

        for (int i=0; i< number; i++) {
            this.columnHeaders[i] = columnHeaders[i];
        }
    }

    public String[] getColumnHeaders() {
        return columnHeaders;
    }

    public int getRowCount() {
        if (visibleRowList == null) {
           return rows;
        } 
        return visibleRowList.size();
    }

    public int getColumnCount() {
        return columns;
    }
    public void setVisibleRows(ArrayList<Integer> visibleRows) {
        // Null or empty input is ignored, so a list set earlier stays in force and cannot be
        // cleared through this method.
        if ((visibleRows == null) || (visibleRows.size() == 0)) {
            return;
        }
        Arrays.sort(visibleRows.toArray());
        // Copies the caller's list so later changes to it do not affect this swatch.
        visibleRowList = new ArrayList<Integer>(visibleRows);
    }
    public boolean isRowVisible(int rowIndex) {
        if (visibleRowList == null) {
            return true;
        }
        return visibleRowList.contains(new Integer(rowIndex));
    }
}
