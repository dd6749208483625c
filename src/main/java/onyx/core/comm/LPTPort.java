package onyx.core.comm;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.ParallelPort;
import gnu.io.PortInUseException;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Formatter;

import javax.swing.JComponent;

import onyx.core.util.ByteString;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.ErrorLog;

/**
 * LPTPort provides output to a local parallel port.  In using this
 * class, be aware that the default LPTPort assumes the machine has a
 * traditional LPT1 port, so if you are running on a machine that doesn't have
 * one, its certainly not guaranteed to work.  To further specify its behavior,
 * you can specify a different port, and also specfify the parallel port mode. 
 */
public class LPTPort implements IPort {
	/**
	 * Mode is one of the ParallelPort LPT_MODE_* constants; it is applied only when open() runs,
	 * so changing it on an open port has no effect until the port is reopened.
	 */
	int mode;
	String portName;
	/**
	 * Set by open() and never cleared by close(), so a closed port still holds its old handle;
	 * transient, so it is never serialized.
	 */
	private transient ParallelPort pPort;
	/**
	 * Null until open() succeeds; write() and close() dereference it, so calling either before a
	 * successful open() throws a NullPointerException.
	 */
	private transient OutputStream os;
	
	/**
	 * Active object that PortChangeMessage and ModeChangeMessage are sent through by the proxy UI.
	 */
	transient IActiveObjectDelegate parent;
	/**
	 * Transient, so initTransients() must rebuild it after deserialization or createProxy() and
	 * the change messages will fail on null.
	 */
	transient VisualProxyManager proxyManager;
	
	/**
	 * Constructor that builds an LPTPort with the default
	 * parallel port values - LPT1, SPP.
	 */
	public LPTPort() {
		// Runs before the fields below are set; initTransients() reads neither mode nor portName,
		// so this order is harmless.
		initTransients();
		
		this.mode = ParallelPort.LPT_MODE_SPP; 
		this.portName = "LPT1";
	}
	
	/**
	 * Constructor that builds an LPTPort with a custom
	 * parallel port setting.  Be sure to check the parallel port 
	 * properties to verify there's not something running on the specific
	 * ports that would prohibit you from using them.
	 * 
	 * @param name	The name of the Parallel port to use, ie: LPT1.
	 * @param mode	The mode to set the parallel port to.  Possible values
	 * are as follows:
	 * 
	 * <ul>
	 * 		<li>LPT_MODE_ANY</li>
	 * 		<li>LPT_MODE_ECP</li>
	 * 		<li>LPT_MODE_EPP</li>
	 * 		<li>LPT_MODE_NIBBLE</li>
	 * 		<li>LPT_MODE_PS2</li>
	 * 		<li>LPT_MODE_SPP</li>
	 * </ul> 
	 * 
	 */
	public LPTPort(String name, int mode) {
		// Chains to the default constructor so the transients get built, then overwrites its
		// LPT1/SPP defaults.
		this();
		
		this.portName = name;
		this.mode = mode;
	}
	
	/**
	 * initializes and transients...
	 */
	@Override
	public void initTransients() {
		// Binds to whichever delegate is active on the calling thread at construction or
		// deserialization time.
		parent=ActiveObjectDelegate.getActiveDelegate();
		proxyManager=new VisualProxyManager();
	}

	/**
	 * Sets the mode for the port.  The mode will take affect the next time it
	 * is opened.
	 * 
	 * @param mode Possible values are LPT_MODE_ANY, LPT_MODE_ECP, 
	 * LPT_MODE_EPP, LPT_MODE_NIBBLE, LPT_MODE_PS2, and LPT_MODE_SPP.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	/**
	 * Sets the parallel port to use.  This name should be something like
	 * LPT1 or LPT2 or some such.  The new name will take effect the next
	 * time the port is opened.
	 * 
	 * @param name The name of the port to use.  Should look like LPT1.
	 */
	public void setPortName(String name) {
		this.portName = name;
	}
	
	/**
	 * The init() method is called to initialize the port.
	 */
	@Override
	public void init() {
		
	}
	
	/**
	 * The open method is responsible for attempting to open the connection.
	 * It should do whatever it has to to open a connection whether the connection
	 * is local or over the internet. 
	 * 
	 * @return An int representing the success code returned, possible values are...
	 * 		0 means success.
	 */
	@Override
	public int open() {
		// Opening runs lookup, open, setMode, getOutputStream in that order. Each failure is
		// rethrown as an undeclared IOException, so callers that rely on the IPort signature still
		// have to catch it.
		CommPortIdentifier portIdentifier;
		
		try {
			portIdentifier = CommPortIdentifier.getPortIdentifier(this.portName);
		} catch (NoSuchPortException nspe) {
			ErrorLog.getInstance().logError("Could not get port ID for "+this.portName+".");
			
			// Throw an exception
			StringBuffer buf=new StringBuffer();
			Formatter formatter = new Formatter(buf);		
			formatter.format(getString("cant_get_port_id_fmt"),this.portName);
			formatter.close();
			// sneakyThrow always throws; the throw keyword is only there so the compiler treats
			// this branch as ending here.
			throw sneakyThrow(new IOException(buf.toString()));		
		}
		
		try {
			// Waits up to 30000 ms for another owner to release the port before PortInUseException
			// is raised.
			this.pPort = (ParallelPort)portIdentifier.open("OnyxLPTPort", 30000);
		} catch (PortInUseException piue) {
			System.out.println(portIdentifier.getName()+" is already in use by "+portIdentifier.getCurrentOwner());
			
			// THROW IT.
			throw sneakyThrow(new IOException(piue.getMessage()));		
		}
		
		try {
			this.pPort.setMode(this.mode);
		} catch (UnsupportedCommOperationException ucoe) {
			ErrorLog.getInstance().logError("Unable to set the LPT mode to '"+getModeString(this.mode)+"'.");
			
			// The port is already open at this point, so it is released before throwing; otherwise
			// it stays locked until this JVM exits.
			this.pPort.close();
			
			// THROW IT.
			StringBuffer buf=new StringBuffer();
			Formatter formatter = new Formatter(buf);		
			formatter.format(getString("unable_to_set_lpt_mode_fmt"),getModeString(this.mode));
			formatter.close();
			
			throw sneakyThrow(new IOException(buf.toString()));		
		}			
	
		try {
			this.os = this.pPort.getOutputStream();
		} catch (IOException ioe) {
			ErrorLog.getInstance().logError("Unable to open streams.");
			// Same release-before-throw rule as above. The earlier handle is closed, but pPort
			// keeps the stale reference.
			this.pPort.close();
			
			// THROW IT.
			throw sneakyThrow(new IOException(ioe.getMessage()));		
		}
		
		return 0;
	}
	
