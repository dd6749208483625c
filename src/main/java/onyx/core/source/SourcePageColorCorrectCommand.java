package onyx.core.source;

import onyx.core.source.colormanagement.ICData;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.undomanager.ICommand;

/*
·         Execute  : set the new color correct data
·         Unexecute: revert to old color correct data 
 */


class SourcePageColorCorrectCommand  implements ICommand{
	
    final private SourcePage sourcePage;
    private ICData newData;
    private ICData oldData;

    /**
     * The old data is captured by reference and copied on every apply, so both stored states stay
     * unchanged across repeated undo and redo.
     */
    public SourcePageColorCorrectCommand( SourcePage sp , ICData data ){
        sourcePage = sp;
        newData = data;
        oldData = sp.ccData;
    }
    
    public void execute() {
        synchronized( sourcePage.changeLock ){
            // the copy is important because we store the state of this 
            // color correction data in our undo/redo. 
            sourcePage.ccData = newData.copy();
        }
        sourcePage.refreshRenderings();
    }

    public String getCommandName() {
        return ResourceProvider.Factory.getInstance().getString(SourcePage.class, "set_color_correction");
    }

    public void unexecute() {
        synchronized( sourcePage.changeLock ){
            // the copy is important because we store the state of this 
            // color correction data in our undo/redo. 
            sourcePage.ccData = oldData.copy();
        }
        sourcePage.refreshRenderings();
    }

}
