/*
 * A setting with a fixed name and no options. The constructor takes the name from GCCCutter's
 * resource strings, setName ignores any new name, and every proxy request gets an empty panel.
 */
package onyx.cutters.gcc;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

/**
 * manual setting for GCC cutters; its name cannot be changed
 */
public class GCCManualCutterSetting extends AbstractCutterSetting {

	public GCCManualCutterSetting() {
		super();
		this.settingName = GCCCutter.getString("manual_setting_name");
	}

	public void setName(String name) {
	}

	public JComponent createProxy(UIProperty location, UIType contentType) {
		return new JPanel();
	}

}
