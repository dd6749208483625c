/*
 * Holds one set of cutter job values (force, speed, blade offset and vacuum mode with a
 * percentage) along with the ranges allowed for the first three and the percentage, and supplies
 * Swing panels that edit them. Each panel is built lazily on its first updateProxy call and is
 * filled from the outer fields on every call after that. Edits flow the other way through the
 * panel's listeners, which write straight into the outer public fields and settingName. Renaming
 * through setName goes through the active-object delegate and then refreshes the registered
 * proxies.
 */
package onyx.cutters.roland;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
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
import onyx.framework.utils.LayoutUtil;

@LanguageResourceKey("cutters/roland")
public class RolandCutJobSetting extends AbstractCutterSetting
{

	/**
	 * The min and max fields are used only as spinner bounds when a panel is built; nothing clamps
	 * the public value fields against them.
	 */
	private int forceMin;

	private int forceMax;

	public int forceValue;

	private int speedMin;

	private int speedMax;

	public int speedValue;

	private double offsetMin;

	private double offsetMax;

	public double offsetValue;

	/**
	 * Only 1, 2 and 3 select a specific radio button; any other value is shown as normal.
	 */
	public int vacSelection; // normal (0), strong(1), weak(2), or percent(3)

	public int vacPercentValue;

	private int vacPercentMin;

	private int vacPercentMax;

	// constructors
	public RolandCutJobSetting()
	{
		super();
		initTransients();
		settingName = getString("default");
		forceMin = 1;
		forceMax = 300;
		forceValue = 60;
		speedMin = 1;
		speedMax = 100;
		speedValue = 30;
		offsetMin = 0.0;
		offsetMax = 1.5;
		offsetValue = 0.25;
		vacPercentMin = 0;
		vacPercentMax = 100;
		vacPercentValue = 50;
	}

	/**
	 * Calls this() first so the name, offset and vacuum defaults are set, then overrides force and
	 * speed. Each value must lie within its own min and max: SpinnerNumberModel throws
	 * IllegalArgumentException otherwise, so a bad triple fails later when a panel is built, not
	 * here.
	 */
	public RolandCutJobSetting(int force_min, int force_max, int force_val, int speed_min, int speed_max, int speed_val)
	{
		this();
		forceMin = force_min;
		forceMax = force_max;
		forceValue = force_val;
		speedMin = speed_min;
		speedMax = speed_max;
		speedValue = speed_val;
	}

	/**
	 * Sets the name of this settings object.
	 * 
	 * @param name
	 *            the new name to set for these settings
	 */
	public void setName(final String name)
	{
		// When the delegate queues the message, this call does nothing more and the queued message
		// re-enters setName later. When it is not queued, the name is stored and the proxies are
		// updated directly.
		if (activeDelegate.queueActiveMethod(new IActiveMessage()
		{
			public void performAction()
			{
				setName(name);
			}
		}))
		{
		}
		else
		{
			settingName = name;
			proxyManager.updateProxies();
		}
	}

