/*
 * Gives the cutter-wide setting, named "Default", a configuration editor that holds no controls.
 * The constructor sets up transient state and the name. createProxy returns that editor only for
 * the configuration UI property. Its updateProxy lays out an empty grid once, and its listener
 * methods take no action beyond the updating check.
 */
package onyx.cutters.summa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.core.cutter.ICutterSetting;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

@LanguageResourceKey("cutters/summa")
public class P2PCutterSetting extends AbstractCutterSetting
{
	public P2PCutterSetting()
	{
		// Prepares transient state, such as the proxy manager used by createProxy, before the
		// object is used.
		this.initTransients();
		super.settingName = "Default";
	}
	
	@Override
	public void initTransients()
	{
		super.initTransients();
	}

	@Override
	public JComponent createProxy(UIProperty aProperty, UIType aType)
	{
		if (aProperty == ICutterSetting.CONFIGURATION_UI)
		{
			// Compared by identity; any other property gets a plain empty panel.
			return this.proxyManager.addProxy(new ConfigurationProxy());
		}
		return new JPanel();
	}
	
	private static String getString(String aKey) {
        return ResourceProvider.Factory.getInstance().getString(SummaCutterSetting.class, aKey);
    }
	
	/**
	 * A private inner class that defines a UI component to edit this cutter setting.
	 */
	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy
	{
		
		boolean constructed = false;
		private boolean updating = false;
		boolean firstTime = true;
		
		public JComponent getComponent()
		{
			return this;
		}
		
		public void updateProxy(Object aData)
		{
			// Marks construction so listener callbacks return early; the panel is built only on
			// the first call.
			this.updating = true;
			if (!this.constructed)
			{
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
                setAlignmentX(0.0f);

                JPanel centerPanel = new JPanel();
                centerPanel.setLayout(new SpringLayout());
                // Zero rows gives the grid no cells, so the center panel stays empty.
                LayoutUtil.makeCompactGrid(centerPanel, 0, 2, 5, 5, 3, 3);
			    centerPanel.setOpaque(false);
			    this.add(centerPanel);

				this.constructed = true;
			}

			this.updating = false;
		}

		/**
		 * Supports FocusListener.
		 */
		public void focusGained(FocusEvent e) 
		{
			// The flag is only cleared here; nothing else reads it.
			if(this.firstTime)
			{
				this.firstTime = false;
			}
		}
		
		public void focusLost(FocusEvent e) 
		{
		}

		public void actionPerformed(ActionEvent event)
		{
		    if (this.updating) {
		      return;
		    }
		}
		  
		/**
		 * Supports ChangeListener.
		 */
		public void stateChanged(ChangeEvent event) 
		{
		    if (this.updating) {
			return;
		    }
		}
		
		/**
		 * Returns a composite border whose title is <code>aTitle</code>.
		 * 
		 * @param aTitle the desired title
		 */
		private Border getTitledBorder(String aTitle) {
			Border paneBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
			TitledBorder titleBorder = new TitledBorder(paneBorder, aTitle);
			Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
			return BorderFactory.createCompoundBorder(titleBorder, emptyBorder);
		}
		
		/**
		 * A private inner class to support the DocumentListener interface.
		 */
		private class LabelListener implements DocumentListener {
		    public void insertUpdate(DocumentEvent e) 
		    {
		    }
		    
		    public void removeUpdate(DocumentEvent e) 
		    {
		    }
		    
		    public void changedUpdate(DocumentEvent e) 
		    {
		    }
		}
		
	}//end inner class
	
}//end outer class
