package onyx.framework.pipeline.operations;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderableOp;

import onyx.framework.pipeline.IRenderableOperation;

/**
 * Renderable Invert over one source; each setSource call rebuilds the node.
 */
public class InvertOperation implements IRenderableOperation {

	RenderableOp chain;

	@Override
	public void setSource(RenderableOp source) {
		ParameterBlockJAI pb = new ParameterBlockJAI("Invert", "renderable");
		pb.setSource(source, 0);
		chain = JAI.createRenderable("Invert", pb);
	}

	@Override
	public RenderableOp getSink() {
		return chain;
	}

}
