package onyx.core.source;

import onyx.core.source.variabledata.FactoryVariableDataSet;
import onyx.core.source.variabledata.IVariableDataSet;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.undomanager.ICommand;

/**
 * Undo-able action for Variable Data Printing
 */
class SourcePageSetVariableDataCommand implements ICommand {

	/**
	 * The source page
	 */
	private final SourcePage sourcePage;
	
	/**
	 * The old variable data
	 */
	private final IVariableDataSet oldData;
	
	/**
	 * The new variable data
	 */
	private final IVariableDataSet newData;
	
	/**
	 * Creates a new command with old & new variable data
	 * @param page the source page
	 * @param data the new data
	 */
	public SourcePageSetVariableDataCommand(final SourcePage page, final IVariableDataSet data) {
		sourcePage = page;
		
		// Get the old data
		synchronized (sourcePage.changeLock) {
			// The old set is copied so later edits to the live data cannot change what undo
			// restores.
			if (sourcePage.variableData != null) {
				oldData = sourcePage.variableData.getCopy();
			} else {
				oldData = null;
			}
		}
		
		// Set the new data
		newData = data;
	}

	/**
	 * @see ICommand#execute()
	 */
	public void execute() {
		// Factory data is stored as given, not copied, so later edits by the caller affect the
		// page.
		setVariableData(newData);
	}

	/**
	 * @see ICommand#getCommandName()
	 */
	public String getCommandName() {
		return ResourceProvider.Factory.getInstance().getString(SourcePage.class, "set_variable_data");
	}

	/**
	 * @see ICommand#unexecute()
	 */
	public void unexecute() {
		setVariableData(oldData);
	}

	/**
	 * Performs the action of undo/execute
	 * @param variableData the variable data
	 */
	private void setVariableData(final IVariableDataSet variableData) {
		synchronized (sourcePage.changeLock) {
			// Set the data
			if (variableData == null) {
				// Null resets to an empty set bound to the page's source rather than leaving the
				// field null.
				sourcePage.variableData = new FactoryVariableDataSet(sourcePage.source);
			} else {
				if (!(variableData instanceof FactoryVariableDataSet)) {
					// Data of another kind is copied column by column into a factory set, the way
					// FactoryVariableDataSet.setType carries a column's values over.
					sourcePage.variableData = new FactoryVariableDataSet(null);
					
					// Set the profile provider on data set
					sourcePage.variableData.setProfileProvider(sourcePage.source);
					for (int c = 0; c < variableData.getColumnCount(); c++) {
						sourcePage.variableData.addColumn(variableData.getType(c), false);
						sourcePage.variableData.getFactory(c).copyVariableData(variableData.getFactory(c));
						sourcePage.variableData.setProperty(c, variableData.getProperty(c));
					}
				} else {
					sourcePage.variableData = (FactoryVariableDataSet) variableData;
				}
			}
			
			// Remove any columns with no variable indexes
			for (int c = sourcePage.variableData.getColumnCount() - 1; c >= 0; c--) {
				if (sourcePage.variableData.getFactory(c).getVariableIndexes().length < 1) {
					sourcePage.variableData.removeColumn(c);
				}
			}
			
			// Clear out the variable data images and lay down new ones
			sourcePage.sourcePageImages.clear();
			
			// If we have any rows then fill in the images
			if ((sourcePage.variableData.getColumnCount() > 0) && (sourcePage.variableData.getRowCount() > 0)) {
				for (int i = 0; i < sourcePage.variableData.getRowCount(); i++) {
					sourcePage.sourcePageImages.add(new VDSourcePageImage(sourcePage, i));
				}
			}
		}
		
		// Notify the listeners of a change
		sourcePage.notifyListeners(true, false);
	}
}
