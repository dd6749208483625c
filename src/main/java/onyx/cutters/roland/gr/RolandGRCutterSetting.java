/*
 * Holds one cutter setting's values (name, force, speed, blade offset, vacuum mode and vacuum
 * percent) and builds a Swing editor for them. createProxy registers a ConfigurationProxy with
 * proxyManager. On its first updateProxy call the proxy builds its widgets, and on every call it
 * copies the outer fields into them. Edits flow back the other way: spinner changes, radio clicks
 * and typing in the name field write straight into the outer fields. The updating flag mutes the
 * spinner listener while values are pushed in, so a refresh does not echo back into the fields.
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
public class RolandGRCutterSetting extends AbstractCutterSetting {
	/**
	 * Spinner bounds: set only in the constructor and read when a proxy first builds its models.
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
	 * Vacuum mode code: 0 normal, 1 strong, 2 weak, 3 percent; the constructor leaves it at 0, and
	 * only 3 enables the percent spinner.
	 */
	public int vacSelection;
	public int vacPercentValue;
	private int vacPercentMin;
	private int vacPercentMax;
	
	/**
	 * Defaults: force 60 in 1–300, speed 30 in 1–100, offset 0.25 in 0–1.5, vacuum percent 50 in
	 * 0–100.
	 */
	public RolandGRCutterSetting() {
		initTransients();
		settingName = getString("default");
		forceMin = 1;
		forceMax = 300;
		forceValue = 60;
		speedMin = 1;
		speedMax = 100;
		speedValue = 30;
		offsetMin = 0;
		offsetMax = 1.5;
		offsetValue = .25;
		vacPercentMin = 0;
		vacPercentMax = 100;
		vacPercentValue = 50;
	}
	
	/**
	 * When queueActiveMethod returns true, the queued message calls setName again and this call
	 * stops; only a call where it returns false stores the name and refreshes every proxy.
	 */
	public void setName(final String name) {
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setName(name);
			}
		})) return;
		
		settingName = name;
		proxyManager.updateProxies();
	}
	
	/**
	 * prop and type are ignored; each call creates and registers a fresh editor.
	 */
	public JComponent createProxy(UIProperty prop, UIType type) {
		return proxyManager.addProxy(new ConfigurationProxy());
	}
	
    @SuppressWarnings("unused")
	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy {
		/**
		 * Guards the one-time widget construction in updateProxy.
		 */
		boolean constructed = false;
		JSpinner offsetSpinner;
		SpinnerNumberModel offsetModel;
		JSpinner forceSpinner;
		SpinnerNumberModel forceModel;
		JSpinner speedSpinner;
		SpinnerNumberModel speedModel;
		JSpinner vacPercentSpinner;
		SpinnerNumberModel vacPercentModel;
		JTextField nameField;
		private boolean firstTime = true;
        /**
         * True while updateProxy pushes values into the models, so stateChanged drops the events
         * this causes.
         */
        private boolean updating;
		private JRadioButton vacNormal;
		private JRadioButton vacStrong;
		private JRadioButton vacWeak;
		private JRadioButton vacPercent;
	    
		public JComponent getComponent() {
			return this;
		}
		
        /**
         * The first call builds the layout; every call, including the first, then reloads the
         * widgets from the outer fields.
         */
        public void updateProxy(Object constraints) {
        	updating = true;
			if (!constructed) {
				this.setLayout(new BorderLayout());
				this.setOpaque(false);
				
				JLabel label = new JLabel(getString("name"));
				nameField = new JTextField();
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);
	
				JPanel inner1 = new JPanel();
				inner1.setLayout(new BoxLayout(inner1, BoxLayout.X_AXIS));
				inner1.add(label);
				inner1.add(Box.createHorizontalStrut(5));
				inner1.add(nameField);

				JLabel offsetLabel = new JLabel(getString("offset"));
				// With step 1.0 inside 0–1.5, the arrows move 0.25 to 1.25, and a further step up
				// would pass 1.5, so SpinnerNumberModel leaves the value unchanged.
				offsetModel = new SpinnerNumberModel(offsetValue, offsetMin, offsetMax, 1.);
				offsetSpinner = new JSpinner(offsetModel);
				offsetSpinner.addChangeListener(this);
				
				JLabel forceLabel = new JLabel(getString("force"));
				forceModel = new SpinnerNumberModel(forceValue, forceMin, forceMax, 1);
				forceSpinner = new JSpinner(forceModel);
				forceSpinner.addChangeListener(this);

				JLabel speedLabel = new JLabel(getString("speed"));
				speedModel = new SpinnerNumberModel(speedValue, speedMin, speedMax, 1);
				speedSpinner = new JSpinner(speedModel);
				speedSpinner.addChangeListener(this);

				vacPercentModel = new SpinnerNumberModel(vacPercentValue, vacPercentMin, vacPercentMax, 1);
				vacPercentSpinner = new JSpinner(vacPercentModel);
				vacPercentSpinner.addChangeListener(this);
				// The percent spinner is editable only in percent mode; actionPerformed keeps this
				// in step later.
				vacPercentSpinner.setEnabled(vacSelection == 3);

				// All three labels are fixed to the widest label's width, so the spinners beside
				// them start at the same x in their BoxLayout rows.
				Dimension size = offsetLabel.getPreferredSize();
				size.width = Math.max(size.width, forceLabel.getPreferredSize().width);
				size.width = Math.max(size.width, speedLabel.getPreferredSize().width);
				offsetLabel.setPreferredSize(size);
				offsetLabel.setMinimumSize(size);
				offsetLabel.setMaximumSize(size);
				offsetLabel.setSize(size);
				forceLabel.setPreferredSize(size);
				forceLabel.setMinimumSize(size);
				forceLabel.setMaximumSize(size);
				forceLabel.setSize(size);
				speedLabel.setPreferredSize(size);
				speedLabel.setMinimumSize(size);
				speedLabel.setMaximumSize(size);
				speedLabel.setSize(size);

				// The spinner size is the wider of the force and speed spinners; the offset
				// spinner's own width is not taken into account.
				size = forceSpinner.getPreferredSize();
				size.width = Math.max(size.width, speedSpinner.getPreferredSize().width);
				offsetSpinner.setPreferredSize(size);
				offsetSpinner.setMinimumSize(size);
				offsetSpinner.setMaximumSize(size);
				offsetSpinner.setSize(size);
				forceSpinner.setPreferredSize(size);
				forceSpinner.setMinimumSize(size);
				forceSpinner.setMaximumSize(size);
				forceSpinner.setSize(size);
				speedSpinner.setPreferredSize(size);
				speedSpinner.setMinimumSize(size);
				speedSpinner.setMaximumSize(size);
				speedSpinner.setSize(size);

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

				JPanel vacuumPanel = new JPanel();
				vacuumPanel.setBorder(getTitledBorder(getString("vacuum")));
				vacuumPanel.setLayout(new SpringLayout());
				vacuumPanel.setOpaque(false);
				vacNormal = new JRadioButton(getString("vacuum_normal"));
				vacStrong = new JRadioButton(getString("vacuum_strong"));
				vacWeak = new JRadioButton(getString("vacuum_weak"));
				vacPercent = new JRadioButton(getString("vacuum_percent"));
				vacuumPanel.add(vacNormal);
				vacuumPanel.add(vacStrong);
				vacuumPanel.add(vacWeak);
				vacuumPanel.add(vacPercent);
				vacuumPanel.add(vacPercentSpinner);
				ButtonGroup group = new ButtonGroup();
				group.add(vacNormal);
				group.add(vacStrong);
				group.add(vacWeak);
				group.add(vacPercent);
				vacNormal.addActionListener(this);
				vacStrong.addActionListener(this);
				vacWeak.addActionListener(this);
				vacPercent.addActionListener(this);
				// Normal is preselected, so any vacSelection other than 1–3 shows as Normal.
				vacNormal.setSelected(true);
				if (vacSelection == 1)
					vacStrong.setSelected(true);
				else if (vacSelection == 2)
					vacWeak.setSelected(true);
				else if (vacSelection == 3)
					vacPercent.setSelected(true);
				// 5 rows by 1 column, matching the five components added above.
				LayoutUtil.makeCompactGrid(vacuumPanel, 5, 1, 5, 5, 3, 3);

				//outer
				JPanel outer = new JPanel();
				outer.setLayout(new BoxLayout(outer, BoxLayout.Y_AXIS));
				Border border = BorderFactory.createEmptyBorder(5,5,5,5);
				outer.setBorder(BorderFactory.createCompoundBorder(
		    		BorderFactory.createTitledBorder(getString("settings")),
		    		border));
				outer.add(Box.createVerticalGlue());
				outer.add(offsetPanel);
				outer.add(Box.createVerticalGlue());
				outer.add(forcePanel);
				outer.add(Box.createVerticalStrut(5));
				outer.add(speedPanel);
				outer.add(Box.createVerticalGlue());
				outer.add(vacuumPanel);
				outer.add(Box.createVerticalGlue());
			
				add(inner1, BorderLayout.NORTH);
				add(outer, BorderLayout.CENTER);
				constructed = true;
		    }
				
			// Setting the text fires LabelListener, which writes the same text back into
			// settingName; updating does not block that listener.
			nameField.setText(settingName);
			forceModel.setValue(forceValue);
			speedModel.setValue(speedValue);
			offsetModel.setValue(offsetValue);
			vacPercentModel.setValue(vacPercentValue);
            updating = false;
        }
       
        public void focusGained(FocusEvent evt) {
        	// Selects the whole name only on the field's first focus, so the text can be replaced
        	// in one go.
        	if (firstTime) {
        		nameField.selectAll();
        		firstTime = false;
        	}
        }

        public void focusLost(FocusEvent evt) {}

		/**
		 * All four radios share this handler; anything that is not normal, strong or weak counts
		 * as percent (3).
		 */
		public void actionPerformed(ActionEvent e) {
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
		
		public void stateChanged(ChangeEvent e) {
			// The casts follow the model types: the int-built models return Integer, and the
			// offset model returns Double because it was built with double arguments.
			if (updating) return;
			if (e.getSource() == forceSpinner)
				forceValue = (Integer)forceModel.getValue();
			else if (e.getSource() == speedSpinner)
				speedValue = (Integer)speedModel.getValue();
			else if (e.getSource() == offsetSpinner)
				offsetValue = (Double)offsetModel.getValue();
			else if (e.getSource() == vacPercentSpinner)
				vacPercentValue = (Integer)vacPercentModel.getValue();
		}
		
	    private Border getTitledBorder(String title) {
			return BorderFactory.createCompoundBorder(
		    		new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), title),
		    		BorderFactory.createEmptyBorder(5,5,5,5));
	    }
	    
	    /**
	     * Every document change copies the whole text into settingName directly, bypassing
	     * setName, so no queueing or proxy refresh happens.
	     */
	    private class LabelListener implements DocumentListener {
	    	public void insertUpdate(DocumentEvent e) { settingName = nameField.getText(); }
	    	public void removeUpdate(DocumentEvent e) { settingName = nameField.getText(); }
	    	public void changedUpdate(DocumentEvent e) { settingName = nameField.getText(); }
	    }
	}
    
	/**
	 * Looks up localized text for this class by key through ResourceProvider.
	 */
	private String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(getClass(), key);
	}

}
