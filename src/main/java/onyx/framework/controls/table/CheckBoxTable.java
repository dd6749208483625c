package onyx.framework.controls.table;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import onyx.framework.controls.checkboxes.TristateCheckBox;
import onyx.framework.controls.table.OnyxTable.ShadePolicy;

/**
 * Creates a table whose header shows check boxes for the columns named by its
 * {@link CheckBoxTableModel}, which customizes how these columns are treated.
 */
public class CheckBoxTable extends OnyxTable
{
	public CheckBoxTable() {
		setup();
	}
	
	public CheckBoxTable(TableModel dm) {
		super(dm);
		setup();
	}

	@Override
	public void setColumnModel(TableColumnModel columnModel) {
		super.setColumnModel(columnModel);
		setup();
	}

	@Override
	  public void setModel(TableModel model) { 
		super.setModel(model);
		setup();
	} 
	
	/**
	 * Called after every model or column model change so the replacement header always carries the
	 * check boxes and click listener.
	 */
	private void setup() {
		CustomHeader header=new CustomHeader(getColumnModel());
		header.addMouseListener(new CheckHeaderMouseListener(this));
		setTableHeader(header);
	}
	
	@Override
	public void tableChanged(TableModelEvent e)
	{
		super.tableChanged(e);
		JTableHeader header=getTableHeader();
		if (null!=header) header.repaint();
	}
	@Override
	public void paint(Graphics g)
	{
		super.paint(g);
		JTableHeader header=getTableHeader();
		// The header is repainted on each table paint so its boxes follow data changes that fire
		// no event.
		if (null!=header) header.repaint();
	}
	
	public static void main(String[] args) {
		CheckBoxTableModel dtm=new CheckBoxTableModel() {
			private ArrayList<Boolean> boolVals=new ArrayList<Boolean>();
			{
				for (int i=0;i<10;i++) boolVals.add(false);
			}
			@Override
			public boolean isCellEditable(int row, int col) {
				if (col==1) return true;
				return false;
			}
			
			@Override
			public Class<?> getColumnClass(int col) {
				return (col==1 ? Boolean.class:String.class);
			}

			@Override
			public void doGlobalSelection(int column) {
				if (column==1) {
					boolean hasTrue=false;
					boolean hasFalse=false;
					for (boolean b : boolVals) {
						if (b) hasTrue=true;
						else hasFalse=true;
					}
					boolean changeToValue=true;
					// A mixed or all-false column becomes all true, all true becomes false, and an
					// empty list is left unchanged.
					if ((!hasTrue && hasFalse) || (hasTrue && hasFalse)) changeToValue=true;
					else if (hasTrue && !hasFalse) changeToValue=false;
					else return;
					
					for (int i=0;i<boolVals.size();i++) {
						boolVals.set(i, changeToValue);
					}
					this.fireTableDataChanged();
				}
			}

			@Override
			public GlobalSelectState getGlobalSelectionState(int column) {
				if (column==1) {
					boolean hasTrue=false;
					boolean hasFalse=false;
					for (boolean b : boolVals) {
						if (b) hasTrue=true;
						else hasFalse=true;
					}
					if (!hasTrue && hasFalse) return GlobalSelectState.NONE_SELECTED;
					else if (hasTrue && !hasFalse) return GlobalSelectState.ALL_SELECTED;
					else return GlobalSelectState.SOME_SELECTED;
				}
				// Columns without a global box report NONE_SELECTED.
				return GlobalSelectState.NONE_SELECTED;
			}

			@Override
			public Collection<Integer> getGlobalSelectionColumns() {
				LinkedList<Integer> list=new LinkedList<Integer>();
				list.add(1);
				return list;
			}

			@Override
			public int getRowCount()
			{
				return boolVals.size();
			}

			@Override
			public int getColumnCount()
			{
				return 3;
			}

			@Override
			public Object getValueAt(int row, int col)
			{
				if (col==1) return boolVals.get(row);
				return "Row "+row+", Col "+col;
			}

			@Override
			public void setValueAt(Object obj, int row, int col)
			{
				if (col!=1) return;
				else {
					if (obj instanceof Boolean) {
						boolVals.set(row,(boolean)((Boolean)obj));
					}
					else if (obj instanceof String) {
						boolVals.set(row, Boolean.valueOf((String)obj)); 
					}
					fireTableDataChanged();
				}
			}
			
			
		};
		CheckBoxTable tbl=new CheckBoxTable();
		tbl.setModel(dtm);

		tbl.setShadePolicy(ShadePolicy.ODD_ROWS);
		//Create a frame to hold the table
		JFrame tempFrame=new JFrame();
		tempFrame.setSize(500, 500);
		tempFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		tempFrame.add(new JScrollPane(tbl));
		tempFrame.setVisible(true);	
	}

	/**
	 * Handles mouse clicks on the header of a {@link CheckBoxTable}.
	 * After clicks, a call is made to the table's model using `doGlobalSelection()`,
	 * and the repaint is invoked. Additionally, the column header is repainted.
	 */
	static class CheckHeaderMouseListener extends MouseAdapter
	{
		final CheckBoxTable table;
		
