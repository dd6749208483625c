/*
 * Holds the cutter-level setting for the HP Latex driver and supplies its configuration panel. A
 * new setting is named "Default". createProxy returns a ConfigurationProxy, registered through the
 * inherited proxyManager, only for the configuration UI property, and a plain empty panel for any
 * other. The proxy builds its layout the first time updateProxy is called, and raises an updating
 * flag during that work so that stateChanged ignores events fired meanwhile. Its grid has zero
 * rows, so the panel holds no fields.
 */
package onyx.cutters.summa;

import java.awt.Component;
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

public class HPLatexCutterSetting extends AbstractCutterSetting
{	
    public HPLatexCutterSetting()
    {
    	super();
    	// The override only calls the superclass, so the transient state is ready before
    	// settingName is assigned.
    	initTransients();
    	settingName = "Default";  	
    }

    @Override
    public void initTransients()
    {	
    	super.initTransients();
    }
    
    public JComponent createProxy(UIProperty property, UIType type) 
    {
		// This compares references, so only the shared CONFIGURATION_UI constant gets the
		// configuration panel.
		if(property == ICutterSetting.CONFIGURATION_UI)
			return proxyManager.addProxy(new ConfigurationProxy());
		else
			return new JPanel();
    }
    
    private static String getString(String key)
    {
    	return ResourceProvider.Factory.getInstance().getString(HPLatexCutterSetting.class, key);
    }
    
    private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy
    {
    	/**
    	 * Later updateProxy calls skip construction, so a second cutParams panel is never added.
    	 */
    	boolean constructed = false;
		private boolean updating = false; 
		boolean firstTime = true;
		
		public JComponent getComponent() 
		{
			return this;
		}
		
		@Override
		public void updateProxy(Object data) 
		{
			updating = true;
			if(!constructed)
			{
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setAlignmentX(Component.LEFT_ALIGNMENT);
				
				///////////////
				// Cut Params /
				///////////////
				JPanel cutParams = new JPanel();			
				SpringLayout layout = new SpringLayout();
				cutParams.setLayout(layout);		

				// The grid is sized as rows by two columns, so any components added to cutParams
				// above need this count raised to match.
				int rows = 0;

				//Lays the Components in a Grid
				LayoutUtil.makeCompactGrid(cutParams,
				                                rows, 2,       //rows, cols
				                                5, 5,        //initX, initY
				                                3, 3);       //xPad, yPad

				cutParams.setOpaque(false);

				this.add(cutParams);
				
				constructed = true;
			
			}
			
			updating = false;
		}
		
		public void focusGained(FocusEvent e) 
		{
			if(firstTime == true)
			{	
				firstTime = false;
			}			
		}
	
		public void focusLost(FocusEvent e) {}

		public void actionPerformed(ActionEvent e) 
		{
		}	

		public void stateChanged(ChangeEvent e) 
		{
			if(updating)
	        		return;
		}
	
		private Border getTitledBorder(String str)
	    {
	    	return BorderFactory.createCompoundBorder
			(
					new TitledBorder( 
	    			BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), str),
	    			BorderFactory.createEmptyBorder(5, 5, 5, 5)
			);
	    }

	    private class LabelListener implements DocumentListener
		{
			public void insertUpdate(DocumentEvent e) {}
			public void removeUpdate(DocumentEvent e) {}
			public void changedUpdate(DocumentEvent e) {}
		}
    }

}
