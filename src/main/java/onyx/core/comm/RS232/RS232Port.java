package onyx.core.comm.RS232;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Formatter;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import onyx.core.comm.IPort;
import onyx.core.comm.PortManager;
import onyx.core.comm.PortType;
import onyx.core.util.ByteString;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.LayoutUtil;

/**
 * An implementation of IPort for talking to devices over the RS232 serial
 * port.
 */
public class RS232Port implements IPort {
	// The Active Object interface delegate for this class.
	private transient IActiveObjectDelegate activeDelegate;
	// Port identifier for the current serial port.
	String portName;
	// Baud Rate for the port connection.
	int baudRate;
	// DataBits setting for the port connection.
	int dataBits;
	// StopBits setting for the port connection.
	int stopBits;
	// Parity type for the port connection.
	ParityType parity;
	// Flow control type for the port connection.
	FlowControlType flowControl;
	// A reference to the SerialPort object to perform IO.
	private transient SerialPort sPort;
	// An output stream for sending information to the port.
	private transient OutputStream os;
	// An input stream for receiving information from the port.
	private transient InputStream is;
	// The proxy manager for this port.
	private transient VisualProxyManager proxyManager;
	// The read timeout value (in milliseconds); not positive means no timeout.
	private int timeoutValue = -1;
	
	/**
	 * Default Constructor for this class.
	 */
	public RS232Port() {
		// The delegate and proxy manager are transient, so they must be created here and again
		// through initTransients() after deserialization before any setter is called.
		initTransients();
		
		portName = "COM1";
		baudRate = 9600;
		dataBits = 8;
		// Defaults describe 9600 baud, 8 data bits, 1 stop bit, no parity, hardware flow control
		// on COM1.
		stopBits = SerialPort.STOPBITS_1;
		parity = ParityType.NONE;
		flowControl = FlowControlType.HARDWARE;
	}
	
	/**
	 * Full Constructor for this class.
	 * @param portName A String containing the port identifier (i.e., COM2)
	 * @param baudRate A int specifying the baud rate of the port.
	 * @param dataBits A int specifying the number of bits per transmit frame.
	 * @param stopBits A int specifying the number of stop bits.
	 * @param parity A ParityType object determining the parity type of the port.
	 * @param flowControl A FlowControlType object determining the method of flow
	 * control.
	 */
	public RS232Port(String portName, int baudRate, int dataBits,
			int stopBits, ParityType parity, FlowControlType flowControl) {
		// Runs the default constructor first so the transient helpers exist, then overwrites every
		// setting.
		this();
		
		this.portName = portName;
		this.baudRate = baudRate;
		this.dataBits = dataBits;
		this.stopBits = stopBits;
		this.parity = parity;
		this.flowControl = flowControl;
	}
	
	/* (non-Javadoc)
	 * @see onyx.core.comm.IPort#initTransients()
	 */
	public void initTransients() {
		activeDelegate = ActiveObjectDelegate.getActiveDelegate();
		proxyManager = new VisualProxyManager();
	}
	
	/**
	 * Set the port identifier for the serial port.  If the call is queued by
	 * the active object delegate, it is performed later.
	 * @param portName the port identifier (i.e., "COM1", "COM2", etc...)
	 */
	public void setPortName(final String portName) {
		// Lets see if we are being activated.
		if (activeDelegate.queueActiveMethod(new IActiveMessage(){
			public void performAction() {
				setPortName(portName);
			}
		}))
			return;
		
		// Changes take effect only on the next open(); an already open port keeps its old
		// settings. Proxies are refreshed so every visible UI shows the new value.
		this.portName = portName;
		proxyManager.updateProxies();
	}
	
	/**
	 * Set the baud rate for the serial port.
	 * @param baudRate The baud rate to run port at.
	 */
	public void setBaudRate(final int baudRate) {
		// Lets see if we are being activated.
		if (activeDelegate.queueActiveMethod(new IActiveMessage(){
			public void performAction() {
				setBaudRate(baudRate);
			}
		}))
			return;
		
		this.baudRate = baudRate;
		proxyManager.updateProxies();
	}
	
