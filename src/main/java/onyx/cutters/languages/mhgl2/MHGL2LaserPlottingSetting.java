/*
 * Holds an on/off laser plotting flag that other code reads through isEnabled; the setting issues
 * no device command of its own. Updates go through setValue, which first offers itself to the
 * active-object delegate, then stores the flag and refreshes the checkbox proxies.
 */
package onyx.cutters.languages.mhgl2;

import onyx.framework.activeobject.IActiveMessage;

import javax.swing.JComponent;

import onyx.core.util.ByteString;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

/**
** A MHGL2Setting.
**/
public class MHGL2LaserPlottingSetting extends MHGL2Setting 
{
	boolean value;
	
	public MHGL2LaserPlottingSetting()
	{
	}
	
	/**
	 * The flag starts false in both constructors; only userConfigurable differs.
	 */
	public MHGL2LaserPlottingSetting(boolean userConfigurable)
	{
		super(userConfigurable);
	}
	
// MHGL2Setting implementation...

	public String getName()
	{
		return MHGL2.getString("mhgl2setting_laserplotting_name"); //$NON-NLS-1$
	}

	public ByteString getCommand()
	{
		return null;
	}

// configuration API...

	final void setValue(final boolean value)
	{
		// A queued call returns here and re-enters setValue when its message runs; only the
		// unqueued call stores the flag.
		if (activeDelegate.queueActiveMethod(new IActiveMessage()
				{

					public void performAction()
					{
						setValue(value);
					}
				}))
		{
			return;
		}
		this.value = value;
		proxyManager.updateProxies();
	}
	
	public boolean isEnabled()
	{
		return value;
	}
    
    
// IVisualProxyProvider implementation
    public JComponent createProxy(UIProperty prop, UIType componentDesired)
    {
        return proxyManager.addProxy(new MHGL2LaserPlottingSetting$ConfigurationProxy(this)); 
    }
	
}
