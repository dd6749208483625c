package onyx.mediadownloader.media.download;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;

//The table cell editor. The editing component is built by the owning table.
class ConfigCellEditor extends DefaultCellEditor{

    /** The owner */
    final MediaDownloadTable owner;

    public ConfigCellEditor(MediaDownloadTable table){
        // The checkbox only satisfies the super constructor; the component actually returned comes
        // from the owner.
        super(new JCheckBox());
        this.owner = table;
    }

    /**
     * The isSelected argument is ignored; the owner selects the row itself when it builds an
     * editor.
     */
    public Component getTableCellEditorComponent(JTable table, Object cellData, boolean isSelected, int row, int col){
        //Get the component
        return owner.getCellComponent(false, table, cellData, row, col);
    }
}