	/**
	 * Set the number of data bits associated with a message frame.
	 * @param dataBits The number of bits per message frame.
	 */
	public void setDataBits(final int dataBits) {
		// Lets see if we are being activated.
		if (activeDelegate.queueActiveMethod(new IActiveMessage(){
			public void performAction() {
				setDataBits(dataBits);
			}
		}))
			return;
		
		this.dataBits = dataBits;
		proxyManager.updateProxies();
	}
	
	/**
	 * Set the number of stop bits per frame for this serial port.
	 * @param stopBits The number of bits per stop.
	 */
	public void setStopBits(final int stopBits) {
		// Lets see if we are being activated.
		if (activeDelegate.queueActiveMethod(new IActiveMessage(){
			public void performAction() {
				setStopBits(stopBits);
			}
		}))
			return;
		
		this.stopBits = stopBits;
		proxyManager.updateProxies();
	}
	
	/**
	 * Set the parity type for this serial port.
	 * @param parity A ParityType object.
	 */
	public void setParity(final ParityType parity) {
		// Lets see if we are being activated.
		if (activeDelegate.queueActiveMethod(new IActiveMessage(){
			public void performAction() {
				setParity(parity);
			}
		}))
			return;
		
		this.parity = parity;
		proxyManager.updateProxies();
	}
	
	/**
	 * Set the flow control type for this serial port.
	 * @param flowControl A FlowControlType object.
	 */
	public void setFlowControl(final FlowControlType flowControl) {
		// Lets see if we are being activated.
		if (activeDelegate.queueActiveMethod(new IActiveMessage(){
			public void performAction() {
				setFlowControl(flowControl);
			}
		}))
			return;
		
		this.flowControl = flowControl;
		proxyManager.updateProxies();
	}
	
	/**
	 * Set the read timeout value (in milliseconds).
	 * @param timeoutValue The timeout value in milli-seconds.
	 */
	public void setReadTimeout(final int timeoutValue) {
		// Lets see if we are being activated.
		if (activeDelegate.queueActiveMethod(new IActiveMessage(){
			public void performAction() {
				setReadTimeout(timeoutValue);
			}
		}))
			return;

		// No proxy refresh here because the UI has no timeout field.
		this.timeoutValue = timeoutValue;
	}
	
	/* (non-Javadoc)
	 * @see onyx.core.comm.IPort#init()
	 */
	public void init() {
	}

	/* (non-Javadoc)
	 * @see onyx.core.comm.IPort#open()
	 */
	public int open() throws IOException {
		CommPortIdentifier cPort;
		
		// Get a CommPort Identifier for the port.
		try {
			cPort = CommPortIdentifier.getPortIdentifier(portName);
		} catch (NoSuchPortException ex) {
			ErrorLog.getInstance().logError("RS232Port: Could not get port ID for "
				+ portName + ".");
			StringBuffer sb = new StringBuffer();
			Formatter fmt = new Formatter(sb);
			// The localized format is expected to take the port name as its single argument.
			fmt.format(RS232Port.getString("cant_get_port_id_fmt"), portName);
			fmt.close();
			throw new IOException(sb.toString());
		}
		
		// Open the port.
		try {
			// The port is opened under the owner name "OnyxRS232Port", waiting up to 30000 ms for
			// another owner to release it before PortInUseException is raised.
			sPort = (SerialPort)(Object)cPort.open("OnyxRS232Port", 30000);
		} catch (PortInUseException ex) {
			ErrorLog.getInstance().logError("RS232Port: " + cPort.getName() + " is already in use by "
					+ cPort.getCurrentOwner());
			throw new IOException(ex.getMessage());
		}

		// Set the timeout value of we have a legal value.
		if (timeoutValue > 0) {
			try {
				sPort.enableReceiveTimeout(timeoutValue);
			} catch (UnsupportedCommOperationException ex) {
				ErrorLog.getInstance().logError("RS232Port: Unable to set the read timeout value.");
				sPort.close();
				throw new IOException(ex.getMessage());
			}
		}
		
		// Now set the port settings per the programmer.
		try {
			// Line settings are applied after opening because they act on the open SerialPort; the
			// parity enum is translated to the driver's constant through getValue().
			sPort.setSerialPortParams(baudRate, dataBits, stopBits, parity.getValue());
		} catch (UnsupportedCommOperationException ex) {
			ErrorLog.getInstance().logError("RS232Port: Unable to set the port settings.");
			sPort.close();
			throw new IOException(ex.getMessage());
		}
		
		// Set the flow control mode.
		try {
			sPort.setFlowControlMode(flowControl.getValue());
		} catch (UnsupportedCommOperationException ex) {
			ErrorLog.getInstance().logError("RS232Port: Unable to set the flow control mode.");
			sPort.close();
			throw new IOException(ex.getMessage());
		}
		
		// Now try to get the streams.
		try {
			os = sPort.getOutputStream();
			// The input stream is fetched only for bi-directional ports, and read() relies on it
			// being non-null after a successful open.
			if (isBiDirectional())
				is = sPort.getInputStream();
		} catch (IOException ex) {
			ErrorLog.getInstance().logError("RS232Port: Unable to open streams.");
			// The port is closed here so a failed stream setup does not leave it held, as on the
			// earlier failure paths after the port is opened.
			sPort.close();
			throw new IOException(ex.getMessage());
		}
		
		return 0;
	}

