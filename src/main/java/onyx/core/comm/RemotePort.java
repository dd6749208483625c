/*
 * Base for ports that reach a device through a spool server over TCP: open connects a socket to
 * serverAddress, and subclasses send their own open request to learn the portid that tags every
 * later request. Writes are not sent at once; they collect in a text buffer that flush ships as
 * one message, and read and close flush it first so the server sees the data in order. Each
 * request is a Message written to the socket, and most are answered by one reply read in a single
 * call. Settings changes from the Swing panel go through the active-object delegate as messages
 * and then refresh the registered panels.
 */
package onyx.core.comm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import onyx.core.util.ByteString;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;

/**
 * A Base Class for all the Remote Communication Ports.
 */
public abstract class RemotePort implements IPort
{
    /**
     * Read timeout passed to the server as text with each read request; it is not applied to the
     * local socket.
     */
    private String TIMEOUT = "20000";

    String serverAddress = "192.168.133.74";

    /**
     * Set by findServer from whether any multicast datagram arrived in time.
     */
    public boolean canConnect = true;

    /**
     * Socket and streams hold the live connection, are skipped by Java serialization and are
     * recreated by connectToServer.
     */
    private transient Socket socket;

    private transient DataInputStream input;

    private transient DataOutputStream output;

    protected boolean bidirectional = false;

    /**
     * Delegate and proxy manager are rebuilt by initTransients, which the constructor calls.
     */
    protected transient IActiveObjectDelegate parent;

    protected transient VisualProxyManager proxyManager;

    boolean autoFind = true; // set as default, find the spoolserver server.

    protected String portid = "";

    /**
     * Pending write data, one char per byte; flush sends it and replaces it with an empty buffer.
     */
    private StringBuffer buffer = new StringBuffer();

    public RemotePort()
    {
        super();
        // Runs before subclass field initializers, so an overriding initTransients must not rely
        // on subclass fields.
        initTransients();
    }

    public void initTransients()
    {
        parent = ActiveObjectDelegate.getActiveDelegate();

        proxyManager = new VisualProxyManager();
    }

    public void init()
    {
    }

    /**
     * Opening the Port.
     * 
     */
    public int open() throws IOException
    {
        System.out.println("Opening the Port");

        // Makes only the TCP connection; the subclass sends the open request that yields portid.
        connectToServer();
        return 0;

    }

    /**
     * Reading a byte array from the port.
     * 
     * 
     */
    public byte[] read() throws IOException
    {
        // Pending writes go out first so the device receives them before the read request.
        if (buffer.length() > 0)
            flush();

        System.out.println("Reading from the Port");

        // Read request: type 4 with portid and TIMEOUT; the answer must be type 5 carrying the
        // data as its first parameter.
        Message temp = new Message(4);
        temp.addParameter(portid);
        temp.addParameter(TIMEOUT);

        send(temp);
        temp = receive();

        if (temp.getMessageType() == 5 && temp.getParameterCount() > 0)
        {
            return (temp.getParameter(0).getBytes());
        }
        else
            throw sneakyThrow(new IOException("Invalid Server Response"));
    }

    /**
     * Writeing a byte array to the outputStream.
     * 
     * 
     */
    public int write(byte[] b) throws IOException
    {
        // Flush threshold of 2038 chars: with 2000 buffered, a 50-byte write gives 2050 > 2038, so
        // the 2000 go out and the buffer restarts with the 50. A single write over 2038 still
        // lands whole in the buffer and goes out on the next flush.
        if ((buffer.length() + b.length) > 2038)
        {
            flush();
            // Each byte becomes one char (ISO-8859-1), so binary data survives unchanged and the
            // buffer length counts bytes.
            buffer.append(new String(b, StandardCharsets.ISO_8859_1));
        }
        else
            buffer.append(new String(b, StandardCharsets.ISO_8859_1));

        // Always 0; the byte count is not reported.
        return 0;
    }

    /**
     * Writeing a BytString to the outputStream.
     * 
     * 
     */
    public int write(ByteString s) throws IOException
    {
        return (write(s.getBytes()));
    }

    /**
     * Closing the Port.
     * 
     */
    public int close() throws IOException
    {
        if (buffer.length() > 0)
        {
            flush();
        }

        System.out.println("Closing the Port");

        // Close request: type 3 with portid; no reply is read before the socket is closed.
        Message temp = new Message(3);
        temp.addParameter(portid);

        send(temp);

        disconnectFromServer();
        return 0;
    }

    protected boolean connectToServer()
    {
        try
        {
            // Fixed server port 6721; on failure the streams stay as they were and false is
            // returned.
            socket = new Socket(serverAddress, 6721);

            input = new DataInputStream(socket.getInputStream());
            output = new DataOutputStream(socket.getOutputStream());
        }
        catch (IOException e)
        {
            System.out.println("Could Not open a Socket to the Server at " + serverAddress);
            return false;
        }

        System.out.println("Opened a Socket to the Server at" + serverAddress);
        return true;
    }

    protected boolean disconnectFromServer()
    {
        try
        {
            // Closes input, output and socket in that order; an IOException from any of them stops
            // the rest and gives false.
            input.close();
            output.close();
            socket.close();
        }
        catch (IOException e)
        {
            return false;
        }
        return true;
    }

    private void findServer()
    {
        final String address = "239.0.0.0";
        MulticastSocket socket = null;
        byte[] receive = new byte[512];

        DatagramPacket receivePacket = new DatagramPacket(receive, receive.length);

        try
        {
            socket = new MulticastSocket(4232);
            socket.joinGroup(InetAddress.getByName(address));
            socket.setSoTimeout(20000);
            socket.receive(receivePacket);

            canConnect = true;
            System.out.println("Found Server at " + serverAddress);
        }
        catch (IOException e)
        {
            canConnect = false;
        }
    }

