/*
 * Undoable half turn of a page, done as two rotate calls on the page's RotateFlip under the page
 * lock.
 */
package onyx.core.source;

import onyx.framework.localization.ResourceProvider;
import onyx.framework.undomanager.ICommand;

class SourcePageRotate180Command implements ICommand{
	
    final private SourcePage sourcePage;
    
    SourcePageRotate180Command( SourcePage sp ){
        sourcePage = sp;
    }
    
    public void execute() {
        synchronized (sourcePage.changeLock) {
            sourcePage.rotateAndFlip.rotate();
            sourcePage.rotateAndFlip.rotate();
        }        
        // refreshRenderings reports an image change; the extra call reports a layout change.
        sourcePage.refreshRenderings();
        sourcePage.notifyListeners(true, false);
    }
    public String getCommandName() {
        return ResourceProvider.Factory.getInstance().getString(SourcePage.class, "rotate180");
    }

    /**
     * Undo applies rotate twice more, so execute and undo together make four rotate calls.
     */
    public void unexecute() {
        synchronized (sourcePage.changeLock) {
            sourcePage.rotateAndFlip.rotate();
            sourcePage.rotateAndFlip.rotate();
        }
        sourcePage.refreshRenderings();
        sourcePage.notifyListeners(true, false);
    }
}
