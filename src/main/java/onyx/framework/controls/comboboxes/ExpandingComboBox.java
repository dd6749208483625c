/*
 * Lets the combo box report a wider size than it is laid out with, so a popup sized from getSize
 * can show long items. resizePopup captures the current preferred width for that and restores the
 * first preferred size ever set. doLayout switches the widening off, so layout sees the true
 * bounds.
 */
package onyx.framework.controls.comboboxes;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * ExpandingComboBox is a JComboBox that automatically grows to the size of the longest item in list
 * when visible.
 * 
 */
public class ExpandingComboBox extends JComboBox
{
    private static final long serialVersionUID = 1L;
    private boolean layingOut = false;
    /**
     * Starts at 1x1, so getSize does not widen until resizePopup runs.
     */
    private Dimension popupSize = new Dimension(1, 1);
    private Dimension controlSize = null;

    public ExpandingComboBox()
    {
        super();
    }

    public ExpandingComboBox(Object[] items)
    {
        super(items);
    }

    public ExpandingComboBox(Vector<?> items)
    {
        super(items);
    }
    
    public ExpandingComboBox(ComboBoxModel m)
    {
        super(m);
    }

    public void resizePopup()
    {
        // Call after the items change. The preferred size then reflects the longest item, e.g. 300
        // px, and getSize reports that width from then on.
        popupSize = getPreferredSize();
        
        // use original control size here
        if (controlSize != null)
            super.setPreferredSize(controlSize);
    }

    public String getSelectedItemString()
    {
        Object item = getSelectedItem();
        if (item != null)
            return item.toString();
        return ""; //$NON-NLS-1$
    }
    
    public String getItemStringAt(int index)
    {
        Object item = getItemAt(index);
        if (item != null)
            return item.toString();
        return ""; //$NON-NLS-1$
    }
    
    @Override
    public void removeAllItems()
    {
        super.removeAllItems();

        // Clearing the preferred size makes Swing compute it from the remaining contents again;
        // controlSize is left as is because the argument is null.
        if (popupSize != null)
            setPreferredSize(null);
    }

    @Override
    public void setPreferredSize(Dimension d)
    {
        super.setPreferredSize(d);

        // Only the first non-null size is kept, so resizePopup always goes back to the size the
        // caller first chose.
        if (controlSize == null && d != null)
            controlSize = d;
    }

    @Override
    public void doLayout()
    {
        try
        {
            layingOut = true;
            super.doLayout();
        }
        finally
        {
            layingOut = false;
        }
    }

    @Override
    public Dimension getSize()
    {
        Dimension size = super.getSize();
        if (!layingOut)
        {
            // E.g. a box laid out at 120 px with popupSize 300 reports 300; a 2500 px popup on a
            // 1920 px screen is cut to 1920.
            size.width = Math.max(size.width, popupSize.width);
            size.width = Math.min(size.width, Toolkit.getDefaultToolkit().getScreenSize().width);
        }
        return size;
    }
}
