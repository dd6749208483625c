/*
 * Extends the shared about tab by adding a four-pixel vertical strut to the inherited mainPanel
 * once super has built it, and looks up localized strings by this class.
 */
package onyx.preflight.admin;

import javax.swing.Box;

import onyx.core.admin.AboutTab;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

@LanguageResourceKey("preflight/admin")
public class PreflightAboutTab extends AboutTab
{
	public PreflightAboutTab() 
	{
		super();
		mainPanel.add(Box.createVerticalStrut(4));
	}
	
	private String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
	}
}
