/*
 * Holds a drawable shape together with the path and layer it belongs to, plus a mouse-over flag.
 * Equality and hash code depend only on the path and layer, so the shape and flag can change
 * without affecting how the object behaves as a hash key.
 */
package onyx.core.cutfile;

import java.awt.Shape;
import java.io.Serializable;

public class CutShape implements Serializable {
	
	private Shape shape;
	private CutPath cutPath;
	private CutLayer cutLayer;
	/**
	 * Set and read by callers only; it takes no part in equality or hashing.
	 */
	private boolean mouseOn;
	
	public CutShape(Shape shape, CutPath path, CutLayer layer) {
		this.shape = shape;
		this.cutPath = path;
		this.cutLayer = layer;
	}
	
	public Shape getShape() {
		return this.shape;
	}
	
	public void setShape(Shape shape) {
		this.shape = shape;
	}
	
	public CutPath getCutPath() {
		return cutPath;
	}

	public CutLayer getCutLayer() {
		return cutLayer;
	}

	public void setMouseOn(boolean mouseOn) {
		this.mouseOn = mouseOn;
	}

	public boolean isMouseOn() {
		return mouseOn;
	}


	/**
	 * Combines the layer and then the path with multiplier 31; a null field adds 0, matching how
	 * equals treats nulls.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((cutLayer == null) ? 0 : cutLayer.hashCode());
		result = prime * result + ((cutPath == null) ? 0 : cutPath.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CutShape other = (CutShape) obj;
		if (cutLayer == null) {
			if (other.cutLayer != null)
				return false;
		} else if (!cutLayer.equals(other.cutLayer))
			return false;
		if (cutPath == null) {
			if (other.cutPath != null)
				return false;
		} else if (!cutPath.equals(other.cutPath))
			return false;
		return true;
	}

}
