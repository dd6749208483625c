/*
 * Keeps one cutter setting and the name of the default setting for a cutter, and stores both as
 * XML in a file under the cutter's settings root, using XStream with its own converter for this
 * class. Building with a cutter loads that file; when it is missing or can't be read, a new
 * setting is made by the cutter and saved. load reads a fresh manager through the converter and
 * copies its setting and default name into this one. setDefaultSetting, addCutterSetting and
 * activeSave save and refresh every proxy made by createProxy. The nested classes are a wrapper
 * that labels the default setting, a modal dialog that edits one setting, and the management
 * panel.
 */
package onyx.core.cutter;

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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.ui.BasicDialog.WindowPosition;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ErrorLog;

/**
 * Manages cutter settings.
 * 
 */
public class CutterSettingManager implements IVisualProxyProvider
{
	/** Shows the cutter setting manager UI */
	public final static UIProperty MANAGEMENT_UI = new UIProperty(
			"onyx.core.cutter.CutterSettingManager.MANAGEMENT_UI");
	/**
	 * File name only; the constructor places it under the cutter's settings root.
	 */
	private final static String DATA_FILE = "Cutter Setting Manager.xml";

	/**
	 * Holds every panel made by createProxy, so that updateProxies can refresh them after a
	 * change.
	 */
	private VisualProxyManager proxyManager;

	/**
	 * Each instance has its own XStream. Deserialization is limited to types under the onyx
	 * packages, and the converter for this class is registered on it.
	 */
	private XStream xstream;
	private IActiveObjectDelegate activeDelegate;

	ICutter cutter;
	File dataFile;
	/**
	 * The only setting held. It stays null when there is no cutter.
	 */
	ICutterSetting cutterSettings;
	/**
	 * Stored in the file as a plain String node beside the setting.
	 */
	String defaultSetting;

	/**
	 * The converter creates instances through this constructor by reflection. Cutter and data file
	 * stay unset until the converter copies them in.
	 */
	protected CutterSettingManager()
	{
		this.xstream = new XStream();
		this.xstream.allowTypesByWildcard(new String[] { "onyx.**" });
		this.xstream.registerConverter(new CutterSettingManagerConverter(this));
		this.proxyManager = new VisualProxyManager();
		this.activeDelegate = ActiveObjectDelegate.getActiveDelegate();
	}

	/**
	 * With a cutter, settings come from the data file under its settings root. Without one,
	 * defaults are used, and no setting is created since there is no cutter to create it.
	 */
	public CutterSettingManager(ICutter cutter)
	{
		this();
		this.cutter = cutter;

		if (cutter != null)
		{
			this.dataFile = new File(this.cutter.getCutterSettingsRoot(), DATA_FILE);
			this.load();
		}
		else
		{
			this.loadDefaultValues();
		}
	}

	public ICutterSetting getCutterSettings()
	{
		return cutterSettings;
	}

	/**
	 * The name is ignored, and the one held setting is returned for every name.
	 */
	public ICutterSetting getCutterSetting(String name)
	{
			return this.cutterSettings;
	}

	public ICutterSetting getDefaultCutterSetting()
	{
		return cutterSettings;
	}

	/**
	 * Sets the user selected default setting.
	 */
	public void setDefaultSetting(ICutterSetting setting)
	{
		// A null setting keeps the old default name, but the proxies are still refreshed and the
		// file is still saved.
		if (setting != null) this.defaultSetting = setting.getName();
		proxyManager.updateProxies();
		this.save();
	}

	private void addCutterSetting(ICutterSetting cutterSettings)
	{
		this.cutterSettings = cutterSettings;
		defaultSetting = cutterSettings.getName();
		proxyManager.updateProxies();
		this.save();
	}

	final void activeSave()
	{
		// When queueActiveMethod returns true, the message has been queued and this call returns
		// at once. The queued message calls activeSave again, and the save and refresh run only on
		// a call where queueing returns false.
		if (this.activeDelegate.queueActiveMethod(new IActiveMessage()
		{
			public void performAction()
			{
				activeSave();
			}
		})) return;

		this.save();
		this.proxyManager.updateProxies();
	}

