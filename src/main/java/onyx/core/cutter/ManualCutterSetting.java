/*
 * A fixed cutter setting whose name is read from localized resources and can't be changed. Its
 * proxy is an empty panel.
 */
package onyx.core.cutter;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

/**
 * Represents the "Manual Setting"
 * 
 */
@LanguageResourceKey("core/cutter")
public class ManualCutterSetting extends AbstractCutterSetting
{
	
	public ManualCutterSetting()
	{
		// Looks up manual_setting_name in the core/cutter resources for this class.
		super.settingName = 
			ResourceProvider.Factory.getInstance().getString(this.getClass(),
					"manual_setting_name");
	}
	
	/**
	 * Manual cutter settings cannot be named
	 */
	@Override
	public void setName(String name)
	{}

	@Override
	public JComponent createProxy(UIProperty property, UIType type)
	{
		// Returns a new empty panel for every property and type.
		return new JPanel();
	}

};
