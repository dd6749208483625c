package onyx.core.source.variabledata;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import onyx.core.source.ISourcePage;
import onyx.core.source.ISourceToolUtilities;
import onyx.core.source.SourceRenderHint;
import onyx.core.source.variabledata.IWizardComponent.VariableDataWizardResult;
import onyx.core.source.variabledata.IWizardComponent.VariableDataWizardResult.ImportChoice;
import onyx.core.source.variabledata.IWizardComponent.VariableDataWizardResult.ImportColumn;
import onyx.core.source.variabledata.csv.CSVFileReader;
import onyx.core.source.variabledata.ui.ISelectionChangedListener;
import onyx.core.source.variabledata.ui.PreviewPanel;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.ProgressStatusPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.FileType;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.UnitConvert;

public class VariableDataDialog {
	VariableDataUi dialog;
	ISourcePage page;
	IVariableDataSet dataSet;
	final JTable table;
	ISourceToolUtilities toolUtilities;
	
	/**
	 * Constructor for this class.
	 * Initializes all the member variables.
	 * @param parent parent of this dialog.
	 * @param page page used for getting the preview image.
	 * @param toolUtilities tool utilities interface
	 */
	public VariableDataDialog(final JComponent parent, ISourcePage page, ISourceToolUtilities toolUtilities) {
		this.page = page;
		this.toolUtilities = toolUtilities;
		// Edits are made on a copy so cancelling leaves the page data untouched; the copy is
		// written back only on accept in show.
		dataSet = this.page.getVariableData();
		dataSet = dataSet.getCopy();
		///add one column if no columns exist yet and make its width and height equal to one inch
		if (dataSet.getColumnCount() < 1){
			addColumn(IVariableDataFactory.Type.text, true);
			int oneInch = UnitConvert.inches2mm(1d);
			// The first column gets a one inch placement instead of the half inch set by
			// addColumn.
			dataSet.setPlacement(dataSet.getColumnCount() - 1, new Rectangle(0, 0, oneInch, oneInch), true);
		}
		
		table = new VariableDataSetTable(dataSet);
		dialog = new VariableDataUi(parent);

		//make sure that the table will only select one cell at a time
		table.setColumnSelectionAllowed(true);
		table.setRowSelectionAllowed(true);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Selects the top-left cell so the preview and table start in step with
		// previewPanel.setSelectedData(0, 0).
		table.changeSelection(0, 0, false, false);
		//add listener to preview in case the user clicks on the preview
		//and to table in case the user selects a cell in the table
		ISelectionChangedListener previewListener = new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(int newX, int newY) {
				//change selection in the table to the new selected cell
				table.changeSelection(newX, newY, false, false);
			}
		};
		dialog.previewPanel.addPreviewListener(previewListener);
		
