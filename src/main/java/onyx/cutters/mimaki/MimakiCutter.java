/*
 * Describes one cutter model: its ports, alignment methods and rotations, plus factories for its
 * setting objects and its driver. The constructor stores the description, store file and type. It
 * then creates a port manager over the supported port types, a proxy manager, and managers for
 * cutter, job and layer settings. Each create method builds a fresh list holding one FORCE and one
 * VELOCITY HPGL setting and wraps it in the matching setting class.
 */
package onyx.cutters.mimaki;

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

@LanguageResourceKey("cutters/mimaki")
public class MimakiCutter extends AbstractCutter {

	public MimakiCutter(String description, File store, ICutterType type) {
		this.description = description;
		this.store = store;
		this.cutterType = type;
		
		// The supported port types are read here, so the port manager offers only USB, RS232, file
		// and TCP/IP ports.
		portManager = new PortManager(this, getSupportedPortTypes());
		proxyManager = new VisualProxyManager();
		
		cutterSettingManager = new CutterSettingManager(this);
		jobSettingManager = new CutJobSettingManager(this);
		layerSettingManager = new CutLayerSettingManager(this);
	}

	/*----------------------------------------------------------------------------------
	 * Information Methods
	 *----------------------------------------------------------------------------------*/
	
	public Collection<PortType> getSupportedPortTypes() {
		LinkedList<PortType> pt = new LinkedList<PortType>();
		
		pt.add(PortType.USB);
		pt.add(PortType.RS232);
		pt.add(PortType.FILE);
		pt.add(PortType.TCPIP);
		
		return pt;
	}
	
	/*----------------------------------------------------------------------------------
	 * Setting Creators
	 *----------------------------------------------------------------------------------*/
	
	public ICutterSetting createCutterSetting() {
		// Fresh HPGLSetting objects are made on each call, so settings from separate calls never
		// share state.
		LinkedList<HPGLSetting> settings = new LinkedList<HPGLSetting>();
		
		settings.add(HPGLSettingFactory.FORCE(10, 400, 20, true));
		settings.add(HPGLSettingFactory.VELOCITY(1, 100, 20, true));
		
		return new MimakiCutterSetting(settings);
	}

	public ICutterSetting createCutJobSetting() {
		LinkedList<HPGLSetting> settings = new LinkedList<HPGLSetting>();
		
		settings.add(HPGLSettingFactory.FORCE(10, 400, 20, true));
		settings.add(HPGLSettingFactory.VELOCITY(1, 100, 20, true));
		
		return new MimakiCutJobSetting(settings);
	}
	
	public ICutterSetting createCutLayerSetting() {
		LinkedList<HPGLSetting> settings = new LinkedList<HPGLSetting>();
		
		// Differs from the cutter and job defaults only in the second FORCE argument: 40 here
		// against 400 there.
		settings.add(HPGLSettingFactory.FORCE(10, 40, 20, true));
		settings.add(HPGLSettingFactory.VELOCITY(1, 100, 20, true));
		
		return new MimakiCutLayerSetting(settings);
	}

	
	/*----------------------------------------------------------------------------------
	 * Manager References
	 *----------------------------------------------------------------------------------*/

	public ICutterSetting getCutterSetting() {
		return cutterSettingManager.getCutterSettings();
	}

	public Collection<ICutterSetting> getCutJobSettings() {
		// Copying into a new list means callers who add to or remove from the result leave the
		// manager's own collection unchanged; the setting objects inside are the same instances.
		LinkedList<ICutterSetting> list = new LinkedList<ICutterSetting>();
		list.addAll(jobSettingManager.getCutJobSettings());
		return list;
	}
	
	public Collection<ICutterSetting> getCutLayerSettings() {
		LinkedList<ICutterSetting> list = new LinkedList<ICutterSetting>();
		list.addAll(layerSettingManager.getCutLayerSettings());
		return list;
	}

	public ICutterDriver createDriver() {
		// The driver gets the active port and a freshly built job setting with the factory
		// defaults, not one of the job settings held by jobSettingManager.
		return new MimakiCutterDriver(portManager.getActivePort(), createCutJobSetting());
	}

	/*----------------------------------------------------------------------------------
	 * Helper Methods
	 *----------------------------------------------------------------------------------*/
	
	protected static String getString(String key) {
		// Resolves localized text against the MimakiCutter class; MimakiCutLayerSetting uses it
		// for its labels and default name.
		return ResourceProvider.Factory.getInstance().getString(MimakiCutter.class, key);
	}

	public Collection<CutAlignmentMethod> getSupportedAlignmentTypes() {
		LinkedList<CutAlignmentMethod> methods = new LinkedList<CutAlignmentMethod>();
		
		// Only automatic alignment or none are offered.
		methods.add(CutAlignmentMethod.AUTOMATIC);
		methods.add(CutAlignmentMethod.NONE);
		
		return methods;
	}

	public Collection<CutRotation> getSupportedCutRotation() {
		LinkedList<CutRotation> rotations = new LinkedList<CutRotation>();
		
		// All four quarter-turn rotations are offered.
		rotations.add(CutRotation.ROTATE_0);
		rotations.add(CutRotation.ROTATE_90);
		rotations.add(CutRotation.ROTATE_180);
		rotations.add(CutRotation.ROTATE_270);
		
		return rotations;
	}
}
