/*
 * Opens a parallel port on a remote spool server by sending the port name and mode over the socket
 * that RemotePort sets up, then relies on the returned port id for later reads, writes and closes.
 * The Swing panel built by createProxy stacks the inherited server settings above two combo boxes.
 * A combo change is not applied directly: it is wrapped in a message and handed to the
 * active-object delegate, and that message sets the field and refreshes every registered panel.
 * Refreshing removes the combo listeners first, so setting the selection does not post another
 * change.
 */
package onyx.core.comm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

/**
 * A remote port that tries to implement the LPT interface.
 * 
 */
public class RemoteLPTPort extends RemotePort
{
    /**
     * Integer mode code sent to the server as text; the UI maps codes to labels in
     * selectCurrentMode and getCurrentMode.
     */
    int mode;

    String portName = "LPT1";

    /**
     * Reached through this(), it runs RemotePort's constructor, which binds the delegate and proxy
     * manager before portName and mode are assigned.
     */
    private RemoteLPTPort()
    {
        super();
    }

    /**
     * Creates a new lpt port
     * 
     * 
     */
    public RemoteLPTPort(String portName, int mode)
    {
        this();
        this.portName = portName;
        this.mode = mode;
    }

    public void initTransients()
    {
        super.initTransients();
    }

    public void setPortName(String name)
    {
        this.portName = name;
    }

    public void setMode(int m)
    {
        this.mode = m;
    }

    public int open() throws IOException
    {
        // Connects the socket first; the open request below travels over it.
        super.open();

        // Open request: message type 1 with parameters "LPT", the port name and the mode, e.g.
        // LPT2 in ECP mode gives LPT, LPT2, 4.
        Message msg = new Message(1);
        msg.addParameter("LPT");
        msg.addParameter(portName);
        msg.addParameter(String.valueOf(mode));

        send(msg);

        msg = receive();

        // Success is a type 2 reply with at least one parameter, the server's id for the port; any
        // other reply raises an IOException.
        if (msg.getMessageType() == 2 && msg.getParameterCount() > 0)
        {
            portid = msg.getParameter(0);

            //the optional second parameter tells whether the port is bidirectional
            if (msg.getParameterCount() > 1)
            {
                // Any text other than "true" (ignoring case) leaves the port one-way.
                bidirectional = Boolean.valueOf(msg.getParameter(1));
            }
            return 0;
        }
        else
            throw sneakyThrow(new IOException("Server Could not Open the Port!"));
    }

    public PortType type()
    {
        return PortType.REMOTE_LPT;
    }

    public String toString()
    {
        return PortType.REMOTE_LPT.toFancyString();
    }

    final String getString(String def)
    {
        return PortManager.getString(def);
    }

    public JComponent createProxy(UIProperty property, UIType type)
    {
        // Wraps the inherited server panel in this class's panel and registers the result, so
        // updateProxies refreshes it.
        return proxyManager.addProxy(new ProxyUI(this, super.createProxy(property, type)));
    }

