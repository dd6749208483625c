package onyx.mediamanager.steps;

import java.text.NumberFormat;

import javax.swing.table.AbstractTableModel;

import onyx.printer.ColorMatch;

/**
 * This class is reponsible for the secondary table that displays all of the
 * match information for each color match.  It displays the name of the color
 * and the resulting delta E for that (ColorMatch data structure).  This model
 * is linked to the ColorMatchCellRenderer, which renders the actual machted
 * colors.
 */
class ColorMatchDisplayModel extends AbstractTableModel
{
    final GamutReportStep reportStep;
    private String[] columnNames;
    private NumberFormat nf;

    /**
     * This model reads the step's colorMatchList live, so the row count follows it after each
     * update().
     */
    ColorMatchDisplayModel(GamutReportStep step)
    {
        reportStep = step;

        // The second header is a literal and is not taken from the localized strings.
        columnNames = new String[] { reportStep.getString("color_name"), "CIEDE2000", };

        nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(1);
        nf.setMinimumFractionDigits(1);
    }

    public void update()
    {
        fireTableDataChanged();
    }

    /**
	 * Get the number of rows in the match table.
	 */
	public int getRowCount()
	{
        return reportStep.colorMatchList.size();
	}

	/**
	 * Get the number of columns in the table.
	 */
	public int getColumnCount()
	{
        return columnNames.length;
	}

	/**
	 * Get the name of the specified column.
	 */
	public String getColumnName( int col )
	{
        return columnNames[col];
	}

    /**
	 * Return whether or not the specified cell can be edited.
	 */
	public boolean isCellEditable( int row, int col )
	{
        return false;
	}

	/**
	 * Retrieve the value at the specified row/column.
	 */
	public Object getValueAt( int row, int col )
	{
        if ( col == 0 )
            return reportStep.colorMatchList.get(row);
         
        else if ( col == 1 )
        {
            // The delta E value is shown with exactly one decimal, so 3.14 displays as "3.1".
            return nf.format(reportStep.colorMatchList.get(row).getCIEDE2000());
        }
        return null;
	}
}
