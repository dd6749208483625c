/*
 * Undoable change of the tiling overlap size. Each direction assigns its value under the page lock
 * and reports a layout change to listeners. No rendering rebuild happens, because
 * getAdjustedSourceImage does not use the overlap.
 */
package onyx.core.source;

import onyx.framework.localization.ResourceProvider;
import onyx.framework.undomanager.ICommand;

/*
·         Execute  : set the new overlap
·         Unexecute: revert to old overlap
 */

class SourcePageOverlapCommand implements ICommand{
    final private SourcePage sourcePage;
    private double oldSize;
    private double newSize;
    public SourcePageOverlapCommand( SourcePage sp , double s){
    	newSize = s;
        sourcePage = sp;
        oldSize = sp.overlapSize;
    }
    public void execute() {
        synchronized( sourcePage.changeLock ){
        	sourcePage.overlapSize = newSize;
        }
        sourcePage.notifyListeners(true,false);
    }
    public String getCommandName() {
        return ResourceProvider.Factory.getInstance().getString(SourcePage.class, "set_overlap_size");
    }

    public void unexecute(){
        synchronized( sourcePage.changeLock ){
            sourcePage.overlapSize = oldSize;
        }
        sourcePage.notifyListeners(true,false);
    }
}
