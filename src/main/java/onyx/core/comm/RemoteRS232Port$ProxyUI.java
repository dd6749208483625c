/*
 * Builds the settings panel for a remote serial port: the port's inherited panel on top, then five
 * label/combo rows for name, baud rate, data bits, stop bits and parity. A user pick in a combo
 * becomes one change message handed to the port's parent, and that message's action writes the
 * port field and refreshes the proxies. The refresh lands back in updateProxy, which copies the
 * port's fields into the combos with the listeners detached, so the echo does not start another
 * message.
 */
package onyx.core.comm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import onyx.framework.ui.IVisualProxy;
import onyx.framework.utils.LayoutUtil;

class RemoteRS232Port$ProxyUI extends JPanel implements ActionListener, IVisualProxy {
    private JComboBox portCombo;

    final RemoteRS232Port port;

    private JComboBox baudCombo;

    private JComboBox dataCombo;

    private JComboBox stopCombo;

    private JComboBox parityCombo;

    public RemoteRS232Port$ProxyUI(RemoteRS232Port port, JComponent superP) {
        super();
        this.port = port;
        setOpaque(false);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // Centres the inherited panel in the vertical box, the same alignment given to the row
        // panel p2 below.
        superP.setAlignmentX(0.5f);
        add(superP);
        add(Box.createVerticalStrut(15));
        //! Now for ourselves.
        JPanel p = new JPanel();
        p.setOpaque(false);
        p.setLayout(new SpringLayout());
        p.add(new JLabel(port.getString("rs232_port_name")));
        portCombo = new JComboBox();
        portCombo.setOpaque(false);
        portCombo.addItem("COM1");
        portCombo.addItem("COM2");
        // Selecting before adding the listener keeps the initial selection from sending a change
        // message; a port name not among the items leaves the first added item, COM1, selected.
        portCombo.setSelectedItem(port.portName);
        portCombo.addActionListener(this);
        p.add(portCombo);
        p.add(new JLabel(port.getString("rs232_baud_name")));
        baudCombo = new JComboBox();
        baudCombo.setOpaque(false);
        // Items are Integer objects so actionPerformed can cast the selection back;
        // setSelectedItem matches by equals, so a baud rate other than these three leaves 2400
        // shown.
        baudCombo.addItem(new Integer(2400));
        baudCombo.addItem(new Integer(9600));
        baudCombo.addItem(new Integer(19200));
        baudCombo.setSelectedItem(new Integer(port.baudRate));
        baudCombo.addActionListener(this);
        p.add(baudCombo);
        p.add(new JLabel(port.getString("rs232_data_name")));
        dataCombo = new JComboBox();
        dataCombo.setOpaque(false);
        dataCombo.addItem(new Integer(5));
        dataCombo.addItem(new Integer(6));
        dataCombo.addItem(new Integer(7));
        dataCombo.addItem(new Integer(8));
        dataCombo.setSelectedItem(new Integer(port.dataBits));
        dataCombo.addActionListener(this);
        p.add(dataCombo);
        p.add(new JLabel(port.getString("rs232_stop_name")));
        stopCombo = new JComboBox();
        stopCombo.setOpaque(false);
        stopCombo.addItem(new Integer(1));
        stopCombo.addItem(new Integer(2));
        stopCombo.addItem(new Integer(3));
        stopCombo.setSelectedItem(new Integer(port.stopBits));
        stopCombo.addActionListener(this);
        p.add(stopCombo);
        p.add(new JLabel(port.getString("rs232_parity_name")));
        parityCombo = new JComboBox();
        parityCombo.setOpaque(false);
        // The display order (none, even, odd, mark, space) differs from the parity codes, so codes
        // are mapped by text in the helpers below, never by index.
        parityCombo.addItem(port.getString("rs232_parity_none"));
        parityCombo.addItem(port.getString("rs232_parity_even"));
        parityCombo.addItem(port.getString("rs232_parity_odd"));
        parityCombo.addItem(port.getString("rs232_parity_mark"));
        parityCombo.addItem(port.getString("rs232_parity_space"));
        selectCurrentParity();
        parityCombo.addActionListener(this);
        p.add(parityCombo);
        // The five label/combo pairs were added to p in row order; the arguments 5 and 2 match
        // five pairs of two components each.
        LayoutUtil.makeCompactGrid(p, 5, 2, 5, 5, 3, 3);
        JPanel p2 = new JPanel();
        p2.setOpaque(false);
        p2.setAlignmentX(0.5f);
        p2.setLayout(new BoxLayout(p2, BoxLayout.X_AXIS));
        // Glue on both sides centres the grid horizontally inside the outer vertical box.
        p2.add(Box.createHorizontalGlue());
        p2.add(p);
        p2.add(Box.createHorizontalGlue());
        add(p2);
    }

