/*
 * A cutter setting with no editable fields. Its name comes from the "manual_setting_name" language
 * resource, setName ignores its argument, and createProxy returns a new empty panel. CAMM1Cutter
 * puts one at the head of its job and layer lists.
 */
package onyx.cutters.roland;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

@LanguageResourceKey("cutters/roland")
public class RolandManualCutterSetting extends AbstractCutterSetting {


    public RolandManualCutterSetting() {
        settingName = ResourceProvider.Factory.getInstance().getString(this.getClass(), "manual_setting_name");
    }

    public void setName(final String name) {
    }

    @Override
    public JComponent createProxy(UIProperty property, UIType uIType) {
        return new JPanel();
    }
}
