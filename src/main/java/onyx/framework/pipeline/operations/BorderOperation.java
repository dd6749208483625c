/*
 * Pads an image with a JAI "Border" node. The four pad widths and an optional border extender are
 * fixed at construction. Each setSource call builds a new node over the given image, and getSink
 * returns it (null before the first call). For example, pads of 2, 2, 1 and 1 on a 100x50 image
 * give a 104x52 result.
 */
package onyx.framework.pipeline.operations;

import javax.media.jai.BorderExtender;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.framework.pipeline.IRenderedOperation;

public class BorderOperation implements IRenderedOperation {
	
	private int leftPad;
	private int rightPad;
	private int topPad;
	private int bottomPad;
	private BorderExtender type;
	private RenderedOp op;
	
	public BorderOperation(int leftPad,int rightPad,int topPad,int bottomPad, BorderExtender type){
		this.leftPad = leftPad;
		this.rightPad = rightPad;
		this.topPad = topPad;
		this.bottomPad = bottomPad;
		this.type = type;
	}

	@Override
	public void setSource(PlanarImage source) {
		ParameterBlockJAI pb = new ParameterBlockJAI("Border");
		pb.setSource(source, 0);
		pb.setParameter("leftPad", leftPad);
		pb.setParameter("rightPad", rightPad);
		pb.setParameter("topPad", topPad);
		pb.setParameter("bottomPad", bottomPad);
		// A null extender leaves "type" unset, so the Border operator's default extender fills the
		// padding.
		if(type!=null)
			pb.setParameter("type", type);
		op = JAI.create("Border", pb);
	}

	@Override
	public RenderedOp getSink() {
		return op;
	}

}
