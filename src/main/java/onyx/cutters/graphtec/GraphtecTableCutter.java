/*
 * Describes a Graphtec table cutter to the core: which ports, alignment methods and rotations it
 * supports, which setting types it creates, and how a driver is put together. The constructor
 * builds the proxy, setting and port managers. getCutJobSettings and getCutLayerSettings place a
 * manual entry ahead of the stored settings. createDriver hands the active port and all three
 * setting groups to GraphtecTableCutterDriver.
 */
package onyx.cutters.graphtec;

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
import onyx.core.cutter.ManualCutterSetting;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.VisualProxyManager;

@LanguageResourceKey("cutters/graphtec")
public class GraphtecTableCutter extends AbstractCutter {	
	
	public GraphtecTableCutter(String description, File store,
			ICutterType cutterType) {
		
		this.description = description;
		this.store = store;
		
		proxyManager = new VisualProxyManager();
		
		this.cutterType = cutterType;

		cutterSettingManager = new CutterSettingManager(this);
		jobSettingManager = new CutJobSettingManager(this);
		layerSettingManager = new CutLayerSettingManager(this);

		// Comes after the other fields are set because it calls the overridable
		// getSupportedPortTypes; it receives RS232, FILE, USB and TCPIP in that order.
		portManager = new PortManager(this, getSupportedPortTypes());
	}

	@Override
	public Collection<PortType> getSupportedPortTypes() {
		LinkedList<PortType> types = new LinkedList<PortType>();
		types.add(PortType.RS232);
		types.add(PortType.FILE);
		types.add(PortType.USB);
		types.add(PortType.TCPIP);
		return types;
	}

	@Override
	public ICutterSetting createCutterSetting() {
		return new GraphtecCutterSetting();
	}

	@Override
	public ICutterSetting createCutJobSetting() {
		return new GraphtecCutJobSetting();
	}
	
	@Override
	public ICutterSetting createCutLayerSetting() {
		return new GraphtecCutLayerSetting();
	}
	
	@Override
	public ICutterSetting getCutterSetting() {
		return cutterSettingManager.getCutterSettings();
	}

	@Override
	public Collection<ICutterSetting> getCutJobSettings() {
		// A new list with a fresh ManualCutterSetting at its head is built on each call, so adding
		// or removing entries in it does not change the manager's own collection.
		LinkedList<ICutterSetting> settings = new LinkedList<ICutterSetting>();
		settings.add(new ManualCutterSetting());
		settings.addAll(jobSettingManager.getCutJobSettings());
		return settings;
	}
	
	@Override
	public Collection<ICutterSetting> getCutLayerSettings() {
		LinkedList<ICutterSetting> settings = new LinkedList<ICutterSetting>();
		settings.add(new ManualCutterSetting());
		settings.addAll(layerSettingManager.getCutLayerSettings());
		return settings;
	}

	@Override
	public ICutterDriver createDriver() {
		// Settings are read at call time, so a driver built earlier keeps the lists it was given.
		return new GraphtecTableCutterDriver(
				portManager.getActivePort(),
				getCutterSetting(),
				getCutJobSettings(),
				getCutLayerSettings());
	}
	
	/**
	 * Lookups are keyed on GraphtecCutter.class, so this cutter uses that class's strings; the
	 * setting panels reach the same lookup through GraphtecCutter.getString.
	 */
	protected static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(
				GraphtecCutter.class, key);
	}

	@Override
	public Collection<CutAlignmentMethod> getSupportedAlignmentTypes() {
		// Only automatic alignment or none is offered.
		LinkedList<CutAlignmentMethod> types = new LinkedList<CutAlignmentMethod>();
		types.add(CutAlignmentMethod.AUTOMATIC);
		types.add(CutAlignmentMethod.NONE);
		return types;
	}

	@Override
	public Collection<CutRotation> getSupportedCutRotation() {
		// All four quarter turns are offered.
		LinkedList<CutRotation> cutRotations = new LinkedList<CutRotation>();
		cutRotations.add(CutRotation.ROTATE_0);
		cutRotations.add(CutRotation.ROTATE_90);
		cutRotations.add(CutRotation.ROTATE_180);
		cutRotations.add(CutRotation.ROTATE_270);
		return cutRotations;
	}
	
}
