/*
 * Undoable replacement of a page's tiling policy. The new policy is copied at construction and
 * again on every execute, so neither the caller nor edits to an installed policy can alter what
 * redo installs. Each direction reports only a layout change to listeners.
 */
package onyx.core.source;

import onyx.core.source.tiling.TilingPolicy;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.undomanager.ICommand;

/*
·         Execute  : set the new tiling policy
·         Unexecute: revert to old tiling policy
 */

class SourcePageTilingPolicyCommand implements ICommand{
	
    final private SourcePage sourcePage;
    private TilingPolicy newPolicy;
    private TilingPolicy oldPolicy;
    
    public SourcePageTilingPolicyCommand( SourcePage sp, TilingPolicy policy ){
        sourcePage = sp;
        
        // get a copy from the original.
        newPolicy = new TilingPolicy( policy );
        // The page's current policy object is kept by reference and copied when undo runs.
        oldPolicy = sp.tilingPolicy;
    }

    public void execute() {
        synchronized( sourcePage.changeLock ){
            // a copy
            sourcePage.tilingPolicy = new TilingPolicy( newPolicy );
        }
        sourcePage.notifyListeners(true, false);
    }

    public String getCommandName() {
        return ResourceProvider.Factory.getInstance().getString(SourcePage.class, "set_tiling_policy");
    }

    public void unexecute(){
        synchronized( sourcePage.changeLock ){
            // Undo installs a fresh copy, so the stored old policy stays unchanged for later redo
            // and undo cycles.
            sourcePage.tilingPolicy = new TilingPolicy( oldPolicy );
        }
        sourcePage.notifyListeners(true, false);
    }
}
