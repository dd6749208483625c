/*
 * Keeps a cutter's list of communication ports, which one is active, and three toggles: auto-cut
 * of new files, the roll server, and filtering jobs by device instance. It stores them in an XML
 * file in the cutter's settings folder through a custom XStream converter. Each setter first
 * offers itself to the active-object delegate and returns when the call is queued. Otherwise it
 * changes the field, refreshes every registered Swing panel through the VisualProxyManager, and
 * saves. The inner panels read the manager's package-private fields in updateProxy and call its
 * setters from their listeners, using a flag to ignore events fired by their own repopulation.
 * Loading reads a temporary manager from the file and copies its fields across; a missing or
 * unreadable file falls back to default ports built from every current port type the factory can
 * create.
 */
package onyx.core.comm;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import onyx.core.comm.RS232.RS232Port;
import onyx.core.cutter.ICutter;
import onyx.core.cutter.xml.CutterInstance;
import onyx.core.cutter.xml.CutterInstanceXMLParser;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ErrorLog;

/**
 * Keeps the available ports, the active port and the related cutter settings,
 * persisted per cutter in an XML file.
 */
@LanguageResourceKey("core/comm")
public class PortManager implements ISubscriber, IVisualProxyProvider 
{
    /**
     * Keys passed to createProxy to choose a panel; createProxy compares them by identity, so
     * callers must pass these exact constants.
     */
    public static final UIProperty CONFIGURATION_UI = new UIProperty("onyx.core.comm.PortManager.CONFIGURATION_UI");
    public static final UIProperty DEVICE_UI = new UIProperty("onyx.core.comm.PortManager.DEVICE_UI");
    public static final UIProperty AUTOFORWARD_UI = new UIProperty("onyx.core.comm.PortManager.AUTOFORWARD_UI");
    public static final UIProperty ROLLSERVER_UI = new UIProperty("onyx.core.comm.PortManager.ROLLSERVER_UI");

    /**
     * Resolved against the cutter's settings root in the public constructor; without a cutter no
     * file is used.
     */
    private static final String DATA_FILE = "Port Manager.xml";

    /**
     * Delegate that the setters and activeSave use to move their work onto its queue.
     */
    private IActiveObjectDelegate activeDelegate;
    /**
     * Holds every panel made by createProxy so updateProxies can refresh them all after a change.
     */
    private VisualProxyManager    proxyManager;

    /**
     * Fields without private are read directly by the inner panels and written directly by the
     * converter during unmarshal.
     */
    boolean                       autoCutEnabled;
    boolean                       rollServerEnabled;
    IPort                         activePort;
    boolean                       allowAllPorts;
    boolean                       filterByInstance;
    /**
     * The converter does not store this object; only activeInstanceID is persisted, and
     * DeviceInstanceProxy rebinds this field to the parsed entry whose deviceInstance matches that
     * ID.
     */
    CutterInstance                activeInstance;
    String                        activeInstanceID;
    /**
     * Set to true on every instance or filter change and cleared only through
     * setInstanceFilterDirty; it is not written to the file.
     */
    private boolean               instanceFilterDirty;

    /**
     * Ports the cutter supports; validateActivePort falls back to the first element, so iteration
     * order matters.
     */
    Collection<PortType>          supportedTypes;

    ArrayList<IPort>              ports;

    PortType                      activePortType;
    private ICutter               cutter;

    private File                  dataFile;

    /**
     * Cutter identifiers passed to the port factory; they keep their defaults (0 and null) when
     * there is no cutter.
     */
    private int                   cutterPortNum;
    private String                cutterPshopID;

    // serializer for the settings file
    private XStream xstream = new XStream();


