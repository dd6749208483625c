/*
 * Holds a DXF cut layer setting: a name plus two flags, rotate180 and useRailFiducials, both off
 * in a new instance. Setter calls follow the active-object pattern: a call either queues itself
 * through the delegate or refreshes all proxies. createProxy registers a ConfigurationProxy panel,
 * which builds a name field and two checkboxes the first time it is updated. User changes go
 * straight into the outer setting's fields. The checkboxes take their values from the setting only
 * when the panel is built; later refreshes reload only the name.
 */
package onyx.cutters.dxf;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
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
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

public class GenericDXFCutLayerSetting extends AbstractCutterSetting
{
	/**
	 * Layer flag for rotating output by 180 degrees; written by its checkbox.
	 */
	public boolean rotate180;
	/**
	 * Layer flag for using rail fiducials; written by its checkbox.
	 */
	public boolean useRailFiducials;
	
	public GenericDXFCutLayerSetting()
	{
		// Runs first, so the inherited helpers are ready before any name or flag is used.
		this.initTransients();		
		settingName = "Default";	
		rotate180 = false;
		useRailFiducials = false;
	}


	
	public void setForceConstraints(int min, int max, int step)
	{
		// If the delegate queues the message, this returns and the queued call runs the method
		// again later; otherwise all proxies are refreshed now.
		if (this.activeDelegate.queueActiveMethod(new IActiveMessage()
		{
			public void performAction()
			{
				GenericDXFCutLayerSetting.this.setForceConstraints(min, max, step);
			}
		})) return;

		this.proxyManager.updateProxies();
	}

	private void setAcceleration(int acceleration)
	{
		if (this.activeDelegate.queueActiveMethod(new IActiveMessage()
		{
			public void performAction()
			{
				GenericDXFCutLayerSetting.this.setAcceleration(acceleration);
			}
		})) return;

		this.proxyManager.updateProxies();
	}
	
	/**
	 * Stores the new name and refreshes every registered proxy.
	 */
	public void setName(String name)
	{
		this.settingName = name;
		this.proxyManager.updateProxies();
	}
	
	public JComponent createProxy(UIProperty propertyElement, UIType type)
	{
		// Each call registers a new panel with the proxy manager, so several panels can show the
		// same setting.
		return this.proxyManager.addProxy(new ConfigurationProxy());
	}
		
	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy
	{
		private boolean constructed = false;
		private boolean updating = false;
		private JTextField nameField;
		
		
		private JLabel rotate180Label;
		private JCheckBox rotate180Check;
		
		private JLabel railFiducialsLabel;
		private JCheckBox railFiducialsCheck;
	
		public JComponent getComponent()
		{
			return this;
		}

		public void updateProxy(Object context)
		{
			// Raised for the whole refresh and cleared at the end; the widget-building branch runs
			// only once.
			this.updating = true;
			
			if (!constructed)
			{
				
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setOpaque(false);
	
				this.nameField = new JTextField();
				this.nameField.getDocument().addDocumentListener(new LabelListener());
				this.nameField.addFocusListener(this);
				JLabel tempLabel = new JLabel(GenericDXFCutter.getString("name"));
				JPanel tempPanel = new JPanel();
				tempPanel.setOpaque(false);
				tempPanel.setLayout(new BorderLayout());
				tempPanel.add(tempLabel,BorderLayout.WEST);
				tempPanel.add(this.nameField,BorderLayout.CENTER);
				this.add(tempPanel);
	
				tempPanel = new JPanel();
				tempPanel.setLayout(new SpringLayout());
				tempPanel.setOpaque(false);
				
				// The checkbox is added before its label so that each grid row reads checkbox then
				// text.
				railFiducialsLabel = new JLabel("Use Rail Fiducials");
				this.railFiducialsCheck = new JCheckBox();
				this.railFiducialsCheck.addActionListener(this);
				tempPanel.add(railFiducialsCheck);
				tempPanel.add(railFiducialsLabel);
				// setSelected fires no action event, so restoring the stored value does not loop
				// back through actionPerformed.
				railFiducialsCheck.setSelected(useRailFiducials);
				
				rotate180Label = new JLabel("Rotate 180");
				this.rotate180Check = new JCheckBox();
				this.rotate180Check.addActionListener(this);
				tempPanel.add(rotate180Check);
				tempPanel.add(rotate180Label);
				rotate180Check.setSelected(rotate180);
				
				// Two rows of two cells, filled in the order the rail fiducials and rotate widgets
				// were added.
				LayoutUtil.makeCompactGrid(tempPanel, 2, 2, 5, 5, 3, 3);
				add(Box.createVerticalStrut(5));
				add(tempPanel);
				add(Box.createVerticalStrut(5));

				constructed = true;
			}
			// Reloads the name on every refresh; the checkboxes keep whatever state they already
			// show.
			this.nameField.setText(settingName);
			
			updating = false;
		}

		public void stateChanged(ChangeEvent e)
		{
			if (updating)
			{
				return;
			}
		}

		public void actionPerformed(ActionEvent e)
		{
			// Each branch reads the checkbox state as it stands after the click and stores it in
			// the matching setting field.
			if(e.getSource() == rotate180Check && rotate180Check != null)
			{
				rotate180 = rotate180Check.isSelected();
			}
			
			if(e.getSource() == railFiducialsCheck && railFiducialsCheck != null)
			{
				useRailFiducials = railFiducialsCheck.isSelected();
			}
			
			return;
		}

		/**
		 * Only the first focus gain on the name field selects all of its text.
		 */
		private boolean firstTime = true;
		public void focusGained(FocusEvent e)
		{
			if (e.getSource() == nameField)
			{
				if (!firstTime) return;
				nameField.selectAll();
				firstTime = false;
			}
		}

		public void focusLost(FocusEvent e)
		{
		}

		private Border getTitledBorder(String name)
		{
			return BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), name), BorderFactory
					.createEmptyBorder(5, 5, 5, 5));
		}

		/**
		 * Keeps settingName equal to the field text after every document change.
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
