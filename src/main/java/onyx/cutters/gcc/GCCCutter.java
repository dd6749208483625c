/*
 * Describes one cutter model to the framework. The constructor wires up visual proxies, the three
 * setting managers and a port manager limited to four port types. The three create methods each
 * build a fresh list of the same three HPGL settings and wrap it in a cutter, job or layer
 * setting. Getters copy manager results into new lists. createDriver binds a driver to whichever
 * port is active at call time. Alignment and rotation support are fixed lists.
 */
package onyx.cutters.gcc;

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
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.cutters.languages.hpgl2.HPGLSettingFactory;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.VisualProxyManager;

@LanguageResourceKey("cutters/gcc")
public class GCCCutter extends AbstractCutter{

	/**
	 * The managers receive this before the constructor finishes, and the port manager comes last
	 * because it is built from getSupportedPortTypes.
	 */
	public GCCCutter(String description, File store, ICutterType cutterType){
		this.description = description;
		this.store = store;
		this.proxyManager = new VisualProxyManager();
		this.cutterType = cutterType;
		cutterSettingManager = new CutterSettingManager(this);
		jobSettingManager = new CutJobSettingManager(this);
		layerSettingManager = new CutLayerSettingManager(this);
		portManager = new PortManager(this, getSupportedPortTypes());
	}
	
	/**
	 * Builds a new list on every call, in the order LPT, FILE, GCCUSB, RS232.
	 */
	public Collection<PortType> getSupportedPortTypes() {
		LinkedList<PortType> supportedTypes = new LinkedList<PortType>();
		supportedTypes.add(PortType.LPT);
		supportedTypes.add(PortType.FILE);
		supportedTypes.add(PortType.GCCUSB);
		supportedTypes.add(PortType.RS232);
		return supportedTypes;
	}

	/**
	 * All three create methods build identical but separate HPGL setting lists, so editing one
	 * setting's values leaves the others unchanged. The third entry is a custom bounded setting
	 * under the key "TO" with a localized name.
	 */
	public ICutterSetting createCutterSetting(){
		LinkedList<HPGLSetting> cutterSettings = new LinkedList<HPGLSetting>();
		cutterSettings.add(HPGLSettingFactory.VELOCITY(3, 153, 60, 3, true));
		cutterSettings.add(HPGLSettingFactory.FORCE(5, 600, 30, 5, true));
		cutterSettings.add(HPGLSettingFactory.CUSTOM_BOUNDED("TO", getString("offset_setting_name"), 0.0, 1.0, 0.0, 0.025, true));
		return new GCCCutterSetting(cutterSettings);
	}
	
	public ICutterSetting createCutJobSetting() {
		LinkedList<HPGLSetting> settings = new LinkedList<HPGLSetting>();
		settings.add(HPGLSettingFactory.VELOCITY(3, 153, 60, 3, true));
		settings.add(HPGLSettingFactory.FORCE(5, 600, 30, 5, true));
		settings.add(HPGLSettingFactory.CUSTOM_BOUNDED("TO", getString("offset_setting_name"), 0.0, 1.0, 0.0, 0.025, true));
		return new GCCCutJobSetting(settings);
	}

	public ICutterSetting createCutLayerSetting(){
		LinkedList<HPGLSetting> settings = new LinkedList<HPGLSetting>();
		settings.add(HPGLSettingFactory.VELOCITY(3, 153, 60, 3, true));
		settings.add(HPGLSettingFactory.FORCE(5, 600, 30, 5, true));
		settings.add(HPGLSettingFactory.CUSTOM_BOUNDED("TO", getString("offset_setting_name"), 0.0, 1.0, 0.0, 0.025, true));
		return new GCCCutLayerSetting(settings);
	}
	
	public ICutterSetting getCutterSetting(){
		return cutterSettingManager.getCutterSettings();
	}
	
	/**
	 * Copies the manager's settings into a new list, so callers can change the result without
	 * touching the manager.
	 */
	public Collection<ICutterSetting> getCutJobSettings(){
		LinkedList<ICutterSetting> cutJobSettings = new LinkedList<ICutterSetting>();
		cutJobSettings.addAll(jobSettingManager.getCutJobSettings());
		return cutJobSettings;
	}
	
	public Collection<ICutterSetting> getCutLayerSettings(){
		LinkedList<ICutterSetting> cutLayerSettings = new LinkedList<ICutterSetting>();
		cutLayerSettings.addAll(layerSettingManager.getCutLayerSettings());
		return cutLayerSettings;
	}
	
	/**
	 * The driver gets the port that is active now; it does not follow a later port change.
	 */
	public ICutterDriver createDriver(){
		return new GCCCutterDriver(portManager.getActivePort());
	}
	
	/**
	 * Static so the setting classes in this package can look up localized text keyed by the
	 * GCCCutter class.
	 */
	protected static String getString(String name) {
		return ResourceProvider.Factory.getInstance().getString(GCCCutter.class, name);
	}
	
	/**
	 * Offers only automatic alignment or none, in that order.
	 */
	public Collection<CutAlignmentMethod> getSupportedAlignmentTypes() {
		LinkedList<CutAlignmentMethod> methods = new LinkedList<CutAlignmentMethod>();
		methods.add(CutAlignmentMethod.AUTOMATIC);
		methods.add(CutAlignmentMethod.NONE);
		return methods;
	}
	
	/**
	 * Offers only 0 and 180 degree rotation.
	 */
	public Collection<CutRotation> getSupportedCutRotation() {
		LinkedList<CutRotation> rotations = new LinkedList<CutRotation>();
		rotations.add(CutRotation.ROTATE_0);
		rotations.add(CutRotation.ROTATE_180);
		return rotations;
	}

}