	private void save()
	{
		// Without a cutter there is no data file, so nothing is written.
		if (this.cutter == null) return;
		PrintWriter writer = null;
		try
		{
			// Opening the PrintWriter creates the file or truncates it. The XML declaration is
			// written by hand because toXML writes only elements.
			writer = new PrintWriter(this.dataFile, "UTF-8");
			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			// Serialization goes through CutterSettingManagerConverter, so the root holds a
			// setting node and a String node.
			this.xstream.toXML(this, writer);
		}
		catch (Exception e)
		{
			ErrorLog.getInstance().logError(e.getMessage());
		}
		finally
		{
			if (writer != null) writer.close();
		}
	}

	final void load()
	{
		if ((this.dataFile == null) || (!this.dataFile.exists())) this.loadDefaultValues();
		else
		{
			InputStreamReader reader = null;
			FileInputStream inStream = null;
			try
			{
				inStream = new FileInputStream(this.dataFile);
				reader = new InputStreamReader(inStream, "UTF-8");
				// unmarshal builds a separate manager. Only its setting and default name are
				// taken, so this instance keeps its own XStream, proxies and delegate.
				CutterSettingManager manager = (CutterSettingManager) this.xstream.fromXML(reader);
				if (manager != null)
				{
					this.cutterSettings = manager.cutterSettings;
					this.defaultSetting = manager.defaultSetting;
				}
			}
			catch (Exception e)
			{
				ErrorLog.getInstance().logError(e.toString());
				// This includes the RuntimeException thrown by unmarshal. The fallback replaces
				// the setting with a new one and rewrites the file.
				this.loadDefaultValues();
			}
			finally
			{
				if (inStream != null)
				{
					try
					{
						inStream.close();
					}
					catch (IOException e)
					{
					}
				}
				if (reader != null)
				{
					try
					{
						reader.close();
					}
					catch (IOException e)
					{
					}
				}
			}
			// Only the branch that reads the file refreshes the proxies here.
			this.proxyManager.updateProxies();
		}
	}

	/**
	 * Creates a setting only when there is a cutter. The new setting is saved immediately, so the
	 * file exists on the next load.
	 */
	private void loadDefaultValues()
	{
		if (this.cutter != null) this.cutterSettings = this.cutter.createCutterSetting();
		// Without a cutter, save returns at once, so this call changes nothing.
		save();
	}

	@Override
	public JComponent createProxy(UIProperty property, UIType style)
	{
		// property and style are ignored. Each call makes a new panel and registers it for later
		// refreshes.
		return this.proxyManager.addProxy(new ManagementProxy(this));
	}

	static String getString(String key)
	{
		return CutProvider.getString(key);
	}

	/**
	 * Forwards the name, transient and proxy calls to the wrapped setting. toString appends a
	 * localized "default" tag when the manager's default setting equals the wrapped one.
	 */
	static class DefaultCutterSetting implements ICutterSetting
	{
		ICutterSetting setting;
		final CutterSettingManager settingManager;
		@Override
		public String getName()
		{
			return setting.getName();
		}

		@Override
		public void initTransients()
		{
			setting.initTransients();
		}

		@Override
		public void setName(String name)
		{
			setting.setName(name);
		}

		@Override
		public JComponent createProxy(UIProperty property, UIType type)
		{
			return setting.createProxy(property, type);
		}

		public DefaultCutterSetting(CutterSettingManager mngr, ICutterSetting setting) 
		{
			this.settingManager = mngr;
			this.setting = setting;
		}

		@Override
		public boolean equals(Object other)
		{
			// Compares the wrapped setting with other, so a wrapper equals its own base whenever
			// the base's equals says so.
			return setting.equals(other);
		}

		public ICutterSetting getBase() 
		{
			return this.setting;
		}
		@Override
		public String toString()
		{
			// getDefaultCutterSetting returns the one held setting. For example, a wrapped setting
			// whose toString is "Standard" shows as "Standard [" plus the localized "default" text
			// plus "]".
			ICutterSetting defaultSetting = settingManager.getDefaultCutterSetting();
			if ((defaultSetting!= null) && (defaultSetting.equals(this.setting)))
			{
				return this.setting.toString() + " " + "[" + CutterSettingManager.getString("default") + "]";
			} 
			return this.setting.toString();
		}
	}


