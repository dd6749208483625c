/*
 * Rotates a renderable image by an angle in radians through a JAI "Rotate" node. The angle and an
 * optional interpolation are set at construction, setSource builds the node, and getSink returns
 * it, or null before setSource.
 */
package onyx.framework.pipeline.operations;

import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderableOp;

import onyx.framework.pipeline.IRenderableOperation;

public class RotateOperation implements IRenderableOperation{
	
	private float radian;
	private Interpolation interp;
	private RenderableOp chain;
	
	public RotateOperation(float src_angle,Interpolation i){
		this.radian = src_angle;
		this.interp = i;	
	}
	
	@Override
	public void setSource(RenderableOp src){
		ParameterBlockJAI parameterBlockJAI = new ParameterBlockJAI("Rotate", "renderable");
		parameterBlockJAI.setSource(src, 0);
		parameterBlockJAI.setParameter("angle", radian);
		// Without an interpolation the parameter stays unset, and the Rotate operator's default
		// interpolation is used.
		if(interp!=null){
			parameterBlockJAI.setParameter("Interpolation", interp);
		}
		chain = JAI.createRenderable("Rotate", parameterBlockJAI);

	}
	
	@Override
	public RenderableOp getSink(){
		return chain;
	}

}
