package onyx.framework.color.swatch;

import onyx.framework.controls.gridselector.GridColorSelectable;

/**
 * A grid of color patches with row and column headers, as a GridSelector shows it.
 */
public interface ISwatch {

    /**
     * Indexed by row first, as ColorSpaceSwatch builds its patches.
     */
    GridColorSelectable[][] getGridPatches();

    String[] getRowHeaders();

    String[] getColumnHeaders();

    int getRowCount();

    int getColumnCount();
}