    // IVisualProxy implementation
    public JComponent getComponent() {
        return this;
    }

    /**
     * Setting a selection fires an ActionEvent on a combo, so all five listeners are removed
     * first; otherwise each refresh would post change messages back to the port and trigger
     * another refresh.
     */
    public void updateProxy(Object source) {
        parityCombo.removeActionListener(this);
        baudCombo.removeActionListener(this);
        dataCombo.removeActionListener(this);
        stopCombo.removeActionListener(this);
        portCombo.removeActionListener(this);
        portCombo.setSelectedItem(port.portName);
        baudCombo.setSelectedItem(new Integer(port.baudRate));
        stopCombo.setSelectedItem(new Integer(port.stopBits));
        dataCombo.setSelectedItem(new Integer(port.dataBits));
        selectCurrentParity();
        parityCombo.addActionListener(this);
        baudCombo.addActionListener(this);
        dataCombo.addActionListener(this);
        stopCombo.addActionListener(this);
        portCombo.addActionListener(this);
    }

    // Implementation
    private void selectCurrentParity() {
        // Code to text: 0 none, 2 even, 1 odd, 3 mark, 4 space; any other code leaves the combo's
        // current selection untouched.
        if (port.parity == 0)
            parityCombo.setSelectedItem(port.getString("rs232_parity_none")); else if (port.parity == 2)
            parityCombo.setSelectedItem(port.getString("rs232_parity_even")); else if (port.parity == 1)
            parityCombo.setSelectedItem(port.getString("rs232_parity_odd")); else if (port.parity == 3)
            parityCombo.setSelectedItem(port.getString("rs232_parity_mark")); else if (port.parity == 4)
            parityCombo.setSelectedItem(port.getString("rs232_parity_space"));
    }

    /**
     * Reverse mapping by comparing the selected text with each localized string; picking the third
     * entry, odd, gives 1, and text matching none of them gives -1.
     */
    private int getSelectedParity() {
        String par = (String) parityCombo.getSelectedItem();
        int parity = -1;
        if (par.equals(port.getString("rs232_parity_none")))
            parity = 0;
        if (par.equals(port.getString("rs232_parity_even")))
            parity = 2;
        if (par.equals(port.getString("rs232_parity_odd")))
            parity = 1;
        if (par.equals(port.getString("rs232_parity_mark")))
            parity = 3;
        if (par.equals(port.getString("rs232_parity_space")))
            parity = 4;
        return parity;
    }

    // ActionListener implementation
    public void actionPerformed(ActionEvent e) {
        // Each branch wraps the new selection in its own message and passes it to the parent,
        // which decides when performAction runs; no port field is written here directly.
        if (e.getSource() == portCombo)
            port.parent.performAction(new RemoteRS232Port$ProxyUI$PortChangeMessage(this, (String) portCombo.getSelectedItem()));
        // The Integer casts hold because the data, baud and stop combos were filled only with
        // Integer items.
        if (e.getSource() == dataCombo)
            port.parent.performAction(new RemoteRS232Port$DataChangeMessage(port, ((Integer) dataCombo.getSelectedItem()).intValue()));
        if (e.getSource() == baudCombo)
            port.parent.performAction(new RemoteRS232Port$BaudChangeMessage(port, ((Integer) baudCombo.getSelectedItem()).intValue()));
        if (e.getSource() == stopCombo)
            port.parent.performAction(new RemoteRS232Port$StopChangeMessage(port, ((Integer) stopCombo.getSelectedItem()).intValue()));
        if (e.getSource() == parityCombo)
            port.parent.performAction(new RemoteRS232Port$ParityChangeMessage(port, getSelectedParity()));
    }
}
