/*
 * A fixed setting whose name comes from the localized manual_setting_name string; setName ignores
 * any new name and createProxy returns an empty panel, so there is nothing to edit.
 */
package onyx.cutters.graphtec;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

public class GraphtecManualCutterSetting extends AbstractCutterSetting {
	
	public GraphtecManualCutterSetting() {
		settingName = GraphtecCutter.getString("manual_setting_name");
	}

	@Override
	public void setName(String name) {
	}

	@Override
	public JComponent createProxy(UIProperty property, UIType type) {
		return new JPanel();
	}

}
