/*
 * Holds a named cut-job setting with a rail-fiducials flag and supplies a Swing panel to edit it.
 * Each createProxy call registers a new ConfigurationProxy with the proxy manager. The panel
 * builds its widgets on the first updateProxy and afterwards only refreshes the name field. The
 * name field and the check box write straight into the setting's fields, while setName works the
 * other way by storing the name and asking the proxy manager to refresh every panel.
 */
package onyx.cutters.icut;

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

public class MultiVisionCutJobSetting extends AbstractCutterSetting 
{
	public boolean rotate180;
	public boolean useRailFiducials;
	
	public MultiVisionCutJobSetting()
	{
		super();
		initTransients();

		this.settingName = "Default";
		this.useRailFiducials = false;
		
	}
	
	public void setForceConstraints(final int min, final int max, final int increment)
	{
		// When queueActiveMethod accepts the message, this call returns and the same method runs
		// again later through performAction with the same arguments; otherwise it refreshes the
		// proxies directly.
		if (activeDelegate.queueActiveMethod(new IActiveMessage()
		{
			public void performAction()
			{
				setForceConstraints(min, max, increment);				
			}
		}))
			return;
		proxyManager.updateProxies();	
	}
	
	@SuppressWarnings("unused")
	private void setAcceleration(final int acceleration)
	{
		if (activeDelegate.queueActiveMethod(new IActiveMessage()
		{
			public void performAction()
			{
				setAcceleration(acceleration);				
			}
		}))
			return;
		proxyManager.updateProxies();
	}
	
	public void setName(String name)
	{
		// Refreshing the proxies sets each panel's name field to this value, which the document
		// listener then copies back unchanged.
		this.settingName = name;
		proxyManager.updateProxies();
	}
	
	
	
	
	
	public JComponent createProxy(UIProperty property,UIType uiType)
	{
		return proxyManager.addProxy(new ConfigurationProxy());
	}


	
	private class ConfigurationProxy extends JPanel implements
	ActionListener, FocusListener, ChangeListener, IVisualProxy
	{

		/**
		 * constructed makes the widget building run only once; updating is true while updateProxy
		 * writes into widgets, so stateChanged ignores the events this causes.
		 */
		private boolean constructed = false;
		private boolean updating = false;

		/** Name field for the setting. */
		private JTextField nameField;
		/**
		 * Only the first focus on the name field selects its text; later focus leaves the
		 * selection alone.
		 */
		private boolean firstTime = true;

		private JLabel railFiducialsLabel;
		private JCheckBox railFiducialsCheck;

		public JComponent getComponent()
		{
			return this;
		}

		public void updateProxy(Object object)
		{
			updating = true;
			if (!constructed)
			{
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setOpaque(false);

				// Setting name goes at top
				nameField = new JTextField();
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);

				JLabel nameLabel = new JLabel(MultiVisionCutter.getString("name"));
				{
					JPanel temp;
					temp = new JPanel();
					temp.setOpaque(false);
					temp.setLayout(new BorderLayout());
					temp.add(nameLabel, BorderLayout.WEST);
					temp.add(nameField, BorderLayout.CENTER);
					this.add(temp);
				}

				
				{	
					JPanel generalPanel = new JPanel(); // where all the general
					// stuff goes
					generalPanel.setLayout(new SpringLayout());
					generalPanel.setOpaque(false);

				
					railFiducialsLabel = new JLabel("Use Rail Fiducials");
					railFiducialsCheck = new JCheckBox();
					railFiducialsCheck.addActionListener(this);
					generalPanel.add(railFiducialsCheck);
					generalPanel.add(railFiducialsLabel);
					// The check box is set from useRailFiducials only when the panel is built;
					// later refreshes touch just the name field.
					railFiducialsCheck.setSelected( useRailFiducials );
					
					// The grid is one row of two cells: the check box, then its label.
					LayoutUtil.makeCompactGrid(generalPanel, 1, 2, 5, 5, 3, 3);
					
					add(Box.createVerticalStrut(5));
					add(generalPanel);
					add(Box.createVerticalStrut(5));
				}


				constructed = true;
			}
			nameField.setText(settingName);

			updating = false;
		}

		public void stateChanged(ChangeEvent event)
		{
			if (updating)
				return;

		}

		public void actionPerformed(ActionEvent event)
		{
			if (event.getSource() == railFiducialsCheck && railFiducialsCheck != null)
			{
				// The flag is written directly from the check box, without a proxy refresh.
				useRailFiducials = railFiducialsCheck.isSelected();
			}

		}

		public void focusGained(FocusEvent event)
		{
			if (event.getSource() == nameField)
			{
				if (firstTime)
				{
					nameField.selectAll();
					firstTime = false;
				}
			}
		}

		public void focusLost(FocusEvent arg0)
		{
		}

		private Border getTitledBorder(String title)
		{
			return BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(
					EtchedBorder.LOWERED), title), BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}

		private class LabelListener implements DocumentListener
		{

			public void insertUpdate(DocumentEvent e)
			{
				// Every insert, removal or attribute change copies the whole field text into
				// settingName, so the setting follows each keystroke.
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