	/* (non-Javadoc)
	 * @see onyx.core.comm.IPort#read()
	 */
	public byte[] read() throws InterruptedException, IOException {
		if (!isBiDirectional())
			throw new IOException("RS232Port: The Port is not bi-directional.  Could not read from the port!");
		
		byte outBytes[] = new byte[1024];
		int bytesReturned = 0;
		
		try {
			// Read the information returned into a temporary array.
			bytesReturned = (is == null ? -1:is.read(outBytes, 0, 1024));
			// Check to see if we were interrupted during the read.
			if (bytesReturned < 0)
				throw new InterruptedException();
		} catch (IOException ex) {
			ErrorLog.getInstance().logError("Could not read from RS232 port.");
			throw new IOException(ex.getMessage());
		}
	
		// Copy all data into another array for return.
		byte outValue[] = new byte[bytesReturned];
		System.arraycopy(outBytes, 0, outValue, 0, bytesReturned);
		return outValue;
	}

	/* (non-Javadoc)
	 * @see onyx.core.comm.IPort#write(byte[])
	 */
	public int write(byte[] data) throws IOException {
		// Now just write the information down the port.
		try {
			// Writing before open() or after a failed open is silently skipped and still reports
			// 0.
			if (os != null)
				os.write(data);
		} catch (IOException ex) {
			ErrorLog.getInstance().logError("Unable to write to RS232 port.");
			throw new IOException(ex.getMessage());
		}
		
		return 0;
	}

	/* (non-Javadoc)
	 * @see onyx.core.comm.IPort#write(onyx.core.util.ByteString)
	 */
	public int write(ByteString data) throws IOException {
		return write(data.getBytes());
	}

	/* (non-Javadoc)
	 * @see onyx.core.comm.IPort#close()
	 */
	public int close() throws IOException {
		// First remove all of our stream if they exist.
		try {
			// Streams are closed before the SerialPort so buffered output is released while the
			// port is still open; an exception here leaves sPort open.
			if (os != null)
				os.close();
			if (is != null)
				is.close();
		} catch (IOException ex) {
			ErrorLog.getInstance().logError("Could not close I/O streams.");
			throw new IOException(ex.getMessage());
		}
		
		// First make sure the port was opened.
		if (sPort != null)
			sPort.close();

		return 0;
	}

	/* (non-Javadoc)
	 * @see onyx.core.comm.IPort#type()
	 */
	public PortType type() {
		return PortType.RS232;
	}

	/* (non-Javadoc)
	 * @see onyx.core.comm.IPort#isBiDirectional()
	 */
	public boolean isBiDirectional() {
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return PortType.RS232.toFancyString();
	}

