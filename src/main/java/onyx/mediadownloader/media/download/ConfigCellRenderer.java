package onyx.mediadownloader.media.download;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

//The table cell renderer. The rendering component is built by the owning table.
class ConfigCellRenderer extends DefaultTableCellRenderer{

    /** The owner */
    final MediaDownloadTable owner;

    /**
     * The renderer ignores its own label and returns a new component on every call.
     */
    ConfigCellRenderer(MediaDownloadTable table){
        this.owner = table;
    }

    /**
     * isSelected and hasFocus are ignored; colors come only from the row and column.
     */
    public Component getTableCellRendererComponent(JTable table, Object cellData,
            boolean isSelected, boolean hasFocus, int row, int col){
        //Get the component
        return owner.getCellComponent(true, table, cellData, row, col);
    }
}
