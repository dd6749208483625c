/*
 * Panel that acts as the saved-colors provider, backed by a map from grid cell to swatch plus a
 * selected cell. saveColors and loadColors move the grid to and from a named property through
 * ColorHelper, in row-major order. The no-argument accessors report the swatch at the selected
 * cell, and setSelectedColor replaces that swatch and notifies the repaint listeners.
 */
package onyx.framework.color.colorchooser;

import java.awt.Color;
import java.awt.Point;
import java.awt.color.ColorSpace;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.JPanel;

import onyx.framework.activeobject.IResponse;
import onyx.framework.color.colorspace.OnxColor;

public class SavedColorsProviderPanel extends JPanel implements SavedColorsPanel$ISavedColorsProvider{
	private HashMap<Point, SavedColorsPanel$SavedColor> savedColors;
	private Point selectedLoc;
	private Collection<IResponse> repaintListeners;

	public SavedColorsProviderPanel(){
		savedColors = new HashMap<Point, SavedColorsPanel$SavedColor>();
		// Selection starts at (0,0), so the getters work before the user clicks.
		selectedLoc = new Point();
		repaintListeners = Collections.synchronizedCollection( new LinkedList<IResponse>() );
	}

	/**
	 * Reads row by row and skips empty cells, so the order is kept but gaps are lost; reloading
	 * packs the swatches into the first cells.
	 */
	protected void saveColors( String key, boolean isUser){
		Collection<SavedColorsPanel$SavedColor> saves = new LinkedList<SavedColorsPanel$SavedColor>();
		
		for( int j=0; j<3; j++){
			for( int i=0; i<3; i++){
				Point p = new Point(i,j);
				SavedColorsPanel$SavedColor s = savedColors.get(p);
				if(s == null){continue;}
				saves.add(s);
			}
		}
		ColorHelper.setSavedColorsProperty( key, saves, isUser);
	}
	
	protected void loadColors( String key, ColorSpace cs, boolean isUser){
		// Cleared first, so a missing property leaves the grid empty instead of keeping old
		// colors.
		savedColors.clear();
		Collection<ColorHelper.ColorWithName> saves = ColorHelper.getSavedColorsProperty( key, cs,isUser);
		if(saves == null){
			return;
		}
		int x = 0;
		int y = 0;
		for( ColorHelper.ColorWithName s : saves){
			SavedColorsPanel$SavedColor sv = new SavedColorsPanel$SavedColor( s.color, s.name);
			// Post-increment places entries row by row: the first three go to (0,0), (1,0) and
			// (2,0), then x reaches 3 and wraps to (0,1).
			savedColors.put( new Point(x++,y), sv);
			// Checked after the put, so the loop ends on the first entry placed with y equal to 3.
			if(y >=3){
				break;
			}
			if( x>=3){
				x = 0;
				y++;
			}
		}
	}
	
	public float getAlphaPercent(){
		// With nothing saved at the selected cell, getColor returns null, and that null is passed
		// straight to ColorHelper.
		return ColorHelper.getAlphaPercent(this.getColor() );
	}

	public OnxColor getColor(){
		// Looks up the selected cell; if no swatch is stored there, the result is null.
		SavedColorsPanel$SavedColor sc = savedColors.get( selectedLoc);
		if(sc == null){
			return null;
		}else{
			return sc.getColor(); 
		}
	}
	
	public String getColorName(){
		SavedColorsPanel$SavedColor sc = savedColors.get( selectedLoc);
		if(sc == null){
			return null;
		}else{
			return sc.getColorName(); 
		}
	}

	public Color getPaintColor(){
		SavedColorsPanel$SavedColor sc = savedColors.get( selectedLoc);
		if(sc == null){
			return null;
		}else{
			return sc.getPaintColor(); 
		}
	}
	
	@Override
	public Color getPaintColor(int x, int y) {
		Point p = new Point(x,y);
		SavedColorsPanel$SavedColor sc = savedColors.get( p);
		if(sc == null){
			return null;
		}else{
			return sc.getPaintColor(); 
		}
	}

	public void setSelectedColor( OnxColor c, String name){
		// Stores under the current selected point, replacing any swatch there, then tells
		// listeners so an attached grid redraws.
		savedColors.put(selectedLoc, new SavedColorsPanel$SavedColor(c,name) );
		notifyRepaintListeners();
	}
	
	@Override
	public void setSelectedLocation(Point l) {selectedLoc = l;}

	@Override
	public Point getSelectedLocation() { return selectedLoc; }
	
	@Override
	public void addRepaintListener(IResponse listener) {
		if(listener == null){ return;}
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
		// Works on a snapshot so listeners may register or unregister while being notified.
		IResponse[] listeners = repaintListeners.toArray( new IResponse[0]);
		for(IResponse l : listeners){
			l.respond();
		}		
	}
}
