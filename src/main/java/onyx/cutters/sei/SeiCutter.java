/*
 * Defines the Sei cutter for the cutter framework: the constructor fills the inherited fields and
 * builds the port manager and three setting managers, which the getters then read. createDriver
 * gathers the active port, the cutter setting and the job and layer setting lists into a
 * SeiCutterDriver, each list headed by a new manual setting. The cutter offers TCP/IP, file and
 * folder ports, and automatic or no alignment.
 */
package onyx.cutters.sei;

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
import onyx.core.cutter.ManualCutterSetting;
import onyx.framework.ui.VisualProxyManager;

/**
 * Cutter definition for the Sei NRGD: wires up the port and setting managers and creates the
 * settings and the PJL/HPGL2 driver.
 */
public class SeiCutter extends AbstractCutter {
	public SeiCutter(String description, File file, ICutterType type) {
		super();
		proxyManager = new VisualProxyManager();
		this.description = description;
		this.store = file;
		this.cutterType = type;

		// The port manager gets its types from getSupportedPortTypes; all four managers must exist
		// before any getter or createDriver runs, since those read them.
		this.portManager = new PortManager(this, getSupportedPortTypes());
		this.cutterSettingManager = new CutterSettingManager(this);
		this.jobSettingManager = new CutJobSettingManager(this);
		this.layerSettingManager = new CutLayerSettingManager(this);
	}

	public ICutterSetting createCutterSetting() {
		return new SeiCutterSetting();
	}

	public ICutterSetting createCutJobSetting() {
		return new SeiCutJobSetting();
	}

	public ICutterSetting createCutLayerSetting() {
		return new SeiCutLayerSetting();
	}

	public ICutterSetting getCutterSetting() {
		return cutterSettingManager.getCutterSettings();
	}

	/**
	 * A fresh manual setting comes first (the driver then leaves speed and force to the device),
	 * ahead of the stored settings.
	 */
	public Collection<ICutterSetting> getCutJobSettings() {
		LinkedList<ICutterSetting> list = new LinkedList<ICutterSetting>();
		list.add(new ManualCutterSetting());
		list.addAll(jobSettingManager.getCutJobSettings());
		return list;
	}

	/**
	 * Same shape as getCutJobSettings: a new manual setting first, then the layer manager's stored
	 * settings.
	 */
	public Collection<ICutterSetting> getCutLayerSettings() {
		LinkedList<ICutterSetting> list = new LinkedList<ICutterSetting>();
		list.add(new ManualCutterSetting());
		list.addAll(layerSettingManager.getCutLayerSettings());
		return list;
	}

	public ICutterDriver createDriver() {
		// Everything is read at call time: the active port, the cutter setting, and new lists that
		// each start with a new manual setting.
		return new SeiCutterDriver(portManager.getActivePort(), getCutterSetting(), getCutJobSettings(), getCutLayerSettings());
	}

	public Collection<PortType> getSupportedPortTypes() {
		LinkedList<PortType> list = new LinkedList<PortType>();
		list.add(PortType.TCPIP);
		list.add(PortType.FILE);
		list.add(PortType.Folder);
		return list;
	}

	public Collection<CutAlignmentMethod> getSupportedAlignmentTypes() {
		LinkedList<CutAlignmentMethod> list = new LinkedList<CutAlignmentMethod>();
		list.add(CutAlignmentMethod.AUTOMATIC);
		list.add(CutAlignmentMethod.NONE);
		return list;
	}
}
