/*
 * Holds one Gerber cutter setting (a name, lists of GSPGL features and settings, the supported
 * tools and the selected tool) and builds a Swing panel for editing it. The outer methods change
 * state and then refresh every registered proxy through proxyManager. The inner ConfigurationProxy
 * builds its widgets the first time updateProxy is called and copies the state into them on each
 * later call. User edits flow back in two ways: the name field writes settingName directly, and a
 * tool chosen in the combo box goes through setSelectedTool.
 */
package onyx.cutters.gerber;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.core.cutter.ICutterSetting;
import onyx.cutters.languages.dmpl.DMPLSetting;
import onyx.cutters.languages.gspgl.GSPGLFeature;
import onyx.cutters.languages.gspgl.GSPGLSetting;
import onyx.cutters.languages.gspgl.GSPGLTool;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

/**
 * The three lists are owned by this object; their getters hand out the live lists rather than
 * copies.
 */
public class GerberCutterSetting extends AbstractCutterSetting {

	private LinkedList<GSPGLFeature> features;
	private LinkedList<GSPGLSetting> settings;
	private LinkedList<GSPGLTool> supportedTools;
	private GSPGLTool selectedTool;
	
	/**
	 * When set, writes from setName and setSelectedTool may be queued as messages instead of being
	 * applied at once.
	 */
	private IActiveObjectDelegate activeDelegate;

	@SuppressWarnings("unused")
	private GerberCutterSetting() {
		super();
		initTransients();
		
		features = new LinkedList<GSPGLFeature>();
		settings = new LinkedList<GSPGLSetting>();
		supportedTools = new LinkedList<GSPGLTool>();
	}

	/**
	 * Copies the caller's collections into this object's own lists, so later changes to the
	 * caller's collections do not affect this setting; the name starts as the localized "default"
	 * string.
	 */
	public GerberCutterSetting(
			Collection<GSPGLFeature> features,
			Collection<GSPGLSetting> settings,
			Collection<GSPGLTool> tools,
			GSPGLTool selectedTool) {
		this();
		settingName = OdysseyCutter.getString("default");
		this.features.addAll(features);
		this.settings.addAll(settings);
		this.supportedTools.addAll(tools);
		this.selectedTool = selectedTool;
	}

