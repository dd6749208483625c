/*
 * Represents a GCC USB cutter connection as an IPort and provides a Swing panel for choosing which
 * attached device to use. scanPort asks the USB handler for an XML device list and parses it into
 * GCCUsbDevice objects. When the list or the selected device's active state has changed, it swaps
 * in the new list and refreshes the registered proxies; the panel triggers that scan on creation
 * and every five seconds while it is showing. Selecting a row feeds back through setDevice, and
 * both setDevice and scanPort re-queue themselves on the active object so the shared list and
 * selection change on its thread. open, read, write and close then use the integer handle obtained
 * for the selected device's id.
 */
package onyx.core.comm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import onyx.core.util.ByteString;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.ErrorLog;

public class GCCUSBPort implements IPort {
    /**
     * Native access wrapper; like parent, proxyManager and handle it is transient and is rebuilt
     * by initTransients.
     */
    protected transient GCCUSBHandler usb;
    protected transient IActiveObjectDelegate parent;
    protected transient VisualProxyManager proxyManager;
    /**
     * Last parsed device list in the order the driver reported it; scanPort replaces it as a whole
     * rather than editing it.
     */
    protected ArrayList<GCCUsbDevice> deviceList = new ArrayList<GCCUsbDevice>();
    protected GCCUsbDevice device;
    /**
     * Handle from the last successful open; 0 means closed, and close resets it to 0.
     */
    protected transient int handle = 0;
    private boolean b_biDirectional = true;
    
    public GCCUSBPort()
    {
        initTransients();
    }
    
    public GCCUSBPort(GCCUsbDevice device)
    {
        this();

        this.device = device;
    }

    /**
     * Called by both constructors and must run before any other method, since every method
     * dereferences usb, parent or proxyManager; it is public so transient fields left empty after
     * serialization can be rebuilt.
     */
    public void initTransients()
    {
        usb = new GCCUSBHandler();
        parent = ActiveObjectDelegate.getActiveDelegate();
        proxyManager = new VisualProxyManager();
        handle = 0;
    }
    
    private void setDevice(final GCCUsbDevice device)
    {
        // when called from another thread the call is queued on the active object and handled there
        if (parent.queueActiveMethod(new IActiveMessage() { public void performAction() { setDevice(device); }})) return;
        
        // Skips the update when the new device has the same id (compared ignoring case) and the
        // same active flag; without this, re-selecting the row that updateProxy just selected
        // would store it again and refresh every proxy once more.
        if (this.device != null && this.device.compareTo(device) && this.device.isActive() == device.isActive()) return;
        
        this.device = device;
        proxyManager.updateProxies();
    }
    
    /**
     * Points device at the list entry with the same id so later comparisons and the list rows
     * refer to the freshly parsed object; if no entry matches, device is left as it was.
     */
    private void setDeviceInList()
    {
        if (deviceList == null || device == null) return;
        
        for (GCCUsbDevice gcc : deviceList)
            if (gcc.compareTo(device)) {
                device = gcc;
                return;
            }
    }
    
    private void scanPort()
    {
        if (parent.queueActiveMethod(new IActiveMessage() { public void performAction() { scanPort(); }})) return;

        String xml = usb.getDevices();

        ErrorLog.getInstance().logError(xml+"");
        GCCUSBXMLParser parser = new GCCUSBXMLParser();
        ArrayList<GCCUsbDevice> l = parser.parse(xml);
        // Remembers the active flag before checkActive, which recomputes it from l and, when the
        // device is absent from l, appends it there so it stays listed.
        boolean active = false;
        if (device != null) {
            active = device.isActive();
            device.checkActive(l);
        }
        // A new list is adopted when the count differs or the selected device went active or
        // inactive; otherwise entries are compared by id in order. For example, old [A, B] and new
        // [A, C] have equal size, so the loop finds the mismatch at index 1 and adopts the new
        // list.
        if (l.size() != deviceList.size() || (device != null && active != device.isActive())) {
            deviceList = l;
            setDeviceInList();
            proxyManager.updateProxies();
        }
        else
            for (int i = 0; i < deviceList.size(); i++) {
                if (!deviceList.get(i).compareTo(l.get(i))) {
                    deviceList = l;
                    setDeviceInList();
                    proxyManager.updateProxies();
                    break;
                }
            }
    }
 
    public void init()
    {
    }
    
    public PortType type() { return PortType.GCCUSB; }
    
    public boolean isBiDirectional() { return b_biDirectional; }
    public void setBiDirectional(boolean bi) { b_biDirectional = bi; }
    
    public String toString()
    {
        return PortType.GCCUSB.toFancyString();
    }

    /**
     * Tries the selected device's id in bidirectional mode first and, if that gives no positive
     * handle, in unidirectional mode; a second non-positive result throws an IOException unchecked
     * through sneakyThrow. Returns 0 on success.
     */
    public int open()
    {
        if (device != null) {
            String id = device.toId();
            handle = usb.open(id,true);
            if (handle <= 0) 
                handle = usb.open(id,false);
            if (handle <= 0) throw sneakyThrow(new IOException("Opening null GCCUSB device"));
        }
        else
            throw sneakyThrow(new IOException("Opening null GCCUSB device"));
		return 0;
	}

