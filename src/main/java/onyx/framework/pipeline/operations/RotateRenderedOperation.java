/*
 * Rotates a rendered image by an angle in radians through an immediate JAI "Rotate" node. The
 * angle and an optional interpolation are fixed at construction, and each setSource rebuilds the
 * node that getSink returns, or null before the first call.
 */
package onyx.framework.pipeline.operations;

import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.framework.pipeline.IRenderedOperation;

public class RotateRenderedOperation implements IRenderedOperation{
	
	private float radian;
	private Interpolation interp;
	private RenderedOp chain;
	
	public RotateRenderedOperation(float src_angle,Interpolation i){
		this.radian = src_angle;
		this.interp = i;	
	}
	
	@Override
	public void setSource(PlanarImage op){
		ParameterBlockJAI parameterBlockJAI = new ParameterBlockJAI("Rotate");
		parameterBlockJAI.setSource(op, 0);
		parameterBlockJAI.setParameter("angle", radian);
		// A null interpolation leaves the parameter unset, so the Rotate operator's own default
		// applies.
		if(interp!=null){
			parameterBlockJAI.setParameter("Interpolation", interp);			
		}
		chain = JAI.create("Rotate", parameterBlockJAI);
	}
	
	@Override
	public RenderedOp getSink(){
		return chain;
	}

}
