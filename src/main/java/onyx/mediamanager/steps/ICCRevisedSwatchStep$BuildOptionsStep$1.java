package onyx.mediamanager.steps;

import onyx.framework.ui.OnyxApp;
import onyx.mediamanager.controls.CollapseListener;

/**
 * Keeps the collapsed state of the advanced ICC options in the application property the step
 * reads at start, and lays the step out again.
 */
class ICCRevisedSwatchStep$BuildOptionsStep$1 extends CollapseListener
{
	final ICCRevisedSwatchStep$BuildOptionsStep optionsStep;
	final ICCRevisedSwatchStep swatchStep;

	ICCRevisedSwatchStep$BuildOptionsStep$1(ICCRevisedSwatchStep$BuildOptionsStep optionsStep, ICCRevisedSwatchStep swatchStep)
	{
		this.optionsStep = optionsStep;
		this.swatchStep = swatchStep;
	}

	@Override
	public void collapsedChanged(boolean collapsed)
	{
		// Stored as the text "true" or "false".
		OnyxApp.setProperty("icc_collapse_advanced", collapsed ? "true" : "false");
		// Before the step's UI exists, only the property is stored.
		if (swatchStep.getUI() != null)
		{
			swatchStep.getUI().revalidate();
		}
	}
}
