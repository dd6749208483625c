/*
 * Holds the settings for one cut layer: a named list of HPGL settings plus adjustment bounds, and
 * a Swing editor for them. createProxy registers a ConfigurationProxy with proxyManager when
 * CONFIGURATION_UI is requested. The proxy builds a name field and a grid of the user-configurable
 * child settings' proxies once, and later updates only reset the name text. Changes to the
 * adjustment and its bounds go through activeDelegate first and take effect, with a refresh of all
 * proxies, only when queueActiveMethod returns false.
 */
package onyx.cutters.gcc;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.core.cutter.ICutterSetting;
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

public class GCCCutLayerSetting extends AbstractCutterSetting {
	
	public LinkedList<HPGLSetting> settings;
	
	/**
	 * settings is still null when initTransients runs here, so only the superclass part takes
	 * effect. Defaults: adjustment range -100 to 100, step 1, name "Default".
	 */
	public GCCCutLayerSetting(){
		super();
		initTransients();
		adjustmentMin = -100;
		adjustmentMax = 100;
		adjustmentIncrement = 1;
		settings = new LinkedList<HPGLSetting>();
		this.settingName = "Default";
	}
	
	/**
	 * Copies the caller's element references into this object's own list; the list objects are
	 * separate, but the HPGLSetting instances are shared.
	 */
	public GCCCutLayerSetting(LinkedList<HPGLSetting> settings){
		this();
		
		this.settings.addAll(settings);
	}
	
	/**
	 * Cascades the transient reset to every child setting once the list exists. The null check is
	 * needed for the call made during construction.
	 */
	public void initTransients(){
		super.initTransients();
		if ( settings != null ) {
			for (HPGLSetting setting : settings) {
				setting.initTransients();
			}
		}
	}
	
	/**
	 * Exposes the internal list itself, so edits by callers change this setting.
	 */
	public Collection<HPGLSetting> getSettings(){
		return settings;
	}
	
	public int adjustment;
	
	/**
	 * A registered proxy is created only for CONFIGURATION_UI. Any other request gets a plain
	 * panel that updateProxies never reaches.
	 */
	public JComponent createProxy(UIProperty property, UIType type) {
		
		if (property == ICutterSetting.CONFIGURATION_UI) {
			return proxyManager.addProxy(new ConfigurationProxy());
		}
		
		return new JPanel();
	}
	
	private class ConfigurationProxy extends JPanel implements FocusListener, ChangeListener, IVisualProxy{

		/**
		 * Set after the first build so later updateProxy calls skip component creation.
		 */
		boolean constructed = false;
		JTextField nameField;
		/**
		 * Lets focusGained select the text once only; later focus leaves the caret where the user
		 * put it.
		 */
		boolean firstTime = true;

		

		/**
		 * The constructor triggers the one-time build; the Object argument has no effect.
		 */
		public ConfigurationProxy(){
			updateProxy(new Object());
		}
		
		public JComponent getComponent() {
			return this;
		}
		
		public void stateChanged(ChangeEvent e) {
			
			if (updating){
				return;
			}
		}
			
		private JSpinner adjustmentSpinner;
		private boolean updating = false;
		
		@Override
		public void updateProxy(Object data) {
			
			if (!constructed){
				
				this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setAlignmentX(CENTER_ALIGNMENT);
				
				JLabel nameLabel = new JLabel(GCCCutter.getString("name"));
				
				nameField = new JTextField();
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);
				
				JPanel textPanel = new JPanel();
				textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.X_AXIS));
				textPanel.add(nameLabel);
				textPanel.add(Box.createHorizontalStrut(5));
				textPanel.add(nameField);
				
				this.add(textPanel);
				this.add(Box.createVerticalStrut(10));
				
				JPanel center = new JPanel();
				center.setLayout(new SpringLayout());
				
				int userSettings = 0;
				
				// Each configurable child contributes a label and its own proxy, and the counter
				// gives makeCompactGrid its number of rows of 2 columns.
				for (HPGLSetting setting : settings){
					
					if (setting.isUserConfigurable()){
						JLabel nameBox = new JLabel();
						JSpinner spinner = null;
						nameBox.setText(setting.getName());
						JComponent proxy = setting.createProxy(HPGLSetting.CONFIGURATION_UI,  null);
						
						if (proxy instanceof JComponent){
							proxy.setOpaque(false);
							Dimension d = proxy.getMinimumSize();
							// Minimum width times ten: a 15 px proxy gets a 150 px minimum.
							d.width *= 10;
							proxy.setMinimumSize(d);
						}
						center.add(nameBox);
						center.add(proxy);
						userSettings++;
					}
				}
				
				LayoutUtil.makeCompactGrid(center, userSettings, 2, 5, 5, 3, 3);
				center.setOpaque(false);
				
				JPanel centerCentered = new JPanel();
				
				centerCentered.setOpaque(false);
				centerCentered.setLayout(new BoxLayout(centerCentered, BoxLayout.X_AXIS));
				centerCentered.add(Box.createHorizontalGlue());
				centerCentered.add(center);
				centerCentered.add(Box.createHorizontalGlue());
				
				// Grid and name field share the larger preferred width. For example, a 250 px grid
				// and a 400 px field both become 400 px, keeping their own heights, so the column
				// stays aligned in the vertical box.
				int width = Math.max(center.getPreferredSize().width, nameField.getPreferredSize().width);
				
				Dimension size = center.getPreferredSize();
				size.width = width;
				center.setSize(size);
				center.setMaximumSize(size);
				center.setMinimumSize(size);
				
				size = nameField.getPreferredSize();
				size.width = width;
				nameField.setSize(size);
				nameField.setMaximumSize(size);
				nameField.setMinimumSize(size);
				
				this.add(centerCentered);
				constructed = true;
			}
			
			// Reloads the name on every refresh; the document listener then stores that same text
			// back into settingName.
			nameField.setText(settingName);
		}
		
		/**
		 * Keeps settingName equal to the field text after every insert, removal or attribute
		 * change.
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

		public void focusGained(FocusEvent e) {
			
			if (firstTime){
				nameField.selectAll();
				firstTime = false;
			}
		}

		public void focusLost(FocusEvent e) {}
	}
	
	/**
	 * A true result from queueActiveMethod means the same call was queued as a message and this
	 * invocation ends. The field is written and proxies refreshed only when it returns false.
	 */
	private void setAdjustment(final int adjustment){
		
		if (this.activeDelegate.queueActiveMethod(new IActiveMessage(){
			public void performAction() {
				GCCCutLayerSetting.this.setAdjustment(adjustment);
			}
		})){
			return;
		}
		
		this.adjustment = adjustment;
		this.proxyManager.updateProxies();
	}
	
	private int adjustmentMin;
	private int adjustmentMax;
	private int adjustmentIncrement;
	
	/**
	 * Uses the same queue-or-apply rule. The bounds are stored without validation, and then all
	 * proxies are refreshed.
	 */
	public void setAdjustmentConstraints(final int min, final int max, final int increment){
		
		if (this.activeDelegate.queueActiveMethod(new IActiveMessage(){
			public void performAction() {
				GCCCutLayerSetting.this.setAdjustmentConstraints(min, max, increment);
			}
		})){
			return;
		}
		
		adjustmentMin = min;
		adjustmentMax = max;
		adjustmentIncrement = increment;
		
		this.proxyManager.updateProxies();
	}
	
	
}