	public byte[] read()
	{
		return usb.read(handle);
	}

	/**
	 * A write fails whenever the handler reports a byte count other than the array length; the
	 * port is then closed, so handle is back to 0 before the IOException is thrown.
	 */
	public int write(byte[] bytes)
	{
        if (usb.write(handle,bytes,bytes.length) != bytes.length) {
            close();
            throw sneakyThrow(new IOException("DATA_WRITE_ERROR"));
        }

        return 0;
    }
	
	public int write(ByteString bytes)
	{
		return write(bytes.getBytes());
	}

	public int close()
	{
		usb.close(handle);
		handle = 0;
		return 0;
    }

    private String getString(String txt)
    {
        return PortManager.getString(txt);
    }
    
    /**
     * Both arguments are ignored; each call builds a new panel and registers it with proxyManager.
     */
    public JComponent createProxy(UIProperty editable, UIType type)
    {
        return proxyManager.addProxy(new ProxyUI(this));
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    /**
     * Device chooser panel: a label over a scrolled single-selection list, rebuilt by updateProxy
     * and rescanned on a timer.
     */
    static class ProxyUI extends JPanel implements ActionListener, HierarchyListener, ListSelectionListener, IVisualProxy
    {
        private JList devices;
        private Timer timer; 
        private final GCCUSBPort port;
        
        public ProxyUI(GCCUSBPort port)
        {
            super();
            
            this.port = port;
            
            setOpaque(false);
            
            setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
            this.addHierarchyListener(this);

            JLabel l = new JLabel(port.getString("cutter_usb_label"));
            l.setAlignmentX(CENTER_ALIGNMENT);
            add(l);
            
            devices = new JList();
            devices.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            devices.setLayoutOrientation(JList.VERTICAL);
            devices.setVisibleRowCount(-1);
            devices.addListSelectionListener(this);

            devices.setForeground(Color.GREEN);
            devices.setSelectionForeground(Color.GREEN);
            
            devices.setCellRenderer(new MyCellRenderer(this));
            JScrollPane listScroller = new JScrollPane(devices);
            listScroller.setPreferredSize(new Dimension(225, 80));
            add(listScroller);

            // Fires actionPerformed every 5000 ms; it is started only after the first scan below.
            timer = new Timer(5000, this);
            
            port.scanPort();
            
            timer.start();
        }
       
        public JComponent getComponent() { return this; }
        
        /**
         * Rebuilds the model from port.deviceList and selects the row whose id matches
         * port.device, falling back to row 0 when nothing matches or no device is chosen. That
         * selection fires valueChanged, so with no device chosen the first listed device becomes
         * the port's device; on an empty list setSelectedIndex(0) is out of range and selects
         * nothing.
         */
        public void updateProxy(Object obj)
        {
            devices.removeAll();
            DefaultListModel m = new DefaultListModel();
            int n = 0;
            int m_nItemIndex = 0;
            for (GCCUsbDevice dev : port.deviceList) {
                m.addElement(dev);
                if (port.device != null && dev.compareTo(port.device))
                    m_nItemIndex = n;
                n++;
            }
            devices.setModel(m);
            devices.setSelectedIndex(m_nItemIndex);
        }
        
        public void valueChanged(ListSelectionEvent e)
        {
            // Ignores intermediate events while the selection is still adjusting and events that
            // leave no row selected.
            if (e.getValueIsAdjusting() || devices.getSelectedIndex() == -1) return;
            port.setDevice((GCCUsbDevice)devices.getSelectedValue());
        }

        /**
         * Rescans only while the panel is on screen; the first tick after it is hidden stops the
         * timer.
         */
        public void actionPerformed(ActionEvent e)
        {
            if (isShowing())                
                port.scanPort();
            else {
                timer.stop();
            }
        }

        /**
         * Stops the timer as soon as the panel becomes undisplayable, without waiting for the next
         * tick.
         */
        public void hierarchyChanged(HierarchyEvent e)
        {
            if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) > 0) {
            
                Component c = e.getComponent();
                if (!c.isDisplayable()) {
                    timer.stop();
                }
            }
        }

        static class MyCellRenderer extends JLabel implements ListCellRenderer
        {
            private final ProxyUI proxy;
            
            MyCellRenderer(ProxyUI proxy)
            {
                super();
                
                this.proxy = proxy;
            }
            
            /**
             * Draws each device by its name; inactive devices are red whether selected or not,
             * others take the list's green foreground set in the ProxyUI constructor.
             */
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
            {
                GCCUsbDevice vf = (GCCUsbDevice)value;
                
                setText(vf.toString());
                
                if (isSelected)
                {
                    setBackground(list.getSelectionBackground());
                    setForeground(list.getSelectionForeground());
                   if (!vf.isActive())          setForeground(Color.RED);
                }
                else
                {
                    setBackground(list.getBackground());
                    setForeground(list.getForeground());
                    if (!vf.isActive())          setForeground(Color.RED);
                }

                setEnabled(list.isEnabled());
                setFont(list.getFont());
                // Opaque so the background set above is painted, since a JLabel is transparent by
                // default.
                setOpaque(true);
                
                return this;
            }

        }
    }
}
