package onyx.cutters.valiani;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

/**
 * Cutter setting for the Valiani tables: whether the job is turned by 180 degrees before it is
 * written, for tables loaded from the other side.
 */
public class ValianiCutterSetting extends AbstractCutterSetting {

	/**
	 * Public and read directly; the check box writes it on each click.
	 */
	public boolean rotate180;

	public ValianiCutterSetting() {
		super();
		initTransients();
		this.settingName = ValianiCutter.getString("default");
		this.rotate180 = false;
	}

	public JComponent createProxy(UIProperty property, UIType type) {
		return proxyManager.addProxy(new ConfigurationProxy());
	}

	/** A check box for the rotation. */
	private class ConfigurationProxy extends JPanel implements IVisualProxy, ActionListener {

		private final JCheckBox rotateBox = new JCheckBox(ValianiCutter.getString("rotate_180"));

		ConfigurationProxy() {
			setOpaque(false);
			rotateBox.setOpaque(false);
			rotateBox.addActionListener(this);
			add(rotateBox);
			// Sets the box from the field once at creation; the data argument is not used.
			updateProxy(null);
		}

		public JComponent getComponent() {
			return this;
		}

		public void updateProxy(Object data) {
			rotateBox.setSelected(rotate180);
		}

		public void actionPerformed(ActionEvent e) {
			rotate180 = rotateBox.isSelected();
			// Runs after the field changes, so the proxies are updated with the new value.
			proxyManager.updateProxies();
		}
	}
}
