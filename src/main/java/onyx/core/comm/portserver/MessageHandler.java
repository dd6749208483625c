package onyx.core.comm.portserver;

import java.awt.List;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import onyx.core.comm.IPort;
import onyx.core.comm.LPTPort;
import onyx.core.comm.Message;
import onyx.core.comm.RS232.FlowControlType;
import onyx.core.comm.RS232.ParityType;
import onyx.core.comm.RS232.RS232Port;
import onyx.core.comm.USB;
import onyx.core.comm.USBPort;
import onyx.core.comm.USBXMLParser;
import onyx.core.comm.UsbDevice;
import onyx.framework.utils.ErrorLog;

/**
 * Handles the messages received from one client connection.
 */
public class MessageHandler
{
	// The output stream of the client connection
	private DataOutputStream out = null;
	
	// The next port id for which a port is numbered
	private static int nextPortID = 1;
	
	// Some constants used for determining errors and success of various operations
	public static final byte ERROR_CODE = 0;
	public static final byte SUCCESS_CODE = 1;
	
	// A list for the names of the connected usb devices (unused)
	private static List USB_DEVICE_NAMES = null;
	
	// This is the hashmap of ports currently open
	private static HashMap<Integer, IPort> ports = new HashMap<Integer, IPort>();
	
	// The ids of the ports this connection opened and has not closed yet
	private final ArrayList<Integer> openedPorts = new ArrayList<Integer>();
	
	public MessageHandler(DataOutputStream out)
	{
		this.out = out;
	}
	
	/**
	 * Dispatches to correct method
	 */	 	 	 	
	public void handleMessage(Message message)
	{
		ErrorLog.getInstance().logInfo("New Message: " + message.toString());
		int messageType = message.getMessageType();
		
		// open port
		if (messageType == 1)
		{
			handleOpenMessage(message);
		}
		else
		// write
		if (messageType == 6)
		{
			handleWriteMessage(message);
		}
		else
		// read
		if (messageType == 4)
		{
			handleReadMessage(message);
		}
		else
		// close port
		if (messageType == 3)
		{
			handleCloseMessage(message);
		}
		else
		// query devices
		if (messageType == 8)
		{
			handleQueryMessage(message);
		}
	}

	private void handleQueryMessage(Message message)
	{
		String type = message.getParameter(0);
		
		if (type.equals("RS232"))
		{
		//TODO: backwards compatibility with RS232
		}
		else
		if (type.equals("USB"))
		{
			queryUsb (message);
		}
	}
	
	private void handleCloseMessage(Message message)
	{
		int portID = Integer.valueOf(message.getParameter(0)).intValue();
		closePort(Integer.valueOf(portID));
	}
	 
	/**
	 * Closes the ports this connection opened and left open, when the connection ends.
	 */
	public void closeOpenedPorts()
	{
		for (Integer portID : new ArrayList<Integer>(openedPorts))
		{
			closePort(portID);
		}
	}
	 
	private void closePort(Integer portID)
	{
		IPort port = ports.remove(portID);
		openedPorts.remove(portID);
		
		if (port == null) return;
		
		try
		{
			port.close();
		}
		catch (IOException e)
		{
			// TODO: log error if we have an error log
		}
	}
	 
