/*
 * Holds one job setting in public fields that a Swing panel reads and writes: the tool index, the
 * vacuum mode, the offset and the speed with their allowed ranges, and a name. createProxy
 * registers a ConfigurationProxy with the proxy manager. The proxy's first updateProxy call builds
 * the widgets from the current field values, and every later call only pushes the name, speed and
 * offset back into them. User edits flow the other way, through listeners that write the fields at
 * once. The updating flag keeps spinner change events from writing back while updateProxy itself
 * sets the spinner values.
 */
package onyx.cutters.summa.optiscout;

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
public class OptiSCOUTCutJobSetting extends AbstractCutterSetting
{
	/**
	 * Speed is an int in speedMin..speedMax and offset a double in offsetMin..offsetMax. The proxy
	 * builds its spinner models from these, and SpinnerNumberModel throws IllegalArgumentException
	 * when the value lies outside min..max. The second constructor stores its speed values
	 * unchecked, so a bad speedValue fails only at that point.
	 */
	private int speedMin;
	private int speedMax;
	public int speedValue;
	private double offsetMin;
	private double offsetMax;
	public double offsetValue;
	
	/**
	 * vacSelection is 0 for normal, 1 for reverse and 2 for off, matching the radio buttons;
	 * toolSelected is the combo index in the order the tool names are added, for example 1 for the
	 * drag knife.
	 */
	public int vacSelection=0;
	public int toolSelected=0;
	public boolean cuttingTool;
	
	/**
	 * Defaults are speed 30 within 1..100, offset 0.25 within 0.0..1.5, normal vacuum, the first
	 * tool, and a name taken from the localized default text.
	 */
	public OptiSCOUTCutJobSetting()
	{
		initTransients();
		settingName=getString("default");
		speedMin=1;
		speedMax=100;
		speedValue=30;
		offsetMin=0.0;
		offsetMax=1.5;
		offsetValue=0.25;
	}
	
	/**
	 * Takes the vacuum selection, tool index, offset and the speed range and value; the offset
	 * range and the name keep the defaults from the no-argument constructor.
	 */
	public OptiSCOUTCutJobSetting(int vacSelect, int tool, int offsetv, int speedmin, int speedmax, int speedValue)
	{
		this();
		vacSelection=vacSelect;
		toolSelected=tool;
		offsetValue=offsetv;
		speedMin=speedmin;
		speedMax=speedmax;
		this.speedValue=speedValue;
	}
	
	public void setName(final String name)
	{
		// If the active delegate queues the call, the method returns at once and the queued
		// message calls setName again later. The name is stored and the proxies updated only on a
		// call where queueActiveMethod returns false.
		if(activeDelegate.queueActiveMethod(new IActiveMessage()
		{
			@Override
			public void performAction()
			{
				setName(name);
			}
		}))
			return;
		
		settingName = name;
		proxyManager.updateProxies();
	}

	@Override
	public JComponent createProxy(UIProperty property, UIType type)
	{
		// The property and type arguments are ignored; each call adds a new ConfigurationProxy to
		// the same proxy manager that setName updates.
		return proxyManager.addProxy(new ConfigurationProxy());
	}

