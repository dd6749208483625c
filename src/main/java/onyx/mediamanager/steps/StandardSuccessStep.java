package onyx.mediamanager.steps;

import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.printer.IMode;

/**
 * Base of the last step of a wizard: it follows the active mode, which the finish choice saves,
 * and after the subclass has filled its panel focuses the first choice.
 */
public abstract class StandardSuccessStep extends BasicStep implements IModeUpdateListener
{
	protected IMode mode;

	protected StandardSuccessStep(IWizard wizard, IStep parentStep)
	{
		super(wizard, parentStep);
	}

	/**
	 * Call at the end of the subclass's UI setup: with no focusable component added by then,
	 * nothing is focused.
	 */
	protected void initUI()
	{
		if (!focusableComponents.isEmpty())
		{
			focusedComponent = focusableComponents.get(0);
		}
	}

	/**
	 * mode stays null until the first call here.
	 */
	public void processModeChange(Object source, IMode mode)
	{
		this.mode = mode;
	}
}
