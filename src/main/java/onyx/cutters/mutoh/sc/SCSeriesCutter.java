/*
 * Describes one cutter model to the framework. It builds the managers that hold its port choice
 * and its cutter, job and layer settings, creates new setting objects with their starting values
 * and limits, and hands out a driver bound to the port that is active at that moment. The port
 * manager is built from getSupportedPortTypes, so RS232 and FILE are the ports it is given.
 * getString resolves keys against this class, and the setting panels use it for their labels.
 */
package onyx.cutters.mutoh.sc;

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
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.VisualProxyManager;

@LanguageResourceKey("cutters/mutoh/sc")
public class SCSeriesCutter extends AbstractCutter {
	
	/**
	 * CTOR to create an abstract cutter object with a
	 * specific cutter model description and a cached
	 * store file
	 */
	public SCSeriesCutter(String description, File store, ICutterType cutterType) {
		super();
		// create the visual proxy manager
		proxyManager = new VisualProxyManager();
		// store useful information
		this.description = description;
		this.cutterType = cutterType;
		this.store = store;
		// create the port manager
		portManager = new PortManager(this, getSupportedPortTypes());
		// create setting managers
		cutterSettingManager = new CutterSettingManager(this);
		jobSettingManager = new CutJobSettingManager(this);
		layerSettingManager = new CutLayerSettingManager(this);
	}
	
	public ICutterSetting createCutterSetting() {
		// A new setting starts at speed 100, force 60 and acceleration 4. The constraint calls
		// then replace the setting's own starting limits of 100..600 for speed and 20..250 for
		// force with 1..1000 and 0..500, each in steps of 1. Acceleration keeps its own 1..8.
		SCSeriesCutterSetting settings = new SCSeriesCutterSetting(100, 60, 4);
		settings.setSpeedConstraints(1, 1000, 1);
		settings.setForceConstraints(0, 500, 1);
		return settings;
	}
	
	
	/**
	 * Uses the same starting values and limits at job level; the driver sends this object's
	 * acceleration, force and speed when a job is opened.
	 */
	public ICutterSetting createCutJobSetting() {
		SCSeriesCutJobSetting settings = new SCSeriesCutJobSetting(100, 60, 4);
		settings.setSpeedConstraints(1, 1000, 1);
		settings.setForceConstraints(0, 500, 1);
		return settings;
	}
	
	
	public ICutterSetting createCutLayerSetting() {
		SCSeriesCutLayerSetting settings = new SCSeriesCutLayerSetting(100, 60, 4);
		settings.setSpeedConstraints(1, 1000, 1);
		settings.setForceConstraints(0, 500, 1);
		return settings;
	}

	/**
	 * A new list is built on each call, so changes to a returned list don't reach later callers.
	 */
	public Collection<PortType> getSupportedPortTypes() {
		LinkedList<PortType> ll = new LinkedList<PortType>(); 
		ll.add(PortType.RS232);
		ll.add(PortType.FILE);		
		return ll;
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
	 * The driver is tied to whatever port is active now; choosing another port later needs a new
	 * driver.
	 */
	public ICutterDriver createDriver() {		
		return new SCSeriesCutterDriver(portManager.getActivePort()); 		
	}

	/**
	 * Obtain a localized string in this cutter's namespace.
	 *
	 * @param		key
	 *				The key to lookup inside of the namespace.
	 *
	 * @return 		Returns the requested string in the current locale.
	 */
	protected static String getString(String key) {
		// Keys are always looked up against SCSeriesCutter.class, so the setting panels in this
		// package share this cutter's language resources.
		return ResourceProvider.Factory.getInstance().getString(SCSeriesCutter.class, key);
	}

	public Collection<CutAlignmentMethod> getSupportedAlignmentTypes() {
		LinkedList<CutAlignmentMethod> ll = new LinkedList<CutAlignmentMethod>();
		ll.add(CutAlignmentMethod.AUTOMATIC);
		ll.add(CutAlignmentMethod.NONE);
		return ll;
	}

}
