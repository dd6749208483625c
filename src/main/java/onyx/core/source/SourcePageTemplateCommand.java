package onyx.core.source;

import onyx.core.template.IImageTemplate;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.undomanager.ICommand;

/**
 * Sets the image template for a source page
 */
class SourcePageTemplateCommand implements ICommand {

	/**
	 * The new template
	 */
	private final IImageTemplate newTemplate;
	
	/**
	 * The old template
	 */
	private final IImageTemplate oldTemplate;
	
	/**
	 * The soucre page
	 */
	private final SourcePage sourcePage;
	
	/**
	 * Creates a new SourcePageTemplateCommand object
	 * 
	 * @param page The soucre page
	 */
	public SourcePageTemplateCommand(final SourcePage page, final IImageTemplate template) {
		sourcePage = page;
		newTemplate = template;
		
		// Get the old template
		synchronized (sourcePage.changeLock) {
			// Taken by reference under the lock; templates given to setImageTemplate are already
			// clones.
			oldTemplate = sourcePage.imageTemplate;
		}
	}

	/**
	 * Executes the command
	 */
	public void execute() {
		// Set the new template
		synchronized (sourcePage.changeLock) {
			sourcePage.imageTemplate = newTemplate;
		}
		
		// Notify any listeners that are listening to the changes
		sourcePage.notifyListeners(true, true);
	}

	/**
	 * @see ICommand#getCommandName()
	 */
	public String getCommandName() {
		return ResourceProvider.Factory.getInstance().getString(SourcePage.class, "set_image_template");
	}

	/**
	 * Unexecutes the command
	 */
	public void unexecute() {
		// Set the old template
		synchronized (sourcePage.changeLock) {
			sourcePage.imageTemplate = oldTemplate;
		}
		
		// Notify any listeners that are listening to the changes
		sourcePage.notifyListeners(true, true);
	}
}