	static class CutterSettingManagerConverter implements Converter
	{
		final CutterSettingManager settingManager;

		CutterSettingManagerConverter(CutterSettingManager manager)
		{
			this.settingManager = manager;
		}

		public void marshal(Object object, HierarchicalStreamWriter writer,
				MarshallingContext context)
		{
			CutterSettingManager manager = (CutterSettingManager) object;
			// Each field present becomes a child node named after its runtime class, and unmarshal
			// uses that name to pick the class. A null field writes no node.
			if (manager.cutterSettings != null) 
			{
				writer.startNode(manager.cutterSettings.getClass().getName());
				context.convertAnother(manager.cutterSettings);
				writer.endNode();
			}
			if (manager.defaultSetting != null)
			{
				// defaultSetting is a String, so this node is named java.lang.String and reads
				// back as a String.
				writer.startNode(this.settingManager.defaultSetting.getClass().getName());
				context.convertAnother(this.settingManager.defaultSetting);
				writer.endNode();
			}
		}

		public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
		{
			CutterSettingManager manager = null;
			String defaultSettingName = "";
			try
			{
				// The root node name is this class's name. The new manager takes the data file and
				// cutter of the manager that owns this converter, so its save writes to the same
				// file.
				manager = (CutterSettingManager) Class.forName(reader.getNodeName()).newInstance();
				manager.dataFile = this.settingManager.dataFile;
				manager.cutter = this.settingManager.cutter;
				while (reader.hasMoreChildren())
				{
					reader.moveDown();
					// A setting child gets initTransients and becomes the held setting; when there
					// are several, the last one wins. A String child becomes the default name. A
					// child of any other type is read and then dropped.
					Object child = context.convertAnother(manager, Class.forName(reader.getNodeName()));
					if (child instanceof ICutterSetting)
					{
						ICutterSetting setting = (ICutterSetting)child;
						if (setting != null)
						{
							setting.initTransients();
							manager.cutterSettings = setting;
						}
					}
					else if (child instanceof String)
					{
						defaultSettingName = (String) child;
					}
					reader.moveUp();
				}
			}
			catch (Exception e)
			{
				ErrorLog.getInstance().logError(e.getMessage());
				// Rethrown so that load's catch falls back to the default values.
				throw new RuntimeException(e);
			}
			// Runs only when reading succeeded. It also saves the file again during the load.
			manager.setDefaultSetting(manager.getCutterSetting(defaultSettingName));
			return manager;
		}

		public boolean canConvert(Class type)
		{
			// Matches this exact class only, not subclasses.
			return (type != null && CutterSettingManager.class.equals(type));
		}
	}

	/**
	 * A modal dialog around one setting's configuration UI. OK checks the name, saves and closes.
	 * Only add mode shows a Cancel button, and help does nothing.
	 */
	static class CutterSettingConfigDialog extends BasicDialog implements DialogListener
	{
		private ICutterSetting cutterSetting;
		private boolean okClicked = false;
		final CutterSettingManager settingManager;

		public CutterSettingConfigDialog(CutterSettingManager mngr, ICutterSetting cutterSettings, Component parent,
				boolean editSetting)
		{
			super(parent, true);
			this.settingManager = mngr;
			this.cutterSetting = cutterSettings;

			if (editSetting)
				setTitle(CutterSettingManager.getString("edit_cutter_setting"));
			else
				setTitle(CutterSettingManager.getString("add_cutter_setting"));

			setPosition(WindowPosition.CENTERWINDOW);
			// Keeps the dialog open after a button so that validateName can reject an empty name.
			setDisposeOnAction(false);
			setAcceptVisible(true);
			setAcceptText(CutterSettingManager.getString("ok"));
			setDefaultButton(0);
			setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));

			if (!editSetting)
			{
				setCancelVisible(true);
				setCancelText(CutterSettingManager.getString("cancel"));
			}
			setListener(this);

