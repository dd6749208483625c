package onyx.framework.controls.table;

import java.awt.Component;
import java.awt.Insets;
import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.SystemUtils;

/**
 * The table, based on this file set, attaches to a DetailsTableModel and renderer which describes how the columns in this list are setup and accessed.
 */
@LanguageResourceKey("framework/controls/table")
public class FileTable extends JTable
{
	ArrayList<File> filesToRead;
	/** FileSystemView to get file information from. */
	FileSystemView fsv;
	
	/** DetailsTableModel that does the I/O to the file system. */
	DetailsTableModel detailsTableModel;

	private final static int COLUMN_FILENAME = 0;
	private final static int COLUMN_FILESIZE = 1;
	private final static int COLUMN_FILETYPE = 2;
	private final static int COLUMN_FILEDATE = 3;
	private final static int COLUMN_COLCOUNT = 4;
	/**
	 * Indexed by the COLUMN_ constants; must have COLUMN_COLCOUNT entries.
	 */
	private int[] COLUMN_WIDTHS = {350, 75, 120, 120};
	/** If true, file sizes are always shown in KB and left-aligned cells are narrowed to their text. */
	boolean listViewWindowsStyle;
	
	/** Create a details view of the given files. */
	public FileTable(Collection<File> files)
	{
		filesToRead=new ArrayList<File> (files);
		fsv = FileSystemView.getFileSystemView();
		initializeTable();
	}

	/** Sets up the table with specific details and a model of how to render the file details. */
	private void initializeTable() {
		
		/** Create a TableModel for JTable on-the-fly */
		listViewWindowsStyle=SystemUtils.isWindows();
		detailsTableModel = new DetailsTableModel(this);
	    this.setModel(detailsTableModel);
	
		setAutoCreateRowSorter(true);
		setShowGrid(false);
	    //Add a little space between the rows.
	    setRowHeight(getRowHeight() + 1);

		TableColumnModel columnModel = getColumnModel();
		for (int i=0; i<COLUMN_COLCOUNT; i++) {
			columnModel.getColumn(i).setPreferredWidth(COLUMN_WIDTHS[i]);
		}
		  
		// Client property marking this table as a file list for the look and feel.
		putClientProperty("Table.isFileList", Boolean.TRUE);

		DetailsTableCellRenderer renderer = new DetailsTableCellRenderer(this);

		setDefaultRenderer(File.class, renderer);
		setDefaultRenderer(Date.class, renderer);
		setDefaultRenderer(FileSize.class, renderer);
		// The Object renderer also handles the type column's strings, so all columns share the
		// padding and selection rules.
		setDefaultRenderer(Object.class, renderer);
	}
	
	public void setFiles(Collection<File> files) {
		clearSelection();
		filesToRead = new ArrayList<File> (files);
		detailsTableModel.setFiles();
		// setFiles fires a table model event, so the row sorter takes the new row count;
		// updateUI then rebuilds the view.
		this.updateUI();
	}

	/** Whether any row is selected. */
	public boolean hasSelection() {
		return getSelectedRowCount() > 0;
	}

	public Collection<File> getSelectedFiles() {
		ArrayList<File> files=new ArrayList<File>();
		for (int row: getSelectedRows()) {
			// The view row is mapped to the model row because the row sorter may reorder rows;
			// directories are left out of the result.
			int thisRow=this.convertRowIndexToModel(row);
			if (filesToRead.get(thisRow).isFile()) {
				files.add(filesToRead.get(thisRow));
			}
		}
		return files;
	}

	@Override
	public Component prepareRenderer(TableCellRenderer renderer,	int row, int column)
	{
		Component c=super.prepareRenderer(renderer, row, column);
		if (c instanceof JLabel) {
			// Sizes are right-aligned; all other columns are aligned to the leading edge.
			if (convertColumnIndexToModel(column)==FileTable.COLUMN_FILESIZE) {
				((JLabel) c).setHorizontalAlignment(SwingConstants.RIGHT);
			}
			else {
				((JLabel) c).setHorizontalAlignment(SwingConstants.LEADING);
			}
		}
		return c;
	}

