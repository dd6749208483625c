package onyx.mediamanager.steps;

import java.text.NumberFormat;

import javax.swing.table.AbstractTableModel;

class GamutTableModel extends AbstractTableModel
{
    final GamutReportStep reportStep;
    private String[] columnNames;
    private NumberFormat nf;

    GamutTableModel(GamutReportStep step)
    {
        reportStep = step;

        columnNames = new String[] { reportStep.getString("gamut_color_region"),
                                   reportStep.getString("gamut_volume") };

        // Volumes are on a 0 to 100 scale and are divided by 100 before percent formatting. A
        // value of 42.5 displays as "42.5%".
        nf = NumberFormat.getPercentInstance();
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(1);
        nf.setMinimumIntegerDigits(1);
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
        // This is zero while no profile is loaded, because updateData() leaves gamutRegionList
        // empty in that case.
        return reportStep.gamutRegionList.size();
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

    public Object getValueAt( int row, int col )
	{
        if ( col == 0 )
            return reportStep.gamutRegionList.get(row).regionName;

        else if ( col == 1 )
        {
            return nf.format(reportStep.gamutRegionList.get(row).volume/100.0);
        }
        return null;
	}
}
