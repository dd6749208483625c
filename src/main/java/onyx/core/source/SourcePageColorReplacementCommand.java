/*
 * Undoable replacement of a page's color replacement list, created by setColorReplacementData. The
 * constructor clones the requested list and the page's current list entry by entry. Later changes
 * to the caller's vector or to the page's list therefore cannot alter what execute and unexecute
 * restore. Each direction clears the page's vector under the page lock, refills it, optionally
 * rebuilds the renderings and then reports an image change to listeners.
 */
package onyx.core.source;

import java.util.Vector;

import onyx.core.source.colormanagement.ColorReplacement;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.undomanager.ICommand;

/*
·         Execute  : set the new color replacement */


 
class SourcePageColorReplacementCommand implements ICommand{
	
    final private SourcePage sourcePage;
    private Vector<ColorReplacement> newReplacements;
    private Vector<ColorReplacement> oldReplacements;
    private boolean refreshImages;

    public SourcePageColorReplacementCommand( SourcePage sp , Vector<ColorReplacement> newReplacements, boolean refreshImages){
        sourcePage = sp;
        
        // A null request is stored as an empty list, so execute then removes every replacement.
        this.newReplacements = new Vector<ColorReplacement>();
        if(null!=newReplacements)
        {
	        for( ColorReplacement newCR : newReplacements){
	            // Make a copy of the ColorReplacement to store
	            ColorReplacement newCopy = newCR.clone();
	            this.newReplacements.add( newCopy );
	        }
        }
        this.refreshImages = refreshImages;
        
        // make a copy of the old replacements
        this.oldReplacements = new Vector<ColorReplacement>();
        if (sp.colorReplacement!=null) {
	        for(ColorReplacement oldCR : sp.colorReplacement){
	        	// Make a copy of the ColorReplacement to store
	        	ColorReplacement newCopy = oldCR.clone();
	        	this.oldReplacements.add( newCopy );
	        }
        }        
    }

    public void execute() {
        synchronized( sourcePage.changeLock ){
        	// The contents are swapped in place; the page keeps the same vector object.
        	sourcePage.colorReplacement.clear();
        	if(null!=newReplacements)
        	{
        		sourcePage.colorReplacement.addAll(newReplacements);
        	}
        }
        // When refreshImages is false, renderings built earlier keep the previous colors until
        // something else refreshes them. Listeners are still told that the image changed.
        if(refreshImages)
        	sourcePage.refreshRenderings();
        sourcePage.notifyListeners(false,true);
    }

    public String getCommandName() {
        return ResourceProvider.Factory.getInstance().getString(SourcePage.class, "set_color_replacement");
    }

    public void unexecute() {
        synchronized( sourcePage.changeLock ){
        	sourcePage.colorReplacement.clear();
        	if (oldReplacements != null) {
        		sourcePage.colorReplacement.addAll(oldReplacements);
        	}
        }
        if(refreshImages)
        	sourcePage.refreshRenderings();
        sourcePage.notifyListeners(false,true);
    }

}
