package onyx.mediamanager.steps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import onyx.framework.controls.table.BasicCheckBoxTableModel;
import onyx.mediamanager.MediaManagerApp;
import onyx.printer.IPrinter;
import onyx.printer.PageSize;

	/**
	 * Class for the table of page sizes
	 */
	public class BasicSettingsStep$PageSizesStep$PageSizeTableModel extends BasicCheckBoxTableModel {

		/** the enabled page sizes from the Printer capabilities */
		private ArrayList<PageSize> printerPageSizes;

		/** the enabled page sizes from the IMedia */
		private Collection<PageSize> mediaPageSizes;

		/** constant value for the enable column */
		private static final int COL_ENABLE = 0;

		/** constant value for the name column */
		private static final int COL_NAME = 1;

		/** String array for the column names */
		private String[] columnNames = {"", BasicSettingsStep.getString("page_size_name")};
		final BasicSettingsStep$PageSizesStep pageSizesStep;
		
		/**
		 * The constructor for the PageSizeTableModel.  It loads the printer page sizes
		 * and the media page sizes into the model and sets the boolean value list.
		 * 
		 * @param pageSizesStep   The page sizes step whose media is used
		 */
		BasicSettingsStep$PageSizesStep$PageSizeTableModel(BasicSettingsStep$PageSizesStep pageSizesStep) {
			super();
			this.pageSizesStep = pageSizesStep;
			// Get the active printer
			IPrinter ap = MediaManagerApp.getActivePrinter();


			if (ap != null) {
				// Get printer page sizes
				printerPageSizes = new ArrayList<PageSize>(ap.getEnabledPageSizes());
				Collections.sort(printerPageSizes);
			} else {
				printerPageSizes = new ArrayList<PageSize>();
			}

			// Sized to the printer's page sizes when no backup of checked rows exists yet.
			if (pageSizesStep.settings.savedPageRows == null) {
				pageSizesStep.settings.savedPageRows = new boolean[printerPageSizes.size()];
			}

			// Set the page sizes loaded in from the media
			if (pageSizesStep.settings.media == null || 
					pageSizesStep.settings.media.getPageSizes() == null || 
					pageSizesStep.settings.media.getPageSizes().isEmpty()) {
				// When the media has no page sizes, all printer sizes count as used, so every row
				// starts checked.
				mediaPageSizes = new ArrayList<PageSize>();
				for (PageSize ps : printerPageSizes)
					mediaPageSizes.add(ps);
			} else {
				mediaPageSizes = pageSizesStep.settings.media.getPageSizes();
			}
			if (mediaPageSizes instanceof List) {
				Collections.sort((List) mediaPageSizes);
			}

			// initialize the boolean arraylist
			for (PageSize ps: printerPageSizes) {
				// is this page size been used?
				if (mediaPageSizes.contains(ps))
					boolVals.add(true);
				else
					boolVals.add(false);
			}
		}

		/** {@inheritDoc} */
		public String getColumnName(int col){
			return columnNames[col];
		}

		/**{@inheritDoc}  */
		public int getColumnCount(){
			return columnNames.length;
		}

		/** {@inheritDoc} */
		public boolean isCellEditable(int rowIndex, int columnIndex) {

			boolean isEditable = false;

			switch (columnIndex) {
			case COL_ENABLE:
				isEditable = true;
				break;
			case COL_NAME : 
				isEditable = false;
				break;
			default :
				isEditable = false;
			}
			return isEditable;
		}

		/** {@inheritDoc}  */
		public void setValueAt(Object val, int row, int col) {
			switch (col) {
			case COL_ENABLE:
				boolean check = (Boolean) val;
				boolVals.set(row, (Boolean) val);
				PageSize ps = printerPageSizes.get(row);
				if (check && !mediaPageSizes.contains(ps)) {
					mediaPageSizes.add(ps);
					if(mediaPageSizes.size() == printerPageSizes.size()) {
						//If they are the same, we don't want to save off the data.
						for(PageSize size :mediaPageSizes) {
							pageSizesStep.settings.media.removePageSize(size);
						}
					} else {
						pageSizesStep.settings.media.addPageSize(ps);
					}
				} else if(!check && mediaPageSizes.contains(ps)){
					//Remove it
					mediaPageSizes.remove(ps);
					// e.g. 5 printer sizes and one unchecked leaves 4: all 4 are written before
					// the unchecked one is removed.
					if(mediaPageSizes.size() == printerPageSizes.size()-1) {
						for(PageSize size:mediaPageSizes) {
							pageSizesStep.settings.media.addPageSize(size);
						}
					}
					pageSizesStep.settings.media.removePageSize(ps);
				} 
				break;
			}
		}

		/** {@inheritDoc}  */
		public Object getValueAt(int row, int col) {
			Object itemAtPos = null;
			switch (col) {
			case COL_ENABLE:
				itemAtPos = boolVals.get(row);
				break;
			case COL_NAME :
				PageSize ps = printerPageSizes.get(row);
				itemAtPos = ps.getName();
				break;

			}
			return itemAtPos;
		}
	}
