package onyx.core.comm;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import onyx.framework.ui.IVisualProxy;

/**
 * Creates a view to display the Roland USB port information
 */
class RolandUSBPortProxyUI extends JPanel implements ActionListener, HierarchyListener, ListSelectionListener, IVisualProxy {
	
	private JList devices;
	private Timer timer;
		
	final RolandUSBPort port;
	
	/**
	 * Creates a view to display Roland USB port information.
	 * The look of the view can be seen below
	 * 
	 * 			_____Roland CAMM-1  USB Port 001_____ 
	 * 	Label  |									 |
	 * 		   |____________________________________| - ScrollPane and list
	 * 			 
	 * @param port - Port to display
	 */
	public RolandUSBPortProxyUI(RolandUSBPort port) {
		super();
		this.port = port;
		
		setOpaque(false);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		addHierarchyListener(this);
		
		JLabel usbLabel = new JLabel(port.getString("cutter_usb_label"));
		usbLabel.setAlignmentX(0.5f);
		add(usbLabel);
		
		devices = new JList();
		devices.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		devices.setLayoutOrientation(JList.VERTICAL);
		devices.setVisibleRowCount(-1);
		devices.addListSelectionListener(this);
		devices.setForeground(Color.GREEN);
		devices.setSelectionForeground(Color.GREEN);
		devices.setCellRenderer(new DeviceCellRenderer());
		JScrollPane scroller = new JScrollPane(devices);
		scroller.setPreferredSize(new Dimension(225, 80));
		add(scroller);
		
		// Rescans every 5000 ms while the panel is showing.
		timer = new Timer(5000, this);
		// Initial scan so the list fills before the first timer tick.
		port.scanPort();
		timer.start();		
	}
	
	@Override 
	public JComponent getComponent(){ 
		return this; 
	}
	
	/**
	 * Fills the list with the Roland devices of the port and selects
	 * the port's current device.
	 */
	public void updateProxy(Object info) {
		// The list contents come from the model set below, so the whole model is rebuilt each
		// update.
		devices.removeAll();
		DefaultListModel model = new DefaultListModel();
		int i=0;
		int selectedDevice = 0;
		for (UsbDevice device : port.deviceList) {
			// Only devices whose name contains "Roland" are listed; i counts listed entries only
			// so it matches model indices.
			if(device.toString().contains("Roland")) {
				model.addElement(device);
				if (port.device != null && device.compareTo(port.device)) {
					selectedDevice = i;
				}
				i++;
			}
		}
		
		devices.setModel(model);
		// With no match, or no current device, index 0 is selected; selecting fires valueChanged
		// and so setDevice.
		devices.setSelectedIndex(selectedDevice);
	}

	// ListSelectionListener
	
	/**
	 * When the a value is selected the port will be updated with the new value
	 */
	@Override 
	public void valueChanged(ListSelectionEvent event) {
		// Ignores intermediate drag events and the cleared selection (-1).
		if (!event.getValueIsAdjusting() && devices.getSelectedIndex() != -1) {
			port.setDevice((UsbDevice)devices.getSelectedValue());
		}		
	}	
    
	// ActionListener
	
	/**
	 * When the timer goes off the USB ports will be scanned for new devices
	 */
	@Override 
	public void actionPerformed(ActionEvent event) {
		if(isShowing()) {
			port.scanPort();
		} else {
			// The timer is dropped once the panel is no longer showing; a later hierarchy change
			// finds it null.
			timer.stop();
			timer = null;
		}	
	}

	// HierarchyListener
	
	/**
	 * When the component stops being displayable the timer
	 * which is scanning the ports is stopped
	 */
	@Override 
	public void hierarchyChanged(HierarchyEvent e) {
		// Reacts only to displayability changes; becoming displayable again does not restart the
		// timer.
		if((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) > 0) {
			if(!e.getComponent().isDisplayable()) {
				if (timer != null) {
					timer.stop();
				}
				return;
			}
		}
	}
}
