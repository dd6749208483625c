package onyx.core.comm;

import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JComponent;

import onyx.core.util.ByteString;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

/**
 * This class represents the Roland Cutter USB connection. 
 */
public class RolandUSBPort extends USBPort {

	private transient USBPrinterHandler usb;
	
	/**
	 * Default constructor
	 */
	public RolandUSBPort() {
		initTransients();
	}
	
	/**
	 * Constructs a Roland USB port with the given usb device
	 * @param device - device to initialize with
	 */
	public RolandUSBPort(UsbDevice device) {
		this();
		this.device = device;
	}
	
	@Override
	public void initTransients() {
		super.initTransients();
		usb = new USBPrinterHandler();
	}	
	
	/**
	 * Sets the usb device to the device in the parameter
	 * @param device - Updated device
	 */
	final void setDevice(final UsbDevice device) {
		// If called off the owner's thread, the call is queued to run again on it and this
		// invocation returns; only the queued run changes state.
		if (parent.queueActiveMethod(new IActiveMessage() {

			public void performAction() {
				setDevice(device);
				
			}
		})) {
			return;
		}
		
		// Same device with unchanged active state is a no-op, so proxies are not refreshed for
		// nothing.
		if (this.device != null && (this.device.compareTo(device) && this.device.isActive() == device.isActive())) {
			return;
		}
		
		this.device = device;
		proxyManager.updateProxies();
	}
	
	/**
	 * Sets the usb device to the device referenced the device list only works 
	 * after scan port has been called
	 */
	private void setDeviceInList() {
		// Replaces device with the equal entry from deviceList so that selection and list share
		// one instance.
		if (deviceList == null || device == null) {
			return;
		}
		
		for(UsbDevice listDevice : deviceList) {
			if (listDevice.compareTo(device)) {
				device = listDevice;
				return;
			}
		}
	}
	
	/**
	 * Re-scans the ports and updates {@link #deviceList}
	 */
	final void scanPort() {
		// Re-queues itself onto the owner's thread the same way setDevice does.
		if (parent.queueActiveMethod(new IActiveMessage() {
			public void performAction() { scanPort(); } } )) return;
		
		ArrayList<UsbDevice> connectedList = new  USBXMLParser().parse(usb.getDevices());
		boolean wasActive = false;
		
		if (device != null) {
			wasActive = device.isActive();
			// Capture the old active flag before checkActive updates it against the new scan, so a
			// change can be detected.
			device.checkActive(connectedList);
		}

		// The list is swapped and proxies refreshed when the count differs, the active state of
		// the current device flipped, or any entry differs by position.
		if (connectedList.size() != deviceList.size() || (device != null && wasActive!=device.isActive())) {
			deviceList = connectedList;
			setDeviceInList();
			proxyManager.updateProxies();
		} else {
			for(int i = 0; i < deviceList.size(); i++) {
				if (!deviceList.get(i).compareTo(connectedList.get(i))) {
					deviceList = connectedList;
					setDeviceInList();
					proxyManager.updateProxies();
					break;
				}
			}
		}
	}
	
	@Override
	public PortType type() {
		return PortType.ROLANDUSB;
	}
	
	@Override
	public String toString() {
		return PortType.ROLANDUSB.toFancyString();
	}
	
	@Override
	public int open() {
		if (device != null) {
			final String deviceName = device.toString();
			// First tries opening with the flag true, then falls back to false; a handle of zero
			// or less counts as failure.
			handle = usb.open(deviceName, true);
			if (handle <= 0) {
				handle = usb.open(deviceName, false);
				if (handle <= 0) {
					throw sneakyThrow(new IOException("Opening null USB device"));
				}
			}
		} else {
			throw sneakyThrow(new IOException("Opening null USB device"));
		}
		return 0;
	}
	
	@Override
	public byte[] read() {
		return usb.read(handle);
	}
	
	@Override
	public int write(byte[] data) {
		// A short write is treated as failure: the port is closed before the exception propagates.
		if (usb.write(handle, data, data.length) != data.length) {
			close();
			throw sneakyThrow(new IOException("DATA_WRITE_ERROR"));
		}
		return 0;
	}
	
	@Override
	public int write(ByteString data) {
		return write(data.getBytes());
	}
	
	@Override
	public int close() {
		usb.close(handle);
		// Zero marks the port as closed.
		handle = 0;
		return 0;
	}

	/**
	 * Gets the string associated with the name provided
	 * 
	 * @param name - Name of the string to find
	 * @return String associated with name
	 */
	final String getString(String name) {
		return PortManager.getString(name);
	}

	@Override
	public JComponent createProxy(UIProperty p, UIType t) {
		return proxyManager.addProxy(new RolandUSBPortProxyUI(this));
	}

	/**
	 * Throws the given exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
