/*
 * A cutter setting with a fixed name read from the cutter's string resources and no editing panel.
 */
package onyx.cutters.generichpgl;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

public class ManualCutterSetting extends AbstractCutterSetting {
    
    
    public ManualCutterSetting() {
        settingName = GenericHPGLCutter.getString("manual_setting_name");
    }

    /**
     * Left empty so the name set in the constructor cannot be replaced.
     */
    public void setName(String name) {
        //Cannot change name
    }
    
    public JComponent createProxy(UIProperty property, UIType uiType) {
        return new JPanel();
    }
    
}
