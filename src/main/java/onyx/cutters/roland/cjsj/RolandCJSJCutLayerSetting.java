/*
 * Holds the force, speed, cut-off and name values for one Roland cut layer and builds the Swing
 * panel that edits them. Each panel is created empty by createProxy and registered with the proxy
 * manager, and its controls are only built the first time updateProxy runs. After that,
 * updateProxy copies the outer fields into the controls. Listeners on the spinners, the checkbox
 * and the name field write user edits straight back into the same outer fields, so the setting
 * object and every open panel share one set of values.
 */
package onyx.cutters.roland.cjsj;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

@LanguageResourceKey("cutters/roland/cjsj")
/**
 * A settings class for Roland cutters
 */
public class RolandCJSJCutLayerSetting extends AbstractCutterSetting {

	/**
	 * The min, max and increment values only shape the spinner model built in updateProxy;
	 * forceValue is the number that spinner edits.
	 */
	private int forceMin;
	private int forceMax;
	public int forceValue;
	private int forceIncrement;

	/**
	 * Same arrangement as the force fields; with the defaults below the speed spinner steps 1, 51,
	 * 101 and so on up to 1000.
	 */
	private int speedMin;
	private int speedMax;
	public int speedValue;
	private int speedIncrement;

	/**
	 * Edited through the checkbox in the proxy panel.
	 */
	public boolean cutOffPage;

	/**
	 * Calls initTransients before anything else, then takes the display name from the "default"
	 * resource key and fills force 1..400 (start 120, step 1) and speed 1..1000 (start 500, step
	 * 50).
	 */
	public RolandCJSJCutLayerSetting() {
		super();
		initTransients();
		settingName = getString("default");
		forceMin = 1;
		forceMax = 400;
		forceValue = 120;
		forceIncrement = 1;

		speedMin = 1;
		speedMax = 1000;
		speedValue = 500;
		speedIncrement = 50;
		this.cutOffPage = false;
	}

