/*
 * Shows a collection of printer modes as rows of a checkbox table and reports which rows the user
 * ticked. MediaTable sets up the Swing columns and passes data calls to its nested
 * MediaTableModel. The model keeps one MediaTableEntry per complete mode in a list guarded by
 * mediasLock. Ticks come in through setValueAt or doGlobalSelection and go out through
 * getSelectedMedias, and each change fires a full table-data event. setMedias replaces all rows,
 * so earlier ticks are lost.
 */
package onyx.mediamanager.clone;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.table.TableColumn;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.table.CheckBoxTable;
import onyx.framework.controls.table.CheckBoxTableModel;
import onyx.framework.controls.table.CheckBoxTableModel.GlobalSelectState;
import onyx.framework.controls.table.OnyxTable.ShadePolicy;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.printer.IMode;

/**
 * Every data method casts getModel() to MediaTableModel, so the model built in the constructor
 * must not be replaced with another type.
 */
@LanguageResourceKey("mediamanager/clone")
public class MediaTable extends CheckBoxTable {
  
  public MediaTable(Collection<IMode> modes) {
    super(new MediaTableModel(modes));
    
    TableColumn col = this.getColumnModel().getColumn(0);
    col.setResizable(false);
    col.setMaxWidth(35);
    
    this.setShadePolicy(ShadePolicy.ODD_ROWS);
    
    // With dragging off, view column 0 stays the model's checkbox column, which the width settings
    // above rely on.
    this.getTableHeader().setReorderingAllowed(false);
    
    this.setRowSelectionAllowed(false);
  }
  
  /**
   * Returns a fresh list of the ticked modes in row order.
   */
  public Collection<IMode> getSelectedMedias() {
    return ((MediaTableModel) this.getModel()).getSelectedMedias();
  }
  
  public void setMedias(Collection<IMode> modes) {
    ((MediaTableModel) this.getModel()).setMedias(modes);
  }
  
  /**
   * Looks up localized text for key under this class; the model uses it for its column headers.
   */
  static String getString(String key) {
    return ResourceProvider.Factory.getInstance().getString(
      MediaTable.class, key);
  }
  
  // One table row: a mode and whether it is checked
  static class MediaTableEntry {
    IMode mode;
    boolean selected;
    
    MediaTableEntry(IMode mode) {
      this.mode = mode;
    }
  }
  
  static class MediaTableModel extends CheckBoxTableModel {

    private HashMap<IMode, MediaTableEntry> mediaLookup;
    /**
     * List index equals table row index. Only the list is guarded; each entry's selected flag is
     * read and written outside the lock.
     */
    @GuardedBy("mediasLock") private ArrayList<MediaTableEntry> medias;
    private final Object mediasLock = new Object();
    
    /**
     * Header texts by column index, blank over the checkboxes; built once when the class is
     * initialized.
     */
    private static String[] columnNames = new String[] {
      "", getString("media_group"), getString("media_name"), getString("mode")
    };
    
    public MediaTableModel(Collection<IMode> modes) {
      this.mediaLookup = new HashMap<IMode, MediaTableEntry>();
      this.medias = new ArrayList<MediaTableEntry>();
      
      this.setMedias(modes);
    }
    
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      return columnIndex == 0;
    }
    
    @Override 
    public String getColumnName(int column) {
      assert (column >= 0 && column < columnNames.length);
      return columnNames[column];
    }
    
    @Override
    public Class<?> getColumnClass(int columnIndex) {
      // Boolean makes JTable draw column 0 as checkboxes; the other columns are text.
      if (columnIndex == 0)
        return Boolean.class;
      return String.class;
    }
    
    @Override
    public int getRowCount() {
      synchronized (mediasLock) {
        return medias.size();
      }
    }

    @Override
    public int getColumnCount() {
      return columnNames.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      MediaTableEntry mte;
      
      // Only the reference is fetched under the lock; an index outside the list throws
      // IndexOutOfBoundsException.
      synchronized (mediasLock) {
        mte = medias.get(rowIndex);
      }
      
      if (mte == null)
        return "";
      
      switch (columnIndex) {
        case 0:
          return mte.selected;
        case 1:
          return mte.mode.getMedia().getMediaGroup();
        case 2:
          return mte.mode.getMedia().getName();
        case 3:
          return mte.mode.getName();
      }
      
      return "";
    }
    
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
      MediaTableEntry mte;
      
      synchronized (mediasLock) {
        mte = medias.get(rowIndex);
      }
      
      if (mte == null)
        return;
      
      switch (columnIndex) {
        case 0:
          // The value must be a Boolean; a null value fails when unboxed.
          mte.selected = (Boolean) value;
          fireTableDataChanged();
          break;
      }
    }
    
    public void setMedias(Collection<IMode> modes) {
      synchronized (mediasLock) {
        mediaLookup.clear();
        medias.clear();
        
        // Only modes reporting isComplete become rows, each starting unticked; for example five
        // modes with two incomplete give three rows.
        for (IMode mode : modes) {
          if (mode.isComplete()) {
            medias.add(new MediaTableEntry(mode));
          }
        }
      }
      
      fireTableDataChanged();
    }
    
    public Collection<IMode> getSelectedMedias() {
      LinkedList<IMode> result = new LinkedList<IMode>();
      
      synchronized (mediasLock) {
        for (MediaTableEntry mte : medias) {
          if (mte.selected) {
            result.add(mte.mode);
          }
        }
      }
      
      return result;
    }

    public void doGlobalSelection(int column) {
      if (column != 0)
        return;
      
      boolean sel;
      
      GlobalSelectState state = getGlobalSelectionState(column);
      
      // Ticks all rows unless all are already ticked. With three rows and one ticked, the state is
      // SOME_SELECTED and all three get ticked. A second call sees ALL_SELECTED and clears them.
      switch (state) {
        case SOME_SELECTED: 
        case NONE_SELECTED:
          sel = true;
          break;
        default:
          sel = false;
          break;
      }
      
      synchronized(mediasLock) {
        for (MediaTableEntry mte : medias) {
          mte.selected = sel;
        }
      }
      
      fireTableDataChanged();
    }

    public GlobalSelectState getGlobalSelectionState(int column) {
      if (column != 0)
        return GlobalSelectState.NONE_SELECTED;
      
      // Counts ticks and rows under two separate lock holds. An empty table reports NONE_SELECTED
      // because zero ticks is checked first.
      Collection<IMode> selected = getSelectedMedias();
      if (selected.size() == 0) {
        return GlobalSelectState.NONE_SELECTED;
      } else if (selected.size() < getRowCount()) {
        return GlobalSelectState.SOME_SELECTED;
      } else {
        return GlobalSelectState.ALL_SELECTED;
      }
    }

    public Collection<Integer> getGlobalSelectionColumns() {
      LinkedList<Integer> columns = new LinkedList<Integer>();
      columns.add(0);
      return columns;
    }
  }
}
