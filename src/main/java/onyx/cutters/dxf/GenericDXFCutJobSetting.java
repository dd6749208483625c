/*
 * Holds a DXF cut job setting: a setting name and outputScale, an index into a fixed list of seven
 * output scale labels. The setters either hand themselves to the active-object delegate, to run
 * later, or refresh every visual proxy. createProxy registers a ConfigurationProxy panel, which
 * builds its widgets on the first updateProxy call. The panel writes user edits straight back into
 * the outer setting's fields. An updating flag set during refresh keeps events that Swing fires
 * while the widgets are filled from overwriting those fields.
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
import javax.swing.JComboBox;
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

public class GenericDXFCutJobSetting extends AbstractCutterSetting
{

	public boolean rotate180;
	/**
	 * Index into outputScaleValues; the constructor default of 2 selects "1 mm".
	 */
	public int outputScale;
	private String[] outputScaleValues = new String[]{ 
				"0.01 mm",
				"0.1 mm",
				"1 mm",
				"10 mm",
				"0.01\"",
				"0.1\"",
				"1\""};

	
	public GenericDXFCutJobSetting()
	{
		// Runs before the name is assigned, so the inherited helpers exist when the setters and
		// proxies run.
		this.initTransients();		
		settingName = "Default";
	
		outputScale = 2;
	}
	
	public void setForceConstraints(int min, int max, int step)
	{
		// When the delegate accepts the message, this returns and the queued message calls the
		// method again later; otherwise the proxies are refreshed at once.
		if (this.activeDelegate.queueActiveMethod(new IActiveMessage()
		{
			public void performAction()
			{
				GenericDXFCutJobSetting.this.setForceConstraints(min, max, step);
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
				GenericDXFCutJobSetting.this.setAcceleration(acceleration);
			}
		})) return;

		this.proxyManager.updateProxies();
	}
	
	/**
	 * Changes the name and refreshes every proxy so their name fields show it.
	 */
	public void setName(String name)
	{
		this.settingName = name;
		this.proxyManager.updateProxies();
	}
	
	public JComponent createProxy(UIProperty propertyElement, UIType type)
	{
		return this.proxyManager.addProxy(new ConfigurationProxy());
	}

	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy
	{
		/**
		 * Set after the widgets are built so that later refreshes only reload values.
		 */
		private boolean constructed = false;
		/**
		 * True while updateProxy runs; the action listener ignores combo events during this time.
		 */
		private boolean updating = false;
		private JTextField nameField;
		
		private JComboBox outputScaleCombo;
		private JLabel outputScaleLabel;
		

		public JComponent getComponent()
		{
			return this;
		}

		public void updateProxy(Object context)
		{
			// Must be set before the combo is filled: adding the first item to an empty combo
			// selects it and fires an action event, which would otherwise reset outputScale to 0.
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

				
				this.outputScaleCombo = new JComboBox();
				this.outputScaleCombo.setOpaque(false);
				this.outputScaleCombo.addActionListener(this);
		
				for (int i = 0; i < outputScaleValues.length ; i++)
				{
					this.outputScaleCombo.addItem(outputScaleValues[i]);
					
					// Selects the stored scale index, if it lies within the list, while the combo
					// is being filled.
					if (outputScale == i)
						outputScaleCombo.setSelectedIndex(i);
				}
				
				outputScaleLabel = new JLabel(GenericDXFCutter.getString("output_scale"));
				tempPanel.add(outputScaleLabel);
				tempPanel.add(outputScaleCombo);
				
				

				// Lays out one row with two columns: the label, then the combo.
				LayoutUtil.makeCompactGrid(tempPanel, 1, 2, 5, 5, 3, 3);
				add(Box.createVerticalStrut(5));
				add(tempPanel);
				add(Box.createVerticalStrut(5));

				constructed = true;
			}
			// Runs on every refresh; the document listener then writes the same text back into
			// settingName.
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
			
			if (e.getSource() == outputScaleCombo)
			{
				// Keeps the combo index and outputScale aligned, since both use the order of
				// outputScaleValues.
				if (!updating)
					outputScale = outputScaleCombo.getSelectedIndex();				
			}

			return;
		}

		/**
		 * Makes only the first focus gain on the name field select its text, so later clicks can
		 * place the caret.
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
		 * Copies the field text into settingName on every insert, removal or attribute change, so
		 * the name tracks each keystroke.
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
