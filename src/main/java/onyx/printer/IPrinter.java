/*
 * Declares the contract for a printer held in a PrinterRepository: it gathers media groups and
 * their medias, colour setups, dot patterns and screens, ink configurations, resolutions, page
 * sizes, ports and settings nodes. Several kinds of item come with add or remove methods beside
 * getters for the whole collection and for the enabled part, and enable methods switch single
 * items on or off. Settings are exchanged as NamedNode collections, and save takes no arguments.
 */
package onyx.printer;

import java.util.ArrayList;
import java.util.Collection;

import onyx.framework.repository.NamedNode;
import onyx.repository.PrinterRepository;

/**
 * A printer of the repository: its media groups, resolutions, ink configurations, screens, page sizes and settings.
 */
public interface IPrinter
{
	/** Operations an implementation may or may not support (see isSupported). */
	public enum SupportedOperation
	{
		/**
		 * SETTINGS is the only operation this enum lists.
		 */
		SETTINGS
	}

	/**
	 * Lets an implementation refuse an optional operation; callers can test it before using that
	 * part of the interface.
	 */
	public boolean isSupported(SupportedOperation op);
	public String getName();
	public PrinterRepository getRepository();
	public void setRepository(PrinterRepository repository);
	public void addMediaGroup(IMediaGroup mediaGroup);
	public void removeMediaGroup(IMediaGroup mediaGroup);
	/** Creates, adds and saves a media group named name, or defaultName1, defaultName2, ... when name is taken. */
	public IMediaGroup createNewMediaGroup(String name, String defaultName);
	public void clearMediaGroups();
	public Collection<IMedia> getAllMedias();
	public Collection<IMedia> getMedias(IMediaGroup mediaGroup);
	public IMediaGroup getMediaGroup(String name);
	public Collection<IMediaGroup> getMediaGroups();
	public void addColorSetup(ColorInfo colorInfo);
	public void addDotPattern(IDotPattern dotPattern);
	public void addInkConfiguration(InkConfig inkConfig);
	public void editInkConfiguration(String inkConfigName);
	public void removeInkConfiguration(String inkConfigName);
	public void addPageSize(PageSize pageSize);
	public void addPortName(String portName);
	public void addResData(ResData resData);
	public void addScreenSetup(ScreenSetup screenSetup);
	public void enableInkConfiguration(String inkConfigName, boolean enable);
	public void enablePageSize(PageSize pageSize, boolean enable);
	public void enableResolution(ResData resId, boolean enable);
	public Collection<ColorInfo> getAllColorSetups();
	public ArrayList<IDotPattern> getAllDotPatterns();
	public Collection<InkConfig> getAllInkConfigurations();
	public Collection<PageSize> getAllPageSizes();
	public Collection<ResData> getAllResData();
	public IMedia getCurrentMedia();
	public PageSize getDefaultPageSize();
	public Collection<ColorInfo> getEnabledColorSetups();
	public ArrayList<IDotPattern> getEnabledDotPatterns();
	/**
	 * Unlike the other enabled getters, ink configurations come back as their names, matching the
	 * String parameters of enableInkConfiguration, editInkConfiguration and
	 * removeInkConfiguration.
	 */
	public Collection<String> getEnabledInkConfigurations();
	public Collection<PageSize> getEnabledPageSizes();
	public Collection<ResData> getEnabledResData();
	/**
	 * Takes an ink setup and a screen setup name, both as strings, beside the unfiltered overload
	 * above.
	 */
	public Collection<ResData> getEnabledResData(String inkSetup, String screenSetup);
	public Collection<IDotPattern> getEnabledScreens();
	public PageSize getPageSize(String name);
	public ArrayList<String> getPortList();
	public Collection<NamedNode> getPrinterSettings();
	public Collection<IDotPattern> getScreens();
	public boolean hasAbility(PrinterCapabilities capability);
	public boolean hasContoneInkConfig();
	public boolean hasHalftoneInkConfig();
	public boolean isActive();
	public boolean isEnabledPageSize(PageSize pageSize);
	public void removeDotPattern(IDotPattern dotPattern);
	public void removeResData(ResData resData);
	public void removeScreenSetup(ScreenSetup screenSetup);
	public void setActive(boolean active);
	public void setDefaultPageSize(PageSize pagesize);
	public void setPrinterSettings(Collection<NamedNode> settings);
	public boolean supportsVarDot();
	public void save();
	/** @return the name of the printer's driver device, or null when it has none of its own */
	public String getDeviceName();
	public void setDeviceName(String deviceName);
}
