/*
 * Describes a Gerber cutter: which ports and alignment methods it supports, and how to create its
 * cutter, job and layer settings and its driver. Each create method builds a new setting from
 * freshly built default lists: the same features, tools and default knife each time, plus a
 * settings list for its own level. The constructor wires the port and the three setting managers
 * to this cutter. getString resolves localized text for this package, and GerberCutterSetting uses
 * it too.
 */
package onyx.cutters.gerber;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.comm.PortManager;
import onyx.core.comm.PortType;
import onyx.core.cutfile.CutAlignmentMethod;
import onyx.core.cutter.AbstractCutter;
import onyx.core.cutter.CutJobSettingManager;
import onyx.core.cutter.CutLayerSettingManager;
import onyx.core.cutter.CutterSettingManager;
import onyx.core.cutter.ICutterDriver;
import onyx.core.cutter.ICutterSetting;
import onyx.core.cutter.ICutterType;
import onyx.cutters.languages.gspgl.GSPGL;
import onyx.cutters.languages.gspgl.GSPGLFeature;
import onyx.cutters.languages.gspgl.GSPGLSetting;
import onyx.cutters.languages.gspgl.GSPGLTool;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.VisualProxyManager;

@LanguageResourceKey("cutters/gerber")
public class OdysseyCutter extends AbstractCutter {
	
	/**
	 * Each manager is given this cutter. The port manager is limited to the types listed in
	 * getSupportedPortTypes.
	 */
	public OdysseyCutter(String description, File store, ICutterType cutterType) {
		proxyManager = new VisualProxyManager();

		this.description = description;
		this.store = store;
		this.cutterType = cutterType;
		this.portManager = new PortManager(this, getSupportedPortTypes());
		this.cutterSettingManager = new CutterSettingManager(this);
		this.jobSettingManager = new CutJobSettingManager(this);
		this.layerSettingManager = new CutLayerSettingManager(this);
	}
	

	
	/**
	 * Each call builds new lists, so separate settings objects never share a list.
	 */
	public ICutterSetting createCutterSetting() {
		return new GerberCutterSetting(
				getDefaultFeatures(),
				getDefaultCutterSettings(),
				getSupportedTools(),
				getDefaultTool());
	}

	public ICutterSetting createCutJobSetting() {
		return new GerberCutJobSetting(
				getDefaultFeatures(),
				getDefaultCutJobSettings(),
				getSupportedTools(),
				getDefaultTool());
	}

	public ICutterSetting createCutLayerSetting() {
		return new GerberCutLayerSetting(
				getDefaultFeatures(),
				getDefaultCutLayerSettings(),
				getSupportedTools(),
				getDefaultTool());
	}


	public ICutterSetting getCutterSetting() {
		return cutterSettingManager.getCutterSettings();
	}


	public Collection<ICutterSetting> getCutJobSettings() {
		return jobSettingManager.getCutJobSettings();
	}


	public Collection<ICutterSetting> getCutLayerSettings() {
		return layerSettingManager.getCutLayerSettings();
	}


	/**
	 * The driver gets whichever port is active now and a newly created job setting that holds the
	 * defaults, not one taken from jobSettingManager.
	 */
	public ICutterDriver createDriver() {
		return new OdysseyCutterDriver(portManager.getActivePort(), createCutJobSetting());
	}
	
	

	/**
	 * Returns a new list on every call, in this order: serial RS232 first, then file output.
	 */
	public Collection<PortType> getSupportedPortTypes() {
		LinkedList<PortType> types = new LinkedList<PortType>();
		types.add(PortType.RS232);
		types.add(PortType.FILE);
		return types;
	}



