/*
 * Connects a cutter over USB by keeping the attached devices, the chosen device and the native
 * handle, and by sending I/O through a USBHandler. A handle of 0 means closed: open sets it, read
 * and write need it above 0, and close resets it. Each showing ProxyUI rescans every five seconds,
 * lists the devices and passes the user's pick to setDevice. scanPort and setDevice do their work
 * only when queueActiveMethod returns false, meaning they already run on the active object's
 * thread, and their changes refresh every proxy.
 */
package onyx.core.comm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import onyx.core.util.ByteString;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;

/**
 * Implements cutter port communication using USB.
 * 
 * This port type is normally used for vinyl cutters only.
 * 
 */
public class USBPort 
implements IPort 
{
	protected transient USBHandler usb;
	protected transient IActiveObjectDelegate parent;
	protected transient VisualProxyManager proxyManager;
	
	protected ArrayList<UsbDevice> deviceList;
	protected UsbDevice device;
	protected transient int handle;

	private boolean b_biDirectional = true;
	
	public USBPort()
	{
		deviceList = new ArrayList<UsbDevice>();
		handle = 0;
		initTransients();
	}

    public USBPort(UsbDevice newDevice)
    {
		this();
        device = newDevice;
    }

	/**
	 * Transient fields are not kept by serialization, so they are rebuilt here, and handle returns
	 * to 0 so the port starts closed.
	 */
	public void initTransients()
	{
		usb = new USBHandler();
		parent = ActiveObjectDelegate.getActiveDelegate();
		proxyManager = new VisualProxyManager();
		handle = 0;
	}
	
    private void setDevice(final UsbDevice newDevice)
    {
        if (parent.queueActiveMethod(new IActiveMessage() { public void performAction() { setDevice(newDevice); }} )) return;

        // Only a new id or a changed active flag refreshes the proxies. updateProxy reselects the
        // current device, which fires valueChanged back into this method, and this check ends that
        // loop.
        if (device == null || !device.compareTo(newDevice) || device.isActive() != newDevice.isActive())
        {
            device = newDevice;
            proxyManager.updateProxies();
        }
    }

	/**
	 * Points device at the new list's entry with the same id. If nothing matches, device keeps its
	 * old object.
	 */
	private void setDeviceInList()
	{
		if (deviceList == null || device == null) return;
		for (UsbDevice thisDevice: deviceList)
		{
			if (thisDevice.compareTo(device)) 
			{
				device = thisDevice;
				return;
			}
		}
	}
	private void scanPort()
	{
		if (parent.queueActiveMethod(new IActiveMessage() { public void performAction() { scanPort(); }} )) return;
		
		ArrayList<UsbDevice> newList = new USBXMLParser().parse(usb.getDevices());
		boolean isActive = false;
		if (device != null) 
		{
			isActive = device.isActive();
			// The flag is saved first because checkActive may change it, and such a change also
			// counts as a change below.
			device.checkActive(newList);
		}
		
        // A size or flag change replaces the list at once, so the loop below runs only when the
        // sizes are equal and newList.get(i) stays in range.
        if (newList.size() != deviceList.size() || (device != null && isActive != device.isActive()))
        {
            deviceList = newList;
			setDeviceInList();
            proxyManager.updateProxies();
			return;
        }
        for (int i = 0; i < deviceList.size(); i++) 
		{
            if (!deviceList.get(i).compareTo(newList.get(i))) 
			{
				deviceList = newList;
				setDeviceInList();
				proxyManager.updateProxies();
				return;
            }
        }
    }
	
	public void init()  {}

	public PortType type() 
	{
		return PortType.USB;
	}
	public boolean isBiDirectional()
	{ 
		return b_biDirectional;
	}
	public void setBiDirectional(boolean _b_biDirectional)
	{
		b_biDirectional = _b_biDirectional;
	}
	public String toString()
	{
		return PortType.USB.toFancyString();
	}
	
	/**
	 * Tries a two-way connection first, then one-way. usb.open gives 0 without the native library
	 * and -1 when every retry fails, so both cases end in IOException. The handle is kept in the
	 * field.
	 */
	public int open() 
		throws IOException
	{
		try {
			if (device != null) 
			{
				String deviceId = device.toId();
				handle = usb.open(deviceId, true);
				if (handle <= 0) 
				{
					handle = usb.open(deviceId, false);
					if (handle <= 0) throw new IOException("Opening null USB device");
				}
			}
			else 
			{
				throw new IOException("Opening null USB device");
			}
		} catch (IOException ioe) {
			throw ioe;
		}
		return 0;
	}

	public byte[] read() 
		throws IOException  
	{
		byte[] retVal = null;
		try {
			if (handle > 0) retVal = usb.read(handle);
			else throw new IOException("USB Port is not open to read");
		} catch (IOException ioe) {
			throw ioe;
		}
		return retVal;
	}
  
	public int write(byte[] data) 
		throws IOException 
	{
		try {
			if (handle > 0) {
				// usb.write reports the full size when the native library is missing, so only a
				// short native write closes the port and throws. With no open handle nothing is
				// sent and 0 is returned.
				if (usb.write(handle, data, data.length) != data.length) { 
					this.close();
					throw new IOException("DATA_WRITE_ERROR");
				}
			}
		} catch (IOException ioe) {
			throw ioe;
		}
		return 0;
	}

	public int write(ByteString data) 
		throws IOException 
	{
		return this.write(data.getBytes());
	}
	
	public int close() 
		throws IOException 
	{
		// handle is always reset, so a second close skips the native call.
		if (handle > 0) usb.close(handle);
		handle = 0;
		return 0;
	}
	
	private String getString(String id)
	{
		return PortManager.getString(id);
	}
	
	public JComponent createProxy(UIProperty property, UIType type)
	{
		return proxyManager.addProxy(new ProxyUI(this));
	}

	static class ProxyUI 
		extends JPanel 
		implements ActionListener, HierarchyListener, ListSelectionListener, IVisualProxy
	{
		final USBPort usbPort;
		private JList devices;
		private Timer timer;
		
		public ProxyUI(USBPort _usbPort) 
		{
			super();
			usbPort = _usbPort;
			
			setOpaque(false);
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			
			addHierarchyListener(this);
			JLabel label = new JLabel(usbPort.getString("cutter_usb_label"));
			label.setAlignmentX(.5f);
			this.add(label);
			
			devices = new JList();
			devices.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
			devices.setLayoutOrientation(JList.VERTICAL);
			devices.setVisibleRowCount(-1);
			devices.addListSelectionListener(this);
			devices.setForeground(Color.GREEN);
			devices.setSelectionForeground(Color.GREEN);
			devices.setCellRenderer(new MyCellRenderer(this));
			JScrollPane scrollPane = new JScrollPane(devices);
			scrollPane.setPreferredSize(new Dimension(225, 80));
			add(scrollPane);
			
			timer = new Timer(5000, this);
			usbPort.scanPort();
			timer.start();
		}
		public JComponent getComponent()
		{
			return this;
		}
		/**
		 * setModel clears the selection, so setSelectedIndex fires valueChanged. For example, with
		 * devices A and B listed and C chosen, index 0 stays selected, so A becomes the port's
		 * device.
		 */
		public void updateProxy(Object obj)
		{
			devices.removeAll();
			int i = 0, selectedIndex = 0;
			DefaultListModel model = new DefaultListModel();
			for (UsbDevice device: usbPort.deviceList) 
			{
				model.addElement(device);
				if (usbPort.device != null && device.compareTo(usbPort.device)) selectedIndex = i;
				i++;
			}
			devices.setModel(model);
			devices.setSelectedIndex(selectedIndex);
		}
		public void valueChanged(ListSelectionEvent e)
		{
			if (!e.getValueIsAdjusting() && devices.getSelectedIndex() != -1) 
			{
				usbPort.setDevice((UsbDevice)devices.getSelectedValue());
			}
		}
		public void actionPerformed(ActionEvent e)
		{
			// Once the panel is hidden the timer stops and is dropped, so only a new ProxyUI scans
			// again.
			if (isShowing()) usbPort.scanPort();
			else
			{
				timer.stop();
				timer = null;
			}
		}
		public void hierarchyChanged(HierarchyEvent e)
		{
			// Stops scanning as soon as the panel becomes non-displayable. timer may already be
			// null from actionPerformed.
			if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) > 0 &&
				!e.getComponent().isDisplayable())
			{
				if (timer != null) timer.stop();
			}
		}

		static class MyCellRenderer 
			extends JLabel 
			implements ListCellRenderer 
		{
			final ProxyUI proxyUI;
			MyCellRenderer(ProxyUI _proxyUI)
			{ 
				super(); 
				proxyUI = _proxyUI;
			}
			public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				UsbDevice usbDevice = (UsbDevice)value;
				
				setText(usbDevice.toString());
				
				// Inactive devices are drawn red whether selected or not. Other devices take the
				// list's colours, which the constructor sets to green.
				if ( isSelected ) 
				{
					setBackground(list.getSelectionBackground());
					setForeground(list.getSelectionForeground());
					if (!usbDevice.isActive()) setForeground(Color.RED);
				} else {
					setBackground(list.getBackground());
					setForeground(list.getForeground());
					if (!usbDevice.isActive()) setForeground(Color.RED);
				}
				setEnabled(list.isEnabled());
				setFont(list.getFont());
				setOpaque(true);
				return this;
			}
		}
	}
	
}
