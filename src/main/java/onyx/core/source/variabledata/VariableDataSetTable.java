/*
 * Shows a variable data set as an editable table whose header cells are type combo boxes, and
 * takes dropped files as cell values. The constructor wires a model over the data set, one shared
 * ComboCellEditor for the header and a right-click header menu; each column added gets an editable
 * header column with its own combo renderer. A type picked in a header combo reaches
 * actionPerformed, which rewrites that column's type while keeping its placement. Dropped files
 * are expanded one directory level, filtered by FileType and written down the drop column, one per
 * row.
 */
package onyx.core.source.variabledata;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import onyx.framework.controls.table.OnyxTable;
import onyx.framework.controls.table.OnyxTable.ShadePolicy;
import onyx.framework.controls.table.editableheader.EditableHeader;
import onyx.framework.controls.table.editableheader.EditableHeaderTableColumn;
import onyx.framework.utils.FileType;

public class VariableDataSetTable extends OnyxTable implements DropTargetListener, ActionListener, PopupMenuListener 
{
	/**
	 * Read by the editor, renderers and menu items in this package for column types, and changed
	 * by them.
	 */
	IVariableDataSet dataSet;
	private ComboCellEditor editor;
	/**
	 * Raised by ComboCellEditor while it sets the box to the column's type, so actionPerformed
	 * ignores that change.
	 */
	boolean updating = false;

	private int acceptableActions = DnDConstants.ACTION_COPY;
	/**
	 * Flavors are tried in order by dragEnter and drop, and the index of a match picks the switch
	 * case, so LIST_FLAVOR must be the slot holding the file-list flavor.
	 */
	private DataFlavor[] flavor;
	private static final int LIST_FLAVOR = 0;

	public VariableDataSetTable(IVariableDataSet dataSet) 
	{
		this.dataSet = dataSet;
		// The drop target makes this table its listener and allows only copy actions.
		new DropTarget(this, acceptableActions, this, true).setDefaultActions(DnDConstants.ACTION_COPY);
		this.flavor = new DataFlavor[1];
		this.flavor[LIST_FLAVOR] = DataFlavor.javaFileListFlavor;
		
		setShadePolicy(ShadePolicy.ODD_ROWS);
		setRowColor(new Color(245, 245, 245));
		
		TableModel model = new VariableDataSetTableModel(this.dataSet);
		// setModel makes the table listen to its own model, so data set changes reach it through
		// tableChanged.
		this.setModel(model);
		
		this.editor = new ComboCellEditor(this);
		this.editor.addCellEditorListener(this);
		// The header gets the same editor instance that addColumn hands to each column.
		this.setTableHeader(new EditableHeader(getColumnModel(), this.editor));
		this.getTableHeader().addMouseListener(new HeaderMouseListener(this));
	}