	/**
	 * Get a localized (depending on country) String.
	 * @param key The name of the string to retrieve.
	 * @return A localized String.
	 */
	static String getString(String key) {
		return PortManager.getString(key);
	}

	/* (non-Javadoc)
	 * @see onyx.core.comm.IPort#createProxy(onyx.framework.ui.UIProperty, onyx.framework.ui.UIType)
	 */
	public JComponent createProxy(UIProperty location, UIType type) {
		return proxyManager.addProxy(new ProxyUI(this));
	}
	
	/**
	 * A UI for the RS232 port.
	 */
	private class ProxyUI extends JPanel implements ActionListener, IVisualProxy {
		// Port identifier for the RS232 port.
		private JComboBox portCombo;
		// Baud rate for the RS232 port.
		private JComboBox baudCombo;
		// Number of data bits for the RS232 port.
		private JComboBox dataCombo;
		// The number of stop bits for the RS232 port.
		private JComboBox stopCombo;
		// The parity type for the RS232 port.
		private JComboBox parityCombo;
		// Flow Control mode for the RS232 port.
		private JComboBox flowControlCombo;
		// The RS232Port object for this proxy.
		final RS232Port owner;
		// Semaphore used to keep from infinitely queuing events.
		private boolean updating = false;
		
		/**
		 * Full Constructor for this class.
		 * @param theOwner The RS232 port that this proxy is for.
		 */
		@SuppressWarnings("unchecked")
		public ProxyUI(RS232Port theOwner) {
			super();

			// Keep the port this proxy edits.
			owner = theOwner;
			
			// Set the basic attributes for this component.
			setOpaque(false);
			this.setLayout(new SpringLayout());
			
			// Add the port identifier information.
			this.add(new JLabel(RS232Port.getString("rs232_port_name")));
			portCombo = new JComboBox();
			portCombo.setOpaque(false);
			// Only serial ports are listed; parallel and other port types reported by the driver
			// are skipped.
			Enumeration portList = CommPortIdentifier.getPortIdentifiers();
			Vector portNames = new Vector();
			while (portList.hasMoreElements()) {
				CommPortIdentifier id = (CommPortIdentifier)portList.nextElement();
				if (id.getPortType() == CommPortIdentifier.PORT_SERIAL) {
					portNames.add(id.getName());
				}
			}
			
			// Lets sort the port names.
			Collections.sort(portNames);
			for (String s : (Vector<String>)portNames) {
				portCombo.addItem(s);
			}
			
			// If the configured port is not among the detected names, the combo keeps its first
			// entry while the owner keeps its own name.
			portCombo.setSelectedItem(owner.portName);
			portCombo.addActionListener(this);
			this.add(portCombo);

			// Add the baud rate information.
			this.add(new JLabel(RS232Port.getString("rs232_baud_name")));
			baudCombo = new JComboBox();
			baudCombo.setOpaque(false);
			baudCombo.addItem(new Integer(4800));
			baudCombo.addItem(new Integer(9600));
			baudCombo.addItem(new Integer(19200));
			baudCombo.addItem(new Integer(38400));
			baudCombo.addItem(new Integer(57600));
			baudCombo.addItem(new Integer(115200));
			// Selection matches by Integer equality, so a baud rate outside this list leaves the
			// combo unselected.
			baudCombo.setSelectedItem(new Integer(owner.baudRate));
			baudCombo.addActionListener(this);
			this.add(baudCombo);
			
			// Add the data bits information.
			this.add(new JLabel(RS232Port.getString("rs232_data_name")));
			dataCombo = new JComboBox();
			dataCombo.setOpaque(false);
			dataCombo.addItem(new Integer(5));
			dataCombo.addItem(new Integer(6));
			dataCombo.addItem(new Integer(7));
			dataCombo.addItem(new Integer(8));
			dataCombo.setSelectedItem(new Integer(owner.dataBits));
			dataCombo.addActionListener(this);
			this.add(dataCombo);
			
			// Add the stop bits information.
			this.add(new JLabel(RS232Port.getString("rs232_stop_name")));
			stopCombo = new JComboBox();
			stopCombo.setOpaque(false);
			// These are passed straight to setStopBits, so they are the raw values handed to the
			// driver's setSerialPortParams.
			stopCombo.addItem(new Integer(1));
			stopCombo.addItem(new Integer(2));
			stopCombo.addItem(new Integer(3));
			stopCombo.setSelectedItem(new Integer(owner.stopBits));
			stopCombo.addActionListener(this);
			this.add(stopCombo);
			
			// Add the parity type information.
			this.add(new JLabel(RS232Port.getString("rs232_parity_name")));
			parityCombo = new JComboBox();
			parityCombo.setOpaque(false);
			parityCombo.addItem(ParityType.NONE);
			parityCombo.addItem(ParityType.EVEN);
			parityCombo.addItem(ParityType.ODD);
			parityCombo.addItem(ParityType.MARK);
			parityCombo.addItem(ParityType.SPACE);
			parityCombo.setSelectedItem(owner.parity);
			parityCombo.addActionListener(this);
			this.add(parityCombo);
			
			// Add the flow control information.
			this.add(new JLabel(RS232Port.getString("rs232_flowcontrol_name")));
			flowControlCombo = new JComboBox();
			flowControlCombo.setOpaque(false);
			flowControlCombo.addItem(FlowControlType.NONE);
			flowControlCombo.addItem(FlowControlType.HARDWARE);
			flowControlCombo.addItem(FlowControlType.SOFTWARE);
			flowControlCombo.setSelectedItem(owner.flowControl);
			flowControlCombo.addActionListener(this);
			this.add(flowControlCombo);
			
			// Six rows of label plus combo; the grid size must match the number of pairs added
			// above.
			LayoutUtil.makeCompactGrid(this, 6, 2, 5, 5, 3, 3);
		}

