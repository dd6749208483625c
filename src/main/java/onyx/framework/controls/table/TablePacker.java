package onyx.framework.controls.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Sizes each column of a table to its widest cell (and, if asked, its header) plus a margin.
 */
public class TablePacker
{
    private final int margin;
    private final boolean useHeader;

    /**
     * @param margin pixels added to each column's width
     * @param useHeader whether the header's width counts
     */
    public TablePacker(int margin, boolean useHeader)
    {
        this.margin = margin;
        this.useHeader = useHeader;
    }

    public void pack(JTable table)
    {
        for (int c = 0; c < table.getColumnCount(); c++)
        {
            TableColumn column = table.getColumnModel().getColumn(c);
            int width = 0;
            if (useHeader && table.getTableHeader() != null)
            {
                TableCellRenderer r = column.getHeaderRenderer();
                if (r == null)
                    r = table.getTableHeader().getDefaultRenderer();
                Component comp = r.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, c);
                width = comp.getPreferredSize().width;
            }
            for (int row = 0; row < table.getRowCount(); row++)
            {
                Component comp = table.prepareRenderer(table.getCellRenderer(row, c), row, c);
                width = Math.max(width, comp.getPreferredSize().width);
            }
            width += margin;
            column.setPreferredWidth(width);
            column.setWidth(width);
        }
    }
}
