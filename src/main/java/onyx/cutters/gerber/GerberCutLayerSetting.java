/*
 * Keeps a named cutter setting built from GSPGL features, GSPGL settings and one chosen tool, and
 * offers a Swing panel for editing the name and the tool. The public constructor copies the
 * supplied collections into private lists. createProxy registers a ConfigurationProxy with
 * proxyManager, and that proxy creates its widgets on the first updateProxy call and loads the
 * current name and tool into them. A combo-box pick travels through setSelectedTool, which may
 * queue itself on the active-object delegate before storing the tool and refreshing the proxies,
 * while edits in the name field go straight into settingName.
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
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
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

public class GerberCutLayerSetting extends AbstractCutterSetting {
	private LinkedList<GSPGLFeature> features;
	private LinkedList<GSPGLSetting> settings;
	private LinkedList<GSPGLTool> supportedTools;
	/**
	 * Assigned by the constructor and by setSelectedTool; nothing here checks that it belongs to
	 * supportedTools.
	 */
	private GSPGLTool selectedTool;
	
	/**
	 * When this is null, setName and setSelectedTool run immediately on the calling thread instead
	 * of being offered to a delegate.
	 */
	private IActiveObjectDelegate activeDelegate;
	
	/**
	 * Creates the empty lists that the public constructor fills.
	 */
	private GerberCutLayerSetting() {
		// Called before the lists below are created, so initTransients sees features and settings
		// as null and its null checks skip both.
		initTransients();
		
		features = new LinkedList<GSPGLFeature>();
		settings = new LinkedList<GSPGLSetting>();
		supportedTools = new LinkedList<GSPGLTool>();
	}
	
	public GerberCutLayerSetting(Collection<GSPGLFeature> featureList, Collection<GSPGLSetting> settingList, Collection<GSPGLTool> toolList, GSPGLTool selectedTool) {
		this();

		// Each new setting begins under the localized string for the key "default".
		settingName = OdysseyCutter.getString("default");
		// Elements go into this object's own lists, so later changes to the caller's collections
		// do not show here; a null argument makes addAll throw NullPointerException.
		features.addAll(featureList);
		settings.addAll(settingList);
		supportedTools.addAll(toolList);
		this.selectedTool = selectedTool;
	}
	
	/**
	 * Restores the base class's transient state and then that of every feature and setting,
	 * skipping a list that is still null.
	 */
	@Override
	public void initTransients() {
		super.initTransients();
		
		if (features != null) {
			for (GSPGLFeature feature : features)
				feature.initTransients();
		}
		
		if (settings != null) {
			for (GSPGLSetting setting : settings)
				setting.initTransients();
		}
	}
	
	/**
	 * If queueActiveMethod accepts the call, the same setName is re-run later by the active object
	 * and this call returns at once. Only the call that is not queued, the re-run one or, with no
	 * delegate, this one, stores the name and refreshes the proxies.
	 */
	public void setName(final String name) {
		if (activeDelegate != null && activeDelegate.queueActiveMethod(new IActiveMessage() { public void performAction() { setName(name); } }))
			return;
		
		settingName = name;
		
		proxyManager.updateProxies();
	}
	
	/**
	 * Only CONFIGURATION_UI yields a live view, a ConfigurationProxy registered with proxyManager
	 * so that setName and setSelectedTool refresh it; any other property gets a new empty JPanel
	 * that is never registered. The type argument is not used.
	 */
	public JComponent createProxy(UIProperty property, UIType type) {
		if (property == ICutterSetting.CONFIGURATION_UI)
			return proxyManager.addProxy(new ConfigurationProxy());
		
		return new JPanel();
	}
	
	/**
	 * These getters hand out the internal lists themselves, so changes made by a caller change
	 * this setting.
	 */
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
	 * Same queue-then-return pattern as setName; only the call that is not queued assigns the
	 * tool and refreshes views, and with no delegate that is this call.
	 */
	private void setSelectedTool(final GSPGLTool tool) {
		if (activeDelegate != null && activeDelegate.queueActiveMethod(new IActiveMessage() { public void performAction() { setSelectedTool(tool); } }))
			return;
		
		selectedTool = tool;
		
		proxyManager.updateProxies();
	}
	
	/**
	 * nameField and toolComboBox are null until the first updateProxy call builds them.
	 */
	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, IVisualProxy {
		/**
		 * Set after initializeUI has run, so the widgets are built only once.
		 */
		boolean constructed = false;
		/**
		 * True while updateProxy pushes values into the widgets; actionPerformed drops any event
		 * raised during that window.
		 */
		boolean updating = false;

		JTextField nameField;
		JComboBox toolComboBox;
		
		/**
		 * Makes select-all happen only the first time the name field gains focus.
		 */
		boolean firstTime = true;

		/**
		 * toString gives the text shown in the list, and equals compares the wrapped tools, so a
		 * new wrapper passed to setSelectedItem picks the matching entry already present.
		 */
		private class ToolComboEntry {
			public GSPGLTool tool;
			
			public ToolComboEntry(GSPGLTool tool) {
				this.tool = tool;
			}
			
			public String toString() {
				return tool.getName();
			}
			
			public boolean equals(Object obj) {
				if (obj instanceof ToolComboEntry)
					return this.tool.equals(((ToolComboEntry)obj).tool);
				return false;
			}
			
			/**
			 * Hashes the wrapped tool to stay consistent with equals, and returns 0 for a null
			 * tool.
			 */
			public int hashCode() {
				return (tool == null)?0:tool.hashCode();
			}
		}
		
		public ConfigurationProxy() {

		}
		
		public JComponent getComponent() {
			return this;
		}
		
		/**
		 * The value argument is unused; the name and tool come directly from the outer setting.
		 */
		public void updateProxy(Object value) {
			// Set first because setSelectedItem below fires an ActionEvent, which would otherwise
			// reach setSelectedTool and refresh every proxy again.
			updating = true;
			
			if (!constructed) {
				initializeUI();
				
				constructed = true;
			}
			
			// setText also triggers LabelListener, which stores the same text back into
			// settingName.
			nameField.setText(GerberCutLayerSetting.this.settingName);
			// If no entry equals the stored tool, JComboBox keeps its current selection.
			toolComboBox.setSelectedItem(new ToolComboEntry(GerberCutLayerSetting.this.selectedTool));
			
			updating = false;
		}
		
		/**
		 * Stacks the name row, the tool row and a row that holds the settings and features panels
		 * side by side, with glue above and below to keep the block centred.
		 */
		private void initializeUI() {
			this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			
			JLabel label = new JLabel(OdysseyCutter.getString("name"));
			
			nameField = new JTextField();
			// Each edit of the text reaches settingName through LabelListener.
			nameField.getDocument().addDocumentListener(new LabelListener());
			nameField.addFocusListener(this);
			
			JPanel labelPanel = new JPanel();
			labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
			labelPanel.add(label);
			labelPanel.add(Box.createHorizontalStrut(5));
			labelPanel.add(nameField);

			// Also creates toolComboBox, which updateProxy uses as soon as initializeUI returns.
			JPanel toolPanel = getToolsPanel();
			JPanel settingsPanel = getSettingsPanel();
			
			JPanel featuresPanel = getFeaturesPanel();

			JPanel lowerPanel = new JPanel();
			lowerPanel.setLayout(new BoxLayout(lowerPanel, BoxLayout.X_AXIS));
			lowerPanel.add(Box.createHorizontalGlue());
			lowerPanel.add(settingsPanel);
			lowerPanel.add(Box.createHorizontalStrut(5));
			lowerPanel.add(featuresPanel);
			lowerPanel.add(Box.createHorizontalGlue());
			
			this.add(Box.createVerticalGlue());
			this.add(labelPanel);
			this.add(Box.createVerticalStrut(10));
			this.add(toolPanel);
			this.add(Box.createVerticalStrut(5));
			this.add(lowerPanel);
			this.add(Box.createVerticalGlue());
		}
		
		/**
		 * The listener is added before the items. Any selection event raised while the list is
		 * filled happens during updateProxy, when updating is true, so it is ignored.
		 */
		private JPanel getToolsPanel() {
			toolComboBox = new JComboBox();
			toolComboBox.addActionListener(this);
			
			for (GSPGLTool tool : supportedTools) {
				toolComboBox.addItem(new ToolComboEntry(tool));
			}
			
			JPanel panel = new JPanel();
			panel.setBorder(getEtchedBorder());
			panel.setOpaque(false);
			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
			
			panel.add(Box.createHorizontalGlue());
			panel.add(new JLabel(OdysseyCutter.getString("gerbercuttersetting_selected_tool")));
			panel.add(Box.createHorizontalStrut(5));
			panel.add(toolComboBox);
			panel.add(Box.createHorizontalGlue());
			
			return panel;
		}
		
		/**
		 * One grid row per user-configurable setting: its name, the control it creates for
		 * DMPLSetting.CONFIGURATION_UI, and its units. Settings that are not user-configurable are
		 * left out.
		 */
		private JPanel getSettingsPanel() {
			JPanel mainPanel = new JPanel();
			mainPanel.setBorder(getTitledBorder(OdysseyCutter.getString("settings")));
			mainPanel.setLayout(new SpringLayout());

			int numRows = 0;
			for (GSPGLSetting setting : settings) {
				if (setting.isUserConfigurable()) {
					JLabel name = new JLabel();
					JLabel units = null;
					JComponent control = null;

					name.setText(setting.getName());
					control = setting.createProxy(DMPLSetting.CONFIGURATION_UI, null);
					(units = new JLabel()).setText(setting.getUnits());
					if (control instanceof JComponent)
						control.setOpaque(false);
					
					mainPanel.add(name);
					mainPanel.add(control);
					mainPanel.add(units);
					
					numRows++;
				}
			}
			
			// numRows counts only the rows added, so the grid matches the child count; with 5
			// settings of which 2 are configurable, the grid is 2 rows by 3 columns over 6
			// children.
			LayoutUtil.makeCompactGrid(mainPanel, numRows, 3, 5, 5, 3, 3);

			return mainPanel;
		}
		
		/**
		 * One row per feature, holding its name label, a 5-pixel strut and the feature's
		 * configuration control, with glue at the bottom. features must not be empty, because
		 * labels.getFirst throws NoSuchElementException on an empty list.
		 */
		private JPanel getFeaturesPanel() {
			JPanel mainPanel = new JPanel();
			mainPanel.setBorder(getTitledBorder(OdysseyCutter.getString("features")));
			
			mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
			
			LinkedList<JLabel> labels = new LinkedList<JLabel>();
			LinkedList<JComponent> components = new LinkedList<JComponent>();
			
			JPanel panel = null;
			
			for (GSPGLFeature feature : features) {
				panel = new JPanel();
				panel.setOpaque(false);
				panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
				JLabel label = new JLabel(feature.getName());
				
				labels.add(label);
				
				JComponent control = feature.<JComponent>createProxy(GSPGLFeature.CONFIGURATION_UI, UIType.UI_NORMAL);
				components.add(control);

				panel.add(label);
				panel.add(Box.createHorizontalStrut(5));
				panel.add(control);
				
				mainPanel.add(panel);
			}
			
			// Give all feature labels the width of the widest one
			Dimension dim = labels.getFirst().getPreferredSize();
			
			// Example: preferred widths of 30, 48 and 71 leave dim.width at 71, and the height
			// stays that of the first label.
			for (JLabel label : labels)
				dim.width = Math.max(dim.width, label.getPreferredSize().width);
			
			// Setting the minimum, maximum and preferred sizes to the same value keeps BoxLayout
			// from resizing any label, so the controls start at the same x in each row.
			for (JLabel label : labels) {
				label.setSize(dim);
				label.setMinimumSize(dim);
				label.setMaximumSize(dim);
				label.setPreferredSize(dim);
			}
			
			mainPanel.add(Box.createVerticalGlue());
			return mainPanel;
		}
		
		/**
		 * Selects the whole name only on the first focus, so the default text can be replaced by
		 * typing.
		 */
		public void focusGained(FocusEvent e) {
			if (firstTime) {
				nameField.selectAll();
				firstTime = false;
			}
		}
		
		public void focusLost(FocusEvent e) {}
		
		/**
		 * An etched frame with a title and 5 pixels of inner padding on each side; getEtchedBorder
		 * below is the same frame without a title.
		 */
		private Border getTitledBorder(String title) {
			return BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(BevelBorder.LOWERED), title), BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}
		
		private Border getEtchedBorder() {
			return BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(BevelBorder.LOWERED), BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}
		
		/**
		 * A user's choice hands the wrapped tool to setSelectedTool, which stores it and refreshes
		 * every registered proxy, this one included.
		 */
		public void actionPerformed(ActionEvent e) {
			if (updating) return;
			
			if (e.getSource() == toolComboBox) {
				setSelectedTool(((ToolComboEntry)toolComboBox.getSelectedItem()).tool);
			}
		}
		
		/**
		 * Copies the field text into settingName on every kind of change without going through
		 * setName, so nothing is queued on the delegate and other proxies are not refreshed.
		 */
		private class LabelListener implements DocumentListener {
			public void insertUpdate(DocumentEvent evt) {
				settingName = nameField.getText();
			}
	
			public void removeUpdate(DocumentEvent evt) {
				settingName = nameField.getText();
			}
	
			public void changedUpdate(DocumentEvent evt) {
				settingName = nameField.getText();
			}
		}
	}
}