    /**
     * Used by the public constructor through this() and by the converter to build a temporary
     * manager, so every instance, including those temporary ones, subscribes to admin-settings
     * messages.
     */
    PortManager()
    {
        // XStream will only instantiate classes in the onyx packages when reading, so other types
        // named in the file are rejected.
        xstream.allowTypesByWildcard(new String[] { "onyx.**" });
        // Aliases map these classes to short element names; the root element of the settings file
        // becomes portmanager.
        xstream.alias("portmanager", PortManager.class);
        xstream.alias("fileport", FilePort.class);
        xstream.alias("folderport", FolderPort.class);
        xstream.alias("lptport", LPTPort.class);
        xstream.alias("rs232port", RS232Port.class);
        xstream.alias("tcpipport", TCPIPPort.class);
        xstream.alias("usbport", USBPort.class);
        xstream.alias("remotelptport", RemoteLPTPort.class);
        xstream.alias("remoters232port", RemoteRS232Port.class);
        xstream.alias("remoteusbport", RemoteUSBPort.class);
        xstream.alias("memoryport", MemoryPort.class);
        xstream.alias("rolandusbport", RolandUSBPort.class);
        xstream.alias("gccusbport", GCCUSBPort.class);
        xstream.alias("mimakiusbport", MimakiUSBPort.class);
        xstream.alias("USBSummaport", USBSummaPort.class);
        xstream.alias("mutohusbport", MutohUSBPort.class);

        // The custom converter replaces reflection for PortManager itself, so only the fields it
        // writes are stored.
        xstream.registerConverter(new PortManagerConverter());

        proxyManager  = new VisualProxyManager();
        activeDelegate = ActiveObjectDelegate.getActiveDelegate();
      
        ports          = new ArrayList<IPort>();
        supportedTypes = new LinkedList<PortType>();
        allowAllPorts  = false;
        filterByInstance = false;
        autoCutEnabled = false;
        rollServerEnabled = false;
        instanceFilterDirty = false;
        Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
    }

    /**
     * With a cutter, it reads the identifiers and the file location and then loads; without one,
     * it builds defaults, and save then writes nothing because cutter is null.
     */
    public PortManager(ICutter cutter, Collection<PortType> supportedTypes)
    {
        this();

        this.cutter = cutter;
        this.supportedTypes.addAll(supportedTypes);
      
        if(cutter != null)
        {
        	cutterPshopID = cutter.getCutterType().getPShopID();
        	cutterPortNum = cutter.getCutterType().getPortNum();
        	dataFile = new File(cutter.getCutterSettingsRoot(), DATA_FILE);
        	// Must run after cutterPshopID, cutterPortNum and dataFile are set, because the
        	// fallback paths pass them to the port factory.
        	load();
        }
        else
        {
        	loadDefaultSettings();
        }
    }

    /**
     * Builds one port per current type the factory can create; the first one created becomes
     * active, so the order of getAllCurrentTypes decides the default.
     */
    private void loadDefaultSettings()
    {
        ports.clear();

        for(PortType type : PortType.getAllCurrentTypes())
        {
        	IPort port = null;
        	
        	try
        	{
        		// A type whose classes cannot be loaded (NoClassDefFoundError) is skipped
        		// silently, other exceptions are printed, and in both cases no port is added for
        		// that type.
        		port = IPort.Factory.getPort(type, cutterPshopID, cutterPortNum);
        	}
        	catch(NoClassDefFoundError e)
        	{ 
        		// Do nothing
        	}
        	catch(Exception e)
        	{
        		e.printStackTrace();
        	}
        	
        	if(port != null)
        	{
        		ports.add(port);
        	}
        }
        
        if(!ports.isEmpty())
        {
        	activePort = ports.get(0);
        	activePortType = activePort.type();
        }
        else
        {
        	activePort = null;
            activePortType = null;
        }
        
        // Unless all ports are allowed, this may replace the first port with the first port of a
        // supported type before the defaults are written to the file.
        validateActivePort();

        save();
    }
    
    /**
     * When queueActiveMethod queues the anonymous message, this call returns at once and the
     * message repeats the same call later; the body runs only when it returns false.
     */
    final void setFilterInstances(boolean filter)
    {
        if(activeDelegate.queueActiveMethod(new IActiveMessage()
        {
            public void performAction() 
            {
                setFilterInstances(filter);
            }
        }))
        {
            return;
        }
    	filterByInstance = filter;
        // Lets callers that poll isInstanceFilterDirty notice the change.
        setInstanceFilterDirty(true);
    	
    	proxyManager.updateProxies();

        save();
    }
    
    /**
     * The instance must be non-null, because its deviceInstance is read right away.
     */
    final void setActiveInstance(final CutterInstance currentInstance)
    {
        if(activeDelegate.queueActiveMethod(new IActiveMessage()
        {
            public void performAction() 
            {
                setActiveInstance(currentInstance);
            }
        }))
        {
            return;
        }
        this.activeInstance = currentInstance ;
    	activeInstanceID = currentInstance.deviceInstance;
        setInstanceFilterDirty(true);
        proxyManager.updateProxies();

        save();
    }
    
