/*
 * Holds the layer setting that AristoCutter creates for each layer: a name and a rotate-by-180
 * flag, edited through a Swing panel. createProxy adds a ConfigurationProxy to the inherited proxy
 * manager. The panel builds its widgets lazily on the first updateProxy call and then only
 * refreshes its name field. Edits in the name field and clicks on the check box are written
 * straight back into settingName and rotate180. Every panel of one setting therefore works on the
 * same two outer fields.
 */
package onyx.cutters.icut;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

public class AristoCutLayerSetting extends AbstractCutterSetting {
	
	/**
	 * Public and read directly from outside; starts false and is overwritten by each check-box
	 * click in any proxy.
	 */
	public boolean rotate180;
	
	public AristoCutLayerSetting()
	{
		// Called before the defaults below are assigned, so inherited transient state is prepared
		// first.
		initTransients();

		settingName = "Default";
		
		rotate180 = false;

	}

	/**
	 * Assigns the name, then asks the proxy manager to refresh its proxies, which rewrites each
	 * panel's name field from settingName.
	 */
	public void setName(String name)
	{
		this.settingName = name;
		proxyManager.updateProxies();
	}
	
	/**
	 * Ignores both arguments; every call registers a new panel with the proxy manager and returns
	 * the result of addProxy.
	 */
	@Override
	public JComponent createProxy(UIProperty propertyID, UIType hints) {

		return proxyManager.addProxy(new ConfigurationProxy());
	}

	/**
	 * Has no state of its own for the setting values; it edits the outer fields in place.
	 */
	private class ConfigurationProxy extends JPanel
			implements ActionListener, FocusListener, ChangeListener, IVisualProxy {

		/**
		 * Ensures the widgets are built once, on the first updateProxy call, and reused
		 * afterwards.
		 */
		private boolean constructed = false;
		/**
		 * Set only for the length of updateProxy, so stateChanged can ignore events the refresh
		 * causes.
		 */
		private boolean updating = false;
		private JTextField nameField;
		/**
		 * Makes the first focus on the name field select all its text; it is cleared after that
		 * first time.
		 */
		private boolean firstTime = true;
		
		private JLabel rotate180Label;
		private JCheckBox rotate180Check;
		
		public ConfigurationProxy() {
			super();
		}

		@Override
		public JComponent getComponent () { return this; }

		
		@Override
		public void updateProxy(Object source) {

			updating = true;
			// First call only: a vertical stack of the name row, a 5-pixel strut, the one-row
			// check-box grid and another 5-pixel strut.
			if (!constructed) {

				this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				this.setOpaque(false);
				
				nameField = new JTextField();
				nameField.getDocument().addDocumentListener(
						new LabelListener());
				nameField.addFocusListener(this);
				JLabel nameLabel = new JLabel(ZCCCutter.getString("name"));
				JPanel namePanel = new JPanel();
				namePanel.setOpaque(false);
				namePanel.setLayout((new BorderLayout()));
				namePanel.add(nameLabel, BorderLayout.WEST);
				namePanel.add(nameField, BorderLayout.CENTER);
				this.add(namePanel);
				
				JPanel cutSettingsPanel = new JPanel();
				cutSettingsPanel.setLayout(new SpringLayout());
				cutSettingsPanel.setOpaque(false);
				rotate180Label = new JLabel(ZCCCutter.getString("rotate_180"));
				rotate180Check = new JCheckBox();
				rotate180Check.addActionListener(this);
				cutSettingsPanel.add(rotate180Check);
				cutSettingsPanel.add(rotate180Label);
				// rotate180 is copied into the check box only when it is built; later refreshes
				// update just the name.
				rotate180Check.setSelected(rotate180);

				LayoutUtil.makeCompactGrid(cutSettingsPanel, 1, 2, // rows, cols
						5, 5, // initX, initY
						3, 3);

				this.add(Box.createVerticalStrut(5));
				this.add(cutSettingsPanel);
				
				this.add(Box.createVerticalStrut(5));

				constructed = true;
			}

			// setText removes and then inserts text, so LabelListener briefly writes an empty
			// settingName and then restores it from the value already passed in.
			nameField.setText(settingName);

			updating = false;
		}

		@Override
		public void stateChanged(ChangeEvent e) {
			if (updating)
				return;
		}
		
		/**
		 * Reacts only to the rotate check box, writing its selection straight into the outer
		 * rotate180.
		 */
		public void actionPerformed(ActionEvent e) {
			
			if (e.getSource() == rotate180Check && rotate180Check != null)
			{
				rotate180 = rotate180Check.isSelected();
			}
		}
		
		@Override
		public void focusGained(FocusEvent e) {
			if (e.getSource() == nameField) {
				// Each panel keeps its own firstTime, so each one selects all on its first focus.
				if (firstTime) {
					nameField.selectAll();
					firstTime = false;
				}
			}
		}

		@Override
		public void focusLost(FocusEvent e) {
		}

		private Border getTitledBorder(String name) {
			Border b1 = new TitledBorder(BorderFactory.createEtchedBorder(
					EtchedBorder.LOWERED), name);
			Border b2 = BorderFactory.createEmptyBorder(5, 5, 5, 5);
			return BorderFactory.createCompoundBorder(b1, b2);
		}

		/**
		 * Any insert, removal or attribute change copies the full field text into settingName; an
		 * empty field yields an empty name.
		 */
		private class LabelListener implements DocumentListener {
			public void insertUpdate(DocumentEvent e) {
				settingName = nameField.getText();

			}

			public void removeUpdate(DocumentEvent e) {
				settingName = nameField.getText();
			}

			public void changedUpdate(DocumentEvent e) {
				settingName = nameField.getText();
			}
		}

	}

}
