package onyx.framework.controls.table;

import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
* This class was written to house an enhancement - support
* for Shading Every Other Row as controlled by
* the {@link ShadePolicy} enumeration. To support row shading,
* this object overrides prepareRenderer to decorate our cells.
* <BR>
* Other features this class houses is the ability to control the
* default foreground and background colors
* using {@link #setEditorDefaultBackgroundColor} and
* {@link #setEditorDefaultForegroundColor} which are used by {@link #prepareEditor}.
*
* @see ShadePolicy
* @see #setEditorDefaultForegroundColor
* @see #setEditorDefaultBackgroundColor
* @see #prepareRenderer
* @see #prepareEditor
*/
@SuppressWarnings("unchecked")
public class OnyxTable extends JTable
{
    private java.awt.Color                rowColor = new Color( 240, 240, 240 );
    private ShadePolicy          shadePolicy = ShadePolicy.NONE;
    /** <p>Default overriding color for the editor</p> */
    private java.awt.Color defaultEditorBackgroundColor = null;
    /** <p>Default overriding color for the editor</p> */
    private java.awt.Color defaultEditorForegroundColor = null;
    /** <p>Temporary reference to a packer object that will perform the 'pack' action</p> */
    private TablePacker                   packer = null;

	public OnyxTable()
    {
        init();
	}

    public OnyxTable(TableModel dataModel)
    {
        super(dataModel);
        init();
    }

    public OnyxTable(TableModel dataModel, TableColumnModel columnModel)
    {
        super(dataModel, columnModel);
        init();
    }

    public OnyxTable(TableModel dataModel, TableColumnModel columnModel, ListSelectionModel selectionModel)
    {
        super(dataModel, columnModel, selectionModel);
        init();
    }

    public OnyxTable(int numRows, int numColumns)
    {
        super(numRows, numColumns);
        init();
    }

    public OnyxTable(Vector rowData, Vector columnNames)
    {
        super(rowData, columnNames);
        init();
    }

    public OnyxTable(Object[][] rowData, Object[] columnNames)
    {
        super(rowData, columnNames);
        init();
    }


    /**
     * Every constructor calls this after super, so the client property is set however the table is
     * built.
     */
    protected void init()
    {
        // Set the terminateEditOnFocusLost property to true.
        this.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    }

    public void setRowColor(java.awt.Color color)
    {
        rowColor = color;
        repaint();
    }

    public void setShadePolicy(ShadePolicy policy)
    {
        shadePolicy = policy;
        repaint();
    }

    public ShadePolicy getShadePolicy()
    {
        return shadePolicy;
    }

    /**
     * Any policy other than NONE counts as shading.
     */
    public boolean isShowingRowShading()
    {
        return ( shadePolicy != ShadePolicy.NONE );
    }

    public void setEditorDefaultForegroundColor( java.awt.Color color )
    {
        defaultEditorForegroundColor = color;
        repaint();
    }

    public void setEditorDefaultBackgroundColor( java.awt.Color color )
    {
        defaultEditorBackgroundColor = color;
        repaint();
    }

    protected java.awt.Color getCellBackgroundColor(int row, int column)
    {
        int parity = 0;
        switch(shadePolicy)
        {
            // Even rows are shaded
            case EVEN_ROWS :
                parity = 0;
                break;

            // Odd rows are shaded
            case ODD_ROWS :
                parity = 1;
                break;

            // No rows are shaded
            case NONE :
                break;
            default :
                break;
        }

        // Selection wins over shading, so a selected cell in a shaded row still shows the
        // selection background.
        if ( isCellSelected(row, column) )
            return getSelectionBackground();
        else if ( isShowingRowShading() && row % 2 == parity )
            return rowColor;
        else
            return getBackground();
    }

    protected java.awt.Color getCellForegroundColor(int row, int column)
    {
        if ( isCellSelected(row, column) )
            return getSelectionForeground();
        else
            return getForeground();
    }

    public Component prepareRenderer(TableCellRenderer renderer,int row,int column)
    {
        // this is the Component that is asked to paint the cell
        Component c = super.prepareRenderer( renderer, row, column );
        // Colors are set on every call because the renderer component is reused for other cells;
        // without this a cell keeps the colors of the cell painted before it.
        c.setBackground(getCellBackgroundColor(row, column));
        c.setForeground(getCellForegroundColor(row, column));
        return c;
    }

    public Component prepareEditor( TableCellEditor editor, int row, int column)
    {
        Component c = super.prepareEditor( editor, row, column );
        // A null color leaves the editor's own color from super.prepareEditor unchanged.
        if ( defaultEditorBackgroundColor != null )
            c.setBackground( defaultEditorBackgroundColor );

        if ( defaultEditorForegroundColor != null )
            c.setForeground( defaultEditorForegroundColor );
        return c;
    }

    /**
     * The margin and useHeader values go to TablePacker; this method only decides when the packing
     * runs.
     */
    public void pack( int margin, boolean useHeader )
    {
        // If the table is not yet showing, packing is deferred
        // until addNotify is called.
        packer = new TablePacker( margin, useHeader );
        // Packing needs the table to be showing, so when it is not, the packer is kept and
        // addNotify runs it later; a later call replaces any packer still waiting.
        if ( isShowing() )
        {
            packer.pack( this );
            packer = null;
        }
    }

    public void addNotify()
    {
        super.addNotify();
        // A pack requested before the table was showing runs here, once the table has a peer, and
        // is then cleared so it runs only once.
        if ( packer != null )
        {
            packer.pack( this );
            packer = null;
        }
    }


    /** Which rows of the table are shaded. */
    public enum ShadePolicy
    {
        NONE, EVEN_ROWS, ODD_ROWS
    }
}
/* end OnyxTable */
