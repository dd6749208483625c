/*
 * Holds one saved swatch: the framework color, a display name, and an AWT Color built from its RGB
 * value with alpha kept, ready for painting.
 */
package onyx.framework.color.colorchooser;

import java.awt.Color;

import onyx.framework.color.colorspace.OnxColor;

public class SavedColorsPanel$SavedColor{
	private OnxColor color = null;
	private String colorName = "";
	private Color paintColor = null;
	public SavedColorsPanel$SavedColor( OnxColor color, String name){
		// A null color leaves the defaults in place: color and paint color stay null and the name
		// stays empty.
		if(color == null){return;}
		this.color = color;
		this.paintColor = new Color( color.getRGB(), true);
		// A null or empty name is replaced by one that ColorHelper builds from the color's
		// components.
		if( name == null || name.length() < 1){
			colorName = ColorHelper.createComponentNamePercent( this.color);
		}else{
			colorName = name; 
		}
	}
	public OnxColor getColor(){return color;}
	public String getColorName(){return colorName;}
	public Color getPaintColor(){return paintColor;}
}