		ListSelectionListener selectionListener = new ListSelectionListener() {
			
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Waits for the final event of a drag so the preview is updated once per
				// selection.
				if (e.getValueIsAdjusting()){
					return;
				}
				int row = table.getSelectedRow();
				int col = table.getSelectedColumn();
				// Selection can be -1 on either axis while the table is empty or being rebuilt.
				if (col >= 0 && row >= 0){
					dialog.previewPanel.setSelectedData(row, col);
				}
			}
		};
		table.getSelectionModel().addListSelectionListener(selectionListener);
		// Both models are listened to because a column-only change does not fire on the row
		// selection model.
		table.getColumnModel().getSelectionModel().addListSelectionListener(selectionListener);
	}
	
	/**
	 * This method is called to make the dialog visible to the user and at the same time disable the parent.
	 * When the user clicks on the OK button the page data is updated.
	 */
	public void show(boolean val){
		// Dialog is modal, so this returns only after accept or cancel.
		dialog.display(val);
		if (dialog.getCancel()){
			return;
		}
		page.setVariableData(dataSet);
		dialog.previewPanel.cleanup();
	}
	
	/**
	 * Adds a column to the dataset with a half inch placement. Keeps the
	 * previously selected cell selected.
	 * @param type
	 * @param formatBased 
	 */
	final void addColumn(IVariableDataFactory.Type type, boolean formatBased) {
		if (dataSet != null) {
			
			int selectedCol = 0;
			int selectedRow = 0;
			// table is null when called from the constructor before the table exists.
			if (table != null) {
				selectedCol = table.getSelectedColumn();
				selectedRow = table.getSelectedRow();
			}
			
			dataSet.addColumn(type, formatBased);
			int inch = UnitConvert.inches2mm(.5d);
			dataSet.setPlacement(dataSet.getColumnCount() - 1, new Rectangle(0, 0, inch, inch), formatBased);
			
			if (table != null) {
				// Restores the old cell because adding a column can reset the table selection.
				table.changeSelection(selectedRow, selectedCol, false, false);
			}
		}
	}
	
	/**
	 * Removes the column at the index col. Makes the cell to the left selected,
	 * or the first column if there is none to the left. Keeps the row of the
	 * previously selected cell.
	 * @param col
	 */
	final void removeColumn(int col) {
		int selectedRow = table.getSelectedRow();
		// A -1 column (nothing selected) removes nothing but still resets the selection.
		if (dataSet != null && col > -1) {
			dataSet.removeColumn(col);
		}
		int selectedCol = col - 1;
		if (selectedCol < 0) {
			selectedCol = 0;
		}
		table.changeSelection(selectedRow, selectedCol, false, false);
	}
	
	/**
	 * Fills the specified column with the given String[]. Starts from
	 * row 0 and goes down to the end of the data and makes sure not to override any of the existing data.
	 * @param data
	 * @param column
	 */
	private void fillColumn(String[] data, int column) {
		if (dataSet == null || dataSet.getColumnCount() <= column || data == null || data.length == 0) {
			return;
		}
		int row = 0;
		for (int i = 0; i < data.length; i++) {
			boolean blank = false;
			//if we haven't found a blank yet
			while (!blank) {
				//check if we've found a blank
				String cur = dataSet.getValue(column, row);
				if (cur == null || cur.equals("")) {
					dataSet.setValue(column, row, data[i], false);
					blank = true;
				}
				//go to the next row
				row++;
			}
		}
	}
	
	/**
	 * Finds the left most column that has the type of type, starting from the first column,
	 * and fills it with data.
	 * @param data
	 * @param type
	 */
	private void findAndFillColumn(String[] data, IVariableDataFactory.Type type) {
		if (dataSet == null || dataSet.getColumnCount() == 0 || data == null || data.length == 0) {
			return;
		}
		for (int col = 0; col < dataSet.getColumnCount(); col++) {
			IVariableDataFactory.Type curData = dataSet.getType(col);
			// Only the leftmost column of the matching type is filled; later matching columns are
			// never used.
			if (curData.equals(type)) {
				fillColumn(data, col);
				return;
			}
		}
	}
	
	/**
	 * Finds the left most column that has the type of type.
	 * calls fillColumn with found column. If cannot find colum then call other findAndFillColumn
	 * without startCol property. Starts looking at startCol not at startCol + 1.
	 * @param data
	 * @param type
	 * @param startCol
	 */
	final void findAndFillColumn(String[] data, IVariableDataFactory.Type type, int startCol) {
		int columns = (dataSet == null) ? 0 : dataSet.getColumnCount();
		if (dataSet == null || columns == 0 || data == null || data.length == 0) {
			return;
		}
		// A start index past the last column falls back to searching from column 0.
		if (startCol >= columns) {
			findAndFillColumn(data, type);
			return;
		}
		boolean found = false;
		col: for (int col = startCol; col < dataSet.getColumnCount(); col++) {
			IVariableDataFactory.Type curData = dataSet.getType(col);
			if (curData.equals(type)) {
				fillColumn(data, col);
				found = true;
				break col;
			}
		}
		// No matching column at or after startCol, so retry from column 0; if still none, the data
		// is dropped.
		if (!found) {
			findAndFillColumn(data, type);
		}
	}
	
	/**
	 * Adds a new column to the dataset with type equal to that of type. Fills the 
	 * column with data.
	 * @param data
	 * @param type
	 */
	final void addAndFillColumn(String[] data, IVariableDataFactory.Type type) {
		if (dataSet == null || data == null || data.length == 0) {
			return;
		}
		addColumn(type, false);
		fillColumn(data, dataSet.getColumnCount() - 1);
	}
	
	static String getString(String keyText) {
		return VariableDataTool.getString(keyText);
	}
	
	class ImportLoadingDialog extends BasicDialog {
		
		/**
		 * Constructor for this class. This dialog is shown while the import wizard data is loaded.
		 */
		public ImportLoadingDialog() {
			super(OnyxApp.getOwningFrame(), false);
			JPanel content = new JPanel();
			//add a black border and a little padding from the text to the border
			Border inner = BorderFactory.createEmptyBorder(20, 20, 20, 20);
			Border outer = BorderFactory.createLineBorder(Color.BLACK);
			Border border = BorderFactory.createCompoundBorder(outer, inner);
			content.setBorder(border);
			String message = getString("import_loading_message");
			ProgressStatusPanel pPanel = new ProgressStatusPanel(message, true);
			content.add(pPanel);

			setView(content);
			setUndecorated(true);
			setAlwaysOnTop(true);
			// Closing the loading window reopens it, so it stays up until the import finishes and
			// disposes it.
			setWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					showDialog(true);
				}
			});
			
			pack();
		}
	}
	
	/**
	 * This class holds the components for managing the table. It has
	 * an import button, and an insert and remove button
	 * that are used for adding and deleting columns. It also has a table
	 * to display the data.
	 */
	class TableManagerPanel extends JPanel implements ActionListener{
		private JButton importBut;
		private JButton insertBut;
		private JButton removeBut;
		
		/**
		 * Constructor for this class.
		 * It does all the setting up for the user interface.
		 */
		public TableManagerPanel(VariableDataDialog parent) {
			super();
			String img = "images/import.png";
			Icon importIcon = ImageUtil.createImageIcon(getClass(), img);
			img = "images/importPressed.png";
			Icon importPressed = ImageUtil.createImageIcon(getClass(), img);
			importBut = createButton(
					getString("import"), importIcon, importPressed);
			
			img = "images/insert.png";
			Icon addIcon = ImageUtil.createImageIcon(getClass(), img);
			img = "images/insertPressed.png";
			Icon addIconPressed = ImageUtil.createImageIcon(getClass(), img);
			insertBut = createButton(getString("insert_column"), addIcon, addIconPressed);
			
			img = "images/remove.png";
			Icon removeIcon = ImageUtil.createImageIcon(getClass(), img);
			img = "images/removePressed.png";
			Icon removeIconPressed = ImageUtil.createImageIcon(getClass(), img);
			removeBut = createButton(getString("remove_column"), removeIcon, removeIconPressed);
			
			JPanel actionPanel = ToolPanelUI.getStackedBorderPanel();
			actionPanel.add(importBut, BorderLayout.NORTH);
			actionPanel.add(insertBut, BorderLayout.NORTH);
			actionPanel.add(removeBut, BorderLayout.NORTH);
			ToolPanelUI.setStackedBorderPanel(this);
			
			setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			JScrollPane pane = new JScrollPane(parent.table);
			add(pane, BorderLayout.CENTER);
			add(actionPanel, BorderLayout.EAST);
		}
		
		private JButton createButton(String text, Icon normal, Icon pressed) {
			JButton button = new JButton(text, normal);
			button.setPressedIcon(pressed);
			button.setFocusPainted(false);
			button.addActionListener(this);
			button.setBorder(null);
			button.setContentAreaFilled(false);
			button.setCursor(new Cursor(Cursor.HAND_CURSOR));
			button.setVerticalTextPosition(SwingConstants.BOTTOM);
			button.setHorizontalTextPosition(SwingConstants.CENTER);
			return button;
		}
	
		public void setEnabled(boolean val) {
			super.setEnabled(val);
			table.setEnabled(val);
			importBut.setEnabled(val);
			insertBut.setEnabled(val);
			removeBut.setEnabled(val);
		}
		
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == importBut) {
				importButtonPressed();
			} else if (e.getSource() == insertBut) {
				addColumn(IVariableDataFactory.Type.text, true);
			} else if (e.getSource() == removeBut) {
				removeColumn(table.getSelectedColumn());
			}
		}
	
		/**
		 * This method shows the import wizard and if user finishes than adds data to the table.
		 */
		private void importButtonPressed() {
			// With no column selected, the import starts at column 0, which also decides whether
			// the image choice is preselected.
			int col = table.getSelectedColumn();
			if (col == -1) {
				col = 0;
			}
			// With no columns in the data set, the image choice is not preselected.
			boolean imageSelected = (dataSet.getColumnCount() > col
					&& dataSet.getType(col) == IVariableDataFactory.Type.image);
			List<IWizardComponent> components = new ArrayList<IWizardComponent>();
			components.add(new VariableDataColumnStep());
			components.add(new VariableDataImportChoiceStep(imageSelected));
			components.add(new VariableDataFolderStep());
			
			final VariableDataWizardResult result = new VariableDataWizardResult();
			VariableDataWizard wizard = new VariableDataWizard(table, components, result);
			wizard.doWizard();
			
			if (!wizard.getCancel()) {
				final int startColumn = col;
				
				final ImportLoadingDialog loadingDialog = new ImportLoadingDialog();
				// Work runs on the Worker while the loading dialog shows; the response then
				// applies the import.
				new Worker(new IWorkMessage() {
					public void performWork(Worker worker) {
						dialog.enableControls(false);
						loadingDialog.showDialog(true);
					}
				}, new IResponse() {
					public void respond() {
						try {
							// make sure to save the last directory a file was open
							if (result.importChoice == IWizardComponent.VariableDataWizardResult.ImportChoice.importCsv) {
								if (result.csvPath != null) {
									OnyxApp.setProperty("import_export_dir",
											result.csvPath.getParent());
								}
							} else if (result.importChoice == IWizardComponent.VariableDataWizardResult.ImportChoice.importImageFolder) {
								if (result.folder != null) {
									OnyxApp.setProperty("import_export_dir",
											result.folder.getAbsolutePath());
								}
							} else if (result.importChoice == IWizardComponent.VariableDataWizardResult.ImportChoice.importImageBrowse) {
								if (result.files != null && result.files.length > 0) {
									OnyxApp.setProperty("import_export_dir",
											result.files[0].getParent());
								}
							}
							
							// there is one special case that we have to deal with in the import.
							// if they choose "New Columns" and there is currently 
							// only one empty column, remove that column and then do
							// the normal addMethod. In case if there are no columns,
							// then at least one new column will be added. So, we
							// want to remove this so that we don't have an extra column
							// of the system default type (IVariableDataFactory.Type.text).
							if ((result.importColumnChoice == ImportColumn.newColumns)
									&& (dataSet.getColumnCount() == 1)
									&& (dataSet.getFactory(0).getVariableIndexes().length == 0)) {

								// if this is the only column, then remove it
								dataSet.removeColumn(0);
							}

							// Selection is saved before the import because adding or removing
							// columns can move it.
							int col = table.getSelectedColumn();
							int row = table.getSelectedRow();
							addData(result, startColumn);
							table.changeSelection(row, col, false, false);
							dataSet.updateDataSet();
						}finally {
							loadingDialog.showDialog(false);
							loadingDialog.dispose();
							dialog.enableControls(true);
						}
					}
				});
			}
		}
		
		/**
		 * Reads data from the source specified in result.
		 * The source can be a csv file a folder of images or a bunch of indv image files.
		 * It then adds to the dataSet using one of the addData methods.
		 * @param result
		 * @param startCol
		 */
		final void addData(VariableDataWizardResult result, int startCol) {
			boolean createNew = false;
			//initialize the data holders
			String[] data = null;
			IVariableDataFactory.Type type = IVariableDataFactory.Type.image;
			
			//determine if create new or fill empty
			if (result.importColumnChoice == ImportColumn.newColumns)
				createNew = true;
			
			//import the images
			if (result.importChoice == ImportChoice.importImageBrowse) {
				//if from browse, we just read the selected files.
				File[] files = result.files;
				if (files == null || files.length == 0) {
					return;
				}
				// store the files as String paths
				data = new String[files.length];
				for (int i = 0; i < files.length; i++) {
					data[i] = files[i].getAbsolutePath();
				}
				if (data.length == 0)
					//user choose not files
					return;
				type = IVariableDataFactory.Type.image;

			} else if (result.importChoice == ImportChoice.importImageFolder) {
				//if from folder, we must filter out acceptable image files.
				if (result.folder == null) {
					return;
				}
				// Only files accepted by FileType.FileTypeFilter are taken; listFiles returns null
				// if the folder cannot be read.
				File[] list = result.folder.listFiles(new FileType.FileTypeFilter());
				if (list == null || list.length == 0) {
					return;
				}
				data = new String[list.length];
				for (int i = 0; i < list.length; i++) {
					data[i] = list[i].getAbsolutePath();
				}
				type = IVariableDataFactory.Type.image;

			} else if (result.importChoice == ImportChoice.importCsv) {
				//if from csv, just read it then fill it
				if (result.csvPath == null)
					return;
				// CSV import fills its own columns, so the shared fill step below is skipped.
				addData(result.csvPath.getAbsolutePath(), createNew, startCol);
				return;
			} 
			//fill column if there was data read from the above steps, filling for csv is 
			//taken care of by the above addData method
			if (createNew) {
				addAndFillColumn(data, type);
			} else {
				findAndFillColumn(data, type, startCol);
			}
		}
	
	
		/**
		 * Reads the specified csv file. It then parses this file and finds 
		 * for each column the type of data that it holds. Then adds each column
		 * to the dataSet and fills the column with data.
		 * @param csv
		 * @param createNew if true will add a new column and fill it otherwise will
		 * not add a new column and will only fille an existing empty column.
		 * @param startCol starting column to look for an empty column to fill.
		 */
		public void addData(String csv, boolean createNew, int startCol) {
			List<List<String>> tempList;
			try {
				CSVFileReader reader = new CSVFileReader(csv);
				//read in first line
				Vector<String> line = reader.readFields();
				//Start iterating through each line
				tempList = new LinkedList<List<String>>();
		        while (line != null) {
		        	//ignore blank lines
		        	if (line.size() == 0) {
		        		line = reader.readFields();
		        		continue;
		        	}
		        	//add elements in line to tempList
		        	List<String> element = new LinkedList<String>();
		        	for (String s : line) {
		        		element.add(s);
		        	}
		            tempList.add(element);
		            //get next line
		            line = reader.readFields();
		        }
		        reader.close();
		        
			} catch (Exception e) {
				// Any read or parse failure aborts the whole import with a message; nothing is
				// added to the data set.
				new MessageDialog(null, getString("bad_csv_file"), "", 
						MessageDialog.ERROR_MESSAGE).showDialog(true);
				return;
			}
			
			//find max sized line
			int max = 0;
			for (List<String> line : tempList) {
				if (line.size() > max) {
					max = line.size();
				}
			}
			//make all the lines the the max size
			for (List<String> line : tempList) {
				// Short lines are padded with nulls so every row has max cells and column indexing
				// stays in range.
				if (line.size() < max) {
					int size = line.size();
					for (int i = size; i < max; i++) {
						line.add(null);
					}
				}
			}
			//determine the type of data held in each column
			List<int[]> dataCount = new ArrayList<int[]>(max);
			for (int i = 0; i < max; i++) {
				// One slot per column, left null until a non-null cell is seen in that column;
				// slots stay null only for columns that have no cell at all, which cannot happen
				// after padding.
				dataCount.add(null);
			}
			IVariableDataFactory.Type[] types = new IVariableDataFactory.Type[max];
			//store how many of each type of data is found find in each column
			for (List<String> line : tempList) {
				for (int col = 0; col < line.size(); col++) {
					IVariableDataFactory.Type type = IVariableDataFactory.Type.text;
					//check if s is an image
					String s = line.get(col);
					if (s != null) {
						File file = new File(s);
						// A cell naming an existing regular file votes image; any other non-null
						// text votes text. This touches the file system once per cell.
						if (file.exists() && file.isFile()) {
							//it is more likely that it is an image than text
							type = IVariableDataFactory.Type.image;
						}else {
							type = IVariableDataFactory.Type.text;
						}
					}
					//if we haven't come across this column before than make the place holder
					if (dataCount.get(col) == null) {
						// Array is indexed by Type ordinal order from Type.values(), so counts
						// line up with the type lookup below.
						dataCount.set(col, new int[IVariableDataFactory.Type.values().length]);
					}
					//increment the data count
					if (line.get(col) != null) {
						int[] dList = dataCount.get(col);
						for (int i = 0; i < IVariableDataFactory.Type.values().length; i++) {
							if (type.equals(IVariableDataFactory.Type.values()[i])) {
								dList[i]++;
								break;
							}
						}
					}
				}
			}
			//choose the most likely type for each column
			for (int col = 0; col < max; col++) {
				IVariableDataFactory.Type type = IVariableDataFactory.Type.text;
				int large = 0;
				int[] dList = dataCount.get(col);
				// Strict greater-than keeps the earlier Type on a tie, and a column with no votes
				// stays text. Example: counts text=3, image=3 gives text.
				for (int i = 0; i < IVariableDataFactory.Type.values().length; i++) {
					if (dList[i] > large) {
						large = dList[i];
						type = IVariableDataFactory.Type.values()[i];
					}
				}
				types[col] = type;
			}
			//store the data in a 2D array
			String[][] data = new String[max][tempList.size()];
			for (int col = 0; col < max; col++) {
				for (int row = 0; row < tempList.size(); row++) {
					data[col][row] = tempList.get(row).get(col);
				}
			}
			
			for (int col = 0; col < max; col++) {
				//check if there is data in the column
				boolean hasData = false;
				for (int row = 0; row < tempList.size(); row++) {
					String s = data[col][row];
					if (s != null) {
						hasData = true;
						break;
					}
				}
				// Columns with only null cells are skipped so no empty column is added.
				if (!hasData) {
					//no use adding to dataSet
					continue;
				}
				
				if (createNew) {
					addAndFillColumn(data[col], types[col]);
				}else {
					// Without new columns, CSV column i is matched from table column startCol + i
					// onward, falling back to a search from column 0.
					findAndFillColumn(data[col], types[col], col + startCol);
				}
			}
		}
	}

	/**
	 * This class holds the table manager panel and the preview panel.
	 */
	class VariableDataUi extends BasicDialog implements DialogListener{
		private TableManagerPanel tablePanel;
		PreviewPanel previewPanel;
		private boolean cancel;
		
		/** 
		 * Constructor for this class.
		 * It builds the table and preview panels with page and dataSet
		 * and adds them to this dialog.
		 */
		VariableDataUi(Component parent) {
			super(parent, true);
			setListener(this);
			setWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e){
					cancel();
				}
			});
			addUi();
		}
		
		@Override
		public void setVisible(boolean val) {
			// Saves the size on hide so the next show reopens at the same size; dialog is still
			// null while the constructor runs.
			if (!val && dialog != null) {
				OnyxApp.setProperty("vd_dialog_width",
						Integer.toString(this.getWidth()));
				OnyxApp.setProperty("vd_dialog_height",
						Integer.toString(this.getHeight()));
			}
			super.setVisible(val);
		}
		
		/**
		 * Sets the content panel enabled to val.
		 * @param val
		 */
		public void enableControls(boolean val) {
			tablePanel.setEnabled(val);
			previewPanel.setEnabled(val);
		}
		
		/**
		 * Adds the content panel to this dialog as the view.
		 * Also shows the accept and cancel buttons at the bottom of the view.
		 */
		private void addUi() {
			
			tablePanel = new TableManagerPanel(VariableDataDialog.this);
			
			ImageDimension dim = VariableDataDialog.this.page.getSize();
			int size = 500;
			
			// Resolution chosen so the preview rendering is 500 pixels across the page width and
			// height. Example: a 2 inch wide page gives 250 per inch.
			double resX = size / (UnitConvert.mm2inches(dim.getWidthmm()));
            double resY = size / (UnitConvert.mm2inches(dim.getHeightmm()));
            Resolution res = new Resolution(resX, resY);
            ISourceImage np = null; 
            
			np = VariableDataDialog.this.toolUtilities
					.applySoftProof(VariableDataDialog.this.page
							.createRendering(SourceRenderHint.PREVIEW, res, null));
			previewPanel = new PreviewPanel(np, VariableDataDialog.this.dataSet);
			previewPanel.setSelectedData(0, 0);
			
			JPanel spaceFillingPanel = new JPanel();
			spaceFillingPanel.setBackground(Color.gray);
			spaceFillingPanel.setPreferredSize(new Dimension(1,1));
			JPanel bottomPanel = ToolPanelUI.getStackedBorderPanel();
			bottomPanel.add(tablePanel, BorderLayout.CENTER);
			bottomPanel.add(spaceFillingPanel, BorderLayout.SOUTH);
			bottomPanel.add(previewPanel, BorderLayout.SOUTH);
			//View is content panel
			setView(bottomPanel);
			setTitle(getString("source_tool_name"));
			setAcceptVisible(true);
			setCancelVisible(true);
			setDefaultButton(0);
			
			//Dialog should be resizable
			setResizable(true);
			
			setButtonPanelColor(Customizer.getInstance().getColor(
					"desktop_color"));
			
			// Default size used when no size was saved by an earlier show.
			setSize(new Dimension(580, 640));
		}

		final void display(boolean val) {
            String widthStr = OnyxApp.getProperty("vd_dialog_width");
            String heightStr = OnyxApp.getProperty("vd_dialog_height");
            // Both saved values must be present; a non-numeric value throws NumberFormatException.
            if(widthStr != null && heightStr != null){
                this.setSize(new Dimension(Integer.parseInt(widthStr),
                		Integer.parseInt(heightStr)));
            }
            showDialog(val);
        }
		
		final boolean getCancel() {
			return cancel;
		}
		
		public void accept() {
			cancel = false;
			setVisible(false);
			dispose();
		}
		
		public void cancel() {
			cancel = true;
			setVisible(false);
			dispose();
		}
		
		public void help() {
		}

	}

}