		/* (non-Javadoc)
		 * @see onyx.framework.ui.IVisualProxy#getComponent()
		 */
		public JComponent getComponent() {
			return this;
		}

		/* (non-Javadoc)
		 * @see onyx.framework.ui.IVisualProxy#updateProxy(java.lang.Object)
		 */
		public void updateProxy(Object o) {
			// Setting the selections fires actionPerformed; the flag stops those events from
			// calling the setters and triggering another round of proxy updates.
			updating = true;
			
			portCombo.setSelectedItem(owner.portName);
			baudCombo.setSelectedItem(new Integer(owner.baudRate));
			stopCombo.setSelectedItem(new Integer(owner.stopBits));
			dataCombo.setSelectedItem(new Integer(owner.dataBits));
			parityCombo.setSelectedItem(owner.parity);
			flowControlCombo.setSelectedItem(owner.flowControl);
			
			updating = false;
		}

		/* (non-Javadoc)
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent event) {
			// Ignores events caused by updateProxy so only user changes reach the owner.
			if (updating)
				return;
			
			if (event.getSource() == portCombo) {
				// Each setter may be queued by the owner's active delegate, so the owner's field
				// may not change until later.
				owner.setPortName((String)portCombo.getSelectedItem());
			} else if (event.getSource() == dataCombo) {
				Integer value =(Integer)dataCombo.getSelectedItem();
				owner.setDataBits(value.intValue());
			} else if (event.getSource() == baudCombo) {
				Integer value =(Integer)baudCombo.getSelectedItem();
				owner.setBaudRate(value.intValue());
			} else if (event.getSource() == stopCombo) {
				Integer value =(Integer)stopCombo.getSelectedItem();
				owner.setStopBits(value.intValue());
			} else if (event.getSource() == parityCombo) {
				ParityType parity = (ParityType)parityCombo.getSelectedItem();
				owner.setParity(parity);
			} else if (event.getSource() == flowControlCombo) {
				FlowControlType cntrlMode = (FlowControlType)flowControlCombo.getSelectedItem();
				owner.setFlowControl(cntrlMode);
			}
		}
	}
}
