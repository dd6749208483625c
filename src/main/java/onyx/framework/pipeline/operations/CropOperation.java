/*
 * Crops a renderable image to a rectangle using a JAI "Crop" node; setSource builds the node from
 * the stored x, y, width and height, and getSink returns it, or null before setSource.
 */
package onyx.framework.pipeline.operations;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderableOp;

import onyx.framework.pipeline.IGeometricOperation;

public class CropOperation implements IGeometricOperation{
	
	private float x;
	private float y;
	private float width;
	private float height;
	private RenderableOp chain;
	
	public CropOperation(float x, float y, float width, float height){		
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	@Override
	public void setSource(RenderableOp source) {
		ParameterBlockJAI pb = new ParameterBlockJAI("Crop");
		pb.setSource(source, 0);
		// These values are floats in the source's renderable coordinate space, not pixel counts,
		// and are passed unchanged on every setSource call.
		pb.setParameter("x", x);
		pb.setParameter("y", y);
		pb.setParameter("width", width);
		pb.setParameter("height", height);
		chain = JAI.createRenderable("Crop", pb);
	}

	@Override
	public RenderableOp getSink() {
		return chain;
	}

}
