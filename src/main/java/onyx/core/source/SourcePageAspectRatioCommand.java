/*
 * Undoable toggle of whether a page's x and y magnification may differ, queued by
 * toggleDisproportionateScaling. The constructor snapshots the stored magnification. Execute flips
 * the flag and, when proportional scaling is switched back on, forces both axes to the old x
 * value. Unexecute flips the flag again and, when disproportion returns, restores both old axes.
 * In both of those cases adjustMagnification re-applies the smallest-size rule and notifies
 * listeners.
 */
package onyx.core.source;

import java.awt.geom.Point2D;

import onyx.core.sourceimage.Magnification;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.undomanager.ICommand;

class SourcePageAspectRatioCommand implements ICommand{
    final private SourcePage sourcePage;
    private Point2D.Double oldMagnification;
    
    public SourcePageAspectRatioCommand( SourcePage sp ){
        sourcePage = sp;
        // Captured in image axes, so the axes match the magnification field whatever the page rotation.
        oldMagnification = new Point2D.Double( sp.magnification.getX() , sp.magnification.getY() );
    }
    
    public void execute() {
        synchronized( sourcePage.changeLock ){
            sourcePage.allowDisproScaling = !sourcePage.allowDisproScaling;
        }
        // Tests the flag just toggled; false means both axes must now scale together.
        if( !sourcePage.allowDisproScaling ){
            // force image to be proportionate
            sourcePage.magnification = new Magnification( oldMagnification.x , oldMagnification.x);
            sourcePage.adjustMagnification(sourcePage.magnification);

        } else {
            // Allowing disproportion changes no size, so only the renderings are rebuilt.
            sourcePage.refreshRenderings();
        }
    }

    public String getCommandName() {
        return ResourceProvider.Factory.getInstance().getString(SourcePage.class, "scale_proportionately");
    }

    public void unexecute() {    	
        synchronized( sourcePage.changeLock ){
            sourcePage.allowDisproScaling = !sourcePage.allowDisproScaling;
        }       
        // Undoing a switch to proportional scaling gives back both original axes.
        if( sourcePage.allowDisproScaling ){
            sourcePage.magnification = new Magnification( oldMagnification.x , oldMagnification.y);
            sourcePage.adjustMagnification(sourcePage.magnification);
        } else {
            sourcePage.refreshRenderings();        
        }
    }
}
