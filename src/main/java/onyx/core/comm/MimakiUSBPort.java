/*
 * Presents a native USB printer link as a port. scanPort parses the handler's device XML into
 * deviceList, and open opens the selected device by its id. read and write then go through the
 * integer handle until close sets it back to 0. setDevice and scanPort first hand themselves to
 * the active-object delegate and return when it takes the message, and each change ends in
 * updateProxies, which makes every ProxyUI rebuild its list. ProxyUI rescans every 5 seconds while
 * shown and sends the user's choice back through setDevice.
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

/**
 * 
 * USB Port object, supporting the Mimaki driver.
 *
 */
public class MimakiUSBPort implements IPort
{
	/**
	 * Transient, like parent, proxyManager and handle, so initTransients rebuilds it instead of it
	 * being serialized.
	 */
	protected transient MimakiUSBPrinterHandler	usb;
	
	protected transient IActiveObjectDelegate	parent;
	
	protected transient VisualProxyManager		proxyManager;
	
	/**
	 * Latest scan result in parser order; scanPort replaces it whole instead of editing it.
	 */
	protected ArrayList<UsbDevice>				deviceList	= new ArrayList<UsbDevice>();
	
	protected UsbDevice							device;
	
	/**
	 * 0 means closed; open leaves it positive or throws.
	 */
	protected transient int						handle		= 0;
	
	private boolean								b_biDirectional	= true;
	
	public MimakiUSBPort()
	{
		initTransients();
	}
	
	public MimakiUSBPort(UsbDevice _device)
	{
		this();
		device = _device;
	}
	
	/**
	 * Called by the constructor; it also resets handle to 0, so afterwards the port counts as
	 * closed.
	 */
	@Override
	public void initTransients()
	{
		usb = new MimakiUSBPrinterHandler();
		
		parent = ActiveObjectDelegate.getActiveDelegate();
		
		proxyManager = new VisualProxyManager();
		handle = 0;
	}
	
	final void setDevice(final UsbDevice _device)
	{
		// When the delegate queues this message, the call returns here and the queued copy does
		// the work; the body below runs only on an unqueued call.
		if (parent.queueActiveMethod(new IActiveMessage()
		{
			public void performAction()
			{
				setDevice(_device);
			}
		}))
			return;
			
		// A matching device whose active flag differs still gets through, so a change in active
		// state alone refreshes the proxies; this early return also ends the round trip in which
		// updateProxy reselects the current device.
		if (device != null && device.compareTo(_device) && device.isActive() == _device.isActive()) return;
		
		//Keep a reference to the selected device instance itself,
		//since devices with the same info may be plugged into different USB ports
		device = _device;
		proxyManager.updateProxies();
	}

	/**
	 * Points device at the first entry of the new list that compareTo matches, so the selection
	 * and the list share instances; with no match device keeps its old instance.
	 */
	private void setDeviceInList(){
		if(deviceList==null)return;
		if(device==null)return;
		for(UsbDevice i_device: deviceList){
			if(i_device.compareTo(device)){
				device = i_device;
				break;
			}
		}
	}
	
	final void scanPort()
	{
		ErrorLog.getInstance().logInfo("in MimakiUSBPort scanPort ");		
		if (parent.queueActiveMethod(new IActiveMessage()
		{
			public void performAction()
			{
				scanPort();
			}
		}))
			return;
			
		ArrayList<UsbDevice> list = new USBXMLParser().parse(usb.getDevices());
		boolean active = false;
		if(device!=null){
			active = device.isActive(); //Need to do this prior to updating
			// The flag saved above is compared after checkActive runs against the new list, so a
			// change it makes to the device's active state is caught.
			device.checkActive(list);
		}
		
		// A size or active-state change replaces the list at once; returning here also keeps the
		// loop below from indexing past the end of a shorter new list.
		if(list.size() != deviceList.size() ||
				(device!=null && active != device.isActive())){
			deviceList = list;
			setDeviceInList();
			proxyManager.updateProxies();
			return;
		}
		
		//Check if different than prior scan, if so, just update UI
		for(int i=0; i<deviceList.size(); ++i){
			// Positional comparison: old [A, B] against new [A, C] mismatches at i = 1 and swaps
			// in the new list; an equal scan keeps the old list and instances.
			if(!deviceList.get(i).compareTo(list.get(i))){
				deviceList = list;
				setDeviceInList();
				proxyManager.updateProxies();
				break;
			}
		}
		
	}
	
	@Override
	public void init()
	{}
	
	@Override
	public PortType type()
	{
		return PortType.MIMAKIUSB;
	}
	
	@Override
	public boolean isBiDirectional()
	{
		return b_biDirectional;
	}
	
	public void setBiDirectional(boolean _b_biDirectional)
	{
		b_biDirectional  = _b_biDirectional;
	}
	
	public String toString()
	{
		return PortType.MIMAKIUSB.toFancyString();
	}
	
