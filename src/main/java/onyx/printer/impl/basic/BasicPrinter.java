package onyx.printer.impl.basic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;

import onyx.framework.repository.NamedNode;
import onyx.printer.ColorInfo;
import onyx.printer.ColorOptions;
import onyx.printer.IDotPattern;
import onyx.printer.IMediaGroup;
import onyx.printer.InkConfig;
import onyx.printer.PageSize;
import onyx.printer.ResData;
import onyx.printer.ScreenSetup;
import onyx.printer.impl.AbstractPrinter;
import onyx.repository.PrinterRepository;

/**
 * Printer kept in the repository: holds the resolutions, ink configurations, dot patterns,
 * screens, page sizes, colour setups and ports that PrinterRepository loads into it, and which of
 * them are enabled. A resolution is enabled when its ResData is visible, a colour setup when the
 * ColorInfo is enabled, a dot pattern or screen when it is available; ink configurations are
 * enabled by name and page sizes are enabled unless disabled.
 */
public class BasicPrinter extends AbstractPrinter
{
	/**
	 * Resolutions keep the order they were added in; a duplicate, by equals, is dropped.
	 */
	protected ArrayList<ResData> resData = new ArrayList<ResData>();
	protected ArrayList<InkConfig> inkConfigs = new ArrayList<InkConfig>();
	/**
	 * Enabled ink configurations are held by name in the order enabled; a name may be enabled with
	 * no configuration of that name held, and getEnabledInkConfigs then skips it.
	 */
	protected LinkedHashSet<String> enabledInkConfigs = new LinkedHashSet<String>();
	protected ArrayList<IDotPattern> dotPatterns = new ArrayList<IDotPattern>();
	protected ArrayList<IDotPattern> screens = new ArrayList<IDotPattern>();
	protected ArrayList<PageSize> pageSizes = new ArrayList<PageSize>();
	/**
	 * Page sizes are enabled unless listed here; a size not held may still be listed.
	 */
	protected HashSet<PageSize> disabledPageSizes = new HashSet<PageSize>();
	protected PageSize defaultPageSize;
	/** The colour setups any printer offers; the settings file switches on those it names. */
	protected ArrayList<ColorInfo> colorSetups = ColorOptions.getOptions();
	protected ArrayList<String> portList = new ArrayList<String>();
	/**
	 * May be null; copyFrom keeps null rather than making an empty list.
	 */
	protected Collection<NamedNode> printerSettings;
	protected boolean active = true;
	protected String deviceName;

	public BasicPrinter(String name)
	{
		super(name);
	}

	/** Takes over the state of another printer; the lists are its own, their items are shared. */
	protected void copyFrom(BasicPrinter copy)
	{
		name = copy.name;
		repository = copy.repository;
		// Each collection is new, but its items are shared with the source printer.
		mediaGroups = new HashSet<IMediaGroup>(copy.mediaGroups);
		resData = new ArrayList<ResData>(copy.resData);
		inkConfigs = new ArrayList<InkConfig>(copy.inkConfigs);
		enabledInkConfigs = new LinkedHashSet<String>(copy.enabledInkConfigs);
		dotPatterns = new ArrayList<IDotPattern>(copy.dotPatterns);
		screens = new ArrayList<IDotPattern>(copy.screens);
		pageSizes = new ArrayList<PageSize>(copy.pageSizes);
		disabledPageSizes = new HashSet<PageSize>(copy.disabledPageSizes);
		defaultPageSize = copy.defaultPageSize;
		colorSetups = new ArrayList<ColorInfo>(copy.colorSetups);
		portList = new ArrayList<String>(copy.portList);
		printerSettings = copy.printerSettings == null ? null : new ArrayList<NamedNode>(copy.printerSettings);
		active = copy.active;
		deviceName = copy.deviceName;
	}

	@Override
	public boolean isSupported(SupportedOperation op)
	{
		return true;
	}

	// Resolutions

	@Override
	public void addResData(ResData data)
	{
		if (data != null && !resData.contains(data))
			resData.add(data);
	}

	@Override
	public void removeResData(ResData data)
	{
		resData.remove(data);
	}

	@Override
	public Collection<ResData> getAllResData()
	{
		return new ArrayList<ResData>(resData);
	}

	@Override
	public void enableResolution(ResData resId, boolean enable)
	{
		// The flag is stored on the ResData itself, so a copy made by copyFrom, which shares the
		// items, sees the change too.
		if (resId != null)
			resId.setVisible(enable);
	}

