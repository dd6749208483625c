/*
 * Undoable magnification change requested in page axes, queued by SourcePage.setMagnification. The
 * constructor keeps the request and the old value from getMagnification, which is also in page
 * axes. Execute and unexecute convert to image axes by swapping x and y when the page is turned 90
 * or 270 degrees. They then hand the result to adjustMagnification for the smallest-size check and
 * listener notification.
 */
package onyx.core.source;

import java.awt.geom.Point2D;

import onyx.core.sourceimage.Magnification;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.undomanager.ICommand;

class SourcePageMagnificationCommand implements ICommand{
    private double magx;
    private double magy;
    private Point2D.Double oldMagnification;
    final private SourcePage sourcePage;
    
    public SourcePageMagnificationCommand( SourcePage sp, double x, double y){
        sourcePage = sp;
        magx = x; magy = y;
        oldMagnification = sp.getMagnification();
    }
    public void execute() { 	
    	 	Magnification newMagnification;
        synchronized (sourcePage.changeLock) {
        	// Take into account any rotation that might be set.
            if( sourcePage.rotateAndFlip.isRotated90_270() ){
                newMagnification = new Magnification(magy, magx);
            } else {
                newMagnification = new Magnification(magx, magy);
            }
        }
        sourcePage.adjustMagnification(newMagnification);
    }
    public String getCommandName() {
        return ResourceProvider.Factory.getInstance().getString(SourcePage.class, "set_magnification");
    }
 
    public void unexecute() {        
    	Magnification newMagnification;
        synchronized (sourcePage.changeLock){
            // Rotation is read at undo time, so the swap matches the page's orientation when undo
            // runs.
            if( sourcePage.rotateAndFlip.isRotated90_270() ){
            	newMagnification = new Magnification(oldMagnification.y, oldMagnification.x);
            } else {
            	newMagnification = new Magnification(oldMagnification.x, oldMagnification.y);
            }
        }
        sourcePage.adjustMagnification(newMagnification); 
    }
}
