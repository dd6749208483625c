/*
 * Cutter model that plugs the P2C settings, driver and port handling into the AbstractCutter
 * framework. The constructor fills the inherited fields and creates the setting, job, layer and
 * port managers that the later methods read from. The factory methods return fresh P2C setting
 * objects, and the job and layer lists each put a new SummaManualCutterSetting ahead of the
 * managers' own entries. createDriver bundles the active port, settings and auto-cut flag into a
 * P2CCutterDriver, and createProxy maps each ICutter UI property to a component.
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

public class P2C1200Cutter extends AbstractCutter {
  
  public P2C1200Cutter(String description, File store, ICutterType type) {
    this.description = description;
    this.store = store;
    this.cutterType = type;

    proxyManager = new VisualProxyManager();
    cutterSettingManager = new CutterSettingManager(this);
    jobSettingManager = new CutJobSettingManager(this);
    layerSettingManager = new CutLayerSettingManager(this);
    // Created last and handed the result of getSupportedPortTypes, so RS232, USB and FILE form the
    // list this manager receives.
    portManager = new PortManager(this, getSupportedPortTypes());
  }
  
  public Collection<PortType> getSupportedPortTypes() {
    // A new list is built on every call, so a caller can change it without affecting later calls.
    Collection<PortType> types = new LinkedList<PortType>();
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
    // Layer settings receive the three tools from getSupportedTools together with the value 400.
    return new P2CCutLayerSetting(getSupportedTools(), 400);
  }
  
  private static DMPLTool getDefaultTool() {
    return new DMPLTool(DMPLTool.Type.DRAG_KNIFE);
  }
  
  private static DMPLTool[] getSupportedTools() {
    return DMPLTool.getTools(new DMPLTool.Type[] {DMPLTool.Type.BALLPOINT, DMPLTool.Type.DRAG_KNIFE, DMPLTool.Type.POUNCER});
  }

  @Override
  public ICutterSetting getCutterSetting() {
    return cutterSettingManager.getCutterSettings();
  }
  
  public Collection<ICutterSetting> getCutJobSettings() {
    // A fresh SummaManualCutterSetting goes first, ahead of the manager's job settings, on every
    // call.
    Collection<ICutterSetting> layers = new LinkedList<ICutterSetting>();
    layers.add(new SummaManualCutterSetting());
    layers.addAll(jobSettingManager.getCutJobSettings());
    return layers;
  }
  
  public Collection<ICutterSetting> getCutLayerSettings() {
    Collection<ICutterSetting> layers = new LinkedList<ICutterSetting>();
    layers.add(new SummaManualCutterSetting());
    layers.addAll(layerSettingManager.getCutLayerSettings());
    return layers;
  }

 
  public ICutterDriver createDriver() {
    // Each argument is read at call time, so the driver gets the active port, current settings and
    // auto-cut flag as they stand, plus new manual setting instances.
    return new P2CCutterDriver(portManager.getActivePort(),getCutterSetting(), getCutJobSettings(),
        getCutLayerSettings(), portManager.isAutoCutEnabled());
  }
  

  public JComponent createProxy(UIProperty property, UIType type) {
    // Properties are matched by identity. CUTTER_SETTINGS_UI yields null, the manager proxies are
    // always built as UI_NORMAL whatever type is passed, and any other property gets an empty
    // panel.
    if (property == ICutter.CONFIGURATION_UI) return proxyManager.addProxy(new CutterConfigurationProxy(this));
    if (property == ICutter.CUTTER_SETTINGS_UI) return null;
    if (property == ICutter.CUT_JOB_SETTINGS_UI) return jobSettingManager.createProxy(CutterSettingManager.MANAGEMENT_UI,UIType.UI_NORMAL);
    if (property == ICutter.CUT_LAYER_SETTINGS_UI) return layerSettingManager.createProxy(CutterSettingManager.MANAGEMENT_UI,UIType.UI_NORMAL);
    if (property == ICutter.PORT_SETUP_UI) return portManager.createProxy(PortManager.CONFIGURATION_UI, UIType.UI_NORMAL);
    if (property == ICutter.AUTO_FORWARD_UI) return portManager.createProxy(PortManager.AUTOFORWARD_UI, UIType.UI_NORMAL);
    return new JPanel();    
    
  }
}
