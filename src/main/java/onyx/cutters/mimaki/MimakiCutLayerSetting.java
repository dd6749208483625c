/*
 * Holds one layer's cutter setting and builds the Swing panel that edits it; the setting is a
 * named list of HPGL settings plus a manual mark alignment flag. The flag changes only through
 * setManualMarkDetect, which defers itself through the active delegate and then refreshes every
 * registered proxy. The name is written straight from the panel's text field. The panel reads the
 * HPGL list only when it is first built, so settings added later get no row in it.
 */
package onyx.cutters.mimaki;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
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

public class MimakiCutLayerSetting extends AbstractCutterSetting {
	/**
	 * Holds the HPGL objects passed to the list constructor: addAll copies the references, so the
	 * objects themselves are shared.
	 */
	private LinkedList<HPGLSetting> settings;
	
	/**
	 * Indicates whether the user has selected manual mark alignment
	 */
	private boolean manualMarkDetect;
	
	public MimakiCutLayerSetting() {
		// This call runs before settings is assigned, so the null check in initTransients makes it
		// touch only the superclass state.
		initTransients();
		settings = new LinkedList<HPGLSetting>();
		settingName = MimakiCutter.getString("default");
		
		// New layers start with manual alignment on, so doSoftwareMarkDetect returns false until
		// the box is cleared.
		manualMarkDetect = true;
	}
	
	public MimakiCutLayerSetting(LinkedList<HPGLSetting> settings) {
		this();
		this.settings.addAll(settings);
	}
	
	public void initTransients() {
		super.initTransients();
		
		if (settings == null)
			return;
		
		for (HPGLSetting hs : settings)
			hs.initTransients();
	}

	/*----------------------------------------------------------------------------------
	 * Encapsulated Transactional Methods
	 *----------------------------------------------------------------------------------*/
	
	private void setManualMarkDetect(final boolean d) {
		// When the delegate queues the call (returns true), the method returns at once and the
		// queued message calls it again later; only the call that is not queued stores the value
		// and refreshes the proxies.
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setManualMarkDetect(d);
			}
		})) return;
		
		manualMarkDetect = d;
		
		// Refreshes each proxy registered through createProxy, so open panels show the new value.
		proxyManager.updateProxies();
	}
	
	/*----------------------------------------------------------------------------------
	 * Getters
	 *----------------------------------------------------------------------------------*/
	
	public Collection<HPGLSetting> getSettings() {
		return settings;
	}
	
	/**
	 * Returns true if the software should do the mark detection
	 * @return true unless manual mark alignment is selected
	 */
	public boolean doSoftwareMarkDetect() {
		return !manualMarkDetect;
	}
		
	/*----------------------------------------------------------------------------------
	 * UI Proxy Creators
	 *----------------------------------------------------------------------------------*/
	
	public JComponent createProxy(UIProperty p, UIType type) {
		// Only the configuration property yields a registered proxy; any other property gets a
		// plain empty panel that is never added to the proxy manager.
		if (p == ICutterSetting.CONFIGURATION_UI) {
			return proxyManager.addProxy(new ConfigurationProxy());
		}
		
		return new JPanel();
	}
	
	/*======================================================================================
	 * PROXIES
	 *======================================================================================*/

	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, IVisualProxy {
		
		/**
		 * constructed makes the components get built once, and firstTime limits select-all to the
		 * first focus.
		 */
		boolean constructed = false;
		JTextField nameField;
		boolean firstTime = true;
		/**
		 * While true, actionPerformed ignores events, so events raised during updateProxy do not
		 * write back into the setting.
		 */
		private boolean updating = false;
		private JCheckBox manualMarkDetectChk;
		
		public ConfigurationProxy() {
			// Building goes through the same path as later refreshes; the message object is never
			// read.
			updateProxy(new Object());
		}

		public JComponent getComponent() {
			return this;
		}

		public void updateProxy(Object message) {
			updating = true;
			
			// Later calls skip this block and only copy the name into the field.
			if (!constructed) {
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setAlignmentX(CENTER_ALIGNMENT);
				
				JLabel l = new JLabel(MimakiCutter.getString("name"));
				nameField = new JTextField();
				// Every edit copies the whole text into settingName; so does the setText at the
				// end of updateProxy, which writes back the same value.
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);
				
				JPanel sub = new JPanel();
				sub.setLayout(new BoxLayout(sub, BoxLayout.X_AXIS));
				sub.add(l);
				sub.add(Box.createHorizontalStrut(5));
				sub.add(nameField);
				add(sub);
				
				add(Box.createVerticalStrut(10));
				
				JPanel p = new JPanel();
				p.setLayout(new SpringLayout());
				
				int numRows = 0;
				// Settings that are not user configurable get no row, and numRows counts only the
				// rows actually added.
				for (HPGLSetting hs : settings) {
					if (!hs.isUserConfigurable())
						continue;
					
					JLabel name = new JLabel();					
					JComponent c = null;
					
					name.setText(hs.getName());
					c = hs.createProxy(HPGLSetting.CONFIGURATION_UI, null);
					
					if (c instanceof JComponent)
						c.setOpaque(false);
					
					p.add(name);
					p.add(c);
					
					numRows++;
				}
				
				manualMarkDetectChk = new JCheckBox();
				manualMarkDetectChk.addActionListener(this);
				p.add(new JLabel(MimakiCutter.getString("manual_alignment")));
				p.add(manualMarkDetectChk);
				manualMarkDetectChk.setSelected(manualMarkDetect);
				numRows++;
				
				// Lays p out as numRows rows of two columns, label then editor; numRows must match
				// the pairs added. For example, two configurable HPGL settings plus the checkbox
				// give three rows.
				LayoutUtil.makeCompactGrid(p, numRows, 2, 5, 5, 3, 3);
				p.setOpaque(false);
				
				JPanel c = new JPanel();
				c.setOpaque(false);
				c.setLayout(new BoxLayout(c, BoxLayout.X_AXIS));
				c.add(Box.createHorizontalGlue());
				c.add(p);
				c.add(Box.createHorizontalGlue());
				
				// Fixes the grid and the name field to the larger preferred width; for example, a
				// grid of 300 px and a field of 120 px both become 300 px wide.
				int maxWidth = Math.max(p.getPreferredSize().width, nameField.getPreferredSize().width);
				Dimension d = p.getPreferredSize();
				d.width = maxWidth;
				p.setSize(d);
				p.setMaximumSize(d);
				p.setMinimumSize(d);
				
				d = nameField.getPreferredSize();
				d.width = maxWidth;
				nameField.setSize(d);
				nameField.setMaximumSize(d);
				nameField.setMinimumSize(d);
				
				add(c);				
				
				constructed = true;
			}
			
			nameField.setText(settingName);
			updating = false;
		}

		public void actionPerformed(ActionEvent e) {
			if (updating)
				return;
			
			if (e.getSource() == manualMarkDetectChk) {
				setManualMarkDetect(manualMarkDetectChk.isSelected());
			}
		}

		public void focusGained(FocusEvent arg0) {
			if (firstTime) {
				nameField.selectAll();
				firstTime = false;
			}
		}

		public void focusLost(FocusEvent arg0) {
			
			
		}
		
		private class LabelListener implements DocumentListener {
			public void insertUpdate(DocumentEvent arg0) {

				settingName = nameField.getText();
			}

			public void removeUpdate(DocumentEvent arg0) {
				settingName = nameField.getText();
			}

			public void changedUpdate(DocumentEvent arg0) {
				settingName = nameField.getText();
			}
		}
	}
}
