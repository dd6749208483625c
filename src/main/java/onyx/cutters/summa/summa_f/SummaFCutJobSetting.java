/*
 * Holds one cut-job setting (name, speed, offset, tool index and vacuum mode) and supplies a Swing
 * panel for editing it. The panel is an inner proxy registered with proxyManager and is built on
 * its first updateProxy call; later calls copy the name, speed and offset back into its widgets.
 * Widget listeners write edits straight into this object's fields, while setName goes through the
 * active delegate and then refreshes every proxy. An updating flag stops spinner events from
 * writing back while updateProxy is setting values.
 */
package onyx.cutters.summa.summa_f;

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
import javax.swing.JComboBox;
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

@LanguageResourceKey("cutters/summa")
public class SummaFCutJobSetting extends AbstractCutterSetting
{	
	/**
	 * The value must lie within min..max, because SpinnerNumberModel rejects an out-of-range value
	 * when the panel is built.
	 */
	private int speedMin;
	private int speedMax;
	public int speedValue;
	
	/**
	 * Offset bounds and value are doubles, so the offset spinner model holds Double values.
	 */
	private double offsetMin;
	private double offsetMax;
	public double offsetValue;
	
	/**
	 * vacSelection is 0, 1 or 2 as set by the vacuum buttons; toolSelected is an index into the
	 * tool combo's item list.
	 */
	public int vacSelection, toolSelected;
	public boolean cuttingTool;

	public SummaFCutJobSetting()
	{
		initTransients();
		settingName = getString("default");
		
		speedMin = 1;
		speedMax = 100;
		speedValue = 30;
		
		offsetMin = 0;
		offsetMax = 1.5;
		offsetValue = 0.25;
	}
	
	/**
	 * The first three arguments are ignored. After the default setup only the speed range and
	 * value are replaced, so the offset stays 0 to 1.5 at 0.25. Arguments (0, 0, 0, 5, 50, 60) put
	 * the value above its maximum, which fails when the speed spinner model is created.
	 */
	public SummaFCutJobSetting(int ignored1, int ignored2, int ignored3, int speedMin, int speedMax, int speedValue)
	{
		this();
		
		this.speedMin = speedMin;
		this.speedMax = speedMax;
		this.speedValue = speedValue;
		
	}
	
	public void setName(final String name)
	{
		// When the active delegate queues the message, this call returns at once and the rename
		// happens when the message later calls setName; only a call that is not queued stores the
		// name and refreshes the proxies.
		if (activeDelegate.queueActiveMethod(new IActiveMessage()
				{
					public void performAction()
					{
						setName(name);
					}
				}))
			return;

		this.settingName = name;
		proxyManager.updateProxies();
	}
	
