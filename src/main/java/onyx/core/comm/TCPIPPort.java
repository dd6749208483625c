package onyx.core.comm;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

import javax.swing.JComponent;

import onyx.core.util.ByteString;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.ProxyUtils;

/**
 * TCPIPPort is an implementation of the IPort interface which manages communication
 * with a device over a TCP socket.  The default port number is the LPD
 * (Line Printer Daemon) port.
 */
public class TCPIPPort implements IPort {

	String inetAddress;
	int portNumber;
	
	private transient Socket socket;
	private transient BufferedReader inputStream;
	private transient DataOutputStream outputStream;
	private transient VisualProxyManager proxyManager;
	
	private static final int LPD_PORT_NUM = 515; //default LPD port number
	
	/**
	 * Default constructor
	 */
	public TCPIPPort() {
		this("127.0.0.1", LPD_PORT_NUM);
	}
	
	/**
	 * Constructs a TCPIPPort with the default inet address "127.0.0.1" or localhost and
	 * with the given port number.
	 * @param portNumber
	 */
	public TCPIPPort(int portNumber) {
		this("127.0.0.1", portNumber);
	}
	
	/**
	 * Constructs a TCPIPPort object with the specified inet address and port number
	 * @param inetAddress
	 * @param portNumber
	 */
	public TCPIPPort(String inetAddress, int portNumber) {
		initTransients();
		
		this.inetAddress = inetAddress;
		this.portNumber = portNumber;
	}
	
	/**
	 * Initializes any transient data members.
	 */
	@Override
	public void initTransients() {
		proxyManager = new VisualProxyManager();
	}

	@Override
	public void init() {}

	@Override
	public PortType type() {
		return PortType.TCPIP;
	}

	@Override
	public boolean isBiDirectional() {
		return true;
	}

	@Override
	public int open() {
		try {
			this.socket = new Socket(this.inetAddress, this.portNumber);
			// Reads block at most 30000 ms before timing out.
			this.socket.setSoTimeout(30000);
			
			try {
				this.inputStream = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));
				this.outputStream = new DataOutputStream(this.socket.getOutputStream());
			} catch (IOException e) {
				// Nested failure is rethrown so the outer catch cleans up and reports one message.
				throw new IOException("Unable to open streams to the device");
			}
		} catch (IOException e) {
			cleanup();
			// Any open failure closes whatever was opened and surfaces as "Socket Not Connected".
			throw sneakyThrow(new IOException("Socket Not Connected"));
		}
		return 0;
	}

	@Override
	public byte[] read() {
		try {
			if (this.inputStream == null) {
				cleanup();
				throw new IOException("Input Stream Not Connected");
			}
			
			// Returns an empty array rather than blocking when no data is waiting.
			if (!inputStream.ready())
				return new byte[0]; //There's nothing to read
			
			ByteString readStr = new ByteString(1024);

			//Loop to get all the incoming data
			char buffer[] = new char[256];
			int numRead;
			// Drains only what is ready now; data arriving later is left for the next call.
			while (inputStream.ready() && (numRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
				//Convert from char array to byte string
				for (int i = 0; i < numRead; i++)
					readStr.add(buffer[i]);
			}
			return readStr.getBytes();
		} catch (IOException e) {
			// Any read error tears down the connection before rethrowing.
			cleanup();
			throw sneakyThrow(e);
		}
	}

	@Override
	public int write(byte[] data) {
		try {
			if (outputStream == null) {
				throw new IOException("Output Stream Not Connected");
			}
			
			outputStream.write(data, 0, data.length);
			outputStream.flush();
		} catch(IOException ioe) {
			// A failed write also tears down the connection.
			cleanup();
			throw sneakyThrow(ioe);
		}
		return 0;
	}

	@Override
	public int write(ByteString data) {
		return write(data.getBytes());
	}

	@Override
	public int close() {
		cleanup();
		return 0;
	}

	/**
	 * Cleans up with input stream, output stream, and socket
	 */
	private void cleanup() {
		try {
			if (this.inputStream != null) {
				this.inputStream.close();
				this.inputStream = null;
			}
			
			if (this.outputStream != null) {
				this.outputStream.close();
				this.outputStream = null;
			}
			
			// The socket is only closed and cleared when connected; an unconnected socket stays
			// referenced.
			if (this.socket != null && this.socket.isConnected()) {
				this.socket.close();
				this.socket = null;
			}
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public String toString() {
		return PortType.TCPIP.toFancyString();
	}

	/**
	 * Creates a proxy to configure a TCP port. The proxy is 
	 * of the type {@link TCPIPPortConfigurationProxy}. 
	 */
	@Override
	public JComponent createProxy(UIProperty property, UIType type) {
		return proxyManager.addProxy(new TCPIPPortConfigurationProxy(this));
	}
	
	/**
	 * Shows the configuration proxy of a default port.
	 * @param args
	 */
	public static void main(String[] args) {
		ProxyUtils.showProxy(new TCPIPPort().createProxy(null, null));
	}

	/**
	 * Throws the given exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