    /**
     * Returns the persisted ID string, not the CutterInstance object.
     */
    public String getActiveInstance(){
    	return activeInstanceID;
    }
    
    public boolean getFilterByInstanceEnabled(){
    	return filterByInstance;
    }

    /**
     * Same queue-or-run pattern as setFilterInstances: it updates the field, refreshes the panels,
     * then saves.
     */
    final void setAutoCutEnabled(final boolean enabled)
    {
        if(activeDelegate.queueActiveMethod(new IActiveMessage()
        {
            public void performAction() 
            {
                setAutoCutEnabled(enabled);
            }
        }))
        {
            return;
        }
      	
    	this.autoCutEnabled = enabled;
    	
    	proxyManager.updateProxies();

        save();
    }
    
    final void setRollServerEnabled(final boolean enabled)
    {
        if(activeDelegate.queueActiveMethod(new IActiveMessage()
        {
            public void performAction() 
            {
                setRollServerEnabled(enabled);
            }
        }))
        {
            return;
        }
      	
    	this.rollServerEnabled = enabled;
    	
    	proxyManager.updateProxies();

        save();
    }
    
    /**
     * Turning this off runs validateActivePort, which may move the active port to a supported one
     * before the panels are refreshed.
     */
    final void setAllowAllPorts(final boolean allow)
    {
        if(activeDelegate.queueActiveMethod(new IActiveMessage()
        {
            public void performAction() 
            {
                setAllowAllPorts(allow);
            }
        }))
        {
            return;
        }
      	
      	this.allowAllPorts = allow;
      	validateActivePort();
      	
      	proxyManager.updateProxies();

        save();
    }
    
    /**
     * The port must be non-null. Example: with supported types [RS232, USB] and allowAllPorts
     * false, choosing a TCPIP port sets activePortType to RS232 and activePort to the first RS232
     * port in the list.
     */
    final void setActivePort(final IPort port)
    {
        if(activeDelegate.queueActiveMethod(new IActiveMessage()
        {
            public void performAction() 
            {
                setActivePort(port);
            }
        }))
        {
            return;
        }
      	
      	this.activePort = port;
      	this.activePortType = port.type();
      	validateActivePort();
      	
      	proxyManager.updateProxies();

        save();
    }

    public IPort getActivePort()
    {
      	return this.activePort;
    }

    /**
     * Returns without changes when all ports are allowed, the active type is null, or
     * supportedTypes is empty. If no listed port has the fallback type, activePortType changes but
     * activePort keeps its previous value.
     */
    private void validateActivePort()
    {
      	if(allowAllPorts)
      	{
      		return;
      	}

		//if cutter supports active port then there's nothing to do
		if(activePortType != null && !supportedTypes.isEmpty())
		{
			for(PortType type : supportedTypes)
			{
				// Types are matched by their toString text here, while load and the panels compare
				// them with equals.
				if(type.toString().equals(activePortType.toString()))
				{
					return;
				}
			}
			
			activePortType = supportedTypes.iterator().next();
			//fetch corresponding port
			for(IPort port : ports)
			{
				if(port.type().equals(activePortType))
				{
					activePort = port;
					break;
				}
			}
		}
	}

    /**
     * Looks up a localized text for this class through the shared resource provider.
     */
    public static String getString(String key)
    {
  		return ResourceProvider.Factory.getInstance().getString(PortManager.class, key);
    }

    /**
     * Each built panel is registered so later updates reach it; an unknown key gets a plain,
     * unregistered JPanel, and the type argument is not consulted.
     */
    public JComponent createProxy(final UIProperty ui, UIType type) 
	{
	    if(ui == CONFIGURATION_UI)
	    {
			return proxyManager.addProxy(new ConfigurationProxy(this));
		}
		else if(ui == DEVICE_UI)
		{
			return proxyManager.addProxy(new DeviceInstanceProxy(this, cutterPshopID));
		}
	    else if(ui == AUTOFORWARD_UI)
	    {
			return proxyManager.addProxy(new AutoforwardProxy(this));
	    }
	    else if(ui == ROLLSERVER_UI)
	    {
			return proxyManager.addProxy(new RollServerProxy(this));
	    }

	    return new JPanel();
	}
      
