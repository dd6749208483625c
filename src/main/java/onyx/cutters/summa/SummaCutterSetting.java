/*
 * Holds the cutter-level settings for the driver under the name Default and supplies their
 * configuration view. For the configuration UI, createProxy returns a ConfigurationProxy
 * registered with the proxy manager; for anything else it returns an empty panel. The proxy builds
 * its layout once, on the first updateProxy call, and raises an updating flag during each update
 * so that change events fired meanwhile are ignored.
 */
package onyx.cutters.summa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.core.cutter.ICutterSetting;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

@LanguageResourceKey("cutters/summa")
public class SummaCutterSetting extends AbstractCutterSetting {

	/**
	 * Looks up localized text for this class through the shared resource provider.
	 */
	private static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(
				SummaCutterSetting.class, key);
	}

	/**
	 * Sets up transient state before naming the setting.
	 */
	public SummaCutterSetting() {
		initTransients();
		settingName = "Default";
	}

	@Override
	public void initTransients() {
		super.initTransients();
	}

	@Override
	public JComponent createProxy(UIProperty uiProperty, UIType type) {
		if (uiProperty == ICutterSetting.CONFIGURATION_UI) {
			return proxyManager.addProxy(new ConfigurationProxy());
		}

		return new JPanel();
	}

	private class ConfigurationProxy extends JPanel implements ChangeListener,
			IVisualProxy, ActionListener, FocusListener {

		boolean constructed = false;
		private boolean updating = false;
		boolean firstTime = true;

		public ConfigurationProxy() {
			super();
		}

		@Override
		public JComponent getComponent() {
			return this;
		}

		@Override
		public void updateProxy(Object data) {
			updating = true;

			// Builds a vertical box holding one two-column spring grid. The constructed flag stops
			// later updates from adding the grid again.
			if (!constructed) {
				this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				this.setAlignmentX(LEFT_ALIGNMENT);
				JPanel panel;
				panel = new JPanel();

				panel.setLayout(new SpringLayout());
				LayoutUtil.makeCompactGrid(panel, 0, 2, 5, 5, 3, 3);
				panel.setOpaque(false);

				this.add(panel);

				constructed = true;

			}

			updating = false;
		}

		@Override
		public void focusGained(FocusEvent e) {

			if (firstTime) {
				firstTime = false;
			}
		}

		@Override
		public void focusLost(FocusEvent e) {

		}

		@Override
		public void actionPerformed(ActionEvent e) {

		}

		@Override
		public void stateChanged(ChangeEvent e) {

			if (updating)
				return;

		}

		/**
		 * Combines a lowered etched titled border with 5-pixel padding inside it.
		 */
		private Border getTitledBorder(String title) {
			return BorderFactory.createCompoundBorder(new TitledBorder(
					BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
					title), BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}

		private class LabelListener implements DocumentListener {

			@Override
			public void insertUpdate(DocumentEvent e) {

			}

			@Override
			public void removeUpdate(DocumentEvent e) {

			}

			@Override
			public void changedUpdate(DocumentEvent e) {

			}
		}
	}
}