	@Override
	public Collection<ResData> getEnabledResData()
	{
		ArrayList<ResData> enabled = new ArrayList<ResData>();
		for (ResData data : resData)
		{
			if (data.isVisible())
				enabled.add(data);
		}
		return enabled;
	}

	/** The basic printer asks no driver, so every enabled resolution fits any ink and screen. */
	@Override
	public Collection<ResData> getEnabledResData(String inkSetup, String screenSetup)
	{
		return getEnabledResData();
	}

	/**
	 * @param alias a resolution name or one of its aliases
	 * @return the resolution data whose alias list holds the name, or null
	 */
	public ResData findResDataByAlias(String alias)
	{
		// The first resolution, in the order added, wins; a null alias never matches, and a null
		// argument matches nothing.
		for (ResData data : resData)
		{
			String[] aliases = data.getAliasList();
			if (aliases == null)
				continue;
			for (String a : aliases)
			{
				if (a != null && a.equals(alias))
					return data;
			}
		}
		return null;
	}

	// Ink configurations

	/** A configuration of the same name as one held replaces it. */
	@Override
	public void addInkConfiguration(InkConfig inkConfig)
	{
		if (inkConfig == null)
			return;
		// A replacement keeps the position of the one it replaces, and its enabled state carries
		// over, since enabling goes by name.
		for (int i = 0; i < inkConfigs.size(); i++)
		{
			if (inkConfigs.get(i).getName().equals(inkConfig.getName()))
			{
				inkConfigs.set(i, inkConfig);
				return;
			}
		}
		inkConfigs.add(inkConfig);
	}

	@Override
	public void removeInkConfiguration(String inkConfigName)
	{
		// Iterates over a copy so that removing does not break the loop; every configuration of
		// the name goes, and so does its enabled flag.
		for (InkConfig cfg : new ArrayList<InkConfig>(inkConfigs))
		{
			if (cfg.getName().equals(inkConfigName))
				inkConfigs.remove(cfg);
		}
		enabledInkConfigs.remove(inkConfigName);
	}

	@Override
	public Collection<InkConfig> getAllInkConfigurations()
	{
		return new ArrayList<InkConfig>(inkConfigs);
	}

	@Override
	public void enableInkConfiguration(String inkConfigName, boolean enable)
	{
		if (enable)
			enabledInkConfigs.add(inkConfigName);
		else
			enabledInkConfigs.remove(inkConfigName);
	}

	@Override
	public Collection<String> getEnabledInkConfigurations()
	{
		return new ArrayList<String>(enabledInkConfigs);
	}

	/** @return true when an enabled ink configuration outputs continuous tone (8 bits or more) */
	@Override
	public boolean hasContoneInkConfig()
	{
		for (InkConfig cfg : getEnabledInkConfigs())
		{
			// 8 output bits is the boundary: a configuration of 8 counts as contone, one of 7 as
			// halftone.
			if (cfg.getOutputBits() >= 8)
				return true;
		}
		return false;
	}

	/** @return true when an enabled ink configuration outputs halftone dots (under 8 bits) */
	@Override
	public boolean hasHalftoneInkConfig()
	{
		for (InkConfig cfg : getEnabledInkConfigs())
		{
			if (cfg.getOutputBits() < 8)
				return true;
		}
		return false;
	}

	/** @return true when an ink configuration prints dots of several sizes (2 to 7 output bits) */
	@Override
	public boolean supportsVarDot()
	{
		// Looks at every configuration, enabled or not. 1 bit (dot on or off) and 8 bits or more
		// do not count; 2 bits does.
		for (InkConfig cfg : inkConfigs)
		{
			if (cfg.getOutputBits() > 1 && cfg.getOutputBits() < 8)
				return true;
		}
		return false;
	}

	private Collection<InkConfig> getEnabledInkConfigs()
	{
		ArrayList<InkConfig> enabled = new ArrayList<InkConfig>();
		for (InkConfig cfg : inkConfigs)
		{
			// The result follows the order of inkConfigs, not the order in which names were
			// enabled.
			if (enabledInkConfigs.contains(cfg.getName()))
				enabled.add(cfg);
		}
		return enabled;
	}

	// Dot patterns and screens

	@Override
	public void addDotPattern(IDotPattern dotPattern)
	{
		if (dotPattern != null && !dotPatterns.contains(dotPattern))
			dotPatterns.add(dotPattern);
	}

	@Override
	public void removeDotPattern(IDotPattern dotPattern)
	{
		dotPatterns.remove(dotPattern);
	}