	/**
	 * A checkbox mirroring autoCutEnabled. setSelected fires no ActionEvent in Swing, so the
	 * refresh in updateProxy does not loop back into the setter.
	 */
	class AutoforwardProxy extends JPanel implements ActionListener, IVisualProxy
	{
		private final PortManager manager;
	    private JCheckBox autoCutCheckBox;

	    public AutoforwardProxy(PortManager manager)
	    {
	        super();
	        this.manager = manager;
	        setOpaque(false);
	        setLayout(new StackedBorderLayout(5, 0));

	        //create checkbox toggling automatic cutting of new files
	        autoCutCheckBox = new JCheckBox();
	        autoCutCheckBox.setText(PortManager.getString("autocut_new_files"));
	        autoCutCheckBox.setAlignmentX(0.5f);
	        autoCutCheckBox.addActionListener(this);
	        add(autoCutCheckBox, "NorthLeft");
	    }

	    public JComponent getComponent()
	    {
	        return this;
	    }

	    @Override
	    public void updateProxy(Object source) 
	    {
	    	// Called by the proxy manager after each change to show the stored value.
	    	autoCutCheckBox.setSelected(manager.autoCutEnabled);
	    }

	    @Override
	    public void actionPerformed(ActionEvent e) 
	    {
	        if(e.getSource() == autoCutCheckBox)
	        {
	        	manager.setAutoCutEnabled(autoCutCheckBox.isSelected());
	        }
	    }
	}
	
	/**
	 * Same structure as AutoforwardProxy, bound to rollServerEnabled.
	 */
	class RollServerProxy extends JPanel implements ActionListener, IVisualProxy
	{
		private final PortManager manager;
	    private JCheckBox rollServerCheckBox;

	    public RollServerProxy(PortManager manager)
	    {
	        super();
	        this.manager = manager;
	        setOpaque(false);
	        setLayout(new StackedBorderLayout(5, 0));

	        //create checkbox toggling the roll server
	        rollServerCheckBox = new JCheckBox();
	        rollServerCheckBox.setText(PortManager.getString("enable_roll_server"));
	        rollServerCheckBox.setAlignmentX(0.5f);
	        rollServerCheckBox.addActionListener(this);
	        add(rollServerCheckBox, "NorthLeft");
	    }

	    public JComponent getComponent()
	    {
	        return this;
	    }

	    @Override
	    public void updateProxy(Object source) 
	    {
	    	rollServerCheckBox.setSelected(manager.rollServerEnabled);
	    }

	    @Override
	    public void actionPerformed(ActionEvent e) 
	    {
	        if(e.getSource() == rollServerCheckBox)
	        {
	        	manager.setRollServerEnabled(rollServerCheckBox.isSelected());
	        }
	    }
	}
	
	/**
	 * Offers the device instances that share the cutter's DLL, read from CutterList.xml, plus a
	 * checkbox that turns job filtering by instance on or off.
	 */
	class DeviceInstanceProxy extends JPanel implements ActionListener, IVisualProxy
	{
		private final PortManager manager;
		private JComboBox deviceInstancesCombo;
		private JCheckBox enableInstanceFilterCheckBox;
		private String cutterID;
		private String cutterDLL;
		
		/**
		 * True while updateProxy repopulates the combo, so that the events fired by
		 * removeAllItems, addItem and setSelectedItem are ignored in actionPerformed.
		 */
		private boolean updatingInstances = false;
		public DeviceInstanceProxy(PortManager manager, String cutterID)
		{
			super();
			this.manager = manager;
			setOpaque(false);
			setLayout(new StackedBorderLayout(10, 0));
			
			//identify current cutter DLL so we can find others attached to it.
			this.cutterID = cutterID;
			// Stays empty until updateProxy finds the cutter's own entry in the device list.
			this.cutterDLL = "";
			
			deviceInstancesCombo = new JComboBox();
			deviceInstancesCombo.setToolTipText(PortManager.getString("select_instance_tip"));
			deviceInstancesCombo.setSelectedItem(0);
			deviceInstancesCombo.addActionListener(this);
			
			enableInstanceFilterCheckBox = new JCheckBox(PortManager.getString("filter_jobs"));
			enableInstanceFilterCheckBox.addActionListener(this);

			add(enableInstanceFilterCheckBox, "West");
			add(Box.createVerticalStrut(5), "South");
			add(deviceInstancesCombo, "SouthLeft");
		}

