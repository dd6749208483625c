/*
 * Cutter setting that holds only a localized display name, read once in the constructor into the
 * inherited settingName. setName discards its argument, and createProxy returns a new empty JPanel
 * for any property and type.
 */
package onyx.cutters.summa;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

/**
 * For Summa devices, we want an extra CutJobSetting and CutLayerSetting tab.
 */
@LanguageResourceKey("cutters/summa")
public class SummaManualCutterSetting extends AbstractCutterSetting {
  
  public SummaManualCutterSetting() {
    settingName = ResourceProvider.Factory.getInstance().getString(getClass(), "manual_setting_name");
  }

  public void setName(String name) {
  }
  
  public JComponent createProxy(UIProperty property, UIType type) {
    return new JPanel();
  }

}