	/**
	 * Both arguments are ignored; each call adds a new panel to proxyManager, so several panels
	 * can show the same setting.
	 */
	public JComponent createProxy(UIProperty forKey, UIType type)
	{
		return proxyManager.addProxy(new ConfigurationProxy());
	}
	
	
	private String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
	}

	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, 
															   IVisualProxy
	{
		/**
		 * constructed marks that the widgets exist; updating is true while updateProxy copies
		 * field values into them.
		 */
		boolean constructed = false;
		JSpinner offsetSpinner, speedSpinner;
		SpinnerNumberModel offsetModel, speedModel;
		JTextField nameField;
		private boolean firstTime = true;
		private boolean updating;
		private JRadioButton vacNormal;
		private JRadioButton vacReverse;
		private JRadioButton vacOff;
		private JComboBox toolCombo;

		public JComponent getComponent()
		{
			return this;
		}
		
		public void updateProxy(Object forData)
		{
			updating = true;

			// The widgets are built once, on the first update; later calls skip straight to
			// copying values.
			if (!constructed)
			{
				this.setLayout(new BorderLayout());
				setOpaque(false);
				
				JLabel nameLabel = new JLabel(getString("name"));
				nameField = new JTextField();
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);
				
				JPanel northPanel = new JPanel();
				northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.X_AXIS));
				northPanel.add(nameLabel);
				northPanel.add(Box.createHorizontalStrut(5));
				northPanel.add(nameField);
				
				// tool selection widgets
				JLabel toolLabel = new JLabel("Tool");
				
				toolCombo = new JComboBox();
				toolCombo.setEditable(false);
				toolCombo.addItem("Pen");  //0
				toolCombo.addItem("Drag Knife");  //1
				toolCombo.addItem("Cut Out Knife");
				toolCombo.addItem("Kiss Cutting Knife");
				toolCombo.addItem("Creasing Wheel");
				toolCombo.addItem("Oscillating knife");
				toolCombo.addItem("V-Cut 45");
				toolCombo.addItem("V-Cut 30");
				toolCombo.addItem("V-cut 22.5");
				toolCombo.addItem("V-Cut 15");
				toolCombo.addItem("V-Cut 0"); //10
				toolCombo.addItem("Router");
				
				// The stored index is applied before the listener is added, so this initial
				// selection produces no action event.
				toolCombo.setSelectedIndex(toolSelected);
				toolCombo.addActionListener(this);			
				
				// spinner widgets
				JLabel offsetLabel = new JLabel(getString("offset"));
				// Built from a double value, so getValue returns Double; the speed model below is
				// built from ints and returns Integer, matching the casts in stateChanged.
				offsetModel = new SpinnerNumberModel(offsetValue, offsetMin, offsetMax, 1);
				offsetSpinner = new JSpinner(offsetModel);
				offsetSpinner.addChangeListener(this);
								
				JLabel speedLabel = new JLabel(getString("speed"));
				speedModel = new SpinnerNumberModel(speedValue, speedMin, speedMax, 1);
				speedSpinner = new JSpinner(speedModel);
				speedSpinner.addChangeListener(this);				
		
				// The speed label takes the offset label's size and the offset spinner takes the
				// speed spinner's size, so both rows line up.
				Dimension preferredSize = offsetLabel.getPreferredSize();
				preferredSize.width = Math.max(preferredSize.width, offsetLabel.getPreferredSize().width);
				offsetLabel.setPreferredSize(preferredSize);
				offsetLabel.setMinimumSize(preferredSize);
				offsetLabel.setMaximumSize(preferredSize);
				offsetLabel.setSize(preferredSize);
				
				speedLabel.setPreferredSize(preferredSize);
				speedLabel.setMinimumSize(preferredSize);
				speedLabel.setMaximumSize(preferredSize);
				speedLabel.setSize(preferredSize);
					
				preferredSize = speedSpinner.getPreferredSize();
				preferredSize.width = Math.max(preferredSize.width, speedSpinner.getPreferredSize().width);
				
				offsetSpinner.setPreferredSize(preferredSize);
				offsetSpinner.setMinimumSize(preferredSize);
				offsetSpinner.setMaximumSize(preferredSize);
				offsetSpinner.setSize(preferredSize);
				
				speedSpinner.setPreferredSize(preferredSize);
				speedSpinner.setMinimumSize(preferredSize);
				speedSpinner.setMaximumSize(preferredSize);
				speedSpinner.setSize(preferredSize);

				JPanel offsetPanel = new JPanel();
				offsetPanel.setLayout(new BoxLayout(offsetPanel, BoxLayout.X_AXIS));
				// This row holds the tool label and combo, not an offset control.
				offsetPanel.add(toolLabel);
				offsetPanel.add(Box.createHorizontalStrut(5));
				offsetPanel.add(toolCombo);
				offsetPanel.add(Box.createHorizontalGlue());
				
				JPanel offsetSpinPanel = new JPanel();
				offsetSpinPanel.setLayout(new BoxLayout(offsetSpinPanel, BoxLayout.X_AXIS));
				offsetSpinPanel.add(offsetLabel);
				offsetSpinPanel.add(Box.createHorizontalStrut(5));
				offsetSpinPanel.add(offsetSpinner);
				offsetSpinPanel.add(Box.createHorizontalGlue());
				
				JPanel speedSpinPanel = new JPanel();
				speedSpinPanel.setLayout(new BoxLayout(speedSpinPanel, BoxLayout.X_AXIS));
				speedSpinPanel.add(speedLabel);
				speedSpinPanel.add(Box.createHorizontalStrut(5));
				speedSpinPanel.add(speedSpinner);
				speedSpinPanel.add(Box.createHorizontalGlue());
								
				// Vacuum settings
				JPanel vacPanel = new JPanel();
				vacPanel.setBorder(getTitledBorder(getString("vacuum")));
				vacPanel.setLayout(new SpringLayout());
				vacPanel.setOpaque(false);
				
				vacNormal = new JRadioButton(getString("vacuum_normal"));
				vacReverse = new JRadioButton(getString("vacuum_reverse"));
				vacOff = new JRadioButton(getString("vacuum_off"));
				
				vacPanel.add(vacNormal);
				vacPanel.add(vacReverse);
				vacPanel.add(vacOff);
								
				ButtonGroup bgroup = new ButtonGroup();
	    		bgroup.add(vacNormal);
	    		bgroup.add(vacReverse);
	    		bgroup.add(vacOff);	    	

	    		vacNormal.addActionListener(this);
				vacReverse.addActionListener(this);
				vacOff.addActionListener(this);
	    		
	    		// Normal is selected first as the default; vacSelection 1 or 2 then moves the
	    		// selection, and any other value, such as 3, leaves normal selected.
	    		vacNormal.setSelected(true);
	    		if(vacSelection == 1)
	    			vacReverse.setSelected(true);
	    		else if (vacSelection == 2)
	    			vacOff.setSelected(true);
	   		    				
				LayoutUtil.makeCompactGrid(vacPanel, 3, 1, 5, 5, 3, 3);			


				JPanel centerPanel = new JPanel();
				centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
				Border bb = BorderFactory.createEmptyBorder(5, 5, 5, 5);
				centerPanel.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(getString("settings")), bb));
				centerPanel.add(Box.createVerticalGlue());
				// The tool, offset, speed and vacuum rows are placed in that order.
				centerPanel.add(offsetPanel);
				centerPanel.add(offsetSpinPanel);
				centerPanel.add(speedSpinPanel);
				centerPanel.add(vacPanel);
				centerPanel.add(Box.createVerticalGlue());
				
				add(northPanel, BorderLayout.NORTH);
				add(centerPanel, BorderLayout.CENTER);
				
				constructed = true;
			}

			// Each update copies name, speed and offset; the tool combo and vacuum buttons are set
			// only when built, from toolSelected and vacSelection. setText also fires
			// LabelListener, which ends with the same text stored back in settingName.
			nameField.setText(settingName);
			speedModel.setValue(speedValue);
			offsetModel.setValue(offsetValue);

			updating = false;
		}
		
		public void focusGained(FocusEvent e)
		{
			// Selects the whole name only on the first focus gain of this panel, so the default
			// name can be typed over; later focus changes leave the selection alone.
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
		 * toolCombo stores its index; the vacuum radio buttons store 0 (normal), 1 (reverse) or
		 * 2 (off) in vacSelection.
		 */
		public void actionPerformed(ActionEvent e)
		{   
			if (e.getSource() == toolCombo)
			{
				toolSelected = this.toolCombo.getSelectedIndex();
				return;
			}
			if (e.getSource() == vacNormal)
				vacSelection = 0;
			else if (e.getSource() == vacReverse)
				vacSelection = 1;
			else if (e.getSource() == vacOff)
				vacSelection = 2;
		}
		
		public void stateChanged(ChangeEvent e)
		{
			if (updating) // no crazy update loops, please
				return;
				
			// The casts hold because each model keeps the number type it was built with; each
			// branch stores the spinner's new value in the matching public field.
			if (e.getSource() == speedSpinner)
			{
				speedValue = ((Integer) speedModel.getValue()).intValue();
				return;
			}

			if (e.getSource() == offsetSpinner)
			{
				offsetValue = ((Double) offsetModel.getValue()).doubleValue();
				return;
			}
		
		}
		
		/**
		 * Lowered etched border with the given title, padded by 5 pixels on each side inside.
		 */
		private Border getTitledBorder(String title)
		{
			return BorderFactory.createCompoundBorder(
					new TitledBorder(
						BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
						title),
					BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}
		
		
		/**
		 * Copies the text into settingName on every edit, bypassing setName, so no message is
		 * queued and other proxies are not refreshed.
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
