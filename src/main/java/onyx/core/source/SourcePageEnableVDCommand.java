package onyx.core.source;

import onyx.framework.localization.ResourceProvider;
import onyx.framework.undomanager.ICommand;

/**
 * Sets/changes the state of variable data information for a source page
 */
class SourcePageEnableVDCommand implements ICommand {

	/**
	 * The source page
	 */
	private final SourcePage sourcePage;
	
	/**
	 * The new enabled state
	 */
	private final boolean enabledNew;
	
	/**
	 * The old enabled state
	 */
	private final boolean enabledOld;
	
	/**
	 * Creates a new command
	 * 
	 * @param page the page
	 * @param enabled the new state
	 */
	public SourcePageEnableVDCommand(final SourcePage page, final boolean enabled) {
		// The old state is read under the page lock so undo restores exactly what was set when the
		// command was made.
		sourcePage = page;
		
		// Get the current state
		synchronized (sourcePage.changeLock) {
			enabledOld = sourcePage.variableDataEnabled;
		}
		
		// Set the new state
		enabledNew = enabled;
	}

	/**
	 * @see ICommand#execute()
	 */
	public void execute() {
		synchronized (sourcePage.changeLock) {
			sourcePage.variableDataEnabled = enabledNew;
		}
		// Only the common listener flag is sent; renderings are not rebuilt, but
		// getSourcePageImages changes its result at once.
		sourcePage.notifyListeners(true, false);
	}

	/**
	 * @see onyx.framework.undomanager.ICommand#getCommandName()
	 */
	public String getCommandName() {
		if (enabledNew) {
			return ResourceProvider.Factory.getInstance().getString(SourcePage.class, "enable_variable_data");
		} else {
			return ResourceProvider.Factory.getInstance().getString(SourcePage.class, "disable_variable_data");
		}
	}

	/**
	 * @see onyx.framework.undomanager.ICommand#unexecute()
	 */
	public void unexecute() {
		synchronized (sourcePage.changeLock) {
			sourcePage.variableDataEnabled = enabledOld;
		}
		sourcePage.notifyListeners(true, false);
	}
}