	@Override
	public void addColumn(TableColumn column) 
	{
		// Each column the table adds is rebuilt as an editable header column with the shared
		// editor, so the header cell can be edited. It also gets a new renderer, so each column's
		// combo keeps its own selection.
		EditableHeaderTableColumn col = new EditableHeaderTableColumn(this.editor);
		col.copyValues(column);
		col.setHeaderRenderer(new ComboTableHeaderRenderer(this));
		super.addColumn(col);
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
		// Skips events caused by ComboCellEditor setting the selection itself.
		if (updating)
			return;
		
		if(e.getSource() instanceof JComboBox)
		{

			int col = this.getSelectedColumn();
			int row = this.getSelectedRow();
			int c;
			
			// The combo lives in the header, so the edited column comes from the header when it is
			// an EditableHeader rather than from the body.
			if (this.getTableHeader() instanceof EditableHeader){
				c = ((EditableHeader)this.getTableHeader()).getEditingColumn();
			}else{
				c = this.getEditingColumn();
			}
			
			IVariableDataFactory.Type type = (IVariableDataFactory.Type) ((JComboBox) e.getSource()).getSelectedItem();
			
			// Same order as TypeMenuItem: placement saved before setType and restored after, so
			// the column's region survives the type change.
			Rectangle region = dataSet.getPlacement(c);
			
			dataSet.setType(c, type);
			
			dataSet.setPlacement(c, region, true);
			// ALL_COLUMNS and HEADER_ROW are both -1, so JTable treats this event as a structure
			// change and clears the selection; the row and column saved above are then restored.
			this.tableChanged(new TableModelEvent(this.getModel(), TableModelEvent.ALL_COLUMNS));
			this.changeSelection(row, col, false, false);
			
		}
	}
	
	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) 
	{
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) 
	{
		// Closing the combo popup ends header editing, so the column shows its renderer again.
		if (this.getTableHeader() instanceof EditableHeader)
			((EditableHeader) this.getTableHeader()).removeEditor();
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) 
	{
		// A cancelled popup ends header editing the same way.
		if (this.getTableHeader() instanceof EditableHeader)
			((EditableHeader) this.getTableHeader()).removeEditor();
	}
	
	// DropTarget methods

	@Override
	public void dragEnter(DropTargetDragEvent e) 
	{
		// Accepts the drag only when the file list holds at least one directory or
		// FileType-supported file. Other data, a list with no match or a transfer error falls
		// through to the rejectDrag at the end.
		Object transferData = null;

		try 
		{
			for (int flavorIndex = 0; flavorIndex < flavor.length; flavorIndex++) 
			{
				if (e.isDataFlavorSupported(flavor[flavorIndex])) 
				{
					Transferable t = e.getTransferable();
					transferData = t.getTransferData(flavor[flavorIndex]);
					if (transferData != null) 
					{
						switch (flavorIndex) 
						{
							case LIST_FLAVOR:
								/* get the File and check its extension
								 * if its valid accept the drop
								 */
								List list = (List) transferData;
								if (list.get(0) instanceof File) 
								{
									boolean supported = false;
									for (int i=0; i<list.size(); i++)
									{
										File file = (File) list.get(i);
										String name = file.getAbsolutePath();
										if (file.isDirectory() || FileType.isSupported(name))
										{
											supported = true;
											break;
										}
									}
									if (supported)
										e.acceptDrag(acceptableActions);
									else
										e.rejectDrag();
									
									// Returns so the closing rejectDrag is not reached after
									// acceptDrag.
									return;
								}
								break;
						}
						break;
					}
				}
			}
		} 
		catch (UnsupportedFlavorException e1) 
		{
			e1.printStackTrace();
		} 
		catch (IOException e1) 
		{
			e1.printStackTrace();
		}

		e.rejectDrag();
	}

	@Override
	public void dragOver(DropTargetDragEvent e) 
	{
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent e) 
	{
	}

	@Override
	public void dragExit(DropTargetEvent e) 
	{
	}

	@Override
	public void drop(DropTargetDropEvent e) 
	{
		Object transferData = null;

		try 
		{
			for (int i = 0; i < flavor.length; i++) 
			{
				if (e.isDataFlavorSupported(flavor[i])) 
				{
					// The drop is accepted before the data is read; a file list with nothing
					// supported then calls rejectDrop and returns.
					e.acceptDrop(acceptableActions);
					Transferable t = e.getTransferable();
					transferData = t.getTransferData(flavor[i]);
					if (transferData != null) 
					{
						switch (i) 
						{
							case LIST_FLAVOR:
								List list = (List) transferData;
								if (list.get(0) instanceof File) 
								{
									/* get the File and check its extension
									 * if its valid accept the drop
									 */
									boolean supported = false;
									for (int x=0; x<list.size(); x++)
									{
										File file = (File) list.get(x);
										String name = file.getAbsolutePath();
										if (file.isDirectory() || FileType.isSupported(name))
										{
											supported = true;
											break;
										}
									}
									if (!supported)
									{
										e.rejectDrop();
										return;
									}
								}
								break;
						}
						break;
					}
				}
			}
		} 
		catch (UnsupportedFlavorException e1) 
		{
			e1.printStackTrace();
		} 
		catch (IOException e1) 
		{
			e1.printStackTrace();
		}

		// transferData stays null when no flavor matched or reading failed, and then nothing is
		// written.
		List list = (List) transferData;
		if (list != null)
		{
			Collection<File> files = new LinkedList<File>();
			for (int i=0; i<list.size(); i++)
			{
				File file = (File) list.get(i);
				if(file != null)
				{
					String name = file.getAbsolutePath();
					// A directory adds only its direct children that FileType supports;
					// subdirectories are not searched.
					if (file.isDirectory())
					{
						for (File f : file.listFiles())
						{
							if (FileType.isSupported(f.getAbsolutePath()))
								files.add(f);
						}
					}
					else
					{
						if (FileType.isSupported(name))
							files.add(file);
					}
				}
			}
			
			if (!files.isEmpty())
			{
				// Paths fill the drop column downward from the row under the cursor, one file per
				// row; for example three files dropped on row 2 go to rows 2, 3 and 4.
				Point point = e.getLocation();
				int column = columnAtPoint(point);
				int row = rowAtPoint(point);
				for (File file : files)
				{
					setValueAt(file.getPath(), row, column);
					row++;
				}
			}
		}
	}
}