    /**
     * Rethrows a checked exception without declaring it; the cast to T is erased, so the original
     * IOException reaches the caller unchanged.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    static class PortChangeMessage implements IActiveMessage
    {
        final RemoteLPTPort owner;
        private String newPort;

        public PortChangeMessage(RemoteLPTPort owner, String newPort)
        {
            this.owner = owner;
            this.newPort = newPort;
        }

        public void performAction()
        {
            // Applied when the delegate runs the message, followed by a refresh of every panel
            // registered with the owner.
            owner.portName = newPort;
            owner.proxyManager.updateProxies();
        }
    }

    static class ModeChangeMessage implements IActiveMessage
    {
        final RemoteLPTPort owner;
        private int newMode;

        public ModeChangeMessage(RemoteLPTPort owner, int newMode)
        {
            this.owner = owner;
            this.newMode = newMode;
        }

        public void performAction()
        {
            owner.mode = newMode;
            owner.proxyManager.updateProxies();
        }
    }

    static class ProxyUI extends JPanel implements ActionListener, IVisualProxy
    {
        final RemoteLPTPort owner;

        private JComboBox portCombo;
        private JComboBox modeCombo;

        public ProxyUI(RemoteLPTPort owner, JComponent remoteUI)
        {
            super();
            this.owner = owner;

            setOpaque(false);

            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            remoteUI.setAlignmentX(0.5f);
            add(remoteUI);

            add(Box.createVerticalStrut(15));

            JPanel labels = new JPanel();
            labels.setOpaque(false);
            labels.setLayout(new SpringLayout());

            // The SpringLayout grid is filled row by row (label, combo, label, combo), which
            // makeCompactGrid arranges as two rows of two.
            labels.add(new JLabel(owner.getString("lpt_port_name")));

            portCombo = new JComboBox();
            portCombo.setOpaque(false);

            portCombo.addItem("LPT1");
            portCombo.addItem("LPT2");

            // The selection is set before the listener is added, so building the port combo posts
            // no change message.
            portCombo.setSelectedItem(owner.portName);
            portCombo.addActionListener(this);

            labels.add(portCombo);

            labels.add(new JLabel(owner.getString("lpt_mode_name")));

            modeCombo = new JComboBox();
            modeCombo.setOpaque(false);

            modeCombo.addItem(owner.getString("lpt_mode_any"));
            modeCombo.addItem(owner.getString("lpt_mode_ecp"));
            modeCombo.addItem(owner.getString("lpt_mode_epp"));
            modeCombo.addItem(owner.getString("lpt_mode_nibble"));
            modeCombo.addItem(owner.getString("lpt_mode_ps2"));
            modeCombo.addItem(owner.getString("lpt_mode_spp"));

            modeCombo.addActionListener(this);
            selectCurrentMode();

            labels.add(modeCombo);

            LayoutUtil.makeCompactGrid(labels, 2, 2, // rows, cols
                    5, 5, // initialX, initialY
                    3, 3);// xPad, yPad

            JPanel panel = new JPanel();
            panel.setOpaque(false);
            panel.setAlignmentX(0.5f);
            panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
            panel.add(Box.createHorizontalGlue());
            panel.add(labels);
            panel.add(Box.createHorizontalGlue());
            add(panel);
        }

        public JComponent getComponent()
        {
            return this;
        }

        /**
         * Listeners come off during the refresh so that the programmatic selections do not post
         * fresh change messages back to the delegate.
         */
        public void updateProxy(Object value)
        {
            portCombo.removeActionListener(this);
            modeCombo.removeActionListener(this);
            portCombo.setSelectedItem(owner.portName);
            selectCurrentMode();
            portCombo.addActionListener(this);
            modeCombo.addActionListener(this);
        }

        /**
         * Uses independent ifs rather than else-if; a code outside 0 to 5 leaves the current
         * selection unchanged.
         */
        private void selectCurrentMode()
        {
            //mode values 0,1,2,3,4,5 mean
            //   { ANY, SPP, PS2, EPP, ECP, NBL };
            if (owner.mode == 0)
                modeCombo.setSelectedItem(owner.getString("lpt_mode_any"));
            if (owner.mode == 4)
                modeCombo.setSelectedItem(owner.getString("lpt_mode_ecp"));
            if (owner.mode == 3)
                modeCombo.setSelectedItem(owner.getString("lpt_mode_epp"));
            if (owner.mode == 5)
                modeCombo.setSelectedItem(owner.getString("lpt_mode_nibble"));
            if (owner.mode == 2)
                modeCombo.setSelectedItem(owner.getString("lpt_mode_ps2"));
            if (owner.mode == 1)
                modeCombo.setSelectedItem(owner.getString("lpt_mode_spp"));
        }

        /**
         * Inverse of selectCurrentMode, matching the selected label text: e.g. the "lpt_mode_ps2"
         * label gives 2, and an unmatched label gives -1.
         */
        private int getCurrentMode()
        {
            //mode values 0,1,2,3,4,5 mean
            //   { ANY, SPP, PS2, EPP, ECP, NBL };
            if (modeCombo.getSelectedItem().equals(owner.getString("lpt_mode_any")))
                return 0;
            else if (modeCombo.getSelectedItem().equals(owner.getString("lpt_mode_ecp")))
                return 4;
            else if (modeCombo.getSelectedItem().equals(owner.getString("lpt_mode_epp")))
                return 3;
            else if (modeCombo.getSelectedItem().equals(owner.getString("lpt_mode_nibble")))
                return 5;
            else if (modeCombo.getSelectedItem().equals(owner.getString("lpt_mode_ps2")))
                return 2;
            else if (modeCombo.getSelectedItem().equals(owner.getString("lpt_mode_spp")))
                return 1;
            else
                return -1;
        }

        public void actionPerformed(ActionEvent e)
        {
            if (e.getSource() == portCombo)
            {
                // Posts the change instead of setting portName here; the field is set when the
                // delegate runs the message.
                owner.parent.performAction(new PortChangeMessage(owner, (String) portCombo.getSelectedItem()));
            }
            else if (e.getSource() == modeCombo)
            {
                owner.parent.performAction(new ModeChangeMessage(owner, getCurrentMode()));
            }
        }
    }
}
