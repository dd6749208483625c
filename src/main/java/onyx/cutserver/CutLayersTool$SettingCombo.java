/*
 * Combo box of cutter settings, filled with either the cutter's job settings or its layer
 * settings. Both loaders detach every action listener, rebuild the items from tool.job's cutter,
 * select the requested setting by name or else the cutter default, and then reattach the
 * listeners. Because of that order, reloading never runs the handlers that write a setting back to
 * the job or set its dirty flag.
 */
package onyx.cutserver;

import java.awt.event.ActionListener;
import java.util.Collection;

import onyx.core.cutter.ICutterSetting;
import onyx.framework.controls.comboboxes.GenericComboBox;

class CutLayersTool$SettingCombo extends GenericComboBox<CutLayersTool$SettingComboEntry>
{
	final CutLayersTool tool;

	CutLayersTool$SettingCombo(final CutLayersTool tool)
	{
		super();
		this.tool = tool;
	}

	public void loadJobSettings(String selectionSetting)
	{
		// Listeners are removed first so that removeAllItems, addItem and setSelectedItem do not
		// fire actionPerformed during the reload.
		ActionListener[] actionListeners = this.getActionListeners();
		for (ActionListener actionListener : actionListeners)
			this.removeActionListener(actionListener);		
		
		removeAllItems();
		
		CutLayersTool$SettingComboEntry selection = null;
		// With no job or no cutter the combo is left empty, nothing is selected, and the listeners
		// are still restored.
		if (tool.job != null && tool.job.getCutter() != null)
		{
			Collection<ICutterSetting> collection = tool.job.getCutter().getCutJobSettings();
			CutLayersTool$SettingComboEntry defaultEntry = new CutLayersTool$SettingComboEntry(tool, tool.job.getCutter().getDefaultCutJobSetting());
			// A null job settings collection adds no entries; the default entry is still selected.
			if (collection != null)
			for (ICutterSetting setting : collection)
			{
				CutLayersTool$SettingComboEntry entry = new CutLayersTool$SettingComboEntry(tool, setting);
				// The name match here is exact and case-sensitive, while the action handlers
				// compare names ignoring case.
				if (selectionSetting != null && setting.getName().equals(selectionSetting))						
					selection = entry;
				addItem(entry);
			}
			if (selection != null)
				setSelectedItem(selection);
			else
				setSelectedItem(defaultEntry);
		}
		
		for (ActionListener actionListener : actionListeners)
			this.addActionListener(actionListener);
	}
	
	public void loadLayerSettings(String selectionSetting)
	{
		ActionListener[] actionListeners = this.getActionListeners();
		for (ActionListener actionListener : actionListeners)
			this.removeActionListener(actionListener);		
		
		removeAllItems();

		CutLayersTool$SettingComboEntry selection = null;
		if (tool.job != null && tool.job.getCutter() != null)
		{
			Collection<ICutterSetting> collection = tool.job.getCutter().getCutLayerSettings();
			CutLayersTool$SettingComboEntry defaultEntry = new CutLayersTool$SettingComboEntry(tool, tool.job.getCutter().getDefaultCutLayerSetting());
			// Unlike loadJobSettings, this loop needs the cutter to return a non-null layer
			// settings collection.
			for (ICutterSetting setting : collection)
			{
				CutLayersTool$SettingComboEntry entry = new CutLayersTool$SettingComboEntry(tool, setting);
				if (selectionSetting != null && setting.getName().equals(selectionSetting))						
					selection = entry;
				addItem(entry);
			}
			if (selection != null)
				setSelectedItem(selection);
			else
				setSelectedItem(defaultEntry);
		}
		
		for (ActionListener actionListener : actionListeners)
			this.addActionListener(actionListener);
	}
}