	@Override
	public ArrayList<IDotPattern> getAllDotPatterns()
	{
		return new ArrayList<IDotPattern>(dotPatterns);
	}

	@Override
	public ArrayList<IDotPattern> getEnabledDotPatterns()
	{
		return available(dotPatterns);
	}

	@Override
	public void addScreenSetup(ScreenSetup screenSetup)
	{
		// Screens are held in the same list type as dot patterns and filtered the same way by
		// available.
		if (screenSetup != null && !screens.contains(screenSetup))
			screens.add(screenSetup);
	}

	@Override
	public void removeScreenSetup(ScreenSetup screenSetup)
	{
		screens.remove(screenSetup);
	}

	@Override
	public Collection<IDotPattern> getScreens()
	{
		return new ArrayList<IDotPattern>(screens);
	}

	@Override
	public Collection<IDotPattern> getEnabledScreens()
	{
		return available(screens);
	}

	private static ArrayList<IDotPattern> available(Collection<IDotPattern> patterns)
	{
		ArrayList<IDotPattern> list = new ArrayList<IDotPattern>();
		for (IDotPattern pattern : patterns)
		{
			// Unavailable patterns stay in the full list; only the enabled view leaves them out.
			if (pattern.isAvailable())
				list.add(pattern);
		}
		return list;
	}

	// Page sizes

	@Override
	public void addPageSize(PageSize pageSize)
	{
		if (pageSize != null && !pageSizes.contains(pageSize))
			pageSizes.add(pageSize);
	}

	@Override
	public Collection<PageSize> getAllPageSizes()
	{
		return new ArrayList<PageSize>(pageSizes);
	}

	@Override
	public PageSize getPageSize(String name)
	{
		for (PageSize size : pageSizes)
		{
			if (size.getName().equals(name))
				return size;
		}
		return null;
	}

	@Override
	public void enablePageSize(PageSize pageSize, boolean enable)
	{
		// Disabling a size the printer does not hold still records it, and enabling it later
		// clears that.
		if (enable)
			disabledPageSizes.remove(pageSize);
		else
			disabledPageSizes.add(pageSize);
	}

	@Override
	public boolean isEnabledPageSize(PageSize pageSize)
	{
		// A size must be held and not disabled; disabling alone does not make an unheld size
		// enabled.
		return pageSizes.contains(pageSize) && !disabledPageSizes.contains(pageSize);
	}

	@Override
	public Collection<PageSize> getEnabledPageSizes()
	{
		ArrayList<PageSize> enabled = new ArrayList<PageSize>();
		for (PageSize size : pageSizes)
		{
			if (!disabledPageSizes.contains(size))
				enabled.add(size);
		}
		return enabled;
	}

	@Override
	public PageSize getDefaultPageSize()
	{
		return defaultPageSize;
	}

	@Override
	public void setDefaultPageSize(PageSize pagesize)
	{
		defaultPageSize = pagesize;
	}

	// Colour setups

	@Override
	public void addColorSetup(ColorInfo colorInfo)
	{
		if (colorInfo != null && !colorSetups.contains(colorInfo))
			colorSetups.add(colorInfo);
	}

	@Override
	public Collection<ColorInfo> getAllColorSetups()
	{
		return new ArrayList<ColorInfo>(colorSetups);
	}

	@Override
	public Collection<ColorInfo> getEnabledColorSetups()
	{
		ArrayList<ColorInfo> enabled = new ArrayList<ColorInfo>();
		for (ColorInfo info : colorSetups)
		{
			if (info.isEnabled())
				enabled.add(info);
		}
		return enabled;
	}

	// Ports, device, state and settings

	@Override
	public void addPortName(String portName)
	{
		if (portName != null && !portList.contains(portName))
			portList.add(portName);
	}

	@Override
	public ArrayList<String> getPortList()
	{
		return new ArrayList<String>(portList);
	}

	public String getDeviceName()
	{
		return deviceName;
	}

	public void setDeviceName(String deviceName)
	{
		this.deviceName = deviceName;
	}

	@Override
	public boolean isActive()
	{
		return active;
	}

	@Override
	public void setActive(boolean active)
	{
		this.active = active;
	}

	/** @return the settings of the printer's settings file that have no field of their own */
	@Override
	public Collection<NamedNode> getPrinterSettings()
	{
		// Returns the held collection itself, which may be null.
		return printerSettings;
	}

	@Override
	public void setPrinterSettings(Collection<NamedNode> settings)
	{
		printerSettings = settings;
	}

	@Override
	public void save()
	{
		PrinterRepository.savePrinter(this);
	}
}