	private void handleReadMessage(Message message)
	{
		int portID = Integer.valueOf(message.getParameter(0)).intValue();
		IPort matchingPort = ports.get(new Integer(portID));
		Message writeBack = null;
		
		if (matchingPort == null)
		{
			// buffer response holding the error code
			writeBack = new Message(5);
			byte[] error = new byte[1];
			error[0] = ERROR_CODE;
			writeBack.addParameter(new String(error));
		}
		else
		{
			try
			{
				byte[] buffer = matchingPort.read ();
				String stringBuffer = new String(buffer);
				writeBack = new Message(5);
				writeBack.addParameter(stringBuffer);
			}
			catch (IOException e)
			{
				writeBack = new Message(5);
				byte[] error = new byte[1];
				error[0] = ERROR_CODE;
				writeBack.addParameter(new String(error));
			} 
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		
		if (writeBack != null && writeBack.toString() != null)
		{
			byte[] writeBackBytes = writeBack.toString().getBytes();
	
			try
			{
				out.write (writeBackBytes, 0, writeBackBytes.length);
			}
			catch (IOException e)
			{
			// TODO: Handle this: the message wasn't sent, etc. Somehow have to communicate back to the caller somehow
			}
		}
	}

	private void handleWriteMessage(Message message)
	{
		int portID = Integer.valueOf(message.getParameter(0)).intValue();

		IPort matchingPort = ports.get(new Integer(portID));
		
		if (matchingPort == null)
		{
			// TODO: throw an error here or something
			return;
		}
		
		try
		{
			// The data holds one char per byte (see Message), so ISO-8859-1 gives the bytes back.
			matchingPort.write(message.getParameter(1).getBytes(StandardCharsets.ISO_8859_1));
			// success response
			byte[] returnCode = (new Message(7)).toString().getBytes();
			out.write(returnCode, 0, returnCode.length);
		}
		catch (IOException e)
		{
		// TODO: log this error
		}
	}
	 
	private void handleOpenMessage(Message message)
	{
		String type = message.getParameter(0);
		
		if (type.equals("RS232"))
		{
			openRS232 (message);
		}
		else
		if (type.equals("LPT"))
		{
			openLPT (message);
		}
		else
		if (type.equals("USB"))
		{
			openUSB (message);
		}
	}

	private void openRS232 (Message message)
	{
		String portName = message.getParameter(1);
		int baudRate = (new Integer(message.getParameter(2))).intValue();
		int dataBits = (new Integer(message.getParameter(3))).intValue();
		int stopBits = (new Integer(message.getParameter(4))).intValue();
		// Parity and flow control come as the RXTX codes (parameters 5 and 6) from RemoteRS232Port.
		ParityType parity = ParityType.fromValue(message.getParameterCount() > 5 ? Integer.parseInt(message.getParameter(5)) : 0);
		FlowControlType flow = FlowControlType.fromValue(message.getParameterCount() > 6 ? Integer.parseInt(message.getParameter(6)) : 0);
		IPort port = new RS232Port(portName, baudRate, dataBits, stopBits, parity, flow);
		// port opened response
		Message response = new Message(2);

		try
		{
			port.open();
			int portID = nextPortID++;
			ports.put(new Integer(portID), port);
			openedPorts.add(portID);
			response.addParameter(Integer.toString(portID));
			response.addParameter("1");
		}
		catch (IOException e)
		{
			byte descriptor[] = new byte[1];
			descriptor[0] = ERROR_CODE;
			response.addParameter(new String(descriptor));
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		byte[] responseBytes = response.toString().getBytes();
		
		try
		{
			out.write(responseBytes, 0, responseBytes.length);
		}
		catch (IOException e)
		{
			// TODO: log this error or something	
		}
	}

	private void openLPT (Message message)
	{
		String portName = message.getParameter(1);
		int bufferSize = (new Integer(message.getParameter(2))).intValue();
		IPort port = new LPTPort(portName, bufferSize);
		// port opened response
		Message response = new Message(2);

		try
		{
			port.open();
			int portID = nextPortID++;
			ports.put(new Integer(portID), port);
			openedPorts.add(portID);
			response.addParameter(Integer.toString(portID));
			response.addParameter("0");
		}
		catch (IOException e)
		{
			byte descriptor[] = new byte[1];
			descriptor[0] = ERROR_CODE;
			response.addParameter(new String(descriptor));
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		byte[] responseBytes = response.toString().getBytes();
		
		try
		{
			out.write(responseBytes, 0, responseBytes.length);
		}
		catch (IOException e)
		{
			// TODO: log this error or something
		}
	}

	private void openUSB (Message message)
	{		
		ErrorLog.getInstance().logInfo("MessageHandler openUSB " + message.toString());
		String portFullName = message.getParameter(1);
		String portName = message.getParameter(2);
		IPort port = new USBPort(new UsbDevice(portFullName, portName));
		// port opened response
		Message response = new Message(2);

		try
		{
			port.open();
			int portID = nextPortID++;
			ports.put(new Integer(portID), port);
			openedPorts.add(portID);
			response.addParameter(Integer.toString(portID));
			response.addParameter("1");
		}
		catch (IOException e)
		{
			byte descriptor[] = new byte[1];
			descriptor[0] = ERROR_CODE;
			response.addParameter(new String(descriptor));
		}
		catch (InterruptedException e) 
		{
			// TODO log this error
			e.printStackTrace();
		}

		byte[] responseBytes = response.toString().getBytes();
		
		try
		{
			out.write(responseBytes, 0, responseBytes.length);
		}
		catch (IOException e)
		{
			// TODO: Handle this: the message wasn't sent, etc. Somehow have to communicate back to the caller somehow
		}
	}
	
	private void queryUsb (Message message)
	{
		ErrorLog.getInstance().logInfo("MessageHandler queryUSB " + message.toString());
		// usb device list response
		Message response = new Message (9);

		ArrayList<UsbDevice> usbList = refreshUSBDevices();
		Iterator iter = usbList.iterator();
		while (iter.hasNext())
		{
			UsbDevice device = (UsbDevice)iter.next();
			response.addParameter(device.toString());
			response.addParameter(device.toId());
		}

		byte[] responseBytes = response.toString().getBytes();

		try
		{
			out.write(responseBytes, 0, responseBytes.length);
		}
		catch (IOException e)
		{
			// TODO: Handle this: the message wasn't sent, etc. Somehow have to communicate back to the caller somehow
		}
	}
	
	private static ArrayList<UsbDevice> refreshUSBDevices()
	{
		USBXMLParser parser = new USBXMLParser();
		USB usb = new USB();
		String usbDeviceXML = usb.getDevices();
		
		return parser.parse(usbDeviceXML);
	}
}
