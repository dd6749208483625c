/*
 * Defines a cutter model that shares its settings handling and driver with the other VersaCAMM
 * cutters but offers RS232, USB and FILE connections. The constructor sets the inherited fields,
 * then builds the port manager from getSupportedPortTypes and the three setting managers. Job and
 * layer lists put a manual entry before the stored settings. createDriver combines the active port
 * with cutter, job and layer settings read at call time, so any change to them or to the active
 * port before that call is picked up.
 */
package onyx.cutters.roland.versacamm;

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
import onyx.cutters.roland.RolandCutJobSetting;
import onyx.cutters.roland.RolandCutLayerSetting;
import onyx.cutters.roland.RolandCutterSetting;
import onyx.cutters.roland.RolandManualCutterSetting;
import onyx.framework.ui.VisualProxyManager;

public class RolandSP300Cutter extends AbstractCutter {
	/**
	 * Fields are assigned before the managers receive this. getSupportedPortTypes uses no instance
	 * state, so invoking it from the constructor returns the full list even though the object is
	 * not yet fully built.
	 */
	public RolandSP300Cutter(String name, File file, ICutterType type) {
		proxyManager = new VisualProxyManager();
		description = name;
		store = file;
		cutterType = type;
		
		// initialize the port manager
		portManager = new PortManager(this, this.getSupportedPortTypes());
		// initialize the cutter setting manager
		cutterSettingManager = new CutterSettingManager(this);
		// initialize the cut job settings manager
		jobSettingManager = new CutJobSettingManager(this);
		// initialize the cut layer settings manager
		layerSettingManager = new CutLayerSettingManager(this);
	}

	

	/*************************************
	 * Interface implementation functions *
	 *************************************/	
	
	@Override
	public ICutterSetting createCutterSetting() {
		// Returns a new blank setting each call; the job and layer variants below follow the same
		// rule.
		return new RolandCutterSetting();
	}
	
	@Override
	public ICutterSetting createCutJobSetting() {
		return new RolandCutJobSetting();
	}

	@Override
	public ICutterSetting createCutLayerSetting() {
		return new RolandCutLayerSetting();
	}

	@Override
	public ICutterSetting getCutterSetting() {
		return cutterSettingManager.getCutterSettings();
	}

	/**
	 * Built anew per call, with the manual setting at index 0 and the manager's job settings after
	 * it; three stored settings give four entries, and the list is never empty.
	 */
	@Override
	public Collection<ICutterSetting> getCutJobSettings() {
		LinkedList<ICutterSetting> allSettings = new LinkedList<ICutterSetting>();
		// add manual cut setting for no job selected
		allSettings.add(new RolandManualCutterSetting());
		// then all settings available
		allSettings.addAll(jobSettingManager.getCutJobSettings());
		return allSettings;
	}

	/**
	 * Mirrors the job list: manual entry first, then the layer manager's settings, in a fresh list
	 * each call.
	 */
	@Override
	public Collection<ICutterSetting> getCutLayerSettings() {
		LinkedList<ICutterSetting> allSettings = new LinkedList<ICutterSetting>();
		// add manual cut setting for no layer selected
		allSettings.add(new RolandManualCutterSetting());
		// then all settings available
		allSettings.addAll(layerSettingManager.getCutLayerSettings());
		return allSettings;
	}
	
	/**
	 * The driver receives freshly built job and layer lists plus the port the port manager
	 * currently reports as active.
	 */
	@Override	
	public ICutterDriver createDriver() {
		return new VersaCAMMCutterDriver(this.portManager.getActivePort(), getCutterSetting(), getCutJobSettings(), getCutLayerSettings());
	}

	/**
	 * Order is RS232, USB, FILE; this model lists USB where some sibling models list TCPIP. The
	 * constructor passes this same list to the port manager.
	 */
	@Override
	public Collection<PortType> getSupportedPortTypes() {
		LinkedList<PortType> supportedTypes = new LinkedList<PortType>();
		supportedTypes.add(PortType.RS232);
		supportedTypes.add(PortType.USB);
		supportedTypes.add(PortType.FILE);
		return supportedTypes;

	}

	@Override
	public Collection<CutAlignmentMethod> getSupportedAlignmentTypes() {
		LinkedList<CutAlignmentMethod> alignmentTypes = new LinkedList<CutAlignmentMethod>();
		alignmentTypes.add(CutAlignmentMethod.AUTOMATIC);
		alignmentTypes.add(CutAlignmentMethod.NONE);
		return alignmentTypes;
	}

	/**
	 * Offers ROTATE_0 and ROTATE_180 only.
	 */
	@Override
	public Collection<CutRotation> getSupportedCutRotation() {
		LinkedList<CutRotation> rotationTypes = new LinkedList<CutRotation>();
		rotationTypes.add(CutRotation.ROTATE_0);
		rotationTypes.add(CutRotation.ROTATE_180);
		return rotationTypes;
	}
}