    private void flush() throws IOException
    {
        // Data message: type 6 with portid and the buffered text.
        Message flush = new Message(6);
        flush.addParameter(portid);

        flush.addParameter(new String(buffer));
        send(flush);

        // Waits for the server's reply, whose content is ignored, before clearing; if send or
        // receive throws, the buffer keeps its data.
        receive();
        buffer = new StringBuffer();
    }

    protected void send(Message msg) throws IOException
    {
        try
        {
            System.out.println(msg.toString());
            // A write carries its data one char per byte (see write), so it goes out as ISO-8859-1
            // and the server gets the data bytes themselves.
            if (output != null)
                output.write(msg.toString().getBytes(msg.getMessageType() == Message.WRITE ? StandardCharsets.ISO_8859_1 : Charset.defaultCharset()));
        }
        catch (IOException e)
        {
            throw sneakyThrow(e);
        }

    }

    protected Message receive() throws IOException
    {
        try
        {
            byte[] temp = null;

            if (input != null)
            {
                // A single read call of up to 2048 bytes forms the reply, so a longer reply is not
                // gathered here; at end of stream bytesRead is -1 and goes to Message as is.
                temp = new byte[2048];

                int bytesRead = input.read(temp, 0, temp.length);
                return (new Message(temp, bytesRead));
            }
        }
        catch (IOException e)
        {
            throw sneakyThrow(e);
        }

        // Null when there is no input stream, that is, before a connection exists.
        return (null);
    }

    public PortType type()
    {
        // Null here; RemoteLPTPort overrides it with REMOTE_LPT.
        return null;
    }

    public boolean isBiDirectional()
    {
        return bidirectional;
    }

    private String getString(String msgid)
    {
        return PortManager.getString(msgid);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    static class AutoFindMessage implements IActiveMessage
    {
        final RemotePort owner;

        private boolean newFind;

        public AutoFindMessage(RemotePort owner, boolean newFind)
        {
            this.owner = owner;
            this.newFind = newFind;
        }

        /**
         * Runs when the delegate processes the message; then every registered panel is refreshed
         * from the new value.
         */
        public void performAction()
        {
            owner.autoFind = newFind;
            owner.proxyManager.updateProxies();
        }
    }

    static class IPMessage implements IActiveMessage
    {
        final RemotePort owner;

        private String newIP;

        public IPMessage(RemotePort owner, String newIP)
        {
            this.owner = owner;
            this.newIP = newIP;
        }

        public void performAction()
        {
            owner.serverAddress = newIP;
            owner.proxyManager.updateProxies();
        }
    }

    static class RemoteUI extends JPanel implements ActionListener, FocusListener, KeyListener, IVisualProxy
    {
        final RemotePort owner;

        private JCheckBox autoFindBox;

        private JTextField ipField;

        public RemoteUI(RemotePort owner)
        {
            super();
            this.owner = owner;

            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            setOpaque(false);

            autoFindBox = new JCheckBox(owner.getString("remote_auto_find"));
            autoFindBox.setFocusable(false);
            autoFindBox.setOpaque(false);
            autoFindBox.setAlignmentX(0.5F);
            autoFindBox.addActionListener(this);

            JPanel find1 = new JPanel();
            find1.setOpaque(false);
            find1.setLayout(new BoxLayout(find1, BoxLayout.X_AXIS));
            find1.setAlignmentX(0.5F);

            JLabel label = new JLabel(owner.getString("server_ip_label"));

            ipField = new JTextField();
            // Starts read-only; updateProxy makes it editable and fills in serverAddress only when
            // auto-find is off.
            ipField.setEditable(false);
            ipField.setColumns(9);
            ipField.addKeyListener(this);
            ipField.addFocusListener(this);

            find1.add(label);
            find1.add(ipField);

            autoFindBox.setSelected(owner.autoFind);

            add(autoFindBox);
            add(Box.createVerticalStrut(8));
            add(find1);
        }

        public JComponent getComponent()
        {
            return this;
        }

        /**
         * Refreshes from owner state: with auto-find on, the address field is cleared and locked;
         * otherwise it shows serverAddress for editing.
         */
        public void updateProxy(Object value)
        {
            autoFindBox.setSelected(owner.autoFind);

            if (autoFindBox.isSelected())
            {
                ipField.setEditable(false);
                ipField.setText("");
            }
            else
            {

                ipField.setEditable(true);
                ipField.setText(owner.serverAddress);
            }

            ipField.revalidate();
        }

        public void actionPerformed(ActionEvent e)
        {
            if (e.getSource() == autoFindBox)
            {
                owner.parent.performAction(new AutoFindMessage(owner, autoFindBox.isSelected()));
            }
        }

        public void keyTyped(KeyEvent e)
        {

        }

        public void keyPressed(KeyEvent e)
        {

        }

        public void keyReleased(KeyEvent e)
        {
            // Enter commits the typed address through an IPMessage; no format check is made.
            if (e.getKeyCode() == KeyEvent.VK_ENTER)
            {
                owner.parent.performAction(new IPMessage(owner, ipField.getText()));
            }
        }

        public void focusGained(FocusEvent e)
        {
            //Don't Care
        }

        /**
         * A loss of focus sends the current text only while the field is editable.
         */
        public void focusLost(FocusEvent e)
        {
            if (ipField.isEditable())
                owner.parent.performAction(new IPMessage(owner, ipField.getText()));
        }
    }

    public JComponent createProxy(UIProperty property, UIType type)
    {
        // Registers the panel with proxyManager so that the settings messages can refresh it.
        return proxyManager.addProxy(new RemoteUI(this));
    }
}