		public JComponent getComponent()
		{
			return this;
		}
		
		/**
		 * Re-parses the device list on every refresh and rebuilds the combo from scratch.
		 */
		public void updateProxy(Object source)
		{
			updatingInstances = true;
			enableInstanceFilterCheckBox.setSelected(manager.filterByInstance);
			deviceInstancesCombo.removeAllItems();
			CutterInstance activeInstance = null;
			//################ BEGIN DEVICE LINKING #################	
			
			//fetch all available devices
			CutterInstanceXMLParser parser = new CutterInstanceXMLParser();
			// The path is built from the app_home_dir property, defaulting to the absolute current
			// directory, with backslash separators.
			String appHomeDirPath = OnyxApp.getProperty( "app_home_dir", new File(".").getAbsolutePath() );
			LinkedList<CutterInstance> devices = parser.parse(appHomeDirPath + "\\..\\Settings\\CutMarkData\\CutterList.xml");
			
			
			//scan for our root device. Note: this is NOT the live instance.
			if(devices != null)
			{
				// The root entry is the first device whose name contains cutterID; it becomes the
				// active instance only when none is set yet.
				for(CutterInstance instance : devices)
				{
					if(instance.deviceName.contains(cutterID))
					{
						if(manager.activeInstance == null)
						{
							manager.setActiveInstance(instance);
						}
						cutterDLL = instance.deviceDLL;
						break;
					}
				}
				
				// With no matching entry, filtering is switched off, since there is no instance to
				// filter by.
				if (cutterDLL.isEmpty()){
					if (manager.filterByInstance){
						manager.setFilterInstances(false);
					}
				} else {
					// Every device whose DLL contains the root's DLL is listed, including the root
					// entry itself, because a string always contains itself.
					for(CutterInstance instance : devices)
					{
						//scan for any device built off our DLL so options can be presented.
						if(instance.deviceDLL.contains(cutterDLL))
						{
							deviceInstancesCombo.addItem(instance);
							// Rebinds manager.activeInstance to the entry just added, so the
							// selection below points at an object that is in the combo; this
							// writes the field directly and does not save.
							if ( manager.activeInstanceID != null && manager.activeInstanceID.equals(instance.deviceInstance)){
								manager.activeInstance = instance;
							}
						}
					}
				}
			}
			////################ END DEVICE LINKING #################
			deviceInstancesCombo.setSelectedItem(manager.activeInstance);
			// The combo can be used only while filtering is on.
			deviceInstancesCombo.setEnabled(manager.filterByInstance);

			updatingInstances = false;
		}
		
		/**
		 * A null selection, which happens on an empty combo, is ignored.
		 */
		public void actionPerformed(ActionEvent e)
		{
			if(e.getSource() == deviceInstancesCombo && !updatingInstances)
			{
				CutterInstance instance = (CutterInstance)deviceInstancesCombo.getSelectedItem();
				if(instance != null)
				{
					manager.setActiveInstance(instance);
				}
			}
			else if(e.getSource() == enableInstanceFilterCheckBox && !updatingInstances)
			{
				manager.setFilterInstances(enableInstanceFilterCheckBox.isSelected());
			}
		}
	}
	
	/**
	 * Lets the user pick the active port, open that port's setup dialog, and show unsupported
	 * ports as well.
	 */
	class ConfigurationProxy extends JPanel implements ActionListener, IVisualProxy
	{
		/**
		 * A modal dialog showing the editable panel of the port selected in the combo; accepting
		 * saves through activeSave and closes it.
		 */
		class PortConfigDialog extends BasicDialog implements BasicDialog.DialogListener
		{
			private final ConfigurationProxy proxy;

	        public PortConfigDialog(ConfigurationProxy proxy, Component parent)
	        {
	          	super(parent, true);
	          	this.proxy = proxy;
	          	
	          	setTitle(PortManager.getString("port_configuration"));
	          	setAcceptVisible(true);
	          	setAcceptText(PortManager.getString("close_title"));
	          	setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
	          	setDefaultButton(0);
	          	setListener(this);
		  		
	          	// The combo must have a selected port here, because the dialog content is created
	          	// from it.
	          	IPort port = (IPort)proxy.portsCombo.getSelectedItem();
	          	JPanel container = new JPanel();
	  			container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
	  			container.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), BorderFactory.createEmptyBorder(10, 10, 10, 10)));

