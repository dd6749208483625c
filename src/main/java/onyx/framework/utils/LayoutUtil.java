/*
 * Helpers for SpringLayout grids and centered panels. makeCompactGrid treats the parent's children
 * as row-major cells, gives every column the width of its widest cell and every row the height of
 * its tallest, and then pins the parent's south and east edges to the grid's far edges. It needs
 * at least rows*cols children. If the layout isn't a SpringLayout, it prints to standard error and
 * returns without changing anything.
 */
package onyx.framework.utils;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Spring;
import javax.swing.SpringLayout;

import onyx.framework.controls.TransPanel;

public class LayoutUtil {

    public static void makeCompactGrid(Container parent,
                                       int rows, int cols,
                                       int initialX, int initialY,
                                       int xPad, int yPad) {
        SpringLayout layout;
        try {
            layout = (SpringLayout) parent.getLayout();
        } catch (ClassCastException exc) {
            System.err.println("The first argument to makeCompactGrid must use SpringLayout.");
            return;
        }

        //Align all cells in each column and make them the same width.
        Spring x = Spring.constant(initialX);
        // x holds each column's left edge, which is initialX plus the width and xPad of every
        // earlier column. With initialX 6, widths 50 and 80 and xPad 4, the columns start at 6 and
        // 60.
        for (int c = 0; c < cols; c++) {
            Spring width = Spring.constant(0);
            for (int r = 0; r < rows; r++) {
                width = Spring.max(width,
                    getConstraintsForCell(r, c, parent, cols).
                    getWidth());
            }
            for (int r = 0; r < rows; r++) {
                SpringLayout.Constraints constraints =
                        getConstraintsForCell(r, c, parent, cols);
                constraints.setX(x);
                constraints.setWidth(width);
            }
            x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
        }

        //Align all cells in each row and make them the same height.
        Spring y = Spring.constant(initialY);
        for (int r = 0; r < rows; r++) {
            Spring height = Spring.constant(0);
            for (int c = 0; c < cols; c++) {
                height = Spring.max(height,
                    getConstraintsForCell(r, c, parent, cols).
                    getHeight());
            }
            for (int c = 0; c < cols; c++) {
                SpringLayout.Constraints constraints =
                        getConstraintsForCell(r, c, parent, cols);
                constraints.setY(y);
                constraints.setHeight(height);
            }
            y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
        }

        //Set the parent's size.
        SpringLayout.Constraints pCons = layout.getConstraints(parent);
        // After the loops, x and y sit one pad beyond the last column and row, so the parent's
        // east and south edges include a trailing xPad and yPad.
        pCons.setConstraint(SpringLayout.SOUTH, y);
        pCons.setConstraint(SpringLayout.EAST, x);
    }

    /* Used by makeCompactGrid. */
    private static SpringLayout.Constraints getConstraintsForCell(
                                                int row, int col,
                                                Container parent,
                                                int cols) {
        SpringLayout layout = (SpringLayout) parent.getLayout();
        // Row-major index, so cell (1,2) in a 3-column grid is child 5.
        Component c = parent.getComponent(row * cols + col);
        return layout.getConstraints(c);
    }
    /**
     * Glue on both sides shares the spare width evenly, which keeps the component centered; a null
     * component gives an empty panel.
     */
    public static JPanel createCenteredPanel(JComponent component){
        JPanel pane = new TransPanel();
        pane.setLayout(new BoxLayout(pane, BoxLayout.X_AXIS));
        if(component != null){
            pane.add(Box.createHorizontalGlue());
            pane.add(component);
            pane.add(Box.createHorizontalGlue());
        }
        return pane;
    }
}
