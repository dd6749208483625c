/*
 * Provides the device-level settings object for the P2C Summa cutter, named "Default", whose only
 * UI is a configuration panel. createProxy hands a ConfigurationProxy to proxyManager.addProxy for
 * the configuration property and returns an empty JPanel for anything else. The proxy builds its
 * layout on the first updateProxy call. While that build runs, an updating flag makes stateChanged
 * return at once.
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

/**
 * Creates an instance of CutterSettings for SummaCutters of type P2C
 * 
 *
 */
@LanguageResourceKey("cutters/summa")
public class P2CCutterSetting extends AbstractCutterSetting
{



	public P2CCutterSetting() {
		super();
		initTransients();
		// The name is assigned after initTransients, so "Default" is the value the new instance is
		// left with.
		settingName = "Default";
	}
	
	public void initTransients(){
		super.initTransients();
	}
	
	public JComponent createProxy( UIProperty property, UIType viewType )
	{
		// Only the property is checked; viewType plays no part in which panel comes back.
		if ( property == ICutterSetting.CONFIGURATION_UI )
		{
			return this.proxyManager.addProxy(new ConfigurationProxy());
		}
		return new JPanel();
	}
	private static String getString(String key) {
		// Text is looked up under SummaCutterSetting's resource entries, not this class's.
		return ResourceProvider.Factory.getInstance().getString(SummaCutterSetting.class, key);
	}
	
	private class ConfigurationProxy extends JPanel implements 
												ActionListener,														
												FocusListener,
												ChangeListener,
												IVisualProxy
	{			

		/**
		 * Set once the layout has been built, so later updateProxy calls skip the build.
		 */
		boolean constructed;
        private boolean updating;
        
        boolean firstTime;
        
		ConfigurationProxy()
		{
    		super();
    		this.updating = false;
    		this.constructed = false;
    		firstTime = true;
		}
		
		public JComponent getComponent()
		{
			return this;
		}
		
	    public void updateProxy(Object context)
	    {
	    	// Stays true for the whole build so change events raised while components are added
	    	// are ignored by stateChanged.
	    	updating = true;
	    	if ( !constructed )
	        {   
	        	this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	        	this.setAlignmentX(LEFT_ALIGNMENT);
	            JPanel settingPanel = new JPanel();
	            settingPanel.setLayout(new SpringLayout());
	            
	            LayoutUtil.makeCompactGrid(settingPanel,0,2,5,5,3,3);
	            settingPanel.setOpaque(false);
	            
	            
	    		       
	    		this.add(settingPanel);
	    		
	            // From here on updateProxy only toggles the updating flag.
	            constructed = true;
	        }
	    	updating = false; 
	    }

		public void focusGained(FocusEvent e)
		{
			if(firstTime){
				// Cleared on the first focus gain only; later focus events see it false.
				firstTime = false;
				
			}
			
		}

		public void focusLost(FocusEvent e)
		{
		}

		public void actionPerformed(ActionEvent e)
		{
			
				
			
		}

		public void stateChanged(ChangeEvent e)
		{
			if ( this.updating ) return;
			
				
			
		}
		
		private Border getTitledBorder(String title)
		{
			// The titled etched border is the outer one, and the 5-pixel empty border is inner
			// padding between it and the content.
			return BorderFactory.createCompoundBorder(
					new TitledBorder(
							BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), title),
					BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}
		
		@SuppressWarnings("unused")
		private class LabelListener implements DocumentListener
		{
		    public void insertUpdate(DocumentEvent e) {}
		    public void removeUpdate(DocumentEvent e) {}
		    public void changedUpdate(DocumentEvent e) {}
		}
	}

}
