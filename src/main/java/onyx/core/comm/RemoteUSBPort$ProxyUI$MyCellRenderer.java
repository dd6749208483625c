package onyx.core.comm;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Draws each USB device by name, and in red when it is not active.
 */
class RemoteUSBPort$ProxyUI$MyCellRenderer extends JLabel implements ListCellRenderer {
    final RemoteUSBPort$ProxyUI ui;

    RemoteUSBPort$ProxyUI$MyCellRenderer(RemoteUSBPort$ProxyUI ui) {
        this.ui = ui;
    }

    //  This is the only method defined by ListCellRenderer.
    //  We just reconfigure the JLabel each time we're called.
    public Component getListCellRendererComponent(JList list, Object value,             // value to display
    int index,               // cell index
    boolean isSelected,      // is the cell selected
    boolean cellHasFocus)    // the list and the cell have the focus
    {
        // Every model entry is a UsbDevice; any other value throws a ClassCastException.
        UsbDevice s = (UsbDevice) value;
        setText(s.toString());
        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
            // Red replaces the selection foreground too, so an inactive device stays red when
            // selected.
            if (!s.isActive())
                setForeground(Color.RED);
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
            if (!s.isActive())
                setForeground(Color.RED);
        }
        setEnabled(list.isEnabled());
        setFont(list.getFont());
        // Has to be opaque, or the background colors set above are not painted.
        setOpaque(true);
        return this;
    }
}