	final String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(getClass(), key);
	}

	/**
	 * Draws icons and text of files in proper cell and manages table columns details
	 */
	static class DetailsTableCellRenderer extends DefaultTableCellRenderer
	{
		DateFormat df = DateFormat.
	    getDateTimeInstance(DateFormat.SHORT,
			      DateFormat.SHORT,
			      getLocale());
		
		final FileTable fileTable;
		
		DetailsTableCellRenderer(FileTable fileTable) {
			this.fileTable=fileTable;
		}
		
		public void setBounds(int x, int y, int w, int h) {
			if (fileTable.listViewWindowsStyle &&
				 getHorizontalAlignment()==SwingConstants.LEADING) {
				// In Windows style, leading-aligned cells are narrowed to their text plus 4
				// pixels; other cells shift 4 pixels left.
				w=Math.min(w, getPreferredSize().width + 4);
			}
			else {
				x=x-4;
			}
			super.setBounds(x, y, w, h);
		}
		
		/**
		 * Adds horizontal padding to the cell insets.
		 */
		public Insets getInsets(Insets i) {
			Insets ii = super.getInsets(i);
			ii.left = ii.left+4;
			ii.right = ii.right+4;
			return ii;
		}
		
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			
			if (table.convertColumnIndexToModel(column)!=FileTable.COLUMN_FILENAME) {
				// Only the file name column shows selection highlighting.
				isSelected=false;
			}
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
		
		public void setValue(Object value) {
			
			setIcon(null);
			
			//Set system display name and icon on File column
			if (value instanceof File) {
				File f = (File)value;
				setText(fileTable.fsv.getSystemDisplayName(f));
				setIcon(fileTable.fsv.getSystemIcon(f));
			} else if (value instanceof Date) {
				setText(df.format((Date)value));
			} else if (value instanceof FileSize) {
				setText(value.toString());
			}
			else {
				super.setValue(value);
			}
		}
	}

	/**
	 * TableModel that does the I/O to the file system.
	 */
	static class DetailsTableModel extends AbstractTableModel
	{
		String[] columnNames;
		DefaultListModel listModel;
		final FileTable fileTable;
		
		/** Creates a DetailsTableModel of the table's files. */
		DetailsTableModel(FileTable table) {
			super();
			fileTable=table;
			/** Column names. */		
			columnNames=new String[] {fileTable.getString("file"),
									  fileTable.getString("size"),
									  fileTable.getString("type"),
									  fileTable.getString("date")
							}; 
			/** List of the files shown. */
			listModel = new DefaultListModel();
			for (File file: table.filesToRead) {
				listModel.addElement(file);
			}
		}

		public void setFiles() {
			if (listModel.size()>0) listModel.removeAllElements();
			for (File file: fileTable.filesToRead) {
				listModel.addElement(file);
			}
			fireTableDataChanged();
		}
		
		/** Get number of files shown. */
		@Override
		public int getRowCount() {
			return listModel.getSize();
		}

		/** There are only four columns. */
	    @Override
	    public int getColumnCount() {
			return FileTable.COLUMN_COLCOUNT;
	    }
	    
	    /** Column header names. */
	    @Override
	    public String getColumnName(int columnIndex) {
			return columnNames[columnIndex];
	    }
	    
	    /** Column class types. */
	    @Override
	    public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
		    case FileTable.COLUMN_FILENAME:
		    	return File.class;
		    case FileTable.COLUMN_FILESIZE:
		    	return FileSize.class;
		    case FileTable.COLUMN_FILEDATE:
		    	return Date.class;
		    default:
		    	return super.getColumnClass(columnIndex);
			}
	    }
	    
	    /** Returns the file, its size, type description or modification date. */
	    @Override
	    public Object getValueAt(int row, int column) {
	    	File file;
	    	try {
	    		// A row past the list returns null instead of throwing during a repaint after the
	    		// list shrinks.
	    		file = (File)listModel.getElementAt(row);
	    	} catch (IndexOutOfBoundsException ex) {
	    		//Row may be out of range
	    		return null;
	    	}
			switch (column) {
		    case FileTable.COLUMN_FILENAME:
		    	return file;
		    case FileTable.COLUMN_FILESIZE:
		    	// Directories and missing files show no size.
		    	if (file.exists() && !file.isDirectory()) {
		    		return new FileSize(fileTable, file.length());
		    	}
		    	else			
		    		return null;
			case FileTable.COLUMN_FILETYPE:
				if (!file.exists()) {
					return null;
				}
				else {
					return fileTable.fsv.getSystemTypeDescription(file);
				}
			case FileTable.COLUMN_FILEDATE:
				// File system roots show no date.
				if (!file.exists() || fileTable.fsv.isFileSystemRoot(file)) {
					return null;
				}
				else {
					long d = file.lastModified();
					// A zero timestamp means the date is unavailable and shows an empty cell.
					return d==0L? null: new Date(d);
				}
			default:
				return null;
			}
	    }
	    
	    /** No cell can be modified. */
	    @Override
	    public boolean isCellEditable(int row,int column) {
	    	return false;
	    }
	}

	/**
	 * File size shown in KB, MB or GB, or always in KB when Windows style is used
	 */
	static class FileSize implements Comparable<FileSize> {
		private long fileSize;
		final FileTable fileTable;
			
		public FileSize(FileTable table, long fileSize) {
			fileTable=table;
			this.fileSize = fileSize;
		}
		
		public long getFileSize() {
			return fileSize;
		}
		
		@Override
		public int compareTo(FileSize a) {
			long otherSize = a.getFileSize();
			if (fileSize<otherSize)
				return -1;
			else if (fileSize==otherSize)
				return 0;
			else
				return 1;
		}
		
		@Override
		public String toString() {
			if (fileTable.listViewWindowsStyle) {
				// Windows style always adds 1 KB, so 0 bytes gives 1 KB and 2048 bytes gives 3 KB.
				return (fileSize/ 1024)+1 + " KB";
			}
			else {
				long kb=fileSize/1024;
				if (kb<1024) {
					// Under 1 KB is shown as 1 KB; values are truncated, so 1,572,864 bytes shows
					// 1 MB.
					if (kb==0) kb=1;
					return kb + " KB";
				} else {
					long mb=kb / 1024;
					if (mb<1024) {
						return mb + " MB";
					}
					else {
						long gb=mb/1024;
						return gb + " GB";
					}
				}
			}
		}
	}

}