	/**
	 * Chains to the no-argument constructor first so the transients and default name are set, then
	 * overwrites every numeric field and the flag. Note that the parameter order puts each
	 * increment before its value, unlike the field order.
	 */
	public RolandCJSJCutLayerSetting(int forceMin, int forceMax, int forceIncrement, int forceValue, int speedMin,
			int speedMax, int speedIncrement, int speedValue, boolean cutOffPage) {
		this();
		this.forceMin = forceMin;
		this.forceMax = forceMax;
		this.forceIncrement = forceIncrement;
		this.forceValue = forceValue;
		this.speedMin = speedMin;
		this.speedMax = speedMax;
		this.speedIncrement = speedIncrement;
		this.speedValue = speedValue;
		this.cutOffPage = cutOffPage;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setName(final String name) {
		// When the active delegate accepts the queued message, this call returns at once and the
		// message calls setName again. Otherwise the name is stored directly and the proxies are
		// refreshed so open panels show it.
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			@Override
			public void performAction() {
				setName(name);
			}
		})) {
			return;
		}
		this.settingName = name;
		proxyManager.updateProxies();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JComponent createProxy(UIProperty propertyToEdit, UIType uiType) {
		// Ignores both arguments and always returns a fresh ConfigurationProxy that is registered
		// with the proxy manager, whose controls are only built on its first update.
		return proxyManager.addProxy(new ConfigurationProxy());
	}

	/**
	 * Looks up localized text using the runtime class as the resource owner.
	 */
	private String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
	}

	/**
	 * Edits the enclosing setting's fields directly; it keeps no copy of its own.
	 */
	private class ConfigurationProxy extends JPanel implements FocusListener, ChangeListener, IVisualProxy {
		/**
		 * Set once the child components exist, so later updateProxy calls only refresh values.
		 */
		boolean constructed = false;

		JSpinner forceSpinner;
		SpinnerNumberModel forceModel;
		JSpinner speedSpinner;
		SpinnerNumberModel speedModel;
		JTextField nameField;
		/**
		 * Makes focusGained select the name text only on the first focus; later focus keeps the
		 * caret where the user left it.
		 */
		boolean firstTime = true;
		JCheckBox cutOffCheckBox;
		/**
		 * {@inheritDoc}
		 */
		@Override
		public JComponent getComponent() {
			return this;
		}

		/**
		 * True while updateProxy pushes field values into the controls, so stateChanged does not
		 * write those same values back.
		 */
		private boolean updating;

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void updateProxy(Object updateInfo) {
			// The first call builds the whole layout, and every call then copies settingName,
			// forceValue, speedValue and cutOffPage into the controls.
			updating = true;
			if (!constructed) {
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

				setOpaque(false);

				cutOffCheckBox = new JCheckBox();
				cutOffCheckBox.addChangeListener(this);
				JLabel cutOffLabel = new JLabel(getString("cut_off_page"));

				JLabel nameLabel = new JLabel(getString("name"));
				nameField = new JTextField();
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);

				JPanel namePanel = new JPanel();
				namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
				namePanel.add(nameLabel);
				namePanel.add(Box.createHorizontalStrut(5));
				namePanel.add(nameField);

				JLabel forceLabel = new JLabel(getString("force"));
				forceModel = new SpinnerNumberModel(forceValue, forceMin, forceMax, forceIncrement);
				forceSpinner = new JSpinner(forceModel);
				forceSpinner.addChangeListener(this);

				JLabel speedLabel = new JLabel(getString("speed"));
				speedModel = new SpinnerNumberModel(speedValue, speedMin, speedMax, speedIncrement);
				speedSpinner = new JSpinner(speedModel);
				speedSpinner.addChangeListener(this);

				// All three row labels get the width of the widest one, so the spinners and
				// checkbox start at the same x position. Fixing the maximum size also stops
				// BoxLayout from stretching the labels.
				Dimension dim = forceLabel.getPreferredSize();

				dim.width = Math.max(dim.width, speedLabel.getPreferredSize().width);
				dim.width = Math.max(dim.width, cutOffLabel.getPreferredSize().width);

				forceLabel.setPreferredSize(dim);
				forceLabel.setMinimumSize(dim);
				forceLabel.setMaximumSize(dim);
				forceLabel.setSize(dim);

				speedLabel.setPreferredSize(dim);
				speedLabel.setMinimumSize(dim);
				speedLabel.setMaximumSize(dim);
				speedLabel.setSize(dim);

				cutOffLabel.setPreferredSize(dim);
				cutOffLabel.setMinimumSize(dim);
				cutOffLabel.setMaximumSize(dim);
				cutOffLabel.setSize(dim);

				// Both spinners share the wider preferred width so the force and speed rows line
				// up.
				dim = forceSpinner.getPreferredSize();
				dim.width = Math.max(dim.width, speedSpinner.getPreferredSize().width);

				forceSpinner.setPreferredSize(dim);
				forceSpinner.setMinimumSize(dim);
				forceSpinner.setMaximumSize(dim);
				forceSpinner.setSize(dim);

				speedSpinner.setPreferredSize(dim);
				speedSpinner.setMinimumSize(dim);
				speedSpinner.setMaximumSize(dim);
				speedSpinner.setSize(dim);

				JPanel forcePanel = new JPanel();
				forcePanel.setLayout(new BoxLayout(forcePanel, BoxLayout.X_AXIS));
				forcePanel.add(forceLabel);
				forcePanel.add(Box.createHorizontalStrut(5));
				forcePanel.add(forceSpinner);
				forcePanel.add(Box.createHorizontalGlue());

				JPanel speedPanel = new JPanel();
				speedPanel.setLayout(new BoxLayout(speedPanel, BoxLayout.X_AXIS));
				speedPanel.add(speedLabel);
				speedPanel.add(Box.createHorizontalStrut(5));
				speedPanel.add(speedSpinner);
				speedPanel.add(Box.createHorizontalGlue());

				JPanel cutOffPanel = new JPanel();
				cutOffPanel.setLayout(new BoxLayout(cutOffPanel, BoxLayout.X_AXIS));
				cutOffPanel.add(cutOffLabel);
				cutOffPanel.add(Box.createHorizontalStrut(5));
				cutOffPanel.add(cutOffCheckBox);
				cutOffPanel.add(Box.createHorizontalGlue());

				JPanel settingsPanel = new JPanel();

				settingsPanel.setLayout(new BoxLayout(settingsPanel, BoxLayout.Y_AXIS));
				Border border = BorderFactory.createEmptyBorder(5, 5, 5, 5);
				settingsPanel.setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder(getString("settings")), border));

				settingsPanel.add(Box.createVerticalGlue());
				settingsPanel.add(forcePanel);
				settingsPanel.add(Box.createVerticalStrut(5));
				settingsPanel.add(speedPanel);
				settingsPanel.add(Box.createVerticalStrut(5));
				settingsPanel.add(cutOffPanel);
				settingsPanel.add(Box.createVerticalGlue());

				add(namePanel);
				add(Box.createVerticalStrut(10));
				add(settingsPanel);
				add(Box.createVerticalGlue());

				constructed = true;
			}

			// The spinner models are already built with these values, but setting them again here
			// refreshes the panel after the fields change elsewhere.
			nameField.setText(settingName);
			forceModel.setValue(forceValue);
			speedModel.setValue(speedValue);
			cutOffCheckBox.setSelected(cutOffPage);
			updating = false;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void focusGained(FocusEvent arg0) {
			// Focus loss needs no handling, so only the first gain does anything.
			if (firstTime) {
				nameField.selectAll();
				firstTime = false;
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void focusLost(FocusEvent arg0) {
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void stateChanged(ChangeEvent event) {
			// Skips events caused by updateProxy itself.
			if (updating) {
				return;
			}
			if (event.getSource() == forceSpinner) {
				// The cast holds because the model was built from int arguments, so it stores
				// Integer values.
				forceValue = (Integer) forceModel.getValue();
			} else if (event.getSource() == speedSpinner) {
				speedValue = (Integer) speedModel.getValue();
			} else if (event.getSource() == cutOffCheckBox) {
				cutOffPage = cutOffCheckBox.isSelected();
			}
		}

		/**
		 * Each document change copies the whole field text into settingName, so insert, remove and
		 * attribute changes are all handled the same way.
		 */
		private class LabelListener implements DocumentListener {
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void insertUpdate(DocumentEvent arg0) {
				settingName = nameField.getText();
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void removeUpdate(DocumentEvent arg0) {
				settingName = nameField.getText();
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void changedUpdate(DocumentEvent arg0) {
				settingName = nameField.getText();
			}
		}
	}
}
