/*
 * Holds the settings for one cut job: a named list of HPGL settings plus adjustment bounds, and a
 * Swing panel for editing them. For CONFIGURATION_UI, createProxy registers a ConfigurationProxy
 * with proxyManager. That proxy builds its layout once, on its first updateProxy call: a name
 * field bound to settingName and a two-column grid holding each user-configurable HPGL setting's
 * own proxy. Later updateProxy calls only refresh the name field. Both setters first offer
 * themselves to activeDelegate; they change state and refresh every proxy only when
 * queueActiveMethod returns false.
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

public class GCCCutJobSetting extends AbstractCutterSetting {
	
	public LinkedList<HPGLSetting> settings;
	
	/**
	 * initTransients runs before settings is assigned, so its null check skips the child loop
	 * here. The defaults are a range of -100 to 100 in steps of 1, and the name "Default".
	 */
	public GCCCutJobSetting(){
		super();
		initTransients();
		adjustmentMin = -100;
		adjustmentMax = 100;
		adjustmentIncrement = 1;
		settings = new LinkedList<HPGLSetting>();
		this.settingName = "Default";
	}
	
	/**
	 * Adds the given elements to this object's own list, so later additions or removals in the
	 * caller's list do not reach it; the HPGLSetting objects themselves are shared.
	 */
	public GCCCutJobSetting(LinkedList<HPGLSetting> settings){
		this();
		
		this.settings.addAll(settings);
	}
	
	/**
	 * Resets the superclass's transient state, then each child setting's. The null guard covers
	 * the call from the constructor, which runs before the list exists.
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
	 * Returns the live list, not a copy, so callers can change what this setting holds.
	 */
	public Collection<HPGLSetting> getSettings(){
		return settings;
	}
	
	public int adjustment;
	
	/**
	 * Only CONFIGURATION_UI gets a proxy registered for updateProxies; any other property gets an
	 * empty, unregistered panel.
	 */
	public JComponent createProxy(UIProperty property, UIType type) {
		
		if (property == ICutterSetting.CONFIGURATION_UI) {
			return proxyManager.addProxy(new ConfigurationProxy());
		}
		
		return new JPanel();
	}
	
	private class ConfigurationProxy extends JPanel implements FocusListener, ChangeListener, IVisualProxy{

		/**
		 * Guards the one-time build, so repeated updateProxy calls don't add the components again.
		 */
		boolean constructed = false;
		JTextField nameField;
		boolean firstTime = true;

		

		/**
		 * Builds the full panel straight away; updateProxy ignores its argument.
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
				
				// Only user-configurable settings get a row, and userSettings counts them so the
				// grid's row count matches the label and proxy pairs added.
				for (HPGLSetting setting : settings){
					
					if (setting.isUserConfigurable()){
						JLabel nameBox = new JLabel();
						JSpinner spinner = null;
						nameBox.setText(setting.getName());
						JComponent proxy = setting.createProxy(HPGLSetting.CONFIGURATION_UI,  null);
						
						if (proxy instanceof JComponent){
							proxy.setOpaque(false);
							Dimension d = proxy.getMinimumSize();
							// Widens the proxy's minimum width tenfold, e.g. 20 px becomes 200 px.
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
				
				// Pins the grid and the name field to the wider of their two preferred widths so
				// they line up. For example, a 300 px grid and a 120 px field both become 300 px
				// wide, each keeping its own height.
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
			
			// Runs on every updateProxy call. setText fires LabelListener, which writes the same
			// text back into settingName.
			nameField.setText(settingName);
		}
		
		/**
		 * Copies each edit of the name field into settingName straight away, without waiting for
		 * focus loss.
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
		 * Selects the whole name only on the first focus, so the "Default" text can be typed over.
		 */
		public void focusGained(FocusEvent e) {
			
			if (firstTime){
				nameField.selectAll();
				firstTime = false;
			}
		}

		public void focusLost(FocusEvent e) {}
	}
	
	
	/**
	 * If queueActiveMethod accepts the message, this call returns and the work runs later as a
	 * repeat call. The value is stored and the proxies refreshed only on a call where
	 * queueActiveMethod returns false.
	 */
	private void setAdjustment(final int adjustment){
		
		if (this.activeDelegate.queueActiveMethod(new IActiveMessage(){
			public void performAction() {
				GCCCutJobSetting.this.setAdjustment(adjustment);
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
	 * Same queueing pattern as setAdjustment. The three values are stored as given, with no check
	 * between them, and then every registered proxy is refreshed.
	 */
	public void setAdjustmentConstraints(final int min, final int max, final int increment){
		
		if (this.activeDelegate.queueActiveMethod(new IActiveMessage(){
			public void performAction() {
				GCCCutJobSetting.this.setAdjustmentConstraints(min, max, increment);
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