	@SuppressWarnings("unused")
	public JComponent createProxy(UIProperty property, UIType proxyType)
	{
		// The property and type arguments are ignored, so every call creates and registers a
		// separate panel of the same kind.
		return proxyManager.addProxy(new ConfigurationProxy());
	}

	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy
	{
		/**
		 * Guards the one-time component construction in updateProxy.
		 */
		boolean constructed;

		JSpinner offsetSpinner;

		SpinnerNumberModel offsetModel;

		JSpinner forceSpinner;

		SpinnerNumberModel forceModel;

		JSpinner speedSpinner;

		SpinnerNumberModel speedModel;

		JSpinner vacPercentSpinner;

		SpinnerNumberModel vacPercentModel;

		JTextField nameField;

		/**
		 * Makes focusGained select the name text only on the first focus, so later clicks can
		 * place the caret normally.
		 */
		private boolean firstTime;

		/**
		 * True while updateProxy pushes field values into the models, so stateChanged ignores the
		 * change events this causes instead of writing them back.
		 */
		private boolean updating;

		private JRadioButton vacNormal;

		private JRadioButton vacStrong;

		private JRadioButton vacWeak;

		private JRadioButton vacPercent;

		ConfigurationProxy()
		{
			constructed = false;
			firstTime = true;
		}

		public JComponent getComponent()
		{
			return this;
		}

		public void updateProxy(@SuppressWarnings("unused") Object data)
		{
			updating = true;
			if (constructed == false)
			{
				setLayout(new BorderLayout());
				setOpaque(false);
				JPanel sub;

				// name label
				JLabel label = new JLabel(getString("name"));

				// name field
				nameField = new JTextField();
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);

				// name panel
				JPanel panel = new JPanel();
				panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
				panel.add(label);
				panel.add(Box.createHorizontalStrut(5));
				panel.add(nameField);

				// offset label
				label = new JLabel(getString("offset"));

				// offset spinner
				offsetModel = new SpinnerNumberModel(offsetValue, offsetMin, offsetMax, 1);
				offsetSpinner = new JSpinner(offsetModel);
				offsetSpinner.addChangeListener(this);

				// force label
				JLabel forceLabel = new JLabel(getString("force"));

				// force spinner
				forceModel = new SpinnerNumberModel(forceValue, forceMin, forceMax, 1);
				forceSpinner = new JSpinner(forceModel);
				forceSpinner.addChangeListener(this);

				// speed label
				JLabel speedLabel = new JLabel(getString("speed"));

				// speed spinner
				speedModel = new SpinnerNumberModel(speedValue, speedMin, speedMax, 1);
				speedSpinner = new JSpinner(speedModel);
				speedSpinner.addChangeListener(this);

				// vacuum percent spinner
				vacPercentModel = new SpinnerNumberModel(vacPercentValue, vacPercentMin, vacPercentMax, 1);
				vacPercentSpinner = new JSpinner(vacPercentModel);
				vacPercentSpinner.addChangeListener(this);
				// The percentage can be edited only while the percent mode (3) is selected;
				// actionPerformed keeps this in step afterwards.
				vacPercentSpinner.setEnabled(vacSelection == 3);

				// make all label sizes the same
				java.awt.Dimension pref = label.getPreferredSize();
				pref.width = Math.max(pref.width, label.getPreferredSize().width);
				label.setPreferredSize(pref);
				label.setMinimumSize(pref);
				label.setMaximumSize(pref);
				label.setSize(pref);
				forceLabel.setPreferredSize(pref);
				forceLabel.setMinimumSize(pref);
				forceLabel.setMaximumSize(pref);
				forceLabel.setSize(pref);
				speedLabel.setPreferredSize(pref);
				speedLabel.setMinimumSize(pref);
				speedLabel.setMaximumSize(pref);
				speedLabel.setSize(pref);

				// make all spinner sizes the same
				pref = forceSpinner.getPreferredSize();
				pref.width = Math.max(pref.width, speedSpinner.getPreferredSize().width);
				offsetSpinner.setPreferredSize(pref);
				offsetSpinner.setMinimumSize(pref);
				offsetSpinner.setMaximumSize(pref);
				offsetSpinner.setSize(pref);
				forceSpinner.setPreferredSize(pref);
				forceSpinner.setMinimumSize(pref);
				forceSpinner.setMaximumSize(pref);
				forceSpinner.setSize(pref);
				speedSpinner.setPreferredSize(pref);
				speedSpinner.setMinimumSize(pref);
				speedSpinner.setMaximumSize(pref);
				speedSpinner.setSize(pref);

				// offset panel
				JPanel offPanel = new JPanel();
				offPanel.setLayout(new BoxLayout(offPanel, BoxLayout.X_AXIS));
				offPanel.add(label);
				offPanel.add(Box.createHorizontalStrut(5));
				offPanel.add(offsetSpinner);
				offPanel.add(Box.createHorizontalGlue());

				// force panel
				JPanel forcePanel = new JPanel();
				forcePanel.setLayout(new BoxLayout(forcePanel, BoxLayout.X_AXIS));
				forcePanel.add(forceLabel);
				forcePanel.add(Box.createHorizontalStrut(5));
				forcePanel.add(forceSpinner);
				forcePanel.add(Box.createHorizontalGlue());

				// speed panel
				JPanel speedPanel = new JPanel();
				speedPanel.setLayout(new BoxLayout(speedPanel, BoxLayout.X_AXIS));
				speedPanel.add(speedLabel);
				speedPanel.add(Box.createHorizontalStrut(5));
				speedPanel.add(speedSpinner);
				speedPanel.add(Box.createHorizontalGlue());

				// vacuum panel
				sub = new JPanel();
				sub.setBorder(getTitledBorder(getString("vacuum")));
				sub.setLayout(new SpringLayout());
				sub.setOpaque(false);

				vacNormal = new JRadioButton(getString("vacuum_normal"));
				vacStrong = new JRadioButton(getString("vacuum_strong"));
				vacWeak = new JRadioButton(getString("vacuum_weak"));
				vacPercent = new JRadioButton(getString("vacuum_percent"));

				sub.add(vacNormal);
				sub.add(vacStrong);
				sub.add(vacWeak);
				sub.add(vacPercent);
				sub.add(vacPercentSpinner);

				ButtonGroup vacBtns = new ButtonGroup();
				vacBtns.add(vacNormal);
				vacBtns.add(vacStrong);
				vacBtns.add(vacWeak);
				vacBtns.add(vacPercent);

				// set up listeners for vacuum buttons
				vacNormal.addActionListener(this);
				vacStrong.addActionListener(this);
				vacWeak.addActionListener(this);
				vacPercent.addActionListener(this);

				// select the current vacuum setting
				vacNormal.setSelected(true);
				if (vacSelection == 1)
					vacStrong.setSelected(true);
				else if (vacSelection == 2)
					vacWeak.setSelected(true);
				else if (vacSelection == 3)
					vacPercent.setSelected(true);

				// sub holds five components, one for each of the five rows requested here in a
				// single column.
				LayoutUtil.makeCompactGrid(sub, 5, 1, 5, 5, 3, 3);

				// settings panel
				JPanel settingsPanel = new JPanel();
				settingsPanel.setLayout(new BoxLayout(settingsPanel, BoxLayout.Y_AXIS));
				Border border = BorderFactory.createEmptyBorder(5, 5, 5, 5);
				settingsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(getString("settings")), border));
				settingsPanel.add(Box.createVerticalGlue());
				settingsPanel.add(offPanel);
				settingsPanel.add(Box.createVerticalGlue());
				settingsPanel.add(forcePanel);
				settingsPanel.add(Box.createVerticalStrut(5));
				settingsPanel.add(speedPanel);
				settingsPanel.add(Box.createVerticalGlue());
				settingsPanel.add(sub);
				settingsPanel.add(Box.createVerticalGlue());

