/*
 * Test provider for the saved-colors grid that starts with a fixed set of colors keyed by column
 * and row. The panel reads colors and the selected cell through the provider interface.
 * setSelectedColor writes a new swatch into the selected cell and then calls every registered
 * repaint listener, so an attached panel redraws.
 */
package onyx.framework.color.colorchooser;

import java.awt.Color;
import java.awt.Point;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

import onyx.framework.activeobject.IResponse;
import onyx.framework.color.colorspace.OnxColor;

public class SavedColorsPanel$TestSavedColorsProvider implements SavedColorsPanel$ISavedColorsProvider{
	/**
	 * Keys are grid cells as (column, row); Point compares by coordinates, so a new Point with the
	 * same values finds the entry.
	 */
	private HashMap<Point, SavedColorsPanel$SavedColor> savedColors;
	private Point selectedLoc;
	private Collection<IResponse> repaintListeners;

	public SavedColorsPanel$TestSavedColorsProvider(){
		savedColors = new HashMap<Point, SavedColorsPanel$SavedColor>();
		//
		// load the saved colors
		//
		savedColors.put(new Point(0,0), new SavedColorsPanel$SavedColor( new OnxColor( 255, 0, 0), "Red"));
		// Alpha 128 makes this swatch half transparent, so the panel's background shows through
		// it.
		savedColors.put(new Point(1,0), new SavedColorsPanel$SavedColor( new OnxColor( 0, 255, 0, 128), "Green-trans"));
		savedColors.put(new Point(2,0), new SavedColorsPanel$SavedColor( new OnxColor( 255, 0, 0), "Red"));
		savedColors.put(new Point(0,1), new SavedColorsPanel$SavedColor( new OnxColor( 0, 255, 0, 128), "Green-trans"));
		savedColors.put(new Point(1,1), new SavedColorsPanel$SavedColor( new OnxColor( 0, 0, 255), "Blue"));
		savedColors.put(new Point(2,1), new SavedColorsPanel$SavedColor( new OnxColor( 255, 0, 0), "Red"));
		savedColors.put(new Point(0,2), new SavedColorsPanel$SavedColor( new OnxColor( 0, 255, 0, 128), "Green-trans"));
		savedColors.put(new Point(1,2), new SavedColorsPanel$SavedColor( new OnxColor( 255, 0, 0), "Red"));
		savedColors.put(new Point(2,2), new SavedColorsPanel$SavedColor( new OnxColor( 0, 255, 0, 128), "Green-trans"));
		// Same key as the first put, so the Blue entry replaces Red and the map ends with nine
		// entries.
		savedColors.put(new Point(0,0), new SavedColorsPanel$SavedColor( new OnxColor( 0, 0, 255), "Blue"));
		
		// make initial selected location invalid
		selectedLoc = new Point( -1, 3);
		// The synchronized wrapper guards single calls such as contains and add, but the
		// check-then-add pair in addRepaintListener is not one atomic step.
		repaintListeners = Collections.synchronizedCollection( new LinkedList<IResponse>() );
	}

	@Override
	public Color getPaintColor(int x, int y) {
		// Cells with no entry give null; the panel paints those in its default color.
		Point p = new Point(x,y);
		SavedColorsPanel$SavedColor sc = savedColors.get( p);
		if(sc == null){
			return null;
		}else{
			return sc.getPaintColor(); 
		}
	}

	@Override
	public void setSelectedLocation(Point l) {selectedLoc = l;}
	@Override
	public Point getSelectedLocation() { return selectedLoc; }
	
	@Override
	public void addRepaintListener(IResponse listener) {
		if(listener == null){ return;}
		// Skipping an already-registered listener means one change causes only one repaint per
		// listener.
		if( !repaintListeners.contains(listener)){
			repaintListeners.add(listener);
		}
	}
	
	@Override
	public void removeRepaintListener(IResponse responder) {
		if(responder == null){ return;}
		if( repaintListeners.contains(responder)){
			repaintListeners.remove(responder);
		}
	}
	
	private void notifyRepaintListeners(){
		// Copying to an array first lets a listener add or remove listeners during respond without
		// changing the collection being iterated.
		IResponse[] listeners = repaintListeners.toArray( new IResponse[0]);
		for(IResponse l : listeners){
			l.respond();
		}		
	}
			
	public void setSelectedColor( OnxColor c, String name){
		// Replaces whatever swatch is stored under the current selected point, including points
		// outside the 3 by 3 grid that the panel never draws.
		savedColors.put(selectedLoc, new SavedColorsPanel$SavedColor(c,name) );
		notifyRepaintListeners();
	}
	
}
