/*
 * Describes one cutter model to the framework: it creates the port, proxy and setting managers,
 * lists the supported port types and alignment methods, and builds default cutter, job and layer
 * settings. Each default setting gets its own force and velocity HPGL settings. createDriver
 * passes the active port and a newly built default job setting to MimakiCFCutterDriver. The
 * setting lists returned to callers are copies of what the managers hold.
 */
package onyx.cutters.mimaki;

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
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.cutters.languages.hpgl2.HPGLSettingFactory;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.VisualProxyManager;

@LanguageResourceKey("cutters/mimaki")
public class MimakiCFCutter extends AbstractCutter {


	public MimakiCFCutter(String description, File store, ICutterType cutterType) {
		this.description = description;
		this.store = store;
		this.cutterType = cutterType;

		// getSupportedPortTypes runs during construction, before the setting managers are
		// assigned, so it must not use them.
		portManager = new PortManager(this, getSupportedPortTypes());
		proxyManager = new VisualProxyManager();

		// Each manager receives this cutter while its constructor is still running.
		cutterSettingManager = new CutterSettingManager(this);
		jobSettingManager = new CutJobSettingManager(this);
		layerSettingManager = new CutLayerSettingManager(this);
	}

	public Collection<PortType> getSupportedPortTypes() {

		LinkedList<PortType> p = new LinkedList<PortType>();

		// The port types are returned in this order: USB, RS232, FILE.
		p.add(PortType.USB);
		p.add(PortType.RS232);
		p.add(PortType.FILE);
		return p;
	}

	public ICutterSetting createCutterSetting() {

		// A fresh list and fresh HPGL settings are built on each call, so cutter, job and layer
		// settings never share setting objects.
		LinkedList<HPGLSetting> l = new LinkedList<HPGLSetting>();
		l.add(HPGLSettingFactory.FORCE(1, 47, 15, true));
		l.add(HPGLSettingFactory.VELOCITY(1, 100, 20, true));

		return new MimakiCFCutterSetting(l);
	}

	public ICutterSetting createCutJobSetting() {
		LinkedList<HPGLSetting> l = new LinkedList<HPGLSetting>();
		l.add(HPGLSettingFactory.FORCE(1, 47, 15, true));
		l.add(HPGLSettingFactory.VELOCITY(1, 100, 20, true));

		return new MimakiCFCutJobSetting(l);
	}


	public ICutterSetting createCutLayerSetting() {
		LinkedList<HPGLSetting> l = new LinkedList<HPGLSetting>();
		l.add(HPGLSettingFactory.FORCE(1, 47, 15, true));
		l.add(HPGLSettingFactory.VELOCITY(1, 100, 20, true));

		return new MimakiCFCutLayerSetting(l);
	}


	public ICutterSetting getCutterSetting() {
		return cutterSettingManager.getCutterSettings();
	}

	public Collection<ICutterSetting> getCutJobSettings() {
		// Copies into a new list so callers cannot change the manager's own collection; the
		// setting objects themselves are shared.
		LinkedList<ICutterSetting> l = new LinkedList<ICutterSetting>();
		l.addAll(jobSettingManager.getCutJobSettings());
		return l;
	}

	public Collection<ICutterSetting> getCutLayerSettings() {
		LinkedList<ICutterSetting> l = new LinkedList<ICutterSetting>();
		l.addAll(layerSettingManager.getCutLayerSettings());
		return l;
	}

	public ICutterDriver createDriver() {
		// Uses a newly created default job setting, not one held by jobSettingManager.
		return new MimakiCFCutterDriver(portManager.getActivePort(), createCutJobSetting());
	}

	protected static String getString(String key) {
		// Strings are looked up under the MimakiCutter class, so this cutter shares that class's
		// resource keys.
		return ResourceProvider.Factory.getInstance().getString(MimakiCutter.class, key);
	}

	public Collection<CutAlignmentMethod> getSupportedAlignmentTypes() {
		LinkedList<CutAlignmentMethod> list = new LinkedList<CutAlignmentMethod>();
		// Only these two alignment methods are listed.
		list.add(CutAlignmentMethod.AUTOMATIC);
		list.add(CutAlignmentMethod.NONE);
		return list;
	}
}
