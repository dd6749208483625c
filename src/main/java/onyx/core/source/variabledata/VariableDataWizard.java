/*
 * Provides a wizard over the given pages and result whose title is read from the variable-data
 * tool's resources under import_headline.
 */
package onyx.core.source.variabledata;

import java.awt.Component;
import java.util.List;

public class VariableDataWizard extends BasicWizard
{
	public VariableDataWizard(Component parent, List<IWizardComponent> pages, IWizardComponent.VariableDataWizardResult result)
	{
		super(parent, pages, result);
	}

	private String getString(String id)
	{
		return VariableDataTool.getString(id);
	}
	
	@Override
	public String getWizardTitle()
	{
		return getString("import_headline");
	}
}
