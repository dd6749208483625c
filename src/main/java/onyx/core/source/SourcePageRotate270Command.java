/*
 * Undoable three-quarter turn, done as three rotate calls on the page's RotateFlip. Undo applies a
 * single further rotate rather than three unrotate calls, making four rotate calls in total.
 */
package onyx.core.source;

import onyx.framework.localization.ResourceProvider;
import onyx.framework.undomanager.ICommand;

class SourcePageRotate270Command implements ICommand{
    final private SourcePage sourcePage;
    
    SourcePageRotate270Command( SourcePage sp ){
        sourcePage = sp;
    }
    
    public void execute() {
        synchronized (sourcePage.changeLock) {
            sourcePage.rotateAndFlip.rotate();
            sourcePage.rotateAndFlip.rotate();
            sourcePage.rotateAndFlip.rotate();
        }
        // In a 90 or 270 degree state, adjustSize and getMagnification swap width and height, so
        // listeners are told the layout changed.
        sourcePage.refreshRenderings();
        sourcePage.notifyListeners(true, false);
    }

    public String getCommandName() {
        return ResourceProvider.Factory.getInstance().getString(SourcePage.class, "rotate270");
    }

    public void unexecute() {
        synchronized (sourcePage.changeLock) {
            sourcePage.rotateAndFlip.rotate();
        }
        sourcePage.refreshRenderings();
        sourcePage.notifyListeners(true, false);
    }
}
