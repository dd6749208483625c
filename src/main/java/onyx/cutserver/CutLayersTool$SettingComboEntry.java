/*
 * Wraps a cutter setting for display in a combo box: the entry shows the setting's name, and two
 * entries are equal when their settings have the same name. equals also accepts a bare
 * ICutterSetting with the same name, which lets a combo match a setting to its entry.
 */
package onyx.cutserver;

import onyx.core.cutter.ICutterSetting;

class CutLayersTool$SettingComboEntry
{
	public final ICutterSetting cutterSetting;
	final CutLayersTool tool;
	
	public CutLayersTool$SettingComboEntry(CutLayersTool tool, ICutterSetting cutterSetting)
	{
		this.tool = tool;
		this.cutterSetting = cutterSetting;
	}

	@Override
	public String toString()
	{
		return this.cutterSetting.getName();
	}
	
	@Override
	public boolean equals(Object object)
	{
		if (object instanceof ICutterSetting)
			return ((ICutterSetting)object).getName().equals(this.cutterSetting.getName());
		
		// An entry whose setting is null equals nothing, not even another entry with a null
		// setting.
		if (object instanceof CutLayersTool$SettingComboEntry && this.cutterSetting != null)
		{
			String name = this.cutterSetting.getName();
			if (((CutLayersTool$SettingComboEntry)object).cutterSetting != null)
				return name.equals(((CutLayersTool$SettingComboEntry)object).cutterSetting.getName());
		}
		
		return false;
	}
	
	@Override
	public int hashCode()
	{
		if (this.cutterSetting == null)
			return 0;
		else
			return this.cutterSetting.hashCode();
	}
}
