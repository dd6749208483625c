/*
 * Models one configured Summa cutter, built by a type class from that model's pressure, speed,
 * knife and cut-off limits. The constructor stores these limits before it creates the setting
 * managers and the port manager, each of which is given this cutter. The create methods turn the
 * limits into new setting objects. The two setting-list getters put a fresh manual setting ahead
 * of the saved ones, and createDriver hands both lists, the cutter setting and the active port to
 * a SummaCutterDriver.
 */
package onyx.cutters.summa.summa;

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
import onyx.cutters.summa.SummaCutJobSetting;
import onyx.cutters.summa.SummaCutLayerSetting;
import onyx.cutters.summa.SummaCutterDriver;
import onyx.cutters.summa.SummaCutterSetting;
import onyx.cutters.summa.SummaManualCutterSetting;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.VisualProxyManager;

@LanguageResourceKey("cutters/summa/summa")
public class SummaCutter extends AbstractCutter
{
	/**
	 * This is the upper pressure limit passed to each new layer setting; the type classes supply
	 * 400 or 600.
	 */
	private int maxPressure;
	/**
	 * This is the speed limit given by the type class, for example 1000 for the S Class models and
	 * 600 or 800 for SummaCut models.
	 */
	private int maxSpeed;
	/**
	 * This flag chooses between the tangential-knife and drag-knife tool sets in getSupportedTools
	 * and getDefaultTool.
	 */
	private boolean tangentialKnifeSupported;
	/**
	 * This flag is forwarded to each SummaCutJobSetting made by createCutJobSetting.
	 */
	private boolean cutOffMediaSupported;
	
	public SummaCutter(String name, 
			File store, 
			ICutterType type, 
			int maxPressure,
			int maxSpeed,
			boolean tangentialKnifeSupported,
			boolean cutOffMediaSupported)
	{
		super();
		
		this.description = name;
		this.store = store;
		this.proxyManager = new VisualProxyManager();
        this.cutterType = type;
        this.maxPressure = maxPressure;
        this.maxSpeed = maxSpeed;
        this.tangentialKnifeSupported = tangentialKnifeSupported;
        this.cutOffMediaSupported = cutOffMediaSupported;
        
        
        this.cutterSettingManager = new CutterSettingManager(this);
		this.jobSettingManager = new CutJobSettingManager(this);
		this.layerSettingManager = new CutLayerSettingManager(this);
		
		// The port manager is created last, with the four port types from getSupportedPortTypes.
		// createDriver later reads its active port and auto-cut flag.
		this.portManager = new PortManager(this, getSupportedPortTypes());
	}

	public Collection<PortType> getSupportedPortTypes()
	{
		// A new list is built on every call, in the order RS232, SUMMAUSB, Folder, TCPIP.
		LinkedList<PortType> result = new LinkedList<PortType>();
		
		result.add(PortType.RS232);
		result.add(PortType.SUMMAUSB);
		result.add(PortType.Folder);
		result.add(PortType.TCPIP);

		return result;
	}

	public ICutterSetting createCutterSetting()
	{
		return new SummaCutterSetting();
	}
	
	public ICutterSetting createCutJobSetting()
	{
		return new SummaCutJobSetting(cutOffMediaSupported);
	}
	
	public ICutterSetting createCutLayerSetting()
	{
		// The tool list depends on tangentialKnifeSupported: five tools when it is set, four when
		// it is not.
		DMPLTool[] tools = getSupportedTools();
		return new SummaCutLayerSetting(tools, maxPressure);
	}

	/**
	 * Picks the same knife type that heads the getSupportedTools list for this model.
	 */
	private DMPLTool getDefaultTool()
	{
		if(tangentialKnifeSupported)
			return new DMPLTool(DMPLTool.Type.TANGENTIAL_KNIFE);
		
		return new DMPLTool(DMPLTool.Type.DRAG_KNIFE);
	}
	
	private DMPLTool[] getSupportedTools()
	{
		// Tangential models replace the drag knife with a tangential knife plus a T drag knife.
		// Ballpoint, pouncer and flex cut appear in both lists.
		if(tangentialKnifeSupported)
			return new DMPLTool[] { 
					new DMPLTool(DMPLTool.Type.TANGENTIAL_KNIFE),
					new DMPLTool(DMPLTool.Type.T_DRAG_KNIFE),
					new DMPLTool(DMPLTool.Type.BALLPOINT),
					new DMPLTool(DMPLTool.Type.POUNCER),
					new DMPLTool(DMPLTool.Type.FLEX_CUT)
			};
		 return new DMPLTool[] { 
				new DMPLTool(DMPLTool.Type.DRAG_KNIFE),
				new DMPLTool(DMPLTool.Type.BALLPOINT),
				new DMPLTool(DMPLTool.Type.POUNCER),
				new DMPLTool(DMPLTool.Type.FLEX_CUT)
		};
	}

	public ICutterSetting getCutterSetting()
	{
		return cutterSettingManager.getCutterSettings();
	}

	public Collection<ICutterSetting> getCutJobSettings()
	{
		// The manual setting always comes first, followed by the saved job settings. If none are
		// saved, the list holds only the manual entry.
		LinkedList<ICutterSetting> list = new LinkedList<ICutterSetting>();
		
		// Add the manual setting
		list.add(new SummaManualCutterSetting());
		
		// Add the rest of the settings
		list.addAll(jobSettingManager.getCutJobSettings());
		
		return list;
	}

	public Collection<ICutterSetting> getCutLayerSettings()
	{
		// The layout matches getCutJobSettings: a new manual entry first, then the saved layer
		// settings.
		LinkedList<ICutterSetting> list = new LinkedList<ICutterSetting>();
		
		// Add the manual setting
		list.add(new SummaManualCutterSetting());
				
		// Add the rest of the settings
		list.addAll(layerSettingManager.getCutLayerSettings());
				
		return list;
	}
	
	public ICutterDriver createDriver()
	{
		// The driver receives the active port, the cutter setting, both setting lists with their
		// manual entries, and the auto-cut flag, all as they stand when this is called.
		return new SummaCutterDriver(portManager.getActivePort(), getCutterSetting(), getCutJobSettings(), getCutLayerSettings(), portManager.isAutoCutEnabled());
	}

	public static String getString(String key)
	{
		// Type classes call this statically, before any cutter exists, to look up their model
		// names by key against the SummaCutter class.
		return ResourceProvider.Factory.getInstance().getString(SummaCutter.class, key);
	}

	public Collection<CutAlignmentMethod> getSupportedAlignmentTypes()
	{
		LinkedList<CutAlignmentMethod> list = new LinkedList<CutAlignmentMethod>();
		// Only automatic alignment and no alignment are offered, in that order.
		list.add(CutAlignmentMethod.AUTOMATIC);
		list.add(CutAlignmentMethod.NONE);
		return list;
	}
	
	public Collection<CutRotation> getSupportedCutRotation()
	{
		LinkedList<CutRotation> list = new LinkedList<CutRotation>();
		// All four quarter-turn rotations are allowed.
		list.add(CutRotation.ROTATE_0);
		list.add(CutRotation.ROTATE_90);
		list.add(CutRotation.ROTATE_180);
		list.add(CutRotation.ROTATE_270);
		return list;
	}
}