	/**
	 * Tries a bidirectional open first, then falls back to one-way, and a handle of 0 or less
	 * counts as failure. Returns 0 on success; otherwise it throws IOException, or the handler's
	 * InterruptedException, unchecked through sneakyThrow.
	 */
	public int open()
	{
		try
		{
			if (device != null)
			{
				String portName = device.toId();
				handle = usb.open(portName,true);
				if(handle <= 0){
					handle = usb.open(portName,false);
					if(handle <= 0){
						throw new IOException("Opening null USB device");
					}
				}
			}
			else
				throw new IOException("Opening null USB device");
			return 0;
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}
	
	@Override
	public byte[] read()
	{
		return usb.read(handle);
	}
	
	/**
	 * A short count closes the port before throwing: 100 bytes with 60 written leaves handle at 0
	 * and raises DATA_WRITE_ERROR. Without the native library the handler returns the length it
	 * was given, so the write counts as complete.
	 */
	public int write(byte[] data)
	{
		try
		{
			if (usb.write(handle, data, data.length) != data.length)
			{
				close();
				throw new IOException("DATA_WRITE_ERROR");
			}
			return 0;
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}
	
	public int write(ByteString data)
	{
		return write(data.getBytes());
	}
	
	public int close()
	{
		usb.close(handle);
		handle = 0;
		return 0;
	}
	
	final String getString(String _name)
	{
		return PortManager.getString(_name);
	}
	
	/**
	 * Each call builds and registers a new ProxyUI with its own timer; prop and type are not
	 * consulted.
	 */
	public JComponent createProxy(UIProperty prop, UIType type)
	{
		return proxyManager.addProxy(new ProxyUI(this));
	}
	
	//Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
	{
		// Callers infer T as RuntimeException, so the unchecked cast lets the original throwable
		// pass through unchanged, and the return type only lets callers write throw.
		throw (T) t;
	}
	
	class ProxyUI extends JPanel implements ActionListener, HierarchyListener, ListSelectionListener, IVisualProxy
	{
		private JList							devices;
		
		private Timer							timer;
		
		final MimakiUSBPort							owner;
		
		public ProxyUI(MimakiUSBPort _parent)
		{
			super();
			owner = _parent;
			
			setOpaque(false);
			
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			
			addHierarchyListener(this);
			
			JLabel label = new JLabel(_parent.getString("cutter_usb_label"));
			label.setAlignmentX(JLabel.CENTER_ALIGNMENT);
			add(label);
			
			devices = new JList();
			devices.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
			devices.setLayoutOrientation(JList.VERTICAL);
			devices.setVisibleRowCount(-1);
			devices.addListSelectionListener(this);
			devices.setForeground(Color.GREEN);
			devices.setSelectionForeground(Color.GREEN);
			MyCellRenderer renderer = new MyCellRenderer(this);
			devices.setCellRenderer(renderer);
			
			JScrollPane scrollPane = new JScrollPane(devices);
			scrollPane.setPreferredSize(new Dimension(225, 80));
			add(scrollPane);
			
			// The first scan runs now instead of after the first 5000 ms tick.
			timer = new Timer(5000, this);
			_parent.scanPort();
			timer.start();
		}
		
		public JComponent getComponent()
		{
			return this;
		}
		
		public void updateProxy(Object _params)
		{
			devices.removeAll();
			// The model is rebuilt from the owner's list on each update. selectedIndex starts at
			// 0, so when nothing matches, the first entry is selected and that fires valueChanged
			// and setDevice. On an empty list JList ignores index 0 and nothing is selected.
			DefaultListModel<Object> model = new DefaultListModel<>();
			int index = 0, selectedIndex = 0;
			for (UsbDevice device : owner.deviceList)
			{
				model.addElement(device);
				if (owner.device != null && device.compareTo(owner.device)) selectedIndex = index;
				index++;
			}
			devices.setModel(model);
			devices.setSelectedIndex(selectedIndex);
		}
		
		public void valueChanged(ListSelectionEvent e)
		{
			if (e.getValueIsAdjusting() == false)
			{
				// Index -1 means the selection was cleared, for example by a model swap, and it is
				// not passed on.
				if (devices.getSelectedIndex() == -1) return;
				owner.setDevice((UsbDevice) devices.getSelectedValue());
			}
		}
		
		public void actionPerformed(ActionEvent e)
		{
			// Scans only while the panel is on screen; the first tick after it is hidden stops and
			// drops the timer, so polling does not resume if the panel reappears.
			if (isShowing())
			{
				owner.scanPort();
			}
			else
			{
				timer.stop();
				timer = null;
			}
		}
		
		public void hierarchyChanged(HierarchyEvent e)
		{
			if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) > 0 && !e.getComponent().isDisplayable())
			{
				// The null check is needed because actionPerformed may already have dropped the
				// timer.
				if (timer != null) timer.stop();
			}
		}
		
		/**
		 * One label is reused for every cell; inactive devices are drawn red whether selected or
		 * not, and the others in the list's green.
		 */
		class MyCellRenderer extends JLabel implements ListCellRenderer
		{
			final ProxyUI	proxy;
			
			MyCellRenderer(ProxyUI _proxy)
			{
				super();
				proxy = _proxy;
			}
			
			public Component getListCellRendererComponent(JList list, Object value, // value to display
					int index, // cell index
					boolean isSelected, // is the cell selected
					boolean cellHasFocus) // the list and the cell have the focus
			{
				UsbDevice usb = (UsbDevice) value;
				setText(usb.toString());
				
				if (isSelected)
				{
					setBackground(list.getSelectionBackground());
					setForeground(list.getSelectionForeground());
					if(!usb.isActive()){
						setForeground(Color.RED);
					}
				}
				else
				{
					setBackground(list.getBackground());
					setForeground(list.getForeground());
					if(!usb.isActive()){
						setForeground(Color.RED);
					}
				}
				setEnabled(list.isEnabled());
				setFont(list.getFont());
				setOpaque(true);
				return this;
			}
		}
	}
}
