/*
 * Remote USB port that keeps the device list its server reports and the device chosen for opening.
 * setDevice, connect, disconnect and scanPort first offer a message that calls them again to the
 * parent's queueActiveMethod, and run their body only on a call where that returns false. scanPort
 * refreshes the proxies only when the list or the chosen device's active flag changes, and open
 * sends the chosen device to the server.
 */
package onyx.core.comm;

import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JComponent;

import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

public class RemoteUSBPort extends RemotePort
{
	/**
	 * open reads this device's string and id, so it must be set before opening.
	 */
	UsbDevice device;
	ArrayList<UsbDevice> deviceList = new ArrayList<UsbDevice>();
	boolean connected = false;
	public RemoteUSBPort() { super();  }
	public RemoteUSBPort(UsbDevice build) { this(); this.device = build; }
	public void initTransients() { super.initTransients();  }	
	// Active
	final void setDevice(final UsbDevice device)
	{
		// If the parent accepts the queued message, this call stops and the message later calls
		// setDevice again.
		if(parent.queueActiveMethod(new IActiveMessage() { public void performAction() { setDevice(device); } }))
			return;
		// The same device by compareTo with an unchanged active flag needs no refresh; this ends
		// the loop started when updateProxy reselects a row.
		if(this.device != null && this.device.compareTo(device) && this.device.isActive() == device.isActive())
			return;
		this.device = device;
		proxyManager.updateProxies();
	}
	final void connect()
	{
		if(parent.queueActiveMethod(new IActiveMessage() { public void performAction() { connect(); } }))
			return;
		connected = connectToServer();
	}
	final void disconnect()
	{
		if(parent.queueActiveMethod(new IActiveMessage() { public void performAction() { disconnect(); } }))
			return;
		// disconnectFromServer runs only if a connection was made; the flag is cleared either way.
		if(connected)
			disconnectFromServer();
		connected = false;	
	}
	final void scanPort()
	{
		if(parent.queueActiveMethod(new IActiveMessage() { public void performAction() { scanPort(); } }))
			return;
		// Without a connection, the list stays as it is and no request is sent.
		if(!connected) return;
		ArrayList<UsbDevice> newDevices = new ArrayList<UsbDevice>();
		try
		{
			//! Get what the server has for us.
			Message msg = new Message(8);
			// Request type 8 with "USB" asks for the device list, and only a type 9 reply is read.
			// An odd parameter count drops the last one: 5 parameters give devices from (0,1) and
			// (2,3).
			msg.addParameter("USB");
			send(msg);
			msg = receive();
			// Device entries are built from neighbouring parameter pairs (i, i+1), stepping by
			// two. An IOException leaves the new list empty.
			if(msg != null && msg.getMessageType() == 9)
				for(int i = 0; i < msg.getParameterCount()-1; i += 2)
					newDevices.add(new UsbDevice(msg.getParameter(i), msg.getParameter(i+1)));  //! Lose the extra param!
		}
		catch(IOException e) { }
		// The active flag is read before checkActive so the test below can tell whether that call
		// changed it.
		boolean activeTrans = device != null && device.isActive();
		if(device != null) device.checkActive(newDevices);
		// A size change or an active-flag change replaces the list at once; a failed scan yields
		// an empty list, which also clears a non-empty one.
		if(newDevices.size() != deviceList.size() || activeTrans != (device != null && device.isActive()))
		{
			deviceList = newDevices;
			proxyManager.updateProxies();
			return;
		}
		// Same size: compare in order and replace on the first mismatch; an identical list is kept
		// and no refresh happens.
		for(int i = 0; i < deviceList.size(); i++)
			if(!deviceList.get(i).compareTo(newDevices.get(i)))
			{
				deviceList = newDevices;
				proxyManager.updateProxies();
				return;
			}
	}	
	public PortType type() { return PortType.REMOTE_USB; }
	public String toString() { return PortType.REMOTE_USB.toFancyString(); }
	public int open()
	{
		try
		{
			super.open();
			Message msg = new Message(1);
			//! Send the port name.
			msg.addParameter("USB");
			// Sends "USB", the device's string and its id; a null device throws here and is
			// rethrown like any other failure.
			msg.addParameter(device.toString());
			msg.addParameter(device.toId());
			send(msg);
			msg = receive();
			// Reply handling matches the serial port: a type 2 reply with parameters returns 0,
			// and anything else throws IOException.
			if(msg.getMessageType() == 2)
			{
				if(msg.getParameterCount() > 0)
				{
					portid = msg.getParameter(0);
					if(msg.getParameterCount() > 1)
						bidirectional = Boolean.valueOf(msg.getParameter(1)); 
					return 0; // success to return 0 in open().
				}
			}
			throw new IOException("Server Could not Open the Port!");
		}
		catch(Throwable t)
		{
			throw rethrow(t);
		}
	}
	//! Handy utility function.
	final String getString(String key) { return PortManager.getString(key); }
	public JComponent createProxy(UIProperty map, UIType type)
	{
		return proxyManager.addProxy(new RemoteUSBPort$ProxyUI(this, super.createProxy(map, type))); 
	}

	// Throws any throwable unchanged, checked or not.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
