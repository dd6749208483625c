/*
 * Remote serial port whose line settings live in package-visible fields that the proxy panel's
 * change messages write directly. open asks the server to open the named port with those settings
 * and keeps the port id it returns. createProxy wraps the inherited panel in the serial settings
 * panel and registers it so that later field changes are shown.
 */
package onyx.core.comm;

import java.io.IOException;

import javax.swing.JComponent;

import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

public class RemoteRS232Port extends RemotePort
{
	String portName;
	int baudRate, dataBits, stopBits, parity;
	private int flowControl;
	
	/**
	 * Defaults match items the proxy panel offers: COM1, 9600 baud, 8 data bits, 1 stop bit,
	 * parity code 0 (none).
	 */
	public RemoteRS232Port() { super(); portName="COM1"; baudRate = 9600; dataBits = 8; stopBits = 1; parity = 0; flowControl = 0; }
	public RemoteRS232Port(String name, int baud, int data, int stop, int par, int flow) 
	{
		super();
		portName = name; 
		baudRate = baud; 
		dataBits = data; 
		stopBits = stop; 
		parity = par; 
		flowControl = flow;
	}
   public void initTransients() { super.initTransients(); }
	// Accessors 
	public void setPortName(String name) { portName=name; }
	/**
	 * These setters only assign; unlike the change messages they do not call updateProxies.
	 */
	public void setBaudRate(int baud) { baudRate = baud; }
	public void setDataBits(int data) { dataBits = data; }
	public void setStopBits(int stop) { stopBits = stop; }
	public void setParity(int par) { parity = par; }
	public void setFlowControl(int f) { flowControl = f; }

	public int open()
	{
		try
		{
			super.open();
			// Request type 1 carries seven strings in a fixed order: "RS232", name, baud, data,
			// stop, parity, flow; the defaults send COM1, 9600, 8, 1, 0, 0.
			Message msg = new Message(1);
			//! Send the port name.
			msg.addParameter("RS232");
			msg.addParameter(portName);
			msg.addParameter(baudRate+""); 
			msg.addParameter(dataBits+"");
			msg.addParameter(stopBits+"");
			msg.addParameter(parity+"");
			msg.addParameter(flowControl+"");
			send(msg);
			msg = receive();
			// Success needs a type 2 reply with at least one parameter; parameter 1, if present,
			// gives true only for the text "true" in any case.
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
			// T is inferred as RuntimeException here, so a checked IOException needs no throws
			// clause yet reaches the caller unchanged.
			throw rethrow(t);
		}
	}
	
	/** Get the type of this port. */
	public PortType type() {	return PortType.REMOTE_RS232; }
	/** Convert this class to a string, which is the fancy string. */
	public String toString()
	{
		return PortType.REMOTE_RS232.toFancyString();
	}
	
	//! Handy utility function
	final String getString(String key) { return PortManager.getString(key); }
	public JComponent createProxy(UIProperty map, UIType type)
	{
		return proxyManager.addProxy(new RemoteRS232Port$ProxyUI(this, super.createProxy(map, type))); 
	}

	// Throws any throwable unchanged, checked or not.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
