/*
 * Undoable crop change for a page, where the crop holds fractions of the original image on each
 * side. The old crop comes from getCrop, which returns a copy, while the new rectangle is stored
 * as given. Each direction assigns a rectangle only when it differs from the current one. It then
 * re-runs adjustMagnification so the smallest-size check uses the cropped area.
 */
package onyx.core.source;

import onyx.framework.localization.ResourceProvider;
import onyx.framework.undomanager.ICommand;
import onyx.framework.utils.DoubleRect;

/*
·         Execute  : set the new crop
·         Unexecute: revert to old crop
 */

class SourcePageCropCommand implements ICommand{
	
    final private SourcePage sourcePage;
    private DoubleRect newCrop;
    private DoubleRect oldCrop;
    
    public SourcePageCropCommand( SourcePage sp, DoubleRect crop ){
        sourcePage = sp;
        newCrop = crop;
        oldCrop = sp.getCrop();
    }

    public void execute() {
        boolean bSet = false;
        synchronized( sourcePage.changeLock){
            // When the crops are equal, the magnification pass and its listener notification are
            // skipped.
            if( !sourcePage.crop.equals( newCrop ) ){
                sourcePage.crop = newCrop;
                bSet = true;
            }
        }
        if( bSet ) {
            // Example: keeping half the width halves the width used in the smallest-size check, so
            // the magnification may be scaled up.
            sourcePage.adjustMagnification( sourcePage.magnification );
        }
    }

    public String getCommandName() {
        return ResourceProvider.Factory.getInstance().getString(SourcePage.class, "set_crop");
    }

    public void unexecute(){
        boolean bSet = false;
        synchronized( sourcePage.changeLock){
            if( !sourcePage.crop.equals( oldCrop ) ){
                sourcePage.crop = oldCrop;
                bSet = true;
            }
        }
        if( bSet ) {
            sourcePage.adjustMagnification( sourcePage.magnification );
        }
    }
}
