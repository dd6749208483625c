/*
 * Holds the cut and perforation parameters for one cutter layer setting and edits them through a
 * Swing panel. The outer class owns the values and their bounds, and each `createProxy` call
 * registers a new `ConfigurationProxy` with `proxyManager`. A proxy builds its widgets lazily on
 * its first `updateProxy`. After that, each `updateProxy` copies the outer fields into the
 * widgets. The proxy's listeners write user edits straight back into the same fields, so every
 * proxy reads and writes the one shared set of values.
 */
package onyx.cutters.roland.gr;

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
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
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

/**
 * Stores each parameter as a min/max/value triple. The min and max bound the spinner models, and
 * the value is what the spinner edits. Radio and checkbox choices are kept as plain booleans.
 */
@LanguageResourceKey("cutters/roland")
public class RolandGRCutLayerSetting extends AbstractCutterSetting
{
	/**
	 * Bounds are only set in the constructor. The models built in `updateProxy` take value, min
	 * and max from these fields, so the spinner range follows them.
	 */
	private int halfForceMin;
	private int halfForceMax;
	/**
	 * Public, and also overwritten by the proxy's `stateChanged` whenever the matching spinner
	 * changes outside an update pass.
	 */
	public int halfForceValue;
	private int halfLengthMin;
	private int halfLengthMax;
	public int halfLengthValue;
	private int deepLengthMin;
	private int deepLengthMax;
	public int deepLengthValue;
	private int forceMin;
	private int forceMax;
	public int forceValue;
	private int speedMin;
	private int speedMax;
	public int speedValue;
	/**
	 * Offset is the only double triple. Its model therefore yields `Double` values, while every
	 * other model yields `Integer` values.
	 */
	private double offsetMin;
	private double offsetMax;
	public double offsetValue;
	/**
	 * True selects the perf radio and makes the perf checkbox and the three perf spinners
	 * editable. False selects the cut radio.
	 */
	public boolean perfLayer;
	/**
	 * While true, the offset, force and speed spinners and labels are disabled.
	 * `deviceSettingsPerf` does the same for the three perf spinners.
	 */
	public boolean deviceSettingsCut;
	public boolean deviceSettingsPerf;
	
	/**
	 * Every default value lies inside its bounds, for example force 60 in 1..300 and offset 0.25
	 * in 0..1.5. `SpinnerNumberModel` throws `IllegalArgumentException` when its value is outside
	 * min..max, so a proxy's first `updateProxy` would fail if a value were moved out of range
	 * first.
	 */
	public RolandGRCutLayerSetting()
	{
		// `initTransients` runs before anything else. After it, the name is read from the
		// localized resource under the key "default".
		initTransients();
		this.settingName = getString("default");
		this.halfForceMin = 1;
        this.halfForceMax = 80;
        this.halfForceValue = 1;
        this.halfLengthMin = 1;
        this.halfLengthMax = 1200;
        this.halfLengthValue = 5;
        this.deepLengthMin = 1;
        this.deepLengthMax = 1200;
        this.deepLengthValue = 200;
        this.forceMin = 1;
        this.forceMax = 300;
        this.forceValue = 60;
        this.speedMin = 1;
        this.speedMax = 100;
        this.speedValue = 30;
        this.offsetMin = 0;
        this.offsetMax = 1.5;
        this.offsetValue = 0.25;
        this.perfLayer = false;
        this.deviceSettingsCut = true;
        this.deviceSettingsPerf = true;
	}
	
	/**
	 * When `queueActiveMethod` accepts the message, this call returns without changing anything.
	 * The queued `performAction` later calls `setName` again with the same name. Only a call that
	 * is not queued stores the name and refreshes the proxies.
	 */
	public void setName(final String name)
	{
		if (activeDelegate.queueActiveMethod(new IActiveMessage()
				{
					public void performAction()
					{
						setName(name);
					}
				}))
			return;
		// `updateProxies` makes open panels pick up the new name. Their `nameField` is rewritten
		// in `updateProxy`.
		settingName = name;
		proxyManager.updateProxies();
	}
	
	/**
	 * Both `prop` and `intent` are ignored. Each call builds a separate panel, registers it, and
	 * returns what `addProxy` returns.
	 */
	public JComponent createProxy(UIProperty prop, UIType intent)
	{
		return proxyManager.addProxy(new ConfigurationProxy());
	}
	
