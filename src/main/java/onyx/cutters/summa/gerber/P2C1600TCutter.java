/*
 * Builds and serves one configured plotter: the constructor binds a proxy manager, three setting
 * managers and a port manager to this instance. Job and layer setting lists are built on demand,
 * each with a manual setting placed ahead of the stored ones. createDriver bundles the active
 * port, those lists and the auto-cut flag into a P2CCutterDriver, and createProxy maps each UI
 * identifier to the matching manager's panel.
 */
package onyx.cutters.summa.gerber;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.comm.PortManager;
import onyx.core.comm.PortType;
import onyx.core.cutter.AbstractCutter;
import onyx.core.cutter.CutJobSettingManager;
import onyx.core.cutter.CutLayerSettingManager;
import onyx.core.cutter.CutterConfigurationProxy;
import onyx.core.cutter.CutterSettingManager;
import onyx.core.cutter.ICutter;
import onyx.core.cutter.ICutterDriver;
import onyx.core.cutter.ICutterSetting;
import onyx.core.cutter.ICutterType;
import onyx.cutters.languages.dmpl.DMPLTool;
import onyx.cutters.summa.P2CCutJobSetting;
import onyx.cutters.summa.P2CCutLayerSetting;
import onyx.cutters.summa.P2CCutterDriver;
import onyx.cutters.summa.P2CCutterSetting;
import onyx.cutters.summa.SummaManualCutterSetting;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;

public class P2C1600TCutter extends AbstractCutter {

	/**
	 * description, store and cutterType are assigned before any manager is given this. The port
	 * manager is created last, from getSupportedPortTypes, which reads no fields.
	 */
	public P2C1600TCutter(String desc, File store, ICutterType type) {
		this.description = desc;
		this.store = store;
		this.cutterType = type;
		this.proxyManager = new VisualProxyManager();
		this.cutterSettingManager = new CutterSettingManager(this);
		this.jobSettingManager = new CutJobSettingManager(this);
		this.layerSettingManager = new CutLayerSettingManager(this);
		this.portManager = new PortManager(this, this.getSupportedPortTypes());
	}

	@Override
	public Collection<PortType> getSupportedPortTypes() {
		// Builds a new list on every call, in the order RS232, USB, FILE, so a caller that changes
		// it does not affect later calls.
		LinkedList<PortType> types = new LinkedList<PortType>();
		types.add(PortType.RS232);
		types.add(PortType.USB);
		types.add(PortType.FILE);
		return types;
	}

	@Override
	public ICutterSetting createCutterSetting() {
		return new P2CCutterSetting();
	}

	@Override
	public ICutterSetting createCutJobSetting() {
		return new P2CCutJobSetting(false);
	}

	@Override
	public ICutterSetting createCutLayerSetting() {
		return new P2CCutLayerSetting(getSupportedTools(), 400);
	}

	private static DMPLTool getDefaultTool() {
		return new DMPLTool(DMPLTool.Type.DRAG_KNIFE);
	}

	private static DMPLTool[] getSupportedTools() {
		return DMPLTool.getTools(new DMPLTool.Type[] { DMPLTool.Type.BALLPOINT, DMPLTool.Type.DRAG_KNIFE, DMPLTool.Type.POUNCER });
	}

	@Override
	public ICutterSetting getCutterSetting() {
		return this.cutterSettingManager.getCutterSettings();
	}

	@Override
	public Collection<ICutterSetting> getCutJobSettings() {
		// A new SummaManualCutterSetting always sits at index 0, followed by the stored job
		// settings. With two stored settings the list holds three; with none it still holds the
		// manual one.
		LinkedList<ICutterSetting> settings = new LinkedList<ICutterSetting>();
		settings.add(new SummaManualCutterSetting());
		settings.addAll(this.jobSettingManager.getCutJobSettings());
		return settings;
	}

	@Override
	public Collection<ICutterSetting> getCutLayerSettings() {
		// Uses the same layout as the job list: a fresh manual setting first, then the stored
		// layer settings.
		LinkedList<ICutterSetting> settings = new LinkedList<ICutterSetting>();
		settings.add(new SummaManualCutterSetting());
		settings.addAll(this.layerSettingManager.getCutLayerSettings());
		return settings;
	}

	@Override
	public ICutterDriver createDriver() {
		// Each call rebuilds the job and layer lists, so the driver gets new manual setting
		// instances plus whatever the managers hold at that moment.
		return new P2CCutterDriver(this.portManager.getActivePort(), this.getCutterSetting(), this.getCutJobSettings(), this.getCutLayerSettings(), this.portManager.isAutoCutEnabled());
	}

	@Override
	public JComponent createProxy(UIProperty id, UIType type) {
		// Identifiers are compared by reference, so only the ICutter constants themselves match,
		// and anything else falls through to the empty panel.
		if (id == ICutter.CONFIGURATION_UI) {
			return this.proxyManager.addProxy(new CutterConfigurationProxy(this));
		}
		else if (id == ICutter.CUTTER_SETTINGS_UI) {
			// There is no panel for cutter settings, so callers get null here.
			return null;
		}
		else if (id == ICutter.CUT_JOB_SETTINGS_UI) {
			return this.jobSettingManager.createProxy(CutterSettingManager.MANAGEMENT_UI, UIType.UI_NORMAL);
		}
		else if (id == ICutter.CUT_LAYER_SETTINGS_UI) {
			return this.layerSettingManager.createProxy(CutterSettingManager.MANAGEMENT_UI, UIType.UI_NORMAL);
		}
		else if (id == ICutter.PORT_SETUP_UI) {
			return this.portManager.createProxy(PortManager.CONFIGURATION_UI, UIType.UI_NORMAL);
		}
		else if (id == ICutter.AUTO_FORWARD_UI) {
			return this.portManager.createProxy(PortManager.AUTOFORWARD_UI, UIType.UI_NORMAL);
		}
		else {
			// An unrecognised identifier gets an empty panel rather than null.
			return new JPanel();
		}
	}

}
