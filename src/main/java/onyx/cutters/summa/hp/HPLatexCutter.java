/*
 * Models one cutter whose four capability values, fixed in the constructor, shape the settings it
 * creates: the maximum pressure and the tool list go into each new layer setting, and the cut-off
 * media flag goes into each new job setting. The constructor assigns those values before it builds
 * the setting managers and the port manager, which all receive this cutter. createDriver takes the
 * active port and the auto-cut flag from the port manager, along with the current cutter, job and
 * layer settings. The job and layer lists are rebuilt on each call, with a fresh manual setting
 * placed in front of the managed ones.
 */
package onyx.cutters.summa.hp;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.comm.PortManager;
import onyx.core.comm.PortType;
import onyx.core.cutfile.CutAlignmentMethod;
import onyx.core.cutfile.CutRotation;
import onyx.core.cutter.AbstractCutter;
import onyx.core.cutter.CutJobSettingManager;
import onyx.core.cutter.CutLayerSettingManager;
import onyx.core.cutter.CutterSettingManager;
import onyx.core.cutter.ICutterDriver;
import onyx.core.cutter.ICutterSetting;
import onyx.core.cutter.ICutterType;
import onyx.cutters.languages.dmpl.DMPLTool;
import onyx.cutters.summa.HPLatexCutJobSetting;
import onyx.cutters.summa.HPLatexCutLayerSetting;
import onyx.cutters.summa.HPLatexCutterDriver;
import onyx.cutters.summa.HPLatexCutterSetting;
import onyx.cutters.summa.SummaManualCutterSetting;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.VisualProxyManager;

@LanguageResourceKey("cutters/summa/summa")
public class HPLatexCutter extends AbstractCutter
{
	/**
	 * These capabilities are passed in at construction and no code in this class assigns them
	 * again; tangentialKnifeSupported chooses between the two tool lists below.
	 */
	private int maxPressure;
	private int maxSpeed;
	private boolean tangentialKnifeSupported;
	private boolean cutOffMediaSupported;
	
	public HPLatexCutter(String name, File store, ICutterType cutterType, int maxPressure,
			int maxSpeed, boolean tangentialKnifeSupported, boolean cutOffMediaSupported)
	{
		this.description = name;
		this.store = store;
		proxyManager = new VisualProxyManager();
		this.cutterType = cutterType;
		
		this.maxPressure = maxPressure;
		this.maxSpeed = maxSpeed;
		this.tangentialKnifeSupported = tangentialKnifeSupported;
		this.cutOffMediaSupported = cutOffMediaSupported;
		
		cutterSettingManager = new CutterSettingManager(this);
		jobSettingManager = new CutJobSettingManager(this);
		layerSettingManager = new CutLayerSettingManager(this);
		// The port manager is given the USB, folder and TCP/IP types listed by
		// getSupportedPortTypes.
		portManager = new PortManager(this, getSupportedPortTypes());
	}

	@Override
	public Collection<PortType> getSupportedPortTypes()
	{
		// A new list is built on each call, so a caller can change it without touching the cutter.
		LinkedList<PortType> types = new LinkedList<PortType>();
		types.add(PortType.USB);
		types.add(PortType.Folder);
		types.add(PortType.TCPIP);
		return types;
	}

	@Override
	public ICutterSetting createCutterSetting()
	{
		return new HPLatexCutterSetting();
	}

	@Override
	public ICutterSetting createCutJobSetting()
	{
		return new HPLatexCutJobSetting(cutOffMediaSupported);
	}

	@Override
	public ICutterSetting createCutLayerSetting()
	{
		return new HPLatexCutLayerSetting(getSupportedTools(), maxPressure);
	}
	
	/**
	 * Returns the same tool that heads the matching getSupportedTools list: the tangential knife
	 * when it is supported, otherwise the drag knife.
	 */
	private DMPLTool getDefaultTool()
	{
		if(tangentialKnifeSupported)
			return new DMPLTool(DMPLTool.Type.TANGENTIAL_KNIFE);
		else
			return new DMPLTool(DMPLTool.Type.DRAG_KNIFE);
	}
	
	/**
	 * Builds new tool objects on every call. With tangential support the list has five tools and
	 * includes T_DRAG_KNIFE; without it the list has four, led by the drag knife.
	 */
	private DMPLTool[] getSupportedTools()
	{
		if(tangentialKnifeSupported)
			return new DMPLTool[]{
					new DMPLTool(DMPLTool.Type.TANGENTIAL_KNIFE),
					new DMPLTool(DMPLTool.Type.T_DRAG_KNIFE),
					new DMPLTool(DMPLTool.Type.BALLPOINT),
					new DMPLTool(DMPLTool.Type.POUNCER),
					new DMPLTool(DMPLTool.Type.FLEX_CUT)
			};
		else
			return new DMPLTool[]{
					new DMPLTool(DMPLTool.Type.DRAG_KNIFE),
					new DMPLTool(DMPLTool.Type.BALLPOINT),
					new DMPLTool(DMPLTool.Type.POUNCER),
					new DMPLTool(DMPLTool.Type.FLEX_CUT)
			};
	}

	@Override
	public ICutterSetting getCutterSetting()
	{
		return cutterSettingManager.getCutterSettings();
	}
	
	@Override
	public Collection<ICutterSetting> getCutJobSettings()
	{
		// Index 0 is always a new SummaManualCutterSetting, so the managed job settings start at
		// index 1; the layer list below uses the same layout.
		LinkedList<ICutterSetting> list = new LinkedList<ICutterSetting>();
		list.add(new SummaManualCutterSetting());
		list.addAll(jobSettingManager.getCutJobSettings());

		return list;
	}

	@Override
	public Collection<ICutterSetting> getCutLayerSettings()
	{
		LinkedList<ICutterSetting> list = new LinkedList<ICutterSetting>();
		list.add(new SummaManualCutterSetting());
		list.addAll(layerSettingManager.getCutLayerSettings());

		return list;
	}

	@Override
	public ICutterDriver createDriver()
	{
		// Each call builds new job and layer lists and reads the active port and the auto-cut flag
		// at that moment.
		return new HPLatexCutterDriver(portManager.getActivePort(), getCutterSetting(), 
				getCutJobSettings(), getCutLayerSettings(), portManager.isAutoCutEnabled());
	}
	
	/**
	 * Static, so code without a cutter instance, such as the cutter type's model name lookup, can
	 * read localized text keyed by this class.
	 */
	public static String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(HPLatexCutter.class, key);
	}

	@Override
	public Collection<CutAlignmentMethod> getSupportedAlignmentTypes()
    {
	    LinkedList<CutAlignmentMethod> types = new LinkedList<CutAlignmentMethod>();
	    types.add(CutAlignmentMethod.AUTOMATIC);
	    types.add(CutAlignmentMethod.NONE);
	    return types;
    }

	@Override
    public Collection<CutRotation> getSupportedCutRotation()
    {
		LinkedList<CutRotation> list = new LinkedList<CutRotation>();
		list.add(CutRotation.ROTATE_0);            
		list.add(CutRotation.ROTATE_90);            
		list.add(CutRotation.ROTATE_180);            
		list.add(CutRotation.ROTATE_270);
    
	    return list;
    }
}