			JPanel temp = new JPanel();
			JComponent configUI = cutterSetting.createProxy(ICutterSetting.CONFIGURATION_UI,
					UIType.UI_NORMAL);
			temp.setBorder(BorderFactory.createCompoundBorder(BorderFactory
					.createEtchedBorder(EtchedBorder.LOWERED), BorderFactory.createEmptyBorder(10,
					10, 10, 10)));
			temp.setOpaque(false);
			temp.add(configUI);

			setView(temp);
			Dimension dim = temp.getPreferredSize();
			// Only a narrow view is widened. For example, a preferred size of 250×200 becomes
			// 300×275, while a view 300 or more wide keeps the dialog's own size.
			if (dim.width < 300)
			{
				setSize(new Dimension(300, dim.height + 75));
			}
		}

		public boolean okClicked()
		{
			return this.okClicked;
		}

		private void validateName()
		{
			// An empty name shows a message and returns, with no save and no dispose, so the
			// dialog stays open.
			if (this.cutterSetting.getName().length() == 0)
			{
				new MessageDialog(CutterSettingManager.getString("invalid_name"), "", 0)
						.showDialog(true);
				return;
			}
			this.settingManager.activeSave();
			this.dispose();
		}

		public void accept()
		{
			okClicked = true;
			validateName();
		}

		public void cancel()
		{
			okClicked = false;
			this.dispose();
		}

		public void help()
		{
		}

	}

	/**
	 * The panel shown for MANAGEMENT_UI. Its content is built on the first updateProxy.
	 */
	static class ManagementProxy extends JPanel implements ActionListener, ListSelectionListener,
			IVisualProxy
	{
		private boolean constructed = false;
		final CutterSettingManager settingManager;

		public ManagementProxy(CutterSettingManager mngr)
		{
			this.settingManager = mngr;
		}

		@Override
		public JComponent getComponent()
		{
			return this;
		}

		public void updateProxy(Object value)
		{
			// Builds the content once; each later call only runs loadSettings.
			if (!this.constructed)
			{
				this.setOpaque(false);
				this.setLayout(new StackedBorderLayout(5, 5));
				MouseAdapter mouseListener = new MouseAdapter()
				{
					@Override
					public void mouseClicked(MouseEvent e)
					{
						if (e.getClickCount() == 2)
						{
					
						}
					}
				};
				
				// Takes the setting from the cutter, not this manager's field, so it needs a
				// non-null cutter.
				this.add(this.settingManager.cutter.getCutterSetting().createProxy(ICutterSetting.CONFIGURATION_UI, UIType.UI_NORMAL));
				this.constructed = true;
			}
			this.loadSettings();
		}

		public void loadSettings()
		{
		}

		/**
		 * A String opens the dialog in edit mode for the setting found by that name, and an
		 * ICutterSetting opens it in add mode. Any other value opens no dialog and returns false.
		 * OK saves through activeSave and returns true. Otherwise load replaces the held setting
		 * with the one read from the file.
		 */
		private boolean configCutterSetting(Object selectedValue)
		{
			ICutterSetting setting = null;
			CutterSettingConfigDialog dlg = null;
			if (selectedValue instanceof String)
			{
				String selectedStr = (String) selectedValue;
				setting = this.settingManager.getCutterSetting(selectedStr);
				dlg = new CutterSettingConfigDialog(this.settingManager, setting, this, true);
			}
			else if (selectedValue instanceof ICutterSetting)
			{
				setting = (ICutterSetting) selectedValue;
				dlg = new CutterSettingConfigDialog(this.settingManager, setting, this, false);
			}
			if (dlg != null)
			{
				dlg.showDialog(true);
				if (dlg.okClicked())
				{
					this.settingManager.activeSave();
					return true;
				}
				else
				{
					this.settingManager.load();
				}
			}
			return false;
		}

		private void updateSelectionButtons()
		{

		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			
		}

		@Override
		public void valueChanged(ListSelectionEvent e)
		{
			this.updateSelectionButtons();
		}
	}
}
