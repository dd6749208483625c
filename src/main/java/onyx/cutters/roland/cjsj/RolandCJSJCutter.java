/*
 * Describes one configured Roland cutter and hands out its setting objects, its capabilities and a
 * driver bound to the active port. The constructor builds the port, cutter, job and layer setting
 * managers around this instance. The job and layer lists always start with a freshly created
 * manual setting ahead of whatever the managers hold, and createDriver passes the current settings
 * and active port into a new RolandCJSJCutterDriver.
 */
package onyx.cutters.roland.cjsj;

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
import onyx.cutters.roland.RolandManualCutterSetting;
import onyx.framework.ui.VisualProxyManager;

public class RolandCJSJCutter extends AbstractCutter {
	public RolandCJSJCutter(String description, File file, ICutterType type) {
		super();
		proxyManager = new VisualProxyManager();
		this.description = description;
		this.store = file;
		this.cutterType = type;

		// The port manager is given the four port types listed in getSupportedPortTypes.
		this.portManager = new PortManager(this, getSupportedPortTypes());
		this.cutterSettingManager = new CutterSettingManager(this);
		this.jobSettingManager = new CutJobSettingManager(this);
		this.layerSettingManager = new CutLayerSettingManager(this);
	}
	
	public ICutterSetting createCutterSetting() {
		return new RolandCJSJCutterSetting();
	}
	
	public ICutterSetting createCutJobSetting() {
		// Arguments read as force 0..400 step 1 start 120, speed 10..1000 step 10 start 500, no
		// sheet cut-off, which differs from the no-argument defaults.
		return new RolandCJSJCutJobSetting(0, 400, 1, 120, 10, 1000, 10, 500, false);
	}
	
	public ICutterSetting createCutLayerSetting() {
		// Uses the same argument layout as createCutJobSetting: force minimum, maximum, increment
		// and value, then the same four for speed, then the cut-off flag.
		return new RolandCJSJCutLayerSetting(0, 400, 1, 120, 10, 1000, 10, 500, false);
	}
	
	public ICutterSetting getCutterSetting() {
		return cutterSettingManager.getCutterSettings();
	}
	public Collection<ICutterSetting> getCutJobSettings() {
		LinkedList<ICutterSetting> list = new LinkedList<ICutterSetting>();
		// A new manual entry is prepended on each call, so the returned list is never empty even
		// when the manager holds nothing.
		list.add(new RolandManualCutterSetting());
		list.addAll(jobSettingManager.getCutJobSettings());
		return list;
	}
	public Collection<ICutterSetting> getCutLayerSettings() {
		LinkedList<ICutterSetting> list = new LinkedList<ICutterSetting>();
		list.add(new RolandManualCutterSetting());
		list.addAll(layerSettingManager.getCutLayerSettings());
		return list;
	}
	
	public ICutterDriver createDriver() {
		// The driver receives snapshots of the lists as returned now, each already headed by the
		// manual entry.
		return new RolandCJSJCutterDriver(portManager.getActivePort(),getCutterSetting(), getCutJobSettings(),getCutLayerSettings());
	}
	public Collection<PortType> getSupportedPortTypes() {
		LinkedList<PortType> list = new LinkedList<PortType>();
		list.add(PortType.TCPIP);
		list.add(PortType.RS232);
		list.add(PortType.USB);
		list.add(PortType.FILE);
		return list;
	}
	public Collection<CutAlignmentMethod> getSupportedAlignmentTypes() {
		LinkedList<CutAlignmentMethod> list = new LinkedList<CutAlignmentMethod>();
		list.add(CutAlignmentMethod.AUTOMATIC);
		list.add(CutAlignmentMethod.NONE);
		return list;
	}
	public Collection<CutRotation> getSupportedCutRotation() {
		LinkedList<CutRotation> list = new LinkedList<CutRotation>();
		list.add(CutRotation.ROTATE_0);
		return list;
	}
}