	private String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
	}

	
	/**
	 * A panel that both shows and edits the outer setting's fields; it listens to its own combo
	 * box, radio buttons and spinners and copies changes straight into the enclosing instance.
	 */
	private class ConfigurationProxy extends JPanel implements ActionListener,FocusListener,
			ChangeListener, IVisualProxy
	{
		boolean constructed=false;
		JSpinner offsetSpinner;
		SpinnerNumberModel offsetModel;
		JSpinner speedSpinner;
		SpinnerNumberModel speedModel;
		
		JTextField nameField;
		/**
		 * firstTime limits select-all to the name field's first focus; updating is true only while
		 * updateProxy runs.
		 */
		private boolean firstTime=true;
		private boolean updating = false;
		private JRadioButton vacNormal;
		private JRadioButton vacReverse;
		private JRadioButton vacOff;
		private JComboBox toolCombo;
			
		
		
		public JComponent getComponent()
		{ return this;}
		
		public void updateProxy(Object source)
		{
			// Stays raised for the whole method, so stateChanged ignores the spinner events caused
			// by setting their values below.
			updating = true;
			if(!constructed)
			{
				setLayout(new BorderLayout());
				setOpaque(false);

				JLabel nameLabel = new JLabel(getString("name"));
				
				nameField = new JTextField();
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);
				
				JPanel namePanel = new JPanel();
		        namePanel.setLayout(new BoxLayout(namePanel,BoxLayout.X_AXIS));
		        namePanel.add(nameLabel);
		        namePanel.add(Box.createHorizontalStrut(5));
		        namePanel.add(nameField);
		        //end text var
		        
		        //begin tool var
	            JLabel toolLabel = new JLabel("Tool");
	            toolCombo = new JComboBox();
	            toolCombo.setEditable(false);
	            
	            //add tools supported
	            toolCombo.addItem("Pen");
	            toolCombo.addItem("Drag Knife");
	            toolCombo.addItem("Cut Out Knife");
	            toolCombo.addItem("Kiss Cutting Knife");
	            toolCombo.addItem("Creasing Wheel");
	            toolCombo.addItem("Oscillating knife");
	            toolCombo.addItem("V-Cut 45");
	            toolCombo.addItem("V-Cut 30");
	            toolCombo.addItem("V-cut 22.5");
	            toolCombo.addItem("V-Cut 15");
	            toolCombo.addItem("V-Cut 0");
	            toolCombo.addItem("Router");
	            // The stored index is selected before the listener is attached, so this initial
	            // selection does not fire actionPerformed. An index below -1 or above 11 makes
	            // setSelectedIndex throw IllegalArgumentException.
	            toolCombo.setSelectedIndex(toolSelected);            
	            toolCombo.addActionListener(OptiSCOUTCutJobSetting.ConfigurationProxy.this);

		        //end tool var
		        
		        //offset depth section
		        JLabel offsetLabel = new JLabel(getString("offset"));
		        // With a step of 1.0 the offset arrows move in whole units. From 0.25, one step up
		        // gives 1.25; a further step to 2.25 passes the 1.5 maximum, so the model offers
		        // no next value.
		        offsetModel = new SpinnerNumberModel(offsetValue,offsetMin,offsetMax,1.0);
				offsetSpinner = new JSpinner(offsetModel);
				offsetSpinner.addChangeListener(this);
				
		        //end depth var
		        
		        //speed section
		        JLabel pressureLabel = new JLabel(getString("speed"));
		        // Built from int values, so the model holds Integers, which the cast in
		        // stateChanged relies on; the offset model holds Doubles for the same reason.
		        speedModel = new SpinnerNumberModel(speedValue,speedMin,speedMax,1);
		        speedSpinner = new JSpinner(speedModel);
		        speedSpinner.addChangeListener(this);
		        
				//fix sizes so all spinners and labels are uniform
				Dimension dim = offsetLabel.getPreferredSize();
				// The speed label takes the offset label's size, and both spinners take the speed
				// spinner's size, so the offset and speed rows line up.
				dim.width = Math.max(dim.width, offsetLabel.getPreferredSize().width);
				offsetLabel.setPreferredSize(dim);
				offsetLabel.setMinimumSize(dim);
				offsetLabel.setMaximumSize(dim);
				offsetLabel.setSize(dim);

				pressureLabel.setPreferredSize(dim);
				pressureLabel.setMinimumSize(dim);
				pressureLabel.setMaximumSize(dim);
				pressureLabel.setSize(dim);

				dim = speedSpinner.getPreferredSize();
				dim.width = Math.max(dim.width, speedSpinner.getPreferredSize().width);
				offsetSpinner.setPreferredSize(dim);
				offsetSpinner.setMinimumSize(dim);
				offsetSpinner.setMaximumSize(dim);
				offsetSpinner.setSize(dim);
				
				speedSpinner.setPreferredSize(dim);
				speedSpinner.setMinimumSize(dim);
				speedSpinner.setMaximumSize(dim);
				speedSpinner.setSize(dim);
				
		        //Tool Panel
				JPanel toolPanel = new JPanel();
				toolPanel.setLayout(new BoxLayout(toolPanel,BoxLayout.X_AXIS));
				toolPanel.add(toolLabel);
				toolPanel.add(Box.createHorizontalStrut(5));
				toolPanel.add(toolCombo);
				toolPanel.add(Box.createHorizontalGlue());

				//Offset Panel
				JPanel offsetPanel = new JPanel();
				offsetPanel.setLayout(new BoxLayout(offsetPanel,BoxLayout.X_AXIS));
				offsetPanel.add(offsetLabel);
				offsetPanel.add(Box.createHorizontalStrut(5));
				offsetPanel.add(offsetSpinner);
				offsetPanel.add(Box.createHorizontalGlue());
				
				//Speed Panel
				JPanel speedPanel = new JPanel();
				speedPanel.setLayout(new BoxLayout(speedPanel,BoxLayout.X_AXIS));
				speedPanel.add(pressureLabel);
				speedPanel.add(Box.createHorizontalStrut(5));
				speedPanel.add(speedSpinner);
				speedPanel.add(Box.createHorizontalGlue());
				
				//Vacuum panel
				JPanel vacPanel = new JPanel();
				vacPanel.setBorder(getTitledBorder(getString("vacuum")));
				vacPanel.setLayout(new SpringLayout());
				vacPanel.setOpaque(false);
				vacNormal=new JRadioButton(getString("vacuum_normal"));
				vacReverse=new JRadioButton(getString("vacuum_reverse"));
				vacOff=new JRadioButton(getString("vacuum_off"));
				vacPanel.add(vacNormal);
				vacPanel.add(vacReverse);
				vacPanel.add(vacOff);
				ButtonGroup group = new ButtonGroup();
				group.add(vacNormal);
				group.add(vacReverse);
				group.add(vacOff);
				vacNormal.addActionListener(ConfigurationProxy.this);
				vacReverse.addActionListener(ConfigurationProxy.this);
				vacOff.addActionListener(ConfigurationProxy.this);
				// Normal is selected first as the fallback, so any vacSelection other than 1 or 2
				// shows as normal. setSelected fires no ActionEvent, so vacSelection itself is
				// left unchanged here.
				vacNormal.setSelected(true);
				if(vacSelection==1)
					vacReverse.setSelected(true);
				else if(vacSelection==2)
					vacOff.setSelected(true);
				
		        LayoutUtil.makeCompactGrid(vacPanel,3, 1,5,5,3,3);

		        //all settings panel
		        JPanel settingsPanel = new JPanel();
		        settingsPanel.setLayout(new BoxLayout(settingsPanel,BoxLayout.Y_AXIS));
		        Border spaceBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
		        Border titledBorder = BorderFactory.createTitledBorder(getString("settings"));
		        Border cmpndBorder = BorderFactory.createCompoundBorder(titledBorder, spaceBorder);
		        settingsPanel.setBorder(cmpndBorder);
		        // The tool, offset, speed and vacuum panels built above are placed in this proxy.
		        settingsPanel.add(Box.createVerticalGlue());
		        settingsPanel.add(toolPanel);
		        settingsPanel.add(Box.createVerticalGlue());
		        settingsPanel.add(offsetPanel);
		        settingsPanel.add(Box.createVerticalGlue());
		        settingsPanel.add(speedPanel);
		        settingsPanel.add(Box.createVerticalGlue());
		        settingsPanel.add(vacPanel);
		        settingsPanel.add(Box.createVerticalGlue());
				
		        add(namePanel, BorderLayout.NORTH);
				add(settingsPanel, BorderLayout.CENTER);

				constructed=true;
			}
			
			// Runs on every call, whether or not the panel was just built; setText makes the
			// document listener copy the same text back into settingName.
			nameField.setText(settingName);
			speedModel.setValue(speedValue);
			offsetModel.setValue((Double)offsetValue);
			
			updating = false;
		}
		
		public void focusGained(FocusEvent arg0)
		{
			if(firstTime){
				nameField.selectAll();
				firstTime = false;
			}
		}

		public void focusLost(FocusEvent arg0)
		{
			
		}

		/**
		 * Reacts even while updating is set, unlike stateChanged. The selections made in
		 * updateProxy either happen before this listener is attached or fire no action event, so
		 * they never reach here.
		 */
		public void actionPerformed(ActionEvent ae)
		{
			// The combo updates the tool and the vacuum buttons update the vacuum selection.
			if(ae.getSource()==toolCombo)
				toolSelected=toolCombo.getSelectedIndex();			
			else if(ae.getSource()==vacNormal)
				vacSelection=0;
			else if(ae.getSource()==vacReverse)
				vacSelection=1;
			else if(ae.getSource()==vacOff)
				vacSelection=2;
		}

		public void stateChanged(ChangeEvent ce)
		{
			// Skipping while updating keeps updateProxy's own setValue calls from being taken as
			// user edits.
			if(updating)
				return;
			
			if(ce.getSource()==speedSpinner)
				speedValue=(Integer) speedModel.getValue();
			else if (ce.getSource()==offsetSpinner)
				offsetValue=(Double) offsetModel.getValue();
		}

		private Border getTitledBorder(String string) {
			// A lowered etched frame carrying the title, plus 5 pixels of inner padding on each
			// side.
			Border loweredbevel = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
			Border titled = new TitledBorder(loweredbevel, string);
			Border space = BorderFactory.createEmptyBorder(5,5,5,5);
			return BorderFactory.createCompoundBorder(titled, space);
		}
		
		/**
		 * Copies the whole field text into settingName on every insert, removal or attribute
		 * change, without updating other proxies.
		 */
		private class LabelListener implements DocumentListener
		{
			public void insertUpdate(DocumentEvent evt)
			{
				settingName = nameField.getText();
			}

			public void removeUpdate(DocumentEvent evt)
			{
				settingName = nameField.getText();
			}
			
			public void changedUpdate(DocumentEvent evt)
			{
				settingName = nameField.getText();
			}
		}	
	}
}
