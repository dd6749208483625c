package onyx.core.comm;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders the devices cells so that the device is shown in a green and if the
 * device is not active the it is shown as red
 */
class DeviceCellRenderer extends JLabel implements ListCellRenderer {
	
	/**
	 * Renders the devices cells so that the device is shown in a green and if the
	 * device is not active the it is shown as red
	 */
	DeviceCellRenderer() {
		super();
	}
	
	@Override 
	public Component getListCellRendererComponent(JList list, Object value, int index, 
			boolean isSelected, boolean cellHasFocus) {
		UsbDevice device = (UsbDevice) value;
		setText(device.toString());		
		// Inactive devices are drawn red whether selected or not, overriding the list's green.
		if (isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
			if(!device.isActive()) {
				setForeground(Color.RED);
			}
		} else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
			if(!device.isActive()) {
				setForeground(Color.RED);
			}
		}
		
		setEnabled(list.isEnabled());
		setFont(list.getFont());
		// Opaque is required for a JLabel to paint its background colour.
		setOpaque(true);		
		return this;
	}
	
}
