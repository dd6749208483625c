/*
 * Read-only table model that lists the printer's page sizes by name, width and height, formatting
 * each size in centimetres or inches according to the owning step's metric and precision settings.
 * Rows come from the step's pageSizes list, which this model fills and sorts when it is
 * constructed, so a table row index is an index into that list.
 */
package onyx.mediamanager.steps;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;

import javax.swing.table.DefaultTableModel;

import onyx.framework.utils.UnitConvert;
import onyx.mediamanager.MediaManagerApp;
import onyx.printer.PageSize;

class EditPageSizeMarginsStep$MarginsTableModel extends DefaultTableModel
{
    private static final int COL_NAME = 0;
    private static final int COL_WIDTH = 1;
    private static final int COL_HEIGHT = 2;
    private String columnNames[];
    final EditPageSizeMarginsStep step;

    public EditPageSizeMarginsStep$MarginsTableModel(EditPageSizeMarginsStep editpagesizemarginsstep)
    {
        super();
        columnNames = (new String[] {
            StepUtils.getString("page_size_name"), StepUtils.getString("width"), StepUtils.getString("height")
        });
        step = editpagesizemarginsstep;
        // Fills the step's list from the active printer and sorts it in PageSize's natural order.
        // stateChanged looks up the selected row in this same list, so this order must match the
        // rows shown.
        step.pageSizes = new ArrayList<>(MediaManagerApp.getActivePrinter().getAllPageSizes());
        Collections.sort(step.pageSizes);
    }

    public String getColumnName(int col)
    {
        if(columnNames == null)
        {
            return "";
        } else
        {
            return columnNames[col];
        }
    }

    public int getColumnCount()
    {
        return columnNames != null ? columnNames.length : 0;
    }

    public int getRowCount()
    {
        // Zero rows until the step and its list exist.
        return step != null && step.pageSizes != null ? step.pageSizes.size() : 0;
    }

    public boolean isCellEditable(int row, int col)
    {
        // Every cell is read-only; margins are edited through the step's spinners instead.
        return false;
    }

    public Object getValueAt(int row, int col)
    {
        PageSize ps = step.pageSizes.get(row);
        if(ps == null)
        {
            return null;
        }
        java.awt.Dimension d = ps.getPaperSize();
        // The format is rebuilt from precision on each call, so a settings change shows on the
        // next repaint. Example: precision 2 gives "%.02f %s", which prints two decimals.
        String marginsfmt = (new StringBuilder()).append("%.0").append(step.precision).append("f %s").toString();
        switch(col)
        {
        case 0:
            return ps.getName();

        case 1:
        case 2:
            StringBuffer sb = new StringBuffer();
            java.util.Formatter formatter = new Formatter(sb);
            double dval;
            String units;
            if(step.metric)
            {
                // Example with metric on: a width of 21590 divided by 1000 is 21.59, shown as
                // "21.6 cm" at precision 1.
                dval = col != 1 ? (double)d.height / 1000D : (double)d.width / 1000D;
                units = "cm";
            } else
            {
                // In the non-metric case the value goes through UnitConvert.mm2inches and is
                // labelled with an inch mark.
                dval = UnitConvert.mm2inches(col != 1 ? d.height : d.width);
                units = "\"";
            }
            formatter.format(marginsfmt, new Object[] {
                Double.valueOf(dval), units
            });
            formatter.close();
            return sb.toString();
        }
        return super.getValueAt(row, col);
    }
}
