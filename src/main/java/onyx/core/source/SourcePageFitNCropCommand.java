/*
 * Undoable combined change of crop and magnification, queued by setFitNCrop. Both old values are
 * captured at construction. Execute and unexecute set the crop under the page lock first and only
 * then call adjustMagnification. That order matters because the smallest-size correction reads
 * whichever crop is current.
 */
package onyx.core.source;

import java.awt.geom.Point2D;

import onyx.core.sourceimage.Magnification;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.undomanager.ICommand;
import onyx.framework.utils.DoubleRect;

class SourcePageFitNCropCommand implements ICommand{
	
    final private SourcePage sourcePage;
    private Magnification newMagnification;
    private DoubleRect newCrop;
    private Magnification oldMagnification;
    private DoubleRect oldCrop;
    
    public SourcePageFitNCropCommand( SourcePage sp, DoubleRect crop , double newXMag, double newYMag){
        sourcePage = sp;
        newCrop = crop;
        oldCrop = sp.getCrop();
        // Used as given in image axes, without the rotation swap that
        // SourcePageMagnificationCommand applies.
        newMagnification = new Magnification( newXMag, newYMag);
        Point2D.Double old = sp.getMagnification();
        // getMagnification gives page axes; on a 90 or 270 degree page x and y are swapped back
        // into the image axes that adjustMagnification takes on undo.
        oldMagnification = sp.isRotated() ? new Magnification(old.y, old.x) : new  Magnification(old.x, old.y);
    }

    public void execute() {
        synchronized( sourcePage.changeLock){
            sourcePage.crop = newCrop;
        }
        // adjustMagnification may raise these values to meet the smallest image size before it
        // stores them and notifies listeners.
        sourcePage.adjustMagnification( newMagnification );
    }

    public String getCommandName() {
        return ResourceProvider.Factory.getInstance().getString(SourcePage.class, "set_fitncrop");
    }

    public void unexecute(){
        synchronized( sourcePage.changeLock){
            sourcePage.crop = oldCrop;
        }
        sourcePage.adjustMagnification( oldMagnification );
    }
}