	/**
	 * Looks up the key through the shared `ResourceProvider`, using the runtime class of this
	 * setting.
	 */
	private String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(getClass(), key);
	}
	
	/**
	 * Acts as its own listener for the radios, checkboxes, spinners and name focus. Each listener
	 * maps the event source back to one outer field.
	 */
	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy
	{
		boolean constructed = false;
		JSpinner halfLengthSpinner;
		SpinnerNumberModel halfLengthModel;
		JSpinner halfForceSpinner;
		SpinnerNumberModel halfForceModel;
		JSpinner deepLengthSpinner;
		SpinnerNumberModel deepLengthModel;
		JSpinner offsetSpinner;
		SpinnerNumberModel offsetModel;
		JSpinner forceSpinner;
		SpinnerNumberModel forceModel;
		JSpinner speedSpinner;
		SpinnerNumberModel speedModel;
		JLabel halfLengthLabel;
		JLabel halfForceLabel;
		JLabel deepLengthLabel;
		JLabel offsetLabel;
		JLabel forceLabel;
		JLabel speedLabel;
		JLabel deviceSettingsCutLabel;
		JLabel deviceSettingsPerfLabel;
		JCheckBox deviceSettingsCutCheck;
		JCheckBox deviceSettingsPerfCheck;
		JTextField nameField;
		/**
		 * Per proxy, so each panel selects its name text on its own first focus.
		 */
		private boolean firstTime = true;
		/**
		 * Set for the whole of `updateProxy`. Calling `setValue` on a model makes its spinner fire
		 * a change event, and `stateChanged` ignores those events while this flag is set.
		 */
		private boolean updating = false;
		private JRadioButton cutLayerRadio;
		private JRadioButton perfLayerRadio;
		
		public JComponent getComponent()
		{
			return this;
		}
		
		/**
		 * The first call builds the whole widget tree and sets `constructed`. Every call,
		 * including the first, then pushes the current outer values and enable states into the
		 * widgets.
		 */
		public void updateProxy(Object params)
		{
			updating = true;
			if (!constructed)
			{
				this.setLayout(new BorderLayout());
				this.setOpaque(false);
				
				JLabel l = new JLabel(getString("name"));
				nameField = new JTextField();
				// The document listener copies every edit of the text into `settingName`.
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);
				JPanel labelPanel = new JPanel();
				labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
				labelPanel.add(l);
				labelPanel.add(Box.createHorizontalStrut(5));
				labelPanel.add(nameField);
				
				halfLengthLabel = new JLabel(getString("halflength"));
				// Built from int arguments, so the model holds `Integer` values. `stateChanged`
				// casts to `Integer` for this and the other int models.
				halfLengthModel = new SpinnerNumberModel(halfLengthValue, halfLengthMin, halfLengthMax, 1);
				halfLengthSpinner = new JSpinner(halfLengthModel);
				halfLengthSpinner.addChangeListener(this);
				halfForceLabel = new JLabel(getString("halfforce"));
				halfForceModel = new SpinnerNumberModel(halfForceValue, halfForceMin, halfForceMax, 1);
				halfForceSpinner = new JSpinner(halfForceModel);
				halfForceSpinner.addChangeListener(this);
				deepLengthLabel = new JLabel(getString("deeplength"));
				deepLengthModel = new SpinnerNumberModel(deepLengthValue, deepLengthMin, deepLengthMax, 1);
				deepLengthSpinner = new JSpinner(deepLengthModel);
				deepLengthSpinner.addChangeListener(this);
				offsetLabel = new JLabel(getString("offset"));
				// Step 1.0 with bounds 0..1.5. From 0.25 the up arrow gives 1.25. From 1.25 the
				// next value, 2.25, exceeds the maximum, so the model returns null and the value
				// stays.
				offsetModel = new SpinnerNumberModel(offsetValue, offsetMin, offsetMax, 1.0);
				offsetSpinner = new JSpinner(offsetModel);
				offsetSpinner.addChangeListener(this);
				forceLabel = new JLabel(getString("force"));
				forceModel = new SpinnerNumberModel(forceValue, forceMin, forceMax, 1);
				forceSpinner = new JSpinner(forceModel);
				forceSpinner.addChangeListener(this);
				speedLabel = new JLabel(getString("speed"));
				speedModel = new SpinnerNumberModel(speedValue, speedMin, speedMax, 1);
				speedSpinner = new JSpinner(speedModel);
				speedSpinner.addChangeListener(this);
				deviceSettingsCutLabel = new JLabel(getString("device_settings"));
				deviceSettingsPerfLabel = new JLabel(getString("device_settings"));
				
				// All six parameter labels and the cut radio get the same fixed size, taken from
				// the deep-length label. This lines up the spinner columns in both panes.
				Dimension minimumSize = deepLengthLabel.getPreferredSize();
				minimumSize.width = Math.max(minimumSize.width, deepLengthLabel.getPreferredSize().width);
				halfLengthLabel.setPreferredSize(minimumSize);
				halfLengthLabel.setMinimumSize(minimumSize);
				halfLengthLabel.setMaximumSize(minimumSize);
				halfLengthLabel.setSize(minimumSize);
				halfForceLabel.setPreferredSize(minimumSize);
				halfForceLabel.setMinimumSize(minimumSize);
				halfForceLabel.setMaximumSize(minimumSize);
				halfForceLabel.setSize(minimumSize);
				deepLengthLabel.setPreferredSize(minimumSize);
				deepLengthLabel.setMinimumSize(minimumSize);
				deepLengthLabel.setMaximumSize(minimumSize);
				deepLengthLabel.setSize(minimumSize);
				offsetLabel.setPreferredSize(minimumSize);
				offsetLabel.setMinimumSize(minimumSize);
				offsetLabel.setMaximumSize(minimumSize);
				offsetLabel.setSize(minimumSize);
				forceLabel.setPreferredSize(minimumSize);
				forceLabel.setMinimumSize(minimumSize);
				forceLabel.setMaximumSize(minimumSize);
				forceLabel.setSize(minimumSize);
				speedLabel.setPreferredSize(minimumSize);
				speedLabel.setMinimumSize(minimumSize);
				speedLabel.setMaximumSize(minimumSize);
				speedLabel.setSize(minimumSize);
				cutLayerRadio = new JRadioButton(getString("cut"));
				cutLayerRadio.setSize(minimumSize);
				cutLayerRadio.setPreferredSize(minimumSize);
				cutLayerRadio.setMinimumSize(minimumSize);
				cutLayerRadio.setMaximumSize(minimumSize);
				cutLayerRadio.setAlignmentX(LEFT_ALIGNMENT);
				perfLayerRadio = new JRadioButton(getString("perf"));
				perfLayerRadio.setAlignmentX(LEFT_ALIGNMENT);
				
				// Spinners are sized the same way from the deep-length spinner, so the spinners
				// have equal widths.
				minimumSize = deepLengthSpinner.getPreferredSize();
				minimumSize.width = Math.max(minimumSize.width, deepLengthSpinner.getPreferredSize().width);
				halfLengthSpinner.setPreferredSize(minimumSize);
				halfLengthSpinner.setMinimumSize(minimumSize);
				halfLengthSpinner.setMaximumSize(minimumSize);
				halfLengthSpinner.setSize(minimumSize);
				halfForceSpinner.setPreferredSize(minimumSize);
				halfForceSpinner.setMinimumSize(minimumSize);
				halfForceSpinner.setMaximumSize(minimumSize);
				halfForceSpinner.setSize(minimumSize);
				deepLengthSpinner.setPreferredSize(minimumSize);
				deepLengthSpinner.setMinimumSize(minimumSize);
				deepLengthSpinner.setMaximumSize(minimumSize);
				deepLengthSpinner.setSize(minimumSize);
				offsetSpinner.setPreferredSize(minimumSize);
				offsetSpinner.setMinimumSize(minimumSize);
				offsetSpinner.setMaximumSize(minimumSize);
				offsetSpinner.setSize(minimumSize);
				forceSpinner.setPreferredSize(minimumSize);
				forceSpinner.setMinimumSize(minimumSize);
				forceSpinner.setMaximumSize(minimumSize);
				forceSpinner.setSize(minimumSize);
				speedSpinner.setPreferredSize(minimumSize);
				speedSpinner.setMinimumSize(minimumSize);
				speedSpinner.setMaximumSize(minimumSize);
				speedSpinner.setSize(minimumSize);
				
				
				
				// The checkboxes start from the stored flags and report clicks to
				// `actionPerformed`.
				deviceSettingsCutCheck = new JCheckBox();
				deviceSettingsCutCheck.setSelected(deviceSettingsCut);
				deviceSettingsCutCheck.addActionListener(this);
				deviceSettingsPerfCheck = new JCheckBox();
				deviceSettingsPerfCheck.setSelected(deviceSettingsPerf);
				deviceSettingsPerfCheck.addActionListener(this);
				
				
				
				// Each row holds a label, a 5-pixel gap and a spinner, with trailing glue so the
				// row stays left-packed.
				JPanel halfLengthPanel = new JPanel();
				halfLengthPanel.setLayout(new BoxLayout(halfLengthPanel, BoxLayout.X_AXIS));
				halfLengthPanel.add(halfLengthLabel);
				halfLengthPanel.add(Box.createHorizontalStrut(5));
				halfLengthPanel.add(halfLengthSpinner);
				halfLengthPanel.add(Box.createHorizontalGlue());
				JPanel halfForcePanel = new JPanel();
				halfForcePanel.setLayout(new BoxLayout(halfForcePanel, BoxLayout.X_AXIS));
				halfForcePanel.add(halfForceLabel);
				halfForcePanel.add(Box.createHorizontalStrut(5));
				halfForcePanel.add(halfForceSpinner);
				halfForcePanel.add(Box.createHorizontalGlue());
				JPanel deepLengthPanel = new JPanel();
				deepLengthPanel.setLayout(new BoxLayout(deepLengthPanel, BoxLayout.X_AXIS));
				deepLengthPanel.add(deepLengthLabel);
				deepLengthPanel.add(Box.createHorizontalStrut(5));
				deepLengthPanel.add(deepLengthSpinner);
				deepLengthPanel.add(Box.createHorizontalGlue());
				JPanel offsetPanel = new JPanel();
				offsetPanel.setLayout(new BoxLayout(offsetPanel, BoxLayout.X_AXIS));
				offsetPanel.add(offsetLabel);
				offsetPanel.add(Box.createHorizontalStrut(5));
				offsetPanel.add(offsetSpinner);
				offsetPanel.add(Box.createHorizontalGlue());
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
				// The device-settings rows put the checkbox before the label. Both rows use the
				// same "device_settings" text.
				JPanel deviceSettingsCutPanel = new JPanel();
				deviceSettingsCutPanel.setLayout(new BoxLayout(deviceSettingsCutPanel, BoxLayout.X_AXIS));
				deviceSettingsCutPanel.add(deviceSettingsCutCheck);
				deviceSettingsCutPanel.add(Box.createHorizontalStrut(5));
				deviceSettingsCutPanel.add(deviceSettingsCutLabel);
				deviceSettingsCutPanel.add(Box.createHorizontalGlue());
				JPanel deviceSettingsPerfPanel = new JPanel();
				deviceSettingsPerfPanel.setLayout(new BoxLayout(deviceSettingsPerfPanel, BoxLayout.X_AXIS));
				deviceSettingsPerfPanel.add(deviceSettingsPerfCheck);
				deviceSettingsPerfPanel.add(Box.createHorizontalStrut(5));
				deviceSettingsPerfPanel.add(deviceSettingsPerfLabel);
				deviceSettingsPerfPanel.add(Box.createHorizontalGlue());
				
				// The `ButtonGroup` lets only one of the two radios be selected. The initial
				// choice is taken from `perfLayer`.
				ButtonGroup group = new ButtonGroup();
				group.add(cutLayerRadio);
				group.add(perfLayerRadio);
				cutLayerRadio.addActionListener(this);
				cutLayerRadio.setSelected(!perfLayer);
				perfLayerRadio.addActionListener(this);
				perfLayerRadio.setSelected(perfLayer);
				
				
				
				// The cut pane holds the device checkbox followed by offset, force and speed.
				JPanel cutLayerSettings = new JPanel();
				cutLayerSettings.setLayout(new BoxLayout(cutLayerSettings, BoxLayout.Y_AXIS));
				Border border = BorderFactory.createEmptyBorder(5, 5, 5, 5);
				cutLayerSettings.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(""), border));
				cutLayerSettings.add(Box.createVerticalGlue());
				cutLayerSettings.add(deviceSettingsCutPanel);
				cutLayerSettings.add(Box.createVerticalGlue());
				cutLayerSettings.add(offsetPanel);
				cutLayerSettings.add(Box.createVerticalStrut(5));
				cutLayerSettings.add(forcePanel);
				cutLayerSettings.add(Box.createVerticalStrut(5));
				cutLayerSettings.add(speedPanel);
				cutLayerSettings.add(Box.createVerticalGlue());
				JPanel cutPanePanel = new JPanel();
				cutPanePanel.setLayout(new BoxLayout(cutPanePanel, BoxLayout.Y_AXIS));
				cutPanePanel.setAlignmentX(LEFT_ALIGNMENT);
				cutPanePanel.add(Box.createVerticalGlue());
				cutPanePanel.add(cutLayerRadio);
				cutPanePanel.add(Box.createVerticalStrut(5));
				cutPanePanel.add(cutLayerSettings);
				cutPanePanel.add(Box.createVerticalGlue());
				
				// The perf pane holds its own device checkbox followed by half length, half force
				// and deep length.
				JPanel perfLayerSettings = new JPanel();
				perfLayerSettings.setLayout(new BoxLayout(perfLayerSettings, BoxLayout.Y_AXIS));
				border = BorderFactory.createEmptyBorder(5, 5, 5, 5);
				perfLayerSettings.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(""), border));
				perfLayerSettings.add(Box.createVerticalGlue());
				perfLayerSettings.add(deviceSettingsPerfPanel);
				perfLayerSettings.add(Box.createVerticalGlue());
				perfLayerSettings.add(halfLengthPanel);
				perfLayerSettings.add(Box.createVerticalStrut(5));
				perfLayerSettings.add(halfForcePanel);
				perfLayerSettings.add(Box.createVerticalStrut(5));
				perfLayerSettings.add(deepLengthPanel);
				perfLayerSettings.add(Box.createVerticalGlue());
				JPanel perfPanePanel = new JPanel();
				perfPanePanel.setLayout(new BoxLayout(perfPanePanel, BoxLayout.Y_AXIS));
				perfPanePanel.setAlignmentX(LEFT_ALIGNMENT);
				perfPanePanel.add(Box.createVerticalGlue());
				perfPanePanel.add(perfLayerRadio);
				perfPanePanel.add(Box.createVerticalStrut(5));
				perfPanePanel.add(perfLayerSettings);
				perfPanePanel.add(Box.createVerticalGlue());
				
				// The two panes sit side by side under the localized "settings" title. The name
				// row goes above them in `BorderLayout.NORTH`.
				JPanel settings = new JPanel();
				settings.setLayout(new BoxLayout(settings, BoxLayout.X_AXIS));
				border = BorderFactory.createEmptyBorder(5, 5, 5, 5);
				settings.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(getString("settings")), border));
				settings.add(Box.createHorizontalGlue());
				settings.add(cutPanePanel);
				settings.add(Box.createHorizontalStrut(5));
				settings.add(perfPanePanel);
				settings.add(Box.createHorizontalGlue());
				
				add(labelPanel, BorderLayout.NORTH);
				add(settings, BorderLayout.CENTER);
				
				constructed = true;
			}
			
			// Runs on every update. `setText` also fires the `LabelListener`, which writes the
			// text back into `settingName`, because that listener does not check `updating`.
			nameField.setText(settingName);
        	halfForceModel.setValue(halfForceValue);
        	deepLengthModel.setValue(deepLengthValue);
        	halfLengthModel.setValue(halfLengthValue);
        	forceModel.setValue(forceValue);
        	speedModel.setValue(speedValue);
        	offsetModel.setValue(offsetValue);
        	// These enable rules are repeated in `actionPerformed`, and the two copies must stay
        	// the same. Example: with `perfLayer` false and `deviceSettingsCut` true, all six
        	// spinners and the perf checkbox are disabled, and the cut checkbox stays enabled.
        	deviceSettingsPerfCheck.setEnabled(perfLayer);
			deviceSettingsPerfLabel.setEnabled(perfLayer);
        	// Perf controls are enabled only when perf is chosen and its device-settings box is
        	// off. Cut controls depend only on `deviceSettingsCut`, whichever radio is selected.
        	halfLengthSpinner.setEnabled(perfLayer && !deviceSettingsPerf);
			halfForceSpinner.setEnabled(perfLayer && !deviceSettingsPerf);
			deepLengthSpinner.setEnabled(perfLayer && !deviceSettingsPerf);
			offsetSpinner.setEnabled(!deviceSettingsCut);
			forceSpinner.setEnabled(!deviceSettingsCut);
        	speedSpinner.setEnabled(!deviceSettingsCut);
        	halfLengthLabel.setEnabled(perfLayer && !deviceSettingsPerf);
			halfForceLabel.setEnabled(perfLayer && !deviceSettingsPerf);
			deepLengthLabel.setEnabled(perfLayer && !deviceSettingsPerf);
			offsetLabel.setEnabled(!deviceSettingsCut);
			forceLabel.setEnabled(!deviceSettingsCut);
        	speedLabel.setEnabled(!deviceSettingsCut);
        	
        	// Cleared last, so spinner changes made after this point update the outer fields
        	// again.
        	updating = false;
		}
		
		/**
		 * Selects the whole name once so the first typing replaces it. Later focus gains leave the
		 * caret alone.
		 */
		public void focusGained(FocusEvent e)
		{
			if (firstTime)
			{
				nameField.selectAll();
				firstTime = false;
			}
		}
		
		public void focusLost(FocusEvent e)
		{
		}
		
		/**
		 * Only the two radios and the two checkboxes are registered here. Whichever of them fired,
		 * all three flags are re-read from the widgets, so they always match what is shown.
		 */
		public void actionPerformed(ActionEvent e)
		{
			if (  e.getSource() == cutLayerRadio 
			   || e.getSource() == perfLayerRadio
			   || e.getSource() == deviceSettingsCutCheck
			   || e.getSource() == deviceSettingsPerfCheck )
			{
				perfLayer = perfLayerRadio.isSelected();
				deviceSettingsCut = deviceSettingsCutCheck.isSelected();
				deviceSettingsPerf = deviceSettingsPerfCheck.isSelected();
				// Applies the same enable rules as `updateProxy`, based on the flags just read.
				deviceSettingsPerfCheck.setEnabled(perfLayer);
				deviceSettingsPerfLabel.setEnabled(perfLayer);
				halfLengthSpinner.setEnabled(perfLayer && !deviceSettingsPerf);
				halfForceSpinner.setEnabled(perfLayer && !deviceSettingsPerf);
				deepLengthSpinner.setEnabled(perfLayer && !deviceSettingsPerf);
				offsetSpinner.setEnabled(!deviceSettingsCut);
				forceSpinner.setEnabled(!deviceSettingsCut);
				speedSpinner.setEnabled(!deviceSettingsCut);
				halfLengthLabel.setEnabled(perfLayer && !deviceSettingsPerf);
				halfForceLabel.setEnabled(perfLayer && !deviceSettingsPerf);
				deepLengthLabel.setEnabled(perfLayer && !deviceSettingsPerf);
				offsetLabel.setEnabled(!deviceSettingsCut);
				forceLabel.setEnabled(!deviceSettingsCut);
				speedLabel.setEnabled(!deviceSettingsCut);
			}
		}
		
		/**
		 * Events that come from `setValue` inside `updateProxy` are dropped. Otherwise the spinner
		 * that fired has its model value copied into its outer field.
		 */
		public void stateChanged(ChangeEvent e)
		{
			if (updating) return;
			
			if (e.getSource() == halfForceSpinner) halfForceValue = (Integer)halfForceModel.getValue();
    		else if (e.getSource() == deepLengthSpinner) deepLengthValue = (Integer)deepLengthModel.getValue();
    		else if (e.getSource() == halfLengthSpinner) halfLengthValue = (Integer)halfLengthModel.getValue();
    		else if (e.getSource() == forceSpinner) forceValue = (Integer)forceModel.getValue();
    		else if (e.getSource() == speedSpinner) speedValue = (Integer)speedModel.getValue();
    		else if (e.getSource() == offsetSpinner) offsetValue = ((Double)offsetModel.getValue()).doubleValue();
		}
		
		private Border getTitledBorder(String title)
		{
			return BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), title), BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}
		
		/**
		 * Any insert, remove or attribute change sets `settingName` to the full current text. This
		 * bypasses `setName`, so there is no queuing and no proxy refresh.
		 */
		private class LabelListener implements DocumentListener
		{
			public void insertUpdate(DocumentEvent e)
			{
				settingName = nameField.getText();
			}
			
			public void removeUpdate(DocumentEvent e)
			{
				settingName = nameField.getText();
			}
			
			public void changedUpdate(DocumentEvent e)
			{
				settingName = nameField.getText();
			}
		}
	}
}