	/**
	 * All eight features are built with the same pair of boolean arguments.
	 */
	private static Collection<GSPGLFeature> getDefaultFeatures() {
		LinkedList<GSPGLFeature> features = new LinkedList<GSPGLFeature>();
		features.add(GSPGL.FeatureFactory.AUTO_TARGET(false, true));
		features.add(GSPGL.FeatureFactory.MULTI_TARGET(false, true));
		features.add(GSPGL.FeatureFactory.SKEW_CONTROL(false, true));
		features.add(GSPGL.FeatureFactory.COVER_OPEN_SENSOR(false, true));
		features.add(GSPGL.FeatureFactory.MATERIAL_PRESENT_DETECTOR(false, true));
		
		features.add(GSPGL.FeatureFactory.MULTI_JOB_RUN_MODE(false, true));
		features.add(GSPGL.FeatureFactory.JOB_SCALING(false, true));
		features.add(GSPGL.FeatureFactory.SKEW_CONTROL_METHOD(false, true));

		return features;
	}

	/**
	 * The cutter, job and layer default lists use the same arguments but are built by separate
	 * methods, so each level can be changed independently.
	 */
	private static Collection<GSPGLSetting> getDefaultCutterSettings() {
		LinkedList<GSPGLSetting> settings = new LinkedList<GSPGLSetting>();
		settings.add(GSPGL.SettingFactory.SPEED(20, 1, 36, 1, true));
		settings.add(GSPGL.SettingFactory.FORCE(3.5f, 0, 16, 0.5f, true));
		settings.add(GSPGL.SettingFactory.ACCELERATION(3, 0.2f, 3, 0.1f, true));
		settings.add(GSPGL.SettingFactory.OFFSET(0, 0, 0.030f, 0.001f, true));
		
		return settings;
	}
	
	private static Collection<GSPGLSetting> getDefaultCutJobSettings() {
		LinkedList<GSPGLSetting> settings = new LinkedList<GSPGLSetting>();
		settings.add(GSPGL.SettingFactory.SPEED(20, 1, 36, 1, true));
		settings.add(GSPGL.SettingFactory.FORCE(3.5f, 0, 16, 0.5f, true));
		settings.add(GSPGL.SettingFactory.ACCELERATION(3, 0.2f, 3, 0.1f, true));
		settings.add(GSPGL.SettingFactory.OFFSET(0, 0, 0.030f, 0.001f, true));
		
		return settings;
	}
	
	private static Collection<GSPGLSetting> getDefaultCutLayerSettings() {
		LinkedList<GSPGLSetting> settings = new LinkedList<GSPGLSetting>();
		settings.add(GSPGL.SettingFactory.SPEED(20, 1, 36, 1, true));
		settings.add(GSPGL.SettingFactory.FORCE(3.5f, 0, 16, 0.5f, true));
		settings.add(GSPGL.SettingFactory.ACCELERATION(3, 0.2f, 3, 0.1f, true));
		settings.add(GSPGL.SettingFactory.OFFSET(0, 0, 0.030f, 0.001f, true));
		
		return settings;
	}
	
	
	/**
	 * The order here sets the order of entries in the tool combo box.
	 */
	private static Collection<GSPGLTool> getSupportedTools() {
		LinkedList<GSPGLTool> tools = new LinkedList<GSPGLTool>();
		tools.add(GSPGL.ToolFactory.PEN());
		tools.add(GSPGL.ToolFactory.KNIFE());
		
		return tools;
	}
	
	/**
	 * Made by a separate factory call from the knife in the supported list; the combo box matches
	 * the two with equals.
	 */
	private static GSPGLTool getDefaultTool() {
		return GSPGL.ToolFactory.KNIFE();
	}	



	/**
	 * Looks up text under this class's resource key, so every string in this package comes from
	 * the "cutters/gerber" resources.
	 */
	protected static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(OdysseyCutter.class, key);
	}



	/**
	 * Only automatic alignment or no alignment is offered.
	 */
	public Collection<CutAlignmentMethod> getSupportedAlignmentTypes() {
		LinkedList<CutAlignmentMethod> methods = new LinkedList<CutAlignmentMethod>();
		methods.add(CutAlignmentMethod.AUTOMATIC);
		methods.add(CutAlignmentMethod.NONE);
		
		return methods;
	}

	

}
