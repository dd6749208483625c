/*
 * Defines the per-job setting for Roland GR cutters, which holds only a name and shows a panel to
 * edit it. Each proxy from createProxy builds its name field once inside updateProxy and then
 * loads settingName into it. Typing in the field writes the text straight into settingName through
 * LabelListener. setName instead goes through the active-object queue and asks proxyManager to
 * refresh its proxies.
 */
package onyx.cutters.roland.gr;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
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

@LanguageResourceKey("cutters/roland")
public class RolandGRCutJobSetting  extends AbstractCutterSetting  {	

	public RolandGRCutJobSetting(){
		initTransients();
		
		settingName = getString("default");
	}
	
	public void setName(final String name){
		// A call that queueActiveMethod accepts returns at once; the queued performAction repeats
		// the call, and only a call it declines changes the name.
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setName(name);
			}
		}))
			return;
		
		settingName = name;
		proxyManager.updateProxies();
	}
	
	public JComponent createProxy(UIProperty property, UIType type){
		return proxyManager.addProxy(new ConfigurationProxy());
	}
	
	private String getString(String key){
		return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
	}
	
	private class ConfigurationProxy extends JPanel 
		implements 	ActionListener,
					FocusListener,
					ChangeListener,
					IVisualProxy{
		
		boolean constructed = false;		

		JSpinner vacPercentSpinner;
		SpinnerNumberModel vacPercentModel;
		
		JTextField nameField;
		
		/**
		 * Ensures the text is selected only on the first focus gain of this proxy, so later focus
		 * changes leave the caret where the user put it.
		 */
		private boolean firstTime = true;

		private boolean updating;

		/**
		 * Copies the whole field text into settingName on every document change, so the setting
		 * follows each keystroke without going through setName. None of these methods check the
		 * updating flag.
		 */
		private class LabelListener implements DocumentListener  {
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
		
		@Override
		public JComponent getComponent() {
			return this;
		}
		
		public void updateProxy(Object object) {
			updating = true;
			if (!constructed){
				setLayout(new BorderLayout());		
				setOpaque(false);
				
				//make the Name panel
				JLabel nameLabel = new JLabel(getString("name"));

				nameField = new JTextField();
				// The listener is attached before the first setText below, so that initial fill
				// also fires it.
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);
				
				JPanel namePanel = new JPanel();
				namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
				
				namePanel.add(nameLabel);
				namePanel.add(Box.createHorizontalStrut(5));
				namePanel.add(nameField);
				
				// The titled settings panel holds only vertical glue; the name row sits above it
				// in the NORTH position.
				JPanel mainPanel = new JPanel();
				mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
				Border emptyBorder = BorderFactory.createEmptyBorder(5,5,5,5);
				mainPanel.setBorder(BorderFactory.createCompoundBorder(
											BorderFactory.createTitledBorder(getString("settings")),
											emptyBorder));
		
				mainPanel.add(Box.createVerticalGlue());
		
				add(namePanel, BorderLayout.NORTH);
				add(mainPanel, BorderLayout.CENTER);
				
				constructed = true;
			}
			// setText replaces the document's contents, and LabelListener writes each intermediate
			// text into settingName. The last event leaves settingName equal to the text set here.
			nameField.setText(settingName);
			
			updating = false;
		}
		
		public void focusGained(FocusEvent e) {
			if (firstTime){
				nameField.selectAll();
				firstTime = false;
			}
		}
		
		public void focusLost(FocusEvent e) {
		}
		
		public void actionPerformed(ActionEvent e) {	
		}
		
		public void stateChanged(ChangeEvent e) {
			if (updating)
				return;
		}
		
		private Border getTitledBorder(String heading){
			return BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED) , heading),
											BorderFactory.createEmptyBorder(5,5,5,5));
		}
	}
}