		CheckHeaderMouseListener(CheckBoxTable cbt) {
			table=cbt;
		}
	    // handle mouse click from header renderers
	    public void mouseClicked(MouseEvent e)
	    {
	        if(e.getButton()==MouseEvent.BUTTON1)
	        {
	            JTableHeader header = (JTableHeader) e.getSource();
	            TableColumnModel columnModel = header.getColumnModel();
	            // The click x is mapped to a model index, so columns the user has reordered still
	            // match getGlobalSelectionColumns.
	            int column = columnModel.getColumn(columnModel.getColumnIndexAtX(e.getX())).getModelIndex();
	            TableModel m = table.getModel();
	            if (m instanceof CheckBoxTableModel) {
	            	if (((CheckBoxTableModel)m).getGlobalSelectionColumns().contains(column)) {
						((CheckBoxTableModel)m).doGlobalSelection(column);
						// The table is repainted here because the model may change values without
						// firing an event.
						if (null!=header.getTable()) header.getTable().repaint();
	                }
	            }
	        }
	    }
	}

	/**
	 * Implements a header class for the check box table that renders a
	 * check box in the header of each global selection column.
	 */
	static class CustomHeader extends JTableHeader
	{
		private TristateCheckBox cb;
		private Dimension cb_size;

		public CustomHeader(TableColumnModel columnModel)
		{
			super(columnModel);
			// A throwaway one-column table supplies the default header height for the current look
			// and feel.
			JTable tempTbl=new JTable();
			tempTbl.addColumn(new TableColumn(0,1));

			cb = new TristateCheckBox();
			cb.setBorder(null);
			cb_size = cb.getPreferredSize();
			cb.setSize(cb_size);
			cb.setMaximumSize(cb_size);
			cb.setMinimumSize(cb_size);
			// The header is at least as tall as a default header and leaves 3 pixels for the
			// offset the box is painted at.
			int height=Math.max(cb_size.height+3, tempTbl.getTableHeader().getPreferredSize().height);
			this.setPreferredSize(new Dimension(1,height));
			
		}

		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			if (null==this.getTable()) return;
			Graphics2D g2=(Graphics2D) g;
			TableColumnModel tcm = this.getColumnModel();
			if (this.getTable().getModel() instanceof CheckBoxTableModel) {
				CheckBoxTableModel ctm=(CheckBoxTableModel) this.getTable().getModel();
				Collection<Integer> colsWithCheckboxes=ctm.getGlobalSelectionColumns();
				
				AffineTransform at = g2.getTransform();
				AffineTransform cbAt=new AffineTransform(at);

				if (null!=colsWithCheckboxes)
				{
					for (int i = 0; i < tcm.getColumnCount(); i++) {
						TableColumn tc = tcm.getColumn(i);
						if (colsWithCheckboxes.contains(tc.getModelIndex())) {
							Rectangle rect = this.getHeaderRect(i);
							/* Align cb with the center of the column */
							int xval = rect.x + (rect.width / 2) - cb.getPreferredSize().width / 2 - 2;
							int yval = rect.height / 2 - cb.getPreferredSize().height / 2 - 2;

							/*
							 * When the column moves, align cb with the center of the
							 * column, which is being moved.
							 */
							cbAt.setTransform(at);
							cbAt.translate(xval, yval);
							// The box of the column being dragged follows the drag offset so it
							// stays centered over the moving header.
							if (tc.equals(this.draggedColumn)) {
								cbAt.translate(this.draggedDistance, 0);
							}
							g2.setTransform(cbAt);

							/*
							 * Clip the check box's area overlapped by the dragged
							 * column.
							 */
							Shape ca = g2.getClip();
							if (this.draggedColumn != null) {
								if (!tc.equals(this.draggedColumn)) {
									/* if the column in which the check box will be drawn is NOT
									 * being moved, then the overlapped area needs to be clipped.
									 */
									Rectangle tcb = new Rectangle(xval, yval, cb_size.width + 3, cb_size.height + 3);
									for (int j = 0; j < this.getColumnModel().getColumnCount(); j++) {
										if (this.draggedColumn.equals(this.getColumnModel().getColumn(j))) {
											Rectangle dragged_rect = this.getHeaderRect(j);
											dragged_rect.x = dragged_rect.x + this.draggedDistance;
											if (dragged_rect.intersects(tcb)) {
												// A column left of the dragged header keeps only its
												// part left of the drag; one to its right keeps the
												// part after the dragged header's right edge.
												if (tcb.x < dragged_rect.x) {
													/* those columns, whose order is in front of
													 * dragged column's original position.
													 */
													g2.setClip(0, 0, dragged_rect.x - tcb.x, tcb.height);
												} else {
													/* those columns, whose order is behind
													 * dragged column's original position.
													 */
													int overlapped_width = (dragged_rect.x + dragged_rect.width) - tcb.x;
													g2.setClip(overlapped_width, 0, tcb.width - overlapped_width,
															tcb.height);
												}
											}
											break;
										}
									}
								}
							}
							
							// An unchecked box is painted first at the base offset, then the real
							// state is painted 3 pixels lower and right on top of it.
							cb.setState(TristateCheckBox.NOT_SELECTED);
							cb.print(g2);

							switch (ctm.getGlobalSelectionState(tc.getModelIndex())) {
							case NONE_SELECTED:
								cb.setState(TristateCheckBox.NOT_SELECTED);
								break;
							case ALL_SELECTED:
								cb.setState(TristateCheckBox.SELECTED);
								break;
							case SOME_SELECTED:
							default:
								cb.setState(TristateCheckBox.DONT_CARE);
								break;
							}

							g2.translate(3, 3);
							cb.print(g2);

							// The saved clip is restored for each column so one column's clip does
							// not cut the next box.
							g2.setClip(ca);
						}
					}
				}
				/* Return transform matrix to initial value. */
				g2.setTransform(at);
			}
		}
		
	}
}