	/**
	 * The read method would return a byte array of data read in from the
	 * connection.  Reading is not supported on this port.
	 * 
	 * @return Always null.
	 */
	@Override
	public byte[] read() {
		// Callers that poll read() must handle a null result; LinePrinter's waitForReady
		// dereferences it and will fail on this port.
		return null;
	}
	
	/**
	 * The write method is responsible for sending data to an open
	 * connection.
	 * 
	 * @param data	A byte array of data to write out.
	 * 
	 * @return An int representing if the write was successful or not.
	 * 		0 means the write was successful.
	 */
	@Override
	public int write(byte[] data) {
		try {
			this.os.write(data);
		} catch (IOException ioe) {
			ErrorLog.getInstance().logError("Unable to write to LPT port.");
			// THROW IT.
			throw sneakyThrow(new IOException(ioe.getMessage()));		
		}
		
		return 0;
	}

	/**
	 * Writes out a byte string.
	 * 
	 * @param data The byte string to write.
	 * @return Whether the write was successful.  0 means yes.
	 */
	@Override
	public int write(ByteString data) {
		// Delegates to the byte[] overload, so failures surface the same way as a raw write.
		return write(data.getBytes());
	}
	
	/**
	 * The close method should ensure that nowhere should the
	 * connection be open anymore (important if there are multiple
	 * simultaneous instances of the connection on either end).
	 * 
	 * @return An int representing success of the close.
	 * 		0 means a good close.
	 */
	@Override
	public int close() {
		try {
			// The stream is closed before the port. If the stream close throws, the method exits
			// early and the port is left open.
			this.os.close();
		} catch (IOException ioe) {
			ErrorLog.getInstance().logError("Could not close I/O streams.");
			
			// THROW IT.
			throw sneakyThrow(new IOException(ioe.getMessage()));		
		}
		 
		this.pPort.close();
	
		return 0;
	}
	
	/**
	 * Reports on the type, LPT, of the port.
	 * 
	 * @return PortType
	 */
	@Override
	public PortType type() {
		return PortType.LPT;
	}
	
	/**
	 * Reports whether this port class is capable of performing
	 * both read and write operations (such as if this port were
	 * part of a larger entity which allowed a read/write 
	 * relationship).
	 * 
	 * @return <tt>true</tt> if the class is able to read and write.
	 * A return of <tt>false</tt> means that either read can 
	 * never happen, or write calls could disrupt the port to 
	 * where it may not be able to reopen the output to enable
	 * writing again.
	 */
	@Override
	public boolean isBiDirectional() {
		return false;
	}
	
	/**
	 * Obtains a String representation of this class.
	 */
	@Override
	public String toString() {
		return PortType.LPT.toFancyString();
	}
	
	/**
	 * Returns a string associated with the key provided.
	 * @param key The key to look up.
	 * @return As described above.
	 */
	static String getString(String key) {
		return PortManager.getString(key);
	}

	/**
	 * Creates the UI proxy for this port.
	 */
	@Override
	public JComponent createProxy(UIProperty prop, UIType type) {
		return proxyManager.addProxy(new ProxyUI(this));
	}

	/**
	 * Gives a display string for a mode for error messages. Values outside the six constants yield
	 * null, which prints as "null" in the messages above.
	 */
	private static String getModeString(int mode) {
		switch(mode) {
			case ParallelPort.LPT_MODE_ANY: 	// 0
				return getString("lpt_mode_any");
			case ParallelPort.LPT_MODE_SPP: 	// 1
				return getString("lpt_mode_spp");
			case ParallelPort.LPT_MODE_PS2: 	// 2
				return getString("lpt_mode_ps2");
			case ParallelPort.LPT_MODE_EPP:	// 3
				return getString("lpt_mode_epp");
			case ParallelPort.LPT_MODE_ECP:	// 4	
				return getString("lpt_mode_ecp");
			case ParallelPort.LPT_MODE_NIBBLE: 	// 5
				return getString("lpt_mode_nibble");
			default:
				return null;
		}
	}

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// The unchecked cast is erased at run time, so the checked exception escapes without a
		// throws clause. The method never actually returns.
		throw (T) t;
	}
}
