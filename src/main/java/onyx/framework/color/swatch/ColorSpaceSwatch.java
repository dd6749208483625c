package onyx.framework.color.swatch;

import java.awt.color.ColorSpace;

import onyx.framework.color.colorspace.OnxColor;
import onyx.framework.controls.gridselector.GridColorSelectable;

/**
 * Ramp swatch of a color space: one row per colorant, named after it, and one column per step.
 * The patch in column c of row r has colorant r at (c + 1) / columns and every other colorant
 * at 0, so 20 columns run from 5 to 100 percent.
 */
public class ColorSpaceSwatch extends BasicSwatch {

    private final ColorSpace colorSpace;

    public ColorSpaceSwatch(ColorSpace colorSpace, int columns, String[] columnHeaders) {
        this.colorSpace = colorSpace;
        // One row per component, so row r's header and ramp both refer to colorant r.
        this.rows = colorSpace.getNumComponents();
        setColumns(columns, columnHeaders);

        String[] names = new String[rows];
        for (int r = 0; r < rows; r++) {
            names[r] = colorSpace.getName(r);
        }
        setRowHeaders(names);

        patches = new GridColorSelectable[rows][columns];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                patches[r][c] = new GridColorSelectable(new OnxColor(colorSpace, components(r, c), 1f));
            }
        }
    }

    private float[] components(int row, int column) {
        float[] comp = new float[colorSpace.getNumComponents()];
        // Row 2, column 9 of a 20-column swatch gives colorant 2 at 0.5 and every other colorant
        // at 0.
        comp[row] = (column + 1) / (float) columns;
        return comp;
    }

    public ColorSpace getColorSpace() {
        return colorSpace;
    }

    /**
     * The components (0..1) of a patch.
     * @param column the column
     * @param row the row
     * @param visibleIndex true if row counts the visible rows only, false if it counts all rows
     */
    public float[] getColorComponentsAt(int column, int row, boolean visibleIndex) {
        int r = row;
        // Without a visible-row list the index already counts all rows.
        if (visibleIndex && visibleRowList != null) {
            // Stays -1 if fewer rows are visible than the index asks for, and components then
            // throws ArrayIndexOutOfBoundsException.
            r = -1;
            for (int i = 0, seen = -1; i < rows; i++) {
                if (isRowVisible(i) && ++seen == row) {
                    r = i;
                    break;
                }
            }
        }
        return components(r, column);
    }
}