	  			JComponent portProxy = port.createProxy(IPort.EDITABLE_UI, UIType.UI_NORMAL);
	  			portProxy.setAlignmentX(0.5f);
	  			container.add(portProxy);

	  			JPanel outerContainer = new JPanel();
	  			outerContainer.setLayout(new BoxLayout(outerContainer, BoxLayout.Y_AXIS));
	  			outerContainer.setBorder(null);
	  			outerContainer.add(container);

	  			setView(outerContainer);
	        }

	        // DialogListener Interface -------------------------------------------------------------
			public void accept()
			{
				// Queues the save when the delegate accepts it, so edits made in the port panel
				// reach the settings file.
				proxy.manager.activeSave();
				dispose();
			}

	        public void cancel()
	        {
	        }

	        public void help()
	        {
	        }
		}

		private final PortManager manager;

	    /**
	     * Package-private so PortConfigDialog can read the selected port.
	     */
	    JComboBox portsCombo;
		private JButton options;
		private JCheckBox showAllPortsCheckBox;
		private boolean updatingPorts = false;

	    public ConfigurationProxy(PortManager manager)
	    {
	        super();
	        this.manager = manager;
	        setOpaque(false);
	        setLayout(new StackedBorderLayout(10, 0));

	        //create combo with available ports
	        portsCombo = new JComboBox(manager.ports.toArray());
	        portsCombo.setToolTipText(PortManager.getString("select_port_tip"));
	        portsCombo.setSelectedItem(manager.activePortType);

	        Dimension size = portsCombo.getPreferredSize();
	        // Adds 15 pixels to the computed width.
	        size.width += 15;
	        portsCombo.setPreferredSize(size);
	        portsCombo.addActionListener(this);

	        options = new JButton(PortManager.getString("port_setup_title"));
	        options.addActionListener(this);
	        options.setToolTipText(PortManager.getString("port_options_tip"));

	        showAllPortsCheckBox = new JCheckBox(PortManager.getString("show_all_ports"));
	        showAllPortsCheckBox.addActionListener(this);
	        showAllPortsCheckBox.setToolTipText(PortManager.getString("show_all_ports_tip"));

	        add(portsCombo, "West");
			add(options, "West");
			add(Box.createVerticalStrut(5), "South");
			add(showAllPortsCheckBox, "SouthLeft");
	    }

	    public JComponent getComponent()
	    {
	        return this;
	    }

	    @Override
	    public void updateProxy(Object source) 
	    {
	    	// Rebuilding the combo fires action events; the flag stops them from calling
	    	// setActivePort in the middle of the refresh.
	    	updatingPorts = true;
	    	showAllPortsCheckBox.setSelected(manager.allowAllPorts);
	    	
	    	portsCombo.removeAllItems();
	    	for(IPort port : manager.ports)
	    	{
	    		// Filtering here uses the collection's contains, so types are matched by equals.
	    		if(manager.allowAllPorts || manager.supportedTypes.contains(port.type()))
	    		{
	    			portsCombo.addItem(port);
	    		}
	    	}
	    	portsCombo.setSelectedItem(manager.activePort);
	    	updatingPorts = false;
	    }

	    @Override
	    public void actionPerformed(ActionEvent e) 
	    {
	        if(e.getSource() == portsCombo && !updatingPorts)
	        {
	        	IPort port = (IPort)portsCombo.getSelectedItem();
	        	if(port != null)
	        	{
	        		manager.setActivePort(port);
	        	}
	        }
	        else if(e.getSource() == options)
	        {
	        	// The dialog is parented to this panel and shown modally.
	        	new PortConfigDialog(this, this).showDialog(true);
	        }
	        else if(e.getSource() == showAllPortsCheckBox && !updatingPorts)
	        {
	        	manager.setAllowAllPorts(showAllPortsCheckBox.isSelected());
	        }
	    }
	}

	/****************************************************************/
	/*******************    SERIALIZATION GUTS    *******************/
	/****************************************************************/

	//Converter for the PortManager settings
	static class PortManagerConverter implements Converter
	{
		public PortManagerConverter()
		{
		}
		
		/**
		 * Writes six setting nodes, then each port. activePortType must be non-null because its
		 * toString is called, and a null activeInstanceID is written as the text null, which reads
		 * back as that string.
		 */
		public void marshal(Object original, HierarchicalStreamWriter writer, MarshallingContext context) 
		{
			PortManager manager = (PortManager)original;

			// Settings
			writer.startNode("allowAllPorts");
			writer.setValue(String.valueOf(manager.allowAllPorts));
			writer.endNode();
			writer.startNode("activePortType");
			writer.setValue(manager.activePortType.toString());
			writer.endNode();
			writer.startNode("autoCutEnabled");
			writer.setValue(String.valueOf(manager.autoCutEnabled));
			writer.endNode();
			// RollServer
			writer.startNode("rollServerEnabled");
			writer.setValue(String.valueOf(manager.rollServerEnabled));
			writer.endNode();
			// Instance
			writer.startNode("filterByInstance");
			writer.setValue(String.valueOf(manager.filterByInstance));
			writer.endNode();
			writer.startNode("activeInstanceID");
			writer.setValue(String.valueOf(manager.activeInstanceID));
			writer.endNode();

	        for(IPort port : manager.ports)
	        {
	          	// The element is named after the port's fully qualified class, so unmarshal can
	          	// load the class with Class.forName.
	          	writer.startNode(port.getClass().getName());
	          	context.convertAnother(port);
	          	writer.endNode();
	        }
		}

		public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) 
		{
			// The temporary manager has no cutter or data file; load only copies fields from it.
			PortManager manager = new PortManager();

			// Nodes may come in any order; any name that is not a known setting is treated as a
			// port class name.
			while(reader.hasMoreChildren())
			{
				reader.moveDown();

				if(reader.getNodeName().equals("allowAllPorts"))
				{
					manager.allowAllPorts = Boolean.parseBoolean(reader.getValue());
				}
				else if(reader.getNodeName().equals("activePortType"))
				{
					// Whatever PortType.valueOf throws for unknown text is not caught here and
					// reaches the catch in load, which then falls back to defaults.
					manager.activePortType = PortType.valueOf(reader.getValue());
				}
				else if(reader.getNodeName().equals("autoCutEnabled"))
				{
					manager.autoCutEnabled = Boolean.parseBoolean(reader.getValue());
				}
				else if(reader.getNodeName().equals("rollServerEnabled"))
				{
					manager.rollServerEnabled = Boolean.parseBoolean(reader.getValue());
				}
				else if(reader.getNodeName().equals("filterByInstance"))
				{
					manager.filterByInstance = Boolean.parseBoolean(reader.getValue());
				}
				else if(reader.getNodeName().equals("activeInstanceID"))
				{
					manager.activeInstanceID = (reader.getValue());
				}
				else
				{
					//unmarshal IPort
					try
					{
						reader.getNodeName();
						// Each port read from XML gets initTransients before it is added to the
						// list.
						IPort port = (IPort)context.convertAnother(manager, Class.forName(reader.getNodeName()));
						if(port != null)
						{
							port.initTransients();
							manager.ports.add(port);
						}
					}
					catch(ClassNotFoundException e)
					{
						// An unknown class is logged and skipped, and reading continues with the
						// next node.
						ErrorLog.getInstance().logError(e.getMessage());
					}
				}

				// Each moveDown must be paired with a moveUp, or the next child would be read at
				// the wrong depth.
				reader.moveUp();
			}

			return manager;
		}

		@SuppressWarnings("unchecked")
		public boolean canConvert(Class type)
		{
			// Only the exact PortManager class is handled, not subclasses.
			return type != null && type.equals(PortManager.class);
		}
	}

	/****************************************************************/
	/*******************        SERIALIZATION        ****************/
	/****************************************************************/

    @SuppressWarnings("resource")
    private void save()
    {
    	// Only a manager with a cutter has a data file. The file is overwritten with an XML
    	// declaration followed by the converter's output, and errors are logged rather than
    	// thrown.
    	if(cutter != null)
    	{
	    	PrintWriter out = null;
	    	try
	    	{
	    		out = new PrintWriter(dataFile, "UTF-8");
	    		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
	    		xstream.toXML(this, out);
	    	}
	    	catch(Exception e)
	    	{
	    		ErrorLog.getInstance().logError(e.getMessage());
	    	}
	    	finally
	        {
	            if(out != null)
	            {
	            	out.close();
	            }
	        }
    	}
    }

    /**
     * Copies the stored settings and ports from the parsed manager; the CutterInstance object is
     * not restored here, only its ID.
     */
    private void load()
    {
        if(dataFile != null && dataFile.exists())
        {
    		InputStreamReader inputReader = null;
    		FileInputStream fileInput = null;
        	try
        	{
        		fileInput = new FileInputStream(dataFile);
        		inputReader = new InputStreamReader(fileInput, "UTF-8");
        		
        		PortManager manager = (PortManager)xstream.fromXML(inputReader);
        		
        		//successful deserialization?
        		if(manager != null)
        		{
        			allowAllPorts  = manager.allowAllPorts;
        			activePortType = manager.activePortType;
        			autoCutEnabled = manager.autoCutEnabled;
        			rollServerEnabled = manager.rollServerEnabled;
        			activeInstanceID = manager.activeInstanceID;
        			filterByInstance = manager.filterByInstance;
        			ports          = new ArrayList<IPort>(manager.ports);
        		}
        		else
        		{
        			// A null result leaves the settings at their constructor defaults with no
        			// ports.
        			ports = new ArrayList<IPort>();
        		}
        	}
        	catch(Exception e)
        	{
        		ErrorLog.getInstance().logError(e.toString());
        		// Any parse, class or IO failure resets to defaults, which also rewrites the file.
        		loadDefaultSettings();
        	}
        	finally
            {
                // Each stream is closed separately, so a failure closing one does not stop the
                // other, and close errors are ignored.
                try
                {
                	if (fileInput != null)
                	{
                		fileInput.close();
                	}
                }
                catch( IOException ex ) {}
                try
                {
                	if (inputReader != null)
                	{
                		inputReader.close();
                	}
                }
                catch( IOException ex ) {}
            }

	        //lookup our port for initialization
	        if(activePortType != null && ports != null && !ports.isEmpty())
	        {
				// Picks the first loaded port whose type equals the stored type.
				for(IPort port : ports)
				{
					if(port.type().equals(activePortType))
					{
						activePort = port;
						break;
					}
				}
			}
			
			if(activePort == null && activePortType != null)
			{
				// When no loaded port matches, the factory creates one for the stored type; it
				// becomes active but is not added to ports.
				activePort = IPort.Factory.getPort(activePortType, cutterPshopID);
			}
			
			validateActivePort();
        }
        else
        {
        	loadDefaultSettings();
        }
    }

    public void receiveMessage(Object source, onyx.framework.messenger.Message message) 
    {
        // A change to admin settings only refreshes the panels; nothing is saved.
        if(message.type.equals(AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED)) 
        {
        	proxyManager.updateProxies();
        }
	}

	public boolean isAutoCutEnabled() 
	{
		return autoCutEnabled;
	}

	/**
	 * Unlike the setters, this updates the field and the panels on the calling thread; only the
	 * save goes through the delegate's queue.
	 */
	public void disableAutoCut() {
		this.autoCutEnabled = false;
		proxyManager.updateProxies();
		activeSave();
	}

	public boolean isRollServerEnabled() 
	{
		return rollServerEnabled;
	}

	/**
	 * Same pattern as disableAutoCut, applied to rollServerEnabled.
	 */
	public void enableRollServer() {
		this.rollServerEnabled = true;
		proxyManager.updateProxies();
		activeSave();
	}

	public void disableRollServer() {
		this.rollServerEnabled = false;
		proxyManager.updateProxies();
		activeSave();
	}
	
	public boolean isInstanceFilterDirty()
	{
		return instanceFilterDirty;
	}

	public void setInstanceFilterDirty(boolean instanceFilterDirty)
	{
		this.instanceFilterDirty = instanceFilterDirty;
	}

    /**
     * Queue-or-run wrapper around save, for callers that are not on the delegate's thread.
     */
    final void activeSave()
    {
        if(activeDelegate.queueActiveMethod(new IActiveMessage()
        {
            public void performAction() 
            {
                activeSave();
            }
        }))
        {
            return;
        }
        
        save();
    }
}
