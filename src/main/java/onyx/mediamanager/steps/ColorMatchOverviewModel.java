package onyx.mediamanager.steps;

import java.text.NumberFormat;

import javax.swing.table.AbstractTableModel;

import onyx.printer.DeltaE.Category;

/**
 * This table model contains all statistic summary data for all process
 * colors and each delta E range.  The table model has eight rows as
 * follows:
 *
 *  0. Shadow
 *  1. Midtone
 *  2. Highlight
 *  3. Coated
 *  4. Uncoated
 *  5. Process Coated
 *  6. Other
 *  7. Total
 *
 * The table consists of six columns: the first cotains the particular grouping
 * that the statistics correpond to.  The second contains the count and the
 * third the average delta E for all process colors that correspond to that
 * row.  The rest of the columns represent statistical information with
 * respect to the number of process color matches that have a delta E less
 * than some value.
 */
class ColorMatchOverviewModel extends AbstractTableModel
{
	final GamutReportStep reportStep;
	private String[] columnNames;

	private static final int COL_GROUP = 0;
	private static final int COL_COUNT = 1;
	private static final int COL_AVERAGE = 2;
	private static final int COL_DELTAE_2 = 3;
	private static final int COL_DELTAE_5 = 4;
	private static final int COL_DELTAE_10 = 5;

	private NumberFormat nf;
	/**
	 * The row order is fixed by this array. It must match the row layout described in the class
	 * comment, and getRowCount() follows its length.
	 */
	final private Category[] categories =
	{
		Category.SHADOWS,
		Category.MIDTONES,
		Category.HIGHLIGHTS,
		Category.COATED,
		Category.UNCOATED,
		Category.PROCESS_COATED,
		Category.OTHER,
		Category.TOTAL,
	};

	ColorMatchOverviewModel( GamutReportStep step )
	{
		reportStep = step;

		columnNames = new String[] 
		              {
							reportStep.getString("group"),
							reportStep.getString("count"),
							reportStep.getString("average"),
							"DeltaE < 2",
							"DeltaE < 5",
							"DeltaE < 10",
					  };

		// Percent formatting multiplies by 100, so values given on a 0 to 100 scale are divided by
		// 100 first. For example 87.25 is shown as "87.25%", and 50 is shown as "50.0%".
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
		return categories.length;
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
		// Out-of-range rows return null and do not throw.
		if ( row < 0 || row >= categories.length )
		{
			return null;
		}

		// Every cell is blank until a profile is loaded, but the row count stays at eight.
		if ( reportStep.profileInfo == null )
		{
			return null;
		}

		// Extract the statistical information relating to the process color
		// group for the current row.  Each row corresponds to a color match
		// and available statistics.  Certain columns correspond to this data.
		if ( col == COL_GROUP )
		{
			return categories[row].toString();
		}

		else if ( col == COL_COUNT )
		{
			// The count and average are returned raw and are not formatted like the percentage
			// columns.
			return reportStep.profileInfo.getCount(categories[row]);
		}

		else if ( col == COL_AVERAGE )
		{
			return reportStep.profileInfo.getAverage(categories[row]);
		}

		else if ( col == COL_DELTAE_2 )
		{
			return nf.format(reportStep.profileInfo.getLessThan2(categories[row]) / 100.0);
		}

		else if ( col == COL_DELTAE_5 )
		{
			return nf.format(reportStep.profileInfo.getLessThan5(categories[row]) / 100.0);
		}

		else if ( col == COL_DELTAE_10 )
		{
			return nf.format(reportStep.profileInfo.getLessThan10(categories[row]) / 100.0);
		}

		return null;
	}
}
