/*
 * Undoable quarter turn. Execute calls rotate and unexecute calls unrotate on the page's
 * RotateFlip under the page lock; both then rebuild renderings and report a layout change.
 */
package onyx.core.source;

import onyx.framework.localization.ResourceProvider;
import onyx.framework.undomanager.ICommand;

class SourcePageRotate90Command implements ICommand{
	
    final private SourcePage sourcePage;
    
    SourcePageRotate90Command( SourcePage sp ){
        sourcePage = sp;
    }
    
    public void execute() {
        synchronized (sourcePage.changeLock) {
            sourcePage.rotateAndFlip.rotate();
        }
        // Magnification is not recomputed; its stored image-axes values stay and getMagnification
        // reports them swapped.
        sourcePage.refreshRenderings();
        sourcePage.notifyListeners(true, false);
    }
    public String getCommandName() {
        return ResourceProvider.Factory.getInstance().getString(SourcePage.class, "rotate90");
    }

    public void unexecute() {
        synchronized (sourcePage.changeLock) {
            sourcePage.rotateAndFlip.unrotate();
        }
        sourcePage.refreshRenderings();
        sourcePage.notifyListeners(true, false);
    }
}