	@Override
	public void initTransients() {
		super.initTransients();
		
		if (features != null) { for (GSPGLFeature feature : features) feature.initTransients(); }
		if (settings != null) { for (GSPGLSetting setting : settings) setting.initTransients(); }
	}

	
	public void setName(final String name) {
		// If a delegate exists and accepts the message, the method returns now, and the queued
		// message later calls setName again with the same name. Otherwise the name is stored and
		// all proxies are refreshed.
		if (activeDelegate != null && activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setName(name);
			}} )) return;
				
		this.settingName = name;		
		proxyManager.updateProxies();
	}

	/**
	 * Only CONFIGURATION_UI yields a real editor, which is registered with proxyManager so it is
	 * refreshed on later changes. Any other property gets a blank panel that is not registered,
	 * and type is ignored.
	 */
	public JComponent createProxy(UIProperty property, UIType type) {
		if (property == ICutterSetting.CONFIGURATION_UI) {
			return proxyManager.addProxy(new ConfigurationProxy());
		} else {
			return new JPanel();
		}
	}

	public Collection<GSPGLFeature> getFeatures() {
		return features;
	}

	public Collection<GSPGLSetting> getSettings() {
		return settings;
	}

	public GSPGLTool getTool() {
		return selectedTool;
	}


	/**
	 * Uses the same queue-or-apply pattern as setName; the combo box handler in ConfigurationProxy
	 * calls it.
	 */
	@SuppressWarnings("unused")
	private void setSelectedTool(final GSPGLTool tool) {
		if (activeDelegate != null && activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setSelectedTool(tool);
			}} )) return;
		
		selectedTool = tool;
		proxyManager.updateProxies();
	}

	
	/**
	 * Editing panel for the enclosing setting. It reads and writes the outer object's fields
	 * directly.
	 */
	private class ConfigurationProxy extends JPanel
	implements ActionListener, FocusListener, IVisualProxy {
		JTextField nameField;
		JComboBox toolComboBox;
		
		/**
		 * Makes focusGained select the name text only the first time the field gets focus.
		 */
		boolean firstTime = true;
		boolean constructed = false;
		/**
		 * True while updateProxy fills in the widgets, so the combo box events that this causes
		 * are not taken as user choices.
		 */
		boolean updating = false;

		
		public JComponent getComponent() {
			return this;
		}

		public void updateProxy(Object object) {
			updating = true;
			if (!constructed) {
				initializeUI();
				constructed = true;
			}
			
			nameField.setText(settingName);
			// A fresh entry is enough here because ToolComboEntry.equals compares the wrapped
			// tools, which lets the combo box match it against the entries added in getToolsPanel.
			toolComboBox.setSelectedItem(new ToolComboEntry(selectedTool));
			
			updating = false;
		}

		private void initializeUI() {
			this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

			JLabel nameLabel = new JLabel(OdysseyCutter.getString("name"));
			nameField = new JTextField();
			// Each keystroke reaches settingName through LabelListener, which bypasses setName, so
			// no delegate queuing or proxy refresh happens for typed names.
			nameField.getDocument().addDocumentListener(new LabelListener());
			nameField.addFocusListener(this);
			
			JPanel namePanel = new JPanel();
			namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
			namePanel.add(nameLabel);
			namePanel.add(Box.createHorizontalStrut(5));
			namePanel.add(nameField);
			
			JPanel toolPanel = getToolsPanel();
			JPanel settingsPanel = getSettingsPanel();
			JPanel featurePanel = getFeaturesPanel();
			
			JPanel centerPanel = new JPanel();
			centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
			centerPanel.add(Box.createHorizontalGlue());
			centerPanel.add(settingsPanel);
			centerPanel.add(Box.createHorizontalStrut(5));
			centerPanel.add(featurePanel);
			centerPanel.add(Box.createHorizontalGlue());
			
			add(Box.createVerticalGlue());
			add(namePanel);
			add(Box.createVerticalStrut(10));
			add(toolPanel);
			add(Box.createVerticalStrut(5));
			add(centerPanel);
			add(Box.createVerticalGlue());
		}

		/**
		 * Adds one entry per supported tool, in list order; listeners are attached before the
		 * items are added.
		 */
		private JPanel getToolsPanel() {
			toolComboBox = new JComboBox();
			toolComboBox.addActionListener(this);
			for (GSPGLTool tool : supportedTools) {
				toolComboBox.addItem(new ToolComboEntry(tool));
			}
			
			JPanel toolPanel = new JPanel();
			toolPanel.setBorder(getEtchedBorder());
			toolPanel.setOpaque(false);
			toolPanel.setLayout(new BoxLayout(toolPanel, BoxLayout.X_AXIS));
			toolPanel.add(Box.createHorizontalGlue());
			toolPanel.add(new JLabel(OdysseyCutter.getString("gerbercuttersetting_selected_tool")));
			toolPanel.add(Box.createHorizontalStrut(5));
			toolPanel.add(toolComboBox);
			toolPanel.add(Box.createHorizontalGlue());
			
			return toolPanel;
		}

		private JPanel getSettingsPanel() {
			JPanel settingsPanel = new JPanel();
			settingsPanel.setBorder(getTitledBorder(OdysseyCutter.getString("settings")));
			settingsPanel.setLayout(new SpringLayout());
			int rows = 0;
			// Only user-configurable settings are shown. Each adds three cells (name, its own
			// editor, units), so the count of rows matches the grid's row count. For example, four
			// configurable settings give a 4 by 3 grid.
			for (GSPGLSetting setting : settings) {
				if (setting.isUserConfigurable()) {
					JLabel settingNameLabel = new JLabel();
					JComponent proxy = null;
					JLabel settingUnitLabel = new JLabel();

					settingNameLabel.setText(setting.getName());
					// Each setting supplies its own editing component, which is placed in the
					// middle column.
					proxy = setting.createProxy(DMPLSetting.CONFIGURATION_UI, null);
					settingUnitLabel.setText(setting.getUnits());
					
					if (proxy instanceof JComponent)
						proxy.setOpaque(false);

					settingsPanel.add(settingNameLabel);
					settingsPanel.add(proxy);
					settingsPanel.add(settingUnitLabel);
					rows++;
				}
			}
			LayoutUtil.makeCompactGrid(settingsPanel, rows, 3, 5, 5, 3, 3);
			
			return settingsPanel;
		}

		/**
		 * Lays out one row per feature: a label, then the feature's own editor.
		 */
		private JPanel getFeaturesPanel() {
			JPanel featurePanel = new JPanel();
			featurePanel.setBorder(getTitledBorder(OdysseyCutter.getString("features")));
			featurePanel.setLayout(new BoxLayout(featurePanel, BoxLayout.Y_AXIS));

			LinkedList<JLabel> featureLabels = new LinkedList<JLabel>();
			LinkedList<JComponent> proxies = new LinkedList<JComponent>();
			
			JComponent proxy = null;
			for (GSPGLFeature feature : features) {
				JPanel ofPanel = new JPanel();
				ofPanel.setOpaque(false);
				ofPanel.setLayout(new BoxLayout(ofPanel, BoxLayout.X_AXIS));
				
				JLabel label = new JLabel(feature.getName());
				featureLabels.add(label);
				proxy = feature.createProxy(GSPGLFeature.CONFIGURATION_UI, UIType.UI_NORMAL);
				proxies.add(proxy);

				ofPanel.add(label);
				ofPanel.add(Box.createHorizontalStrut(5));
				ofPanel.add(proxy);
				
				featurePanel.add(ofPanel);
			}
			
			// give all feature labels the width of the widest one so the proxies line up
			Dimension maxSize = featureLabels.getFirst().getPreferredSize();
			for (JLabel label : featureLabels) {
				maxSize.width = Math.max(maxSize.width, label.getPreferredSize().width);
			}
			for (JLabel label : featureLabels) {
				label.setSize(maxSize);
				label.setMinimumSize(maxSize);
				label.setMaximumSize(maxSize);
				label.setPreferredSize(maxSize);
			}

			featurePanel.add(Box.createVerticalGlue());
			
			return featurePanel;
		}
		
		
		/**
		 * Selecting all text on first focus lets the user replace the default name by just typing.
		 */
		public void focusGained(FocusEvent e) {
			if (!firstTime) return;
			
			nameField.selectAll();
			firstTime = false;
		}
		public void focusLost(FocusEvent e) {
		}
		
		/**
		 * A lowered etched border with a title, plus 5 pixels of inner padding.
		 */
		private Border getTitledBorder(String title) {
			return BorderFactory.createCompoundBorder(
					new TitledBorder(
							BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
							title),
					BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}

		private Border getEtchedBorder() {
			return BorderFactory.createCompoundBorder(
					BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
					BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}


		
		/**
		 * All three document callbacks copy the whole field text, so insert, remove and attribute
		 * changes are treated the same way.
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


		/**
		 * Skips events fired while updateProxy is selecting the item. Without this check, every
		 * refresh would call setSelectedTool, which refreshes the proxies again.
		 */
		public void actionPerformed(ActionEvent e) {
			if (updating) return;
			
			if (e.getSource() == toolComboBox) {
				setSelectedTool(((ToolComboEntry) toolComboBox.getSelectedItem()).tool);
			}
		}
		
		
		/**
		 * Wraps a tool for the combo box, and toString gives the text shown there.
		 */
		private class ToolComboEntry {
			public GSPGLTool tool;
			
			public ToolComboEntry(GSPGLTool tool) {
				this.tool = tool;
			}
			
			@Override
			public String toString() {
				return tool.getName();
			}

			@Override
			public boolean equals(Object object) {
				// Entries are equal when their tools are equal, so the default knife shows as
				// selected only if GSPGLTool.equals treats it as the same tool as the listed one.
				if (object instanceof GerberCutterSetting.ConfigurationProxy.ToolComboEntry) {
					return tool.equals(((ToolComboEntry) object).tool);
				} else
					return false;
			}
			
			@Override
			public int hashCode() {
				// Matches equals: it hashes the wrapped tool, and a null tool hashes to 0.
				return tool == null ? 0 : tool.hashCode();
			}
		}
	}

}
