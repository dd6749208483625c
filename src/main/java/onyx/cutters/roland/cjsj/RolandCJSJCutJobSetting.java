/*
 * Holds a cut job's force, speed and cut-off-page choice together with a display name, and builds
 * a Swing panel to edit them. The panel's widgets are created on its first updateProxy call. After
 * that, each update copies the fields into the widgets, and widget events copy the user's edits
 * back into the public fields. setName goes through the active-object delegate, which may run the
 * change later, while typing in the name field writes settingName directly.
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
public class RolandCJSJCutJobSetting extends AbstractCutterSetting
{
	/**
	 * Min, max and increment set the force spinner's bounds. The value must lie between min and
	 * max, or the SpinnerNumberModel constructor throws when the panel is built.
	 */
	private int forceMin;
	private int forceMax;
	public int forceValue;
	private int forceIncrement;

	/**
	 * Speed bounds follow the same rule as force.
	 */
	private int speedMin;
	private int speedMax;
	public int speedValue;
	private int speedIncrement;

	/**
	 * Shown and edited through the cut-off check box.
	 */
	public boolean cutOffPage;
	
	public RolandCJSJCutJobSetting()
	{
		// initTransients runs first, then the default name is read from the resource key default.
		initTransients();

		settingName = getString("default");

		// Defaults are force 1 to 400 starting at 120 in steps of 1, and speed 1 to 1000 starting
		// at 500 in steps of 10.
		forceMin = 1;
		forceMax = 400;
		forceValue = 120;
		forceIncrement = 1;

		speedMin = 1;
		speedMax = 1000;
		speedValue = 500;
		speedIncrement = 10;

		cutOffPage = false;
	}
	
	public RolandCJSJCutJobSetting(int forceMin, int forceMax, int forceInc, int forceVal, int speedMin, int speedMax,
			int speedInc, int speedVal, boolean cutOffPage)
	{
		// this() runs the default setup, including initTransients and the default name, before
		// each range and value is overwritten.
		this();
		
		this.forceMin = forceMin;
		this.forceMax = forceMax;
		this.forceIncrement = forceInc;
		this.forceValue = forceVal;
		
		this.speedMin = speedMin;
		this.speedMax = speedMax;
		this.speedIncrement = speedInc;
		this.speedValue = speedVal;

		this.cutOffPage = cutOffPage;
	}
	
	public void setName(final String name)
	{

		// If the delegate accepts the message, this call returns without changing anything and the
		// same setName runs later through performAction. Otherwise the name is stored and the
		// registered proxies are refreshed.
		if (activeDelegate.queueActiveMethod(new IActiveMessage()
		{
			@Override
			public void performAction()
			{
				setName(name);
			}
		}))
		{
			return;
		}

		settingName = name;
		proxyManager.updateProxies();
	}

	@Override
	public JComponent createProxy(UIProperty property, UIType type)
	{
		// Each call registers a new panel with the proxy manager, so several panels can show the
		// same setting; property and type are not used.
		return proxyManager.addProxy(new ConfigurationProxy());
	}

	private String getString(String key)
	{
		// Keys are resolved against this class through the resource provider.
		return ResourceProvider.Factory.getInstance().getString(getClass(), key);
	}

	
	
	/**
	 * Settings panel for editing the name, force, speed and cut-off option
	 */
	private class ConfigurationProxy extends JPanel implements FocusListener, ChangeListener, IVisualProxy
	{
		/**
		 * Set once the widgets exist, so updateProxy builds them only on its first call.
		 */
		boolean constructed = false;

		JSpinner forceSpinner;
		SpinnerNumberModel forceModel;

		JSpinner speedSpinner;
		SpinnerNumberModel speedModel;
		
		JTextField nameField;
		/**
		 * Lets focusGained select the whole name only the first time the field gains focus.
		 */
		boolean firstTime = true;
		
		JCheckBox cutOffCheckBox;
		
		
		@Override
		public JComponent getComponent()
		{
			return this;
		}

		@Override
		public void updateProxy(Object context)
		{
			// updating stays true while the widgets are filled from the fields, so stateChanged
			// ignores the change events this triggers.
			updating = true;

			if (!constructed)
			{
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
				// The spinners start at the values held when the panel is first built; later
				// changes arrive through the setValue calls below.
				forceModel = new SpinnerNumberModel(forceValue, forceMin, forceMax, forceIncrement);
				forceSpinner = new JSpinner(forceModel);
				forceSpinner.addChangeListener(this);

				JLabel speedLabel = new JLabel(getString("speed"));
				speedModel = new SpinnerNumberModel(speedValue, speedMin, speedMax, speedIncrement);
				speedSpinner = new JSpinner(speedModel);
				speedSpinner.addChangeListener(this);

				// All three labels take the widest preferred width, so the spinners and the check
				// box line up in one column.
				Dimension d = forceLabel.getPreferredSize();
				d.width = Math.max(d.width, speedLabel.getPreferredSize().width);
				d.width = Math.max(d.width, cutOffLabel.getPreferredSize().width);

				forceLabel.setPreferredSize(d);
				forceLabel.setMinimumSize(d);
				forceLabel.setMaximumSize(d);
				forceLabel.setSize(d);

				speedLabel.setPreferredSize(d);
				speedLabel.setMinimumSize(d);
				speedLabel.setMaximumSize(d);
				speedLabel.setSize(d);

				cutOffLabel.setPreferredSize(d);
				cutOffLabel.setMinimumSize(d);
				cutOffLabel.setMaximumSize(d);
				cutOffLabel.setSize(d);

				// Both spinners take the wider of their two preferred widths so they match.
				Dimension s = forceSpinner.getPreferredSize();
				s.width = Math.max(s.width, speedSpinner.getPreferredSize().width);
				forceSpinner.setPreferredSize(s);
				forceSpinner.setMinimumSize(s);
				forceSpinner.setMaximumSize(s);
				forceSpinner.setSize(s);

				speedSpinner.setPreferredSize(s);
				speedSpinner.setMinimumSize(s);
				speedSpinner.setMaximumSize(s);
				speedSpinner.setSize(s);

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
				Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
				settingsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
						.createTitledBorder(getString("settings")), emptyBorder));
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
			// setText fires the document listener, which writes the same text back into
			// settingName.
			nameField.setText(settingName);
			forceModel.setValue(forceValue);
			speedModel.setValue(speedValue);
			cutOffCheckBox.setSelected(cutOffPage);
			updating = false;
		}

		@Override
		public void focusGained(FocusEvent e)
		{
			if (firstTime)
			{
				nameField.selectAll();
				firstTime = false;
			}
		}

		@Override
		public void focusLost(FocusEvent e)
		{

		}

		private boolean updating;
		
		@Override
		public void stateChanged(ChangeEvent e)
		{
			if (updating)
			{
				return;
			}

			if (e.getSource() == forceSpinner)
			{
				// The models were built from int values, so they hold Integer and this cast holds.
				forceValue = ((Integer) forceModel.getValue());
			}
			else if (e.getSource() == speedSpinner)
			{
				speedValue = ((Integer) speedModel.getValue());
			}
			else if(e.getSource() == cutOffCheckBox)
			{
				cutOffPage = cutOffCheckBox.isSelected();
			}
		}

		/**
		 * Every insert, removal or attribute change copies the whole field text into settingName,
		 * without queuing the change or refreshing other proxies.
		 */
		private class LabelListener implements DocumentListener
		{
			@Override
			public void insertUpdate(DocumentEvent e)
			{
				RolandCJSJCutJobSetting.this.settingName = nameField.getText();
			}

			@Override
			public void removeUpdate(DocumentEvent e)
			{
				RolandCJSJCutJobSetting.this.settingName = nameField.getText();
			}

			@Override
			public void changedUpdate(DocumentEvent e)
			{
				RolandCJSJCutJobSetting.this.settingName = nameField.getText();
			}
		}
	}
}
