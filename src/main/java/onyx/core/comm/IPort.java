/*
 * Defines what every plotter port offers: setup, type, direction, open/read/write/close with
 * checked I/O exceptions, and a Swing proxy through IVisualProxyProvider, plus a Factory that
 * builds a new port for a PortType.
 */
package onyx.core.comm;

import java.io.IOException;

import javax.swing.JComponent;

import onyx.core.comm.RS232.RS232Port;
import onyx.core.util.ByteString;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ErrorLog;

/** <b>Port</b> is any module that the Control can use to communicate with a Plotter.
 */
public interface IPort extends IVisualProxyProvider
{
	// UI types
    public static final UIProperty EDITABLE_UI = new UIProperty("Editable IPort UI");
    public static final UIProperty IPORT_READONLY_UI = new UIProperty("Read Only IPort UI");

	void init();
	/**
	 * Recreates non-serialized state; GCCUSBPort, for one, needs it before its other methods can
	 * run.
	 */
	void initTransients();
	
    /**
     * Each call returns a new instance. Of the branches shown, only Folder uses arg and only TCPIP
     * uses the port number; REMOTE_LPT gets fixed arguments, and a null or unmatched type gives
     * null.
     */
    public class Factory {

        public static IPort getPort(PortType type, String arg)
        {
            ErrorLog.getInstance().logInfo("IPort getPort " + (type == null ? null : type.toFancyString()) +", " +arg);
            // Delegates with a port number of 515, which only the TCPIP branch uses; the delegate
            // logs the request a second time.
            return getPort(type, arg, 515);
        }
		public static IPort getPort(PortType type, String arg, int port)
        {
             ErrorLog.getInstance().logInfo("IPort getPort " + (type == null ? null : type.toFancyString()) +", " +arg);
            if (type == null) return null;

            if (type.equals(PortType.FILE)) return new FilePort(false, true);
            else if (type.equals(PortType.Folder)) return new FolderPort(false, true, arg);
            else if (type.equals(PortType.LPT)) return new LPTPort();
            else if (type.equals(PortType.RS232)) return new RS232Port();
            else if (type.equals(PortType.TCPIP)) return new TCPIPPort(port);
            else if (type.equals(PortType.USB)) return new USBPort();
            else if (type.equals(PortType.REMOTE_LPT)) return new RemoteLPTPort("LPT1", 0);
            else if (type.equals(PortType.REMOTE_RS232)) return new RemoteRS232Port();
            else if (type.equals(PortType.REMOTE_USB)) return new RemoteUSBPort();
            else if (type.equals(PortType.MEMORY)) return new MemoryPort();
            else if (type.equals(PortType.ROLANDUSB)) return new RolandUSBPort();
            else if (type.equals(PortType.GCCUSB)) return new GCCUSBPort();
            else if (type.equals(PortType.MIMAKIUSB)) return new MimakiUSBPort();
            else if (type.equals(PortType.SUMMAUSB)) return new USBSummaPort();
            else if (type.equals(PortType.MUTOHUSB)) return new MutohUSBPort();

            return null;
        }
	}
	
	PortType type();
	boolean isBiDirectional();

	int open() throws IOException, InterruptedException;
	byte[] read() throws IOException, InterruptedException;  
	int write(byte[] bytes) throws IOException;
	int write(ByteString bytes) throws IOException;
	int close() throws IOException;

	JComponent createProxy(UIProperty property, UIType type);
}
