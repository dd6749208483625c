/*
 * Panel listing the USB devices a remote port reports, placed below the port's inherited panel.
 * Creating it connects the port, requests a first scan and starts a five-second timer that
 * rescans. Each scan that changes the list refreshes the proxies, and updateProxy rebuilds the
 * list model and reselects the port's device. Picking a row sets the port's device; when the panel
 * stops being displayable the timer stops and the port disconnects.
 */
package onyx.core.comm;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import onyx.framework.ui.IVisualProxy;

class RemoteUSBPort$ProxyUI extends JPanel implements ActionListener, HierarchyListener,
        ListSelectionListener, IVisualProxy {
    private JList devices;

    private JLabel header;

    private Timer timer;

    public RemoteUSBPort$ProxyUI(RemoteUSBPort port, JComponent superP) {
        super();
        this.port = port;
        setOpaque(false);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        superP.setAlignmentX(0.5f);
        add(superP);
        add(Box.createVerticalStrut(15));
        //! Now for ourselves.
        JPanel p = new JPanel();
        p.setOpaque(false);
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        header = new JLabel(port.getString("cutter_usb_label"));
        p.add(header);
        devices = new JList();
        devices.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        devices.setLayoutOrientation(JList.VERTICAL);
        devices.setVisibleRowCount(-1); // Show as many rows as fit.
        devices.addListSelectionListener(this);
        devices.setForeground(Color.GREEN);
        devices.setSelectionForeground(Color.GREEN);
        // The renderer paints inactive devices red and others in the list's green foreground.
        devices.setCellRenderer(new RemoteUSBPort$ProxyUI$MyCellRenderer(this));
        JScrollPane calibrationScrollPane = new JScrollPane(devices);
        calibrationScrollPane.setPreferredSize(new Dimension(225, 80));
        p.add(calibrationScrollPane);
        JPanel p2 = new JPanel();
        p2.setOpaque(false);
        p2.setAlignmentX(0.5f);
        p2.setLayout(new BoxLayout(p2, BoxLayout.X_AXIS));
        p2.add(Box.createHorizontalGlue());
        p2.add(p);
        p2.add(Box.createHorizontalGlue());
        add(p2);
        // Fires actionPerformed every 5000 ms, and each tick triggers a rescan.
        timer = new Timer(5 * 1000, this);
        // Connect is requested before the first scan because scanPort does nothing while the port
        // is not connected.
        port.connect();
        // Scan for devices and put something up while we are doing it.
        port.scanPort();
        timer.start();
    }

    // IVisualProxy implementation
    public JComponent getComponent() {
        return this;
    }

    public void updateProxy(Object source) {
        // The header tells whether the server connection succeeded.
        if (port.connected)
            header.setText(port.getString("cutter_usb_label")); else
            header.setText(port.getString("cutter_usb_label_nc"));
        devices.removeAll();
        DefaultListModel dlModel = new DefaultListModel();
        int pos = 0;
        // selectPos ends as the index of the last device equal by compareTo to the port's device,
        // else 0; list A, B, C with device B gives 1.
        int selectPos = 0;
        for (UsbDevice u : port.deviceList) {
            dlModel.addElement(u);
            if (port.device != null && u.compareTo(port.device))
                selectPos = pos;
            pos++;
        }
        devices.setModel(dlModel);
        // This fires valueChanged, so with no match the first device becomes the port's device; an
        // index beyond an empty model is ignored. setDevice returning early for the same device
        // stops this from repeating.
        devices.setSelectedIndex(selectPos);
    }

    public void valueChanged(ListSelectionEvent e) {
        // Skips events while the selection is still adjusting, and cleared selections (-1).
        if (!e.getValueIsAdjusting())
            if (devices.getSelectedIndex() != -1)
                port.setDevice((UsbDevice) devices.getSelectedValue());
    }

    // Action Listener
    public void actionPerformed(ActionEvent e) {
        port.scanPort();
    }

    // Hierarchy Listener
    public void hierarchyChanged(HierarchyEvent e) {
        // Only a displayability change counts; once the panel is no longer displayable, polling
        // ends and the server connection is released.
        if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) > 0)
            if (!e.getComponent().isDisplayable()) {
                timer.stop();
                port.disconnect();
            }
    }

    final RemoteUSBPort port;
}
