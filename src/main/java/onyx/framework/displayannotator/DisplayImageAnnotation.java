/*
 * Holds an image with a position and size, and draws it onto a Graphics2D when paint is called.
 * Each constructor chains to a shorter one, then sets a size that replaces the image's own size,
 * an optional background color and an optional observer.
 */
package onyx.framework.displayannotator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.ImageObserver;

/**
 * Creates an image annotation.
 * Stores and renders image annotations
 */
public class DisplayImageAnnotation implements IDisplayAnnotation {
	private Image image;	//store actual image data
	private int x,y,w,h;	//render coordinates and bounds
	private ImageObserver observer;	//optional image observer
	private Color bgcolor;

	public DisplayImageAnnotation(Image i, int _x, int _y){
		image = i;
		x = _x;
		y = _y;
		// The default size is the image's own size; Image.getWidth and getHeight return -1 while
		// that size is not yet known.
		w = image.getWidth(null);
		h = image.getHeight(null);
		observer = null;
		bgcolor = null;
	}

	public DisplayImageAnnotation(Image i, int _x, int _y, int _w, int _h){
		this(i, _x, _y);
		w = _w;
		h = _h;
	}

	public DisplayImageAnnotation(Image i, int _x, int _y, int _w, int _h, Color bc){
		this(i, _x, _y, _w, _h);
		bgcolor = bc;
	}

	public DisplayImageAnnotation(Image i, int _x, int _y, int _w, int _h, Color bc, ImageObserver observer){
		this(i, _x, _y, _w, _h);
		bgcolor = bc;
		this.observer = observer;
	}

	@Override
	public void paint(Graphics2D g){
		// With a background color, drawImage paints transparent pixels in that color.
		if(bgcolor!=null)
			g.drawImage(image, x, y, w, h, bgcolor, observer);
		else
			g.drawImage(image, x, y, w, h, observer);
	}

}