				// layout
				add(panel, BorderLayout.NORTH);
				add(settingsPanel, BorderLayout.CENTER);

				constructed = true;
			}

			// now update values
			nameField.setText(settingName);
			forceModel.setValue(forceValue);
			speedModel.setValue(speedValue);
			offsetModel.setValue(offsetValue);
			vacPercentModel.setValue(vacPercentValue);

			updating = false;
		} // updateProxy

		public void focusGained(@SuppressWarnings("unused") FocusEvent e)
		{
			if (firstTime)
			{
				nameField.selectAll();
				firstTime = false;
			}
		}

		public void focusLost(@SuppressWarnings("unused") FocusEvent e)
		{
		}

		/**
		 * Shared by all four radio buttons; the mode is read from whichever button is selected,
		 * and the final else maps the percent button to 3.
		 */
		public void actionPerformed(@SuppressWarnings("unused") ActionEvent e)
		{
			if (vacNormal.isSelected())
				vacSelection = 0;
			else if (vacStrong.isSelected())
				vacSelection = 1;
			else if (vacWeak.isSelected())
				vacSelection = 2;
			else
				vacSelection = 3;

			vacPercentSpinner.setEnabled(vacSelection == 3);
		}

		public void stateChanged(@SuppressWarnings("unused") ChangeEvent e)
		{
			// Ignores the events caused by updateProxy.
			if (updating) return;

			// The source is checked against each spinner, and only the matching field is updated
			// from its model.
			if (e.getSource() == forceSpinner)
				forceValue = ((Integer) forceModel.getValue()).intValue();
			else if (e.getSource() == speedSpinner)
				speedValue = ((Integer) speedModel.getValue()).intValue();
			else if (e.getSource() == offsetSpinner)
				offsetValue = ((Double) offsetModel.getValue()).doubleValue();
			else if (e.getSource() == vacPercentSpinner)
				vacPercentValue = ((Integer) vacPercentModel.getValue()).intValue();
		}

		private Border getTitledBorder(String title)
		{
			// Produces a lowered etched border with the title and a 5-pixel inner padding.
			return BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), title), BorderFactory
					.createEmptyBorder(5, 5, 5, 5));
		}

		/**
		 * A document listener that keeps the setting name in sync with the name field.
		 */
		private class LabelListener implements DocumentListener
		{
			/**
			 * Sets the setting name from the name field.
			 * 
			 * @param de
			 *            the document event that triggered this method
			 */
			public void insertUpdate(@SuppressWarnings("unused") DocumentEvent de)
			{
				// Every insertion, removal or attribute change copies the whole field text into
				// settingName. This bypasses the active-object queue and the proxy refresh that
				// setName uses.
				settingName = nameField.getText();
			}

			/**
			 * Sets the setting name from the name field.
			 * 
			 * @param de
			 *            the document event that triggered this method
			 */
			public void removeUpdate(@SuppressWarnings("unused") DocumentEvent de)
			{
				settingName = nameField.getText();
			}

			/**
			 * Sets the setting name from the name field.
			 * 
			 * @param de
			 *            the document event that triggered this method
			 */
			public void changedUpdate(@SuppressWarnings("unused") DocumentEvent de)
			{
				settingName = nameField.getText();
			}
		} // end private class LabelListener implements DocumentListener()

	}

	private String getString(String key)
	{
		// getClass() is the runtime class, so a subclass looks up these keys under its own class.
		return ResourceProvider.Factory.getInstance().getString(getClass(), key);
	}
}
